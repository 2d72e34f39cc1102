/*
 * Shows meal reminders as a checkbox with the meal name plus a zero-padded time, and lets the user
 * enable a reminder or pick its time. Both row handlers call the hosting ReminderMealActivity in a
 * fixed order: cancelAlarms, then a model change, then saveReminder and scheduleAlarms. This means
 * the context passed in must be that activity. showTimePicker opens a dialog whose OK button
 * writes the chosen hour and minute into selectedMeal and redraws the row. selectedMeal is shared
 * by binding, the click handlers and the dialog, so it holds whichever meal was last bound or
 * clicked.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.syrarex.lifestyle.Model.MealItem;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.ReminderMealActivity;

import java.util.List;

public class MealAdapter2  extends RecyclerView.Adapter<MealAdapter2.MealViewHolder>
{

    private List<MealItem> meals;
    private Context context;
    /**
     * Reassigned on every bind and at the start of each click handler; the time dialog's OK
     * handler writes into whatever this holds when OK is pressed.
     */
    private MealItem selectedMeal;

    private androidx.appcompat.app.AlertDialog.Builder dialogBuilder;
    private androidx.appcompat.app.AlertDialog timeDialog;
    private TimePicker timePicker;
    private Button okButton, cancelButton;

    private Typeface light,medium,bold;

    /**
     * These hold only the most recent pick from the dialog; the model is updated directly from
     * them.
     */
    private int pickedHour;
    private int pickedMinute;




    public MealAdapter2(List<MealItem> meals, Context context)
    {
        this.meals = meals;
        this.context = context;

        light = ResourcesCompat.getFont(context, R.font.light);
        medium = ResourcesCompat.getFont(context, R.font.medium);
        bold = ResourcesCompat.getFont(context, R.font.bold);

    }

    /**
     * Builds a new dialog on each call. The position is used only to redraw that row after OK.
     */
    public void showTimePicker(final int position){

        View timePickerView = LayoutInflater.from(context).inflate(R.layout.alert_time_purple_layout, null);

        dialogBuilder= new androidx.appcompat.app.AlertDialog.Builder(context);
        dialogBuilder.setView(timePickerView);
        dialogBuilder.setCancelable(true);

        timeDialog = dialogBuilder.create();
        timeDialog.show();

        // A transparent window background lets the inflated layout's own shape show instead of the
        // default dialog frame.
        timeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        okButton=timePickerView.findViewById(R.id.ok_btn);
        cancelButton=timePickerView.findViewById(R.id.cancel_btn);
        timePicker=timePickerView.findViewById(R.id.time_picker);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pickedHour=timePicker.getHour();
                pickedMinute=timePicker.getMinute();

                // This updates only the model and the row. The handler does not call saveReminder
                // or scheduleAlarms itself.
                selectedMeal.setMealHour(pickedHour);
                selectedMeal.setMealMin(pickedMinute);

                notifyItemChanged(position);

                timeDialog.dismiss();

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeDialog.dismiss();
            }
        });

    }

    @Override
    public void onBindViewHolder(final MealViewHolder holder, final int position) {

        selectedMeal = meals.get(position);
        holder.nameCheck.setText(selectedMeal.getMealName());

        // An active meal gets the purple time and black name; an inactive one gets gray for both.
        if(selectedMeal.isMealActive()){
            holder.nameCheck.setChecked(true);
            holder.timeText.setTextColor(context.getResources().getColor(R.color.purple_500));
            holder.nameCheck.setTextColor(context.getResources().getColor(R.color.black));
        }else{
            holder.nameCheck.setChecked(false);
            holder.timeText.setTextColor(context.getResources().getColor(R.color.gray));
            holder.nameCheck.setTextColor(context.getResources().getColor(R.color.gray));
        }

        String mealHour="";
        String mealMin="";

        // Hour and minute are each zero-padded to two digits. For example, 7 and 5 give "07:05",
        // and 12 and 30 give "12:30"; mealMin ends up holding the whole string.
        if(selectedMeal.getMealHour()<10){
            mealHour="0"+selectedMeal.getMealHour();
        }else{
            mealHour=""+selectedMeal.getMealHour();
        }

        if(selectedMeal.getMealMin()<10){
            mealMin=mealHour+":0"+selectedMeal.getMealMin();
        }else{
            mealMin=mealHour+":"+selectedMeal.getMealMin();
        }


        holder.timeText.setText(mealMin);

        // Any checked-change listener is removed so the row reacts only through the click listener
        // below.
        holder.nameCheck.setOnCheckedChangeListener(null);


        // When a CompoundButton is clicked it toggles itself before this click listener runs, so
        // isChecked already reflects the new state.
        holder.nameCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedMeal=meals.get(position);
                ((ReminderMealActivity)context).cancelAlarms();
                if(holder.nameCheck.isChecked()){
                    selectedMeal.setMealActive(true);
                }else{
                    selectedMeal.setMealActive(false);
                }
                ((ReminderMealActivity)context).saveReminder();
                ((ReminderMealActivity)context).scheduleAlarms();
                notifyItemChanged(position);

            }
        });

        holder.timeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedMeal=meals.get(position);
                ((ReminderMealActivity)context).cancelAlarms();
                // Tapping the time of an inactive meal turns it on first, so the reminder is saved
                // and scheduled as active before the picker opens.
                if(!holder.nameCheck.isChecked()){
                    holder.nameCheck.setChecked(true);
                    selectedMeal.setMealActive(true);
                }
                ((ReminderMealActivity)context).saveReminder();
                ((ReminderMealActivity)context).scheduleAlarms();
                showTimePicker(position);
                notifyItemChanged(position);
            }
        });

    }

    @Override
    public MealViewHolder onCreateViewHolder(ViewGroup v, int i) {
        View view= LayoutInflater.from(v.getContext()).inflate(R.layout.meal_item_layout,v,false);
        return new MealViewHolder(view);
    }


    @Override
    public int getItemCount() {
        return meals.size();
    }

    public class MealViewHolder extends RecyclerView.ViewHolder
    {

        private AppCompatCheckBox nameCheck;
        private TextView timeText;
        private LinearLayout mealLayout;

        public MealViewHolder(View itemView)
        {
            super(itemView);
            nameCheck=itemView.findViewById(R.id.meal_name);
            timeText=itemView.findViewById(R.id.meal_time);
            mealLayout=itemView.findViewById(R.id.meal_layout);

            // The light font is read from the outer adapter, which loaded it in the constructor.
            nameCheck.setTypeface(light);


        }

    }
}
