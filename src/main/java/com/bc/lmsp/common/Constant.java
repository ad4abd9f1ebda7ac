/*
 * Holds the app-wide settings: server base URLs, display strings, app ids for the third-party SDKs
 * and a few switches. AliHelper.init reads aliAppId from here.
 */
package com.bc.lmsp.common;

import java.util.Arrays;
import java.util.List;

public class Constant {
    public static final String webhost = "http://web.example";
    public static final String appwebhost = "http://h5.example";
    public static final String host = "http://api.example";
    /** The hosts of the app's own web pages, the only ones whose alerts reach BridgeMethod. */
    public static final List<String> bridgeHosts = Arrays.asList("web.example", "h5.example", "h5.app.example",
            "h5.walkapp.example", "h5.taskapp.example", "app.example", "terms.example", "agreements.example");
    public static final String description = "让走路更有价值";
    public static final String title = "走宝宝";
    public static final String shot = "zoubaobao";
    public static final String appTrackAppId = "2";
    /**
     * This field is not final, so other code can change it at run time. Every reader sees the same
     * static value.
     */
    public static boolean webCache = true;
    public static final String wxAppId = "YOUR_WX_APP_ID";
    public static final String toutiaoId = "YOUR_TOUTIAO_APP_ID";
    public static final String youlianghuiId = "YOUR_YOULIANGHUI_APP_ID";
    public static final String aliAppId = "YOUR_ALIPAY_APP_ID";
    /**
     * This switch and adDoRetry below are also mutable static fields and are shared across the
     * whole process.
     */
    public static boolean adUseCache = false;
    public static boolean adDoRetry = true;
}
