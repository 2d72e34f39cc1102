// Stand-in for ML Kit pose detection (com.google.mlkit:pose-detection) default-model options and
// their builder. The pose model is not served by any package here.
package com.google.mlkit.vision.pose.defaults;

import com.google.mlkit.vision.pose.PoseDetectorOptionsBase;

public final class PoseDetectorOptions extends PoseDetectorOptionsBase {

    private PoseDetectorOptions(int detectorMode) {
        super(detectorMode);
    }

    public static final class Builder {
        private int detectorMode = STREAM_MODE;

        public Builder() {
        }

        public Builder setDetectorMode(int detectorMode) {
            this.detectorMode = detectorMode;
            return this;
        }

        public PoseDetectorOptions build() {
            return new PoseDetectorOptions(detectorMode);
        }
    }
}
