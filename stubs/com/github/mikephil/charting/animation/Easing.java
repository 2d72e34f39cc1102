// Stand-in for MPAndroidChart (com.github.mikephil.charting; not served by the registry), with the
// members the app calls. See charts/BarLineChartBase.java and charts/PieChart.java.
package com.github.mikephil.charting.animation;

public class Easing {
    public interface EasingFunction extends android.animation.TimeInterpolator {
    }

    public static final EasingFunction Linear = input -> input;
    public static final EasingFunction EaseInQuad = input -> input * input;
    public static final EasingFunction EaseOutQuad = input -> -input * (input - 2f);
    public static final EasingFunction EaseInOutQuad = input -> {
        float t = input * 2f;
        if (t < 1f) {
            return 0.5f * t * t;
        }
        t -= 1f;
        return -0.5f * (t * (t - 2f) - 1f);
    };
}
