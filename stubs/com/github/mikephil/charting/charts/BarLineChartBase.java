// Stand-in for MPAndroidChart (com.github.mikephil.charting; not served by the registry), with the
// members the app calls. The charts are plain renderers of the data they are given: BarChart draws
// bars (stacked and side-by-side sets too), LineChart lines with their points, CandleStickChart a
// low-high bar per entry, all on a value grid with the y labels on the left and the x labels from
// the x axis' formatter, limit lines, and the values over the points. When fewer x values are
// visible than the data holds (setVisibleXRangeMaximum) the chart scrolls sideways by dragging.
// A tap highlights the nearest entry, tells the OnChartValueSelectedListener and draws the marker
// there. Zooming, the legend and the description are not drawn.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.Locale;

public abstract class BarLineChartBase<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {
    protected T data;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private IMarker marker;
    private boolean drawMarkers = true;
    private OnChartValueSelectedListener selectionListener;
    private Highlight highlight;
    private String noDataText = "No chart data available.";
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private float visibleXRangeMaximum = Float.NaN;
    private float viewLeftX = Float.NaN;
    private int gridBackgroundColor = Color.TRANSPARENT;
    private boolean drawGridBackground;
    protected float phaseY = 1f;
    private ValueAnimator animator;

    protected final RectF content = new RectF();
    protected final Paint dataPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected float yMin;
    protected float yMax;
    private float xMinFull;
    private float xMaxFull;
    private float visibleRange;
    private final GestureDetector gestures;

    public BarLineChartBase(Context context) {
        this(context, null);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        gridPaint.setStyle(Paint.Style.STROKE);
        highlightPaint.setColor(Color.rgb(160, 160, 160));
        highlightPaint.setStrokeWidth(dp(1f));
        // The right axis starts disabled and is never drawn; in the library it is enabled by
        // default and drawn with its own labels on the right.
        axisRight.setEnabled(false);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (!dragEnabled || content.width() <= 0 || visibleRange >= xMaxFull - xMinFull) {
                    return false;
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                viewLeftX += dx / content.width() * visibleRange;
                clampViewport();
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                selectAt(e.getX());
                return true;
            }
        });
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    public void setData(T data) {
        this.data = data;
        highlight = null;
        viewLeftX = Float.NaN;
        invalidate();
    }

    public T getData() {
        return data;
    }

    /** Forgets the data; the chart shows the no-data text. */
    public void clear() {
        setData(null);
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setNoDataText(String text) {
        noDataText = text == null ? "" : text;
    }

    public void setMarker(IMarker marker) {
        this.marker = marker;
    }

    public IMarker getMarker() {
        return marker;
    }

    public void setDrawMarkers(boolean enabled) {
        drawMarkers = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    /** Zooming is not done by the stand-in; kept for the callers. */
    public void setScaleEnabled(boolean enabled) {
    }

    /** Zooming is not done by the stand-in; kept for the callers. */
    public void setPinchZoom(boolean enabled) {
    }

    /** Zooming is not done by the stand-in; kept for the callers. */
    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setGridBackgroundColor(int color) {
        gridBackgroundColor = color;
    }

    /** At most this many x units are shown at once; the rest is reached by dragging. */
    public void setVisibleXRangeMaximum(float range) {
        visibleXRangeMaximum = range;
        invalidate();
    }

    /** Scrolls so that x is the leftmost visible value. */
    public void moveViewToX(float x) {
        viewLeftX = x - 0.5f;
        invalidate();
    }

    public Highlight[] getHighlighted() {
        return highlight == null ? null : new Highlight[]{highlight};
    }

    public void highlightValues(Highlight[] highs) {
        // Only the first highlight is kept and drawn; the library keeps and draws all of them.
        highlight = highs == null || highs.length == 0 ? null : highs[0];
        invalidate();
    }

    public void highlightValue(Highlight high) {
        highlight = high;
        invalidate();
    }

    public void highlightValue(float x, int dataSetIndex) {
        // No selection listener is called here; the library's highlightValue(x, dataSetIndex)
        // tells the OnChartValueSelectedListener.
        highlightValue(new Highlight(x, dataSetIndex));
    }

    /** Grows the values from the bottom of the chart to their height over the duration. */
    public void animateY(int durationMillis, Easing.EasingFunction easing) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        if (easing != null) {
            animator.setInterpolator(easing);
        }
        animator.addUpdateListener(a -> {
            phaseY = (float) a.getAnimatedValue();
            invalidate();
        });
        phaseY = 0f;
        animator.start();
    }

    public void animateY(int durationMillis) {
        animateY(durationMillis, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null) {
            return super.onTouchEvent(event);
        }
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    // ---- geometry ----

    /** Bars start at zero; lines and candles fit their values. */
    protected boolean startsAtZero() {
        return false;
    }

    /** The y value at which an entry's marker and value text stand. */
    protected float entryTopValue(Entry e) {
        return e.getY();
    }

    protected abstract void drawData(Canvas canvas);

    protected float xToPx(float x) {
        return content.left + (x - viewLeftX) / visibleRange * content.width();
    }

    protected float yToPx(float y) {
        float animated = yBase() + (y - yBase()) * phaseY;
        return content.bottom - (animated - yMin) / (yMax - yMin) * content.height();
    }

    /** The value the animation grows from. */
    protected float yBase() {
        return startsAtZero() ? Math.max(yMin, Math.min(0f, yMax)) : yMin;
    }

    /** Width on screen of one x unit. */
    protected float unitPx() {
        return content.width() / visibleRange;
    }

    private void computeRanges() {
        float dataMin = data.getYMin();
        float dataMax = data.getYMax();
        if (startsAtZero()) {
            dataMin = Math.min(0f, dataMin);
            dataMax = Math.max(0f, dataMax);
        }
        float span = dataMax - dataMin;
        if (span <= 0f) {
            span = Math.abs(dataMax) > 0f ? Math.abs(dataMax) : 1f;
        }
        yMin = axisLeft.isAxisMinCustom() ? axisLeft.getAxisMinimum()
                : (startsAtZero() && dataMin >= 0f ? 0f : dataMin - span * 0.1f);
        yMax = axisLeft.isAxisMaxCustom() ? axisLeft.getAxisMaximum() : dataMax + span * 0.1f;
        for (LimitLine line : axisLeft.getLimitLines()) {
            if (!axisLeft.isAxisMaxCustom()) {
                yMax = Math.max(yMax, line.getLimit() + span * 0.05f);
            }
            if (!axisLeft.isAxisMinCustom()) {
                yMin = Math.min(yMin, line.getLimit() - span * 0.05f);
            }
        }
        if (yMax <= yMin) {
            yMax = yMin + 1f;
        }
        xMinFull = (xAxis.isAxisMinCustom() ? xAxis.getAxisMinimum() : data.getXMin() - 0.5f);
        xMaxFull = (xAxis.isAxisMaxCustom() ? xAxis.getAxisMaximum() : data.getXMax() + 0.5f);
        if (xMaxFull <= xMinFull) {
            xMaxFull = xMinFull + 1f;
        }
        float full = xMaxFull - xMinFull;
        visibleRange = Float.isNaN(visibleXRangeMaximum) || visibleXRangeMaximum <= 0f
                ? full : Math.min(full, visibleXRangeMaximum);
        if (Float.isNaN(viewLeftX)) {
            // like MPAndroidChart, a narrowed view starts at the left end until moveViewToX
            viewLeftX = xMinFull;
        }
        clampViewport();
    }

    private void clampViewport() {
        viewLeftX = Math.max(xMinFull, Math.min(viewLeftX, xMaxFull - visibleRange));
    }

    /** y-axis label values: a round step, at most labelCount of them. */
    private float[] yLabelValues() {
        int count = axisLeft.getLabelCount();
        float raw = (yMax - yMin) / (count - 1);
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double step = Math.ceil(raw / magnitude) * magnitude;
        if (step > 5 * magnitude) {
            step = 10 * magnitude;
        } else if (step > 2 * magnitude) {
            step = 5 * magnitude;
        }
        if (axisLeft.getGranularity() > 0f) {
            step = Math.max(step, axisLeft.getGranularity());
        }
        double first = Math.ceil(yMin / step) * step;
        int n = 0;
        for (double v = first; v <= yMax + step * 0.001; v += step) {
            n++;
        }
        float[] values = new float[n];
        for (int i = 0; i < n; i++) {
            values[i] = (float) (first + i * step);
        }
        return values;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        axisPaint.setColor(axisLeft.getTextColor());
        axisPaint.setTextSize(dp(axisLeft.getTextSize()));
        if (data == null || data.getEntryCount() == 0) {
            axisPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, axisPaint);
            return;
        }
        computeRanges();
        float[] yLabels = yLabelValues();
        float leftLabelWidth = 0f;
        if (axisLeft.isEnabled()) {
            for (float v : yLabels) {
                leftLabelWidth = Math.max(leftLabelWidth, axisPaint.measureText(axisLeft.getFormattedLabel(v)));
            }
        }
        axisPaint.setTextSize(dp(xAxis.getTextSize()));
        float xLabelHeight = xAxis.isEnabled() ? axisPaint.getTextSize() + dp(6f) : 0f;
        boolean xOnTop = xAxis.getPosition() == XAxis.XAxisPosition.TOP
                || xAxis.getPosition() == XAxis.XAxisPosition.TOP_INSIDE;
        content.set(getPaddingLeft() + leftLabelWidth + dp(6f),
                getPaddingTop() + dp(14f) + (xOnTop ? xLabelHeight : 0f),
                getWidth() - getPaddingRight() - dp(6f),
                getHeight() - getPaddingBottom() - dp(2f) - (xOnTop ? 0f : xLabelHeight));
        if (content.width() <= 0 || content.height() <= 0) {
            return;
        }
        if (drawGridBackground) {
            gridPaint.setStyle(Paint.Style.FILL);
            gridPaint.setColor(gridBackgroundColor);
            canvas.drawRect(content, gridPaint);
            gridPaint.setStyle(Paint.Style.STROKE);
        }

        // y grid and labels
        axisPaint.setTextSize(dp(axisLeft.getTextSize()));
        axisPaint.setColor(axisLeft.getTextColor());
        axisPaint.setTextAlign(Paint.Align.RIGHT);
        gridPaint.setColor(axisLeft.getGridColor());
        gridPaint.setStrokeWidth(dp(0.7f));
        for (float v : yLabels) {
            float y = content.bottom - (v - yMin) / (yMax - yMin) * content.height();
            if (axisLeft.isDrawGridLinesEnabled()) {
                canvas.drawLine(content.left, y, content.right, y, gridPaint);
            }
            if (axisLeft.isEnabled()) {
                canvas.drawText(axisLeft.getFormattedLabel(v), content.left - dp(4f),
                        y - (axisPaint.descent() + axisPaint.ascent()) / 2f, axisPaint);
            }
        }

        // x labels: one per step of granularity, thinned so that they do not overlap
        if (xAxis.isEnabled()) {
            axisPaint.setTextSize(dp(xAxis.getTextSize()));
            axisPaint.setColor(xAxis.getTextColor());
            axisPaint.setTextAlign(Paint.Align.CENTER);
            float step = Math.max(1f, xAxis.getGranularity());
            float widest = 0f;
            for (float x = (float) Math.ceil(viewLeftX); x <= viewLeftX + visibleRange; x += step) {
                widest = Math.max(widest, axisPaint.measureText(xAxis.getFormattedLabel(x)));
            }
            float stepPx = step * unitPx();
            if (stepPx > 0 && widest + dp(4f) > stepPx) {
                step *= (float) Math.ceil((widest + dp(4f)) / stepPx);
            }
            float labelY = xOnTop ? content.top - dp(16f) : content.bottom + axisPaint.getTextSize() + dp(2f);
            gridPaint.setColor(xAxis.getGridColor());
            float firstX = (float) (Math.ceil(viewLeftX / step) * step);
            for (float x = firstX; x <= viewLeftX + visibleRange; x += step) {
                float px = xToPx(x);
                if (xAxis.isDrawGridLinesEnabled()) {
                    canvas.drawLine(px, content.top, px, content.bottom, gridPaint);
                }
                String label = xAxis.getFormattedLabel(x);
                if (!label.isEmpty()) {
                    canvas.drawText(label, px, labelY, axisPaint);
                }
            }
        }

        int save = canvas.save();
        canvas.clipRect(content.left, content.top - dp(14f), content.right, content.bottom);
        drawData(canvas);
        drawValues(canvas);
        canvas.restoreToCount(save);

        // limit lines over the data
        for (LimitLine line : axisLeft.getLimitLines()) {
            if (!line.isEnabled()) {
                continue;
            }
            float y = content.bottom - (line.getLimit() - yMin) / (yMax - yMin) * content.height();
            gridPaint.setColor(line.getLineColor());
            gridPaint.setStrokeWidth(dp(line.getLineWidth()));
            canvas.drawLine(content.left, y, content.right, y, gridPaint);
            if (!line.getLabel().isEmpty()) {
                axisPaint.setColor(line.getLineColor());
                axisPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(line.getLabel(), content.right - dp(2f), y - dp(3f), axisPaint);
            }
        }

        drawHighlightAndMarker(canvas);
    }

    private void drawValues(Canvas canvas) {
        for (int s = 0; s < data.getDataSetCount(); s++) {
            DataSet<? extends Entry> set = data.getDataSetByIndex(s);
            if (!set.isDrawValuesEnabled()) {
                continue;
            }
            valuePaint.setColor(set.getValueTextColor());
            valuePaint.setTextSize(dp(set.getValueTextSize()));
            if (set.getValueTypeface() != null) {
                valuePaint.setTypeface(set.getValueTypeface());
            }
            ValueFormatter formatter = set.getValueFormatter();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                String text = formatter != null ? formatter.getPointLabel(e) : defaultLabel(entryTopValue(e));
                float px = xToPx(e.getX());
                // A value is skipped when its text is wider than 1.2 x units per data set; the
                // library instead hides all values once more entries show than its maximum visible
                // count.
                if (px < content.left || px > content.right
                        || valuePaint.measureText(text) > unitPx() * 1.2f * data.getDataSetCount()) {
                    continue;
                }
                canvas.drawText(text, px, yToPx(entryTopValue(e)) - dp(4f), valuePaint);
            }
        }
    }

    private static String defaultLabel(float value) {
        if (value == (int) value) {
            return String.valueOf((int) value);
        }
        return String.format(Locale.US, "%.1f", value);
    }

    private Entry highlightedEntry() {
        if (highlight == null || data == null || highlight.getDataSetIndex() < 0
                || highlight.getDataSetIndex() >= data.getDataSetCount()) {
            return null;
        }
        DataSet<? extends Entry> set = data.getDataSetByIndex(highlight.getDataSetIndex());
        for (int i = 0; i < set.getEntryCount(); i++) {
            if (set.getEntryForIndex(i).getX() == highlight.getX()) {
                return set.getEntryForIndex(i);
            }
        }
        return null;
    }

    private void drawHighlightAndMarker(Canvas canvas) {
        Entry e = highlightedEntry();
        if (e == null) {
            return;
        }
        float px = xToPx(e.getX());
        if (px < content.left || px > content.right) {
            return;
        }
        // A grey vertical line marks the entry for every chart type; the library's renderers draw
        // a shaded bar for bars and crosshair lines in the set's highlight colour for lines.
        canvas.drawLine(px, content.top, px, content.bottom, highlightPaint);
        if (marker != null && drawMarkers) {
            marker.refreshContent(e, highlight);
            marker.draw(canvas, px, yToPx(entryTopValue(e)));
        }
    }

    /** Highlights the entry nearest to the touched x (within one x unit), or clears the highlight. */
    private void selectAt(float touchX) {
        if (data == null || content.width() <= 0) {
            return;
        }
        int bestSet = -1;
        Entry best = null;
        float bestDistance = unitPx();
        for (int s = 0; s < data.getDataSetCount(); s++) {
            DataSet<? extends Entry> set = data.getDataSetByIndex(s);
            if (!set.isHighlightEnabled()) {
                continue;
            }
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float distance = Math.abs(xToPx(e.getX()) - touchX);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = e;
                    bestSet = s;
                }
            }
        }
        // A tap on the entry that is already highlighted selects it again; the library clears the
        // highlight and calls onNothingSelected in that case.
        if (best == null) {
            highlight = null;
            if (selectionListener != null) {
                selectionListener.onNothingSelected();
            }
        } else {
            highlight = new Highlight(best.getX(), best.getY(), bestSet);
            if (selectionListener != null) {
                selectionListener.onValueSelected(best, highlight);
            }
        }
        invalidate();
    }
}
