/*
 * Shows or edits the note for one progress entry, and passes the note text in and out through the
 * static ProgressGalleryActivity.pendingNote field. Intent extras give the title to show, the mode
 * (1 for a read-only view, anything else for editing) and the progress id. Saving encodes the
 * editor text into pendingNote. When the progress id is positive, showSavingDialog opens a
 * blocking dialog and saveNote posts the note; otherwise the screen just closes. The current
 * dialog is kept in the shared alertDialog field that the network callbacks dismiss.
 */
package com.syrarex.lifestyle.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.res.ResourcesCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.syrarex.lifestyle.AppController;
import com.syrarex.lifestyle.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import logging.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import app.database.AuthHelper;
import app.database.LocaleHelper;
import app.database.ErrorMessages;

import app.session.AppConstants;
import app.session.PreferenceStore;

import text.HtmlTextHelper;

public class NoteActivity extends AppCompatActivity {

    private String imageName = "";

    /**
     * showMode 1 opens the read-only view; progressId -1 stands for no entry until the intent
     * extras replace it.
     */
    private int showMode = 0, progressId = -1;

    private ImageView backButton, editButton;

    private AlertDialog.Builder dialogBuilder;

    /**
     * Reassigned by each show method; callbacks and buttons dismiss whatever it holds at the time.
     */
    private AlertDialog alertDialog;

    private TextView alertTitle, alertDesc, setNoteText, progressTitle, noteShowText;

    private TextView tryButton, cancelButton;

    private Typeface boldTypeface, lightTypeface, mediumTypeface;

    private ScrollView showLayout, editLayout;

    private AppCompatEditText noteInput;

    private FloatingActionButton saveButton;


    @Override
    protected void attachBaseContext(Context context) {

        // The locale is applied first and the result is wrapped by ViewPump, so both affect every
        // view this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(LocaleHelper.applyLocale(context)));
    }


    @SuppressLint("InflateParams")
    public void showSavingDialog() {

        @SuppressLint("InflateParams") View promptView = LayoutInflater.from(this).inflate(R.layout.alert_loading_layout, null);

        dialogBuilder = new AlertDialog.Builder(this);

        dialogBuilder.setView(promptView);

        // Not cancelable, so only the saveNote callbacks close it.
        dialogBuilder.setCancelable(false);

        //create alert dialog
        alertDialog = dialogBuilder.create();

        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        alertTitle = promptView.findViewById(R.id.alert_title);

        alertTitle.setText(getString(R.string.saving_note));

        // Called after alertDialog holds the saving dialog, which both saveNote callbacks dismiss.
        saveNote();
    }


    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        @SuppressLint("MissingPermission") NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Returns false when there is no active network (null) or it is not connected.
        return networkInfo != null && networkInfo.isConnected();
    }

    @SuppressLint("InflateParams")
    public void showNoInternetDialog() {

        @SuppressLint("InflateParams") View promptView = LayoutInflater.from(this).inflate(R.layout.alert_internet_layout, null);

        dialogBuilder = new AlertDialog.Builder(this);

        dialogBuilder.setView(promptView);

        dialogBuilder.setCancelable(true);

        //create alert dialog
        alertDialog = dialogBuilder.create();

        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        tryButton = promptView.findViewById(R.id.try_btn);
        cancelButton = promptView.findViewById(R.id.cancel_btn);

        alertTitle = promptView.findViewById(R.id.alert_title);
        alertDesc = promptView.findViewById(R.id.alert_desc);

        alertTitle.setTypeface(boldTypeface);
        alertDesc.setTypeface(mediumTypeface);

        tryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // While still offline the tap does nothing and the dialog stays.
                if (isNetworkAvailable()) {


                    // Dismissed first because showSavingDialog replaces alertDialog; the retry
                    // resends the pendingNote already stored.
                    alertDialog.dismiss();

                    showSavingDialog();


                }

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertDialog.dismiss();

            }
        });

    }

    /**
     * Posts the note to AppConstants.userUrl via the app's shared Volley queue; the listeners
     * below handle the reply on the main thread.
     */
    public void saveNote() {

        Response.Listener<String> resListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String dataResponse) {

                Logger.tag("tagconvertstr12").log("[" + dataResponse + "]");

                String state;

                try {

                    JSONObject jsonObject = new JSONObject(dataResponse);

                    state = jsonObject.getString("state");

                    alertDialog.dismiss();

                    // "-1" logs out, "0" shows an error toast, "1" is success; any other state
                    // only closes the saving dialog.
                    if (state.equals("-1")) {

                        AuthHelper.logout(NoteActivity.this);

                    } else if (state.equals("0")) {

                        Toast.makeText(NoteActivity.this, getString(R.string.error_send_data), Toast.LENGTH_SHORT).show();

                    } else if (state.equals("1")) {

                        // Set before finish so ProgressGalleryActivity can tell that the note
                        // changed.
                        ProgressGalleryActivity.noteChanged = true;

                        finish();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();

                    alertDialog.dismiss();

                    // A malformed reply opens the retry dialog, whose retry button sends the note
                    // again.
                    showNoInternetDialog();

                }

            }
        };

        Response.ErrorListener errListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError nError) {

                ErrorMessages.getErrorCode(nError, NoteActivity.this);

                alertDialog.dismiss();

                showNoInternetDialog();
            }
        };

        StringRequest formRequest = new StringRequest(Request.Method.POST, AppConstants.userUrl, resListener, errListener) {
            @Override
            protected Map<String, String> getParams() {
                // Read by Volley at send time, so a retry picks up the current pendingNote and
                // progressId.
                Map<String, String> params = new HashMap<>();

                params.put("funcName", "save_progress_note");
                params.put("authtoken", PreferenceStore.peekInstance().getTokenId());


                // Sent as a decimal string, e.g. 42 becomes "42".
                params.put("progressId", "" + progressId);

                // Already encoded by the save button, so it is not encoded again here.
                params.put("note", ProgressGalleryActivity.pendingNote);

                return params;
            }
        };

        // Each attempt times out after 10 seconds, with Volley's default retry count and backoff
        // multiplier.
        formRequest.setRetryPolicy(new DefaultRetryPolicy(

                10 * 1000,

                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,

                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(formRequest);
    }

    @Override
    public void onBackPressed() {

        // Closes without copying the editor text into pendingNote, so unsaved edits are dropped.
        finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note);

        // Forces portrait on every SDK level except API 26 (O).
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        }

        backButton = findViewById(R.id.back_btn);

        editButton = findViewById(R.id.edit_btn);

        setNoteText = findViewById(R.id.set_progress_note);

        progressTitle = findViewById(R.id.progress_title);

        saveButton = findViewById(R.id.save_note_button);

        noteInput = findViewById(R.id.note_text);

        noteShowText = findViewById(R.id.note_show);

        showLayout = findViewById(R.id.show_layout);

        editLayout = findViewById(R.id.edit_layout);

        // Defaults used when the intent carries no extras.
        imageName = "";
        showMode = 0;
        progressId = -1;

        Bundle bb = this.getIntent().getExtras();

        if (bb != null) {

            imageName = bb.getString("imgName");

            showMode = bb.getInt("show");

            // Bundle.getInt returns 0 for a missing key, so a bundle without "progressId" gives 0,
            // and saving then only closes the screen.
            progressId = bb.getInt("progressId");

        }

        boldTypeface = ResourcesCompat.getFont(this, R.font.bold);

        lightTypeface = ResourcesCompat.getFont(this, R.font.light);

        mediumTypeface = ResourcesCompat.getFont(this, R.font.medium);

        setNoteText.setTypeface(boldTypeface);

        progressTitle.setTypeface(mediumTypeface);

        noteInput.setTypeface(mediumTypeface);

        noteShowText.setTypeface(mediumTypeface);

        progressTitle.setText(imageName);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // pendingNote is updated before either branch, so the caller sees the new note
                // even when nothing is sent to the server.
                ProgressGalleryActivity.pendingNote = HtmlTextHelper.encode(noteInput.getText().toString());

                // notes without a saved progress entry are kept locally only
                if (progressId > 0) {

                    showSavingDialog();

                } else {

                    finish();
                }
            }
        });

        noteInput.setInputType(InputType.TYPE_CLASS_TEXT);

        // Multi-line text input, since only the input class is set.
        noteInput.setSingleLine(false);

        noteInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void afterTextChanged(final Editable s3) {

                try {


                    // The watcher detaches itself so that its own setText does not call it again,
                    // and it is re-attached on both paths below.
                    noteInput.removeTextChangedListener(this);


                    String temp = noteInput.getText().toString();


                    // an input that is only a single space or zero is cleared
                    if (!temp.equals("")) {


                        // For example, " " or "0" alone is cleared, while "0 kg" or " hi" is kept.
                        if (temp.length() == 1 && (temp.startsWith(" ") | temp.startsWith("0"))) {


                            noteInput.setText("");


                        }
                    }


                    noteInput.addTextChangedListener(this);

                } catch (Exception e) {


                    e.printStackTrace();


                    noteInput.addTextChangedListener(this);

                }

            }
        });


        // Read-only view: the edit button is shown, and the save button and editor are hidden.
        if (showMode == 1) {

            editButton.setVisibility(View.VISIBLE);

            saveButton.hide();

            showLayout.setVisibility(View.VISIBLE);

            editLayout.setVisibility(View.GONE);

            if (!ProgressGalleryActivity.pendingNote.equals("")) {

                // The stored note is decoded with HtmlTextHelper.format and shown in black; an
                // empty note shows the start_type placeholder in gray.
                noteShowText.setText(HtmlTextHelper.format(ProgressGalleryActivity.pendingNote));

                noteShowText.setTextColor(getResources().getColor(R.color.black));

            } else {

                noteShowText.setText(getString(R.string.start_type));

                noteShowText.setTextColor(getResources().getColor(R.color.gray));

            }

        } else {

            editButton.setVisibility(View.GONE);

            saveButton.show();

            showLayout.setVisibility(View.GONE);

            editLayout.setVisibility(View.VISIBLE);

            // Edit mode prefills the editor only when a note exists, leaving it empty otherwise.
            if (!ProgressGalleryActivity.pendingNote.equals("")) {

                noteInput.setText(HtmlTextHelper.format(ProgressGalleryActivity.pendingNote));
            }

        }


        // The editor is filled by setText, so the note watcher also runs on the decoded note. A
        // stored note that is only a space or "0" arrives empty.
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Switches to the same layout as opening in edit mode, with the editor prefilled
                // from pendingNote.
                editButton.setVisibility(View.GONE);

                saveButton.show();

                showLayout.setVisibility(View.GONE);

                editLayout.setVisibility(View.VISIBLE);

                if (!ProgressGalleryActivity.pendingNote.equals("")) {

                    noteInput.setText(HtmlTextHelper.format(ProgressGalleryActivity.pendingNote));
                }
            }
        });
    }
}
