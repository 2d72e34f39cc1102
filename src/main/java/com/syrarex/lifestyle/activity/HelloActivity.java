/*
 * Welcome screen that loops a background video from the app's resources and sends sign-up taps to
 * StartActivity and sign-in taps to LoginActivity. On launches where the install is not yet
 * recorded, it posts the device id, a JSON description of the device, the version code and the
 * store source to the account URL through Volley. Only a response whose "state" is "1" sets the
 * registered flag in PreferenceStore. Any other outcome leaves the flag unset, so a later launch
 * sends the post again.
 */
package com.syrarex.lifestyle.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import app.database.DeviceInfo;
import app.database.LocaleHelper;
import app.session.AppConstants;
import app.session.PreferenceStore;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.syrarex.lifestyle.AppController;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.classes.ScalableVideoView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HelloActivity extends AppCompatActivity {

    private RelativeLayout mainLayout;
    private ScalableVideoView videoView;
    private TextView appNameText, tryText;
    private Button signInButton, signUpButton;

    private Typeface lightFont, mediumFont, boldFont;

    /**
     * Both stay empty unless onCreate fills them just before calling registerAppInstall.
     */
    private String myInfo = "", versionCode = "";
    private String deviceId;
    private DeviceInfo infoProvider;

    @Override
    protected void attachBaseContext(Context baseContext) {
        Context context = LocaleHelper.applyLocale(baseContext);
        super.attachBaseContext(ViewPumpContextWrapper.wrap(context));
    }

    /**
     * Relies on deviceId, myInfo and versionCode having been set by onCreate; getParams reads
     * those fields when Volley builds the request body.
     */
    public void registerAppInstall() {

        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObject = new JSONObject(response);
                    // getString throws JSONException when "state" is absent; the catch below then
                    // leaves the registered flag unset.
                    String status = jObject.getString("state");

                    if (status.equals("1")) {
                        PreferenceStore.peekInstance().setAppRegister(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        // Network errors are ignored, so the flag stays false and the next launch retries.
        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        };

        // Method 1 is Volley's POST, so the map from getParams is sent as form parameters.
        Request<String> postRequest = new StringRequest(1, AppConstants.accountUrl, responseListener, errorListener) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("funcName", "register_app_install");
                params.put("deviceId", deviceId);
                params.put("myInfo", myInfo);
                params.put("versionCode", versionCode);
                params.put("store", AppController.storeSource);

                return params;
            }
        };

        // 10000 ms timeout, one retry, and a backoff multiplier of 1.0, so the retry keeps the
        // same 10 s timeout.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                1,
                1.0F));

        AppController.getInstance().addToRequestQueue(postRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hello);

        if (Build.VERSION.SDK_INT != 26){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        mainLayout = findViewById(R.id.main_layout);
        appNameText = findViewById(R.id.app_name_txt);
        tryText = findViewById(R.id.try_txt);
        signInButton = findViewById(R.id.signin_btn);
        signUpButton = findViewById(R.id.signup_btn);
        videoView = findViewById(R.id.video_view);

        lightFont = ResourcesCompat.getFont(this, R.font.light);
        mediumFont = ResourcesCompat.getFont(this, R.font.medium);
        boldFont = ResourcesCompat.getFont(this, R.font.bold);

        appNameText.setTypeface(mediumFont);
        tryText.setTypeface(lightFont);
        signInButton.setTypeface(boldFont);
        signUpButton.setTypeface(boldFont);

        deviceId = "";

        try{
            deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

            boolean isRegister = PreferenceStore.peekInstance().getAppRegister();

            // Registration runs only when the install is not yet recorded and the id is non-empty.
            // The single & evaluates both operands, so equals runs on every pass. Any exception in
            // this block falls to the catch, which empties deviceId and skips registration.
            if (!isRegister & !deviceId.equals("")) {
                infoProvider = new DeviceInfo(this);
                myInfo = infoProvider.toJsonString();
                // The stored version number is concatenated onto an empty string to get the string
                // value that the request sends.
                versionCode = "" + (PreferenceStore.peekInstance().getAppVersion());

                registerAppInstall();
            }
        } catch (Exception e) {
            deviceId = "";
        }

        signUpButton.setOnClickListener(v -> {
            Intent intent = new Intent(HelloActivity.this, StartActivity.class);
            startActivity(intent);
        });

        signInButton.setOnClickListener(v -> {
            Intent intent = new Intent(HelloActivity.this, LoginActivity.class);
            startActivity(intent);
        });

        // Any exception during video setup is swallowed, and the screen shows no video.
        try {
            MediaController mediaController = new MediaController(this);
            mediaController.setAnchorView(videoView);

            Uri uri  = Uri.parse("android.resource://" + getPackageName() + "/2131820552");
            // The controller is attached and then cleared, so the view ends up without on-screen
            // playback controls.
            videoView.setMediaController(mediaController);
            videoView.setMediaController(null);
            videoView.setVideoURI(uri);
            videoView.requestFocus();
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Loops playback and passes the clip's own width and height to
                    // ScalableVideoView.
                    mp.setLooping(true);
                    videoView.setVideoSize(mp.getVideoWidth(), mp.getVideoHeight());
                }
            });
        } catch (Exception e) {

        }
    }

    @Override
    protected void onPause() {
        // Pauses only while the video is playing.
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Starts playback on every resume, including the first one right after onCreate has set
        // the video URI.
        if (videoView != null) {
            videoView.start();
        }
        super.onResume();
    }
}
