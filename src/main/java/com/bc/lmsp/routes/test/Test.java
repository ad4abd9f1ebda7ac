/*
 * Test activity that inflates a layout, finds its FrameLayout, then builds a fixed AdInfo and
 * hands the activity, container and AdInfo to FeedAd to load a feed ad into that container.
 */
package com.bc.lmsp.routes.test;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import com.bc.lmsp.R;
import com.bc.lmsp.model.AdInfo;
import com.bc.lmsp.tt.FeedAd;

public class Test extends AppCompatActivity {
    AppCompatActivity mActivity;
    FrameLayout flTestMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.activity_test);
        // initView must run before FeedAd is built, or flTestMain would still be null when passed
        // in.
        initView();

        AdInfo adInfo = new AdInfo();
        adInfo.setAdContent("936693555");
        adInfo.setAdType(3);
        adInfo.setAdzoneShowTag("test");
        // FeedAd gets the activity, the container and the ad settings; loadFeedAd then starts
        // the load.
        FeedAd feedAd = new FeedAd(mActivity, flTestMain, adInfo);
        feedAd.loadFeedAd();
    }

    void initView() {
        flTestMain = (FrameLayout) findViewById(R.id.flTestMain);
    }
}
