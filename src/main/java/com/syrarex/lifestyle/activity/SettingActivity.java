/*
 * Builds and runs the settings screen. onCreate loads the stored sync time and the subscription
 * flag, and initSettingList turns them into a fixed list of rows that SettingAdapter2 shows in the
 * RecyclerView. Later updates change a row in settingLists by its position and notify the adapter
 * at that same position, so the row order in initSettingList and the indexes 7 and 10 used
 * elsewhere must stay in step. Google connect and disconnect go through a dialog, the launcher
 * registered in onCreate and its result callback. onResume re-reads the last signed-in account
 * each time the screen returns.
 */
package com.syrarex.lifestyle.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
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
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.SettingAdapter2;
import app.database.AuthHelper;
import app.database.LifestyleDatabase;
import app.database.LocaleHelper;
import app.database.UserSession;
import app.session.PreferenceStore;

import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.Model.SettingItem;
import com.syrarex.lifestyle.classes.WrapContentLinearLayoutManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.material.appbar.AppBarLayout;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import com.google.android.gms.common.api.ApiException;

import androidx.activity.result.contract.ActivityResultContracts;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class SettingActivity extends AppCompatActivity {
    private TextView meal_txt;
    private TextView alert_title;
    private TextView alert_desc;
    private TextView app_version;
    private Button logout_btn;
    private Button cancel_btn;
    private LinearLayout alert_back;

    private AppBarLayout appbar_layout;

    private Typeface medium6, bold6 ,light6;
    private ImageView back_btn;
    private ImageView barcode_img;
    private RecyclerView setting_recycler;
    private RecyclerView.LayoutManager settingLayoutManager;
    private SettingAdapter2 settingAdapter;
    /**
     * Rows by position: headers sit at 0, 5 and 12, the sync row at 7 and the Google row at 10,
     * for 20 rows in all after initSettingList.
     */
    private List<SettingItem> settingLists = new ArrayList<>();
    private LifestyleDatabase lifestyleDatabase;

    /**
     * Holds the sync time as shown in the list, already shifted by convertSyncDate. It is read
     * when row 7 is built, so it must be set before initRecycler runs.
     */
    private String syncDate = "";
    private UserSession userSession = new UserSession();
    /**
     * Read once in onCreate. It picks the text of row 9 and decides whether openAccount does
     * anything.
     */
    private boolean isVip = false;

    /**
     * Shared by both dialogs, and each show replaces it. The click listeners dismiss whichever
     * dialog was created last.
     */
    private AlertDialog android_dialog2;
    private AlertDialog.Builder dialogBuilder2;
    private Button accept_btn, cancel_btn2;
    private GoogleSignInAccount account;
    private GoogleSignInClient gsc;
    /**
     * Set by registerGoogleLauncher in onCreate, and googleSignIn needs it to be non-null.
     */
    private ActivityResultLauncher<Intent> welauncher;

    /**
     * Rebuilds the list from scratch. Header rows use id 0 with the last flag true and no icon,
     * while the other rows carry their own ids. Inserting or removing a row before position 10
     * shifts the positions that refreshSyncDate, updateGoogleState and the dialogs depend on.
     */
    public void initSettingList() {

        settingLists = new ArrayList<>();
        SettingItem item0 = new SettingItem(0, getString(R.string.setting1), "", 0, true);
        settingLists.add(item0);
        SettingItem item1 = new SettingItem(1, getString(R.string.setting2), "", R.drawable.setting_profile, false);
        settingLists.add(item1);
        SettingItem item2 = new SettingItem(2, getString(R.string.setting3), "", R.drawable.setting_goal, false);
        settingLists.add(item2);
        SettingItem item3 = new SettingItem(3, getString(R.string.setting4), "", R.drawable.setting_reminder, false);
        settingLists.add(item3);
        SettingItem item4 = new SettingItem(4, getString(R.string.setting5), "", R.drawable.setting_unit, false);
        settingLists.add(item4);

        SettingItem item5 = new SettingItem(0, getString(R.string.setting6), "", 0, true);
        settingLists.add(item5);
        SettingItem item6 = new SettingItem(5, getString(R.string.setting7), "", R.drawable.setting_account, false);
        settingLists.add(item6);
        SettingItem item7 = new SettingItem(6, getString(R.string.setting8), syncDate, R.drawable.setting_sync, false);
        settingLists.add(item7);
        SettingItem item8 = new SettingItem(7, getString(R.string.setting9), "", R.drawable.setting_connected, false);
        settingLists.add(item8);

        // Row 9 shows the account type, and only its description differs between VIP and basic.
        if (isVip) {
            SettingItem item9 = new SettingItem(8, getString(R.string.setting10), getString(R.string.vip_account), R.drawable.setting_type, false);
            settingLists.add(item9);
        } else {
            SettingItem item9 = new SettingItem(8, getString(R.string.setting10), getString(R.string.basic_account), R.drawable.setting_type, false);
            settingLists.add(item9);
        }

        String google_account = "";
        // Reads only the cached last account, so the Google row reflects the state at the moment
        // the list is built.
        account = GoogleSignIn.getLastSignedInAccount(this);
        if (account != null) {
            google_account = getString(R.string.connected);
        }else{
            google_account = getString(R.string.notconnected);
        }

        SettingItem item22 = new SettingItem(9, getString(R.string.setting19), google_account, R.drawable.setting_google, false);
        settingLists.add(item22);


        SettingItem item10 = new SettingItem(11, getString(R.string.setting11), "", R.drawable.setting_logout, false);
        settingLists.add(item10);

        SettingItem item11 = new SettingItem(0, getString(R.string.setting12), "", 0, true);
        settingLists.add(item11);
        SettingItem item12 = new SettingItem(12, getString(R.string.setting13), "", R.drawable.setting_terms, false);
        settingLists.add(item12);
        SettingItem item13 = new SettingItem(13, getString(R.string.setting14), "", R.drawable.setting_privacy, false);
        settingLists.add(item13);
        SettingItem item14 = new SettingItem(14, getString(R.string.setting15), "", R.drawable.setting_support, false);
        settingLists.add(item14);
        SettingItem item15 = new SettingItem(15, getString(R.string.setting16), "", R.drawable.setting_invite, false);
        settingLists.add(item15);

        SettingItem item24 = new SettingItem(16, getString(R.string.setting21), "", R.drawable.setting_rate, false);
        settingLists.add(item24);

        SettingItem item16 = new SettingItem(17, getString(R.string.setting17), "", R.drawable.setting_web, false);
        settingLists.add(item16);
        SettingItem item17 = new SettingItem(18, getString(R.string.setting18), "", R.drawable.setting_insta, false);
        settingLists.add(item17);
    }

    /**
     * Must run after setting_recycler is found and after syncDate and isVip are set, because
     * initSettingList reads both. It also creates the adapter that refreshSyncDate and
     * updateGoogleState notify.
     */
    public void initRecycler() {
        initSettingList();
        settingLayoutManager = new WrapContentLinearLayoutManager(this);
        setting_recycler.setLayoutManager(settingLayoutManager);
        settingAdapter = new SettingAdapter2(settingLists, this,setting_recycler);
        setting_recycler.setAdapter(settingAdapter);
    }

    /**
     * Does nothing until initRecycler has made the adapter. After that it reloads the raw time
     * from the database, shifts it, writes it into row 7 and redraws only that row.
     */
    public void refreshSyncDate() {
        if (settingAdapter != null) {
            syncDate = lifestyleDatabase.getSyncDate();
            convertSyncDate();
            settingLists.get(7).setDesc(syncDate);
            settingAdapter.notifyItemChanged(7);
        }
    }

    // Shifts the stored sync time by the default time zone's offset.
    public void convertSyncDate() {
        SimpleDateFormat fm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        TimeZone zone = TimeZone.getDefault();
        // Used only for its current time, so the offset applied is the one in effect now, not the
        // one at the stored moment.
        Calendar utcCalendar = Calendar.getInstance();
        Calendar localCalendar = Calendar.getInstance();

        try {
            localCalendar.setTime(fm.parse(syncDate));
            // Example: a stored 10:30:00 with an offset of +3 h (10,800,000 ms) becomes 13:30:00.
            // A stored 23:00:00 becomes 02:00:00 on the next day, because the Calendar rolls the
            // date over.
            localCalendar.add(Calendar.MILLISECOND, zone.getOffset(utcCalendar.getTimeInMillis()));
            // Rebuilds the same pattern by hand. MONTH is zero-based, hence the +1, and each field
            // after the year is padded to two digits with Locale.US so the digits stay ASCII in
            // any locale.
            syncDate = localCalendar.get(Calendar.YEAR) + "-" + String.format(Locale.US, "%02d", localCalendar.get(Calendar.MONTH) + 1) + "-"
                    + String.format(Locale.US, "%02d", localCalendar.get(Calendar.DAY_OF_MONTH)) + " "
                    + String.format(Locale.US, "%02d", localCalendar.get(Calendar.HOUR_OF_DAY)) + ":"
                    + String.format(Locale.US, "%02d", localCalendar.get(Calendar.MINUTE)) + ":"
                    + String.format(Locale.US, "%02d", localCalendar.get(Calendar.SECOND));
        } catch (ParseException e) {
            // an unparsable value is left as it is
        }
    }

    /**
     * Only non-VIP users are sent to AccountActivity; for VIP users a tap does nothing.
     */
    public void openAccount() {
        if (!isVip) {
            Intent int1 = new Intent(this, AccountActivity.class);
            startActivity(int1);
        }
    }

    /**
     * Reuses the logout layout as a two-state dialog: with a last signed-in account it offers
     * disconnect, and otherwise connect. The state is read when the dialog opens.
     */
    public void showGoogleDialog() {

        LayoutInflater i = LayoutInflater.from(this);
        View alertView = i.inflate(R.layout.alert_logout_layout, null);
        dialogBuilder2 = new AlertDialog.Builder(this);
        dialogBuilder2.setView(alertView);
        dialogBuilder2.setCancelable(true);
        android_dialog2 = dialogBuilder2.create();
        android_dialog2.show();
        // getWindow is called after show, once the dialog's window exists, and clears the default
        // dialog background behind the inflated layout.
        android_dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        logout_btn = (Button) alertView.findViewById(R.id.logout_btn);
        cancel_btn = (Button) alertView.findViewById(R.id.cancel_btn);
        alert_title = (TextView) alertView.findViewById(R.id.alert_title);
        alert_desc = (TextView) alertView.findViewById(R.id.alert_desc);

        barcode_img = (ImageView) alertView.findViewById(R.id.barcode_img);
        alert_back = (LinearLayout) alertView.findViewById(R.id.alert_back);

        barcode_img.setImageDrawable(getResources().getDrawable(R.drawable.account_google));

        alert_title.setTypeface(bold6);
        alert_desc.setTypeface(medium6);

        cancel_btn.setText(getString(R.string.not_now));

        account = GoogleSignIn.getLastSignedInAccount(this);
        if (account != null) {
            alert_title.setText(getString(R.string.disconnect_title1));
            alert_desc.setText(getString(R.string.disconnect_desc1));
            logout_btn.setText(getString(R.string.disconnect_from));

            logout_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disconnect signs out, clears the stored Google account and marks row 10 as
                    // not connected at once, without waiting for the sign-out to finish.
                    android_dialog2.dismiss();
                    signOutGoogle();
                    lifestyleDatabase.clearGoogleAccount();
                    settingLists.get(10).setDesc(getString(R.string.notconnected));
                    settingAdapter.notifyItemChanged(10);
                }
            });
        }else{
            alert_title.setText(getString(R.string.disconnect_title2));
            alert_desc.setText(getString(R.string.disconnect_desc2));
            logout_btn.setText(getString(R.string.connect));

            logout_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Connect only starts the sign-in flow. Row 10 changes later, in
                    // handleSignInResult, and only if sign-in succeeds.
                    android_dialog2.dismiss();
                    googleSignIn();
                }
            });
        }

        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android_dialog2.dismiss();
            }
        });
    }

    /**
     * Confirms logout using the same layout with its default texts and no image change.
     */
    public void showLogoutDialog() {

        LayoutInflater i = LayoutInflater.from(this);
        View alertView = i.inflate(R.layout.alert_logout_layout, null);
        dialogBuilder2 = new AlertDialog.Builder(this);
        dialogBuilder2.setView(alertView);
        dialogBuilder2.setCancelable(true);
        android_dialog2 = dialogBuilder2.create();
        android_dialog2.show();
        android_dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        accept_btn = (Button) alertView.findViewById(R.id.logout_btn);
        cancel_btn2 = (Button) alertView.findViewById(R.id.cancel_btn);
        alert_title = (TextView) alertView.findViewById(R.id.alert_title);
        alert_desc = (TextView) alertView.findViewById(R.id.alert_desc);

        alert_title.setTypeface(bold6);
        alert_desc.setTypeface(medium6);

        accept_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Google sign-out runs asynchronously and is not awaited before
                // AuthHelper.logout receives the activity.
                android_dialog2.dismiss();
                signOutGoogle();
                logoutFacebook();
                AuthHelper.logout(SettingActivity.this);
            }
        });

        cancel_btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android_dialog2.dismiss();
            }
        });
    }

    /**
     * Needs gsc and welauncher, both set in onCreate. The result arrives in the callback set up by
     * registerGoogleLauncher.
     */
    private void googleSignIn() {
        Intent gsi = gsc.getSignInIntent();
        welauncher.launch(gsi);
    }

    /**
     * getResult throws ApiException when sign-in failed. In that case row 10 keeps its previous
     * text.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> task) {
        try {
            account = task.getResult(ApiException.class);
            settingLists.get(10).setDesc(getString(R.string.connected));
            settingAdapter.notifyItemChanged(10);
        } catch (ApiException e) {
        }
    }

    /**
     * registerForActivityResult must be called before the activity is started, which is why
     * onCreate calls this. A result code other than OK shows an error toast and never reaches
     * handleSignInResult.
     */
    public void registerGoogleLauncher() {
        welauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(result.getData());
                            handleSignInResult(task);
                        } else {
                            Toast.makeText(SettingActivity.this, getString(R.string.error_google_connect), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Builds a client with the same options as gsc and signs it out. The completion listener is
     * empty, so callers carry on right away.
     */
    private void signOutGoogle() {
        GoogleSignIn.getClient(this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.server_client_id_debug)).requestEmail().build()).signOut().addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {

            }
        });
    }

    private void logoutFacebook() {

    }

    /**
     * Sets row 10 from the last signed-in account. It is called from onResume, which always
     * follows onCreate, so the list and adapter already exist.
     */
    public void updateGoogleState() {
        account = GoogleSignIn.getLastSignedInAccount(this);
        if (account != null) {
            settingLists.get(10).setDesc(getString(R.string.connected));
            settingAdapter.notifyItemChanged(10);
        }else{
            settingLists.get(10).setDesc(getString(R.string.notconnected));
            settingAdapter.notifyItemChanged(10);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Applies the saved locale to the base context first, then wraps it with ViewPump so that
        // inflated views use that context.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(LocaleHelper.applyLocale(newBase)));
    }

    @Override
    protected void onResume() {
        // Refreshing here picks up Google sign-in changes made while the screen was in the
        // background.
        updateGoogleState();
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only delegates; the Google sign-in result comes through welauncher instead.
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);

        // Portrait is locked on every API level except 26.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        meal_txt = (TextView) findViewById(R.id.meal_txt);
        back_btn = (ImageView) findViewById(R.id.back_btn);
        setting_recycler = (RecyclerView) findViewById(R.id.setting_recycler);
        app_version = (TextView) findViewById(R.id.app_version);

        appbar_layout = (AppBarLayout) findViewById(R.id.appbar_layout);

        lifestyleDatabase = new LifestyleDatabase(this);
        // The sync time and isVip must be loaded before initRecycler, which bakes them into rows 7
        // and 9.
        syncDate = lifestyleDatabase.getSyncDate();
        convertSyncDate();

        String versionName = getString(R.string.version)+" "+ PreferenceStore.getInstance().getAppVersionStr();

        app_version.setText(versionName);

        isVip = userSession.isVip();

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        light6 = ResourcesCompat.getFont(this, R.font.light);
        bold6 = ResourcesCompat.getFont(this, R.font.bold);
        medium6 = ResourcesCompat.getFont(this, R.font.medium);

        meal_txt.setTypeface(bold6);
        app_version.setTypeface(medium6);

        initRecycler();

        // Built with the same options that signOutGoogle uses. googleSignIn needs it together with
        // the launcher registered next.
        gsc = GoogleSignIn.getClient(this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.server_client_id_debug)).requestEmail().build());
        registerGoogleLauncher();

    }
}
