// Stand-in for the Tencent GDT (com.qq.e) ad SDK, which no registry serves: a banner view. The app
// never asks it to load (the real SDK's loadAD is not called), so it stays an empty frame.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.widget.FrameLayout;

import java.util.Collections;
import java.util.Map;

public class UnifiedBannerView extends FrameLayout {

    /**
     * appId and posId only address the real SDK's server; the listener would hear of a load.
     */
    public UnifiedBannerView(Activity activity, String appId, String posId, UnifiedBannerADListener listener) {
        super(activity);
    }

    /**
     * The banner holds no player or web view, so there is nothing to release.
     */
    public void destroy() {
    }

    /**
     * Extras of the ad (such as a click URL); there is no ad, so none.
     */
    public Map<String, String> getExt() {
        return Collections.emptyMap();
    }
}
