/*
 * A ViewPager whose swiping can be turned off; while it is off, the pager neither intercepts nor
 * handles touches, so they reach its children. When it does intercept a drag, it asks its parents
 * not to intercept, so an enclosing scrolling view cannot take over the gesture.
 */
package com.zalralor.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MoroInfiniteViewPager extends ViewPager {
    private boolean swipeEnabled = true;

    public MoroInfiniteViewPager(Context context) {
        super(context);
    }

    public MoroInfiniteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    public boolean isSwipeEnabled() {
        return swipeEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnabled) {
        	return false;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnabled) {
            return false;
        }

        boolean ret = super.onInterceptTouchEvent(ev);

        if (ret) {
        	getParent().requestDisallowInterceptTouchEvent(true);
        }

        return ret;
    }
}
