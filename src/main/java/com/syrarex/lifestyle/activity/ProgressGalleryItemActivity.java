/*
 * Lets the user attach a date, a note and a satisfaction answer to a pending progress photo and
 * save them to the server. The photo file, its name, the note and the chosen date live in static
 * fields of ProgressGalleryActivity, which this screen reads and writes instead of holding them
 * itself. Picking a date, through the calendar dialog or a note tap, runs updateDateText, which
 * stores the year, the zero-based month and the day in those statics. Saving runs saveProgress,
 * then buildProgressDate, then, when a photo is pending, the loading dialog and ImageUploader.
 * sendProgressData posts the form with Volley and closes the screen on success.
 */
package com.syrarex.lifestyle.activity;

import logging.Logger;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import app.session.AppConstants;
import app.session.ImageUploader;
import app.session.PreferenceStore;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.syrarex.lifestyle.AppController;
import com.syrarex.lifestyle.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.database.AuthHelper;
import app.database.ErrorMessages;
import app.database.LocaleHelper;

public class ProgressGalleryItemActivity extends AppCompatActivity {
  private DatePicker datePicker;
  private Button todayButton, doneButton, saveButton;

  private int year, month, day;
  private String monthName;
  private String formattedDate;
  private String progressDate;

  private ImageView currentImage;

  private TextView galleryTitle, dateText, noteText, dateTitle, noteTitle;
  private TextView alertTitle, alertDesc, tryButton, cancelButton, previewText;
  private TextView physicalChangesTitle;

  /**
   * One builder and dialog pair is reused by every dialog here, and each show method overwrites
   * it, so a listener's dismiss() and the dismiss calls in sendProgressData act on whichever
   * dialog was opened last.
   */
  private AlertDialog.Builder dialogBuilder;
  private AlertDialog dialog;

  private Typeface boldFont, lightFont, mediumFont;

  private RadioGroup satisfyGroup;
  private RadioButton satisfyYes, satisfyNo, satisfyUnchanged;

  /**
   * Date being edited, which starts at the moment of creation, so a note tap before any use of the
   * picker records today's date; later code changes only its date fields.
   */
  private Calendar selectedCalendar = Calendar.getInstance();
  /**
   * Captured once at creation, so Today picks the creation day even if the screen stays open past
   * midnight.
   */
  private Calendar todayCalendar = Calendar.getInstance();

  @Override
  protected void attachBaseContext(Context newBase) {
    // Applies the stored locale through LocaleHelper and wraps the context for ViewPump before the
    // activity attaches to it, so resources and inflated views follow that locale.
    Context customContext;
    customContext = LocaleHelper.applyLocale(newBase);
    super.attachBaseContext(ViewPumpContextWrapper.wrap(customContext));
  }

  // OPEN LOADING DIALOG
  public void showLoadingDialog() {
    // Non-cancelable dialog shown while saving; it must be created and stored in dialog before
    // uploadProgressImage runs, because that call hands the dialog field to ImageUploader.
    View dialogView = LayoutInflater.from(this).inflate(R.layout.alert_loading_layout, null);

    dialogBuilder = new AlertDialog.Builder(this);
    dialogBuilder.setView(dialogView);
    dialogBuilder.setCancelable(false);
    dialog = dialogBuilder.create();
    dialog.show();
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    alertTitle = (TextView) dialogView.findViewById(R.id.alert_title);
    alertTitle.setText(getString(R.string.saving_progress));

    uploadProgressImage();
  }

  // SAVE PROGRESS SETTINGS
  public void saveProgress() {
    // A satisfaction answer is required; without one only the generic error toast appears and
    // nothing is saved.
    if (satisfyYes.isChecked() | satisfyNo.isChecked() | satisfyUnchanged.isChecked()) {
      //SAVE DATA
      if (satisfyYes.isChecked()) {
        // The answer is stored as 1 (yes), 2 (no) or 3 (unchanged) and is later sent as the
        // satisfy parameter.
        ProgressGalleryActivity.savedIndex = 1;
      } else if (satisfyNo.isChecked()) {
        ProgressGalleryActivity.savedIndex = 2;
      } else if (satisfyUnchanged.isChecked()) {
        ProgressGalleryActivity.savedIndex = 3;
      }

      // savedPosition holds the chosen year; onCreate resets it to 0 and only updateDateText sets
      // it, so 0 means no date has been picked on this screen.
      if (ProgressGalleryActivity.savedPosition != 0) {
        ProgressGalleryActivity.needsReload = true;
        // Must follow updateDateText, since it formats the statics that call wrote.
        buildProgressDate();
        // The upload starts only when a photo file and its name are both present; otherwise the
        // save ends here without a request, though needsReload is already set.
        if (ProgressGalleryActivity.pendingImageFile != null
            & !ProgressGalleryActivity.pendingImageDate.equals("")) {
          showLoadingDialog();
        }
      } else {
        Toast.makeText(this, getString(R.string.progress_img_error1), Toast.LENGTH_LONG).show();
      }
    } else {
      Toast.makeText(this, getString(R.string.progress_img_error), Toast.LENGTH_LONG).show();
    }
  }

  // UPDATE DATE TEXT
  public String updateDateText() {
    // Reads the date fields from selectedCalendar, publishes them to the shared statics and
    // returns a display string; for example, day 7 of month index 0 gives "7 Jan, " followed by
    // the year.
    day = selectedCalendar.get(Calendar.DAY_OF_MONTH);
    month = selectedCalendar.get(Calendar.MONTH);
    year = selectedCalendar.get(Calendar.YEAR);

    // These statics hold the year, the zero-based month and the unpadded day, which
    // buildProgressDate and the savedPosition checks read later.
    ProgressGalleryActivity.savedPosition = year;
    ProgressGalleryActivity.savedPageNum = month;
    ProgressGalleryActivity.savedTotal = day;

    // Calendar.MONTH is always 0 to 11, so one branch always sets monthName; the abbreviations are
    // fixed English text whatever the applied locale.
    if (month == 0) {
      monthName = "Jan";
    } else if (month == 1) {
      monthName = "Feb";
    } else if (month == 2) {
      monthName = "Mar";
    } else if (month == 3) {
      monthName = "Apr";
    } else if (month == 4) {
      monthName = "May";
    } else if (month == 5) {
      monthName = "Jun";
    } else if (month == 6) {
      monthName = "Jul";
    } else if (month == 7) {
      monthName = "Aug";
    } else if (month == 8) {
      monthName = "Sep";
    } else if (month == 9) {
      monthName = "Oct";
    } else if (month == 10) {
      monthName = "Nov";
    } else if (month == 11) {
      monthName = "Dec";
    }

    formattedDate = day + " " + monthName + ", " + year;
    dateText.setText(formattedDate);

    return formattedDate;
  }

  // BUILD PROGRESS DATE
  public void buildProgressDate() {
    // Builds a year-month-day string from the shared statics written by updateDateText (the month
    // is stored zero-based, so 1 is added), putting a leading zero before values below 10.
    progressDate = "" + ProgressGalleryActivity.savedPosition;
    // Month index 8 becomes 09 after adding 1, while index 9 becomes 10 with no padding.
    if (ProgressGalleryActivity.savedPageNum + 1 < 10) {
      progressDate = progressDate + "-" + "0" + (ProgressGalleryActivity.savedPageNum + 1);
    } else {
      progressDate = progressDate + "-" + (ProgressGalleryActivity.savedPageNum + 1);
    }
    // The day is already one-based, so it is padded as is: 5 becomes 05 and 12 stays 12.
    if (ProgressGalleryActivity.savedTotal < 10) {
      progressDate = progressDate + "-" + "0" + ProgressGalleryActivity.savedTotal;
    } else {
      progressDate = progressDate + "-" + ProgressGalleryActivity.savedTotal;
    }
  }

  // CHECK NETWORK CONNECTIVITY
  public boolean isNetworkAvailable() {
    // Counts the device as online only when an active network exists and reports itself connected.
    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
  }

  // OPEN CALENDAR DIALOG BOX
  public void showCalendarDialog() {
    View dialogView = LayoutInflater.from(this).inflate(R.layout.alert_calendar_layout, null);

    dialogBuilder = new AlertDialog.Builder(this);
    dialogBuilder.setView(dialogView);
    dialogBuilder.setCancelable(true);
    dialog = dialogBuilder.create();
    dialog.show();
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    todayButton = (Button) dialogView.findViewById(R.id.today_btn);
    doneButton = (Button) dialogView.findViewById(R.id.done_btn);
    datePicker = (DatePicker) dialogView.findViewById(R.id.date_picker);

    // The current time must be read before the lines below overwrite the same calendar, because
    // that reading becomes the picker's maximum. The bounds use a calendar of their own, so a
    // dialog closed without Today or Done leaves selectedCalendar as it was.
    Calendar bounds = Calendar.getInstance();
    long currentDate = bounds.getTimeInMillis();
    bounds.set(Calendar.YEAR, 2020);
    // Calendar months count from zero, so 1 here is the second month of the year.
    bounds.set(Calendar.MONTH, 1);
    bounds.set(Calendar.DATE, 1);
    // Earliest selectable day.
    long minDate = bounds.getTimeInMillis();

    datePicker.setMinDate(minDate);
    // Future days cannot be picked, because the maximum is the moment the dialog opened.
    datePicker.setMaxDate(currentDate);

    todayButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // Today and Done both copy a date into selectedCalendar, refresh the label and
            // statics, recheck the save button and close the dialog; closing it any other way
            // changes nothing.
            selectedCalendar.set(Calendar.YEAR, todayCalendar.get(Calendar.YEAR));
            selectedCalendar.set(Calendar.MONTH, todayCalendar.get(Calendar.MONTH));
            selectedCalendar.set(Calendar.DAY_OF_MONTH, todayCalendar.get(Calendar.DAY_OF_MONTH));
            updateDateText();
            updateSaveButton();
            dialog.dismiss();
          }
        });

    doneButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // DatePicker months are zero-based like Calendar months, so they are copied without
            // adjustment.
            selectedCalendar.set(Calendar.YEAR, datePicker.getYear());
            selectedCalendar.set(Calendar.MONTH, datePicker.getMonth());
            selectedCalendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
            updateDateText();
            updateSaveButton();
            dialog.dismiss();
          }
        });
  }

  // OPEN INTERNET ERROR DIALOG BOX
  public void showInternetErrorDialog() {
    // Shown when the device is offline at save time or a save request fails; Try again reruns the
    // whole save.
    View dialogView = LayoutInflater.from(this).inflate(R.layout.alert_internet_layout, null);

    dialogBuilder = new AlertDialog.Builder(this);
    dialogBuilder.setView(dialogView);
    dialogBuilder.setCancelable(true);
    dialog = dialogBuilder.create();
    dialog.show();
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    tryButton = (TextView) dialogView.findViewById(R.id.try_btn);
    cancelButton = (TextView) dialogView.findViewById(R.id.cancel_btn);
    alertTitle = (TextView) dialogView.findViewById(R.id.alert_title);
    alertDesc = (TextView) dialogView.findViewById(R.id.alert_desc);

    alertTitle.setTypeface(boldFont);
    alertDesc.setTypeface(mediumFont);

    tryButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // While still offline the tap is ignored and the dialog stays open.
            if (isNetworkAvailable()) {
              dialog.dismiss();
              // saveProgress checks the answer and the date again, so a retry cannot skip
              // validation.
              saveProgress();
            }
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

  // UPDATE SAVE BUTTON
  public void updateSaveButton() {
    // Enables the button once an answer is chosen and a date is recorded; nothing here disables it
    // again.
    if (satisfyYes.isChecked() | satisfyNo.isChecked() | satisfyUnchanged.isChecked()) {
      if (ProgressGalleryActivity.savedPosition != 0) {
        saveButton.setEnabled(true);
        saveButton.setAlpha(1);
        saveButton.setTextColor(getResources().getColor(R.color.white));
      }
    }
  }

  // SEND PROGRESS DATA TO CLOUD
  public void sendProgressData() {
    // Handles the server reply, whose state field decides the outcome: -1 logs the user out, 0
    // shows an error toast and 1 closes the screen, while any other value only dismisses the
    // dialog.
    Response.Listener<String> responseListener = new Response.Listener<String>() {
      @Override
      public void onResponse(String response) {
        Logger.tag("tagconvertstr12").debug("[" + response + "]");
        try {
          JSONObject jsonResponse = new JSONObject(response);
          String success = jsonResponse.getString("state");

          dialog.dismiss();
          if (success.equals("-1")) {
            AuthHelper.logout(ProgressGalleryItemActivity.this);
          } else if (success.equals("0")) {
            Toast.makeText(
                    ProgressGalleryItemActivity.this,
                    getString(R.string.error_send_data),
                    Toast.LENGTH_SHORT)
                .show();
          } else if (success.equals("1")) {
            finish();
          }
        } catch (JSONException e) {
          // A reply that is not JSON with a state string is treated like a network failure and
          // offers a retry.
          e.printStackTrace();
          dialog.dismiss();
          showInternetErrorDialog();
        }
      }
    };

    Response.ErrorListener errorListener = new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        // Lets ErrorMessages handle the Volley error, then offers a retry through the internet
        // dialog.
        ErrorMessages.getErrorCode(error, ProgressGalleryItemActivity.this);
        dialog.dismiss();
        showInternetErrorDialog();
      }
    };

     Request<String> formRequest;
     formRequest =
        new StringRequest(Request.Method.POST, AppConstants.userUrl, responseListener, errorListener) {
          @Override
          protected Map<String, String> getParams() {
            Map<String, String> params = new HashMap<String, String>();
            params.put("funcName", "save_progress_data");
            params.put("authtoken", PreferenceStore.peekInstance().getTokenId());
            params.put("satisfy", "" + ProgressGalleryActivity.savedIndex);
            params.put("progressImage", ProgressGalleryActivity.pendingImageDate);
            params.put("note", ProgressGalleryActivity.pendingNote);
            params.put("progressDate", progressDate);
            return params;
          }
        };

    // Ten-second first timeout and one retry; with a multiplier of 1.0, Volley grows the retry's
    // timeout by the full 10 seconds, to 20 seconds.
    formRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
    AppController.getInstance().addToRequestQueue(formRequest);
  }

  // UPLOAD IMAGE TO SERVER
  public void uploadProgressImage() {
    // pendingImageFile is non-null here because showLoadingDialog is reached only after the check
    // in saveProgress; the current loading dialog and the constant 2 are passed on to
    // ImageUploader.
    new ImageUploader(
        ProgressGalleryItemActivity.this,
        ProgressGalleryActivity.pendingImageDate,
        ProgressGalleryActivity.pendingImageFile.getAbsolutePath(),
        dialog,
        2);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_progress_item_gallery);

    // Portrait is locked on every release except the one named by VERSION_CODES.O.
    if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    galleryTitle = (TextView) findViewById(R.id.progress_gallery);

    currentImage = (ImageView) findViewById(R.id.current_img);

    noteText = (TextView) findViewById(R.id.set_note);
    noteTitle = (TextView) findViewById(R.id.set_note_title);
    dateText = (TextView) findViewById(R.id.set_date);
    dateTitle = (TextView) findViewById(R.id.set_date_title);
    physicalChangesTitle = (TextView) findViewById(R.id.physical_changes_title);
    previewText = (TextView) findViewById(R.id.preview_txt);

    satisfyGroup = (RadioGroup) findViewById(R.id.rd_group);
    satisfyYes = (RadioButton) findViewById(R.id.rd_yes);
    satisfyNo = (RadioButton) findViewById(R.id.rd_no);
    satisfyUnchanged = (RadioButton) findViewById(R.id.rd_unchanged);

    saveButton = (Button) findViewById(R.id.save_progress_btn);

    boldFont = ResourcesCompat.getFont(this, R.font.bold);
    lightFont = ResourcesCompat.getFont(this, R.font.light);
    mediumFont = ResourcesCompat.getFont(this, R.font.medium);

    galleryTitle.setTypeface(boldFont);
    dateText.setTypeface(mediumFont);
    noteText.setTypeface(mediumFont);
    previewText.setTypeface(mediumFont);
    noteTitle.setTypeface(lightFont);
    dateTitle.setTypeface(lightFont);
    physicalChangesTitle.setTypeface(lightFont);
    satisfyYes.setTypeface(lightFont);
    satisfyNo.setTypeface(lightFont);
    satisfyUnchanged.setTypeface(lightFont);
    saveButton.setTypeface(mediumFont);

    formattedDate = "";
    // Cleared on each open so that a note or date from an earlier entry is not sent with this one.
    ProgressGalleryActivity.pendingNote = "";
    // 0 marks that no date is chosen yet; saveProgress and updateSaveButton both depend on it.
    ProgressGalleryActivity.savedPosition = 0;

    // The preview is loaded only when a photo file is pending; otherwise the image view keeps what
    // the layout gives it.
    if (ProgressGalleryActivity.pendingImageFile != null) {
      Glide.with(this)
          .load(Uri.fromFile(ProgressGalleryActivity.pendingImageFile))
          .diskCacheStrategy(DiskCacheStrategy.ALL)
          .skipMemoryCache(false)
          .into(currentImage);
    }

    dateText.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            showCalendarDialog();
          }
        });

    noteText.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            Intent noteIntent = new Intent(ProgressGalleryItemActivity.this, NoteActivity.class);
            noteIntent.putExtra("progressId", -1);
            // updateDateText both records the current selection in the statics and supplies the
            // label passed as imgName, so tapping the note also sets a date.
            noteIntent.putExtra("imgName", updateDateText());
            noteIntent.putExtra("show", 0);
            startActivity(noteIntent);
            // startActivity returns at once, so this check runs before the note screen closes; it
            // enables the button if the date just recorded completes the form.
            updateSaveButton();
          }
        });

    satisfyGroup.setOnCheckedChangeListener(
        new RadioGroup.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(RadioGroup group, int checkedId) {
            updateSaveButton();
          }
        });

    saveButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Offline taps open the retry dialog instead of attempting the save.
            if (isNetworkAvailable()) {
              saveProgress();
            } else {
              showInternetErrorDialog();
            }
          }
        });
  }
}
