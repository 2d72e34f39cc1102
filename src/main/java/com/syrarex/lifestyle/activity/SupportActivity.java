/*
 * Hosts a two-tab support screen: an FAQ fragment and a ticket-list fragment share one ViewPager
 * through TabPagerAdapter, and the TabLayout builds its tabs from that pager. onCreate binds the
 * views, reads the exitType extra and then calls setupViewPager, which either recovers both
 * fragments from saved state or creates new ones. onSaveInstanceState stores the fragments under
 * the same string keys that setupViewPager reads back. The static needsRefresh flag is cleared in
 * onCreate and checked in onResume to reload the ticket list. Both back paths open MainActivity
 * first when exitType was "2".
 */
package com.syrarex.lifestyle.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syrarex.lifestyle.AppController;
import com.syrarex.lifestyle.R;

import app.adapter.TabPagerAdapter;
import app.database.LocaleHelper;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Host activity for the Support section.
 *
 * Shows two fragments in a tabbed ViewPager. The second tab is refreshed
 * on resume when {@link #needsRefresh} is set.
 */
public class SupportActivity extends androidx.appcompat.app.AppCompatActivity {

    /**
     * When true, the second tab is refreshed on the next resume.
     */
    public static boolean needsRefresh = false;

    private android.widget.ImageView backButton;
    private android.widget.TextView titleText;

    private com.google.android.material.tabs.TabLayout tabs;
    private androidx.viewpager.widget.ViewPager pager;
    private TabPagerAdapter pagerAdapter;

    private android.graphics.Typeface light_font;
    private android.graphics.Typeface bold_font;
    private android.graphics.Typeface medium_font;

    /** Index of the tab shown initially. */
    private int currentTab = 0;

    private android.view.Display display;

    /** "2" → navigate to MainActivity on back press. */
    private String backFlag;

    private ui.support.FaqFragment faqFrag;
    private ui.support.TicketListFragment ticketListFrag;

    /**
     * On a restore the fragments are looked up under the support_frag1 and support_frag2 titles,
     * the keys onSaveInstanceState writes; on a fresh start new instances are made. The order they
     * are added fixes the tab order: FAQ is index 0 and the ticket list index 1.
     */
    public void setupViewPager(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            faqFrag = (ui.support.FaqFragment)
                    getSupportFragmentManager().getFragment(savedInstanceState,
                            getString(R.string.support_frag1));
            ticketListFrag = (ui.support.TicketListFragment)
                    getSupportFragmentManager().getFragment(savedInstanceState,
                            getString(R.string.support_frag2));
        } else {
            faqFrag        = new ui.support.FaqFragment();
            ticketListFrag = new ui.support.TicketListFragment();
        }

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(faqFrag,        getString(R.string.support_frag1));
        pagerAdapter.addFragment(ticketListFrag, getString(R.string.support_frag2));

        pager.setAdapter(pagerAdapter);
        pager.setOffscreenPageLimit(0);
        tabs.setupWithViewPager(pager);
        // currentTab is 0 here, so the FAQ tab opens first.
        pager.setCurrentItem(currentTab);
        // setupWithViewPager creates one tab per adapter page, so styling must come after it;
        // called earlier, getTabCount would be 0 and no tab would be styled.
        styleTabs();
    }

    /**
     * Refreshes the ticket list second tab
     * Called from onResume when needsRefresh is set to true.
     */
    public void refreshSecondFragment() {
        if (ticketListFrag != null) {
            ticketListFrag.resetAndLoad();
        }
    }

    @Override
    protected void attachBaseContext(android.content.Context base) {
        // The locale is applied to the base context first, and ViewPump then wraps that localized
        // context.
        super.attachBaseContext(
                ViewPumpContextWrapper.wrap(LocaleHelper.applyLocale(base)));
    }

    /**
     * Applies the correct font and color to every tab once views are created.
     */
    public void styleTabs() {
        // Each tab gets its own freshly inflated custom_tab2 TextView in the medium font, white
        // and centered, which replaces the tab's default view; with two pages this runs twice.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            TextView tab = (TextView) android.view.LayoutInflater.from(this)
                    .inflate(R.layout.custom_tab2, null);
            tab.setTypeface(androidx.core.content.res.ResourcesCompat.getFont(this, R.font.medium));
            tab.setTextColor(getResources().getColor(R.color.white));
            tab.setGravity(android.view.Gravity.CENTER);
            tabs.getTabAt(i).setCustomView(tab);
        }
    }

    @Override
    public void onBackPressed() {
        // backFlag is not null here because onCreate sets it to "" before reading the extra, so a
        // missing exitType just finishes.
        if (backFlag.equals("2")) {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);

        // Portrait is forced on every API level except 26 (Android O), where the requested
        // orientation is left unchanged.
        if (android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.O) {
            setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // ── Handle back-target intent extra ───────────────────────────────────
        backFlag = "";
        android.os.Bundle extras = getIntent().getExtras();
        if (extras != null) {
            backFlag = extras.getString("exitType", "");
        }

        backButton = findViewById(R.id.back_btn);
        titleText  = findViewById(R.id.support_txt);

        tabs  = findViewById(R.id.tabLayout_id);
        pager = findViewById(R.id.tabs_viewPager_id);

        light_font  = androidx.core.content.res.ResourcesCompat.getFont(this, R.font.light);
        bold_font   = androidx.core.content.res.ResourcesCompat.getFont(this, R.font.bold);
        medium_font = androidx.core.content.res.ResourcesCompat.getFont(this, R.font.medium);

        titleText.setTypeface(bold_font);
        needsRefresh = false;

        // ── Get display ───────────────────────────────────────────────────────
        display = getWindowManager().getDefaultDisplay();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same rule as onBackPressed, so the on-screen button and the system back key
                // leave the screen the same way.
                if (backFlag.equals("2")) {
                    Intent i = new Intent(SupportActivity.this, MainActivity.class);
                    startActivity(i);
                }
                finish();
            }
        });

        setupViewPager(savedInstanceState);
    }

    /**
     * Cancels all network requests when the activity is finishing.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Requests are cancelled only when the activity is closing; a pause that keeps it alive
        // leaves them running.
        if (this.isFinishing()) {
            AppController.getInstance().cancelPendingRequests();
        }
    }

    /**
     * Triggers a ticket list refresh when {@link #needsRefresh} is true.
     */
    @Override
    protected void onResume() {
        // The reload runs before super.onResume, and the flag is reset so one request causes one
        // reload.
        if (needsRefresh) {
            refreshSecondFragment();
            needsRefresh = false;
        }
        super.onResume();
    }

    /**
     * Persists both tab fragments so they can be restored with the activity.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in setupViewPager, or the restore lookup would not
        // get these instances back.
        getSupportFragmentManager().putFragment(outState,
                getString(R.string.support_frag1), faqFrag);
        getSupportFragmentManager().putFragment(outState,
                getString(R.string.support_frag2), ticketListFrag);
    }
}
