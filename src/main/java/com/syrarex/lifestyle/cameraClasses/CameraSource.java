/*
 * start opens the camera chosen by setFacing, picks the supported preview size closest to 480x360,
 * sets the NV21 format, rotation and focus, queues three callback buffers and starts the preview.
 * Each frame then arrives in onPreviewFrame, is copied, and goes with its size and rotation to the
 * current VisionImageProcessor together with the GraphicOverlay. stop releases the camera, and
 * release also clears the overlay and stops the processor. The camera methods lock the instance,
 * while processorLock covers swapping the processor and the settings that onPreviewFrame reads.
 */
package com.syrarex.lifestyle.cameraClasses;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.mlkit.common.MlKitException;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Opens a camera through the platform's legacy camera API, shows its preview on a surface and hands
 * each NV21 frame to the frame processor, which draws on the GraphicOverlay. Used by the live
 * preview screen through CameraSourcePreview.
 */
public class CameraSource {
    public static final int CAMERA_FACING_BACK = CameraInfo.CAMERA_FACING_BACK;
    public static final int CAMERA_FACING_FRONT = CameraInfo.CAMERA_FACING_FRONT;

    private static final String TAG = "CameraSource";
    private static final int IMAGE_FORMAT = ImageFormat.NV21;
    private static final int REQUESTED_PREVIEW_WIDTH = 480;
    private static final int REQUESTED_PREVIEW_HEIGHT = 360;
    /**
     * The camera fills only queued buffers, and each one is returned at the end of onPreviewFrame,
     * so at most three frames are in flight at once.
     */
    private static final int CALLBACK_BUFFERS = 3;

    private final Activity activity;
    private final GraphicOverlay graphicOverlay;
    private final Object processorLock = new Object();

    private Camera camera;
    private int facing = CAMERA_FACING_BACK;
    private int rotationDegrees;
    private Size previewSize;
    private VisionImageProcessor frameProcessor;

    public CameraSource(Activity activity, GraphicOverlay overlay) {
        this.activity = activity;
        this.graphicOverlay = overlay;
        if (overlay != null) {
            overlay.clear();
        }
    }

    /** Stops the camera, clears the overlay and stops the frame processor. */
    public void release() {
        synchronized (processorLock) {
            stop();
            cleanScreen();
            if (frameProcessor != null) {
                frameProcessor.stop();
            }
        }
    }

    /** Opens the camera and starts its preview on the given surface. */
    public synchronized CameraSource start(SurfaceHolder surfaceHolder) throws IOException {
        // Calling start while a camera is open returns without reopening it, so a new facing only
        // takes effect after stop.
        if (camera != null) {
            return this;
        }
        camera = createCamera();
        camera.setPreviewDisplay(surfaceHolder);
        camera.startPreview();
        return this;
    }

    /** Stops the preview and releases the camera; start can open it again. */
    public synchronized void stop() {
        if (camera != null) {
            camera.stopPreview();
            // Clearing the callback before release means no further frames reach onPreviewFrame
            // for this camera.
            camera.setPreviewCallbackWithBuffer(null);
            try {
                // A failure here is only logged, so the camera is still released below.
                camera.setPreviewDisplay(null);
            } catch (Exception e) {
                Log.e(TAG, "Failed to clear camera preview: " + e);
            }
            camera.release();
            // Nulling the field lets the next start open a fresh camera.
            camera = null;
        }
    }

    /** CAMERA_FACING_BACK or CAMERA_FACING_FRONT; takes effect on the next start. */
    public synchronized void setFacing(int facing) {
        // Any other value throws, and the current facing is left unchanged.
        if (facing != CAMERA_FACING_BACK && facing != CAMERA_FACING_FRONT) {
            throw new IllegalArgumentException("Invalid camera: " + facing);
        }
        this.facing = facing;
    }

    public Size getPreviewSize() {
        return previewSize;
    }

    public int getCameraFacing() {
        return facing;
    }

    /** Replaces the frame processor; the previous one is stopped. */
    public void setMachineLearningFrameProcessor(VisionImageProcessor processor) {
        synchronized (processorLock) {
            // The overlay is cleared first, so graphics drawn by the old processor do not stay on
            // screen.
            cleanScreen();
            if (frameProcessor != null) {
                frameProcessor.stop();
            }
            frameProcessor = processor;
        }
    }

    private Camera createCamera() throws IOException {
        int requestedCameraId = getIdForRequestedCamera(facing);
        // getIdForRequestedCamera returns -1 when no camera has the requested facing.
        if (requestedCameraId == -1) {
            throw new IOException("Could not find requested camera.");
        }
        Camera newCamera;
        try {
            newCamera = Camera.open(requestedCameraId);
        } catch (RuntimeException e) {
            // Thrown when the camera is in use or the permission is missing.
            throw new IOException("Could not open requested camera.", e);
        }
        if (newCamera == null) {
            throw new IOException("Could not open requested camera.");
        }
        Camera.Parameters parameters = newCamera.getParameters();
        Camera.Size size = choosePreviewSize(parameters.getSupportedPreviewSizes());
        if (size == null) {
            // The opened camera is released before throwing, so a failed start does not leave it
            // held.
            newCamera.release();
            throw new IOException("Could not find suitable preview size.");
        }
        previewSize = new Size(size.width, size.height);
        parameters.setPreviewSize(size.width, size.height);
        parameters.setPreviewFormat(IMAGE_FORMAT);
        setRotation(newCamera, parameters, requestedCameraId);
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null
                && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
        newCamera.setParameters(parameters);

        // NV21 uses 12 bits per pixel, so a 480x360 preview gives 480 × 360 × 12 / 8 + 1 = 259201
        // bytes per buffer.
        int bufferSize = size.width * size.height * ImageFormat.getBitsPerPixel(IMAGE_FORMAT) / 8 + 1;
        for (int i = 0; i < CALLBACK_BUFFERS; i++) {
            newCamera.addCallbackBuffer(new byte[bufferSize]);
        }
        // With the buffered callback, the camera discards a frame when no queued buffer is free,
        // rather than allocating a new one.
        newCamera.setPreviewCallbackWithBuffer(this::onPreviewFrame);
        return newCamera;
    }

    /**
     * Copies the frame for the processor and gives the buffer straight back to the camera, so the
     * processor may keep its copy for as long as detection takes.
     */
    private void onPreviewFrame(byte[] data, Camera frameCamera) {
        VisionImageProcessor processor;
        Size size;
        int rotation;
        // The processor, size and rotation are read together under the lock, and detection then
        // runs outside it, so setMachineLearningFrameProcessor is not blocked for the length of a
        // detection.
        synchronized (processorLock) {
            processor = frameProcessor;
            size = previewSize;
            rotation = rotationDegrees;
        }
        if (processor != null && size != null) {
            // The copy is needed because the original array is handed back to the camera at the
            // end of this method and will be overwritten.
            ByteBuffer copy = ByteBuffer.allocate(data.length);
            copy.put(data);
            copy.rewind();
            try {
                processor.processByteBuffer(copy,
                        new FrameMetadata(size.getWidth(), size.getHeight(), rotation), graphicOverlay);
            } catch (MlKitException e) {
                Log.e(TAG, "Failed to process frame: " + e.getLocalizedMessage());
            }
        }
        // The buffer is returned even when there is no processor; otherwise the three buffers
        // would run out and frames would stop.
        frameCamera.addCallbackBuffer(data);
    }

    private static int getIdForRequestedCamera(int facing) {
        CameraInfo cameraInfo = new CameraInfo();
        // The first camera with the requested facing wins, so a device with several back cameras
        // always uses the lowest id.
        for (int i = 0; i < Camera.getNumberOfCameras(); ++i) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    /** The supported size closest to 480x360. */
    private static Camera.Size choosePreviewSize(List<Camera.Size> supportedSizes) {
        if (supportedSizes == null) {
            return null;
        }
        Camera.Size best = null;
        int minDiff = Integer.MAX_VALUE;
        for (Camera.Size size : supportedSizes) {
            // Distance is the sum of the width and height gaps: 640x480 scores 160 + 120 = 280 and
            // 352x288 scores 128 + 72 = 200, so 352x288 is chosen. The strict comparison keeps the
            // earlier size on a tie.
            int diff = Math.abs(size.width - REQUESTED_PREVIEW_WIDTH)
                    + Math.abs(size.height - REQUESTED_PREVIEW_HEIGHT);
            if (diff < minDiff) {
                best = size;
                minDiff = diff;
            }
        }
        return best;
    }

    /**
     * Sets the display orientation for the preview and remembers the rotation the frames need,
     * from the screen rotation and the sensor's mounting angle.
     */
    private void setRotation(Camera targetCamera, Camera.Parameters parameters, int cameraId) {
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        int degrees = 0;
        int rotation = windowManager.getDefaultDisplay().getRotation();
        if (rotation == Surface.ROTATION_90) {
            degrees = 90;
        } else if (rotation == Surface.ROTATION_180) {
            degrees = 180;
        } else if (rotation == Surface.ROTATION_270) {
            degrees = 270;
        }

        CameraInfo cameraInfo = new CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);
        int angle;
        int displayAngle;
        // Front lens: a sensor at 270° with the screen at 0° gives angle 270 and displayAngle 90.
        // Back lens: a sensor at 90° with the screen at 0° gives 90 for both.
        if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
            angle = (cameraInfo.orientation + degrees) % 360;
            displayAngle = (360 - angle) % 360; // compensate for the mirror
        } else {
            angle = (cameraInfo.orientation - degrees + 360) % 360;
            displayAngle = angle;
        }
        synchronized (processorLock) {
            // onPreviewFrame reads this value under the same lock and passes it in each
            // FrameMetadata.
            rotationDegrees = angle;
        }
        targetCamera.setDisplayOrientation(displayAngle);
        // This parameter only takes effect because createCamera calls setParameters after this
        // method returns.
        parameters.setRotation(angle);
    }

    private void cleanScreen() {
        if (graphicOverlay != null) {
            graphicOverlay.clear();
        }
    }
}
