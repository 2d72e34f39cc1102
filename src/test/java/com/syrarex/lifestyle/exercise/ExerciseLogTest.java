/*
 * Robolectric tests of exercise logging. They drive ExerciseItemActivity,
 * ExerciseOverviewActivity, the tabs of ExerciseActivity and CreateExerciseActivity, then check
 * what LifestyleDatabase holds. Each test begins with a newly opened database, the kcal scale and
 * the user "user-a". Some tests switch the identifier to write data for another user and then
 * switch back. Helpers start activities and drain the main looper, lay out lists so their rows
 * exist, and fire NumberPicker listeners. Catalogue calories are expected as minutes × MET × 3.5 ×
 * weight kg / 200, with 70 kg wherever no weight is saved for user-a.
 */
package com.syrarex.lifestyle.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.syrarex.lifestyle.Model.LogExerciseReport;
import com.syrarex.lifestyle.Model.MyExercise;
import com.syrarex.lifestyle.Model.SizeItem;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.CreateExerciseActivity;
import com.syrarex.lifestyle.activity.ExerciseActivity;
import com.syrarex.lifestyle.activity.ExerciseItemActivity;
import com.syrarex.lifestyle.activity.ExerciseOverviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.database.LifestyleDatabase;
import app.session.AppConstants;
import app.session.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class ExerciseLogTest {

    private LifestyleDatabase db;

    @Before
    public void freshDatabase() {
        // The handle is static: point it at this test's fresh copy of the asset database.
        if (LifestyleDatabase.database != null) LifestyleDatabase.database.close();
        // Clearing the field after closing means the openDatabase call below starts without the
        // previous test's handle.
        LifestyleDatabase.database = null;
        // The scale is static: 1 shows kcal. The kilojoule test changes it and restores it in a
        // finally block.
        AppConstants.scale = 1f;
        db = new LifestyleDatabase(RuntimeEnvironment.getApplication());
        db.openDatabase();
        PreferenceStore.getInstance().setIdentifier("user-a");
    }

    /**
     * Measures and lays out the list at 1080x4000 exactly so the adapter binds view holders.
     * Without a layout, or for a position outside the laid-out height, the holder lookup returns
     * null and the caller fails.
     */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * setup runs create, start and resume. The idle then runs any work the activity posted to the
     * main looper while starting.
     */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * NumberPicker.setValue does not notify the change listener, so the registered listener is
     * called by hand with the old and new values, as a user's scroll would do.
     */
    private static void pick(Activity activity, int pickerId, int value) {
        NumberPicker picker = activity.findViewById(pickerId);
        int old = picker.getValue();
        picker.setValue(value);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
    }

    /**
     * Opens the item screen the way the catalogue does, with the exercise's id, name and MET as
     * extras.
     */
    private ExerciseItemActivity openCatalogueExercise(String id, String name, double met) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExerciseItemActivity.class)
                .putExtra("exerciseId", id).putExtra("exerciseName", name).putExtra("met", met);
        return start(ExerciseItemActivity.class, intent);
    }

    private static String shown(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString().trim();
    }

    @Test
    public void loggingAnExerciseUsesMetTimesTheUsersOwnLatestWeightAndShowsInTheDayOverview() {
        // The user's own 60 kg entry is older than another user's 90 kg entry. Expecting 60 below
        // proves the weight is picked per user, not just the latest overall.
        db.saveWeight(new SizeItem(0, 60f, "2026-01-01"));
        PreferenceStore.getInstance().setIdentifier("user-b");
        db.saveWeight(new SizeItem(0, 90f, "2026-02-01"));
        PreferenceStore.getInstance().setIdentifier("user-a");

        ExerciseItemActivity item = openCatalogueExercise("12", "Running", 8);
        // With 30 minutes, which the screen starts with, this is 30 × 8 × 3.5 × 60 / 200 = 252.
        int expected = (int) (30 * 8 * 3.5 * 60 / 200.0);
        assertEquals(String.valueOf(expected), shown(item, R.id.exercise_cal));
        item.findViewById(R.id.add_exercise_button).performClick();
        assertTrue(item.isFinishing());

        assertEquals(expected, db.getTodayLog().getBurned(), 0.01);
        // The "Today" date passed here must be handed on by the add button to ExerciseActivity, as
        // checked at the end.
        ExerciseOverviewActivity overview = start(ExerciseOverviewActivity.class,
                new Intent().putExtra("date", "Today"));
        RecyclerView list = overview.findViewById(R.id.exercise_recycler);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Running", ((TextView) row(list, 0).findViewById(R.id.exercise_name)).getText().toString());
        // The calorie label is the whole number followed by a space and the unit text.
        assertTrue(shown(overview, R.id.exercise_cal).startsWith(expected + " "));
        overview.findViewById(R.id.add_exercise_btn).performClick();
        Intent add = shadowOf(overview).getNextStartedActivity();
        assertEquals(ExerciseActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("Today", add.getStringExtra("date"));
    }

    @Test
    public void anExcludedEntryIsListedButLeftOutOfTheBurnedTotals() {
        openCatalogueExercise("12", "Running", 8).findViewById(R.id.add_exercise_button).performClick();
        ExerciseItemActivity second = openCatalogueExercise("40", "Yoga", 2.5);
        ((SwitchCompat) second.findViewById(R.id.switch_exclude)).setChecked(true);
        second.findViewById(R.id.add_exercise_button).performClick();

        // Running at the 70 kg default is 30 × 8 × 3.5 × 70 / 200 = 294 kcal. The excluded Yoga
        // entry adds nothing to the total.
        double running = 30 * 8 * 3.5 * 70 / 200.0;
        assertEquals(running, db.getTodayLog().getBurned(), 0.01);
        ExerciseOverviewActivity overview = start(ExerciseOverviewActivity.class, new Intent());
        assertEquals(2, ((RecyclerView) overview.findViewById(R.id.exercise_recycler)).getAdapter().getItemCount());
        assertTrue(shown(overview, R.id.exercise_cal).startsWith((int) running + " "));
    }

    @Test
    public void editingALoggedEntryFromTheOverviewRewritesItsMinutesAndTheDayTotal() {
        openCatalogueExercise("12", "Running", 8).findViewById(R.id.add_exercise_button).performClick();
        ExerciseOverviewActivity overview = start(ExerciseOverviewActivity.class, new Intent());
        // Tapping a logged row opens the item screen in edit mode, carrying the serialized
        // LogExerciseReport.
        row(overview.findViewById(R.id.exercise_recycler), 0).findViewById(R.id.exercise_layout).performClick();
        Intent edit = shadowOf(overview).getNextStartedActivity();
        assertTrue(edit.getSerializableExtra("logExerciseReport") instanceof LogExerciseReport);

        ExerciseItemActivity item = start(ExerciseItemActivity.class, edit);
        // Setting the hour picker to 1 on top of the 30 logged minutes makes 90 minutes.
        pick(item, R.id.hour_picker, 1);
        item.findViewById(R.id.add_exercise_button).performClick();

        List<LogExerciseReport> logs = db.getLogExerciseReports();
        // The edit rewrites the one entry instead of adding a second, and the day total becomes 90
        // × 8 × 3.5 × 70 / 200 = 882.
        assertEquals(1, logs.size());
        assertEquals(90, logs.get(0).getMinute());
        assertEquals(90 * 8 * 3.5 * 70 / 200.0, db.getTodayLog().getBurned(), 0.01);
    }

    @Test
    public void aPersonalExerciseIsCreatedListedUnderMineAndLoggedByItsCaloriePerMinute() {
        // Creates a personal exercise worth 100 calories per 20 minutes.
        CreateExerciseActivity create = start(CreateExerciseActivity.class, new Intent());
        ((EditText) create.findViewById(R.id.input_name)).setText("Rowing");
        ((EditText) create.findViewById(R.id.input_calorie)).setText("100");
        ((NumberPicker) create.findViewById(R.id.min_picker)).setValue(20);
        create.findViewById(R.id.create_button).performClick();
        assertTrue(create.isFinishing());

        ExerciseActivity exercises = start(ExerciseActivity.class, new Intent().putExtra("date", "Today"));
        // Fragment 2 of the pager is the tab for the user's own exercises, and fragment 1 is the
        // recent tab.
        View myTab = exercises.getSupportFragmentManager().getFragments().get(2).getView();
        RecyclerView mine = myTab.findViewById(R.id.exercise_recycler);
        assertEquals(View.VISIBLE, myTab.findViewById(R.id.fastscroll).getVisibility());
        row(mine, 1).findViewById(R.id.exercise_layout).performClick();
        Intent open = shadowOf(exercises).getNextStartedActivity();
        assertEquals(ExerciseItemActivity.class.getName(), open.getComponent().getClassName());

        ExerciseItemActivity item = start(ExerciseItemActivity.class, open);
        assertEquals("100", shown(item, R.id.exercise_cal));
        // Personal exercises scale linearly with time: 100 / 20 × 50 = 250.
        pick(item, R.id.min_picker, 50);
        assertEquals("250", shown(item, R.id.exercise_cal));
        item.findViewById(R.id.add_exercise_button).performClick();
        assertEquals("Rowing", db.getLogExerciseReports().get(0).getName());
        assertEquals(250, db.getTodayLog().getBurned(), 0.01);
    }

    @Test
    public void theRecentTabListsOnlyTheCurrentUsersExercisesAndOpensThemWithTheirMet() {
        PreferenceStore.getInstance().setIdentifier("user-b");
        // The Boxing entry is logged as user-b and must not reach user-a's recent tab.
        openCatalogueExercise("77", "Boxing", 9).findViewById(R.id.add_exercise_button).performClick();
        PreferenceStore.getInstance().setIdentifier("user-a");
        openCatalogueExercise("12", "Running", 8).findViewById(R.id.add_exercise_button).performClick();

        ExerciseActivity exercises = start(ExerciseActivity.class, new Intent());
        View recentTab = exercises.getSupportFragmentManager().getFragments().get(1).getView();
        RecyclerView recent = recentTab.findViewById(R.id.exercise_recycler);
        // The adapter holds two items here, and the one at position 1 must be user-a's Running. It
        // carries its catalogue id and MET back into the item screen.
        assertEquals(2, recent.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, recentTab.findViewById(R.id.fastscroll).getVisibility());
        row(recent, 1).findViewById(R.id.exercise_layout).performClick();
        Intent open = shadowOf(exercises).getNextStartedActivity();
        assertEquals("12", open.getStringExtra("exerciseId"));
        assertEquals(8, open.getDoubleExtra("met", 0), 0);
    }

    @Test
    public void theDayOverviewIsNotDoubledWhenAnotherUserHasTheSameRecentExercise() {
        PreferenceStore.getInstance().setIdentifier("user-b");
        // Both users log catalogue exercise 12 on the same day. User-a's log list must still show
        // only its own single entry.
        openCatalogueExercise("12", "Running", 8).findViewById(R.id.add_exercise_button).performClick();
        PreferenceStore.getInstance().setIdentifier("user-a");
        openCatalogueExercise("12", "Running", 8).findViewById(R.id.add_exercise_button).performClick();

        assertEquals(1, db.getLogExerciseReports().size());
    }

    @Test
    public void deletingAnEntryFromTheOverviewClearsItsCaloriesAndItsRecentExercise() {
        openCatalogueExercise("12", "Running", 8).findViewById(R.id.add_exercise_button).performClick();
        ExerciseOverviewActivity overview = start(ExerciseOverviewActivity.class, new Intent());
        row(overview.findViewById(R.id.exercise_recycler), 0).findViewById(R.id.delete_item).performClick();

        // Deleting the only row shows the empty layout, resets the label to 0 and removes both the
        // log entry and the recent exercise.
        assertEquals(View.VISIBLE, overview.findViewById(R.id.empty_layout).getVisibility());
        assertTrue(shown(overview, R.id.exercise_cal).startsWith("0 "));
        assertEquals(0, db.getTodayLog().getBurned(), 0);
        assertTrue(db.getLogExerciseReports().isEmpty());
        assertTrue(db.getRecentExercises(0).isEmpty());
    }

    @Test
    public void aPersonalExerciseOpenedFromItsLogScreenCanBeEditedAndDeleted() {
        // The exercise is saved with an empty id, so the id it was stored under is read back from
        // the overview.
        db.saveMyExercise(new MyExercise("", "Rowing", 0, 100, 20));
        String id = db.getExerciseOverview(0).get(0).getExerciseId();
        ExerciseItemActivity item = start(ExerciseItemActivity.class, new Intent()
                .putExtra("exerciseId", id).putExtra("exerciseName", "Rowing").putExtra("enterType", 1).putExtra("edit", 1));
        item.findViewById(R.id.edit_btn).performClick();
        Intent edit = shadowOf(item).getNextStartedActivity();

        CreateExerciseActivity editor = start(CreateExerciseActivity.class, edit);
        EditText calorie = editor.findViewById(R.id.input_calorie);
        assertEquals("100", calorie.getText().toString());
        calorie.setText("150");
        editor.findViewById(R.id.create_button).performClick();
        // Saving from the editor replaces the stored calorie value: 100 becomes 150.
        assertEquals(150, db.getExerciseOverview(0).get(0).getExerciseCal(), 0.01);

        // The id is read again after the edit, and the same intent is reused to open the editor
        // once more for deletion.
        edit.putExtra("exerciseId", db.getExerciseOverview(0).get(0).getExerciseId());
        start(CreateExerciseActivity.class, edit).findViewById(R.id.delete_btn).performClick();
        assertTrue(db.getExerciseOverview(0).isEmpty());
    }

    @Test
    public void kilojouleUsersSeeAndTypeKilojoulesWhileTheLogsKeepKcal() {
        // Energy unit 2 together with the 4.184 scale shows kilojoules. The scale is static, so
        // the finally block restores it even if an assertion fails.
        PreferenceStore.getInstance().setEnergyUnit(2);
        AppConstants.scale = 4.184f;
        try {
            ExerciseItemActivity item = openCatalogueExercise("12", "Running", 8);
            double kcal = 30 * 8 * 3.5 * 70 / 200.0;
            // 294 kcal × 4.184 = 1230.1 kJ, shown truncated as 1230, while the log keeps the 294
            // kcal.
            assertEquals(String.valueOf((int) (4.184f * kcal)), shown(item, R.id.exercise_cal));
            assertEquals(item.getString(R.string.joules_burned), shown(item, R.id.exercise_cal_txt));
            item.findViewById(R.id.add_exercise_button).performClick();
            assertEquals(kcal, db.getLogExerciseReports().get(0).getCalorie(), 0.01);

            CreateExerciseActivity create = start(CreateExerciseActivity.class, new Intent());
            ((EditText) create.findViewById(R.id.input_name)).setText("Rowing");
            ((EditText) create.findViewById(R.id.input_calorie)).setText("418.4");
            create.findViewById(R.id.create_button).performClick();
            // A typed 418.4 kJ is divided by the scale before saving: 418.4 / 4.184 = 100 kcal.
            assertEquals(100, db.getExerciseOverview(0).get(0).getExerciseCal(), 0.01);
        } finally {
            AppConstants.scale = 1.0f;
        }
    }

    @Test
    public void aSpokenQueryFillsTheSearchFieldAndBringsBackTheSearchTab() {
        ExerciseActivity exercises = start(ExerciseActivity.class, new Intent());
        ViewPager pager = exercises.findViewById(R.id.tabs_viewPager_id);
        // The pager is moved away from the search tab so that returning to item 0 after the voice
        // result can be observed.
        pager.setCurrentItem(2);
        exercises.findViewById(R.id.mic_btn).performClick();
        Intent listen = shadowOf(exercises).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, listen.getAction());

        ArrayList<String> heard = new ArrayList<>(Arrays.asList("rowing", "roaming"));
        // Recognizer results arrive best match first, so "rowing" must win over "roaming" in both
        // the field and the static searchText.
        shadowOf(exercises).receiveResult(listen, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
        assertEquals("rowing", ((EditText) exercises.findViewById(R.id.search_txt)).getText().toString());
        assertEquals("rowing", ExerciseActivity.searchText);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void oneOwnExerciseIsFreeAndASecondOneNeedsASubscription() {
        ExerciseActivity exercises = start(ExerciseActivity.class, new Intent());
        // With no personal exercise stored yet, the create button on tab 2 opens the editor
        // directly.
        View create = exercises.getSupportFragmentManager().getFragments().get(2).getView().findViewById(R.id.create_exercise);
        create.performClick();
        assertEquals(CreateExerciseActivity.class.getName(),
                shadowOf(exercises).getNextStartedActivity().getComponent().getClassName());

        db.saveMyExercise(new MyExercise("", "Rowing", 0, 100, 20));
        for (boolean subscribed : new boolean[]{false, true}) {
            // "-1" stands for no subscription and the far-future date for an active one. A fresh
            // screen is started for each state so it reads the new expiry.
            PreferenceStore.getInstance().setExpireDate(subscribed ? "2999-01-01 00:00:00" : "-1");
            exercises = start(ExerciseActivity.class, new Intent());
            // Visits tab 0, whose button id is create_exercise_layout, and tab 2, whose id is
            // create_exercise. Tab 1 is skipped.
            for (int tab = 0; tab <= 2; tab += 2) {
                View root = exercises.getSupportFragmentManager().getFragments().get(tab).getView();
                root.findViewById(tab == 0 ? R.id.create_exercise_layout : R.id.create_exercise).performClick();
                Intent next = shadowOf(exercises).getNextStartedActivity();
                // getNextStartedActivity consumes the intent, so each click is judged only by what
                // it started itself: an activity when subscribed, or a showing dialog otherwise.
                assertEquals(subscribed, next != null);
                assertEquals(!subscribed, ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
                // The dialog is dismissed so it is not still showing when the next click is
                // checked.
                if (ShadowDialog.getLatestDialog() != null) ShadowDialog.getLatestDialog().dismiss();
            }
        }
    }
}
