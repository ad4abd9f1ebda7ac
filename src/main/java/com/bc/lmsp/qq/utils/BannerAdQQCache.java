/*
 * Keeps at most one preloaded express ad per activity and ad slot in a static map, so a banner can
 * be shown at once while the next one loads behind it. cacheOne starts a load for a key that has
 * none. getOne takes the cached ad out, shows it and starts the next load. A failed load removes
 * its own entry, so a later call can retry.
 */
package com.bc.lmsp.qq.utils;

import android.app.Activity;
import android.widget.FrameLayout;

import com.bc.lmsp.common.MyCallBack;
import com.bc.lmsp.model.AdInfo;
import com.bc.lmsp.qq.NativeExpressAdQQ;
import com.bc.lmsp.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BannerAdQQCache {
    /**
     * Keyed by getKey and shared by all activities, so entries must be dropped through removeAll
     * when their activity goes.
     */
    public static Map<String, NativeExpressAdQQ> map = new HashMap<>();

    public static void cacheOne(final Activity mActivity, AdInfo adInfo) {
        final String key = getKey(mActivity, adInfo);
        if (!map.containsKey(key)) {
            FrameLayout frameLayout = new FrameLayout(mActivity);
            NativeExpressAdQQ nativeExpressAdQQ = new NativeExpressAdQQ(mActivity, adInfo, frameLayout);
            // On failure the entry is removed, so the next cacheOne for the key loads again
            // instead of finding a dead ad.
            nativeExpressAdQQ.setMcbAfterFail(new MyCallBack() {
                @Override
                public void callback(JSONObject obj) {
                    map.remove(key);
                }
            });
            nativeExpressAdQQ.loadAd();
            map.put(key, nativeExpressAdQQ);
        }
    }

    public static NativeExpressAdQQ getOne(Activity mActivity, AdInfo adInfo) {
        NativeExpressAdQQ ad = null;
        String key = getKey(mActivity, adInfo);
        if (map.containsKey(key)) {
            ad = map.get(key);
            // Cleared before a replacement is cached under the same key, so a late failure of this
            // ad cannot remove that replacement.
            ad.setMcbAfterFail(null);
            ad.show();
            map.remove(key);
            cacheOne(mActivity, adInfo);
        } else {
            // On a miss, null is returned and a load starts, so a later call for the key can find
            // an ad.
            cacheOne(mActivity, adInfo);
        }
        return ad;
    }

    /** Drops the ads kept for an activity that is destroyed: no later call can ask for its keys. */
    public static void removeAll(Activity activity) {
        Utils.removeKeysOf(map, activity);
    }

    /**
     * Example: activity text plus "_" plus ad content, then "_640_100" only when width and height
     * are both above 0; if either is 0, the size part is left off.
     */
    static String getKey(Activity mActivity, AdInfo adInfo) {
        String key = mActivity.toString() + "_" + adInfo.getAdContent();
        if (adInfo.getAdWidth() > 0 && adInfo.getAdHeight() > 0) {
            key = key + "_" + adInfo.getAdWidth() + "_" + adInfo.getAdHeight();
        }
        return key;
    }
}
