package database;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Page change effect of the step-by-step pagers (onboarding in StartActivity, the goal wizard in
 * GoalActivity); a no-argument ViewPager.PageTransformer. Pages slide as usual and fade with their
 * distance from the centre, so the page being left dims as the next one comes in.
 */
public class PageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_ALPHA = 0.2f;

    @Override
    public void transformPage(View page, float position) {
        if (position < -1 || position > 1) {
            // Off screen on either side.
            page.setAlpha(0f);
        } else {
            page.setAlpha(1f - (1f - MIN_ALPHA) * Math.abs(position));
        }
    }
}
