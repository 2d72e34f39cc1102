/*
 * Runs one frame of a jump-and-reach game over the camera preview. Each draw call prints the
 * classifier labels and decides from knee height whether the player is in a jump. It places or
 * re-places a ball whose state lives in static fields of Game4Activity, passes the position to
 * setBallPosition, and tests 200x200 boxes around both wrists against the ball. A rep is counted
 * through countRep only when a wrist touches the ball during a jump. Knee samples, ball position,
 * hit flag and timers all persist in the activity between graphics, and the context must be a
 * Game4Activity.
 */
package pose;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;

import com.syrarex.lifestyle.activity.Game4Activity;
import com.syrarex.lifestyle.cameraClasses.GraphicOverlay;

import java.util.Calendar;
import java.util.List;
import java.util.Random;

import com.google.mlkit.vision.common.PointF3D;

import com.google.mlkit.vision.pose.Pose;
import com.google.mlkit.vision.pose.PoseLandmark;

public class Game4Overlay extends GraphicOverlay.Graphic {

    private final Pose pose;
    private final boolean showLandmarks;
    private final boolean showBoundary;
    private final boolean showDebug;
    private final List<String> labels;


    private final Paint textPaint;
    private final Paint yellowFillPaint;
    private final Paint whiteStrokePaint;
    private final Paint yellowStrokePaint;
    private final Paint wideRedPaint;
    private final Paint greenStrokePaint;

    /**
     * Calendar.getInstance() captures the moment this graphic is built, so every getTimeInMillis()
     * call below returns that construction time.
     */
    Calendar calendar = Calendar.getInstance();
    private float minX = Float.MAX_VALUE;
    private float minY = Float.MIN_VALUE;
    private long lastFrameMillis;

    private Context context;

    Game4Overlay(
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

        wideRedPaint = new Paint();
        wideRedPaint.setStrokeWidth(100.0f);
        wideRedPaint.setColor(Color.RED);
        wideRedPaint.setTextSize(30.0f);
        wideRedPaint.setStyle(Style.FILL_AND_STROKE);

        greenStrokePaint = new Paint();
        greenStrokePaint.setStrokeWidth(10.0f);
        greenStrokePaint.setColor(Color.GREEN);

        yellowStrokePaint = new Paint();
        yellowStrokePaint.setStrokeWidth(10.0f);
        yellowStrokePaint.setColor(Color.YELLOW);


    }

    @Override
    public void draw(Canvas canvas) {


        // With no landmarks the frame is skipped entirely, leaving the jump sample, ball and hit
        // flag unchanged.
        List<PoseLandmark> landmarks = pose.getAllPoseLandmarks();
        if (landmarks.isEmpty()) {
            return;
        }

        for(int i = 0; i < labels.size(); i++)
        {
            // Labels stack upward 90 px apart from the bottom edge. With 3 labels on a 1920 px
            // canvas they land at 1650, 1740 and 1830.
            float y = canvas.getHeight() - 90.0f * (labels.size() - i);
            canvas.drawText(labels.get(i),30.0f,y,textPaint);
        }





        // Indices 15, 16, 25 and 26 match ML Kit's LEFT_WRIST, RIGHT_WRIST, LEFT_KNEE and
        // RIGHT_KNEE constants.
        PoseLandmark leftWrist = pose.getPoseLandmark(15);
        PoseLandmark rightWrist = pose.getPoseLandmark(16);
        PoseLandmark leftKnee = pose.getPoseLandmark(25);
        PoseLandmark rightKnee = pose.getPoseLandmark(26);

        int viewportWidth = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        int viewportHeight = getApplicationContext().getResources().getDisplayMetrics().heightPixels;

        int x = (viewportWidth / 2);
        int y = (viewportHeight / 2);
        int r = (viewportWidth / 3);

        lastFrameMillis = calendar.getTimeInMillis();

        Random rand = new Random();

        PointF3D leftKneePosition = leftKnee.getPosition3D();
        PointF3D rightKneePosition = rightKnee.getPosition3D();

        // View y grows downward, so a smaller value means a higher knee. With a stored sample of
        // 900, a knee at 820 gives 820+70=890 < 900, and if both knees pass, notJumping becomes 0.
        int yLeftKnee = (int) translateY(leftKneePosition.getY());
        int yRightKnee = (int) translateY(rightKneePosition.getY());


        // 0 while both knees are more than 70px above their last sampled height
        if (yLeftKnee + 70 < Game4Activity.lastLeftKneeY && yRightKnee + 70 < Game4Activity.lastRightKneeY) Game4Activity.notJumping = 0;
        else Game4Activity.notJumping = 1;


        // Knee heights are resampled only after more than 400 ms, and only after the jump test
        // above. The test therefore compares against a height taken up to that long before, not
        // against this frame.
        if (lastFrameMillis > Game4Activity.lastKneeSampleTime + 400) {
            Game4Activity.lastLeftKneeY = yLeftKnee;
            Game4Activity.lastRightKneeY = yRightKnee;
            Game4Activity.lastKneeSampleTime = calendar.getTimeInMillis();

        }




        // Placed only while ballPlaced is 0, horizontally centred and 300 px from the top.
        if (Game4Activity.ballPlaced == 0) {
            Game4Activity.ballPlaced = 1;
            Game4Activity.ballX = x;
            Game4Activity.ballY = 300;
        }



        // Move the ball after a hit or when it has stayed for 4 seconds
        if (Game4Activity.ballHit == 1 || lastFrameMillis > Game4Activity.lastBallMoveTime + 4000) {
            // x is random from 0 to width-1, and values past width-100 are pulled back 100 px. For
            // example, 1050 on a 1080 px screen becomes 950.
            int width = rand.nextInt(viewportWidth);
            if (width > viewportWidth - 100)  width -= 100;
            Game4Activity.ballX = width;

            // Height is 300, 250 or 200 px, from nextInt(3) giving 0, 1 or 2.
            Game4Activity.ballY = 300 -((rand.nextInt(3)) * 50);

            // ballHit is not cleared here. It is rewritten below from this frame's hit test, so it
            // stays 1 only while a wrist still touches the moved ball.
            Game4Activity.lastBallMoveTime = calendar.getTimeInMillis();
        }

        ((Game4Activity) context).setBallPosition(Game4Activity.ballX, Game4Activity.ballY);



        // The ball's hit box is a 250x250 square starting 50 px right of and below (ballX, ballY).
        Rect ball = new Rect(Game4Activity.ballX + 50, Game4Activity.ballY + 50, Game4Activity.ballX + 300, Game4Activity.ballY + 300);


        PointF3D leftHandPosition = leftWrist.getPosition3D();
        // Each wrist gets a 200x200 box centred on its view position.
        int x1 = (int) translateX(leftHandPosition.getX()) - 100;
        int y1 = (int) translateY(leftHandPosition.getY()) - 100;
        int x2 = (int) translateX(leftHandPosition.getX()) + 100;
        int y2 = (int) translateY(leftHandPosition.getY()) + 100;

        Rect leftHand = new Rect(x1, y1, x2,y2);

        PointF3D rightHandPosition = rightWrist.getPosition3D();
        int x3 = (int) translateX(rightHandPosition.getX()) - 100;
        int y3 = (int) translateY(rightHandPosition.getY()) - 100;
        int x4 = (int) translateX(rightHandPosition.getX()) + 100;
        int y4 = (int) translateY(rightHandPosition.getY()) + 100;

        Rect rightHand = new Rect(x3, y3, x4,y4);


        boolean hitLeft = intersects(leftHand, ball);
        boolean hitRight = intersects(rightHand, ball);


        // ballHit is written every frame, so a hit seen here makes the next draw move the ball.
        if (hitLeft || hitRight){
            Game4Activity.ballHit = 1;

        } else {
            Game4Activity.ballHit = 0;
        }

        // A hit only counts while jumping
        if (Game4Activity.ballHit == 1 && Game4Activity.notJumping == 0){
            ((Game4Activity) context).countRep();
        }


    }

    /**
     * Overlap is the span between the larger left/top and the smaller right/bottom. A span of zero
     * still returns true, so boxes that only share an edge count as a hit.
     */
    boolean intersects( Rect thisRect, Rect otherRect ) {
        int x1 = thisRect.left;
        int y1 = thisRect.top;
        int w1 = Math.abs(thisRect.right - x1);
        int h1 = Math.abs(thisRect.bottom - y1);

        int x2 = otherRect.left;
        int y2 = otherRect.top;
        int w2 = Math.abs(otherRect.right - x2);
        int h2 = Math.abs(otherRect.bottom - y2);

        int width = 0;
        int height = 0;

        int maxX = Math.max(x1,x2);
        int maxY = Math.max(y1,y2);
        int minX = Math.min(x1 + w1 , x2 + w2);
        int minY = Math.min(y1 + h1,y2 + h2);

        width = minX - maxX;
        height = minY - maxY;

        if (width >= 0 & height >= 0) return true;

        return false;
    }
}
