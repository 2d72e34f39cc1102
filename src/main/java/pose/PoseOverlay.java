/*
 * A PoseOverlay is built once per detected pose. The constructor fixes the Paints and picks the
 * per-game overlay from the Context's class. draw() then either hands off to that overlay or draws
 * the labels and skeleton itself, and draws the boundary box last so it sits on top. The skeleton
 * comes from the BONES table: each pair whose two landmarks both exist becomes a line coloured by
 * body side, then every landmark gets a dot. Only x and y of each 3D position are used.
 */
package pose;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.google.mlkit.vision.common.PointF3D;
import com.google.mlkit.vision.pose.Pose;
import com.google.mlkit.vision.pose.PoseLandmark;
import com.syrarex.lifestyle.activity.Game1Activity;
import com.syrarex.lifestyle.activity.Game2Activity;
import com.syrarex.lifestyle.activity.Game3Activity;
import com.syrarex.lifestyle.activity.Game4Activity;
import com.syrarex.lifestyle.activity.Game5Activity;
import com.syrarex.lifestyle.activity.Game6Activity;
import com.syrarex.lifestyle.activity.Game7Activity;
import com.syrarex.lifestyle.activity.Game8Activity;
import com.syrarex.lifestyle.cameraClasses.GraphicOverlay;

import java.util.List;
import java.util.Locale;

/**
 * The graphic PoseDetectorProcessor adds for each detected pose. On a game screen it hands the pose
 * to that game's overlay, which runs the game's rules and calls back into the activity; elsewhere
 * (the live preview screen) it draws the skeleton and the classifier's labels.
 *
 * <p>showLandmarks also draws the skeleton on a game screen, showBoundary draws the box around all
 * landmarks, and showDebug writes each landmark's in-frame likelihood next to it.
 */
public class PoseOverlay extends GraphicOverlay.Graphic {

    /**
     * In pixels; the debug likelihood text sits four radii (32 px) below each dot's centre.
     */
    private static final float DOT_RADIUS = 8.0f;
    private static final float STROKE_WIDTH = 10.0f;
    /**
     * The spacing between stacked label baselines, the same 90 px that PoseOverlayB uses for its
     * labels.
     */
    private static final float LABEL_LINE_HEIGHT = 90.0f;

    /** Pairs of landmark types joined by a line in the skeleton. */
    private static final int[][] BONES = {
            {PoseLandmark.LEFT_SHOULDER, PoseLandmark.RIGHT_SHOULDER},
            {PoseLandmark.LEFT_HIP, PoseLandmark.RIGHT_HIP},
            {PoseLandmark.LEFT_SHOULDER, PoseLandmark.LEFT_ELBOW},
            {PoseLandmark.LEFT_ELBOW, PoseLandmark.LEFT_WRIST},
            {PoseLandmark.LEFT_SHOULDER, PoseLandmark.LEFT_HIP},
            {PoseLandmark.LEFT_HIP, PoseLandmark.LEFT_KNEE},
            {PoseLandmark.LEFT_KNEE, PoseLandmark.LEFT_ANKLE},
            {PoseLandmark.LEFT_WRIST, PoseLandmark.LEFT_THUMB},
            {PoseLandmark.LEFT_WRIST, PoseLandmark.LEFT_PINKY},
            {PoseLandmark.LEFT_WRIST, PoseLandmark.LEFT_INDEX},
            {PoseLandmark.LEFT_INDEX, PoseLandmark.LEFT_PINKY},
            {PoseLandmark.LEFT_ANKLE, PoseLandmark.LEFT_HEEL},
            {PoseLandmark.LEFT_HEEL, PoseLandmark.LEFT_FOOT_INDEX},
            {PoseLandmark.RIGHT_SHOULDER, PoseLandmark.RIGHT_ELBOW},
            {PoseLandmark.RIGHT_ELBOW, PoseLandmark.RIGHT_WRIST},
            {PoseLandmark.RIGHT_SHOULDER, PoseLandmark.RIGHT_HIP},
            {PoseLandmark.RIGHT_HIP, PoseLandmark.RIGHT_KNEE},
            {PoseLandmark.RIGHT_KNEE, PoseLandmark.RIGHT_ANKLE},
            {PoseLandmark.RIGHT_WRIST, PoseLandmark.RIGHT_THUMB},
            {PoseLandmark.RIGHT_WRIST, PoseLandmark.RIGHT_PINKY},
            {PoseLandmark.RIGHT_WRIST, PoseLandmark.RIGHT_INDEX},
            {PoseLandmark.RIGHT_INDEX, PoseLandmark.RIGHT_PINKY},
            {PoseLandmark.RIGHT_ANKLE, PoseLandmark.RIGHT_HEEL},
            {PoseLandmark.RIGHT_HEEL, PoseLandmark.RIGHT_FOOT_INDEX},
    };

    private final Pose pose;
    private final boolean showLandmarks;
    private final boolean showBoundary;
    private final boolean showDebug;
    /**
     * Classifier output lines. drawLabels draws them only when there is no game overlay; otherwise
     * they are passed on to the game overlay.
     */
    private final List<String> labels;
    /** The game overlay for the screen the processor runs on, or null outside the games. */
    private final GraphicOverlay.Graphic gameOverlay;

    private final Paint dotPaint;
    private final Paint leftPaint;
    private final Paint rightPaint;
    private final Paint centrePaint;
    private final Paint boxPaint;
    private final Paint textPaint;

    public PoseOverlay(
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
        this.labels = labels;
        // Resolved once here, so this overlay keeps the same game or preview behaviour for its
        // whole life; the flags and labels are passed on unchanged.
        this.gameOverlay = gameOverlayFor(overlay, pose, showLandmarks, showBoundary, showDebug, labels, context);

        dotPaint = new Paint();
        dotPaint.setColor(Color.WHITE);
        dotPaint.setStyle(Paint.Style.FILL);

        // Bones wholly on the left are green, wholly on the right yellow, and cross-body bones
        // such as the shoulder and hip lines are white.
        leftPaint = strokePaint(Color.GREEN);
        rightPaint = strokePaint(Color.YELLOW);
        centrePaint = strokePaint(Color.WHITE);

        // strokePaint keeps the default FILL style, which would fill the whole rectangle, so this
        // paint is switched to STROKE to draw only an outline.
        boxPaint = strokePaint(Color.CYAN);
        boxPaint.setStyle(Paint.Style.STROKE);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(60.0f);
        textPaint.setShadowLayer(5.0f, 0f, 0f, Color.BLACK);
    }

    /** Picks the game overlay by the activity the processor was created with. */
    private static GraphicOverlay.Graphic gameOverlayFor(
            GraphicOverlay overlay, Pose pose, boolean a, boolean b, boolean c, List<String> labels,
            Context context) {
        // instanceof needs the activity itself as the Context. Any other Context, including a
        // wrapper around a game activity, matches none of these and falls through to the preview
        // drawing.
        if (context instanceof Game1Activity) {
            return new PoseOverlayB(overlay, pose, a, b, c, labels, context);
        } else if (context instanceof Game2Activity) {
            return new MainOverlay(overlay, pose, a, b, c, labels, context);
        } else if (context instanceof Game3Activity) {
            return new Game3Overlay(overlay, pose, a, b, c, labels, context);
        } else if (context instanceof Game4Activity) {
            return new Game4Overlay(overlay, pose, a, b, c, labels, context);
        } else if (context instanceof Game5Activity) {
            return new Game5Overlay(overlay, pose, a, b, c, labels, context);
        } else if (context instanceof Game6Activity) {
            return new Game6Overlay(overlay, pose, a, b, c, labels, context);
        } else if (context instanceof Game7Activity) {
            return new Game7Overlay(overlay, pose, a, b, c, labels, context);
        } else if (context instanceof Game8Activity) {
            return new Game8Overlay(overlay, pose, a, b, c, labels, context);
        }
        return null;
    }

    /**
     * Sets only colour and width; drawLine strokes whatever the style is, so the bone paints need
     * no STROKE.
     */
    private static Paint strokePaint(int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStrokeWidth(STROKE_WIDTH);
        return paint;
    }

    @Override
    public void draw(Canvas canvas) {
        // On a game screen the game overlay draws first, so the optional skeleton is laid over its
        // graphics.
        if (gameOverlay != null) {
            // The game overlay draws its own labels.
            gameOverlay.draw(canvas);
            if (showLandmarks) {
                drawSkeleton(canvas);
            }
        } else {
            // On the preview screen, labels and skeleton are drawn whatever showLandmarks says.
            drawLabels(canvas);
            drawSkeleton(canvas);
        }
        // Drawn after everything else in both modes, so the box is on top.
        if (showBoundary) {
            drawBoundary(canvas);
        }
    }

    private void drawLabels(Canvas canvas) {
        // Labels stack upward from the bottom, 90 px apart, with the last label lowest.
        for (int i = 0; i < labels.size(); i++) {
            // For example, three labels on a 1000 px canvas give baselines at 730, 820 and 910.
            float y = canvas.getHeight() - LABEL_LINE_HEIGHT * (labels.size() - i);
            canvas.drawText(labels.get(i), 30.0f, y, textPaint);
        }
    }

    private void drawSkeleton(Canvas canvas) {
        List<PoseLandmark> landmarks = pose.getAllPoseLandmarks();
        // An empty list means ML Kit found no person in the frame, so nothing is drawn.
        if (landmarks.isEmpty()) {
            return;
        }
        for (int[] bone : BONES) {
            PoseLandmark start = pose.getPoseLandmark(bone[0]);
            PoseLandmark end = pose.getPoseLandmark(bone[1]);
            // A bone is skipped when either end is absent, rather than drawn to a missing point.
            if (start == null || end == null) {
                continue;
            }
            // For example, LEFT_SHOULDER (11) with RIGHT_SHOULDER (12) is neither all-left nor
            // all-right, so it is white; LEFT_ELBOW (13) with LEFT_WRIST (15) is green.
            Paint paint = isLeft(bone[0]) && isLeft(bone[1]) ? leftPaint
                    : isRight(bone[0]) && isRight(bone[1]) ? rightPaint : centrePaint;
            PointF3D a = start.getPosition3D();
            PointF3D b = end.getPosition3D();
            canvas.drawLine(translateX(a.getX()), translateY(a.getY()),
                    translateX(b.getX()), translateY(b.getY()), paint);
        }
        // The dots are drawn after all the bones, so they cover the line ends.
        for (PoseLandmark landmark : landmarks) {
            PointF3D point = landmark.getPosition3D();
            float x = translateX(point.getX());
            float y = translateY(point.getY());
            canvas.drawCircle(x, y, DOT_RADIUS, dotPaint);
            if (showDebug) {
                // Locale.US keeps a dot as the decimal mark on every device; a likelihood of 0.876
                // prints as "0.88".
                canvas.drawText(String.format(Locale.US, "%.2f", landmark.getInFrameLikelihood()),
                        x, y + DOT_RADIUS * 4, textPaint);
            }
        }
    }

    private void drawBoundary(Canvas canvas) {
        List<PoseLandmark> landmarks = pose.getAllPoseLandmarks();
        if (landmarks.isEmpty()) {
            return;
        }
        // The box starts as a zero-size rectangle at the first landmark, and union grows it to
        // take in each later one.
        RectF box = null;
        for (PoseLandmark landmark : landmarks) {
            float x = translateX(landmark.getPosition3D().getX());
            float y = translateY(landmark.getPosition3D().getY());
            if (box == null) {
                box = new RectF(x, y, x, y);
            } else {
                box.union(x, y);
            }
        }
        canvas.drawRect(box, boxPaint);
    }

    /** Left-side landmark types have odd numbers from the eyes down (1-3, 7, 9, 11, ...). */
    private static boolean isLeft(int type) {
        // NOSE is 0, which the test type <= 3 would otherwise admit. For example, 2 (LEFT_EYE) and
        // 23 (LEFT_HIP) count as left, and 24 does not.
        return type != PoseLandmark.NOSE && (type <= 3 || (type >= 7 && type % 2 == 1));
    }

    private static boolean isRight(int type) {
        // Mirrors isLeft: the right-eye points 4 to 6, then even types from 8 (right ear) on, such
        // as 12 (RIGHT_SHOULDER) and 28 (RIGHT_ANKLE).
        return type != PoseLandmark.NOSE && ((type >= 4 && type <= 6) || (type >= 8 && type % 2 == 0));
    }
}
