/*
 * Checks CrashHandler.init by installing a recording default handler first, so that it is the
 * handler in place when init runs, then letting a named thread throw. The recorder notes how many
 * server reports named the thread at the moment it was called. The finally block puts back the
 * JVM's earlier handler so later tests do not run with the recorder.
 */
package com.bc.lmsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** An uncaught exception is sent to track/msg, then handed to the handler that was there before. */
public class CrashHandlerTest extends AppTestBase {

    @Test
    public void uncaughtExceptionIsReportedThenHandedOn() throws Exception {
        final List<Throwable> handedOn = new ArrayList<>();
        final List<Integer> reportsBefore = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                // threads left over from earlier tests may fail here too: only the worker counts
                if (t.getName().equals("worker-1")) {
                    reportsBefore.add(server.requests("worker-1").size());
                    handedOn.add(e);
                }
            }
        });
        try {
            // init runs after the recorder is installed, so the recorder is the handler that is
            // there before.
            CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
            final IllegalStateException crash = new IllegalStateException("boom");
            Thread worker = new Thread("worker-1") {
                @Override
                public void run() {
                    throw crash;
                }
            };
            worker.start();
            // join returns only after the dying thread has run its uncaught-exception handling, so
            // the report and the recorder's entries exist by now.
            worker.join();

            String report = server.requests("worker-1").get(0);
            assertTrue(report.contains("track.example/api/track/msg.htm"));
            assertTrue(report.contains("appId=2&name=app_crash&level=error"));
            assertTrue(report.contains("worker-1"));
            assertTrue(report.contains("IllegalStateException"));
            assertTrue(report.contains("boom"));
            assertSame(crash, handedOn.get(0));
            // One report was already on the server when the recorder ran, so reporting happens
            // before the exception is handed on.
            assertEquals(Integer.valueOf(1), reportsBefore.get(0));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
