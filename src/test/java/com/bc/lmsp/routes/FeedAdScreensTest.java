/*
 * Starts two screens that each put a feed ad view into a FrameLayout, and checks that view and
 * what it reports. MainActivity's test also reads the toast raised when the ad's video starts; the
 * Test screen's test follows the show and click monitor calls and the stat actions.
 */
package com.bc.lmsp.routes;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;
import android.widget.TextView;

import com.bc.lmsp.AppTestBase;
import com.bc.lmsp.R;
import com.bc.lmsp.routes.test.Test;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** MainActivity and Test, started by Intent: each shows a feed ad from the tt stand-in in its frame. */
public class FeedAdScreensTest extends AppTestBase {

    /**
     * The annotation is written in full because Test here names the app's screen class.
     */
    @org.junit.Test
    public void mainActivityLoadsFeedAdIntoItsFrame() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A short wait lets the ad view arrive before the frame is read.
        pass(100);
        FrameLayout frame = (FrameLayout) main.findViewById(R.id.test1);
        assertEquals(1, frame.getChildCount());
        assertEquals("AD", ((TextView) frame.getChildAt(0)).getText().toString());
        // the attached ad's video plays: its listener reports it
        assertEquals("onVideoAdStartPlay", ShadowToast.getTextOfLatestToast());
    }

    @org.junit.Test
    public void testScreenShowsFeedAdAndReportsShowAndClick() throws Exception {
        Test screen = Robolectric.buildActivity(Test.class).setup().get();
        pass(100);
        FrameLayout frame = (FrameLayout) screen.findViewById(R.id.flTestMain);
        assertEquals("AD", ((TextView) frame.getChildAt(0)).getText().toString());
        waitForRequest("track.example/api/ad/showMonitor.htm?adzoneShowTag=test");
        // Each show is reported twice: to the tracking monitor with the screen's tag, and as a
        // stat action for the ad's product id with type 3.
        waitForRequest("/api/stat/action.htm?action=ad_show&productId=936693555&productType=3");

        tap(frame);
        // A tap on the frame reports the click in the same two ways.
        waitForRequest("track.example/api/ad/clickMonitor.htm?adzoneShowTag=test");
        waitForRequest("/api/stat/action.htm?action=ad_click&productId=936693555&productType=3");
    }
}
