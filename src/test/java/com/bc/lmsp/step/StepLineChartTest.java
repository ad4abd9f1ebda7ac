/*
 * Drives the step-chart screen on Robolectric. A signed-in activity first reports a day's steps,
 * and optionally a walking target, through the app's Api. The chart screen is then started from
 * that activity, and the test waits until its chart has data before it reads the labels and the
 * ring's progress. The ring's value is read by reflection from the progress view's private field.
 * A last test opens the HowGetMoney page the same way and checks its layout.
 */
package com.bc.lmsp.step;

import static org.junit.Assert.assertEquals;
import static com.bc.lmsp.routes.task.MoneyTreeTest.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.bc.lmsp.AppTestBase;
import com.bc.lmsp.R;
import com.bc.lmsp.common.MyCallBack;
import com.bc.lmsp.components.CircularProgressView;
import com.bc.lmsp.routes.task.MoneyTreeTest;
import com.bc.lmsp.services.Api;
import com.bc.lmsp.utils.Utils;
import com.github.mikephil.charting.charts.LineChart;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** The step chart: health target, then 30 days of step records; the day selected fills the stats and the ring. */
public class StepLineChartTest extends AppTestBase {

    /** Sends what the app sends (Home's step report, HealthyData's target) and waits for the answer. */
    static void send(String what, JSONObject params, Activity from) throws Exception {
        // A one-element array lets the anonymous callback set a flag that the enclosing method can
        // still read.
        final boolean[] answered = {false};
        MyCallBack done = new MyCallBack() {
            @Override
            public void callback(JSONObject data) {
                answered[0] = true;
            }
        };
        // Any name other than "steps" goes to the health update, so "target" is only a label.
        if (what.equals("steps")) {
            Api.stepRecord(params, from, done);
        } else {
            Api.userHealthUpdate(params, from, done);
        }
        // Blocks until the server's answer has reached the callback, so the next request or screen
        // sees the stored record.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answered[0];
            }
        });
    }

    private static StepLineChart open(Activity from) throws Exception {
        // Under Robolectric goPage only records the start, so the recorded intent is taken back
        // and the screen is built and set up by hand.
        Utils.goPage(from, StepLineChart.class);
        final StepLineChart chart = Robolectric.buildActivity(StepLineChart.class, shadowOf(from).getNextStartedActivity()).setup().get();
        // The step list loads asynchronously, and until the chart has data the labels still hold
        // their initial text.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((LineChart) chart.findViewById(R.id.chart1)).getData() != null;
            }
        });
        return chart;
    }

    private static float ring(Activity activity) throws Exception {
        // The private float field is opened by reflection; getFloat fails if the field is not a
        // primitive that widens to float.
        Field progress = CircularProgressView.class.getDeclaredField("progress");
        progress.setAccessible(true);
        return progress.getFloat(activity.findViewById(R.id.cpvStepLineChart));
    }

    @Test
    public void chartShowsThirtyDaysAndSelectedDay() throws Exception {
        Activity from = MoneyTreeTest.signedIn();
        send("steps", new JSONObject().put("step", 4000), from);
        send("target", new JSONObject().put("walkAim", 8000), from);
        StepLineChart screen = open(from);
        LineChart chart = (LineChart) screen.findViewById(R.id.chart1);
        assertEquals("目标8000", text(screen, R.id.tvStepLineChartTarget));
        // One entry for each of the 30 days fetched, the last being today.
        assertEquals(30, chart.getData().getEntryCount());
        // Exactly one list request is sent, and its page size matches the 30 entries.
        assertEquals(1, server.requests("/api/record/step/list.htm?page=1&pageSize=30").size());
        // today, the last day, is selected as the screen opens
        assertEquals("4000", text(screen, R.id.tvStepLineChartStepNum));
        assertEquals("2.4", text(screen, R.id.tvStepDistance));
        assertEquals("160.0", text(screen, R.id.tvStepCalorie));
        assertEquals("00", text(screen, R.id.tvStepTimeHour));
        assertEquals("33", text(screen, R.id.tvStepTimeMinute));
        // 4000 steps of the 8000 target gives 50 percent.
        assertEquals(50f, ring(screen), 0f);

        // a tap on the left edge of the chart selects an earlier day, with no steps
        pass(100);
        long t = SystemClock.uptimeMillis();
        // x = 50 lies near the chart's left edge, well left of the last entry; a down and an up at
        // the same time read as a tap.
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, chart.getHeight() / 2, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, chart.getHeight() / 2, 0));
        // The picked day has no record, so the figures fall back to zero and the ring empties.
        assertEquals("0", text(screen, R.id.tvStepLineChartStepNum));
        assertEquals("00", text(screen, R.id.tvStepTimeMinute));
        assertEquals(0f, ring(screen), 0f);
    }

    @Test
    public void withoutTargetTheRingIsMeasuredAgainst2000AndStopsFull() throws Exception {
        Activity from = MoneyTreeTest.signedIn();
        send("steps", new JSONObject().put("step", 4000), from);
        StepLineChart screen = open(from);
        // With no target sent the label shows 2000; 4000 of 2000 would be 200 percent, yet the
        // ring reads 100, so progress is capped.
        assertEquals("目标2000", text(screen, R.id.tvStepLineChartTarget));
        assertEquals(100f, ring(screen), 0f);
    }

    @Test
    public void howGetMoneyShows() throws Exception {
        // Unlike the chart tests, this page is started from a plain activity with no sign-in.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Utils.goPage(from, HowGetMoney.class);
        HowGetMoney page = Robolectric.buildActivity(HowGetMoney.class, shadowOf(from).getNextStartedActivity()).setup().get();
        View wrap = page.findViewById(R.id.clHowGetMoneyWrap);
        assertEquals(true, wrap.isShown());
        // The wrapper's parent must draw in a software layer.
        assertEquals(View.LAYER_TYPE_SOFTWARE, ((View) wrap.getParent()).getLayerType());
    }
}
