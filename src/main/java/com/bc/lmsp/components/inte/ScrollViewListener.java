package com.bc.lmsp.components.inte;

import com.bc.lmsp.components.MyScrollview;

/**
 * 滑动监听
 */
public interface ScrollViewListener {
    /**
     * 滑动变化监听
     * @param scrollView
     * @param x 滑动位置 横轴
     * @param y 滑动位置 纵轴
     * @param oldx 原来滑动位置 横轴
     * @param oldy 原来滑动位置 纵轴
     */
    void onScrollChanged(MyScrollview scrollView, int x, int y, int oldx, int oldy);
}
