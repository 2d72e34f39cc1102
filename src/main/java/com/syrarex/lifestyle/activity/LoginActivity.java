/*
 * Runs the login screen, where the user signs in with email and password or with a Google account,
 * and a server account call decides the result. Each path first copies its inputs into the shared
 * requestParams map. Then showLoadingDialog opens a blocking progress dialog and sends one of
 * three POST requests, whose getParams reads that map when the request is sent. A state "1" reply
 * stores the token, user id and profile fields, clears cached account lists, starts billing setup
 * on a background thread and hands over to SyncManager. After that, finishLoginAndOpenMain stores
 * the profile and opens the main screen, while showSyncError clears the stored token and
 * identifier.
 */
package com.syrarex.lifestyle.activity;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AlertDialog;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.common.api.ApiException;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.VolleyError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.DefaultRetryPolicy;
import logging.Logger;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.res.ResourcesCompat;



import com.syrarex.lifestyle.AppController;
import com.syrarex.lifestyle.R;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.messaging.FirebaseMessaging;

import app.session.AppConstants;
import app.session.HashUtil;
import app.session.PreferenceStore;

import app.database.AuthHelper;
import database.DeviceIdHelper;
import app.database.DeviceInfo;
import app.database.ErrorMessages;
import app.database.LifestyleDatabase;
import app.database.LocaleHelper;
import app.database.PurchaseSync;
import app.database.SyncManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the inputs, server results and dialog views of a login attempt in instance fields, so a
 * field may still hold a value from an earlier attempt until a later step overwrites it.
 */
public class LoginActivity extends AppCompatActivity {
    /**
     * Device description sent as myInfo in every login request; onCreate fills it from
     * DeviceInfo.toJsonString, and it is "" until then.
     */
    private String myInfo = "";
    private DeviceInfo deviceInfoHelper;
    /**
     * App version as text, built in onCreate by prefixing "" to the value from PreferenceStore.
     */
    private String versionCode = "";
    /**
     * Each request sends this field directly as its pushId parameter, unlike most other keys,
     * which come from requestParams.
     */
    private String pushId;
    private String deviceId;
    private String email;
    /**
     * Request inputs keyed by parameter name. saveLoginFormParams, saveGoogleAccountParams,
     * initDeviceAndPush and the Facebook reply handler write them, and each request's getParams
     * reads them. Entries are never removed, so a key set by one attempt, such as the hashed
     * password, stays for the next one.
     */
    private HashMap<String, String> requestParams = new HashMap<>();

    private ImageView backButton;
    private Button loginButton;
    private TextView termsText;
    private TextView loginTitleText;
    private TextView forgetPasswordText;
    private TextView incorrectDataText;
    private LinearLayout facebookLayout;
    private LinearLayout googleLayout;
    private AppCompatEditText emailInput;
    private AppCompatEditText passwordInput;
    private TextInputLayout emailLayout;
    private TextInputLayout passwordLayout;

    private Typeface lightFont;
    private Typeface mediumFont;
    private Typeface boldFont;

    /**
     * Single slot for whichever dialog is open. Every show method replaces it, so each dismiss
     * call closes only the most recently created dialog.
     */
    private AlertDialog dialog;
    private AlertDialog.Builder dialogBuilder;
    private String token;
    private String userId;
    private String expireDate;
    private String facebookId;
    /**
     * Email passed in the launching intent's "email" extra; it prefills the email field in
     * onCreate and stays "" when the extra is absent.
     */
    private String emailFromIntent = "";


    /**
     * startLoginSync is called on it after each successful login reply, once the loading dialog
     * title has changed.
     */
    private SyncManager syncManager = new SyncManager();
    private PurchaseSync dataSyncer = new PurchaseSync();
    /**
     * Local database helper created in onCreate; finishLoginAndOpenMain uses it to clear the
     * connected apps sync date.
     */
    private LifestyleDatabase deviceHelper;

    /**
     * Profile values are copied as raw strings from a successful reply and become numbers only in
     * finishLoginAndOpenMain.
     */
    private String userName;
    private String userGenre;
    private String userBirthDate;
    private String userWeight;
    private String userHeight;
    private String userLocation;
    private String userActivity;
    private String userProfileImage;

    /**
     * Terms sentence built in onCreate from four string resources and rendered as HTML.
     */
    private String termsHtml;

    private GoogleSignInAccount googleAccount;
    /**
     * registerSignInLauncher sets this during onCreate, and startGoogleSignIn needs it set before
     * it runs.
     */
    private ActivityResultLauncher<Intent> signInLauncher;
    private GoogleSignInClient googleSignInClient;

    private Button cancelButton;
    private Button resetButton;

    private TextView alertTitleText;
    private TextView alertDescText;
    private TextView emailAlertText;

    private AppCompatEditText resetEmailInput;

    private LinearLayout alertBack;
    private ImageView alertImage;

    private Button logoutButton;
    private Button secondaryButton;

    /**
     * Resets the static account data in AppConstants so that info, items and benefits from an
     * earlier account are not kept after this login. Each successful reply calls it before storing
     * the new token.
     */
    private void clearCachedLists() {
        AppConstants.accountInfo = null;
        AppConstants.accountItems = new ArrayList<>();
        AppConstants.accountBenefits = new ArrayList<>();
    }

    /**
     * getResult throws ApiException when the sign-in task failed, which skips the rest of the
     * block. On success the account is kept, its email and id token go into requestParams, and
     * only then does the loading dialog open with type 2 to send the Google request. That order
     * matters because the request's getParams reads those entries.
     */
    private void handleGoogleSignIn(Task<GoogleSignInAccount> task) {
        try {
            GoogleSignInAccount account = task.getResult(ApiException.class);
            googleAccount = account;
            saveGoogleAccountParams();
            showLoadingDialog(2);
        } catch (ApiException e) {
        }
    }

    private void startGoogleSignIn() {
        // The result comes back through the callback set up in registerSignInLauncher.
        Intent signInIntent = googleSignInClient.getSignInIntent();
        signInLauncher.launch(signInIntent);
    }

    private void resetGoogleState() {
    }

    /**
     * Builds a separate client with the same options as googleSignInClient and signs it out, so
     * the next sign-in does not reuse the cached Google account. The Google reply handler calls it
     * when the server answers "-1" or "0".
     */
    private void revokeGoogleAccount() {
        GoogleSignInClient tempClient = GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(getString(R.string.server_client_id_debug)).requestEmail().build());
        tempClient.signOut().addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
            }
        });
    }

    /**
     * Opens a non-cancelable progress dialog and then picks the request by type: 1 sends the email
     * login, 2 the Google login and 3 the Facebook login. Any other value leaves the dialog open
     * with no request sent. The title view is kept in alertTitleText so that a successful reply
     * can change it to the syncing message.
     */
    public void showLoadingDialog(int type) {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.alert_loading_layout, null);
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(false);
        dialog = dialogBuilder.create();
        dialog.show();
        // Color 0 is fully transparent, so only the inflated layout's own background shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        alertTitleText = dialogView.findViewById(R.id.alert_title);
        alertTitleText.setText(getString(R.string.logging_account));

        if (type == 1) {
            loginWithEmail();
        } else if (type == 2) {
            loginWithGoogle();
        } else if (type == 3) {
            loginWithFacebook();
        }
    }

    /**
     * Checks only that both fields are non-empty; it does not test the email format. Helper texts
     * are cleared first so that an error fixed since the last tap disappears. The email is checked
     * first, so with both fields empty only the email error shows and the method returns false.
     */
    public boolean validateLoginForm() {
        String email = emailInput.getText().toString();
        String password = passwordInput.getText().toString();

        emailLayout.setHelperText(null);
        passwordLayout.setHelperText(null);

        if (email.length() == 0) {
            emailLayout.setHelperText(getString(R.string.incorrect_email));
            return false;
        }
        if (password.length() == 0) {
            passwordLayout.setHelperText(getString(R.string.incorrect_password));
            return false;
        }
        return true;
    }

    /**
     * Writes the profile from the last successful reply into PreferenceStore, converting numbers
     * with parseIntSafe and parseFloatSafe, so a height of "abc" is stored as 0. The email comes
     * from requestParams, not from the reply. The three intent flags start MainActivity as the
     * root of a new task with earlier activities cleared, and finish() removes this screen as
     * well, so Back does not return to login.
     */
    public void finishLoginAndOpenMain() {
        PreferenceStore.peekInstance().setIdentifier(userId);
        PreferenceStore.peekInstance().setUserEmail(requestParams.get("email"));
        PreferenceStore.peekInstance().setUserName(userName);
        PreferenceStore.peekInstance().setUserGenre(parseIntSafe(userGenre));
        PreferenceStore.peekInstance().setUserAge(userBirthDate);
        PreferenceStore.peekInstance().setUserWeight(parseFloatSafe(userWeight));
        PreferenceStore.peekInstance().setUserHeight(parseIntSafe(userHeight));
        PreferenceStore.peekInstance().setUserLocation(parseIntSafe(userLocation));
        PreferenceStore.peekInstance().setUserActivity(parseIntSafe(userActivity));
        PreferenceStore.peekInstance().setUserProfile(userProfileImage);
        deviceHelper.clearConnectedAppsSyncDate();
        // This closes whatever dialog the field holds at this point, which is expected to be the
        // loading dialog.
        dialog.dismiss();
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    public void initDeviceAndPush() {
        // Both fields start at "-1". Only a non-null device id is copied into requestParams, and
        // the push id arrives later through the callback. A request built before that callback has
        // succeeded sends pushId "-1".
        deviceId = "-1";
        pushId = "-1";

        try {
            // An exception here leaves deviceId at "-1" and adds no deviceId entry to
            // requestParams. The Google path later overwrites that entry with the Android ID
            // anyway.
            DeviceIdHelper deviceIdHelper = new DeviceIdHelper(this);
            deviceId = deviceIdHelper.getDeviceId();
            if (deviceId != null) {
                requestParams.put("deviceId", deviceId);
            }
        } catch (Exception e) {
        }

        // getToken is asynchronous, so this listener may run after the user has already submitted.
        // Each request reads the pushId field when getParams builds its body.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    return;
                }
                if (task.getResult() != null) {
                    pushId = task.getResult();
                    requestParams.put("pushId", pushId);
                }
            }
        });
    }

    /**
     * Back finishes the screen, and the forgot-password link opens the reset dialog. The login
     * button acts only when validateLoginForm passes, and saveLoginFormParams runs before
     * showLoadingDialog(1) because the request built there reads the saved entries.
     */
    public void setupClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        forgetPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showForgotPasswordDialog();
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validateLoginForm()) {
                    saveLoginFormParams();
                    showLoadingDialog(1);
                }
            }
        });
    }

    public void showEmailErrorDialog() {
        // Reuses the logout layout and replaces its texts, image and background colour with the
        // email error content. It is shown for an email login reply with state "0".
        View dialogView = LayoutInflater.from(this).inflate(R.layout.alert_logout_layout, null);
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(true);
        dialog = dialogBuilder.create();
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        logoutButton = dialogView.findViewById(R.id.logout_btn);
        secondaryButton = dialogView.findViewById(R.id.cancel_btn);

        alertTitleText = dialogView.findViewById(R.id.alert_title);
        alertDescText = dialogView.findViewById(R.id.alert_desc);
        alertImage = dialogView.findViewById(R.id.barcode_img);
        alertBack = dialogView.findViewById(R.id.alert_back);
        alertImage.setImageDrawable(getResources().getDrawable(R.drawable.menu_error));
        alertBack.setBackgroundColor(getResources().getColor(R.color.meal));
        alertTitleText.setTypeface(boldFont);
        alertDescText.setTypeface(mediumFont);
        alertTitleText.setText(getString(R.string.error_email_title2));
        alertDescText.setText(getString(R.string.error_email_desc2));
        logoutButton.setText(getString(R.string.error_email_login2));
        secondaryButton.setText(getString(R.string.error_email_another2));

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The first button hands off to AuthHelper.logout. The second button only
                // closes the dialog.
                AuthHelper.logout(LoginActivity.this);
            }
        });

        secondaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Error dialog for social logins. Type 1 shows the Google image, used for a Google reply of
     * "0", and type 2 the Facebook image; any other type keeps the layout's own image. Title,
     * description and button texts are the same for both types.
     */
    public void showSocialErrorDialog(int type) {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.alert_logout_layout, null);
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(true);
        dialog = dialogBuilder.create();
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        logoutButton = dialogView.findViewById(R.id.logout_btn);
        secondaryButton = dialogView.findViewById(R.id.cancel_btn);

        alertTitleText = dialogView.findViewById(R.id.alert_title);
        alertDescText = dialogView.findViewById(R.id.alert_desc);
        alertImage = dialogView.findViewById(R.id.barcode_img);
        alertBack = dialogView.findViewById(R.id.alert_back);

        if (type == 1) {
            alertImage.setImageDrawable(getResources().getDrawable(R.drawable.account_google));
        } else if (type == 2) {
            alertImage.setImageDrawable(getResources().getDrawable(R.drawable.account_facebook));
        }

        alertBack.setBackgroundColor(getResources().getColor(R.color.meal));
        alertTitleText.setTypeface(boldFont);
        alertDescText.setTypeface(mediumFont);
        alertTitleText.setText(getString(R.string.error_google_title2));
        alertDescText.setText(getString(R.string.error_google_desc2));
        logoutButton.setText(getString(R.string.error_email_login2));
        secondaryButton.setText(getString(R.string.error_google_another2));

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                AuthHelper.logout(LoginActivity.this);
            }
        });

        secondaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Cancelable dialog with a single email field; the reset button validates that field, and the
     * cancel button only closes the dialog.
     */
    public void showForgotPasswordDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.alert_reset_password_layout, null);
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(true);
        dialog = dialogBuilder.create();
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        resetButton = dialogView.findViewById(R.id.reset_btn);
        cancelButton = dialogView.findViewById(R.id.cancel_btn);

        alertTitleText = dialogView.findViewById(R.id.alert_title);
        alertDescText = dialogView.findViewById(R.id.alert_desc);

        resetEmailInput = dialogView.findViewById(R.id.email_txt);
        emailAlertText = dialogView.findViewById(R.id.email_alert);

        alertTitleText.setTypeface(boldFont);
        alertDescText.setTypeface(mediumFont);

        resetEmailInput.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        resetEmailInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) {
                // Clears the field when the input starts with a space or a zero
                try {
                    // setText inside afterTextChanged would trigger this watcher again, so it is
                    // removed while the text is checked and put back afterwards. The catch block
                    // re-adds it too, so a failure does not leave the field without its watcher.
                    resetEmailInput.removeTextChangedListener(this);
                    String inputText = resetEmailInput.getText().toString();
                    if (!inputText.equals("")) {
                        boolean startsWithSpace = inputText.startsWith(" ");
                        boolean startsWithZero = inputText.startsWith("0");
                        // For example "0abc" or " abc" empties the field at once, while "a0bc" is
                        // kept because only the first character is tested.
                        if (startsWithZero | startsWithSpace) {
                            resetEmailInput.setText("");
                        }
                    }
                    resetEmailInput.addTextChangedListener(this);
                } catch (Exception e) {
                    e.printStackTrace();
                    resetEmailInput.addTextChangedListener(this);
                }
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty input and a bad format each show emailAlertText with a different message.
                // Later taps only replace the message and never hide it again.
                String inputText = resetEmailInput.getText().toString();
                if (inputText.equals("")) {
                    emailAlertText.setVisibility(View.VISIBLE);
                    emailAlertText.setText(getString(R.string.incorrect_email));
                } else if (!inputText.matches("[a-zA-Z0-9._-]+@([a-zA-Z0-9-]+\\.)+[a-zA-Z0-9-]+")) {
                    emailAlertText.setVisibility(View.VISIBLE);
                    emailAlertText.setText(getString(R.string.email_error));
                } else {
                    dialog.dismiss();
                }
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
     * Must run during onCreate, because the Activity Result API allows registerForActivityResult
     * only before the activity is started and throws otherwise. A RESULT_OK result becomes a
     * sign-in task for handleGoogleSignIn. Any other result, including the user leaving the
     * account picker, only shows a connect error toast.
     */
    public void registerSignInLauncher() {
        signInLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Intent data = result.getData();
                            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                            handleGoogleSignIn(task);
                        } else {
                            Toast.makeText(LoginActivity.this, getString(R.string.error_google_connect), Toast.LENGTH_SHORT).show();
                        }

                    }
                });
    }

    /**
     * Sends the Facebook login POST with the facebookId and facebookAccessToken entries from
     * requestParams and handles the reply much like the Google path. On success the server returns
     * the email, and it is written into requestParams, where finishLoginAndOpenMain reads it.
     */
    public void loginWithFacebook() {
        Response.Listener<String> response_listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Logs only the reply length in brackets, such as "[512]", or "[0]" for a null
                // reply, and never the content.
                Logger.tag("tagconvertstr11").debug("[" + (response != null ? response.length() : 0) + "]");
                try {
                    JSONObject info_object = new JSONObject(response);
                    String state = info_object.getString("state");
                    // States "-1" and "0" both close the loading dialog; "0" also opens the social
                    // error dialog with the Facebook image.
                    if (state.equals("-1")) {
                        dialog.dismiss();
                        resetGoogleState();
                        Toast.makeText(LoginActivity.this, getString(R.string.invalid_google_account), Toast.LENGTH_SHORT).show();
                    } else if (state.equals("0")) {
                        dialog.dismiss();
                        showSocialErrorDialog(2);
                        resetGoogleState();
                    } else if (state.equals("1")) {
                        // getString throws JSONException for any missing key. A reply lacking one
                        // of these fields therefore falls to the catch block and shows the
                        // send-data error before anything reaches PreferenceStore.
                        token = info_object.getString("token");
                        userId = info_object.getString("userId");
                        expireDate = info_object.getString("expireDate");
                        email = info_object.getString("email");
                        userName = info_object.getString("name");
                        userGenre = info_object.getString("genre");
                        userBirthDate = info_object.getString("birthDate");
                        userWeight = info_object.getString("weight");
                        userHeight = info_object.getString("height");
                        userLocation = info_object.getString("location");
                        userActivity = info_object.getString("activity");
                        userProfileImage = info_object.getString("profileImage");

                        clearCachedLists();

                        PreferenceStore.peekInstance().setTokenId(token);
                        PreferenceStore.peekInstance().setIdentifier(userId);
                        PreferenceStore.peekInstance().setExpireDate(expireDate);
                        // The stored Facebook id is the one that was sent, taken from
                        // requestParams, not a value from the reply.
                        PreferenceStore.peekInstance().setFacebookId(requestParams.get("facebookId"));

                        // A JSON null read with getString comes back as the text "null", so both
                        // "" and "null" are stored as "", and any other value is kept as sent.
                        if (!email.equals("") & !email.equals("null")) {
                            requestParams.put("email", email);
                        } else {
                            requestParams.put("email", "");
                        }

                        // initBilling runs on its own thread, so it does not hold up the main
                        // thread while the sync starts.
                        new Thread(new Runnable() {
                            public void run() {
                                dataSyncer.initBilling(LoginActivity.this);
                            }
                        }).start();

                        // The loading dialog stays open, and only its title changes to the syncing
                        // message.
                        alertTitleText.setText(getString(R.string.syncing_data));
                        syncManager.startLoginSync(LoginActivity.this);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(LoginActivity.this, getString(R.string.error_send_data), Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            }
        };

        Response.ErrorListener error_listener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Error code "1" from ErrorMessages selects the no-response message, and every
                // other code is reported as a missing connection. The dialog closes in both cases.
                if (ErrorMessages.getErrorCode(error, LoginActivity.this).equals("1")) {
                    Toast.makeText(LoginActivity.this, getString(R.string.server_no_response), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(LoginActivity.this, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        };

        // Method 1 is Volley's POST. The body is built from getParams when the queue sends the
        // request, so it includes the values in requestParams and pushId at that moment.
        Request<String> request = new StringRequest(
                1,
                AppConstants.accountUrl,
                response_listener,
                error_listener
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> post_params = new HashMap<>();

                post_params.put("funcName", "check_facebook_login_data");
                post_params.put("myInfo", myInfo);
                post_params.put("versionCode", versionCode);
                post_params.put("store", AppController.storeSource);
                post_params.put("email", requestParams.get("email"));
                post_params.put("facebookId", requestParams.get("facebookId"));
                post_params.put("facebookAccessToken", requestParams.get("facebookAccessToken"));
                post_params.put("deviceId", requestParams.get("deviceId"));
                post_params.put("pushId", pushId);
                // timeZone and timeOffset are filled only by saveLoginFormParams and
                // saveGoogleAccountParams.
                post_params.put("timeZone", requestParams.get("timeZone"));
                post_params.put("timeOffset", requestParams.get("timeOffset"));

                return post_params;
            }
        };

        // With a 10,000 ms initial timeout, one retry and a backoff multiplier of 1.0, Volley
        // waits 10 s on the first attempt. It then raises the timeout by 100% to 20 s for the
        // single retry before the error listener runs.
        int socket_timeout = 10000;
        DefaultRetryPolicy retry_policy = new DefaultRetryPolicy(socket_timeout, 1, 1.0f);
        request.setRetryPolicy(retry_policy);

        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Google login POST, which sends the email and id token saved by saveGoogleAccountParams and
     * uses the same retry policy as the other two requests.
     */
    public void loginWithGoogle() {
        Response.Listener<String> response_listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.tag("tagconvertstr11").debug("[" + (response != null ? response.length() : 0) + "]");
                try {
                    JSONObject info_object = new JSONObject(response);
                    String state = info_object.getString("state");
                    // States "-1" and "0" also sign the Google account out through
                    // revokeGoogleAccount, so the next attempt starts without it. State "0"
                    // additionally opens the error dialog with the Google image.
                    if (state.equals("-1")) {
                        dialog.dismiss();
                        revokeGoogleAccount();
                        Toast.makeText(LoginActivity.this, getString(R.string.invalid_google_account), Toast.LENGTH_SHORT).show();
                    } else if (state.equals("0")) {
                        dialog.dismiss();
                        showSocialErrorDialog(1);
                        revokeGoogleAccount();
                    } else if (state.equals("1")) {
                        token = info_object.getString("token");
                        userId = info_object.getString("userId");
                        expireDate = info_object.getString("expireDate");
                        facebookId = info_object.getString("facebookId");
                        // A server-side null Facebook id arrives as the text "null" through
                        // getString and is stored as "".
                        if (facebookId.equals("null")) {
                            facebookId = "";
                        }
                        userName = info_object.getString("name");
                        userGenre = info_object.getString("genre");
                        userBirthDate = info_object.getString("birthDate");
                        userWeight = info_object.getString("weight");
                        userHeight = info_object.getString("height");
                        userLocation = info_object.getString("location");
                        userActivity = info_object.getString("activity");
                        userProfileImage = info_object.getString("profileImage");

                        clearCachedLists();

                        PreferenceStore.peekInstance().setTokenId(token);
                        PreferenceStore.peekInstance().setIdentifier(userId);
                        PreferenceStore.peekInstance().setExpireDate(expireDate);
                        PreferenceStore.peekInstance().setFacebookId(facebookId);

                        new Thread(new Runnable() {
                            public void run() {
                                dataSyncer.initBilling(LoginActivity.this);
                            }
                        }).start();

                        alertTitleText.setText(getString(R.string.syncing_data));
                        syncManager.startLoginSync(LoginActivity.this);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(LoginActivity.this, getString(R.string.error_send_data), Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            }
        };

        Response.ErrorListener error_listener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (ErrorMessages.getErrorCode(error, LoginActivity.this).equals("1")) {
                    Toast.makeText(LoginActivity.this, getString(R.string.server_no_response), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(LoginActivity.this, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        };

        Request<String> request = new StringRequest(
                1,
                AppConstants.accountUrl,
                response_listener,
                error_listener
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> post_params = new HashMap<>();

                post_params.put("funcName", "check_google_login_data");
                post_params.put("myInfo", myInfo);
                post_params.put("versionCode", versionCode);
                post_params.put("store", AppController.storeSource);
                post_params.put("email", requestParams.get("email"));
                post_params.put("googleIdToken", requestParams.get("googleIdToken"));
                post_params.put("deviceId", requestParams.get("deviceId"));
                post_params.put("pushId", pushId);
                post_params.put("timeZone", requestParams.get("timeZone"));
                post_params.put("timeOffset", requestParams.get("timeOffset"));

                return post_params;
            }
        };

        int socket_timeout = 10000;
        DefaultRetryPolicy retry_policy = new DefaultRetryPolicy(socket_timeout, 1, 1.0f);
        request.setRetryPolicy(retry_policy);

        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Email login POST. Its reply handler checks only states "0" and "1", and "0" opens the email
     * error dialog.
     */
    public void loginWithEmail() {
        Response.Listener<String> response_listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.tag("tagconvertstr11").debug("[" + (response != null ? response.length() : 0) + "]");
                try {
                    JSONObject info_object = new JSONObject(response);
                    String state = info_object.getString("state");
                    if (state.equals("0")) {
                        dialog.dismiss();
                        showEmailErrorDialog();
                    } else if (state.equals("1")) {
                        token = info_object.getString("token");
                        userId = info_object.getString("userId");
                        expireDate = info_object.getString("expireDate");
                        facebookId = info_object.getString("facebookId");
                        if (facebookId.equals("null")) {
                            facebookId = "";
                        }
                        userName = info_object.getString("name");
                        userGenre = info_object.getString("genre");
                        userBirthDate = info_object.getString("birthDate");
                        userWeight = info_object.getString("weight");
                        userHeight = info_object.getString("height");
                        userLocation = info_object.getString("location");
                        userActivity = info_object.getString("activity");
                        userProfileImage = info_object.getString("profileImage");

                        clearCachedLists();

                        PreferenceStore.peekInstance().setTokenId(token);
                        PreferenceStore.peekInstance().setIdentifier(userId);
                        PreferenceStore.peekInstance().setExpireDate(expireDate);
                        PreferenceStore.peekInstance().setFacebookId(facebookId);

                        new Thread(new Runnable() {
                            public void run() {
                                dataSyncer.initBilling(LoginActivity.this);
                            }
                        }).start();

                        alertTitleText.setText(getString(R.string.syncing_data));
                        syncManager.startLoginSync(LoginActivity.this);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(LoginActivity.this, getString(R.string.error_send_data), Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            }
        };

        Response.ErrorListener error_listener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (ErrorMessages.getErrorCode(error, LoginActivity.this).equals("1")) {
                    Toast.makeText(LoginActivity.this, getString(R.string.server_no_response), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(LoginActivity.this, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        };

        Request<String> request = new StringRequest(
                1,
                AppConstants.accountUrl,
                response_listener,
                error_listener
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> post_params = new HashMap<>();

                post_params.put("funcName", "check_login_data");
                post_params.put("myInfo", myInfo);
                post_params.put("versionCode", versionCode);
                post_params.put("store", AppController.storeSource);
                post_params.put("email", requestParams.get("email"));
                // The password entry already holds the HashUtil.sha256 result from
                // saveLoginFormParams, not the typed text.
                post_params.put("password", requestParams.get("password"));
                post_params.put("deviceId", requestParams.get("deviceId"));
                post_params.put("pushId", pushId);
                post_params.put("timeZone", requestParams.get("timeZone"));
                post_params.put("timeOffset", requestParams.get("timeOffset"));

                return post_params;
            }
        };

        int socket_timeout = 10000;
        DefaultRetryPolicy retry_policy = new DefaultRetryPolicy(socket_timeout, 1, 1.0f);
        request.setRetryPolicy(retry_policy);

        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Stores the email as typed and the password only as its HashUtil.sha256 result, then adds the
     * device time zone.
     */
    public void saveLoginFormParams() {
        String hashedPassword = HashUtil.sha256(passwordInput.getText().toString());
        String email = "" + emailInput.getText().toString();
        requestParams.put("email", email);
        requestParams.put("password", hashedPassword);

        TimeZone tz = TimeZone.getDefault();
        Calendar cal = Calendar.getInstance();
        // getOffset at the current instant includes daylight saving and is in milliseconds, so
        // dividing by 3,600,000.0 gives hours. For example 19,800,000 ms becomes 5.5, sent as
        // "5.5", and -10,800,000 ms is sent as "-3.0".
        double timeOffset = tz.getOffset(cal.getTimeInMillis()) / 3600000.0;

        // The zone ID, such as "Europe/Paris", is sent next to the numeric offset.
        requestParams.put("timeZone", tz.getID());
        requestParams.put("timeOffset", "" + timeOffset);
    }

    /**
     * Fills requestParams for the Google request. Prefixing "" turns a null email or id token into
     * the text "null" instead of null. The deviceId entry is replaced by the Android ID from
     * Settings.Secure, or by "" if that read throws, so it overwrites any value from
     * initDeviceAndPush.
     */
    public void saveGoogleAccountParams() {
        String email = "" + googleAccount.getEmail();
        String googleIdToken = "" + googleAccount.getIdToken();
        String deviceId = "";
        try {
            deviceId = Settings.Secure.getString(getContentResolver(), "android_id");
        } catch (Exception e) {
        }
        requestParams.put("email", email);
        requestParams.put("googleIdToken", googleIdToken);
        requestParams.put("deviceId", deviceId);

        TimeZone tz = TimeZone.getDefault();
        Calendar cal = Calendar.getInstance();
        double timeOffset = tz.getOffset(cal.getTimeInMillis()) / 3600000.0;

        requestParams.put("timeZone", tz.getID());
        requestParams.put("timeOffset", "" + timeOffset);
    }

    /**
     * LocaleHelper.applyLocale produces a context first, then ViewPumpContextWrapper wraps that
     * result, and the wrapped context becomes this activity's base.
     */
    @Override
    protected void attachBaseContext(Context baseContext) {
        final Context newContext = LocaleHelper.applyLocale(baseContext);

        final Context context = ViewPumpContextWrapper.wrap(newContext);
        super.attachBaseContext(context);
    }

    /**
     * Clears the token and identifier stored by a successful reply, closes the loading dialog and
     * shows a sync error toast. The expire date and Facebook id stored earlier are left as they
     * are.
     */
    public void showSyncError() {
        PreferenceStore.peekInstance().setTokenId("");
        PreferenceStore.peekInstance().setIdentifier("");
        dialog.dismiss();
        Toast.makeText(LoginActivity.this, getString(R.string.error_sync_login), Toast.LENGTH_SHORT).show();
    }

    /**
     * Used for profile fields that arrive as strings; any text that Integer.parseInt rejects gives
     * 0. For example "175" becomes 175, while "72.5", "" and "null" become 0.
     */
    public int parseIntSafe(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * "72.5" becomes 72.5f, while text such as "abc" or "" gives 0f.
     */
    public float parseFloatSafe(String value) {
        try {
            return Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen directly.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Portrait is requested on every API level except 26, where the orientation is left unset
        // here.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        backButton = findViewById(R.id.back_btn);

        loginButton = findViewById(R.id.login_btn);

        termsText = findViewById(R.id.papaya_trust);
        loginTitleText = findViewById(R.id.login_txt1);
        forgetPasswordText = findViewById(R.id.forget_password);
        incorrectDataText = findViewById(R.id.incorrect_data);

        facebookLayout = findViewById(R.id.login_facebook_layout);
        googleLayout = findViewById(R.id.login_google_layout);

        emailInput = findViewById(R.id.input_email);
        passwordInput = findViewById(R.id.input_password);

        emailLayout = findViewById(R.id.input_email_layout);
        passwordLayout = findViewById(R.id.input_password_layout);

        emailInput.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        emailInput.setMaxLines(1);

        lightFont = ResourcesCompat.getFont(this, R.font.light);
        mediumFont = ResourcesCompat.getFont(this, R.font.medium);
        boldFont = ResourcesCompat.getFont(this, R.font.bold);

        termsText.setTypeface(lightFont);

        incorrectDataText.setTypeface(lightFont);

        loginButton.setTypeface(mediumFont);

        emailFromIntent = "";
        // Only a non-null "email" extra replaces the empty default and prefills the field.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.getString("email") != null) {
                emailFromIntent = extras.getString("email");
                emailInput.setText(emailFromIntent);
            }
        }

        // The device description and version are computed once here and reused by every request
        // sent from this screen.
        deviceInfoHelper = new DeviceInfo(this);
        myInfo = deviceInfoHelper.toJsonString();
        versionCode = "" + PreferenceStore.peekInstance().getAppVersion();

        deviceHelper = new LifestyleDatabase(this);

        // Joins the four resources with spaces and a closing period. LinkMovementMethod makes any
        // links in the resulting HTML clickable.
        termsHtml = getString(R.string.papaya_terms_txt) + " " + getString(R.string.papaya_terms) + " " + getString(R.string.and_txt) + " " + getString(R.string.papaya_privacy) + ".";

        termsText.setMovementMethod(LinkMovementMethod.getInstance());
        termsText.setText(Html.fromHtml(termsHtml));

        // The watcher is removed during the check so that setText does not re-enter it. A password
        // whose first character is "0" or a space is cleared at once.
        passwordInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) {
                // Clears the field when the input starts with a space or a zero
                try {
                    passwordInput.removeTextChangedListener(this);
                    String inputText = passwordInput.getText().toString();
                    if (!inputText.equals("")) {
                        boolean startsWithSpace = inputText.startsWith(" ");
                        boolean startsWithZero = inputText.startsWith("0");
                        if (startsWithZero | startsWithSpace) {
                            passwordInput.setText("");
                        }
                    }
                    passwordInput.addTextChangedListener(this);
                } catch (Exception e) {
                    e.printStackTrace();
                    passwordInput.addTextChangedListener(this);
                }
            }
        });

        emailInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) {
                // Clears the field when the input starts with a space or a zero
                try {
                    emailInput.removeTextChangedListener(this);
                    String inputText = emailInput.getText().toString();
                    if (!inputText.equals("")) {
                        boolean startsWithSpace = inputText.startsWith(" ");
                        boolean startsWithZero = inputText.startsWith("0");
                        if (startsWithZero | startsWithSpace) {
                            emailInput.setText("");
                        }
                    }
                    emailInput.addTextChangedListener(this);
                } catch (Exception e) {
                    e.printStackTrace();
                    emailInput.addTextChangedListener(this);
                }
            }
        });

        // The launcher must be registered while onCreate runs. Starting the push token request
        // here gives it time to finish while the user types.
        initDeviceAndPush();
        registerSignInLauncher();
        setupClickListeners();

        // Same options as the client in revokeGoogleAccount: an ID token for the server client id
        // string resource, plus the email address.
        googleSignInClient = GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(getString(R.string.server_client_id_debug)).requestEmail().build());

        // Tapping the Google layout starts sign-in with the client built just above, so that
        // client exists before any tap can reach it.
        googleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startGoogleSignIn();
            }
        });
    }

}
