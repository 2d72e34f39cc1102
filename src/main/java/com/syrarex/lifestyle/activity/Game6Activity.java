/*
 * Runs a camera game screen: CameraX delivers a live preview and analysis frames, each frame goes
 * to a pose detector processor that draws onto the graphic overlay, and a ball animation counts
 * shots into a running total shown with the energy unit. The camera provider arrives
 * asynchronously through a view model, and every full rebind goes through restartCamera, which
 * unbinds everything and binds preview and analysis again. Game state sits in public static fields
 * that other classes can read and change, and onCreate resets them because statics outlive an
 * activity instance. shootBall, countShot and animateBallBack hand control to each other through
 * the ballState value. The chronometer starts when the help screen is closed and freezes while the
 * exit dialog is up, where the session can be saved as a LogExercise record.
 */
package com.syrarex.lifestyle.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.ViewModelProvider;

import app.database.LifestyleDatabase;
import app.database.LocaleHelper;
import app.session.AppConstants;
import app.session.PreferenceStore;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import androidx.camera.core.CameraInfoUnavailableException;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;

import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.Model.LogExercise;
import com.syrarex.lifestyle.cameraClasses.GraphicOverlay;
import com.google.android.gms.common.annotation.KeepName;

import pose.PoseDetectorProcessor;

import com.google.mlkit.common.MlKitException;
import com.google.mlkit.vision.pose.PoseDetectorOptionsBase;

import java.util.Locale;
import java.util.Random;

import com.syrarex.lifestyle.cameraClasses.CameraPreferences;
import com.syrarex.lifestyle.cameraClasses.CameraXViewModel;
import com.syrarex.lifestyle.cameraClasses.VisionImageProcessor;

/**
 * Activity that also serves as the item selection listener for a model choice and as the checked
 * listener for the lens toggle.
 */
@KeepName
public final class Game6Activity extends AppCompatActivity implements AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "CameraXLivePreview";
    /**
     * Shared game counters; every one of them is reset in onCreate, so a new game never inherits
     * values from an earlier instance in the same process.
     */
    public static int frameCounter = 0, missCount, streakCount, comboCount,level;
    public static long startTime=0, pauseTime=0;
    public static  boolean isPaused,isStarted;
    public  static  long lastHitTime,lastMissTime;
    /**
     * shotCount feeds the energy text, the exit dialog text and the saved record, and it decides
     * between showing the dialog and a plain finish.
     */
    public static  int shotCount = 0, soundTickCount,hitStreak,maxStreak,shotsFired,maxLives = 4;
    /**
     * Ball phase: empty while idle and ready to shoot, "shoot" while flying out, "back" while
     * returning; shootBall only starts a shot when it is empty.
     */
    public static String ballState = "";
    /**
     * Target translations chosen by the last shootBall; animateBallBack reads them to compute the
     * return target.
     */
    public static  int ballX=0,ballY=0;
    private PreviewView previewView;
    private GraphicOverlay graphicOverlay;
    private Preview previewUseCase;
    private VisionImageProcessor imageProcessor;
    /**
     * Set when analysis is rebound, so the next frame tells the overlay the image size and
     * mirroring; cleared after that one frame.
     */
    private boolean needsOverlayUpdate;
    private String selectedModel = "Pose Detection";
    /**
     * CameraX lens facing value; processFrame treats 0 as the mirrored lens, and the toggle flips
     * between 0 and 1.
     */
    private int lensFacing = 0;
    private CameraSelector cameraSelector;
    private ProcessCameraProvider cameraProvider;
    private Typeface lightFont,mediumFont;
    private Chronometer timer;
    private TextView calorieText,energyUnitText,helpText1,helpText2,alertTitle,alertDesc;
    private ImageView ballImage,netImage,racketImage,closeButton,finishButton;
    private AlertDialog alertDialog;
    private AlertDialog.Builder dialogBuilder;
    private Button yesButton,noButton,cancelButton;
    private RelativeLayout controlLayout,helpLayout,gameLayout;
    private LinearLayout baseLayout;
    private ConstraintLayout mainLayout;
    private MediaPlayer soundPlayer;
    private LogExercise exercise;
    private LifestyleDatabase exerciseRepo;
    /**
     * Timer base minus the current clock at the moment the dialog paused the timer, which is the
     * negative of the elapsed time; adding it back to the clock on cancel restores the count.
     */
    private long pausedElapsed;
    private ImageAnalysis imageAnalysis;
    /**
     * Last animated scale seen by the ball update listeners.
     */
    private float animValue=0;
    /**
     * True while the exit dialog is open; countShot ignores shots while it is set.
     */
    private boolean isGamePaused = false;


    /**
     * Builds the screen, asks for the camera provider and resets all static game state; the close
     * button on the help layout hides it, shows the game layouts and starts the timer.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Cleared before super.onCreate and again below together with the rest of the static
        // state.
        frameCounter = 0;
        pauseTime = 0;
        super.onCreate(savedInstanceState);

        // Only the model name survives recreation; the counters are reset below regardless.
        if (savedInstanceState != null) {
            selectedModel = savedInstanceState.getString("selected_model", "Pose Detection");
        }
        // Built from lensFacing 0 before the provider exists; restartCamera uses it once the
        // provider arrives.
        cameraSelector = new CameraSelector.Builder().requireLensFacing(lensFacing).build();
        setContentView(R.layout.activity_game6);
        previewView = findViewById(R.id.preview_view);
        if (previewView == null) {Log.d(TAG, "previewView is null");
        }
        graphicOverlay = findViewById(R.id.graphic_overlay);
        if (graphicOverlay == null) { Log.d(TAG, "graphicOverlay is null");}

        lightFont = ResourcesCompat.getFont(this, R.font.light);
        mediumFont = ResourcesCompat.getFont(this, R.font.medium);
        exerciseRepo = new LifestyleDatabase(this);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        final View decorView = getWindow().getDecorView();
        // Whenever the system bars come back (fullscreen bit cleared), the same immersive flags
        // are applied again so the game stays full screen.
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int arg0) {
                if ((arg0 & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
            }
        });

        mainLayout = (ConstraintLayout) findViewById(R.id.main_layout);
        timer = (Chronometer) findViewById(R.id.chronometer);
        calorieText = (TextView) findViewById(R.id.cal_count);
        energyUnitText = (TextView) findViewById(R.id.energy_unit);
        baseLayout = (LinearLayout) findViewById(R.id.base_layout);
        controlLayout =  (RelativeLayout) findViewById(R.id.control);
        helpLayout =  (RelativeLayout) findViewById(R.id.help_layout);
        gameLayout =  (RelativeLayout) findViewById(R.id.game_layout);
        finishButton = (ImageView) findViewById(R.id.finish_btn);
        closeButton = (ImageView) findViewById(R.id.close_btn);
        helpText1 = (TextView) findViewById(R.id.help_txt1);
        helpText2 = (TextView) findViewById(R.id.help_txt2);
        helpText1.setTypeface(mediumFont);
        helpText2.setTypeface(lightFont);

        calorieText.setTypeface(mediumFont);
        energyUnitText.setTypeface(mediumFont);

        ballImage = (ImageView) findViewById(R.id.ball);
        netImage = (ImageView) findViewById(R.id.net);
        racketImage = (ImageView) findViewById(R.id.racket);

        ballImage.setVisibility(View.VISIBLE);
        netImage.setVisibility(View.VISIBLE);
        racketImage.setVisibility(View.VISIBLE);

        // Created up front so the first counted shot can play it; countShot creates a new one
        // after it has been released.
        soundPlayer = MediaPlayer.create(getApplicationContext(), R.raw.game1);

        ToggleButton facingSwitch = (ToggleButton) findViewById(R.id.facing_switch);
        ToggleButton soundSwitch = (ToggleButton) findViewById(R.id.sound_switch);
        // The facing switch is handled by this activity's onCheckedChanged; the sound switch gets
        // its own listener below.
        facingSwitch.setOnCheckedChangeListener(this);

        ViewModelProvider viewModelProvider = new ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication()));

        // The provider is delivered asynchronously; setCameraProvider stores it and binds the use
        // cases, and until then every bind method returns early.
        viewModelProvider.get(CameraXViewModel.class).getProcessCameraProvider().observe(Game6Activity.this, provider -> setCameraProvider(provider));

        int displayWidth=getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        int displayHeight=getApplicationContext().getResources().getDisplayMetrics().heightPixels;

        // Stores the sound choice in the preference store; countShot reads it before each sound.
        soundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton btnView, boolean isChecked) {
                if (isChecked)
                {
                    PreferenceStore.peekInstance().setAirSound(true);
                }
                else
                {
                    PreferenceStore.peekInstance().setAirSound(false);
                }
            }
        });

        // With no shots counted the activity just finishes and nothing is saved; otherwise the
        // dialog decides.
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(shotCount > 0) {
                    showExitDialog();
                }
                else {
                    finish();
                }
            }
        });

        // Leaving the help screen starts the game: the layouts appear and the timer starts from
        // zero.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseLayout.setVisibility(View.VISIBLE);
                controlLayout.setVisibility(View.VISIBLE);
                gameLayout.setVisibility(View.VISIBLE);
                helpLayout.setVisibility(View.GONE);
                startTimer();

                // Syncs the switch with the stored choice; if this changes the switch state, the
                // listener above writes the same value back.
                if(PreferenceStore.peekInstance().getAirSound()) {
                    soundSwitch.setChecked(true);
                }
                else {
                    soundSwitch.setChecked(false);
                }
            }
        });

        energyUnitText.setText(AppConstants.energyUnitLabel);

        // Statics belong to the class, not the instance, so values from an earlier game in this
        // process would remain until reset here.
        frameCounter = 0;
        missCount = 0;
        streakCount = 0;
        comboCount = 0;
        startTime = 0;
        pauseTime = 0;
        level = 0;
        isPaused = false;
        isStarted = false;
        lastHitTime = 0;
        lastMissTime = 0;
        shotCount = 0;
        soundTickCount = 0;
        hitStreak = 0;
        maxStreak = 0;
        shotsFired = 0;
        maxLives = 4;
        ballState = "";
        ballX = 0;
        ballY = 0;
        isGamePaused = false;

    }

    /**
     * Keeps the chosen model name for onSaveInstanceState and the logs, then rebuilds only the
     * analysis use case; the preview stays bound.
     */
    @Override
    public synchronized void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        selectedModel = parent.getItemAtPosition(pos).toString();
        Log.d(TAG, "Selected model: " + selectedModel);
        bindImageAnalysis();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Switches to the other lens and rebinds the camera, but only if the provider reports such a
     * camera; otherwise, or if the lookup throws, lensFacing and the selector keep their old
     * values and a toast names the missing facing. Before the provider arrives the toggle does
     * nothing.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (cameraProvider == null) {
            return;
        }
        // Toggles between lens facing 0 and 1
        int newLensFacing =
                lensFacing == 0
                        ? 1
                        : 0;
        CameraSelector newCameraSelector = new CameraSelector.Builder().requireLensFacing(newLensFacing).build();
        try {
            if (cameraProvider.hasCamera(newCameraSelector)) {
                Log.d(TAG, "Set facing to " + newLensFacing);
                lensFacing = newLensFacing;
                cameraSelector = newCameraSelector;
                restartCamera();
                return;
            }
        } catch (CameraInfoUnavailableException e) {
            // Falls through to the toast below
        }
        Toast.makeText(
                getApplicationContext(), "This device does not have lens with facing: " + newLensFacing, Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * Stops the detector; the CameraX use cases are bound to this activity's lifecycle and pause
     * with it, and onResume builds a new processor through restartCamera.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (imageProcessor != null) {
            imageProcessor.stop();
        }
    }

    /**
     * Rebinds everything on each resume; if the provider has not arrived yet this does nothing,
     * and setCameraProvider binds later.
     */
    public void onResume() {
        super.onResume();
        restartCamera();
    }


    @Override
    protected void onSaveInstanceState(Bundle in) {
        super.onSaveInstanceState(in);
        in.putString("selected_model", selectedModel);
    }

    /**
     * Unbinds every use case, then binds preview before analysis; it does nothing until the
     * provider is set.
     */
    private void restartCamera() {

        if(cameraProvider != null) {
            cameraProvider.unbindAll();

            // Rebind use cases
            // A device without this lens (no front camera) has nothing to bind: CameraX throws, and
            // the game stays open without a picture, as the lens switch does.
            try {
                bindPreview();
                bindImageAnalysis();
            } catch (IllegalArgumentException e) {
                Toast.makeText(getApplicationContext(), "This device does not have lens with facing: " + lensFacing,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Releases the sound player and stops the detector; either may already be null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayer();
        if (imageProcessor != null) {
            imageProcessor.stop();
        }
    }

    /**
     * Replaces the analysis use case and its detector: the old use case is unbound and the old
     * processor stopped before a new one is made, so frames go to a single processor. If creating
     * the processor throws, a toast is shown and no analysis is bound.
     */
    private void bindImageAnalysis() {
        if(cameraProvider == null) {
            return;
        }

        if (imageAnalysis != null) {
            cameraProvider.unbind(imageAnalysis);
        }
        if (imageProcessor != null) {
            imageProcessor.stop();
        }
        try {
            PoseDetectorOptionsBase options = CameraPreferences.getPoseDetectorOptions(this);
            // The boolean flags are passed in a fixed combination and do not depend on
            // selectedModel.
            imageProcessor =
                    new PoseDetectorProcessor(
                            Game6Activity.this,
                            options,
                            false,
                            false,
                            false,
                            false,
                    true);
        } catch (Exception e) {
            Log.e(TAG, "Can not create image processor: " + selectedModel, e);
            Toast.makeText(
                            getApplicationContext(),
                            "Can not create image processor: " + e.getLocalizedMessage(),
                            Toast.LENGTH_LONG)
                    .show();
            return;
        }

        ImageAnalysis.Builder builder = new ImageAnalysis.Builder();
        // A null size from the preferences leaves the resolution choice to CameraX.
        Size targetResolution = CameraPreferences.getTargetResolution(this, lensFacing);
        if (targetResolution != null) {
           builder.setTargetResolution(targetResolution);
        }

        imageAnalysis = builder.build();
        needsOverlayUpdate = true;
        // The analyzer runs on the main thread, so processFrame and anything it triggers can
        // update views directly.
        imageAnalysis.setAnalyzer(ContextCompat.getMainExecutor(this),this::processFrame);
        // Binding to this lifecycle makes CameraX start and stop the stream with the activity.
        cameraProvider.bindToLifecycle(this, cameraSelector, imageAnalysis);
    }

    private void bindPreview() {
                // Without camera permission, or with the live viewport turned off, no preview is
                // bound; the analysis path does not make this check.
                if (!CameraPreferences.isPreviewEnabled(this)) {
                    return;
                }
                if (cameraProvider == null) {
                    return;
                }
                if (previewUseCase != null) {
                    cameraProvider.unbind(previewUseCase);
                }

                Preview.Builder builder = new Preview.Builder();
                Size targetResolution = CameraPreferences.getTargetResolution(this, lensFacing);
                if (targetResolution != null) {
                    builder.setTargetResolution(targetResolution);
                }
                previewUseCase = builder.build();
                previewUseCase.setSurfaceProvider(previewView.getSurfaceProvider());
                // Preview and analysis use the same selector, so both follow the lens chosen by
                // the toggle.
                cameraProvider.bindToLifecycle(/* lifecycleOwner= */ this, cameraSelector, previewUseCase);
    }

    /**
     * Runs for each analysis frame: on the first frame after a rebind it gives the overlay the
     * upright image size, then hands every frame to the detector along with the overlay to draw
     * on.
     */
    private void processFrame(ImageProxy image) {
        if (needsOverlayUpdate) {
            boolean isImageFlipped = lensFacing == 0;
            int rotationDegrees = image.getImageInfo().getRotationDegrees();
            // At 90 or 270 degrees the buffer is sideways, so width and height swap: a 640x480
            // frame rotated by 90 is reported as 480 wide and 640 high.
            if (rotationDegrees == 0 || rotationDegrees == 180) {
                graphicOverlay.setImageSourceInfo(image.getWidth(), image.getHeight(), isImageFlipped);
            } else {
                                graphicOverlay.setImageSourceInfo(image.getHeight(), image.getWidth(), isImageFlipped);
                    }
            needsOverlayUpdate = false;
        }
        try {
            imageProcessor.processImageProxy(image, graphicOverlay);
        } catch (MlKitException e) {
            Log.e(TAG, "Failed to process image. Error: " + e.getLocalizedMessage());
            Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called by the view model observer; the provider is stored first so restartCamera and the
     * bind methods pass their null checks.
     */
    private void setCameraProvider(ProcessCameraProvider provider) {
        cameraProvider = provider;
        restartCamera();
    }


    // Whole minutes since the timer started, hours included: 3,900,000 ms (1 h 5 min) gives 65
    public int getElapsedMinutes() {
        long elapsedMillis = SystemClock.elapsedRealtime() - timer.getBase();
        return (int) (elapsedMillis / 60000);
    }

    /**
     * Opens the exit dialog and pauses the game: shots stop counting and the timer freezes. Yes
     * saves the session record, No saves it with the exclude mark set to 1, and both then finish
     * the activity.
     */
    public void showExitDialog() {

        View alertView = LayoutInflater.from(this).inflate(R.layout.alert_air_help_layout, null);
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(alertView);
        dialogBuilder.setCancelable(true);

        alertDialog = dialogBuilder.create();
        // Cancel, back and a tap outside all resume counting and the timer without saving.
        alertDialog.setOnCancelListener(dialog -> {
            isGamePaused = false;
            timer.setBase(SystemClock.elapsedRealtime() + pausedElapsed);
            timer.start();
        });
        alertDialog.show();

        // Makes the dialog window transparent and full width.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(alertDialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        alertDialog.getWindow().setAttributes(layoutParams);

        alertTitle = (TextView) alertView.findViewById(R.id.alert_title);
        alertDesc = (TextView) alertView.findViewById(R.id.alert_desc);
        yesButton = (Button) alertView.findViewById(R.id.yes_save);
        noButton = (Button) alertView.findViewById(R.id.no_exit);
        cancelButton = (Button) alertView.findViewById(R.id.cancel_btn);

        alertTitle.setTypeface(mediumFont);
        yesButton.setTypeface(mediumFont);
        noButton.setTypeface(mediumFont);
        cancelButton.setTypeface(mediumFont);

        isGamePaused = true;
        // Worked example: base 10,000 and clock 70,000 give -60,000; on cancel at clock 100,000
        // the new base is 40,000, so the timer shows 1:00 again.
        pausedElapsed = timer.getBase() - SystemClock.elapsedRealtime();
        timer.stop();

        // Built after the timer stops, so the text shows the frozen time.
        String alertText = getString(R.string.add_air1) + ' ' + shotCount + ' ' + AppConstants.energyUnitLabel +' '+ getString(R.string.add_air2) + ' ' + timer.getText()+ ' ' + getString(R.string.add_air3);
        alertTitle.setText(alertText);

        // The record is built once, when the dialog opens, from the elapsed minutes and the shot
        // count; a later Yes or No saves this same object.
        exercise = new LogExercise(2, "6", getElapsedMinutes(), shotCount, "", 0);

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exerciseRepo.saveLogExercise(exercise);
                alertDialog.dismiss();
                finish();
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same record is saved, with its exclude field set to 1 first.
                exercise.setExclude(1);
                exerciseRepo.saveLogExercise(exercise);
                alertDialog.dismiss();
                finish();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });

    }


    /**
     * Returns 0 instead of throwing for text that is not a float, such as "abc".
     */
    public float parseFloatSafe(String toBeParsed)
    {
        float parsedFloat=0f;
        try {
            parsedFloat = Float.parseFloat(toBeParsed);
        }
        catch (NumberFormatException e) {
            parsedFloat=0f;
        }
        return parsedFloat;
    }

    /**
     * Rounds to one decimal with a US locale, so the decimal mark is a dot and parses back; whole
     * results drop the ".0": 12.34 gives "12.3", and 4.96 formats as "5.0" and becomes "5".
     */
    public String formatNumber(double number){
        float roundedNumber = parseFloatSafe(String.format(Locale.US, "%.1f", number));
        return roundedNumber - (int)roundedNumber == 0 ? ""+(int)roundedNumber : ""+roundedNumber;
    }

    /**
     * Applies the stored locale first, then wraps the context with ViewPump so layouts inflate
     * through both.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(LocaleHelper.applyLocale(newBase)));
    }

    /**
     * Back follows the same rule as the finish button: a dialog only when at least one shot was
     * counted.
     */
    @Override
    public void onBackPressed() {
        if(shotCount > 0) {
            showExitDialog();
        }
        else {
            finish();
        }
    }

    /**
     * Counts one shot unless the exit dialog is open, shows AppConstants.scale times the count (if
     * scale were 0.5, three shots would show "1.5") and plays the sound when the stored setting
     * allows. If the previous sound is still playing, the player is released and the method calls
     * itself: the second call finds the player null, creates a new one and counts there, so each
     * unpaused call adds one shot.
     */
    public void countShot() {
            if (!this.isGamePaused && this.soundPlayer!=null) {
                if (this.soundPlayer.isPlaying()) {
                    // Kept in the range 0 to 4: the fifth overlap wraps it to 0, and a shot
                    // counted while no sound is playing also resets it.
                    soundTickCount++;
                    if (soundTickCount == 5) {
                        soundTickCount = 0;
                    }
                    releasePlayer();
                    countShot();
                }
                else {
                    shotCount++;
                    soundTickCount = 0;
                    calorieText.setText(formatNumber(AppConstants.scale * shotCount));
                    if(PreferenceStore.peekInstance().getAirSound()) {
                        soundPlayer.start();
                    }
                }
            }

            else if (!this.isGamePaused && this.soundPlayer==null) {

                    // A released player is rebuilt here, so sound works again after releasePlayer.
                    soundPlayer = MediaPlayer.create(getApplicationContext(), R.raw.game1);
                    shotCount++;
                    calorieText.setText(formatNumber(AppConstants.scale * shotCount));
                    if (PreferenceStore.peekInstance().getAirSound()) {
                        soundPlayer.start();
                    }
            }
    }

    /**
     * Places the racket at once: zero-length animators set translation and rotation with no
     * easing, so each call replaces the previous pose. The values are offsets from the racket's
     * layout position, in pixels and degrees.
     */
    public void moveRacket(int racketX, int racketY, float racketRotation) {

        ObjectAnimator animX = ObjectAnimator.ofFloat(racketImage, "translationX", (float)racketX);
        ObjectAnimator animY = ObjectAnimator.ofFloat(racketImage, "translationY", (float)racketY);
        ObjectAnimator animR = ObjectAnimator.ofFloat(racketImage, "rotation", (float)racketRotation);

        animX.setDuration(0);
        animY.setDuration(0);
        animR.setDuration(0);

        AnimatorSet animSetXY = new AnimatorSet();
        animSetXY.playTogether(animX, animY, animR);
        animSetXY.start();
    }

    /**
     * Return leg: scales the ball back to full size over one second, keeps its height and moves it
     * sideways; the state stays "back" until the scale listener sees 1, which lets shootBall start
     * again.
     */
    public void animateBallBack(){

        ObjectAnimator animX = ObjectAnimator.ofFloat(ballImage, "scaleX", (float)1);
        ObjectAnimator animY = ObjectAnimator.ofFloat(ballImage, "scaleY", (float)1);

        animX.setDuration(1000);
        animY.setDuration(1000);

        ObjectAnimator animSetYX = ObjectAnimator.ofFloat(ballImage, "translationY", (float)ballY);
        animSetYX.setDuration(1000);

        // Pushes the returning ball further out unless it is near the centre
        int targetX = ballX;
        // With the x values shootBall picks, 500 goes to 100, 1500 to 1900 and 2000 to 2400, while
        // 1000 matches no branch and stays.
        if(targetX > 800 && targetX < 1000) {

        }
        else if(targetX > 1000) {
            targetX+=400;
        }
        else if(targetX < 1000){
            targetX-=400;
        }

        ObjectAnimator xShift = ObjectAnimator.ofFloat(ballImage, "translationX", (float)targetX);
        xShift.setDuration(1000);

        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(animX, animY, animSetYX, xShift);
        animSet.start();

        // The shootBall listener acts only on "shoot", so this switch also keeps the same shot
        // from being counted again on later frames.
        ballState = "back";

        animX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                animValue = (float) animation.getAnimatedValue();

                if(animValue == 1 && ballState == "back"){
                    ballState = "";
                }
            }
        });

    }



    /**
     * Starts a shot only when no ball is in flight: the ball shrinks to 0.2 over one second toward
     * a random target, and when the scale reaches 0.2 the shot is counted and the return leg
     * begins.
     */
    public void shootBall(){

        if(ballState == "") {
            ObjectAnimator animX = ObjectAnimator.ofFloat(ballImage, "scaleX", (float)0.2);
            ObjectAnimator animY = ObjectAnimator.ofFloat(ballImage, "scaleY", (float)0.2);

            animX.setDuration(1000);
            animY.setDuration(1000);

            Random random = new Random();

            // One of 0, 100, 200, 300 or 400 pixels down.
            ballY = 100 * random.nextInt(5);

            ObjectAnimator animSetYX = ObjectAnimator.ofFloat(ballImage, "translationY", (float) ballY);
            animSetYX.setDuration(1000);


            // One of 500, 1000, 1500 or 2000 pixels to the right.
            ballX = 500 * (random.nextInt(4) + 1);

            ObjectAnimator xShift = ObjectAnimator.ofFloat(ballImage, "translationX", (float) ballX);
            xShift.setDuration(1000);

            AnimatorSet animSet = new AnimatorSet();
            animSet.playTogether(animX, animY, animSetYX, xShift);
            animSet.start();

            ballState = "shoot";

            animX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {

                    animValue = (float) animation.getAnimatedValue();

                    // Only the first update at or below 0.2 while still in "shoot" acts;
                    // animateBallBack changes the state, so countShot runs once per shot.
                    if(animValue <= 0.2F && ballState == "shoot"){
                        countShot();
                        animateBallBack();
                    }
                }
            });

        }
    }


    /**
     * Stops and frees the player and clears the field; countShot takes the null as the signal to
     * create a new one.
     */
    public void releasePlayer() {
        if (this.soundPlayer != null) {
            this.soundPlayer.stop();
            this.soundPlayer.release();
            this.soundPlayer = null;
        }
    }

    /**
     * Restarts the chronometer from zero by setting its base to the current clock; the displayed
     * time, the pause offset and getElapsedMinutes all count from this base.
     */
    public void startTimer()
    {
        this.timer.setTypeface(this.mediumFont);
        this.timer.setBase(SystemClock.elapsedRealtime());
        this.timer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            public void onChronometerTick(Chronometer arg0) {
                    long elapsedMillis;
                    elapsedMillis= SystemClock.elapsedRealtime() - arg0.getBase();
            }
        });
        this.timer.start();
    }

}
