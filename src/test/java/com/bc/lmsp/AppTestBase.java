package com.bc.lmsp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.bc.lmsp.step.BindService;
import com.bc.lmsp.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import server.StubServer;

/**
 * Runs each test against a fresh server stand-in (stubs/server). Answers come from OkHttp's
 * threads through runOnUiThread, so a test runs the paused main looper until they land.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        // a fresh process: no tap in the last second, startup not under way
        noRecentTap();
        // Reset because a static field can keep an earlier test's value.
        MainApplication.starting = false;
        // a phone binds Home to the real step service; Robolectric hands a binder only when told
        Application app = RuntimeEnvironment.getApplication();
        BindService service = Robolectric.buildService(BindService.class).create().get();
        Intent intent = new Intent(app, BindService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
    }

    /**
     * Waits until this test's own requests (RequestHelper threads, OkHttp calls) have ended: one
     * still running would answer into the next test, its activity writing that test's config and
     * registering guests on its server. Their answers are left unrun, as a closed app leaves them.
     */
    @After
    public void settleRequests() throws Exception {
        // Real time, not the looper clock, because these threads really run.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
        String busy;
        while ((busy = busyThread()) != null) {
            if (System.nanoTime() > end) {
                throw new AssertionError("still running after the test: " + busy);
            }
            Thread.sleep(20);
        }
    }

    /** A thread doing the app's work (not parked in a Looper), or null. */
    private static String busyThread() {
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            String frames = Arrays.toString(e.getValue());
            // A thread named OkHttp http counts as busy whatever its stack. An app thread counts
            // only while no Looper frame is on its stack, so parked HandlerThreads do not hold the
            // test.
            if (e.getKey() != Thread.currentThread() && (e.getKey().getName().startsWith("OkHttp http")
                    || frames.contains("com.bc.lmsp.") && !frames.contains("android.os.Looper."))) {
                return e.getKey().getName() + " " + frames;
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds, for thirty seconds at most. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
        // Checked before each idle, so a condition that already holds returns without running the
        // looper.
        while (!condition.call()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out waiting");
            }
            // The real sleep lets background threads post; idle then runs what they posted.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets the app's clock pass, running what was posted for that time. */
    public static void pass(long millis) {
        // Runs only messages due within millis on the paused looper. Real threads are not waited
        // for.
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /** Waits until the server has seen a request whose path contains pathPart. */
    public void waitForRequest(final String pathPart) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !server.requests(pathPart).isEmpty();
            }
        });
    }

    public static void click(Activity activity, int id) throws Exception {
        // If the id is not in the layout, the view is null and tap throws a NullPointerException.
        tap(activity.findViewById(id));
    }

    /** A user's tap, a while after the last one (Utils.isFastDoubleClick drops taps within a second). */
    public static void tap(View view) throws Exception {
        noRecentTap();
        // The click listener runs synchronously. Work it posts still needs pass or waitFor.
        view.performClick();
    }

    /** Utils.lastClickTime is static and real time: a tap that ended the last test would drop the next. */
    public static void noRecentTap() throws Exception {
        // Looked up by name, so renaming the field breaks every tap with NoSuchFieldException.
        Field last = Utils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // The target is null because the field is static. Zero lies far enough in the past for any
        // interval.
        last.setLong(null, 0L);
    }
}
