/*
 * Drives the task tab of the tab screen against the test server. It covers the auto sign-in on
 * opening, the seven-cell sign-in strip and its double, the full Sign screen, the top ad images
 * and pull-to-refresh. The static helpers read views of the task fragment, read the text of strip
 * cells, wait for a label's text and simulate a pull gesture; TaskAdapterTest reuses taskTab and
 * waitForText. Tests change the server's catalogue or user before the tab opens or before a pull,
 * so that the load or reload picks up the change.
 */
package com.bc.lmsp.routes.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bc.lmsp.AppTestBase;
import com.bc.lmsp.R;
import com.bc.lmsp.components.CommonWebView;
import com.bc.lmsp.routes.TabActivity;
import com.bc.lmsp.routes.TabActivityTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import server.User;

/** The task tab: balance, sign-in strip, auto sign-in and its double, Sign screen, top ads, pull to refresh. */
public class TaskTest extends AppTestBase {

    /** Opens the tab screen and taps the task tab. */
    public static TabActivity taskTab() throws Exception {
        TabActivity tabs = TabActivityTest.openTabs().get();
        click(tabs, R.id.tab3);
        return tabs;
    }

    /** A view of the task tab (the sport tab has views of the same ids). */
    public static View taskView(TabActivity tabs, int id) {
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            if (f instanceof Task) {
                // Searching only the Task fragment avoids hitting the sport tab's view of the same
                // id.
                return f.getView().findViewById(id);
            }
        }
        return null;
    }

    /** The text of the sign-in strip's cell (0 to 6) under the given id. */
    static String cell(TabActivity tabs, int index, int id) {
        // Cells are the strip's children in order. Cell 0 is the first day the strip shows, which
        // is not always day 1, as the round test shows.
        ViewGroup strip = (ViewGroup) tabs.findViewById(R.id.llSignCoinWrap);
        return ((TextView) strip.getChildAt(index).findViewById(id)).getText().toString();
    }

    static void waitForText(final TabActivity tabs, final int id, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The view is looked up again on each call, so a redrawn label is still found.
                return text.equals(((TextView) tabs.findViewById(id)).getText().toString());
            }
        });
    }

    static String yesterday() {
        // Subtracts exactly 24 hours and formats the result as yyyy-MM-dd, the form the tests give
        // the server user's lastSignDay.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 24 * 3600 * 1000L));
    }

    /** A pull down on the refresh layout, released past its header. */
    public static void pull(View layout) {
        // One gesture: down at y=10, moves to 200 and then 900, and released at 900 over 150 ms of
        // event time. The long drag carries it past the header.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 900, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 900, 0));
    }

    @Test
    public void signsInTodayThenDoublesByVideoAndRefreshShowsItSigned() throws Exception {
        final TabActivity tabs = taskTab();
        // The auto sign-in popup is already up when the tab opens, showing the first day's 10
        // coins.
        TextView desc = (TextView) TabActivityTest.dialogView(R.id.tvFragmentAwardPopupDesc);
        assertEquals("已连续签到1天 获得", desc.getText().toString());
        assertEquals("10", ((TextView) TabActivityTest.dialogView(R.id.tvFragmentAwardPopupMoney)).getText().toString());
        final User user = server.lastUser();
        assertEquals(10, user.coins);
        waitForText(tabs, R.id.tvSignHasNum, "1");
        // Tomorrow is day 2, shown with an amount of 20.
        assertEquals("20", ((TextView) tabs.findViewById(R.id.tvSignTomorrow)).getText().toString());
        // The balance label still reads 0 at this point, although the server already holds 10
        // coins.
        assertEquals("0", ((TextView) tabs.findViewById(R.id.tvTaskJbNum)).getText().toString());
        // Cell 0 is today, offering the double; cell 1 labels day 2, and cell 2 carries the +10
        // badge.
        assertEquals("可翻倍", cell(tabs, 0, R.id.tvSignCoinDown));
        assertEquals("2天", cell(tabs, 1, R.id.tvSignCoinDown));
        assertEquals("+10", cell(tabs, 2, R.id.tvFragmentSignAddAmount));
        // the cell's coin and badge show whole in the seventh of the strip the cell is given
        View cell = ((ViewGroup) tabs.findViewById(R.id.llSignCoinWrap)).getChildAt(2);
        View badge = cell.findViewById(R.id.tvFragmentSignAddAmount);
        View frame = (View) badge.getParent();
        // This is the inner right edge of the frame that holds the badge.
        int right = frame.getWidth() - frame.getPaddingRight();
        assertTrue(badge.getRight() <= right && cell.findViewById(R.id.llSignCoinUp).getRight() <= right
                && badge.getTop() >= frame.getPaddingTop());

        // Tapping today's coin starts the double. The server sets signDoubled, and then the popup
        // shows the extra 10.
        tap(((ViewGroup) tabs.findViewById(R.id.llSignCoinWrap)).getChildAt(0).findViewById(R.id.llSignCoinUp));
        waitForRequest("/api/sign/award/multiple.htm");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return user.signDoubled;
            }
        });
        final TextView money = (TextView) TabActivityTest.dialogView(R.id.tvFragmentAwardPopupMoney);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return money.isShown() && "10".equals(money.getText().toString());
            }
        });
        // read once the answer has landed: the server marks the double before it adds the coins
        assertEquals(20, user.coins);

        // Counts the earlier info requests, so the pull's reload can be told apart from the first
        // load.
        int infos = server.requests("/api/sign/info.htm").size();
        pull(taskView(tabs, R.id.refreshLayout));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "今日已签".equals(cell(tabs, 0, R.id.tvSignCoinDown));
            }
        });
        assertTrue(server.requests("/api/sign/info.htm").size() > infos);
        // The refresh reloads the info but must not sign in again: there is one do request in
        // total.
        assertEquals(1, server.requests("/api/sign/do.htm").size());
    }

    @Test
    public void stripShowsSevenOfLongerRoundAroundTodayAndTomorrowWrapsToFirstDay() throws Exception {
        // Appending amounts 107, 108 and 109 as days 8 to 10 makes a 10-day round.
        JSONArray steps = server.catalogue.getJSONArray("signSteps");
        for (int i = 7; i < 10; i++) {
            steps.put(new JSONObject().put("amount", 100 + i).put("addAmount", 0));
        }
        final TabActivity tabs = TabActivityTest.openTabs().get();
        User user = server.lastUser();
        // eight days signed through yesterday: today is day 9 of 10, the strip shows days 4 to 10
        user.signedDays = 8;
        user.lastSignDay = yesterday();
        click(tabs, R.id.tab3);
        waitForText(tabs, R.id.tvSignHasNum, "9");
        // Tomorrow is day 10, whose amount is 109.
        assertEquals("109", ((TextView) tabs.findViewById(R.id.tvSignTomorrow)).getText().toString());
        assertEquals("4天", cell(tabs, 0, R.id.tvSignCoinDown));
        // Cell 5 is day 9, which is index 8 in signSteps, so its amount is 108.
        assertEquals("108", cell(tabs, 5, R.id.tvSignCoinUpTxt));
        assertEquals("10天", cell(tabs, 6, R.id.tvSignCoinDown));
        // Opening the tab signed today in, which raised signedDays from 8 to 9.
        assertEquals(9, user.signedDays);

        // the last day of the round: tomorrow starts again at day 1
        user.lastSignDay = yesterday();
        pull(taskView(tabs, R.id.refreshLayout));
        waitForText(tabs, R.id.tvSignHasNum, "10");
        // After day 10, tomorrow wraps to day 1, whose amount is 10.
        assertEquals("10", ((TextView) tabs.findViewById(R.id.tvSignTomorrow)).getText().toString());
        assertEquals("4天", cell(tabs, 0, R.id.tvSignCoinDown));
    }

    @Test
    public void stripOpensSignScreenWithEveryDay() throws Exception {
        TabActivity tabs = taskTab();
        waitForText(tabs, R.id.tvSignHasNum, "1");
        shadowOf(tabs).clearNextStartedActivities();
        click(tabs, R.id.llSignWrap);
        Intent intent = shadowOf(tabs).getNextStartedActivity();
        assertEquals(Sign.class.getName(), intent.getComponent().getClassName());
        // Builds the started intent into a real Sign activity, because Robolectric only records
        // the start.
        final Sign sign = Robolectric.buildActivity(Sign.class, intent).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // One row of cells is expected for the default seven-day round.
                return ((ViewGroup) sign.findViewById(R.id.llSignDetailCon)).getChildCount() == 1;
            }
        });
        LinearLayout row = (LinearLayout) ((ViewGroup) sign.findViewById(R.id.llSignDetailCon)).getChildAt(0);
        assertEquals(7, row.getChildCount());
        assertEquals("今日已签", ((TextView) row.getChildAt(0).findViewById(R.id.tvSignCoinDown)).getText().toString());
        // The seventh day's amount is 100.
        assertEquals("100", ((TextView) row.getChildAt(6).findViewById(R.id.tvSignCoinUpTxt)).getText().toString());
    }

    @Test
    public void topAdsOpenWheelNineBlockAndLink() throws Exception {
        TabActivity tabs = taskTab();
        // The right ad appears only after its data arrives, so this wait guards the clicks below.
        final View right = tabs.findViewById(R.id.ivTaskAdzoneTopRight);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return right.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.llTaskTopAdWrap).getVisibility());
        int[] ids = {R.id.ivTaskTopAdZhuan, R.id.ivTaskTopAdRed, R.id.ivTaskAdzoneTopRight};
        String[] urls = {"http://h5.taskapp.example/page/RotateTable2?jobId=22", "http://h5.taskapp.example/page/NineBlock",
                "http://h5.app.example/act/red.html"};
        // A null entry means the link opens in CommonWebView.
        Class<?>[] pages = {RotateTable.class, NineBlock.class, null};
        for (int i = 0; i < ids.length; i++) {
            shadowOf(tabs).clearNextStartedActivities();
            click(tabs, ids[i]);
            Intent page = shadowOf(tabs).getNextStartedActivity();
            assertEquals(urls[i], page.getStringExtra("url"));
            assertEquals((pages[i] == null ? CommonWebView.class : pages[i]).getName(), page.getComponent().getClassName());
        }
        // Each top ad module is requested on its own.
        waitForRequest("module=zhuanzhuan_top_left");
        waitForRequest("module=zhuanzhuan_top_right");
    }
}
