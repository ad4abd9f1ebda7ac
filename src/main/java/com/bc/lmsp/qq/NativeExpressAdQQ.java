/*
 * Loads a native express ad from the com.qq.e SDK into a caller-supplied FrameLayout, renders it
 * on demand, and retries failed loads and renders. loadAd points container at the layout and calls
 * refreshAd. onADLoaded swaps in the first returned view and adds it. show renders that view or,
 * if nothing has loaded yet, sets needRenderAfterLoad so onADLoaded calls show later. Load
 * failures and render failures each get up to three delayed retries before the matching fail
 * callback runs, and a destroy broadcast from the tab activity tears the view down.
 */
package com.bc.lmsp.qq;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bc.lmsp.common.MyCallBack;
import com.bc.lmsp.common.MyCallBackObj;
import com.bc.lmsp.model.AdInfo;
import com.bc.lmsp.utils.StatisticsUtils;
import com.bc.lmsp.utils.Utils;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeExpressMediaListener;
import com.qq.e.comm.pi.AdData;
import com.qq.e.comm.util.AdError;

import java.util.List;

import org.json.JSONObject;

public class NativeExpressAdQQ implements NativeExpressAD.NativeExpressADListener  {

    private Activity activity;
    private static final String TAG = "NativeExpressAdQQ";
    private AdInfo adInfo;
    private ViewGroup container;
    private NativeExpressAD nativeExpressAD;
    /**
     * The loaded ad view; null until onADLoaded and again after onDestroy, which the render retry
     * checks before rendering.
     */
    private NativeExpressADView nativeExpressADView;
    /**
     * When true, a video ad is only preloaded in onADLoaded and is added and rendered in
     * onVideoCached; onADLoaded sets it to false for non-video ads.
     */
    private boolean isPreloadVideo;
    private BroadcastReceiver broadcastReceiver = null;
    private FrameLayout frameLayout;

    private boolean hasRender = false;  //是否已渲染
    private boolean needRenderAfterLoad = false;    //等待请求后渲染
    private int countRenderFail = 3;    //允许渲染失败次数
    private int currentRenderFail = 0;
    /**
     * Limit on delayed load retries, compared with currentLoadFail in onNoAD; the same scheme is
     * used for renders with countRenderFail.
     */
    private int countLoadFail = 3;
    private int currentLoadFail = 0;
    /**
     * Stamped just before each render so the render callbacks can log the elapsed milliseconds.
     */
    long startTime;
    /**
     * Runs once load retries are used up.
     */
    MyCallBack mcbAfterFail;
    /**
     * Runs once render retries are used up, or when a retried render throws.
     */
    MyCallBack mcbAfterFailRender;
    MyCallBackObj mcbAfterRender;   //渲染成功后回调
    /**
     * Runs on each render success, before mcbAfterRender.
     */
    MyCallBack mcbAfterShow;

    public NativeExpressAdQQ(Activity activity, AdInfo adInfo, FrameLayout frameLayout) {
        this.activity = activity;
        this.adInfo = adInfo;
        this.frameLayout = frameLayout;

        IntentFilter intentFilter = new IntentFilter();
        // Each instance listens for this action from construction on, before any load.
        intentFilter.addAction("com.bc.lmsp.routes.TabActivity.onDestroy");
        broadcastReceiver = new BroadcastReceiver() {

            @Override

            public void onReceive(Context context, Intent intent) {
                // onDestroy unregisters the receiver while the activity is still alive.
                onDestroy();
            }
        };
        activity.registerReceiver(broadcastReceiver, intentFilter);
    }

    public void loadAd() {
        // container must be set before any SDK callback, because onADLoaded and onVideoCached use
        // it without a null check.
        container = frameLayout;
        refreshAd();
    }


    public void show() {
        if (nativeExpressADView != null) {
            // startTime is set before render() so that onRenderSuccess and onRenderFail measure
            // from this call.
            frameLayout.setVisibility(View.VISIBLE);
            startTime = System.currentTimeMillis();
            nativeExpressADView.render();
        } else {
            // Deferred case: onADLoaded sees the flag and calls show once a view exists.
            needRenderAfterLoad = true;
        }
    }

    /**
     * Reached from the tab activity's destroy broadcast; destroys the loaded view and clears the
     * field, so a pending render retry finds nothing to render.
     */
    protected void onDestroy() {
        if (nativeExpressADView != null) {
            nativeExpressADView.destroy();
            nativeExpressADView = null;
        }
        if (broadcastReceiver != null && !activity.isDestroyed()) {
            activity.unregisterReceiver(broadcastReceiver);
        }
    }

    private String getPosId() {
        return adInfo.getAdContent();
    }

    private void refreshAd() {
        // A retry scheduled after the activity has closed ends here silently, and no fail callback
        // is run.
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        // A new NativeExpressAD is built on every call, including retries, limited to videos of 5
        // to 30 s and asking for one ad.
        nativeExpressAD = new NativeExpressAD(activity, getMyADSize(), "YOUR_QQ_APP_ID", getPosId(), this);
        nativeExpressAD.setMinVideoDuration(getMinVideoDuration());
        nativeExpressAD.setMaxVideoDuration(getMaxVideoDuration());
        // Policy 1 is passed, so getVideoPlayPolicy returns 1 without checking the network.
        nativeExpressAD.setVideoPlayPolicy(getVideoPlayPolicy(1, activity));
        nativeExpressAD.loadAD(1);
    }

    private ADSize getMyADSize() {
        // The ad fills the container's width and chooses its own height.
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        return new ADSize(width, height);
    }

    /**
     * Builds a one-line log summary of the bound ad data, adding player details only for pattern
     * type 2; returns null when no data is bound.
     */
    private String getAdInfo(NativeExpressADView nativeExpressADView) {
        AdData adData = nativeExpressADView.getBoundData();
        if (adData != null) {
            StringBuilder info = new StringBuilder();
            info.append("title:").append(adData.getTitle()).append(",");
            info.append("desc:").append(adData.getDesc()).append(",");
            info.append("patternType:").append(adData.getAdPatternType());
            if (adData.getAdPatternType() == 2) {   //视频广告
                info.append(", video info: ").append(getVideoInfo(adData.getProperty(AdData.VideoPlayer.class)));
            }
            Log.d(TAG, "eCPM = " + adData.getECPM() + " , eCPMLevel = " + adData.getECPMLevel() + " , videoDuration = " + adData.getVideoDuration());
            return info.toString();
        }
        return null;
    }

    /**
     * Formats the player state, duration and position as {state:..,duration:..,position:..}, or
     * returns null when there is no player.
     */
    private String getVideoInfo(AdData.VideoPlayer videoPlayer) {
        if (videoPlayer !=null) {
            StringBuilder info = new StringBuilder();
            info.append("{state:").append(videoPlayer.getVideoState()).append(",");
            info.append("duration:").append(videoPlayer.getDuration()).append(",");
            info.append("position:").append(videoPlayer.getCurrentPosition()).append("}");
            return info.toString();
        }
        return null;
    }

    @Override
    public void onNoAD(AdError adError) {
        final int code = adError.getErrorCode();
        final String msg = adError.getErrorMsg();
        Log.i(TAG, String.format("onNoAD, error code: %d, error msg: %s", code, msg));
        // Retries unless the message contains the text 102006. With the counter at 0, failures one
        // to three each schedule a retry and raise it to 1, 2 and 3; the fourth failure finds 3 <
        // 3 false and reports NativeExpressAdQQLoadFailed.
        if (currentLoadFail < countLoadFail && msg.indexOf("102006") == -1) {
            Utils.setTimeout(new MyCallBack() {
                @Override
                public void callback(JSONObject data) {
                    refreshAd();
                    // The counter rises only when the delayed callback runs, after refreshAd has
                    // been called.
                    currentLoadFail ++;
                    Log.i(TAG, "NativeExpressAdQQ retry");
                    StatisticsUtils.trackMsgErr(activity, "NativeExpressAdQQLoadFailAndRetry", code, msg, adInfo);
                }
            }, 1000L);
        } else {
            StatisticsUtils.trackMsgErr(activity, "NativeExpressAdQQLoadFailed", code, msg, adInfo);
            if (mcbAfterFail != null) {
                mcbAfterFail.callback(null);
            }
        }
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> list) {
        Log.i(TAG, "onADLoaded: " + list.size());
        if (nativeExpressADView != null) {
            nativeExpressADView.destroy();
        }
        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }

        nativeExpressADView = list.get(0);

        Log.i(TAG, "onADLoaded, video info: " + getAdInfo(nativeExpressADView));
        if (nativeExpressADView.getBoundData().getAdPatternType() == 2) {   //视频广告
            nativeExpressADView.setMediaListener(mediaListener);
            if (isPreloadVideo) {
                nativeExpressADView.preloadVideo();
            }
        } else {
            isPreloadVideo = false;
        }
        // Without preloading, the view is added at once, and a show() that arrived before the load
        // now renders it.
        if (!isPreloadVideo) {
            container.addView(nativeExpressADView);
            if (needRenderAfterLoad) {
                show();
            }
        }

        // A load that succeeds after retries is reported with the retry count, for example
        // "current=2".
        if (currentLoadFail > 0) {
            StatisticsUtils.trackMsg(activity, "NativeExpressAdQQLoadSuccessByRetry", "info", -1, "current=" + currentLoadFail, adInfo);
        }
    }

    @Override
    public void onRenderFail(NativeExpressADView nativeExpressADView) {
        // Elapsed time since the last render start, sent with every render failure report.
        final String msg = "time=" + (System.currentTimeMillis() - startTime);
        // Neither fail counter is ever reset, so the three-retry limits cover the whole life of
        // this instance, not each show. Starting at 0, failures one to three schedule retries and
        // the fourth reports NativeExpressAdQQRenderFailed.
        if (currentRenderFail < countRenderFail) {
            Utils.setTimeout(new MyCallBack() {
                @Override
                public void callback(JSONObject data) {
                    // onDestroy may have cleared the view during the delay, in which case the
                    // retry is dropped.
                    if (NativeExpressAdQQ.this.nativeExpressADView == null) {
                        return;
                    }
                    try {
                        NativeExpressAdQQ.this.nativeExpressADView.render();
                        // The counter rises only if render() returns; an exception reports a final
                        // failure at once, whatever the count.
                        currentRenderFail ++;
                        Log.i(TAG, "NativeExpressAdQQrender retry");
                        StatisticsUtils.trackMsgErr(activity, "NativeExpressAdQQRenderFailAndRetry", -1, msg, adInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                        StatisticsUtils.trackMsgErr(activity, "NativeExpressAdQQRenderFailed", -1, msg, adInfo);
                        if (mcbAfterFailRender != null) {
                            mcbAfterFailRender.callback(null);
                        }
                    }
                }
            }, 1000L);
        } else {
            StatisticsUtils.trackMsgErr(activity, "NativeExpressAdQQRenderFailed", -1, msg, adInfo);
            if (mcbAfterFailRender != null) {
                mcbAfterFailRender.callback(null);
            }
        }
    }

    @Override
    public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
        Log.e(TAG, "onRenderSuccess, time=" + (System.currentTimeMillis() - startTime));
        // mcbAfterShow receives no data, while mcbAfterRender receives the rendered view.
        if (mcbAfterShow != null) {
            mcbAfterShow.callback(null);
        }
        if (mcbAfterRender != null) {
            mcbAfterRender.callback(nativeExpressADView);
        }
        hasRender = true;
        // A render that succeeds after retries is reported with the number of retries it took.
        if (currentRenderFail > 0) {
            StatisticsUtils.trackMsgErr(activity, "NativeExpressAdQQRenderSuccessByRetry", -1, "current=" + currentRenderFail, adInfo);
        }
    }

    @Override
    public void onADExposure(NativeExpressADView nativeExpressADView) {
        Log.i(TAG, "onADExposure");
        // Exposure is reported the same three ways as in the banner: an ad_show trace, the show
        // monitor and the show callback.
        Utils.statTrace(activity, "ad_show", adInfo);
        StatisticsUtils.adShowMonitor(activity, adInfo.getAdzoneShowTag());
        StatisticsUtils.showCallback(activity, adInfo.getShowCallback());
    }

    @Override
    public void onADClicked(NativeExpressADView nativeExpressADView) {
        Log.i(TAG, "onADClicked" + nativeExpressADView.ext.get("clickUrl"));
        Utils.statTrace(activity, "ad_click", adInfo);
        StatisticsUtils.adClickMonitor(activity, adInfo.getAdzoneShowTag());
    }

    @Override
    public void onADClosed(NativeExpressADView nativeExpressADView) {
        Log.i(TAG, "onADClosed");
        // The container is hidden only when it still has children, so a second close does nothing.
        if (container != null && container.getChildCount() > 0) {
            container.removeAllViews();
            container.setVisibility(View.GONE);
        }
    }

    @Override
    public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
        Log.i(TAG, "onADLeftApplication");
    }

    @Override
    public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
        Log.i(TAG, "onADOpenOverlay");
    }

    @Override
    public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
        Log.i(TAG, "onADCloseOverlay");
    }

    /**
     * 根据播放策略和当前WIFI连接状态得出视频自动播放策略
     * 1 = 自动播放；0 = 仅在WIFI连接时返回1，否则返回2；2 = 禁用自动播放；其他值返回0
     * @param videoPlayPolicy  播放策略
     * @param context  上下文
     * @return  int
     */
    public static int getVideoPlayPolicy(int videoPlayPolicy, Context context) {
        if (videoPlayPolicy == 1) { // 自动播放
            return 1;
        } else if (videoPlayPolicy == 0) { // 仅在WIFI下自动播放
            // No Wi-Fi info, or a Wi-Fi network that is not connected, gives 2.
            NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).
                    getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (info != null && info.isConnected()) {
                return 1;
            }
            return 2;
        } else if (videoPlayPolicy == 2) { // 禁用自动播放
            return 2;
        } else {
            return 0;
        }
    }

    public void setMcbAfterShow(MyCallBack mcbAfterShow) {
        this.mcbAfterShow = mcbAfterShow;
    }

    public FrameLayout getFrameLayout() {
        return frameLayout;
    }

    /**
     * Callbacks must be set before loading or showing, because the SDK callbacks read the fields
     * when they fire.
     */
    public void setMcbAfterFail(MyCallBack mcbAfterFail) {
        this.mcbAfterFail = mcbAfterFail;
    }

    public void setMcbAfterFailRender(MyCallBack mcbAfterFailRender) {
        this.mcbAfterFailRender = mcbAfterFailRender;
    }

    public void setMcbAfterRender(MyCallBackObj mcbAfterRender) {
        this.mcbAfterRender = mcbAfterRender;
    }

    private int getMinVideoDuration() {
        return 5;    // 只拉取视频时长大于等于 5s 的广告
    }

    private int getMaxVideoDuration() {
        return 30; // 只拉取视频时长小于等于 30s 的广告
    }

    // 监听视频或GIF的状态
    private NativeExpressMediaListener mediaListener = new NativeExpressMediaListener() {

        @Override
        public void onVideoInit(NativeExpressADView nativeExpressADView) {
            Log.i(TAG, "onVideoInit: " + getVideoInfo(nativeExpressADView.getBoundData().getProperty(AdData.VideoPlayer.class)));
        }

        @Override
        public void onVideoLoading(NativeExpressADView nativeExpressADView) {
            Log.i(TAG, "onVideoLoading");
        }

        // In preload mode, this is where the view enters the container and is rendered. It uses
        // the field rather than the argument and sets startTime before render, as show does.
        @Override
        public void onVideoCached(NativeExpressADView nativeExpressADView) {
            Log.i(TAG, "onVideoCached");
            if (isPreloadVideo && NativeExpressAdQQ.this.nativeExpressADView != null) {
                if (container.getChildCount() > 0) {
                    container.removeAllViews();
                }
                container.addView(NativeExpressAdQQ.this.nativeExpressADView);
                startTime = System.currentTimeMillis();
                NativeExpressAdQQ.this.nativeExpressADView.render();

            }
        }

        @Override
        public void onVideoReady(NativeExpressADView nativeExpressADView, long l) {
            Log.i(TAG, "onVideoReady");
        }

        @Override
        public void onVideoStart(NativeExpressADView nativeExpressADView) {
            Log.i(TAG, "onVideoStart: " + getVideoInfo(nativeExpressADView.getBoundData().getProperty(AdData.VideoPlayer.class)));
        }

        @Override
        public void onVideoPause(NativeExpressADView nativeExpressADView) {
            Log.i(TAG, "onVideoPause: " + getVideoInfo(nativeExpressADView.getBoundData().getProperty(AdData.VideoPlayer.class)));
        }

        @Override
        public void onVideoComplete(NativeExpressADView nativeExpressADView) {
            Log.i(TAG, "onVideoComplete: " + getVideoInfo(nativeExpressADView.getBoundData().getProperty(AdData.VideoPlayer.class)));
        }

        @Override
        public void onVideoError(NativeExpressADView nativeExpressADView, AdError adError) {
            Log.i(TAG, "onVideoError");
            // Video errors are tracked only; they do not count toward either retry limit.
            StatisticsUtils.trackMsgErr(activity, "NativeExpressAdQQOnVideoError", adError.getErrorCode(), adError.getErrorMsg(), adInfo);

        }

        @Override
        public void onVideoPageOpen(NativeExpressADView nativeExpressADView) {
            Log.i(TAG, "onVideoPageOpen");
        }

        @Override
        public void onVideoPageClose(NativeExpressADView nativeExpressADView) {
            Log.i(TAG, "onVideoPageClose");
        }
    };

}
