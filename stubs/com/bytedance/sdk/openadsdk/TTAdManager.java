// Stand-in for the Pangle (bytedance openadsdk) ad SDK, which no registry serves: makes the ad
// loaders.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

    TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }

    /**
     * The real SDK asks for the phone-state and location permissions to target its ads; the
     * stand-in targets nothing, so it asks for none.
     */
    public void requestPermissionIfNecessary(Context context) {
    }
}
