/*
 * Runs a camera-based exercise game. CameraX preview and analysis use cases feed frames to a
 * pose-detection processor that draws on an overlay, while the activity counts repetitions, shows
 * a calorie figure and times the session. onCreate sets up the views and observes the camera
 * provider. Each time the provider arrives or the activity resumes, rebindCamera unbinds
 * everything and binds preview and analysis for the current lens. The timer starts only when the
 * help panel is closed, and countRepetition raises the count and plays a sound unless the save
 * dialog is open. Finishing or going back with at least one repetition opens a dialog that pauses
 * the timer and writes a LogExercise on save or exit, while cancelling resumes.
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

import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.Model.LogExercise;
import com.syrarex.lifestyle.cameraClasses.GraphicOverlay;
import com.google.android.gms.common.annotation.KeepName;

import pose.PoseDetectorProcessor;
import com.google.mlkit.common.MlKitException;
import com.google.mlkit.vision.pose.PoseDetectorOptionsBase;

import java.util.Locale;

import com.syrarex.lifestyle.cameraClasses.CameraPreferences;
import com.syrarex.lifestyle.cameraClasses.CameraXViewModel;
import com.syrarex.lifestyle.cameraClasses.VisionImageProcessor;

import androidx.camera.core.CameraInfoUnavailableException;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import app.database.LocaleHelper;
import app.database.LifestyleDatabase;
import app.session.AppConstants;
import app.session.PreferenceStore;

/**
 * Implements the spinner listener, which rebuilds analysis, and the checked-change listener, which
 * serves the lens toggle; the sound toggle uses its own anonymous listener.
 */
@KeepName
public final class Game8Activity  extends AppCompatActivity

        implements AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "CameraXLivePreview";
    private static final String POSE_DETECTION = "Pose Detection";

    private PreviewView previewView;
    private GraphicOverlay graphicOverlay;

    private ProcessCameraProvider cameraProvider;
    private Preview previewUseCase;
    private ImageAnalysis analysisUseCase;
    private VisionImageProcessor imageProcessor;

    /**
     * Only logged and carried through the saved-state bundle; bindImageAnalysis builds a pose
     * detector whatever its value.
     */
    private String selectedModel = POSE_DETECTION;
    /**
     * Starts on the front lens; the toggle flips it, and analyzeImage treats front-lens frames as
     * mirrored.
     */
    private int lensFacing = CameraSelector.LENS_FACING_FRONT;
    private CameraSelector cameraSelector;

    /**
     * These counters are static, so they outlive an activity instance and would carry the last
     * game's values into a new one; onCreate resets them before play.
     */
    public static int startCount = 0;
    public static int stopCount = 0;
    public static int pauseCount = 0;
    public static long sessionStartTime = 0;
    public static long lastTickTime = 0;
    public static int sessionState = 0;
    public static boolean isFinished = false;
    public static boolean isPaused = false;
    public static long lastTimestamp;

    public static long elapsedTime= 0;

    public static int lastRepCount = 0;

    public static int exerciseCount=0;
    public static int soundIndex=0;
    public static int comboCount=0;
    public static int maxCount=0;
    public static int errorCount=0;
    public static int maxStage =4;

    private MediaPlayer mediaPlayer;

    /**
     * Set whenever a new analysis use case is bound, so the first frame after that tells the
     * overlay the image size and mirroring; cleared after that frame.
     */
    private boolean needsUpdateGraphicOverlayImageSourceInfo;


    private float calorieTotal=0;

    /**
     * True while the save dialog is up; countRepetition ignores calls then, so repetitions made
     * while deciding are not added.
     */
    private boolean isDialogShown = false;

    /**
     * Negative offset from the stopped timer's base: with 60 s elapsed it holds -60000, and the
     * cancel listener rebuilds the base from it.
     */
    private long pausedRemaining;

    private LinearLayout baseLayout;
    private RelativeLayout controlLayout;
    private RelativeLayout helpLayout;

    //alert
    private AlertDialog.Builder builder;
    private AlertDialog dialog;
    private TextView alertTitle;
    private TextView alertDesc;
    private Button saveButton;
    private Button exitButton;
    private Button cancelButton;

    private LogExercise logExercise;
    private LifestyleDatabase database;

    private TextView calCountView;
    private TextView energyUnitView;

    private Chronometer timer;

    private Typeface lightFont;
    private Typeface mediumFont;

    private ImageView finishButton;
    private ImageView closeButton;
    private TextView helpText1;
    private TextView helpText2;

    private ConstraintLayout mainLayout;

    private float weight;
    private float scaleFactor;


    @Override
    protected void attachBaseContext(Context context) {
        // Applies the stored locale first, then lets ViewPump wrap the result so that inflated
        // views pass through its interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(LocaleHelper.applyLocale(context)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        lastRepCount=0;
        lastTickTime=0;

        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Restores the model label written by onSaveInstanceState, falling back to pose
            // detection.
            selectedModel = savedInstanceState.getString("selected_model", POSE_DETECTION);
        }
        // Built before any binding, because the provider observer below may call rebindCamera,
        // which uses this selector.
        cameraSelector = new CameraSelector.Builder().requireLensFacing(lensFacing).build();
        setContentView(R.layout.activity_game8);

        previewView = findViewById(R.id.preview_view);
        if (previewView == null) {
            Log.d(TAG, "previewView is null");
        }
        graphicOverlay = findViewById(R.id.graphic_overlay);
        if (graphicOverlay == null) {
            Log.d(TAG, "graphicOverlay is null");
        }

        lightFont = ResourcesCompat.getFont(this, R.font.light);
        mediumFont = ResourcesCompat.getFont(this, R.font.medium);

        database=new LifestyleDatabase(this);
        weight=database.getLastWeight();
        // Grows with body weight: with weight 70 the factor is marginSize * 3.5 * 70 / 200 / 25,
        // that is marginSize * 0.049.
        scaleFactor= (float) (AppConstants.marginSize*3.5* weight/200/25.0);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mainLayout=(ConstraintLayout)findViewById(R.id.main_layout);

        timer=(Chronometer)findViewById(R.id.chronometer);
        calCountView=(TextView)findViewById(R.id.cal_count);
        energyUnitView=(TextView)findViewById(R.id.energy_unit);

        baseLayout=(LinearLayout)findViewById(R.id.base_layout);
        controlLayout=(RelativeLayout)findViewById(R.id.control);
        helpLayout=(RelativeLayout)findViewById(R.id.help_layout);
        finishButton=(ImageView)findViewById(R.id.finish_btn);
        closeButton=(ImageView)findViewById(R.id.close_btn);
        helpText1=(TextView)findViewById(R.id.help_txt1);
        helpText2=(TextView)findViewById(R.id.help_txt2);

        helpText1.setTypeface(mediumFont);
        helpText2.setTypeface(lightFont);
        calCountView.setTypeface(mediumFont);
        energyUnitView.setTypeface(mediumFont);

        // Created up front so the first repetition can play at once; countRepetition recreates it
        // whenever releasePlayer has set it to null.
        mediaPlayer=MediaPlayer.create(getApplicationContext(),R.raw.game8);

        ToggleButton facingSwitch = findViewById(R.id.facing_switch);
        ToggleButton soundSwitch=findViewById(R.id.sound_switch);

        facingSwitch.setOnCheckedChangeListener(this);
        ViewModelProvider viewModelProvider = new ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication()));

        CameraXViewModel model = viewModelProvider.get(CameraXViewModel.class);
        // Fires once the camera provider is ready, and again on any later emission; each time, the
        // whole set of use cases is rebound.
        model.getProcessCameraProvider().observe(
                this,
                provider -> {
                    cameraProvider = provider;
                    rebindCamera();
                });

        int width = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        int height = getApplicationContext().getResources().getDisplayMetrics().heightPixels;

        soundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores the choice; countRepetition reads the preference on every repetition, so
                // a change applies to the next sound.
                if(isChecked){
                    PreferenceStore.peekInstance().setAirSound(true);
                }else{
                    PreferenceStore.peekInstance().setAirSound(false);
                }
            }
        });

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing counted there is nothing to log, so the screen closes without the
                // dialog; onBackPressed applies the same rule.
                if(exerciseCount >0) showSaveDialog();
                else finish();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseLayout.setVisibility(View.VISIBLE);
                controlLayout.setVisibility(View.VISIBLE);
                helpLayout.setVisibility(View.GONE);
                // The session clock starts here, when the help panel is dismissed, not in
                // onCreate.
                startTimer();

                // Syncs the toggle with the stored preference; setChecked fires the toggle's
                // listener, which writes that same value back.
                if(PreferenceStore.peekInstance().getAirSound()){
                    soundSwitch.setChecked(true);
                } else {
                    soundSwitch.setChecked(false);
                }
            }
        });

        energyUnitView.setText(AppConstants.energyUnitLabel);

        lastRepCount=0;

        startCount = 0;
        stopCount = 0;
        pauseCount = 0;
        sessionStartTime = 0;
        lastTickTime = 0;
        sessionState = 0;
        exerciseCount = 0;
        soundIndex = 0;
        comboCount = 0;
        maxCount = 0;
        errorCount = 0;
        maxStage = 4 ;

        isDialogShown = false;
    }

    /**
     * Whole minutes since the timer started, hours included: 3,900,000 ms (65 min) gives 65.
     */
    public int getElapsedMinutes() {
        // Uses elapsedRealtime, the same clock Chronometer uses, and relies on startTimer having
        // set the base.
        long elapsedMillis = SystemClock.elapsedRealtime() - timer.getBase();
        return (int) (elapsedMillis / (60 * 1000));
    }

    public void showSaveDialog(){
        View dialogView = LayoutInflater.from(this).inflate(R.layout.alert_air_help_layout2,null);
        builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        builder.setCancelable(true);
        // Cancel, back and an outside touch all reopen counting and restart the stopped timer.
        builder.setOnCancelListener(d -> {
            isDialogShown = false;
            // Adding the negative pausedRemaining to now places the base so the display resumes
            // where it stopped. Stopped at 61000 with base 1000 gives -60000; cancelled at 71000,
            // the base becomes 11000 and the clock shows 1:00 again.
            timer.setBase(SystemClock.elapsedRealtime() + pausedRemaining);
            timer.start();
        });
        dialog=builder.create();
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        alertTitle=(TextView)dialogView.findViewById(R.id.alert_title);
        alertDesc=(TextView)dialogView.findViewById(R.id.alert_desc);
        saveButton=(Button)dialogView.findViewById(R.id.yes_save);
        exitButton=(Button)dialogView.findViewById(R.id.no_exit);
        cancelButton=(Button)dialogView.findViewById(R.id.cancel_btn);

        alertTitle.setTypeface(mediumFont);
        saveButton.setTypeface(mediumFont);
        exitButton.setTypeface(mediumFont);
        cancelButton.setTypeface(mediumFont);

        isDialogShown = true;

        // Captured before timer.stop so the cancel listener can restore the same elapsed time.
        pausedRemaining = timer.getBase() - SystemClock.elapsedRealtime();
        timer.stop();

        // timer.getText() is the last value the stopped chronometer displayed, so the title
        // matches the frozen clock.
        String title=getString(R.string.add_air1)+" "+exerciseCount +" "+ AppConstants.energyUnitLabel+" "+getString(R.string.add_air2)+" "+timer.getText()+" "+getString(R.string.add_air3);

        alertTitle.setText(title);

        // The summary is fixed when the dialog opens. Save and Exit both write this same object.
        // The exercise id is this game's airId (8), which names the log in the exercise overview.
        logExercise=new LogExercise(2,"8",getElapsedMinutes(),exerciseCount,"",0);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves the summary as built; Exit below differs only by marking it excluded
                // before saving.
                database.saveLogExercise(logExercise);
                dialog.dismiss();
                finish();
            }
        });

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setExclude(1) is the only difference from Save; the log is still written.
                logExercise.setExclude(1);
                database.saveLogExercise(logExercise);
                dialog.dismiss();
                finish();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // cancel(), unlike dismiss(), runs the cancel listener, so the timer restarts and
                // counting resumes.
                dialog.cancel();
            }
        });

    }

    @Override
    public void onBackPressed(){
        if(exerciseCount >0) showSaveDialog();
        else finish();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Until the provider observer has run there is nothing to rebind, so the toggle does
        // nothing.
        if (cameraProvider == null) {
            return;
        }
        // Flips relative to the current lens and ignores isChecked, so after a failed switch the
        // toggle's state and the lens in use can disagree.
        int newLensFacing =
                lensFacing == CameraSelector.LENS_FACING_FRONT
                        ? CameraSelector.LENS_FACING_BACK
                        : CameraSelector.LENS_FACING_FRONT;
        CameraSelector newCameraSelector =
                new CameraSelector.Builder().requireLensFacing(newLensFacing).build();
        try {
            // A lens is adopted only if the device reports it; otherwise, or when camera info is
            // unavailable, lensFacing stays unchanged and a toast names the missing lens.
            if (cameraProvider.hasCamera(newCameraSelector)) {
                Log.d(TAG, "Set facing to " + newLensFacing);
                lensFacing = newLensFacing;
                cameraSelector = newCameraSelector;
                rebindCamera();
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
    public synchronized void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The selection is only logged; the call below rebuilds the processor the same way
        // whatever was chosen.
        selectedModel = parent.getItemAtPosition(position).toString();
        Log.d(TAG, "Selected model: " + selectedModel);
        bindImageAnalysis();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing.
    }

    private void rebindCamera() {
        if (cameraProvider != null) {
            // Unbinding everything first means a lens change replaces both use cases rather than
            // adding to them.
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

    private void bindImageAnalysis() {
        if (cameraProvider == null) {
            return;
        }
        // The old analyzer is unbound and its processor stopped first, so the previous processor
        // stops getting frames before its replacement starts.
        if (analysisUseCase != null) {
            cameraProvider.unbind(analysisUseCase);
        }
        if (imageProcessor != null) {
            imageProcessor.stop();
        }

        try {
            PoseDetectorOptionsBase options = CameraPreferences.getPoseDetectorOptions(this);
            // If building it throws, the method returns after a toast and binds no analysis use
            // case, while the old processor stays stopped.
            imageProcessor = new PoseDetectorProcessor(this, options, false, false, false, false, true);

        } catch (Exception e) {
            Log.e(TAG, "Can not create image processor: " + selectedModel, e);
            Toast.makeText(getApplicationContext(), "Can not create image processor: " + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            return;
        }

        ImageAnalysis.Builder builder = new ImageAnalysis.Builder();
        // A null resolution leaves CameraX to choose its default size.
        Size targetResolution = CameraPreferences.getTargetResolution(this, lensFacing);
        if (targetResolution != null) {
            builder.setTargetResolution(targetResolution);
        }
        analysisUseCase = builder.build();

        needsUpdateGraphicOverlayImageSourceInfo = true;
        // Runs the analyzer on the main thread, so analyzeImage can reach the overlay and views
        // directly.
        analysisUseCase.setAnalyzer(ContextCompat.getMainExecutor(this), imageProxy -> this.analyzeImage(imageProxy));
        cameraProvider.bindToLifecycle(this, cameraSelector, analysisUseCase);
    }

    private void bindPreview() {
        // Without camera permission, or with the live viewport turned off, no preview is bound.
        if(!CameraPreferences.isPreviewEnabled(this)){
            return;
        }else if (cameraProvider == null) {
            return;
        }
        // Unbinding the previous preview lets bindPreview run repeatedly without stacking preview
        // use cases.
        if (previewUseCase != null) {
            cameraProvider.unbind(previewUseCase);
        }

        Preview.Builder builder = new Preview.Builder();
        Size targetResolution = CameraPreferences.getTargetResolution(this, lensFacing);
        if (targetResolution != null) {
            builder.setTargetResolution(targetResolution);
        }
        previewUseCase = builder.build();
        // Frames reach the PreviewView's surface; the overlay is drawn separately, through the
        // image processor.
        previewUseCase.setSurfaceProvider(previewView.getSurfaceProvider());
        cameraProvider.bindToLifecycle(this, cameraSelector, previewUseCase);
    }


    private void analyzeImage(ImageProxy image) {
        // Done once per binding, on the first frame, because the image size is known only from a
        // frame.
        if (needsUpdateGraphicOverlayImageSourceInfo) {
            // Front-camera frames are mirrored so that the drawn pose lines up with the preview.
            boolean isImageFlipped = lensFacing == CameraSelector.LENS_FACING_FRONT;
            int rotationDegrees = image.getImageInfo().getRotationDegrees();
            // At 90 or 270 degrees the frame is sideways, so width and height swap: a 640x480
            // frame at 90 degrees is reported as 480x640.
            if (rotationDegrees == 0 || rotationDegrees == 180) {
                graphicOverlay.setImageSourceInfo(image.getWidth(), image.getHeight(), isImageFlipped);
            } else {
                graphicOverlay.setImageSourceInfo(image.getHeight(), image.getWidth(), isImageFlipped);
            }
            needsUpdateGraphicOverlayImageSourceInfo = false;
        }
        try {
            // An ML Kit failure is logged and shown as a toast, and later frames are still
            // processed.
            imageProcessor.processImageProxy(image, graphicOverlay);
        } catch (MlKitException e) {
        Log.e(TAG, "Failed to process image. Error: " + e.getLocalizedMessage());
        Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
    }
}

    @Override
    public void onResume() {
        super.onResume();
        // Rebinding builds a fresh processor to replace the one stopped in onPause.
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
        releasePlayer();
        if (imageProcessor != null) {
            imageProcessor.stop();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putString("selected_model", selectedModel);
    }

    // 타이머 시작
    public void startTimer(){
        timer.setTypeface(mediumFont);
        // Setting the base to now starts the display from 0:00; the save dialog's cancel listener
        // later shifts this base to hide the paused time.
        timer.setBase(SystemClock.elapsedRealtime());

        timer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chrono) {
                long time=SystemClock.elapsedRealtime()-chrono.getBase();

            }
        });

        timer.start();
    }

    public float parseFloatSafe(String s) {
        try {
            return Float.parseFloat(s);
        } catch (NumberFormatException e) {
            // A string that is not a number gives 0 instead of throwing.
            return 0;
        }
    }

    public String formatCalories(double calories) {
        // Locale.US keeps the decimal separator a period, which Float.parseFloat needs; a comma
        // there would fail, and parseFloatSafe would return 0.
        String formatted = String.format(Locale.US, "%.1f", calories);
        float value = parseFloatSafe(formatted);

        // Drops a zero fraction: 12.04 formats to 12.0 and prints 12, while 12.34 prints 12.3.
        if (value == (int) value)
            return "" + (int) value;
        else
            return "" + value;
    }


    public void countRepetition() {
        // Calls are ignored while the save dialog is open, so the saved summary matches the count
        // shown in its title.
        if(!isDialogShown) {
            if (mediaPlayer != null) {
                // A repetition arriving mid-sound cuts the sound off: the player is released, and
                // the recursive call takes the null branch, makes a new player, counts once and
                // plays from the start.
                if (mediaPlayer.isPlaying()) {
                    soundIndex++;
                    // soundIndex cycles from 0 to 4 and wraps at 5; both counting branches reset
                    // it to 0.
                    if (soundIndex==5) soundIndex=0;
                    releasePlayer();
                    countRepetition();
                } else {
                    exerciseCount++;
                    soundIndex = 0;
                    // The displayed figure is AppConstants.scale times the count, rounded to one
                    // decimal by formatCalories.
                    calCountView.setText(formatCalories(AppConstants.scale * exerciseCount));

                    if(PreferenceStore.peekInstance().getAirSound()) mediaPlayer.start();
                }
            } else {
                mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.game8);
                exerciseCount++;
                calCountView.setText(formatCalories(AppConstants.scale * exerciseCount));
                if(PreferenceStore.peekInstance().getAirSound()) mediaPlayer.start();
            }
        }
    }

    public void releasePlayer(){
        // The null check lets releasePlayer run again after a release, and setting the field to
        // null tells countRepetition to create a new player.
        if(mediaPlayer!=null){
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer=null;
        }
    }


}
