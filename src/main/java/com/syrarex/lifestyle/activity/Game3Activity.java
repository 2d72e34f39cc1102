/*
 * Runs a camera ball game: CameraX sends frames from the chosen lens to a pose-detection processor
 * that draws onto a GraphicOverlay, while this activity owns the score, chronometer, hit sound and
 * ball view. onCreate builds the UI, resets the shared statics and observes the camera provider;
 * once the provider arrives, restartCamera binds the preview and analysis use cases, and onResume
 * and the lens toggle rebind them. onBallHit and moveBall are public hooks that raise the hit
 * count and place the ball view. Leaving with at least one hit opens a dialog that pauses the
 * chronometer and saves a LogExercise before finishing.
 */
package com.syrarex.lifestyle.activity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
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

import com.syrarex.lifestyle.Model.LogExercise;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.cameraClasses.GraphicOverlay;
import com.google.android.gms.common.annotation.KeepName;

import app.database.LifestyleDatabase;
import app.database.LocaleHelper;
import app.session.AppConstants;
import app.session.PreferenceStore;
import pose.PoseDetectorProcessor;
import com.syrarex.lifestyle.cameraClasses.CameraPreferences;
import com.syrarex.lifestyle.cameraClasses.CameraXViewModel;
import com.syrarex.lifestyle.cameraClasses.VisionImageProcessor;
import com.google.mlkit.common.MlKitException;
import com.google.mlkit.vision.pose.PoseDetectorOptionsBase;

import java.util.Locale;

/**
 * The toggle listener interface is served by onCheckedChanged, which only the facing switch uses;
 * the AdapterView methods rebind analysis when an item is chosen.
 */
@KeepName
public final class Game3Activity extends AppCompatActivity
    implements AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Receives the camera picture through its surface provider in bindPreviewUseCase.
     */
    private PreviewView previewView;
    /**
     * These statics outlive any one activity instance, so onCreate resets them all before a new
     * game.
     */
    // Read and written by Game3Overlay: ballPlaced is 1 once the ball has a first position,
    // ballX/ballY are its position, ballHit is 1 after a knee hit until the ball moves, and
    // lastBallMoveTime is when it last moved.
    public static int ballPlaced = 0;
    public static int ballX = 0;
    public static int ballY = 0;
    public static int ballHit = 0;
    public static int unusedCounterG = 0;
    public static long lastBallMoveTime = 0;
    public static boolean flagI = false;
    public static boolean flagJ = false;
    public static boolean flagK = false;
    public static boolean flagL = false;
    public static boolean flagM = false;
    /**
     * Counted hits; each one adds AppConstants.scale to the shown total, and any value above zero
     * makes leaving go through the exit dialog.
     */
    public static int hitCount = 0;
    /**
     * Raised in onBallHit while the hit sound is still playing, wrapping back to 0 when it reaches
     * 5, and reset on a hit that finds the player idle.
     */
    public static int soundFrameCounter = 0;
    public static int unusedCounterP = 0;
    public static int unusedCounterQ = 0;
    public static int unusedCounterR = 0;
    public static int maxSoundFrames = 4;
    /**
     * Null until the view model delivers it, and every bind path returns early while it is null.
     */
    private ProcessCameraProvider cameraProvider;
    /**
     * Built from lensFacing in onCreate and replaced only when a lens switch finds the new lens
     * present.
     */
    private CameraSelector cameraSelector;
    /**
     * Restored from saved state and written to logs; the processor built in bindAnalysisUseCase is
     * a PoseDetectorProcessor whatever this holds.
     */
    private String selectedModel = "Pose Detection";
    /**
     * Stopped and replaced on each analysis rebind, and stopped again in onPause and onDestroy.
     */
    private VisionImageProcessor imageProcessor;
    private GraphicOverlay graphicOverlay;
    private ImageAnalysis analysisUseCase;
    private Preview previewUseCase;
    // 0 selects the front lens, 1 the back lens
    private int lensFacing = 0;
    /**
     * Set for each new analysis use case so the first frame of the new stream tells the overlay
     * its size and mirroring, then cleared.
     */
    private boolean needsOverlaySetup;
    /**
     * Created in onCreate, null after releaseSoundPlayer, and recreated by onBallHit when it is
     * null.
     */
    private MediaPlayer soundPlayer;

    private ObjectAnimator ballRotationAnimator;
    private ImageView ballView;
    private float ballOffset = 0;
    private Typeface lightTypeface;
    private Typeface mediumTypeface;

    private ConstraintLayout mainLayout;
    private Chronometer gameTimer;
    private TextView calorieCountText;
    private TextView energyUnitText;
    private LinearLayout baseLayout;
    private RelativeLayout controlLayout;

    private RelativeLayout helpLayout;
    private RelativeLayout gameLayout;
    private ImageView finishButton;
    private ImageView closeButton;
    private TextView helpText1;
    private TextView helpText2;
    /**
     * Holds the last weight read from the database in onCreate.
     */
    private float pixelScale;
    private float ballStepX;
    /**
     * The chronometer base minus the current time at the moment of pausing, so it is negative;
     * adding it to a later current time restores the shown value.
     */
    private long pausedElapsedTime;
    private AlertDialog.Builder exitDialogBuilder;
    private AlertDialog exitDialog;
    /**
     * While true, onBallHit ignores hits, so the score cannot change under an open dialog.
     */
    private boolean dialogShowing = false;
    private Button yesSaveButton;
    private Button noExitButton;
    private Button cancelButton;

    private TextView alertTitleText;
    private TextView alertDescText;
    /**
     * Rebuilt each time the exit dialog opens, from the hit count and minutes at that moment.
     */
    private LogExercise exerciseLog;
    private LifestyleDatabase exerciseRepository;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale is applied first and the ViewPump wrapper goes around it, so views inflated
        // here pass through ViewPump and use the chosen locale's resources.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(LocaleHelper.applyLocale(newBase)));
    }

    /**
     * Whole minutes since the timer started, hours included: 3,723,000 ms (1 h 2 min 3 s) gives 62.
     */
    public int getElapsedMinutes() {
        // The resume path moves the base forward by the paused span, so time spent in the exit
        // dialog is not counted.
        long elapsedMillis = SystemClock.elapsedRealtime() - gameTimer.getBase();
        // Integer division drops the remainder: 59,999 ms gives 0, and 120,000 ms gives 2.
        return (int) (elapsedMillis / (1000 * 60));
    }

    /**
     * Builds a fresh dialog on each call and pauses the chronometer; the save and no buttons store
     * a log entry and finish the activity, while cancel, back or a tap outside resume the game.
     */
    public void showExitDialog() {
        // Inflate the custom layout XML file
        View dialogView = LayoutInflater.from(this).inflate(R.layout.alert_air_help_layout, null);
        // Create the AlertDialog
        exitDialogBuilder = new AlertDialog.Builder(this);
        exitDialogBuilder.setView(dialogView);

        // Set the dialog to be cancelable
        exitDialogBuilder.setCancelable(true);
        // Cancel, back and a tap outside all resume the game.
        exitDialogBuilder.setOnCancelListener(dialog -> {
            dialogShowing = false;
            // For example, paused at 1:05 gives pausedElapsedTime of -65,000, so the new base is
            // 65 seconds before now and the display continues from 1:05.
            gameTimer.setBase(SystemClock.elapsedRealtime() + pausedElapsedTime);
            gameTimer.start();
        });
        // Create and show the dialog
        exitDialog = exitDialogBuilder.create();
        exitDialog.show();

        // Set the background of the dialog's window to be fully transparent
        exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Set the dialog width to MATCH_PARENT
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Copying the current attributes first keeps everything else the window already has; only
        // width and height are overridden.
        layoutParams.copyFrom(exitDialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        exitDialog.getWindow().setAttributes(layoutParams);

        // Find the views in the custom layout
        alertTitleText = dialogView.findViewById(R.id.alert_title);
        alertDescText = dialogView.findViewById(R.id.alert_desc);
        yesSaveButton = dialogView.findViewById(R.id.yes_save);
        noExitButton = dialogView.findViewById(R.id.no_exit);
        cancelButton = dialogView.findViewById(R.id.cancel_btn);

        alertTitleText.setTypeface(mediumTypeface);
        yesSaveButton.setTypeface(mediumTypeface);
        noExitButton.setTypeface(mediumTypeface);
        cancelButton.setTypeface(mediumTypeface);

        dialogShowing = true;
        // Captured before stop() so the resume listener can rebuild the base from it.
        pausedElapsedTime = (gameTimer.getBase() - SystemClock.elapsedRealtime());
        gameTimer.stop();

        // The timer text is read after stop(), so the message shows the paused time.
        String alertText = getString(R.string.add_air1) + " " + hitCount
            + " " + AppConstants.energyUnitLabel + " " + getString(R.string.add_air2) + " "
            + gameTimer.getText() + " " + getString(R.string.add_air3);
        alertTitleText.setText(alertText);

        // The third LogExercise argument is the session's length in minutes.
        int elapsedMinutes = getElapsedMinutes();
        // Since onBallHit does nothing while dialogShowing is true, the hit count stored here
        // matches the one in the title text.
        exerciseLog = new LogExercise(2, "3", elapsedMinutes, hitCount, "", 0);
        yesSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving finishes the activity without restarting the chronometer.
                exerciseRepository.saveLogExercise(exerciseLog);
                exitDialog.dismiss();
                finish();
            }
        });
        noExitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The no path still saves the same entry, only with setExclude(1) applied before
                // the save.
                exerciseLog.setExclude(1);
                exerciseRepository.saveLogExercise(exerciseLog);
                exitDialog.dismiss();
                finish();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // cancel() is used instead of dismiss() so the cancel listener runs and the
                // chronometer resumes.
                exitDialog.cancel();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // With zero hits the activity finishes at once, with no dialog and no stored entry.
        if (hitCount > 0) {
            showExitDialog();
        } else {
            finish();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Before the provider arrives the toggle changes nothing and lensFacing keeps its value.
        if (cameraProvider == null) {
            return;
        }
        // Flips between 0 (front) and 1 (back); the checked state passed in is not consulted, so
        // each change toggles.
        int newLensFacing = lensFacing == 0 ? 1 : 0;
        CameraSelector newCameraSelector = new CameraSelector.Builder().requireLensFacing(newLensFacing).build();
        try {
            // A missing lens and a CameraInfoUnavailableException both reach the toast below,
            // leaving lensFacing and cameraSelector unchanged.
            if (cameraProvider.hasCamera(newCameraSelector)) {
                Log.d("CameraXLivePreview", "Set facing to " + newLensFacing);
                lensFacing = newLensFacing;
                cameraSelector = newCameraSelector;
                restartCamera();
                return;
            }
        } catch (CameraInfoUnavailableException e) {
            // Falls through to the toast below
        }
        Toast.makeText(
            getApplicationContext(), "This device does not have lens with facing: " + newLensFacing,
            Toast.LENGTH_SHORT
        ).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Cleared before super.onCreate and again with the other statics at the end of onCreate.
        ballPlaced = 0;
        super.onCreate(savedInstanceState);
        Log.d("CameraXLivePreview", "onCreate");
        if (savedInstanceState != null) {
            // Falls back to the default when the key is absent.
            selectedModel = savedInstanceState.getString("selected_model", "Pose Detection");
        }
        // lensFacing starts at 0, so a new game opens on the front lens.
        cameraSelector = new CameraSelector.Builder().requireLensFacing(lensFacing).build();

        setContentView(R.layout.activity_game3);
        previewView = findViewById(R.id.preview_view);
        if (previewView == null) {
            Log.d("CameraXLivePreview", "previewView is null");
        }
        graphicOverlay = findViewById(R.id.graphic_overlay);
        if (graphicOverlay == null) {
            Log.d("CameraXLivePreview", "graphicOverlay is null");
        }
        // Load the fonts from resources

        lightTypeface = ResourcesCompat.getFont(this, R.font.light);
        mediumTypeface = ResourcesCompat.getFont(this, R.font.medium);

        exerciseRepository = new LifestyleDatabase(this);
        float weightValue = exerciseRepository.getLastWeight();
        pixelScale = weightValue;
        // Equals captionTextSize × 3.5 × weight / 5000; for example, a caption size of 20 and a
        // weight of 70 give 4900 / 5000 = 0.98.
        ballStepX = (float) (AppConstants.captionTextSize * 3.5 * weightValue / 200.0 / 25.0);

        // Set fullscreen and hide navigation bar
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Hides the navigation bar; with IMMERSIVE_STICKY a swipe shows the bars only for a
        // moment.
        getWindow().getDecorView().setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        );

        // Add a UI change listener to ensure immersive mode
        View decorView = getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener(
            new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // Whenever the reported visibility lacks the fullscreen bit, the same flags
                    // are applied again to keep the navigation bar hidden.
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        decorView.setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        );
                    }
                }
            }
        );

        mainLayout = findViewById(R.id.main_layout);
        gameTimer = findViewById(R.id.chronometer);
        calorieCountText = findViewById(R.id.cal_count);
        energyUnitText = findViewById(R.id.energy_unit);
        baseLayout = findViewById(R.id.base_layout);
        controlLayout = findViewById(R.id.control);
        helpLayout = findViewById(R.id.help_layout);
        gameLayout = findViewById(R.id.game_layout);
        finishButton = findViewById(R.id.finish_btn);
        closeButton = findViewById(R.id.close_btn);
        helpText1 = findViewById(R.id.help_txt1);
        helpText2 = findViewById(R.id.help_txt2);
        helpText1.setTypeface(mediumTypeface);
        helpText2.setTypeface(lightTypeface);
        calorieCountText.setTypeface(mediumTypeface);
        energyUnitText.setTypeface(mediumTypeface);

        ballView = findViewById(R.id.ball);
        soundPlayer = MediaPlayer.create(getApplicationContext(), R.raw.game3);
        ballView.setImageDrawable(getDrawable(R.drawable.air_3));

        final ToggleButton facingSwitch = findViewById(R.id.facing_switch);
        final ToggleButton soundSwitch = findViewById(R.id.sound_switch);
        // Routes facing changes to this activity's onCheckedChanged, which switches lenses.
        facingSwitch.setOnCheckedChangeListener(this);

        ViewModelProvider viewModelProvider = new ViewModelProvider(
            this, ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication())
        );

        // The provider LiveData is observed with this activity as the lifecycle owner, and each
        // delivery goes to onCameraProviderReady, which binds the camera.
        CameraXViewModel cameraViewModel = viewModelProvider.get(CameraXViewModel.class);
        cameraViewModel
            .getProcessCameraProvider()
            .observe(this, provider -> onCameraProviderReady(provider));

        final DisplayMetrics defaultDisplay = getApplicationContext().getResources().getDisplayMetrics();
        final int screenWidth = defaultDisplay.widthPixels;
        final int screenHeight = defaultDisplay.heightPixels;

        // Turns the ball from 0 to 180 degrees each second and repeats without end; onDestroy
        // cancels it.
        ballRotationAnimator = ObjectAnimator.ofFloat(ballView, "rotation", 0f, 180f);
        ballRotationAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        ballRotationAnimator.setDuration(1000);
        ballRotationAnimator.start();

        soundSwitch.setOnCheckedChangeListener(
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The stored preference is read on each hit before the sound is started.
                    if (isChecked) {
                        PreferenceStore.getInstance().setAirSound(true);
                    } else {
                        PreferenceStore.getInstance().setAirSound(false);
                    }
                }
            }
        );

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hitCount > 0) {
                    showExitDialog();
                } else {
                    finish();
                }
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The game views appear and the chronometer starts only when the help panel is
                // closed.
                baseLayout.setVisibility(View.VISIBLE);
                controlLayout.setVisibility(View.VISIBLE);
                gameLayout.setVisibility(View.VISIBLE);
                helpLayout.setVisibility(View.GONE);
                startGameTimer();
                // Syncs the switch with the stored preference; setChecked fires the listener
                // above, which writes the same value back.
                if (PreferenceStore.getInstance().getAirSound()) {
                    soundSwitch.setChecked(true);
                } else {
                    soundSwitch.setChecked(false);
                }
            }
        });
        energyUnitText.setText(AppConstants.energyUnitLabel);

        ballPlaced = 0;
        ballX = 0;
        ballY = 0;
        ballHit = 0;
        unusedCounterG = 0;
        lastBallMoveTime = 0;
        flagI = false;
        flagJ = false;
        flagK = false;
        flagL = false;
        flagM = false;
        hitCount = 0;
        soundFrameCounter = 0;
        unusedCounterP = 0;
        unusedCounterQ = 0;
        unusedCounterR = 0;
        maxSoundFrames = 4;
        dialogShowing = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the animator, frees the media player and stops the processor so none of them
        // outlive the activity.
        if (ballRotationAnimator != null) {
            ballRotationAnimator.cancel();
        }
        releaseSoundPlayer();
        if (imageProcessor != null) {
            imageProcessor.stop();
        }
    }

    @Override
    public synchronized void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // An item was selected. You can retrieve the selected item using
        // parent.getItemAtPosition(pos)
        selectedModel = parent.getItemAtPosition(pos).toString();
        Log.d("CameraXLivePreview", "Selected model: " + selectedModel);
        bindAnalysisUseCase();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the processor is stopped here; onResume calls restartCamera, which builds a new
        // one.
        if (imageProcessor != null) {
            imageProcessor.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // restartCamera does nothing while the provider is null; in that case the first bind comes
        // from onCameraProviderReady.
        restartCamera();
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putString("selected_model", selectedModel);
    }

    private void restartCamera() {
        if (cameraProvider != null) {
            // Unbinding everything first keeps the preview and analysis use cases from being bound
            // twice.
            cameraProvider.unbindAll();
            // A device without this lens (no front camera) has nothing to bind: CameraX throws, and
            // the game stays open without a picture, as the lens switch does.
            try {
                // Preview is bound before analysis; either call can throw IllegalArgumentException
                // when the selected lens is absent.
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
        // The old use case is unbound and its processor stopped before replacements are made, so
        // only one analyzer feeds the overlay.
        if (analysisUseCase != null) {
            cameraProvider.unbind(analysisUseCase);
        }
        if (imageProcessor != null) {
            imageProcessor.stop();
        }
        try {
            PoseDetectorOptionsBase poseDetectorOptions = CameraPreferences.getPoseDetectorOptions(this);
            imageProcessor = new PoseDetectorProcessor(
                this,
                poseDetectorOptions,
                false,
                false,
                false,
                false,
                true
            );
        } catch (Exception e) {
            Log.e("CameraXLivePreview", "Can not create image processor: " + selectedModel, e);
            Toast.makeText(
                getApplicationContext(),
                "Can not create image processor: " + e.getLocalizedMessage(),
                Toast.LENGTH_LONG
            ).show();
            // On failure nothing is bound for analysis, so the preview may run without pose
            // detection.
            return;
        }
        // we are changing the width and height here
        // bind analysis use case
        ImageAnalysis.Builder setStepSize = new ImageAnalysis.Builder();
        // A null target resolution leaves the choice of size to CameraX.
        Size width_height = CameraPreferences.getTargetResolution(this, lensFacing);
        if (width_height != null) {
            setStepSize.setTargetResolution(width_height);
        }
        analysisUseCase = setStepSize.build();
        // The overlay must learn the size of the new stream from its first frame.
        needsOverlaySetup = true;

        // bind image processor
        analysisUseCase.setAnalyzer(
            ContextCompat.getMainExecutor(this),
            imageProxy -> {
                // The analyzer runs on the main executor, so frame processing and overlay updates
                // happen on the UI thread.
                processImageFrame(imageProxy);
            }
        );
        cameraProvider.bindToLifecycle(this, cameraSelector, analysisUseCase);
    }

    private void bindPreviewUseCase() {
        // With preview turned off in the camera preferences, no preview use case is bound.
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
        // bind preview use case
        previewUseCase = builder.build();

        previewUseCase.setSurfaceProvider(previewView.getSurfaceProvider());
        cameraProvider.bindToLifecycle(this, cameraSelector, previewUseCase);
    }

    private void processImageFrame(ImageProxy imageProxy) {
        if (needsOverlaySetup) {
            // Front-lens frames (lens 0) are marked as mirrored for the overlay.
            boolean isImageFlipped = lensFacing == 0;
            int rotationDegrees = imageProxy.getImageInfo().getRotationDegrees();
            // At 90 or 270 degrees the sides are swapped; for example, a 640×480 frame rotated 90
            // degrees is given to the overlay as 480×640.
            if (rotationDegrees == 0 || rotationDegrees == 180) {
                graphicOverlay.setImageSourceInfo(imageProxy.getWidth(), imageProxy.getHeight(), isImageFlipped);
            } else {
                graphicOverlay.setImageSourceInfo(imageProxy.getHeight(), imageProxy.getWidth(), isImageFlipped);
            }
            needsOverlaySetup = false;
        }
        try {
            // A processing failure is logged and shown as a toast, and the next frame is still
            // processed.
            imageProcessor.processImageProxy(imageProxy, graphicOverlay);
        } catch (MlKitException e) {
            Log.e("CameraXLivePreview", "Failed to process image. Error: " + e.getLocalizedMessage());
            Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT)
                .show();
        }
    }

    private void onCameraProviderReady(ProcessCameraProvider cameraProvider) {
        // Stored before restartCamera, which returns early while the field is null.
        this.cameraProvider = cameraProvider;
        restartCamera();
    }

    /**
     * Rounds to one decimal and drops a trailing .0: 2.25 gives "2.3", and 12.04 gives "12.0",
     * which becomes "12". Locale.US keeps the decimal point a dot so parseFloatSafely can read it
     * back.
     */
    public String formatScore(double oCalories) {
        String roundedScore = String.format(Locale.US, "%.1f", oCalories);   // Format the number to one decimal place
        float score = parseFloatSafely(roundedScore);
        int scoreAsInt = (int) score;

        // True when the rounded value has no fractional part, as with 12.0.
        if (score == scoreAsInt) {
            return scoreAsInt + "";
        } else {
            return score + "";
        }
    }

    /**
     * Ignored while the exit dialog is open; a hit that arrives while the sound is still playing
     * cuts that sound short and is counted by the recursive call.
     */
    public void onBallHit() {
        if (dialogShowing) {
            return;
        }
        if (soundPlayer != null) {
            if (soundPlayer.isPlaying()) {
                soundFrameCounter++;
                if (soundFrameCounter == 5) {
                    soundFrameCounter = 0;
                }
                releaseSoundPlayer();
                // After the release soundPlayer is null, so this call takes the create branch
                // below, and the recursion stops after one level.
                onBallHit();
            } else {
                hitCount++;
                soundFrameCounter = 0;
                // For example, 5 hits with a scale of 0.5 show "2.5".
                calorieCountText.setText(formatScore(hitCount * AppConstants.scale));
                if (PreferenceStore.getInstance().getAirSound()) {
                    soundPlayer.start();
                }
            }
        } else {
            // A fresh player is needed because the previous one was released.
            soundPlayer = MediaPlayer.create(getApplicationContext(), R.raw.game3);
            hitCount++;
            calorieCountText.setText(formatScore(hitCount * AppConstants.scale));
            if (PreferenceStore.getInstance().getAirSound()) {
                soundPlayer.start();
            }
        }
    }

    /**
     * Places the ball's top-left corner at the given pixel position and makes it visible.
     */
    public void moveBall(int x, int y) {
        ballView.setX(x);
        ballView.setY(y);
        ballView.setVisibility(View.VISIBLE);
    }

    /**
     * Setting the field to null afterwards is what makes onBallHit create a new player.
     */
    public void releaseSoundPlayer() {
        if (soundPlayer != null) {
            soundPlayer.stop();
            soundPlayer.release();
            soundPlayer = null;
        }
    }

    public void startGameTimer() {
        gameTimer.setTypeface(mediumTypeface);
        // Setting the base to now makes the chronometer start from 0:00.
        gameTimer.setBase(SystemClock.elapsedRealtime());
        gameTimer.setOnChronometerTickListener(
            new Chronometer.OnChronometerTickListener() {
                @Override
                public void onChronometerTick(Chronometer chronometer) {
                    long elapsedMillis = SystemClock.elapsedRealtime() - chronometer.getBase();
                }
            }
        );
        gameTimer.start();
    }

    /**
     * Returns 0 for text that Float cannot parse, such as "1,5"; a null argument raises
     * NullPointerException, which is not caught here.
     */
    public float parseFloatSafely(String strValue) {
        try {
            float floatValue = Float.parseFloat(strValue);
            return floatValue;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
