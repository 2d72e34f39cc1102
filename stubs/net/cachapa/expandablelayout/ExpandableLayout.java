// Stand-in for net.cachapa ExpandableLayout (not served by the registry), with the members the app
// calls. A FrameLayout whose measured height is its content's height times an expansion fraction
// (0 collapsed, 1 expanded) that expand()/collapse() animate, as the real one does. Starts collapsed.
package net.cachapa.expandablelayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

/**
 * Only vertical expansion is handled, and el_orientation and el_parallax are never read. The real
 * layout saves its expansion in its instance state, but this one saves none, so it returns to its
 * XML value when the view is recreated.
 */
public class ExpandableLayout extends FrameLayout {

    public interface OnExpansionUpdateListener {
        void onExpansionUpdate(float expansionFraction, int state);
    }

    public static final int COLLAPSED = 0;
    public static final int COLLAPSING = 1;
    public static final int EXPANDING = 2;
    public static final int EXPANDED = 3;

    private int duration = 300;
    private float expansion;
    private int state = COLLAPSED;
    private ValueAnimator animator;
    private OnExpansionUpdateListener listener;

    public ExpandableLayout(Context context) {
        this(context, null);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            expansion = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "el_expanded", false) ? 1f : 0f;
            duration = attrs.getAttributeIntValue("http://schemas.android.com/apk/res-auto", "el_duration", duration);
            state = expansion == 0f ? COLLAPSED : EXPANDED;
        }
        setVisibility(expansion == 0f ? GONE : VISIBLE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = getMeasuredHeight();
        setMeasuredDimension(getMeasuredWidth(), Math.round(height * expansion));
    }

    public boolean isExpanded() {
        return state == EXPANDING || state == EXPANDED;
    }

    public void toggle() {
        toggle(true);
    }

    public void toggle(boolean animate) {
        if (isExpanded()) {
            collapse(animate);
        } else {
            expand(animate);
        }
    }

    public void expand() {
        expand(true);
    }

    public void expand(boolean animate) {
        setExpanded(true, animate);
    }

    public void collapse() {
        collapse(true);
    }

    public void collapse(boolean animate) {
        setExpanded(false, animate);
    }

    public void setExpanded(boolean expand) {
        setExpanded(expand, true);
    }

    public void setExpanded(boolean expand, boolean animate) {
        if (expand == isExpanded()) {
            return;
        }
        float target = expand ? 1f : 0f;
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (!animate || duration <= 0) {
            setExpansion(target);
            return;
        }
        state = expand ? EXPANDING : COLLAPSING;
        animator = ValueAnimator.ofFloat(expansion, target);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(duration);
        animator.addUpdateListener(a -> setExpansion((float) a.getAnimatedValue(), expand ? EXPANDING : COLLAPSING));
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(android.animation.Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                if (!canceled) {
                    setExpansion(target);
                }
            }
        });
        animator.start();
    }

    public float getExpansion() {
        return expansion;
    }

    public void setExpansion(float value) {
        setExpansion(value, value == 0f ? COLLAPSED : value == 1f ? EXPANDED : state);
    }

    private void setExpansion(float value, int newState) {
        expansion = Math.max(0f, Math.min(1f, value));
        state = expansion == 0f ? COLLAPSED : expansion == 1f ? EXPANDED : newState;
        setVisibility(state == COLLAPSED ? GONE : VISIBLE);
        if (listener != null) {
            listener.onExpansionUpdate(expansion, state);
        }
        requestLayout();
    }

    public int getState() {
        return state;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int millis) {
        duration = millis;
    }

    public void setOnExpansionUpdateListener(OnExpansionUpdateListener l) {
        listener = l;
    }
}
