/*
 * Renders a banner ad from an AdInfo into a caller-supplied container: a centred single-line name
 * above a 300x140dp image, with the container resized to 300x170dp. Tapping the banner opens the
 * ad link and records click statistics, and rendering itself records show statistics. An optional
 * callback, set beforehand, receives the built view right after it is attached and before the show
 * statistics are sent.
 */
package com.bc.lmsp.ad;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bc.lmsp.R;
import com.bc.lmsp.common.MyCallBackObj;
import com.bc.lmsp.model.AdInfo;
import com.bc.lmsp.utils.StatisticsUtils;
import com.bc.lmsp.utils.Utils;

public class BannerAdBc {

    Activity mActivity;
    AdInfo adInfoBanner;
    /**
     * Its contents are replaced on each load that has an image, and its own layout params are
     * overwritten as well.
     */
    ViewGroup mBannerContainer;

    public BannerAdBc(Activity activity, AdInfo adInfoBanner, ViewGroup mBannerContainer) {
        this.mActivity = activity;
        this.adInfoBanner = adInfoBanner;
        this.mBannerContainer = mBannerContainer;
    }

    /**
     * 加载广告
     */
    public void loadAd() {
        // Without an image nothing happens: the container keeps whatever it already showed, and
        // neither statistics nor the render callback fire.
        if (Utils.isEmpty(adInfoBanner.getImage())) return;

        // Clears earlier banners so repeated loads do not stack views.
        mBannerContainer.removeAllViews();
        //最外层
        LinearLayout llOut = new LinearLayout(mActivity);
        llOut.setOrientation(LinearLayout.VERTICAL);

        //广告名
        TextView tvAdName = new TextView(mActivity);
        tvAdName.setTextSize(12);
        tvAdName.setText(adInfoBanner.getAdName());
        tvAdName.setSingleLine();
        tvAdName.setTextColor(mActivity.getResources().getColor(R.color.colorBlackForFont));
        tvAdName.setEllipsize(TextUtils.TruncateAt.END);
        tvAdName.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams lpAdName = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpAdName.topMargin = Utils.dip2px(mActivity, 5);
        llOut.addView(tvAdName, lpAdName);

        //广告图片
        ImageView ivAdImage = new ImageView(mActivity);
        Utils.setImageValue(mActivity, ivAdImage, adInfoBanner.getImage());
        LinearLayout.LayoutParams lpAdImage = new LinearLayout.LayoutParams(Utils.dip2px(mActivity, 300), Utils.dip2px(mActivity, 140));
        lpAdImage.topMargin = Utils.dip2px(mActivity, 5);
        llOut.addView(ivAdImage, lpAdImage);

        FrameLayout.LayoutParams lpRootOut = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mBannerContainer.addView(llOut, lpRootOut);
        // The container's new params must match its parent's layout type: a FrameLayout parent
        // gets FrameLayout params, any other parent gets LinearLayout params. The 170dp height is
        // the 140dp image plus the two 5dp margins, leaving 20dp for the name line.
        if (mBannerContainer.getParent() instanceof FrameLayout) {
            FrameLayout.LayoutParams lpOut = new FrameLayout.LayoutParams(Utils.dip2px(mActivity, 300), Utils.dip2px(mActivity, 170));
            mBannerContainer.setLayoutParams(lpOut);
        } else {
            LinearLayout.LayoutParams lpOut = new LinearLayout.LayoutParams(Utils.dip2px(mActivity, 300), Utils.dip2px(mActivity, 170));
            mBannerContainer.setLayoutParams(lpOut);
        }
        llOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isFastDoubleClick()) return;
                String link = adInfoBanner.getLink();
                // Links beginning with "http" (which includes "https") open as a web page;
                // anything else goes through the app's page routing.
                if (link.startsWith("http")) {
                    Utils.openWebPage(mActivity, adInfoBanner.getLink());
                } else {
                    Utils.goPage(mActivity, link);
                }
                Utils.statTrace(mActivity, "ad_click", "" + adInfoBanner.getAdId(), "" + adInfoBanner.getAdType());
                //点击统计
                StatisticsUtils.adClickMonitor(mActivity, adInfoBanner.getAdzoneShowTag());
            }
        });

        //渲染完成再回调
        if (mcbAfterRender != null) {
            // Runs synchronously before the show statistics, so setMcbAfterRender must be called
            // before loadAd for the callback to see this render.
            mcbAfterRender.callback(llOut);
        }

        Utils.statTrace(mActivity, "ad_show", "" + adInfoBanner.getAdId(), "" + adInfoBanner.getAdType()); //展示埋点
        //展示统计
        StatisticsUtils.adShowMonitor(mActivity, adInfoBanner.getAdzoneShowTag());
        StatisticsUtils.showCallback(mActivity, adInfoBanner.getShowCallback());
    }

    /**
     * 渲染完成后的回调
     */
    MyCallBackObj mcbAfterRender;

    /**
     * Affects only later loadAd calls; passing null turns the callback off.
     */
    public void setMcbAfterRender(MyCallBackObj mcbAfterRender) {
        this.mcbAfterRender = mcbAfterRender;
    }
}
