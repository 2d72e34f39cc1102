/*
 * Turns each frame's Pose and classifier text lines into drawing and game input for a
 * Game6Activity. The draw method first stacks the text lines at the bottom of the canvas. It then
 * maps four landmarks to view coordinates with the inherited translateX and translateY and paints
 * a square over each. Finally it forwards the right shoulder's position to the activity's racket,
 * and can fire a ball from the left shoulder's height. The Context given to the constructor must
 * be that activity, because draw casts it.
 */
package pose;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.syrarex.lifestyle.activity.Game6Activity;
import com.syrarex.lifestyle.cameraClasses.GraphicOverlay;

import java.util.Calendar;
import java.util.List;
import java.util.Random;

import com.google.mlkit.vision.common.PointF3D;

import com.google.mlkit.vision.pose.Pose;
import com.google.mlkit.vision.pose.PoseLandmark;

/** Draws boxes around four tracked landmarks and steers {@link Game6Activity}. */
public class Game6Overlay extends GraphicOverlay.Graphic {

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
     * Set once when the overlay is built. A Calendar does not advance on its own, so every
     * getTimeInMillis call in draw returns that construction instant.
     */
    Calendar calendar = Calendar.getInstance();
    private long lastTime;
    /**
     * Must be a Game6Activity: draw casts it on every frame that has landmarks, and any other
     * Context type throws ClassCastException.
     */
    private Context context;


    Game6Overlay(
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
        // No style is set, so the Paint default FILL applies and each landmark box below is drawn
        // as a solid white square.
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
        // With no landmarks, the frame draws nothing, not even the text lines, and the activity
        // gets no racket or shot call.
        if (landmarks.isEmpty()) {
            return;
        }

        // Draw feedback text line by line, stacked above the bottom edge.
        for (int i = 0; i < labels.size(); i++) {
            float lineHeight = 90.0f;
            // Line i gets its baseline (n - i) * 90 px above the canvas bottom. With 3 lines on a
            // 2000 px canvas the baselines are 1730, 1820 and 1910.
            float bottom = canvas.getHeight() - (labels.size() - i) * lineHeight;
            canvas.drawText(labels.get(i), 30.0f, bottom, textPaint);
        }

        PoseLandmark leftShoulder = pose.getPoseLandmark(11);
        PoseLandmark rightShoulder = pose.getPoseLandmark(12);
        // In ML Kit's numbering 19 and 20 are LEFT_INDEX and RIGHT_INDEX, the index fingertips, so
        // the two boxes named for wrists follow those points.
        PoseLandmark leftWrist = pose.getPoseLandmark(19);
        PoseLandmark rightWrist = pose.getPoseLandmark(20);

        // These sizes come from the display metrics, not the canvas; screenHeight is used below to
        // flip the racket's vertical value.
        int screenWidth = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getApplicationContext().getResources().getDisplayMetrics().heightPixels;
        int centerX = screenWidth / 2;
        int centerY = screenHeight / 2;
        int horizontalCenterScreen = screenWidth/3;

        Random random = new Random();

        // Update the current milliseconds
        lastTime = calendar.getTimeInMillis();

        
        PointF3D leftWristPosition = leftWrist.getPosition3D();

        int lwx = (int) translateX(leftWristPosition.getX());
        int lwy = (int) translateY(leftWristPosition.getY());

        // A 100 px square centred on the translated point: a point at (400, 600) gives left 350,
        // top 550, right 450, bottom 650.
        Rect leftWristBoundingBox = new Rect(lwx-50, lwy-50, lwx+50, lwy+50);
        canvas.drawRect(leftWristBoundingBox, boxPaint);


        PointF3D rightWristPosition = rightWrist.getPosition3D();

        int rwx = (int) translateX(rightWristPosition.getX());
        int rwy = (int) translateY(rightWristPosition.getY());

        Rect rightWristBoundingBox = new Rect(rwx-50, rwy-50, rwx+50, rwy+50);
        canvas.drawRect(rightWristBoundingBox, boxPaint);
        
        PointF3D leftShoulderPosition = leftShoulder.getPosition3D();

        int lsx = (int) translateX(leftShoulderPosition.getX());
        int lsy = (int) translateY(leftShoulderPosition.getY());
        
        PointF3D rightShoulderPosition = rightShoulder.getPosition3D();

        int rsx = (int) translateX(rightShoulderPosition.getX());
        int rsy = (int) translateY(rightShoulderPosition.getY());

        Rect leftShoulderBoundingBox = new Rect(lsx-50, lsy-50, lsx+50, lsy+50);
        canvas.drawRect(leftShoulderBoundingBox, boxPaint);

        Rect rightShoulderBoundingBox = new Rect(rsx-50, rsy-50, rsx+50, rsy+50);
        canvas.drawRect(rightShoulderBoundingBox, boxPaint);

        int leftShoulderX = (int) translateX(leftShoulderPosition.getX());
        int leftShoulderY = (int) translateY(leftShoulderPosition.getY());
        int rightShoulderX = (int) translateX(rightShoulderPosition.getX());
        int rightShoulderY = (int) translateY(rightShoulderPosition.getY());
        int leftWristX = (int) translateX(leftWristPosition.getX());
        int leftWristY = (int) translateY(leftWristPosition.getY());
        int rightWristX = (int) translateX(rightWristPosition.getX());
        int rightWristY = (int) translateY(rightWristPosition.getY());

        // The racket call after this line passes the right shoulder shifted 600 px left, with its
        // y flipped against the screen height so that a higher shoulder gives a larger value. A
        // shoulder at (900, 700) on a 2400 px screen gives moveRacket(300, 1700, 0). shootBall
        // then runs on every frame where the left shoulder's y exceeds 200, with no edge check
        // here.
        double angle = Math.atan2((rightWristY - rightShoulderY), (rightWristX - rightShoulderX));
        ((Game6Activity)context).moveRacket(rightShoulderX-600, screenHeight-rightShoulderY, 0f);

        // Shoot once the left shoulder value passes 200.
        if (leftShoulderY>200) ((Game6Activity)context).shootBall();

    }

}
