/*
 * Exercises SplashActivity, started with the onlySplashAd extra, against each kind of ad the
 * open_banner zone can return. These are the default SDK ad, a second SDK source, the app's own
 * image and own video, an empty list and failed loads. Each test sets the zone's ads in the server
 * catalogue before starting, then waits for the activity to finish and for the tracking requests
 * it sends. Several tests stop the activity mid-flow to show that it moves on only once it is
 * started again. ownAd and playToEnd are also used by AdUtilsTest.
 */
package com.bc.lmsp.tt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.bc.lmsp.AppTestBase;
import com.bc.lmsp.R;
import com.bc.lmsp.ad.VideoAdBc;
import com.bc.lmsp.components.CommonWebView;
import com.bc.lmsp.routes.SplashActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/** The splash ad (SplashActivity's splash-only start, as on a return from the background) from each source. */
public class SplashAdTest extends AppTestBase {

    /** One of the app's own ads: 1 image, 2 video; with show, expose and click callback URLs. */
    public static JSONObject ownAd(int adType) throws Exception {
        // adSource 1 marks an own ad. The show, click and video monitor requests carry the tag
        // own_30, and the tests wait for these callback URLs.
        return new JSONObject().put("adType", adType).put("adSource", 1).put("adId", 30).put("adName", "own")
                .put("image", "http://img.cdn.example/ad/own30.png").put("link", "http://h5.app.example/ad/30.html")
                .put("video", "http://img.cdn.example/ad/own30.mp4").put("adzoneShowTag", "own_30")
                .put("showCallback", "http://track.example/api/ad/cb/show.htm")
                .put("exposeCallback", new JSONArray().put("http://track.example/api/ad/cb/expose.htm"))
                .put("clickCallback", new JSONArray().put("http://track.example/api/ad/cb/click.htm"));
    }

    /** Plays a VideoAdBc's video as the phone's player would: prepared, durationMs of playing, completion. */
    public static void playToEnd(VideoAdBc ad, int durationMs) throws Exception {
        ShadowVideoView video = shadowOf((VideoView) ad.findViewById(R.id.vvVideoAd));
        String uri = video.getVideoURIString();
        // Registering the URI's media info with a duration lets the shadow player's prepare
        // succeed for this source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(uri);
        player.prepare();
        // No real playback fires the VideoView's listeners, so they are called directly, prepared
        // before completion. The clock advances by the duration between the two so that timers
        // tied to playback run.
        video.getOnPreparedListener().onPrepared(player);
        pass(durationMs);
        video.getOnCompletionListener().onCompletion(player);
    }

    void openBanner(JSONObject ad) throws Exception {
        // A null ad gives an empty list for the zone, which is the empty-answer case.
        server.catalogue.getJSONObject("ads").put("open_banner", ad == null ? new JSONArray() : new JSONArray().put(ad));
    }

    ActivityController<SplashActivity> startSplash() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class).putExtra("onlySplashAd", true);
        // setup takes the splash through create, start and resume, so it is in the foreground from
        // the start.
        return Robolectric.buildActivity(SplashActivity.class, intent).setup();
    }

    static void waitFinished(final Activity activity) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Finishing is how the splash shows it has moved on.
                return activity.isFinishing();
            }
        });
    }

    /** The splash container and its parent show, holding the SDK's "AD" placeholder when sdk is set. */
    static void adShown(Activity splash, boolean sdk) {
        ViewGroup container = splash.findViewById(R.id.splash_container);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(View.VISIBLE, ((View) container.getParent()).getVisibility());
        ArrayList<View> found = new ArrayList<>();
        // The SDK ads render a placeholder carrying "AD" and own ads do not, so the search result
        // tells the sources apart; matching is by substring, ignoring case.
        container.findViewsWithText(found, "AD", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(sdk, !found.isEmpty());
    }

    @Test
    public void ttSplashShowsThenMovesOn() throws Exception {
        SplashActivity splash = startSplash().get();
        waitFinished(splash);
        // No zone is set, so the catalogue's default open_banner ad is used, and its show tag is
        // open_1.
        adShown(splash, true);
        waitForRequest("track.example/api/ad/showMonitor.htm?adzoneShowTag=open_1");
    }

    @Test
    public void ttSplashThatFailsWhileAwayMovesOnOnReturn() throws Exception {
        // adSource 2 with an empty adContent makes the SDK load fail.
        openBanner(new JSONObject().put("adType", 1).put("adSource", 2).put("adContent", "").put("adzoneShowTag", "tt_none"));
        // the user leaves before the ad's answer is handled: the looper runs nothing before stop
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class).putExtra("onlySplashAd", true);
        // The splash is built without resume and stopped at once, so the failure is handled while
        // it is in the background.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, intent).create().start().stop();
        SplashActivity splash = controller.get();
        waitForRequest("name=SplashAdTTLoadFailed");
        // Six seconds pass in the background and the splash still stays, so it waits for the
        // return rather than for a timer.
        pass(6000);
        assertFalse(splash.isFinishing());
        controller.start();
        waitFinished(splash);
    }

    @Test
    public void qqSplashShowsThenMovesOn() throws Exception {
        // adSource 5 is the other SDK source, and it takes adContent as its code id.
        openBanner(new JSONObject().put("adType", 1).put("adSource", 5).put("adContent", "8000001").put("adzoneShowTag", "qq_1"));
        SplashActivity splash = startSplash().get();
        waitFinished(splash);
        adShown(splash, true);
        waitForRequest("showMonitor.htm?adzoneShowTag=qq_1");
    }

    @Test
    public void ownImageSplashCountsDownAndOpensItsLink() throws Exception {
        openBanner(ownAd(1));
        ActivityController<SplashActivity> controller = startSplash();
        final SplashActivity splash = controller.get();
        // The close view appears only once the own image is shown, so the test polls for it.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View close = splash.findViewById(R.id.tvSplashAdBcClose);
                return close != null && close.getVisibility() == View.VISIBLE;
            }
        });
        TextView close = splash.findViewById(R.id.tvSplashAdBcClose);
        adShown(splash, false);
        // The countdown starts at 5 seconds.
        assertEquals("5", close.getText().toString());
        waitForRequest("showMonitor.htm?adzoneShowTag=own_30");
        waitForRequest("/api/ad/cb/show.htm");
        waitForRequest("/api/ad/cb/expose.htm");

        // A tap on the image opens the ad's link in CommonWebView and reports the click to both
        // the monitor and the click callback.
        tap(splash.findViewById(R.id.ivSplashAdBcImg));
        Intent page = shadowOf(splash).getNextStartedActivity();
        assertEquals(CommonWebView.class.getName(), page.getComponent().getClassName());
        assertEquals("http://h5.app.example/ad/30.html", page.getStringExtra("url"));
        waitForRequest("clickMonitor.htm?adzoneShowTag=own_30");
        waitForRequest("/api/ad/cb/click.htm");

        // the page covers the splash: the countdown ends meanwhile, the splash moves on when the user is back
        controller.pause().stop();
        pass(2000);
        // Two seconds took the countdown from 5 to 3, so it ticks once a second even while the
        // splash is stopped.
        assertEquals("3", close.getText().toString());
        pass(3000);
        // At 5 seconds the countdown has run out, yet the stopped splash does not finish until it
        // is started again.
        assertFalse(splash.isFinishing());
        controller.start();
        waitFinished(splash);
    }

    @Test
    public void ownVideoSplashPlaysThenMovesOn() throws Exception {
        openBanner(ownAd(2));
        ActivityController<SplashActivity> controller = startSplash();
        final SplashActivity splash = controller.get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // An own video plays in a separate VideoAdBc activity, so the test waits for its
                // start intent.
                return shadowOf(splash).peekNextStartedActivity() != null;
            }
        });
        Intent intent = shadowOf(splash).getNextStartedActivity();
        // Stopping the splash mirrors the video activity covering it.
        controller.pause().stop();
        VideoAdBc video = Robolectric.buildActivity(VideoAdBc.class, intent).setup().get();
        assertEquals("http://img.cdn.example/ad/own30.mp4", shadowOf((VideoView) video.findViewById(R.id.vvVideoAd)).getVideoURIString());
        playToEnd(video, 8000);
        // The video activity finishes itself on completion.
        assertTrue(video.isFinishing());
        pass(100);
        // As with the image, the splash moves on only once it is started again.
        assertFalse(splash.isFinishing());
        controller.start();
        waitFinished(splash);
        waitForRequest("videoMonitor.htm?adzoneShowTag=own_30");
    }

    @Test
    public void emptyAnswerOrFailedLoadMovesOn() throws Exception {
        openBanner(null);
        SplashActivity splash = startSplash().get();
        waitForRequest("open_banner");
        // With no ad, the splash is still open after 4 seconds but finishes within the next one.
        // So it gives up between 4 and 5 seconds after the request and reports a load timeout.
        pass(4000);
        assertFalse(splash.isFinishing());
        pass(1000);
        waitFinished(splash);
        waitForRequest("name=SplashAdLoadTimeout");

        // A failed SDK load also ends the splash and is reported under its own name.
        openBanner(new JSONObject().put("adType", 1).put("adSource", 2).put("adContent", ""));
        SplashActivity failed = startSplash().get();
        waitFinished(failed);
        waitForRequest("name=SplashAdTTLoadFailed");
    }
}
