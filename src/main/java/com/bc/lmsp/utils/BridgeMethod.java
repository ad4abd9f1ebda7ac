/*
 * Implements the native side of a JavaScript bridge. Each static method takes the calling
 * Activity, usually the WebView, and a JSONObject of arguments sent by the page, then performs a
 * native action: opening pages, logging in, binding accounts, proxying HTTP requests, popups,
 * video ads, local storage or statistics. Results go back to the page through doCallback, which
 * reads a JavaScript function name from the arguments and calls it with a JSON string. The three
 * login methods store the returned user and token through ConfigService, and clearLogin removes
 * them. JSON parsing errors are caught and passed to StatisticsUtils.doException instead of being
 * thrown back to the page.
 */
package com.bc.lmsp.utils;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.bc.lmsp.aliapi.AliHelper;
import com.bc.lmsp.common.MyCallBack;
import com.bc.lmsp.components.AdPopup;
import com.bc.lmsp.components.AwardPopup;
import com.bc.lmsp.components.CommonWebView;
import com.bc.lmsp.components.GiftPopup;
import com.bc.lmsp.components.InterceptPopup;
import com.bc.lmsp.model.AdParam;
import com.bc.lmsp.model.UserDto;
import com.bc.lmsp.routes.my.Withdraw;
import com.bc.lmsp.routes.task.JumpDogAgainPopup;
import com.bc.lmsp.services.Api;
import com.bc.lmsp.services.ConfigService;
import com.bc.lmsp.services.PhoneService;
import com.bc.lmsp.tt.utils.TToast;
import com.bc.lmsp.wxapi.WxHelper;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description js桥接方法
 */
public class BridgeMethod {

    /**
     * 通用回调
     *
     * @param webView  webView
     * @param json     json
     * @param resKey   回调固定参数的key
     * @param resValue 回调固定参数的value
     */
    public static void doCallback(final WebView webView, JSONObject json, String resKey, String resValue) {
        // Builds a call of the form name(resValue). For example, json {"callback":"onDone"} with
        // resValue {"code":200} evaluates onDone({"code":200}) in the page. resValue is inserted
        // as raw script, so it must already be a valid JavaScript expression such as a JSON
        // string.
        try {
            // If resKey is absent, getString throws, nothing is evaluated and the stack trace is
            // only printed.
            String keyName = json.getString(resKey);
            StringBuffer javascript = new StringBuffer(keyName).append("(").append(resValue).append(")");
            // The script's return value is discarded by the empty DefaultValueCallback. WebView
            // requires this call on the thread that owns the WebView, normally the UI thread.
            webView.evaluateJavascript(javascript.toString(), new DefaultValueCallback());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 通用回调
     *
     * @param webView  webView
     * @param json     json
     * @param resValue 回调固定参数的value
     */
    public static void doCallback(final WebView webView, JSONObject json, String resValue) {
        // Uses the "callback" key. Every method below that answers the page goes through this
        // form, except the failure path of loadVideoAd.
        doCallback(webView, json, "callback", resValue);
    }

    // 关闭页面
    public static void closePage(Activity activity, WebView webView, JSONObject json) {
        // Only finishes the Activity; the WebView and arguments are not used.
        activity.finish();
    }

    // 打开新页面
    public static void openPage(Activity activity, JSONObject json) {
        // Opens CommonWebView as the target screen.
        openPage(activity, json, CommonWebView.class);
    }

    // 打开新页面
    public static void openPage(Activity activity, JSONObject json, Class clazz) {
        Intent intent;
        // A null class also falls back to CommonWebView.
        if (clazz == null) {
            intent = new Intent(activity, CommonWebView.class);
        } else {
            intent = new Intent(activity, clazz);
        }

        try {
            // A missing "url" throws here and skips the optional extras, but the Intent is still
            // started below without them.
            intent.putExtra("url", json.getString("url"));
            // Identifies the opening Activity by its toString value.
            intent.putExtra("broadcastKey", activity.toString());
            // callback and title are optional and are copied only when the page sent them.
            if (json.has("callback")) {
                intent.putExtra("callback", json.getString("callback"));
            }
            if (json.has("title")) {
                intent.putExtra("title", json.getString("title"));
            }
        } catch (JSONException e) {
            StatisticsUtils.doException(activity, e);
        }

        activity.startActivity(intent);
    }

    /**
     * 微信登录
     *
     * @param activity activity
     * @param json     json
     * @param mcb      callback
     */
    public static void wxLoginForNative(final Activity activity, final JSONObject json, final MyCallBack mcb) {
        // Runs two asynchronous steps. WeChat authorization first returns a one-time code, which
        // the server then exchanges for a user and token. mcb receives either a 409 result on
        // cancellation or the server's response.
        WxHelper.sendAuthRequest(new MyCallBack() {
            @Override
            public void callback(JSONObject res_json) {
                try {
                    // Any errCode other than ERR_OK is treated as cancellation, including a
                    // denial.
                    if (res_json.getInt("errCode") != BaseResp.ErrCode.ERR_OK) {
                        TToast.show(activity, "微信登录已取消");
                        // The caller gets a synthetic result with code 409, so it can tell
                        // cancellation apart from a server reply.
                        mcb.callback(new JSONObject("{code: 409, message: \"微信登录已取消\"}"));
                    } else {
                        JSONObject loginJson = new JSONObject();

                        loginJson.put("appId", "YOUR_WX_APP_ID");
                        loginJson.put("code", res_json.getString("code"));
                        // inviteCode is optional here, unlike the phone login paths, where
                        // getString makes it required.
                        if (json.has("inviteCode")) {
                            loginJson.put("inviteCode", json.getString("inviteCode"));
                        }

                        // 登录
                        Api.passportLoginWx(loginJson, activity, new MyCallBack() {
                            @Override
                            public void callback(JSONObject res_json) {
                                try {
                                    // Only code 200 stores the session; any other code shows the
                                    // server message. In both cases mcb receives the raw response.
                                    if (res_json.getInt("code") == 200) {
                                        JSONObject res_data = res_json.getJSONObject("data");
                                        // The user is stored as a JSON string and the token as
                                        // plain text.
                                        ConfigService.insert(activity, "user", res_data.getJSONObject("user").toString());
                                        ConfigService.insert(activity, "token", res_data.getString("token"));
                                    } else {
                                        TToast.show(activity, res_json.getString("message"));
                                    }
                                    mcb.callback(res_json);
                                } catch (JSONException e) {
                                    // A response that fails to parse skips mcb entirely, so the
                                    // caller gets no answer.
                                    StatisticsUtils.doException(activity, e);
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    StatisticsUtils.doException(activity, e);
                }
            }
        });
    }

    /**
     * 手机号登录
     *
     * @param activity activity
     * @param json     json
     * @param mcb      callback
     */
    public static void phoneLoginForNative(final Activity activity, JSONObject json, final MyCallBack mcb) {
        // phone, authCode, inviteCode and chn are all required. If any is missing, getString
        // throws and no request is sent.
        try {
            JSONObject loginJson = new JSONObject();

            loginJson.put("phone", json.getString("phone"));
            loginJson.put("authCode", json.getString("authCode"));
            loginJson.put("inviteCode", json.getString("inviteCode"));
            loginJson.put("chn", json.getString("chn"));
            // Device and app details are attached from PhoneService on every phone login.
            loginJson.put("appVer", PhoneService.getAppVersion());
            loginJson.put("sysVer", PhoneService.getSysVersion());
            loginJson.put("mobileBrand", PhoneService.getBrand());
            loginJson.put("mtag", PhoneService.getDeviceId());

            // 如果本地已有用户，则带上当前用户id
            UserDto localUser = ConfigService.getUser(activity);
            // Without a stored user, the userId field is left out rather than sent empty.
            if (localUser != null) {
                loginJson.put("userId", localUser.getId());
            }

            Api.passportLoginPhone(loginJson, activity, new MyCallBack() {
                @Override
                public void callback(JSONObject res_json) {
                    try {
                        // Same handling as WeChat login: the session is saved on 200, the message
                        // is toasted otherwise, and mcb is called unless parsing fails.
                        if (res_json.getInt("code") == 200) {
                            JSONObject res_data = res_json.getJSONObject("data");
                            ConfigService.insert(activity, "user", res_data.getJSONObject("user").toString());
                            ConfigService.insert(activity, "token", res_data.getString("token"));
                        } else {
                            TToast.show(activity, res_json.getString("message"));
                        }
                        mcb.callback(res_json);
                    } catch (JSONException e) {
                        StatisticsUtils.doException(activity, e);
                    }
                }
            });
        } catch (JSONException e) {
            StatisticsUtils.doException(activity, e);
        }
    }

    /**
     * 微信+手机号注册登录
     *
     * @param activity activity
     * @param json     json
     * @param mcb      callback
     */
    public static void phoneLoginWithWx(final Activity activity, JSONObject json, final MyCallBack mcb) {
        // Combines a wxId already held by the page with phone verification. wxId and the other
        // page fields are all required.
        try {
            JSONObject registerJson = new JSONObject();

            registerJson.put("appId", "YOUR_WX_APP_ID");
            registerJson.put("wxId", json.getString("wxId"));
            registerJson.put("phone", json.getString("phone"));
            registerJson.put("authCode", json.getString("authCode"));
            registerJson.put("inviteCode", json.getString("inviteCode"));
            registerJson.put("chn", json.getString("chn"));
            registerJson.put("appVer", PhoneService.getAppVersion());
            registerJson.put("sysVer", PhoneService.getSysVersion());
            registerJson.put("mobileBrand", PhoneService.getBrand());
            registerJson.put("mtag", PhoneService.getDeviceId());

            // 如果本地已有用户，则带上当前用户id
            UserDto localUser = ConfigService.getUser(activity);
            if (localUser != null) {
                registerJson.put("userId", localUser.getId());
            }

            // 微信注册登录
            Api.passportRegisterWx(registerJson, activity, new MyCallBack() {
                @Override
                public void callback(JSONObject res_json) {
                    try {
                        // On success the registered user and token replace any stored session.
                        if (res_json.getInt("code") == 200) {
                            JSONObject res_data = res_json.getJSONObject("data");
                            ConfigService.insert(activity, "user", res_data.getJSONObject("user").toString());
                            ConfigService.insert(activity, "token", res_data.getString("token"));
                        } else {
                            TToast.show(activity, res_json.getString("message"));
                        }
                        mcb.callback(res_json);
                    } catch (JSONException e) {
                        StatisticsUtils.doException(activity, e);
                    }
                }
            });
        } catch (JSONException e) {
            StatisticsUtils.doException(activity, e);
        }
    }

    // 绑定微信
    public static void bindWx(final Activity activity, final MyCallBack mcb) {
        // Unlike WeChat login, cancellation here only shows a toast and never calls mcb.
        WxHelper.sendAuthRequest(new MyCallBack() {
            @Override
            public void callback(JSONObject res_json) {
                try {
                    if (res_json.getInt("errCode") != BaseResp.ErrCode.ERR_OK) {
                        TToast.show(activity, "绑定微信已取消");
                    } else {
                        JSONObject postJson = new JSONObject();
                        postJson.put("appId", "YOUR_WX_APP_ID");
                        postJson.put("code", res_json.getString("code"));

                        // 绑定
                        Api.userWxBind(postJson, activity, new MyCallBack() {
                            @Override
                            public void callback(JSONObject res_json) {
                                try {
                                    // mcb is called only on success; failures reach the user only
                                    // through the toast.
                                    if (res_json.getInt("code") == 200) {
                                        mcb.callback(res_json);
                                    } else {
                                        TToast.show(activity, res_json.getString("message"));
                                    }
                                } catch (JSONException e) {
                                    StatisticsUtils.doException(activity, e);
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    StatisticsUtils.doException(activity, e);
                }
            }
        });
    }

    // 绑定支付宝
    public static void bindAli(final Activity activity, final MyCallBack mcb) {
        // Alipay authorization returns an auth_code, which is forwarded to the server together
        // with the app id for binding.
        AliHelper.openAuthScheme(activity, new MyCallBack() {
            @Override
            public void callback(JSONObject res_json) {
                JSONObject postJson = new JSONObject();
                try {
                    postJson.put("code", res_json.getString("auth_code"));
                    postJson.put("appId", "YOUR_ALIPAY_APP_ID");
                } catch (JSONException e) {
                    StatisticsUtils.doException(activity, e);
                }

                // 绑定
                Api.userAlipayBind(postJson, activity, new MyCallBack() {
                    @Override
                    public void callback(JSONObject res_json) {
                        try {
                            // As with bindWx, only code 200 reaches mcb.
                            if (res_json.getInt("code") == 200) {
                                mcb.callback(res_json);
                            } else {
                                TToast.show(activity, res_json.getString("message"));
                            }
                        } catch (JSONException e) {
                            StatisticsUtils.doException(activity, e);
                        }
                    }
                });
            }
        });
    }

    /**
     * 清除登录状态
     *
     * @param activity activity
     */
    public static void clearLogin(Activity activity) {
        // Deleting both keys ends the session locally, and the extra "logout" entry records that
        // this happened.
        ConfigService.delete(activity, "user");
        ConfigService.delete(activity, "token");
        ConfigService.insert(activity, "logout", "logout");
    }

    /**
     * 代理请求
     *
     * @param activity activity
     * @param webView  webView
     * @param json     json
     */
    public static void proxyRequest(final Activity activity, final WebView webView, final JSONObject json) {
        try {
            // Sends the page's request natively through RequestHelper, using url and data from the
            // arguments; both are required.
            RequestHelper.sendRequestWithOkHttp(json.getString("url"), json.getJSONObject("data"), activity, new MyCallBack() {
                @Override
                public void callback(JSONObject res_json) {
                    try {
                        // A response code of 400 is treated as a lost login, so local session data
                        // is cleared before the page is answered.
                        if (res_json.getInt("code") == 400) {
                            clearLogin(activity);
                        }
                    } catch (JSONException e) {
                        StatisticsUtils.doException(activity, e);
                    }

                    // The page receives the full response even when the code check above failed to
                    // parse.
                    doCallback(webView, json, res_json.toString());
                }
            });
        } catch (JSONException e) {
            StatisticsUtils.doException(activity, e);
        }
    }

    /**
     * 领奖弹窗组件
     *
     * @param activity activity
     * @param webView  view
     * @param json     json
     */
    public static void awardPopup(Activity activity, final WebView webView, final JSONObject json) {
        try {
            // amount and apiUrl are required. Every other setting is applied only when present;
            // otherwise the popup's own value is left untouched.
            int amount = json.getInt("amount");
            AwardPopup awardPopup = new AwardPopup(activity, amount, json.getString("apiUrl"));

            if (json.has("adzoneKeyBanner")) {
                awardPopup.setAdzoneKeyBanner(json.getString("adzoneKeyBanner"));
            }
            if (json.has("adzoneKeyVideo")) {
                awardPopup.setAdzoneKeyVideo(json.getString("adzoneKeyVideo"));
            }
            if (json.has("chipUrl")) {
                awardPopup.setChipUrl(json.getString("chipUrl"));
            }
            if (json.has("chipTxt")) {
                awardPopup.setChipTxt(json.getString("chipTxt"));
            }
            if (json.has("okBtnTxt")) {
                awardPopup.setOkBtnTxt(json.getString("okBtnTxt"));
            }
            if (json.has("apiParams")) {
                awardPopup.setApiParams(json.getJSONObject("apiParams"));
            }
            if (json.has("showMulti")) {
                awardPopup.setShowMulti(json.getBoolean("showMulti"));
            }
            if (json.has("multiAmountKey")) {
                awardPopup.setMultiAmountKey(json.getString("multiAmountKey"));
            }
            if (json.has("initHide")) {
                awardPopup.setInitHide(json.getBoolean("initHide"));
            }
            if (json.has("desc")) {
                awardPopup.setDesc(json.getString("desc"));
            }
            if (json.has("statCode")) {
                awardPopup.setStatCode(json.getString("statCode"));
            }
            // The close handler answers the page. A null result becomes an empty object, so the
            // page receives {} instead of null.
            awardPopup.setMcbAfterClose(new MyCallBack() {
                @Override
                public void callback(JSONObject res_json) {
                    if (res_json == null) {
                        res_json = new JSONObject();
                    }
                    doCallback(webView, json, res_json.toString());
                }
            });

            // show is called only after every option has been set.
            awardPopup.show();
        } catch (JSONException e) {
            StatisticsUtils.doException(activity, e);
        }
    }

    /**
     * 广告弹窗组件
     *
     * @param activity activity
     * @param appView  view
     * @param json     json
     */
    public static void adPopup(Activity activity, final WebView appView, final JSONObject json) {
        try {
            // adzoneKeyBanner is required; without it no popup is created.
            AdPopup adPopup = new AdPopup(activity, json.getString("adzoneKeyBanner"));
            adPopup.setMcbAfterClose(new MyCallBack() {
                @Override
                public void callback(JSONObject res_json) {
                    if (res_json == null) {
                        res_json = new JSONObject();
                    }
                    doCallback(appView, json, res_json.toString());
                }
            });

            adPopup.show();
        } catch (JSONException e) {
            StatisticsUtils.doException(activity, e);
        }
    }

    /**
     * web本地存储数据
     *
     * @param activity activity
     * @param appView  view
     * @param json     json
     */
    public static void storageSet(Activity activity, final WebView appView, final JSONObject json) {
        try {
            // Writes any key the page chooses into the same store that holds user and token. The
            // page gets no reply.
            ConfigService.insert(activity, json.getString("key"), json.getString("value"));
        } catch (JSONException e) {
            StatisticsUtils.doException(activity, e);
        }
    }

    /**
     * 拦截弹窗组件
     *
     * @param activity activity
     * @param appView  view
     * @param json     json
     */
    public static void interceptPopup(Activity activity, final WebView appView, final JSONObject json) {
        new InterceptPopup(activity, "activity_intercept");
    }

    /**
     * web请求统计
     *
     * @param activity activity
     * @param appView  view
     * @param json     json
     */
    public static void statTrace(Activity activity, final WebView appView, final JSONObject json) {
        try {
            // Forwards the page's action name to Utils.statTrace.
            Utils.statTrace(activity, json.getString("action"));
        } catch (JSONException e) {
            StatisticsUtils.doException(activity, e);
        }
    }

    /**
     * Reports a click statistic under the page-supplied code.
     */
    public static void statClick(Activity activity, final WebView appView, final JSONObject json) {
        try {
            StatisticsUtils.statClick(activity, json.getString("code"));
        } catch (JSONException e) {
            StatisticsUtils.doException(activity, e);
        }
    }

    /**
     * Reports an impression statistic under the page-supplied code.
     */
    public static void statShow(Activity activity, final WebView appView, final JSONObject json) {
        try {
            StatisticsUtils.statShow(activity, json.getString("code"));
        } catch (JSONException e) {
            StatisticsUtils.doException(activity, e);
        }
    }

    /**
     * Reads a value from the store written by storageSet and returns it to the page as {"value":
     * ...}.
     */
    public static void storageGet(Activity activity, final WebView appView, final JSONObject json) {
        try {
            String res = ConfigService.getValue(activity, json.getString("key"));
            JSONObject resJson = new JSONObject();
            // If the stored value is null, JSONObject.put removes the key, so the page receives {}
            // instead of a null value.
            resJson.put("value", res);

            doCallback(appView, json, resJson.toString());
        } catch (JSONException e) {
            StatisticsUtils.doException(activity, e);
        }
    }

    /**
     * web端 加载视频广告
     *
     * @param activity activity
     * @param appView  view
     * @param json     json
     */
    public static void loadVideoAd(Activity activity, final WebView appView, final JSONObject json) {
        try {
            // Only adzoneKeyVideo is read from the arguments; the other two constructor arguments
            // are passed as null.
            AdParam param = new AdParam(activity, null, null, json.getString("adzoneKeyVideo"));

            param.setMcbAfterClose(new MyCallBack() {
                @Override
                public void callback(JSONObject res_json) {
                    if (res_json == null) {
                        res_json = new JSONObject();
                    }
                    doCallback(appView, json, res_json.toString());
                }
            });

            // The failure handler is registered only when the page names a callbackAfterFail
            // function, and it answers through that key instead of "callback".
            if (json.has("callbackAfterFail")){
                param.setMcbAfterFail(new MyCallBack() {
                    @Override
                    public void callback(JSONObject res_json) {
                        if (res_json == null) {
                            res_json = new JSONObject();
                        }
                        doCallback(appView, json, "callbackAfterFail", res_json.toString());
                    }
                });
            }

            // After this call the page hears back only through the handlers registered above.
            AdUtils.loadVideoAd(param);
        } catch (JSONException e) {
            StatisticsUtils.doException(activity, e);
        }
    }

    /**
     * 跳转到提现页面
     *
     * @param activity activity
     * @param webView  view
     * @param json     json
     */
    public static void goWithdraw(final Activity activity, final WebView webView, final JSONObject json) {
        // Opens the Withdraw screen; the WebView and arguments are not used.
        Utils.goPage(activity, Withdraw.class);
    }

    /**
     * 抽奖弹窗组件
     *
     * @param activity activity
     * @param appView  view
     * @param json     json
     */
    public static void giftPopup(Activity activity, final WebView appView, final JSONObject json) {
        try {
            GiftPopup giftPopup = new GiftPopup(activity);
            // adzoneKeyVideo and leftLotteryNum are both required; a missing one throws before the
            // popup is shown.
            giftPopup.setAdzoneKeyVideo(json.getString("adzoneKeyVideo"));
            giftPopup.setLeftLotteryNum(json.getInt("leftLotteryNum"));

            giftPopup.setMcbAfterClose(new MyCallBack() {
                @Override
                public void callback(JSONObject res_json) {
                    if (res_json == null) {
                        res_json = new JSONObject();
                    }
                    doCallback(appView, json, res_json.toString());
                }
            });

            giftPopup.show();
        } catch (JSONException e) {
            StatisticsUtils.doException(activity, e);
        }
    }

    /**
     * 跳一跳再来一次组件
     *
     * @param activity activity
     * @param appView  view
     * @param json     json
     */
    public static void jumpDogAgainPopup(Activity activity, final WebView appView, final JSONObject json) {
        try {
            // Both ad keys are optional.
            JumpDogAgainPopup againPopup = new JumpDogAgainPopup(activity);

            if (json.has("adzoneKeyBanner")) {
                againPopup.setAdzoneKeyBanner(json.getString("adzoneKeyBanner"));
            }
            if (json.has("adzoneKeyVideo")) {
                againPopup.setAdzoneKeyVideo(json.getString("adzoneKeyVideo"));
            }

            // The page is answered only from the "play again" action, and only if it supplied a
            // callback; otherwise the popup runs without replying.
            if (json.has("callback")) {
                // 点击再来一次
                againPopup.setMcbAfterFan(new MyCallBack() {
                    @Override
                    public void callback(JSONObject res_json) {
                        if (res_json == null) {
                            res_json = new JSONObject();
                        }
                        doCallback(appView, json, res_json.toString());
                    }
                });
            }

            againPopup.show();
        } catch (JSONException e) {
            StatisticsUtils.doException(activity, e);
        }
    }
}
