/*
 * Runs a camera game in which a bird image, placed by moveBird, catches two worm images that slide
 * across the screen in turn, counting each catch as energy and saving the session as an exercise
 * log. onCreate resets the shared static game state and wires the views. Through a CameraX view
 * model it binds a front-camera preview and an analysis stream that feeds frames to a pose
 * processor drawing on the graphic overlay. The public static fields are shared with Game7Overlay,
 * while moveBird, startBar1Animation and countWorm move the bird, start the worm loop and count a
 * catch. Closing the help panel starts the chronometer, and the finish button either leaves at
 * once or, after at least one catch, pauses the timer and offers to save.
 */
package com.syrarex.lifestyle.activity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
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

import com.syrarex.lifestyle.cameraClasses.CameraPreferences;
import com.syrarex.lifestyle.cameraClasses.CameraXViewModel;
import com.syrarex.lifestyle.cameraClasses.VisionImageProcessor;
import pose.PoseDetectorProcessor;
import app.session.AppConstants;
import app.session.PreferenceStore;
import androidx.camera.core.CameraInfoUnavailableException;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.Preview;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.mlkit.common.MlKitException;
import com.google.mlkit.vision.pose.PoseDetectorOptionsBase;
import app.database.LifestyleDatabase;
import app.database.LocaleHelper;

import java.util.Locale;

@KeepName
public final class Game7Activity
    extends AppCompatActivity
    implements AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener {
  private static final String TAG = "CameraXLivePreview";
  private static final String POSE_DETECTION = "Pose Detection";

  private static final String STATE_SELECTED_MODEL = "selected_model";

  private PreviewView previewView;
  private GraphicOverlay graphicOverlay;

  private ProcessCameraProvider cameraProvider;
  private Preview previewUseCase;
  private ImageAnalysis analysisUseCase;
  private VisionImageProcessor imageProcessor;
  /**
   * Set to true by each rebinding of analysis and cleared once the first frame has told the
   * overlay the image size and mirroring.
   */
  private boolean needUpdateGraphicOverlayImageSourceInfo;

  private String selectedModel = POSE_DETECTION;
  /**
   * Starts on the front lens; onCheckedChanged flips it between front and back and rebuilds
   * cameraSelector to match.
   */
  private int lensFacing = CameraSelector.LENS_FACING_FRONT;
  private CameraSelector cameraSelector;

  //////////////////////////////////////////////////////////////////////
  private ConstraintLayout mainLayout;
  private LogExercise logExercise;
  private LifestyleDatabase db;
  private LinearLayout base;
  private RelativeLayout game;
  private RelativeLayout control;
  private RelativeLayout help;
  private ImageView bird;
  private ImageView bar1Image;
  private ImageView bar2Image;
  /**
   * Player for the catch sound; stopWormSound releases it and sets it to null, and countWorm
   * recreates it when it finds null.
   */
  private MediaPlayer wormSound;
  private float density = 0f;
  private Chronometer timer;
  // Read and written by Game7Overlay: elapsedCounter becomes 1 once the bars have been started;
  // bar1X/bar2X are the bars' current offsets and moving1/moving2 whether they slide; bar1Overlapped
  // and bar2Overlapped hold the bird's overlap with each bar in the previous frame; lastTimestamp is
  // the time of the last count.
  public static int elapsedCounter = 0;
  public static int counter = 0;
  public static long levelUpStartTime = 0;
  public static boolean bar1Overlapped = false;
  public static boolean bar2Overlapped = false;
  public static float bar1X = 0f;
  public static float bar1Y = 0f;
  public static float bar2X = 0f;
  public static float bar2Y = 0f;
  public static long lastTimestamp = 0;
  public static int clicks = 0;
  public static boolean moving1 = false;
  public static boolean moving2 = false;
  public static long bar1StartTime = 0;
  public static long bar2StartTime = 0;
  /**
   * Number of worms caught this session; it sets the energy shown, decides whether finishing asks
   * to save, and is stored as the log's count.
   */
  public static int bird2last = 0;
  /**
   * Counts catches that arrive while the sound is still playing, wrapping from 5 back to 0; a
   * catch with the player idle resets it.
   */
  public static int bar1Checker = 0;
  public static int bar1Clicks = 0;
  public static int bar2Clicks = 0;
  public static int bar1Last = 0;
  /**
   * Starts at 4 and is set back to 4 in onCreate, unlike the counters that return to 0.
   */
  public static int bar1X2 = 4;
  public static String title = "";
  public static int bar1YY = 0;
  public static int bar2YY = 0;

  /////////////////////////////////////////////////////////////////////////////////
  private AlertDialog alert;
  private AlertDialog.Builder dialogBuilder;
  private Button btnCancel, btnSaveExit, btnExit;

  private TextView tvDesc;
  private TextView title1;

  private ImageView finish;
  private ImageView closeHelp;
  private TextView help1;
  private TextView help2;
  private TextView calCount;
  private TextView energyUnit;
  private Typeface lightFont, mediumFont;

  /**
   * True while the exit dialog is open; countWorm ignores catches then, so nothing is counted
   * behind the dialog.
   */
  private boolean helpDisplaying = false;

  /**
   * Chronometer base minus the clock at the moment the exit dialog paused it, which is the negated
   * elapsed time in milliseconds.
   */
  private long timeWhenPaused;

  //////////////////////////////////////////////////////////////////////////////////

  private void bindAllCameraUseCases() {
    // Does nothing until the view model has delivered the provider; onResume can run before that,
    // and the observer in onCreate binds once it arrives.
    if (cameraProvider != null) {
      // As required by CameraX API, unbinds all use cases before trying to re-bind any of them.
      cameraProvider.unbindAll();
      // A device without this lens (no front camera) has nothing to bind: CameraX throws, and
      // the game stays open without a picture, as the lens switch does.
      try {
        // Preview first, then analysis; both are bound to this activity's lifecycle, so they stop
        // and start with it.
        bindPreviewUseCase();
        bindImageProcessor();
      } catch (IllegalArgumentException e) {
        Toast.makeText(getApplicationContext(), "This device does not have lens with facing: " + lensFacing,
                Toast.LENGTH_SHORT).show();
      }
    }
  }

  private void bindPreviewUseCase() {
    // Without camera permission, or with the live viewport turned off, the preview is not bound.
    if (!CameraPreferences.isPreviewEnabled(this)) {
      return;
    }
    if (cameraProvider == null) {
      return;
    }
    // Only one preview use case is kept bound: the previous one is released before a replacement
    // is built.
    if (previewUseCase != null) {
      cameraProvider.unbind(previewUseCase);
    }

    Preview.Builder builder = new Preview.Builder();
    // A null resolution leaves the size to CameraX's default.
    Size targetResolution = CameraPreferences.getTargetResolution(this, lensFacing);
    if (targetResolution != null) {
      builder.setTargetResolution(targetResolution);
    }
    previewUseCase = builder.build();
    previewUseCase.setSurfaceProvider(previewView.getSurfaceProvider());
    cameraProvider.bindToLifecycle(/* lifecycleOwner= */ this, cameraSelector, previewUseCase);
  }

  private void bindImageProcessor() {
    if (cameraProvider == null) {
      return;
    }
    if (analysisUseCase != null) {
      cameraProvider.unbind(analysisUseCase);
    }
    // The old processor is stopped before a new one replaces it, so onResume after onPause gets a
    // fresh processor rather than the stopped one.
    if (imageProcessor != null) {
      imageProcessor.stop();
    }
    try {
      PoseDetectorOptionsBase poseDetectorOptions =
          CameraPreferences.getPoseDetectorOptions(this);
      // The detector options come from stored camera preferences; the boolean arguments are fixed
      // for this game.
      imageProcessor =
          new PoseDetectorProcessor(
              this,
              poseDetectorOptions,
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
      // On failure no analysis use case is bound, so the preview runs without pose input.
      return;
    }

    ImageAnalysis.Builder builder = new ImageAnalysis.Builder();
    Size targetResolution = CameraPreferences.getTargetResolution(this, lensFacing);
    if (targetResolution != null) {
      builder.setTargetResolution(targetResolution);
    }
    analysisUseCase = builder.build();

    needUpdateGraphicOverlayImageSourceInfo = true;

    analysisUseCase.setAnalyzer(
        ContextCompat.getMainExecutor(this),
        imageProxy -> {
          // Runs on the main executor. At 90 or 270 degrees the buffer is sideways, so width and
          // height swap: a 640x480 frame rotated 90 becomes 480x640 for the overlay. The front
          // lens marks the image as mirrored.
          if (needUpdateGraphicOverlayImageSourceInfo) {
            boolean isImageFlipped = lensFacing == CameraSelector.LENS_FACING_FRONT;
            int rotationDegrees = imageProxy.getImageInfo().getRotationDegrees();
            if (rotationDegrees == 0 || rotationDegrees == 180) {
              graphicOverlay.setImageSourceInfo(
                  imageProxy.getWidth(), imageProxy.getHeight(), isImageFlipped);
            } else {
              graphicOverlay.setImageSourceInfo(
                  imageProxy.getHeight(), imageProxy.getWidth(), isImageFlipped);
            }
            needUpdateGraphicOverlayImageSourceInfo = false;
          }
          try {
            // The processor takes each frame together with the overlay it draws on; an ML Kit
            // failure is logged and toasted, and later frames keep arriving.
            imageProcessor.processImageProxy(imageProxy, graphicOverlay);
          } catch (MlKitException e) {
            Log.e(TAG, "Failed to process image. Error: " + e.getLocalizedMessage());
            Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT)
                .show();
          }
        });

    // Bound after the analyzer is set, alongside the preview already bound to this lifecycle.
    cameraProvider.bindToLifecycle(/* lifecycleOwner= */ this, cameraSelector, analysisUseCase);
  }

  /**
   * Malformed text yields 0 instead of an exception; formatNumber parses its own formatted output
   * through this.
   */
  public float parseFloatSafe(String input) {
    try {
      return Float.parseFloat(input);
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // Before the provider arrives the toggle has no effect and lensFacing stays as it was.
    if (cameraProvider == null) {
      return;
    }
    // The new lens is the opposite of the current one; isChecked is not consulted.
    int newLensFacing =
        lensFacing == CameraSelector.LENS_FACING_FRONT
            ? CameraSelector.LENS_FACING_BACK
            : CameraSelector.LENS_FACING_FRONT;
    CameraSelector newCameraSelector =
        new CameraSelector.Builder().requireLensFacing(newLensFacing).build();
    try {
      // The switch is committed only when the device reports that lens; otherwise, or if camera
      // info is unavailable, the old lens stays bound and a toast names the missing facing.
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

  @Override
  protected void attachBaseContext(Context base) {
    // The locale is applied first and ViewPump wraps the result, so views inflated later see both.
    super.attachBaseContext(ViewPumpContextWrapper.wrap(LocaleHelper.applyLocale(base)));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The game state is static and so outlives earlier activity instances; these two are cleared
    // before anything else runs, and the full reset follows at the end of onCreate.
    elapsedCounter = 0;
    lastTimestamp = 0;
    super.onCreate(savedInstanceState);
    Log.d(TAG, "onCreate");

    if (savedInstanceState != null) {
      // Restores the model name that onSaveInstanceState stored before a recreation.
      selectedModel = savedInstanceState.getString(STATE_SELECTED_MODEL, POSE_DETECTION);
    }
    // Built from the default front lens; the provider observer below binds with it.
    cameraSelector = new CameraSelector.Builder().requireLensFacing(lensFacing).build();

    setContentView(R.layout.activity_game7);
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
    db = new LifestyleDatabase(this);

    // Hides the status and navigation bars for the game.
    this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    this.getWindow()
        .getDecorView()
        .setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    final View decorView = getWindow().getDecorView();
    decorView.setOnSystemUiVisibilityChangeListener(
        new View.OnSystemUiVisibilityChangeListener() {
          @Override
          public void onSystemUiVisibilityChange(int i) {
            // Re-apply the immersive flags whenever the system bars come back
            if ((i & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
              decorView.setSystemUiVisibility(
                  View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                      | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                      | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                      | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
          }
        });

    mainLayout = findViewById(R.id.main_layout);
    timer = findViewById(R.id.chronometer);

    calCount = findViewById(R.id.cal_count);
    energyUnit = findViewById(R.id.energy_unit);
    base = findViewById(R.id.base_layout);
    control = findViewById(R.id.control);
    help = findViewById(R.id.help_layout);
    game = findViewById(R.id.game_layout);
    /////////////////////////////

    finish = findViewById(R.id.finish_btn);
    closeHelp = findViewById(R.id.close_btn);
    help1 = findViewById(R.id.help_txt1);
    help2 = findViewById(R.id.help_txt2);
    help1.setTypeface(mediumFont);
    help2.setTypeface(lightFont);
    calCount.setTypeface(mediumFont);
    energyUnit.setTypeface(mediumFont);

    ///////////////////////////////
    bird = findViewById(R.id.bird);
    bar1Image = findViewById(R.id.bar1);
    bar2Image = findViewById(R.id.bar2);

    // The bird and both worms stay hidden until moveBird or the bar animations make them visible.
    bird.setVisibility(View.INVISIBLE);
    bar1Image.setVisibility(View.INVISIBLE);
    bar2Image.setVisibility(View.INVISIBLE);
    final int sound = R.raw.game1;
    // Loaded up front so the first catch can play at once.
    wormSound = MediaPlayer.create(getApplicationContext(), sound);

    // Caching is turned off for all three images, so each load decodes its drawable afresh.
    Glide.with(this)
        .load(R.drawable.bird1)
        .diskCacheStrategy(DiskCacheStrategy.NONE)
        .skipMemoryCache(true)
        .into(bird);

    Glide.with(this)
        .load(R.drawable.worm)
        .diskCacheStrategy(DiskCacheStrategy.NONE)
        .skipMemoryCache(true)
        .into(bar1Image);

    Glide.with(this)
        .load(R.drawable.worm)
        .diskCacheStrategy(DiskCacheStrategy.NONE)
        .skipMemoryCache(true)
        .into(bar2Image);

    ToggleButton facingSwitch = findViewById(R.id.facing_switch);
    final ToggleButton staring = findViewById(R.id.sound_switch);
    facingSwitch.setOnCheckedChangeListener(this);
    ViewModelProvider viewModel = new ViewModelProvider(this,
            ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication()));
    // The provider arrives asynchronously; each delivery stores it and binds preview and analysis.
    viewModel
        .get(CameraXViewModel.class)
        .getProcessCameraProvider()
        .observe(
            this,
            provider -> {
              cameraProvider = provider;
              bindAllCameraUseCases();
            });

  final int sWidth = this.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
  final int sHeight = this.getApplicationContext().getResources().getDisplayMetrics().heightPixels;

    // The sound toggle writes its state straight into the shared preferences, where countWorm
    // reads it on each catch.
    staring.setOnCheckedChangeListener(
        new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(isChecked){
              PreferenceStore.peekInstance().setAirSound(true);
            }else{
              PreferenceStore.peekInstance().setAirSound(false);
            }

          }
        });

  finish.setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                // With no catches there is nothing to save, so the activity closes without a
                // dialog.
                if(bird2last > 0)
                  showExitDialog();
                else
                  finish();
              }
            });

    closeHelp.setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                // Closing help shows the game, starts the chronometer from zero and sets the sound
                // toggle from the stored preference; setting it fires the toggle listener, which
                // writes the same value back.
                base.setVisibility(View.VISIBLE);
                control.setVisibility(View.VISIBLE);
                game.setVisibility(View.VISIBLE);
                help.setVisibility(View.GONE);
                startTimer();

                if(PreferenceStore.peekInstance().getAirSound()) staring.setChecked(true);
                else staring.setChecked(false);
              }
            });

  energyUnit.setText(AppConstants.energyUnitLabel);

  // Every shared static returns to its starting value so a new session begins from zero, whatever
  // an earlier session left.
  elapsedCounter = counter = clicks = bird2last = bar1Checker = bar1Clicks = bar2Clicks = bar1Last = bar1YY = bar2YY = 0;
  lastTimestamp = levelUpStartTime = bar1StartTime = bar2StartTime = 0;
  moving1 = moving2 = bar1Overlapped = bar2Overlapped = helpDisplaying = false;
  bar1X = bar1Y = bar2X = bar2Y = 0F;
  bar1X2 = 4;
  title = "";

  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {
    // Do nothing.
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Releases the sound player and stops pose processing when the activity goes away.
    stopWormSound();
    if (imageProcessor != null) {
      imageProcessor.stop();
    }
  }

  @Override
  public synchronized void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
    // The selected name is kept and saved with the instance state; the processor is rebuilt from
    // the stored preferences.
    selectedModel = parent.getItemAtPosition(pos).toString();
    Log.d(TAG, "Selected model: " + selectedModel);
    bindImageProcessor();
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Only the processor stops here; the camera use cases follow this lifecycle, and onResume
    // rebinds everything.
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

  ///////////////////////////////////////////////////////////////////////////////////////////
  public void moveBird(int x, int y) {
    // Zero-duration animators set the translation at once, so the bird jumps to x,y relative to
    // its layout position rather than gliding.
    bird.setVisibility(View.VISIBLE);

    ObjectAnimator animationX = ObjectAnimator.ofFloat(bird, "translationX", x);
    ObjectAnimator animationY = ObjectAnimator.ofFloat(bird, "translationY", y);
    animationX.setDuration(0);
    animationY.setDuration(0);
    AnimatorSet animatorSetX = new AnimatorSet();
    animatorSetX.playTogether(animationX, animationY);
    animatorSetX.start();
  }

  //////////////////////////////////////////////////////////////////////////////////////////////

  public void startBar1Animation(int fromXValue, int fromYValue) {
    // Bar 1 first snaps back to its start and becomes visible, then slides left by fromXValue over
    // 5 seconds while moving1 is true.
    resetBar1();
    moving1 = true;
    bar1Y = 0;
    ObjectAnimator animationX = ObjectAnimator.ofFloat(bar1Image, "translationX", -fromXValue);
    // bar1Y was just set to 0, so this bar has no vertical motion.
    ObjectAnimator animationY = ObjectAnimator.ofFloat(bar1Image, "translationY", bar1Y);
    animationX.setDuration(5000);
    animationY.setDuration(5000);

    AnimatorSet animatorSetX = new AnimatorSet();
    animatorSetX.playTogether(animationX, animationY);
    animatorSetX.start();

    animationX.addUpdateListener(
        new ValueAnimator.AnimatorUpdateListener() {
          @Override
          public void onAnimationUpdate(ValueAnimator animation) {
            bar1X = (float) animation.getAnimatedValue();

            // The cast truncates toward zero, so for fromXValue 500 only the final value -500.0
            // matches, while -499.7 gives -499. Reaching the end hands over to bar 2, so the two
            // worms alternate without end. With fromXValue 0 the first update already matches.
            if ((int) bar1X == -fromXValue) {
              moving1 = false;
              startBar2Animation(fromXValue, fromYValue);
            }
          }
        });
  }

  public void resetBar1() {
    // Snaps to offset 0,0 without animation, so each run begins from the same place.
    bar1Image.setVisibility(View.VISIBLE);
    ObjectAnimator animationX = ObjectAnimator.ofFloat(bar1Image, "translationX", 0);
    ObjectAnimator animationY = ObjectAnimator.ofFloat(bar1Image, "translationY", 0);
    animationX.setDuration(0);
    animationY.setDuration(0);

    AnimatorSet animatorSetX = new AnimatorSet();
    animatorSetX.playTogether(animationX, animationY);
    animatorSetX.start();
  }

  public void startBar2Animation(int fromXValue, int fromYValue) {
    // Mirror of startBar1Animation for the second worm; its vertical target is bar1Y, not bar2Y.
    resetBar2();
    moving2 = true;
    bar2Y = 0;
    ObjectAnimator animationX = ObjectAnimator.ofFloat(bar2Image, "translationX", -fromXValue);
    ObjectAnimator animationY = ObjectAnimator.ofFloat(bar2Image, "translationY", bar1Y);
    animationX.setDuration(5000);
    animationY.setDuration(5000);

    AnimatorSet animatorSetX = new AnimatorSet();
    animatorSetX.playTogether(animationX, animationY);
    animatorSetX.start();

    animationX.addUpdateListener(
        new ValueAnimator.AnimatorUpdateListener() {
          @Override
          public void onAnimationUpdate(ValueAnimator animation) {
            bar2X = (float) animation.getAnimatedValue();
            // When bar 2 reaches its end, bar 1 starts again, closing the loop.
            if ((int) bar2X == -fromXValue) {
              moving2 = false;
              startBar1Animation(fromXValue, fromYValue);
            }
          }
        });
  }

  public void resetBar2() {
    // Snaps the second worm to offset 0,0 without animation and shows it.
    bar2Image.setVisibility(View.VISIBLE);
    ObjectAnimator animationX = ObjectAnimator.ofFloat(bar2Image, "translationX", 0);
    ObjectAnimator animationY = ObjectAnimator.ofFloat(bar2Image, "translationY", 0);
    animationX.setDuration(0);
    animationY.setDuration(0);

    AnimatorSet animatorSetX = new AnimatorSet();
    animatorSetX.playTogether(animationX, animationY);
    animatorSetX.start();
  }

  /**
   * Whole minutes since the timer started, hours included: 65 minutes elapsed gives 65.
   */
  public int getElapsedMinutes() {
    final long elapsedMills = SystemClock.elapsedRealtime() - timer.getBase();
    return (int) (elapsedMills / 60000);
  }

/**
 * Pauses the game behind a dialog that reports the catches, the energy unit and the elapsed time,
 * and offers to save, to leave or to go back.
 */
public void showExitDialog(){
  LayoutInflater lin = LayoutInflater.from(this);
  View dialogView = lin.inflate(R.layout.alert_air_help_layout2, null);
  dialogBuilder = new AlertDialog.Builder(this);
  dialogBuilder.setView(dialogView);
  dialogBuilder.setCancelable(true);
  // Cancel, back and a tap outside all resume the game.
  dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
    @Override
    public void onCancel(DialogInterface dialog) {
      helpDisplaying = false;
      // Adding the stored offset back puts the base the same distance behind the clock as at the
      // pause: 90 seconds elapsed gives an offset of -90000, so resuming later still shows 1:30.
      timer.setBase(SystemClock.elapsedRealtime() + timeWhenPaused);
      timer.start();
    }
  });

  alert = dialogBuilder.create();
  alert.show();
  // The dialog window exists only after show(), so the transparent background is set afterwards.
  alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // We set the dialog background

  title1 = (TextView)dialogView.findViewById(R.id.alert_title);
  tvDesc = (TextView)dialogView.findViewById(R.id.alert_desc);
  btnSaveExit = (Button) dialogView.findViewById(R.id.yes_save);
  btnExit = (Button) dialogView.findViewById(R.id.no_exit);
  btnCancel = (Button) dialogView.findViewById(R.id.cancel_btn);

  title1.setTypeface(mediumFont);
  btnSaveExit.setTypeface(mediumFont);
  btnExit.setTypeface(mediumFont);
  btnCancel.setTypeface(mediumFont);

  // Catches stop counting first, then the offset is taken and the timer stops, so the text read
  // below is the frozen time.
  helpDisplaying=true;
  timeWhenPaused = timer.getBase() - SystemClock.elapsedRealtime();
  timer.stop();

  String title_ = this.getString(R.string.add_air1) + " " + bird2last + " "  + AppConstants.energyUnitLabel + " "+this.getString(R.string.add_air2)+" " + timer.getText() + " "+this.getString(R.string.add_air3);
  title1.setText(title_);
  int type = 2;
  // The log is built once, when the dialog opens: type 2, game id 7, whole minutes played and the
  // catch count.
  logExercise = new LogExercise(
          type,
          "7",
          getElapsedMinutes(),
          bird2last,
          "",
          0);
  btnSaveExit.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(final View v) {
      // Saves the record as built and closes the activity.
      db.saveLogExercise(logExercise);
      alert.dismiss();
      finish();
    }
  });

  btnExit.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(final View v) {
      // Also saves the record, but first marks it with exclude 1.
      logExercise.setExclude(1);
      db.saveLogExercise(logExercise);
      alert.dismiss();
      finish();
    }
  });

  btnCancel.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(final View v) {
      // cancel() rather than dismiss() so the cancel listener runs and resumes the timer.
      alert.cancel();
    }
  });
}

  /**
   * Rounds to one decimal with a fixed US locale so the dot parses back, and drops the decimal of
   * a whole result: 3.04 becomes "3.0" and then "3", while 2.46 becomes "2.5".
   */
  public String formatNumber(double calculation){
    String strNum = String.format(Locale.US, "%.1f", calculation);
    float value =  parseFloatSafe(strNum);
    int  valueInt = (int)value;
    if(value == (float)valueInt)
      return ""+valueInt; //return 2 if input double value "2.0"
    else
      return ""+value;
  }

  public void countWorm(){
    // Catches count only while the exit dialog is closed.
    if(!helpDisplaying && wormSound!=null) {
      // A catch while the sound still plays stops and releases the player, then recurses; the
      // player is now null, so the second branch recreates it, counts the catch and plays again.
      if (wormSound.isPlaying()){
        bar1Checker++;
        if(bar1Checker ==5) bar1Checker = 0;
        stopWormSound();
        countWorm();
      }else{
        bird2last=bird2last+1;
        bar1Checker = 0;
        // Energy is the catch count times AppConstants.scale; with a scale of 0.5, three catches
        // show 1.5.
        double cal = AppConstants.scale*bird2last;
        calCount.setText(formatNumber(cal));

        // The sound plays only when the stored sound preference is on.
        if(PreferenceStore.peekInstance().getAirSound()){
          wormSound.start();
        }
      }


    }else if(!helpDisplaying && wormSound==null){
      // Reached once stopWormSound has released the player, including from the recursive call
      // above; the player is recreated before the catch is counted.
      final int sound = R.raw.game1;
      wormSound = MediaPlayer.create(getApplicationContext(), sound);
      bird2last=bird2last+1;
      double cal = AppConstants.scale*bird2last;
      calCount.setText(formatNumber(cal));

      if(PreferenceStore.peekInstance().getAirSound()){
        wormSound.start();
      }
    }
  }

  public void stopWormSound(){
    if(wormSound!=null ) {
      // Stop, release and null happen together, so a second call finds null and does nothing.
      wormSound.stop();
      wormSound.release();
      wormSound = null;
    }
  }

  public void startTimer(){
    timer.setTypeface(mediumFont);

    // The base is the current clock, so the display starts at 0:00 on each call.
    timer.setBase(SystemClock.elapsedRealtime());

    timer.setOnChronometerTickListener(
        new Chronometer.OnChronometerTickListener() {
          @Override
          public void onChronometerTick(Chronometer chronometer) {
            long time = SystemClock.elapsedRealtime() - chronometer.getBase();
          }
        });

    timer.start();
  }

}
