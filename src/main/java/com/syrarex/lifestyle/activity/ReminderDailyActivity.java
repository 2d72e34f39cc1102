/*
 * Edits the schedule of one reminder, chosen by the "reminderId" extra. The schedule is one of
 * three exclusive kinds: any of seven weekday rows with their own times, one daily time, or one
 * day of the month at a time. onCreate loads the stored Alarm rows from LifestyleDatabase,
 * rebuilds the weekday rows and the selected mode from them, and wires the listeners. For premium
 * users whose AlarmScheduler.canSchedule check passes, back and save run cancelAlarms,
 * buildAndSaveAlarms and scheduleAlarms in that order. That order clears the old database rows and
 * system alarms, builds and stores new alarms with a summary on the reminder, and registers each
 * with the system. The weekday rows, their saved active flags, selectedMode, the two EveryItem
 * times and the alarms list are shared by all these steps.
 */
package com.syrarex.lifestyle.activity;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.Model.Alarm;
import com.syrarex.lifestyle.Model.EveryItem;
import com.syrarex.lifestyle.Model.MealItem;
import com.syrarex.lifestyle.Model.ReminderItem;
import com.syrarex.lifestyle.classes.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.adapter.MealAdapter;

import app.database.UserSession;
import app.database.LifestyleDatabase;
import app.database.LocaleHelper;

import app.session.AppConstants;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import logging.Logger;
import alarm.AlarmScheduler;

/**
 * Alarm type codes used throughout: 1 to 7 are weekday rows (1 = Sunday), 8 is the daily alarm and
 * 9 the monthly one. An alarm id is the decimal text of reminderId followed by the type, so
 * reminder 4's daily alarm is 48 and reminder 10's Monday alarm is 102.
 */
public class ReminderDailyActivity extends AppCompatActivity {

    private ImageView backBtn;
    private ImageView reminderImg, vipImg;
    private RecyclerView mealRecycler;
    private RecyclerView.LayoutManager layoutManager;
    private TextView reminderTitle, mealReminderTitle, mealReminderText, saveReminderText;
    private TextView dayTimeText, monthTimeText;
    private CardView saveBtn;
    private SwitchCompat reminderSwitch;
    private LinearLayout monthlyLayout;
    private ReminderItem reminderItem;
    private Display display;
    private MealAdapter mealAdapter;
    /**
     * Seven weekday rows shown by MealAdapter; index i is weekday i + 1 with 0 = Sunday, and every
     * active row becomes an alarm of type i + 1.
     */
    private List<MealItem> mealItems = new ArrayList<>();
    /**
     * Active flags of mealItems saved by index when the reminder switch goes off, and written back
     * by applyMealStates when it goes on again.
     */
    private List<Boolean> mealActiveStates = new ArrayList<>();
    private TimePicker monthlyTimePicker, timePicker;
    private NumberPicker numberPicker;
    private Button okBtn, cancelBtn;
    private RadioButton dayRadio, monthRadio;
    private AlertDialog.Builder dialogBuilder;
    private AlertDialog dialog;
    private Typeface lightFont, boldFont, mediumFont;
    /**
     * Ordinal labels for days 1 to 31, indexed by day minus one; used by the month picker, the
     * month label and the monthly summary.
     */
    private String[] dayOfMonthLabels;
    private String[] weekdayNames;
    /**
     * Hold the chosen time for daily and monthly mode; both start at 10:00, and monthlyItem's
     * timeId is the day of the month used when building the monthly alarm.
     */
    private EveryItem dailyTimeItem, monthlyItem;
    private LifestyleDatabase reminderDb;
    /**
     * Loaded from the database in onCreate and replaced by buildAndSaveAlarms. scheduleAlarms
     * reads the new list, while cancelAlarms checks it for emptiness before it is replaced.
     */
    private List<Alarm> alarms = new ArrayList<>();

    private TextView alertTitle, alertDesc;

    /**
     * Scratch flags for computeNextAlarmTime, index 0 = Sunday; weekdayFlags marks the requested
     * day and weekdayFlagsTemp is the copy scanned for the next match.
     */
    private int[] weekdayFlags = new int[7];
    private int[] weekdayFlagsTemp = new int[7];

    /**
     * -1 means no mode, 1 daily and 2 monthly; onReminderSwitchChanged uses it to re-check the
     * matching radio when the switch is turned back on.
     */
    private int selectedMode = -1;
    private int reminderId = -1;
    /**
     * When 1, a successful save also starts MainActivity before this screen finishes.
     */
    private int enterType = 0;

    /**
     * Last time taken from a picker or a loaded alarm; it only feeds the on-screen labels, while
     * the EveryItem fields feed the saved alarms.
     */
    private int selectedHour, selectedMinute;

    private AlarmScheduler alarmGate;

    private UserSession vipChecker = new UserSession();
    /**
     * Non-premium users never save: back just finishes, and save opens AccountActivity instead.
     */
    private boolean isPremium = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale is applied to the base context first, and ViewPump then wraps the result, so
        // both the localized resources and ViewPump's view inflation take effect.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(LocaleHelper.applyLocale(newBase)));
    }

    /**
     * Same save path as the back arrow and the save button. If canSchedule returns false, nothing
     * is cancelled, saved or scheduled and the activity stays open. Cancelling must come before
     * building, because cancelAlarms tests the old alarms list and buildAndSaveAlarms replaces it.
     */
    @Override
    public void onBackPressed() {

        if (!isPremium) {
            finish();
        } else {
            if (alarmGate.canSchedule(this)) {
                cancelAlarms();
                buildAndSaveAlarms();
                scheduleAlarms();
                if (enterType == 1) {
                    openMainActivity();

                }
                finish();
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int index, i;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder_daily);
        // Locks to portrait (1 is the portrait orientation constant) on every API level except 26.
        if (Build.VERSION.SDK_INT != 26) {
           setRequestedOrientation(1);
        }

        backBtn = (ImageView) findViewById(R.id.back_btn);
        vipImg = (ImageView) findViewById(R.id.vip_img);
        reminderImg = (ImageView) findViewById(R.id.reminder_img);
        mealRecycler = (RecyclerView) findViewById(R.id.meal_recycler);
        reminderTitle = (TextView) findViewById(R.id.reminder_txt);
        mealReminderTitle = (TextView) findViewById(R.id.meal_reminder_title);
        saveReminderText = (TextView) findViewById(R.id.save_reminder_txt);
        mealReminderText = (TextView) findViewById(R.id.meal_reminder_txt);
        dayRadio = (RadioButton) findViewById(R.id.rd_day);
        monthRadio = (RadioButton) findViewById(R.id.rd_month);
        dayTimeText = (TextView) findViewById(R.id.day_time);
        monthTimeText = (TextView) findViewById(R.id.month_time);
        saveBtn = (CardView) findViewById(R.id.save_btn);
        reminderSwitch = (SwitchCompat) findViewById(R.id.switch_reminder);
        monthlyLayout = (LinearLayout) findViewById(R.id.monthly_layout);
        lightFont = ResourcesCompat.getFont(this, R.font.light);

        boldFont = ResourcesCompat.getFont(this, R.font.bold);

        mediumFont = ResourcesCompat.getFont(this, R.font.medium);

        reminderTitle.setTypeface(boldFont);
        mealReminderText.setTypeface(lightFont);
        dayRadio.setTypeface(lightFont);
        monthRadio.setTypeface(lightFont);

        saveReminderText.setTypeface(mediumFont);

        reminderId = -1;

        enterType = 0;
        alarmGate = new AlarmScheduler();

        // Bundle.getInt gives 0 for a missing key, so enterType keeps its 0 default unless a
        // nonzero value is passed.
        Bundle data = getIntent().getExtras();
        if (data != null) {
            reminderId = data.getInt("reminderId");
            if (data.getInt("enterType") != 0) {
                enterType = data.getInt("enterType");
            }
        }

        reminderDb = new LifestyleDatabase(this);

        alarms = new ArrayList<>();

        // Must run before setupMealList, because initMealItems reads this list to mark the stored
        // weekday rows as active.
        alarms = reminderDb.getAlarms(reminderId);

        // Index 0 = Sunday, the same order as Calendar.DAY_OF_WEEK minus one and as the weekday
        // rows.
        weekdayNames = new String[7];

        weekdayNames[0] = getString(R.string.sunday);
        weekdayNames[1] = getString(R.string.monday);
        weekdayNames[2] = getString(R.string.tuesday);
        weekdayNames[3] = getString(R.string.wednesday);
        weekdayNames[4] = getString(R.string.thursday);
        weekdayNames[5] = getString(R.string.friday);
        weekdayNames[6] = getString(R.string.saturday);

        display = this.getWindowManager().getDefaultDisplay();

        selectedMode = -1;

        reminderSwitch.setChecked(true);

        // Picks the image and texts for the reminder. Ids 4, 5 and 10 show the monthly option and
        // 3, 8 and 9 hide it; any other id leaves the layout's defaults.
        if (reminderId == 3) {
            reminderImg.setImageDrawable(getResources().getDrawable(R.drawable.remdr_3));
            reminderTitle.setText(getString(R.string.remdr_title3) + " " + getString(R.string.reminder1));
            mealReminderTitle.setText(getString(R.string.exercise_reminder_title));
            mealReminderText.setText(getString(R.string.exercise_reminder_txt));
            monthlyLayout.setVisibility(View.GONE);
        } else if (reminderId == 4) {
            reminderImg.setImageDrawable(getResources().getDrawable(R.drawable.remdr_4));
            reminderTitle.setText(getString(R.string.remdr_title4) + " " + getString(R.string.reminder1));
            mealReminderTitle.setText(getString(R.string.weight_reminder_title));
            mealReminderText.setText(getString(R.string.weight_reminder_txt));
            monthlyLayout.setVisibility(View.VISIBLE);
        } else if (reminderId == 5) {
            reminderImg.setImageDrawable(getResources().getDrawable(R.drawable.remdr_5));
            reminderTitle.setText(getString(R.string.remdr_title5) + " " + getString(R.string.reminder1));
            mealReminderTitle.setText(getString(R.string.body_reminder_title));
            mealReminderText.setText(getString(R.string.body_reminder_txt));
            monthlyLayout.setVisibility(View.VISIBLE);
        } else if (reminderId == 8) {
            reminderImg.setImageDrawable(getResources().getDrawable(R.drawable.remdr_8));
            reminderTitle.setText(getString(R.string.remdr_title8) + " " + getString(R.string.reminder1));
            mealReminderTitle.setText(getString(R.string.air_reminder_title));
            mealReminderText.setText(getString(R.string.air_reminder_txt));
            monthlyLayout.setVisibility(View.GONE);
        } else if (reminderId == 9) {
            reminderImg.setImageDrawable(getResources().getDrawable(R.drawable.remdr_9));
            reminderTitle.setText(getString(R.string.remdr_title9) + " " + getString(R.string.reminder1));
            mealReminderTitle.setText(getString(R.string.walk_reminder_title));
            mealReminderText.setText(getString(R.string.walk_reminder_txt));
            monthlyLayout.setVisibility(View.GONE);
        } else if (reminderId == 10) {
            reminderImg.setImageDrawable(getResources().getDrawable(R.drawable.remdr_10));
            reminderTitle.setText(getString(R.string.remdr_title10) + " " + getString(R.string.reminder1));
            mealReminderTitle.setText(getString(R.string.progress_reminder_title));
            mealReminderText.setText(getString(R.string.progress_reminder_txt));
            monthlyLayout.setVisibility(View.VISIBLE);
        }

        isPremium = vipChecker.isVip();

        if (isPremium) {
            saveReminderText.setText(getString(R.string.save_reminder));
            vipImg.setVisibility(View.GONE);
        }

        // Builds ordinal labels from the index: i = 0 gives "1st", i = 21 gives "22nd", i = 22
        // gives "23rd", i = 30 gives "31st" and i = 10 gives "11th".
        dayOfMonthLabels = new String[31];

        for (i = 0; i < 31; i++) {

            if (i == 0 || i == 20) {
                dayOfMonthLabels[i] = (i + 1) + "st";
            } else if (i == 1 || i == 21) {
                dayOfMonthLabels[i] = (i + 1) + "nd";
            } else if (i == 2 || i == 22) {
                dayOfMonthLabels[i] = (i + 1) + "rd";
            } else if (i == 30) {
                dayOfMonthLabels[i] = (i + 1) + "st";
            } else {
                dayOfMonthLabels[i] = (i + 1) + "th";
            }

        }

        // Default time of 10:00 for each mode, overwritten below when a stored daily or monthly
        // alarm exists.
        dailyTimeItem = new EveryItem(0, 10, 0, 0);

        monthlyItem = new EveryItem(1, 10, 0, 0);

        // initMealItems inside this call marks stored weekday rows active, using the alarms loaded
        // just above.
        setupMealList();

        monthTimeText.setText("1st\nat 10:00");

        // A stored type 8 alarm restores daily mode and a type 9 alarm restores monthly mode. Both
        // select methods clear every weekday row, so a stored daily or monthly alarm leaves no row
        // active. If both types are present, the later one in the list sets the mode.
        if (!alarms.isEmpty()) {

            reminderSwitch.setChecked(true);

            for (index = 0; index < alarms.size(); index++) {
                Alarm alarm = alarms.get(index);

                if (alarm.getType() == 8) {
                    dailyTimeItem.setItemHour(alarm.getHour());
                    dailyTimeItem.setItemMin(alarm.getMinute());
                    selectDailyMode();
                    selectedHour = alarm.getHour();
                    selectedMinute = alarm.getMinute();
                    dayTimeText.setText(formatTime(selectedHour, selectedMinute));
                }

                if (alarm.getType() == 9) {
                    monthlyItem.setItemHour(alarm.getHour());
                    monthlyItem.setItemMin(alarm.getMinute());
                    monthlyItem.setTimeId(alarm.getDayId());
                    selectMonthlyMode();
                    selectedHour = alarm.getHour();
                    selectedMinute = alarm.getMinute();
                    // getDayId is the stored day of the month, 1 to 31, turned into an index into
                    // the ordinal labels.
                    monthTimeText.setText(dayOfMonthLabels[alarm.getDayId() - 1] + "\nat " + formatTime(selectedHour, selectedMinute));
                }
            }

        } else {
            // Set before the switch listener is attached below, so it does not trigger
            // onReminderSwitchChanged here.
            reminderSwitch.setChecked(false);
        }

        // Records the restored row states, so turning the switch off and on again brings the same
        // rows back.
        snapshotMealStates();

        // Same save path as onBackPressed.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                if (!isPremium) {
                    finish();
                } else {
                    if (alarmGate.canSchedule(ReminderDailyActivity.this)) {
                        cancelAlarms();
                        buildAndSaveAlarms();
                        scheduleAlarms();
                        if (enterType == 1) {
                            openMainActivity();

                        }
                        finish();
                    }
                }

            }
        });

        // Non-premium users go to AccountActivity and this screen stays open; premium users save
        // exactly as on back.
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                if (!isPremium) {
                    Intent intent = new Intent(ReminderDailyActivity.this, AccountActivity.class);
                    startActivity(intent);
                } else {
                    if (alarmGate.canSchedule(ReminderDailyActivity.this)) {
                        cancelAlarms();
                        buildAndSaveAlarms();
                        scheduleAlarms();
                        if (enterType == 1) {
                            openMainActivity();

                        }
                        finish();
                    }
                }

            }
        });

        // Reacts only to becoming checked, so unchecking a radio elsewhere does not change the
        // mode.
        dayRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                if (arg1) {
                    selectDailyMode();
                }
            }
        });

        monthRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                if (arg1) {
                    selectMonthlyMode();
                }
            }
        });

        // The dialog does not block, so these lines run as soon as it opens. Checking dayRadio
        // fires its listener, which runs selectDailyMode when the checked state actually changes.
        dayTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                showTimePickerDialog();

                clearMealSelections();
                dayRadio.setChecked(true);
                monthRadio.setChecked(false);
                dayRadio.setTextColor(getResources().getColor(R.color.black));
                monthRadio.setTextColor(getResources().getColor(R.color.gray));

                dayTimeText.setTextColor(getResources().getColor(R.color.purple_500));
                monthTimeText.setTextColor(getResources().getColor(R.color.gray));

            }
        });

        // Same pattern as the daily label: the picker opens and monthly mode is selected at once,
        // whether or not the user confirms.
        monthTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                showDayPickerDialog();

                clearMealSelections();

                monthRadio.setChecked(true);
                dayRadio.setChecked(false);
                dayRadio.setTextColor(getResources().getColor(R.color.gray));
                monthRadio.setTextColor(getResources().getColor(R.color.black));

                dayTimeText.setTextColor(getResources().getColor(R.color.gray));
                monthTimeText.setTextColor(getResources().getColor(R.color.purple_500));

            }
        });

        reminderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                onReminderSwitchChanged();

            }
        });

    }

    /**
     * Replaces the snapshot with one flag per row; an empty row list keeps the previous snapshot.
     */
    public void snapshotMealStates() {
        if (!mealItems.isEmpty()) {
            mealActiveStates = new ArrayList<>();
            for (int index = 0; index < mealItems.size(); index++) {
                MealItem item = (MealItem) mealItems.get(index);
                mealActiveStates.add(item.isMealActive());
            }
        }
    }

    /**
     * Setting the switch fires onReminderSwitchChanged when the state changes, which unchecks both
     * radios and restores the saved rows; the calling select method then re-checks its own radio
     * and clears the rows.
     */
    public void enableReminderSwitch() {
        if (!reminderSwitch.isChecked()) {
            reminderSwitch.setChecked(true);
        }
    }

    /**
     * Turning the switch off unchecks both radios and clears every row after saving its flags.
     * Example: with the switch off, buildAndSaveAlarms then finds no active row and no checked
     * radio, so it stores no alarms and marks the reminder inactive. Turning it on restores the
     * saved rows and re-checks the radio for selectedMode, which reselects that mode and clears
     * the rows again.
     */
    public void onReminderSwitchChanged() {
        uncheckModeButtons();
        if (reminderSwitch.isChecked()) {
            applyMealStates();
            mealAdapter.notifyDataSetChanged();
            if (selectedMode == 1) {
                dayRadio.setChecked(true);
            } else if (selectedMode == 2) {
                monthRadio.setChecked(true);
            }
        } else {
            snapshotMealStates();
            clearMealSelections();
        }
    }

    /**
     * Needs one saved flag per row; the snapshot taken in onCreate gives seven, matching the seven
     * rows from initMealItems.
     */
    public void applyMealStates() {
        if (!mealItems.isEmpty()) {
            for (int index = 0; index < mealItems.size(); index++) {
                mealItems.get(index).setMealActive(mealActiveStates.get(index));
            }
        }
    }

    /**
     * Resets only the temporary flags; weekdayFlags keeps the requested day while
     * computeNextAlarmTime scans.
     */
    public void clearWeekdayFlags() {
        Arrays.fill(weekdayFlagsTemp, 0);
    }

    /**
     * Unchecks both radios and greys both labels without changing selectedMode.
     */
    public void uncheckModeButtons() {
        dayRadio.setChecked(false);
        monthRadio.setChecked(false);
        dayRadio.setTextColor(getResources().getColor(R.color.gray));
        monthRadio.setTextColor(getResources().getColor(R.color.gray));

        dayTimeText.setTextColor(getResources().getColor(R.color.gray));
        monthTimeText.setTextColor(getResources().getColor(R.color.gray));
    }

    /**
     * Sets the no-mode value that onReminderSwitchChanged treats as neither radio.
     */
    public void resetMode() {
        selectedMode = -1;
    }

    /**
     * selectedMode is set before the switch is enabled, so the switch callback re-checks the daily
     * radio rather than an older choice. Weekday rows are cleared because the three kinds of
     * schedule are exclusive.
     */
    public void selectDailyMode() {
        selectedMode = 1;
        enableReminderSwitch();
        clearMealSelections();
        dayRadio.setChecked(true);
        monthRadio.setChecked(false);
        dayRadio.setTextColor(getResources().getColor(R.color.black));
        monthRadio.setTextColor(getResources().getColor(R.color.gray));

        dayTimeText.setTextColor(getResources().getColor(R.color.purple_500));
        monthTimeText.setTextColor(getResources().getColor(R.color.gray));
    }

    /**
     * Monthly counterpart of selectDailyMode, with mode 2.
     */
    public void selectMonthlyMode() {
        selectedMode = 2;
        enableReminderSwitch();
        clearMealSelections();
        monthRadio.setChecked(true);
        dayRadio.setChecked(false);
        dayRadio.setTextColor(getResources().getColor(R.color.gray));
        monthRadio.setTextColor(getResources().getColor(R.color.black));

        dayTimeText.setTextColor(getResources().getColor(R.color.gray));
        monthTimeText.setTextColor(getResources().getColor(R.color.purple_500));
    }

    /**
     * The adapter is refreshed only when there are rows, after all of them are turned off.
     */
    public void clearMealSelections() {
        if (!mealItems.isEmpty()) {
            for (int i = 0; i < mealItems.size(); i++) {
                if (mealItems.get(i).isMealActive()) {
                    mealItems.get(i).setMealActive(false);
                }
            }
            mealAdapter.notifyDataSetChanged();
        }
    }

    public void openMainActivity() {
        Intent mainIntent = new Intent(this, MainActivity.class);
        startActivity(mainIntent);
    }

    /**
     * Builds the alarm list from the current screen state. Active weekday rows come first, then
     * the daily alarm if its radio is checked, then the monthly alarm if its radio is checked. The
     * summary stays "no alarm" unless weekday alarms exist, and a daily or monthly alarm overrides
     * it.
     */
    public void buildAndSaveAlarms() {
        int i;
        int pos = 0;
        int alarmId;
        String alarmTitle;

        createReminderItem();

        alarmTitle = getString(R.string.no_alarm);

        alarms = new ArrayList<>();

        Calendar baseDate = new GregorianCalendar();
        Calendar baseRingTime = new GregorianCalendar();

        long datetime = baseDate.getTimeInMillis();

        for (i = 0; i < mealItems.size(); i++) {

            MealItem meal = (MealItem) mealItems.get(i);

            if (meal.isMealActive()) {
                // Example: reminder 5 with Tuesday active (i = 2) gives the text "53" and the id
                // 53.
                alarmId = Integer.parseInt("" + reminderId + (i + 1));
                long alarmTime = computeNextAlarmTime(meal.getMealId(), meal.getMealHour(), meal.getMealMin());
                Alarm curAlarm = new Alarm(reminderId, (i + 1), meal.getMealHour(), meal.getMealMin(), (i + 1), 0, 0, 0, 0, 0, alarmId, alarmTime);
                alarms.add(curAlarm);
            }
        }

        // One weekday alarm is titled with its weekday name through getDayId() - 1; two or more
        // give a count of days with mixed times.
        if (alarms.size() == 1) {
            alarmTitle = getString(R.string.weekly_remind) + " " + weekdayNames[alarms.get(pos).getDayId()-1] + " " + getString(R.string.at) + " " + formatTime(alarms.get(pos).getHour(), alarms.get(pos).getMinute());
        } else if (alarms.size() > 1) {
            alarmTitle = alarms.size() + " " + getString(R.string.days_a_week) + " " + getString(R.string.different_times);
        }

        // Today at the chosen daily time, with seconds and milliseconds zeroed. If that moment is
        // now or already past, one day is added: at 10:30 with a 10:00 choice, the alarm lands on
        // tomorrow at 10:00.
        if (dayRadio.isChecked()) {
            baseRingTime.set(Calendar.HOUR_OF_DAY, dailyTimeItem.getItemHour());
            baseRingTime.set(Calendar.MINUTE, dailyTimeItem.getItemMin());
            baseRingTime.set(Calendar.SECOND, 0);
            baseRingTime.set(Calendar.MILLISECOND, 0);

            alarmId = Integer.parseInt("" + reminderId + 8);

            long alarmTime = baseRingTime.getTimeInMillis();
            if (datetime >= alarmTime) {
                alarmTime += (TimeUnit.DAYS.toMillis(1));
            }

            Alarm curAlarm = new Alarm(reminderId, 8, dailyTimeItem.getItemHour(), dailyTimeItem.getItemMin(), 0, 0, 0, 0, 0, 0, alarmId, alarmTime);
            alarms.add(curAlarm);

            alarmTitle = getString(R.string.daily_remind) + " " + formatTime(dailyTimeItem.getItemHour(), dailyTimeItem.getItemMin());
        }

        if (monthRadio.isChecked()) {

            int maximumDate;
            alarmId = Integer.parseInt("" + reminderId + 9);

            long alarmTime;

            // Days in the current month, used to tell whether the chosen day exists this month.
            maximumDate = baseRingTime.getActualMaximum(Calendar.DAY_OF_MONTH);


            // The chosen day exists this month, so this month is tried first at the chosen time.
            if (monthlyItem.getTimeId() <= maximumDate) {
                baseRingTime.set(Calendar.DATE, monthlyItem.getTimeId());
                baseRingTime.set(Calendar.HOUR_OF_DAY, monthlyItem.getItemHour());
                baseRingTime.set(Calendar.MINUTE, monthlyItem.getItemMin());
                baseRingTime.set(Calendar.SECOND, 0);
                baseRingTime.set(Calendar.MILLISECOND, 0);

                alarmTime = baseRingTime.getTimeInMillis();

                if (datetime >= alarmTime) {
                    // Once this month's date is past, the calendar moves forward one month at a
                    // time until a month has the chosen day. Example: the 15th at 10:00 chosen on
                    // the 20th gives next month's 15th.
                    do {
                        // The date is moved to the 1st before adding a month, so the month step
                        // starts from a day every month has; then the target day is set.
                        baseRingTime.set(Calendar.DATE, 1);
                        baseRingTime.add(Calendar.MONTH, 1);
                        maximumDate = baseRingTime.getActualMaximum(Calendar.DAY_OF_MONTH);
                    } while (monthlyItem.getTimeId() > maximumDate);

                    baseRingTime.set(Calendar.DATE, monthlyItem.getTimeId());
                    baseRingTime.set(Calendar.HOUR_OF_DAY, monthlyItem.getItemHour());
                    baseRingTime.set(Calendar.MINUTE, monthlyItem.getItemMin());
                    baseRingTime.set(Calendar.SECOND, 0);
                    baseRingTime.set(Calendar.MILLISECOND, 0);

                    alarmTime = baseRingTime.getTimeInMillis();
                }

            } else {
                // The chosen day does not exist this month. Example: the 31st chosen in April
                // skips to May 31; every year has 31-day months, so the loop ends.
                do {
                    baseRingTime.set(Calendar.DATE, 1);
                    baseRingTime.add(Calendar.MONTH, 1);
                    maximumDate = baseRingTime.getActualMaximum(Calendar.DAY_OF_MONTH);
                } while (monthlyItem.getTimeId() > maximumDate);

                baseRingTime.set(Calendar.DATE, monthlyItem.getTimeId());
                baseRingTime.set(Calendar.HOUR_OF_DAY, monthlyItem.getItemHour());
                baseRingTime.set(Calendar.MINUTE, monthlyItem.getItemMin());
                baseRingTime.set(Calendar.SECOND, 0);
                baseRingTime.set(Calendar.MILLISECOND, 0);

                alarmTime = baseRingTime.getTimeInMillis();
            }

            Alarm curAlarm = new Alarm(reminderId, 9, monthlyItem.getItemHour(), monthlyItem.getItemMin(), monthlyItem.getTimeId(), 0, 0, 0, 0, 0, alarmId, alarmTime);
            alarms.add(curAlarm);

            // Summary uses the ordinal label of the chosen day, e.g. "15th", followed by the
            // day-of-month and "at" strings and the time.
            alarmTitle = dayOfMonthLabels[monthlyItem.getTimeId() - 1] + " " + getString(R.string.days_of_month) + " " + getString(R.string.at) + " " + formatTime(monthlyItem.getItemHour(), monthlyItem.getItemMin());
        }

        reminderItem.setReminderDesc(alarmTitle);

        // Alarm rows are written only when at least one exists, but the reminder row is always
        // updated with its summary and active flag.
        if (!alarms.isEmpty()) {
            reminderDb.saveAlarms(alarms);
            reminderItem.setReminderActive(true);
        } else {
            reminderItem.setReminderActive(false);
        }

        reminderDb.updateReminder(reminderItem);

    }

    /**
     * Registers every alarm in the list with the system at its stored time. The URI is
     * AppConstants.reminderUri with the alarm id appended, which is the same form cancelAlarms
     * builds to cancel it.
     */
    public void scheduleAlarms() {
        int alarmId;
        int pos = 0;
        int year, month, day, hour, minute;

        Calendar baseRingTime3 = new GregorianCalendar();

        if (!alarms.isEmpty()) {
            for (pos = 0; pos < alarms.size(); pos++) {
                Alarm curAlarm = (Alarm) alarms.get(pos);
                baseRingTime3.setTimeInMillis(curAlarm.getTime());

                year = baseRingTime3.get(Calendar.YEAR);
                // Calendar.MONTH counts from 0, so one is added for the logged month.
                month = (baseRingTime3.get(Calendar.MONTH)) + 1;
                day = baseRingTime3.get(Calendar.DATE);
                hour = baseRingTime3.get(Calendar.HOUR_OF_DAY);
                minute = baseRingTime3.get(Calendar.MINUTE);

                Logger.tag("baseRingTime3").log(year + " " + month + " " + day + " " + hour + " " + minute);

                alarmId = (int) curAlarm.getAlarmId();

                Uri alarmUri = AppConstants.reminderUri;
                alarmUri = android.content.ContentUris.withAppendedId(alarmUri, Long.parseLong("" + alarmId));

                AlarmScheduler as3 = new AlarmScheduler();
                as3.setAlarm(this, curAlarm.getTime(), alarmUri);
            }
        }
    }

    /**
     * Fresh reminder with empty texts and inactive state; buildAndSaveAlarms fills in the summary
     * and active flag before storing it.
     */
    public void createReminderItem() {
        reminderItem = new ReminderItem(reminderId, "", "", false);
    }

    /**
     * Database rows for the reminder are deleted only when the held alarms list is non-empty. The
     * system alarms for all nine slots are cancelled in either case.
     */
    public void cancelAlarms() {

        int alarmId = 0;
        int timeId = 0;
        Uri alarmUri;

        if (!alarms.isEmpty()) {
            reminderDb.deleteAlarm(reminderId);
        }

        // Cancels the scheduled alarms for slots 1 to 9, rebuilding each id exactly as
        // buildAndSaveAlarms and scheduleAlarms build it, e.g. 41 to 49 for reminder 4. A cancel
        // only matches if its URI carries the same id that was scheduled. Slot 9 is the monthly
        // alarm.
        for (int i = 0; i < 9; i++) {
            timeId = i + 1;
            alarmId = Integer.parseInt("" + reminderId + timeId);
            alarmUri = AppConstants.reminderUri;
            alarmUri = android.content.ContentUris.withAppendedId(alarmUri, Long.parseLong("" + alarmId));
            AlarmScheduler as = new AlarmScheduler();
            as.cancelAlarm(this, alarmUri);
        }

    }

    // Next trigger time for the given weekday (1 = Sunday) at hour:minute; 0 if the day is out of range.
    public long computeNextAlarmTime(int dayId, int hour, int minute) {
        // How the weekday time is found: today's date at hour:minute is the base, and a whole
        // number of days is added to reach the requested weekday.
        long alarmTime = 0;
        int futureDay = -1;
        int checkDate = 0;
        int i = 0;
        int j = 0;

        Calendar cal8 = new GregorianCalendar();
        // Marks only the requested weekday; a dayId outside 1 to 7 marks nothing, so the method
        // returns 0.
        setDayOfWeekSelection(dayId);
        if (hasWeekdaySelected()) {
            cal8.set(Calendar.HOUR_OF_DAY, hour);
            cal8.set(Calendar.MINUTE, minute);
            cal8.set(Calendar.SECOND, 0);
            cal8.set(Calendar.MILLISECOND, 0);

            alarmTime = cal8.getTimeInMillis();

            for (i = 0; i < 7; i++) {
                if ((weekdayFlags[i]) == 1) {
                    clearWeekdayFlags();
                    weekdayFlagsTemp[i] = 1;
                    // Today's weekday, 1 = Sunday to 7 = Saturday, which is where the forward scan
                    // begins.
                    checkDate = cal8.get(Calendar.DAY_OF_WEEK);
                    // Scans from today to Saturday. Today counts only when its time is still
                    // ahead; a later day gives the number of days until it.
                    for (j = checkDate; j <= 7; j++) {
                        if ((weekdayFlagsTemp[j - 1]) == 1) {
                            if (j == checkDate) {
                                if (alarmTime > System.currentTimeMillis()) {
                                    futureDay = 0;
                                    break;
                                }
                            } else {
                                futureDay = j - checkDate;
                                break;
                            }
                        }
                    }

                    if (futureDay < 0) {
                        // Wraps around to the days before today. Example: today Wednesday (4),
                        // requested Monday (2) gives 7 - 4 + 2 = 5 days.
                        for (j = 1; j < checkDate; j++) {
                            if ((weekdayFlagsTemp[j - 1]) == 1) {
                                futureDay = 7 - checkDate + j;
                                break;
                            }
                        }
                    }

                    // Today is the selected day but the time has already passed: next week
                    if (futureDay < 0) {
                        if ((weekdayFlagsTemp[checkDate - 1]) == 1) {
                            if (alarmTime <= System.currentTimeMillis()) {
                                // Example: requested Wednesday at 09:00 while it is Wednesday
                                // 12:00; neither scan matched, so the alarm moves a full week
                                // ahead.
                                futureDay = 7;
                            }
                        }
                    }

                    alarmTime += TimeUnit.DAYS.toMillis(futureDay);
                }
            }
        }

        return alarmTime;
    }

    /**
     * Builds new zeroed arrays and sets the single flag at index - 1 when index is 1 to 7.
     */
    public void setDayOfWeekSelection(int index) {
        weekdayFlags = new int[7];
        weekdayFlagsTemp = new int[7];
        Arrays.fill(weekdayFlagsTemp, 0);
        Arrays.fill(weekdayFlags, 0);
        for (int i = 0; i < 7; i++) {
            if (index == (i + 1)) {
                weekdayFlags[i] = 1;
                break;
            }
        }
    }

    /**
     * True when any weekday flag is set, which after setDayOfWeekSelection means the given day was
     * between 1 and 7.
     */
    public boolean hasWeekdaySelected() {
        boolean isAvail = false;
        for (int i = 0; i < 7; i++) {
            if ((weekdayFlags[i]) == 1) {
                isAvail = true;
                break;
            }
        }
        return isAvail;
    }

    /**
     * Opens the day-of-month and time dialog, seeded from monthlyItem. The background is set after
     * show, on the window that show created. The NumberPicker's values 1 to 31 are the day
     * numbers, with the ordinal labels displayed. OK writes the day and time to monthlyItem and
     * the label; cancel leaves them unchanged.
     */
    public void showDayPickerDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.alert_daypicker_purple_layout, null);
        dialogBuilder  = new AlertDialog.Builder(this);
        dialogBuilder.setView(view);
        dialogBuilder.setCancelable(true);
        dialog = dialogBuilder.create();
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        okBtn = (Button) view.findViewById(R.id.ok_btn);
        cancelBtn = (Button) view.findViewById(R.id.cancel_btn);
        numberPicker = (NumberPicker) view.findViewById(R.id.number_picker);
        monthlyTimePicker = (TimePicker) view.findViewById(R.id.time_picker);

        alertDesc = (TextView) view.findViewById(R.id.alert_desc);
        alertTitle = (TextView) view.findViewById(R.id.alert_title);

        alertTitle.setText(getString(R.string.remdr_month));
        alertDesc.setText(getString(R.string.month_intervals_desc));
        alertDesc.setTypeface(lightFont);

        // The time picker works in 24-hour form, matching the HH:mm text from formatTime.
        monthlyTimePicker.setIs24HourView(Boolean.TRUE);
        monthlyTimePicker.setHour(monthlyItem.getItemHour());
        monthlyTimePicker.setMinute(monthlyItem.getItemMin());

        numberPicker.setDisplayedValues(dayOfMonthLabels);
        numberPicker.setMinValue(1);
        numberPicker.setMaxValue(dayOfMonthLabels.length);
        numberPicker.setValue(monthlyItem.getTimeId());

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String pickerValues = dayOfMonthLabels[numberPicker.getValue() - 1];
                selectedHour = monthlyTimePicker.getHour();
                selectedMinute = monthlyTimePicker.getMinute();

                String title = pickerValues + "\nat " + formatTime(selectedHour, selectedMinute);
                monthTimeText.setText(title);

                monthlyItem.setTimeId(numberPicker.getValue());
                monthlyItem.setItemHour(selectedHour);
                monthlyItem.setItemMin(selectedMinute);
                dialog.dismiss();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Opens the daily time dialog. OK stores the picked time in dailyTimeItem and the label;
     * cancel leaves both unchanged. The dialog fields are shared with the month dialog and
     * replaced on each open.
     */
    public void showTimePickerDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.alert_time_purple_layout, null);
        dialogBuilder  = new AlertDialog.Builder(this);
        dialogBuilder.setView(view);
        dialogBuilder.setCancelable(true);
        dialog = dialogBuilder.create();
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        okBtn = (Button) view.findViewById(R.id.ok_btn);
        cancelBtn = (Button) view.findViewById(R.id.cancel_btn);
        timePicker = (TimePicker) view.findViewById(R.id.time_picker);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                selectedHour = timePicker.getHour();
                selectedMinute = timePicker.getMinute();

                dayTimeText.setText(formatTime(selectedHour, selectedMinute));

                dailyTimeItem.setItemHour(selectedHour);
                dailyTimeItem.setItemMin(selectedMinute);

                dialog.dismiss();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Builds the seven rows, Sunday to Saturday with ids 1 to 7, each inactive at 10:00. Every
     * stored alarm of type 7 or below then activates row type - 1 with its stored time, while
     * types 8 and 9 are skipped.
     */
    public void initMealItems() {
        int i;
        mealItems = new ArrayList<>();

        MealItem meal = new MealItem(1, getString(R.string.sunday), 10, 0, false);
        mealItems.add(meal);

        meal = new MealItem(2, getString(R.string.monday), 10, 0, false);
        mealItems.add(meal);

        meal = new MealItem(3, getString(R.string.tuesday), 10, 0, false);
        mealItems.add(meal);

        meal = new MealItem(4, getString(R.string.wednesday), 10, 0, false);
        mealItems.add(meal);

        meal = new MealItem(5, getString(R.string.thursday), 10, 0, false);
        mealItems.add(meal);

        meal = new MealItem(6, getString(R.string.friday), 10, 0, false);
        mealItems.add(meal);

        meal = new MealItem(7, getString(R.string.saturday), 10, 0, false);
        mealItems.add(meal);

        if (!alarms.isEmpty()) {
            for (i = 0; i < alarms.size(); i++) {
                Alarm alarm = alarms.get(i);

                if (alarm.getType() <= 7) {
                    mealItems.get((alarm.getType() - 1)).setMealActive(true);
                    mealItems.get((alarm.getType() - 1)).setMealHour(alarm.getHour());
                    mealItems.get((alarm.getType() - 1)).setMealMin(alarm.getMinute());
                }

            }
        }

    }

    /**
     * initMealItems replaces the mealItems list, so it must run before the adapter is built with
     * that list.
     */
    public void setupMealList() {
        initMealItems();
        layoutManager = new WrapContentLinearLayoutManager(this);
        mealRecycler.setLayoutManager(layoutManager);
        mealAdapter = new MealAdapter(mealItems, this);
        mealRecycler.setAdapter(mealAdapter);
    }

    /**
     * Zero-pads both parts to two digits: (7, 5) gives "07:05" and (14, 30) gives "14:30".
     */
    public String formatTime(int hr, int min) {
        String hrStr = "";
        String minStr = "";
        if (hr < 10) {
            hrStr = "0" + hr;
        } else {
            hrStr = "" + hr;
        }

        if (min < 10) {
            minStr = hrStr + ":0" + min;
        } else {
            minStr = hrStr + ":" + min;
        }

        return minStr;
    }


}
