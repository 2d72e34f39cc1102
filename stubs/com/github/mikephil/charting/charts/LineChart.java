// Stand-in for MPAndroidChart's LineChart (com.github.mikephil.charting; not served by the
// registry). See BarLineChartBase.java for what the stand-in charts draw.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

/** Straight lines through each set's entries in their order, with a circle on every point. */
public class LineChart extends BarLineChartBase<LineData> {
    private final Path path = new Path();

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawData(Canvas canvas) {
        for (int s = 0; s < data.getDataSetCount(); s++) {
            LineDataSet set = data.getDataSetByIndex(s);
            if (set.getEntryCount() == 0) {
                continue;
            }
            path.reset();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float x = xToPx(e.getX());
                float y = yToPx(e.getY());
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    // Points are always joined by straight segments; the library's cubic and
                    // stepped line modes are not drawn.
                    path.lineTo(x, y);
                }
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(path);
                fill.lineTo(xToPx(set.getEntryForIndex(set.getEntryCount() - 1).getX()), content.bottom);
                fill.lineTo(xToPx(set.getEntryForIndex(0).getX()), content.bottom);
                fill.close();
                dataPaint.setStyle(Paint.Style.FILL);
                dataPaint.setColor(set.getFillColor());
                // The fill alpha is fixed at 85, the library's default, instead of being read from
                // the set.
                dataPaint.setAlpha(85);
                canvas.drawPath(fill, dataPaint);
                dataPaint.setAlpha(255);
            }
            dataPaint.setStyle(Paint.Style.STROKE);
            dataPaint.setStrokeWidth(dp(set.getLineWidth()));
            dataPaint.setColor(set.getColor());
            canvas.drawPath(path, dataPaint);
            dataPaint.setStyle(Paint.Style.FILL);
            if (set.isDrawCirclesEnabled()) {
                dataPaint.setColor(set.getCircleColor());
                for (int i = 0; i < set.getEntryCount(); i++) {
                    Entry e = set.getEntryForIndex(i);
                    // Circles are drawn solid; the library punches a hole in each by default.
                    canvas.drawCircle(xToPx(e.getX()), yToPx(e.getY()), dp(set.getCircleRadius()), dataPaint);
                }
            }
        }
    }
}
