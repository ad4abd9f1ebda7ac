// Stand-in for the Pangle (bytedance openadsdk) ad SDK, which no registry serves: a feed ad with a
// video view. The view is a plain "AD" placeholder whose "video" loads, starts and completes each
// time it is attached to a window.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

public class TTFeedAd extends TTNativeAd {
    private final View adView;
    private VideoAdListener videoAdListener;

    TTFeedAd(Context context) {
        adView = StandIn.placeholder(context);
        adView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                StandIn.post(new Runnable() {
                    @Override
                    public void run() {
                        if (videoAdListener != null) {
                            videoAdListener.onVideoLoad(TTFeedAd.this);
                            videoAdListener.onVideoAdStartPlay(TTFeedAd.this);
                            videoAdListener.onVideoAdComplete(TTFeedAd.this);
                        }
                    }
                });
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public View getAdView() {
        return adView;
    }

    public void setVideoAdListener(VideoAdListener videoAdListener) {
        this.videoAdListener = videoAdListener;
    }

    public interface VideoAdListener {
        void onVideoLoad(TTFeedAd ad);

        void onVideoError(int errorCode, int extraCode);

        void onVideoAdStartPlay(TTFeedAd ad);

        void onVideoAdPaused(TTFeedAd ad);

        void onVideoAdContinuePlay(TTFeedAd ad);

        void onProgressUpdate(long current, long duration);

        void onVideoAdComplete(TTFeedAd ad);
    }
}
