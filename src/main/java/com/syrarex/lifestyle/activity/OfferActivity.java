/*
 * Shows a time-limited special offer held in AppConstants.specialOffer: its title, a list of
 * account benefits, a day/hour/minute/second countdown to its expiry date, and buttons to buy or
 * leave. If no offer is set, onCreate leaves at once. The enterType extra decides where leaving
 * goes: 1 restarts MainActivity as a fresh task, and any other value just finishes. The countdown
 * timer is shared state; startCountdown creates it, and onFinish and onDestroy cancel it and clear
 * the field. A star particle burst starts one second after creation.
 */
package com.syrarex.lifestyle.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.classes.WrapContentLinearLayoutManager;

import app.session.AppConstants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import app.adapter.BenefitAdapter;

import app.database.LocaleHelper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import com.plattysoft.leonids.ParticleSystem;

public class OfferActivity extends AppCompatActivity {

    private Typeface lightFont, boldFont, mediumFont;
    private TextView offText, dayVal, hourVal, minVal, secVal, firstDot, secondDot, thirdDot;
    private RecyclerView infoRecycler;
    private RecyclerView.LayoutManager layoutManager;
    private BenefitAdapter infoAdapter;
    private LinearLayout timerLayout, buyLayout;
    private ImageView closeButton;
    private Button buyButton, cancelButton;
    private CountDownTimer countDownTimer;
    int seconds, totalMinutes, totalHours, totalDays;
    /**
     * Stays 1 unless the launching intent carries an enterType extra. It is forwarded to
     * AccountActivity on purchase and read by leaveOffer.
     */
    private int enterType = 1;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(LocaleHelper.applyLocale(newBase)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer);

        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        offText = findViewById(R.id.off_txt);
        dayVal = findViewById(R.id.day_val);
        hourVal = findViewById(R.id.hour_val);
        minVal = findViewById(R.id.min_val);
        secVal = findViewById(R.id.sec_val);
        infoRecycler = findViewById(R.id.info_recycler);
        timerLayout = findViewById(R.id.timer_layout);
        buyLayout = findViewById(R.id.buy_layout);
        closeButton = findViewById(R.id.close_btn);
        buyButton = findViewById(R.id.buy_btn);
        cancelButton = findViewById(R.id.cancel_btn);
        firstDot = findViewById(R.id.dot1);
        secondDot = findViewById(R.id.dot2);
        thirdDot = findViewById(R.id.dot3);

        lightFont = ResourcesCompat.getFont(this, R.font.light);
        boldFont = ResourcesCompat.getFont(this, R.font.bold);
        mediumFont = ResourcesCompat.getFont(this, R.font.medium);

        enterType = 1;

        Bundle extras = getIntent().getExtras();

        if (extras != null) {

            // Bundle.getInt returns 0 when the key is missing. An intent that has other extras but
            // no enterType therefore sets 0, and leaving will simply finish instead of reopening
            // MainActivity.
            enterType = extras.getInt("enterType");

        }

        offText.setTypeface(boldFont);
        dayVal.setTypeface(boldFont);
        hourVal.setTypeface(boldFont);
        minVal.setTypeface(boldFont);
        secVal.setTypeface(boldFont);

        firstDot.setTypeface(boldFont);
        secondDot.setTypeface(boldFont);
        thirdDot.setTypeface(boldFont);

        if (countDownTimer != null) {

            countDownTimer.cancel();
            countDownTimer = null;
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               leaveOffer();

            }
        });

        buyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(OfferActivity.this, AccountActivity.class);
                // Together the three flags clear the current task and start AccountActivity as the
                // root of a new one. The finish call also drops this screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("enterType", enterType);
                startActivity(intent);
                finish();

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                leaveOffer();

            }
        });

        // Without an offer there is nothing to show, so the screen leaves straight away through
        // leaveOffer.
        if (AppConstants.specialOffer != null) {

            startCountdown();

            setupInfoList();

            // The three separator dots flash in 2-second cycles with no repeat limit, for as long
            // as the views exist.
            YoYo.with(Techniques.Flash).duration(2000).repeat(YoYo.INFINITE).playOn(firstDot);
            YoYo.with(Techniques.Flash).duration(2000).repeat(YoYo.INFINITE).playOn(secondDot);
            YoYo.with(Techniques.Flash).duration(2000).repeat(YoYo.INFINITE).playOn(thirdDot);

            // The burst is delayed by one second. Any exception it throws is swallowed, so a
            // particle failure cannot crash the offer screen.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    try {

                        showStarBurst();

                    } catch (Exception e) {

                    }

                }

            }, 1000);

        } else {

            leaveOffer();

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops further onTick calls from writing to views after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }

    // Star particles over the timer, stopped after five seconds
    public void showStarBurst() {

        // At most 100 stars exist at once, each living 5000 ms and drawn with the menu_star_on
        // drawable.
        final ParticleSystem starBurst = new ParticleSystem(this, 100, R.drawable.menu_star_on, 5000L);

        starBurst.setSpeedRange(0.1f, 0.25f);
        starBurst.setScaleRange(0.7f, 1.3f);
        starBurst.setSpeedRange(0.1f, 0.25f);
        starBurst.setAcceleration(0.0001f, 90);
        starBurst.setRotationSpeedRange(90f, 180);
        starBurst.setFadeOut(200L, new AccelerateInterpolator());
        // Spawns 50 particles per second from timerLayout's position. stopEmitting later halts new
        // spawns, while stars already out finish their lifetime with the 200 ms fade.
        starBurst.emit(timerLayout, 50);

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                starBurst.stopEmitting();

            }

        }, 5000);

    }

    /**
     * Parses offerDate in the device's default zone with the pattern yyyy-MM-dd HH:mm:ss and
     * returns the milliseconds from now to the adjusted moment. The result is negative for a date
     * already past and 0 when the text cannot be parsed; startCountdown treats both as no time
     * left.
     */
    public long millisUntil(String offerDate) {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        TimeZone timeZone = TimeZone.getDefault();

        Calendar c1 = Calendar.getInstance(); // now

        Calendar c2 = Calendar.getInstance();

        try {

            c2.setTime(simpleDateFormat.parse(offerDate));
            // shift by the device's zone offset before comparing with now
            c2.add(Calendar.MILLISECOND, timeZone.getOffset(c1.getTimeInMillis()));

            return c2.getTimeInMillis() - c1.getTimeInMillis();

        } catch (ParseException e) {

            return 0L;

        }

    }

    public void setupInfoList() {

        layoutManager = new WrapContentLinearLayoutManager(this);
        infoRecycler.setLayoutManager(layoutManager);

        // The benefit rows come directly from the offer object, so this runs only when
        // AppConstants.specialOffer is non-null, as onCreate checks.
        infoAdapter = new BenefitAdapter(AppConstants.specialOffer.getAccountInfos(), this);
        infoRecycler.setAdapter(infoAdapter);

    }

    public void startCountdown() {

        offText.setText(AppConstants.specialOffer.getTitle());

        // The buy buttons appear even when the offer has already expired. Only the timer depends
        // on the time remaining.
        buyLayout.setVisibility(View.VISIBLE);

        long startMillis = millisUntil(AppConstants.specialOffer.getExpireDate());

        if (startMillis > 0L) {

            timerLayout.setVisibility(View.VISIBLE);

            // Counts down startMillis in one-second steps. The first onTick comes right after
            // start, so the fields are filled without a one-second blank.
            countDownTimer = new CountDownTimer(startMillis, 1000) {

                @Override
                public void onFinish() {

                    timerLayout.setVisibility(View.GONE);

                    // Clearing the field lets onDestroy see that nothing is left to cancel.
                    countDownTimer.cancel();
                    countDownTimer = null;

                }

                @Override
                public void onTick(long millisUntilFinished) {

                    seconds = (int) (millisUntilFinished / 1000);
                    totalMinutes = seconds / 60;
                    totalHours = totalMinutes / 60;
                    totalDays = totalHours / 24;
                    seconds = seconds % 60;

                    // Each field shows one unit with the larger units taken out. For 90061000 ms:
                    // 25 whole hours give 1 day, 25 - 24 = 1 hour, 1501 - 1500 = 1 minute and
                    // 90061 - 90060 = 1 second.
                    dayVal.setText("" + TimeUnit.HOURS.toDays(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)));
                    hourVal.setText("" + (TimeUnit.MILLISECONDS.toHours(millisUntilFinished) - TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(millisUntilFinished))));
                    minVal.setText("" + ((TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)) - (TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)))));
                    secVal.setText("" + ((TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)) - (TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)))));

                }

            }.start();

        } else {

            timerLayout.setVisibility(View.GONE);

        }

    }

    /**
     * With enterType 1, leaving clears the task and opens MainActivity as its new root. Any other
     * type just closes this screen and returns to whatever started it.
     */
    public void leaveOffer() {

        if (enterType == 1) {

            Intent intent = new Intent(OfferActivity.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();

        } else {

            finish();

        }

    }

    @Override
    public void onBackPressed() {

        // Back takes the same route as the close and cancel buttons before the default back
        // handling runs.
        leaveOffer();

        super.onBackPressed();

    }
}
