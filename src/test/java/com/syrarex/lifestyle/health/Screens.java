/*
 * Helpers shared by the health tests. open resets the static LifestyleDatabase connection and
 * makes user-a current; start builds an activity and drains the main looper; text and type read
 * and set TextViews. row lays a RecyclerView out at a fixed size to get a bound row, and stored
 * returns the first column of a query's first row. Tests call open in @Before, so every other
 * helper works on that test's connection.
 */
package com.syrarex.lifestyle.health;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.database.LifestyleDatabase;
import app.session.AppConstants;
import app.session.PreferenceStore;

/** Test support: a fresh database for user-a, started screens, shown texts and stored values. */
final class Screens {

    /** The connection is static, so each test reopens it on its own copy of the asset database. */
    static LifestyleDatabase open() {
        // The static field outlives a single test, so the previous connection is closed and
        // cleared before a new one is opened.
        if (LifestyleDatabase.database != null) LifestyleDatabase.database.close();
        LifestyleDatabase.database = null;
        // Fixed at 1 so every test starts with the same AppConstants.scale.
        AppConstants.scale = 1f;
        // The identifier is set before opening; stored readings are per user, which
        // ChartAndBodyTest checks by writing one as user-b.
        PreferenceStore.getInstance().setIdentifier("user-a");
        LifestyleDatabase db = new LifestyleDatabase(RuntimeEnvironment.getApplication());
        db.openDatabase();
        return db;
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Idling runs whatever the activity posted to the main looper during setup before the test
        // reads its views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** A row of a list, laid out at a phone's size (the lists sit in scroll views). */
    static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, which
        // would throw here; rows beyond what fits in 2000 px must be scrolled to first, as
        // ChartAndBodyTest does.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String stored(String sql) {
        // try-with-resources closes the cursor even when the assertion below fails.
        try (Cursor c = LifestyleDatabase.database.rawQuery(sql, null)) {
            // An empty result fails with the SQL as the message instead of reading a missing row.
            assertTrue(sql, c.moveToFirst());
            return c.getString(0);
        }
    }
}
