/*
 * Wraps one express ad's lifecycle for a container owned by the caller. The constructor hooks a
 * receiver onto the activity, and loadExpressAd asks the shared loader for one ad. Its callback
 * stores the ad in mTTAd and binds the interaction and dislike listeners. show() then renders the
 * ad, or, if it is called first, sets needRenderAfterLoad so that the load callback renders it
 * instead. The rendered view lands in the container, and the caller learns the outcome only
 * through the four optional callbacks set by the setters. The retry counters are never reset, so
 * one instance gets at most three load retries and three render retries in its life.
 */
package com.bc.lmsp.tt;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.bc.lmsp.common.Constant;
import com.bc.lmsp.common.MyCallBack;
import com.bc.lmsp.common.MyCallBackObj;
import com.bc.lmsp.model.AdInfo;
import com.bc.lmsp.tt.config.TTAdManagerHolder;
import com.bc.lmsp.utils.StatisticsUtils;
import com.bc.lmsp.utils.Utils;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;

import org.json.JSONObject;

/**
 * Loads one tt express ad for mExpressContainer and renders it into it on show(), retrying failed
 * loads (while Constant.adDoRetry) and failed renders up to 3 times each with a 1 s delay, and tears
 * itself down when the tab activity broadcasts its destruction.
 */
public class ExpressAd {

    private Activity activity;
    private static final String TAG = "ExpressAd";
    private AdInfo adInfo;
    private FrameLayout mExpressContainer;
    private TTNativeExpressAd mTTAd;
    private BroadcastReceiver broadcastReceiver = null;

    /**
     * Set when show() runs before any ad has loaded. It is never cleared, so each later successful
     * load in this instance renders at once.
     */
    private boolean needRenderAfterLoad = false;    //等待请求后渲染
    /**
     * Retries allowed after the first failure; the current counters hold the retries already made.
     */
    private int countRenderFail = 3;    //允许渲染失败次数
    private int currentRenderFail = 0;
    private int countLoadFail = 3;
    private int currentLoadFail = 0;
    /**
     * Set by show() but not by render retries, so the times reported from the render callbacks
     * include any retry delays.
     */
    long startTime;
    /**
     * Fired with null when the SDK loader is missing, or when the load or render retries run out.
     * Each optional callback is read only when its event happens, so setting one after
     * loadExpressAd still takes effect.
     */
    MyCallBack mcbAfterFail;
    MyCallBack mcbAfterDislike;
    MyCallBack mcbAfterShow;
    MyCallBackObj mcbAfterRender;   //渲染成功后回调

    public ExpressAd(final Activity activity, FrameLayout expressContainer, AdInfo adInfo) {
        this.activity = activity;
        this.mExpressContainer = expressContainer;
        this.adInfo = adInfo;

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.bc.lmsp.routes.TabActivity.onDestroy");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The receiver removes itself first, so the teardown runs only once.
                activity.unregisterReceiver(this);
                onDestroy();
            }
        };
        activity.registerReceiver(broadcastReceiver, intentFilter);
    }

    public void loadExpressAd() {
        // A finishing or destroyed activity ends the load quietly, with no fail callback. This
        // also keeps a pending retry from loading for a closed screen.
        if (activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        TTAdNative ttAdNative = TTAdManagerHolder.getTTAdNative(activity);
        // Null means the SDK was never initialised. This is reported as a failure right away,
        // without retrying.
        if (ttAdNative == null) {
            StatisticsUtils.trackMsgErr(activity, "ttAdNativeNull", -1, "", adInfo);
            if (mcbAfterFail != null) {
                mcbAfterFail.callback(null);
            }
            return;
        }
        // Sizes are in dp: the server's (or caller's) width, else the screen's; a height of 0 lets
        // the ad choose its own.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adInfo.getAdContent())
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(getExpressWidth(), adInfo.getAdHeight())
                .setImageAcceptedSize(640, 320)
                .build();
        ttAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(final int code, final String message) {
                Log.i(TAG, "onError, code: " + code + ", message: " + message);
                // Failures one to three each schedule a retry, seeing the counter at 0, 1 and 2
                // before the increment. The fourth failure finds it at 3 and reports the final
                // failure, so at most four requests are made. With Constant.adDoRetry off, the
                // first error is final.
                if (Constant.adDoRetry && currentLoadFail < countLoadFail) {
                    Utils.setTimeout(new MyCallBack() {
                        @Override
                        public void callback(JSONObject data) {
                            loadExpressAd();
                            // The retry is counted when it is sent, not when its answer comes
                            // back.
                            currentLoadFail++;
                            Log.i(TAG, "ExpressAd retry");
                            StatisticsUtils.trackMsgErr(activity, "ExpressAdLoadFailAndRetry", code, message, adInfo);
                        }
                    }, 1000L);
                } else {
                    StatisticsUtils.trackMsgErr(activity, "ExpressAdLoadFailed", code, message, adInfo);
                    if (mcbAfterFail != null) {
                        mcbAfterFail.callback(null);
                    }
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                Log.i(TAG, "onNativeExpressAdLoad: " + ads.size());
                // Drops any earlier ad so only the newest one is shown.
                if (mTTAd != null) {
                    mTTAd.destroy();
                }
                // Only the first ad is used, matching setAdCount(1).
                mTTAd = ads.get(0);
                bindAdListener(mTTAd);
                // Renders now only if show() was already called; otherwise the ad waits for
                // show().
                if (needRenderAfterLoad) {
                    show();
                }
                // A currentLoadFail above zero means this success came from a retry.
                if (currentLoadFail > 0) {
                    StatisticsUtils.trackMsg(activity, "ExpressAdLoadSuccessByRetry", "info", -1, "current=" + currentLoadFail, adInfo);
                }
            }
        });
    }

    /**
     * If the ad is not loaded yet, the request to show is remembered and the load callback calls
     * show() again.
     */
    public void show() {
        if (mTTAd != null) {
            mExpressContainer.setVisibility(View.VISIBLE);
            startTime = System.currentTimeMillis();
            // The outcome arrives in onRenderFail or onRenderSuccess, as bound in bindAdListener.
            mTTAd.render();
        } else {
            needRenderAfterLoad = true;
        }
    }

    private void bindAdListener(final TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                Log.i(TAG, "onAdClicked");
                Utils.statTrace(activity, "ad_click", adInfo);
                StatisticsUtils.adClickMonitor(activity, adInfo.getAdzoneShowTag());
            }

            @Override
            public void onAdShow(View view, int type) {
                Log.i(TAG, "onAdShow");
                Utils.statTrace(activity, "ad_show", adInfo);
                StatisticsUtils.adShowMonitor(activity, adInfo.getAdzoneShowTag());
                StatisticsUtils.showCallback(activity, adInfo.getShowCallback());
            }

            @Override
            public void onRenderFail(View view, String msg, final int code) {
                // Holds the time elapsed since show(); for example, "time=1250,<msg>" if rendering
                // failed 1250 ms after it.
                final String timeMsg = "time=" + (System.currentTimeMillis() - startTime) + "," + msg;
                if (currentRenderFail < countRenderFail) {
                    Utils.setTimeout(new MyCallBack() {
                        @Override
                        public void callback(JSONObject data) {
                            // Renders the same ad again rather than loading a new one, within the
                            // separate three-retry render count.
                            ad.render();
                            currentRenderFail++;
                            Log.i(TAG, "ExpressAd render retry");
                            StatisticsUtils.trackMsgErr(activity, "ExpressAdRenderFailAndRetry", code, timeMsg, adInfo);
                        }
                    }, 1000L);
                } else {
                    StatisticsUtils.trackMsgErr(activity, "ExpressAdRenderFailed", code, timeMsg, adInfo);
                    if (mcbAfterFail != null) {
                        mcbAfterFail.callback(null);
                    }
                }
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Log.i(TAG, "onRenderSuccess, time=" + (System.currentTimeMillis() - startTime));
                // Clears the container first, so a re-render after retries or a second load leaves
                // a single ad view.
                mExpressContainer.removeAllViews();
                mExpressContainer.addView(view);
                // mcbAfterShow only signals success; mcbAfterRender also receives the rendered
                // view.
                if (mcbAfterShow != null) {
                    mcbAfterShow.callback(null);
                }
                if (mcbAfterRender != null) {
                    mcbAfterRender.callback(view);
                }
                if (currentRenderFail > 0) {
                    StatisticsUtils.trackMsgErr(activity, "ExpressAdRenderSuccessByRetry", -1, "current=" + currentRenderFail, adInfo);
                }
            }
        });
        ad.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value) {
                Log.i(TAG, "onSelected: " + value);
                // The user closed the ad: it leaves the screen with its container.
                mExpressContainer.removeAllViews();
                mExpressContainer.setVisibility(View.GONE);
                if (mcbAfterDislike != null) {
                    mcbAfterDislike.callback(null);
                }
            }

            @Override
            public void onCancel() {
                Log.i(TAG, "onCancel");
            }
        });
    }

    /**
     * Width in dp: the ad's own when set, else the full screen width.
     */
    private float getExpressWidth() {
        if (adInfo.getAdWidth() > 0) {
            return adInfo.getAdWidth();
        }
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // For example, 1080 px at density 3.0 gives 360 dp.
        return dm.widthPixels / dm.density;
    }

    /**
     * Reached from the tab activity's destroy broadcast, whose receiver has already unregistered
     * itself.
     */
    protected void onDestroy() {
        if (mTTAd != null) {
            // Only the loaded ad is released; the container and the callbacks are left as they
            // are.
            mTTAd.destroy();
        }
    }

    /**
     * Gives callers the container so they can place or hide it; its type is View, although the
     * field is a FrameLayout.
     */
    public View getmExpressContainer() {
        return mExpressContainer;
    }

    /**
     * Passing null stops the failure notices; each setter replaces any earlier callback.
     */
    public void setMcbAfterFail(MyCallBack mcbAfterFail) {
        this.mcbAfterFail = mcbAfterFail;
    }

    public void setMcbAfterDislike(MyCallBack mcbAfterDislike) {
        this.mcbAfterDislike = mcbAfterDislike;
    }

    public void setMcbAfterShow(MyCallBack mcbAfterShow) {
        this.mcbAfterShow = mcbAfterShow;
    }

    public void setMcbAfterRender(MyCallBackObj mcbAfterRender) {
        this.mcbAfterRender = mcbAfterRender;
    }
}
