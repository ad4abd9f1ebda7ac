/*
 * Passes every scroll change of this ScrollView to at most one listener, which receives this view
 * together with the new and old x and y offsets, after ScrollView has handled the scroll itself.
 */
package com.bc.lmsp.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.bc.lmsp.components.inte.ScrollViewListener;

/**
 * ScrollView that reports its scroll changes to a ScrollViewListener.
 */
public class MyScrollview extends ScrollView {
    private ScrollViewListener scrollViewListener;

    public MyScrollview(Context context) {
        super(context);
    }

    public MyScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        // With no listener set, the scroll is still handled by ScrollView; it just goes
        // unreported.
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
}
