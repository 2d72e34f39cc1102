// Stand-in for MPAndroidChart's BarChart (com.github.mikephil.charting; not served by the
// registry). See BarLineChartBase.java for what the stand-in charts draw.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

/** One bar per entry at its x, parts of a stacked entry on top of each other. */
public class BarChart extends BarLineChartBase<BarData> {

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected boolean startsAtZero() {
        return true;
    }

    @Override
    protected void drawData(Canvas canvas) {
        float half = data.getBarWidth() * unitPx() / 2f;
        for (int s = 0; s < data.getDataSetCount(); s++) {
            BarDataSet set = data.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float cx = xToPx(e.getX());
                if (cx + half < content.left || cx - half > content.right) {
                    continue;
                }
                if (e.isStacked()) {
                    // Parts are added in order from zero, so a negative part reaches back down
                    // over the earlier ones; the library stacks negative parts below zero
                    // separately.
                    float bottom = 0f;
                    float[] parts = e.getYVals();
                    for (int k = 0; k < parts.length; k++) {
                        dataPaint.setColor(set.getColor(k));
                        canvas.drawRect(cx - half, yToPx(bottom + parts[k]), cx + half, yToPx(bottom), dataPaint);
                        bottom += parts[k];
                    }
                } else {
                    dataPaint.setColor(set.getColor(i));
                    float top = yToPx(Math.max(e.getY(), yBase()));
                    float bottom = yToPx(Math.min(e.getY(), yBase()));
                    canvas.drawRect(cx - half, top, cx + half, bottom, dataPaint);
                }
            }
        }
    }
}
