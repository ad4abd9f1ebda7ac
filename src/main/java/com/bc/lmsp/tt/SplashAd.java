/*
 * Shows an opening-screen ad chosen by the server and signals, by broadcast, when the splash may
 * close. The constructor calls showInit, which asks Api.adGetAds for the "open_banner" ads and
 * picks a path for each returned entry: source 2 loads through the ad SDK here, source 5 hands off
 * to SplashAdQQ, other sources with type 1 use SplashAdBc, and the rest start VideoAdBc and wait
 * for its broadcast. A WeakHandler message posted with a five-second delay closes the splash if no
 * path has set mHasLoaded by then. Each close request goes through goToMainActivity. onStop and
 * onStart toggle canGoMain, so a close requested while stopped is replayed on restart. mcbOnShow
 * makes the container and its parent visible once an ad is rendered.
 */
package com.bc.lmsp.tt;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bc.lmsp.ad.SplashAdBc;
import com.bc.lmsp.ad.VideoAdBc;
import com.bc.lmsp.common.MyCallBack;
import com.bc.lmsp.common.SplashAdInterface;
import com.bc.lmsp.model.AdInfo;
import com.bc.lmsp.qq.SplashAdQQ;
import com.bc.lmsp.services.Api;
import com.bc.lmsp.tt.config.TTAdManagerHolder;
import com.bc.lmsp.utils.StatisticsUtils;
import com.bc.lmsp.utils.Utils;
import com.bc.lmsp.utils.WeakHandler;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashAd implements WeakHandler.IHandler, SplashAdInterface {
  private static final String TAG = "SplashAd";
  /**
   * Milliseconds; used both as the fallback message delay and as the SDK load timeout.
   */
  private static final int AD_TIME_OUT = 5000;
  private static final int MSG_GO_MAIN = 1;
  /**
   * canGoMain is false between onStop and onStart; hasClose records that a close was requested.
   */
  private boolean canGoMain = true;
  private boolean hasClose = false;
  /**
   * Set by a path that takes over closing; once true, the fallback message does nothing.
   */
  private boolean mHasLoaded;
  private Activity mActivity;

  private FrameLayout mSplashContainer;
  private final WeakHandler mHandler = new WeakHandler(this);

  /**
   * Overwritten for each entry in the loop, so listeners that read it later see the last entry
   * assigned.
   */
  AdInfo adInfoSplash;

  public SplashAd(Activity activity, FrameLayout splashContainer) {
    this.mActivity = activity;
    this.mSplashContainer = splashContainer;
    showInit();
  }

  private void showInit() {
    JSONObject jsonParam = new JSONObject();
    try {
      jsonParam.put("appKeys", "open_banner");
    } catch (JSONException e) {
      e.printStackTrace();
    }
    Api.adGetAds(jsonParam, mActivity, new MyCallBack() {
      @Override
      public void callback(JSONObject object) {
        try {
          // A non-200 code or an empty data array starts no ad, leaving the fallback timer as the
          // only close.
          if (object.getInt("code") == 200) {
            JSONArray array = object.getJSONArray("data");
            if (array.length() > 0) {
              // Every entry starts its own ad, so two entries start two loads into the same
              // container.
              for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                adInfoSplash = new AdInfo(json);
                // This path does not set mHasLoaded here; the SDK listener in loadSplashAd does.
                if (adInfoSplash.getAdSource() == 2) {
                  loadSplashAd();
                } else if (adInfoSplash.getAdSource() == 5) {
                  new SplashAdQQ(mActivity, new MyCallBack() {
                    @Override
                    public void callback(JSONObject object) {
                      goToMainActivity();
                    }
                  }, adInfoSplash, mSplashContainer, mcbOnShow).loadAd();
                  // Setting mHasLoaded disables the fallback, leaving the SplashAdQQ callback to
                  // request the close.
                  mHasLoaded = true;
                } else {
                  if (adInfoSplash.getAdType() == 1) {
                    new SplashAdBc(mActivity, adInfoSplash, mSplashContainer, new MyCallBack() {
                      @Override
                      public void callback(JSONObject object) {
                        goToMainActivity();
                      }
                    }, mcbOnShow).loadAd();
                    mHasLoaded = true;
                  } else {
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction("com.bc.lmsp.ad.VideoAdBc.awardVideoHasDone");
                    // The receiver removes itself after the first broadcast. mHasLoaded stays
                    // false on this path, so the fallback timer still closes the splash after five
                    // seconds, or on the return to it if the activity is stopped then.
                    broadcastReceiver = new BroadcastReceiver() {
                      @Override
                      public void onReceive(Context context, Intent intent) {
                        goToMainActivity();
                        mActivity.unregisterReceiver(broadcastReceiver);
                      }
                    };
                    mActivity.registerReceiver(broadcastReceiver, intentFilter);
                    Intent intent = new Intent(mActivity, VideoAdBc.class);
                    intent.putExtra("adInfo", adInfoSplash);
                    intent.putExtra("autoFinishAfterClose", true);
                    mActivity.startActivity(intent);
                  }
                }
              }
            }
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    });
    // Posted right after the request is sent, so the five seconds count from the request, not from
    // the response.
    mHandler.sendEmptyMessageDelayed(MSG_GO_MAIN, AD_TIME_OUT);
  }

  BroadcastReceiver broadcastReceiver;

  @Override
  public void onStart() {
    canGoMain = true;
    // Replays a close that arrived while the activity was stopped.
    if (hasClose) {
      goToMainActivity();
    }
  }

  @Override
  public void onStop() {
    canGoMain = false;
  }

  private void loadSplashAd() {
    //获取屏幕宽高
    DisplayMetrics dm = new DisplayMetrics();
    mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
    int width = dm.widthPixels;
    int height = dm.heightPixels;
    AdSlot adSlot = new AdSlot.Builder()
        .setCodeId(adInfoSplash.getAdContent())
        .setSupportDeepLink(true)
        .setImageAcceptedSize(width, height)
        .build();
    //请求广告，调用开屏广告异步请求接口，对请求回调的广告作渲染处理
    TTAdNative ttAdNative = TTAdManagerHolder.getTTAdNative(mActivity);
    // Returns without setting mHasLoaded, so the fallback timer still closes the splash.
    if (ttAdNative == null) {
      StatisticsUtils.trackMsgErr(mActivity, "ttAdNativeNull", -1, "", adInfoSplash);
      return;
    }
    // Used to report how long the SDK took before timing out, e.g. 5200 ms gives "time=5200".
    final long startTime = System.currentTimeMillis();
    ttAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
      @Override
      public void onError(int code, String message) {
        Log.d(TAG, message);
        // Marks the load as handled so the fallback timer does not track a second timeout error
        // for the same attempt.
        mHasLoaded = true;
        StatisticsUtils.trackMsgErr(mActivity, "SplashAdTTLoadFailed", code, message, adInfoSplash);
        goToMainActivity();
      }

      @Override
      public void onTimeout() {
        mHasLoaded = true;
        Log.d(TAG, "\u5f00\u5c4f\u5e7f\u544a\u52a0\u8f7d\u8d85\u65f6");
        StatisticsUtils.trackMsgErr(mActivity, "SplashAdTTLoadTimeout", -1, "time=" + (System.currentTimeMillis() - startTime), adInfoSplash);
        goToMainActivity();
      }

      @Override
      public void onSplashAdLoad(TTSplashAd ad) {
        Log.d(TAG, "\u5f00\u5c4f\u5e7f\u544a\u8bf7\u6c42\u6210\u529f");
        mHasLoaded = true;
        // Removes every pending message, including the fallback, so from here only skip or
        // time-over closes the splash.
        mHandler.removeCallbacksAndMessages(null);
        if (ad == null) {
          goToMainActivity();
          return;
        }
        //获取SplashView
        View view = ad.getSplashView();
        //把SplashView 添加到ViewGroup中
        mSplashContainer.removeAllViews();
        mSplashContainer.addView(view);
        mcbOnShow.callback(null);
        //设置SplashView的交互监听器
        ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
          @Override
          public void onAdClicked(View view, int type) {
            Log.d(TAG, "onAdClicked");
            Utils.statTrace(mActivity, "ad_click", adInfoSplash.getAdContent(), "" + adInfoSplash.getAdType());
            StatisticsUtils.adClickMonitor(mActivity, adInfoSplash.getAdzoneShowTag());
          }

          @Override
          public void onAdShow(View view, int type) {
            Log.d(TAG, "onAdShow");
          }

          @Override
          public void onAdSkip() {
            Log.d(TAG, "onAdSkip");
            goToMainActivity();
          }

          @Override
          public void onAdTimeOver() {
            Log.d(TAG, "onAdTimeOver");
            goToMainActivity();
          }
        });
        Utils.statTrace(mActivity, "ad_show", adInfoSplash.getAdContent(), "" + adInfoSplash.getAdType());
        StatisticsUtils.adShowMonitor(mActivity, adInfoSplash.getAdzoneShowTag());
        StatisticsUtils.showCallback(mActivity, adInfoSplash.getShowCallback());
      }
    }, AD_TIME_OUT);
  }

  private void goToMainActivity() {
    // While stopped, the close is kept in hasClose and replayed in onStart.
    hasClose = true;
    if (!canGoMain) {
      return;
    }
    // The close is signalled by broadcast, not by finishing the activity here; whatever receiver
    // is registered for this action handles it.
    Intent intent = new Intent("com.bc.lmsp.tt.SplashAdActivity.onDestroy");
    mActivity.sendBroadcast(intent);
  }

  @Override
  public void handleMsg(Message msg) {
    if (msg.what == MSG_GO_MAIN) {
      // Acts only when no path has set mHasLoaded within AD_TIME_OUT.
      if (!mHasLoaded) {
        StatisticsUtils.trackMsgErr(mActivity, "SplashAdLoadTimeout", -1, "\u52a0\u8f7d\u8d85\u65f6\uff0c\u5f53\u524d\u8d85\u65f6\u914d\u7f6e\u4e3a" + AD_TIME_OUT + "s", adInfoSplash);
        goToMainActivity();
      }
    }
  }

  /**
   * Also passed to SplashAdQQ and SplashAdBc; the parent cast needs the container to sit inside a
   * ViewGroup.
   */
  final MyCallBack mcbOnShow = new MyCallBack() {
    @Override
    public void callback(JSONObject object) {
      mSplashContainer.setVisibility(View.VISIBLE);
      ((ViewGroup) mSplashContainer.getParent()).setVisibility(View.VISIBLE);
    }
  };

  @Override
  public void onDestroy() {

  }
}
