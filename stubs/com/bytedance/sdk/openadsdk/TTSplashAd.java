// Stand-in for the Pangle (bytedance openadsdk) ad SDK, which no registry serves: a splash ad whose
// view is a plain "AD" placeholder. Once the app listens, it shows and its time is over at once.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

public class TTSplashAd {
    /**
     * Interaction type reported with the callbacks: the placeholder opens nothing when tapped.
     */
    private static final int INTERACTION_TYPE_NONE = 0;
    private final View splashView;

    TTSplashAd(Context context) {
        splashView = StandIn.placeholder(context);
    }

    public View getSplashView() {
        return splashView;
    }

    public void setSplashInteractionListener(final AdInteractionListener listener) {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdShow(splashView, INTERACTION_TYPE_NONE);
                listener.onAdTimeOver();
            }
        });
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
