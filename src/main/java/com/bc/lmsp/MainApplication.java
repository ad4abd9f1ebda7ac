/*
 * Initializes the app's helpers and SDKs once per process, then tracks whether any activity is
 * visible. A lifecycle callback counts started activities minus stopped ones. When that count
 * drops to zero, the app is treated as backgrounded and the time is stored under the "app_start"
 * config key. The next activity start after that reports an app start, and the report's callback
 * reopens the splash screen in ad-only mode. Destroyed activities also have their cached banner
 * ads removed.
 */
package com.bc.lmsp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.bc.lmsp.aliapi.AliHelper;
import com.bc.lmsp.common.MyCallBack;
import com.bc.lmsp.qq.utils.BannerAdQQCache;
import com.bc.lmsp.routes.SplashActivity;
import com.bc.lmsp.services.ConfigService;
import com.bc.lmsp.tt.config.TTAdManagerHolder;
import com.bc.lmsp.tt.utils.BannerAdCache;
import com.bc.lmsp.utils.ClipboardHelper;
import com.bc.lmsp.utils.SharedPreferencesHelper;
import com.bc.lmsp.utils.StatisticsUtils;
import com.bc.lmsp.wxapi.WxHelper;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.Date;

import org.json.JSONObject;

public class MainApplication extends Application {
    /**
     * Public static switch read by back2App: while it is true, a return to the foreground neither
     * reports an app start nor opens the splash screen.
     */
    public static boolean starting = false;
    /**
     * Started minus stopped activities. Going from A to B starts B before stopping A, so the count
     * goes 1, 2, 1 and never reaches zero; only leaving every activity (home key or screen lock)
     * brings it to 0.
     */
    int appCount = 0; //注意 退到后台和锁屏操作也算
    /**
     * Set when the count reaches zero and cleared on the next activity start, so only the first
     * start after backgrounding counts as a return.
     */
    boolean isRunInBackground = false;

    @Override
    public void onCreate() {
        super.onCreate();

        //初始化穿山甲广告
        TTAdManagerHolder.init(this);
        //微信开放平台
        WxHelper.init(this);
        //支付宝开放平台
        AliHelper.init(this);
        //初始化S.P.帮助类
        SharedPreferencesHelper.init(this);
        //复制帮助类
        ClipboardHelper.init(this);
        //崩溃帮助类
        CrashHandler.getInstance().init(this);

        //友盟统计
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, "");
        //页面采集模式 选用自动埋点的方式
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);

        //初始化退到后台、回到前台的回调
        initBackgroundCallBack();
    }

    //初始化退到后台、回到前台的回调
    private void initBackgroundCallBack() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                appCount++;
                if (isRunInBackground) {
                    back2App(activity);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                appCount--;
                if (appCount == 0) {
                    leaveApp(activity);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Removes both banner caches' entries for the activity being destroyed.
                BannerAdCache.removeAll(activity);
                BannerAdQQCache.removeAll(activity);
            }
        });
    }

    //回到前台
    private void back2App(final Activity activity) {
        // Cleared first so the activity starts that follow do not trigger another return.
        isRunInBackground = false;
        if (!starting) {
            // The splash screen is opened only inside appStart's callback, so it appears only if
            // that call invokes the callback; it is started with the extra onlySplashAd=true.
            StatisticsUtils.appStart(activity, new MyCallBack() {
                @Override
                public void callback(JSONObject data) {
                    Intent intent = new Intent();
                    intent.setClass(activity, SplashActivity.class);
                    intent.putExtra("onlySplashAd", true);
                    activity.startActivity(intent);
                }
            });
        }
    }

    //离开app
    private void leaveApp(Activity activity) {
        // The background time is saved as epoch milliseconds in string form under "app_start".
        isRunInBackground = true;
        //记录退到后台时间
        ConfigService.insert(activity, "app_start", "" + new Date().getTime());
    }
}
