/*
 * Builds VideoAdBc from an own-ad AdInfo and drives its VideoView by hand. Robolectric's shadow
 * media player is given a 10-second clip, and the test calls the view's prepared listener itself
 * with a prepared MediaPlayer, once at the start and again after resume. The close label counts
 * whole seconds down from the clip length as the looper clock passes, and the assertions read it
 * to check pausing and the resumed position.
 */
package com.bc.lmsp.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.VideoView;

import com.bc.lmsp.AppTestBase;
import com.bc.lmsp.R;
import com.bc.lmsp.components.CommonWebView;
import com.bc.lmsp.model.AdInfo;
import com.bc.lmsp.tt.SplashAdTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

/** The app's own video ad while it plays: back key, leaving and coming back, a tap on the ad. */
public class VideoAdBcTest extends AppTestBase {

    @Test
    public void backIsIgnoredComingBackResumesAndTapOpensTheLink() throws Exception {
        AdInfo adInfo = new AdInfo(SplashAdTest.ownAd(2));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoAdBc.class).putExtra("adInfo", adInfo);
        ActivityController<VideoAdBc> controller = Robolectric.buildActivity(VideoAdBc.class, intent).setup();
        VideoAdBc ad = controller.get();
        ShadowVideoView video = shadowOf((VideoView) ad.findViewById(R.id.vvVideoAd));
        // MediaInfo(10000, 0) gives this data source a 10000 ms duration and no preparation delay,
        // so prepare() below returns at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(adInfo.getVideo()), new ShadowMediaPlayer.MediaInfo(10000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(adInfo.getVideo());
        player.prepare();
        video.getOnPreparedListener().onPrepared(player);
        TextView close = (TextView) ad.findViewById(R.id.tvVideoAdClose);
        // The label shows the seconds left: 10000 ms gives 10, and 4000 ms of looper time later it
        // reads 6.
        assertEquals("10", close.getText().toString());
        pass(4000);
        assertEquals("6", close.getText().toString());
        // onKeyDown returning true means the back key was consumed and the activity keeps running.
        assertTrue(ad.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(ad.isFinishing());

        // away for a while: the countdown waits; back, the player made anew goes on where it was
        controller.pause().stop();
        // Three seconds pass while stopped and the label still reads 6, so the countdown paused
        // with the activity.
        pass(3000);
        assertEquals("6", close.getText().toString());
        controller.start().resume();
        MediaPlayer again = new MediaPlayer();
        again.setDataSource(adInfo.getVideo());
        again.prepare();
        // A fresh player is reported prepared, as after resume; the activity must seek it to 4000
        // ms, the point reached before leaving.
        video.getOnPreparedListener().onPrepared(again);
        // pass(0) runs tasks already due without moving the clock.
        pass(0);
        assertEquals(4000, again.getCurrentPosition());
        pass(1000);
        assertEquals("5", close.getText().toString());
        waitForRequest("showMonitor.htm?adzoneShowTag=own_30");
        // Exactly one show report, despite the pause and the second prepare.
        assertEquals(1, server.requests("showMonitor.htm").size());

        // A tap on the root view opens the ad link in CommonWebView and sends a click report.
        tap(ad.findViewById(R.id.rootVideoAd));
        Intent page = shadowOf(ad).getNextStartedActivity();
        assertEquals(CommonWebView.class.getName(), page.getComponent().getClassName());
        assertEquals("http://h5.app.example/ad/30.html", page.getStringExtra("url"));
        waitForRequest("clickMonitor.htm?adzoneShowTag=own_30");
    }
}
