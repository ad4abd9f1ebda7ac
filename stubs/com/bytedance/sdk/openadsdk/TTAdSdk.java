// Stand-in for the Pangle (bytedance openadsdk) ad SDK, which no registry serves: the SDK's entry
// point, holding the one TTAdManager once init has run.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static TTAdManager adManager;

    public static TTAdManager init(Context context, TTAdConfig config) {
        if (adManager == null) {
            adManager = new TTAdManager();
        }
        return adManager;
    }

    public static TTAdManager getAdManager() {
        return adManager;
    }
}
