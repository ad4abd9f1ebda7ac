/*
 * Shows a unified banner ad from the com.qq.e SDK inside a caller-supplied FrameLayout and reports
 * its events. getBV discards any earlier banner view and builds a new one for the position id held
 * in AdInfo, sized by getUnifiedBannerLayoutParams. The SDK then calls back into this listener:
 * exposure and click feed the statistics helpers, and a load failure is tracked as an error.
 * doCloseBanner empties the container, destroys the view and leaves bv null, so a later getBV
 * starts fresh.
 */
package com.bc.lmsp.qq;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.graphics.Point;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bc.lmsp.model.AdInfo;
import com.bc.lmsp.utils.StatisticsUtils;
import com.bc.lmsp.utils.Utils;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import java.util.Locale;

public class BannerAdQQ implements UnifiedBannerADListener {
    /**
     * Current banner view, or null before getBV and after doCloseBanner; onADClicked dereferences
     * it, so it must still be set while SDK callbacks arrive.
     */
    UnifiedBannerView bv;
    ViewGroup bannerContainer;
    private Activity mActivity;
    private FrameLayout frameLayout;
    private static final String TAG = "BannerAdQQ";
    private AdInfo adInfo;
    private BroadcastReceiver broadcastReceiver = null;

    public BannerAdQQ(Activity activity, FrameLayout frameLayout, AdInfo adInfo) {
        this.mActivity = activity;
        this.frameLayout = frameLayout;
        // The container is the same object as frameLayout, so removing views from one empties the
        // other.
        this.bannerContainer = frameLayout;
        this.adInfo = adInfo;
    }

    /**
     * Removes and destroys the old view before creating the new one, so the container holds at
     * most one banner; this object is passed as the listener for the new view.
     */
    private UnifiedBannerView getBV() {
        if (bv != null) {
            bannerContainer.removeView(bv);
            bv.destroy();
        }
        String posId = getPosID();
        bv = new UnifiedBannerView(mActivity, "YOUR_QQ_APP_ID", posId, this);
        bannerContainer.addView(bv, getUnifiedBannerLayoutParams());
        return bv;
    }
    private FrameLayout.LayoutParams getUnifiedBannerLayoutParams() {
        Point screenSize = new Point();
        mActivity.getWindowManager().getDefaultDisplay().getSize(screenSize);
        // Full screen width with height width / 6.4, rounded; for example a 1080 px wide screen
        // gives 1080 / 6.4 = 168.75, so 169 px.
        return new FrameLayout.LayoutParams(screenSize.x, Math.round(screenSize.x / 6.4f));
    }
    public void doCloseBanner() {
        // Clears every child of the shared container, not only the banner view.
        bannerContainer.removeAllViews();
        if (bv != null) {
            bv.destroy();
            bv = null;
        }
        if (broadcastReceiver != null && !mActivity.isDestroyed()) {
            mActivity.unregisterReceiver(broadcastReceiver);
        }
    }
    private String getPosID() {
        // The ad position id is taken from the AdInfo ad content.
        return adInfo.getAdContent();
    }

    @Override
    public void onNoAD(AdError adError) {
        Log.i(TAG, String.format(Locale.getDefault(), "onNoAD, error code: %d, error msg: %s",
                adError.getErrorCode(), adError.getErrorMsg()));
        // No retry here: the failure is only logged and tracked as BannerAdQQLoadFailed with the
        // SDK code and message.
        StatisticsUtils.trackMsgErr(mActivity, "BannerAdQQLoadFailed", adError.getErrorCode(), adError.getErrorMsg(), adInfo);
    }

    @Override
    public void onADReceive() {
        Log.i(TAG, "onADReceive");
    }

    @Override
    public void onADExposure() {
        Log.i(TAG, "onADExposure");
        // One exposure produces three reports: an ad_show trace, the show monitor keyed by the
        // adzone show tag, and the AdInfo show callback.
        Utils.statTrace(mActivity, "ad_show", adInfo);
        StatisticsUtils.adShowMonitor(mActivity, adInfo.getAdzoneShowTag());
        StatisticsUtils.showCallback(mActivity, adInfo.getShowCallback());
    }

    @Override
    public void onADClosed() {
        Log.i(TAG, "onADClosed");
    }

    @Override
    public void onADClicked() {
        // Logs the clickUrl entry of the view's ext map, or an empty string when there is no map.
        Log.i(TAG, "onADClicked : " + (bv.getExt() != null ? bv.getExt().get("clickUrl") : ""));
        Utils.statTrace(mActivity, "ad_click", adInfo);
        StatisticsUtils.adClickMonitor(mActivity, adInfo.getAdzoneShowTag());
    }

    @Override
    public void onADLeftApplication() {
        Log.i(TAG, "onADLeftApplication");
    }

    @Override
    public void onADOpenOverlay() {
        Log.i(TAG, "onADOpenOverlay");
    }

    @Override
    public void onADCloseOverlay() {
        Log.i(TAG, "onADCloseOverlay");
    }

}
