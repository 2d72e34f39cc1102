/*
 * Shows a timed offer banner with a live countdown to the offer's expiry. bind must be called
 * first: it stores the views, reads the VIP flag and the cached offer, and runs checkExpiry. It
 * then calls fetchOffer if no fetch has completed yet and a network is up. fetchOffer posts to the
 * server, caches the returned offer and reruns checkExpiry, which either hides the banner or
 * computes remainingMillis and hands it to startCountdown. The timer field holds at most one
 * running countdown, because every start and every hide cancels the previous one.
 */
package app.database;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.session.AppConstants;
import app.session.PreferenceStore;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syrarex.lifestyle.AppController;
import com.syrarex.lifestyle.Model.MainPageOffer;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class MainOfferBanner {
    private CardView bannerLayout;
    private TextView dayText, hourText, minuteText, secondText, titleText;
    private CountDownTimer timer;
    private MainPageOffer offer;
    private boolean checkExpire;
    private Activity activity;
    private int minutes, hours, days, seconds;
    private String dayStr, hourStr, minuteStr;
    private UserSession offerSettings = new UserSession();
    private long remainingMillis;

    public void startCountdown() {
        // Cancelling first stops a second call from leaving two timers updating the same views.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        titleText.setText(offer.getTitle());
        bannerLayout.setVisibility(View.VISIBLE);

        // Ticks every 1000 ms from remainingMillis down, and onTick receives the time left on each
        // tick.
        timer = new CountDownTimer(remainingMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                seconds = (int) (millisUntilFinished / 1000);
                minutes = seconds / 60;
                hours = minutes / 60;
                days = hours / 24;

                seconds = seconds % 60;

                // Each part is the remainder after the next larger unit. For 90,061,000 ms,
                // toHours is 25 and toDays is 1, so hrsInt is 25 - 24 = 1. minInt is 1501 - 1500 =
                // 1 and secInt is 90061 - 90060 = 1.
                long hrsInt = TimeUnit.MILLISECONDS.toHours(millisUntilFinished) - TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(millisUntilFinished));
                long minInt = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished));
                long secInt = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished));

                // dayStr receives the padded hour part, hourStr the minutes and minuteStr the
                // seconds, so 1 becomes "01" and 12 stays "12".
                if (hrsInt < 10)
                    dayStr = "0" + hrsInt;
                else dayStr = "" + hrsInt;
                if (minInt < 10)
                    hourStr = "0" + minInt;
                else hourStr = "" + minInt;
                if (secInt < 10)
                    minuteStr = "0" + secInt;
                else minuteStr = "" + secInt;

                // dayText gets the whole days unpadded (1 in the example above), while the other
                // three views get the padded hours, minutes and seconds.
                dayText.setText("" + TimeUnit.HOURS.toDays(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)));
                hourText.setText(dayStr);
                minuteText.setText(hourStr);
                secondText.setText(minuteStr);
            }

            @Override
            public void onFinish() {
                // At zero the banner hides itself and the field is cleared, so a later
                // startCountdown begins fresh.
                bannerLayout.setVisibility(View.GONE);
                timer.cancel();
                timer = null;
            }
        }.start();
    }

    public void hideBanner() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        bannerLayout.setVisibility(View.GONE);
    }

    public void checkExpiry() {
        if (offer != null) {
            // The non-short-circuit | evaluates both sides, so getCheckExpire must not return
            // null. The countdown path runs for a non-VIP user or when the offer's checkExpire is
            // "0"; a VIP with any other value gets the banner hidden.
            if (!checkExpire | offer.getCheckExpire().equals("0")) {
                String lastExpiryDate = offer.getExpireDate();
                // An empty expiry date leaves nothing to count down to, so the banner is hidden.
                if (!lastExpiryDate.equals("")) {
                    DateFormat newDateTimeFormat = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");
                    TimeZone timeZone = TimeZone.getDefault();
                    Calendar currentTime, endTime;
                    currentTime = Calendar.getInstance();
                    endTime = Calendar.getInstance();
                    try {
                        endTime.setTime(newDateTimeFormat.parse(lastExpiryDate));
                        // The parsed time is moved forward by the default zone's offset at the
                        // current instant. A +3:30 zone adds 12,600,000 ms before the difference
                        // is taken.
                        endTime.add(Calendar.MILLISECOND, timeZone.getOffset(currentTime.getTimeInMillis()));
                        remainingMillis = endTime.getTimeInMillis() - currentTime.getTimeInMillis();
                        // When remainingMillis is zero or negative, neither startCountdown nor
                        // hideBanner runs, so the banner keeps its current visibility.
                        if (remainingMillis > 0) {
                            startCountdown();
                        }
                    } catch (ParseException ex) {
                        // An expiry string that does not match yyyy-MM-dd HH:mm:ss hides the
                        // banner.
                        hideBanner();
                    }
                } else {
                    hideBanner();
                }
            } else {
                hideBanner();
            }
        } else {
            hideBanner();
        }
    }

    public void fetchOffer() {
        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String jsonStr) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    String resultState = jsonObject.getString("state");
                    if (resultState.equals("1")) {
                        String title = jsonObject.getString("title");
                        String expireDate = jsonObject.getString("expireDate");
                        String checkExpire = jsonObject.getString("checkExpire");
                        offer = new MainPageOffer(title, expireDate, checkExpire);
                        // Caching the offer lets the next bind show it through checkExpiry before
                        // any fetch. Setting the check flag stops later binds from fetching again.
                        PreferenceStore.getInstance().setMainPageOffer(offer);
                        PreferenceStore.getInstance().setMainOfferCheck(true);
                        checkExpiry();
                    } else if (resultState.equals("0")) {
                        // State "0" clears the cached offer, so checkExpiry then hides the banner.
                        offer = null;
                        PreferenceStore.getInstance().setMainPageOffer(offer);
                        checkExpiry();
                        PreferenceStore.getInstance().setMainOfferCheck(true);
                    }
                } catch (JSONException e) {
                    // A reply without the expected fields, a state other than "1" or "0", or a
                    // network error all leave the check flag unset, so the next bind fetches
                    // again.
                    e.printStackTrace();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };

        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppConstants.userUrl,
                responseListener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> request = new HashMap<>();
                request.put("funcName", "get_main_offer");
                request.put("authtoken", PreferenceStore.getInstance().getTokenId());
                return request;
            }
        };
        // 10 s timeout with one retry; with multiplier 1, Volley doubles the retry's timeout to 20
        // s.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(10000, 1, 1f);
        stringRequest.setRetryPolicy(retryPolicy);
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    public void bind(Activity activity, CardView bannerLayout, TextView dayText,
                     TextView hourText, TextView minuteText, TextView secondText,
                     TextView titleText) {
        this.activity = activity;
        this.bannerLayout = bannerLayout;
        this.dayText = dayText;
        this.hourText = hourText;
        this.minuteText = minuteText;
        this.secondText = secondText;
        this.titleText = titleText;
        this.checkExpire = offerSettings.isVip();
        offer = PreferenceStore.getInstance().getMainPageOffer();
        remainingMillis = 0L;
        checkExpiry();
        // fetch the offer unless it was already checked
        if (!PreferenceStore.getInstance().getMainOfferCheck())
            if (isNetworkAvailable(activity))
                fetchOffer();
    }

    public boolean isNetworkAvailable(Activity activity) {
        boolean connected = false;
        ConnectivityManager cm =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, and that case counts
        // as offline.
        if (networkInfo != null && networkInfo.isConnected()) {
            connected = true;
        }
        return connected;
    }
}
