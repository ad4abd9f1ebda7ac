package com.bc.lmsp.tt.utils;

import android.app.Activity;
import android.widget.FrameLayout;

import com.bc.lmsp.common.MyCallBack;
import com.bc.lmsp.model.AdInfo;
import com.bc.lmsp.tt.ExpressAd;
import com.bc.lmsp.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Caches one preloaded ExpressAd per key. The map is static and shared by all callers; the entries
 * of an activity are dropped when it is destroyed.
 */
public class BannerAdCache {
    public static Map<String, ExpressAd> map = new HashMap<>();

    public static void cacheOne(final Activity activity, AdInfo adInfo) {
        String key = getKey(activity, adInfo);
        if (!map.containsKey(key)) {
            final FrameLayout container = new FrameLayout(activity);
            final ExpressAd expressAd = new ExpressAd(activity, container, adInfo);
            expressAd.setMcbAfterFail(new MyCallBack() {
                @Override
                public void callback(JSONObject object) {
                    // A failed load drops its own entry, so the next cacheOne for this key starts
                    // a fresh load.
                    map.remove(key);
                }
            });

            expressAd.loadExpressAd();
            // Stored right after loadExpressAd starts, so an entry can be returned before its ad
            // has loaded.
            map.put(key, expressAd);
        }
    }

    public static ExpressAd getOne(Activity activity, AdInfo adInfo) {
        String key = getKey(activity, adInfo);
        ExpressAd expressAd = null;
        if (map.containsKey(key)) {
            expressAd = map.get(key);
            // The fail callback is cleared before the entry is removed, so a late failure cannot
            // evict the replacement added next.
            expressAd.setMcbAfterFail(null);
            expressAd.show();
            map.remove(key);
            // Taking an ad always starts a replacement load. On a miss the call still returns null
            // but warms the cache for the next call.
            cacheOne(activity, adInfo);
        } else {
            cacheOne(activity, adInfo);
        }
        return expressAd;
    }

    /** Drops the ads kept for an activity that is destroyed: no later call can ask for its keys. */
    public static void removeAll(Activity activity) {
        Utils.removeKeysOf(map, activity);
    }

    static String getKey(Activity activity, AdInfo adInfo) {
        // The key depends on the activity's toString, so the same ad content in another activity
        // instance is a separate entry.
        String key = activity.toString() + "_" + adInfo.getAdContent();
        // Size is added only when both sides are positive. A 300x0 ad shares the key of an unsized
        // one.
        if (adInfo.getAdWidth() > 0 && adInfo.getAdHeight() > 0) {
            key += "_" + adInfo.getAdWidth() + "_" + adInfo.getAdHeight();
        }
        return key;
    }
}
