/*
 * Loads and shows banner and reward-video ads, choosing a path by the ad's source: source 2 uses
 * ExpressAd with BannerAdCache, source 5 uses the QQ classes with BannerAdQQCache, and any other
 * source uses BannerAdBc or the VideoAdBc activity. When the caller passes no AdInfo, Api.adGetAds
 * is asked for the zone's ads and the first one goes through the same dispatch callback as a
 * passed AdInfo. The two cache methods request every ad of a zone with needAll and preload each,
 * so a later loadBannerAd can attach an already loaded view instead of starting a load.
 */
package com.bc.lmsp.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.FrameLayout;

import com.bc.lmsp.ad.BannerAdBc;
import com.bc.lmsp.ad.VideoAdBc;
import com.bc.lmsp.ad.utils.VideoAdBcCache;
import com.bc.lmsp.common.Constant;
import com.bc.lmsp.common.MyCallBack;
import com.bc.lmsp.common.MyCallBackObj;
import com.bc.lmsp.model.AdInfo;
import com.bc.lmsp.model.AdParam;
import com.bc.lmsp.qq.NativeExpressAdQQ;
import com.bc.lmsp.qq.RewardVideoAdQQ;
import com.bc.lmsp.qq.utils.BannerAdQQCache;
import com.bc.lmsp.services.Api;
import com.bc.lmsp.tt.ExpressAd;
import com.bc.lmsp.tt.RewardVideoAd;
import com.bc.lmsp.tt.utils.BannerAdCache;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no state of its own; all shared state lives in the cache classes
 * it calls.
 */
public class AdUtils {

    /**
     * Builds the dispatch callback first, then runs it either at once with adParam's AdInfo or
     * after the server reply arrives.
     */
    public static void loadBannerAd(final AdParam adParam) {
        final MyCallBackObj mcb = new MyCallBackObj() {
            @Override
            public void callback(final Object object) {
                final AdInfo adInfo = (AdInfo) object;
                // Only positive sizes override the server's values. This matters for reuse,
                // because BannerAdCache.getKey appends the size only when both are positive. For
                // example, width 300 with height 0 gives a key with no size suffix, which matches
                // an ad cached without any size override.
                if (adParam.getAdWidth() > 0) {
                    adInfo.setAdWidth(adParam.getAdWidth());
                }
                if (adParam.getAdHeight() > 0) {
                    adInfo.setAdHeight(adParam.getAdHeight());
                }
                if (adInfo.getAdSource() == 2) {
                    ExpressAd expressAd = null;
                    if(Constant.adUseCache){
                        // getOne runs whenever caching is on, even if adParam.isUseCache() is
                        // false. On a hit it shows the cached ad, drops it from the map and starts
                        // loading a replacement. On a miss it starts a load and returns null. So a
                        // declined hit still uses up the cached entry, and the branch below loads
                        // a second ad.
                        expressAd = BannerAdCache.getOne(adParam.getActivity(), adInfo);
                    }
                    if (expressAd != null && adParam.isUseCache()) {
                        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT);
                        try {
                            // A view can have only one parent, and the cached container may still
                            // sit in an earlier layout, so addView would throw unless it is
                            // detached first. Any exception here, including a failed FrameLayout
                            // cast, is printed and skipped.
                            final FrameLayout parent = (FrameLayout) expressAd.getmExpressContainer().getParent();
                            if (parent != null) {
                                parent.removeAllViews();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        adParam.getContainer().addView(expressAd.getmExpressContainer(), layoutParams);
                    } else {
                        // Handles a cache miss, a declined cache or disabled caching by loading
                        // straight into the caller's container. show is called right after
                        // loadExpressAd.
                        expressAd = new ExpressAd(adParam.getActivity(), adParam.getContainer(), adInfo);
                        expressAd.loadExpressAd();
                        expressAd.show();
                    }

                    // Both branches reach these lines. For a cached ad, getOne has already cleared
                    // the fail callback that removed it from the map, so failures now go to the
                    // caller's callback instead.
                    expressAd.setMcbAfterDislike(adParam.getMcbAfterDislike());
                    expressAd.setMcbAfterShow(adParam.getMcbAfterShow());
                    expressAd.setMcbAfterFail(adParam.getMcbAfterFail());
                    expressAd.setMcbAfterRender(adParam.getMcbAfterRender());
                } else if (adInfo.getAdSource() == 5) {
                    NativeExpressAdQQ nativeExpressAdQQ = null;
                    if(Constant.adUseCache){
                        // Follows the same rules as the source-2 branch, with the QQ view held in
                        // getFrameLayout() rather than an express container.
                        nativeExpressAdQQ = BannerAdQQCache.getOne(adParam.getActivity(), adInfo);
                    }
                    if (nativeExpressAdQQ != null && adParam.isUseCache()) {
                        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT);
                        try {
                            final FrameLayout parent = (FrameLayout) nativeExpressAdQQ.getFrameLayout().getParent();
                            if (parent != null) {
                                parent.removeAllViews();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        adParam.getContainer().addView(nativeExpressAdQQ.getFrameLayout(), layoutParams);
                    } else {
                        nativeExpressAdQQ = new NativeExpressAdQQ(adParam.getActivity(), adInfo, adParam.getContainer());
                        nativeExpressAdQQ.loadAd();
                        nativeExpressAdQQ.show();
                    }
                    nativeExpressAdQQ.setMcbAfterShow(adParam.getMcbAfterShow());
                    nativeExpressAdQQ.setMcbAfterFail(adParam.getMcbAfterFail());
                    nativeExpressAdQQ.setMcbAfterFailRender(adParam.getMcbAfterFailRender());
                    nativeExpressAdQQ.setMcbAfterRender(adParam.getMcbAfterRender());
                } else {
                    // The show callback fires for other sources before loading starts, whether or
                    // not the ad later renders. Only the render callback is passed to BannerAdBc.
                    if (adParam.getMcbAfterShow() != null) {
                        adParam.getMcbAfterShow().callback(null);
                    }
                    final BannerAdBc bannerAdBc = new BannerAdBc(adParam.getActivity(), adInfo, adParam.getContainer());
                    bannerAdBc.setMcbAfterRender(adParam.getMcbAfterRender());
                    bannerAdBc.loadAd();
                }
            }
        };
        // A null AdInfo means the caller gave only a zone key, so one ad is fetched for it.
        if (adParam.getAdInfo() == null) {
            JSONObject params = new JSONObject();
            try {
                params.put("appKeys", adParam.getAdzoneKey());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Api.adGetAds(params, adParam.getActivity(), new MyCallBack() {
                @Override
                public void callback(JSONObject object) {
                    try {
                        // Only the first entry is used. A non-200 code, an empty list or a JSON
                        // error ends here without calling any of the caller's callbacks. getMcbObj
                        // receives the parsed AdInfo before any ad view is created.
                        if (object.getInt("code") == 200) {
                            JSONArray data = object.getJSONArray("data");
                            if (data.length() > 0) {
                                JSONObject jsonObject = data.getJSONObject(0);
                                AdInfo info = new AdInfo(jsonObject);
                                if (adParam.getMcbObj() != null) {
                                    adParam.getMcbObj().callback(info);
                                }
                                mcb.callback(info);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            mcb.callback(adParam.getAdInfo());
        }
    }

    /**
     * Plays a reward video and reports its close through getMcbAfterClose. It fetches the ad first
     * when adParam carries no AdInfo.
     */
    public static void loadVideoAd(final AdParam adParam) {
        final Activity activity = adParam.getActivity();
        final AdInfo adInfo = adParam.getAdInfo();
        final String adzoneKey = adParam.getAdzoneKey();
        final MyCallBack mcbHasClose = adParam.getMcbAfterClose();
        final MyCallBackObj mcb = new MyCallBackObj() {
            @Override
            public void callback(Object object) {
                AdInfo info = (AdInfo) object;
                if (info.getAdSource() == 2) {
                    RewardVideoAd rewardVideoAd = new RewardVideoAd(activity, mcbHasClose, info);
                    rewardVideoAd.setMcbAfterFail(adParam.getMcbAfterFail());
                    rewardVideoAd.loadAd();
                } else if (info.getAdSource() == 5) {
                    // Wraps the close callback so the caller always receives null, whatever object
                    // the QQ class passes.
                    RewardVideoAdQQ rewardVideoAdQQ = new RewardVideoAdQQ(activity, new MyCallBack() {
                        @Override
                        public void callback(JSONObject object) {
                            if (mcbHasClose != null) {
                                mcbHasClose.callback(null);
                            }
                        }
                    }, info);
                    rewardVideoAdQQ.setMcbAfterFail(adParam.getMcbAfterFail());
                    rewardVideoAdQQ.loadAd();
                } else {
                    // A preloaded AdInfo for this activity and zone key takes precedence. The info
                    // being dispatched is used when the cache has none.
                    AdInfo newInfo = VideoAdBcCache.getOne(activity, adzoneKey);
                    if (newInfo == null) {
                        newInfo = info;
                    }
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("com.bc.lmsp.ad.VideoAdBc.awardVideoHasDone");
                    // The receiver waits for the broadcast named after VideoAdBc's completion and
                    // then forwards it as the close callback.
                    BroadcastReceiver receiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            if (mcbHasClose != null) {
                                mcbHasClose.callback(null);
                            }
                            try {
                                // The receiver unregisters itself after the first broadcast, so
                                // each call reports at most one close. An exception, such as the
                                // receiver no longer being registered, is only printed.
                                activity.unregisterReceiver(this);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    // Registration happens before the video activity starts, so the receiver is
                    // already listening when that activity sends its broadcast.
                    activity.registerReceiver(receiver, filter);

                    Intent intentBc = new Intent(activity, VideoAdBc.class);
                    intentBc.putExtra("adInfo", newInfo);
                    activity.startActivity(intentBc);
                }
            }
        };
        if (adInfo != null) {
            mcb.callback(adInfo);
        } else {
            JSONObject params = new JSONObject();
            try {
                params.put("appKeys", adzoneKey);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Api.adGetAds(params, activity, new MyCallBack() {
                @Override
                public void callback(JSONObject object) {
                    try {
                        // Unlike the banner path, an empty list and a JSON error both call the
                        // fail callback here. A non-200 code shows the server error instead and
                        // leaves that callback uncalled.
                        if (object.getInt("code") == 200) {
                            JSONArray data = object.getJSONArray("data");
                            if (data.length() > 0) {
                                JSONObject jsonObject = data.getJSONObject(0);
                                mcb.callback(new AdInfo(jsonObject));
                            } else if (adParam.getMcbAfterFail() != null) {
                                adParam.getMcbAfterFail().callback(null);
                            }
                        } else {
                            Utils.showError(activity, object);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (adParam.getMcbAfterFail() != null) {
                            adParam.getMcbAfterFail().callback(null);
                        }
                    }
                }
            });
        }
    }

    /**
     * Passing 0 for both sizes means no override, so the ads are cached under keys without a size
     * suffix.
     */
    public static void bannerAdCacheOneWithAdzoneId(final Activity activity, String adzoneKey) {
        bannerAdCacheOneWithAdzoneId(activity, adzoneKey, 0, 0);
    }

    public static void bannerAdCacheOneWithAdzoneId(final Activity activity, String adzoneKey, final int adWidth, final int adHeight) {
        // Returns before any request when caching is disabled, matching loadBannerAd, which reads
        // the caches only under the same flag.
        if(!Constant.adUseCache){
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("appKeys", adzoneKey);
            // needAll asks for every ad of the zone rather than one. Each entry of a cacheable
            // source is preloaded in turn.
            params.put("needAll", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Api.adGetAds(params, activity, new MyCallBack() {
            @Override
            public void callback(JSONObject object) {
                try {
                    if (object.getInt("code") == 200) {
                        JSONArray data = object.getJSONArray("data");
                        if (data.length() > 0) {
                            // Size overrides are applied before caching so the keys built here
                            // match the ones loadBannerAd builds with the same sizes.
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject jsonObject = data.getJSONObject(i);
                                AdInfo adInfo = new AdInfo(jsonObject);
                                if (adWidth > 0) {
                                    adInfo.setAdWidth(adWidth);
                                }
                                if (adHeight > 0) {
                                    adInfo.setAdHeight(adHeight);
                                }
                                // The source is read again from the raw JSON. Sources other than 2
                                // and 5 are not cached for banners.
                                if (jsonObject.getInt("adSource") == 2) {
                                    BannerAdCache.cacheOne(activity, adInfo);
                                } else if (jsonObject.getInt("adSource") == 5) {
                                    BannerAdQQCache.cacheOne(activity, adInfo);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Unlike the banner version, this method is not gated by Constant.adUseCache. It caches only
     * ads whose source is neither 2 nor 5, which are the ones loadVideoAd sends to VideoAdBc.
     */
    public static void videoAdCacheOneWithAdzoneId(final Activity activity, String adzoneKey) {
        JSONObject params = new JSONObject();
        try {
            params.put("appKeys", adzoneKey);
            params.put("needAll", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Api.adGetAds(params, activity, new MyCallBack() {
            @Override
            public void callback(JSONObject object) {
                try {
                    if (object.getInt("code") == 200) {
                        JSONArray data = object.getJSONArray("data");
                        if (data.length() > 0) {
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject jsonObject = data.getJSONObject(i);
                                final AdInfo adInfo = new AdInfo(jsonObject);
                                if (jsonObject.getInt("adSource") != 2 && jsonObject.getInt("adSource") != 5) {
                                    // Each ad is cached on its own new thread, so several preloads
                                    // can run at once and the reply callback does not wait for
                                    // them.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            VideoAdBcCache.cacheOne(activity, adInfo);
                                        }
                                    }).start();
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
