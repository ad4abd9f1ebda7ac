/*
 * Action strings for broadcasts between screens. Each value joins a class path and an event name,
 * and a sender and receiver match only when both use the same constant.
 */
package com.bc.lmsp.common;

public class BroadcastConstant {
    // 广播常量
    public static final String videoAdBcAwardVideoHasDone = "com.bc.lmsp.ad.VideoAdBc.awardVideoHasDone";
    public static final String tabActivityOnDestroy = "com.bc.lmsp.routes.TabActivity.onDestroy";
    public static final String tabActivitySetCurrentItem = "com.bc.lmsp.routes.TabActivity.setCurrentItem";
    public static final String tabActivitySetZhuanZhuan = "com.bc.lmsp.routes.TabActivity.setZhuanZhuan";

    public static final String splachAdActivityOnDestroy = "com.bc.lmsp.tt.SplashAdActivity.onDestroy";
}
