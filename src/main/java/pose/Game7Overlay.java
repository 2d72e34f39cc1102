package pose;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.syrarex.lifestyle.activity.Game7Activity;
import com.syrarex.lifestyle.cameraClasses.GraphicOverlay;

import java.util.Calendar;
import java.util.List;
import java.util.Random;

import com.google.mlkit.vision.common.PointF3D;

import com.google.mlkit.vision.pose.Pose;
import com.google.mlkit.vision.pose.PoseLandmark;

/** Moves the bird of {@link Game7Activity} with one landmark and checks it against two bars. */
public class Game7Overlay extends GraphicOverlay.Graphic {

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

    Calendar calendar = Calendar.getInstance();
    private long lastTime;
    private Context context;


    Game7Overlay(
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
        if (landmarks.isEmpty()) {
            return;
        }

        // Draw feedback text line by line, stacked above the bottom edge.
        for (int i = 0; i < labels.size(); i++) {
            float lineHeight = 90.0f;
            float bottom = canvas.getHeight() - (labels.size() - i) * lineHeight;
            canvas.drawText(labels.get(i), 30.0f, bottom, textPaint);
        }

        PoseLandmark rightElbow = pose.getPoseLandmark(PoseLandmark.RIGHT_ELBOW);

        int screenWidth = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getApplicationContext().getResources().getDisplayMetrics().heightPixels;
        int centerX = screenWidth / 2;
        int centerY = screenHeight / 2;
        int horizontalCenterScreen = screenWidth/3;

        Random random = new Random();

        // Update the current milliseconds
        lastTime = calendar.getTimeInMillis();

        // Start the bar animation on the first frame
        if (Game7Activity.elapsedCounter == 0) {
            Game7Activity.elapsedCounter = 1;
            ((Game7Activity)context).startBar1Animation(screenWidth, screenHeight);
        }

        // Both bars are 50 px wide and 300 px tall, and slide with their static offsets. For
        // example, with width 1080 and bar1X -300, bar1 spans x 580-630 and y centerY-200 to
        // centerY+100. bar2 spans y screenHeight-650 to screenHeight-350.
        Rect bar1 = new Rect(screenWidth-200 + (int)Game7Activity.bar1X, centerY - 200, screenWidth-200 +(int)Game7Activity.bar1X + 50 , centerY + 100);
        Rect bar2 = new Rect(screenWidth-200 + (int)Game7Activity.bar2X, screenHeight - 650, screenWidth-200 + (int)Game7Activity.bar2X + 50, screenHeight - 350);

        PointF3D rightElbowPosition = rightElbow.getPosition3D();
        int leftElbowX = (int) translateX(rightElbowPosition.getX());
        int leftElbowY = (int) translateY(rightElbowPosition.getY());

        // The bird box is 100 x 100 around the landmark, and moveBird receives its top-left
        // corner.
        Rect bird = new Rect(leftElbowX - 50, leftElbowY - 50, leftElbowX + 50, leftElbowY + 50);
        ((Game7Activity)context).moveBird(leftElbowX - 50, leftElbowY - 50);


        lastTime = calendar.getTimeInMillis();

        boolean firstBarIntersected = overlaps(bird, bar1);
        boolean secondBarIntersected = overlaps(bird, bar2);

        boolean firstBarState = Game7Activity.moving1;
        boolean secondBarState = Game7Activity.moving2;

        // A count happens only on the frame the bird starts overlapping a moving bar. bar1Overlapped and
        // bar2Overlapped hold the previous frame's overlap for bar1 and bar2, so a long overlap counts
        // once.
        if ((firstBarIntersected && firstBarState && !Game7Activity.bar1Overlapped) ||
                (secondBarIntersected && secondBarState && !Game7Activity.bar2Overlapped)) {
            // The comparison is strict, so a second count cannot use the same millisecond value as
            // the stored timestamp.
            if (lastTime>Game7Activity.lastTimestamp + 0) {
                Game7Activity.lastTimestamp = calendar.getTimeInMillis();
                ((Game7Activity)context).countWorm();
            }
        }

        // These flags must be stored after the check above. Storing them earlier would make every
        // overlap look old and block all counts.
        Game7Activity.bar1Overlapped = firstBarIntersected;
        Game7Activity.bar2Overlapped = secondBarIntersected;

    }

    /**
     * Returns true when the boxes overlap or only touch, because a zero-width or zero-height
     * overlap passes the >= test. For example, a = (0,0,100,100) and b = (50,80,200,300) give an
     * overlap 50 wide and 20 tall, so true. a.right = 100 with b.left = 100 gives width 0, also
     * true.
     */
    boolean overlaps(Rect rose, Rect lotus) {

        // Get box A's coordinates and dimensions
        int aLeft = (int) rose.left;
        int aTop = (int) rose.top;
        // Sizes are absolute values, so a Rect with right < left or bottom < top is measured right
        // and down from left/top.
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
