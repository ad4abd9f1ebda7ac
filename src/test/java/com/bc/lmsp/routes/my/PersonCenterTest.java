/*
 * Drives the tab screen under Robolectric with the frame clock paused, opens the "my" tab and
 * checks its page against a test server whose users, catalogue and request log the tests set and
 * read. openTabs builds the activity. openMyTab clicks the tab and finds the PersonCenter
 * fragment's view through page. waitFrames polls a condition such as shows or requested while
 * letting frames run. Taps made through startedBy are read back as the next started activity, and
 * pull sends a downward drag so the page loads the account again.
 */
package com.bc.lmsp.routes.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bc.lmsp.AppTestBase;
import com.bc.lmsp.R;
import com.bc.lmsp.routes.TabActivity;
import com.bc.lmsp.services.ConfigService;
import com.bc.lmsp.step.HealthyData;
import com.bc.lmsp.utils.ClipboardHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import server.User;

/** The "my" tab: account, invite code, banner, links, withdraw switch, pull to refresh; guest and no user. */
public class PersonCenterTest extends AppTestBase {

    /**
     * Opens the tab screen. Its popups animate without end, so frames are made to run only as time
     * passes, and the test waits by letting time pass (waitFrames).
     */
    static TabActivity openTabs() {
        // With the choreographer paused, frames run only when pass lets time go by, so this is set
        // before the activity is built and its animations start.
        ShadowChoreographer.setPaused(true);
        TabActivity tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
        // Lets 100 ms pass so the first frames run before the caller looks at any views.
        pass(100);
        return tabs;
    }

    /**
     * Gives up after 10 seconds of real time (10,000,000,000 ns). Each round sleeps 20 ms of real
     * time and then lets 16 ms of frame time pass, so work outside the frame clock also gets time
     * between checks.
     */
    static void waitFrames(Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + 10000000000L;
        while (!condition.call()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
            pass(16);
        }
    }

    /** Opens the tab screen and taps the "my" tab; returns the PersonCenter page's view. */
    static View openMyTab(TabActivity tabs) throws Exception {
        // Lets 50 ms pass so the fragment switch runs before page looks the fragment up.
        click(tabs, R.id.tab4);
        pass(50);
        return page(tabs);
    }

    /**
     * The TextView is looked up again on each call, so the condition sees later changes to the
     * page.
     */
    static Callable<Boolean> shows(final View page, final int id, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(((TextView) page.findViewById(id)).getText().toString());
            }
        };
    }

    /**
     * getNextStartedActivity takes the intent off the queue, so each call sees only its own tap,
     * and a tap that starts nothing makes the test fail.
     */
    static String startedBy(Activity activity, View view) throws Exception {
        tap(view);
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    static void pull(View view) {
        long t = SystemClock.uptimeMillis();
        // A drag at x 100 from y 50 down to 400, with down, two moves and up sent 50 ms apart,
        // moves the touch 350 px downward.
        float[] ys = {50, 100, 400, 400};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            MotionEvent ev = MotionEvent.obtain(t, t + i * 50, actions[i], 100, ys[i], 0);
            view.dispatchTouchEvent(ev);
            // The event goes back to MotionEvent's pool once it has been dispatched.
            ev.recycle();
        }
    }

    @Test
    public void userSeesAccountCopiesCodeOpensPagesAndRefreshes() throws Exception {
        User user = LoginTest.loginByPhone(server, "13900000001");
        // The user earns kind 1, which shows as coins, and kind 2, which shows as cash, before the
        // screen opens, so the first load already carries both.
        user.earn(123456, 1, "步数奖励", 1);
        user.earn(1234, 2, "现金红包", 2);
        TabActivity tabs = openTabs();
        final View page = openMyTab(tabs);
        waitFrames(shows(page, R.id.tvMyCoinNum, "123456"));
        // Cash is held in hundredths, so 1234 shows as 12.34.
        assertEquals("12.34", ((TextView) page.findViewById(R.id.tvMyMoneyNum)).getText().toString());
        assertEquals("用户" + user.id, ((TextView) page.findViewById(R.id.tvNickName)).getText().toString());
        assertEquals(user.inviteCode, ((TextView) page.findViewById(R.id.tvInviteCode)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.llLoginDesc).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.tvGoLogin).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.tvGoWithdraw).getVisibility());
        // The avatar and the bottom banner are fetched on their own. The test waits for both
        // requests and then for a child in the banner container before it taps anything.
        waitFrames(requested("/head/" + user.id + ".png"));
        waitFrames(requested("me_bottom_banner"));
        waitFrames(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ViewGroup) page.findViewById(R.id.mBannerContainer)).getChildCount() > 0;
            }
        });

        tap(page.findViewById(R.id.tvInviteCodeCopy));
        assertEquals(user.inviteCode, ClipboardHelper.get());
        assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());

        // Each link is checked in turn, one started activity per tap.
        assertEquals(IncomeCosts.class.getName(), startedBy(tabs, page.findViewById(R.id.llJbmx)));
        assertEquals(WithdrawFlow.class.getName(), startedBy(tabs, page.findViewById(R.id.llTxjd)));
        assertEquals(Withdraw.class.getName(), startedBy(tabs, page.findViewById(R.id.tvGoWithdraw)));
        assertEquals(HealthyData.class.getName(), startedBy(tabs, page.findViewById(R.id.llWdst)));
        assertEquals(Set.class.getName(), startedBy(tabs, page.findViewById(R.id.ivSet)));

        // Adds 44 coins after the first load, so the page shows 123456 + 44 = 123500 only after
        // the pull has loaded the account again.
        user.earn(44, 1, "气泡金币", 3);
        pull(page.findViewById(R.id.refreshLayout));
        waitFrames(shows(page, R.id.tvMyCoinNum, "123500"));
    }

    @Test
    public void withoutUserThenGuestIsAskedToLogInAndSwitchHidesWithdraw() throws Exception {
        // switch_withdraw is set to 2 in the served catalogue before the screen opens, so the
        // first catalogue load sees it. The withdraw button is then expected to be hidden.
        server.catalogue.getJSONObject("switches").put("switch_withdraw", 2);
        final TabActivity tabs = openTabs();
        View page = openMyTab(tabs);
        assertEquals("点击登录", ((TextView) page.findViewById(R.id.tvNickName)).getText().toString());
        // With no user the page shows the login prompt and zero coins and cash.
        assertEquals("0", ((TextView) page.findViewById(R.id.tvMyCoinNum)).getText().toString());
        assertEquals("0", ((TextView) page.findViewById(R.id.tvMyMoneyNum)).getText().toString());
        waitFrames(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page(tabs).findViewById(R.id.tvGoWithdraw).getVisibility() == View.GONE;
            }
        });

        // a request answered 401 registers a guest; the page shows it the next time it is shown
        waitFrames(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ConfigService.getUser(tabs) != null;
            }
        });
        // Switching to another tab and back shows the page again, so it reads the guest that has
        // now been stored.
        click(tabs, R.id.tab1);
        page = openMyTab(tabs);
        // (each request answered 401 registers a guest: the one shown is one of them)
        String name = ((TextView) page.findViewById(R.id.tvNickName)).getText().toString();
        // The nickname is a two-character prefix plus the user id, as in the first test, so
        // substring(2) gives the id. Type 2 on the server marks that user as a guest.
        assertEquals(2, server.user(Long.parseLong(name.substring(2))).type);
        assertEquals(View.VISIBLE, page.findViewById(R.id.tvGoLogin).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.llLoginDesc).getVisibility());
        tap(page.findViewById(R.id.linMyAccountInfoLinLeft));
        // the user backs out of Login, then taps withdraw and is sent to Login again
        Robolectric.buildActivity(Login.class, shadowOf(tabs).getNextStartedActivity()).setup().pause().stop().destroy();
        assertEquals(Login.class.getName(), startedBy(tabs, page.findViewById(R.id.tvGoWithdraw)));
        // At least one account info request reached the server, even though there was no user at
        // first.
        assertFalse(server.requests("/api/account/info.htm").isEmpty());
    }

    Callable<Boolean> requested(final String pathPart) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // This matches on a substring of the logged request, so part of a path, such as a
                // banner key, is enough.
                return !server.requests(pathPart).isEmpty();
            }
        };
    }

    static View page(TabActivity tabs) {
        // Returns the view of the first PersonCenter among the activity's fragments. It returns
        // null if none is attached, so callers must wait until the tab has been shown.
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            if (f instanceof PersonCenter) {
                return f.getView();
            }
        }
        return null;
    }
}
