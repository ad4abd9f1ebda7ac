/*
 * Shows a single feed ad in a caller-owned container, with no retry and no teardown. loadFeedAd
 * gets the loader shared through TTAdManagerHolder. A missing loader is only tracked, while a load
 * error is both shown as a toast and tracked. On success, the first ad's view replaces whatever
 * the container held, and the container is registered for the ad's interactions. Their show and
 * click events feed the same statistics calls as the express ad.
 */
package com.bc.lmsp.tt;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.bc.lmsp.model.AdInfo;
import com.bc.lmsp.tt.config.TTAdManagerHolder;
import com.bc.lmsp.tt.utils.TToast;
import com.bc.lmsp.utils.StatisticsUtils;
import com.bc.lmsp.utils.Utils;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads one tt feed ad and shows its view in container; the whole container is the ad's click
 * area.
 */
public class FeedAd {
    private static final String TAG = "FeedAd";
    private Activity activity;
    private FrameLayout container;
    private AdInfo adInfo;

    public FeedAd(Activity activity, FrameLayout container, AdInfo adInfo) {
        this.activity = activity;
        this.container = container;
        this.adInfo = adInfo;
    }

    public void loadFeedAd() {
        TTAdNative ttAdNative = TTAdManagerHolder.getTTAdNative(activity);
        // Null means the SDK is not initialised; nothing is shown and the caller gets no notice.
        if (ttAdNative == null) {
            StatisticsUtils.trackMsgErr(activity, "ttAdNativeNull", -1, "", adInfo);
            return;
        }
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adInfo.getAdContent())
                .setSupportDeepLink(true)
                .setImageAcceptedSize(640, 320)
                .setAdCount(1)
                .build();
        ttAdNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                // The message and code run together; for example, "timeout" with code 5 toasts
                // "timeout5".
                TToast.show(activity, message + code);
                StatisticsUtils.trackMsgErr(activity, "FeedAdTTLoadError", code, message, adInfo);
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                // The slot asked for one ad, so only the first is taken.
                TTFeedAd ad = ads.get(0);
                // Clearing first keeps one ad view in the container when the load is repeated.
                container.removeAllViews();
                container.addView(ad.getAdView());
                List<View> clickViews = new ArrayList<>();
                clickViews.add(container);
                // Clicks anywhere on the container count; the empty list registers no separate
                // creative views.
                ad.registerViewForInteraction(container, clickViews, new ArrayList<View>(), new TTNativeAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, TTNativeAd ad) {
                        Log.i(TAG, "onAdClicked");
                        Utils.statTrace(activity, "ad_click", adInfo);
                        StatisticsUtils.adClickMonitor(activity, adInfo.getAdzoneShowTag());
                    }

                    // Logged and counted exactly like a plain click, so both kinds appear as
                    // ad_click.
                    @Override
                    public void onAdCreativeClick(View view, TTNativeAd ad) {
                        Log.i(TAG, "onAdCreativeClick");
                        Utils.statTrace(activity, "ad_click", adInfo);
                        StatisticsUtils.adClickMonitor(activity, adInfo.getAdzoneShowTag());
                    }

                    @Override
                    public void onAdShow(TTNativeAd ad) {
                        Log.i(TAG, "onAdShow");
                        Utils.statTrace(activity, "ad_show", adInfo);
                        StatisticsUtils.adShowMonitor(activity, adInfo.getAdzoneShowTag());
                        StatisticsUtils.showCallback(activity, adInfo.getShowCallback());
                    }
                });
            }
        });
    }
}
