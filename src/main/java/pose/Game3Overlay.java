/*
 * Runs one frame of a knee-hit ball game on top of the camera preview. Each draw call prints the
 * classifier labels and places or re-places a ball whose state lives in static fields of
 * Game3Activity. It hands that position to the activity through moveBall, then tests 200x200 boxes
 * around both knees against the ball's box. A hit sets Game3Activity.ballHit and calls onBallHit,
 * and the next draw reads that flag and moves the ball. The context passed in must be a
 * Game3Activity, or the casts throw ClassCastException.
 */
package pose;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;

import com.syrarex.lifestyle.activity.Game3Activity;
import com.syrarex.lifestyle.cameraClasses.GraphicOverlay;

import java.util.Calendar;
import java.util.List;
import java.util.Random;

import com.google.mlkit.vision.common.PointF3D;

import com.google.mlkit.vision.pose.Pose;
import com.google.mlkit.vision.pose.PoseLandmark;

public class Game3Overlay extends GraphicOverlay.Graphic {

    private final Pose pose;
    private final boolean showLandmarks;
    private final boolean showBoundary;
    private final boolean showDebug;
    private final List<String> labels;


    private final Paint textPaint;
    private final Paint yellowFillPaint;
    private final Paint whiteStrokePaint;
    private final Paint yellowStrokePaint;
    private final Paint greenStrokePaint;

    /**
     * Calendar.getInstance() fixes the time when this graphic is built, and getTimeInMillis()
     * returns that same instant on every later call. Each frame's timing is therefore the
     * construction time of its graphic.
     */
    Calendar calendar = Calendar.getInstance();
    private float minX = Float.MAX_VALUE;
    private float minY = Float.MIN_VALUE;
    private long lastFrameMillis;

    private Context context;

    Game3Overlay(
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

        greenStrokePaint = new Paint();
        greenStrokePaint.setStrokeWidth(10.0f);
        greenStrokePaint.setColor(Color.GREEN);

        yellowStrokePaint = new Paint();
        yellowStrokePaint.setStrokeWidth(10.0f);
        yellowStrokePaint.setColor(Color.YELLOW);


    }

    @Override
    public void draw(Canvas canvas) {


        // An empty list means no body was found, so nothing is drawn and the shared game state is
        // left as it was.
        List<PoseLandmark> landmarks = pose.getAllPoseLandmarks();
        if (landmarks.isEmpty()) {
            return;
        }

        for(int i = 0; i < labels.size(); i++)
        {
            // Labels stack upward from the bottom, 90 px apart, with the last one 90 px above the
            // edge. For 2 labels on a 1920 px canvas, y is 1740 and then 1830.
            float y = canvas.getHeight() - 90.0f * (labels.size() - i);
            canvas.drawText(labels.get(i),30.0f,y,textPaint);
        }





        // Indices 0, 25 and 26 match ML Kit's PoseLandmark.NOSE, LEFT_KNEE and RIGHT_KNEE
        // constants.
        PoseLandmark nose = pose.getPoseLandmark(0);
        PoseLandmark leftKnee = pose.getPoseLandmark(25);
        PoseLandmark rightKnee = pose.getPoseLandmark(26);

        // Sizes come from the display metrics, not the canvas, so ball placement works in
        // whole-screen pixels.
        int viewportWidth = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        int viewportHeight = getApplicationContext().getResources().getDisplayMetrics().heightPixels;

        int x = (viewportWidth / 2);
        int y = (viewportHeight / 2);
        int r = (viewportWidth / 3);

        lastFrameMillis = calendar.getTimeInMillis();

        Random rand = new Random();



        // Nose height in view coordinates, used below to put a moved ball 300 px lower than the
        // nose.
        float ny = translateY(nose.getPosition3D().getY());

        // First frame: place the ball near the centre of the screen
        if (Game3Activity.ballPlaced == 0) {
            // Placed only while ballPlaced is 0. On a 1080x1920 screen the ball starts at (340,
            // 860), which is 200 px left of and 100 px above the centre.
            Game3Activity.ballPlaced = 1;
            Game3Activity.ballX = x - 200;
            Game3Activity.ballY = y - 100;
        }



        // Move the ball after a hit or when it has stayed for 3 seconds
        if (Game3Activity.ballHit == 1 || lastFrameMillis > Game3Activity.lastBallMoveTime + 3000) {
            // Clearing the flag here stops a single hit from moving the ball again on every
            // following frame.
            Game3Activity.ballHit = 0;
            // x is drawn from 0 to width-1, and values above width-100 are pulled back 100 px. For
            // example, 1000 on a 1080 px screen becomes 900.
            int width = rand.nextInt(viewportWidth);
            if (width > viewportWidth - 100)  width -= 100;
            Game3Activity.ballX = width;

            Game3Activity.ballY = (int) (ny) + 300;

            Game3Activity.lastBallMoveTime = calendar.getTimeInMillis();
        }

        ((Game3Activity) context).moveBall(Game3Activity.ballX, Game3Activity.ballY);



        // The ball's hit box is a 300x300 square starting 50 px right of and below (ballX, ballY).
        Rect ball = new Rect(Game3Activity.ballX + 50, Game3Activity.ballY + 50, Game3Activity.ballX + 350, Game3Activity.ballY + 350);


        PointF3D leftKneePosition = leftKnee.getPosition3D();
        // Each knee gets a 200x200 box centred on its view position.
        int x1 = (int) translateX(leftKneePosition.getX()) - 100;
        int y1 = (int) translateY(leftKneePosition.getY()) - 100;
        int x2 = (int) translateX(leftKneePosition.getX()) + 100;
        int y2 = (int) translateY(leftKneePosition.getY()) + 100;

        Rect leftKneeRect = new Rect(x1, y1, x2,y2);


        PointF3D rightKneePosition = rightKnee.getPosition3D();
        int x3 = (int) translateX(rightKneePosition.getX()) - 100;
        int y3 = (int) translateY(rightKneePosition.getY()) - 100;
        int x4 = (int) translateX(rightKneePosition.getX()) + 100;
        int y4 = (int) translateY(rightKneePosition.getY()) + 100;

        Rect rightKneeRect = new Rect(x3, y3, x4,y4);


        // Both boxes are tested against the ball as placed this frame. A hit here only moves the
        // ball on the next draw, when ballHit is read.
        boolean hitLeft = intersects(leftKneeRect, ball);
        boolean hitRight = intersects(rightKneeRect, ball);

        if (hitLeft || hitRight){
            Game3Activity.ballHit = 1;
            ((Game3Activity) context).onBallHit();
        }


    }

    /**
     * Overlap is the span between the larger left/top and the smaller right/bottom. A span of
     * exactly zero still returns true, so a box ending at x=200 and one starting at x=200 count as
     * touching.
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
