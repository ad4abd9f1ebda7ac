/*
 * Video view that takes the full size its parent offers instead of keeping the video's aspect
 * ratio.
 */
package com.bc.lmsp.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class FullScreenVideoView extends VideoView {

    public FullScreenVideoView(Context context) {
        super(context);
    }

    public FullScreenVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullScreenVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //不调用super，直接按测量规格设置宽高，使视频铺满
        int width = getDefaultSize(0, widthMeasureSpec);
        // getDefaultSize returns the spec size for exact and at-most specs and 0 for unspecified
        // ones, so the view fills whatever bounds it is given.
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }
}
