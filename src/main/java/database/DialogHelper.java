/*
 * Builds the add-entry chooser each time it opens and wires every row to an Intent. The dialog is
 * kept in a field so that the row handlers and the cancel button can dismiss it. The active day is
 * read from PreferenceStore once per opening and passed as a formatted label to the meal and
 * exercise screens. Every row starts its screen through open(), which dismisses first, and the
 * dismiss listener turns the add button back, so every way of closing restores it.
 */
package database;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.AddBloodGlucose;
import com.syrarex.lifestyle.activity.AddBloodPressure;
import com.syrarex.lifestyle.activity.AddBodySize;
import com.syrarex.lifestyle.activity.AddBodySize2;
import com.syrarex.lifestyle.activity.AddRapidWaterActivity;
import com.syrarex.lifestyle.activity.AirPlayActivity;
import com.syrarex.lifestyle.activity.ExerciseActivity;
import com.syrarex.lifestyle.activity.FoodActivity;

import app.session.PreferenceStore;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The chooser behind MainActivity's add button: one row per thing the user can log. Food rows
 * open the food picker for one meal of the active day, the other rows open the existing add
 * screens (exercise, water, weight, body fat, blood pressure, blood glucose) and the camera games.
 */
public class DialogHelper {

    private AlertDialog dialog;

    /**
     * Shows the chooser at 90% of the screen width. The add button turns to an "x" (45 degrees)
     * while the chooser is open and back when it closes.
     */
    public void showAddOptions(final Activity activity, Display display, final FloatingActionButton addButton) {
        // A second tap while the chooser is showing does nothing, so two dialogs never stack.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        View layout = LayoutInflater.from(activity).inflate(R.layout.alert_add_options_layout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(layout);
        builder.setCancelable(true);
        // Replaces the previous, closed dialog; open() and the cancel button dismiss whichever one
        // is current.
        dialog = builder.create();
        dialog.show();
        // The window is styled after show(); if there is no window, styling and sizing are skipped
        // but the rows still work.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            if (display != null) {
                Point size = new Point();
                display.getSize(size);
                // Example: a display 1080 px wide gives a 972 px dialog, and the height follows
                // the content.
                dialog.getWindow().setLayout((int) (size.x * 0.9), android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }

        if (addButton != null) {
            addButton.animate().rotation(45f).setDuration(200L).start();
        }
        // Runs on every dismissal, whether by a row, cancel, back or a tap outside, since the
        // dialog is cancelable.
        dialog.setOnDismissListener(d -> {
            if (addButton != null) {
                addButton.animate().rotation(0f).setDuration(200L).start();
            }
        });

        TextView title = layout.findViewById(R.id.alert_title);
        title.setTypeface(ResourcesCompat.getFont(activity, R.font.bold));

        // Computed once per opening, so every row uses the same day even if the stored day changes
        // while the chooser is open.
        final String dateLabel = activeDayLabel();

        bindMeal(activity, layout.findViewById(R.id.add_breakfast), 1, dateLabel);
        bindMeal(activity, layout.findViewById(R.id.add_lunch), 2, dateLabel);
        bindMeal(activity, layout.findViewById(R.id.add_dinner), 3, dateLabel);
        bindMeal(activity, layout.findViewById(R.id.add_snack), 4, dateLabel);

        layout.findViewById(R.id.add_exercise).setOnClickListener(v -> {
            Intent intent = new Intent(activity, ExerciseActivity.class);
            intent.putExtra("date", dateLabel);
            open(activity, intent);
        });
        // The water, body fat, pressure, glucose and games screens get no date extra.
        layout.findViewById(R.id.add_water).setOnClickListener(v ->
                open(activity, new Intent(activity, AddRapidWaterActivity.class)));
        layout.findViewById(R.id.add_weight).setOnClickListener(v -> {
            Intent intent = new Intent(activity, AddBodySize.class);
            // sizeType 1 is the weight log.
            intent.putExtra("sizeType", 1);
            open(activity, intent);
        });
        layout.findViewById(R.id.add_body_fat).setOnClickListener(v ->
                open(activity, new Intent(activity, AddBodySize2.class)));
        layout.findViewById(R.id.add_pressure).setOnClickListener(v ->
                open(activity, new Intent(activity, AddBloodPressure.class)));
        layout.findViewById(R.id.add_glucose).setOnClickListener(v ->
                open(activity, new Intent(activity, AddBloodGlucose.class)));
        layout.findViewById(R.id.add_games).setOnClickListener(v ->
                open(activity, new Intent(activity, AirPlayActivity.class)));
        layout.findViewById(R.id.cancel_btn).setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * A meal row opens the food picker for that meal (1 breakfast, 2 lunch, 3 dinner, 4 snack),
     * as the meal screen's own add button does.
     */
    private void bindMeal(final Activity activity, View row, final int mealId, final String dateLabel) {
        row.setOnClickListener(v -> {
            Intent intent = new Intent(activity, FoodActivity.class);
            intent.putExtra("mealId", mealId);
            intent.putExtra("date", dateLabel);
            open(activity, intent);
        });
    }

    private void open(Activity activity, Intent intent) {
        // Dismissing first lets the dismiss listener turn the add button back before the new
        // screen appears.
        dialog.dismiss();
        activity.startActivity(intent);
    }

    /**
     * The active day (PreferenceStore, "yyyy-MM-dd") as "Day d Mon, yyyy" with English names,
     * the label the dashboard passes to the food and exercise screens. Today when none is stored.
     */
    private String activeDayLabel() {
        Calendar calendar = Calendar.getInstance();
        String activeDay = PreferenceStore.getInstance().getActiveDay();
        // A null or empty value keeps today's date from Calendar.getInstance().
        if (activeDay != null && !activeDay.equals("")) {
            try {
                calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(activeDay));
            } catch (ParseException e) {
                // A stored day that cannot be parsed falls back to today instead of failing.
                calendar = Calendar.getInstance();
            }
        }
        // Locale.US keeps weekday and month names in English on any device; the day has no leading
        // zero (d).
        return new SimpleDateFormat("EEE d MMM, yyyy", Locale.US).format(calendar.getTime());
    }
}
