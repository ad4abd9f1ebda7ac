// Stand-in for the Pangle (bytedance openadsdk) ad SDK, which no registry serves: an express
// (SDK-rendered) ad. Its view is a plain "AD" placeholder of the requested size with a "×" dislike
// mark; render succeeds at once and the ad then counts as shown.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TTNativeExpressAd {
    /**
     * Interaction type reported with the callbacks: the placeholder opens nothing when tapped.
     */
    private static final int INTERACTION_TYPE_NONE = 0;
    private final AdSlot adSlot;
    private final FrameLayout expressAdView;
    private ExpressAdInteractionListener listener;
    private TTAdDislike.DislikeInteractionCallback dislikeCallback;

    TTNativeExpressAd(Context context, AdSlot adSlot) {
        this.adSlot = adSlot;
        float density = context.getResources().getDisplayMetrics().density;
        int width = adSlot.getExpressViewAcceptedWidth() > 0 ? Math.round(adSlot.getExpressViewAcceptedWidth() * density) : ViewGroup.LayoutParams.MATCH_PARENT;
        int height = adSlot.getExpressViewAcceptedHeight() > 0 ? Math.round(adSlot.getExpressViewAcceptedHeight() * density) : ViewGroup.LayoutParams.WRAP_CONTENT;
        expressAdView = new FrameLayout(context);
        expressAdView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        expressAdView.addView(StandIn.placeholder(context), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        expressAdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClicked(v, INTERACTION_TYPE_NONE);
            }
        });
        final TextView dislike = new TextView(context);
        dislike.setText("\u00d7");
        dislike.setTextColor(Color.WHITE);
        dislike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dislikeCallback != null) {
                    dislikeCallback.onSelected(0, dislike.getText().toString());
                }
            }
        });
        expressAdView.addView(dislike, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    public View getExpressAdView() {
        return expressAdView;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback dislikeCallback) {
        this.dislikeCallback = dislikeCallback;
    }

    public void render() {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                listener.onRenderSuccess(expressAdView, adSlot.getExpressViewAcceptedWidth(), adSlot.getExpressViewAcceptedHeight());
                listener.onAdShow(expressAdView, INTERACTION_TYPE_NONE);
            }
        });
    }

    /**
     * The placeholder holds no player or web view, so there is nothing to release.
     */
    public void destroy() {
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }
}
