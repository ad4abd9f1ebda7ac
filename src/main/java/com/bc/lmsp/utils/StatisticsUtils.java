/*
 * Sends usage, ad and error reports to the server through Api calls, and gives each call an empty
 * callback so the answer is dropped. Most methods wrap one value in a small JSON object and pass
 * it on. trackMsg builds a message record that carries the stored user's id, and doException turns
 * a stack trace into such a record. appStart reports an app start only when it is the first, or
 * the last one was more than 30 seconds ago.
 */
package com.bc.lmsp.utils;

import android.app.Activity;

import com.bc.lmsp.common.MyCallBack;
import com.bc.lmsp.model.AdInfo;
import com.bc.lmsp.model.UserDto;
import com.bc.lmsp.services.Api;
import com.bc.lmsp.services.ConfigService;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsUtils {

    /**
     * The start timestamp is kept in ConfigService. Example: with a stored 1,000,000 ms and now at
     * 1,020,000 ms, the gap is 20,000, which is not over 30,000, so nothing is reported and back
     * is not called.
     */
    public static void appStart(Activity activity, MyCallBack back) {
        long now = (new Date()).getTime();
        String lastTime = ConfigService.getValue(activity, "app_start");
        if (Utils.isEmpty(lastTime)) {
            Utils.statTrace(activity, "app_start");
            if (back != null) {
                back.callback(null);
            }
            // The timestamp is saved only after a report, so repeated calls inside the window do
            // not push the window forward.
            ConfigService.insert(activity, "app_start", "" + now);
        } else if ((now - Long.parseLong(lastTime)) > 1000 * 30) {
            Utils.statTrace(activity, "app_start");
            if (back != null) {
                back.callback(null);
            }
            ConfigService.insert(activity, "app_start", "" + now);
        }
    }

    //广告显示上报
    public static void adShowMonitor(Activity activity, String adzoneShowTag) {
        JSONObject jsonObject = new JSONObject();
        try {
            // A failed put is reported, and the monitor call still goes out with the object as it
            // stands.
            jsonObject.put("adzoneShowTag", adzoneShowTag);
        } catch (JSONException ex) {
            doException(activity, ex);
        }
        Api.adShowMonitor(jsonObject, activity, new MyCallBack() {
            @Override
            public void callback(JSONObject jsonObject) {

            }
        });
    }

    //广告点击上报
    public static void adClickMonitor(Activity activity, String adzoneShowTag) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("adzoneShowTag", adzoneShowTag);
        } catch (JSONException ex) {
            doException(activity, ex);
        }
        Api.adClickMonitor(jsonObject, activity, new MyCallBack() {
            @Override
            public void callback(JSONObject jsonObject) {

            }
        });
    }

    //激励视频上报
    public static void adVideoMonitor(Activity activity, String adzoneShowTag) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("adzoneShowTag", adzoneShowTag);
        } catch (JSONException ex) {
            doException(activity, ex);
        }
        Api.adVideoMonitor(jsonObject, activity, new MyCallBack() {
            @Override
            public void callback(JSONObject jsonObject) {

            }
        });
    }

    //显示回调
    public static void showCallback(Activity activity, String showMonitorUrl) {
        // An empty URL is skipped; otherwise the URL is passed to doApiWithoutParams as given.
        if (Utils.isEmpty(showMonitorUrl))
            return;
        Api.doApiWithoutParams(showMonitorUrl, activity, new MyCallBack() {
            @Override
            public void callback(JSONObject jsonObject) {

            }
        });
    }

    //曝光回调
    public static void doExposeCallback(Activity activity, String[] exposeMonitorUrl) {
        // Each URL gets its own request; a null or empty array sends nothing.
        if (exposeMonitorUrl == null || exposeMonitorUrl.length == 0)
            return;
        for (String url : exposeMonitorUrl) {
            Api.doApiWithoutParams(url, activity, new MyCallBack() {
                @Override
                public void callback(JSONObject jsonObject) {

                }
            });
        }
    }

    //点击回调
    public static void doClickCallback(Activity activity, String[] clickMonitorUrl) {
        // Each click-monitor URL gets its own request, just as the exposure URLs do.
        if (clickMonitorUrl == null || clickMonitorUrl.length == 0)
            return;
        for (String url : clickMonitorUrl) {
            Api.doApiWithoutParams(url, activity, new MyCallBack() {
                @Override
                public void callback(JSONObject jsonObject) {

                }
            });
        }
    }

    /**
     * userId is the stored user's id as text, or an empty string when no user is stored.
     */
    public static void trackMsg(Activity activity, String name, String level, String content) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appId", "2");
            jsonObject.put("name", name);
            jsonObject.put("level", level);
            jsonObject.put("content", content);
            UserDto userDto = ConfigService.getUser(activity);
            jsonObject.put("userId", userDto != null ? "" + userDto.getId() : "");
        } catch (JSONException ex) {
            doException(activity, ex);
        }
        Api.trackMsg(jsonObject, activity, new MyCallBack() {
            @Override
            public void callback(JSONObject jsonObject) {

            }
        });
    }

    /**
     * Flattens the ad details into one content string; with adInfo null, code 3 and message "x",
     * it gives "code=3,msg=x|AdContent=,AdType=,AdSource=,AppKey=".
     */
    public static void trackMsg(Activity activity, String name, String level, int code, String message, AdInfo adInfo) {
        String adContent = "";
        String adType = "";
        String adSource = "";
        String appKey = "";
        if (adInfo != null) {
            adContent = adInfo.getAdContent();
            adType = "" + adInfo.getAdType();
            adSource = "" + adInfo.getAdSource();
            appKey = adInfo.getAppKey();
        }
        trackMsg(activity, name, level, "code=" + code + ",msg=" + message + "|AdContent=" + adContent + ",AdType=" + adType + ",AdSource=" + adSource + ",AppKey=" + appKey);
    }

    /**
     * Shorthand for the ad trackMsg with level "error".
     */
    public static void trackMsgErr(Activity activity, String name, int code, String message, AdInfo adInfo) {
        trackMsg(activity, name, "error", code, message, adInfo);
    }

    /**
     * With an empty extra message, the content ends in a bare "|".
     */
    public static void doException(Activity activity, Exception ex) {
        doException(activity, ex, "");
    }

    //上报异常堆栈
    public static void doException(Activity activity, Exception ex, String message) {
        // The stack trace is printed into a string so it can travel as the record's content,
        // followed by "|" and the caller's message.
        StringWriter sw = new StringWriter();
        PrintWriter p = new PrintWriter(sw, true);
        ex.printStackTrace(p);
        String result = sw.toString();
        trackMsg(activity, "exception", "error", result+"|"+message);
    }

    /**
     * The key is sent as "module"; the answer is dropped.
     */
    public static void statShow(Activity activity, String key) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("module", key);
        } catch (JSONException ex) {
            doException(activity, ex);
        }
        Api.statShow(jsonObject, activity, new MyCallBack() {
            @Override
            public void callback(JSONObject jsonObject) {
            }
        });
    }

    /**
     * The key is sent as "module" for a click statistic; the answer is dropped.
     */
    public static void statClick(Activity activity, String key) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("module", key);
        } catch (JSONException ex) {
            doException(activity, ex);
        }
        Api.statClick(jsonObject, activity, new MyCallBack() {
            @Override
            public void callback(JSONObject jsonObject) {
            }
        });
    }

    /**
     * The key is sent as "module" for an award statistic; the answer is dropped.
     */
    public static void statAwardMultiple(Activity activity, String key) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("module", key);
        } catch (JSONException ex) {
            doException(activity, ex);
        }
        Api.statAwardMultiple(jsonObject, activity, new MyCallBack() {
            @Override
            public void callback(JSONObject jsonObject) {
            }
        });
    }
}
