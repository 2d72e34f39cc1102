package database;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Page change effect of the step-by-step pagers (onboarding, the goal wizard, the create-food and
 * create-recipe wizards; a no-argument ViewPager.PageTransformer): the pages slide as usual while
 * the outgoing page fades and shrinks slightly, so moving to the next step reads as a step forward.
 */
public class SlidePageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.9f;
    private static final float MIN_ALPHA = 0.4f;

    @Override
    public void transformPage(View page, float position) {
        if (position < -1 || position > 1) {
            // Off screen on either side.
            page.setAlpha(0f);
        } else {
            float offset = Math.abs(position);
            float scale = 1f - (1f - MIN_SCALE) * offset;
            page.setScaleX(scale);
            page.setScaleY(scale);
            page.setAlpha(1f - (1f - MIN_ALPHA) * offset);
        }
    }
}
