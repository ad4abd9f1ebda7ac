/*
 * Wraps each server endpoint in a static method that picks a URL and hands it to
 * RequestHelper.sendRequestWithOkHttp, together with a JSONObject of parameters, the calling
 * Activity and a MyCallBack. Most methods pass a path starting with /api/, while the ad monitor,
 * track and package-switch methods pass a full https URL on the track host. Methods without a
 * params argument build a new empty JSONObject on every call; the class holds no fields, so calls
 * share no state. Results reach the caller only through MyCallBack. saveErrLog is the exception:
 * it builds a GET itself on its own thread with OkHttp and reports nothing back.
 */
package com.bc.lmsp.services;

import android.app.Activity;
import android.os.Looper;

import com.bc.lmsp.common.MyCallBack;
import com.bc.lmsp.utils.RequestHelper;
import com.bc.lmsp.utils.Utils;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class Api {

    /**
     * Sends an empty JSONObject to whatever url the caller gives; no path is chosen here, so the
     * caller decides between an /api/ path and a full URL.
     */
    public static void doApiWithoutParams(String url, Activity mActivity, MyCallBack myCallBack) {
        JSONObject params = new JSONObject();
        RequestHelper.sendRequestWithOkHttp(url, params, mActivity, myCallBack);
    }

    /**
     * This overload forwards the caller's params object as given. The "" + url concatenation
     * yields a String, so a null url turns into the text null rather than a null reference.
     */
    public static void doApiWithoutParams(String url, JSONObject params, Activity mActivity, MyCallBack myCallBack) {
        RequestHelper.sendRequestWithOkHttp("" + url, params, mActivity, myCallBack);
    }

    /**
     * 登录 - 微信
     */
    public static void passportLoginWx(JSONObject params, Activity mActivity, MyCallBack myCallBack) {
        // The caller's params go through untouched; nothing is added or checked here, so the keys
        // the login needs must already be in the object.
        String url = "/api/passport/login/wx.htm";
        RequestHelper.sendRequestWithOkHttp(url, params, mActivity, myCallBack);
    }

    /**
     * 登录 - 手机号
     */
    public static void passportLoginPhone(JSONObject params, Activity mActivity, MyCallBack myCallBack) {
        // Same shape as the WeChat login: only the path differs, and the caller's params are
        // passed on unchanged.
        String url = "/api/passport/login/phone.htm";
        RequestHelper.sendRequestWithOkHttp(url, params, mActivity, myCallBack);
    }

    /**
     * 注册 - 微信
     */
    public static void passportRegisterWx(JSONObject params, Activity mActivity, MyCallBack myCallBack) {
        // Registration uses its own path under passport; params come from the caller exactly as
        // built.
        String url = "/api/passport/register/wx.htm";
        RequestHelper.sendRequestWithOkHttp(url, params, mActivity, myCallBack);
    }

    /**
     * 绑定 - 微信
     */
    public static void userWxBind(JSONObject params, Activity mActivity, MyCallBack myCallBack) {
        // Binding goes under /api/user rather than /api/passport; the caller's params object is
        // passed through.
        String url = "/api/user/wx/bind.htm";
        RequestHelper.sendRequestWithOkHttp(url, params, mActivity, myCallBack);
    }

    /**
     * 绑定 - 支付宝
     */
    public static void userAlipayBind(JSONObject params, Activity mActivity, MyCallBack myCallBack) {
        // Same pattern as the WeChat bind, with an alipay path; nothing in the params is validated
        // here.
        String url = "/api/user/alipay/bind.htm";
        RequestHelper.sendRequestWithOkHttp(url, params, mActivity, myCallBack);
    }

    /**
     * 用户信息
     */
    public static void userInfoGet(JSONObject params, Activity mActivity, MyCallBack myCallBack) {
        // The response reaches the caller only through myCallBack; this method returns nothing
        // itself.
        String url = "/api/user/info/get.htm";
        RequestHelper.sendRequestWithOkHttp(url, params, mActivity, myCallBack);
    }

    /**
     * 账户金币统计
     */
    public static void accountInfo(Activity mActivity, MyCallBack myCallBack) {
        // This overload sends a fresh empty object to the same path as the three-argument
        // accountInfo below, for callers with nothing to add.
        JSONObject params = new JSONObject();
        String url = "/api/account/info.htm";
        RequestHelper.sendRequestWithOkHttp(url, params, mActivity, myCallBack);
    }

    /**
     * 账户金币统计
     */
    public static void accountInfo(JSONObject params, Activity mActivity, MyCallBack myCallBack) {
        // Same endpoint as the two-argument accountInfo, but the caller's params are sent instead
        // of an empty object.
        String url = "/api/account/info.htm";
        RequestHelper.sendRequestWithOkHttp(url, params, mActivity, myCallBack);
    }

    /**
     * 短信验证码
     */
    public static void passportPhoneCodeSend(JSONObject params, Activity mActivity, MyCallBack myCallBack) {
        String url = "/api/passport/phoneCode/send.htm";
        // Sits under passport with the login paths; the caller's params are forwarded as they are.
        RequestHelper.sendRequestWithOkHttp(url, params, mActivity, myCallBack);
    }

    /**
     * 用户绑定信息
     */
    public static void userBindInfosGet(JSONObject params, Activity mActivity, MyCallBack myCallBack) {
        String url = "/api/user/bindInfos/get.htm";
        // Plain forward of the caller's params to the bindInfos path.
        RequestHelper.sendRequestWithOkHttp(url, params, mActivity, myCallBack);
    }

    /**
     * 签到信息
     */
    public static void signInfo(Activity mActivity, MyCallBack myCallBack) {
        // No parameters are sent: each call builds a new empty JSONObject for the sign info path.
        String url = "/api/sign/info.htm";
        JSONObject params = new JSONObject();
        RequestHelper.sendRequestWithOkHttp(url, params, mActivity, myCallBack);
    }

    /**
     * 签到
     */
    public static void signUp(Activity mActivity, MyCallBack myCallBack) {
        // Posts to the sign/do path with an empty object; the method name signUp and the path
        // differ, so search by path when tracing it on the server side.
        String url = "/api/sign/do.htm";
        JSONObject params = new JSONObject();
        RequestHelper.sendRequestWithOkHttp(url, params, mActivity, myCallBack);
    }

    /**
     * 今日任务列表
     */
    public static void dailyList(JSONObject params, Activity mActivity, MyCallBack myCallBack) {
        // Forwards the caller's params to the today job list path.
        String url = "/api/job/today/list.htm";
        RequestHelper.sendRequestWithOkHttp(url, params, mActivity, myCallBack);
    }

    /**
     * 执行任务
     */
    public static void jobDo(JSONObject params, Activity mActivity, MyCallBack myCallBack) {
        // Like the other job calls, the caller supplies every parameter; this method only fixes
        // the path.
        String url = "/api/job/do.htm";
        RequestHelper.sendRequestWithOkHttp(url, params, mActivity, myCallBack);
    }

    /**
     * 领取任务奖励
     */
    public static void jobStepAwardApply(JSONObject params, Activity mActivity, MyCallBack myCallBack) {
        // The award path lives under /api/job as well, so it pairs with jobDo and dailyList by
        // path.
        String url = "/api/job/award/apply.htm";
        RequestHelper.sendRequestWithOkHttp(url, params, mActivity, myCallBack);
    }

    /**
     * 收支明细
     */
    public static void incomeList(JSONObject params, Activity mActivity, MyCallBack myCallBack) {
        // List endpoints here take the caller's params as given; any paging keys must already be
        // in them.
        String url = "/api/account/income/list.htm";
        RequestHelper.sendRequestWithOkHttp(url, params, mActivity, myCallBack);
    }

    /**
     * 提现记录
     */
    public static void accountWithdrawList(JSONObject params, Activity mActivity, MyCallBack myCallBack) {
        // Forwards to the withdraw list path under /api/account.
        String url = "/api/account/withdraw/list.htm";
        RequestHelper.sendRequestWithOkHttp(url, params, mActivity, myCallBack);
    }

    /**
     * 提现提示
     */
    public static void accountWithdrawAmountMsg(JSONObject params, Activity mActivity, MyCallBack myCallBack) {
        // Shares the /api/account/withdraw prefix with accountWithdraw below but is a separate
        // endpoint.
        String url = "/api/account/withdraw/amountMsg.htm";
        RequestHelper.sendRequestWithOkHttp(url, params, mActivity, myCallBack);
    }

    /**
     * 提现
     */
    public static void accountWithdraw(JSONObject params, Activity mActivity, MyCallBack myCallBack) {
        // The withdraw request itself; the caller's params go through with no checks in this
        // method.
        String url = "/api/account/withdraw.htm";
        RequestHelper.sendRequestWithOkHttp(url, params, mActivity, myCallBack);
    }

    /**
     * 获取系统配置
     */
    public static void constantSystemValue(JSONObject params, Activity mActivity, MyCallBack myCallBack) {
        // Forwards the caller's params to the systemValue path under /api/constant.
        String url = "/api/constant/systemValue.htm";
        RequestHelper.sendRequestWithOkHttp(url, params, mActivity, myCallBack);
    }

    /**
     * 问题反馈
     */
    public static void helpPropose(JSONObject params, Activity mActivity, MyCallBack myCallBack) {
        // Sends the caller's params to the help propose path unchanged.
        String url = "/api/help/propose.htm";
        RequestHelper.sendRequestWithOkHttp(url, params, mActivity, myCallBack);
    }

    /**
     * 错误日志上传
     */
    public static void saveErrLog(final JSONObject json) {
        // A new thread is made on every call and the method returns at once, so the caller gets no
        // callback and cannot tell whether the report arrived.
        Thread thread = new Thread() {
            @Override
            public void run() {
                // Looper.prepare gives this new thread a message queue; without it
                // Looper.myLooper() below returns null and the quitSafely call would throw.
                Looper.prepare();

                JSONObject params = new JSONObject();
                // If a put throws, the keys already added stay and the report is still sent with
                // those partial params.
                try {
                    params.put("appId", "2");
                    params.put("name", "app_crash");
                    params.put("level", "error");
                    // The caller's json is flattened by Utils.jsonToUrlParams into one string,
                    // which becomes the single value content of the outer params.
                    params.put("content", Utils.jsonToUrlParams(json));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The outer params are flattened again and appended after ?, so the whole report
                // travels as a query string on the track host instead of through RequestHelper.
                String url = "https://track.example/api/track/msg.htm?" + Utils.jsonToUrlParams(params);
                // With no body set, Request.Builder builds a GET.
                Request request = new Request.Builder().url(url).build();
                // Failures are printed and dropped, so a crash report that cannot be sent never
                // raises a second error. The response is not read, only closed.
                try {
                    // execute() blocks until the server answers or the call fails; running it
                    // inside this thread keeps that wait off the caller's thread.
                    OkHttpClient client = new OkHttpClient();
                    client.newCall(request).execute().close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Looper.loop() processes this thread's message queue and returns once the looper
                // is quit; quitSafely lets it run what is queued, then the thread ends.
                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        };
        // start() returns immediately and no handle to the thread is kept, so it cannot be joined
        // or cancelled.
        thread.start();
    }

    /***************************************************报名活动***************************************************/

    /**
     * 报名、中奖信息
     */
    public static void actRegInfo(Activity mActivity, MyCallBack myCallBack) {
        // Each call builds a new empty params object for the reg info path.
        String url = "/api/act/reg/info.htm";
        JSONObject params = new JSONObject();
        RequestHelper.sendRequestWithOkHttp(url, params, mActivity, myCallBack);
    }

    /**
     * 领取报名奖励
     */
    public static void actRegAwardApply(Activity mActivity, MyCallBack myCallBack) {
        String url = "/api/act/reg/award/apply.htm";
        // The award apply call takes no parameters; an empty object is sent every time.
        JSONObject params = new JSONObject();
        RequestHelper.sendRequestWithOkHttp(url, params, mActivity, myCallBack);
    }

    /**
     * 报名奖励加倍
     */
    public static void actRegAwardMultiple(Activity mActivity, MyCallBack myCallBack) {
        String url = "/api/act/reg/award/multiple.htm";
        // Same empty-params pattern as the apply call above, on the multiple path.
        JSONObject params = new JSONObject();
        RequestHelper.sendRequestWithOkHttp(url, params, mActivity, myCallBack);
    }
    /**
     * 用户行为记录
     */
    public static void statTrace(JSONObject params, Activity mActivity, MyCallBack myCallBack) {
        String url = "/api/stat/action.htm";
        // Forwards the caller's params to the stat action path.
        RequestHelper.sendRequestWithOkHttp(url, params, mActivity, myCallBack);
    }

    /**
     * 模块曝光
     */
    public static void statShow(JSONObject params, Activity mActivity, MyCallBack myCallBack) {
        String url = "/api/stat/module/show.htm";
        // The show, click and awardMultiple stat calls share the /api/stat/module prefix and
        // differ only in the last segment.
        RequestHelper.sendRequestWithOkHttp(url, params, mActivity, myCallBack);
    }

    /**
     * 模块点击
     */
    public static void statClick(JSONObject params, Activity mActivity, MyCallBack myCallBack) {
        String url = "/api/stat/module/click.htm";
        // Forwards the caller's params to the module click path.
        RequestHelper.sendRequestWithOkHttp(url, params, mActivity, myCallBack);
    }

    /**
     * 奖励倍增 - 通过模块
     */
    public static void statAwardMultiple(JSONObject params, Activity mActivity, MyCallBack myCallBack) {
        String url = "/api/stat/module/awardMultiple.htm";
        // Forwards the caller's params to the module awardMultiple path.
        RequestHelper.sendRequestWithOkHttp(url, params, mActivity, myCallBack);
    }

    /**
     * 应用打开上报
     */
    public static void trackOpen(JSONObject params, Activity mActivity, MyCallBack myCallBack) {
        // bct_appid is written into the caller's own params object, so the caller sees the key
        // afterwards and a reused object carries it into later calls. Here the id is the integer
        // 2, while saveErrLog puts the string "2" under appId.
        try {
            params.put("bct_appid", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A full track-host URL is passed here, not an /api/ path, and the request is sent even if
        // the put above failed.
        RequestHelper.sendRequestWithOkHttp("https://track.example/api/track/open.htm", params, mActivity, myCallBack);
    }

    /**
     * 游客注册
     */
    public static void passportRegisterGuest(JSONObject params, Activity mActivity, MyCallBack myCallBack) {
        String url = "/api/passport/register/guest.htm";
        // Forwards the caller's params to the guest register path under passport.
        RequestHelper.sendRequestWithOkHttp(url, params, mActivity, myCallBack);
    }

    /***************************************************健康走***************************************************/

    /**
     * 步数信息
     */
    public static void stepShowStepInfo(JSONObject params, Activity mActivity, MyCallBack myCallBack) {
        String url = "/api/step/showStepInfo.htm";
        // The step calls all take caller-built params; this one reads from the showStepInfo path.
        RequestHelper.sendRequestWithOkHttp(url, params, mActivity, myCallBack);
    }

    /**
     * 提交步数数据
     */
    public static void stepRecord(JSONObject params, Activity mActivity, MyCallBack myCallBack) {
        String url = "/api/step/record.htm";
        // Step data to record must already be in params; the method only fixes the record path.
        RequestHelper.sendRequestWithOkHttp(url, params, mActivity, myCallBack);
    }

    /**
     * 金币领取
     */
    public static void stepCoinAward(JSONObject params, Activity mActivity, MyCallBack myCallBack) {
        String url = "/api/step/coinAward.htm";
        // Sends the caller's params to the coinAward path under /api/step.
        RequestHelper.sendRequestWithOkHttp(url, params, mActivity, myCallBack);
    }

    /**
     * 步数奖励领取
     */
    public static void stepStepAward(JSONObject params, Activity mActivity, MyCallBack myCallBack) {
        String url = "/api/step/stepAward.htm";
        // Differs from stepCoinAward only by the stepAward path.
        RequestHelper.sendRequestWithOkHttp(url, params, mActivity, myCallBack);
    }

    /**
     * 运动福利列表
     */
    public static void jobSportList(Activity mActivity, MyCallBack myCallBack) {
        String url = "/api/job/sport/list.htm";
        JSONObject params = new JSONObject();
        // No params are taken; an empty object is sent to the sport list path.
        RequestHelper.sendRequestWithOkHttp(url, params, mActivity, myCallBack);
    }

    /***************************************************我的 - 个人信息***************************************************/

    /**
     * 用户分享信息
     */
    public static void userShareInfo(Activity mActivity, MyCallBack myCallBack) {
        String url = "/api/user/share/info.htm";
        JSONObject params = new JSONObject();
        // Each call sends a new empty object to the share info path.
        RequestHelper.sendRequestWithOkHttp(url, params, mActivity, myCallBack);
    }

    /**
     * 查看健康资料
     */
    public static void userHealthInfo(Activity mActivity, MyCallBack myCallBack) {
        String url = "/api/user/health/info.htm";
        JSONObject params = new JSONObject();
        // Reads from the health info path with empty params; userHealthUpdate below writes through
        // a separate path.
        RequestHelper.sendRequestWithOkHttp(url, params, mActivity, myCallBack);
    }

    /**
     * 更新健康资料
     */
    public static void userHealthUpdate(JSONObject params, Activity mActivity, MyCallBack myCallBack) {
        String url = "/api/user/health/update.htm";
        // Sends the caller's params to the health update path.
        RequestHelper.sendRequestWithOkHttp(url, params, mActivity, myCallBack);
    }

    /**
     * 更新每日签到提醒设置
     */
    public static void signRemindUpdate(JSONObject params, Activity mActivity, MyCallBack myCallBack) {
        String url = "/api/sign/remind/update.htm";
        // The remind setting goes to its own path under /api/sign; the caller's params hold the
        // new setting.
        RequestHelper.sendRequestWithOkHttp(url, params, mActivity, myCallBack);
    }


    /**************************************************** 匹配邀请码 ***************************************************/

    public static void passportInviteCodeMatch(Activity mActivity, MyCallBack myCallBack) {
        String url = "/api/passport/inviteCode/match.htm";
        JSONObject params = new JSONObject();
        // The match request carries no parameters; an empty object is sent.
        RequestHelper.sendRequestWithOkHttp(url, params, mActivity, myCallBack);
    }

    /**************************************************** 任务列表 ***************************************************/

    public static void accomplishmentList(Activity mActivity, MyCallBack myCallBack) {
        String url = "/api/accomplishment/list.htm";
        JSONObject params = new JSONObject();
        // Sends an empty object to the accomplishment list path.
        RequestHelper.sendRequestWithOkHttp(url, params, mActivity, myCallBack);
    }

    /**************************************************** 获取广告 ***************************************************/
    public static void adGetAds(JSONObject params, Activity mActivity, MyCallBack myCallBack) {
        String url = "/api/ad/getAds.htm";
        // Ad requests use the caller's params; adGetAllAds below shares the /api/ad prefix.
        RequestHelper.sendRequestWithOkHttp(url, params, mActivity, myCallBack);
    }

    /**************************************************** 任务领取 ***************************************************/
    public static void accomplishmentAward(JSONObject params, Activity mActivity, MyCallBack myCallBack) {
        String url = "/api/accomplishment/accomplishmentAward.htm";
        // Claims through the accomplishmentAward path with caller-built params.
        RequestHelper.sendRequestWithOkHttp(url, params, mActivity, myCallBack);
    }

    /**************************************************** 检测版本更新 ***************************************************/
    public static void openAppVersion(JSONObject params, Activity mActivity, MyCallBack myCallBack) {
        String url = "/api/open/app/version.htm";
        // Sends the caller's params to the app version path under /api/open.
        RequestHelper.sendRequestWithOkHttp(url, params, mActivity, myCallBack);
    }
    /**************************************************** 邀请人数排行 ***************************************************/
    public static void recordInviterUserNumRank(JSONObject params, Activity mActivity, MyCallBack myCallBack) {
        String url = "/api/record/inviter/userNumRank.htm";
        // Forwards the caller's params to the inviter rank path.
        RequestHelper.sendRequestWithOkHttp(url, params, mActivity, myCallBack);
    }


    /**************************************************** 成功邀请好友列表 ***************************************************/
    public static void recordInviteeUserList(JSONObject params, Activity mActivity, MyCallBack myCallBack) {
        String url = "/api/record/invitee/userList.htm";
        // Forwards the caller's params to the invitee user list path.
        RequestHelper.sendRequestWithOkHttp(url, params, mActivity, myCallBack);
    }


    /**************************************************** 邀请好友佣金列表 ***************************************************/
    public static void recordInviteeCommissionList(JSONObject params, Activity mActivity, MyCallBack myCallBack) {
        String url = "/api/record/invitee/commissionList.htm";
        // Shares the /api/record/invitee prefix with recordInviteeUserList above.
        RequestHelper.sendRequestWithOkHttp(url, params, mActivity, myCallBack);
    }


    /**************************************************** 收藏视频列表 ***************************************************/
    public static void recordVideoCollectList(JSONObject params, Activity mActivity, MyCallBack myCallBack) {
        String url = "/api/record/video/collectList.htm";
        // Forwards the caller's params to the video collect list path.
        RequestHelper.sendRequestWithOkHttp(url, params, mActivity, myCallBack);
    }

    /**************************************************** 获取全部广告 ***************************************************/
    public static void adGetAllAds(JSONObject params, Activity mActivity, MyCallBack myCallBack) {
        String url = "/api/ad/getAllAds.htm";
        // Same prefix as adGetAds, but the getAllAds path.
        RequestHelper.sendRequestWithOkHttp(url, params, mActivity, myCallBack);
    }

    /**************************************************** 广告监控 ***************************************************/
    public static void adShowMonitor(JSONObject params, Activity mActivity, MyCallBack myCallBack) {
        // The three ad monitor calls pass full track-host URLs rather than /api/ paths.
        String url = "https://track.example/api/ad/showMonitor.htm";
        RequestHelper.sendRequestWithOkHttp(url, params, mActivity, myCallBack);
    }

    public static void adClickMonitor(JSONObject params, Activity mActivity, MyCallBack myCallBack) {
        // Same pattern as adShowMonitor, with the clickMonitor URL.
        String url = "https://track.example/api/ad/clickMonitor.htm";
        RequestHelper.sendRequestWithOkHttp(url, params, mActivity, myCallBack);
    }

    public static void adVideoMonitor(JSONObject params, Activity mActivity, MyCallBack myCallBack) {
        // Same pattern as adShowMonitor, with the videoMonitor URL.
        String url = "https://track.example/api/ad/videoMonitor.htm";
        RequestHelper.sendRequestWithOkHttp(url, params, mActivity, myCallBack);
    }

    /**
     * 日志上传
     */
    public static void trackMsg(JSONObject params, Activity mActivity, MyCallBack myCallBack) {
        // Uses the same URL as the crash report in saveErrLog, but goes through RequestHelper with
        // the caller's params and callback instead of a GET built here.
        String url = "https://track.example/api/track/msg.htm";
        RequestHelper.sendRequestWithOkHttp(url, params, mActivity, myCallBack);
    }

    /**
     * 步数记录
     */
    public static void recordStepList(JSONObject params, Activity mActivity, MyCallBack myCallBack) {
        // Forwards the caller's params to the step list path under /api/record.
        String url = "/api/record/step/list.htm";
        RequestHelper.sendRequestWithOkHttp(url, params, mActivity, myCallBack);
    }

    /**************************************************** 包搜索开关 ***************************************************/
    public static void searchPackageSwitch(JSONObject params, Activity mActivity, MyCallBack myCallBack) {
        // Another full track-host URL instead of an /api/ path.
        String url = "https://track.example/api/search/package/switch.htm";
        RequestHelper.sendRequestWithOkHttp(url, params, mActivity, myCallBack);
    }

    /**************************************************** 转化奖励接口 ***************************************************/
    /**
     * 领取每日转化奖励
     */
    public static void convDayAwardApply(Activity mActivity, MyCallBack myCallBack) {
        // An empty object is sent on each call to the conv day award path.
        String url = "/api/conv/day/award/apply.htm";
        JSONObject params = new JSONObject();
        RequestHelper.sendRequestWithOkHttp(url, params, mActivity, myCallBack);
    }

    /**
     * 转化页信息
     */
    public static void convAwardConvertInfo(Activity mActivity, MyCallBack myCallBack) {
        // Reads the convert info with empty params.
        String url = "/api/conv/award/convert/info.htm";
        JSONObject params = new JSONObject();
        RequestHelper.sendRequestWithOkHttp(url, params, mActivity, myCallBack);
    }

    /**
     * 红包雨奖励加倍
     */
    public static void hbyAwardMultiple(JSONObject params, Activity mActivity, MyCallBack myCallBack) {
        // Takes the caller's params, unlike hbyInfo below, which sends an empty object.
        String url = "/api/hby/award/multiple.htm";
        RequestHelper.sendRequestWithOkHttp(url, params, mActivity, myCallBack);
    }

    /**
     * 获取红包雨信息
     */
    public static void hbyInfo(Activity mActivity, MyCallBack myCallBack) {
        String url = "/api/hby/info.htm";
        // Each call builds a new empty params object for the hby info path.
        JSONObject params = new JSONObject();
        RequestHelper.sendRequestWithOkHttp(url, params, mActivity, myCallBack);
    }


    /**
     * 红包雨领取
     */
    public static void hbyAwardApply(JSONObject params, Activity mActivity, MyCallBack myCallBack) {
        // Forwards the caller's params to the hby award apply path.
        String url = "/api/hby/award/apply.htm";
        RequestHelper.sendRequestWithOkHttp(url, params, mActivity, myCallBack);
    }

    /**
     * 刮刮卡列表
     */
    public static void scratchCardList(JSONObject params, Activity mActivity, MyCallBack myCallBack) {
        // The scratchCard list, info and do calls all forward caller-built params under
        // /api/scratchCard.
        String url = "/api/scratchCard/list.htm";
        RequestHelper.sendRequestWithOkHttp(url, params, mActivity, myCallBack);
    }

    /**
     * 获取刮刮卡信息
     */
    public static void scratchCardInfo(JSONObject params, Activity mActivity, MyCallBack myCallBack) {
        // Forwards the caller's params to the scratchCard info path.
        String url = "/api/scratchCard/info.htm";
        RequestHelper.sendRequestWithOkHttp(url, params, mActivity, myCallBack);
    }

    /**
     * 点击刮刮卡
     */
    public static void scratchCardDo(JSONObject params, Activity mActivity, MyCallBack myCallBack) {
        // Forwards the caller's params to the scratchCard do path.
        String url = "/api/scratchCard/do.htm";
        RequestHelper.sendRequestWithOkHttp(url, params, mActivity, myCallBack);
    }

    /**
     * 拆宝箱
     */
    public static void boxDo(Activity mActivity, MyCallBack myCallBack) {
        String url = "/api/box/do.htm";
        // Sends an empty object to the box do path; boxAwardMultiple below takes caller params
        // instead.
        JSONObject params = new JSONObject();
        RequestHelper.sendRequestWithOkHttp(url, params, mActivity, myCallBack);
    }

    /**
     * 宝箱奖励加倍
     */
    public static void boxAwardMultiple(JSONObject params, Activity mActivity, MyCallBack myCallBack) {
        String url = "/api/box/award/multiple.htm";
        // Forwards the caller's params to the box award multiple path.
        RequestHelper.sendRequestWithOkHttp(url, params, mActivity, myCallBack);
    }

    /**************************************************** 视频 ***************************************************/
    /**
     * 视频列表
     */
    public static void videoList(JSONObject params, Activity mActivity, MyCallBack myCallBack) {
        String url = "/api/video/list.htm";
        // Paging or filter keys for the list must already be in params.
        RequestHelper.sendRequestWithOkHttp(url, params, mActivity, myCallBack);
    }

    /**
     * 视频信息（点赞、分享数）
     */
    public static void videoShowInfo(JSONObject params, Activity mActivity, MyCallBack myCallBack) {
        String url = "/api/video/show/info.htm";
        // Forwards the caller's params to the video show info path.
        RequestHelper.sendRequestWithOkHttp(url, params, mActivity, myCallBack);
    }

    /**
     * 视频点赞
     */
    public static void videoPraise(JSONObject params, Activity mActivity, MyCallBack myCallBack) {
        String url = "/api/video/praise.htm";
        // Forwards the caller's params to the video praise path.
        RequestHelper.sendRequestWithOkHttp(url, params, mActivity, myCallBack);
    }

    /**
     * 看视频红包信息
     */
    public static void videoAwardInfo(Activity mActivity, MyCallBack myCallBack) {
        String url = "/api/video/award/info.htm";
        // Sends a new empty object to the video award info path.
        JSONObject params = new JSONObject();
        RequestHelper.sendRequestWithOkHttp(url, params, mActivity, myCallBack);
    }

    /**
     * 领取看视频红包
     */
    public static void userVideoAwardApply(JSONObject params, Activity mActivity, MyCallBack myCallBack) {
        // Uses an /api/user path, while videoAwardInfo above reads from /api/video.
        String url = "/api/user/video/award/apply.htm";
        RequestHelper.sendRequestWithOkHttp(url, params, mActivity, myCallBack);
    }
}
