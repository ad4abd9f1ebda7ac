/*
 * Runs a sport job on the Dongdong tab from start to end. The first row's Go starts job 31, the
 * tab shows a doing panel counting down from 30 minutes, and a pull to refresh resyncs the
 * countdown with the server's start time. When the countdown ends, the row's claim pays 60 coins.
 * The test rewrites the server user's jobStart map to move the sport forward in time instead of
 * waiting. Private helpers build list rows with no convertView and read text from a view or one of
 * its descendants, and the rules dialog is checked last.
 */
package com.bc.lmsp.step;

import static com.bc.lmsp.step.HomeTest.openTabs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bc.lmsp.AppTestBase;
import com.bc.lmsp.R;
import com.bc.lmsp.routes.TabActivity;
import com.bc.lmsp.utils.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** The Dongdong tab: sport tasks through TaskAdapter, the sport in progress with its countdown, pull to refresh, rules. */
public class DongdongTest extends AppTestBase {

    @Test
    public void sportRunsWithCountdownThenItsCoinsAreClaimed() throws Exception {
        TabActivity tabs = openTabs();
        click(tabs, R.id.tab2);
        // The sport tab is page index 1 of the main pager.
        assertEquals(1, ((ViewPager) tabs.findViewById(R.id.viewPagerMain)).getCurrentItem());
        View page = null;
        // If more than one Dongdong fragment is attached, the last one found is used.
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            if (f instanceof Dongdong) {
                page = f.getView();
            }
        }
        final View tab = page;
        final ListView list = (ListView) tab.findViewById(R.id.lvDong);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The default catalogue has six sport rows.
                return list.getAdapter().getCount() == 6;
            }
        });
        View run = row(list, 0);
        assertEquals("跑步", text(run, R.id.tvFragmentTaskName));
        assertEquals("去运动", text(run, R.id.tvFragmentTaskBtnGo));
        assertEquals(View.GONE, tab.findViewById(R.id.clDongDoing).getVisibility());

        tap(run.findViewById(R.id.tvFragmentTaskBtnGo));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tab.findViewById(R.id.clDongDoing).getVisibility() == View.VISIBLE;
            }
        });
        // The trailing ampersand keeps jobId=31 from matching a longer id such as 310.
        assertTrue(server.requests("/api/job/do.htm").get(0).contains("jobId=31&"));
        assertEquals("跑步", text(tab, R.id.tvCurrentDongName));
        assertEquals("60", text(tab, R.id.tvCurrentDongCoin));
        String left = text(tab, R.id.tvCurrentDongTime);
        // A 30-minute sport reads 00:30:00, or 00:29:59 if a second has passed before the read.
        assertTrue(left.equals("00:30:00") || left.equals("00:29:59"));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.tvFragmentTaskBtnDoing).getVisibility());
        pass(1000);
        // One simulated second later the label has dropped by exactly one second.
        assertEquals(left.equals("00:30:00") ? "00:29:59" : "00:29:58", text(tab, R.id.tvCurrentDongTime));

        // half an hour on: pulled down, the list shows seconds left; when they end the coins wait
        server.lastUser().jobStart.put(31, System.currentTimeMillis() - 1798 * 1000L);
        final int lists = server.requests("/api/job/sport/list.htm").size();
        View pull = tab.findViewById(R.id.refreshLayout);
        // A drag of 200 dp, converted to pixels, is long enough to pass the refresh header at any
        // density.
        int far = Utils.dip2px(tabs, 200f);
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 100 + far / 2, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 100, 100 + far, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 100, 100 + far, 0));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.requests("/api/job/sport/list.htm").size() > lists;
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // After the refresh the countdown reads 00:00:0x, taken from the server's 2
                // seconds left.
                return text(tab, R.id.tvCurrentDongTime).startsWith("00:00:0");
            }
        });
        // the server's clock reaches the end with the app's
        server.lastUser().jobStart.put(31, System.currentTimeMillis() - 1800 * 1000L);
        // 3.1 s covers the remaining 2 s plus slack for the countdown to end and hide the panel.
        pass(3100);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tab.findViewById(R.id.clDongDoing).getVisibility() == View.GONE;
            }
        });
        View claim = row(list, 0).findViewById(R.id.tvFragmentTaskBtnDone);
        assertEquals(View.VISIBLE, claim.getVisibility());
        tap(claim);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(list, 0).findViewById(R.id.tvFragmentTaskBtnFinish).getVisibility() == View.VISIBLE;
            }
        });
        // The award popup shows the sport's 60 coins, and the server holds the same amount.
        assertEquals("60", HomeTest.text(ShadowDialog.getLatestDialog(), R.id.tvFragmentAwardPopupMoney));
        assertEquals(60, server.lastUser().coins);

        // the rules
        tap(tab.findViewById(R.id.ivDongGondLue));
        Dialog rules = ShadowDialog.getLatestDialog();
        assertTrue(rules.isShowing());
        // Passing the view with its own id reads that view directly, through the id check in text.
        assertTrue(text(rules.findViewById(R.id.tvContent), R.id.tvContent).contains("5:00~23:00"));
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View root, int id) {
        // If root itself carries the id it is used as is, so a view can be read without searching
        // its children.
        return ((TextView) (root.getId() == id ? root : root.findViewById(id))).getText().toString();
    }
}
