package com.bc.lmsp.tt.config;

import android.app.Activity;
import android.content.Context;

import com.bc.lmsp.common.Constant;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * Starts the tt (Pangle) ad SDK once per process and keeps the ad loader that the ad classes share.
 */
public class TTAdManagerHolder {
    /**
     * Once true it stays true, so the SDK is started at most once per process.
     */
    private static boolean sInit;
    private static TTAdNative ttAdNative;

    /**
     * Only valid after init; MainApplication runs init before any screen opens.
     */
    public static TTAdManager get() {
        if (!sInit) {
            // get() throws while the SDK is not started, whereas getTTAdNative returns null.
            throw new RuntimeException("TTAdSdk is not init, please check.");
        }
        return TTAdSdk.getAdManager();
    }

    public static void init(Context context) {
        if (!sInit) {
            TTAdSdk.init(context, new TTAdConfig.Builder()
                    .appId(Constant.toutiaoId)
                    .appName(Constant.title)
                    .build());
            sInit = true;
        }
    }

    /**
     * Creates the shared ad loader ahead of the splash ad; safe to call again.
     */
    public static void doInitNative(Context context) {
        if (ttAdNative == null) {
            // This goes through get(), so it throws if init has not run yet.
            ttAdNative = get().createAdNative(context);
        }
    }

    /**
     * The shared ad loader, made on first use; null while the SDK has not been started.
     */
    public static TTAdNative getTTAdNative(Activity activity) {
        if (!sInit) {
            return null;
        }
        if (ttAdNative == null) {
            // Uses the application context because the static field keeps the loader, and anything
            // it holds, for the whole process.
            ttAdNative = get().createAdNative(activity.getApplicationContext());
        }
        return ttAdNative;
    }
}
