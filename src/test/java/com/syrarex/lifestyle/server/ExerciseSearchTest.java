/*
 * Searches the exercise catalogue from the exercise screen, opens a result and logs it to today's
 * diary. StandIn signs a user in and provides a fresh diary database. Results arrive
 * asynchronously, so the list is polled with StandIn.await until the row count is right. The
 * logged burn is then checked against the MET carried in the intent.
 */
package com.syrarex.lifestyle.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.ExerciseActivity;
import com.syrarex.lifestyle.activity.ExerciseItemActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.database.LifestyleDatabase;
import app.exercise.ui.ExerciseListFragment;

/** Exercise search over the stand-in's catalogue, and logging a found exercise. */
@RunWith(RobolectricTestRunner.class)
public class ExerciseSearchTest {

    @Test
    public void aSearchedExerciseLogsWithItsCatalogueMet() {
        StandIn.signIn();
        LifestyleDatabase db = StandIn.freshDiary();
        ExerciseActivity exercises = Robolectric.buildActivity(ExerciseActivity.class,
                new Intent().putExtra("date", "Today")).setup().get();
        EditText search = exercises.findViewById(R.id.search_txt);
        search.setText("swimming");
        // Sending the IME search action is what starts the search; setting the text alone only
        // fills the field.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = null;
        // The recycler belongs to the ExerciseListFragment's view; list stays null if no such
        // fragment is attached.
        for (Fragment f : exercises.getSupportFragmentManager().getFragments()) {
            if (f instanceof ExerciseListFragment) list = f.getView().findViewById(R.id.exercise_recycler);
        }
        // The polling lambda needs an effectively final variable, hence the copy.
        RecyclerView found = list;
        // One letter header, then the three swimming entries in name order (the list's load-more
        // row comes and goes while the next, empty page is asked for).
        StandIn.await("exercise results", () -> StandIn.count(found) == 4);
        assertEquals("Swimming laps, freestyle, light or moderate",
                ((TextView) StandIn.row(found, 1).findViewById(R.id.exercise_name)).getText().toString());

        StandIn.row(found, 1).findViewById(R.id.exercise_layout).performClick();
        Intent open = shadowOf(exercises).getNextStartedActivity();
        assertEquals(ExerciseItemActivity.class.getName(), open.getComponent().getClassName());
        // The MET reaches the item screen as a double extra.
        assertEquals(5.8, open.getDoubleExtra("met", 0), 0);
        ExerciseItemActivity item = Robolectric.buildActivity(ExerciseItemActivity.class, open).setup().get();
        item.findViewById(R.id.add_exercise_button).performClick();
        assertTrue(item.isFinishing());
        // 30 minutes at MET 5.8 for the default 70 kg: MET x 3.5 x kg / 200 per minute.
        assertEquals(30 * 5.8 * 3.5 * 70 / 200.0, db.getTodayLog().getBurned(), 0.01);
        assertEquals("Swimming laps, freestyle, light or moderate", db.getLogExerciseReports().get(0).getName());
    }
}
