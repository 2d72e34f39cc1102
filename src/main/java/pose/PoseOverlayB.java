/*
 * Each draw() call is one frame of the boxing game. It writes the labels, measures both elbow
 * angles, updates each arm's cocked flag in Game1Activity, counts a rep through punch() when a
 * cocked arm straightens, and marks each visible wrist. The overlay keeps nothing between frames,
 * so order inside draw() matters: each flag is updated before the wrist dot reads it.
 */
package pose;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;

import com.google.mlkit.vision.common.PointF3D;
import com.google.mlkit.vision.pose.Pose;
import com.google.mlkit.vision.pose.PoseLandmark;
import com.syrarex.lifestyle.activity.Game1Activity;
import com.syrarex.lifestyle.cameraClasses.GraphicOverlay;

import java.util.List;

/**
 * Overlay of the boxing game (Game1Activity), added by PoseDetectorProcessorB. A punch is an arm
 * going from bent (elbow angle under 100 degrees) to straight (over 150 degrees); each punch calls
 * Game1Activity.countRep(). The state lives in Game1Activity's statics, because a new overlay is
 * made for every frame: isSessionActiveA / isSessionActiveB are true while the left / right arm is
 * cocked (bent since its last punch), and sessionTicksA is the time of the last punch.
 */
public class PoseOverlayB extends GraphicOverlay.Graphic {

    /** An elbow angle below this cocks the arm. */
    static final double BENT_ANGLE = 100.0;
    /** An elbow angle above this, after the arm was cocked, is a punch. */
    static final double STRAIGHT_ANGLE = 150.0;
    /** Two punches closer together than this are counted as one. */
    static final long MIN_PUNCH_INTERVAL_MS = 150;

    private final Pose pose;
    private final List<String> labels;
    private final Context context;

    private final Paint textPaint;
    private final Paint cockedPaint;
    private final Paint readyPaint;

    public PoseOverlayB(
            GraphicOverlay overlay,
            Pose pose,
            boolean showLandmarks,
            boolean showBoundary,
            boolean showDebug,
            List<String> labels,
            Context context) {
        super(overlay);
        this.pose = pose;
        this.labels = labels;
        this.context = context;

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(60.0f);
        textPaint.setShadowLayer(5.0f, 0f, 0f, Color.BLACK);

        cockedPaint = new Paint();
        cockedPaint.setColor(Color.YELLOW);
        cockedPaint.setStyle(Paint.Style.FILL);

        readyPaint = new Paint();
        readyPaint.setColor(Color.WHITE);
        readyPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void draw(Canvas canvas) {
        // A frame with no person leaves the cocked flags and the last-punch time as they were.
        if (pose.getAllPoseLandmarks().isEmpty()) {
            return;
        }
        for (int i = 0; i < labels.size(); i++) {
            float y = canvas.getHeight() - 90.0f * (labels.size() - i);
            canvas.drawText(labels.get(i), 30.0f, y, textPaint);
        }

        // One timestamp serves both arms. If both straighten in the same frame, the second punch
        // is 0 ms after the first and is not counted.
        long now = SystemClock.elapsedRealtime();
        Double leftAngle = elbowAngle(PoseLandmark.LEFT_SHOULDER, PoseLandmark.LEFT_ELBOW, PoseLandmark.LEFT_WRIST);
        Double rightAngle = elbowAngle(PoseLandmark.RIGHT_SHOULDER, PoseLandmark.RIGHT_ELBOW, PoseLandmark.RIGHT_WRIST);

        if (leftAngle != null) {
            // Angles from 100 to 150 degrees change nothing, so an arm must pass from below 100 to
            // above 150. For example, 90, 130, 160 counts one punch, while 120, 160 counts none.
            if (leftAngle < BENT_ANGLE) {
                Game1Activity.isSessionActiveA = true;
            } else if (leftAngle > STRAIGHT_ANGLE && Game1Activity.isSessionActiveA) {
                // The flag is cleared before punch(), so a straightening that punch() rejects as
                // too soon still uncocks the arm, and the arm must bend again.
                Game1Activity.isSessionActiveA = false;
                punch(now);
            }
            drawWrist(canvas, PoseLandmark.LEFT_WRIST, Game1Activity.isSessionActiveA);
        }
        if (rightAngle != null) {
            if (rightAngle < BENT_ANGLE) {
                Game1Activity.isSessionActiveB = true;
            } else if (rightAngle > STRAIGHT_ANGLE && Game1Activity.isSessionActiveB) {
                Game1Activity.isSessionActiveB = false;
                punch(now);
            }
            drawWrist(canvas, PoseLandmark.RIGHT_WRIST, Game1Activity.isSessionActiveB);
        }
    }

    private void punch(long now) {
        // For example, a punch at 10,000 ms sets the time; one at 10,100 ms is only 100 ms later
        // and is ignored; one at 10,200 ms is counted.
        if (now - Game1Activity.sessionTicksA < MIN_PUNCH_INTERVAL_MS) {
            return;
        }
        // Set only for counted punches, so the 150 ms window runs from the last counted punch.
        Game1Activity.sessionTicksA = now;
        ((Game1Activity) context).countRep();
    }

    /** A yellow dot marks a cocked arm's wrist, a white one an arm ready to be cocked. */
    private void drawWrist(Canvas canvas, int wristType, boolean cocked) {
        PoseLandmark wrist = pose.getPoseLandmark(wristType);
        if (wrist == null) {
            return;
        }
        PointF3D p = wrist.getPosition3D();
        // A 30 px disc on the wrist, coloured by the flag that draw() has just updated.
        canvas.drawCircle(translateX(p.getX()), translateY(p.getY()), 30.0f, cocked ? cockedPaint : readyPaint);
    }

    /** The angle at the elbow in degrees, 0 to 180, or null when a landmark is missing. */
    private Double elbowAngle(int shoulderType, int elbowType, int wristType) {
        PoseLandmark shoulder = pose.getPoseLandmark(shoulderType);
        PoseLandmark elbow = pose.getPoseLandmark(elbowType);
        PoseLandmark wrist = pose.getPoseLandmark(wristType);
        // Any missing landmark skips that arm for this frame and leaves its flag unchanged.
        if (shoulder == null || elbow == null || wrist == null) {
            return null;
        }
        return angle(shoulder.getPosition3D(), elbow.getPosition3D(), wrist.getPosition3D());
    }

    static double angle(PointF3D first, PointF3D middle, PointF3D last) {
        // The difference between the directions of the two rays from the middle point, in degrees.
        // For example, middle (0,0), first (0,-1) and last (1,0) give 0 - (-90) = 90.
        double result = Math.toDegrees(
                Math.atan2(last.getY() - middle.getY(), last.getX() - middle.getX())
                        - Math.atan2(first.getY() - middle.getY(), first.getX() - middle.getX()));
        result = Math.abs(result);
        // atan2 differences span -360 to 360, so after abs any value above 180 is folded to the
        // smaller angle. Rays at 170 and -170 degrees give 340, folded to 20.
        if (result > 180) {
            result = 360.0 - result;
        }
        return result;
    }
}
