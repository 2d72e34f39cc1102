// Stand-in for ML Kit pose detection (com.google.mlkit:pose-detection) Pose, the result of one frame.
// The pose model is not served by any package here; the stand-in detector returns poses with no
// landmarks.
package com.google.mlkit.vision.pose;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Pose {
    private final List<PoseLandmark> landmarks;

    Pose(List<PoseLandmark> landmarks) {
        this.landmarks = Collections.unmodifiableList(new ArrayList<>(landmarks));
    }

    /** Every detected landmark, or an empty list when no person was found. */
    public List<PoseLandmark> getAllPoseLandmarks() {
        return landmarks;
    }

    /** The landmark of the given PoseLandmark type, or null when it was not detected. */
    public PoseLandmark getPoseLandmark(int landmarkType) {
        for (PoseLandmark landmark : landmarks) {
            if (landmark.getLandmarkType() == landmarkType) {
                return landmark;
            }
        }
        return null;
    }
}
