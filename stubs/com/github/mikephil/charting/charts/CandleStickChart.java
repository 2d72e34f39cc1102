// Stand-in for MPAndroidChart's CandleStickChart (com.github.mikephil.charting; not served by the
// registry). See BarLineChartBase.java for what the stand-in charts draw.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleDataSet;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;

/** Per entry a thin bar from low to high (the shadow) and a wider body from open to close. */
public class CandleStickChart extends BarLineChartBase<CandleData> {

    public CandleStickChart(Context context) {
        super(context);
    }

    public CandleStickChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CandleStickChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected float entryTopValue(Entry e) {
        return e instanceof CandleEntry ? ((CandleEntry) e).getHigh() : e.getY();
    }

    @Override
    protected void drawData(Canvas canvas) {
        float bodyHalf = unitPx() * 0.3f;
        for (int s = 0; s < data.getDataSetCount(); s++) {
            CandleDataSet set = data.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                CandleEntry e = set.getEntryForIndex(i);
                float cx = xToPx(e.getX());
                if (cx + bodyHalf < content.left || cx - bodyHalf > content.right) {
                    continue;
                }
                float shadowHalf = Math.min(bodyHalf, dp(set.getShadowWidth()) / 2f);
                dataPaint.setColor(set.getShadowColor() == -1 ? set.getColor(i) : set.getShadowColor());
                canvas.drawRect(cx - shadowHalf, yToPx(e.getHigh()), cx + shadowHalf, yToPx(e.getLow()), dataPaint);
                // The body always takes the entry's set colour and is always filled; the library
                // can give rising and falling candles their own colours and paint styles.
                dataPaint.setColor(set.getColor(i));
                float top = yToPx(Math.max(e.getOpen(), e.getClose()));
                float bottom = yToPx(Math.min(e.getOpen(), e.getClose()));
                canvas.drawRect(cx - bodyHalf, top, cx + bodyHalf, Math.max(bottom, top + dp(1f)), dataPaint);
            }
        }
    }
}
