/*
 * Edits the repeat schedule of one reminder, picked by the reminderId extra, in five modes: a
 * fixed interval within a daily window (1), a set number of rings within that window (2), daily
 * (3), weekly (4) and monthly (5). onCreate loads the stored alarms, copies them into the
 * EveryItem fields, restores the matching radio and label, and only then attaches the listeners.
 * Picker dialogs write their results back into those EveryItem fields. Saving runs cancelAlarms,
 * buildAlarms and scheduleAlarms in that order: old alarms are removed, one Alarm per checked mode
 * is computed and stored, and each is registered with AlarmScheduler.
 */
package com.syrarex.lifestyle.activity;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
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

import com.syrarex.lifestyle.Model.Alarm;
import com.syrarex.lifestyle.Model.EveryItem;
import com.syrarex.lifestyle.Model.ReminderItem;
import com.syrarex.lifestyle.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.database.LifestyleDatabase;
import app.database.LocaleHelper;
import app.database.UserSession;
import app.session.AppConstants;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import logging.Logger;
import alarm.AlarmScheduler;

//#region Class Definition: ReminderIntervalActivity
public class ReminderIntervalActivity extends AppCompatActivity {
    // ------------------------------
    // Widgets and Views
    // ------------------------------
    private ImageView reminderImage, vipImage, backButton;
    /**
     * saveText shows the save prompt; onCreate replaces its text with the save label only when
     * saving is allowed.
     */
    private TextView saveText, reminderTitleText;
    private Button okButton, cancelButton;
    /**
     * One radio per mode. The select*Mode methods keep at most one of them checked, and
     * buildAlarms turns every checked radio into one alarm.
     */
    private RadioButton dayRadio, weekRadio, monthRadio, everyRadio, countRadio;
    /**
     * Each label shows the current choice for its mode. Tapping a label opens that mode's picker
     * dialog, and the label turns purple while its mode is selected.
     */
    private TextView everyText, countText, dayTimeText, weekTimeText, monthTimeText;
    /**
     * These picker fields, and the number pickers below, are reassigned each time a dialog opens.
     * The OK listeners read the fields at click time, so they always see the views of the dialog
     * shown last.
     */
    private TimePicker timePicker, singleTimePicker;
    private NumberPicker dayPicker, leftPicker, rightPicker, minutePicker;

    // ------------------------------
    // Alert Dialog Components
    // ------------------------------
    private AlertDialog dialog;
    /**
     * Each show* method replaces dialog. Its OK and cancel handlers dismiss whatever dialog holds
     * at the moment of the click.
     */
    private AlertDialog.Builder dialogBuilder;
    /**
     * Title and description views of the open dialog. They are looked up again in every show*
     * method, because each dialog inflates its own layout.
     */
    private TextView alertTitle, alertDesc;

    // ------------------------------
    // Description and Time Range Texts
    // ------------------------------
    private TextView mealTitle, mealText, fromLabel, fromTimeText, toLabel, toTimeText;

    // ------------------------------
    // Repeat Type Configuration
    // ------------------------------
    private String[] weekdayNames, monthDayNames;
    /**
     * Filled in onCreate. intervalUnits holds minutes at index 0 and hours at index 1, which
     * matches rightPicker values 1 and 2 in the interval dialog. durationUnits keeps the same
     * order for the saved description. timesUnits and repeatUnits each hold one word for the count
     * mode.
     */
    private String[] intervalUnits, durationUnits, timesUnits, repeatUnits;

    // ------------------------------
    // Time Variables
    // ------------------------------
    private int selectedHour, selectedMinute;

    // ------------------------------
    // Switch Component
    // ------------------------------
    private SwitchCompat reminderSwitch;

    // ------------------------------
    // Reminder Modes
    // ------------------------------
    private int repeatType = -1;

    // ------------------------------
    // Alarms of this Reminder
    // ------------------------------
    private List<Alarm> alarms = new ArrayList<>();

    // ------------------------------
    // Calendar Values
    // ------------------------------
    private int[] selectedDays = new int[7], tempDays = new int[7];

    // ------------------------------
    // EveryItem Instances
    // ------------------------------
    private EveryItem startTimeItem, endTimeItem, intervalItem, countItem, dailyItem, weeklyItem, monthlyItem;

    // ------------------------------
    // Typeface Variables
    // ------------------------------
    private Typeface boldFont, lightFont, mediumFont;


    // ------------------------------
    // Widgets and Components
    // ------------------------------
    private RecyclerView mealRecycler;
    private Display display;
    /**
     * Rebuilt from scratch by createReminderItem on every save, so its description and active flag
     * come only from the choices made on this screen.
     */
    private ReminderItem reminderItem;

    // ------------------------------
    // Layout Containers
    // ------------------------------
    private CardView saveCard;
    /**
     * Holds the monthly mode row; onCreate hides it for reminder 2 and shows it for reminders 6
     * and 7.
     */
    private LinearLayout monthlyLayout;
    /**
     * reminderId selects the stored alarms and forms the leading digits of every alarm id.
     * enterType 1 makes a successful save open MainActivity before this screen closes.
     */
    private int reminderId = -1, enterType = 0;
    /**
     * Created in onCreate. It loads, deletes and saves this reminder's alarms and updates the
     * ReminderItem row.
     */
    private LifestyleDatabase reminderRepository;
    private UserSession vipHelper = new UserSession();
    /**
     * Gates saving. It is forced true for reminder 2 and otherwise comes from vipHelper.isVip().
     * While false, back simply closes the screen and the save card opens AccountActivity instead
     * of saving.
     */
    private boolean isLoggedIn = false;
    /**
     * Its canSchedule check must pass before any save. When it fails the screen stays open and no
     * alarm is cancelled or written.
     */
    private AlarmScheduler saveGate;
    /**
     * Returns true as soon as one slot of selectedDays holds 1. Right after selectDay it is false
     * only when the requested day was outside 1 to 7.
     */
    public boolean hasSelectedDay() {
        boolean isSelected = false;
        int i = 0;

        while (true) {
            if (i < 7) {
                if (selectedDays[i] == 1) {
                    isSelected = true;
                    break;
                }
                i++;
            }
            else {
                return isSelected;
            }
        }

        return isSelected;
    }
    /**
     * Zeroes tempDays, so computeNextTrigger can flag exactly one day for its scan.
     */
    public void clearTempDays() {
        Arrays.fill(tempDays, 0);
    }
    /**
     * Unchecks and greys every mode but leaves repeatType alone. This lets onSwitchChanged clear
     * the screen and then re-check the remembered mode.
     */
    public void resetRepeatOptions() {
        everyRadio.setChecked(false);
        countRadio.setChecked(false);
        dayRadio.setChecked(false);
        weekRadio.setChecked(false);
        monthRadio.setChecked(false);

        everyRadio.setTextColor(getResources().getColor(R.color.gray));
        countRadio.setTextColor(getResources().getColor(R.color.gray));
        dayRadio.setTextColor(getResources().getColor(R.color.gray));
        weekRadio.setTextColor(getResources().getColor(R.color.gray));
        monthRadio.setTextColor(getResources().getColor(R.color.gray));

        everyText.setTextColor(getResources().getColor(R.color.gray));
        countText.setTextColor(getResources().getColor(R.color.gray));
        dayTimeText.setTextColor(getResources().getColor(R.color.gray));
        weekTimeText.setTextColor(getResources().getColor(R.color.gray));
        monthTimeText.setTextColor(getResources().getColor(R.color.gray));
    }
    /**
     * Must run before buildAlarms saves the new list, so the old rows and system alarms are gone
     * before the replacements are stored and scheduled.
     */
    public void cancelAlarms() {
        // alarms holds either the list loaded in onCreate or the list built by the previous save.
        // Stored rows are therefore deleted only when at least one is known to exist.
        if (!alarms.isEmpty()) {
            reminderRepository.deleteAlarm(reminderId);
        }

        // An id is the reminderId digits followed by a suffix digit. Suffixes 1 to 5 are the ones
        // buildAlarms uses, and the loop goes up to 8. For reminderId 6 it cancels 61 through 68,
        // each as a URI under AppConstants.reminderUri, the same form scheduleAlarms registers.
        for (int i = 1; i <= 8; i++) {
            String alarmIdText = "" + reminderId + i;
            Uri reminderUri = ContentUris.withAppendedId(AppConstants.reminderUri, Long.parseLong(alarmIdText));
            new AlarmScheduler().cancelAlarm(this, reminderUri);
        }
    }
    /**
     * Starts with empty texts and inactive. buildAlarms then fills in the description and active
     * flag before writing the item to the repository.
     */
    public void createReminderItem() {
        reminderItem = new ReminderItem(reminderId, "", "", false);
    }
    /**
     * Replaces both weekday arrays and flags only slot day minus 1, with Sunday as 1 as in
     * Calendar.DAY_OF_WEEK. Example: day 4 flags slot 3, Wednesday. A day outside 1 to 7 leaves
     * every slot zero.
     */
    public void selectDay(int day) {
        selectedDays = new int[7];
        tempDays = new int[7];
        Arrays.fill(tempDays, 0);
        Arrays.fill(selectedDays, 0);

        for (int i = 0; i < 7; i++) {
            if (day == i + 1) {
                selectedDays[i] = 1;
                break;
            }
        }
    }
    /**
     * Opens at the day and time stored in weeklyItem. Only OK copies the new values back and
     * rewrites weekTimeText, so cancelling or dismissing keeps the previous choice.
     */
    public void showWeekPickerDialog() {

        View dialogView = LayoutInflater.from(this).inflate(R.layout.alert_daypicker_purple_layout, null);
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(true);
        dialog = dialogBuilder.create();
        dialog.show();
        // The window background is set to transparent after show(), so only the inflated layout's
        // own background is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        okButton =  dialogView.findViewById(R.id.ok_btn);
        cancelButton =  dialogView.findViewById(R.id.cancel_btn);
        dayPicker = dialogView.findViewById(R.id.number_picker);
        timePicker = dialogView.findViewById(R.id.time_picker);
        alertDesc = dialogView.findViewById(R.id.alert_desc);
        alertTitle = dialogView.findViewById(R.id.alert_title);
        alertTitle.setText(getString(R.string.remdr_week));
        alertDesc.setText(getString(R.string.day_intervals_desc));
        alertDesc.setTypeface(lightFont);
        // Picker value v displays weekdayNames[v - 1]. weeklyItem's timeId therefore runs from 1
        // for Sunday to 7 for Saturday, the same numbering computeNextTrigger expects.
        dayPicker.setDisplayedValues(weekdayNames);
        dayPicker.setMinValue(1);
        dayPicker.setMaxValue(weekdayNames.length);
        dayPicker.setValue(weeklyItem.getTimeId());
        ((TimePicker) timePicker).setIs24HourView(true);
        timePicker.setHour(weeklyItem.getItemHour());
        timePicker.setMinute(weeklyItem.getItemMin());

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Converts the picker's 1-based value back to an array index. Example: value 2
                // gives weekdayNames[1], Monday at the chosen time, such as Monday at 08:30.
                String dateWeek = weekdayNames[dayPicker.getValue() - 1];
                selectedHour = ((TimePicker) timePicker).getHour();
                selectedMinute = ((TimePicker) timePicker).getMinute();
                String remindText = dateWeek
                        + "\n"
                        + "at "
                        + formatTime(selectedHour, selectedMinute);
                weekTimeText.setText(remindText);
                weeklyItem.setTimeId(dayPicker.getValue());
                weeklyItem.setItemHour(selectedHour);
                weeklyItem.setItemMin(selectedMinute);
                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }
    /**
     * Edits intervalItem, which holds the interval in minutes. The right column picks the unit.
     * The left column offers 1 to 24 hours, and the minutes column offers 15, 30 or 45; only one
     * of the two is visible at a time.
     */
    public void showIntervalPickerDialog() {

        View dialogView = LayoutInflater.from(this).inflate(R.layout.alert_everypicker_purple_layout, null);
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(true);
        dialog = dialogBuilder.create();
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        alertTitle = dialogView.findViewById(R.id.alert_title);
        alertDesc = dialogView.findViewById(R.id.alert_desc);
        okButton = dialogView.findViewById(R.id.ok_btn);
        cancelButton = dialogView.findViewById(R.id.cancel_btn);

        leftPicker = dialogView.findViewById(R.id.left_picker);
        minutePicker = dialogView.findViewById(R.id.left_picker2);
        rightPicker = dialogView.findViewById(R.id.right_picker);

        alertDesc.setTypeface(lightFont);

        alertTitle.setText(getString(R.string.time_intervals));
        alertDesc.setText(getString(R.string.time_intervals_desc));

        // Parallel arrays: minutes option 1, 2 or 3 displays and stores 15, 30 or 45 respectively.
        final String[] minutesArray = new String[]{"15", "30", "45"};
        final int[] minuteValues = new int[]{15, 30, 45};

        rightPicker.setDisplayedValues(intervalUnits);
        rightPicker.setMinValue(1);
        rightPicker.setMaxValue(intervalUnits.length);
        rightPicker.setValue(2);

        leftPicker.setMinValue(1);
        leftPicker.setMaxValue(24);
        leftPicker.setValue(3);


        minutePicker.setDisplayedValues(minutesArray);
        minutePicker.setMinValue(1);
        minutePicker.setMaxValue(3);
        minutePicker.setValue(2);


        // Prefills from the stored minutes. Below 60, the minutes column is shown and the matching
        // 15, 30 or 45 option is selected, with option 2 (30) kept when nothing matches. Otherwise
        // the hours column is shown at minutes / 60. Example: 180 shows 3 hours, and 90 shows 1
        // hour.
        selectedMinute = intervalItem.getItemRepeat();
        selectedHour = selectedMinute / 60;
        if (selectedHour <= 0) {
            rightPicker.setValue(1);
            for (int i = 0; i < 3; i++) {
                if (minuteValues[i] == selectedMinute) {
                    minutePicker.setValue(i + 1);
                    break;
                }
            }
            minutePicker.setVisibility(View.VISIBLE);
            leftPicker.setVisibility(View.GONE);
        }
        else {
            rightPicker.setValue(2);
            leftPicker.setValue(selectedHour);
            leftPicker.setVisibility(View.VISIBLE);
            minutePicker.setVisibility(View.GONE);
        }

        // Swaps which left column is visible to match the unit, so OK reads the column the user
        // can see.
        rightPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (rightPicker.getValue() == 1) {
                    leftPicker.setVisibility(View.GONE);
                    minutePicker.setVisibility(View.VISIBLE);
                }
                else if (rightPicker.getValue() == 2) {
                    leftPicker.setVisibility(View.VISIBLE);
                    minutePicker.setVisibility(View.GONE);
                }
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String remindText;
                // Stores minutes in both branches. Minutes option 3 saves 45, and 4 hours saves
                // 240. buildAlarms later converts this with TimeUnit.MINUTES.
                if (rightPicker.getValue() == 1) {

                    remindText = minutesArray[minutePicker.getValue() - 1] + " " + intervalUnits[rightPicker.getValue() - 1];
                    intervalItem.setItemRepeat(minuteValues[minutePicker.getValue() - 1]);
                }
                else if (rightPicker.getValue() == 2) {

                    remindText = leftPicker.getValue() + " " + intervalUnits[rightPicker.getValue() - 1];
                    intervalItem.setItemRepeat(leftPicker.getValue() * 60);
                }
                else {
                    remindText = "";
                }
                everyText.setText(remindText);
                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }
    /**
     * Reuses the interval layout without its minutes column. The left picker opens at 3 whatever
     * countItem holds. OK stores the chosen number, from 1 to 10, as countItem's repeat.
     */
    public void showCountPickerDialog() {

        View dialogView = LayoutInflater.from(this).inflate(R.layout.alert_everypicker_purple_layout, null);
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(true);
        dialog = dialogBuilder.create();
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        alertTitle = dialogView.findViewById(R.id.alert_title);
        alertDesc = dialogView.findViewById(R.id.alert_desc);
        okButton = dialogView.findViewById(R.id.ok_btn);
        cancelButton = dialogView.findViewById(R.id.cancel_btn);


        leftPicker = dialogView.findViewById(R.id.left_picker);
        rightPicker = dialogView.findViewById(R.id.right_picker);

        alertDesc.setTypeface(lightFont);

        alertTitle.setText(getString(R.string.reminder_numbers));
        alertDesc.setText(getString(R.string.reminder_numbers_desc));

        rightPicker.setDisplayedValues(timesUnits);
        rightPicker.setMinValue(1);
        rightPicker.setMaxValue(timesUnits.length);
        rightPicker.setValue(1);


        leftPicker.setMinValue(1);
        leftPicker.setMaxValue(10);
        leftPicker.setValue(3);


        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The right column has a single entry, so timesUnits[rightPicker.getValue() - 1]
                // is always timesUnits[0].
                String remindText = leftPicker.getValue() + " " + timesUnits[rightPicker.getValue() - 1];
                countText.setText(remindText);
                countItem.setItemRepeat(leftPicker.getValue());
                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }
    /**
     * Follows the same steps as the weekly dialog but over the 31 day names and monthlyItem. The
     * chosen day can be longer than some months; buildAlarms handles that by moving to the next
     * month that has the day.
     */
    public void showMonthPickerDialog() {

        View dialogView = LayoutInflater.from(this).inflate(R.layout.alert_daypicker_purple_layout, null);
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(true);
        dialog = dialogBuilder.create();
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        okButton = dialogView.findViewById(R.id.ok_btn);
        cancelButton = dialogView.findViewById(R.id.cancel_btn);
        dayPicker = dialogView.findViewById(R.id.number_picker);
        timePicker = dialogView.findViewById(R.id.time_picker);
        alertDesc = dialogView.findViewById(R.id.alert_desc);
        alertTitle = dialogView.findViewById(R.id.alert_title);
        alertTitle.setText(getString(R.string.remdr_month));
        alertDesc.setText(getString(R.string.month_intervals_desc));
        alertDesc.setTypeface(lightFont);
        ((TimePicker) timePicker).setIs24HourView(true);
        timePicker.setHour(monthlyItem.getItemHour());
        timePicker.setMinute(monthlyItem.getItemMin());
        dayPicker.setDisplayedValues(monthDayNames);
        dayPicker.setMinValue(1);
        dayPicker.setMaxValue(monthDayNames.length);
        dayPicker.setValue(monthlyItem.getTimeId());
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Value v displays monthDayNames[v - 1]. Example: value 15 shows "15th" and sets
                // monthlyItem's timeId to 15.
                String dateWeek = monthDayNames[dayPicker.getValue() - 1];

                selectedHour = ((TimePicker) timePicker).getHour();
                selectedMinute = ((TimePicker) timePicker).getMinute();
                String remindText = dateWeek
                        + "\n"
                        + "at "
                        + formatTime(selectedHour, selectedMinute);
                monthTimeText.setText(remindText);
                monthlyItem.setTimeId(dayPicker.getValue());
                monthlyItem.setItemHour(selectedHour);
                monthlyItem.setItemMin(selectedMinute);
                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }
    /**
     * type selects the target: 1 is the daily time, 2 is the window start and 3 is the window end.
     * Start and end are shared by the interval and count modes. Any other type updates nothing,
     * but OK still closes the dialog.
     */
    public void showTimePickerDialog(int type) {

        View dialogView = LayoutInflater.from(this).inflate(R.layout.alert_time_purple_layout, null);
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(true);
        dialog = dialogBuilder.create();
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        okButton = dialogView.findViewById(R.id.ok_btn);
        cancelButton = dialogView.findViewById(R.id.cancel_btn);
        singleTimePicker = dialogView.findViewById(R.id.time_picker);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedHour = singleTimePicker.getHour();
                selectedMinute = singleTimePicker.getMinute();
                String remindText = formatTime(selectedHour, selectedMinute);
                // Example: choosing 7:05 with type 2 shows "07:05" in fromTimeText and stores hour
                // 7 and minute 5 in startTimeItem.
                if (type == 1) {
                    dayTimeText.setText(remindText);
                    dailyItem.setItemHour(selectedHour);
                    dailyItem.setItemMin(selectedMinute);
                }
                else if (type == 2) {
                    fromTimeText.setText(remindText);
                    startTimeItem.setItemHour(selectedHour);
                    startTimeItem.setItemMin(selectedMinute);
                }
                else if (type == 3) {
                    toTimeText.setText(remindText);
                    endTimeItem.setItemHour(selectedHour);
                    endTimeItem.setItemMin(selectedMinute);
                }
                dialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }
    /**
     * repeatType is set before enableSwitch because switching on runs onSwitchChanged, which
     * re-checks the radio for repeatType. With the order reversed, the previous mode would be
     * re-checked. Checking a radio that is already checked fires no listener, so the nested call
     * into this method ends after one round.
     */
    public void selectDailyMode() {
        repeatType = 3;
        enableSwitch();
        everyRadio.setChecked(false);
        countRadio.setChecked(false);
        dayRadio.setChecked(true);
        weekRadio.setChecked(false);
        monthRadio.setChecked(false);

        everyRadio.setTextColor(getResources().getColor(R.color.gray));
        countRadio.setTextColor(getResources().getColor(R.color.gray));
        dayRadio.setTextColor(getResources().getColor(R.color.black));
        weekRadio.setTextColor(getResources().getColor(R.color.gray));
        monthRadio.setTextColor(getResources().getColor(R.color.gray));

        everyText.setTextColor(getResources().getColor(R.color.gray));
        countText.setTextColor(getResources().getColor(R.color.gray));
        dayTimeText.setTextColor(getResources().getColor(R.color.purple_500));
        weekTimeText.setTextColor(getResources().getColor(R.color.gray));
        monthTimeText.setTextColor(getResources().getColor(R.color.gray));
    }
    /**
     * Same steps as selectDailyMode for mode 1, the interval within the daily window.
     */
    public void selectEveryMode() {
        repeatType = 1;
        enableSwitch();
        everyRadio.setChecked(true);
        countRadio.setChecked(false);
        dayRadio.setChecked(false);
        weekRadio.setChecked(false);
        monthRadio.setChecked(false);

        everyRadio.setTextColor(getResources().getColor(R.color.black));
        countRadio.setTextColor(getResources().getColor(R.color.gray));
        dayRadio.setTextColor(getResources().getColor(R.color.gray));
        weekRadio.setTextColor(getResources().getColor(R.color.gray));
        monthRadio.setTextColor(getResources().getColor(R.color.gray));

        everyText.setTextColor(getResources().getColor(R.color.purple_500));
        countText.setTextColor(getResources().getColor(R.color.gray));
        dayTimeText.setTextColor(getResources().getColor(R.color.gray));
        weekTimeText.setTextColor(getResources().getColor(R.color.gray));
        monthTimeText.setTextColor(getResources().getColor(R.color.gray));
    }
    /**
     * Same steps as selectDailyMode for mode 2, a set number of rings within the window.
     */
    public void selectCountMode() {
        repeatType = 2;
        enableSwitch();
        everyRadio.setChecked(false);
        countRadio.setChecked(true);
        dayRadio.setChecked(false);
        weekRadio.setChecked(false);
        monthRadio.setChecked(false);

        everyRadio.setTextColor(getResources().getColor(R.color.gray));
        countRadio.setTextColor(getResources().getColor(R.color.black));
        dayRadio.setTextColor(getResources().getColor(R.color.gray));
        weekRadio.setTextColor(getResources().getColor(R.color.gray));
        monthRadio.setTextColor(getResources().getColor(R.color.gray));

        everyText.setTextColor(getResources().getColor(R.color.gray));
        countText.setTextColor(getResources().getColor(R.color.purple_500));
        dayTimeText.setTextColor(getResources().getColor(R.color.gray));
        weekTimeText.setTextColor(getResources().getColor(R.color.gray));
        monthTimeText.setTextColor(getResources().getColor(R.color.gray));
    }
    /**
     * Same steps as selectDailyMode for mode 5, the monthly day and time.
     */
    public void selectMonthlyMode() {
        repeatType = 5;
        enableSwitch();
        everyRadio.setChecked(false);
        countRadio.setChecked(false);
        dayRadio.setChecked(false);
        weekRadio.setChecked(false);
        monthRadio.setChecked(true);

        everyRadio.setTextColor(getResources().getColor(R.color.gray));
        countRadio.setTextColor(getResources().getColor(R.color.gray));
        dayRadio.setTextColor(getResources().getColor(R.color.gray));
        weekRadio.setTextColor(getResources().getColor(R.color.gray));
        monthRadio.setTextColor(getResources().getColor(R.color.black));

        everyText.setTextColor(getResources().getColor(R.color.gray));
        countText.setTextColor(getResources().getColor(R.color.gray));
        dayTimeText.setTextColor(getResources().getColor(R.color.gray));
        weekTimeText.setTextColor(getResources().getColor(R.color.gray));
        monthTimeText.setTextColor(getResources().getColor(R.color.purple_500));
    }
    /**
     * Same steps as selectDailyMode for mode 4, the weekly day and time.
     */
    public void selectWeeklyMode() {
        repeatType = 4;
        enableSwitch();
        everyRadio.setChecked(false);
        countRadio.setChecked(false);
        dayRadio.setChecked(false);
        weekRadio.setChecked(true);
        monthRadio.setChecked(false);

        everyRadio.setTextColor(getResources().getColor(R.color.gray));
        countRadio.setTextColor(getResources().getColor(R.color.gray));
        dayRadio.setTextColor(getResources().getColor(R.color.gray));
        weekRadio.setTextColor(getResources().getColor(R.color.black));
        monthRadio.setTextColor(getResources().getColor(R.color.gray));

        everyText.setTextColor(getResources().getColor(R.color.gray));
        countText.setTextColor(getResources().getColor(R.color.gray));
        dayTimeText.setTextColor(getResources().getColor(R.color.gray));
        weekTimeText.setTextColor(getResources().getColor(R.color.purple_500));
        monthTimeText.setTextColor(getResources().getColor(R.color.gray));
    }
    /**
     * Called only after a save when enterType is 1, just before this screen finishes.
     */
    public void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }
    /**
     * Each checked radio adds one Alarm, with id reminderId followed by its mode digit and its
     * next ring time in epoch milliseconds. remindText ends as the description of the last checked
     * mode, or the no_alarm string when no radio is checked. The list is saved only when
     * non-empty, the reminder is marked active to match, and the rebuilt ReminderItem always
     * replaces the stored one.
     */
    public void buildAlarms() {
        createReminderItem();
        String remindText = getString(R.string.no_alarm);
        alarms = new ArrayList<>();
        long baseRingTime;
        long maxRingTime;
        long remindTime;
        // Each calendar starts at the current moment, so setting only hour and minute gives
        // today's date at that time.
        java.util.Calendar startCalendar = new GregorianCalendar();
        java.util.Calendar endCalendar = new GregorianCalendar();
        java.util.Calendar targetCalendar = new GregorianCalendar();
        java.util.Calendar now = new GregorianCalendar();
        long nowTime = now.getTimeInMillis();


        if (everyRadio.isChecked()) {

            // String concatenation, not addition: reminderId 2 gives "21" and reminderId 6 gives
            // "61".
            String alarmId = reminderId + "1";

            startCalendar.set(java.util.Calendar.HOUR_OF_DAY, startTimeItem.getItemHour());
            startCalendar.set(java.util.Calendar.MINUTE, startTimeItem.getItemMin());
            startCalendar.set(java.util.Calendar.SECOND, 0);
            startCalendar.set(java.util.Calendar.MILLISECOND, 0);
            endCalendar.set(java.util.Calendar.HOUR_OF_DAY, endTimeItem.getItemHour());
            endCalendar.set(java.util.Calendar.MINUTE, endTimeItem.getItemMin());
            endCalendar.set(java.util.Calendar.SECOND, 0);
            endCalendar.set(java.util.Calendar.MILLISECOND, 0);
            baseRingTime = startCalendar.getTimeInMillis();
            maxRingTime = endCalendar.getTimeInMillis();

            // Sets the window for today. If the end time has already passed, the window is moved
            // to end tomorrow, and a same-day range also starts tomorrow. Otherwise a start later
            // than the end means an overnight range, so the start is moved back a day. Example:
            // 22:00–06:00 at 03:00 gives yesterday 22:00 to today 06:00, and at 23:00 it gives
            // today 22:00 to tomorrow 06:00.
            if (nowTime <= maxRingTime) {
                if (baseRingTime > maxRingTime) {
                    baseRingTime -= (TimeUnit.DAYS.toMillis(1));
                }
            }
            else {
                if (baseRingTime <= maxRingTime) {
                    baseRingTime += (TimeUnit.DAYS.toMillis(1));
                }
                maxRingTime += (TimeUnit.DAYS.toMillis(1));
            }
            // Steps from the window start by the interval until the first time after now. A step
            // past the window end jumps to the next day's start. Example for 9:00 to 21:00 every
            // 180 minutes: at 10:30 it gives 12:00, and at 20:30 it gives 21:00, because a step
            // exactly on the end still counts. Before 9:00 the start itself is used.
            remindTime = baseRingTime;

            if (nowTime >= baseRingTime) {
                if (nowTime < maxRingTime) {
                    while (true) {
                        remindTime += TimeUnit.MINUTES.toMillis(intervalItem.getItemRepeat());
                        if (remindTime > maxRingTime) {
                            // past the end of the range: ring at tomorrow's start time
                            remindTime = baseRingTime + TimeUnit.DAYS.toMillis(1);
                            break;
                        }
                        if (nowTime < remindTime) {
                            break;
                        }
                    }
                }
                else {
                    // Reached when now equals the window end exactly, because otherwise the window
                    // step above has already moved the end to the next day.
                    remindTime = baseRingTime + TimeUnit.DAYS.toMillis(1);
                }
            }

            // Type 1 carries the interval in minutes and both window bounds. The single-time
            // fields that do not apply to this mode are passed as 0.
            Alarm alarmItem = new Alarm(reminderId, 1, 0, 0, 0, intervalItem.getItemRepeat(), startTimeItem.getItemHour(), startTimeItem.getItemMin(), endTimeItem.getItemHour(), endTimeItem.getItemMin(), Integer.parseInt(alarmId), remindTime);
            alarms.add(alarmItem);


            String repeat;
            // Whole hours are shown in hours, otherwise minutes. 180 gives "3" with
            // durationUnits[1], and 45 gives "45" with durationUnits[0]. A value of 90 would show
            // as 1 hour.
            selectedMinute = intervalItem.getItemRepeat();
            selectedHour = selectedMinute / 60;
            if (selectedHour > 0) {
                repeat = selectedHour + " " + durationUnits[1];
            }
            else {
                repeat = selectedMinute + " " + durationUnits[0];
            }

            remindText = getString(R.string.weekly_remind)
                    + " "
                    + repeat
                    + " "
                    + getString(R.string.from1)
                    + " "
                    + formatTime(startTimeItem.getItemHour(), startTimeItem.getItemMin())
                    + " "
                    + getString(R.string.to)
                    + " "
                    + formatTime(endTimeItem.getItemHour(), endTimeItem.getItemMin());
        }

        // Uses the same window rules as the interval mode. Only the step size is derived from the
        // count instead of being chosen.
        if (countRadio.isChecked()) {

            String alarmId = reminderId + "2";

            startCalendar.set(java.util.Calendar.HOUR_OF_DAY, startTimeItem.getItemHour());
            startCalendar.set(java.util.Calendar.MINUTE, startTimeItem.getItemMin());
            startCalendar.set(java.util.Calendar.SECOND, 0);
            startCalendar.set(java.util.Calendar.MILLISECOND, 0);
            endCalendar.set(java.util.Calendar.HOUR_OF_DAY, endTimeItem.getItemHour());
            endCalendar.set(java.util.Calendar.MINUTE, endTimeItem.getItemMin());
            endCalendar.set(java.util.Calendar.SECOND, 0);
            endCalendar.set(java.util.Calendar.MILLISECOND, 0);
            baseRingTime = startCalendar.getTimeInMillis();
            maxRingTime = endCalendar.getTimeInMillis();

            if (nowTime <= maxRingTime) {
                if (baseRingTime > maxRingTime) {
                    baseRingTime -= (TimeUnit.DAYS.toMillis(1));
                }
            }
            else {
                if (baseRingTime <= maxRingTime) {
                    baseRingTime += (TimeUnit.DAYS.toMillis(1));
                }
                maxRingTime += (TimeUnit.DAYS.toMillis(1));
            }
            // Spacing that makes the chosen number of rings span the window from end to end.
            // Example: 9:00 to 21:00 with 3 rings gives 6 hours, ringing at 9:00, 15:00 and 21:00.
            // For a count of 1 the step is half the window plus one second, so a second step
            // always passes the end and moves to the next day's start.
            long countTime;
            if (countItem.getItemRepeat() == 1) {
                countTime = (maxRingTime - baseRingTime) / 2;
                countTime += TimeUnit.SECONDS.toMillis(1);
            }
            else {
                countTime = (maxRingTime - baseRingTime) / (countItem.getItemRepeat() - 1);
            }
            remindTime = baseRingTime;

            if (nowTime >= baseRingTime) {
                if (nowTime < maxRingTime) {
                    while (true) {
                        remindTime += countTime;
                        if (remindTime > maxRingTime) {
                            // past the end of the range: ring at tomorrow's start time
                            remindTime = baseRingTime + TimeUnit.DAYS.toMillis(1);
                            break;
                        }
                        if (nowTime < remindTime) {
                            break;
                        }
                    }
                }
                else {
                    remindTime = baseRingTime + TimeUnit.DAYS.toMillis(1);
                }
            }
            // Type 2 stores the count as its repeat value along with the window, so onCreate can
            // restore the count label and times.
            Alarm alarmItem = new Alarm(reminderId, 2, 0, 0, 0, countItem.getItemRepeat(), startTimeItem.getItemHour(), startTimeItem.getItemMin(), endTimeItem.getItemHour(), endTimeItem.getItemMin(), Integer.parseInt(alarmId), remindTime);
            alarms.add(alarmItem);

            remindText = countItem.getItemRepeat()
                    + " "
                    + repeatUnits[0]
                    + " "
                    + getString(R.string.from1)
                    + " "
                    + formatTime(startTimeItem.getItemHour(), startTimeItem.getItemMin())
                    + " "
                    + getString(R.string.to)
                    + " "
                    + formatTime(endTimeItem.getItemHour(), endTimeItem.getItemMin());
        }

        // Rings today at the chosen time if that is still ahead, otherwise at the same time
        // tomorrow. Choosing 10:00 at exactly 10:00 rings tomorrow.
        if (dayRadio.isChecked()) {
            targetCalendar.set(java.util.Calendar.HOUR_OF_DAY, dailyItem.getItemHour());
            targetCalendar.set(java.util.Calendar.MINUTE, dailyItem.getItemMin());
            targetCalendar.set(java.util.Calendar.SECOND, 0);
            targetCalendar.set(java.util.Calendar.MILLISECOND, 0);
            String alarmId = reminderId + "3";
            baseRingTime = targetCalendar.getTimeInMillis();

            if (nowTime >= baseRingTime) {
                remindTime = baseRingTime + (TimeUnit.DAYS.toMillis(1));
            }
            else {
                remindTime = baseRingTime;
            }
            Alarm alarmItem = new Alarm(reminderId, 3, dailyItem.getItemHour(), dailyItem.getItemMin(), 0, 0, 0, 0, 0, 0, Integer.parseInt(alarmId), remindTime);
            alarms.add(alarmItem);
            remindText = getString(R.string.daily_remind) + " " + formatTime(dailyItem.getItemHour(), dailyItem.getItemMin());
        }

        // computeNextTrigger overwrites the shared selectedDays and tempDays arrays. It returns 0
        // only when timeId is outside 1 to 7.
        if (weekRadio.isChecked()) {
            String alarmId = reminderId + "4";
            long triggerTime = computeNextTrigger(weeklyItem.getTimeId(), weeklyItem.getItemHour(), weeklyItem.getItemMin());
            Alarm alarmItem = new Alarm(reminderId, 4, weeklyItem.getItemHour(), weeklyItem.getItemMin(), weeklyItem.getTimeId(), 0, 0, 0, 0, 0, Integer.parseInt(alarmId), triggerTime);
            alarms.add(alarmItem);
            remindText = getString(R.string.weekly_remind) + " " + weekdayNames[weeklyItem.getTimeId() - 1] + " " + getString(R.string.at) + " " + formatTime(weeklyItem.getItemHour(), weeklyItem.getItemMin());
        }

        // Targets this month's chosen day when the month has that day and the time is still ahead.
        // Otherwise it walks forward month by month until a month is long enough. Example: the
        // 31st asked for on April 10 moves to May 31. The 30th asked for on January 31 skips
        // February and lands on March 30.
        if (monthRadio.isChecked()) {

            String alarmId = reminderId + "5";
            int maxDay = targetCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            if (monthlyItem.getTimeId() <= maxDay) {
                targetCalendar.set(Calendar.DAY_OF_MONTH, monthlyItem.getTimeId());
                targetCalendar.set(Calendar.HOUR_OF_DAY, monthlyItem.getItemHour());
                targetCalendar.set(Calendar.MINUTE, monthlyItem.getItemMin());
                targetCalendar.set(Calendar.SECOND, 0);
                targetCalendar.set(Calendar.MILLISECOND, 0);
                remindTime = targetCalendar.getTimeInMillis();
                if (nowTime >= remindTime) {
                    while (true) {
                        // Day 1 is set before adding a month so the step never clamps. From the
                        // 31st, adding a month into a 30-day month would change the day of month.
                        targetCalendar.set(java.util.Calendar.DAY_OF_MONTH, 1);
                        targetCalendar.add(java.util.Calendar.MONTH, 1);
                        maxDay = targetCalendar.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
                        if (monthlyItem.getTimeId() <= maxDay) {
                            break;
                        }
                    }

                    targetCalendar.set(java.util.Calendar.DAY_OF_MONTH, monthlyItem.getTimeId());
                    targetCalendar.set(java.util.Calendar.HOUR_OF_DAY, monthlyItem.getItemHour());
                    targetCalendar.set(java.util.Calendar.MINUTE, monthlyItem.getItemMin());
                    targetCalendar.set(java.util.Calendar.SECOND, 0);
                    targetCalendar.set(java.util.Calendar.MILLISECOND, 0);
                    remindTime = targetCalendar.getTimeInMillis();
                }
            }
            else {
                while (true) {
                    targetCalendar.set(java.util.Calendar.DAY_OF_MONTH, 1);
                    targetCalendar.add(java.util.Calendar.MONTH, 1);
                    maxDay = targetCalendar.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
                    if (monthlyItem.getTimeId() <= maxDay) {
                        break;
                    }
                }

                targetCalendar.set(java.util.Calendar.DAY_OF_MONTH, monthlyItem.getTimeId());
                targetCalendar.set(java.util.Calendar.HOUR_OF_DAY, monthlyItem.getItemHour());
                targetCalendar.set(java.util.Calendar.MINUTE, monthlyItem.getItemMin());
                targetCalendar.set(java.util.Calendar.SECOND, 0);
                targetCalendar.set(java.util.Calendar.MILLISECOND, 0);
                remindTime = targetCalendar.getTimeInMillis();
            }
            Alarm alarmItem = new Alarm(reminderId, 5, monthlyItem.getItemHour(), monthlyItem.getItemMin(), monthlyItem.getTimeId(), 0, 0, 0, 0, 0, Integer.parseInt(alarmId), remindTime);
            alarms.add(alarmItem);
            // Uses the ordinal name, such as "15th", followed by the localized day-of-month and at
            // words and the formatted time.
            remindText = monthDayNames[monthlyItem.getTimeId() - 1] + " " + getString(R.string.days_of_month) + " " + getString(R.string.at) + " " + formatTime(monthlyItem.getItemHour(), monthlyItem.getItemMin());
        }
        // The description comes from the last mode handled above, or the no_alarm string when none
        // was checked.
        reminderItem.setReminderDesc(remindText);
        if (!alarms.isEmpty()) {
            reminderRepository.saveAlarms(alarms);
            reminderItem.setReminderActive(true);
        }
        else {
            reminderItem.setReminderActive(false);
        }
        // Runs whether or not any alarm was built, so switching every mode off and saving marks
        // the reminder inactive.
        reminderRepository.updateReminder(reminderItem);
    }

    /**
     * The locale is applied first so the ViewPump wrapper carries it. Every resource and string
     * read later in this activity then uses that locale.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        Context context = LocaleHelper.applyLocale(newBase);
        super.attachBaseContext(ViewPumpContextWrapper.wrap(context));

    }
    /**
     * Must follow buildAlarms, since it reads the alarms list that buildAlarms replaced. Each
     * alarm is registered at its computed time under its id appended to AppConstants.reminderUri,
     * the same URI form cancelAlarms uses to cancel it.
     */
    public void scheduleAlarms() {
        java.util.Calendar calendar = new GregorianCalendar();
        if (!alarms.isEmpty()) {
            for (int i = 0; i < alarms.size(); i++) {
                Alarm currentAlarm = alarms.get(i);
                calendar.setTimeInMillis(currentAlarm.getTime());
                int year = calendar.get(java.util.Calendar.YEAR);
                // Calendar.MONTH is zero-based, so 1 is added to make the logged month read 1 to
                // 12.
                int month = calendar.get(java.util.Calendar.MONTH) + 1;
                int day = calendar.get(java.util.Calendar.DAY_OF_MONTH);
                int hour = calendar.get(java.util.Calendar.HOUR_OF_DAY);
                int minute = calendar.get(java.util.Calendar.MINUTE);
                Logger.tag("baseRingTime3").debug("" + year + " " + month + " " + day + " " + hour + " " + minute);
                String alarmId = "" + currentAlarm.getAlarmId();
                Uri reminderUri = ContentUris.withAppendedId(AppConstants.reminderUri, Long.parseLong(alarmId));
                new AlarmScheduler().setAlarm(this, currentAlarm.getTime(), reminderUri);
            }
        }
    }
    /**
     * Returns today at the given time moved forward by the days until the next matching weekday.
     * The day uses Sunday as 1, as Calendar.DAY_OF_WEEK does. Example: asked for Monday (2) on a
     * Wednesday (4) at 09:00, it returns next Monday at 09:00, five days ahead. It returns 0 when
     * the day is outside 1 to 7.
     */
    public long computeNextTrigger(int dayOfWeek, int startTimeHour, int startTimeMinute) {
        long triggerTime = 0;
        selectDay(dayOfWeek);
        if (hasSelectedDay()) {
            java.util.Calendar calendarTime = new GregorianCalendar();
            calendarTime.set(java.util.Calendar.HOUR_OF_DAY, startTimeHour);
            calendarTime.set(java.util.Calendar.MINUTE, startTimeMinute);
            calendarTime.set(Calendar.SECOND, 0);
            calendarTime.set(Calendar.MILLISECOND, 0);
            long selectedTime = calendarTime.getTimeInMillis();
            // selectDay flags at most one slot, so triggerTime is assigned at most once in this
            // loop.
            for (int i = 0; i < 7; i++) {
                // one week ahead when the selected day is today and its time has passed
                int dayOffset = 7;
                if (selectedDays[i] == 1) {
                    clearTempDays();
                    tempDays[i] = 1;
                    // calendarTime kept its current date because only time fields were changed, so
                    // this is today's weekday.
                    int today = calendarTime.get(java.util.Calendar.DAY_OF_WEEK);
                    int requestDay = -1;
                    // First scans the rest of this week. A later day gives its distance from
                    // today. Today counts only while the chosen time is still ahead, which gives
                    // an offset of 0.
                    for (int j = today; j <= 7; j++) {
                        if (tempDays[j - 1] == 1) {
                            if (j != today) {
                                requestDay = j - today;
                                break;
                            }
                            else if (selectedTime > System.currentTimeMillis()) {
                                requestDay = 0;
                                break;
                            }
                        }

                    }
                    // Wraps to the start of next week. The distance is 7 - today + j; for
                    // Wednesday (4) to Monday (2) that is 7 - 4 + 2 = 5 days.
                    if (requestDay < 0) {
                        for (int j = 1; j < today; j++) {
                            if (tempDays[j - 1] == 1) {
                                requestDay = 7 - today + j;
                                break;
                            }
                        }
                    }
                    if (requestDay < 0) {
                        if (tempDays[today - 1] != 1 || selectedTime > System.currentTimeMillis()) {
                            dayOffset = requestDay;
                        }
                    }
                    else {
                        dayOffset = requestDay;
                    }
                    // selectedTime is today at the chosen hour and minute, so adding whole days
                    // keeps that clock time on the target day.
                    triggerTime = selectedTime + TimeUnit.DAYS.toMillis(dayOffset);
                }
            }
        }
        return triggerTime;
    }
    /**
     * Turning the switch on fires its listener, which runs onSwitchChanged. The select*Mode
     * methods rely on this and set repeatType before calling here.
     */
    public void enableSwitch() {
        if (!reminderSwitch.isChecked()) {
            reminderSwitch.setChecked(true);
        }
    }
    /**
     * When the switch is off, every radio stays unchecked, so the next save builds no alarm and
     * marks the reminder inactive. repeatType is kept, so switching back on re-checks the last
     * mode and its radio listener restyles it. With repeatType still -1, nothing is checked.
     */
    public void onSwitchChanged() {
        resetRepeatOptions();
        if (reminderSwitch.isChecked()) {
            if (repeatType == 1) {
                everyRadio.setChecked(true);
            }
            else if (repeatType == 2) {
                countRadio.setChecked(true);
            }
            else if (repeatType == 3) {
                dayRadio.setChecked(true);
            }
            else if (repeatType == 4) {
                weekRadio.setChecked(true);
            }
            else if (repeatType == 5) {
                monthRadio.setChecked(true);
            }
        }
    }
    /**
     * Pads both parts to two digits: 9 and 5 give "09:05", and 14 and 30 give "14:30".
     */
    public String formatTime(int hour,int minute) {
        String timeStr = "";
        if (hour < 10) {
            timeStr = "0" + hour;
        }
        else {
            timeStr = "" + hour;
        }
        if (minute < 10) {
            timeStr += ":0" + minute;
        }
        else {
            timeStr += ":" + minute;
        }
        return timeStr;
    }
    /**
     * Follows the same steps as the back button. The superclass method is not called, so the
     * screen closes only through finish here. When canSchedule fails, back does nothing.
     */
    @Override
    public void onBackPressed() {
        if (!isLoggedIn) {
            finish();
        } else {
            if (saveGate.canSchedule(this)) {
                cancelAlarms();
                buildAlarms();
                scheduleAlarms();
                if (enterType == 1) {
                    openMainActivity();
                }
                finish();
            }
        }
    }
    /**
     * Views, fonts and names are set up first. Stored alarms are then restored while no listener
     * is attached, and the listeners are wired last, so the restore does not trigger any handler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder_interval);
        // Portrait is locked on every API level except 26.
        if (Build.VERSION.SDK_INT != 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        reminderImage = findViewById(R.id.reminder_img);
        vipImage = findViewById(R.id.vip_img);
        backButton = findViewById(R.id.back_btn);
        mealRecycler = findViewById(R.id.meal_recycler);
        reminderTitleText = findViewById(R.id.reminder_txt);
        mealTitle = findViewById(R.id.meal_reminder_title);

        mealText = findViewById(R.id.meal_reminder_txt);

        saveText = findViewById(R.id.save_reminder_txt);

        dayRadio = findViewById(R.id.rd_day);
        weekRadio = findViewById(R.id.rd_week);
        monthRadio = findViewById(R.id.rd_month);
        everyRadio = findViewById(R.id.rd_every);
        countRadio = findViewById(R.id.rd_me);
        everyText = findViewById(R.id.every_time);
        countText = findViewById(R.id.me_time);
        dayTimeText = findViewById(R.id.day_time);
        weekTimeText = findViewById(R.id.week_time);
        monthTimeText = findViewById(R.id.month_time);
        saveCard = findViewById(R.id.save_btn);

        reminderSwitch = findViewById(R.id.switch_reminder);
        fromLabel = findViewById(R.id.from_txt);
        toLabel = findViewById(R.id.to_txt);
        fromTimeText = findViewById(R.id.from_time);
        toTimeText = findViewById(R.id.to_time);
        monthlyLayout = findViewById(R.id.monthly_layout);

        lightFont = ResourcesCompat.getFont(this, R.font.light);
        boldFont = ResourcesCompat.getFont(this, R.font.bold);
        mediumFont = ResourcesCompat.getFont(this, R.font.medium);

        reminderTitleText.setTypeface(boldFont);
        mealText.setTypeface(lightFont);
        dayRadio.setTypeface(lightFont);
        weekRadio.setTypeface(lightFont);
        monthRadio.setTypeface(lightFont);
        everyRadio.setTypeface(lightFont);
        countRadio.setTypeface(lightFont);
        fromLabel.setTypeface(lightFont);
        toLabel.setTypeface(lightFont);
        saveText.setTypeface(mediumFont);


        reminderId = -1;
        enterType = 0;

        saveGate = new AlarmScheduler();
        Bundle incomingData = getIntent().getExtras();
        if (incomingData != null) {
            reminderId = incomingData.getInt("reminderId");
            // Bundle.getInt returns 0 for a missing key, so a missing enterType keeps the default
            // 0 and a missing reminderId becomes 0.
            if (incomingData.getInt("enterType") != 0) {
                enterType = incomingData.getInt("enterType");
            }
        }

        // Only reminders 2, 6 and 7 get their own image, title and text. The monthly row is hidden
        // only for 2. Any other id keeps whatever the layout shows by default.
        if (reminderId == 2) {
            reminderImage.setImageDrawable(getResources().getDrawable(R.drawable.remdr_2));
            reminderTitleText.setText(getString(R.string.remdr_title2) + " " + getString(R.string.reminder1));
            mealTitle.setText(getString(R.string.water_reminder_title));
            mealText.setText(getString(R.string.water_reminder_txt));
            monthlyLayout.setVisibility(View.GONE);
        }
        else if (reminderId == 6) {
            reminderImage.setImageDrawable(getResources().getDrawable(R.drawable.remdr_6));
            reminderTitleText.setText(getString(R.string.remdr_title60) + " " + getString(R.string.reminder1));
            mealTitle.setText(getString(R.string.pressure_reminder_title));
            mealText.setText(getString(R.string.pressure_reminder_txt));
            monthlyLayout.setVisibility(View.VISIBLE);
        }
        else if (reminderId == 7) {
            reminderImage.setImageDrawable(getResources().getDrawable(R.drawable.remdr_7));
            reminderTitleText.setText(getString(R.string.remdr_title70) + " " + getString(R.string.reminder1));
            mealTitle.setText(getString(R.string.sugar_reminder_title));
            mealText.setText(getString(R.string.sugar_reminder_txt));
            monthlyLayout.setVisibility(View.VISIBLE);
        }

        reminderRepository = new LifestyleDatabase(this);

        alarms = new ArrayList<>();
        // The loaded list replaces the empty one. cancelAlarms later relies on it to decide
        // whether stored rows need deleting.
        alarms = reminderRepository.getAlarms(reminderId);

        // Reminder 2 may always be saved. Every other reminder depends on vipHelper.isVip().
        if (reminderId == 2) {

            isLoggedIn = true;
        }
        else {
            isLoggedIn = vipHelper.isVip();
        }
        // When saving is allowed, the save label is shown and the vip badge is hidden.
        if (isLoggedIn) {
            saveText.setText(getString(R.string.save_reminder));
            vipImage.setVisibility(View.GONE);
        }

        display = getWindowManager().getDefaultDisplay();
        repeatType = -1;
        weekdayNames = new String[7];
        weekdayNames[0] = getString(R.string.sunday);
        weekdayNames[1] = getString(R.string.monday);
        weekdayNames[2] = getString(R.string.tuesday);
        weekdayNames[3] = getString(R.string.wednesday);
        weekdayNames[4] = getString(R.string.thursday);
        weekdayNames[5] = getString(R.string.friday);
        weekdayNames[6] = getString(R.string.saturday);

        // Index i holds the name of day i + 1, so day 1 is "1st". Indexes 0, 1 and 2 get st, nd
        // and rd, index 30 ("31st") gets st, and every other index gets th.
        monthDayNames = new String[31];
        for (int i = 0; i < monthDayNames.length; i++) {
            if (i == 0) {
                monthDayNames[i] = (i + 1) + "st";
            }
            else if (i == 1) {
                monthDayNames[i] = (i + 1) + "nd";
            }
            else if (i == 2) {
                monthDayNames[i] = (i + 1) + "rd";
            }
            else if (i == monthDayNames.length - 1) {
                monthDayNames[i] = (i + 1) + "st";
            }
            else {
                monthDayNames[i] = (i + 1) + "th";
            }
        }

        intervalUnits = new String[2];
        intervalUnits[0] = getString(R.string.minutes);
        intervalUnits[1] = getString(R.string.hours);

        durationUnits = new String[2];
        durationUnits[0] = getString(R.string.minutes1);
        durationUnits[1] = getString(R.string.hours1);

        timesUnits = new String[1];
        timesUnits[0] = getString(R.string.times);

        repeatUnits = new String[1];
        repeatUnits[0] = getString(R.string.times1);
        // Defaults used until a stored alarm replaces them. The weekly and monthly labels written
        // just below show Sunday and the 1st at 10:00 to match.
        startTimeItem = new EveryItem(0, 9, 0, 0);
        endTimeItem = new EveryItem(0, 21, 0, 0);
        intervalItem = new EveryItem(0, 0, 0, 180);
        countItem = new EveryItem(0, 0, 0, 3);
        dailyItem = new EveryItem(0, 10, 0, 0);
        weeklyItem = new EveryItem(1, 10, 0, 0);
        monthlyItem = new EveryItem(1, 10, 0, 0);

        String dateWeek = getString(R.string.sunday);
        String remindText = dateWeek + "\n" + "at 10:00";
        weekTimeText.setText(remindText);
        remindText = "1st\nat 10:00";
        monthTimeText.setText(remindText);

        // These setChecked calls and mode methods only set state and styling, because no listener
        // is attached yet. The switch is checked first, so enableSwitch in each mode method does
        // nothing. If several types are stored, the last one's mode ends up selected.
        if (!alarms.isEmpty()) {
            reminderSwitch.setChecked(true);

            for (int i = 0; i < alarms.size(); i++) {
                Alarm currentAlarm = alarms.get(i);

                if (currentAlarm.getType() == 1) {
                    intervalItem.setItemRepeat(currentAlarm.getRepeat());
                    startTimeItem.setItemHour(currentAlarm.getHourStart());
                    startTimeItem.setItemMin(currentAlarm.getMinStart());
                    endTimeItem.setItemHour(currentAlarm.getHourEnd());
                    endTimeItem.setItemMin(currentAlarm.getMinEnd());
                    selectEveryMode();

                    dateWeek = "";
                    // The interval label uses intervalUnits, the same words the interval dialog
                    // writes. Example: a stored 180 shows "3" with the hours word.
                    selectedMinute = currentAlarm.getRepeat();
                    selectedHour = selectedMinute / 60;
                    if (selectedHour > 0) {
                        dateWeek = selectedHour + " " + intervalUnits[1];
                    }
                    else {
                        dateWeek = selectedMinute + " " + intervalUnits[0];
                    }
                    everyText.setText(dateWeek);
                    selectedHour = startTimeItem.getItemHour();
                    selectedMinute = startTimeItem.getItemMin();
                    dateWeek = formatTime(selectedHour, selectedMinute);
                    fromTimeText.setText(dateWeek);
                    selectedHour = endTimeItem.getItemHour();
                    selectedMinute = endTimeItem.getItemMin();
                    dateWeek = formatTime(selectedHour, selectedMinute);
                    toTimeText.setText(dateWeek);
                }

                if (currentAlarm.getType() == 2) {
                    countItem.setItemRepeat(currentAlarm.getRepeat());
                    startTimeItem.setItemHour(currentAlarm.getHourStart());
                    startTimeItem.setItemMin(currentAlarm.getMinStart());
                    endTimeItem.setItemHour(currentAlarm.getHourEnd());
                    endTimeItem.setItemMin(currentAlarm.getMinEnd());
                    selectCountMode();
                    dateWeek = "";
                    dateWeek = currentAlarm.getRepeat() + " " + timesUnits[0];
                    countText.setText(dateWeek);
                    selectedHour = startTimeItem.getItemHour();
                    selectedMinute = startTimeItem.getItemMin();
                    dateWeek = formatTime(selectedHour, selectedMinute);
                    fromTimeText.setText(dateWeek);
                    selectedHour = endTimeItem.getItemHour();
                    selectedMinute = endTimeItem.getItemMin();
                    dateWeek = formatTime(selectedHour, selectedMinute);
                    toTimeText.setText(dateWeek);
                }

                if (currentAlarm.getType() == 3) {
                    dailyItem.setItemHour(currentAlarm.getHour());
                    dailyItem.setItemMin(currentAlarm.getMinute());
                    selectDailyMode();
                    dateWeek = "";
                    selectedHour = currentAlarm.getHour();
                    selectedMinute = currentAlarm.getMinute();
                    dateWeek = formatTime(selectedHour, selectedMinute);
                    dayTimeText.setText(dateWeek);
                }

                if (currentAlarm.getType() == 4) {
                    weeklyItem.setItemHour(currentAlarm.getHour());
                    weeklyItem.setItemMin(currentAlarm.getMinute());
                    weeklyItem.setTimeId(currentAlarm.getDayId());
                    selectWeeklyMode();
                    selectedHour = currentAlarm.getHour();
                    selectedMinute = currentAlarm.getMinute();
                    // The stored dayId is 1-based, so index dayId - 1 gives the weekday name.
                    // Example: dayId 1 shows Sunday.
                    dateWeek = weekdayNames[currentAlarm.getDayId() - 1] + "\n" + "at " + formatTime(selectedHour, selectedMinute);
                    weekTimeText.setText(dateWeek);
                }

                if (currentAlarm.getType() == 5) {
                    monthlyItem.setItemHour(currentAlarm.getHour());
                    monthlyItem.setItemMin(currentAlarm.getMinute());
                    monthlyItem.setTimeId(currentAlarm.getDayId());
                    selectMonthlyMode();
                    selectedHour = currentAlarm.getHour();
                    selectedMinute = currentAlarm.getMinute();
                    // Likewise for the month, dayId 31 shows "31st".
                    dateWeek = monthDayNames[currentAlarm.getDayId() - 1] + "\n" + "at " + formatTime(selectedHour, selectedMinute);
                    monthTimeText.setText(dateWeek);
                }
            }
        }
        else {
            // With nothing stored, the switch starts off. Attaching the listeners afterwards means
            // this setting triggers no handler.
            reminderSwitch.setChecked(false);
        }

        // Performs the same steps as onBackPressed, so the on-screen back arrow and the system
        // back key behave alike.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isLoggedIn) {
                    finish();
                } else {
                    if (saveGate.canSchedule(ReminderIntervalActivity.this)) {
                        cancelAlarms();
                        buildAlarms();
                        scheduleAlarms();
                        if (enterType == 1) {
                            openMainActivity();
                        }
                        finish();
                    }
                }
            }
        });

        // When saving is not allowed, AccountActivity is opened and this screen stays open
        // underneath.
        saveCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isLoggedIn) {
                    Intent accountIntent = new Intent(ReminderIntervalActivity.this, AccountActivity.class);
                    startActivity(accountIntent);
                } else {
                    if (saveGate.canSchedule(ReminderIntervalActivity.this)) {
                        cancelAlarms();
                        buildAlarms();
                        scheduleAlarms();
                        if (enterType == 1) {
                            openMainActivity();
                        }
                        finish();
                    }
                }
            }
        });

        // Each radio listener reacts only when its radio becomes checked. The mode method unchecks
        // the others, whose listeners then receive false and do nothing.
        everyRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    selectEveryMode();
                }
            }
        });

        countRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    selectCountMode();
                }
            }
        });

        dayRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    selectDailyMode();
                }
            }
        });

        weekRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    selectWeeklyMode();
                }
            }
        });

        monthRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    selectMonthlyMode();
                }
            }
        });

        // Checks everyRadio as soon as the dialog opens, before the user confirms. The mode
        // therefore changes even if the dialog is cancelled. setChecked fires the radio listener
        // only when the radio was unchecked, and the styling lines that follow apply in either
        // case.
        everyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showIntervalPickerDialog();
                everyRadio.setChecked(true);
                countRadio.setChecked(false);
                dayRadio.setChecked(false);
                weekRadio.setChecked(false);
                monthRadio.setChecked(false);
                everyRadio.setTextColor(getResources().getColor(R.color.black));
                countRadio.setTextColor(getResources().getColor(R.color.gray));
                dayRadio.setTextColor(getResources().getColor(R.color.gray));
                weekRadio.setTextColor(getResources().getColor(R.color.gray));
                monthRadio.setTextColor(getResources().getColor(R.color.gray));
                everyText.setTextColor(getResources().getColor(R.color.purple_500));
                countText.setTextColor(getResources().getColor(R.color.gray));
                dayTimeText.setTextColor(getResources().getColor(R.color.gray));
                weekTimeText.setTextColor(getResources().getColor(R.color.gray));
                monthTimeText.setTextColor(getResources().getColor(R.color.gray));
            }
        });
        // Same as the interval label, but for the count mode.
        countText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCountPickerDialog();
                everyRadio.setChecked(false);
                countRadio.setChecked(true);
                dayRadio.setChecked(false);
                weekRadio.setChecked(false);
                monthRadio.setChecked(false);
                everyRadio.setTextColor(getResources().getColor(R.color.gray));
                countRadio.setTextColor(getResources().getColor(R.color.black));
                dayRadio.setTextColor(getResources().getColor(R.color.gray));
                weekRadio.setTextColor(getResources().getColor(R.color.gray));
                monthRadio.setTextColor(getResources().getColor(R.color.gray));
                everyText.setTextColor(getResources().getColor(R.color.gray));
                countText.setTextColor(getResources().getColor(R.color.purple_500));
                dayTimeText.setTextColor(getResources().getColor(R.color.gray));
                weekTimeText.setTextColor(getResources().getColor(R.color.gray));
                monthTimeText.setTextColor(getResources().getColor(R.color.gray));
            }
        });
        // Same as the interval label, but for the daily mode.
        dayTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePickerDialog(1);
                everyRadio.setChecked(false);
                countRadio.setChecked(false);
                dayRadio.setChecked(true);
                weekRadio.setChecked(false);
                monthRadio.setChecked(false);
                everyRadio.setTextColor(getResources().getColor(R.color.gray));
                countRadio.setTextColor(getResources().getColor(R.color.gray));
                dayRadio.setTextColor(getResources().getColor(R.color.black));
                weekRadio.setTextColor(getResources().getColor(R.color.gray));
                monthRadio.setTextColor(getResources().getColor(R.color.gray));
                everyText.setTextColor(getResources().getColor(R.color.gray));
                countText.setTextColor(getResources().getColor(R.color.gray));
                dayTimeText.setTextColor(getResources().getColor(R.color.purple_500));
                weekTimeText.setTextColor(getResources().getColor(R.color.gray));
                monthTimeText.setTextColor(getResources().getColor(R.color.gray));
            }
        });
        // Same as the interval label, but for the weekly mode.
        weekTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWeekPickerDialog();
                everyRadio.setChecked(false);
                countRadio.setChecked(false);
                dayRadio.setChecked(false);
                weekRadio.setChecked(true);
                monthRadio.setChecked(false);
                everyRadio.setTextColor(getResources().getColor(R.color.gray));
                countRadio.setTextColor(getResources().getColor(R.color.gray));
                dayRadio.setTextColor(getResources().getColor(R.color.gray));
                weekRadio.setTextColor(getResources().getColor(R.color.black));
                monthRadio.setTextColor(getResources().getColor(R.color.gray));
                everyText.setTextColor(getResources().getColor(R.color.gray));
                countText.setTextColor(getResources().getColor(R.color.gray));
                dayTimeText.setTextColor(getResources().getColor(R.color.gray));
                weekTimeText.setTextColor(getResources().getColor(R.color.purple_500));
                monthTimeText.setTextColor(getResources().getColor(R.color.gray));
            }
        });
        // Same as the interval label, but for the monthly mode.
        monthTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMonthPickerDialog();
                everyRadio.setChecked(false);
                countRadio.setChecked(false);
                dayRadio.setChecked(false);
                weekRadio.setChecked(false);
                monthRadio.setChecked(true);
                everyRadio.setTextColor(getResources().getColor(R.color.gray));
                countRadio.setTextColor(getResources().getColor(R.color.gray));
                dayRadio.setTextColor(getResources().getColor(R.color.gray));
                weekRadio.setTextColor(getResources().getColor(R.color.gray));
                monthRadio.setTextColor(getResources().getColor(R.color.black));
                everyText.setTextColor(getResources().getColor(R.color.gray));
                countText.setTextColor(getResources().getColor(R.color.gray));
                dayTimeText.setTextColor(getResources().getColor(R.color.gray));
                weekTimeText.setTextColor(getResources().getColor(R.color.gray));
                monthTimeText.setTextColor(getResources().getColor(R.color.purple_500));
            }
        });
        // The window bounds belong to both the interval and count modes, so these pickers change
        // no radio.
        fromTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePickerDialog(2);
            }
        });
        toTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePickerDialog(3);
            }
        });
        // Fires on every change, including those made by enableSwitch, and leaves the radios
        // matching repeatType.
        reminderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onSwitchChanged();
            }
        });

    }
}
//#endregion
