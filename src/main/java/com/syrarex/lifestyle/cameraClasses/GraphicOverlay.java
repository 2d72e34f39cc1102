/*
 * Keeps a lock-guarded list of graphics and redraws them over the preview. setImageSourceInfo and
 * layout changes only mark the image-to-view mapping stale. onDraw then recomputes scaleFactor,
 * the crop offsets and the matrix on the UI thread before drawing, so graphics see values that
 * match the current view size. Producers may add graphics from any thread; clear and remove post a
 * redraw themselves, while add leaves that to the caller.
 */
package com.syrarex.lifestyle.cameraClasses;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A view drawn over the camera preview that holds the graphics made from each detection result.
 * Graphics work in the coordinates of the analysed image; setImageSourceInfo tells the overlay that
 * image's size and whether it is mirrored, and Graphic.translateX/translateY map image coordinates to
 * view coordinates. The image is scaled to fill the view and centred, so one dimension may be cropped.
 */
public class GraphicOverlay extends View {
    /**
     * Guards the graphics list and the image size and flip fields, which detection callbacks write
     * and onDraw reads.
     */
    private final Object lock = new Object();
    private final List<Graphic> graphics = new ArrayList<>();
    // Maps image coordinates to view coordinates, for graphics that draw with a Matrix.
    private final Matrix transformationMatrix = new Matrix();

    private int imageWidth;
    private int imageHeight;
    // How much the image is scaled to fill the view.
    private float scaleFactor = 1.0f;
    // Pixels cut from each side of the scaled image when its aspect ratio differs from the view's.
    private float postScaleWidthOffset;
    private float postScaleHeightOffset;
    private boolean isImageFlipped;
    /**
     * Starts true so the first onDraw with a measured view computes the mapping.
     */
    private boolean needUpdateTransformation = true;

    /**
     * One drawing on the overlay. Subclasses draw in view coordinates, using translateX/translateY
     * to convert positions from the analysed image.
     */
    public abstract static class Graphic {
        private final GraphicOverlay overlay;

        public Graphic(GraphicOverlay overlay) {
            this.overlay = overlay;
        }

        /** Draws this graphic; called from the overlay's onDraw on the UI thread. */
        public abstract void draw(Canvas canvas);

        /** Scales an image length to view pixels. */
        public float scale(float imagePixel) {
            return imagePixel * overlay.scaleFactor;
        }

        public Context getApplicationContext() {
            return overlay.getContext().getApplicationContext();
        }

        public boolean isImageFlipped() {
            return overlay.isImageFlipped;
        }

        /** Converts an x from image coordinates to view coordinates, mirrored for a front lens. */
        public float translateX(float x) {
            if (overlay.isImageFlipped) {
                // Mirrors across the view's width: with width 1080 and an unmirrored result of
                // 200, the point lands at 880.
                return overlay.getWidth() - (scale(x) - overlay.postScaleWidthOffset);
            } else {
                return scale(x) - overlay.postScaleWidthOffset;
            }
        }

        /** Converts a y from image coordinates to view coordinates. */
        public float translateY(float y) {
            return scale(y) - overlay.postScaleHeightOffset;
        }

        public Matrix getTransformationMatrix() {
            return overlay.transformationMatrix;
        }

        public void postInvalidate() {
            overlay.postInvalidate();
        }
    }

    public GraphicOverlay(Context context) {
        this(context, null);
    }

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A new view size changes the scale and the crop, so the mapping is recomputed on the next
        // draw.
        addOnLayoutChangeListener(
                (view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                        needUpdateTransformation = true);
    }

    /** Removes every graphic. */
    public void clear() {
        synchronized (lock) {
            graphics.clear();
        }
        postInvalidate();
    }

    /** Adds a graphic; it is drawn on the next onDraw. */
    public void add(Graphic graphic) {
        // No invalidate here; VisionProcessorBase posts one after onSuccess has added all its
        // graphics.
        synchronized (lock) {
            graphics.add(graphic);
        }
    }

    public void remove(Graphic graphic) {
        synchronized (lock) {
            graphics.remove(graphic);
        }
        postInvalidate();
    }

    /**
     * Sets the size of the image the detector sees, already turned upright, and whether it is
     * mirrored (front lens). Call it whenever the source size or lens changes.
     */
    public void setImageSourceInfo(int imageWidth, int imageHeight, boolean isFlipped) {
        // Rejecting zero keeps the aspect-ratio divisions in updateTransformationIfNeeded finite.
        if (imageWidth <= 0 || imageHeight <= 0) {
            throw new IllegalArgumentException("image width and height must be positive");
        }
        synchronized (lock) {
            this.imageWidth = imageWidth;
            this.imageHeight = imageHeight;
            this.isImageFlipped = isFlipped;
            needUpdateTransformation = true;
        }
        postInvalidate();
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    private void updateTransformationIfNeeded() {
        // Until both the view and the image have a size, the old scale and offsets stay and the
        // flag stays set, so the next draw tries again.
        if (!needUpdateTransformation || imageWidth <= 0 || imageHeight <= 0
                || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        // Example: a 1080x1920 view (ratio 0.5625) and a 480x640 image (0.75) take the else
        // branch, giving scaleFactor 1920/640 = 3 and postScaleWidthOffset (1920*0.75 - 1080)/2 =
        // 180, so image x 0 maps to view x -180, cropped off the left edge.
        float viewAspectRatio = (float) getWidth() / getHeight();
        float imageAspectRatio = (float) imageWidth / imageHeight;
        postScaleWidthOffset = 0;
        postScaleHeightOffset = 0;
        if (viewAspectRatio > imageAspectRatio) {
            // The image is cropped at top and bottom to fill the view's width.
            scaleFactor = (float) getWidth() / imageWidth;
            postScaleHeightOffset = ((float) getWidth() / imageAspectRatio - getHeight()) / 2;
        } else {
            // The image is cropped at left and right to fill the view's height.
            scaleFactor = (float) getHeight() / imageHeight;
            postScaleWidthOffset = ((float) getHeight() * imageAspectRatio - getWidth()) / 2;
        }

        transformationMatrix.reset();
        transformationMatrix.setScale(scaleFactor, scaleFactor);
        transformationMatrix.postTranslate(-postScaleWidthOffset, -postScaleHeightOffset);
        if (isImageFlipped) {
            // Mirrors around the view's centre, matching what translateX does for the same lens.
            transformationMatrix.postScale(-1f, 1f, getWidth() / 2f, getHeight() / 2f);
        }
        needUpdateTransformation = false;
    }

    /** Draws every graphic, in the order they were added. */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (lock) {
            updateTransformationIfNeeded();
            // Iterates a copy, so a graphic that changes the list while drawing does not break the
            // loop; synchronized is reentrant, so that same thread may do so.
            for (Graphic graphic : new ArrayList<>(graphics)) {
                graphic.draw(canvas);
            }
        }
    }
}
