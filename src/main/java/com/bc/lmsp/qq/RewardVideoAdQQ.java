/*
 * Loads and plays a rewarded video ad from the com.qq.e SDK, then runs the caller's callback when
 * the ad is closed. loadAd resets the callback guard, creates the ad and a LoadingDialog, and
 * starts loading. onVideoCached dismisses the dialog and shows the ad if it has not been shown and
 * is not about to expire; onError dismisses it and runs mcbAfterFail. Exposure, click and
 * completion are reported to the statistics helpers.
 */
package com.bc.lmsp.qq;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.bc.lmsp.common.MyCallBack;
import com.bc.lmsp.components.LoadingDialog;
import com.bc.lmsp.model.AdInfo;
import com.bc.lmsp.utils.StatisticsUtils;
import com.bc.lmsp.utils.Utils;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.Date;
import java.util.Locale;

public class RewardVideoAdQQ implements RewardVideoADListener {

    private Activity mActivity;
    private MyCallBack mcb;
    private static final String TAG = "RewardVideoAdQQ";
    /**
     * Keeps mcb to at most one call per loadAd, which resets it.
     */
    boolean hasDoMcb = false;
    private RewardVideoAD rewardVideoAD;
    private AdInfo adInfo;
    /**
     * Created in loadAd; onVideoCached and onError dismiss it, so those callbacks need loadAd to
     * have run first.
     */
    LoadingDialog loadingDialog;

    private MyCallBack mcbAfterFail;

    public RewardVideoAdQQ(Activity mActivity, MyCallBack mcb, AdInfo adInfo) {
        this.mActivity = mActivity;
        this.mcb = mcb;
        this.adInfo = adInfo;
    }

    public void loadAd() {
        hasDoMcb = false;
        rewardVideoAD = new RewardVideoAD(mActivity, "YOUR_QQ_APP_ID", getPosID(), this, true);
        loadingDialog = new LoadingDialog(mActivity);
        rewardVideoAD.loadAD();
    }

    private String getPosID() {
        return adInfo.getAdContent();
    }

    @Override
    public void onADLoad() {
        // The expiry timestamp is on the elapsedRealtime clock, so it becomes wall-clock time as
        // now + (expire − elapsed); for example, expire 50,000 with elapsed 20,000 gives 30 s from
        // now.
        String message = "load ad success ! expireTime = " + new
                Date(System.currentTimeMillis() + rewardVideoAD.getExpireTimestamp() - SystemClock.elapsedRealtime());
        Log.d(TAG, "eCPM = " + rewardVideoAD.getECPM() + " , eCPMLevel = " + rewardVideoAD.getECPMLevel());
    }

    @Override
    public void onVideoCached() {
        loadingDialog.dismiss();
        Log.i(TAG, "onVideoCached");
        if (!rewardVideoAD.hasShown()) {
            // The ad is shown only if at least one second remains: with expiry at 50,000 ms,
            // elapsed 48,500 is below 49,000 and shows, while 49,200 shows a toast instead.
            if (SystemClock.elapsedRealtime() < (rewardVideoAD.getExpireTimestamp() - 1000)) {
                rewardVideoAD.showAD();
            } else {
                Toast.makeText(mActivity, "\u6fc0\u52b1\u89c6\u9891\u5e7f\u544a\u5df2\u8fc7\u671f\uff0c\u8bf7\u518d\u6b21\u8bf7\u6c42\u5e7f\u544a\u540e\u8fdb\u884c\u5e7f\u544a\u5c55\u793a\uff01", Toast.LENGTH_LONG)
                        .show();
            }
        } else {
            // An ad that was already shown only gets a toast; neither callback runs.
            Toast.makeText(mActivity, "\u6b64\u6761\u5e7f\u544a\u5df2\u7ecf\u5c55\u793a\u8fc7\uff0c\u8bf7\u518d\u6b21\u8bf7\u6c42\u5e7f\u544a\u540e\u8fdb\u884c\u5e7f\u544a\u5c55\u793a\uff01", Toast.LENGTH_LONG)
                    .show();
        }
    }

    @Override
    public void onADShow() {
        Log.i(TAG, "onADShow");
    }

    @Override
    public void onADExpose() {
        Log.i(TAG, "onADExpose");
        // Exposure is traced as ad_start and completion as ad_end.
        Utils.statTrace(mActivity, "ad_start", adInfo);
        StatisticsUtils.adShowMonitor(mActivity, adInfo.getAdzoneShowTag());
        StatisticsUtils.showCallback(mActivity, adInfo.getShowCallback());
    }

    @Override
    public void onReward() {
        Log.i(TAG, "onReward");
    }

    @Override
    public void onADClick() {
        Log.i(TAG, "onADClick clickUrl: " + rewardVideoAD.getExts().get("clickUrl"));
        Utils.statTrace(mActivity, "ad_click", adInfo);
        StatisticsUtils.adClickMonitor(mActivity, adInfo.getAdzoneShowTag());
    }

    @Override
    public void onVideoComplete() {
        Log.i(TAG, "onVideoComplete");
        Utils.statTrace(mActivity, "ad_end", adInfo);
        StatisticsUtils.adVideoMonitor(mActivity, adInfo.getAdzoneShowTag());
    }

    @Override
    public void onADClose() {
        Log.i(TAG, "onADClose");
        // mcb runs on close whether or not onReward fired; the flag stops a second close from
        // calling it again.
        if (!hasDoMcb) {
            mcb.callback(null);
            hasDoMcb = true;
        }
    }

    @Override
    public void onError(AdError adError) {
        loadingDialog.dismiss();
        Log.i(TAG, String.format(Locale.getDefault(), "onError, error code: %d, error msg: %s",
                adError.getErrorCode(), adError.getErrorMsg()));
        StatisticsUtils.trackMsgErr(mActivity, "RewardVideoAdQQLoadFailed", adError.getErrorCode(), adError.getErrorMsg(), adInfo);

        // On error only mcbAfterFail runs; mcb is not called.
        if (mcbAfterFail != null) {
            mcbAfterFail.callback(null);
        }

    }

    public void setMcbAfterFail(MyCallBack mcbAfterFail) {
        this.mcbAfterFail = mcbAfterFail;
    }
}
