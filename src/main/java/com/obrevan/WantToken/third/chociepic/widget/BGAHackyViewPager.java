/*
 * Wraps ViewPager's two touch handlers so that an IllegalArgumentException thrown inside either
 * one ends handling of that event instead of crashing.
 */
package com.obrevan.WantToken.third.chociepic.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that ignores the "pointerIndex out of range" IllegalArgumentException that
 * multi-touch on zoomable pages can throw.
 */
public class BGAHackyViewPager extends ViewPager {

    public BGAHackyViewPager(Context context) {
        super(context);
    }

    public BGAHackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // False: the event is not intercepted, and the child keeps receiving touches.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // False reports the event as not consumed.
            return false;
        }
    }
}
