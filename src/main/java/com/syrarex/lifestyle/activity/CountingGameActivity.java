/*
 * Runs a camera game that counts body moves and saves the count as an exercise log. A shared
 * ProcessCameraProvider binds a preview and a pose-analysis use case for the chosen lens, and each
 * frame goes through the VisionImageProcessor onto the GraphicOverlay. Counted moves arrive
 * through addCount, which bumps the static reachCount, refreshes the energy figure and plays the
 * sound. Finishing or pressing back with a nonzero count freezes the chronometer and opens the
 * save dialog; isDialogShown blocks counting until the dialog is cancelled or the activity ends.
 */
package com.syrarex.lifestyle.activity;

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
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.ViewModelProvider;

import com.google.mlkit.common.MlKitException;
import com.google.mlkit.vision.pose.PoseDetectorOptionsBase;
import com.syrarex.lifestyle.Model.LogExercise;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.cameraClasses.CameraPreferences;
import com.syrarex.lifestyle.cameraClasses.CameraXViewModel;
import com.syrarex.lifestyle.cameraClasses.GraphicOverlay;
import com.syrarex.lifestyle.cameraClasses.VisionImageProcessor;

import java.util.Locale;

import app.database.LifestyleDatabase;
import app.database.LocaleHelper;
import app.session.AppConstants;
import app.session.PreferenceStore;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import pose.PoseDetectorProcessor;

/**
 * What the warm-up game (Game2Activity) and the reach game (Game5Activity) share: the camera preview
 * with the pose overlay, the help panel that starts the session timer, the lens and sound switches,
 * one count with its sound for each move the overlay reports, and the save dialog that stores the
 * count as a camera-game exercise log.
 */
public abstract class CountingGameActivity extends AppCompatActivity
        implements CompoundButton.OnCheckedChangeListener {
    /** Moves counted in this session (hand entries in Game2Activity, repetitions in Game5Activity). */
    public static int reachCount = 0;

    /**
     * Log tag for image-processor errors, given by the subclass.
     */
    private final String tag;
    /** The game's airId, which is also the exercise id of its log entries. */
    private final String exerciseId;
    /**
     * Layout set in onCreate; it must hold every view id looked up there.
     */
    private final int layoutId;
    /**
     * Raw sound resource played on each count and recreated after each release.
     */
    private final int soundId;

    private PreviewView previewView;
    private GraphicOverlay graphicOverlay;

    private ProcessCameraProvider cameraProvider;
    private Preview previewUseCase;
    private ImageAnalysis analysisUseCase;
    private VisionImageProcessor imageProcessor;
    /**
     * Set on each new analysis binding so the first analysed frame tells the overlay the image
     * size and mirroring.
     */
    private boolean needsUpdateGraphicOverlayImageSourceInfo;

    /**
     * Starts on the front lens; only onCheckedChanged changes it, and only to a lens the device
     * reports having.
     */
    private int lensFacing = CameraSelector.LENS_FACING_FRONT;
    private CameraSelector cameraSelector;

    /**
     * May be null: after releasePlayer, or if creation fails; addCount creates it again when
     * needed.
     */
    private MediaPlayer mediaPlayer;
    private boolean isDialogShown = false;
    /**
     * Chronometer base minus the current time when the dialog opens, a negative number of
     * milliseconds that lets the cancel path resume from the same shown time.
     */
    private long pausedRemaining;

    private LinearLayout baseLayout;
    private RelativeLayout controlLayout;
    private RelativeLayout helpLayout;
    private TextView calCountView;
    private TextView energyUnitView;
    private Chronometer timer;
    private Typeface lightFont;
    private Typeface mediumFont;

    private AlertDialog dialog;
    private LogExercise logExercise;
    private LifestyleDatabase database;

    /**
     * Subclasses pass their own log tag, exercise id, layout and count sound.
     */
    protected CountingGameActivity(String tag, String exerciseId, int layoutId, int soundId) {
        this.tag = tag;
        this.exerciseId = exerciseId;
        this.layoutId = layoutId;
        this.soundId = soundId;
    }

    @Override
    protected void attachBaseContext(Context context) {
        // The locale is applied first and the result is then wrapped by ViewPump, so both the
        // language and the view inflation changes reach every view.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(LocaleHelper.applyLocale(context)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built before any binding, since rebindCamera can run from the provider observer as soon
        // as it delivers.
        cameraSelector = new CameraSelector.Builder().requireLensFacing(lensFacing).build();
        setContentView(layoutId);

        previewView = findViewById(R.id.preview_view);
        graphicOverlay = findViewById(R.id.graphic_overlay);

        lightFont = ResourcesCompat.getFont(this, R.font.light);
        mediumFont = ResourcesCompat.getFont(this, R.font.medium);
        database = new LifestyleDatabase(this);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        timer = findViewById(R.id.chronometer);
        calCountView = findViewById(R.id.cal_count);
        energyUnitView = findViewById(R.id.energy_unit);
        baseLayout = findViewById(R.id.base_layout);
        controlLayout = findViewById(R.id.control);
        helpLayout = findViewById(R.id.help_layout);
        ImageView finishButton = findViewById(R.id.finish_btn);
        ImageView closeButton = findViewById(R.id.close_btn);
        TextView helpText1 = findViewById(R.id.help_txt1);
        TextView helpText2 = findViewById(R.id.help_txt2);

        helpText1.setTypeface(mediumFont);
        helpText2.setTypeface(lightFont);
        calCountView.setTypeface(mediumFont);
        energyUnitView.setTypeface(mediumFont);

        // First player for the count sound; addCount replaces it whenever it is still playing.
        mediaPlayer = MediaPlayer.create(getApplicationContext(), soundId);

        ToggleButton facingSwitch = findViewById(R.id.facing_switch);
        ToggleButton soundSwitch = findViewById(R.id.sound_switch);
        // Only the lens switch is routed to this activity's onCheckedChanged; the sound switch
        // gets its own listener below.
        facingSwitch.setOnCheckedChangeListener(this);

        // The provider comes through a ViewModel's LiveData, so binding waits until it is ready;
        // the observer stores it and binds both use cases.
        new ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication()))
                .get(CameraXViewModel.class)
                .getProcessCameraProvider()
                .observe(this, provider -> {
                    cameraProvider = provider;
                    rebindCamera();
                });

        soundSwitch.setOnCheckedChangeListener(
                (buttonView, isChecked) -> PreferenceStore.peekInstance().setAirSound(isChecked));

        finishButton.setOnClickListener(v -> {
            // With nothing counted the game ends without a dialog and nothing is saved.
            if (reachCount > 0) {
                showSaveDialog();
            } else {
                finish();
            }
        });

        // Closing the help panel starts the session and its timer.
        closeButton.setOnClickListener(v -> {
            baseLayout.setVisibility(View.VISIBLE);
            controlLayout.setVisibility(View.VISIBLE);
            helpLayout.setVisibility(View.GONE);
            startTimer();
            // Sets the switch from the stored preference; its listener writes the same value back.
            soundSwitch.setChecked(PreferenceStore.peekInstance().getAirSound());
        });

        energyUnitView.setText(AppConstants.energyUnitLabel);

        // The counter is static, so a new session clears what the last one left.
        reachCount = 0;
        // Clears a paused state left by an earlier instance, since the counter and dialog gate are
        // read by addCount.
        isDialogShown = false;
    }

    /** Whole minutes since the timer started, hours included. */
    public int getElapsedMinutes() {
        // Uses the chronometer base, so a paused and resumed base still measures play time; 150000
        // ms gives 2 minutes.
        long elapsedMillis = SystemClock.elapsedRealtime() - timer.getBase();
        return (int) (elapsedMillis / (60 * 1000));
    }

    public void showSaveDialog() {
        // Built anew each time it is shown; the field dialog holds only the latest one.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.alert_air_help_layout2, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        builder.setCancelable(true);
        // Cancel, back and a tap outside all resume counting and the timer.
        builder.setOnCancelListener(d -> {
            isDialogShown = false;
            // Example: paused with base 1000 at time 61000 gives pausedRemaining -60000; resuming
            // at 90000 sets base 30000, and the timer shows 60 seconds again.
            timer.setBase(SystemClock.elapsedRealtime() + pausedRemaining);
            timer.start();
        });
        dialog = builder.create();
        dialog.show();
        // The window exists only after show, which is why the transparent background is set after
        // it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView alertTitle = dialogView.findViewById(R.id.alert_title);
        Button saveButton = dialogView.findViewById(R.id.yes_save);
        Button exitButton = dialogView.findViewById(R.id.no_exit);
        Button cancelButton = dialogView.findViewById(R.id.cancel_btn);
        alertTitle.setTypeface(mediumFont);
        saveButton.setTypeface(mediumFont);
        exitButton.setTypeface(mediumFont);
        cancelButton.setTypeface(mediumFont);

        // Counting stops while the dialog is open, and the timer is frozen.
        isDialogShown = true;
        // Taken before stop so the frozen shown time and the stored offset match.
        pausedRemaining = timer.getBase() - SystemClock.elapsedRealtime();
        timer.stop();

        // The title reads the frozen chronometer text, so it shows the time at which counting
        // paused.
        String title = getString(R.string.add_air1) + " " + reachCount + " " + AppConstants.energyUnitLabel + " "
                + getString(R.string.add_air2) + " " + timer.getText() + " " + getString(R.string.add_air3);
        alertTitle.setText(title);

        // Minutes and count are captured now, while counting is blocked, so both save paths store
        // the same values.
        logExercise = new LogExercise(2, exerciseId, getElapsedMinutes(), reachCount, "", 0);

        saveButton.setOnClickListener(view -> {
            database.saveLogExercise(logExercise);
            dialog.dismiss();
            // Both save paths end the activity; only cancel keeps the game running.
            finish();
        });
        exitButton.setOnClickListener(view -> {
            // Exit still saves the entry, marked as excluded from the day's total.
            logExercise.setExclude(1);
            database.saveLogExercise(logExercise);
            dialog.dismiss();
            finish();
        });
        // Cancelling goes through the dialog's cancel listener, so this button resumes the timer
        // the same way back or a tap outside does.
        cancelButton.setOnClickListener(view -> dialog.cancel());
    }

    @Override
    public void onBackPressed() {
        // Same rule as the finish button: a dialog only when there is a count to save.
        if (reachCount > 0) {
            showSaveDialog();
        } else {
            finish();
        }
    }

    /** The switch flips between the front and back lens, if the device has the other one. */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Before the provider arrives the switch has no effect on the lens.
        if (cameraProvider == null) {
            return;
        }
        // The new lens comes from the current lensFacing, not from isChecked, so each change flips
        // the lens.
        int newLensFacing = lensFacing == CameraSelector.LENS_FACING_FRONT
                ? CameraSelector.LENS_FACING_BACK
                : CameraSelector.LENS_FACING_FRONT;
        CameraSelector newCameraSelector =
                new CameraSelector.Builder().requireLensFacing(newLensFacing).build();
        try {
            // The lens is switched only after hasCamera confirms it; otherwise lensFacing and
            // cameraSelector keep their old values.
            if (cameraProvider.hasCamera(newCameraSelector)) {
                lensFacing = newLensFacing;
                cameraSelector = newCameraSelector;
                rebindCamera();
                return;
            }
        } catch (CameraInfoUnavailableException e) {
            // Falls through to the toast below
        }
        // Reached when the other lens is missing or its info can't be read.
        Toast.makeText(getApplicationContext(),
                "This device does not have lens with facing: " + newLensFacing, Toast.LENGTH_SHORT).show();
    }

    private void rebindCamera() {
        if (cameraProvider != null) {
            // Clears every use case bound to this activity so a lens change or resume starts from
            // nothing.
            cameraProvider.unbindAll();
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
     * Replaces the analysis use case and its processor; the old processor is stopped before a new
     * one is made.
     */
    private void bindImageAnalysis() {
        if (cameraProvider == null) {
            return;
        }
        if (analysisUseCase != null) {
            cameraProvider.unbind(analysisUseCase);
        }
        if (imageProcessor != null) {
            imageProcessor.stop();
        }
        try {
            PoseDetectorOptionsBase options = CameraPreferences.getPoseDetectorOptions(this);
            // Options come from CameraPreferences each time, so a changed setting takes effect on
            // the next binding.
            imageProcessor = new PoseDetectorProcessor(this, options, false, false, false, false, true);
        } catch (Exception e) {
            Log.e(tag, "Can not create image processor", e);
            Toast.makeText(getApplicationContext(),
                    "Can not create image processor: " + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            // Without a processor no analysis is bound, so nothing gets counted.
            return;
        }
        ImageAnalysis.Builder builder = new ImageAnalysis.Builder();
        Size targetResolution = CameraPreferences.getTargetResolution(this, lensFacing);
        // A null resolution leaves the choice to CameraX.
        if (targetResolution != null) {
            builder.setTargetResolution(targetResolution);
        }
        analysisUseCase = builder.build();
        needsUpdateGraphicOverlayImageSourceInfo = true;
        // Frames are analysed on the main thread, so the overlay can call back into the views.
        analysisUseCase.setAnalyzer(ContextCompat.getMainExecutor(this), this::analyzeImage);
        // Bound to this activity's lifecycle, so CameraX stops and starts the camera with it.
        cameraProvider.bindToLifecycle(this, cameraSelector, analysisUseCase);
    }

    private void bindPreview() {
        // A preview turned off in CameraPreferences leaves only analysis bound.
        if (!CameraPreferences.isPreviewEnabled(this) || cameraProvider == null) {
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
        // Frames go to the PreviewView's surface.
        previewUseCase.setSurfaceProvider(previewView.getSurfaceProvider());
        cameraProvider.bindToLifecycle(this, cameraSelector, previewUseCase);
    }

    private void analyzeImage(ImageProxy image) {
        if (needsUpdateGraphicOverlayImageSourceInfo) {
            // Front-camera frames are mirrored on screen, so the overlay flips its drawing to
            // match.
            boolean isImageFlipped = lensFacing == CameraSelector.LENS_FACING_FRONT;
            int rotationDegrees = image.getImageInfo().getRotationDegrees();
            // At 90 or 270 degrees width and height are swapped, so a 640x480 buffer rotated 90 is
            // reported as 480x640, the upright size.
            if (rotationDegrees == 0 || rotationDegrees == 180) {
                graphicOverlay.setImageSourceInfo(image.getWidth(), image.getHeight(), isImageFlipped);
            } else {
                graphicOverlay.setImageSourceInfo(image.getHeight(), image.getWidth(), isImageFlipped);
            }
            needsUpdateGraphicOverlayImageSourceInfo = false;
        }
        try {
            // A failure to process a frame is logged and shown, and the next frame is still
            // processed.
            imageProcessor.processImageProxy(image, graphicOverlay);
        } catch (MlKitException e) {
            Log.e(tag, "Failed to process image. Error: " + e.getLocalizedMessage());
            Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // After onPause stopped the processor, this binds a fresh one; on first start with no
        // provider yet it does nothing and the observer binds later.
        rebindCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (imageProcessor != null) {
            imageProcessor.stop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (imageProcessor != null) {
            imageProcessor.stop();
        }
        // Frees the sound player once the activity is gone.
        releasePlayer();
    }

    public void startTimer() {
        timer.setTypeface(mediumFont);
        // A base of now makes the chronometer start from zero.
        timer.setBase(SystemClock.elapsedRealtime());
        timer.start();
    }

    /** Rounds to one decimal and drops a trailing ".0" (12.0 gives "12", 12.34 gives "12.3"). */
    public String formatCalories(double calories) {
        // Example: 12.34 becomes round(123.4)=123, then 12.3.
        float value = (float) Math.round(calories * 10) / 10f;
        // Whole values such as 12.0 print with no decimal.
        if (value == (int) value) {
            return String.valueOf((int) value);
        }
        // Locale.US keeps a dot as the decimal mark whatever the app language.
        return String.format(Locale.US, "%.1f", value);
    }

    /**
     * Counts one move reported by the game's overlay. Ignored while the save dialog is open; the
     * sound restarts from the beginning for every count.
     */
    protected void addCount() {
        if (isDialogShown) {
            return;
        }
        // A sound still playing is released so the new one plays from the start.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            releasePlayer();
        }
        if (mediaPlayer == null) {
            // Recreated after a release; if creation fails it stays null and the count still
            // happens silently.
            mediaPlayer = MediaPlayer.create(getApplicationContext(), soundId);
        }
        reachCount++;
        // The energy shown is AppConstants.scale times the count, formatted by formatCalories.
        calCountView.setText(formatCalories(AppConstants.scale * reachCount));
        if (mediaPlayer != null && PreferenceStore.peekInstance().getAirSound()) {
            mediaPlayer.start();
        }
    }

    public void releasePlayer() {
        if (mediaPlayer != null) {
            // Stopped, released and cleared, so addCount knows to create a new player.
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
