/*
 * Is a ViewPager whose user swiping can be switched off at runtime through canSlide. When it is
 * false, both touch handling and touch interception return false, so swipes never turn pages. Only
 * touch input is blocked, and programmatic page changes still work.
 */
package com.bc.lmsp.components;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPager extends ViewPager {
    private boolean canSlide = true;
    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (canSlide) {
            return super.onTouchEvent(event);
        }else {
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false here leaves touches to child views instead of the pager claiming them
        // for a swipe.
        if (canSlide) {
            return super.onInterceptTouchEvent(event);
        }else {
            return false;
        }
    }

    public boolean isCanSlide() {
        return canSlide;
    }

    public void setCanSlide(boolean canSlide) {
        this.canSlide = canSlide;
    }
}
