package com.bc.lmsp.common;

/**
 * App-wide settings. webCache and adUseCache are mutable statics, so a change anywhere affects
 * every later reader.
 */
public class Constant {
    public static final String webhost = "http://web.example";
    public static final String appwebhost = "http://h5.example";
    public static final String host = "http://api.example";
    public static final String description = "让走路更有价值";
    public static final String title = "走宝宝";
    public static final String shot = "zoubaobao";
    public static final String appTrackAppId = "2";
    public static boolean webCache = true;
    public static final String wxAppId = "YOUR_WX_APP_ID";
    public static final String toutiaoId = "YOUR_TOUTIAO_APP_ID";
    public static final String youlianghuiId = "YOUR_YOULIANGHUI_APP_ID";
    public static final String aliAppId = "YOUR_ALIPAY_APP_ID";
    public static boolean adUseCache = false;
    public static boolean adDoRetry = true;
}
