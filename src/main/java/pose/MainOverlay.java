/*
 * The draw method first stacks the classifier text lines at the bottom of the canvas. It then
 * builds one thin box per side from wrist and fingertip landmarks and tests each against a fixed
 * rectangle around the screen centre. Each box's overlap from the previous frame is kept in two
 * static flags of MainActivity, and the time of the last count in MainActivity.lastSyncTime, so
 * this state outlives each per-frame overlay. A count goes to the Context, which must be a
 * Game2Activity because draw casts it there.
 */
package pose;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.syrarex.lifestyle.activity.Game2Activity;
import com.syrarex.lifestyle.activity.MainActivity;
import com.syrarex.lifestyle.cameraClasses.GraphicOverlay;

import java.util.Calendar;
import java.util.List;

import com.google.mlkit.vision.common.PointF3D;

import com.google.mlkit.vision.pose.Pose;
import com.google.mlkit.vision.pose.PoseLandmark;

/**
 * Overlay of the warm-up game (Game2Activity): counts each time one of two tracked hand boxes enters
 * the target zone in the screen centre.
 */
public class MainOverlay extends GraphicOverlay.Graphic {

    private final Paint textPaint;
    private final Paint goodPaint;
    private final Paint linePaint;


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
     * Fixed at construction; lastTime below is that instant, not the time draw runs.
     */
    Calendar calendar = Calendar.getInstance();
    private long lastTime;
    /**
     * Cast to Game2Activity when a count happens; any other Context type throws
     * ClassCastException.
     */
    private Context context;


    MainOverlay(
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
        if (landmarks.isEmpty()) {
            // Without landmarks nothing is drawn and the previous-frame overlap flags keep their
            // old values.
            return;
        }

        // Draw feedback text line by line, stacked above the bottom edge.
        for (int i = 0; i < labels.size(); i++) {
            float lineHeight = 90.0f;
            float bottom = canvas.getHeight() - (labels.size() - i) * lineHeight;
            canvas.drawText(labels.get(i), 30.0f, bottom, textPaint);
        }

        // Every landmark is fetched; only four of them are used below.
        pose.getPoseLandmark(0);
        pose.getPoseLandmark(1);
        pose.getPoseLandmark(2);
        pose.getPoseLandmark(3);
        pose.getPoseLandmark(4);
        pose.getPoseLandmark(5);
        pose.getPoseLandmark(6);
        pose.getPoseLandmark(7);
        pose.getPoseLandmark(8);
        pose.getPoseLandmark(9);
        pose.getPoseLandmark(10);
        pose.getPoseLandmark(11);
        pose.getPoseLandmark(12);
        pose.getPoseLandmark(13);
        pose.getPoseLandmark(14);
        PoseLandmark rightWrist = pose.getPoseLandmark(15);
        // By ML Kit numbering, 15 and 16 are LEFT_WRIST and RIGHT_WRIST.
        PoseLandmark leftWrist = pose.getPoseLandmark(16);
        pose.getPoseLandmark(23);
        pose.getPoseLandmark(24);
        pose.getPoseLandmark(25);
        pose.getPoseLandmark(26);
        pose.getPoseLandmark(27);
        pose.getPoseLandmark(28);
        pose.getPoseLandmark(17);
        pose.getPoseLandmark(18);
        PoseLandmark rightHip = pose.getPoseLandmark(19);
        // 19 and 20 are LEFT_INDEX and RIGHT_INDEX, so each box below spans from a wrist to the
        // index fingertip on the same side.
        PoseLandmark leftHip = pose.getPoseLandmark(20);
        pose.getPoseLandmark(21);
        pose.getPoseLandmark(22);
        pose.getPoseLandmark(29);
        pose.getPoseLandmark(30);
        pose.getPoseLandmark(31);
        pose.getPoseLandmark(32);

        // Sizes come from the display metrics, not the canvas. On a 1080 x 2400 display the target
        // zone below is left 464, top 840, right 615, bottom 1680.
        int screenWidth = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getApplicationContext().getResources().getDisplayMetrics().heightPixels;
        int centerX = getApplicationContext().getResources().getDisplayMetrics().widthPixels / 2;
        int centerY = getApplicationContext().getResources().getDisplayMetrics().heightPixels / 2;
        
        PointF3D leftHandPosition = leftWrist.getPosition3D();
        PointF3D rightHipPosition = rightHip.getPosition3D();
        PointF3D rightHandPosition = rightWrist.getPosition3D();
        PointF3D leftHipPosition = leftHip.getPosition3D();

        // Target zone around the centre of the screen
        Rect rightRuler = new Rect((int)(0.86 * centerX), (int)(0.7 * centerY), (int)(centerX * 1.14), (int)(centerY * 1.4));

        // Each box runs in x from the wrist to the fingertip, and in y from the wrist to 50 px
        // above it, so bottom is less than top. The overlaps check still measures it as 50 px tall
        // starting at the wrist's y.
        Rect leftHand = new Rect((int)translateX(rightHandPosition.getX()), (int)translateY(rightHandPosition.getY()), (int)translateX(rightHipPosition.getX()), (int)translateY(rightHandPosition.getY()) -50);
        Rect rightHand = new Rect((int)translateX(leftHandPosition.getX()), (int)translateY(leftHandPosition.getY()), (int)translateX(leftHipPosition.getX()), (int)translateY(leftHandPosition.getY()) -50);

        lastTime = calendar.getTimeInMillis();

        boolean rightHandIntersected = overlaps(leftHand, rightRuler);
        boolean leftHandIntersected = overlaps(rightHand, rightRuler);

        // These statics hold each box's overlap from the previous frame. They are overwritten at
        // the end of draw, so a count fires only on the frame a box goes from outside to inside
        // the zone.
        boolean rightHandState = MainActivity.isDayChanged;
        boolean leftHandState = MainActivity.isSessionActive;

        if ((rightHandIntersected && !rightHandState) || (leftHandIntersected && !leftHandState)) {
            // The time must be strictly later than the previous count. Two entries stamped with
            // the same millisecond give one count, and two boxes entering on the same frame also
            // count once.
            if (lastTime>MainActivity.lastSyncTime + 0) {
                MainActivity.lastSyncTime = calendar.getTimeInMillis();
                ((Game2Activity)context).countCalorie();
            }
        }

        // Stored after the check so that the next frame compares against this one. Moving these
        // lines above the check would stop all counting.
        MainActivity.isDayChanged = rightHandIntersected;
        MainActivity.isSessionActive = leftHandIntersected;

    }

    /**
     * Each Rect is treated as starting at its left and top and extending by its absolute width and
     * height. Rect(500, 900, 480, 850) is therefore tested as x 500 to 520 and y 900 to 950.
     */
    boolean overlaps(Rect rose, Rect lotus) {

        // Get box A's coordinates and dimensions
        int aLeft = (int) rose.left;
        int aTop = (int) rose.top;
        int aWidth = Math.abs(rose.right - aLeft);
        int aHeight = Math.abs(rose.bottom - rose.top);

        // Get box B's coordinates and dimensions
        int bLeft = (int) lotus.left;
        int bTop = (int) lotus.top;
        int bWidth = Math.abs(lotus.right - bLeft);
        int bHeight = Math.abs(lotus.bottom - lotus.top);

        // Find the overlapping region's coordinates and dimensions
        int x = Math.max(aLeft, bLeft);
        int y = Math.max(aTop, bTop);
        int width = Math.min(aLeft + aWidth, bLeft + bWidth) - x;
        int height = Math.min(aTop + aHeight, bTop + bHeight) - y;

        // Return true if there is an overlapping region
        return (width >= 0 && height >= 0);
    }


}
