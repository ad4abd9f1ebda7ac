/*
 * Shows a feed ad from the ad SDK inside a FrameLayout on the main screen. onCreate builds the
 * TTAdNative client and finds the container. Each onStart then calls loadAd, which requests one
 * ad. On success, loadAd clears the container and attaches the ad's view. Video playback events
 * and load errors are shown as toasts.
 */
package com.bc.lmsp.routes;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.bc.lmsp.R;
import com.bc.lmsp.tt.config.TTAdManagerHolder;
import com.bc.lmsp.tt.utils.TToast;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;

import java.util.List;

public class MainActivity extends AppCompatActivity {
    /**
     * Holds this activity so the anonymous listeners can pass it to TToast as the context.
     */
    private Activity mActivity;
    private TTAdNative mTTAdNative;
    private FrameLayout frameLayout;
    private ImageView img1;
    private AQuery mAQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.activity_main);
        // Must be set before loadAd runs, since loadAd uses mTTAdNative without a null check;
        // onCreate comes before onStart in the activity lifecycle, so this order holds.
        mTTAdNative = TTAdManagerHolder.get().createAdNative(this);
        // Container that each loaded ad view is placed into; the test1 and img1 ids come from the
        // activity_main layout.
        frameLayout = (FrameLayout) findViewById(R.id.test1);
        img1 = (ImageView) findViewById(R.id.img1);
        mAQuery = new AQuery(mActivity);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including a return from another screen, so one more request is sent
        // each time and its ad replaces the last one.
        loadAd();
    }

    private void loadAd() {

        // Requests a single ad, allows deep links and asks for images sized 640 by 320.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_AD_CODE_ID")
                .setSupportDeepLink(true)
                .setImageAcceptedSize(640, 320)
                .setAdCount(1)
                .build();

        mTTAdNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            //请求广告失败
            @Override
            public void onError(int code, String message) {
                // The error code is dropped; only the message is shown.
                TToast.show(mActivity, message);
            }

            //请求广告成功，广告信息在ads列表中
            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                TToast.show(mActivity, "onFeedAdLoad");
                // Each ad clears the container before adding itself, so if several ads arrive only
                // the last stays visible; an empty list leaves the previous ad in place.
                for (TTFeedAd ad : ads) {
                    //监听视频的回调
                    ad.setVideoAdListener(new TTFeedAd.VideoAdListener() {
                        @Override
                        public void onVideoLoad(TTFeedAd ttFeedAd) {
                            TToast.show(mActivity, "onVideoLoad");
                        }

                        @Override
                        public void onVideoError(int i, int i1) {
                            TToast.show(mActivity, "onVideoError");
                        }

                        @Override
                        public void onVideoAdStartPlay(TTFeedAd ttFeedAd) {
                            TToast.show(mActivity, "onVideoAdStartPlay");
                        }

                        @Override
                        public void onVideoAdPaused(TTFeedAd ttFeedAd) {
                            TToast.show(mActivity, "onVideoAdPaused");
                        }

                        @Override
                        public void onVideoAdContinuePlay(TTFeedAd ttFeedAd) {
                            TToast.show(mActivity, "onVideoAdContinuePlay");
                        }

                        // Progress and completion events are received but ignored.
                        @Override
                        public void onProgressUpdate(long l, long l1) {

                        }

                        @Override
                        public void onVideoAdComplete(TTFeedAd ttFeedAd) {

                        }
                    });
                    View adView = ad.getAdView();
                    //添加到容器中，替换上次 onStart 加载的广告
                    frameLayout.removeAllViews();
                    frameLayout.addView(adView);

                }
            }
        });

    }


}
