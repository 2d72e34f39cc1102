/*
 * Shows the stored reminders in a list and offers a dialog for the notification sound and
 * vibration settings. onResume calls setupRecycler, which reloads the reminders from
 * LifestyleDatabase and attaches a new layout manager and ReminderAdapter, so the list shows
 * changes made while the screen was away. The settings dialog reads its switches from
 * PreferenceStore and writes them back only when Add is tapped. The menu button that opens the
 * dialog is hidden at the end of onCreate.
 */
package com.syrarex.lifestyle.activity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ReminderAdapter;
import app.database.LifestyleDatabase;
import app.session.PreferenceStore;

import com.syrarex.lifestyle.Model.Alarm;
import com.syrarex.lifestyle.Model.DayItem;
import com.syrarex.lifestyle.Model.ReminderItem;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.classes.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import app.database.LocaleHelper;

public class ReminderActivity extends AppCompatActivity {

  private RecyclerView.LayoutManager layoutManager;
  private RecyclerView reminderRecycler;
  private ReminderAdapter reminderAdapter;

  private TextView reminderTitle;

  private ImageView menuButton, backButton;

  private Typeface boldFont, lightFont, mediumFont;

  private AlertDialog dialog;
  private AlertDialog.Builder dialogBuilder;

  private SwitchCompat soundSwitch, vibrateSwitch;

  private TextView alertTitle, cancelButton, addButton;

  private int[] dayHours = new int[7];
  private int[] dayMinutes = new int[7];

  private int pendingHour = 0, pendingMinute = 0, pendingRepeat = 0;

  private LifestyleDatabase reminderDatabase;

  private List<ReminderItem> reminderItems = new ArrayList<ReminderItem>();
  private List<Alarm> alarms = new ArrayList<Alarm>();
  private List<DayItem> dayItems = new ArrayList<DayItem>();

  private android.view.Display display;

  @Override
  protected void attachBaseContext(Context newBase) {
    // Applies the stored locale and wraps the context for ViewPump before the activity attaches to
    // it.
    Context customContext;
    customContext = LocaleHelper.applyLocale(newBase);
    super.attachBaseContext(ViewPumpContextWrapper.wrap(customContext));
  }

  // LOAD REMINDERS
  public void loadReminders() {
    reminderItems = new ArrayList<ReminderItem>();

    // The database result replaces the list outright; setupRecycler hands this new list to the
    // adapter, so loadReminders must run before ReminderAdapter is created.
    reminderItems = reminderDatabase.getReminders();
  }

  // SETUP RECYCLER
  public void setupRecycler() {
    loadReminders();

    // The layout manager and the adapter are both recreated on every call, and a call happens on
    // each resume.
    layoutManager = new WrapContentLinearLayoutManager(this);
    reminderRecycler.setLayoutManager(layoutManager);

    reminderAdapter = new ReminderAdapter(reminderItems, this);
    reminderRecycler.setAdapter(reminderAdapter);
  }

  // SHOW REMINDER EDITOR
  public void showReminderEditDialog() {
    View dialogView =
        LayoutInflater.from(this).inflate(R.layout.alert_reminder_edit_layout, null);

    dialogBuilder = new AlertDialog.Builder(this);
    dialogBuilder.setView(dialogView);
    dialogBuilder.setCancelable(true);
    dialog = dialogBuilder.create();
    dialog.show();
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    alertTitle = (TextView) dialogView.findViewById(R.id.alert_title);
    addButton = (TextView) dialogView.findViewById(R.id.add_btn);
    cancelButton = (TextView) dialogView.findViewById(R.id.cancel_btn);

    soundSwitch = (SwitchCompat) dialogView.findViewById(R.id.sound_switch);
    vibrateSwitch = (SwitchCompat) dialogView.findViewById(R.id.vibrate_switch);

    alertTitle.setText(getString(R.string.reminder_setting0));
    alertTitle.setTypeface(mediumFont);
    soundSwitch.setTypeface(mediumFont);
    vibrateSwitch.setTypeface(mediumFont);

    // The switches start from the saved preferences, so the dialog shows the current settings.
    if (PreferenceStore.peekInstance().getNotifSound()) {
      soundSwitch.setChecked(true);
    } else {
      soundSwitch.setChecked(false);
    }

    if (PreferenceStore.peekInstance().getNotifVibrate()) {
      vibrateSwitch.setChecked(true);
    } else {
      vibrateSwitch.setChecked(false);
    }

    addButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // Both settings are written only here; Cancel, or a tap outside the cancelable dialog,
            // leaves them unchanged.
            if (soundSwitch.isChecked()) {
              PreferenceStore.peekInstance().setNotifSound(true);
            } else {
              PreferenceStore.peekInstance().setNotifSound(false);
            }

            if (vibrateSwitch.isChecked()) {
              PreferenceStore.peekInstance().setNotifVibrate(true);
            } else {
              PreferenceStore.peekInstance().setNotifVibrate(false);
            }

            dialog.dismiss();
          }
        });

    cancelButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            dialog.dismiss();
          }
        });
  }

  @Override
  public void onBackPressed() {
    // Back finishes this activity directly, as the on-screen back button does.
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_reminder);

    if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    menuButton = (ImageView) findViewById(R.id.menu_btn);
    backButton = (ImageView) findViewById(R.id.back_btn);

    reminderRecycler = (RecyclerView) findViewById(R.id.reminder_recycler);

    reminderTitle = (TextView) findViewById(R.id.reminder_txt);

    // Created once per activity and reused by every loadReminders call.
    reminderDatabase = new LifestyleDatabase(this);

    lightFont = ResourcesCompat.getFont(this, R.font.light);
    boldFont = ResourcesCompat.getFont(this, R.font.bold);
    mediumFont = ResourcesCompat.getFont(this, R.font.medium);

    reminderTitle.setTypeface(boldFont);

    display = getWindowManager().getDefaultDisplay();

    backButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            finish();
          }
        });

    menuButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            showReminderEditDialog();
          }
        });

    // Hidden after its listener is attached, so the settings dialog cannot be opened from this
    // button while it stays gone.
    menuButton.setVisibility(View.GONE);
  }

  @Override
  protected void onResume() {
    // Reloads the list on every return to the screen, including the first start after onCreate.
    setupRecycler();
    super.onResume();
  }
}
