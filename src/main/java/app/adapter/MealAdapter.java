/*
 * Lists daily meal reminders for ReminderDailyActivity. Each row is a checkbox with the meal name
 * and a tappable HH:MM time. The handlers cast the context to that activity, so the adapter must
 * be built with it. Tapping the checkbox toggles the meal's active flag. Tapping the time
 * activates the meal and opens showTimePicker, whose OK writes the hour and minute back to the
 * meal. Both taps call enableReminderSwitch first, then uncheckModeButtons and resetMode, and end
 * with notifyItemChanged so the row redraws.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.syrarex.lifestyle.Model.MealItem;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.ReminderDailyActivity;

import java.util.List;

public class MealAdapter extends RecyclerView.Adapter<MealAdapter.MealViewHolder> {

    private List<MealItem> meals;
    private MealItem currentMeal;
    private Context context;

    private Typeface lightFont;
    private Typeface mediumFont;
    private Typeface boldFont;

    /**
     * These dialog fields are replaced on each showTimePicker call, so they always refer to the
     * most recently opened dialog.
     */
    private AlertDialog.Builder dialogBuilder;
    private AlertDialog dialog;
    private Button okButton;
    private Button cancelButton;
    private TimePicker timePicker;
    private int pickedHour;
    private int pickedMinute;


    public MealAdapter(List<MealItem> meals, Context context) {
        this.meals = meals;
        this.context = context;
        lightFont = ResourcesCompat.getFont(context, R.font.light);
        mediumFont = ResourcesCompat.getFont(context, R.font.medium);
        boldFont = ResourcesCompat.getFont(context, R.font.bold);

    }

    public class MealViewHolder extends RecyclerView.ViewHolder {

        private AppCompatCheckBox mealName;
        private TextView mealTime;
        private LinearLayout mealLayout;


        public MealViewHolder(@NonNull View itemView) {
            super(itemView);

            mealName = itemView.findViewById(R.id.meal_name);
            mealTime = itemView.findViewById(R.id.meal_time);
            mealLayout = itemView.findViewById(R.id.meal_layout);

            mealName.setTypeface(lightFont);


        }
    }

    /**
     * Opens the time dialog for one row. OK writes the picked hour and minute to that row's meal and
     * rebinds that row. Cancel or a tap outside leaves the meal unchanged.
     */
    public void showTimePicker(final int position) {
        // Inflated with no parent because the dialog window becomes its container.
        View timePickerPopupView = LayoutInflater.from(context).inflate(R.layout.alert_time_purple_layout, null);

        dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setView(timePickerPopupView);
        dialogBuilder.setCancelable(true);
        dialog = dialogBuilder.create();
        dialog.show();
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        okButton = timePickerPopupView.findViewById(R.id.ok_btn);
        cancelButton = timePickerPopupView.findViewById(R.id.cancel_btn);
        timePicker = timePickerPopupView.findViewById(R.id.time_picker);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getHour gives 0–23 regardless of the picker's 12/24-hour display.
                pickedHour = timePicker.getHour();
                pickedMinute = timePicker.getMinute();

                // The row is taken by position: currentMeal is rebound on every bind, and turning
                // the reminder switch on rebinds the whole list while the dialog is open.
                meals.get(position).setMealHour(pickedHour);
                meals.get(position).setMealMin(pickedMinute);

                // Rebinds only this row so the new time is drawn.
                notifyItemChanged(position);
                dialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Cancel only closes the dialog; nothing is written to the meal.
               dialog.dismiss();
            }
        });

    }

    @Override
    public void onBindViewHolder(@NonNull MealViewHolder holder, int position) {

        currentMeal = meals.get(position);

        holder.mealName.setText(currentMeal.getMealName());

        // Active meals are checked with a purple time and black name; inactive ones are unchecked
        // with both in gray. Both branches set every state, so a recycled row never keeps another
        // meal's look.
        if(currentMeal.isMealActive()) {
            holder.mealName.setChecked(true);
            holder.mealTime.setTextColor(context.getResources().getColor(R.color.purple_500));
            holder.mealName.setTextColor(context.getResources().getColor(R.color.black));
        } else {
            holder.mealName.setChecked(false);
            holder.mealTime.setTextColor(context.getResources().getColor(R.color.gray));
            holder.mealName.setTextColor(context.getResources().getColor(R.color.gray));
        }

        // Zero-pads hour and minute, so 7 and 5 give "07:05" while 13 and 30 give "13:30". Despite
        // its name, mealMin holds the whole time string.
        String mealMin = "";
        if(currentMeal.getMealHour() < 10) {
            mealMin = "0" + currentMeal.getMealHour();
        } else {
            mealMin = currentMeal.getMealHour() + "";
        }

        if(currentMeal.getMealMin() < 10) {
            mealMin += ":0" + currentMeal.getMealMin();
        } else {
            mealMin += ":" + currentMeal.getMealMin();
        }

        holder.mealTime.setText(mealMin);


        // Toggles are handled by OnClickListener, which runs on user taps but not for the
        // setChecked calls above. By the time onClick runs, the box has already flipped.
        holder.mealName.setOnCheckedChangeListener(null);
        holder.mealName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentMeal = meals.get(position);
                ((ReminderDailyActivity)context).enableReminderSwitch();
                // isChecked already reflects the tap, so tapping an unchecked box makes the meal
                // active.
                if(holder.mealName.isChecked()) {
                    currentMeal.setMealActive(true);
                } else {
                    currentMeal.setMealActive(false);
                }
                ((ReminderDailyActivity)context).uncheckModeButtons();
                ((ReminderDailyActivity)context).resetMode();
                notifyItemChanged(position);
            }
        });


        holder.mealTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentMeal = meals.get(position);
                ((ReminderDailyActivity)context).enableReminderSwitch();
                // Choosing a time for an inactive meal also checks and activates it; an active
                // meal is left as is.
                if(!holder.mealName.isChecked()) {
                    holder.mealName.setChecked(true);
                    currentMeal.setMealActive(true);
                }
                ((ReminderDailyActivity)context).uncheckModeButtons();
                ((ReminderDailyActivity)context).resetMode();
                // The dialog opens first, then the row rebinds at once in active colours. The time
                // itself only changes when OK is pressed.
                showTimePicker(position);
                notifyItemChanged(position);
            }
        });
    }

    @NonNull
    @Override
    public MealViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.meal_item_layout, viewGroup, false);
        MealViewHolder holder = new MealViewHolder(view);
        return holder;
    }

    @Override
    public int getItemCount() {
        return meals.size();
    }

}
