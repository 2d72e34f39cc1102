// Stand-in for Chris Banes' PhotoView (com.github.chrisbanes.photoview; not served by the registry).
// An ImageView that fits the picture and zooms with a pinch or a double tap, panning by drag.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {
    private final Matrix base = new Matrix();
    private final Matrix zoom = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private float scale = 1f;
    private float minimumScale = 1f;
    private float maximumScale = 3f;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                zoomBy(d.getScaleFactor(), d.getFocusX(), d.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Double tap switches between the minimum scale and twice the current scale; the
                // library steps through its minimum, medium and maximum scales.
                if (scale > minimumScale) {
                    setScale(minimumScale);
                } else {
                    zoomBy(2f, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (scale > minimumScale) {
                    zoom.postTranslate(-dx, -dy);
                    apply();
                }
                return true;
            }
        });
    }

    private void zoomBy(float factor, float fx, float fy) {
        float target = Math.max(minimumScale, Math.min(maximumScale, scale * factor));
        factor = target / scale;
        scale = target;
        zoom.postScale(factor, factor, fx, fy);
        apply();
    }

    public void setScale(float value) {
        scale = Math.max(minimumScale, Math.min(maximumScale, value));
        zoom.reset();
        zoom.postScale(scale, scale, getWidth() / 2f, getHeight() / 2f);
        apply();
    }

    public float getScale() {
        return scale;
    }

    /**
     * Neither setter here checks the order of the scales; the library throws
     * IllegalArgumentException when they are not ascending.
     */
    public void setMaximumScale(float value) {
        maximumScale = value;
    }

    public void setMinimumScale(float value) {
        minimumScale = value;
    }

    public void setZoomable(boolean zoomable) {
        // This disables the whole view; the library only turns zooming off.
        setEnabled(zoomable);
    }

    private void fitBase() {
        Drawable d = getDrawable();
        base.reset();
        if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        base.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
    }

    private void apply() {
        drawMatrix.set(base);
        drawMatrix.postConcat(zoom);
        setImageMatrix(drawMatrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitBase();
        apply();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        zoom.reset();
        scale = 1f;
        fitBase();
        apply();
    }

    /**
     * The given type is dropped and the picture is always fitted centred; the library applies the
     * type to its fit.
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        // Keeps MATRIX: the zoom needs it.
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }
}
