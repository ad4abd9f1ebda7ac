/*
 * Shows a QQ-network splash ad inside a layout it inflates into the given frame, and turns the ad
 * SDK's listener events into the caller's callbacks. loadAd adds the layout, reports the show
 * through mcbOnShow, reads launch options from the activity's intent and starts the fetch,
 * recording when it began. The SDK then calls the listener methods on this object. Exposure and
 * click send tracking, and ticks update the skip label. Both dismissal and a failed load end by
 * calling mcb to move on, the failure only after a minimum splash time has passed.
 */
package com.bc.lmsp.qq;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bc.lmsp.R;
import com.bc.lmsp.common.MyCallBack;
import com.bc.lmsp.model.AdInfo;
import com.bc.lmsp.utils.StatisticsUtils;
import com.bc.lmsp.utils.Utils;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

/**
 * Description: 这是QQ开屏广告入口
 */
public class SplashAdQQ implements SplashADListener {
    private Activity mActivity;
    private MyCallBack mcb;
    /**
     * Called once in loadAd, right after the layout is added and before the ad is fetched; mcb, by
     * contrast, is called when the splash should give way.
     */
    private MyCallBack mcbOnShow;
    private FrameLayout frameLayout;
    private AdInfo adInfo;

    private static final String SKIP_TEXT = "点击跳过 %d";

    /**
     * When false, the next dismissal only sets it back to true instead of moving on, so exactly
     * one dismissal is absorbed.
     */
    public boolean canJump = true;
    /**
     * Read from the intent extra need_start_demo_list, default true; when false, neither dismissal
     * nor a failed load calls mcb.
     */
    private boolean needStartDemoList = true;
    private SplashAD splashAD;
    private ViewGroup container;
    private TextView skipView;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Minimum milliseconds the splash stays up before a failed load moves on, counted from
     * fetchSplashADTime.
     */
    private int minSplashTimeWhenNoAD = 3000;
    private long fetchSplashADTime = 0;

    public SplashAdQQ(Activity mActivity, MyCallBack mcb, AdInfo adInfo, FrameLayout frameLayout, MyCallBack mcbOnShow) {
        this.mActivity = mActivity;
        this.mcb = mcb;
        this.adInfo = adInfo;
        this.frameLayout = frameLayout;
        this.mcbOnShow = mcbOnShow;
    }

    public void loadAd() {
        final View view = mActivity.getLayoutInflater().inflate(R.layout.activity_splash_qq, null);
        frameLayout.addView(view);
        mcbOnShow.callback(null);
        // Looked up on the whole activity after the inflated view is added, so the id may come
        // from the inflated layout.
        container = (ViewGroup) mActivity.findViewById(R.id.splash_container);
        mActivity.getIntent().getBooleanExtra("custom_skip_btn", false);
        mActivity.getIntent().getBooleanExtra("need_logo", true);
        needStartDemoList = mActivity.getIntent().getBooleanExtra("need_start_demo_list", true);
        fetchSplashAD(mActivity, container, skipView, "YOUR_QQ_APP_ID", getPosId(), this, 0);
    }

    /**
     * A non-empty pos_id extra wins; with no extra, or an empty one, the ad content from AdInfo is
     * used.
     */
    private String getPosId() {
        String posId = mActivity.getIntent().getStringExtra("pos_id");
        return TextUtils.isEmpty(posId) ? adInfo.getAdContent() : posId;
    }

    /**
     * 拉取开屏广告
     *
     * @param activity      展示广告的activity
     * @param adContainer   展示广告的大容器
     * @param skipContainer 自定义的跳过按钮
     * @param appId
     * @param posId
     * @param adListener    广告状态监听器
     * @param fetchDelay    拉取广告的超时时长
     */
    private void fetchSplashAD(Activity activity, ViewGroup adContainer, View skipContainer, String appId, String posId, SplashADListener adListener, int fetchDelay) {
        // Stamped before the request so onNoAD can measure how long the failed fetch took.
        fetchSplashADTime = System.currentTimeMillis();
        // This object is passed as the listener, so every SDK callback below arrives here.
        splashAD = new SplashAD(activity, skipContainer, appId, posId, adListener, fetchDelay);
        // 拉取开屏广告
        splashAD.fetchAndShowIn(adContainer);
    }

    @Override
    public void onADPresent() {
        Log.i("AD_DEMO", "SplashADPresent");
    }


    @Override
    public void onADClicked() {
        // getExt may be null, in which case an empty string is logged in place of the click URL.
        Log.i("AD_DEMO", "SplashADClicked clickUrl: " + (splashAD.getExt() != null ? splashAD.getExt().get("clickUrl") : ""));
        adTrace("ad_click");
        StatisticsUtils.adClickMonitor(mActivity, adInfo.getAdzoneShowTag());
    }

    @Override
    public void onADTick(long millisUntilFinished) {
        Log.i("AD_DEMO", "SplashADTick " + millisUntilFinished + "ms");
        if (skipView != null) {
            // Rounds the remaining time to whole seconds: 4499 ms gives 4.499 and shows 4, while
            // 4500 ms shows 5.
            skipView.setText(String.format(SKIP_TEXT, Math.round(millisUntilFinished / 1000f)));
        }
    }

    @Override
    public void onADExposure() {
        Log.i("AD_DEMO", "SplashADExposure");
        // Exposure, not onADPresent, is counted as a show: the trace, the show monitor and the
        // ad's show callback all fire here.
        adTrace("ad_show");
        StatisticsUtils.adShowMonitor(mActivity, adInfo.getAdzoneShowTag());
        StatisticsUtils.showCallback(mActivity, adInfo.getShowCallback());
    }

    @Override
    public void onADDismissed() {
        Log.i("AD_DEMO", "SplashADDismissed");
        // Goes through next so that canJump can hold back one dismissal.
        next();
    }

    /**
     * 拉取广告失败
     */
    @Override
    public void onNoAD(AdError error) {
        Log.i(
                "AD_DEMO",
                String.format("LoadSplashADFail, eCode=%d, errorMsg=%s", error.getErrorCode(),
                        error.getErrorMsg())
        );
        long alreadyDelayMills = System.currentTimeMillis() - fetchSplashADTime;//从拉广告开始到onNoAD已经消耗了多少时间
        // Worked case: a fetch that fails after 1200 ms waits 3000 - 1200 = 1800 ms more, while
        // one that fails after 3500 ms waits 0.
        long shouldDelayMills = alreadyDelayMills > minSplashTimeWhenNoAD ? 0 : minSplashTimeWhenNoAD
                - alreadyDelayMills;//保证开屏最少展示时长
        // Moving on is posted to the main-looper handler, and needStartDemoList is read when the
        // delay ends, not now.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (needStartDemoList) {
                    goToMainActivity();
                }
            }
        }, shouldDelayMills);
        // The failure is reported at once, before the delayed move-on runs.
        StatisticsUtils.trackMsgErr(mActivity, "SplashAdQQLoadFailed", error.getErrorCode(), error.getErrorMsg(), adInfo);
    }

    private void next() {
        if (canJump) {
            if (needStartDemoList) {
                this.goToMainActivity();
            }
        } else {
            canJump = true;
        }
    }

    /**
     * Both the dismissal path and the failure path end here, with mcb receiving a null object.
     */
    private void goToMainActivity() {
        mcb.callback(null);
    }

    private void adTrace(String action) {
        // Each trace carries the ad content and the ad type, the type turned into a string by
        // concatenation.
        Utils.statTrace(mActivity, action, adInfo.getAdContent(), "" + adInfo.getAdType());
    }
}
