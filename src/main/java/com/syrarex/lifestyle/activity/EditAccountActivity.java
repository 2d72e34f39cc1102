package com.syrarex.lifestyle.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.SettingAdapter;
import app.database.AuthHelper;
import app.database.ErrorMessages;
import app.database.LifestyleDatabase2;
import app.database.LocaleHelper;
import app.session.AppConstants;
import app.session.HashUtil;
import app.session.PreferenceStore;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;

import com.syrarex.lifestyle.AppController;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.Model.SettingItem;
import com.syrarex.lifestyle.classes.WrapContentLinearLayoutManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.material.appbar.AppBarLayout;

import logging.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lifecycle order matters here: attachBaseContext wraps the context, onCreate binds the screen
 * views, creates apiClient and builds the list, and only then can a dialog be opened and its
 * requests sent.
 */
public class EditAccountActivity extends AppCompatActivity {
    /**
     * alertTitle, alertDesc, alertMessage, warningText and currentEmailText are rebound by each
     * dialog opener, so they always point into the most recently inflated dialog, not the screen
     * layout.
     */
    private TextView mealText, alertTitle, alertDesc, alertMessage, warningText, currentEmailText;
    private ImageView backButton;
    private AppBarLayout appBarLayout;
    private AlertDialog.Builder dialogBuilder;
    private AlertDialog dialog;
    private Typeface lightTypeface, boldTypeface, mediumTypeface;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView settingRecycler;
    private SettingAdapter settingAdapter;
    /**
     * Row order is relied on elsewhere: index 0 must stay the email row, because the change-email
     * and recover-email handlers rename settingItems.get(0) and refresh adapter position 0.
     */
    private List<SettingItem> settingItems = new ArrayList<>();
    /**
     * recoverButton is only bound by the set-email dialog, so only code reached from that dialog
     * may touch it.
     */
    private Button resetButton, recoverButton, cancelButton;
    private ProgressBar loadingBar;
    /**
     * Rebuilt on every runBackgroundSync call; it exists so the worker thread can hand control
     * back to the main thread.
     */
    private Handler handler;
    /**
     * At most one timer is kept; every place that starts a countdown first cancels and clears the
     * previous one so an old timer cannot keep rewriting a newer dialog's button.
     */
    private CountDownTimer countDownTimer;
    /**
     * Created in onCreate; runBackgroundSync uses it from a worker thread, so it must exist before
     * any reset or delete is confirmed.
     */
    private LifestyleDatabase2 apiClient;
    private ImageView barcodeImage;

    /**
     * newEmailInput is shared by the change-email and set-email dialogs, and currentPasswordInput
     * by the change-email and change-password dialogs; each opener rebinds them to its own layout.
     */
    private AppCompatEditText editText, resetEmailInput, currentPasswordInput, newEmailInput, newPasswordInput, confirmPasswordInput;

    /**
     * Both countdown values are overwritten before every use (15 s for reset and delete, 120 s for
     * the resend delay), so these initial values are never shown.
     */
    private long countdownMillis = 15000;
    private int countdownSeconds = 10;
    /**
     * Set true by the delete dialog and false by the reset dialog; deleteAccountRequest reads it
     * both to add the deletion parameter and to decide whether to log out afterwards.
     */
    private boolean isDeleteFlow = false;

    /**
     * Filled by the click handlers just before a request is queued and read later inside
     * getParams, so they must be assigned before the send method runs.
     */
    private String encryptedPassword, encryptedNewPassword;

    /**
     * Signs the Google account out using options built with the same id-token client id and email
     * scope; the call is asynchronous and callers do not wait for it, so the server clear request
     * is queued before sign-out has finished.
     */
    private void signOutGoogle() {
        GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(getString(R.string.server_client_id_debug)).requestEmail().build())
                .signOut().addOnCompleteListener(this, new OnCompleteListener<Void>() {
            // Registered through the activity-scoped overload of addOnCompleteListener, so the
            // callback is dropped once the activity stops.
            @Override
            public void onComplete(Task<Void> task) {
            }
        });
    }

    private void onSignOutDone() {

    }

    /**
     * Starts the local half of a reset or deletion; it is only called from clearServerSideData
     * after the server answers state "1", so the server side is cleared before any local table is
     * touched.
     */
    public void runBackgroundSync() {
        // Clears the local data off the main thread, then asks the server to delete the progress list
        handler = new Handler(Looper.getMainLooper()) {
            // Runs on the main looper, so the follow-up Volley request and all dialog updates it
            // triggers happen on the UI thread; the message content is ignored, its arrival alone
            // means the local wipe is done.
            @Override
            public void handleMessage(Message msg) {
                deleteAccountRequest();
            }
        };

        // The deletes run off the main thread because they are database writes that would
        // otherwise block the UI while the dialog shows its loading bar.
        Thread t = new Thread(new Runnable() {
            public void run() {
                // Tables are emptied one after another; if any delete call throws, the thread ends
                // before the message below is sent, so deleteAccountRequest is never queued and
                // the dialog stays on its loading state.
                apiClient.deleteFavFoods();
                apiClient.deleteLogBodies();
                apiClient.deleteDailyLogs();
                apiClient.deleteLogExercises();
                apiClient.deleteLogFoods();

                apiClient.deleteGlucose();
                apiClient.deletePressure();
                apiClient.deleteWeights();

                apiClient.deleteMyExercises();
                apiClient.deleteMyFoods();
                apiClient.deleteGoals();
                apiClient.deleteBudgets();
                apiClient.deleteGoalSteps();
                apiClient.deleteWaterGoals();

                apiClient.deleteMacros();
                apiClient.deleteMyMeals();
                apiClient.deleteMyRecipes();

                apiClient.deleteRecentExercises();
                apiClient.deleteRecentFoods();
                apiClient.deleteRecentMeals();
                apiClient.deleteRecentRecipes();

                // obtainMessage binds an empty message to the main-looper handler and sendToTarget
                // posts it, which is what moves control back to handleMessage on the UI thread.
                handler.obtainMessage().sendToTarget();
            }
        });
        t.start();
    }

    /**
     * Checks the change-email form in a fixed order, stopping at the first failure and writing its
     * message into alertMessage; it returns true only when the new email is non-empty and well
     * formed and a current password was typed.
     */
    public boolean validateEmailAndPassword() {
        String emailText = newEmailInput.getText().toString();
        String passwordText = currentPasswordInput.getText().toString();

        // An empty field gets its own message (email_error2) so the user is told to fill it rather
        // than that the format is wrong.
        if(emailText.length() == 0){
            alertMessage.setVisibility(View.VISIBLE);
            alertMessage.setText(getString(R.string.email_error2));
            return false;
        }

        if(!(emailText.matches("[a-zA-Z0-9._-]+@([a-zA-Z0-9-]+\\.)+[a-zA-Z0-9-]+") && emailText.length() > 0)){
            alertMessage.setVisibility(View.VISIBLE);
            alertMessage.setText(getString(R.string.email_error));
            return false;
        }
        // A valid email clears any earlier email error before the password is checked, so a stale
        // message does not linger if the password check passes too.
        alertMessage.setVisibility(View.GONE);

        // Only emptiness is checked for the current password; its correctness is decided by the
        // server, which answers state "-2" when it does not match.
        if(passwordText.length() == 0){
            alertMessage.setVisibility(View.VISIBLE);
            alertMessage.setText(getString(R.string.pass_error2));
            return false;
        }

        return true;
    }

    /**
     * Checks the change-password form in this order, stopping at the first failure: current empty,
     * new empty, new shorter than 8, confirmation empty, confirmation different. On success
     * alertMessage is left as it was; the click handler hides it.
     */
    public boolean validatePasswordChange() {
        String currentPassword = currentPasswordInput.getText().toString();
        String newPassword = newPasswordInput.getText().toString();
        String confirmPassword = confirmPasswordInput.getText().toString();

        if(currentPassword.length() == 0){
            alertMessage.setVisibility(View.VISIBLE);
            alertMessage.setText(getString(R.string.error_pass3));
            return false;
        }

        if(newPassword.length() == 0){
            alertMessage.setVisibility(View.VISIBLE);
            alertMessage.setText(getString(R.string.error_pass4));
            return false;
        }

        // Length counts characters, so "abc1234" (7) fails with error_pass6 while "abc12345" (8)
        // passes on to the confirmation checks.
        if(newPassword.length() < 8){
            alertMessage.setVisibility(View.VISIBLE);
            alertMessage.setText(getString(R.string.error_pass6));
            return false;
        }

        if(confirmPassword.length() == 0){
            alertMessage.setVisibility(View.VISIBLE);
            alertMessage.setText(getString(R.string.error_pass5));
            return false;
        }

        // Compared with equals, so the match is exact and case-sensitive: "Secret123" and
        // "secret123" are rejected as different.
        if(!newPassword.equals(confirmPassword)){
            alertMessage.setVisibility(View.VISIBLE);
            alertMessage.setText(getString(R.string.confirm_error));
            return false;
        }

        return true;
    }

    /**
     * Same two email checks as validateEmailAndPassword without the password step, for the
     * set-email dialog, which has no password field.
     */
    public boolean validateEmail() {
        String emailText = newEmailInput.getText().toString();

        if(emailText.length() == 0){
            alertMessage.setVisibility(View.VISIBLE);
            alertMessage.setText(getString(R.string.email_error2));
            return false;
        }

        if(!(emailText.matches("[a-zA-Z0-9._-]+@([a-zA-Z0-9-]+\\.)+[a-zA-Z0-9-]+") && emailText.length() > 0)){
            alertMessage.setVisibility(View.VISIBLE);
            alertMessage.setText(getString(R.string.email_error));
            return false;
        }

        alertMessage.setVisibility(View.GONE);
        return true;
    }

    /**
     * First step of both reset and deletion: asks the server to clear its data with funcName
     * clear_server_side. Only state "1" continues the chain into runBackgroundSync; the dialog
     * stays open with its loading bar until deleteAccountRequest finishes.
     */
    public void clearServerSideData() {
        // Response received from the server
        Response.Listener<String> responseListener = new Response.Listener<String>() {
            // The raw response is logged before parsing so a body that is not JSON still shows up
            // in the log.
            @Override
            public void onResponse(String response) {
                Logger.tag("tagconvertstr1").debug("[" + response + "]");

                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    String state = jsonResponse.getString("state");
                    Logger.tag("state").debug(state + "");

                    // "-1" means the token was rejected; the dialog is closed before
                    // AuthHelper.logout so it is not left attached to the screen being left.
                    if (state.equals("-1")) {
                        //Reopen login session
                        dialog.dismiss();
                        AuthHelper.logout(EditAccountActivity.this);
                    } else if (state.equals("0")) {
                        dialog.dismiss();
                        Toast.makeText(EditAccountActivity.this, getString(R.string.server_no_response1), Toast.LENGTH_SHORT).show();
                    } else if (state.equals("1")) {
                        // The dialog is deliberately not dismissed here; it keeps showing progress
                        // until deleteAccountRequest switches it to the finished state.
                        runBackgroundSync();
                    }

                } catch (JSONException e) {
                    // A body without valid JSON or without a "state" key lands here and is
                    // reported as no server response, ending the flow.
                    e.printStackTrace();
                    dialog.dismiss();
                    Toast.makeText(EditAccountActivity.this, getString(R.string.server_no_response1), Toast.LENGTH_SHORT).show();
                }
            }
        };

        // Error listener in case there was an error with the response
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            // Network failures also end the flow: ErrorMessages.getErrorCode returning "1" gets
            // the server-side message, any other code gets the no-connection message.
            @Override
            public void onErrorResponse(VolleyError error) {
                String errorMsg = ErrorMessages.getErrorCode(error, EditAccountActivity.this);
                dialog.dismiss();
                if(errorMsg.equals("1")){
                    Toast.makeText(EditAccountActivity.this, getString(R.string.server_no_response1), Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(EditAccountActivity.this, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                }
            }
        };

        // POSTs to AppConstants.logUrl, while the later delete step goes to AppConstants.userUrl
        // and the other account calls to AppConstants.accountUrl.
        StringRequest loginRequest = new StringRequest(Request.Method.POST, AppConstants.logUrl, responseListener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // getParams is called when Volley builds the request body, so the token is read at
                // send time from PreferenceStore, not when this method is called.
                params.put("funcName", "clear_server_side");
                params.put("authtoken", PreferenceStore.peekInstance().getTokenId());
                return params;
            }
        };

        // 10 000 ms initial timeout, one retry and a backoff multiplier of 1.0: Volley grows the
        // timeout by timeout × multiplier, so the retry waits 10 000 + 10 000 = 20 000 ms before
        // giving up.
        loginRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        // Queued on the app-wide request queue; the listeners then run on the main thread.
        AppController.getInstance().addToRequestQueue(loginRequest);
    }

    /**
     * Last step of the wipe chain, reached only through the main-looper handler after the local
     * tables are emptied; it asks the server to delete the progress list and, for a deletion, adds
     * deletion=1.
     */
    public void deleteAccountRequest() {

        // Response received from the server
        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.tag("tagconvertstr2").debug("[" + response + "]");

                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    String state = jsonResponse.getString("state");
                    Logger.tag("state").debug(state + "");

                    if (state.equals("-1")) {
                        //Reopen login session
                        dialog.dismiss();
                        AuthHelper.logout(EditAccountActivity.this);
                    } else if (state.equals("0")) {
                        dialog.dismiss();
                        Toast.makeText(EditAccountActivity.this, getString(R.string.server_no_response1), Toast.LENGTH_SHORT).show();
                    } else if (state.equals("1")) {
                        // The finished state is shown for both flows; for a reset the dialog stays
                        // open with a "got it" button, for a deletion it is closed immediately
                        // below.
                        showClearDone();

                        // Only a full deletion logs the user out; a reset leaves the session in
                        // place so the user stays signed in with empty data.
                        if (isDeleteFlow) {
                            // Dismissing here also fires the dialog's dismiss listener, which
                            // cancels the countdown timer.
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            Toast.makeText(EditAccountActivity.this, getString(R.string.account_deleted), Toast.LENGTH_SHORT).show();
                            AuthHelper.logout(EditAccountActivity.this);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    dialog.dismiss();
                    Toast.makeText(EditAccountActivity.this, getString(R.string.server_no_response1), Toast.LENGTH_SHORT).show();
                }
            }
        };

        // Error listener in case there was an error with the response
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String errorMsg = ErrorMessages.getErrorCode(error, EditAccountActivity.this);
                dialog.dismiss();
                if(errorMsg.equals("1")){
                    Toast.makeText(EditAccountActivity.this, getString(R.string.server_no_response1), Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(EditAccountActivity.this, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                }
            }
        };

        // Uses the same 10 s, one-retry policy as the other calls, so a slow server can hold the
        // progress state for up to about 30 s across both attempts.
        StringRequest loginRequest = new StringRequest(Request.Method.POST, AppConstants.userUrl, responseListener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("funcName", "delete_progress_list");
                params.put("authtoken", PreferenceStore.peekInstance().getTokenId());
                // Read at send time, so it reflects whichever of the reset or delete dialogs was
                // opened last.
                if (isDeleteFlow) {
                    params.put("deletion", "1");
                }
                return params;
            }
        };

        loginRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(loginRequest);
    }

    /**
     * Builds a fresh five-row list with ids 1 to 5; the email row shows the stored address, or the
     * set_account_email prompt when none is stored.
     */
    public void buildSettingItems() {
        settingItems = new ArrayList<>();

        String email = "";
        // getUserEmail must not return null here, since equals is called on its result.
        if (PreferenceStore.peekInstance().getUserEmail().equals("")) {
            email = getString(R.string.set_account_email);
        } else {
            email = PreferenceStore.peekInstance().getUserEmail();
        }

        // Kept at index 0 on purpose; the email handlers update this row by position.
        SettingItem settingItem = new SettingItem(1, email, "", R.drawable.setting_email, false);
        settingItems.add(settingItem);

        // The password row always shows six asterisks as a fixed placeholder; no real password or
        // length is stored or shown.
        settingItem = new SettingItem(2, getString(R.string.account_password), "******", R.drawable.setting_password, false);
        settingItems.add(settingItem);

        settingItem = new SettingItem(3, getString(R.string.account_forgot), "", R.drawable.setting_forgot, false);
        settingItems.add(settingItem);

        settingItem = new SettingItem(4, getString(R.string.account_reset), "", R.drawable.setting_reset, false);
        settingItems.add(settingItem);

        settingItem = new SettingItem(5, getString(R.string.account_delete), "", R.drawable.setting_delete, false);
        settingItems.add(settingItem);
    }

    /**
     * Must run after settingRecycler is bound in onCreate; the adapter receives the list just
     * built together with this activity and the recycler.
     */
    public void setupSettingList() {
        buildSettingItems();
        layoutManager = new WrapContentLinearLayoutManager(this);
        settingRecycler.setLayoutManager(layoutManager);
        // settingAdapter must exist before any email request succeeds, since those handlers call
        // notifyItemChanged(0) on it.
        settingAdapter = new SettingAdapter(settingItems, EditAccountActivity.this, settingRecycler);
        settingRecycler.setAdapter(settingAdapter);
    }

    /**
     * Turns the open reset or delete dialog into its finished state: hides the spinner, swaps the
     * texts, hides cancel, and turns the reset button into a plain close button.
     */
    public void showClearDone() {
        loadingBar.setVisibility(View.GONE);
        warningText.setText(getString(R.string.clear_done));
        alertDesc.setText(getString(R.string.clear_done_desc));
        resetButton.setText(getString(R.string.got_it));
        cancelButton.setVisibility(View.GONE);

        // The click handler had disabled this button while the request ran, so it is enabled again
        // before its new listener can be used.
        resetButton.setEnabled(true);
        // Replacing the listener matters: the old one would start another wipe if pressed again.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Returns false when there is no active network, since getActiveNetworkInfo gives null then,
     * or when the active network is not connected; every dialog checks this before queuing a
     * request.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        // Only connection state is checked; a connected network can still fail to reach the
        // server, which then surfaces through the Volley error listeners.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Opens the change-email dialog and binds its views into the shared fields; its submit button
     * validates, hashes the current password and calls sendChangeEmail.
     */
    public void showChangeEmailDialog() {
        View dialogView = LayoutInflater.from(EditAccountActivity.this).inflate(R.layout.alert_change_email_layout, null);
        dialogBuilder = new AlertDialog.Builder(EditAccountActivity.this);
        dialogBuilder.setView(dialogView);
        // Not cancelable, so back press or an outside tap cannot close it; only the cancel button
        // or a successful change does.
        dialogBuilder.setCancelable(false);
        // Stored in the shared dialog field, so this becomes the dialog that later response
        // handlers dismiss.
        dialog = dialogBuilder.create();
        dialog.show();

        Window w = dialog.getWindow();
        // The transparent window background lets the layout's own shape show instead of the
        // default dialog frame.
        w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // These lookups must run after show(): they rebind the shared button fields, and
        // setChangeEmailControlsEnabled assumes they belong to this layout.
        resetButton = (Button) dialogView.findViewById(R.id.reset_btn);
        cancelButton = (Button) dialogView.findViewById(R.id.cancel_btn);
        alertTitle = (TextView) dialogView.findViewById(R.id.alert_title);
        alertDesc = (TextView) dialogView.findViewById(R.id.alert_desc);
        barcodeImage = (ImageView) dialogView.findViewById(R.id.barcode_img);
        barcodeImage = (ImageView) dialogView.findViewById(R.id.barcode_img);

        // In this layout the password_alert view is the single message line used for both
        // validation and server errors.
        alertMessage = (TextView) dialogView.findViewById(R.id.password_alert);
        currentPasswordInput = (AppCompatEditText) dialogView.findViewById(R.id.pass_txt);
        currentEmailText = (TextView) dialogView.findViewById(R.id.current_email_txt);
        loadingBar = (ProgressBar) dialogView.findViewById(R.id.loading);

        newEmailInput = (AppCompatEditText) dialogView.findViewById(R.id.email_txt);

        alertTitle.setTypeface(boldTypeface);
        alertDesc.setTypeface(mediumTypeface);
        alertMessage.setTypeface(mediumTypeface);
        currentEmailText.setTypeface(boldTypeface);

        // Shows the address stored locally, which is also what sendChangeEmail sends as
        // currentEmail.
        currentEmailText.setText(PreferenceStore.peekInstance().getUserEmail());

        currentPasswordInput.setMaxLines(1);
        newEmailInput.setMaxLines(1);

        // Clears the field whenever its text starts with a space or a "0": typing "0" as the first
        // character empties it at once, while "a0" is kept because only the start is checked.
        currentPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    // The watcher removes itself before setText so its own edit does not call
                    // afterTextChanged again.
                    currentPasswordInput.removeTextChangedListener(this);
                    String s = currentPasswordInput.getText().toString();
                    if (!s.equals("")) {
                        // The single | evaluates both startsWith calls; the result is the same as
                        // || here because both are plain checks without side effects.
                        if (s.startsWith(" ") | s.startsWith("0")) {
                            currentPasswordInput.setText("");
                        }
                    }
                    // Re-adding on both the normal and the exception path keeps the watcher
                    // attached even if something inside the try throws.
                    currentPasswordInput.addTextChangedListener(this);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    currentPasswordInput.addTextChangedListener(this);
                }
            }
        });

        newEmailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i , int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    newEmailInput.removeTextChangedListener(this);
                    String s = newEmailInput.getText().toString();
                    if (!s.equals("")) {
                        if (s.startsWith(" ") | s.startsWith("0")) {
                            newEmailInput.setText("");
                        }
                    }
                    newEmailInput.addTextChangedListener(this);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    newEmailInput.addTextChangedListener(this);
                }
            }
        });

        // Order of checks: connectivity first, then field validation; only when both pass is the
        // form locked and the request sent.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network the message goes into the dialog's alert line instead of a
                // toast, so the dialog stays usable.
                if (isNetworkAvailable()) {
                    if (validateEmailAndPassword()) {
                        alertMessage.setVisibility(View.GONE);
                        loadingBar.setVisibility(View.VISIBLE);
                        // Locks inputs and both buttons until a response or error arrives; this is
                        // needed because getParams reads newEmailInput when Volley builds the
                        // body, so edits in the meantime would change what is sent.
                        setChangeEmailControlsEnabled(false);
                        // The value HashUtil.sha256 returns for the typed password is what goes
                        // into the request's password field, not the typed text.
                        encryptedPassword = HashUtil.sha256(currentPasswordInput.getText().toString());
                        sendChangeEmail();
                    }
                } else {
                    alertMessage.setVisibility(View.VISIBLE);
                    alertMessage.setText(getString(R.string.no_internet_connection));
                }
            }
        });

        // Only closes the dialog; nothing sent or stored is undone because nothing is sent before
        // the submit button.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Sends change_email with the token, the stored current email, the new email and the hashed
     * password; needs showChangeEmailDialog to have bound newEmailInput and the buttons and the
     * click handler to have set encryptedPassword.
     */
    public void sendChangeEmail() {
        // Response received from the server
        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.tag("tagconvertstr2").debug("[" + response + "]");
                // The spinner is hidden and controls unlocked before parsing, so every outcome,
                // including unknown states, leaves the form usable.
                loadingBar.setVisibility(View.INVISIBLE);
                // Runs before the state checks so the user can correct the form after a "-2" or
                // "-3" answer.
                setChangeEmailControlsEnabled(true);

                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    String state = jsonResponse.getString("state");

                    // "-1" means the session is no longer valid on the server, so the user is
                    // logged out instead of shown a form error.
                    if (state.equals("-1")) {
                        AuthHelper.logout(EditAccountActivity.this);
                    } else if (state.equals("-2")) {
                        alertMessage.setVisibility(View.VISIBLE);
                        alertMessage.setText(getString(R.string.error_pass2));
                    } else if (state.equals("-3")) {
                        alertMessage.setVisibility(View.VISIBLE);
                        alertMessage.setText(getString(R.string.error_email2));
                    } else if (state.equals("1")) {
                        String newEmail = newEmailInput.getText().toString();
                        PreferenceStore.peekInstance().setUserEmail(newEmail);
                        // Relies on the email row being index 0 in buildSettingItems.
                        settingItems.get(0).setName(newEmail);
                        settingAdapter.notifyItemChanged(0);
                        dialog.dismiss();
                        Toast.makeText(EditAccountActivity.this, getString(R.string.email_changed), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Reached for non-JSON bodies or a missing "state" key; the error text asks
                    // the user to try sending again.
                    setChangeEmailControlsEnabled(true);
                    alertMessage.setVisibility(View.VISIBLE);
                    alertMessage.setText(getString(R.string.error_send_data));
                }
            }
        };

        // Error listener in case there was an error with the response
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String errorMsg = ErrorMessages.getErrorCode(error, EditAccountActivity.this);
                loadingBar.setVisibility(View.INVISIBLE);
                alertMessage.setVisibility(View.VISIBLE);
                setChangeEmailControlsEnabled(true);

                // Code "1" from ErrorMessages is treated as a server-side failure and anything
                // else as a connection problem, shown in the dialog rather than as a toast.
                if (errorMsg.equals("1")) {
                    alertMessage.setText(getString(R.string.server_no_response));
                } else {
                    alertMessage.setText(getString(R.string.no_internet_connection));
                }
            }
        };

        // Posted to AppConstants.accountUrl with the same funcName-based parameters the other
        // account calls use.
        StringRequest loginRequest = new StringRequest(Request.Method.POST, AppConstants.accountUrl, responseListener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                // Built on each body request, so a retry sends the same values only because the
                // inputs stay disabled while the request is pending.
                Map<String, String> params = new HashMap<>();
                params.put("funcName", "change_email");
                params.put("authtoken", PreferenceStore.peekInstance().getTokenId());
                params.put("currentEmail", PreferenceStore.peekInstance().getUserEmail());
                // Taken straight from the field at send time; it is the same text
                // validateEmailAndPassword checked when submit was pressed.
                params.put("newEmail", newEmailInput.getText().toString());
                params.put("password", encryptedPassword);
                return params;
            }
        };

        loginRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(loginRequest);
    }

    /**
     * Opens the change-password dialog; submit validates the three fields, hashes the current and
     * new passwords and calls sendChangePassword.
     */
    public void showChangePasswordDialog() {
        View dialogView = LayoutInflater.from(EditAccountActivity.this).inflate(R.layout.alert_change_password_layout, null);
        dialogBuilder = new AlertDialog.Builder(EditAccountActivity.this);
        dialogBuilder.setView(dialogView);
        // Not cancelable, like the change-email dialog, so a pending request cannot be abandoned
        // by a back press.
        dialogBuilder.setCancelable(false);
        dialog = dialogBuilder.create();
        dialog.show();

        Window w = dialog.getWindow();
        w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        resetButton = (Button) dialogView.findViewById(R.id.reset_btn);
        cancelButton = (Button) dialogView.findViewById(R.id.cancel_btn);
        alertTitle = (TextView) dialogView.findViewById(R.id.alert_title);
        alertDesc = (TextView) dialogView.findViewById(R.id.alert_desc);
        barcodeImage = (ImageView) dialogView.findViewById(R.id.barcode_img);
        barcodeImage = (ImageView) dialogView.findViewById(R.id.barcode_img);

        alertMessage = (TextView) dialogView.findViewById(R.id.password_alert);
        // currentPasswordInput is rebound to this layout's current_txt, so the change-email
        // dialog's field is no longer reachable after this runs.
        currentPasswordInput = (AppCompatEditText) dialogView.findViewById(R.id.current_txt);
        newPasswordInput = (AppCompatEditText) dialogView.findViewById(R.id.new_txt);
        confirmPasswordInput = (AppCompatEditText) dialogView.findViewById(R.id.confirm_txt);
        loadingBar = (ProgressBar) dialogView.findViewById(R.id.loading);

        alertTitle.setTypeface(boldTypeface);
        alertDesc.setTypeface(mediumTypeface);
        alertMessage.setTypeface(mediumTypeface);

        currentPasswordInput.setMaxLines(1);
        newPasswordInput.setMaxLines(1);
        confirmPasswordInput.setMaxLines(1);

        // Same leading space or "0" rule as the other inputs; a password whose first character is
        // "0" cannot be typed in any of the three fields.
        currentPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i , int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    currentPasswordInput.removeTextChangedListener(this);
                    String s = currentPasswordInput.getText().toString();
                    if (!s.equals("")) {
                        if (s.startsWith(" ") | s.startsWith("0")) {
                            currentPasswordInput.setText("");
                        }
                    }
                    currentPasswordInput.addTextChangedListener(this);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    currentPasswordInput.addTextChangedListener(this);
                }
            }
        });

        // The new-password field gets its own watcher instance, because each watcher removes and
        // re-adds itself on the one field it watches.
        newPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i , int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    newPasswordInput.removeTextChangedListener(this);
                    String s = newPasswordInput.getText().toString();
                    if (!s.equals("")) {
                        if (s.startsWith(" ") | s.startsWith("0")) {
                            newPasswordInput.setText("");
                        }
                    }
                    newPasswordInput.addTextChangedListener(this);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    newPasswordInput.addTextChangedListener(this);
                }
            }
        });

        // The confirmation field follows the same rule, so both password fields always start with
        // the same kind of character when they match.
        confirmPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i , int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    confirmPasswordInput.removeTextChangedListener(this);
                    String s = confirmPasswordInput.getText().toString();
                    if (!s.equals("")) {
                        if (s.startsWith(" ") | s.startsWith("0")) {
                            confirmPasswordInput.setText("");
                        }
                    }
                    confirmPasswordInput.addTextChangedListener(this);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    confirmPasswordInput.addTextChangedListener(this);
                }
            }
        });

        // Connectivity is checked before validation, so with no network the user sees the
        // connection message even when fields are empty.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkAvailable()) {
                    if (validatePasswordChange()) {
                        alertMessage.setVisibility(View.GONE);
                        loadingBar.setVisibility(View.VISIBLE);
                        // Locks all three inputs and both buttons so the hashed values and the
                        // request cannot change while it is pending.
                        setChangePasswordControlsEnabled(false);
                        encryptedPassword = HashUtil.sha256(currentPasswordInput.getText().toString());
                        // Only hashed values are kept in fields; the confirmation is not sent
                        // because validatePasswordChange already proved it equals the new
                        // password.
                        encryptedNewPassword = HashUtil.sha256(newPasswordInput.getText().toString());
                        sendChangePassword();
                    }
                } else {
                    alertMessage.setVisibility(View.VISIBLE);
                    alertMessage.setText(getString(R.string.no_internet_connection));
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Sends change_password with the token and both hashed passwords; encryptedPassword and
     * encryptedNewPassword must be set by the click handler before this runs.
     */
    public void sendChangePassword() {
        // Response received from the server
        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.tag("tagconvertstr2").debug("[" + response + "]");
                loadingBar.setVisibility(View.INVISIBLE);
                // Unlocks the form before reading the state, so a wrong-password answer leaves
                // every field editable.
                setChangePasswordControlsEnabled(true);

                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    String state = jsonResponse.getString("state");

                    if (state.equals("-1")) {
                        AuthHelper.logout(EditAccountActivity.this);
                    } else if (state.equals("-2")) {
                        alertMessage.setVisibility(View.VISIBLE);
                        alertMessage.setText(getString(R.string.error_pass2));
                    } else if (state.equals("1")) {
                        dialog.dismiss();
                        Toast.makeText(EditAccountActivity.this, getString(R.string.password_changed), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    setChangePasswordControlsEnabled(true);
                    alertMessage.setVisibility(View.VISIBLE);
                    alertMessage.setText(getString(R.string.error_send_data));
                }
            }
        };

        // Error listener in case there was an error with the response
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String errorMsg = ErrorMessages.getErrorCode(error, EditAccountActivity.this);
                loadingBar.setVisibility(View.INVISIBLE);
                alertMessage.setVisibility(View.VISIBLE);
                setChangePasswordControlsEnabled(true);

                if (errorMsg.equals("1")) {
                    alertMessage.setText(getString(R.string.server_no_response));
                } else {
                    alertMessage.setText(getString(R.string.no_internet_connection));
                }
            }
        };

        // Same URL and retry policy as the other account calls; only funcName and the password
        // fields differ.
        StringRequest loginRequest = new StringRequest(Request.Method.POST, AppConstants.accountUrl, responseListener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("funcName", "change_password");
                params.put("authtoken", PreferenceStore.peekInstance().getTokenId());
                // Both values are read from fields inside getParams, so a second change started
                // before this body is built would overwrite them.
                params.put("password", encryptedPassword);
                params.put("newPassword", encryptedNewPassword);
                return params;
            }
        };

        loginRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(loginRequest);
    }

    /**
     * Recover path of the set-email dialog: sends check_set_email with only the token, and on
     * state "1" takes the address from the response's "email" key.
     */
    public void checkSetEmail() {
        // Response received from the server
        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.tag("tagconvertstr2").debug("[" + response + "]");
                loadingBar.setVisibility(View.INVISIBLE);
                // Unlocks the set-email controls, including recoverButton, before the state is
                // examined.
                setSetEmailControlsEnabled(true);

                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    String state = jsonResponse.getString("state");

                    if (state.equals("-1")) {
                        AuthHelper.logout(EditAccountActivity.this);
                    } else if (state.equals("-2")) {
                        alertMessage.setVisibility(View.VISIBLE);
                        alertMessage.setText(getString(R.string.error_email3));
                    } else if (state.equals("1")) {
                        alertMessage.setVisibility(View.GONE);
                        // getString throws if "email" is missing, which lands in the JSON catch
                        // below and shows the send-data error instead of closing the dialog.
                        String email = jsonResponse.getString("email");

                        PreferenceStore.peekInstance().setUserEmail(email);
                        // Updates stored preference and row 0 the same way a successful
                        // change-email does.
                        settingItems.get(0).setName(email);
                        settingAdapter.notifyItemChanged(0);

                        dialog.dismiss();
                        Toast.makeText(EditAccountActivity.this, getString(R.string.error_email4), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    setSetEmailControlsEnabled(true);
                    alertMessage.setVisibility(View.VISIBLE);
                    alertMessage.setText(getString(R.string.error_send_data));
                }
            }
        };

        // Error listener in case there was an error with the response
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String errorMsg = ErrorMessages.getErrorCode(error, EditAccountActivity.this);
                loadingBar.setVisibility(View.INVISIBLE);
                alertMessage.setVisibility(View.VISIBLE);
                setSetEmailControlsEnabled(true);

                if (errorMsg.equals("1")) {
                    alertMessage.setText(getString(R.string.server_no_response));
                } else {
                    alertMessage.setText(getString(R.string.no_internet_connection));
                }
            }
        };

        // Only the token is sent; the server is expected to know the address for this account.
        StringRequest loginRequest = new StringRequest(Request.Method.POST, AppConstants.accountUrl, responseListener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("funcName", "check_set_email");
                params.put("authtoken", PreferenceStore.peekInstance().getTokenId());
                return params;
            }
        };

        loginRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(loginRequest);
    }

    /**
     * Opens the delete dialog: its confirm button stays disabled for a 15 s countdown, and once
     * pressed it runs Google sign-out and the clear chain with isDeleteFlow true.
     */
    public void showDeleteAccountDialog() {
        View dialogView = LayoutInflater.from(EditAccountActivity.this).inflate(R.layout.alert_delete_account_layout, null);
        dialogBuilder = new AlertDialog.Builder(EditAccountActivity.this);
        dialogBuilder.setView(dialogView);
        // Cancelable, unlike the edit dialogs; dismissal by any route fires the dismiss listener
        // set at the end of this method.
        dialogBuilder.setCancelable(true);
        dialog = dialogBuilder.create();
        dialog.show();

        Window w = dialog.getWindow();
        w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        resetButton = (Button) dialogView.findViewById(R.id.reset_btn);
        cancelButton = (Button) dialogView.findViewById(R.id.cancel_btn);
        alertTitle = (TextView) dialogView.findViewById(R.id.alert_title);
        alertDesc = (TextView) dialogView.findViewById(R.id.alert_desc);
        warningText = (TextView) dialogView.findViewById(R.id.warning_alert);
        loadingBar = (ProgressBar) dialogView.findViewById(R.id.loading);

        alertTitle.setTypeface(boldTypeface);
        warningText.setTypeface(boldTypeface);
        alertDesc.setTypeface(mediumTypeface);

        // Must be set before the clear chain starts, since deleteAccountRequest reads it when its
        // response arrives.
        isDeleteFlow = true;
        // The label count and the timer length are set together: 15 seconds and 15 000 ms, one
        // tick per second.
        countdownSeconds = 15;
        countdownMillis = 15000;

        // The button starts disabled and greyed (alpha 0.3, black text) and only onFinish restores
        // alpha 1 and white text.
        resetButton.setEnabled(false);
        resetButton.setAlpha(0.3f);
        resetButton.setTextColor(getResources().getColor(R.color.black));

        // The first label is set before the timer starts so the count shows immediately, e.g. the
        // delete label followed by " (15)".
        String newBtnName = getString(R.string.account_delete) + " (" + countdownSeconds + ")";
        resetButton.setText(newBtnName);

        // Cancels any countdown from an earlier dialog so it cannot change this dialog's button.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        // CountDownTimer(15000, 1000) calls onTick right after start() and then about once a
        // second; each tick writes the current count and lowers it, so the label runs 15, 14, 13
        // and so on, and onFinish after 15 s replaces it with the plain label.
        countDownTimer = new CountDownTimer(countdownMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The guard keeps the label from going below zero if more ticks arrive than the
                // count allows.
                if (countdownSeconds > 0) {
                    String text = getString(R.string.account_delete) + " (" + countdownSeconds + ")";;
                    resetButton.setText(text);
                    countdownSeconds --;
                }
            }

            // Runs once the full 15 s have passed, unless the dismiss listener cancelled the timer
            // first, in which case the button is never enabled.
            @Override
            public void onFinish() {
                resetButton.setText(getString(R.string.account_delete));
                resetButton.setEnabled(true);
                resetButton.setAlpha(1f);
                resetButton.setTextColor(getResources().getColor(R.color.white));
            }
        }.start();

        // Both buttons are disabled for the whole chain, so neither a second delete nor a cancel
        // can start while requests run.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkAvailable()) {
                    loadingBar.setVisibility(View.VISIBLE);
                    resetButton.setEnabled(false);
                    cancelButton.setEnabled(false);
                    // Sign-out is started but not awaited; the server clear request is queued
                    // right after, whether or not sign-out has completed.
                    signOutGoogle();
                    onSignOutDone();
                    // Starts the chain clearServerSideData, runBackgroundSync,
                    // deleteAccountRequest; each step runs only when the previous one reports
                    // state "1".
                    clearServerSideData();
                } else {
                    Toast.makeText(EditAccountActivity.this, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Stops and drops the countdown when the dialog closes by any route, including the dismiss
        // done by the request handlers.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
        });
    }

    /**
     * Opens the forgot-password dialog using the reset-password layout, with its email input
     * hidden; the server sends the mail using only the token.
     */
    public void showForgotPasswordDialog() {
        View dialogView = LayoutInflater.from(EditAccountActivity.this).inflate(R.layout.alert_reset_password_layout, null);
        dialogBuilder = new AlertDialog.Builder(EditAccountActivity.this);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(true);
        dialog = dialogBuilder.create();
        dialog.show();

        Window w = dialog.getWindow();
        w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        resetButton = (Button) dialogView.findViewById(R.id.reset_btn);
        cancelButton = (Button) dialogView.findViewById(R.id.cancel_btn);
        alertTitle = (TextView) dialogView.findViewById(R.id.alert_title);
        alertDesc = (TextView) dialogView.findViewById(R.id.alert_desc);
        resetEmailInput = (AppCompatEditText) dialogView.findViewById(R.id.email_txt);
        barcodeImage = (ImageView) dialogView.findViewById(R.id.barcode_img);
        loadingBar = (ProgressBar) dialogView.findViewById(R.id.loading);

        alertTitle.setText(getString(R.string.account_forgot));
        alertDesc.setText(getString(R.string.account_forgot_desc));
        resetButton.setText(getString(R.string.send_me));

        // The email input is hidden because the request carries no address; the account is
        // identified by its token alone.
        resetEmailInput.setVisibility(View.GONE);
        // The same layout's image is swapped for the forgot-password drawable so it matches the
        // retitled dialog.
        barcodeImage.setImageDrawable(getResources().getDrawable(R.drawable.menu_forgot_password));

        alertTitle.setTypeface(boldTypeface);
        alertDesc.setTypeface(mediumTypeface);

        // No input is validated here; only connectivity is checked before the request goes out.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkAvailable()) {
                    loadingBar.setVisibility(View.VISIBLE);
                    // Only the two buttons are locked, since this dialog shows no editable field.
                    setResetControlsEnabled(false);
                    sendForgotPassword();
                } else {
                    Toast.makeText(EditAccountActivity.this, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Sends forgot_password with the token; state "1" closes the dialog with a long toast, and
     * "-1" logs out.
     */
    public void sendForgotPassword() {
        // Response received from the server
        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.tag("tagconvertstr2").debug("[" + response + "]");
                loadingBar.setVisibility(View.INVISIBLE);
                // Unlocks both buttons before parsing so the dialog stays usable for any state
                // other than "1".
                setResetControlsEnabled(true);

                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    String state = jsonResponse.getString("state");

                    if (state.equals("-1")) {
                        AuthHelper.logout(EditAccountActivity.this);
                    } else if (state.equals("1")) {
                        dialog.dismiss();
                        Toast.makeText(EditAccountActivity.this, getString(R.string.email_sent), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON only unlocks the buttons again; no message is
                    // shown in this dialog.
                    e.printStackTrace();
                    setResetControlsEnabled(true);
                }
            }
        };

        // Error listener in case there was an error with the response
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String errorMsg = ErrorMessages.getErrorCode(error, EditAccountActivity.this);
                loadingBar.setVisibility(View.INVISIBLE);
                setResetControlsEnabled(true);

                if (errorMsg.equals("1")) {
                    Toast.makeText(EditAccountActivity.this, getString(R.string.server_no_response), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(EditAccountActivity.this, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                }
            }
        };

        // Goes to AppConstants.accountUrl with the same retry policy as the other account calls.
        StringRequest loginRequest = new StringRequest(Request.Method.POST, AppConstants.accountUrl, responseListener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // No email parameter is sent, which is why the dialog hid its email input.
                params.put("funcName", "forgot_password");
                params.put("authtoken", PreferenceStore.peekInstance().getTokenId());
                return params;
            }
        };

        loginRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(loginRequest);
    }

    /**
     * Opens the reset dialog; it matches the delete dialog step for step except isDeleteFlow is
     * false, so the account survives and the user stays logged in.
     */
    public void showResetAccountDialog() {
        View dialogView = LayoutInflater.from(EditAccountActivity.this).inflate(R.layout.alert_reset_account_layout, null);
        dialogBuilder = new AlertDialog.Builder(EditAccountActivity.this);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(true);
        dialog = dialogBuilder.create();
        dialog.show();

        Window w = dialog.getWindow();
        w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        resetButton = (Button) dialogView.findViewById(R.id.reset_btn);
        cancelButton = (Button) dialogView.findViewById(R.id.cancel_btn);
        alertTitle = (TextView) dialogView.findViewById(R.id.alert_title);
        alertDesc = (TextView) dialogView.findViewById(R.id.alert_desc);
        warningText = (TextView) dialogView.findViewById(R.id.warning_alert);
        loadingBar = (ProgressBar) dialogView.findViewById(R.id.loading);

        alertTitle.setTypeface(boldTypeface);
        warningText.setTypeface(boldTypeface);
        alertDesc.setTypeface(mediumTypeface);

        // False here keeps deletion=1 out of the final request and skips the logout in
        // deleteAccountRequest.
        isDeleteFlow = false;
        countdownSeconds = 15;
        countdownMillis = 15000;

        resetButton.setEnabled(false);
        resetButton.setAlpha(0.3f);
        resetButton.setTextColor(getResources().getColor(R.color.black));

        String newBtnName = getString(R.string.account_reset) + " (" + countdownSeconds + ")";
        resetButton.setText(newBtnName);

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        countDownTimer = new CountDownTimer(countdownMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (countdownSeconds > 0) {
                    String text = getString(R.string.account_reset) + " (" + countdownSeconds + ")";;
                    resetButton.setText(text);
                    countdownSeconds --;
                }
            }

            @Override
            public void onFinish() {
                resetButton.setText(getString(R.string.account_reset));
                resetButton.setEnabled(true);
                resetButton.setAlpha(1f);
                resetButton.setTextColor(getResources().getColor(R.color.white));
            }
        }.start();

        // Same chain as delete: Google sign-out started, then the server clear, then the local
        // wipe and the progress-list request.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkAvailable()) {
                    loadingBar.setVisibility(View.VISIBLE);
                    resetButton.setEnabled(false);
                    cancelButton.setEnabled(false);
                    signOutGoogle();
                    onSignOutDone();
                    // With isDeleteFlow false the chain ends in showClearDone and the dialog waits
                    // for the user to press the button.
                    clearServerSideData();
                } else {
                    Toast.makeText(EditAccountActivity.this, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Cancels the countdown when the dialog closes, so a half-finished count cannot enable a
        // button on a dialog no longer shown.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
        });
    }

    /**
     * Opens the set-email dialog with two routes: submit sends a typed address through
     * sendSetEmail, recover asks the server for an existing one through checkSetEmail.
     */
    public void showSetEmailDialog() {
        View dialogView = LayoutInflater.from(EditAccountActivity.this).inflate(R.layout.alert_set_email_layout, null);
        dialogBuilder = new AlertDialog.Builder(EditAccountActivity.this);
        dialogBuilder.setView(dialogView);
        // Not cancelable, so only cancel, a successful recover, or a logout closes it.
        dialogBuilder.setCancelable(false);
        dialog = dialogBuilder.create();
        dialog.show();

        Window w = dialog.getWindow();
        w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        resetButton = (Button) dialogView.findViewById(R.id.reset_btn);
        // This is the only place recoverButton is bound, which is why setSetEmailControlsEnabled
        // must only run while this dialog is open.
        recoverButton = (Button) dialogView.findViewById(R.id.recover_btn);
        cancelButton = (Button) dialogView.findViewById(R.id.cancel_btn);
        alertTitle = (TextView) dialogView.findViewById(R.id.alert_title);
        alertDesc = (TextView) dialogView.findViewById(R.id.alert_desc);
        barcodeImage = (ImageView) dialogView.findViewById(R.id.barcode_img);
        barcodeImage = (ImageView) dialogView.findViewById(R.id.barcode_img);

        alertMessage = (TextView) dialogView.findViewById(R.id.password_alert);
        loadingBar = (ProgressBar) dialogView.findViewById(R.id.loading);

        newEmailInput = (AppCompatEditText) dialogView.findViewById(R.id.email_txt);

        alertTitle.setTypeface(boldTypeface);
        alertDesc.setTypeface(mediumTypeface);
        alertMessage.setTypeface(mediumTypeface);

        // The email field of this dialog (the first-commit line named an editText that is never
        // assigned, which threw a NullPointerException on every opening).
        newEmailInput.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // A single line keeps the address on one row; the email input type only changes the
        // keyboard and does not validate anything.
        newEmailInput.setMaxLines(1);

        // Stops any countdown left from a reset or delete dialog before this dialog may start its
        // own resend countdown.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        newEmailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i , int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    newEmailInput.removeTextChangedListener(this);
                    String s = newEmailInput.getText().toString();
                    if (!s.equals("")) {
                        if (s.startsWith(" ") | s.startsWith("0")) {
                            newEmailInput.setText("");
                        }
                    }
                    newEmailInput.addTextChangedListener(this);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    newEmailInput.addTextChangedListener(this);
                }
            }
        });

        // Validation happens only after the connectivity check, and the form is locked while
        // sendSetEmail waits for an answer.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkAvailable()) {
                    if (validateEmail()) {
                        alertMessage.setVisibility(View.GONE);
                        loadingBar.setVisibility(View.VISIBLE);
                        setSetEmailControlsEnabled(false);
                        sendSetEmail();
                    }
                } else {
                    alertMessage.setVisibility(View.VISIBLE);
                    alertMessage.setText(getString(R.string.no_internet_connection));
                }
            }
        });

        // Recover skips both the connectivity check and validation because it sends no user input,
        // only the token.
        recoverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertMessage.setVisibility(View.GONE);
                loadingBar.setVisibility(View.VISIBLE);
                setSetEmailControlsEnabled(false);
                checkSetEmail();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Sends set_email with the token, the typed address and the stored Facebook id; state "1"
     * keeps the dialog open and starts a 120 s countdown before the submit button can resend.
     */
    public void sendSetEmail() {
        // Response received from the server
        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.tag("tagconvertstr2").debug("[" + response + "]");
                loadingBar.setVisibility(View.INVISIBLE);
                // This re-enables resetButton too; for state "1" it is disabled again below so the
                // resend delay applies.
                setSetEmailControlsEnabled(true);

                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    String state = jsonResponse.getString("state");

                    if (state.equals("-1")) {
                        AuthHelper.logout(EditAccountActivity.this);
                    } else if (state.equals("-2")) {
                        alertMessage.setVisibility(View.VISIBLE);
                        alertMessage.setText(getString(R.string.error_email2));
                    } else if (state.equals("1")) {
                        alertMessage.setVisibility(View.GONE);
                        // Recover and cancel stay usable during the resend delay, so the user can
                        // still fetch the address or leave.
                        recoverButton.setEnabled(true);
                        cancelButton.setEnabled(true);

                        // 120 seconds and 120 000 ms go together, so the label counts from 120
                        // down in step with the timer's one-second ticks.
                        countdownSeconds = 120;
                        countdownMillis = 120000;

                        // Same greyed, disabled look the reset and delete dialogs use while
                        // counting down.
                        resetButton.setEnabled(false);
                        resetButton.setAlpha(0.3f);
                        resetButton.setTextColor(getResources().getColor(R.color.black));

                        String newBtnName = getString(R.string.resend_email) + " (" + countdownSeconds + ")";
                        resetButton.setText(newBtnName);

                        // Cancels a running resend countdown when the user resends, so two timers
                        // never write the same label.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                            countDownTimer = null;
                        }

                        // Ticks show the resend label with 120, 119 and so on; onFinish after 120
                        // s restores the plain label, colour and alpha and enables resending.
                        countDownTimer = new CountDownTimer(countdownMillis, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                if (countdownSeconds > 0) {
                                    String text = getString(R.string.resend_email) + " (" + countdownSeconds + ")";;
                                    resetButton.setText(text);
                                    countdownSeconds --;
                                }
                            }

                            @Override
                            public void onFinish() {
                                resetButton.setText(getString(R.string.resend_email));
                                resetButton.setEnabled(true);
                                resetButton.setAlpha(1f);
                                resetButton.setTextColor(getResources().getColor(R.color.white));
                            }
                        }.start();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    setSetEmailControlsEnabled(true);
                    alertMessage.setVisibility(View.VISIBLE);
                    alertMessage.setText(getString(R.string.error_send_data));
                }
            }
        };

        // Error listener in case there was an error with the response
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String errorMsg = ErrorMessages.getErrorCode(error, EditAccountActivity.this);
                loadingBar.setVisibility(View.INVISIBLE);
                alertMessage.setVisibility(View.VISIBLE);
                setSetEmailControlsEnabled(true);

                if (errorMsg.equals("1")) {
                    alertMessage.setText(getString(R.string.server_no_response));
                } else {
                    alertMessage.setText(getString(R.string.no_internet_connection));
                }
            }
        };

        StringRequest loginRequest = new StringRequest(Request.Method.POST, AppConstants.accountUrl, responseListener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("funcName", "set_email");
                params.put("authtoken", PreferenceStore.peekInstance().getTokenId());
                params.put("newEmail", newEmailInput.getText().toString());
                // The stored Facebook id goes with the new address in the set_email request.
                params.put("facebookId", PreferenceStore.peekInstance().getFacebookId());
                return params;
            }
        };

        loginRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(loginRequest);
    }

    /**
     * Locks or unlocks every control of the change-email dialog; valid only while that dialog's
     * views are in the shared fields.
     */
    public void setChangeEmailControlsEnabled(boolean state) {
        newEmailInput.setEnabled(state);
        currentPasswordInput.setEnabled(state);
        resetButton.setEnabled(state);
        cancelButton.setEnabled(state);
    }

    /**
     * Same for the change-password dialog; newPasswordInput and confirmPasswordInput are only
     * bound once that dialog has been opened.
     */
    public void setChangePasswordControlsEnabled(boolean state) {
        currentPasswordInput.setEnabled(state);
        newPasswordInput.setEnabled(state);
        confirmPasswordInput.setEnabled(state);
        resetButton.setEnabled(state);
        cancelButton.setEnabled(state);
    }

    /**
     * Used by the forgot-password dialog, which has no input to lock.
     */
    public void setResetControlsEnabled(boolean state) {
        resetButton.setEnabled(state);
        cancelButton.setEnabled(state);
    }

    /**
     * Includes recoverButton, so it must only run after showSetEmailDialog has bound it.
     */
    public void setSetEmailControlsEnabled(boolean state) {
        newEmailInput.setEnabled(state);
        resetButton.setEnabled(state);
        recoverButton.setEnabled(state);
        cancelButton.setEnabled(state);
    }
    /**
     * The locale is applied to the base context first and ViewPump wraps the result, so inflated
     * views see both the chosen language and ViewPump's inflation hooks.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(LocaleHelper.applyLocale(base)));
    }

    /**
     * Binds the screen views, creates apiClient, loads the three fonts and builds the settings
     * list; dialogs reuse boldTypeface and mediumTypeface, so these must load before any dialog
     * opens.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_account);

        // Portrait lock is skipped on API 26
        if (Build.VERSION.SDK_INT != 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        mealText = (TextView) findViewById(R.id.meal_txt);
        backButton = (ImageView) findViewById(R.id.back_btn);
        settingRecycler = (RecyclerView) findViewById(R.id.setting_recycler);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar_layout);
        // Created once per activity instance and reused by every reset or delete.
        apiClient = new LifestyleDatabase2(this);

        // Back only finishes this screen; any dialog still open goes away with the activity.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // ResourcesCompat.getFont loads from the font resources; boldTypeface and mediumTypeface
        // are applied to dialog titles and texts later.
        lightTypeface = ResourcesCompat.getFont(this, R.font.light);
        boldTypeface = ResourcesCompat.getFont(this, R.font.bold);
        mediumTypeface = ResourcesCompat.getFont(this, R.font.medium);

        mealText.setTypeface(boldTypeface);

        // Runs last because it needs settingRecycler bound above.
        setupSettingList();
    }

    /**
     * Only defers to the superclass; the list is not rebuilt here, so an email changed elsewhere
     * shows only after the screen is created again.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }
}
