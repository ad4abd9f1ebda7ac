/*
 * Exercises the task-list adapter both through the tab screen and on its own. The tests tap the
 * Go, claim and finish buttons of rows in the task and sport tabs. They then check the requests
 * the test server received, the user's coins on it, the screens that were started and the toasts
 * that were shown. The static helpers find a row by searching the fragment manager for a fragment
 * of the given class and asking its ListView's adapter for the view at that position, so each
 * lookup reads the adapter's current data. shown and shownTask wait for a row's view to become
 * visible before returning it. The tests need that whenever a tap sends a request whose answer
 * redraws the list.
 */
package com.bc.lmsp.routes.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bc.lmsp.AppTestBase;
import com.bc.lmsp.R;
import com.bc.lmsp.model.TaskModel;
import com.bc.lmsp.routes.TabActivity;
import com.bc.lmsp.routes.TabActivityTest;
import com.bc.lmsp.routes.my.Login;
import com.bc.lmsp.routes.my.LoginTest;
import com.bc.lmsp.routes.my.Withdraw;
import com.bc.lmsp.step.Achievement;
import com.bc.lmsp.step.Dongdong;
import com.bc.lmsp.step.HealthyData;
import com.bc.lmsp.step.Invite;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Task rows: claim and its double (8), doing and countdown (9), and the Go button (0/1) of every appKey. */
public class TaskAdapterTest extends AppTestBase {

    /** The row at the position of the list (lvTaskDaily of the task tab, lvDong of the sport tab). */
    static View row(TabActivity tabs, Class<?> tab, int list, int position) {
        // Searches the attached fragments in order, and the first one that is an instance of the
        // tab class supplies the list.
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                ListView lv = (ListView) f.getView().findViewById(list);
                // A position at or past the adapter's count gives null instead of throwing, so the
                // wait in shown can keep polling while the list is still loading.
                return position < lv.getAdapter().getCount() ? lv.getAdapter().getView(position, null, lv) : null;
            }
        }
        // Null when no fragment of that class is attached yet.
        return null;
    }

    /**
     * Returns null rather than failing when the row does not exist, so a caller can tell an absent
     * row from a hidden view.
     */
    static View task(TabActivity tabs, int position, int id) {
        View row = row(tabs, Task.class, R.id.lvTaskDaily, position);
        return row == null ? null : row.findViewById(id);
    }

    /** Waits until the row's view is shown. */
    static View shown(final TabActivity tabs, final Class<?> tab, final int list, final int position, final int id) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View row = row(tabs, tab, list, position);
                // Both the row's existence and the view's visibility are checked again on each
                // call, because a server reply may rebuild the list between checks.
                return row != null && row.findViewById(id).getVisibility() == View.VISIBLE;
            }
        });
        // Fetches the row again after the wait instead of keeping the one seen inside the
        // condition.
        return row(tabs, tab, list, position).findViewById(id);
    }

    static View shownTask(TabActivity tabs, int position, int id) throws Exception {
        return shown(tabs, Task.class, R.id.lvTaskDaily, position, id);
    }

    @Test
    public void watchVideoThenClaimAwardAndDoubleItByVideo() throws Exception {
        // A planNum of 1 on the second daily job lets a single Go bring its row to the claim state
        // this test expects.
        server.catalogue.getJSONArray("dailyJobs").getJSONObject(1).put("planNum", 1);
        TabActivity tabs = TaskTest.taskTab();
        tap(shownTask(tabs, 1, R.id.tvFragmentTaskBtnGo));
        waitForRequest("/api/job/do.htm");
        // The second task row is the catalogue job with id 2.
        assertTrue(server.requests("/api/job/do.htm").get(0).contains("jobId=2"));

        View claim = shownTask(tabs, 1, R.id.tvFragmentTaskBtnDone);
        // The claim button must carry an animation while the row waits to be claimed.
        assertTrue(claim.getAnimation() != null);
        tap(claim);
        // the auto sign-in's popup (10) may still show: wait for the job's own
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return "30".equals(((TextView) TabActivityTest.dialogView(R.id.tvFragmentAwardPopupMoney)).getText().toString());
            }
        });
        // The popup's OK asks the server to multiply the award, which sends the multipleAward
        // request awaited next.
        tap(TabActivityTest.dialogView(R.id.tvFragmentAwardPopupOkBtn));
        waitForRequest("/api/job/multipleAward/apply.htm");
        shownTask(tabs, 1, R.id.tvFragmentTaskBtnFinish);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Expected coins: 10 from the auto sign-in, 30 for the job and 30 more from the
                // double, so 70 in all.
                return server.lastUser().coins == 10 + 30 + 30;
            }
        });
    }

    @Test
    public void sportRowsShowDoingAndTimedRowsCountDown() throws Exception {
        // a bindPhone row among the sport rows: its Go opens Login and starts no job
        server.catalogue.getJSONArray("sportJobs").put(new JSONObject().put("id", 28).put("appKey", "bindPhone")
                .put("title", "绑定手机号").put("title2", "").put("amountDescn", "+100金币").put("amount", 100).put("planNum", 1));
        // Gives the second daily job a 60-second timer, which the second half of this test uses.
        server.catalogue.getJSONArray("dailyJobs").getJSONObject(1).put("planNum", 1).put("seconds", 60);
        final TabActivity tabs = TabActivityTest.openTabs().get();
        click(tabs, R.id.tab2);
        // Position 6 is the bindPhone row added above, after the six catalogue sport rows.
        tap(shown(tabs, Dongdong.class, R.id.lvDong, 6, R.id.tvFragmentTaskBtnGo));
        // The tap starts Login and sends no job request, which is checked again below by the
        // absence of jobId=28.
        assertEquals(Login.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
        TextView go = (TextView) shown(tabs, Dongdong.class, R.id.lvDong, 5, R.id.tvFragmentTaskBtnGo);
        assertEquals("去运动", go.getText().toString());
        tap(go);
        // The sport row at position 5 is the job with id 36.
        waitForRequest("jobId=36");
        shown(tabs, Dongdong.class, R.id.lvDong, 5, R.id.tvFragmentTaskBtnDoing);
        // A sport row in progress shows its doing label without the time block.
        assertEquals(View.GONE, row(tabs, Dongdong.class, R.id.lvDong, 5).findViewById(R.id.llFragmentTaskTime).getVisibility());
        assertTrue(server.requests("jobId=28").isEmpty());

        // a timed task of the task tab counts down, then sends the user to the sport hours
        click(tabs, R.id.tab3);
        tap(shownTask(tabs, 1, R.id.tvFragmentTaskBtnGo));
        shownTask(tabs, 1, R.id.llFragmentTaskTime);
        TextView time = (TextView) task(tabs, 1, R.id.tvFragmentTaskTime);
        assertEquals(View.GONE, task(tabs, 1, R.id.llFragmentTaskTop).getVisibility());
        // Right after the tap the 60-second timer reads 00:01:00, or 00:00:59 if a second has
        // passed. The pattern admits both, and the extra check rules out a zero reading.
        assertTrue(time.getText().toString(), time.getText().toString().matches("00:0[01]:\\d\\d") && !time.getText().toString().equals("00:00:00"));
        // Advancing 60000 ms ends the timer: the time block gives way to the top block, and the
        // finished button shows the sport label.
        pass(60000);
        View finish = shownTask(tabs, 1, R.id.tvFragmentTaskBtnFinish);
        assertEquals("去运动", ((TextView) finish).getText().toString());
        assertEquals(View.VISIBLE, task(tabs, 1, R.id.llFragmentTaskTop).getVisibility());
        assertEquals(View.GONE, task(tabs, 1, R.id.llFragmentTaskTime).getVisibility());
        tap(finish);
        // Tapping that finished button only shows a toast with the sport hours.
        assertEquals("请每天5:00~9:00来运动哦", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRowDrawnAgainForAnotherStateDropsTheLastOnesLabels() throws Exception {
        // Drives TaskAdapter directly on a bare activity, with no server or tabs, so only the
        // adapter's binding is under test.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<TaskModel> list = new ArrayList<>();
        list.add(new TaskModel(new JSONObject().put("id", 36).put("appKey", "paobu").put("title", "跑步").put("title2", "").put("applyStatus", 0)));
        TaskAdapter adapter = new TaskAdapter(activity, activity.getLayoutInflater(), list);
        // These TextViews are read once. The later getView calls for position 0 must relabel these
        // same objects, or the assertions below would see stale text.
        View row = adapter.getView(0, null, null);
        TextView go = (TextView) row.findViewById(R.id.tvFragmentTaskBtnGo);
        TextView finish = (TextView) row.findViewById(R.id.tvFragmentTaskBtnFinish);
        assertEquals("去运动", go.getText().toString());
        // a refresh puts another task there
        list.set(0, new TaskModel(new JSONObject().put("id", 2).put("appKey", "watchVideo").put("title", "看视频").put("title2", "").put("applyStatus", 0)));
        adapter.getView(0, null, null);
        assertEquals("去完成", go.getText().toString());

        // a timed task whose time is up, then done
        list.set(0, new TaskModel(new JSONObject().put("id", 3).put("appKey", "watchVideo").put("title", "看视频").put("title2", "").put("applyStatus", 9)));
        // An applyStatus of 9 is the timed state whose time is up, shown with the sport label on
        // the finished button.
        adapter.getView(0, null, null);
        assertEquals("去运动", finish.getText().toString());
        list.set(0, new TaskModel(new JSONObject().put("id", 3).put("appKey", "watchVideo").put("title", "看视频").put("title2", "").put("applyStatus", 2)));
        adapter.getView(0, null, null);
        // An applyStatus of 2 shows the done label and must also drop the click listener left by
        // the previous state.
        assertEquals("已完成", finish.getText().toString());
        assertFalse(finish.hasOnClickListeners());
    }

    /** Taps the row's Go button and returns the screen it started. */
    static Intent go(TabActivity tabs, int position) throws Exception {
        // Clearing first makes getNextStartedActivity return null, rather than an older screen,
        // when the tap starts nothing.
        shadowOf(tabs).clearNextStartedActivities();
        tap(shownTask(tabs, position, R.id.tvFragmentTaskBtnGo));
        return shadowOf(tabs).getNextStartedActivity();
    }

    /**
     * Compares class names. A null intent fails with a NullPointerException rather than an
     * assertion message.
     */
    static void opens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void goButtonOfEveryTaskKey() throws Exception {
        // A conversion rate of 100 makes the 10 coins read as about 0.1 in money, which is checked
        // at the end.
        server.catalogue.put("conversionRate", 100);
        ActivityController<TabActivity> controller = TabActivityTest.openTabs();
        final TabActivity tabs = controller.get();
        click(tabs, R.id.tab3);
        // Row positions follow the catalogue order of daily jobs. For the user who is not yet
        // logged in, row 0 starts Login.
        opens(Login.class, go(tabs, 0));
        opens(Invite.class, go(tabs, 3));
        opens(Achievement.class, go(tabs, 5));
        opens(HealthyData.class, go(tabs, 12));
        Intent wheel = go(tabs, 11);
        opens(RotateTable.class, wheel);
        // The wheel screen receives its page address as the url extra, carrying job id 22.
        assertEquals("http://h5.app.example/page/RotateTable2?jobId=22", wheel.getStringExtra("url"));
        go(tabs, 4);
        // Row 4 starts no screen while the step goal is unmet and only shows this toast.
        assertEquals("您的步数没有达到目标，继续加油哦", ShadowToast.getTextOfLatestToast());
        go(tabs, 10);
        // Row 10 opens the share dialog, and dialogView finds its friend-share view.
        TabActivityTest.dialogView(R.id.llShareFriend);
        go(tabs, 6);
        // Row 6 binds an account on the server, polled until the user's aliBound flag is set.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.lastUser().aliBound;
            }
        });
        go(tabs, 7);
        // Row 7 waits on the login reply that wxReply delivers, after which the server marks
        // wxBound.
        LoginTest.wxReply("wx1", 0, true);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.lastUser().wxBound;
            }
        });

        // the reminder: its dialog asks for the calendar, granted within ten seconds it is switched on
        go(tabs, 9);
        tap(TabActivityTest.dialogView(R.id.tvSignRemindBtn));
        assertEquals(Manifest.permission.READ_CALENDAR, shadowOf(tabs).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        // One simulated second after the grant, the reminder update request is expected.
        pass(1000);
        waitForRequest("/api/sign/remind/update.htm");
        shownTask(tabs, 9, R.id.tvFragmentTaskBtnFinish);
        assertEquals(1, server.lastUser().signRemind);

        // Row 2 switches the main pager to its second page instead of starting a screen.
        go(tabs, 2);
        pass(0);
        assertEquals(1, ((ViewPager) tabs.findViewById(R.id.viewPagerMain)).getCurrentItem());

        // a guest is sent to log in before the first withdrawal; logged in, the tab shows the balance
        pass(3000);
        opens(Login.class, go(tabs, 8));
        // The activity is stopped around the login, so the restart reloads the user and the
        // balance.
        controller.pause().stop();
        LoginTest.loginByPhone(server, "13800000009");
        controller.restart().start().resume();
        // After login the balance shows the 10 coins from the sign-in.
        TaskTest.waitForText(tabs, R.id.tvTaskJbNum, "10");
        assertEquals("≈0.1元", ((TextView) tabs.findViewById(R.id.tvTaskJbMoney)).getText().toString());
        opens(Withdraw.class, go(tabs, 8));
    }
}
