/*
 * Runs a seven-page onboarding wizard and then registers the new user on the server by email,
 * Google or Facebook. The pager's next and back controls check the current page's input and step
 * between pages, with a step counter on the button. When the last page is accepted, or a Google
 * sign-in returns, each page's save method runs, the time zone is added to the shared static map,
 * and a non-cancelable loading dialog is shown. One of three Volley POST requests then sends that
 * map together with device and push ids. On success the returned token and id are stored, a first
 * weight record is saved, and the task is replaced by the offer or main screen.
 */
package com.syrarex.lifestyle.activity;

import androidx.activity.result.contract.ActivityResultContracts;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.common.api.ApiException;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.android.volley.DefaultRetryPolicy;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import app.adapter.TabPagerAdapter;

import app.database.AuthHelper;
import database.DeviceIdHelper;
import app.database.DeviceInfo;
import app.database.ErrorMessages;
import app.database.LifestyleDatabase;
import app.database.LocaleHelper;
import database.SlidePageTransformer;
import database.SpecialHandler;

import app.onboarding.AgeFragment;
import app.onboarding.GenderFragment;
import app.onboarding.HeightFragment;
import app.onboarding.NameFragment;
import app.onboarding.SignUpFragment;
import app.onboarding.SummaryFragment;
import app.onboarding.WeightFragment;

import app.session.AppConstants;
import app.session.PreferenceStore;



import com.syrarex.lifestyle.AppController;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.Model.SizeItem;
import com.syrarex.lifestyle.classes.NonSwipeableViewPager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;


import org.json.JSONException;
import org.json.JSONObject;

/**
 * Owns the wizard UI state. The single alertDialog field always points at the most recently shown
 * dialog, which response handlers rely on to close the loading dialog.
 */
public class StartActivity extends AppCompatActivity {

    private ImageView backButton;
    private Button nextButton;
    private TextView titleView;
    private NonSwipeableViewPager pager;
    private TabPagerAdapter pagerAdapter;
    private Typeface lightFont, boldFont, mediumFont;
    private String nextButtonText, termsText;
    private DeviceInfo infoProvider;
    private LifestyleDatabase sizeManager;

    /**
     * Filled in onCreate and loadDeviceAndPushIds and read when each request builds its body.
     * deviceId and pushId start as "-1" so a failed lookup still sends a value.
     */
    private String myInfo = "", versionCode = "", deviceId = "", pushId = "";
    /**
     * Static, so its values live as long as the process, across activity instances. This class
     * itself writes only email, googleIdToken, timeZone and timeOffset; getParams reads every
     * other key with get, which gives null for a key that was never put.
     */
    public static HashMap<String, String> registrationData = new HashMap<>();

    /**
     * Held as fields so the next-button handler can call each page's validate and save methods
     * directly. setupPages restores them after recreation.
     */
    private NameFragment page1Fragment;
    private GenderFragment page2Fragment;
    private AgeFragment page3Fragment;
    private WeightFragment page4Fragment;
    private HeightFragment page5Fragment;
    private SignUpFragment page6Fragment;
    private SummaryFragment page7Fragment;

    private AlertDialog alertDialog;
    private AlertDialog.Builder alertBuilder;
    private TextView alertTitle, alertDesc;
    private Button logoutButton, cancelButton;
    private ImageView alertImage;
    private LinearLayout alertBackground;

    /**
     * Captured once when the activity is built, so getCurrentDate reports the creation day, not
     * the moment of the call.
     */
    private Calendar calendar = Calendar.getInstance();
    private SpecialHandler specialHandler = new SpecialHandler();

    /**
     * Built in onCreate with an ID-token request. It is used both to launch sign-in and to sign
     * out in revokeGoogleAccess.
     */
    private GoogleSignInClient googleSignInClient;
    private GoogleSignInAccount googleAccount;
    private ActivityResultLauncher<Intent> signInLauncher;

    /**
     * Applies the stored locale first, then wraps that context for ViewPump, so layouts inflate
     * with both the chosen language and the view interception.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        Context localizedContext = LocaleHelper.applyLocale(newBase);
        super.attachBaseContext(ViewPumpContextWrapper.wrap(localizedContext));
    }

    /**
     * System back steps through the wizard pages the same way as the on-screen back arrow; only
     * page 0 closes the activity.
     */
    @Override
    public void onBackPressed() {
        goToPreviousPage();
    }

    /**
     * The set-up order matters: views and fonts must exist before setupPages wires listeners to
     * them, and the sign-in launcher must be registered here because AndroidX only allows
     * registerForActivityResult before the activity is started.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        // Portrait is locked on every API level except 26, where the requested orientation is left
        // unchanged.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        backButton = (ImageView) findViewById(R.id.back_btn);
        nextButton = (Button) findViewById(R.id.next_btn);
        titleView = (TextView) findViewById(R.id.papaya_trust);
        pager = (NonSwipeableViewPager) findViewById(R.id.viewPager);

        lightFont = ResourcesCompat.getFont(this, R.font.light);
        boldFont = ResourcesCompat.getFont(this, R.font.bold);
        mediumFont = ResourcesCompat.getFont(this, R.font.medium);

        titleView.setTypeface(lightFont);
        nextButton.setTypeface(mediumFont);

        // The counter is built from string resources as "next (n of total)". Every page change
        // rebuilds it the same way, so edit all copies together.
        nextButtonText = getString(R.string.next_btn);
        nextButtonText += " (" + getString(R.string.number1) + " " + getString(R.string.of) + " " + getString(R.string.number6) + ")";
        nextButton.setText(nextButtonText);

        // Kept as HTML-capable text and shown in the title only on the sign-up page. The
        // LinkMovementMethod set below is what makes its links tappable.
        termsText = getString(R.string.papaya_terms_txt) + " " + getString(R.string.papaya_terms);
        termsText += " " + getString(R.string.and_txt) + " " + getString(R.string.papaya_privacy) + ".";

        titleView.setMovementMethod(LinkMovementMethod.getInstance());

        infoProvider = new DeviceInfo(this);
        myInfo = infoProvider.toJsonString();

        sizeManager = new LifestyleDatabase(this);
        versionCode = "" + PreferenceStore.peekInstance().getAppVersion();

        setupPages(savedInstanceState);

        // requestIdToken with the server client id is what makes getIdToken non-null later.
        // requestEmail supplies the address stored in registrationData.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.server_client_id_debug))
                .requestEmail()
                .build();

        googleSignInClient = GoogleSignIn.getClient(this, gso);

        // The sign-out here clears any previously signed-in Google account in this client before
        // the user can start a new sign-in.
        loadDeviceAndPushIds();
        revokeGoogleAccess();
        setupGoogleDefaults();
        registerSignInLauncher();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Stores references to all seven fragments under the same keys setupPages reads back.
     * putFragment only succeeds for fragments currently held by the FragmentManager, which the
     * offscreen limit of 7 ensures.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        getSupportFragmentManager().putFragment(outState, getString(R.string.start1), page1Fragment);
        getSupportFragmentManager().putFragment(outState, getString(R.string.start2), page2Fragment);
        getSupportFragmentManager().putFragment(outState, getString(R.string.start3), page3Fragment);
        getSupportFragmentManager().putFragment(outState, getString(R.string.start4), page4Fragment);
        getSupportFragmentManager().putFragment(outState, getString(R.string.start5), page5Fragment);
        getSupportFragmentManager().putFragment(outState, getString(R.string.start6), page6Fragment);
        getSupportFragmentManager().putFragment(outState, getString(R.string.start7), page7Fragment);
    }

    /**
     * Builds the pager from either restored or new fragments, keyed by start1..start7. It also
     * installs the next and back listeners, which encode the page order 0 to 6.
     */
    public void setupPages(Bundle savedInstanceState) {
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());

        // After recreation the FragmentManager has already rebuilt the fragments. Reusing them
        // keeps the user's input instead of creating empty duplicates.
        if (savedInstanceState != null) {
            page1Fragment = (NameFragment) getSupportFragmentManager().getFragment(savedInstanceState, getString(R.string.start1));
            page2Fragment = (GenderFragment) getSupportFragmentManager().getFragment(savedInstanceState, getString(R.string.start2));
            page3Fragment = (AgeFragment) getSupportFragmentManager().getFragment(savedInstanceState, getString(R.string.start3));
            page4Fragment = (WeightFragment) getSupportFragmentManager().getFragment(savedInstanceState, getString(R.string.start4));
            page5Fragment = (HeightFragment) getSupportFragmentManager().getFragment(savedInstanceState, getString(R.string.start5));
            page6Fragment = (SignUpFragment) getSupportFragmentManager().getFragment(savedInstanceState, getString(R.string.start6));
            page7Fragment = (SummaryFragment) getSupportFragmentManager().getFragment(savedInstanceState, getString(R.string.start7));
        } else {
            page1Fragment = new NameFragment();
            page2Fragment = new GenderFragment();
            page3Fragment = new AgeFragment();
            page4Fragment = new WeightFragment();
            page5Fragment = new HeightFragment();
            page6Fragment = new SignUpFragment();
            page7Fragment = new SummaryFragment();
        }

        pagerAdapter.addFragment(page1Fragment, getString(R.string.start1));
        pagerAdapter.addFragment(page2Fragment, getString(R.string.start2));
        pagerAdapter.addFragment(page3Fragment, getString(R.string.start3));
        pagerAdapter.addFragment(page4Fragment, getString(R.string.start4));
        pagerAdapter.addFragment(page5Fragment, getString(R.string.start5));
        pagerAdapter.addFragment(page6Fragment, getString(R.string.start6));
        pagerAdapter.addFragment(page7Fragment, getString(R.string.start7));

        // A limit of 7 keeps every page alive while moving between them, so earlier inputs are not
        // destroyed and all fragments stay available for saving.
        pager.setOffscreenPageLimit(7);
        pager.setAdapter(pagerAdapter);
        pager.setPageTransformer(true, new SlidePageTransformer());
        pager.setCurrentItem(0, true);

        // Each branch moves forward only if that page's check passes. A failed check leaves the
        // page and button text unchanged, and the final setText just reapplies the current text.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentPage = pager.getCurrentItem();

                if (currentPage == 0) {
                    if (page1Fragment.isNameValid()) {
                        pager.setCurrentItem(1, true);
                        titleView.setText(getString(R.string.papaya_trust));

                        nextButtonText = getString(R.string.next_btn);
                        nextButtonText += " (" + getString(R.string.number2) + " " + getString(R.string.of) + " " + getString(R.string.number6) + ")";
                    }
                } else if (currentPage == 1) {
                    if (page2Fragment.isGenreValid()) {
                        pager.setCurrentItem(2, true);
                        titleView.setText(getString(R.string.papaya_trust));

                        nextButtonText = getString(R.string.next_btn);
                        nextButtonText += " (" + getString(R.string.number3) + " " + getString(R.string.of) + " " + getString(R.string.number6) + ")";
                    }
                } else if (currentPage == 2) {
                    if (page3Fragment.isAgeValid()) {
                        pager.setCurrentItem(3, true);
                        titleView.setText(getString(R.string.papaya_trust));

                        nextButtonText = getString(R.string.next_btn);
                        nextButtonText += " (" + getString(R.string.number4) + " " + getString(R.string.of) + " " + getString(R.string.number6) + ")";
                    }
                } else if (currentPage == 3) {
                    if (page4Fragment.isValidWeight()) {
                        pager.setCurrentItem(4, true);
                        titleView.setText(getString(R.string.papaya_trust));

                        nextButtonText = getString(R.string.next_btn);
                        nextButtonText += " (" + getString(R.string.number5) + " " + getString(R.string.of) + " " + getString(R.string.number6) + ")";
                    }
                } else if (currentPage == 4) {
                    // Moving from height to the sign-up page hides the next button and swaps the
                    // title for the terms text. The else-return below covers page 5, where this
                    // listener has no action.
                    if (page5Fragment.isValidHeight()) {
                        pager.setCurrentItem(5, true);

                        nextButtonText = getString(R.string.signup_enter);
                        titleView.setText((Html.fromHtml(termsText)));
                        nextButton.setVisibility(View.GONE);
                    }
                } else if (currentPage == 6) {
                    // Final step for email sign-up. Every page saves its data, default profile
                    // values are written, and the time zone is added before the request starts.
                    if (page7Fragment.isSummaryValid()) {
                        // The sign-up page (page6Fragment) is not saved here, unlike the other six
                        // pages.
                        page1Fragment.saveName();
                        page2Fragment.saveGenre();
                        page3Fragment.saveAge();
                        page4Fragment.saveWeight();
                        page5Fragment.saveHeight();
                        page7Fragment.saveSummary();

                        PreferenceStore.peekInstance().setUserLocation(0);
                        PreferenceStore.peekInstance().setUserProfile("");
                        PreferenceStore.peekInstance().setUserActivity(2);

                        TimeZone timeZone = TimeZone.getDefault();
                        Calendar calendar = Calendar.getInstance();
                        // UTC offset in hours
                        double timeOffset = (double) timeZone.getOffset(calendar.getTimeInMillis()) / (1000 * 60 * 60);

                        registrationData.put("timeZone", timeZone.getID());
                        registrationData.put("timeOffset", timeOffset + "");

                        // Method 1 selects the email registration in showLoadingAndRegister.
                        showLoadingAndRegister(1);
                    }
                } else {
                    return;
                }

                nextButton.setText(nextButtonText);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToPreviousPage();
            }
        });
    }

    /**
     * Resets the button text and title first; each branch then adds the counter for the page it
     * lands on. Leaving the sign-up page shows the next button again, and going back from page 6
     * restores the hidden-button and terms-title state of page 5.
     */
    public void goToPreviousPage() {
        int currentPage = pager.getCurrentItem();
        nextButtonText = getString(R.string.next_btn);
        titleView.setText(getString(R.string.papaya_trust));

        if (currentPage == 0) {
            finish();
        } else if (currentPage == 1) {
            pager.setCurrentItem(0, true);
            nextButtonText += " (" + getString(R.string.number1) + " " + getString(R.string.of) + " " + getString(R.string.number6) + ")";
        } else if (currentPage == 2) {
            pager.setCurrentItem(1, true);
            nextButtonText += " (" + getString(R.string.number2) + " " + getString(R.string.of) + " " + getString(R.string.number6) + ")";
        } else if (currentPage == 3) {
            pager.setCurrentItem(2, true);
            nextButtonText += " (" + getString(R.string.number3) + " " + getString(R.string.of) + " " + getString(R.string.number6) + ")";
        } else if (currentPage == 4) {
            pager.setCurrentItem(3, true);
            nextButtonText += " (" + getString(R.string.number4) + " " + getString(R.string.of) + " " + getString(R.string.number6) + ")";
        } else if (currentPage == 5) {
            pager.setCurrentItem(4, true);
            nextButtonText += " (" + getString(R.string.number5) + " " + getString(R.string.of) + " " + getString(R.string.number6) + ")";
            nextButton.setVisibility(View.VISIBLE);
        } else if (currentPage == 6) {
            pager.setCurrentItem(5, true);
            nextButtonText = getString(R.string.signup_enter);
            nextButton.setVisibility(View.GONE);
            titleView.setText((Html.fromHtml(termsText)));
        }

        nextButton.setText(nextButtonText);
    }

    public void clearErrorState() {
    }

    /**
     * Requires registerSignInLauncher to have run, since signInLauncher is only assigned there.
     * The result arrives in that launcher's callback.
     */
    public void launchGoogleSignIn() {
        Intent signInIntent = googleSignInClient.getSignInIntent();
        signInLauncher.launch(signInIntent);
    }

    /**
     * The device id is read synchronously; any exception keeps "-1". The push token arrives
     * asynchronously, so a request built before it completes still sends "-1".
     */
    public void loadDeviceAndPushIds() {
        deviceId = "-1";
        pushId = "-1";

        try {
            DeviceIdHelper helper = new DeviceIdHelper(this);
            deviceId = helper.getDeviceId();
        } catch (Exception e) {
        }

        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                // On failure or a null result pushId keeps its previous value.
                if (!task.isSuccessful()) {
                    return;
                }

                if (task.getResult() != null) {
                    pushId = task.getResult();
                }
            }
        });
    }

    private void setupGoogleDefaults() {}

    /**
     * Only RESULT_OK goes on to read the account. Any other result code, such as the user closing
     * the chooser, shows a connection error toast.
     */
    public void registerSignInLauncher() {
        signInLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() == RESULT_OK) {
                            Task<GoogleSignInAccount> task =
                                    GoogleSignIn.getSignedInAccountFromIntent(result.getData());
                            handleGoogleSignInResult(task);
                        } else {
                            Toast.makeText(StartActivity.this,
                                    getString(R.string.error_google_connect),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );
    }

    /**
     * getResult with ApiException throws that type on sign-in failure. In that case nothing is
     * saved and no loading dialog or request starts.
     */
    private void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            googleAccount = completedTask.getResult(ApiException.class);
            saveGoogleAccountInfo();
            showLoadingAndRegister(2);
        } catch (ApiException e) {
        }
    }

    /**
     * Mirrors the final-step save of the email path but uses the Google account in place of the
     * summary page. It must run after googleAccount is set, because it reads email and ID token
     * from it.
     */
    public void saveGoogleAccountInfo() {
        page1Fragment.saveName();
        page2Fragment.saveGenre();
        page3Fragment.saveAge();
        page4Fragment.saveWeight();
        page5Fragment.saveHeight();

        PreferenceStore.peekInstance().setUserLocation(0);
        PreferenceStore.peekInstance().setUserProfile("");
        PreferenceStore.peekInstance().setUserActivity(2);

        // Concatenating with "" turns a null email or token into the text "null" instead of
        // storing null.
        registrationData.put("email", googleAccount.getEmail() + "");
        registrationData.put("googleIdToken", googleAccount.getIdToken() + "");

        TimeZone timeZone = TimeZone.getDefault();
        Calendar calendar = Calendar.getInstance();
        // UTC offset in hours
        double timeOffset = (double) timeZone.getOffset(calendar.getTimeInMillis()) / (1000 * 60 * 60);

        registrationData.put("timeZone", timeZone.getID());
        registrationData.put("timeOffset", timeOffset + "");
    }

    /**
     * Resets the static account caches so screens opened after registration start from empty
     * lists, not values left in the static fields.
     */
    private void clearCachedData() {
        AppConstants.accountInfo = null;
        AppConstants.accountItems = new ArrayList<>();
        AppConstants.accountBenefits = new ArrayList<>();
    }

    /**
     * Shown when the server answers state -1 on the email or Google paths. Reassigning alertDialog
     * here means later dismiss calls close this dialog. The login button passes the stored email
     * to AuthHelper.openLogin.
     */
    public void showEmailErrorDialog() {
        View logoutDialog = LayoutInflater.from(StartActivity.this).inflate(R.layout.alert_logout_layout, null);
        alertBuilder = new AlertDialog.Builder(StartActivity.this);
        alertBuilder.setView(logoutDialog);
        alertBuilder.setCancelable(true);
        alertDialog = alertBuilder.create();
        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT));

        logoutButton = logoutDialog.findViewById(R.id.logout_btn);
        cancelButton = logoutDialog.findViewById(R.id.cancel_btn);
        alertTitle = logoutDialog.findViewById(R.id.alert_title);
        alertDesc = logoutDialog.findViewById(R.id.alert_desc);
        alertImage = logoutDialog.findViewById(R.id.barcode_img);
        alertBackground = logoutDialog.findViewById(R.id.alert_back);

        alertImage.setImageDrawable(getResources().getDrawable(R.drawable.menu_email_at));
        alertBackground.setBackgroundColor(getResources().getColor(R.color.meal));

        alertTitle.setTypeface(boldFont);
        alertDesc.setTypeface(mediumFont);
        alertTitle.setText(getString(R.string.error_email_title));
        alertDesc.setText(getString(R.string.error_email_desc));
        logoutButton.setText(getString(R.string.error_email_login));
        cancelButton.setText(getString(R.string.error_email_another));

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                AuthHelper.openLogin(StartActivity.this, registrationData.get("email"));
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
     * Same layout and wiring as the email dialog, with Facebook texts and icon. It is shown for
     * state -1 on the Facebook path, and its login button also passes the stored email.
     */
    public void showFacebookErrorDialog() {
        View logoutDialog = LayoutInflater.from(StartActivity.this).inflate(R.layout.alert_logout_layout, null);
        alertBuilder = new AlertDialog.Builder(StartActivity.this);
        alertBuilder.setView(logoutDialog);
        alertBuilder.setCancelable(true);
        alertDialog = alertBuilder.create();
        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT));

        logoutButton = logoutDialog.findViewById(R.id.logout_btn);
        cancelButton = logoutDialog.findViewById(R.id.cancel_btn);
        alertTitle = logoutDialog.findViewById(R.id.alert_title);
        alertDesc = logoutDialog.findViewById(R.id.alert_desc);
        alertImage = logoutDialog.findViewById(R.id.barcode_img);
        alertBackground = logoutDialog.findViewById(R.id.alert_back);

        alertImage.setImageDrawable(getResources().getDrawable(R.drawable.account_facebook));
        alertBackground.setBackgroundColor(getResources().getColor(R.color.meal));

        alertTitle.setTypeface(boldFont);
        alertDesc.setTypeface(mediumFont);
        alertTitle.setText(getString(R.string.error_facebook_title));
        alertDesc.setText(getString(R.string.error_facebook_desc));
        logoutButton.setText(getString(R.string.error_facebook_login));
        cancelButton.setText(getString(R.string.error_facebook_another));

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                AuthHelper.openLogin(StartActivity.this, registrationData.get("email"));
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
     * Only acts on page 5, moving to the summary page and showing the next button as
     * create-account. From any other page it does nothing.
     */
    public void showCreateAccountPage() {
        int currentPage = pager.getCurrentItem();
        if (currentPage == 5) {
            pager.setCurrentItem(6, true);
            nextButtonText = getString(R.string.create_account);
            nextButton.setText(nextButtonText);
            nextButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Non-cancelable, so the user cannot close it while the request runs; the response and error
     * handlers dismiss it through the alertDialog field. Values 1, 2 and 3 choose email, Google or
     * Facebook; any other value leaves the dialog open with no request.
     */
    public void showLoadingAndRegister(int registerMethod) {
        View logoutDialog = LayoutInflater.from(StartActivity.this).inflate(R.layout.alert_loading_layout, null);
        alertBuilder = new AlertDialog.Builder(StartActivity.this);
        alertBuilder.setView(logoutDialog);
        alertBuilder.setCancelable(false);
        alertDialog = alertBuilder.create();
        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        alertTitle = logoutDialog.findViewById(R.id.alert_title);

        if (registerMethod == 1) {
            registerUserWithEmail();
        } else if (registerMethod == 2) {
            registerUserWithGoogle();
        } else if (registerMethod == 3) {
            registerUserWithFacebook();
        }
    }

    /**
     * Volley calls these listeners on the main thread. State -1 opens the email dialog, state 0
     * shows a send error, state 1 completes sign-up, and any other state just closes the loading
     * dialog.
     */
    public void registerUserWithEmail() {
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject data = new JSONObject(response);

                    String state = data.getString("state");
                    // Dismissing before showEmailErrorDialog matters: that call replaces
                    // alertDialog, so dismissing afterwards would close the new dialog and leave
                    // the loading one on screen.
                    alertDialog.dismiss();

                    if (state.equals("-1")) {
                        showEmailErrorDialog();
                    } else if (state.equals("0")) {
                        Toast.makeText(StartActivity.this, getString(R.string.error_send_data), Toast.LENGTH_SHORT).show();
                    } else if (state.equals("1")) {
                        // getString throws JSONException for a missing key, so a state "1" reply
                        // without token, userId or special is handled by the catch below.
                        String token = data.getString("token");
                        String userId = data.getString("userId");
                        String hasSpecial = data.getString("special");

                        specialHandler.handleSpecial(hasSpecial);

                        PreferenceStore.peekInstance().setTokenId(token);
                        PreferenceStore.peekInstance().setIdentifier(userId);

                        PreferenceStore.peekInstance().setUserEmail(registrationData.get("email"));
                        PreferenceStore.peekInstance().setExpireDate("-1");
                        PreferenceStore.peekInstance().setFacebookId("");

                        clearCachedData();

                        // Records the entered weight as the first entry dated by getCurrentDate,
                        // then clears the sync date stored by sizeManager.
                        SizeItem newSize = new SizeItem(0, page4Fragment.getWeightKg(), getCurrentDate());
                        sizeManager.saveWeight(newSize);
                        sizeManager.clearConnectedAppsSyncDate();

                        openHomeScreen();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(StartActivity.this, getString(R.string.error_send_data), Toast.LENGTH_SHORT).show();
                    alertDialog.dismiss();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A "1" from getErrorCode shows the no-response toast; any other code is treated
                // as no connection.
                String errorCode = ErrorMessages.getErrorCode(error, StartActivity.this);

                if (errorCode.equals("1")) {
                    Toast.makeText(StartActivity.this, getString(R.string.server_no_response), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(StartActivity.this, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                }

                alertDialog.dismiss();
            }
        };

        // Method 1 is Volley's POST, so getParams is form-encoded into the body. It runs when the
        // request is sent, reading deviceId, pushId and registrationData at that moment.
        StringRequest postRequest = new StringRequest(1, AppConstants.accountUrl, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("funcName", "register_user_data");
                params.put("myInfo", myInfo);
                params.put("versionCode", versionCode);
                params.put("store", AppController.storeSource);

                params.put("deviceId", deviceId);
                params.put("pushId", pushId);

                params.put("name", registrationData.get("name"));
                params.put("genre", registrationData.get("genre"));
                params.put("age", registrationData.get("age"));

                params.put("weightUnit", registrationData.get("weightUnit"));
                params.put("weightKg", registrationData.get("weightKg"));
                params.put("heightUnit", registrationData.get("heightUnit"));
                params.put("heightCm", registrationData.get("heightCm"));

                params.put("email", registrationData.get("email"));
                params.put("password", registrationData.get("password"));

                params.put("timeZone", registrationData.get("timeZone"));
                params.put("timeOffset", registrationData.get("timeOffset"));

                return params;
            }
        };

        // Timeout 10 s with one retry. Volley adds timeout times multiplier on retry, so the
        // second try waits 20 s, giving at most two attempts.
        int socketTimeout = 10000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0F);
        postRequest.setRetryPolicy(policy);

        AppController.getInstance().addToRequestQueue(postRequest);
    }

    /**
     * Same flow as the email request with the Facebook function name and id and token fields. It
     * also handles state -2, which shows the invalid-account toast.
     */
    public void registerUserWithFacebook() {
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject data = new JSONObject(response);

                    String state = data.getString("state");

                    alertDialog.dismiss();

                    if (state.equals("-2")) {
                        Toast.makeText(StartActivity.this, getString(R.string.invalid_google_account), Toast.LENGTH_SHORT).show();
                        setupGoogleDefaults();
                    } else if (state.equals("-1")) {
                        showFacebookErrorDialog();
                        setupGoogleDefaults();
                    } else if (state.equals("0")) {
                        Toast.makeText(StartActivity.this, getString(R.string.error_send_data), Toast.LENGTH_SHORT).show();
                    } else if (state.equals("1")) {
                        String token = data.getString("token");
                        String userId = data.getString("userId");
                        String hasSpecial = data.getString("special");

                        specialHandler.handleSpecial(hasSpecial);

                        PreferenceStore.peekInstance().setTokenId(token);
                        PreferenceStore.peekInstance().setIdentifier(userId);

                        // Stores the Facebook id and an empty email, the reverse of the email and
                        // Google paths.
                        PreferenceStore.peekInstance().setFacebookId(registrationData.get("facebookId"));
                        PreferenceStore.peekInstance().setUserEmail("");
                        clearCachedData();

                        SizeItem newSize = new SizeItem(0, page4Fragment.getWeightKg(), getCurrentDate());
                        sizeManager.saveWeight(newSize);
                        sizeManager.clearConnectedAppsSyncDate();

                        openHomeScreen();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(StartActivity.this, getString(R.string.error_send_data), Toast.LENGTH_SHORT).show();
                    alertDialog.dismiss();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String errorCode = ErrorMessages.getErrorCode(error, StartActivity.this);

                if (errorCode.equals("1")) {
                    Toast.makeText(StartActivity.this, getString(R.string.server_no_response), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(StartActivity.this, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                }

                alertDialog.dismiss();
            }
        };

        StringRequest postRequest = new StringRequest(1, AppConstants.accountUrl, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("funcName", "register_user_facebook_data");
                params.put("myInfo", myInfo);
                params.put("versionCode", versionCode);
                params.put("store", AppController.storeSource);

                params.put("deviceId", deviceId);
                params.put("pushId", pushId);

                params.put("name", registrationData.get("name"));
                params.put("genre", registrationData.get("genre"));
                params.put("age", registrationData.get("age"));

                params.put("weightUnit", registrationData.get("weightUnit"));
                params.put("weightKg", registrationData.get("weightKg"));
                params.put("heightUnit", registrationData.get("heightUnit"));
                params.put("heightCm", registrationData.get("heightCm"));

                params.put("email", registrationData.get("email"));
                params.put("facebookId", registrationData.get("facebookId"));
                params.put("facebookAccessToken", registrationData.get("facebookAccessToken"));

                params.put("timeZone", registrationData.get("timeZone"));
                params.put("timeOffset", registrationData.get("timeOffset"));

                return params;
            }
        };

        int socketTimeout = 10000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0F);
        postRequest.setRetryPolicy(policy);

        AppController.getInstance().addToRequestQueue(postRequest);
    }

    /**
     * Same flow as the email request, but state -2 or -1 also signs the Google client out, so the
     * user can choose a different account on the next try.
     */
    public void registerUserWithGoogle() {
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject data = new JSONObject(response);

                    String state = data.getString("state");
                    alertDialog.dismiss();

                    if (state.equals("-2")) {
                        Toast.makeText(StartActivity.this, getString(R.string.invalid_google_account), Toast.LENGTH_SHORT).show();
                        revokeGoogleAccess();
                    } else if (state.equals("-1")) {
                        showEmailErrorDialog();
                        revokeGoogleAccess();
                    } else if (state.equals("0")) {
                        Toast.makeText(StartActivity.this, getString(R.string.error_send_data), Toast.LENGTH_SHORT).show();
                    } else if (state.equals("1")) {
                        String token = data.getString("token");
                        String userId = data.getString("userId");
                        String hasSpecial = data.getString("special");

                        // Clears any stored Facebook id, so an account registered with Google
                        // never keeps an earlier Facebook id.
                        PreferenceStore.peekInstance().setFacebookId("");

                        specialHandler.handleSpecial(hasSpecial);

                        PreferenceStore.peekInstance().setTokenId(token);
                        PreferenceStore.peekInstance().setIdentifier(userId);

                        PreferenceStore.peekInstance().setUserEmail(registrationData.get("email"));
                        clearCachedData();

                        SizeItem newSize = new SizeItem(0, page4Fragment.getWeightKg(), getCurrentDate());
                        sizeManager.saveWeight(newSize);
                        sizeManager.clearConnectedAppsSyncDate();

                        openHomeScreen();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(StartActivity.this, getString(R.string.error_send_data), Toast.LENGTH_SHORT).show();
                    alertDialog.dismiss();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String errorCode = ErrorMessages.getErrorCode(error, StartActivity.this);

                if (errorCode.equals("1")) {
                    Toast.makeText(StartActivity.this, getString(R.string.server_no_response), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(StartActivity.this, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                }

                alertDialog.dismiss();
            }
        };

        StringRequest postRequest = new StringRequest(1, AppConstants.accountUrl, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                // googleIdToken carries the token requested via the server client id in onCreate.
                params.put("funcName", "register_user_google_data");
                params.put("myInfo", myInfo);
                params.put("versionCode", versionCode);

                params.put("store", AppController.storeSource);

                params.put("deviceId", deviceId);
                params.put("pushId", pushId);

                params.put("name", registrationData.get("name"));
                params.put("genre", registrationData.get("genre"));
                params.put("age", registrationData.get("age"));

                params.put("weightUnit", registrationData.get("weightUnit"));
                params.put("weightKg", registrationData.get("weightKg"));
                params.put("heightUnit", registrationData.get("heightUnit"));
                params.put("heightCm", registrationData.get("heightCm"));

                params.put("email", registrationData.get("email"));
                params.put("googleIdToken", registrationData.get("googleIdToken"));

                params.put("timeZone", registrationData.get("timeZone"));
                params.put("timeOffset", registrationData.get("timeOffset"));

                return params;
            }
        };

        // Same retry policy as the other two requests: 10 s, one retry, 20 s on the second
        // attempt.
        int socketTimeout = 10000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0F);
        postRequest.setRetryPolicy(policy);

        AppController.getInstance().addToRequestQueue(postRequest);
    }

    /**
     * Signs the client out without waiting for or checking the result. The listener is tied to
     * this activity, so it is dropped when the activity stops.
     */
    private void revokeGoogleAccess() {
        googleSignInClient.signOut().addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
            }
        });
    }

    /**
     * Goes to the offer screen when AppConstants.specialOffer is set, otherwise to the main
     * screen. CLEAR_TASK with NEW_TASK empties the back stack, so back cannot return to
     * onboarding.
     */
    public void openHomeScreen() {
        if (AppConstants.specialOffer != null) {
            Intent startScreen = new Intent(StartActivity.this, OfferActivity.class);
            startScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startScreen);

            finish();
        } else {
            Intent startScreen = new Intent(StartActivity.this, MainActivity.class);
            startScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startScreen);

            finish();
        }
    }

    /**
     * Formats the stored calendar as year-month-day. Calendar.MONTH counts from 0, so index 2
     * becomes "03"; single-digit days such as 7 are padded to "07". Locale.US keeps the digits
     * ASCII whatever the device language.
     */
    public String getCurrentDate() {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        String date = year + "-" + String.format(Locale.US, "%02d", month) + "-";
        date += String.format(Locale.US, "%02d", day);

        return date;
    }
}
