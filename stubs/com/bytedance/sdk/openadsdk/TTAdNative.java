// Stand-in for the Pangle (bytedance openadsdk) ad SDK, which no registry serves: the ad loader.
// Every request is answered at once on the main thread (posted, as the real SDK answers later) with
// placeholder ads; nothing goes to the network. A splash, reward video or express request without a
// code id fails with "no ad", as the real SDK does for a slot it does not know.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class TTAdNative {
    /** The real SDK's "no ad" error code. */
    private static final int NO_AD = 20001;
    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    /**
     * The placeholder is ready at once, so the timeout never runs out.
     */
    public void loadSplashAd(final AdSlot adSlot, final SplashAdListener listener, int timeout) {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (noCodeId(adSlot)) {
                    listener.onError(NO_AD, "no ad");
                    return;
                }
                listener.onSplashAdLoad(new TTSplashAd(context));
            }
        });
    }

    public void loadRewardVideoAd(final AdSlot adSlot, final RewardVideoAdListener listener) {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (noCodeId(adSlot)) {
                    listener.onError(NO_AD, "no ad");
                    return;
                }
                listener.onRewardVideoAdLoad(new TTRewardVideoAd(adSlot));
                listener.onRewardVideoCached();
            }
        });
    }

    public void loadFeedAd(final AdSlot adSlot, final FeedAdListener listener) {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                List<TTFeedAd> ads = new ArrayList<>();
                for (int i = 0; i < Math.max(1, adSlot.getAdCount()); i++) {
                    ads.add(new TTFeedAd(context));
                }
                listener.onFeedAdLoad(ads);
            }
        });
    }

    public void loadDrawFeedAd(final AdSlot adSlot, final DrawFeedAdListener listener) {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                List<TTDrawFeedAd> ads = new ArrayList<>();
                for (int i = 0; i < Math.max(1, adSlot.getAdCount()); i++) {
                    ads.add(new TTDrawFeedAd(context));
                }
                listener.onDrawFeedAdLoad(ads);
            }
        });
    }

    public void loadNativeExpressAd(final AdSlot adSlot, final NativeExpressAdListener listener) {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (noCodeId(adSlot)) {
                    listener.onError(NO_AD, "no ad");
                    return;
                }
                List<TTNativeExpressAd> ads = new ArrayList<>();
                for (int i = 0; i < Math.max(1, adSlot.getAdCount()); i++) {
                    ads.add(new TTNativeExpressAd(context, adSlot));
                }
                listener.onNativeExpressAdLoad(ads);
            }
        });
    }

    private static boolean noCodeId(AdSlot adSlot) {
        return adSlot.getCodeId() == null || adSlot.getCodeId().isEmpty();
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    public interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    public interface DrawFeedAdListener {
        void onError(int code, String message);

        void onDrawFeedAdLoad(List<TTDrawFeedAd> ads);
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }
}
