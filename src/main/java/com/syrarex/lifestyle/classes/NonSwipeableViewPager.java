/*
 * A ViewPager that takes no touch input, so pages change only from code such as setCurrentItem.
 * Page transitions always take 350 ms. The fixed timing comes from replacing the pager's private
 * scroller by reflection at construction.
 */
package com.syrarex.lifestyle.classes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public class NonSwipeableViewPager extends ViewPager {

    public NonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        initScroller();
    }

    // swap the pager's internal scroller for one with a fixed scroll duration

    private void initScroller() {
        try {
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            // If the field lookup or assignment fails, the stack trace is printed and the default
            // scroller stays, keeping the default transition timing.
            scroller.set(this, new FixedSpeedScroller(getContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Never intercepting lets child views still get their touches; onTouchEvent also refuses
        // them, so no drag starts a swipe.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    public class FixedSpeedScroller extends Scroller {
        public FixedSpeedScroller(Context context) {
            super(context, new DecelerateInterpolator());
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The requested duration is ignored, and every scroll lasts 350 ms on a decelerating
            // curve.
            super.startScroll(startX, startY, dx, dy, 350);
        }
    }
}
