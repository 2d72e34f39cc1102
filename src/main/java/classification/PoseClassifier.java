package classification;

import android.content.Context;

import com.google.mlkit.vision.common.PointF3D;
import com.google.mlkit.vision.pose.Pose;
import com.google.mlkit.vision.pose.PoseLandmark;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Describes a detected pose as text lines for the overlays: the bend of both elbows and both knees
 * in degrees (180 = straight) and whether the arms are raised above the shoulders. In stream mode
 * the angles are smoothed over successive frames, so one instance must be used per camera stream.
 */
public class PoseClassifier {

    /** Weight of the newest frame when smoothing; the rest comes from the previous frames. */
    private static final float SMOOTHING = 0.4f;
    /** Landmarks less likely than this to be in the frame are ignored. */
    private static final float MIN_LIKELIHOOD = 0.5f;

    private static final int[][] JOINTS = {
            {PoseLandmark.LEFT_SHOULDER, PoseLandmark.LEFT_ELBOW, PoseLandmark.LEFT_WRIST},
            {PoseLandmark.RIGHT_SHOULDER, PoseLandmark.RIGHT_ELBOW, PoseLandmark.RIGHT_WRIST},
            {PoseLandmark.LEFT_HIP, PoseLandmark.LEFT_KNEE, PoseLandmark.LEFT_ANKLE},
            {PoseLandmark.RIGHT_HIP, PoseLandmark.RIGHT_KNEE, PoseLandmark.RIGHT_ANKLE},
    };
    private static final String[] JOINT_NAMES = {"Left elbow", "Right elbow", "Left knee", "Right knee"};

    private final boolean isStreamMode;
    private final float[] smoothedAngles = new float[JOINTS.length];
    private final boolean[] hasAngle = new boolean[JOINTS.length];

    public PoseClassifier(Context context, boolean isStreamMode) {
        this.isStreamMode = isStreamMode;
    }

    /** Returns the description lines, or an empty list when the pose has no landmarks. */
    public List<String> classify(Pose pose) {
        List<String> result = new ArrayList<>();
        if (pose == null || pose.getAllPoseLandmarks().isEmpty()) {
            // A frame without a person breaks the stream, so smoothing starts again.
            for (int i = 0; i < hasAngle.length; i++) {
                hasAngle[i] = false;
            }
            return result;
        }
        for (int i = 0; i < JOINTS.length; i++) {
            Float angle = angleAt(pose, JOINTS[i][0], JOINTS[i][1], JOINTS[i][2]);
            if (angle == null) {
                hasAngle[i] = false;
                continue;
            }
            float value = angle;
            if (isStreamMode && hasAngle[i]) {
                value = SMOOTHING * angle + (1 - SMOOTHING) * smoothedAngles[i];
            }
            smoothedAngles[i] = value;
            hasAngle[i] = true;
            result.add(String.format(Locale.US, "%s: %d°", JOINT_NAMES[i], Math.round(value)));
        }
        String arms = armsRaised(pose);
        if (arms != null) {
            result.add(arms);
        }
        return result;
    }

    /** The angle at the middle landmark, 0 to 180 degrees, or null if a landmark is missing. */
    static Float angleAt(Pose pose, int first, int middle, int last) {
        PoseLandmark a = usable(pose, first);
        PoseLandmark b = usable(pose, middle);
        PoseLandmark c = usable(pose, last);
        if (a == null || b == null || c == null) {
            return null;
        }
        PointF3D pa = a.getPosition3D();
        PointF3D pb = b.getPosition3D();
        PointF3D pc = c.getPosition3D();
        double result = Math.toDegrees(
                Math.atan2(pc.getY() - pb.getY(), pc.getX() - pb.getX())
                        - Math.atan2(pa.getY() - pb.getY(), pa.getX() - pb.getX()));
        result = Math.abs(result);
        if (result > 180) {
            result = 360.0 - result;
        }
        return (float) result;
    }

    private static String armsRaised(Pose pose) {
        PoseLandmark leftShoulder = usable(pose, PoseLandmark.LEFT_SHOULDER);
        PoseLandmark rightShoulder = usable(pose, PoseLandmark.RIGHT_SHOULDER);
        PoseLandmark leftWrist = usable(pose, PoseLandmark.LEFT_WRIST);
        PoseLandmark rightWrist = usable(pose, PoseLandmark.RIGHT_WRIST);
        if (leftShoulder == null || rightShoulder == null || leftWrist == null || rightWrist == null) {
            return null;
        }
        // Image y grows downward, so a raised wrist has a smaller y than its shoulder.
        boolean leftUp = leftWrist.getPosition3D().getY() < leftShoulder.getPosition3D().getY();
        boolean rightUp = rightWrist.getPosition3D().getY() < rightShoulder.getPosition3D().getY();
        if (leftUp && rightUp) {
            return "Both arms raised";
        } else if (leftUp) {
            return "Left arm raised";
        } else if (rightUp) {
            return "Right arm raised";
        }
        return "Arms down";
    }

    private static PoseLandmark usable(Pose pose, int type) {
        PoseLandmark landmark = pose.getPoseLandmark(type);
        if (landmark == null || landmark.getInFrameLikelihood() < MIN_LIKELIHOOD) {
            return null;
        }
        return landmark;
    }
}
