/*
 * Runs the launcher SplashActivity through its startup steps. A helper finds and accepts the
 * agreement dialog, checks the first permission asked for, and hands the answer back by calling
 * onRequestPermissionsResult directly. After a grant the tests follow guest registration, the
 * system value call, the open report and either the guide pages or the splash ad, ending in
 * TabActivity; a denial must lead to the app settings screen with no guest registered. The last
 * test moves the stored app_start value back 31 s to check that returning from the background
 * shows the splash ad again.
 */
package com.bc.lmsp.routes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.bc.lmsp.AppTestBase;
import com.bc.lmsp.R;
import com.bc.lmsp.services.ConfigService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** The startup job: switch, agreement, permissions, guest user, first-open report, guide or splash ad, tabs. */
public class StartupTest extends AppTestBase {
    /**
     * Order matters: the helper checks that the first requested permission is READ_PHONE_STATE,
     * and it passes the results in this same order.
     */
    static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** Starts the launcher activity, accepts the agreement and answers the permission request. */
    public static SplashActivity agreeAndAnswer(final boolean grant) throws Exception {
        // setup has already run create, start and resume, so the agreement dialog may already be
        // showing.
        return agreeAndAnswer(Robolectric.buildActivity(SplashActivity.class).setup(), grant);
    }

    static SplashActivity agreeAndAnswer(ActivityController<SplashActivity> launch, final boolean grant) throws Exception {
        final SplashActivity splash = launch.get();
        // found among the shown dialogs: an answer left over from an earlier test may show another one later
        final Dialog[] shown = new Dialog[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    // A dialog counts only if it is showing and holds the agree button, so other
                    // shown dialogs are skipped; the last match in the list wins.
                    if (d.isShowing() && d.findViewById(R.id.tvHomeAgreeOk) != null) {
                        shown[0] = d;
                    }
                }
                return shown[0] != null;
            }
        });
        Dialog agreement = shown[0];
        // Accepting stores user_has_agree as the string true and brings up the permission request
        // checked next.
        tap(agreement.findViewById(R.id.tvHomeAgreeOk));
        assertFalse(agreement.isShowing());
        assertEquals("true", ConfigService.getValue(splash, "user_has_agree"));
        assertEquals(PERMISSIONS[0], shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        // Every result is the same, all granted or all denied, and the array length follows
        // PERMISSIONS.
        int[] results = new int[PERMISSIONS.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (grant) {
            // Granting in the shadow application as well makes later permission checks agree with
            // the results passed in.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        }
        splash.onRequestPermissionsResult(1, PERMISSIONS, results);
        return splash;
    }

    @Test
    public void firstStartRegistersGuestShowsGuideThenTabs() throws Exception {
        final SplashActivity splash = agreeAndAnswer(true);
        waitForRequest("/api/constant/systemValue.htm");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return splash.findViewById(R.id.clSplashFirstIntro).getVisibility() == View.VISIBLE;
            }
        });
        // A stored user of type 2 and a non-empty token show that the guest registration's answer
        // was saved.
        assertTrue(ConfigService.getValue(splash, "user").contains("\"type\":2"));
        assertFalse(ConfigService.getValue(splash, "token").isEmpty());
        waitForRequest("track.example/api/track/open.htm");
        // the app's calls, the user's token with them, go over TLS
        for (String request : server.requests(".example/api/")) {
            // The request itself is the assertion message, so a failure names the call that was
            // not over TLS.
            assertTrue(request, request.startsWith("https://"));
        }
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "true".equals(ConfigService.getValue(splash, "first_activation"));
            }
        });

        ViewPager guide = (ViewPager) splash.findViewById(R.id.viewPager);
        // This catalogue gives three guide pages; after moving to item 2, the last child view is
        // tapped as the final page.
        assertEquals(3, guide.getAdapter().getCount());
        guide.setCurrentItem(2);
        pass(1000);
        tap(guide.getChildAt(guide.getChildCount() - 1));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(TabActivity.class.getName(), next.getComponent().getClassName());

        TabActivity tabs = Robolectric.buildActivity(TabActivity.class, next).setup().get();
        ViewPager pager = (ViewPager) tabs.findViewById(R.id.viewPagerMain);
        // TabActivity's pager holds four pages.
        assertEquals(4, pager.getAdapter().getCount());
    }

    @Test
    public void guestAnswerWithoutFieldsAndNoGuidePagesStillReachTabs() throws Exception {
        // The forced answers leave out the guest user fields and give an empty guide list; startup
        // must still reach TabActivity.
        server.force("/api/passport/register/guest.htm", 200, "application/json", "{\"code\": 200}", false);
        server.force("/api/constant/systemValue.htm", 200, "application/json", "{\"code\": 200, \"data\": {\"open_help_imgs\": []}}", false);
        final SplashActivity splash = agreeAndAnswer(true);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next = shadowOf(splash).getNextStartedActivity();
                // Each check takes the next started intent, so earlier ones, such as permission
                // requests, are used up until TabActivity's arrives.
                return next != null && next.getComponent() != null && TabActivity.class.getName().equals(next.getComponent().getClassName());
            }
        });
    }

    @Test
    public void deniedPermissionSendsUserToSettings() throws Exception {
        SplashActivity splash = agreeAndAnswer(false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((android.support.v7.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // pass(0) lets work posted by the click run before the started intents are read.
        pass(0);
        Intent settings = shadowOf(splash).getNextStartedActivity();
        // Permission request intents come before the settings intent and are skipped.
        while (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(settings.getAction())) {
            settings = shadowOf(splash).getNextStartedActivity();
        }
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // When permissions are denied, no guest is registered.
        assertTrue(server.requests("/api/passport/register/guest.htm").isEmpty());
    }

    @Test
    public void laterStartShowsSplashAdMovesOnAndReturnsFromBackground() throws Exception {
        ActivityController<SplashActivity> firstLaunch = Robolectric.buildActivity(SplashActivity.class).setup();
        final SplashActivity first = agreeAndAnswer(firstLaunch, true);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return first.findViewById(R.id.clSplashFirstIntro).getVisibility() == View.VISIBLE;
            }
        });
        // The first launch is torn down so only the second SplashActivity runs.
        firstLaunch.pause().stop().destroy();
        // the guide was shown once: the next start shows the splash ad, which ends by moving on
        ActivityController<SplashActivity> launch = Robolectric.buildActivity(SplashActivity.class).setup();
        final SplashActivity splash = launch.get();
        // the stored agreement asks for the permissions at once
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(splash).getLastRequestedPermission() != null;
            }
        });
        // A result of 0 is PERMISSION_GRANTED for each of the three permissions.
        splash.onRequestPermissionsResult(1, PERMISSIONS, new int[]{0, 0, 0});
        // The splash ad request is matched by its open_banner key anywhere in a request.
        waitForRequest("open_banner");
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                pass(1000);
                // the permission requests go by first
                next[0] = shadowOf(splash).getNextStartedActivity();
                return next[0] != null && next[0].getComponent() != null && next[0].getComponent().getClassName().equals(TabActivity.class.getName());
            }
        });
        assertNotNull(ConfigService.getUser(splash));

        // the tab screen goes to the background for 31 s and comes back: the splash ad shows again
        ActivityController<TabActivity> tabs = Robolectric.buildActivity(TabActivity.class, next[0]).setup();
        // The splash is destroyed but the tabs are only stopped, so restart brings the same
        // TabActivity back to the front.
        launch.pause().stop().destroy();
        tabs.pause().stop();
        String left = ConfigService.getValue(splash, "app_start");
        assertFalse(left.isEmpty());
        // app_start holds a time in milliseconds; taking 31000 off makes the pause look longer
        // than 30 s, so a stored 100000 becomes 69000.
        ConfigService.insert(splash, "app_start", "" + (Long.parseLong(left) - 31000));
        // Clearing the earlier started intents makes the next read return the intent raised by the
        // return.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        tabs.restart().resume();
        Intent again = shadowOf(tabs.get()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), again.getComponent().getClassName());
        // The intent raised by the return carries onlySplashAd set to true.
        assertTrue(again.getBooleanExtra("onlySplashAd", false));
    }
}
