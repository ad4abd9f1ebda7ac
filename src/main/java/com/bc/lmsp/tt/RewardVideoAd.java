/*
 * Loads a rewarded video ad through the ad SDK for one AdInfo, plays it as soon as it is cached,
 * and reports the outcome through callbacks. loadAd builds an AdSlot from the screen size and the
 * stored user id, gets a TTAdNative from TTAdManagerHolder and starts the request. On load it
 * attaches interaction and download listeners, and on caching it shows the ad and clears the
 * stored reference. mcb runs when the ad is closed, and mcbAfterFail runs when loading cannot
 * start or fails; statistics calls record show, click and completion against the ad zone tag.
 */
package com.bc.lmsp.tt;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.bc.lmsp.common.MyCallBack;
import com.bc.lmsp.components.LoadingDialog;
import com.bc.lmsp.model.AdInfo;
import com.bc.lmsp.model.UserDto;
import com.bc.lmsp.services.ConfigService;
import com.bc.lmsp.tt.config.TTAdManagerHolder;
import com.bc.lmsp.tt.utils.TToast;
import com.bc.lmsp.utils.StatisticsUtils;
import com.bc.lmsp.utils.Utils;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

public class RewardVideoAd {
  private Activity activity;
  private MyCallBack mcb;
  private MyCallBack mcbAfterFail;
  private AdInfo adInfo;

  private TTRewardVideoAd mttRewardVideoAd;
  /**
   * Cleared by onIdle and set by the first onDownloadActive of a download.
   */
  private boolean mHasShowDownloadActive = false;
  /**
   * Keeps mcb to at most one call per loadAd.
   */
  private boolean hasDoMcb = false;
  LoadingDialog loadingDialog = null;

  public RewardVideoAd(Activity activity, MyCallBack mcb, AdInfo adInfo) {
    this.activity = activity;
    this.mcb = mcb;
    this.adInfo = adInfo;
  }

  public void loadAd() {
    // Reset so that a second loadAd on the same instance can fire mcb again after its own close.
    hasDoMcb = false;
    DisplayMetrics dm = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
    int width = dm.widthPixels;
    int height = dm.heightPixels;
    // Stays empty when no user is stored; otherwise the id as decimal text, so id 42 gives "42".
    String userId = "";
    UserDto user = ConfigService.getUser(activity);
    if (user != null) {
      userId = "" + user.getId();
    }
    // The ad content of AdInfo is used as the SDK code id; the reward amount is fixed at 3 and the
    // orientation at 1.
    AdSlot adSlot = new AdSlot.Builder()
        .setCodeId(adInfo.getAdContent())
        .setSupportDeepLink(true)
        .setImageAcceptedSize(width, height)
        //非必传
        .setRewardName("\u91d1\u5e01")
        .setRewardAmount(3)
        .setUserID(userId)
        .setMediaExtra("media_extra")
        .setOrientation(1) //必填参数，期望视频的播放方向：TTAdConstant.HORIZONTAL 或 TTAdConstant.VERTICAL
        .build();
    loadingDialog = new LoadingDialog(activity);
    //请求广告
    TTAdNative ttAdNative = TTAdManagerHolder.getTTAdNative(activity);
    // Without a TTAdNative no request is made: the error is tracked with code -1 and the failure
    // callback runs if one was set.
    if (ttAdNative == null) {
      StatisticsUtils.trackMsgErr(activity, "ttAdNativeNull", -1, "", adInfo);
      if (mcbAfterFail != null)
        mcbAfterFail.callback(null);
      return;
    }
    ttAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
      @Override
      public void onError(int code, String message) {
        loadingDialog.dismiss();
        TToast.show(activity,message + code);
        // Load errors go to mcbAfterFail and never to mcb, so the caller sees either close or
        // failure for a failed load.
        StatisticsUtils.trackMsgErr(activity, "RewardVideoAdTTLoadError", code, message, adInfo);
        if (mcbAfterFail != null)
          mcbAfterFail.callback(null);
      }

      @Override
      public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
        // Kept only until onRewardVideoCached shows it.
        mttRewardVideoAd = ad;
        mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

          @Override
          public void onAdShow() {
          }

          @Override
          public void onAdVideoBarClick() {
            adTrace("ad_click");
            StatisticsUtils.adClickMonitor(activity, adInfo.getAdzoneShowTag());
          }

          @Override
          public void onAdClose() {
            // mcb fires on close, at most once per load; a later close callback finds hasDoMcb set
            // and does nothing.
            if (!hasDoMcb) {
              if (mcb != null) mcb.callback(null);
              hasDoMcb = true;
            }
          }

          @Override
          public void onVideoComplete() {
            adTrace("ad_end");
            StatisticsUtils.adVideoMonitor(activity, adInfo.getAdzoneShowTag());
          }

          @Override
          public void onVideoError() {
            TToast.show(activity,"rewardVideoAd error");
          }

          @Override
          public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
          }

          @Override
          public void onSkippedVideo() {
          }
        });
        mttRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
          @Override
          public void onIdle() {
            mHasShowDownloadActive = false;
          }

          @Override
          public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            if (!mHasShowDownloadActive) {
              mHasShowDownloadActive = true;
            }
          }

          @Override
          public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

          }

          @Override
          public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

          }

          @Override
          public void onDownloadFinished(long totalBytes, String fileName, String appName) {

          }

          @Override
          public void onInstalled(String fileName, String appName) {

          }
        });
      }

      @Override
      public void onRewardVideoCached() {
        loadingDialog.dismiss();
        // The null check skips showing when caching is reported before onRewardVideoAdLoad stored
        // an ad, or again after the ad was already shown.
        if (mttRewardVideoAd != null) {
          mttRewardVideoAd.showRewardVideoAd(activity);
          // Cleared right after showing so that a repeated cache callback cannot show the same ad
          // twice.
          mttRewardVideoAd = null;
          adTrace("ad_start");
          StatisticsUtils.adShowMonitor(activity, adInfo.getAdzoneShowTag());
          StatisticsUtils.showCallback(activity, adInfo.getShowCallback());
        }
      }
    });
  }

  /**
   * Sends a trace event with the ad content and the ad type as text; used for "ad_start",
   * "ad_click" and "ad_end".
   */
  private void adTrace(String traceType) {
    Utils.statTrace(activity, traceType, adInfo.getAdContent(), "" + adInfo.getAdType());
  }

  /**
   * Must be set before loadAd, because the failure paths read the field when they run.
   */
  public void setMcbAfterFail(MyCallBack mcbAfterFail) {
    this.mcbAfterFail = mcbAfterFail;
  }
}
