/*
 * Draws a bottom navigation bar whose filled background has a rounded notch that dips down at the
 * horizontal center. onSizeChanged rebuilds the notch outline into a Path from the view's center,
 * a fixed curveOffset and fixed pixel sizes. onDraw fills that path after the superclass has
 * drawn, and before the child menu items are drawn on top of it. Until the first size change the
 * path is empty, so nothing is filled.
 */
package com.syrarex.lifestyle.classes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;

import com.syrarex.lifestyle.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class CurvedBottomNavigationView extends BottomNavigationView {

    /**
     * Fixed pixel amount: a third of it widens the notch on each side, and it also shifts the
     * inner control points.
     */
    private final int curveOffset = 100;
    private int viewWidth, viewHeight;

    private Path path;

    private Paint paint;

    //region Path Coordinates
    private Point leftAnchor = new Point();
    /**
     * Lowest point of the notch, at the horizontal center and 125 px below the top edge.
     */
    private Point peakPoint = new Point();
    private Point leftControlStart = new Point();
    private Point leftControlEnd = new Point();
    private Point centerPoint = new Point();
    private Point rightAnchor = new Point();
    private Point rightControlStart = new Point();
    private Point rightControlEnd = new Point();
    //endregion

    public CurvedBottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize();
    }

    private void initialize() {
        path = new Path();

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Fill color for the whole shape, including the notch.
        paint.setColor(getContext().getResources().getColor(R.color.purple_200));

        // The transparent background keeps the view's own background from covering the notch cut
        // out of the path.
        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewWidth = getWidth();
        viewHeight = getHeight();

        // For a 1080 px wide view the center is 540 and curveOffset / 3 is 33 by integer division.
        // That gives a left anchor at x 307, a peak at (540, 125) and a right anchor at x 773.
        leftAnchor.set((viewWidth / 2) - 200 - (curveOffset / 3), 0);
        peakPoint.set((viewWidth / 2), 125);
        // centerPoint is now the same object as peakPoint, so the right curve starts exactly at
        // the peak.
        centerPoint = peakPoint;
        rightAnchor.set((viewWidth / 2) + 200 + (curveOffset / 3), 0);

        // With width 1080 this gives control points (432, 0) and (440, 125), so the curve leaves
        // the top edge flat and reaches the peak flat.
        leftControlStart.set(leftAnchor.x + curveOffset + (curveOffset / 4), leftAnchor.y);
        leftControlEnd.set(peakPoint.x - 200 + curveOffset, peakPoint.y);

        rightControlStart.set(centerPoint.x + 200 - curveOffset, centerPoint.y);
        // With width 1080 this gives (640, 125) and (648, 0), roughly mirroring the left curve.
        rightControlEnd.set(rightAnchor.x - 125, rightAnchor.y);

        // onSizeChanged can run more than once, and without reset each new outline would be
        // appended to the old one.
        path.reset();
        path.moveTo(0f, 0f);
        path.lineTo(leftAnchor.x, leftAnchor.y);
        path.cubicTo(leftControlStart.x, leftControlStart.y, leftControlEnd.x, leftControlEnd.y, peakPoint.x, peakPoint.y);
        path.cubicTo(rightControlStart.x, rightControlStart.y, rightControlEnd.x, rightControlEnd.y, rightAnchor.x, rightAnchor.y);
        path.lineTo(viewWidth, 0f);

        // Down the right edge and across the bottom, so the whole bar below the notched top edge
        // is filled.
        path.lineTo(viewWidth, viewHeight);
        path.lineTo(0f, viewHeight);
        path.close();
    }
}
