/*
 * Helpers shared by the reminder tests. Before touching data, each test resets the static database
 * connection. The helpers also lay out RecyclerView lists so their rows exist to be clicked, and
 * read back the alarms Robolectric's AlarmManager holds, keyed by alarm id. The last job is to
 * compute the expected 10:00 trigger times that saved reminders should carry, in epoch
 * milliseconds like the stored rows.
 */
package com.syrarex.lifestyle.reminder;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.TreeMap;

import app.database.LifestyleDatabase;

/** Shared steps of the goal and reminder tests. */
public class Fixtures {

    /**
     * The database connection is static: point it at this test's own copy of the asset database
     * (the app's start wrote into the previous test's copy).
     */
    public static LifestyleDatabase freshDatabase() {
        // The old connection is closed and the field is cleared before a new instance is built, so
        // nothing still points at the previous handle.
        if (LifestyleDatabase.database != null) LifestyleDatabase.database.close();
        LifestyleDatabase.database = null;
        LifestyleDatabase db = new LifestyleDatabase(RuntimeEnvironment.getApplication());
        db.openDatabase();
        return db;
    }

    /** Lays a list out tall enough to hold all its rows and returns the row at position. */
    public static View row(RecyclerView list, int position) {
        // An exact 1080 by 6000 pixel layout gives room to bind every row; a row left outside the
        // laid-out area would have no view holder, so findViewHolderForAdapterPosition would
        // return null and itemView would fail.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Alarm id (the last segment of its data URI) to trigger time, of every scheduled alarm. */
    public static Map<String, Long> scheduled(AlarmManager alarmManager) {
        Map<String, Long> ids = new TreeMap<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            // The map is keyed by the URI's last segment, so two alarms with the same id collapse
            // to the one read last.
            ids.put(shadowOf(alarm.operation).getSavedIntent().getData().getLastPathSegment(), alarm.triggerAtTime);
        }
        return ids;
    }

    /** The next 10:00 after now. */
    public static long nextTenOClock() {
        // ERA equal to AD holds for every current date, so only the time check picks the day:
        // today at 10:00 if still ahead, otherwise tomorrow.
        return nextTenOClock(Calendar.ERA, GregorianCalendar.AD);
    }

    /** The next 10:00 after now whose Calendar field has the given value. */
    public static long nextTenOClock(int field, int value) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 10);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        while (c.get(field) != value || c.getTimeInMillis() <= System.currentTimeMillis()) c.add(Calendar.DAY_OF_YEAR, 1);
        return c.getTimeInMillis();
    }
}
