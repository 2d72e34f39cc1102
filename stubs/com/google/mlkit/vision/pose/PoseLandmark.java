// Stand-in for ML Kit pose detection (com.google.mlkit:pose-detection) PoseLandmark: the landmark
// types and the getters the overlays call. The pose model is not served by any package here.
package com.google.mlkit.vision.pose;

import com.google.mlkit.vision.common.PointF3D;

/**
 * This stub has no 2D getPosition, unlike ML Kit's PoseLandmark; getPosition3D is the only way to
 * read a position.
 */
public final class PoseLandmark {
    public static final int NOSE = 0;
    public static final int LEFT_EYE_INNER = 1;
    public static final int LEFT_EYE = 2;
    public static final int LEFT_EYE_OUTER = 3;
    public static final int RIGHT_EYE_INNER = 4;
    public static final int RIGHT_EYE = 5;
    public static final int RIGHT_EYE_OUTER = 6;
    public static final int LEFT_EAR = 7;
    public static final int RIGHT_EAR = 8;
    public static final int LEFT_MOUTH = 9;
    public static final int RIGHT_MOUTH = 10;
    public static final int LEFT_SHOULDER = 11;
    public static final int RIGHT_SHOULDER = 12;
    public static final int LEFT_ELBOW = 13;
    public static final int RIGHT_ELBOW = 14;
    public static final int LEFT_WRIST = 15;
    public static final int RIGHT_WRIST = 16;
    public static final int LEFT_PINKY = 17;
    public static final int RIGHT_PINKY = 18;
    public static final int LEFT_INDEX = 19;
    public static final int RIGHT_INDEX = 20;
    public static final int LEFT_THUMB = 21;
    public static final int RIGHT_THUMB = 22;
    public static final int LEFT_HIP = 23;
    public static final int RIGHT_HIP = 24;
    public static final int LEFT_KNEE = 25;
    public static final int RIGHT_KNEE = 26;
    public static final int LEFT_ANKLE = 27;
    public static final int RIGHT_ANKLE = 28;
    public static final int LEFT_HEEL = 29;
    public static final int RIGHT_HEEL = 30;
    public static final int LEFT_FOOT_INDEX = 31;
    public static final int RIGHT_FOOT_INDEX = 32;

    private final int landmarkType;
    private final PointF3D position3D;
    private final float inFrameLikelihood;

    PoseLandmark(int landmarkType, PointF3D position3D, float inFrameLikelihood) {
        this.landmarkType = landmarkType;
        this.position3D = position3D;
        this.inFrameLikelihood = inFrameLikelihood;
    }

    public int getLandmarkType() {
        return landmarkType;
    }

    /** The position in image coordinates (z is the depth relative to the hips). */
    public PointF3D getPosition3D() {
        return position3D;
    }

    public float getInFrameLikelihood() {
        return inFrameLikelihood;
    }
}
