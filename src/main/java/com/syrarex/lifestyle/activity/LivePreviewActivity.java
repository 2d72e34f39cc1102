/*
 * Camera screen that runs ML Kit pose detection on the live preview and draws the results on a
 * GraphicOverlay. A CameraSource is created only when every permission the app declares has been
 * granted. It receives a PoseDetectorProcessor built from the options in CameraPreferences. The
 * toggle switches between front and back cameras and restarts the preview. onResume rebuilds the
 * processor and starts the preview, onPause stops it, and onDestroy releases the source.
 */
package com.syrarex.lifestyle.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.cameraClasses.CameraPreferences;
import com.syrarex.lifestyle.cameraClasses.CameraSource;
import com.syrarex.lifestyle.cameraClasses.CameraSourcePreview;
import com.syrarex.lifestyle.cameraClasses.GraphicOverlay;
import com.google.android.gms.common.annotation.KeepName;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import app.database.LocaleHelper;

import pose.PoseDetectorProcessor;

import com.google.mlkit.vision.pose.PoseDetectorOptionsBase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@KeepName
public final class LivePreviewActivity extends AppCompatActivity
        implements AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener {
  private static final String TAG = "LivePreviewActivity";

  private CameraSourcePreview cameraPreview;
  private GraphicOverlay graphicOverlay;

  /**
   * Null until all permissions are granted, and set back to null when starting the camera throws
   * IOException.
   */
  @Nullable private CameraSource imageProcessor = null;
  /**
   * Used only in log and toast text; createImageProcessor always installs a pose detector whatever
   * this says.
   */
  private String selectedModel = "Pose Detection";

  @Override
  protected void attachBaseContext(Context baseContext) {
    Context context = LocaleHelper.applyLocale(baseContext);
    super.attachBaseContext(ViewPumpContextWrapper.wrap(context));
  }

  /**
   * Checked selects the front camera and unchecked the back camera. The preview is then stopped
   * and restarted so the new facing takes effect. If no processor exists, startCameraSource does
   * nothing.
   */
  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    Log.d(TAG, "Set facing");
    if (imageProcessor != null) {
      if (isChecked) {
        imageProcessor.setFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
      } else {
        imageProcessor.setFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
      }
    }
    cameraPreview.stop();
    startCameraSource();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_vision_live_preview);

    cameraPreview = (CameraSourcePreview) findViewById(R.id.preview_view);
    // A missing preview or overlay is only logged; later calls on cameraPreview would throw.
    if (cameraPreview == null) {
      Log.d(TAG, "Preview is null");
    }
    graphicOverlay = (GraphicOverlay) findViewById(R.id.graphic_overlay);
    if (graphicOverlay == null) {
      Log.d(TAG, "graphicOverlay is null");
    }

    ToggleButton toggleButton = findViewById(R.id.facing_switch);
    toggleButton.setOnCheckedChangeListener(this);


    // onCreate only builds the processor; the camera starts in onResume, which follows.
    if (allPermissionsGranted()) {
      createImageProcessor(selectedModel);
    } else {
      requestRuntimePermissions();
    }
  }

  /**
   * Records the chosen item, stops the preview, then rebuilds and restarts the processor, or asks
   * for any missing permissions.
   */
  @Override
  public synchronized void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
    // An item was selected. You can retrieve the selected item using
    // parent.getItemAtPosition(pos)
    selectedModel = parent.getItemAtPosition(pos).toString();
    Log.d(TAG, "Selected model: " + selectedModel);
    cameraPreview.stop();
    if (allPermissionsGranted()) {
      createImageProcessor(selectedModel);
      startCameraSource();
    } else {
      requestRuntimePermissions();
    }
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {
    // Do nothing.
  }

  private void createImageProcessor(String selectedModel) {
    // The CameraSource is created once and reused. Each call only swaps in a new frame processor,
    // and onResume makes such a call on every resume.
    if (imageProcessor == null) {
      imageProcessor = new CameraSource(this, graphicOverlay);
    }
    try {
      PoseDetectorOptionsBase poseDetectorOptions =
              CameraPreferences.getPoseDetectorOptions(this);
      imageProcessor.setMachineLearningFrameProcessor(
              new PoseDetectorProcessor(
                      this,
                      poseDetectorOptions,
                      false,
                      false,
                      false,
                      false,
                      true));
    } catch (RuntimeException e) {
      Log.e(TAG, "Can not create image processor: " + selectedModel, e);
      Toast.makeText(
                      getApplicationContext(),
                      "Can not create image processor: " + e.getMessage(),
                      Toast.LENGTH_LONG)
              .show();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // The preview is stopped on pause and started again in onResume.
    cameraPreview.stop();
  }

  /**
   * Only builds the processor once every permission is granted; this method does not start the
   * camera.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    if (allPermissionsGranted()) {
      createImageProcessor(selectedModel);
    }
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  @Override
  public void onResume() {
    super.onResume();
    Log.d(TAG, "onResume");
    // The processor is created only when every permission is granted; startCameraSource does
    // nothing while the processor is null.
    if (allPermissionsGranted()) {
      createImageProcessor(selectedModel);
    }
    startCameraSource();
  }

  @Override
  public void onDestroy() {
    // The camera source is released only if one was ever created.
    super.onDestroy();
    if (imageProcessor != null) {
      imageProcessor.release();
    }
  }

  /**
   * Does nothing while the processor is null. On IOException the source is released and cleared,
   * so a later onResume with all permissions granted creates a fresh one.
   */
  private void startCameraSource() {
    if (imageProcessor != null) {
      try {
        if (cameraPreview == null) {
          Log.d(TAG, "resume: Preview is null");
        }
        if (graphicOverlay == null) {
          Log.d(TAG, "resume: graphOverlay is null");
        }

        cameraPreview.start(imageProcessor, graphicOverlay);

      } catch (IOException e) {
        Log.e(TAG, "Unable to start camera source.", e);
        imageProcessor.release();
        imageProcessor = null;
      }
    }
  }

  /**
   * Returns every permission the manifest requests, not just the camera permission. It returns an
   * empty array when none are declared or when the package lookup fails.
   */
  private String[] getRequiredPermissions() {
    try {
      PackageInfo info =
              this.getPackageManager()
                      .getPackageInfo(this.getPackageName(), PackageManager.GET_PERMISSIONS);
      String[] ps = info.requestedPermissions;
      if (ps != null && ps.length > 0) {
        return ps;
      } else {
        return new String[0];
      }
    } catch (Exception e) {
      return new String[0];
    }
  }

  /**
   * With an empty required list the loop never runs and the method returns true, so the processor
   * is created without asking for anything.
   */
  private boolean allPermissionsGranted() {
    for (String permission : getRequiredPermissions()) {
      if (!isPermissionGranted(this, permission)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Asks only for the permissions still missing, with request code 1; if none are missing, no
   * dialog is shown.
   */
  private void requestRuntimePermissions() {
    List<String> allNeededPermissions = new ArrayList<>();
    for (String permission : getRequiredPermissions()) {
      if (!isPermissionGranted(this, permission)) {
        allNeededPermissions.add(permission);
      }
    }

    if (!allNeededPermissions.isEmpty()) {
      ActivityCompat.requestPermissions(
              this, allNeededPermissions.toArray(new String[0]), 1);
    }
  }

  private static boolean isPermissionGranted(Context context, String permission) {
    if (ContextCompat.checkSelfPermission(context, permission)
            == PackageManager.PERMISSION_GRANTED) {
      return true;
    }
    return false;
  }
}
