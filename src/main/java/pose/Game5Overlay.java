/*
 * Counts repetitions of a two-pose exercise, one camera frame at a time. Each draw call prints the
 * classifier labels, maps shoulders, elbows, wrists and knees to view coordinates, and compares
 * horizontal spreads and vertical offsets between left and right joints. A frame matching the end
 * pose completes a rep, reported through onRepCompleted, only if a start pose was recorded after
 * the last end pose. A frame matching the start pose stamps its time instead. The pose flags and
 * times live in static fields of Game5Activity so they carry across graphics, and the context must
 * be a Game5Activity.
 */
package pose;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;

import com.syrarex.lifestyle.activity.Game5Activity;
import com.syrarex.lifestyle.cameraClasses.GraphicOverlay;

import java.util.Calendar;
import java.util.List;
import java.util.Random;

import com.google.mlkit.vision.common.PointF3D;

import com.google.mlkit.vision.pose.Pose;
import com.google.mlkit.vision.pose.PoseLandmark;

public class Game5Overlay extends GraphicOverlay.Graphic {

    private final Pose pose;
    private final boolean showLandmarks;
    private final boolean showBoundary;
    private final boolean showDebug;
    private final List<String> labels;


    private final Paint textPaint;
    private final Paint yellowFillPaint;
    private final Paint whiteStrokePaint;
    private final Paint yellowStrokePaint;
    private final Paint redFillPaint;
    private final Paint greenStrokePaint;

    /**
     * Calendar.getInstance() fixes the time at construction, so getTimeInMillis() gives the moment
     * this graphic was built, not when it is drawn.
     */
    Calendar calendar = Calendar.getInstance();
    private float minX = Float.MAX_VALUE;
    private float minY = Float.MIN_VALUE;
    private long lastFrameMillis;

    private Context context;

    Game5Overlay(
            GraphicOverlay overlay,
            Pose pose,
            boolean showLandmarks,
            boolean showBoundary,
            boolean showDebug,
            List<String> labels,
            Context context) {
        super(overlay);

        this.pose = pose;
        this.showLandmarks = showLandmarks;
        this.showBoundary = showBoundary;
        this.showDebug = showDebug;
        this.context = context;
        this.labels = labels;

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(60.0f);
        textPaint.setShadowLayer(5.0f, 0f, 0f, Color.BLACK);

        whiteStrokePaint = new Paint();
        whiteStrokePaint.setStrokeWidth(10.0f);
        whiteStrokePaint.setColor(Color.WHITE);
        whiteStrokePaint.setTextSize(30.0f);

        yellowFillPaint = new Paint();
        yellowFillPaint.setStrokeWidth(20.0f);
        yellowFillPaint.setColor(Color.YELLOW);
        yellowFillPaint.setTextSize(30.0f);
        yellowFillPaint.setStyle(Style.FILL_AND_STROKE);

        redFillPaint = new Paint();
        redFillPaint.setStrokeWidth(20.0f);
        redFillPaint.setColor(Color.RED);
        redFillPaint.setTextSize(30.0f);
        redFillPaint.setStyle(Style.FILL_AND_STROKE);

        greenStrokePaint = new Paint();
        greenStrokePaint.setStrokeWidth(10.0f);
        greenStrokePaint.setColor(Color.GREEN);

        yellowStrokePaint = new Paint();
        yellowStrokePaint.setStrokeWidth(10.0f);
        yellowStrokePaint.setColor(Color.YELLOW);


    }

    @Override
    public void draw(Canvas canvas) {


        // Without landmarks no pose test runs, so the stored start and end poses stay as they
        // were.
        List<PoseLandmark> landmarks = pose.getAllPoseLandmarks();
        if (landmarks.isEmpty()) {
            return;
        }

        for(int i = 0; i < labels.size(); i++)
        {
            // Labels stack upward from the bottom, 90 px apart. For a single label on a 1920 px
            // canvas it sits at y=1830.
            float y = canvas.getHeight() - 90.0f * (labels.size() - i);
            canvas.drawText(labels.get(i),30.0f,y,textPaint);
        }



        // Indices 11 to 16 and 25, 26 match ML Kit's shoulder, elbow, wrist and knee constants,
        // each given left then right.
        PoseLandmark leftShoulder = pose.getPoseLandmark(11);
        PoseLandmark rightShoulder = pose.getPoseLandmark(12);
        PoseLandmark leftElbow = pose.getPoseLandmark(13);
        PoseLandmark rightElbow = pose.getPoseLandmark(14);
        PoseLandmark leftWrist = pose.getPoseLandmark(15);
        PoseLandmark rightWrist = pose.getPoseLandmark(16);
        PoseLandmark leftKnee = pose.getPoseLandmark(25);
        PoseLandmark rightKnee = pose.getPoseLandmark(26);

        int viewportWidth = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        int viewportHeight = getApplicationContext().getResources().getDisplayMetrics().heightPixels;

        int x = (viewportWidth / 2);
        int y = (viewportHeight / 2);
        int r = (viewportWidth / 3);

        Random rand = new Random();

        // Both pose tests stamp their times with this value, which is the Calendar's construction
        // time.
        lastFrameMillis = calendar.getTimeInMillis();



        PointF3D leftHandPosition = leftWrist.getPosition3D();
        // Each joint also gets a 100x100 box, 50 px to each side of its view position.
        int x1 = (int) translateX(leftHandPosition.getX()) - 50;
        int y1 = (int) translateY(leftHandPosition.getY()) - 50;
        int x2 = (int) translateX(leftHandPosition.getX()) + 50;
        int y2 = (int) translateY(leftHandPosition.getY()) + 50;

        Rect leftHand = new Rect(x1, y1, x2,y2);

        PointF3D rightHandPosition = rightWrist.getPosition3D();
        int x3 = (int) translateX(rightHandPosition.getX()) - 50;
        int y3 = (int) translateY(rightHandPosition.getY()) - 50;
        int x4 = (int) translateX(rightHandPosition.getX()) + 50;
        int y4 = (int) translateY(rightHandPosition.getY()) + 50;

        Rect rightHand = new Rect(x3, y3, x4,y4);


        PointF3D leftElbowPosition = leftElbow.getPosition3D();
        int x5 = (int) translateX(leftElbowPosition.getX()) - 50;
        int y5 = (int) translateY(leftElbowPosition.getY()) - 50;
        int x6 = (int) translateX(leftElbowPosition.getX()) + 50;
        int y6 = (int) translateY(leftElbowPosition.getY()) + 50;

        Rect leftElbowRect = new Rect(x5, y5, x6,y6);

        PointF3D rightElbowPosition = rightElbow.getPosition3D();
        int x7 = (int) translateX(rightElbowPosition.getX()) - 50;
        int y7 = (int) translateY(rightElbowPosition.getY()) - 50;
        int x8 = (int) translateX(rightElbowPosition.getX()) + 50;
        int y8 = (int) translateY(rightElbowPosition.getY()) + 50;

        Rect rightElbowRect = new Rect(x7, y7, x8,y8);


        PointF3D leftKneePosition = leftKnee.getPosition3D();
        int x9 = (int) translateX(leftKneePosition.getX()) - 50;
        int y9 = (int) translateY(leftKneePosition.getY()) - 50;
        int x10 = (int) translateX(leftKneePosition.getX()) + 50;
        int y10 = (int) translateY(leftKneePosition.getY()) + 50;

        Rect leftKneeRect = new Rect(x9, y9, x10,y10);

        PointF3D rightKneePosition = rightKnee.getPosition3D();
        int x11 = (int) translateX(rightKneePosition.getX()) - 50;
        int y11 = (int) translateY(rightKneePosition.getY()) - 50;
        int x12 = (int) translateX(rightKneePosition.getX()) + 50;
        int y12 = (int) translateY(rightKneePosition.getY()) + 50;

        Rect rightKneeRect = new Rect(x11, y11, x12,y12);


        PointF3D leftShoulderPosition = leftShoulder.getPosition3D();
        PointF3D rightShoulderPosition = rightShoulder.getPosition3D();
        int leftShoulderX = (int) translateX(leftShoulderPosition.getX());
        int leftShoulderY = (int) translateY(leftShoulderPosition.getY());
        int rightShoulderX = (int) translateX(rightShoulderPosition.getX());
        int rightShoulderY = (int) translateY(rightShoulderPosition.getY());
        // Shoulder width is the yardstick for every spread test below, and only its horizontal
        // part is kept.
        int shoulderWidth = Math.abs(leftShoulderX - rightShoulderX);
        Math.abs(leftShoulderY - rightShoulderY);

        int leftHandX = (int) translateX(leftHandPosition.getX());
        int leftHandY = (int) translateY(leftHandPosition.getY());
        int rightHandX = (int) translateX(rightHandPosition.getX());
        int rightHandY = (int) translateY(rightHandPosition.getY());
        // All distances are absolute, so the tests give the same answer whichever side each joint
        // appears on screen.
        int handsDistanceX = Math.abs(leftHandX - rightHandX);
        int handsDistanceY = Math.abs(leftHandY - rightHandY);

        int leftElbowX = (int) translateX(leftElbowPosition.getX());
        int leftElbowY = (int) translateY(leftElbowPosition.getY());
        int rightElbowX = (int) translateX(rightElbowPosition.getX());
        int rightElbowY = (int) translateY(rightElbowPosition.getY());
        int elbowsDistanceX = Math.abs(leftElbowX - rightElbowX);
        int elbowsDistanceY = Math.abs(leftElbowY - rightElbowY);

        int leftKneeX = (int) translateX(leftKneePosition.getX());
        int leftKneeY = (int) translateY(leftKneePosition.getY());
        int rightKneeX = (int) translateX(rightKneePosition.getX());
        int rightKneeY = (int) translateY(rightKneePosition.getY());
        int kneesDistanceX = Math.abs(leftKneeX - rightKneeX);
        int kneesDistanceY = Math.abs(leftKneeY - rightKneeY);

        // A repetition counts when the end pose follows a start pose seen after the last end pose
        if (handsDistanceX > 100) {
            // With shoulders 200 px apart, maxSpread is 350. Hands 300 px apart pass, 400 px apart
            // fail, and 100 px or less never reach this test.
            int maxSpread = shoulderWidth + 150;
            // End pose: hands and elbows spread wider than 100 px but within maxSpread, and knees
            // no wider than the shoulders. Each left/right pair must also be level within 50 px,
            // and each wrist above its elbow, since view y grows downward.
            if (handsDistanceX <= maxSpread && handsDistanceY < 50 &&
                    elbowsDistanceX > 100 && elbowsDistanceX <= maxSpread && elbowsDistanceY < 50 &&
                    kneesDistanceX <= shoulderWidth && kneesDistanceY < 50 &&
                    leftElbowY > leftHandY &&
                    rightElbowY > rightHandY
            ) {
                // The strict > means a start pose stamped in the same millisecond as the last end
                // pose does not count. Trace: a start at 1000 after an end at 500 gives a rep at
                // the next end pose, say 1800. A further end pose at 2000 finds startPoseSeen
                // false and sets repCompleted to 0.
                if(Game5Activity.startPoseSeen && Game5Activity.startPoseTime > Game5Activity.endPoseTime)
                {
                    Game5Activity.repCompleted = 1;
                    Game5Activity.startPoseSeen = false;
                    Game5Activity.endPoseSeen = false;
                    ((Game5Activity) context).onRepCompleted();
                }
                else {
                    Game5Activity.repCompleted = 0;
                }
                // Runs for every end-pose frame, counted or not. endPoseSeen is therefore true
                // after this block even when the rep branch cleared it, and endPoseTime keeps
                // moving forward while the pose is held.
                Game5Activity.endPoseSeen = true;
                Game5Activity.endPoseTime = lastFrameMillis;
                // Returning here skips the start-pose test, so one frame never records both poses.
                return;
            }
        }
        // Start pose: hands no wider than the shoulders, elbows at least as wide as the hands, and
        // knees at least shoulder width apart. Pairs must be level within 50 px, with each wrist
        // below its elbow. This test is also reached when hands are more than 100 px apart but the
        // end-pose test failed.
        if(
                handsDistanceX <= shoulderWidth && handsDistanceY < 50 &&
                        elbowsDistanceX >= handsDistanceX && elbowsDistanceY < 50 &&
                        kneesDistanceX >= shoulderWidth && kneesDistanceY < 50 &&
                        leftElbowY < leftHandY &&
                        rightElbowY < rightHandY
        ) {
            // Holding the start pose keeps moving startPoseTime forward, and it stays after the
            // last endPoseTime, so the next end pose still counts.
            Game5Activity.startPoseSeen = true;
            Game5Activity.startPoseTime = lastFrameMillis;
        }
        }



}
