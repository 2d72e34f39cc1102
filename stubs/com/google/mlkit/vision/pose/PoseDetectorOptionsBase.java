// Stand-in for ML Kit pose detection (com.google.mlkit:pose-detection) PoseDetectorOptionsBase, the
// options type the games pass around. The pose model is not served by any package here.
package com.google.mlkit.vision.pose;

public abstract class PoseDetectorOptionsBase {
    public static final int STREAM_MODE = 1;
    public static final int SINGLE_IMAGE_MODE = 2;

    private final int detectorMode;

    protected PoseDetectorOptionsBase(int detectorMode) {
        this.detectorMode = detectorMode;
    }
}
