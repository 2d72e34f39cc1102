/*
 * Scales, fades and layers each ViewPager page from its position, where 0 is centred and 1 or -1
 * is one page width away.
 */
package database;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Page change effect of the step-by-step pagers (onboarding, the goal wizard, the create-food and
 * create-recipe wizards; a no-argument ViewPager.PageTransformer): the pages slide as usual while
 * the outgoing page fades and shrinks slightly, so moving to the next step reads as a step forward.
 *
 * The pagers draw in reverse order (setPageTransformer(true, ...)), which puts the page on the left
 * above the one on its right. So that a page being left can never cover the page being shown, the
 * page nearer the centre is raised above the other (translationZ), and a page a whole width or more
 * away is hidden and put back at rest.
 */
public class SlidePageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.9f;
    private static final float MIN_ALPHA = 0.4f;

    @Override
    public void transformPage(View page, float position) {
        float offset = Math.abs(position);
        // Scale is reset to 1 and z set below every visible page, so a hidden page can never
        // overlap them.
        if (offset >= 1f) {
            // Off screen on either side: nothing of it is drawn.
            page.setAlpha(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
            page.setTranslationZ(-1f);
        } else {
            // Example: at position 0.5 the page is scaled to 0.95 with alpha 0.7 and z -0.5, so
            // the centred page at z 0 draws above it.
            float scale = 1f - (1f - MIN_SCALE) * offset;
            page.setScaleX(scale);
            page.setScaleY(scale);
            page.setAlpha(1f - (1f - MIN_ALPHA) * offset);
            page.setTranslationZ(-offset);
        }
    }
}
