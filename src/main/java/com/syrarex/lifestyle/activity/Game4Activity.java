/*
 * Runs a camera game in which pose detection on front or back camera frames feeds a rep counter,
 * an energy total, a moving ball and a timer. CameraX supplies frames once the view model delivers
 * its provider. bindAllCameraUseCases then binds a preview and an analysis use case, and the
 * analyzer passes each frame to a pose detector processor that draws on the graphic overlay. The
 * public static fields carry ball and knee state between frames and are reset in onCreate.
 * countRep and setBallPosition update the count, text, sound and ball view. Leaving with at least
 * one rep pauses the timer and opens a dialog that can save a LogExercise through
 * LifestyleDatabase.
 */
package com.syrarex.lifestyle.activity;

import android.animation.ObjectAnimator;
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
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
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

import com.syrarex.lifestyle.cameraClasses.CameraPreferences;
import com.syrarex.lifestyle.cameraClasses.CameraXViewModel;
import com.syrarex.lifestyle.cameraClasses.VisionImageProcessor;

import com.syrarex.lifestyle.Model.LogExercise;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.cameraClasses.GraphicOverlay;
import com.google.android.gms.common.annotation.KeepName;

import app.database.LifestyleDatabase;
import app.database.LocaleHelper;

import com.google.mlkit.common.MlKitException;
import com.google.mlkit.vision.pose.PoseDetectorOptionsBase;

import java.util.Locale;

import pose.PoseDetectorProcessor;

import app.session.AppConstants;
import app.session.PreferenceStore;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

@KeepName
public final class Game4Activity extends AppCompatActivity implements OnItemSelectedListener, CompoundButton.OnCheckedChangeListener {

  /**
   * Log tag used by every log call in the activity.
   */
  private static final String TAG = "CameraXLivePreview";
  private static final String POSE_DETECTION = "Pose Detection";

  /**
   * Bundle key under which onSaveInstanceState stores selectedModel and onCreate reads it back.
   */
  private static final String STATE_SELECTED_MODEL = "selected_model";

  private PreviewView previewView;
  private GraphicOverlay graphicOverlay;

  /**
   * Appears only in log messages and saved state; the analysis processor built is a pose detector
   * whatever this holds.
   */
  private String selectedModel = POSE_DETECTION;
  /**
   * Starts on the front lens; onCheckedChanged swaps it between front and back, and analyzeImage
   * uses it to mark frames as mirrored.
   */
  private int lensFacing = CameraSelector.LENS_FACING_FRONT;
  /**
   * Rebuilt from lensFacing in onCreate, and again when the lens switch finds the other camera.
   */
  private CameraSelector cameraSelector;

  /**
   * True while the exit dialog is open; countRep counts nothing then.
   */
  private boolean isPaused = false;

  private Preview previewUseCase;
  private ImageAnalysis analysisUseCase;
  private VisionImageProcessor imageProcessor;
  /**
   * Set when a new analysis use case is bound, so the first frame it delivers tells the overlay
   * the frame size and mirroring; cleared after that frame.
   */
  private boolean needUpdateGraphicOverlayImageSourceInfo;

  /**
   * Null until the view model delivers the provider; the binding methods and the lens switch do
   * nothing until then.
   */
  private ProcessCameraProvider cameraProvider;

  private Chronometer timer;


  //calories
  private float ballSpeed;
  private ConstraintLayout mainLayout;

  //ball&net
  private LifestyleDatabase dataHelper;
  private ImageView ballImage, netImage;

  //sounds
  private ObjectAnimator ballRotation;
  private MediaPlayer mediaPlayer;

  //extras
  private float screenScale;
  private LinearLayout baseLayout;
  private RelativeLayout controlLayout;
  private RelativeLayout helpLayout;
  private RelativeLayout gameLayout;
  private ImageView finishButton;
  private ImageView closeButton;
  private TextView helpText1, helpText2, energyUnitText;
  private Typeface mediumFont, regularFont;
  private TextView calCountText;
  private AlertDialog exitDialog;
  private AlertDialog.Builder exitBuilder;
  private TextView alertTitleText, alertDescText;
  private Button yesSaveButton, noExitButton, cancelButton;
  /**
   * Built each time the exit dialog opens, and saved by whichever of its two save buttons is
   * pressed.
   */
  private LogExercise logExercise;
  private float scale = 0.0f;
  /**
   * Timer base minus the clock at the moment of pausing, so a negative offset: 90 seconds shown
   * gives -90000.
   */
  private long timeWhenStopped; // Store the timer's state when paused

  /**
   * Rebinds both use cases from scratch with the current cameraSelector; called when the provider
   * arrives, on resume and after a lens switch, and each call replaces the analysis processor.
   */
  private void bindAllCameraUseCases() {
    if (cameraProvider != null) {
      // As required by CameraX API, unbinds all use cases before trying to re-bind any of them.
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

  /**
   * Stops any previous processor, builds a new pose detector processor from the stored detector
   * options, and binds an analysis use case whose frames go to analyzeImage. If the processor
   * cannot be built, a toast is shown and no analysis is bound.
   */
  private void bindAnalysisUseCase() {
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
      PoseDetectorOptionsBase poseDetectorOptions =
          CameraPreferences.getPoseDetectorOptions(this);
      imageProcessor =
          new PoseDetectorProcessor(
                  this, poseDetectorOptions, false, false, false, false, true
              );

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
    // A null target leaves the choice of analysis resolution to CameraX.
    Size targetResolution = CameraPreferences.getTargetResolution(this, lensFacing);
    if (targetResolution != null) {
      builder.setTargetResolution(targetResolution);
    }
    analysisUseCase = builder.build();

    needUpdateGraphicOverlayImageSourceInfo = true;

    // The main-thread executor means analyzeImage, and any view changes made while a frame is
    // processed, run on the UI thread.
    analysisUseCase.setAnalyzer(
        ContextCompat.getMainExecutor(this), this::analyzeImage);
    // Binding to this activity ties the camera to its lifecycle, so frames stop when the activity
    // stops.
    cameraProvider.bindToLifecycle(this, cameraSelector, analysisUseCase);
  }

  /**
   * Returns at once when the preview preference is off; only analysis is then bound and no camera
   * picture appears.
   */
  private void bindPreviewUseCase() {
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
    cameraProvider.bindToLifecycle(this, cameraSelector, previewUseCase);
  }

  /**
   * Runs for every analysis frame. On the first frame after a rebind it gives the overlay the
   * upright frame size: with rotation 90 or 270, width and height swap, so a 640x480 frame is
   * reported as 480x640. Front-lens frames are flagged as flipped so drawings mirror the preview.
   */
  private void analyzeImage(ImageProxy image) {
    if (needUpdateGraphicOverlayImageSourceInfo) {
      boolean isImageFlipped = lensFacing == CameraSelector.LENS_FACING_FRONT;
      int rotationDegrees = image.getImageInfo().getRotationDegrees();
      if (rotationDegrees == 0 || rotationDegrees == 180) {
        graphicOverlay.setImageSourceInfo(image.getWidth(), image.getHeight(), isImageFlipped);
      } else {
        graphicOverlay.setImageSourceInfo(image.getHeight(), image.getWidth(), isImageFlipped);
      }
      needUpdateGraphicOverlayImageSourceInfo = false;
    }
    try {
      // An MlKitException is logged and shown as a toast for the frame that raised it.
      imageProcessor.processImageProxy(image, graphicOverlay);
    } catch (MlKitException e) {
      Log.e(TAG, "Failed to process image. Error: " + e.getLocalizedMessage());
      Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Observer for the view model's provider LiveData; the provider is stored first so
   * bindAllCameraUseCases passes its null check.
   */
  private void onCameraProviderReady(ProcessCameraProvider provider) {
    cameraProvider = provider;
    bindAllCameraUseCases();
  }

  @Override
  protected void attachBaseContext(Context base) {
    // Applies the locale helper to the base context and then wraps the result with ViewPump, so
    // this activity's resources and inflated views go through both.
    super.attachBaseContext(ViewPumpContextWrapper.wrap(LocaleHelper.applyLocale(base))
    );
  }

  // Whole minutes since the timer started, hours included (65 minutes gives 65)
  public int getElapsedMinutes() {
    // The base is the clock value at which the timer reads zero, so spans folded back in by the
    // dialog's cancel listener are excluded; 150000 ms gives 2.
    long elapsedTimeMillis =
        SystemClock.elapsedRealtime() - timer.getBase();
    return (int) (elapsedTimeMillis / 60000);
  }

  /**
   * Pauses counting and the timer, then offers saving. The yes button saves the log as is, and the
   * no button saves it marked excluded; both close the activity. Cancelling resumes the game.
   */
  public void showExitDialog() {

    // Set up AlertDialog for exercise completion
    LayoutInflater inflater = LayoutInflater.from(Game4Activity.this);
    View alertView = inflater.inflate(
        com.syrarex.lifestyle.R.layout.alert_air_help_layout2,
        null
    );


    exitBuilder = new AlertDialog.Builder(Game4Activity.this);
    exitBuilder.setView(alertView);
    exitBuilder.setCancelable(true);
    // Cancel, back and a tap outside all resume counting and the timer from where they stopped.
    exitBuilder.setOnCancelListener(dialog -> {
      isPaused = false;
      timer.setBase(SystemClock.elapsedRealtime() + timeWhenStopped);
      timer.start();
    });
    exitDialog = exitBuilder.create();

    exitDialog.show();
    // The transparent window background leaves only the inflated layout's own drawing visible.
    exitDialog.getWindow()
        .setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

    alertTitleText = alertView.findViewById(com.syrarex.lifestyle.R.id.alert_title);
    alertDescText = alertView.findViewById(com.syrarex.lifestyle.R.id.alert_desc);
    yesSaveButton = alertView.findViewById(com.syrarex.lifestyle.R.id.yes_save);
    noExitButton = alertView.findViewById(com.syrarex.lifestyle.R.id.no_exit);
    cancelButton = alertView.findViewById(com.syrarex.lifestyle.R.id.cancel_btn);

    alertTitleText.setTypeface(mediumFont);

    yesSaveButton.setTypeface(mediumFont);
    noExitButton.setTypeface(mediumFont);
    cancelButton.setTypeface(mediumFont);

    // From here until the dialog is cancelled, countRep ignores calls.
    isPaused = true;
    // Example: a base of 10000 with the clock at 100000 gives -90000, the 1:30 shown. The cancel
    // listener sets the base to the new clock plus -90000, so the display resumes at 1:30.
    timeWhenStopped = timer.getBase() - SystemClock.elapsedRealtime();
    timer.stop();
    // The message uses the raw rep count and the timer's current text, not the scaled energy total
    // shown on screen.
    String message = getString(com.syrarex.lifestyle.R.string.add_air1) + " " + repCount + " " + AppConstants.energyUnitLabel + " " +
        getString(com.syrarex.lifestyle.R.string.add_air2) + " " + timer.getText() + " " +
        getString(com.syrarex.lifestyle.R.string.add_air3);

    alertTitleText.setText(message);

    // Minutes come from getElapsedMinutes while the timer is stopped but its base is untouched, so
    // they cover the time up to the dialog opening.
    logExercise = new LogExercise(
        2,
        "4",
        getElapsedMinutes(),
        repCount,
        "",
        0
    );
    yesSaveButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        dataHelper.saveLogExercise(logExercise);
        exitDialog.dismiss();  // Dismiss the dialog after successful save
        finish();
      }
    });

    noExitButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Setting exclude to 1 before saving is the only difference between the two save paths.
        logExercise.setExclude(1);
        dataHelper.saveLogExercise(logExercise);
        exitDialog.dismiss();  // Dismiss the dialog after successful save
        finish();
      }
    });

    cancelButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Unlike dismiss, cancel fires the cancel listener, so this button resumes the timer and
        // counting just as back or a tap outside does.
        exitDialog.cancel();
      }
    });
  }

  @Override
  public void onBackPressed() {
    // With no reps there is nothing to save, so the activity closes without a dialog or a log
    // entry.
    if (repCount > 0) {
      showExitDialog();
    } else {
      finish();
    }
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // Ignores isChecked and always flips relative to lensFacing. A missing camera, or camera info
    // that is unavailable, leaves the lens unchanged and shows a toast.
    if (cameraProvider == null) {
      return;
    }
    int newLensFacing =
        lensFacing == CameraSelector.LENS_FACING_FRONT
            ? CameraSelector.LENS_FACING_BACK
            : CameraSelector.LENS_FACING_FRONT;
    CameraSelector newCameraSelector =
        new CameraSelector.Builder().requireLensFacing(newLensFacing).build();
    try {
      // hasCamera can throw when camera info is not available; that case is treated as a missing
      // camera.
      if (cameraProvider.hasCamera(newCameraSelector)) {
        Log.d(TAG, "Set facing to " + newLensFacing);
        lensFacing = newLensFacing;
        cameraSelector = newCameraSelector;
        bindAllCameraUseCases();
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


  /**
   * These statics are shared by every instance and outlive the activity within the process.
   * onCreate resets them, so a new session never starts with the previous counts.
   */
  // Read and written by Game4Overlay: ballPlaced is 1 once the ball has a first position,
  // ballX/ballY are its position, ballHit is 1 in a frame where a wrist touches it, and
  // lastBallMoveTime is when it last moved; lastLeftKneeY/lastRightKneeY are the knee heights
  // sampled at lastKneeSampleTime, and notJumping is 0 while both knees are rising (a jump).
  public static int ballPlaced = 0;
  public static int ballX = 0;
  public static int ballY = 0;
  public static int ballHit = 0;
  public static long lastBallMoveTime = 0L;
  public static int lastLeftKneeY = 0;
  public static int lastRightKneeY = 0;
  public static long lastKneeSampleTime = 0L;
  public static int notJumping = 1;
  /**
   * Reps counted by countRep; leaving the game opens the save dialog only when this is above 0.
   */
  public static int repCount = 0;
  /**
   * In countRep it steps through 0 to 4 when a rep arrives while the sound is still playing. It
   * goes back to 0 when a rep is counted after the sound has finished.
   */
  public static int frameCycle = 0;

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    // Two statics are cleared here before any setup runs; all of them are cleared again at the end
    // of this method.
    ballPlaced = 0;

    lastBallMoveTime = 0;
    super.onCreate(savedInstanceState);

    // After recreation the saved model name replaces the default. Lens facing is not saved, so a
    // recreated activity starts on the front lens again.
    if (savedInstanceState != null) {
      selectedModel =
          savedInstanceState.getString(
              STATE_SELECTED_MODEL, POSE_DETECTION);
    }
    cameraSelector = new CameraSelector.Builder().requireLensFacing(lensFacing).build();

    setContentView(com.syrarex.lifestyle.R.layout.activity_game4);

    previewView = (PreviewView) findViewById(R.id.preview_view);
    if (previewView == null) {
      Log.d(TAG, "previewView is null");
    }
    graphicOverlay = (GraphicOverlay) findViewById(R.id.graphic_overlay);
    if (graphicOverlay == null) {
      Log.d(TAG, "graphicOverlay is null");
    }

    regularFont = ResourcesCompat.getFont(this, R.font.light);
    mediumFont = ResourcesCompat.getFont(this, R.font.medium);

    dataHelper = new LifestyleDatabase(this);
    // The value from getLastWeight is kept as screenScale and feeds only ballSpeed.
    screenScale = dataHelper.getLastWeight();


    // Example: an iconSize of 100 and a screenScale of 200 give 100 * 3.5 * 200 / 200 / 20 = 17.5.
    ballSpeed = (float) (AppConstants.iconSize * 3.5 *screenScale/ 200.0 / 20.0);

    int uiFlags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    getWindow().getDecorView().setSystemUiVisibility(uiFlags);

    // Add listener to handle when user exits immersive mode
    final View decorView = getWindow().getDecorView();
    // Whenever a visibility change reports the fullscreen bit clear, the immersive flags are set
    // again so the navigation bar hides once more.
    decorView.setOnSystemUiVisibilityChangeListener(
        new View.OnSystemUiVisibilityChangeListener() {
          @Override
          public void onSystemUiVisibilityChange(int visibility) {
            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
              decorView.setSystemUiVisibility(uiFlags);
            }
          }
        });

    mainLayout = (ConstraintLayout) findViewById(R.id.main_layout);
    timer = (Chronometer) findViewById(R.id.chronometer);
    calCountText = (TextView) findViewById(R.id.cal_count);
    energyUnitText = (TextView) findViewById(R.id.energy_unit);
    baseLayout = (LinearLayout) findViewById(R.id.base_layout);
    controlLayout = (RelativeLayout) findViewById(R.id.control);
    helpLayout = (RelativeLayout) findViewById(R.id.help_layout);
    gameLayout = (RelativeLayout) findViewById(R.id.game_layout);
    finishButton = (ImageView) findViewById(R.id.finish_btn);
    closeButton = (ImageView) findViewById(R.id.close_btn);
    helpText1 = (TextView) findViewById(R.id.help_txt1);
    helpText2 = (TextView) findViewById(R.id.help_txt2);

    helpText1.setTypeface(mediumFont);
    helpText2.setTypeface(regularFont);
    calCountText.setTypeface(mediumFont);
    energyUnitText.setTypeface(mediumFont);

    ballImage = (ImageView) findViewById(R.id.ball);
    netImage = (ImageView) findViewById(R.id.net);

    // The ball stays hidden until setBallPosition first places it; the net is shown at once.
    ballImage.setVisibility(View.INVISIBLE);
    netImage.setVisibility(View.VISIBLE);

    // Created up front so the first counted rep can play it; countRep creates a new one after
    // releaseMediaPlayer nulls this field.
    mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.game4);
    // Load ball and net images
    ballImage.setImageDrawable(getDrawable(R.drawable.air_4));
    // Glide loads the net with both disk and memory caching off, so it is decoded fresh each time
    // the activity is created.
    Glide.with(Game4Activity.this)
        .load(R.drawable.volleyballnet)
        .diskCacheStrategy(DiskCacheStrategy.NONE)
        .skipMemoryCache(true)
        .into(netImage);

    ToggleButton facingSwitch = findViewById(R.id.facing_switch);
    ToggleButton soundSwitch = findViewById(R.id.sound_switch);

    // The activity itself handles the facing toggle through onCheckedChanged.
    facingSwitch.setOnCheckedChangeListener(this);

    // Observe the camera provider
    ViewModelProvider viewModelProvider =
        new ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication()));

    // The observer is tied to this activity's lifecycle, so onCameraProviderReady runs once the
    // provider is available and the activity is started.
    viewModelProvider
        .get(CameraXViewModel.class)
        .getProcessCameraProvider()
        .observe(this, this::onCameraProviderReady);

    int screenWidth = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
    int screenHeight = getApplicationContext().getResources().getDisplayMetrics().heightPixels;

    // Turns the ball half a turn each second and restarts from 0 degrees, repeating until
    // onDestroy cancels it.
    ballRotation = ObjectAnimator.ofFloat(ballImage, "rotation", 0f, 180f);
    ballRotation.setRepeatCount(ObjectAnimator.INFINITE);
    ballRotation.setDuration(1000);
    ballRotation.start();


    // Positioning

    netImage.setX(0);
    // Fixed pixel position: the left edge, 500 pixels from the top of its parent.
    netImage.setY(500 );

    // Make net visible
    netImage.setVisibility(View.VISIBLE);


    // Only stores the preference; countRep reads it on each rep to decide whether to play the
    // sound.
    soundSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(
          CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          PreferenceStore.peekInstance().setAirSound(true);
        } else {
          PreferenceStore.peekInstance().setAirSound(false);
        }
      }
    });

    finishButton.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        // Same rule as the back button: the save dialog appears only when there is at least one
        // rep.
        if (repCount > 0) {
          showExitDialog();
        } else {
          finish();
        }

      }
    });

    // Closing the help screen starts the game. It shows the game layouts, starts the timer from
    // zero and sets the sound toggle from the saved preference, which fires the toggle listener
    // and writes the same value back.
    closeButton.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        baseLayout.setVisibility(View.VISIBLE);
        controlLayout.setVisibility(View.VISIBLE);
        gameLayout.setVisibility(View.VISIBLE);
        helpLayout.setVisibility(View.GONE);
        startChronometer();
        if (PreferenceStore.peekInstance().getAirSound()) {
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
    lastBallMoveTime = 0;
    lastLeftKneeY = 0;
    lastRightKneeY = 0;
    lastKneeSampleTime = 0;
    notJumping = 1;
    repCount = 0;
    frameCycle = 0;

    isPaused = false;

  }

  @Override
  public void onDestroy() {
    // Releases the animator, the sound and the pose processor; the camera use cases are bound to
    // the lifecycle, so they are unbound when it ends.
    super.onDestroy();
    if (ballRotation != null) {
      ballRotation.cancel();
    }
    releaseMediaPlayer();
    if (imageProcessor != null) {
      imageProcessor.stop();
    }

  }


  @Override
  public synchronized void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
    // The chosen item is kept only for logging and saved state; the rebind still builds a pose
    // detector processor.
    selectedModel = parent.getItemAtPosition(pos).toString();
    Log.d(TAG, "Selected model: " + selectedModel);
    bindAnalysisUseCase();
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {
    // Do nothing.
  }


  @Override
  protected void onPause() {
    // Only the processor stops here; onResume rebinds all use cases, which builds a fresh
    // processor.
    super.onPause();
    if (imageProcessor != null) {
      imageProcessor.stop();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    bindAllCameraUseCases();
  }

  @Override
  protected void onSaveInstanceState(Bundle bundle) {
    super.onSaveInstanceState(bundle);
    bundle.putString(STATE_SELECTED_MODEL, selectedModel);
  }

  /**
   * Returns 0 for any string that is not a number, for example "abc".
   */
  public float parseFloatSafe(String str) {
    try {
      return Float.parseFloat(str);
    } catch (NumberFormatException e) {
      return 0.0f; // Default value to avoid crashes
    }
  }

  /**
   * Removes unnecessary decimal places.
   */
  public String formatDecimal(double num) {
    // Rounds to one decimal in a US locale so the separator is always a point, then drops a
    // trailing ".0": 3.0 gives "3", 2.5 gives "2.5" and 1.04 gives "1".
    float floatValue = parseFloatSafe(String.format(Locale.US, "%.1f", num));
    return floatValue == (int) floatValue
        ? String.valueOf((int) floatValue)
        : String.valueOf(floatValue);
  }

  /**
   * Adds one rep unless paused and shows AppConstants.scale times the count. If the sound is still
   * playing, the player is released and the method calls itself. That call lands in the
   * null-player branch, which creates a new player, counts the rep and starts the sound from the
   * beginning when the sound preference is on.
   */
  public void countRep() {
    if (!isPaused) {
      if (mediaPlayer != null) {
        if (mediaPlayer.isPlaying()) {
          frameCycle++;
          if (frameCycle == 5) {
            frameCycle = 0;
          }
          releaseMediaPlayer();
          countRep();

        } else {
          repCount++;
          frameCycle = 0;
          calCountText.setText(formatDecimal(AppConstants.scale * repCount));
          if (PreferenceStore.peekInstance().getAirSound()) {
            mediaPlayer.start();
          }

        }
      } else {
        mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.game4);
        repCount++;
        calCountText.setText(formatDecimal(AppConstants.scale * repCount));
        if (PreferenceStore.peekInstance().getAirSound()) {
          mediaPlayer.start();
        }

      }
    }
  }

  /**
   * Coordinates are in pixels relative to the ball's parent; the first call also reveals the ball.
   */
  public void setBallPosition(int x, int y) {
    ballImage.setX(x);
    ballImage.setY(y);
    ballImage.setVisibility(View.VISIBLE);
  }

  // Function to release MediaPlayer resources
  public void releaseMediaPlayer() {
    if (mediaPlayer != null) {
      mediaPlayer.stop();
      mediaPlayer.release();
      mediaPlayer = null;
    }
  }

  /**
   * Setting the base to the current clock makes the timer read 00:00 at the start.
   */
  public void startChronometer() {
    timer.setTypeface(mediumFont);
    timer.setBase(SystemClock.elapsedRealtime());

    timer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
      @Override
      public void onChronometerTick(Chronometer chronometer) {
        SystemClock.elapsedRealtime();
        chronometer.getBase();
      }
    });
    timer.start();

  }

}
