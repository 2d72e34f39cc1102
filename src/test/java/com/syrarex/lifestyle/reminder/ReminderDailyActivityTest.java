/*
 * Drives the daily reminder editor end to end. A test opens the editor with a reminderId extra,
 * changes the repeat choice or a row, and presses save. It then checks that the alarms table and
 * Robolectric's scheduled alarms agree. Premium status comes from the stored expire date and
 * exact-alarm permission from ShadowAlarmManager, both set before the screen opens.
 */
package com.syrarex.lifestyle.reminder;

import static com.syrarex.lifestyle.reminder.Fixtures.nextTenOClock;
import static com.syrarex.lifestyle.reminder.Fixtures.row;
import static com.syrarex.lifestyle.reminder.Fixtures.scheduled;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.syrarex.lifestyle.Model.Alarm;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.AccountActivity;
import com.syrarex.lifestyle.activity.ReminderDailyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;
import java.util.Set;

import app.database.LifestyleDatabase;
import app.session.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class ReminderDailyActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarmManager = app.getSystemService(AlarmManager.class);

    private ReminderDailyActivity open(int reminderId) {
        Intent intent = new Intent(app, ReminderDailyActivity.class).putExtra("reminderId", reminderId);
        return Robolectric.buildActivity(ReminderDailyActivity.class, intent).setup().get();
    }

    /**
     * Idling the main looper runs whatever the click posted before the finishing check; a
     * finishing screen shows the save went through rather than being diverted.
     */
    private void save(ReminderDailyActivity screen) {
        screen.findViewById(R.id.save_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    @Before
    public void fresh() {
        Fixtures.freshDatabase();
    }

    @Test
    public void aVipSavesAMonthlyReminderAndChangingItToDailyCancelsTheMonthlyAlarm() {
        PreferenceStore.getInstance().setExpireDate("2999-01-01 00:00:00");
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // Reminder 10's editor: the monthly choice stores alarm 109 and the daily choice alarm
        // 108, as asserted below.
        ReminderDailyActivity screen = open(10);
        screen.findViewById(R.id.rd_month).performClick();
        save(screen);

        LifestyleDatabase db = new LifestyleDatabase(app);
        // The monthly alarm is expected at the next 10:00 on day 1 of a month; e.g. on the 15th it
        // is the 1st of next month.
        long firstOfMonth = nextTenOClock(Calendar.DAY_OF_MONTH, 1);
        assertEquals(firstOfMonth, db.getAlarm(109).getTime());
        assertEquals(firstOfMonth, (long) scheduled(alarmManager).get("109"));
        // Index 9 of getReminders is reminder 10, and its description now begins with the day of
        // the month.
        assertTrue(db.getReminders().get(9).getReminderDesc().startsWith("1st"));

        screen = open(10);
        // Reopening reads the saved monthly alarm back into the label before the switch to daily.
        assertEquals("1st\nat 10:00", ((TextView) screen.findViewById(R.id.month_time)).getText().toString());
        screen.findViewById(R.id.rd_day).performClick();
        save(screen);

        List<Alarm> saved = db.getAlarms(10);
        assertEquals(1, saved.size());
        assertEquals(108, saved.get(0).getAlarmId());
        // Only 108 remains in AlarmManager, so the monthly alarm 109 was cancelled there as well
        // as dropped from the table.
        assertEquals(Set.of("108"), scheduled(alarmManager).keySet());
    }

    @Test
    public void aTickedWeekdayRingsOnTheNextSuchDay() {
        PreferenceStore.getInstance().setExpireDate("2999-01-01 00:00:00");
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        ReminderDailyActivity screen = open(4);
        // Ticks row 2 of the weekday list; the check below expects alarm 43 at the next Tuesday
        // 10:00.
        row(screen.findViewById(R.id.meal_recycler), 2).findViewById(R.id.meal_name).performClick();
        save(screen);

        assertEquals(nextTenOClock(Calendar.DAY_OF_WEEK, Calendar.TUESDAY), new LifestyleDatabase(app).getAlarm(43).getTime());
        assertEquals(Set.of("43"), scheduled(alarmManager).keySet());
    }

    @Test
    public void aTimePickedOnARowOfASwitchedOffReminderLandsOnThatRow() {
        ReminderDailyActivity screen = open(4);
        RecyclerView days = screen.findViewById(R.id.meal_recycler);
        row(days, 0).findViewById(R.id.meal_time).performClick();
        row(days, 0);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((TimePicker) picker.findViewById(R.id.time_picker)).setHour(6);
        ((TimePicker) picker.findViewById(R.id.time_picker)).setMinute(40);
        picker.findViewById(R.id.ok_btn).performClick();
        // Only row 0 takes the picked 06:40 while row 6 keeps 10:00, so the picker writes to the
        // row it was opened from even with the reminder switched off.
        assertEquals("06:40", ((TextView) row(days, 0).findViewById(R.id.meal_time)).getText().toString());
        assertEquals("10:00", ((TextView) row(days, 6).findViewById(R.id.meal_time)).getText().toString());
    }

    @Test
    public void withoutVipSaveOffersTheSubscriptionAndBackSavesNothing() {
        ReminderDailyActivity screen = open(4);
        screen.findViewById(R.id.rd_day).performClick();
        screen.findViewById(R.id.save_btn).performClick();
        // With no expire date stored, save starts the account screen instead of finishing.
        assertEquals(AccountActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        screen.findViewById(R.id.back_btn).performClick();
        assertTrue(screen.isFinishing());
        // Backing out after the offer leaves reminder 4 with no saved alarms.
        assertTrue(new LifestyleDatabase(app).getAlarms(4).isEmpty());
    }
}
