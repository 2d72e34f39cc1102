/*
 * Shows the animated splash, then routes the user after three seconds. onCreate fixes orientation
 * and layout direction and keeps the navigation bar hidden. When a session token is stored, it
 * also reads the VIP flag and starts billing setup on a background thread. The delayed routing
 * sends users with a token to AccountActivity or MainActivity by that flag and everyone else to
 * HelloActivity, clearing the task each time.
 */
package com.syrarex.lifestyle.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.syrarex.lifestyle.R;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import app.database.LocaleHelper;
import app.database.PurchaseSync;
import app.database.UserSession;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import app.session.PreferenceStore;

public class SplashActivity extends AppCompatActivity {
    private ImageView splash_back;
    private TextView papaya_txt, papaya_txt_2;

    private Techniques animLand, animFade;
    private int version;
    private Typeface bold6, medium6 ,light6;

    private PurchaseSync purchaseSync = new PurchaseSync();
    private UserSession userSession = new UserSession();
    /**
     * Assigned only in onCreate, before the delayed routing reads it; the billing thread does not
     * write this field.
     */
    private boolean isVip = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(LocaleHelper.applyLocale(newBase)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        version = Build.VERSION.SDK_INT;
        // Portrait is locked on every API level except 26.
        if (version != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Right-to-left layout is forced whatever the current locale is.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        // API 19 is the first level that has the immersive sticky flag.
        if (version >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            final View decorView = getWindow().getDecorView();
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(final int visibility) {
                    // When the reported visibility lacks the fullscreen bit, the same immersive
                    // flags are applied again, hiding the navigation bar after it reappears.
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
            });
        }

        papaya_txt = (TextView) findViewById(R.id.papaya_txt);
        papaya_txt_2 = (TextView) findViewById(R.id.papaya_txt_2);
        splash_back = (ImageView) findViewById(R.id.splash_back);

        animLand = Techniques.Landing;
        animFade = Techniques.FadeIn;

        light6 = ResourcesCompat.getFont(this, R.font.light);
        medium6 = ResourcesCompat.getFont(this, R.font.medium);
        bold6 = ResourcesCompat.getFont(this, R.font.bold);

        papaya_txt.setTypeface(bold6);
        papaya_txt_2.setTypeface(medium6);

        isVip = false;
        // An empty session token means no one is logged in.
        if (!PreferenceStore.getInstance().getTokenId().equals("")) {
            isVip = userSession.isVip();

            // Billing setup runs off the main thread and is not awaited; routing at 3000 ms goes
            // ahead whether or not it has finished.
            Thread getPurchase = new Thread(new Runnable() { public void run() { purchaseSync.initBilling(SplashActivity.this); } });
            getPurchase.start();
        }

        splash_back.setVisibility(View.VISIBLE);
        splash_back.setImageDrawable(getResources().getDrawable(R.drawable.pf_circle_logo));
        YoYo.with(animLand).playOn(splash_back);
        // The second text fades in 500 ms after the logo starts its landing animation.
        new Handler().postDelayed(new Runnable() { public void run() { papaya_txt_2.setVisibility(View.VISIBLE); YoYo.with(animFade).playOn(papaya_txt_2); } }, 500);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // The token is read again at routing time rather than reused from above. Users
                // without a subscription see the plans first; subscribers go straight home.
                if (!PreferenceStore.getInstance().getTokenId().equals("")) {
                    if (!isVip) {
                        Intent int2 = new Intent(SplashActivity.this, AccountActivity.class);
                        // Together the three flags start a fresh task holding only the target
                        // activity, so pressing back does not return to the splash.
                        int2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        int2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        int2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        int2.putExtra("enterType",1);
                        startActivity(int2);
                        finish();
                    }else{
                        Intent int2 = new Intent(SplashActivity.this, MainActivity.class);
                        int2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        int2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        int2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(int2);
                        finish();
                    }
                } else {
                    // Both stored session values are reset before the welcome screen opens.
                    PreferenceStore.getInstance().setIdentifier("");
                    PreferenceStore.getInstance().setTokenId("");
                    Intent int2 = new Intent(SplashActivity.this, HelloActivity.class);
                    int2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    int2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    int2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(int2);
                    finish();
                }
            }
        }, 3000);

    }

}
