package com.bc.lmsp.viewpager;

/**
 * 监听处理
 */

public interface OnViewPagerListener {
    /**
     * 初始化完成
     */
    void onInitComplete();

    /**
     * 释放监听
     * @param isNext 是否为下一页
     * @param position 位置
     */
    void onPageRelease(boolean isNext, int position);

    /**
     * 选中监听
     * @param position 位置
     * @param isBottom 是否滑动到底部
     */
    void onPageSelected(int position, boolean isBottom);
}
