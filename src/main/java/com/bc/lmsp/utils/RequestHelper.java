/*
 * Sends an API request on a new background thread and hands the parsed JSON answer to a callback
 * on the activity's UI thread. Before sending, it adds app and device fields to the caller's JSON
 * object, signs the parameters with the stored token and puts them in the query string. Code 400
 * leads to the login screen, except on the guest-register call, which clears login and reports to
 * the caller. Code 401 registers a guest, stores the new user and token, then repeats the same
 * call. Any other answer, including a failure reported as code 409, goes to the callback.
 */
package com.bc.lmsp.utils;

import android.app.Activity;

import com.bc.lmsp.common.MyCallBack;
import com.bc.lmsp.model.UserDto;
import com.bc.lmsp.services.Api;
import com.bc.lmsp.services.ConfigService;
import com.bc.lmsp.services.PhoneService;
import com.bc.lmsp.tt.utils.TToast;
import com.umeng.analytics.AnalyticsConfig;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestHelper {
    /** What a caller gets when no answer, or no JSON answer, came back. */
    private static final String NETWORK_ERROR = "{code: 409, message: \"网络异常\"}";

    //使用okhttp获取服务器响应数据
    public static void sendRequestWithOkHttp(final String url, final JSONObject json, final Activity activity, final MyCallBack mcb) {
        // Network I/O runs on a new thread, so the method returns at once and its answer reaches
        // mcb only later, through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The app tag is created as a GUID only when none is stored, so later requests
                // from the same install reuse it.
                String appTag = ConfigService.getValue(activity, "zoubaobao_app_tag");
                if (Utils.isEmpty(appTag)) {
                    appTag = Utils.getGUID();
                    ConfigService.insert(activity, "zoubaobao_app_tag", appTag);
                }
                OkHttpClient client = new OkHttpClient();
                try { //追加公共参数
                    // These puts change the caller's own json object; a retry after 401 passes the
                    // same object back in, where each key is overwritten.
                    json.put("appVer", PhoneService.getAppVersion());
                    json.put("sysVer", PhoneService.getSysVersion());
                    json.put("mobileBrand", PhoneService.getBrand());
                    json.put("mtag", PhoneService.getDeviceId());
                    String channel = AnalyticsConfig.getChannel(activity);//渠道
                    json.put("appPackage", channel);
                    json.put("appTag", appTag);//appTag
                    json.put("deviceValue", 1);//设备值
                    json.put("gps", PhoneService.getLocation());

                } catch (JSONException ex) {
                    // A failed put is only reported, and the request still goes out with the
                    // fields added before it.
                    StatisticsUtils.doException(activity, ex);
                }
                String token = ConfigService.getValue(activity, "token");
                try {
                    // If buildSign throws, token keeps the value read from ConfigService.
                    token = Utils.buildSign(json, token);
                }catch(Exception ex) {
                    StatisticsUtils.doException(activity, ex);
                }
                // OkHttp's addHeader rejects a null value, so a missing token becomes an empty
                // header.
                if (token == null) {
                    token = "";
                }
                String apiUrl = url;
                // Relative paths get the API host prefixed; a URL that already starts with http is
                // used as given.
                if (!url.startsWith("http")) {
                    apiUrl = "https://server.example" + url;
                }
                // A URL without a query gets "?", one that already has a query gets "&"; the
                // parameters from jsonToUrlParams follow either way.
                if(apiUrl.indexOf("?")==-1) {
                    apiUrl += "?";
                } else {
                    apiUrl += "&";
                }
                apiUrl += Utils.jsonToUrlParams(json);

                final Request request = new Request.Builder().url(apiUrl).addHeader("token", token).build();
                String data = null;
                try {
                    // execute() blocks this worker thread; any failure leaves data null, which is
                    // then treated as the 409 network error.
                    Response response = client.newCall(request).execute();
                    data = response.body().string();
                }catch(Exception ex) {
                    StatisticsUtils.doException(activity, ex);
                }
                try {
                    // A body that is not JSON throws here and takes the catch at the bottom.
                    final JSONObject ret = new JSONObject(data == null ? NETWORK_ERROR : data);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // For any call other than guest registration, a 400 answer never
                                // reaches mcb; the user is sent to login instead.
                                if (ret.getInt("code") == 400) {
                                    if(url.equals("/api/passport/register/guest.htm")) {
                                        BridgeMethod.clearLogin(activity);
                                        mcb.callback(ret);
                                    } else {
                                        UserDto userDto = ConfigService.getUser(activity);
                                        // Stored login is cleared only when a user is stored and
                                        // its type is not 2; the login screen opens either way.
                                        if(userDto!=null && userDto.getType()!=2) {
                                            BridgeMethod.clearLogin(activity);
                                        }
                                        Utils.goLogin(activity);
                                    }
                                } else if (ret.getInt("code") == 401) { //未登录
                                    // The new token is stored before the repeat, so the repeated
                                    // request is signed with it, and its answer then goes to the
                                    // original mcb.
                                    Api.passportRegisterGuest(new JSONObject(), activity, new MyCallBack() {

                                        @Override
                                        public void callback(JSONObject result) {
                                            try {
                                                if (result.getInt("code") == 200) {
                                                    JSONObject jsonObject = result.getJSONObject("data");
                                                    ConfigService.insert(activity, "user", jsonObject.getJSONObject("user").toString());
                                                    ConfigService.insert(activity, "token", jsonObject.getString("token"));
                                                    sendRequestWithOkHttp(url, json, activity, mcb);
                                                } else if(result.getInt("code") == 400) {
                                                    Utils.goLogin(activity);
                                                } else {
                                                    TToast.show(activity, result.getString("message"));
                                                }
                                            } catch (JSONException ex) {
                                                StatisticsUtils.doException(activity, ex);
                                            }
                                        }
                                    });
                                } else {
                                    mcb.callback(ret);
                                }
                            } catch (JSONException ex) {
                                StatisticsUtils.doException(activity, ex);
                            }
                        }
                    });
                } catch (JSONException ex) {
                    // Parse failures on the track endpoint are only printed locally; all other
                    // failures are reported with the URL and the raw body.
                    if (apiUrl.startsWith("https://track.example/api/track/msg.htm")) {
                        ex.printStackTrace();
                    } else {
                        StatisticsUtils.doException(activity, ex, "apiUrl=" + apiUrl + ",data=" + data);
                    }
                    // A body that is no JSON answers the caller as a network failure does.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mcb.callback(new JSONObject(NETWORK_ERROR));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        }).start();
    }

}
