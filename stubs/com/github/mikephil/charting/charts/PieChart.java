// Stand-in for MPAndroidChart's PieChart (com.github.mikephil.charting; not served by the registry),
// with the members the app calls. It draws the data for real: one slice per entry in the data set's
// colours, with the slice space, the hole and the transparent circle, the values (formatted, as
// percents when setUsePercentValues is on) and the centre text; animateY grows the slices from 0.
// Touch rotation, highlighting, the legend and the description are not drawn.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;

public class PieChart extends View {
    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private PieData data;
    private boolean usePercentValues;
    private boolean rotationEnabled = true;
    private boolean drawEntryLabels = true;
    private boolean drawCenterText = true;
    private boolean drawMarkers = true;
    private boolean drawHole = true;
    private float holeRadiusPercent = 50f;
    private float transparentCircleRadiusPercent = 55f;
    private int transparentCircleAlpha = 100;
    private int transparentCircleColor = Color.WHITE;
    private CharSequence centerText = "";
    private float phaseY = 1f;
    private ValueAnimator animator;

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        holePaint.setColor(Color.WHITE);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setColor(Color.BLACK);
        centerPaint.setTextSize(dp(12f));
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public PieData getData() {
        return data;
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public boolean isUsePercentValuesEnabled() {
        return usePercentValues;
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public boolean isRotationEnabled() {
        return rotationEnabled;
    }

    public void setDrawEntryLabels(boolean enabled) {
        drawEntryLabels = enabled;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    public void setDrawMarkers(boolean enabled) {
        drawMarkers = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setHoleRadius(float percent) {
        holeRadiusPercent = percent;
    }

    public float getHoleRadius() {
        return holeRadiusPercent;
    }

    public void setHoleColor(int color) {
        holePaint.setColor(color);
    }

    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadiusPercent = percent;
    }

    public void setTransparentCircleColor(int color) {
        transparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        transparentCircleAlpha = alpha;
    }

    public void setCenterText(CharSequence text) {
        centerText = text == null ? "" : text;
    }

    public CharSequence getCenterText() {
        return centerText;
    }

    public void setCenterTextSize(float sizeDp) {
        centerPaint.setTextSize(dp(sizeDp));
    }

    public void setCenterTextColor(int color) {
        centerPaint.setColor(color);
    }

    /** No slice is drawn highlighted by this stand-in, so this only redraws. */
    public void highlightValues(Highlight[] highs) {
        invalidate();
    }

    /** Grows the slices from nothing to full over the duration. */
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
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        PieDataSet set = data == null ? null : data.getDataSet();
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        if (set == null || size <= 0) {
            return;
        }
        float radius = size / 2f - (set.getSelectionShift() > 0 ? dp(set.getSelectionShift()) : 0f);
        if (radius <= 0) {
            radius = size / 2f;
        }
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        float sum = set.getYValueSum();
        float angle = 270f;
        float spaceDegrees = set.getSliceSpace() > 0 ? (float) Math.toDegrees(dp(set.getSliceSpace()) / radius) : 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float value = Math.abs(set.getEntryForIndex(i).getY());
            if (sum <= 0 || value <= 0) {
                continue;
            }
            float sweep = 360f * value / sum * phaseY;
            slicePaint.setColor(set.getColor(i));
            float space = set.getEntryCount() > 1 ? Math.min(spaceDegrees, sweep / 2f) : 0f;
            canvas.drawArc(oval, angle + space / 2f, sweep - space, true, slicePaint);
            angle += sweep;
        }
        if (drawHole) {
            circlePaint.setColor(transparentCircleColor);
            circlePaint.setAlpha(transparentCircleAlpha);
            if (transparentCircleRadiusPercent > holeRadiusPercent) {
                canvas.drawCircle(cx, cy, radius * transparentCircleRadiusPercent / 100f, circlePaint);
            }
            canvas.drawCircle(cx, cy, radius * holeRadiusPercent / 100f, holePaint);
        }
        // Entry labels are drawn only inside this block, so turning values off hides them too; the
        // library draws values and entry labels independently, with their own colour and size for
        // labels.
        if (set.isDrawValuesEnabled() && sum > 0) {
            valuePaint.setColor(set.getValueTextColor());
            valuePaint.setTextSize(dp(set.getValueTextSize()));
            if (set.getValueTypeface() != null) {
                valuePaint.setTypeface(set.getValueTypeface());
            }
            float labelRadius = drawHole ? radius * (1f + holeRadiusPercent / 100f) / 2f : radius * 0.6f;
            angle = 270f;
            for (int i = 0; i < set.getEntryCount(); i++) {
                PieEntry entry = set.getEntryForIndex(i);
                float value = Math.abs(entry.getY());
                float sweep = 360f * value / sum * phaseY;
                if (value > 0) {
                    double mid = Math.toRadians(angle + sweep / 2f);
                    float shown = usePercentValues ? value / sum * 100f : entry.getY();
                    String text = set.getValueFormatter() != null
                            ? set.getValueFormatter().getPieLabel(shown, entry) : String.valueOf(shown);
                    float x = cx + (float) (labelRadius * Math.cos(mid));
                    float y = cy + (float) (labelRadius * Math.sin(mid)) - (valuePaint.descent() + valuePaint.ascent()) / 2f;
                    canvas.drawText(text, x, y, valuePaint);
                    if (drawEntryLabels && entry.getLabel() != null && !entry.getLabel().isEmpty()) {
                        canvas.drawText(entry.getLabel(), x, y + valuePaint.getTextSize(), valuePaint);
                    }
                }
                angle += sweep;
            }
        }
        if (drawCenterText && centerText.length() > 0) {
            // The centre text is drawn as a single line with no wrapping; the library lays centre
            // text out over several lines to fit inside the hole.
            canvas.drawText(centerText.toString(), cx, cy - (centerPaint.descent() + centerPaint.ascent()) / 2f, centerPaint);
        }
    }
}
