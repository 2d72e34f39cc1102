// Stand-in for daasuu's CountAnimationTextView (com.daasuu.cat; not served by the registry): a
// TextView that counts from one number to another with a ValueAnimator, formatting each value.
package com.daasuu.cat;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

import android.widget.TextView;

import java.text.DecimalFormat;

public class CountAnimationTextView extends TextView {

    public interface CountAnimationListener {
        void onAnimationStart(Object animatedValue);

        void onAnimationEnd(Object animatedValue);
    }

    private long duration = 1000;
    private DecimalFormat decimalFormat;
    private ValueAnimator animator;
    private CountAnimationListener listener;

    public CountAnimationTextView(Context context) {
        this(context, null);
    }

    public CountAnimationTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public CountAnimationTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CountAnimationTextView setAnimationDuration(long millis) {
        duration = millis;
        return this;
    }

    public CountAnimationTextView setDecimalFormat(DecimalFormat format) {
        decimalFormat = format;
        return this;
    }

    public void clearDecimalFormat() {
        decimalFormat = null;
    }

    public CountAnimationTextView setCountAnimationListener(CountAnimationListener l) {
        listener = l;
        return this;
    }

    public boolean isAnimating() {
        return animator != null && animator.isRunning();
    }

    /** Shows each whole value from "from" to "to" over the duration; ends on "to". */
    public void countAnimation(int from, int to) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(duration);
        animator.addUpdateListener(a -> show((int) a.getAnimatedValue()));
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(android.animation.Animator animation) {
                if (listener != null) {
                    listener.onAnimationStart(from);
                }
            }

            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                show(to);
                if (listener != null) {
                    listener.onAnimationEnd(to);
                }
            }
        });
        show(from);
        animator.start();
    }

    private void show(int value) {
        setText(decimalFormat == null ? String.valueOf(value) : decimalFormat.format(value));
    }
}
