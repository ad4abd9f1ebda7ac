package com.bc.lmsp;

import android.app.Application;

import com.bc.lmsp.services.Api;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports an uncaught exception through Api.saveErrLog, then hands it on to the handler that was
 * the default before init, which ends the process as usual.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * One shared instance, so the check in init can tell whether this handler is already the
     * default.
     */
    private static final CrashHandler instance = new CrashHandler();

    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Application application) {
        // a second init (a new Application in the same process) keeps the first one's previous handler
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter sw = new StringWriter();
        ex.printStackTrace(new PrintWriter(sw, true));
        JSONObject json = new JSONObject();
        // If a put fails, the report is still sent with the keys added before it.
        try {
            json.put("appVer", BuildConfig.VERSION_NAME);
            json.put("thread", thread.getName());
            json.put("stack", sw.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Api.saveErrLog(json);
        // saveErrLog sends from its own thread; the previous handler usually kills the process,
        // so give the report a moment to leave first.
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // This is null when nothing was the default before init. Then sending the report is all
        // that happens here.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
