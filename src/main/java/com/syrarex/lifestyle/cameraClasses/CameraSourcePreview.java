/*
 * Lays a SurfaceView out at the camera's aspect ratio and opens a CameraSource on it once two
 * flags are both true: startRequested, set by start(), and surfaceAvailable, set by the surface
 * callback. start(), surfaceCreated and onLayout each call startIfReady. After the camera runs,
 * startIfReady requests a new layout so the child takes the real preview size, and gives the
 * overlay the upright frame size and mirroring. stop() only stops the camera, while release()
 * frees it and drops the reference, so start needs a source again afterwards.
 */
package com.syrarex.lifestyle.cameraClasses;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Size;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * Shows a CameraSource's preview on a SurfaceView. The camera starts once both start() has been
 * called and the surface exists, whichever comes last; the overlay is then told the frame size.
 */
public class CameraSourcePreview extends ViewGroup {
    private static final String TAG = "CameraSourcePreview";

    private final SurfaceView surfaceView;
    /**
     * Both flags must be true before startIfReady opens the camera.
     */
    private boolean startRequested;
    private boolean surfaceAvailable;
    private CameraSource cameraSource;
    private GraphicOverlay overlay;

    public CameraSourcePreview(Context context) {
        this(context, null);
    }

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceCallback());
        addView(surfaceView);
    }

    public void start(CameraSource cameraSource, GraphicOverlay overlay) throws IOException {
        this.overlay = overlay;
        this.cameraSource = cameraSource;
        // With a null source nothing is requested, though the null source and the overlay are
        // still stored.
        if (cameraSource != null) {
            startRequested = true;
            startIfReady();
        }
    }

    /** Stops the camera; start can open it again. */
    public void stop() {
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }

    public void release() {
        if (cameraSource != null) {
            cameraSource.release();
            cameraSource = null;
        }
        surfaceView.getHolder().getSurface().release();
    }

    private void startIfReady() throws IOException {
        if (startRequested && surfaceAvailable) {
            cameraSource.start(surfaceView.getHolder());
            // The preview size is known only once the camera runs, so a new layout resizes the
            // child to it.
            requestLayout();
            if (overlay != null) {
                Size size = cameraSource.getPreviewSize();
                int min = Math.min(size.getWidth(), size.getHeight());
                int max = Math.max(size.getWidth(), size.getHeight());
                boolean isImageFlipped = cameraSource.getCameraFacing() == CameraSource.CAMERA_FACING_FRONT;
                if (isPortraitMode()) {
                    // Frames are turned upright before detection, so portrait frames are tall.
                    overlay.setImageSourceInfo(min, max, isImageFlipped);
                } else {
                    // In landscape the frame is wider than tall: a 640x480 preview is passed as
                    // 640 by 480, and in portrait as 480 by 640.
                    overlay.setImageSourceInfo(max, min, isImageFlipped);
                }
                overlay.clear();
            }
            // Cleared so the layout pass that follows, and later surface re-creations, do not
            // start the camera again until start() is called anew.
            startRequested = false;
        }
    }

    private class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder surface) {
            surfaceAvailable = true;
            try {
                startIfReady();
            } catch (IOException e) {
                Log.e(TAG, "Could not start camera source.", e);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surface) {
            // The camera is not stopped here; the flag only keeps startIfReady away from a missing
            // surface.
            surfaceAvailable = false;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }
    }

    /** Fits the preview inside this view, keeping the camera's aspect ratio. */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Fallback ratio used until a source with a known preview size is present.
        int width = 320;
        int height = 240;
        if (cameraSource != null) {
            Size size = cameraSource.getPreviewSize();
            if (size != null) {
                width = size.getWidth();
                height = size.getHeight();
            }
        }
        // The sensor is landscape, so its size is swapped in portrait.
        if (isPortraitMode()) {
            int tmp = width;
            width = height;
            height = tmp;
        }

        final int layoutWidth = right - left;
        final int layoutHeight = bottom - top;
        int childWidth = layoutWidth;
        // Fit to width first, then to height if too tall: a 1080x1920 portrait view with a 640x480
        // preview (swapped to 480x640) gives 1080 by 1440, while a 1920x1080 landscape view gives
        // 1920/640*480 = 1440 > 1080, so 1440 by 1080.
        int childHeight = (int) (((float) layoutWidth / (float) width) * height);
        if (childHeight > layoutHeight) {
            childHeight = layoutHeight;
            childWidth = (int) (((float) layoutHeight / (float) height) * width);
        }
        // Every child gets the same size, pinned to the top-left corner.
        for (int i = 0; i < getChildCount(); ++i) {
            getChildAt(i).layout(0, 0, childWidth, childHeight);
        }
        try {
            startIfReady();
        } catch (IOException e) {
            Log.e(TAG, "Could not start camera source.", e);
        }
    }

    private boolean isPortraitMode() {
        int orientation = getContext().getResources().getConfiguration().orientation;
        // Any orientation other than landscape, including undefined, counts as portrait.
        return orientation != Configuration.ORIENTATION_LANDSCAPE;
    }
}
