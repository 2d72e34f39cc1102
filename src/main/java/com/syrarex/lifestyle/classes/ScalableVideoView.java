/*
 * A VideoView that sizes itself to its video according to a display mode. ORIGINAL fits the video
 * inside the available space, keeping its aspect ratio. FULL_SCREEN keeps the default measured
 * size, and ZOOM scales a narrower video up to the full width. The video size comes from
 * setVideoSize; until both dimensions are positive, every mode uses the default size.
 */
package com.syrarex.lifestyle.classes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.VideoView;

public class ScalableVideoView extends VideoView {

    public enum DisplayMode {
        ORIGINAL, FULL_SCREEN, ZOOM;
    }

    private DisplayMode displayMode = DisplayMode.ORIGINAL;
    private int videoWidth;
    private int videoHeight;

    public ScalableVideoView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.getDefaultSize(0, widthMeasureSpec);
        // 0 and videoHeight are the fallback sizes used only when a measure spec is unspecified.
        int height = View.getDefaultSize(videoHeight, heightMeasureSpec);
        if (displayMode == DisplayMode.ORIGINAL) {
            if (videoWidth > 0 && videoHeight > 0) {
                // Cross-multiplying compares aspect ratios without division. With 1080 by 1920
                // space and a 1920 by 1080 video, 3686400 > 1166400, so height becomes 1080 * 1080
                // / 1920 = 607.
                if (videoWidth * height > width * videoHeight) {
                    height = width * videoHeight / videoWidth;
                } else if (videoWidth * height < width * videoHeight) {
                    width = height * videoWidth / videoHeight;
                }
            }
        } else if (displayMode == DisplayMode.FULL_SCREEN) {
        } else if (displayMode == DisplayMode.ZOOM) {
            // Only a video narrower than the view is scaled. A 720 by 1280 video at width 1080
            // gets height 1920, which may exceed the space offered.
            if (videoWidth > 0 && videoHeight > 0) {
                if (videoWidth < width) {
                    height = width * videoHeight / videoWidth;
                }
            }
        }
        setMeasuredDimension(width, height);
    }

    /**
     * The mode applies at the next measure pass; this setter does not request one.
     */
    public void setDisplayMode(DisplayMode mode) {
        this.displayMode = mode;
    }

    /** The video's own size, known once it is prepared; ORIGINAL and ZOOM fit to it. */
    public void setVideoSize(int width, int height) {
        this.videoWidth = width;
        this.videoHeight = height;
        requestLayout();
    }
}
