/*
 * Runs a camera rep-counting game: a CameraX preview and an image-analysis stream send each frame
 * to a pose-detector processor that draws on a GraphicOverlay, while countRep tallies reps,
 * updates a calorie figure and plays sound and swing animations. Camera setup is driven by a
 * LiveData provider from CameraXViewModel: each delivered provider goes through setCameraProvider
 * to restartCamera, which unbinds everything and binds the preview and then the analysis; onResume
 * repeats this and onPause stops the processor. A help screen comes first, and its close button
 * starts the chronometer. Leaving with reps opens a dialog that pauses the timer and stores a
 * LogExercise, either normally or with its exclude flag set.
 */
package com.syrarex.lifestyle.activity;

import android.content.Context;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import androidx.camera.core.CameraInfoUnavailableException;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.syrarex.lifestyle.Model.LogExercise;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.cameraClasses.GraphicOverlay;
import com.google.android.gms.common.annotation.KeepName;

import app.database.LifestyleDatabase;
import app.database.LocaleHelper;

import com.google.mlkit.common.MlKitException;
import com.google.mlkit.vision.pose.PoseDetectorOptionsBase;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import pose.PoseDetectorProcessorB;

import app.session.AppConstants;
import app.session.PreferenceStore;

import com.syrarex.lifestyle.cameraClasses.CameraPreferences;
import com.syrarex.lifestyle.cameraClasses.CameraXViewModel;
import com.syrarex.lifestyle.cameraClasses.VisionImageProcessor;

/**
 * Game screen with a CameraX live preview and pose detection.
 */
@KeepName
public final class Game1Activity
        extends AppCompatActivity implements AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener {

    private static final String TAG = "CameraXLivePreview";
    private static final String STATE_SELECTED_MODEL = "selected_model";
    /**
     * These static tick counters and session flags are only reset in this class, at the end of
     * onCreate. Being static, they outlive a single activity instance, so each new game has to
     * zero them.
     */
    public static long sessionTicksA = 0;
    public static long sessionTicksB = 0;
    public static long sessionTicksC = 0;
    public static boolean isSessionActiveA = false;
    public static boolean isSessionActiveB = false;
    public static boolean isSessionActiveC = false;
    public static boolean isSessionActiveD = false;
    public static boolean isSessionActiveE = false;
    /**
     * Reps counted this game. It drives the calorie text, the dialog title and the saved log, and
     * back or finish opens the dialog only when it is above zero.
     */
    public static int repCount = 0;
    /**
     * Counts reps that arrive while the game sound is still playing. Every fifth one swings the
     * whole layout and starts the count again.
     */
    public static int stepCount = 0;
    private String selectedModel = "Pose Detection";
    /**
     * Holds a CameraX lens constant: 0 is LENS_FACING_FRONT and 1 is LENS_FACING_BACK, so a game
     * always starts on the front camera.
     */
    private int lensFacing = 0;
    private CameraSelector cameraSelector;
    private PreviewView previewView;
    private GraphicOverlay graphicOverlay;
    private AlertDialog alertDialog;
    private ConstraintLayout mainLayout;
    private AlertDialog.Builder alertBuilder;
    private ProcessCameraProvider cameraProvider;
    private Preview preview;
    private ImageAnalysis imageAnalysis;
    private VisionImageProcessor imageProcessor;
    /**
     * Set each time a new analysis use case is bound, so that the first frame after it resizes the
     * overlay.
     */
    private boolean needsOverlayUpdate;
    private Chronometer timerChronometer;
    private LifestyleDatabase logStore;
    private LinearLayout baseLayout;
    private RelativeLayout controlLayout;
    private RelativeLayout helpLayout;
    private TextView helpText1, helpText2, calorieCountText, energyUnitText;
    private ImageView gifImage1, gifImage2, finishButton, closeButton;
    private MediaPlayer boxingBellPlayer, gameSoundPlayer;
    private Animation swingingAnimation1, swingingAnimation2;
    private Typeface lightTypeface, mediumTypeface;
    private float userWeight;
    private float caloriesPerRep;
    private Button yesSaveButton, noExitButton, cancelButton;
    private TextView alertTitle, alertDesc;
    private LogExercise pendingLog;
    /**
     * Chronometer base minus now at the moment of pausing, which is the negative of the elapsed
     * time; it is used to rebuild the base on resume.
     */
    private long pausedElapsedMs;
    /**
     * True while the finish dialog is up, so reps reported in that time are ignored by countRep.
     */
    private boolean isPaused = false;

    private void restartCamera() {
        // This is a no-op until the provider has arrived, which matters because onResume can run
        // first. unbindAll drops both the old preview and the old analysis before they are rebound
        // with the current cameraSelector.
        if (cameraProvider != null) {
            cameraProvider.unbindAll();
            // A device without this lens (no front camera) has nothing to bind: CameraX throws, and
            // the game stays open without a picture, as the lens switch does.
            try {
                bindPreviewUseCase();
                bindAnalysisUseCase();
            } catch (IllegalArgumentException e) {
                Toast.makeText(getApplicationContext(), "This device does not have lens with facing: " + lensFacing,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void bindAnalysisUseCase() {
        if (cameraProvider == null) {
            return;
        }
        // The old use case is unbound and its processor stopped before a new one is built, so that
        // at most one detector is fed frames.
        if (imageAnalysis != null) {
            cameraProvider.unbind(imageAnalysis);
        }
        if (imageProcessor != null) {
            imageProcessor.stop();
        }

        try {
            PoseDetectorOptionsBase poseDetectorOptions = CameraPreferences.getPoseDetectorOptions(this);
            // The processor built is the same whatever selectedModel holds; only the options read
            // from CameraPreferences vary.
            imageProcessor = new PoseDetectorProcessorB(this, poseDetectorOptions, false, false, false, false, true);
        } catch (Exception e) {
            Log.e(TAG, "Can not create image processor: " + selectedModel, e);
            Toast.makeText(
                    getApplicationContext(),
                    "Can not create image processor: " + e.getLocalizedMessage(),
                    Toast.LENGTH_LONG)
                    .show();
            // On failure nothing is bound for analysis, so the preview (if enabled) runs without
            // detection.
            return;
        }

        ImageAnalysis.Builder builder = new ImageAnalysis.Builder();
        Size targetResolution = CameraPreferences.getTargetResolution(this, lensFacing);
        // A null target resolution leaves the size choice to CameraX.
        if (targetResolution != null) {
            builder.setTargetResolution(targetResolution);
        }
        imageAnalysis = builder.build();
        needsOverlayUpdate = true;
        // Using the main executor means analyzeImage runs on the UI thread, so it can show toasts
        // and touch views directly.
        imageAnalysis.setAnalyzer(ContextCompat.getMainExecutor(this), this::analyzeImage);
        cameraProvider.bindToLifecycle(this, cameraSelector, imageAnalysis);
    }

    private void bindPreviewUseCase() {
        // With the preview turned off in preferences, only the analysis use case is bound and the
        // overlay still draws.
        if (!CameraPreferences.isPreviewEnabled(this)) {
            return;
        }
        if (cameraProvider == null) {
            return;
        }
        if (preview != null) {
            cameraProvider.unbind(preview);
        }

        Preview.Builder builder = new Preview.Builder();
        Size targetResolution = CameraPreferences.getTargetResolution(this, lensFacing);
        if (targetResolution != null) {
            builder.setTargetResolution(targetResolution);
        }
        preview = builder.build();
        preview.setSurfaceProvider(previewView.getSurfaceProvider());
        cameraProvider.bindToLifecycle(this, cameraSelector, preview);
    }

    private void analyzeImage(ImageProxy image) {
        if (needsOverlayUpdate) {
            // Front-lens frames (lensFacing 0) are mirrored, so the overlay flips its drawing to
            // match.
            boolean isImageFlipped = lensFacing == 0;
            int rotationDegrees = image.getImageInfo().getRotationDegrees();
            // For 90 or 270 degrees the frame lies sideways, so width and height are swapped. For
            // example, a 640x480 frame rotated 90 degrees sets the overlay to 480x640.
            if (rotationDegrees == 0 || rotationDegrees == 180) {
                graphicOverlay.setImageSourceInfo(image.getWidth(), image.getHeight(), isImageFlipped);
            } else {
                graphicOverlay.setImageSourceInfo(image.getHeight(), image.getWidth(), isImageFlipped);
            }
            needsOverlayUpdate = false;
        }
        try {
            // A detector failure is logged and toasted for that frame only; the next frame is
            // still processed.
            imageProcessor.processImageProxy(image, graphicOverlay);
        } catch (MlKitException e) {
            Log.e(TAG, "Failed to process image. Error: " + e.getLocalizedMessage());
            Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    private void setCameraProvider(ProcessCameraProvider provider) {
        cameraProvider = provider;
        restartCamera();
    }

    private void playBoxingBell() {
        // A new player is created on each call, and any exception from starting it is ignored, so
        // the game goes on without the bell.
        boxingBellPlayer = MediaPlayer.create(this, R.raw.boxingbell);
        try {
            boxingBellPlayer.start();
        } catch (Exception e) {
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        newBase = LocaleHelper.applyLocale(newBase);
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));

    }

    /**
     * Whole minutes since the timer started, hours included: 3,900,000 ms (1 h 5 min) gives 65.
     */
    public int getElapsedMinutes() {
        // The base is set to the start time in startTimer and shifted on resume, so this gives the
        // running time that excludes pauses.
        long elapsedMs = SystemClock.elapsedRealtime() - timerChronometer.getBase();
        return (int) (elapsedMs / (1000 * 60));
    }

    public void showFinishDialog() {
        // Builds and shows the finish dialog and pauses the game while it is up. Yes saves
        // pendingLog, No saves it marked excluded, and both end the activity. Cancel, back or a
        // tap outside resumes play through the cancel listener.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.alert_air_help_layout, null);
        alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setView(dialogView);
        alertBuilder.setCancelable(true);
        alertDialog = alertBuilder.create();
        // Cancel, back and a tap outside all resume the game.
        alertDialog.setOnCancelListener(dialog -> {
            isPaused = false;
            timerChronometer.setBase(SystemClock.elapsedRealtime() + pausedElapsedMs);
            timerChronometer.start();
        });
        alertDialog.show();
        // The window is adjusted after show(), once it exists. A transparent background lets the
        // layout's own shape show, and MATCH_PARENT stretches the dialog to the screen width.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(alertDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        alertDialog.getWindow().setAttributes(lp);
        alertTitle = dialogView.findViewById(R.id.alert_title);
        alertDesc = dialogView.findViewById(R.id.alert_desc);
        yesSaveButton = dialogView.findViewById(R.id.yes_save);
        noExitButton = dialogView.findViewById(R.id.no_exit);
        cancelButton = dialogView.findViewById(R.id.cancel_btn);
        alertTitle.setTypeface(mediumTypeface);
        yesSaveButton.setTypeface(mediumTypeface);
        noExitButton.setTypeface(mediumTypeface);
        cancelButton.setTypeface(mediumTypeface);
        isPaused = true;
        // Example: a timer started with base 100000 and paused at 160000 gives -60000. Resuming at
        // 200000 sets the base to 140000, and the display continues from 1:00.
        pausedElapsedMs = timerChronometer.getBase() - SystemClock.elapsedRealtime();
        timerChronometer.stop();
        // The title joins localized string parts with the rep count, the energy unit label and the
        // frozen chronometer text.
        String titleMessage = getString(R.string.add_air1) + " " + repCount + " " +
                AppConstants.energyUnitLabel + " " + getString(R.string.add_air2) + " " + timerChronometer.getText() + " " + getString(R.string.add_air3);
        alertTitle.setText(titleMessage);
        // The log is captured at the pause, and isPaused blocks further reps, so the saved counts
        // match the title shown.
        pendingLog = new LogExercise(2, "1", getElapsedMinutes(), repCount, "", 0);
        yesSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logStore.saveLogExercise(pendingLog);
                alertDialog.dismiss();
                finish();
            }
        });
        noExitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The No button stores the same record with exclude set to 1; Yes stores it with
                // the 0 it was built with.
                pendingLog.setExclude(1);
                logStore.saveLogExercise(pendingLog);
                alertDialog.dismiss();
                finish();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel(), unlike dismiss(), fires the cancel listener, which restarts the timer.
                alertDialog.cancel();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back follows the same rule as the finish button: with no reps there is nothing to save,
        // so the activity just closes.
        if (repCount > 0) {
            showFinishDialog();
        } else {
            finish();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (cameraProvider == null) {
            return;
        }
        // Each toggle flips between front (0) and back (1), whichever way the switch now points.
        int newLensFacing =
                lensFacing == 0 ? 1 : 0;
        CameraSelector newCameraSelector =
                new CameraSelector.Builder().requireLensFacing(newLensFacing).build();
        try {
            // The lens switches only if the device has that camera. On false or on
            // CameraInfoUnavailableException, lensFacing and cameraSelector stay as they were and
            // a toast is shown.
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
                getApplicationContext(),
                "This device does not have lens with facing: " + newLensFacing,
                Toast.LENGTH_SHORT)
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        if (savedInstanceState != null) {

            // Only the model name is restored; lensFacing is not saved, so a recreated activity
            // starts on the front camera again.
            selectedModel = savedInstanceState.getString(STATE_SELECTED_MODEL, "Pose Detection");
        }
        cameraSelector = new CameraSelector.Builder().requireLensFacing(lensFacing).build();

        setContentView(R.layout.activity_game1);
        previewView = findViewById(R.id.preview_view);
        if (previewView == null) {
            Log.d(TAG, "previewView is null");
        }
        graphicOverlay = findViewById(R.id.graphic_overlay);
        if (graphicOverlay == null) {

            Log.d(TAG, "graphicOverlay is null");
        }

        lightTypeface =ResourcesCompat.getFont(this, R.font.light);
        mediumTypeface =ResourcesCompat.getFont(this, R.font.medium);
        logStore = new LifestyleDatabase(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        final View decorView = getWindow().getDecorView();
        // Hides the navigation bar in sticky immersive mode, so a swipe shows the bars only for a
        // moment.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Whenever the reported visibility lacks SYSTEM_UI_FLAG_FULLSCREEN, the
                // hide-navigation flags are applied again.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
            }
        });
        mainLayout = findViewById(R.id.main_layout);
        timerChronometer = (Chronometer) findViewById(R.id.chronometer);
        calorieCountText = findViewById(R.id.cal_count);
        energyUnitText = findViewById(R.id.energy_unit);
        baseLayout = (LinearLayout) findViewById(R.id.base_layout);
        controlLayout = findViewById(R.id.control);
        helpLayout = findViewById(R.id.help_layout);
        gifImage1 = findViewById(R.id.gif_img1);
        gifImage2 = findViewById(R.id.gif_img2);
        finishButton = findViewById(R.id.finish_btn);
        closeButton = findViewById(R.id.close_btn);
        helpText1 = findViewById(R.id.help_txt1);
        helpText2 = findViewById(R.id.help_txt2);
        helpText1.setTypeface(mediumTypeface);
        helpText2.setTypeface(lightTypeface);
        calorieCountText.setTypeface(mediumTypeface);
        energyUnitText.setTypeface(mediumTypeface);
        swingingAnimation2 = AnimationUtils.loadAnimation(this, R.anim.swinging);
        swingingAnimation1 = AnimationUtils.loadAnimation(this, R.anim.swinging1);
        // The calorie rate is fixed for the whole game from the weight last stored in the
        // database.
        userWeight = logStore.getLastWeight();
        // bodyTextSize is this game's MET value (7.86). For example, MET 8 and userWeight 70 give 3.5*8*70/200 = 9.8, and 9.8/60 ≈ 0.163
        // per rep.
        caloriesPerRep = (float) ((3.5 * AppConstants.bodyTextSize * userWeight / 200) / 60);
        // The sound player is created up front; countRep recreates it after stopGameSound has
        // released it.
        gameSoundPlayer = MediaPlayer.create(getApplicationContext(), R.raw.game1);
        // With both caches off, the bag images are decoded fresh on each creation of the activity.
        Glide.with(this)
                .load(R.drawable.bag1)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(gifImage1);

        Glide.with(this)
                .load(R.drawable.bag2)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(gifImage2);

        final ToggleButton facingSwitch = findViewById(R.id.facing_switch);
        final ToggleButton soundSwitch = findViewById(R.id.sound_switch);
        facingSwitch.setOnCheckedChangeListener(this);
        // The provider comes from a ViewModel scoped to this activity, and observing it with this
        // lifecycle delivers it once the activity is started, and again after each recreation.
        new ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication()))
                .get(CameraXViewModel.class)
                .getProcessCameraProvider()
                .observe(this, provider -> setCameraProvider(provider));
        soundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The switch only records the preference; countRep and the close button read it
                // before playing any sound.
                if (isChecked) {
                    PreferenceStore.peekInstance().setAirSound(true);
                } else {
                    PreferenceStore.peekInstance().setAirSound(false);
                }
            }
        });
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (repCount > 0) {
                    showFinishDialog();
                } else {
                    finish();
                }
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the help screen shows the game layouts and starts the timer, so the
                // clock only runs once play begins.
                baseLayout.setVisibility(View.VISIBLE);
                controlLayout.setVisibility(View.VISIBLE);
                helpLayout.setVisibility(View.GONE);
                startTimer();
                if (PreferenceStore.peekInstance().getAirSound()) {
                    // setChecked fires the sound switch listener, which writes the same value back
                    // to the preference.
                    soundSwitch.setChecked(true);
                    playBoxingBell();

                } else {
                    soundSwitch.setChecked(false);
                }
            }
        });
        energyUnitText.setText(AppConstants.energyUnitLabel);
        // Resets run last in onCreate so that a game opened again does not carry over the previous
        // game's static counts.
        sessionTicksA = 0;
        sessionTicksB = 0;
        sessionTicksC = 0;
        isSessionActiveA = false;
        isSessionActiveB = false;
        isSessionActiveC = false;
        isSessionActiveD = false;
        isSessionActiveE = false;
        repCount = 0;
        stepCount = 0;
        isPaused = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the game sound player and stops the detector when the activity is destroyed.
        stopGameSound();
        if (imageProcessor != null) {
            imageProcessor.stop();
        }
    }

    @Override
    public synchronized void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // The analysis use case is rebuilt with a fresh processor; selectedModel itself only
        // reaches the log and the saved state.
        selectedModel = parent.getItemAtPosition(pos).toString();
        Log.d(TAG, "Selected model: " + selectedModel);
        bindAnalysisUseCase();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The processor is stopped here; onResume calls restartCamera, which builds a new one
        // through bindAnalysisUseCase.
        if (imageProcessor != null) {
            imageProcessor.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        restartCamera();
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putString(STATE_SELECTED_MODEL, selectedModel);
    }

    public void countRep() {

        // While the finish dialog is open, reps are dropped rather than queued.
        if (isPaused)  return;

        if (gameSoundPlayer!= null) {

            // A rep arriving while the sound still plays cuts the sound off. stopGameSound sets
            // the player to null, so the recursive call then takes the null branch: it creates a
            // fresh player, counts the rep and plays the sound from the start.
            if ( gameSoundPlayer.isPlaying()) {
                ++stepCount;
                if (stepCount == 5) {
                    mainLayout.startAnimation(swingingAnimation1);
                    stepCount = 0;
                }
                stopGameSound();
                countRep();

            }
            else {
                // With the sound idle, the existing player is started again and the rep counts at
                // once.
                ++repCount;
                stepCount = 0;
                // The shown figure is truncated. For example, with scale 1 and caloriesPerRep
                // 0.163, ten reps give 1.63 and the text shows 1.
                calorieCountText.setText("" + (int) (AppConstants.scale * repCount * caloriesPerRep));
                gifImage2.startAnimation(swingingAnimation2);
                if (PreferenceStore.peekInstance().getAirSound()) {
                    gameSoundPlayer.start();
                }
            }
        }
        else {
            // This path does not reset stepCount, so reps that keep cutting the sound off build up
            // toward the fifth-step layout swing.
            gameSoundPlayer = MediaPlayer.create(getApplicationContext(), R.raw.game1);
            ++repCount;
            calorieCountText.setText("" + (int) (AppConstants.scale * repCount * caloriesPerRep));
            gifImage2.startAnimation(swingingAnimation2);

            if (PreferenceStore.peekInstance().getAirSound()) {
                gameSoundPlayer.start();
            }

        }
    }

    public void stopGameSound() {
        // The player is released and set to null here, and countRep relies on that null to create
        // a new one.
        if(gameSoundPlayer != null) {
            gameSoundPlayer.stop();
            gameSoundPlayer.release();
            gameSoundPlayer = null;
        }
    }

    public void startTimer() {
        timerChronometer.setTypeface(mediumTypeface);
        // Setting the base to now makes the chronometer count from zero each time a game starts.
        timerChronometer.setBase(SystemClock.elapsedRealtime());
        timerChronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                long time = SystemClock.elapsedRealtime() - chronometer.getBase();
            }
        });
        timerChronometer.start();
    }
}
