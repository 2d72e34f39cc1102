/*
 * Turns each frame's Pose into repetition counts for a Game8Activity, and draws the classifier
 * text lines. The draw method maps the shoulders, elbows and wrists to view coordinates and
 * measures an angle at each elbow with jointAngle. It then steps a two-pose cycle whose state
 * lives in static fields of Game8Activity, so the state survives across the per-frame overlay
 * instances. A resting pose arms the cycle and records its time. A later counting pose calls
 * countRepetition once and disarms it.
 */
package pose;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.syrarex.lifestyle.activity.Game8Activity;
import com.syrarex.lifestyle.cameraClasses.GraphicOverlay;

import java.util.Calendar;
import java.util.List;
import java.util.Random;

import com.google.mlkit.vision.common.PointF3D;

import com.google.mlkit.vision.pose.Pose;
import com.google.mlkit.vision.pose.PoseLandmark;

/** Counts repetitions for {@link Game8Activity} from two joint angles. */
public class Game8Overlay extends GraphicOverlay.Graphic {

    private final Paint textPaint;
    private final Paint goodPaint;
    private final Paint linePaint;
    private final Paint warnPaint;
    private final Paint errorPaint;

    // Box Paint
    private final Paint boxPaint;
    private final Pose pose;
    private final boolean optionA;
    private final boolean optionB;
    private final boolean optionC;
    private final List<String> labels;

    private float minX = Float.MAX_VALUE;
    private float minY = Float.MIN_VALUE;

    /**
     * Set when the overlay is built; it does not advance, so lastTime below is the construction
     * instant.
     */
    Calendar calendar = Calendar.getInstance();
    private long lastTime;
    /**
     * Cast to Game8Activity only when a repetition is counted, so it must be that activity.
     */
    private Context context;


    Game8Overlay(
            GraphicOverlay overlay,
            Pose pose,
            boolean optionA,
            boolean optionB,
            boolean optionC,
            List<String> labels,
            Context context
    ) {
        super(overlay);
        this.pose = pose;
        this.optionA = optionA;
        this.optionB = optionB;
        this.optionC = optionC;
        this.context = context;

        this.labels = labels;

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(60.0f);
        textPaint.setShadowLayer(5.0f, 0f, 0f, Color.BLACK);

        // Box Paint
        boxPaint = new Paint();
        boxPaint.setStrokeWidth(10.0f);
        boxPaint.setColor(Color.WHITE);
        boxPaint.setTextSize(30.0f);

        warnPaint = new Paint();
        warnPaint.setStrokeWidth(20.0f);
        warnPaint.setColor(Color.YELLOW);
        warnPaint.setTextSize(30.0f);
        warnPaint.setStyle( Paint.Style.FILL_AND_STROKE );

        errorPaint = new Paint();
        errorPaint.setStrokeWidth(20.0f);
        errorPaint.setColor(Color.RED);
        errorPaint.setTextSize(30.0f);
        errorPaint.setStyle( Paint.Style.FILL_AND_STROKE );

        goodPaint = new Paint();
        goodPaint.setStrokeWidth(10.0f);
        goodPaint.setColor(Color.GREEN);

        linePaint = new Paint();
        linePaint.setStrokeWidth(10.0f);
        linePaint.setColor(Color.YELLOW);
    }

    @Override
    public void draw(Canvas canvas) {

        List<PoseLandmark> landmarks = pose.getAllPoseLandmarks();
        // No landmarks means no text and no change to the shared counting state.
        if (landmarks.isEmpty()) {
            return;
        }

        // Draw feedback text line by line, stacked above the bottom edge.
        for (int i = 0; i < labels.size(); i++) {
            float lineHeight = 90.0f;
            float bottom = canvas.getHeight() - (labels.size() - i) * lineHeight;
            canvas.drawText(labels.get(i), 30.0f, bottom, textPaint);
        }

        PoseLandmark leftShoulder = pose.getPoseLandmark(11);
        PoseLandmark rightShoulder = pose.getPoseLandmark(12);
        PoseLandmark leftElbow = pose.getPoseLandmark(13);
        PoseLandmark rightElbow = pose.getPoseLandmark(14);
        PoseLandmark leftWrist = pose.getPoseLandmark(15);
        // Indices 11 to 16 are ML Kit's left and right shoulder, elbow and wrist, in that order.
        PoseLandmark rightWrist = pose.getPoseLandmark(16);

        int screenWidth = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getApplicationContext().getResources().getDisplayMetrics().heightPixels;
        int centerX = screenWidth / 2;
        int centerY = screenHeight / 2;
        int horizontalCenterScreen = screenWidth/3;

        Random random = new Random();

        // Update the current milliseconds
        lastTime = calendar.getTimeInMillis();

        PointF3D leftWristPosition = leftWrist.getPosition3D();

        int leftWristX = (int) translateX(leftWristPosition.getX());
        int leftWristY = (int) translateY(leftWristPosition.getY());

        Rect leftWristBoundingBox = new Rect(leftWristX-50, (int) translateY(leftWristPosition.getY())-50, leftWristX+50, (int) translateY(leftWristPosition.getY())+50);


        PointF3D rightWristPosition = rightWrist.getPosition3D();

        int rightWristX = (int) translateX(rightWristPosition.getX());
        int rightWristY = (int) translateY(rightWristPosition.getY());

        Rect rightWristBoundingBox = new Rect(rightWristX-50, (int) translateY(rightWristPosition.getY())-50, rightWristX+50, (int) translateY(rightWristPosition.getY())+50);

        PointF3D leftElbowPosition = leftElbow.getPosition3D();

        int leftElbowX = (int) translateX(leftElbowPosition.getX());
        int leftElbowY = (int) translateY(leftElbowPosition.getY());

        Rect leftElbowBoundingBox = new Rect(leftElbowX-50, (int) translateY(leftElbowPosition.getY())-50, leftElbowX+50, (int) translateY(leftElbowPosition.getY())+50);

        PointF3D rightElbowPosition = rightElbow.getPosition3D();

        int rightElbowX = (int) translateX(rightElbowPosition.getX());
        int rightElbowY = (int) translateY(rightElbowPosition.getY());

        Rect rightElbowBoundingBox = new Rect(rightElbowX-50, (int) translateY(rightElbowPosition.getY())-50, rightElbowX+50, (int) translateY(rightElbowPosition.getY())+50);

        PointF3D leftShoulderPosition = leftShoulder.getPosition3D();

        int leftShoulderX = (int) translateX(leftShoulderPosition.getX());
        int leftShoulderY = (int) translateY(leftShoulderPosition.getY());

        Rect leftShoulderBoundingBox = new Rect(leftShoulderX-50, (int) translateY(leftShoulderPosition.getY())-50, leftShoulderX+50, (int) translateY(leftShoulderPosition.getY())+50);
        
        PointF3D rightShoulderPosition = rightShoulder.getPosition3D();

        int rightShoulderX = (int) translateX(rightShoulderPosition.getX());
        int rightShoulderY = (int) translateY(rightShoulderPosition.getY());

        Rect rightShoulderBoundingBox = new Rect(rightShoulderX-50, (int) translateY(rightShoulderPosition.getY())-50, rightShoulderX+50, (int) translateY(rightShoulderPosition.getY())+50);

        int leftElbowDifference = Math.abs(leftShoulderY - leftElbowY);
        int leftWristDifference = Math.abs(leftElbowY - leftWristY);
        int rightElbowDifference = Math.abs(rightShoulderY - rightElbowY);
        int rightWristDifference = Math.abs(rightElbowY - rightWristY);
        int leftWristHorizontalDifference = Math.abs(leftShoulderY - leftWristY);
        int rightWristHorizontalDifference = Math.abs(rightShoulderY - rightWristY);
        int shoulderDifference = Math.abs(leftShoulderX - rightShoulderX);

        // Calculate the angles between joints
        double leftArmRatio = jointAngle(leftElbowX, leftElbowY, leftShoulderX, leftShoulderY, leftWristX, leftWristY);
        double rightArmRatio = jointAngle(rightElbowX, rightElbowY, rightShoulderX, rightShoulderY, rightWristX, rightWristY);

        // Counting pose: left value above 130 and right below 50. A NaN from jointAngle fails both
        // tests. Sequence: counting pose at t=1000 sets lastTickTime 1000; resting pose at 1500
        // sets isPaused and elapsedTime 1500; counting pose at 1800 sees 1500 > 1000, counts once
        // and clears isPaused.
        if (leftArmRatio>130 && rightArmRatio<50) {

            // The resting frame must be strictly newer than the last counting-pose frame, so equal
            // millisecond stamps do not count. Holding the counting pose counts only once, because
            // isPaused is cleared here and only the resting branch sets it again.
            if (Game8Activity.isPaused && Game8Activity.elapsedTime > Game8Activity.lastTickTime) {
                Game8Activity.pauseCount = 1;
                Game8Activity.isPaused = false;
                Game8Activity.isFinished = false;
                ((Game8Activity)context).countRepetition();
            } else {
                Game8Activity.pauseCount = 0;
            }
            // Runs on every counting-pose frame, counted or not, so lastTickTime always marks the
            // most recent one.
            Game8Activity.isFinished = true;
            Game8Activity.lastTickTime = lastTime;

        } else if (leftWristHorizontalDifference<400 && rightWristHorizontalDifference<400) {

            // Resting pose: each wrist's y is within 399 px of its own shoulder's y. For example,
            // shoulder y 800 and wrist y 1150 gives 350, which qualifies. Frames matching neither
            // pose leave all shared state unchanged.
            Game8Activity.isPaused = true;
            Game8Activity.elapsedTime = lastTime;

        }
    }

    // Degrees from the arctangent of the cross and dot terms at (a1, b1), shifted into [0, 180).
    double jointAngle(double a1, double b1, double a2, double b2, double a3, double b3) {
        // v is the cross product of (shoulder - elbow) and (wrist - elbow), and u is minus their
        // dot product. For elbow (0,0), shoulder (0,-100) and wrist (100,0), v = 10000 and u = 0.
        double v = a1 * (b2 - b3) + a2 * (b3 - b1) + a3 * (b1 - b2);
        double u = (a2 - a1) * (a1 - a3) + (b2 - b1) * (b1 - b3);

        // u = 0 makes v/u infinite, so a right angle gives atan = pi/2, which is 90. A straight
        // arm, such as wrist (0,100), gives v = 0 and the result 0. If all points coincide, 0/0 is
        // NaN and NaN is returned.
        double theta = Math.atan(v/u);
        theta = 180 * theta / Math.PI;

        // The shift maps negative results into the upper half. For elbow (0,0), shoulder (0,-100)
        // and wrist (10,-90), atan gives about -6.3, which becomes about 173.7.
        if (theta<0) {
            theta = theta+180;
        }
        return theta;
    }

}
