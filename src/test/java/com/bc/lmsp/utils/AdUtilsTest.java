/*
 * Tests AdUtils' reward-video and banner loading for each ad source a zone can return. Every ad is
 * shown in a FrameLayout attached to the content view of a live We screen. The server catalogue's
 * ads for each zone decide the source. An AdParam built by param carries four callbacks that only
 * bump counters, and the tests wait on those counters by field name and on the tracking requests
 * sent. The cache tests turn on the static Constant.adUseCache and fill the static cache maps, so
 * each test clears them afterwards to keep the next one independent.
 */
package com.bc.lmsp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.bc.lmsp.AppTestBase;
import com.bc.lmsp.R;
import com.bc.lmsp.ad.VideoAdBc;
import com.bc.lmsp.ad.utils.VideoAdBcCache;
import com.bc.lmsp.common.Constant;
import com.bc.lmsp.common.MyCallBack;
import com.bc.lmsp.components.CommonWebView;
import com.bc.lmsp.model.AdParam;
import com.bc.lmsp.qq.utils.BannerAdQQCache;
import com.bc.lmsp.routes.my.We;
import com.bc.lmsp.routes.task.MoneyTree;
import com.bc.lmsp.tt.SplashAdTest;
import com.bc.lmsp.tt.utils.BannerAdCache;
import com.qq.e.ads.nativ.NativeExpressADView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/** Reward videos (AdUtils.loadVideoAd) and banners (AdUtils.loadBannerAd) from each source, and their caches. */
public class AdUtilsTest extends AppTestBase {
    /**
     * The controller is kept so the cache test can destroy the screen.
     */
    ActivityController<We> screen;
    We activity;
    /**
     * It is attached under the content view so the ads are laid out in the window.
     */
    FrameLayout container;
    /**
     * The callbacks from param bump these counters, and waitCount reads them by name, so renaming
     * them breaks those waits.
     */
    int closed, failed, shown, disliked;

    @Before
    public void openScreen() {
        screen = Robolectric.buildActivity(We.class).setup();
        activity = screen.get();
        container = new FrameLayout(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(container);
    }

    @After
    public void noCache() {
        // The flag and maps are static and outlive a test; without this, an ad cached in one test
        // would be served in the next.
        Constant.adUseCache = false;
        VideoAdBcCache.map.clear();
        BannerAdCache.map.clear();
        BannerAdQQCache.map.clear();
    }

    /** The zone's ads in the server stand-in: one ad of this source (and code id) or the given one. */
    void zone(String key, JSONObject ad) throws Exception {
        // Replaces the zone's whole list, so a later call drops any ad set before.
        server.catalogue.getJSONObject("ads").put(key, new JSONArray().put(ad));
    }

    JSONObject sdkAd(int adType, int adSource, String adContent) throws Exception {
        // The show tag is sdk_ plus the source, for example sdk_5, and the monitor requests are
        // matched on it.
        return new JSONObject().put("adType", adType).put("adSource", adSource).put("adContent", adContent)
                .put("adzoneShowTag", "sdk_" + adSource);
    }

    /** A caller's AdParam for the zone, counting its callbacks. */
    AdParam param(String zone) {
        AdParam p = new AdParam(activity, null, container, zone);
        // Each callback only counts, so a test can check how often each path ran, such as a close
        // running exactly once.
        p.setMcbAfterClose(new MyCallBack() {
            @Override
            public void callback(JSONObject data) {
                closed++;
            }
        });
        p.setMcbAfterFail(new MyCallBack() {
            @Override
            public void callback(JSONObject data) {
                failed++;
            }
        });
        p.setMcbAfterShow(new MyCallBack() {
            @Override
            public void callback(JSONObject data) {
                shown++;
            }
        });
        p.setMcbAfterDislike(new MyCallBack() {
            @Override
            public void callback(JSONObject data) {
                disliked++;
            }
        });
        return p;
    }

    void waitCount(final String what, final int n) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Reflection on this class by name; what must name one of the int counter fields,
                // or getDeclaredField throws and the wait fails.
                return AdUtilsTest.class.getDeclaredField(what).getInt(AdUtilsTest.this) == n;
            }
        });
    }

    View withText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Matching is by substring, ignoring case, and the first match is returned.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }

    VideoAdBc startedVideoAd() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Own reward videos play in a started VideoAdBc, so the test waits for the start
                // intent before building it.
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoAdBc.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(VideoAdBc.class, intent).setup().get();
    }

    @Test
    public void ttRewardVideoPlaysAndClosesOnce() throws Exception {
        AdUtils.loadVideoAd(param("task_video"));
        // The default task_video ad uses the show tag tag_111, and the loading dialog must be gone
        // by the time closed is counted.
        waitCount("closed", 1);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        waitForRequest("showMonitor.htm?adzoneShowTag=tag_111");
        waitForRequest("videoMonitor.htm?adzoneShowTag=tag_111");
        // Ten more seconds pass without a second close, so the close callback runs once per load.
        pass(10000);
        assertEquals(1, closed);
        assertEquals(0, failed);
    }

    @Test
    public void qqRewardVideoPlaysAndClosesOnce() throws Exception {
        // The same flow, with source 5 and a code id.
        zone("task_video", sdkAd(2, 5, "9000001"));
        AdUtils.loadVideoAd(param("task_video"));
        waitCount("closed", 1);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        waitForRequest("showMonitor.htm?adzoneShowTag=sdk_5");
        waitForRequest("videoMonitor.htm?adzoneShowTag=sdk_5");
        pass(10000);
        assertEquals(1, closed);
    }

    @Test
    public void ownRewardVideoPlaysShowsLastPageAndClosesOnce() throws Exception {
        zone("task_video", SplashAdTest.ownAd(2));
        AdUtils.loadVideoAd(param("task_video"));
        VideoAdBc video = startedVideoAd();
        assertEquals("http://img.cdn.example/ad/own30.mp4", shadowOf((VideoView) video.findViewById(R.id.vvVideoAd)).getVideoURIString());
        // Playing for 15 seconds reaches the end, which counts the close before the user taps
        // anything.
        SplashAdTest.playToEnd(video, 15000);
        waitCount("closed", 1);
        // On completion the last page shows with the ad's name, and the activity does not finish.
        assertEquals(View.VISIBLE, video.findViewById(R.id.llVideoAdLast).getVisibility());
        assertEquals("own", ((TextView) video.findViewById(R.id.tvVideoAdTxt)).getText().toString());
        waitForRequest("showMonitor.htm?adzoneShowTag=own_30");
        waitForRequest("videoMonitor.htm?adzoneShowTag=own_30");
        assertFalse(video.isFinishing());
        tap(video.findViewById(R.id.tvVideoAdClose));
        assertTrue(video.isFinishing());
        // a later video's end does not run this caller's callback again
        activity.sendBroadcast(new Intent("com.bc.lmsp.ad.VideoAdBc.awardVideoHasDone"));
        pass(100);
        assertEquals(1, closed);
    }

    @Test
    public void failedRewardVideoLoadReachesFailPath() throws Exception {
        // An empty adContent makes each SDK source fail. First source 2 and then source 5 each
        // reach the fail path once and report their own error name.
        zone("task_video", sdkAd(2, 2, ""));
        AdUtils.loadVideoAd(param("task_video"));
        waitCount("failed", 1);
        waitForRequest("name=RewardVideoAdTTLoadError");
        zone("task_video", sdkAd(2, 5, ""));
        AdUtils.loadVideoAd(param("task_video"));
        waitCount("failed", 2);
        waitForRequest("name=RewardVideoAdQQLoadFailed");
        assertEquals(0, closed);
    }

    @Test
    public void ttBannerShowsAndIsDisliked() throws Exception {
        // The default layer_banner ad has the show tag tag_113.
        AdUtils.loadBannerAd(param("layer_banner"));
        waitCount("shown", 1);
        assertNotNull(withText(container, "AD"));
        waitForRequest("showMonitor.htm?adzoneShowTag=tag_113");
        // The first child is the ad view, and tapping it reports the click.
        tap(container.getChildAt(0));
        waitForRequest("clickMonitor.htm?adzoneShowTag=tag_113");
        // The close mark dislikes the ad: the callback runs, and the container is hidden and
        // emptied.
        tap(withText(container, "\u00d7"));
        assertEquals(1, disliked);
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void qqBannerShowsAndCloses() throws Exception {
        zone("layer_banner", sdkAd(1, 5, "9000002"));
        AdUtils.loadBannerAd(param("layer_banner"));
        waitCount("shown", 1);
        // Source 5 banners put the SDK's NativeExpressADView straight into the container.
        assertTrue(container.getChildAt(0) instanceof NativeExpressADView);
        waitForRequest("showMonitor.htm?adzoneShowTag=sdk_5");
        tap(withText(container, "\u00d7"));
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void ownBannerShowsAndOpensPageOrRoute() throws Exception {
        zone("walk_hot_banner", SplashAdTest.ownAd(1));
        AdUtils.loadBannerAd(param("walk_hot_banner"));
        waitCount("shown", 1);
        // The test polls for the child on its own after shown is counted, rather than taking it
        // for granted.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return container.getChildCount() == 1;
            }
        });
        LinearLayout banner = (LinearLayout) container.getChildAt(0);
        // The own banner's first child shows the ad's name.
        assertEquals("own", ((TextView) banner.getChildAt(0)).getText().toString());
        waitForRequest("showMonitor.htm?adzoneShowTag=own_30");
        waitForRequest("/api/ad/cb/show.htm");
        tap(banner);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommonWebView.class.getName(), page.getComponent().getClassName());
        assertEquals("http://h5.app.example/ad/30.html", page.getStringExtra("url"));
        waitForRequest("clickMonitor.htm?adzoneShowTag=own_30");

        // A link with the app's own scheme opens a screen, here MoneyTree, instead of a web page.
        zone("walk_hot_banner", SplashAdTest.ownAd(1).put("link", "zoubaobao://moneytree"));
        AdUtils.loadBannerAd(param("walk_hot_banner"));
        waitCount("shown", 2);
        tap(container.getChildAt(0));
        assertEquals(MoneyTree.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Lets the retry timers (a second each) run until the caller's fail path was reached n times. */
    void waitFailed(final int n) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll advances the clock by a second, so the one-second retry timers fire
                // between checks.
                pass(1000);
                return failed == n;
            }
        });
    }

    @Test
    public void failedBannerLoadsRetryThenReachFailPath() throws Exception {
        zone("layer_banner", sdkAd(1, 2, ""));
        AdUtils.loadBannerAd(param("layer_banner"));
        waitFailed(1);
        waitForRequest("name=ExpressAdLoadFailed");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // For source 2, three retries are reported in all, besides the final failure.
                return server.requests("name=ExpressAdLoadFailAndRetry").size() == 3;
            }
        });

        // Source 5 also retries before it fails, and shown stays 0 through both loads.
        zone("layer_banner", sdkAd(1, 5, ""));
        AdUtils.loadBannerAd(param("layer_banner"));
        waitFailed(2);
        waitForRequest("name=NativeExpressAdQQLoadFailAndRetry");
        waitForRequest("name=NativeExpressAdQQLoadFailed");
        assertEquals(0, shown);
    }

    @Test
    public void tabScreenClosingDropsTheBanners() throws Exception {
        AdUtils.loadBannerAd(param("layer_banner"));
        // the zone changes only once the first load has been answered
        waitCount("shown", 1);
        zone("layer_banner", sdkAd(1, 5, "9000002"));
        AdUtils.loadBannerAd(param("layer_banner"));
        waitCount("shown", 2);
        // the tab screen closes while this screen lives on: both ads let go of it
        activity.sendBroadcast(new Intent("com.bc.lmsp.routes.TabActivity.onDestroy"));
        pass(100);
        for (ShadowApplication.Wrapper w : shadowOf(activity.getApplication()).getRegisteredReceivers()) {
            assertFalse(w.getIntentFilter().hasAction("com.bc.lmsp.routes.TabActivity.onDestroy"));
        }
    }

    @Test
    public void cachesServeThePreloadedAdsWhenAllowed() throws Exception {
        // With adUseCache still false, preloading sends no full-list request.
        AdUtils.bannerAdCacheOneWithAdzoneId(activity, "layer_banner");
        pass(500);
        assertTrue(server.requests("needAll").isEmpty());

        Constant.adUseCache = true;
        // The zone holds two ads, source 2 first and then source 5, so preloading fills one entry
        // in each cache.
        zone("layer_banner", sdkAd(1, 2, "946000113"));
        server.catalogue.getJSONObject("ads").getJSONArray("layer_banner").put(sdkAd(1, 5, "9000002"));
        AdUtils.bannerAdCacheOneWithAdzoneId(activity, "layer_banner");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return BannerAdCache.map.size() + BannerAdQQCache.map.size() == 2;
            }
        });
        pass(100);
        Object tt = BannerAdCache.map.values().iterator().next();
        Object qq = BannerAdQQCache.map.values().iterator().next();
        AdParam p = param("layer_banner");
        // useCache on the param makes the load draw from the preloaded ads.
        p.setUseCache(true);
        AdUtils.loadBannerAd(p);
        waitCount("shown", 1);
        // The cached source-2 ad's own container is placed into the caller's container, rather
        // than a freshly loaded one.
        assertSame(((com.bc.lmsp.tt.ExpressAd) tt).getmExpressContainer(), container.getChildAt(0));
        assertNotNull(withText(container, "AD"));
        // the cached ad was taken and a fresh one is loading in its place
        assertEquals(1, BannerAdCache.map.size());
        assertFalse(BannerAdCache.map.containsValue(tt));

        // The zone now lists only the source-5 ad, and the load is served with the cached ad of
        // that source.
        zone("layer_banner", sdkAd(1, 5, "9000002"));
        FrameLayout second = new FrameLayout(activity);
        p = param("layer_banner");
        p.setContainer(second);
        p.setUseCache(true);
        AdUtils.loadBannerAd(p);
        waitCount("shown", 2);
        assertSame(((com.bc.lmsp.qq.NativeExpressAdQQ) qq).getFrameLayout(), second.getChildAt(0));
        assertFalse(BannerAdQQCache.map.containsValue(qq));
        // the screen closes: the replacements preloaded for it go too
        assertEquals(2, BannerAdCache.map.size() + BannerAdQQCache.map.size());
        // Destroying the screen empties both caches.
        screen.pause().stop().destroy();
        assertTrue(BannerAdCache.map.isEmpty() && BannerAdQQCache.map.isEmpty());

        // the own video is downloaded ahead and played from the phone
        zone("layer_reward_banner", SplashAdTest.ownAd(2));
        // Preloading an own video keys the entry by zone and stores a download of the file.
        AdUtils.videoAdCacheOneWithAdzoneId(activity, "layer_reward_banner");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return VideoAdBcCache.map.containsKey("layer_reward_banner")
                        && VideoAdBcCache.map.get("layer_reward_banner").getVideoCache() != null;
            }
        });
        AdUtils.loadVideoAd(param("layer_reward_banner"));
        VideoAdBc video = startedVideoAd();
        String played = shadowOf((VideoView) video.findViewById(R.id.vvVideoAd)).getVideoURIString();
        // The video URI played is a local path ending in videoAd/own30.mp4, not the http address.
        assertTrue(played, played.endsWith("/videoAd/own30.mp4") && !played.startsWith("http"));
    }
}
