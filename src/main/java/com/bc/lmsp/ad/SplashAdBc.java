/*
 * Shows a launch-screen image ad inside a given container and reports back through two callbacks.
 * loadAd inflates the layout, looks up its views, wires the image tap, then fetches the image
 * bytes. Once they arrive, the image is shown, mcbOnShow fires, show statistics are sent and a
 * five-second countdown starts on the close label. When the countdown ends, the label turns into a
 * close button that calls mcb, and mcb is also called at once while autoFinishAfterClose is true.
 */
package com.bc.lmsp.ad;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bc.lmsp.R;
import com.bc.lmsp.common.MyCallBack;
import com.bc.lmsp.model.AdInfo;
import com.bc.lmsp.utils.StatisticsUtils;
import com.bc.lmsp.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动页广告
 */
public class SplashAdBc {
    Activity mActivity;
    AdInfo adInfo;
    ViewGroup mContainer;
    /**
     * Called with null when the ad should end: at the end of the countdown (while
     * autoFinishAfterClose is true) and on each tap of the close button.
     */
    MyCallBack mcb;
    /**
     * Called with null once the image has been set, before the statistics calls.
     */
    MyCallBack mcbOnShow;

    public SplashAdBc(Activity activity, AdInfo adInfo, ViewGroup container, MyCallBack mcb, MyCallBack mcbOnShow) {
        this.mActivity = activity;
        this.adInfo = adInfo;
        this.mContainer = container;
        this.mcb = mcb;
        this.mcbOnShow = mcbOnShow;
    }

    /**
     * 加载广告
     */
    public void loadAd() {
        View view = mActivity.getLayoutInflater().inflate(R.layout.fragment_splash_bc, null);
        // The view must be attached before initView, because initView searches the activity's view
        // hierarchy rather than the inflated view.
        mContainer.addView(view);
        initView();
        bindEvent();
        render();
    }

    ImageView ivSplashAdBcImg;
    TextView tvSplashAdBcClose;

    void initView() {
        ivSplashAdBcImg = mActivity.findViewById(R.id.ivSplashAdBcImg);
        tvSplashAdBcClose = mActivity.findViewById(R.id.tvSplashAdBcClose);
    }

    void bindEvent() {
        //广告点击事件
        ivSplashAdBcImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isFastDoubleClick()) return;
                Utils.openWebPage(mActivity, adInfo.getLink());
                Utils.statTrace(mActivity, "ad_click", "" + adInfo.getAdId(), "" + adInfo.getAdType());
                //广告点击统计
                StatisticsUtils.adClickMonitor(mActivity, adInfo.getAdzoneShowTag());
                StatisticsUtils.doClickCallback(mActivity, adInfo.getClickCallback());
            }
        });
    }

    /**
     * Created only after the image bytes arrive; stays null until then.
     */
    CountDownTimer task = null;
    /**
     * Defaults to true and no setter appears here, so mcb runs as soon as the countdown ends.
     */
    boolean autoFinishAfterClose = true; //关闭广告的后是否自动结束此页面
    void render()
    {
        //加载图片
        Utils.getByteArrayFromImageUrl(adInfo.getImage(), new MyCallBack() {
            @Override
            public void callback(JSONObject data) {
                //设置图片
                try {
                    // The fetch result carries the bytes under "data". If that key is missing, a
                    // JSONException skips everything below: no image, no mcbOnShow, no timer and
                    // no mcb call.
                    ivSplashAdBcImg.setImageBitmap(Utils.getBitmapFromByte((byte[])data.get("data")));
                    mcbOnShow.callback(null);
                    Utils.statTrace(mActivity, "ad_show", "" + adInfo.getAdId(), "" + adInfo.getAdType());
                    //展示统计
                    StatisticsUtils.adShowMonitor(mActivity, adInfo.getAdzoneShowTag());
                    StatisticsUtils.showCallback(mActivity, adInfo.getShowCallback());
                    StatisticsUtils.doExposeCallback(mActivity, adInfo.getExposeCallback());


                    tvSplashAdBcClose.setVisibility(View.VISIBLE);
                    // The initial label matches the five-second length of the timer created below.
                    tvSplashAdBcClose.setText("5");

                    // Five seconds, ticking every second; each tick shows the remaining time
                    // rounded, so 3998 ms shows 4.
                    task = new CountDownTimer(5 * 1000, 1000) {
                        @Override
                        public void onTick(long l) {
                            tvSplashAdBcClose.setText("" + getSecond(l));
                        }

                        @Override
                        public void onFinish() {
                            tvSplashAdBcClose.setText("");
                            tvSplashAdBcClose.setBackgroundResource(R.drawable.close_circle2);
                            tvSplashAdBcClose.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (Utils.isFastDoubleClick()) return;
                                    mcb.callback(null);
                                }
                            });
                            // With the default of true, mcb fires here without a tap, and the
                            // close button's listener can fire it again.
                            if (autoFinishAfterClose) mcb.callback(null);
                        }
                    };
                    task.start();
                } catch (JSONException e) {
                    StatisticsUtils.doException(mActivity, e);
                }
            }
        });
    }

    /**
     * Rounds to the nearest second: 4999 gives 5, 4500 gives 5, 4499 gives 4.
     */
    long getSecond(long ms) {
        return Math.round(ms / 1000.0);
    }
}
