/*
 * Exercises the Home tab through the full startup path: a guest is registered via the splash flow
 * and TabActivity is built on top of it. walk() posts step-counter totals to the SensorManager
 * shadow, and the tests follow them into the step service, the record requests and the labels.
 * opened() first empties the queue of started activities, so the intent it returns belongs to the
 * tapped view. press() sets a touch position ahead of a tap for pictures that split into regions.
 * Each test reads server state such as requests, coins and the user's health afterwards.
 */
package com.bc.lmsp.step;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bc.lmsp.AppTestBase;
import com.bc.lmsp.R;
import com.bc.lmsp.components.CommonWebView;
import com.bc.lmsp.routes.my.Login;
import com.bc.lmsp.routes.StartupTest;
import com.bc.lmsp.routes.TabActivity;
import com.bc.lmsp.routes.task.JumpDog;
import com.bc.lmsp.routes.task.MoneyTree;
import com.bc.lmsp.routes.task.MoneyTreeTest;
import com.bc.lmsp.routes.task.NineBlock;
import com.bc.lmsp.routes.task.RotateTable;
import com.bc.lmsp.routes.task.ScratchCardList;
import com.bc.lmsp.services.ConfigService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The Home tab: step counting and report, step info, stage award, floating coins, sign badge, withdraw, ad slots. */
public class HomeTest extends AppTestBase {

    /** Registers a guest the way the launcher does, then opens the tab screen, which shows Home. */
    static TabActivity openTabs() throws Exception {
        return openTabScreen().get();
    }

    /**
     * Waits until the splash flow has stored a user, because TabActivity needs a signed-in guest.
     * setup() then takes the tab screen through create, start and resume.
     */
    static ActivityController<TabActivity> openTabScreen() throws Exception {
        final Activity splash = StartupTest.agreeAndAnswer(true);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ConfigService.getUser(splash) != null;
            }
        });
        return Robolectric.buildActivity(TabActivity.class, new Intent(splash, TabActivity.class)).setup();
    }

    /** The step counter reports these totals (steps since the phone started). */
    static void walk(int... totals) {
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // A shadow sensor of type step counter; the values it posts are cumulative totals, not
        // increments.
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        for (int total : totals) {
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(counter)
                    .setValues(new float[]{total}).setTimestamp(1).build());
            // Gives the main looper time to deliver each event before the next total, so the
            // totals stay in order.
            pass(10);
        }
    }

    static void waitForText(final Object holder, final int id, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Accepts a dialog or an activity; any other holder fails on the Activity cast.
                View root = holder instanceof Dialog ? ((Dialog) holder).findViewById(id) : ((Activity) holder).findViewById(id);
                return text.equals(((TextView) root).getText().toString());
            }
        });
    }

    /**
     * Reads the label once, without waiting; the view must be a TextView.
     */
    static String text(Object holder, int id) {
        View v = holder instanceof Dialog ? ((Dialog) holder).findViewById(id) : ((Activity) holder).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /** Taps the view and returns the activity class the app starts. */
    static String opens(Activity activity, View view) throws Exception {
        Intent next = opened(activity, view);
        // Returns null when the tap started no activity.
        return next == null ? null : next.getComponent().getClassName();
    }

    static Intent opened(Activity activity, View view) throws Exception {
        // Drains every intent started earlier, so the intent returned below can only come from
        // this tap.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // what was started before
        }
        tap(view);
        pass(10);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void stepsAreCountedReportedAndShown() throws Exception {
        ActivityController<TabActivity> screen = openTabScreen();
        TabActivity tabs = screen.get();
        waitForRequest("/api/step/showStepInfo.htm");
        // the first value is the base; the sixth update reports at once
        walk(10000, 10200, 10400, 10600, 10800);
        // Five updates put 800 steps past the 10000 base, and no report has gone out yet.
        assertTrue(server.requests("/api/step/record.htm").isEmpty());
        walk(11000);
        waitForRequest("/api/step/record.htm");
        // The sixth total, 11000, is 1000 steps past the base of 10000.
        assertTrue(server.requests("/api/step/record.htm").get(0).contains("step=1000&"));
        // a step and then five seconds without one: the count is reported again
        walk(11100);
        // At 4.9 s without a new step nothing is sent; at 5.1 s the count of 1100 is reported.
        pass(4900);
        assertEquals(1, server.requests("/api/step/record.htm").size());
        pass(200);
        waitForText(tabs, R.id.tvStepNum, "1100");
        assertTrue(server.requests("/api/step/record.htm").get(1).contains("step=1100&"));
        assertEquals(1100, server.lastUser().todaySteps());
        // The distance, time and calorie labels are all derived by the app from the 1100 steps.
        assertEquals("0.66", text(tabs, R.id.tvStepDistance));
        assertEquals("00", text(tabs, R.id.tvStepTimeHour));
        assertEquals("09", text(tabs, R.id.tvStepTimeMinute));
        assertEquals("44.0", text(tabs, R.id.tvStepCalorie));
        // 1100 steps are past the 1000 stage, so the label now offers the 3000 stage.
        assertEquals("满3000步领取20金币", text(tabs, R.id.tvStepStageTxt));

        // the screen closed, the service counts on without it
        screen.pause().stop().destroy();
        walk(11200, 11300, 11400, 11500, 11600, 11700);
        pass(6000);
        // Even after six more updates and 6 s, the record count stays at 2.
        assertEquals(2, server.requests("/api/step/record.htm").size());
    }

    @Test
    public void counterKeepsTodaysStepsOverRestartAndDay() throws Exception {
        // bound as Home binds it
        final BindService[] bound = new BindService[1];
        // Bound through the application, so the binding does not depend on any activity's
        // lifecycle.
        RuntimeEnvironment.getApplication().bindService(new Intent(RuntimeEnvironment.getApplication(), BindService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                bound[0] = ((BindService.LcBinder) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // Runs the posted connection callback; bound[0] is null until it does.
        pass(0);
        final int[] shown = new int[1];
        bound[0].registerCallback(new UpdateUiCallBack() {
            @Override
            public void updateUi(int stepCount) {
                shown[0] = stepCount;
            }
        });
        walk(500, 800);
        // 800 minus the first value, 500.
        assertEquals(300, shown[0]);
        // the phone restarted: its counter starts from 0 again, today's 300 steps go on
        walk(20, 50);
        // The drop from 800 to 20 marks a restart: 20 becomes the new base and 50 adds 30 to 300.
        assertEquals(330, shown[0]);
        // a new day starts from the first value seen that day
        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("step", Context.MODE_PRIVATE);
        // Setting an older stored day makes the next event count as the start of a new day.
        sp.edit().putString("day", "2000-01-01").apply();
        walk(90, 100);
        // 100 minus the new day's base of 90.
        assertEquals(10, shown[0]);
        // a phone with only a step detector counts one step an event
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR)).setValues(new float[]{1}).setTimestamp(1).build());
        // A detector event adds one step to 10, with no base involved.
        assertEquals(11, shown[0]);
    }

    @Test
    public void stageAwardIsClaimedAndDoubledByVideo() throws Exception {
        TabActivity tabs = openTabs();
        waitForText(tabs, R.id.tvStepStageTxt, "满1000步领取10金币");
        // nothing reached yet: the grey button does nothing
        click(tabs, R.id.ivStepAwardBtn);
        pass(100);
        assertTrue(server.requests("/api/step/stepAward.htm").isEmpty());

        // 11000 minus the base of 10000 gives 1000 steps, which reaches the first stage.
        walk(10000, 10200, 10400, 10600, 10800, 11000);
        waitForText(tabs, R.id.tvStepStageTxt, "满3000步领取20金币");
        click(tabs, R.id.ivStepAwardBtn);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tvFragmentAwardPopupMoney) != null;
            }
        });
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("10", text(popup, R.id.tvFragmentAwardPopupMoney));
        assertTrue(server.requests("/api/step/stepAward.htm").get(0).contains("stage=1000&"));
        waitForText(popup, R.id.tvAwardPopupAmountAll, "10");

        // The OK button asks for the double; the second stepAward request carries isMulti=2 for
        // the same stage.
        tap(popup.findViewById(R.id.tvFragmentAwardPopupOkBtn));
        waitForText(popup, R.id.tvFragmentAwardPopupMoney, "20");
        String doubled = server.requests("/api/step/stepAward.htm").get(1);
        assertTrue(doubled.contains("isMulti=2") && doubled.contains("stage=1000&"));
        assertEquals("恭喜您翻倍成功，到账", text(popup, R.id.tvFragmentAwardPopupDesc));
        waitForText(popup, R.id.tvAwardPopupAmountAll, "20");
        // The 10 first paid, then doubled to 20 in total.
        assertEquals(20, server.lastUser().coins);
    }

    @Test
    public void floatingCoinsAndTheMiniGameCoin() throws Exception {
        final TabActivity tabs = openTabs();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tabs.findViewById(R.id.stepCoin1).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("10", text(tabs, R.id.stepCoin1Txt));
        assertEquals("20", text(tabs, R.id.stepCoin3Txt));
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.stepCoin2).getVisibility());
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.stepCoin4).getVisibility());

        // Coin 2 pays 15, sends its popId, and hides once it is claimed.
        click(tabs, R.id.stepCoin2);
        waitForRequest("/api/step/coinAward.htm");
        assertTrue(server.requests("/api/step/coinAward.htm").get(0).contains("popId=2&"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tabs.findViewById(R.id.stepCoin2).getVisibility() == View.GONE
                        && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tvFragmentAwardPopupMoney) != null;
            }
        });
        assertEquals("15", text(ShadowDialog.getLatestDialog(), R.id.tvFragmentAwardPopupMoney));
        assertEquals(15, server.lastUser().coins);

        List<String> games = Arrays.asList(MoneyTree.class.getName(), ScratchCardList.class.getName(),
                RotateTable.class.getName(), NineBlock.class.getName(), JumpDog.class.getName());
        // Coin 4 opens one of these five games; the test accepts any of them.
        assertTrue(games.contains(opens(tabs, tabs.findViewById(R.id.stepCoin4))));
    }

    @Test
    public void signBadgeWithdrawShortcutAndLinks() throws Exception {
        final TabActivity tabs = openTabs();
        final ViewPager pager = (ViewPager) tabs.findViewById(R.id.viewPagerMain);
        waitForText(tabs, R.id.tvStepmainMyAssignTxt, "已签到0天");
        assertEquals(View.GONE, tabs.findViewById(R.id.llStepMainTiXian).getVisibility());
        assertEquals(Invite.class.getName(), opens(tabs, tabs.findViewById(R.id.clStepInvite)));
        assertEquals(HowGetMoney.class.getName(), opens(tabs, tabs.findViewById(R.id.llStepMainHow)));
        assertEquals(StepLineChart.class.getName(), opens(tabs, tabs.findViewById(R.id.llStepMainChart)));
        click(tabs, R.id.clStepDong);
        pass(100);
        // clStepDong switches the pager to page 1.
        assertEquals(1, pager.getCurrentItem());

        // the sign badge goes to the Task tab; the day signed there shows on Home
        click(tabs, R.id.tab1);
        click(tabs, R.id.ivStepMainMyAssign);
        pass(100);
        // The sign badge switches to page 2, where the sign-in request then goes out.
        assertEquals(2, pager.getCurrentItem());
        waitForRequest("/api/sign/do.htm");
        // the sign-in award shows once the server has handled the sign-in: change its user only then
        MoneyTreeTest.awardPopup();
        // 1234 is shown as 12.34, and a balance makes the withdraw shortcut visible.
        server.lastUser().earn(1234, 2, "提现奖励", 1);
        pass(3000);
        click(tabs, R.id.tab1);
        waitForText(tabs, R.id.tvStepmainMyAssignTxt, "已签到1天");
        waitForText(tabs, R.id.tvStepMainTiXian, "12.34");
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.llStepMainTiXian).getVisibility());
        // a guest is sent to log in before withdrawing
        assertEquals(Login.class.getName(), opens(tabs, tabs.findViewById(R.id.llStepMainTiXian)));

        // A withdraw switch value of 2 hides the shortcut the next time Home is shown.
        server.catalogue.getJSONObject("switches").put("switch_withdraw", 2);
        click(tabs, R.id.tab2);
        pass(3000);
        click(tabs, R.id.tab1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tabs.findViewById(R.id.llStepMainTiXian).getVisibility() == View.GONE;
            }
        });
    }

    @Test
    public void adSlotsOpenTheirLinksAndBannerShows() throws Exception {
        final TabActivity tabs = openTabs();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tabs.findViewById(R.id.llStepPhoneRed).getVisibility() == View.VISIBLE
                        && ((android.view.ViewGroup) tabs.findViewById(R.id.flHomeBannerBottom)).getChildCount() > 0;
            }
        });
        pass(100);
        // the treasure picture answers a tap on its right third only
        View treasure = tabs.findViewById(R.id.ivStepWaBaoZang);
        // A quarter of the width lies outside the right third, so the tap that follows opens
        // nothing.
        press(treasure, treasure.getWidth() / 4);
        assertNull(opens(tabs, treasure));
        // its link is a video: once watched, the treasure task pays
        press(treasure, treasure.getWidth() * 5 / 6);
        tap(treasure);
        waitForRequest("jobId=26");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "挖宝藏获得688金币".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(688, server.lastUser().coins);
        // the health picture's top third is the drinking task
        View health = tabs.findViewById(R.id.ivStepJianKang);
        press(health, health.getWidth() * 5 / 6);
        tap(health);
        waitForRequest("jobId=23");

        assertEquals(MoneyTree.class.getName(), opens(tabs, tabs.findViewById(R.id.ivStepAd2Left)));
        assertEquals(CommonWebView.class.getName(), opens(tabs, tabs.findViewById(R.id.ivStepAd2Right)));
        assertEquals(RotateTable.class.getName(), opens(tabs, tabs.findViewById(R.id.ivStepLuckyLottery)));
        assertEquals(NineBlock.class.getName(), opens(tabs, tabs.findViewById(R.id.ivStepPhoneRedLeft)));
        // the red packet beside it starts the red rain (RedRainTest)
        assertTrue(server.requests("/api/ad/getAds.htm?appKeys=zouzou_bottom_banner").size() > 0);
    }

    /** A finger put down at x, as the tap that follows begins. */
    private static void press(View v, int x) {
        // y is fixed at 10, which lies in each view's top part. CANCEL ends the gesture without a
        // click, leaving only the recorded position.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, x, 10, 0));
    }
}
