/*
 * Lets the user pick which of six meals to be reminded of, or one daily or weekly reminder time,
 * and turns that choice into stored and scheduled alarms for reminder 1. onCreate loads the saved
 * alarms, builds the meal list from them, restores the daily or weekly radio and time text, and
 * snapshots the meal on/off states. The switch, the two radios and the two time dialogs all edit
 * shared state: meals, dailyItem, weeklyItem and selectedType. Leaving through system back, the
 * back button or save runs cancelAlarms, saveReminder and scheduleAlarms in that order, and only
 * when AlarmScheduler.canSchedule returns true.
 */
package com.syrarex.lifestyle.activity;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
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

import app.adapter.MealAdapter2;

import app.database.LocaleHelper;
import app.database.LifestyleDatabase;
import app.session.AppConstants;
import logging.Logger;
import alarm.AlarmScheduler;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class ReminderMealActivity extends AppCompatActivity {

    // UI
    private ImageView backButton;
    private ReminderItem reminderItem;
    private AlarmScheduler alarmGate;
    private RecyclerView mealRecycler;
    private TextView reminderText, mealReminderTitle, mealReminderText;
    private RecyclerView.LayoutManager layoutManager;
    private MealAdapter2 mealAdapter;
    private EveryItem dailyItem, weeklyItem;
    private String[] dayNames;
    private RadioButton dayRadio, monthRadio;
    private TextView dayTimeText, weekTimeText, alertDesc, alertTitle;
    private Button saveButton, okButton, cancelButton;
    private AlertDialog.Builder dialogBuilder;
    private AlertDialog dialog;

    private TimePicker dailyTimePicker;
    private NumberPicker numberPicker;
    private TimePicker weeklyTimePicker;

    private int selectedHour;
    private int selectedMinute;
    private Display display;
    private SwitchCompat reminderSwitch;

    /**
     * One slot per weekday with Sunday at index 0; buildWeekDays sets the slot for weeklyItem's
     * day to 1 and every other slot to 0.
     */
    private int[] selectedDays = new int[7];

    // DATA
    private List<MealItem> meals = new ArrayList<>();
    /**
     * Meal on/off states saved by snapshotMealStates when the switch goes off and put back by
     * syncMealStates when it goes on; its indexes match those of meals.
     */
    private List<Boolean> mealActiveStates = new ArrayList<>();
    /**
     * Holds the alarms loaded in onCreate until saveReminder replaces it with the new set;
     * cancelAlarms reads it before saveReminder runs, so the call order matters.
     */
    private List<Alarm> alarms = new ArrayList<>();

    // Database
    private LifestyleDatabase database;
    /**
     * 1 when the intent extras carry enterType 1, in which case closing this screen also opens
     * MainActivity; 0 otherwise.
     */
    private int enterType;

    /**
     * Work array for computeWeeklyTrigger, cleared for each selected day so it holds only that
     * day's mark.
     */
    private int[] scheduledDays = new int[7];
    /**
     * -1 for none, 1 for daily, 2 for weekly; onSwitchChanged reads it to re-check the matching
     * radio when the switch is turned on.
     */
    private int selectedType = -1;

    // FONTS
    private Typeface lightFont, boldFont, mediumFont;

    /**
     * Opens a dialog with a weekday picker and a 24-hour time picker preset from weeklyItem; OK
     * copies the picks back into weeklyItem and weekTimeText, while Cancel or tapping outside
     * leaves them unchanged.
     */
    public void showWeekPicker() {
        // Dialog View
        LayoutInflater inflater = LayoutInflater.from(ReminderMealActivity.this);
        View subView = inflater.inflate(R.layout.alert_daypicker_purple_layout, null);

        // Build Alert
        dialogBuilder = new AlertDialog.Builder(ReminderMealActivity.this);
        dialogBuilder.setView(subView);
        dialogBuilder.setCancelable(true);
        dialog = dialogBuilder.create();
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // get button of alert
        okButton = subView.findViewById(R.id.ok_btn);
        cancelButton = subView.findViewById(R.id.cancel_btn);
        numberPicker = subView.findViewById(R.id.number_picker);
        weeklyTimePicker = subView.findViewById(R.id.time_picker);

        alertDesc = subView.findViewById(R.id.alert_desc);
        alertTitle = subView.findViewById(R.id.alert_title);
        alertTitle.setText(getString(R.string.remdr_week));
        alertDesc.setTypeface(lightFont);
        // NumberPicker
        numberPicker.setDisplayedValues(dayNames);
        // Picker values run 1..7 while dayNames is 0-based, so value v shows dayNames[v - 1];
        // weeklyItem's timeId uses the same 1..7 numbering, 1 being Sunday.
        numberPicker.setMinValue(1);
        numberPicker.setMaxValue(dayNames.length);
        numberPicker.setValue(weeklyItem.getTimeId());
        // TimePicker
        weeklyTimePicker.setIs24HourView(true);
        weeklyTimePicker.setHour(weeklyItem.getItemHour());
        weeklyTimePicker.setMinute(weeklyItem.getItemMin());

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Get value of NumberPicker
                String selectedDay = dayNames[numberPicker.getValue() - 1];

                // Get time of TimePicker
                selectedHour = weeklyTimePicker.getHour();
                selectedMinute = weeklyTimePicker.getMinute();
                String time = formatTime(selectedHour, selectedMinute);

                // update the weekly text and item
                weekTimeText.setText(selectedDay + "\n" + "at " + time);
                weeklyItem.setItemHour(selectedHour);
                weeklyItem.setItemMin(selectedMinute);
                // Kept as 1..7 so computeWeeklyTrigger and saveReminder can map it onto
                // Calendar.DAY_OF_WEEK and dayNames without conversion.
                weeklyItem.setTimeId(numberPicker.getValue());

                dialog.dismiss(); // close alert
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss(); // close alert
            }
        });
    }
    /**
     * Same dialog pattern as showWeekPicker but for the daily time only; OK writes the hour and
     * minute into dailyItem and dayTimeText.
     */
    public void showTimePicker() {
        // Dialog View
        LayoutInflater inflater = LayoutInflater.from(ReminderMealActivity.this);
        View subView = inflater.inflate(R.layout.alert_time_purple_layout, null);

        // Build Alert
        dialogBuilder = new AlertDialog.Builder(ReminderMealActivity.this);
        dialogBuilder.setView(subView);
        dialogBuilder.setCancelable(true);
        dialog = dialogBuilder.create();
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // get button of alert
        okButton = subView.findViewById(R.id.ok_btn);
        cancelButton = subView.findViewById(R.id.cancel_btn);
        dailyTimePicker = subView.findViewById(R.id.time_picker);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Get time of TimePicker
                selectedHour = dailyTimePicker.getHour();
                selectedMinute = dailyTimePicker.getMinute();

                dayTimeText.setText(formatTime(selectedHour, selectedMinute));
                dailyItem.setItemHour(selectedHour);
                dailyItem.setItemMin(selectedMinute);

                dialog.dismiss(); // close alert
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss(); // close alert
            }
        });
    }
    /**
     * Marks the daily option as the active choice and turns every meal off.
     */
    public void selectDaily() {
        selectedType = 1;
        // selectedType is set before this call because turning the switch on fires
        // onSwitchChanged, which unchecks both radios and then re-checks the one selectedType
        // names; the nested selectDaily that follows finds the switch already on, so it does not
        // recurse further.
        enableSwitch();
        clearMeals();
        dayRadio.setChecked(true);
        monthRadio.setChecked(false);
        dayRadio.setTextColor(getResources().getColor(R.color.black));
        monthRadio.setTextColor(getResources().getColor(R.color.gray));
        dayTimeText.setTextColor(getResources().getColor(R.color.purple_500));
        weekTimeText.setTextColor(getResources().getColor(R.color.gray));
    }
    /**
     * Weekly counterpart of selectDaily, with the same order of steps for the same reason.
     */
    public void selectWeekly() {
        selectedType = 2;
        enableSwitch();
        clearMeals();

        monthRadio.setChecked(true);
        dayRadio.setChecked(false);
        dayRadio.setTextColor(getResources().getColor(R.color.gray));
        monthRadio.setTextColor(getResources().getColor(R.color.black));
        dayTimeText.setTextColor(getResources().getColor(R.color.gray));
        weekTimeText.setTextColor(getResources().getColor(R.color.purple_500));
    }

    /**
     * Used when enterType is 1 so that finishing this screen lands on MainActivity.
     */
    public void openMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }
    /**
     * Rebuilds the reminder from scratch: one alarm per active meal, plus a daily or weekly alarm
     * for whichever radio is checked, then writes the alarms and the reminder to the database. The
     * description starts as no_alarm, is replaced by a meal summary when meal alarms exist, and is
     * overridden by the daily text and then by the weekly text.
     */
    public void saveReminder() {
        createReminder();
        String reminderDesc = getString(R.string.no_alarm);

        // Alarms
        alarms = new ArrayList<>();

        // Both calendars start at the current moment; mCalendar keeps today's date and only its
        // time fields are overwritten for each alarm.
        Calendar nowCalendar = new GregorianCalendar();
        Calendar mCalendar = new GregorianCalendar();
        long currentTime = nowCalendar.getTimeInMillis();

        // meal alarms
        if(!meals.isEmpty()) {
            for (int i = 0; i < meals.size(); i++) {
                MealItem meal = meals.get(i);

                // Inactive meals get no alarm, so their request codes are only ever cancelled, not
                // scheduled.
                if (meal.isMealActive()) {
                    mCalendar.set(Calendar.HOUR_OF_DAY, meal.getMealHour());
                    mCalendar.set(Calendar.MINUTE, meal.getMealMin());
                    mCalendar.set(Calendar.SECOND, 0);
                    mCalendar.set(Calendar.MILLISECOND, 0);

                    int reminderId = 1;
                    // Request codes are "1" followed by the type: meals give 11..16, daily 17,
                    // weekly 18, the same codes cancelAlarms clears. For example the third meal, i
                    // = 2, gets 13.
                    String requestNo = "1" + (i+1);
                    long baseTime = mCalendar.getTimeInMillis();
                    // A time already reached today moves to tomorrow, e.g. at 14:00 a 09:30 meal
                    // is set for 09:30 the next day; a time equal to now also counts as reached.
                    if (currentTime >= baseTime) baseTime += (TimeUnit.DAYS.toMillis(1));

                    // The type is the meal's 1-based position, which initMeals uses to map stored
                    // alarms back onto the meal list.
                    Alarm alarm = new Alarm(reminderId,(i + 1), meal.getMealHour(),
                            meal.getMealMin(), 0, 0, 0, 0, 0, 0,
                            Integer.parseInt(requestNo), baseTime);
                    alarms.add(alarm);
                }
            }
        }
        // A single meal alarm is described by its time; two or more give a count, e.g. 3 followed
        // by the no_one_meal text.
        if(!alarms.isEmpty()) {
            if (alarms.size() == 1) {
                reminderDesc = getString(R.string.one_meal) + " " + formatTime(alarms.get(0).getHour(), alarms.get(0).getMinute());
            } else {
                reminderDesc = alarms.size() + " " + getString(R.string.no_one_meal);
            }
        }

        // daily alarm
        if(dayRadio.isChecked()) {
            // Same today-or-tomorrow rule as the meal alarms, stored as type 7.
            mCalendar.set(Calendar.HOUR_OF_DAY, dailyItem.getItemHour());
            mCalendar.set(Calendar.MINUTE, dailyItem.getItemMin());
            mCalendar.set(Calendar.SECOND, 0);
            mCalendar.set(Calendar.MILLISECOND, 0);
            long baseTime = mCalendar.getTimeInMillis();
            if (currentTime >= baseTime) baseTime += (TimeUnit.DAYS.toMillis(1));

            Alarm alarm = new Alarm(1,7, dailyItem.getItemHour(), dailyItem.getItemMin(),
                    0, 0, 0, 0, 0, 0, Integer.parseInt("17"), baseTime);
            alarms.add(alarm);

            reminderDesc = getString(R.string.daily_remind) + " "
                    + formatTime(dailyItem.getItemHour(), dailyItem.getItemMin());
        }

        // weekly alarm
        if(monthRadio.isChecked()) {
            // computeWeeklyTrigger returns 0 when weeklyItem's day lies outside 1..7; the alarm is
            // still added with that time.
            long baseTime = computeWeeklyTrigger();

            // Type 8; the weekly day number 1..7 travels with the alarm so onCreate can restore
            // the weekday later.
            Alarm alarm = new Alarm(1,8, weeklyItem.getItemHour(), weeklyItem.getItemMin(),weeklyItem.getTimeId(),
                    0, 0,0, 0, 0, Integer.parseInt("18"),baseTime);
            alarms.add(alarm);

            reminderDesc = getString(R.string.weekly_remind) + " " + dayNames[weeklyItem.getTimeId() - 1] + " " +
                    getString(R.string.at) + " " + formatTime(weeklyItem.getItemHour(), weeklyItem.getItemMin());
        }

        reminderItem.setReminderDesc(reminderDesc);
        // Alarms are written only when there is at least one; otherwise the reminder is stored as
        // inactive with nothing saved.
        if(!alarms.isEmpty()) { // enable active
            database.saveAlarms(alarms);
            reminderItem.setReminderActive(true);
        }
        else reminderItem.setReminderActive(false);
        database.updateReminder(reminderItem);
    }
    /**
     * Hands each alarm built by saveReminder to AlarmScheduler, keyed by a content URI made from
     * reminderUri and the alarm's id; an empty list schedules nothing.
     */
    public void scheduleAlarms() {
        Calendar cal = new GregorianCalendar();

        if(!alarms.isEmpty()) {

            for(int i = 0;i < alarms.size(); i++) {
                Alarm alarm = alarms.get(i);

                cal.setTimeInMillis(alarm.getTime());
                int y = cal.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, so 1 is added for the log line.
                int M = cal.get(Calendar.MONTH) + 1;
                int d = cal.get(Calendar.DAY_OF_MONTH);
                int h = cal.get(Calendar.HOUR_OF_DAY);
                int m = cal.get(Calendar.MINUTE);

                Logger.tag("baseRingTime3").log(
                        y + " " + M + " " + d + " " + h + " " + m
                );
                Uri uri = ContentUris.withAppendedId(AppConstants.reminderUri, Long.parseLong("" + alarm.getAlarmId()));
                AlarmScheduler alarmHelper = new AlarmScheduler();
                alarmHelper.setAlarm(this, alarm.getTime(), uri);
            }
        }
    }
    /**
     * Copies the saved states back onto meals by index; mealActiveStates must hold at least as
     * many entries as meals, which the snapshot taken at the end of onCreate provides.
     */
    public void syncMealStates() {
        if(!meals.isEmpty()) {
            for(int i = 0; i < meals.size(); i++) {
                meals.get(i).setMealActive(mealActiveStates.get(i));
            }
        }
    }
    /**
     * Turning the switch on from code fires its listener and so runs onSwitchChanged; when it is
     * already on nothing happens.
     */
    public void enableSwitch() {
        if(!reminderSwitch.isChecked()) {
            reminderSwitch.setChecked(true);
        }
    }
    /**
     * Reallocates both day arrays and marks the single day stored in weeklyItem; a timeId outside
     * 1..7 leaves all seven slots at 0.
     */
    public void buildWeekDays() {
        selectedDays = new int[7];
        scheduledDays = new int[7];
        Arrays.fill(scheduledDays, 0);
        Arrays.fill(selectedDays, 0);

        int picked = weeklyItem.getTimeId(); // 1..7
        for (int i = 0; i < 7; i++) {
            if (picked == (i + 1)) {
                selectedDays[i] = 1;
                break;
            }
        }
    }
    /**
     * False only when buildWeekDays marked no day.
     */
    public boolean hasAnyDay() {
        for (int i = 0; i < 7; i++) if (selectedDays[i] == 1) return true;
        return false;
    }
    public void clearScheduled() {
        Arrays.fill(scheduledDays, 0);
    }
    /**
     * Finds the next moment the weekly reminder should ring, as today at the chosen time plus a
     * whole number of days. Days use Calendar.DAY_OF_WEEK numbering, 1 Sunday to 7 Saturday,
     * matching weeklyItem's timeId. Only one day is ever marked, so the loop body runs once and
     * its result is returned.
     */
    public long computeWeeklyTrigger() {
        buildWeekDays();

        // 0 tells the caller that no day was picked.
        if (!hasAnyDay()) {
            return 0L;
        }

        Calendar selectedTime = new GregorianCalendar();
        selectedTime.set(Calendar.HOUR_OF_DAY, weeklyItem.getItemHour());
        selectedTime.set(Calendar.MINUTE, weeklyItem.getItemMin());
        selectedTime.set(Calendar.SECOND, 0);
        selectedTime.set(Calendar.MILLISECOND, 0);
        long selectedMillis = selectedTime.getTimeInMillis();

        long baseRingTime = 0;
        // Compared with selectedMillis to decide whether today's slot is still ahead.
        long nowTime = System.currentTimeMillis();

        for (int d = 0; d < 7; d++) {
            // only process selected weekdays
            if (selectedDays[d] != 1) {
                continue;
            }

            // reset scheduled marks for each selected day
            clearScheduled();

            // offset calculation, -1 while no matching day is found
            int offset = -1;
            scheduledDays[d] = 1;
            // Today's weekday, since selectedTime was built from the current date.
            int currentDay = selectedTime.get(Calendar.DAY_OF_WEEK);

            // First scan runs from today up to Saturday. Today only counts when its time is still
            // ahead, e.g. Wednesday chosen at 18:00 while it is Wednesday 09:00 gives offset 0; a
            // later day gives the gap, e.g. today Tuesday (3) with Friday (6) chosen gives 3.
            for (int n = currentDay; n <= 7; n++) {
                if (scheduledDays[n - 1] == 1) {
                    if (n != currentDay) {
                        offset = n - currentDay; // calculate the different days
                        break;
                    } else if (selectedMillis > nowTime) {
                        offset = 0; // as there is no different between currentDay and selectedDay so offset will be 0
                        break;
                    }
                }
            }

            // Nothing left this week, so wrap to the days before today: today Wednesday (4) with
            // Monday (2) chosen gives (7 - 4) + 2 = 5.
            if (offset < 0) { // that means now is larger than setted time
                for (int n = 1; n < currentDay; n++) { // think about next week
                    if (scheduledDays[n - 1] == 1) {
                        offset = (7 - currentDay) + n;
                        break;
                    }
                }
            }

            // special case: today is selected but time is already passed
            if (offset < 0 && scheduledDays[currentDay - 1] == 1 && selectedMillis <= nowTime) {
                // Only today is marked and its time has passed, so neither scan matched; ring on
                // the same weekday next week, 7 days ahead.
                offset = 7; // delay to next week
            }

            // The offset here is always 0..7, because the three cases above cover every position
            // of the one marked day relative to today.
            long candidate = selectedMillis + TimeUnit.DAYS.toMillis(offset);
            baseRingTime = candidate;
        }

        return baseRingTime;
    }

    /**
     * With -1 neither radio is re-checked the next time the switch is turned on.
     */
    public void resetType() {
        selectedType = -1;
    }
    /**
     * Unchecking fires the radio listeners, but they act only on a checked state, so nothing else
     * changes.
     */
    public void resetRadioColors() {
        dayRadio.setChecked(false);
        monthRadio.setChecked(false);
        dayRadio.setTextColor(getResources().getColor(R.color.gray));
        monthRadio.setTextColor(getResources().getColor(R.color.gray));
        dayTimeText.setTextColor(getResources().getColor(R.color.gray));
        weekTimeText.setTextColor(getResources().getColor(R.color.gray));
    }
    /**
     * Turning on puts back the meal states saved when it went off and re-checks the daily or
     * weekly radio per selectedType; checking a radio runs selectDaily or selectWeekly, which
     * turns the meals off again. Turning off saves the current meal states first and then clears
     * them, so a later turn-on can restore them.
     */
    public void onSwitchChanged() {
        resetRadioColors();
        if(reminderSwitch.isChecked()) {
            syncMealStates();
            mealAdapter.notifyDataSetChanged();
            if(selectedType == 1) { // daily
                dayRadio.setChecked(true);
            }
            else if(selectedType == 2) { // weekly
                monthRadio.setChecked(true);
            }
        }
        else {
            snapshotMealStates();
            clearMeals();
        }
    }

    /**
     * Switches every meal off in place and redraws the list; on an empty list neither the meals
     * nor the adapter are touched.
     */
    public void clearMeals() {
        if(!meals.isEmpty()) {
            for(int i = 0; i < meals.size(); i++) {
                if(meals.get(i).isMealActive()) {
                    meals.get(i).setMealActive(false);
                }
            }
            mealAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the six default meals with ids 1..6, all off, then overlays stored meal alarms by
     * using type - 1 as the list index. Daily and weekly alarms, types 7 and 8, are skipped here.
     * alarms must already be loaded, which onCreate does before calling setupMealList.
     */
    public void initMeals() {
        meals = new ArrayList<>();
        MealItem item1 = new MealItem(1, getString(R.string.meal1), 9, 30, false);
        meals.add(item1);

        MealItem item2 = new MealItem(2, getString(R.string.meal2), 11, 30, false);
        meals.add(item2);

        MealItem item3 = new MealItem(3, getString(R.string.meal3), 13, 30, false);
        meals.add(item3);

        MealItem item4 = new MealItem(4, getString(R.string.meal4), 18, 0, false);
        meals.add(item4);

        MealItem item5 = new MealItem(5, getString(R.string.meal5), 21, 30, false);
        meals.add(item5);

        MealItem item6 = new MealItem(6, getString(R.string.meal6), 23, 0, false);
        meals.add(item6);

        // update the meals information based on the current alarm info
        if(!alarms.isEmpty()) {
            for(int i = 0; i < alarms.size(); i++) {
                Alarm alarm = alarms.get(i);

                // alarms of meals
                if(alarm.getType() <= 6) {
                    // The stored hour and minute replace the default, e.g. a type 2 alarm at 12:00
                    // changes the second meal from 11:30 to 12:00.
                    meals.get(alarm.getType() - 1).setMealActive(true);
                    meals.get(alarm.getType() - 1).setMealHour(alarm.getHour());
                    meals.get(alarm.getType() - 1).setMealMin(alarm.getMinute());
                }
            }
        }
    }
    /**
     * initMeals runs first because it replaces the meals list, and the adapter must be given the
     * new list.
     */
    public void setupMealList() {
        // create and set meal list
        initMeals();
        layoutManager = new WrapContentLinearLayoutManager(this);

        mealRecycler.setLayoutManager((WrapContentLinearLayoutManager) layoutManager);
        mealAdapter = new MealAdapter2(meals, this);
        mealRecycler.setAdapter(mealAdapter);
    }

    // before saving new alarms
    public void cancelAlarms() {
        // Database rows for reminder 1 are deleted only when alarms were known to exist, while the
        // system alarms for all eight request codes, 11 to 18, are cancelled every time, so a
        // meal, daily or weekly alarm that was dropped is cleared as well.
        if(!alarms.isEmpty()) {
            database.deleteAlarm(1); // all alarms of reminder
        }

        for(int i = 1;i <= 8;i ++) {
            // Same "1" + type codes that saveReminder builds, e.g. i = 7 gives 17, the daily
            // alarm.
            String strReqCode = "1" + i; // as we use all alarms of reminder
            Uri uri = ContentUris.withAppendedId(AppConstants.reminderUri, Long.parseLong(strReqCode));
            AlarmScheduler alarmHelper = new AlarmScheduler();
            alarmHelper.cancelAlarm(this, uri);
        }
    }

    /**
     * Zero-pads both parts to two digits, e.g. (9, 5) gives "09:05" and (18, 30) gives "18:30".
     */
    public String formatTime(int hour, int minute) {
        String result = "";
        if(hour < 10) {
            result += "0" + hour;
        }
        else result += "" + hour;

        if(minute < 10) {
            result += ":0" + minute;
        }
        else result += ":" + minute;

        return result;
    }
    /**
     * Starts a fresh, inactive reminder 1 with empty texts; saveReminder then fills in the
     * description and the active flag.
     */
    public void createReminder() {
        reminderItem = new ReminderItem(1, "", "", false);
    }
    /**
     * Records each meal's on/off state by index; with no meals the previous snapshot is kept.
     */
    public void snapshotMealStates() {
        if(!meals.isEmpty()) {
            mealActiveStates = new ArrayList<>();
            for(int i = 0; i < meals.size(); i++) {
                MealItem meal = meals.get(i);
                mealActiveStates.add(meal.isMealActive());
            }
        }
    }
    /**
     * The locale is applied first and that localized context is what ViewPump wraps, so both
     * resources and view inflation see it.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        Context context = LocaleHelper.applyLocale(newBase);
        super.attachBaseContext(ViewPumpContextWrapper.wrap(context));
    }

    /**
     * Same save path as the back and save buttons. When canSchedule returns false the activity
     * stays open and super is not called, so back does nothing.
     */
    @Override
    public void onBackPressed() {
        boolean status = alarmGate.canSchedule(this);
        if(status) {
            cancelAlarms();
            saveReminder();
            scheduleAlarms();

            if(enterType == 1) openMain();
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reminder_meal);

        // Portrait is forced on every API level except 26.
        if (android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.O) {
            // Not Android 8.0
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        /* ==================== VIEWS START ==================== */
        backButton = findViewById(R.id.back_btn);
        mealRecycler = findViewById(R.id.meal_recycler);
        reminderText = findViewById(R.id.reminder_txt);

        mealReminderTitle = findViewById(R.id.meal_reminder_title);
        mealReminderText = findViewById(R.id.meal_reminder_txt);

        dayRadio = findViewById(R.id.rd_day);
        monthRadio = findViewById(R.id.rd_month);
        dayTimeText = findViewById(R.id.day_time);
        weekTimeText = findViewById(R.id.week_time);
        saveButton = findViewById(R.id.save_btn);
        reminderSwitch = findViewById(R.id.switch_reminder);

        // fonts
        lightFont = ResourcesCompat.getFont(this, R.font.light);
        boldFont = ResourcesCompat.getFont(this, R.font.bold);
        mediumFont = ResourcesCompat.getFont(this, R.font.medium);

        reminderText.setTypeface(boldFont);
        mealReminderText.setTypeface(lightFont);

        dayRadio.setTypeface(lightFont);
        monthRadio.setTypeface(lightFont);

        saveButton.setTypeface(mediumFont);
        /* ==================== VIEWS END ==================== */

        database = new LifestyleDatabase(this);

        // ALARMS
        alarms = new ArrayList<>();
        // Saved alarms for reminder 1; they drive both the meal list and the radio restore below.
        alarms = database.getAlarms(1);

        // confirm helper
        alarmGate = new AlarmScheduler();

        // Get Enter State
        enterType = 0;
        // Missing extras or a zero value leave enterType at 0.
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            if(extras.getInt("enterType") != 0) {
                enterType = extras.getInt("enterType");
            }
        }

        display = getWindowManager().getDefaultDisplay();
        selectedType = -1;
        dailyItem = new EveryItem(0,10,0,0);
        weeklyItem = new EveryItem(1, 10,0,0);
        // Sunday first so that index timeId - 1 lines up with Calendar.DAY_OF_WEEK and the weekday
        // picker's 1..7 values.
        dayNames = new String[7];
        dayNames[0] = getString(R.string.sunday);
        dayNames[1] = getString(R.string.monday);
        dayNames[2] = getString(R.string.tuesday);
        dayNames[3] = getString(R.string.wednesday);
        dayNames[4] = getString(R.string.thursday);
        dayNames[5] = getString(R.string.friday);
        dayNames[6] = getString(R.string.saturday);

        // meals
        setupMealList();

        // default text
        weekTimeText.setText(getString(R.string.sunday) + "\nat 10:00");
        // The switch is set before any listener is attached, so this does not run onSwitchChanged.
        if(!alarms.isEmpty()) { // if greater than 0
            reminderSwitch.setChecked(true);  // = enable

            for(int i = 0; i < alarms.size(); i++) {
                Alarm alarm = alarms.get(i);

                // update daily info
                if(alarm.getType() == 7) {
                    dailyItem.setItemHour(alarm.getHour());
                    dailyItem.setItemMin(alarm.getMinute());
                    // selectDaily also turns every meal off and sets selectedType to 1.
                    selectDaily();

                    selectedHour = alarm.getHour();
                    selectedMinute = alarm.getMinute();
                    String daily = formatTime(selectedHour, selectedMinute);
                    dayTimeText.setText(daily);
                }

                // update weekly info
                if(alarm.getType() == 8) {
                    weeklyItem.setItemHour(alarm.getHour());
                    weeklyItem.setItemMin(alarm.getMinute());
                    weeklyItem.setTimeId(alarm.getDayId());
                    // selectWeekly also turns every meal off and sets selectedType to 2.
                    selectWeekly();

                    selectedHour = alarm.getHour();
                    selectedMinute = alarm.getMinute();
                    // getDayId is 1..7 here, hence the - 1 when indexing dayNames.
                    String dayName = dayNames[alarm.getDayId() - 1]; // considering the index
                    String daily = dayName + "\n" + "at " + formatTime(selectedHour, selectedMinute);
                    weekTimeText.setText(daily);
                }
            }
        }
        else {
            // switch disabled
            reminderSwitch.setChecked(false);
        }
        /* ==================== SET DATA END ==================== */
        snapshotMealStates();
        /* ====================== CLICK EVENT START ======================= */
        backButton.setOnClickListener(new View.OnClickListener() {
            // Saving is gated by canSchedule; when it returns false the tap is ignored and the
            // screen stays open.
            @Override
            public void onClick(View v) {
                boolean status = alarmGate.canSchedule(ReminderMealActivity.this);
                if(status) {
                    cancelAlarms();
                    saveReminder();
                    scheduleAlarms();

                    if(enterType == 1) openMain();
                    finish();
                }
            }
        });
        // Same flow as the back button: cancel the old alarms, save the new set, schedule it, then
        // leave.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean status = alarmGate.canSchedule(ReminderMealActivity.this);
                if(status) {
                    cancelAlarms();
                    saveReminder();
                    scheduleAlarms();

                    if(enterType == 1) openMain();
                    finish();
                }
            }
        });
        dayRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the newly checked radio acts; its sibling being unchecked does nothing.
                if(isChecked) {
                    selectDaily();
                }
            }
        });
        monthRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    selectWeekly();
                }
            }
        });
        // Opens the time dialog and at once selects the daily option; the new time is stored only
        // if the user presses OK. When dayRadio was unchecked, checking it fires its listener,
        // which runs selectDaily.
        dayTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker();

                clearMeals();
                dayRadio.setChecked(true);
                monthRadio.setChecked(false);
                dayRadio.setTextColor(getResources().getColor(R.color.black));
                monthRadio.setTextColor(getResources().getColor(R.color.gray));
                dayTimeText.setTextColor(getResources().getColor(R.color.purple_500));
                weekTimeText.setTextColor(getResources().getColor(R.color.gray));
            }
        });
        // Opens the weekday dialog and at once selects the weekly option; when monthRadio was
        // unchecked its listener runs selectWeekly.
        weekTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWeekPicker();

                clearMeals();
                monthRadio.setChecked(true);
                dayRadio.setChecked(false);
                dayRadio.setTextColor(getResources().getColor(R.color.gray));
                monthRadio.setTextColor(getResources().getColor(R.color.black));
                dayTimeText.setTextColor(getResources().getColor(R.color.gray));
                weekTimeText.setTextColor(getResources().getColor(R.color.purple_500));
            }
        });
        // Registered after the restore above so that setting the switch there does not trigger it.
        reminderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onSwitchChanged();
            }
        });
        /* ===================== CLICK EVENT END ====================== */
    }
}
