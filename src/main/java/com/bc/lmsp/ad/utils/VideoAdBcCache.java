/*
 * Keeps at most one prepared video ad per app key in a shared static map. cacheOne stores the
 * AdInfo at once and starts a file download, and the downloaded path is later written back into
 * that same object. getOne hands an entry out once, removes it and then calls
 * AdUtils.videoAdCacheOneWithAdzoneId with the same key.
 */
package com.bc.lmsp.ad.utils;

import android.app.Activity;

import com.bc.lmsp.common.MyCallBackObj;
import com.bc.lmsp.model.AdInfo;
import com.bc.lmsp.utils.AdUtils;
import com.bc.lmsp.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class VideoAdBcCache {
    public static Map<String, AdInfo> map = new HashMap<>();

    public static void cacheOne(Activity activity, AdInfo adInfo) {
        // Ads without a video URL are never stored.
        if (Utils.isEmpty(adInfo.getVideo())) {
            return;
        }
        // A key that is already present is left alone, so a second ad for that key is dropped.
        if (!map.containsKey(adInfo.getAppKey())) {
            // The entry is stored before the download ends, so getOne can return an AdInfo whose
            // cache path is still unset. A null download result leaves it unset.
            map.put(adInfo.getAppKey(), adInfo);

            Utils.cacheFile(activity, adInfo.getVideo(), "/videoAd/", new MyCallBackObj() {
                @Override
                public void callback(Object videoFile) {
                    if (videoFile != null) {
                        adInfo.setVideoCache((String) videoFile);
                    }
                }
            });

        }
    }

    public static AdInfo getOne(Activity activity, String appKey) {
        AdInfo adInfo = null;
        if (map.containsKey(appKey)) {
            adInfo = map.get(appKey);
            clear(appKey);
            AdUtils.videoAdCacheOneWithAdzoneId(activity, appKey);
        }
        return adInfo;
    }

    public static void clear(String appKey) {
        if (map.containsKey(appKey)) {
            map.remove(appKey);
        }
    }
}
