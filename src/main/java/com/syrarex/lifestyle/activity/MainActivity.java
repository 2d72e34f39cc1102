/*
 * Home screen whose bottom navigation swaps four tab fragments into a single container. The
 * floating add button opens an options dialog through DialogHelper. A notification permission
 * check runs while the stored preference flag is false. The tab fragments are created once per
 * activity instance and reused on every tab switch.
 */
package com.syrarex.lifestyle.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.core.content.res.ResourcesCompat;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import database.DialogHelper;
import app.database.LocaleHelper;
import app.database.NotificationPermissionDialog;
import app.home.DashboardFragment;
import app.home.GoalsFragment;
import app.home.StatsFragment;
import app.home.SubscriptionFragment;
import app.session.PreferenceStore;

import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.classes.CurvedBottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationBarView;

import java.util.Calendar;

public class MainActivity extends AppCompatActivity {

    private CurvedBottomNavigationView bottomNavigation;

    private Typeface boldFont;

    private FloatingActionButton addFieldButton;

    private Display display;

    /**
     * Created along with the activity and reused, so switching tabs puts the same instance back
     * into the container.
     */
    private DashboardFragment homeFragment = new DashboardFragment();
    private StatsFragment statsFragment = new StatsFragment();
    private GoalsFragment goalsFragment = new GoalsFragment();
    private SubscriptionFragment profileFragment = new SubscriptionFragment();

    private NotificationPermissionDialog permissionHelper;
    public static boolean isSessionActive = false;

    private String monthName;
    private int dayOfMonth, year, monthIndex;
    /**
     * Captured when the activity object is built, so getFormattedDate reports that moment, not the
     * current time at the call.
     */
    private Calendar calendar = Calendar.getInstance();
    private DialogHelper dialogHelper = new DialogHelper();

    public static boolean isDayChanged = false;
    public static int currentTabId, lastTabId;
    public static long lastSyncTime;

    @Override
    protected void attachBaseContext(Context baseContext) {
        Context context = LocaleHelper.applyLocale(baseContext);
        super.attachBaseContext(ViewPumpContextWrapper.wrap(context));
    }

    /**
     * Calendar.MONTH is zero-based, so index 0 maps to "Jan". For example, day 5 in month index 2
     * gives "5 Mar, " followed by the year. The month names are English whatever the locale.
     */
    public String getFormattedDate() {

        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        monthIndex = calendar.get(Calendar.MONTH);
        year = calendar.get(Calendar.YEAR);

        if (monthIndex == 0) {
            monthName = "Jan";
        } else if (monthIndex == 1) {
            monthName = "Feb";
        } else if (monthIndex == 2) {
            monthName = "Mar";
        } else if (monthIndex == 3) {
            monthName = "Apr";
        } else if (monthIndex == 4) {
            monthName = "May";
        } else if (monthIndex == 5) {
            monthName = "Jun";
        } else if (monthIndex == 6) {
            monthName = "Jul";
        } else if (monthIndex == 7) {
            monthName = "Aug";
        } else if (monthIndex == 8) {
            monthName = "Sep";
        } else if (monthIndex == 9) {
            monthName = "Oct";
        } else if (monthIndex == 10) {
            monthName = "Nov";
        } else if (monthIndex == 11) {
            monthName = "Dec";
        }
        return dayOfMonth + " " + monthName + ", " + year;
    }

    /**
     * Puts the given tab fragment into flFragment, replacing the one shown before.
     */
    private void showTab(Fragment fragment) {
        // replace removes whichever tab fragment is in flFragment; commit schedules the change
        // rather than applying it at once.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.flFragment, fragment)
                .commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        if (Build.VERSION.SDK_INT != 26){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        bottomNavigation = findViewById(R.id.customBottomBar);
        addFieldButton = findViewById(R.id.add_field_button);

        bottomNavigation.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // R ids are not compile-time constants in this build, so the tabs are matched with
                // if/else rather than a switch.
                int itemId = item.getItemId();
                // Returning true marks the tapped item as selected; any other id returns false and
                // the selection does not change.
                if (itemId == R.id.menu1) {
                    showTab(homeFragment);
                    return true;
                } else if (itemId == R.id.menu2) {
                    showTab(statsFragment);
                    return true;
                } else if (itemId == R.id.menu4) {
                    showTab(goalsFragment);
                    return true;
                } else if (itemId == R.id.menu5) {
                    showTab(profileFragment);
                    return true;
                }

                return false;
            }
        });
        // A null tint list keeps the icons' own colours.
        bottomNavigation.setItemIconTintList(null);

        // Selecting menu1 fires the listener registered above, so the dashboard is shown at
        // startup; the listener must be set before this call.
        bottomNavigation.setSelectedItemId(R.id.menu1);

        boldFont = ResourcesCompat.getFont(this, R.font.bold);

        // This display is passed to the add-options dialog and to the permission check.
        display = getWindowManager().getDefaultDisplay();

        addFieldButton.setOnClickListener(v -> {
            dialogHelper.showAddOptions(this, display, addFieldButton);
        });

        boolean askNotif = PreferenceStore.peekInstance().getShowNotifPer();

        // The permission check runs only while the stored flag is false.
        if (!askNotif) {
            permissionHelper = new NotificationPermissionDialog();
            permissionHelper.checkPermission(this, display, false, true);
        }
    }

    /**
     * Only the superclass state is saved here; the tab fragment fields are created again with a
     * new activity instance.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }
}
