/*
 * Drives MainActivity through background and foreground cycles with Robolectric's
 * ActivityController and checks what MainApplication does on each return. leaveAndReturn stops the
 * screen, reads the app_start time stored on leaving, moves it back by the wanted seconds,
 * restarts the screen and returns whatever activity that return started. The test then builds the
 * splash from that intent, stops the main screen while the splash runs and restarts it afterwards,
 * counting app_start reports on the server each round.
 */
package com.bc.lmsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bc.lmsp.routes.MainActivity;
import com.bc.lmsp.routes.SplashActivity;
import com.bc.lmsp.services.ConfigService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Date;
import java.util.concurrent.Callable;

/** MainApplication: leaving stores app_start; a return after 30 s reports it and replays the splash ad. */
public class BackgroundReturnTest extends AppTestBase {

    /** Goes to the background and comes back as if secondsAway had passed. */
    private static Intent leaveAndReturn(ActivityController<MainActivity> screen, int secondsAway) {
        // The stop must store app_start as epoch milliseconds written within the last five
        // seconds, or the parse and the check below fail.
        screen.pause().stop();
        MainActivity main = screen.get();
        long left = Long.parseLong(ConfigService.getValue(main, "app_start"));
        assertTrue(Math.abs(new Date().getTime() - left) < 5000);
        // Moving the stored time back imitates time away: with left at 100000 and secondsAway 31,
        // app_start becomes 69000, so the return sees 31 s gone.
        ConfigService.insert(main, "app_start", "" + (left - secondsAway * 1000L));
        screen.restart().resume();
        // Null when the return started no activity.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void returnAfterThirtySecondsReportsAndShowsSplashAdOnly() throws Exception {
        // startup is over (TabActivity clears the flag)
        MainApplication.starting = false;
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();

        // Ten seconds is under the 30-second limit, so there is no splash intent and no report.
        assertNull(leaveAndReturn(screen, 10));
        assertTrue(server.requests("action=app_start").isEmpty());

        // every return after 30 s away, not only the first
        for (int time = 1; time <= 2; time++) {
            Intent splashIntent = leaveAndReturn(screen, 31);
            assertNotNull("return " + time, splashIntent);
            assertEquals(SplashActivity.class.getName(), splashIntent.getComponent().getClassName());
            assertTrue(splashIntent.getBooleanExtra("onlySplashAd", false));
            // The expected count grows by one each round, so round two waits for a second report.
            waitFor(requests("/api/stat/action.htm?action=app_start", time));

            // the splash shows its ad and closes, opening nothing else
            final ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup();
            // The main screen is stopped while the splash covers it and restarted only once the
            // splash has finished.
            screen.pause().stop();
            waitFor(requests("appKeys=open_banner", time));
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Each check moves the app clock on a second so the ad's timers can run until
                    // the splash finishes itself.
                    pass(1000);
                    return splash.get().isFinishing();
                }
            });
            assertNull(shadowOf(splash.get()).getNextStartedActivity());
            screen.restart().resume();
            splash.pause().stop().destroy();
        }
        assertEquals(2, server.requests("action=app_start").size());
    }

    private Callable<Boolean> requests(final String pathPart, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.requests(pathPart).size() >= count;
            }
        };
    }
}
