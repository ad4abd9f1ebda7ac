/*
 * Runs the home page of a step-counting reward app: it shows today's step statistics, floating
 * coin rewards, sign-in progress, account balance and a set of server-driven ad tiles, and it
 * forwards live step counts to the server. At view creation it binds to and starts a step-counting
 * service whose callback feeds step numbers through a main-thread Handler, which reports them on a
 * counter and on a five-second idle timer. Each time the page is shown, onPageShow refreshes step
 * info, bottom ads, balance, sign-in text and the bottom banner, and builds the red-rain helper
 * once for a logged-in user. Step info fetched by loadStepShowStepInfo sets the shared stageInfo
 * and popCoinList that the award button, the coin views and their click handlers read. Reward
 * claims show an AwardPopup and then re-fetch step info and balance so the view matches the
 * server.
 */
package com.bc.lmsp.step;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bc.lmsp.R;
import com.bc.lmsp.common.MyCallBack;
import com.bc.lmsp.common.MyCallBackObj;
import com.bc.lmsp.common.PageFragment;
import com.bc.lmsp.components.AwardPopup;
import com.bc.lmsp.components.MyScrollview;
import com.bc.lmsp.model.AdInfo;
import com.bc.lmsp.model.AdParam;
import com.bc.lmsp.model.PopCoin;
import com.bc.lmsp.model.StageInfo;
import com.bc.lmsp.model.StepInfo;
import com.bc.lmsp.model.UserAccountDto;
import com.bc.lmsp.routes.task.NineBlock;
import com.bc.lmsp.routes.task.RotateTable;
import com.bc.lmsp.services.Api;
import com.bc.lmsp.services.ConfigService;
import com.bc.lmsp.tt.utils.TToast;
import com.bc.lmsp.utils.AdUtils;
import com.bc.lmsp.utils.StatisticsUtils;
import com.bc.lmsp.utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for the home tab; most state lives in view fields bound once in onCreateView, plus
 * response models that each server callback replaces.
 */
public class Home extends PageFragment {
    private View view;
    private Activity mActivity;

    // 步数概览
    FrameLayout stepCoin1;
    FrameLayout stepCoin2;
    FrameLayout stepCoin3;
    FrameLayout stepCoin4;
    private TextView stepCoin1Txt;
    private TextView stepCoin2Txt;
    private TextView stepCoin3Txt;
    private ImageView ivStepAwardBtn;
    private ImageView ivHomeMiddle;
    private TextView tvStepStageTxt;
    private View llStepMainHow;

    private ConstraintLayout clStepInvite;
    private ConstraintLayout clStepDong;
    private LinearLayout llStepMainChart; //折线图

    private StepInfo stepInfo;
    private StageInfo stageInfo;
    private List<PopCoin> popCoinList;

    /**
     * Animation-loop flags for the four coin views, index 0 to 3 matching stepCoin1 to stepCoin4;
     * the bounce chain in coinAni1 and coinAni2 keeps running only while its flag is true, so
     * renderPopCoin clears them all to stop every loop.
     */
    private boolean[] coinCanAni = {false, false, false, false};

    /**
     * Service instance handed over in onServiceConnected; null until the connection completes, and
     * onDestroy checks it before clearing the callback.
     */
    private BindService bindService;
    /**
     * Result of bindService in onCreateView; onDestroy unbinds only when this is true, because
     * unbinding a connection that was never bound throws.
     */
    private boolean isBind;

    private TextView tvStepNum, tvStepDistance, tvStepTimeHour, tvStepTimeMinute, tvStepCalorie;


    private ImageView ivStepAd1Shane, ivStepAd1Dong, ivStepAd1Zhuan;
    private ImageView ivStepAd1Left;
    private ImageView ivStepAd1Right;
    private ImageView ivStepAd2Left;
    private ImageView ivStepAd2Right;
    private ImageView ivStepJianKang;
    private ImageView ivStepAd1Table;
    private ImageView ivStepAd1Red;
    private ImageView ivStepTopIcon1;
    private ImageView ivStepLuckyLottery;
    private ImageView ivStepTopIcon2;
    private LinearLayout llStepAd1, llStepAd2, llStepAd1LeftWrap;
    private LinearLayout llStepAd2Bo;
    private LinearLayout llStepLucky;

    private ImageView ivStepPhoneRedLeft;
    private ImageView ivStepPhoneRedRight;

    private ImageView ivStepAd1TableBanner;
    private LinearLayout llStepMainTiXian;
    private TextView tvStepMainTiXian;
    MyScrollview msvStepMain;

    FrameLayout flHomeBannerBottom;
    private AdInfo adInfoBanner;

    private TextView tvStepmainMyAssignTxt;
    private ImageView ivStepMainMyAssign;
    private ImageView ivStepWaBaoZang;
    FrameLayout flStepAd1New;
    private RedRain redRain;
    Banner ivStepAd2Img;
    private LinearLayout llStepPhoneRed;

    /**
     * Inflates the layout, binds every view field, starts the centre rotation, binds and starts
     * the step service, and wires the static click handlers; ad tiles are wired later by
     * loadBottomAd because their content comes from the server.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host activity is cached here and used as the Context for every API call, animation
        // load, toast and navigation in the class, so all those paths assume the fragment was
        // attached when the view was created.
        mActivity = super.getActivity();

        view = inflater.inflate(R.layout.activity_step_main, container, false);

        // 绑定视图
        tvStepNum = (TextView) view.findViewById(R.id.tvStepNum);
        tvStepDistance = (TextView) view.findViewById(R.id.tvStepDistance);
        tvStepTimeHour = (TextView) view.findViewById(R.id.tvStepTimeHour);
        tvStepTimeMinute = (TextView) view.findViewById(R.id.tvStepTimeMinute);
        tvStepCalorie = (TextView) view.findViewById(R.id.tvStepCalorie);
        ivStepAwardBtn = (ImageView)view.findViewById(R.id.ivStepAwardBtn);
        stepCoin1 = (FrameLayout)view.findViewById(R.id.stepCoin1);
        stepCoin2 = (FrameLayout)view.findViewById(R.id.stepCoin2);
        stepCoin3 = (FrameLayout)view.findViewById(R.id.stepCoin3);
        stepCoin4 = (FrameLayout)view.findViewById(R.id.stepCoin4);
        stepCoin1Txt = (TextView)view.findViewById(R.id.stepCoin1Txt);
        stepCoin2Txt = (TextView)view.findViewById(R.id.stepCoin2Txt);
        stepCoin3Txt = (TextView)view.findViewById(R.id.stepCoin3Txt);
        clStepInvite = (ConstraintLayout)view.findViewById(R.id.clStepInvite);
        clStepDong = (ConstraintLayout)view.findViewById(R.id.clStepDong);
        ivHomeMiddle = (ImageView) view.findViewById(R.id.ivHomeMiddle);
        tvStepStageTxt = (TextView)view.findViewById(R.id.tvStepStageTxt);
        llStepMainHow = view.findViewById(R.id.llStepMainHow);

        llStepAd1 = (LinearLayout) view.findViewById(R.id.llStepAd1);
        ivStepAd1Left = (ImageView) view.findViewById(R.id.ivStepAd1Left);
        ivStepAd1Right = (ImageView) view.findViewById(R.id.ivStepAd1Right);
        llStepAd2 = (LinearLayout) view.findViewById(R.id.llStepAd2);
        llStepAd2Bo = (LinearLayout) view.findViewById(R.id.llStepAd2Bo);
        llStepLucky = (LinearLayout) view.findViewById(R.id.llStepLucky);
        ivStepAd2Img = (Banner) view.findViewById(R.id.ivStepAd2Img);
        ivStepAd2Left = (ImageView) view.findViewById(R.id.ivStepAd2Left);
        ivStepAd2Right = (ImageView) view.findViewById(R.id.ivStepAd2Right);
        ivStepTopIcon1 = (ImageView) view.findViewById(R.id.ivStepTopIcon1);
        ivStepTopIcon2 = (ImageView) view.findViewById(R.id.ivStepTopIcon2);
        llStepMainChart = (LinearLayout) view.findViewById(R.id.llStepMainChart);
        ivStepAd1Table = (ImageView) view.findViewById(R.id.ivStepAd1Table);
        ivStepAd1Red = (ImageView) view.findViewById(R.id.ivStepAd1Red);

        ivStepAd1TableBanner = (ImageView) view.findViewById(R.id.ivStepAd1TableBanner);

        llStepAd1LeftWrap = (LinearLayout) view.findViewById(R.id.llStepAd1LeftWrap);

        llStepMainTiXian = (LinearLayout)view.findViewById(R.id.llStepMainTiXian);
        tvStepMainTiXian = (TextView)view.findViewById(R.id.tvStepMainTiXian);

        flStepAd1New = (FrameLayout)view.findViewById(R.id.flStepAd1New);
        ivStepAd1Shane = (ImageView)view.findViewById(R.id.ivStepAd1Shane);
        ivStepAd1Dong = (ImageView)view.findViewById(R.id.ivStepAd1Dong);
        ivStepAd1Zhuan = (ImageView)view.findViewById(R.id.ivStepAd1Zhuan);

        msvStepMain = (MyScrollview)view.findViewById(R.id.msvStepMain);
        tvStepmainMyAssignTxt = (TextView)view.findViewById(R.id.tvStepmainMyAssignTxt);
        ivStepMainMyAssign = (ImageView)view.findViewById(R.id.ivStepMainMyAssign);
        ivStepWaBaoZang = (ImageView)view.findViewById(R.id.ivStepWaBaoZang);
        ivStepJianKang = (ImageView)view.findViewById(R.id.ivStepJianKang);
        ivStepLuckyLottery = (ImageView)view.findViewById(R.id.ivStepLuckyLottery);

        llStepPhoneRed = (LinearLayout) view.findViewById(R.id.llStepPhoneRed);
        ivStepPhoneRedLeft = (ImageView)view.findViewById(R.id.ivStepPhoneRedLeft);
        ivStepPhoneRedRight = (ImageView)view.findViewById(R.id.ivStepPhoneRedRight);


        flHomeBannerBottom = (FrameLayout)view.findViewById(R.id.flHomeBannerBottom);

        /*
        * 设置动画
        * */
        Animation anim = AnimationUtils.loadAnimation(mActivity, R.anim.rotate_circle);
        // The duration set here replaces whatever duration the rotate_circle resource declares, so
        // one full turn of the centre image takes 3000 ms.
        anim.setDuration(3000);
        ivHomeMiddle.startAnimation(anim);
        /*
        * 绑定服务 开始计步
        * */
        //初始化activity服务并绑定
        Intent intent = new Intent(mActivity, BindService.class);
        // BIND_AUTO_CREATE creates the service if needed; startService is then called as well so
        // the service is also started and does not depend on this page staying bound.
        isBind = mActivity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        mActivity.startService(intent);

        //点击领取金币
        ivStepAwardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every click handler in this class begins with this guard, which drops taps that
                // Utils.isFastDoubleClick judges too close together, so a double tap cannot send a
                // claim request twice.
                if(Utils.isFastDoubleClick()){
                    return;
                }

                StatisticsUtils.statClick(mActivity, "zouzou_step_get_btn");

                // When step info has loaded and nothing is claimable (lastStageAwarded is zero or
                // less) the tap does nothing; before the first load stageInfo is null, the guard
                // is skipped and the code goes on to read stageInfo for the stage value.
                if(stageInfo != null){
                    if(stageInfo.getLastStageAwarded() <= 0){
                        return;
                    }
                }

                final JSONObject params = new JSONObject();
                try {
                    params.put("stage", stageInfo.getLastStage());
                }catch (Exception e){
                    StatisticsUtils.doException(mActivity, e);
                }
                // Claims the reward for the last reached stage; on code 200 the response's
                // data.amount goes into the popup, and any other code leaves the page unchanged.
                Api.stepStepAward(params, mActivity, new MyCallBack() {
                    @Override
                    public void callback(JSONObject response) {
                        try {
                            int code = response.getInt("code");
                            if(code == 200){
                                JSONObject obj = response.getJSONObject("data");

                                AwardPopup ap = new AwardPopup(mActivity, obj.getInt("amount"), "/api/step/stepAward.htm");
                                // isMulti=2 is added to the same params object after the claim
                                // request is built and the object is handed to the popup, which
                                // uses it with the stepAward path for its follow-up call;
                                // mcbAfterFan refreshes the balance once that follow-up finishes.
                                params.put("isMulti", 2);
                                ap.setApiParams(params);
                                ap.setMcbAfterFan(new MyCallBack() {
                                    @Override
                                    public void callback(JSONObject response) {
                                        rendBalance();
                                    }
                                });
                                ap.setAdzoneKeyBanner("zouzou_step_get_btn_banner");
                                ap.setAdzoneKeyVideo("zouzou_step_get_btn_video");
                                ap.setStatCode("zouzou_step_get_btn");
                                ap.show();

                                //更新一下stageInfo
                                stageInfo.setLastStageAwarded(-1);
                                loadStepShowStepInfo(); //重新绘制一下步数金额按钮颜色
                                rendBalance();
                            }
                        }catch (JSONException e){
                            StatisticsUtils.doException(mActivity, e);
                        }
                    }
                });
            }
        });

        //金币点击
        stepCoin1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.isFastDoubleClick()){
                    return;
                }
                // The popId sent is the id that renderPopCoin stored for this coin view; it stays
                // 0 until a coin of this type has been rendered.
                getPopCoinAward(stepCoin1Id);
            }
        });
        stepCoin2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.isFastDoubleClick()){
                    return;
                }
                getPopCoinAward(stepCoin2Id);
            }
        });
        stepCoin3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.isFastDoubleClick()){
                    return;
                }
                getPopCoinAward(stepCoin3Id);
            }
        });
        //抽一个小游戏
        stepCoin4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.isFastDoubleClick()){
                    return;
                }
                StatisticsUtils.statClick(mActivity, "zouzou_red_random");
                // Math.random returns a value in [0, 1), so the branches split it roughly 30% /
                // 30% / 20% / 10% / 10% across the five game links; for example 0.75 fails the
                // first two tests and passes the third.
                double random = Math.random();
                if(random <= 0.3){
                    goPage("zoubaobao://moneytree");
                }else if(random <= 0.6){
                    goPage("zoubaobao://scratchcard");
                }else if(random <= 0.8){
                    goPage("zoubaobao://jumpdog");
                }else if(random <= 0.9){
                    goPage("zoubaobao://nineblock");
                }else{
                    goPage("zoubaobao://rotatetable");
                }
            }
        });

        //邀请好友赚金币
        clStepInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.isFastDoubleClick()){
                    return;
                }
                // Utils.ifGoLogin returns false when the user must log in first, and the tap then
                // stops here; the same guard protects the chart page and the ad tiles that open
                // web pages.
                if(!Utils.ifGoLogin(mActivity)){
                    return;
                }
                Utils.goPage(mActivity, Invite.class);
            }
        });

        //动态赚钱入口
        llStepMainHow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.isFastDoubleClick()){
                    return;
                }
                Utils.goPage(mActivity, HowGetMoney.class);
            }
        });
        clStepDong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.isFastDoubleClick()){
                    return;
                }
                //切换到动态页面
                Intent intent = new Intent("com.bc.lmsp.routes.TabActivity.setCurrentItem");
                intent.putExtra("index", 1);
                mActivity.sendBroadcast(intent);
            }
        });
        //折线图
        llStepMainChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.isFastDoubleClick()){
                    return;
                }
                if(!Utils.ifGoLogin(mActivity)){
                    return;
                }
                Utils.goPage(mActivity, StepLineChart.class);
            }
        });
        //签到
        ivStepMainMyAssign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.isFastDoubleClick()){
                    return;
                }
                StatisticsUtils.statClick(mActivity, "zouzou_float_sign");
                //切换到签到页
                Intent intent = new Intent("com.bc.lmsp.routes.TabActivity.setCurrentItem");
                intent.putExtra("index", 2);
                mActivity.sendBroadcast(intent);
            }
        });

        // RESOURCE disk caching keeps the decoded resource on disk, and both animated top icons
        // load through Glide with these options.
        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        Glide.with(mActivity).load(R.drawable.yao).apply(options).into(ivStepTopIcon1);
        Glide.with(mActivity).load(R.drawable.lanqiu).apply(options).into(ivStepTopIcon2);

        return view;
    }

    /**
     * Runs each time the page becomes visible; the order matters in two places:
     * loadStepShowStepInfo must run before the coins and award button can show data, and the
     * red-rain helper is created only after a logged-in user is confirmed.
     */
    @Override
    public void onPageShow() {

        /*
         * 加载步数信息
         * */
        loadStepShowStepInfo();
        /*
        * 获取到底部ad位置信息
        * */
        loadBottomAd();

        rendBalance();
        //红雨
        if(ConfigService.getUser(mActivity) != null){
            // redRainInit makes the helper a one-time setup per fragment, so later visits reuse
            // the same RedRain instance that goPage and the desk-money tile call showStep2 on.
            if(!redRainInit){
                redRain = new RedRain(mActivity);
                redRain.setMsvStepMain(msvStepMain);

                redRain.init();

                redRainInit = true;
            }
        }

        renderSign();

        // loadBannerAd throttles itself, so calling it on every show does not request a new banner
        // each time.
        loadBannerAd();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The service, which goes on counting, lets go of this page's callback.
        if (bindService != null) {
            // Passing null detaches this page's UpdateUiCallBack, so the service no longer posts
            // step counts into a handler that belongs to a destroyed view.
            bindService.registerCallback(null);
        }
        if(isBind && mActivity != null){
            mActivity.unbindService(serviceConnection);
        }
    }


    /**
     * Counts step updates since the last counter-driven report; handleMessage reports when it
     * passes 5, that is on every sixth update, then resets it to 0.
     */
    private int tempStepCounter;

    /**
     * Idle timer restarted on each step update; when it runs out without another update, the
     * latest step count is reported.
     */
    private CountDownTimer taskRecord = null; // 延时上报步数
    /**
     * Idle delay in milliseconds, used both as the total time and as the tick interval, so the
     * timer ticks only at its end.
     */
    private int timeRecord = 5000;


    /**
     * A Handler built without a Looper attaches to the thread that creates the fragment, so step
     * updates posted by the service callback are handled here on that thread, where touching the
     * timer and calling the API is allowed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Walk-through for steady walking: updates 1 to 5 only raise the counter, update 6
                // reports and resets to 0, update 12 reports again; if walking stops after update
                // 8, the timer reports update 8's count 5000 ms later.
                int stepNum = msg.arg1;
                tempStepCounter++;
                if (tempStepCounter > 5) {//第一次进来不上报数值
                    // 上报步数
                    reportStepNum(stepNum);
                    tempStepCounter = 0;
                }

                //延时5s没有走动,重新上报当前步数
                if (taskRecord != null) {
                    taskRecord.cancel();
                }
                taskRecord = new CountDownTimer(timeRecord, timeRecord) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }
                    @Override
                    public void onFinish() {
                        // The anonymous timer captures this message's stepNum, so the idle report
                        // sends the count from the last update received, not a value read later.
                        reportStepNum(stepNum);
                    }
                }.start();
            }
        }
    };

    /*
    * 上报当步数
    * */
    private void reportStepNum(int stepNum){
        // Step reports are skipped entirely for a logged-out user; for a logged-in user the step
        // count is posted and, whatever the response, step info is reloaded so the displayed
        // totals and claimable stage follow the server's view.
        if(ConfigService.getUser(mActivity) == null){
            return;
        }

        JSONObject params = new JSONObject();
        try {
            params.put("step", stepNum);
        }catch (JSONException e){
            StatisticsUtils.doException(mActivity, e);
        }
        Api.stepRecord(params, mActivity, new MyCallBack() {
            @Override
            public void callback(JSONObject response) {
                loadStepShowStepInfo();
            }
        });
    }

    /**
     * Guards the one-time RedRain construction in onPageShow; it is never reset, so a logout and
     * login on the same fragment keep the first instance.
     */
    private boolean redRainInit = false;


    /**
     * Connection used by both bindService and unbindService; it must be the same object in both
     * calls, which is why it is held in a field.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            /*
             * 获取服务对象 给activity的变量进行赋值
             * */
            BindService.LcBinder binder = (BindService.LcBinder) service;
            bindService =  binder.getService();

            // The service calls updateUi with its current step count; the callback does no UI or
            // network work itself and only forwards the count as a what=1 message so handleMessage
            // runs on the handler's thread.
            bindService.registerCallback(new UpdateUiCallBack() {
                @Override
                public void updateUi(int stepNum) {
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.arg1 = stepNum;
                    handler.sendMessage(msg);
                    Log.i("UpdateUi", "当前步数" + stepNum);
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Fetches sign-in info and sets the "signed in N days" label; N is the number of step entries
     * before the one whose setpCode equals doCode, plus one when doStatus is true.
     */
    public void renderSign(){

        Api.signInfo(mActivity, new MyCallBack() {
            @Override
            public void callback(JSONObject object) {
                int doCode = 0;
                boolean doStatus = false;
                JSONArray steps = null;
                int stepCounter = 0;
                try {
                    if(object.getInt("code") == 200){

                        JSONObject data = object.getJSONObject("data");

                        doCode = data.getInt("doCode");
                        doStatus = data.getBoolean("doStatus");
                        steps = data.getJSONArray("steps");
                        // Example: setpCode values 1, 2, 3, 4 with doCode 3 stop the loop after
                        // two entries, giving 2; with doStatus true the label reads 3 days; if no
                        // entry matches, the count is the array length.
                        for(int i=0; i<steps.length(); i++){
                            JSONObject stObj = steps.getJSONObject(i);
                            if(stObj.getInt("setpCode") == doCode){
                                break;
                            }
                            stepCounter++;
                        }

                        if(doStatus){
                            stepCounter++;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The label is set even when the code is not 200 or the JSON fails, in which case
                // it shows 0 days, or the partial count reached before a parse error.
                tvStepmainMyAssignTxt.setText("已签到" + stepCounter + "天");
            }
        });

    }

    /**
     * Loads today's step statistics, stage progress and floating coins, then redraws the step
     * numbers, the award button and the coins; callers rely on it to bring the view back in line
     * after any claim or step report.
     */
    public void loadStepShowStepInfo(){
        if(ConfigService.getUser(mActivity) == null){
            // For a logged-out user the fields fall back to placeholder values and popCoinList is
            // cleared so renderPopCoin hides all four coins; the step number view itself is left
            // as it was.
            popCoinList = null;
            tvStepStageTxt.setText("满1步领取10金币");
            tvStepDistance.setText("0.0");
            tvStepTimeHour.setText("00");
            tvStepTimeMinute.setText("00");
            tvStepCalorie.setText("0.0");
            renderPopCoin();
            return;
        }
        JSONObject params = new JSONObject();

        Api.stepShowStepInfo(params, mActivity, new MyCallBack() {
            @Override
            public void callback(JSONObject response) {
                try {
                    if(response.getInt("code") == 200){
                        JSONObject data = response.getJSONObject("data");
                        // stepInfo, stageInfo and popCoinList are replaced as a set on each
                        // successful response; click handlers read stageInfo and the coin ids
                        // produced from popCoinList, so a tap always uses the latest load.
                        stepInfo = new StepInfo(data.getJSONObject("stepInfo"));
                        stageInfo = new StageInfo(data.getJSONObject("stageInfo"));
                        JSONArray arr = data.getJSONArray("popCoins");
                        popCoinList = new ArrayList<>();
                        for(int i=0; i<arr.length(); i++){
                            popCoinList.add(new PopCoin(arr.getJSONObject(i)));
                        }

                        //绘制到视图上
                        tvStepNum.setText(""+stepInfo.getStepCount());
                        //更改字体
                        Typeface fontFace=Typeface.createFromAsset(mActivity.getAssets(),
                                "fonts/LCDAT-TPhoneTimeDate-1.ttf");
                        tvStepNum.setTypeface(fontFace);
                        tvStepDistance.setText(""+stepInfo.getDistance());
                        // Utils.secondsFmtArr splits the duration in seconds into display strings;
                        // element 0 fills the hour view and element 1 the minute view.
                        String[] time = Utils.secondsFmtArr(stepInfo.getDuration());
                        tvStepTimeHour.setText(time[0]);
                        tvStepTimeMinute.setText(time[1]);
                        tvStepCalorie.setText(""+stepInfo.getKilocalorie());
                        // Builds the prompt "reach N steps to claim M coins" from the next stage's
                        // step threshold and reward.
                        tvStepStageTxt.setText("满"+stageInfo.getNextStage()+"步领取"+stageInfo.getNextStageAward()+"金币");
                        //绘制步数金额领取按钮
                        renderStepAwardBtn();
                        //绘制动画金币
                        renderPopCoin();

                    }
                }catch (JSONException e){
                    StatisticsUtils.doException(mActivity, e);
                }
            }
        });
    }

    /**
     * Server ids of the coins currently shown, written by renderPopCoin for each coin type and
     * sent by the click handlers as popId; a value stays from the previous render if that coin
     * type is absent now, but the view is then hidden.
     */
    private int stepCoin1Id, stepCoin2Id, stepCoin3Id, stepCoin4Id;

    /**
     * Claims one floating coin by its popId; on code 200 it shows the reward popup for the
     * coinAward path with its own ad and stats keys, then reloads step info, which also rebuilds
     * the coin views without the claimed coin if the server no longer lists it.
     */
    private void getPopCoinAward(final int popId){
        StatisticsUtils.statClick(mActivity, "zouzou_step_coin");

        final JSONObject params = new JSONObject();
        try {
            params.put("popId", popId);
        }catch (Exception e){
            StatisticsUtils.doException(mActivity, e);
        }
        Api.stepCoinAward(params, mActivity, new MyCallBack() {
            @Override
            public void callback(JSONObject response) {
                try {
                    if(response.getInt("code") == 200){
                        JSONObject obj = response.getJSONObject("data");
                        AwardPopup ap = new AwardPopup(mActivity, obj.getInt("amount"), "/api/step/coinAward.htm");
                        // As with the step award, isMulti=2 goes into the same params object
                        // (still holding popId) that the popup uses for its follow-up request on
                        // the coinAward path.
                        params.put("isMulti", 2);
                        ap.setApiParams(params);
                        ap.setMcbAfterFan(new MyCallBack() {
                            @Override
                            public void callback(JSONObject response) {
                                rendBalance();
                            }
                        });
                        ap.setAdzoneKeyBanner("zouzou_step_coin_banner");
                        ap.setAdzoneKeyVideo("zouzou_step_coin_video");
                        ap.setStatCode("zouzou_step_coin");
                        ap.show();

                        //更新一下stageInfo
                        stageInfo.setLastStageAwarded(-1);
                        loadStepShowStepInfo(); //重新绘制一下步数金额按钮颜色
                        rendBalance();
                    }
                }catch (JSONException e){
                    StatisticsUtils.doException(mActivity, e);
                }
            }
        });
    }

    //重新绘制一下步数金额按钮颜色
    private void renderStepAwardBtn(){
        // Does nothing until step info has loaded; afterwards a positive lastStageAwarded shows
        // the button in full colour with a pulsing scale animation, and zero or less shows it grey
        // and still.
        if(stageInfo != null){
            if(stageInfo.getLastStageAwarded() > 0){
                ColorMatrix colorMatrix = new ColorMatrix();
                // Saturation 1 leaves colours unchanged and saturation 0 turns the image
                // greyscale, so the same filter type switches between the claimable and disabled
                // looks.
                colorMatrix.setSaturation(1);
                ColorMatrixColorFilter colorMatrixFilter = new ColorMatrixColorFilter(colorMatrix);
                ivStepAwardBtn.setColorFilter(colorMatrixFilter);

                Animation anim = AnimationUtils.loadAnimation(mActivity, R.anim.scale_bigsmall);
                ivStepAwardBtn.startAnimation(anim);
            }else {
                ColorMatrix colorMatrix = new ColorMatrix();
                colorMatrix.setSaturation(0);
                ColorMatrixColorFilter colorMatrixFilter = new ColorMatrixColorFilter(colorMatrix);
                ivStepAwardBtn.setColorFilter(colorMatrixFilter);
                ivStepAwardBtn.clearAnimation();
            }
        }
    }

    //绘制动画金币
    private void renderPopCoin(){
        // Stops every bounce loop and hides all four coins before redrawing, so a coin the server
        // no longer lists disappears and no old animation chain survives into the new layout.
        coinCanAni[0] = false;
        coinCanAni[1] = false;
        coinCanAni[2] = false;
        coinCanAni[3] = false;
        stepCoin1.clearAnimation();
        stepCoin1.setVisibility(View.GONE);
        stepCoin2.clearAnimation();
        stepCoin2.setVisibility(View.GONE);
        stepCoin3.clearAnimation();
        stepCoin3.setVisibility(View.GONE);

        stepCoin4.clearAnimation();
        stepCoin4.setVisibility(View.GONE);

        if(popCoinList != null){
            PopCoin coin;
            for(int i=0; i<popCoinList.size(); i++){
                coin = popCoinList.get(i);
                // Types 1, 2 and 3 each have their own view showing the amount; any other type
                // falls through to the fourth coin, which shows no amount and opens a random game
                // instead of a claim.
                if(coin.getType() == 1){
                    stepCoin1Txt.setText(""+coin.getAmount());
                    stepCoin1.setVisibility(View.VISIBLE);
                    stepCoin1Id = coin.getId();
                    coinCanAni[0] = true;
                    // The durations 1000, 950, 1050 and 1100 ms differ per coin, so the four coins
                    // bob out of step with each other instead of moving together.
                    coinAni1(stepCoin1, 1000, 0);
                }else if(coin.getType() == 2){
                    stepCoin2Txt.setText(""+coin.getAmount());
                    stepCoin2.setVisibility(View.VISIBLE);
                    stepCoin2Id = coin.getId();
                    coinCanAni[1] = true;
                    coinAni1(stepCoin2, 950, 1);
                }else if(coin.getType() == 3){
                    stepCoin3Txt.setText(""+coin.getAmount());
                    stepCoin3.setVisibility(View.VISIBLE);
                    stepCoin3Id = coin.getId();
                    coinCanAni[2] = true;
                    coinAni1(stepCoin3, 1050, 2);
                }else{
                    stepCoin4.setVisibility(View.VISIBLE);
                    stepCoin4Id = coin.getId();
                    coinCanAni[3] = true;
                    coinAni1(stepCoin4, 1100, 3);
                }
            }
        }
    }

    /**
     * First half of a bounce: plays translate_jump for s milliseconds and, when it ends, starts
     * coinAni2 if this coin's flag is still set; together the two methods form an endless loop
     * stopped only by clearing coinCanAni[index].
     */
    private void coinAni1(final View v, final int s, final int index){
        Animation anim = AnimationUtils.loadAnimation(mActivity, R.anim.translate_jump);
        anim.setDuration(s);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The flag is read when the animation ends, not when it starts, so a renderPopCoin
                // that clears the flags mid-animation ends the loop at the next half.
                if(coinCanAni[index]){
                    coinAni2(v, s, index);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        v.startAnimation(anim);
    }
    /**
     * Second half of the bounce: plays translate_jump2 with the same duration and hands control
     * back to coinAni1 under the same flag check.
     */
    private void coinAni2(final View v, final int s, final int index){
        Animation anim = AnimationUtils.loadAnimation(mActivity, R.anim.translate_jump2);
        anim.setDuration(s);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(coinCanAni[index]){
                    coinAni1(v, s, index);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        v.startAnimation(anim);
    }


    /*
    *
    * 底部ad的处理
    * */
    private void loadBottomAd(){

        // Requests all ad slots in one call by a comma-separated list of app keys and then wires
        // each returned slot by its appKey; slots the switch does not match are ignored, and a
        // JSON error stops processing at that slot.
        JSONObject params = new JSONObject();
        try {
            params.put("appKeys", "zouzou_wabaozang,zouzou_jiankangshangjin,walk_hot_banner,zouzou_luckylottery,zouzou_phone_and_red");
        }catch (JSONException e){
            StatisticsUtils.doException(mActivity, e);
        }

        Api.adGetAllAds(params, mActivity, new MyCallBack() {
            @Override
            public void callback(JSONObject response) {
                try {
                    if(response.getInt("code") == 200){

                        JSONArray allAds = response.getJSONArray("data");
                        JSONObject tmpAd;
                        for (int i=0; i<allAds.length(); i++){
                            tmpAd = allAds.getJSONObject(i);

                            String appKey = tmpAd.getString("appKey");

                            switch (appKey){
                                case "zouzou_wabaozang":
                                    final JSONArray adInfoWaBaoZang = tmpAd.getJSONArray("adInfo");
                                    // Each slot shows its view only when adInfo is not empty, and
                                    // only the first ad entry is used for this tile.
                                    if(adInfoWaBaoZang.length() > 0){
                                        ivStepWaBaoZang.setVisibility(View.VISIBLE);

                                        final AdInfo adInfoInner = new AdInfo(adInfoWaBaoZang.getJSONObject(0));
                                        Utils.setImageValue(mActivity, ivStepWaBaoZang, adInfoInner.getImage());

                                        // The touch listener records where the finger went down
                                        // and returns false so the normal click still fires; the
                                        // click handler then reads that position to decide which
                                        // part of the image was tapped.
                                        ivStepWaBaoZang.setOnTouchListener(new View.OnTouchListener() {
                                            @Override
                                            public boolean onTouch(View v, MotionEvent event) {
                                                if(event.getAction() == MotionEvent.ACTION_DOWN){
                                                    tempX = (int)event.getX();
                                                    tempY = (int)event.getY();
                                                }
                                                return false;
                                            }
                                        });
                                        ivStepWaBaoZang.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if(Utils.isFastDoubleClick()){
                                                    return;
                                                }
                                                int widgetW = v.getWidth();
                                                // Only taps in the right third act; for a 300 px
                                                // wide image that means x above 200, with integer
                                                // division rounding the boundary down.
                                                if(tempX > widgetW*2/3){
                                                    // The job reward is requested only after the link
                                                    // page reports back through the callback, and its
                                                    // toast appears only when jobDo gets code 200.
                                                    Utils.goPage(mActivity, adInfoInner.getLink(), new MyCallBack() {
                                                        @Override
                                                        public void callback(JSONObject response) {
                                                            jobDo(26, new MyCallBack() {
                                                                @Override
                                                                public void callback(JSONObject response) {
                                                                    TToast.show(mActivity, "挖宝藏获得688金币");
                                                                }
                                                            });
                                                        }
                                                    });
                                                }
                                            }
                                        });
                                    }
                                    break;
                                case "zouzou_jiankangshangjin":
                                    final JSONArray adInfoJianK = tmpAd.getJSONArray("adInfo");//健康赏金
                                    if(adInfoJianK.length() > 0){
                                        ivStepJianKang.setVisibility(View.VISIBLE);

                                        final AdInfo adInfoInner = new AdInfo(adInfoJianK.getJSONObject(0));
                                        Utils.setImageValue(mActivity, ivStepJianKang, adInfoInner.getImage());

                                        ivStepJianKang.setOnTouchListener(new View.OnTouchListener() {
                                            @Override
                                            public boolean onTouch(View v, MotionEvent event) {
                                                if(event.getAction() == MotionEvent.ACTION_DOWN){
                                                    // tempX and tempY are shared with the other tappable
                                                    // image, so they always hold the most recent
                                                    // touch-down on either view, which is the one just
                                                    // clicked.
                                                    tempX = (int)event.getX();
                                                    tempY = (int)event.getY();
                                                }
                                                return false;
                                            }
                                        });
                                        ivStepJianKang.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if(Utils.isFastDoubleClick()){
                                                    return;
                                                }
                                                int widgetW = v.getWidth();
                                                int widgetH = v.getHeight();
                                                if(tempX > widgetW*2/3){
                                                    Utils.goPage(mActivity, adInfoInner.getLink(), new MyCallBack() {
                                                        @Override
                                                        public void callback(JSONObject response) {
                                                            // The image is split into thirds by height: for a 90
                                                            // px tall view, y below 30 gives job 23, y above 60
                                                            // gives job 24 and anything between gives job 25.
                                                            if(tempY < widgetH/3){
                                                                //喝水
                                                                jobDo(23, new MyCallBack() {
                                                                    @Override
                                                                    public void callback(JSONObject response) {
                                                                        TToast.show(mActivity, "喝水获得288金币");
                                                                    }
                                                                });
                                                            }else if(tempY > widgetH*2/3){
                                                                //护眼
                                                                jobDo(24, new MyCallBack() {
                                                                    @Override
                                                                    public void callback(JSONObject response) {
                                                                        TToast.show(mActivity, "放松眼睛获得388金币");
                                                                    }
                                                                });
                                                            }else{
                                                                jobDo(25, new MyCallBack() {
                                                                    @Override
                                                                    public void callback(JSONObject response) {
                                                                        TToast.show(mActivity, "站一站获得166金币");
                                                                    }
                                                                });
                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                        });
                                    }
                                    break;
                                case "walk_play_banner":
                                    final JSONArray adInfoWalkPlayBanner = tmpAd.getJSONArray("adInfo");
                                    if(adInfoWalkPlayBanner.length() > 0){
                                        llStepAd1LeftWrap.setVisibility(View.VISIBLE);
                                        llStepAd1.setVisibility(View.VISIBLE);

                                        // The left and right tiles are read from entries 0 and 1
                                        // of adInfo.
                                        final AdInfo adInfoLeft = new AdInfo(adInfoWalkPlayBanner.getJSONObject(0));
                                        final AdInfo adInfoRight = new AdInfo(adInfoWalkPlayBanner.getJSONObject(1));
                                        Utils.setImageValue(mActivity, ivStepAd1Left, adInfoLeft.getImage());
                                        ivStepAd1Left.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if(Utils.isFastDoubleClick()){
                                                    return;
                                                }
                                                goPage(adInfoLeft.getLink());
                                            }
                                        });

                                        Utils.setImageValue(mActivity, ivStepAd1Right, adInfoRight.getImage());
                                        ivStepAd1Right.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if(Utils.isFastDoubleClick()){
                                                    return;
                                                }
                                                goPage(adInfoRight.getLink());
                                            }
                                        });
                                    }
                                    break;
                                case "walk_play_banner_top":
                                    final JSONArray adInfoWalkPlayBannerTop = tmpAd.getJSONArray("adInfo");
                                    if(adInfoWalkPlayBannerTop.length() > 0){
                                        llStepAd2.setVisibility(View.VISIBLE);

                                        // Every entry is checked by adId: 14 fills the desk-money
                                        // tile, 15 the nine-grid tile and 24 the wheel banner;
                                        // entries with other ids are skipped, and a tile stays
                                        // hidden when no entry has its id.
                                        for(int i2 = 0; i2<adInfoWalkPlayBannerTop.length(); i2++){
                                            final AdInfo adInfoInner = new AdInfo(adInfoWalkPlayBannerTop.getJSONObject(i2));

                                            if(adInfoInner.getAdId() ==14){
                                                //桌面赚钱
                                                ivStepAd1Table.setVisibility(View.VISIBLE);
                                                Utils.setImageValue(mActivity, ivStepAd1Table, adInfoInner.getImage());
                                                ivStepAd1Table.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        if(Utils.isFastDoubleClick()){
                                                            return;
                                                        }
                                                        if(!Utils.ifGoLogin(mActivity)){
                                                            return;
                                                        }
                                                        // The desk tile has three outcomes: a link starting
                                                        // with "custom" triggers the red-rain second step,
                                                        // any other non-empty link goes through goPage, and
                                                        // an empty link opens the wheel web page hosted by
                                                        // RotateTable.
                                                        if(!Utils.isEmpty(adInfoInner.getLink())){
                                                            if(adInfoInner.getLink().startsWith("custom")){
                                                                if(redRain != null){
                                                                    redRain.showStep2();
                                                                }
                                                            }else{
                                                                goPage(adInfoInner.getLink());
                                                            }

                                                        }else{
                                                            //rotatetable
                                                            Utils.openWebPage(mActivity, "http://h5.walkapp.example/page/RotateTable2?jobId=22", RotateTable.class);
                                                        }
                                                    }
                                                });
                                            }else if(adInfoInner.getAdId() == 15){
                                                //九宫格
                                                ivStepAd1Red.setVisibility(View.VISIBLE);
                                                Utils.setImageValue(mActivity, ivStepAd1Red, adInfoInner.getImage());
                                                ivStepAd1Red.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        if(Utils.isFastDoubleClick()){
                                                            return;
                                                        }
                                                        if(!Utils.ifGoLogin(mActivity)){
                                                            return;
                                                        }
                                                        Utils.openWebPage(mActivity, "http://h5.walkapp.example/page/NineBlock", NineBlock.class);
                                                    }
                                                });
                                            }else if(adInfoInner.getAdId() == 24){
                                                //转盘
                                                ivStepAd1TableBanner.setVisibility(View.VISIBLE);
                                                Utils.setImageValue(mActivity, ivStepAd1TableBanner, adInfoInner.getImage());
                                                ivStepAd1TableBanner.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        if(Utils.isFastDoubleClick()){
                                                            return;
                                                        }
                                                        if(!Utils.ifGoLogin(mActivity)){
                                                            return;
                                                        }
                                                        Utils.openWebPage(mActivity, "http://h5.walkapp.example/page/RotateTable2?jobId=22", RotateTable.class);
                                                    }
                                                });
                                            }

                                        }

                                    }
                                    break;
                                case "walk_hot_lunbo_banner":
                                    final JSONArray adInfoWalkHotLunbo = tmpAd.getJSONArray("adInfo");
                                    if(adInfoWalkHotLunbo.length() > 0){
                                        // adInfoList and images are filled in the same order, so
                                        // the banner position passed to the click listener indexes
                                        // the ad whose image was shown.
                                        final List<AdInfo> adInfoList = new ArrayList<>();
                                        final List<String> images = new ArrayList<>();

                                        for (int j = 0; j<adInfoWalkHotLunbo.length(); j++){
                                            adInfoList.add(new AdInfo(adInfoWalkHotLunbo.getJSONObject(j)));
                                            images.add(adInfoList.get(j).getImage());
                                        }

                                        // The banner library hands each path back to this loader,
                                        // which loads it through Glide as a string URL.
                                        ivStepAd2Img.setImageLoader(new ImageLoader() {
                                            @Override
                                            public void displayImage(Context context, Object path, ImageView imageView) {
                                                Glide.with(context).load((String)path).into(imageView);
                                            }
                                        });
                                        //设置图片集合
                                        ivStepAd2Img.setImages(images);
                                        // 轮播点击事件
                                        ivStepAd2Img.setOnBannerListener(new OnBannerListener() {
                                            @Override
                                            public void OnBannerClick(int position) {
                                                goPage(adInfoList.get(position).getLink());
                                            }
                                        });
                                        // Each banner slide stays 5000 ms; start is called after
                                        // images, loader and listener are set.
                                        ivStepAd2Img.setDelayTime(5000);

                                        ivStepAd2Img.start();


                                        llStepAd2.setVisibility(View.VISIBLE);
                                        ivStepAd2Img.setVisibility(View.VISIBLE);
                                    }
                                    break;
                                case "walk_hot_banner":
                                    final JSONArray adInfoWalkHotInfo = tmpAd.getJSONArray("adInfo");
                                    // This slot needs at least two entries because both the left
                                    // and right tiles are filled from entries 0 and 1.
                                    if(adInfoWalkHotInfo.length() > 1){
                                        llStepLucky.setVisibility(View.VISIBLE);
                                        llStepAd2Bo.setVisibility(View.VISIBLE);

                                        final AdInfo adInfoLeft = new AdInfo(adInfoWalkHotInfo.getJSONObject(0));
                                        final AdInfo adInfoRight = new AdInfo(adInfoWalkHotInfo.getJSONObject(1));
                                        Utils.setImageValue(mActivity, ivStepAd2Left, adInfoLeft.getImage());
                                        ivStepAd2Left.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if(Utils.isFastDoubleClick()){
                                                    return;
                                                }

                                                StatisticsUtils.statClick(mActivity, "zouzou_luckygift_left");
                                                goPage(adInfoLeft.getLink());
                                            }
                                        });

                                        Utils.setImageValue(mActivity, ivStepAd2Right, adInfoRight.getImage());
                                        ivStepAd2Right.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if(Utils.isFastDoubleClick()){
                                                    return;
                                                }

                                                StatisticsUtils.statClick(mActivity, "zouzou_luckygift_right");
                                                goPage(adInfoRight.getLink());
                                            }
                                        });
                                    }
                                    break;
                                case "zouzou_luckylottery":
                                    final JSONArray adInfoZouzouLuckyLottery = tmpAd.getJSONArray("adInfo");
                                    if(adInfoZouzouLuckyLottery.length() > 0){
                                        ivStepLuckyLottery.setVisibility(View.VISIBLE);

                                        final AdInfo adInfoInner = new AdInfo(adInfoZouzouLuckyLottery.getJSONObject(0));
                                        Utils.setImageValue(mActivity, ivStepLuckyLottery, adInfoInner.getImage());

                                        ivStepLuckyLottery.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if(Utils.isFastDoubleClick()){
                                                    return;
                                                }
                                                StatisticsUtils.statClick(mActivity, "zouzou_luckylottery");

                                                goPage(adInfoInner.getLink());
                                            }
                                        });
                                    }
                                    break;
                                case "zouzou_plancoin_left":
                                    final JSONArray adInfoZouzouPlanCoinLeft = tmpAd.getJSONArray("adInfo");
                                    // The three-image block is shown only when exactly three
                                    // entries arrive; adIds 19, 20 and 21 pick the target image,
                                    // and an entry with another id leaves its image untouched.
                                    if(adInfoZouzouPlanCoinLeft.length() == 3){

                                        llStepAd1.setVisibility(View.VISIBLE);
                                        flStepAd1New.setVisibility(View.VISIBLE);

                                        for(int j=0; j<adInfoZouzouPlanCoinLeft.length(); j++){
                                            final AdInfo adInfoInner = new AdInfo(adInfoZouzouPlanCoinLeft.getJSONObject(j));
                                            ImageView targetImg = null;
                                            if(adInfoInner.getAdId() == 19){
                                                targetImg = ivStepAd1Shane;
                                            }else if(adInfoInner.getAdId() == 20){
                                                targetImg = ivStepAd1Dong;
                                            }else if(adInfoInner.getAdId() == 21){
                                                targetImg = ivStepAd1Zhuan;
                                            }

                                            if(targetImg != null){

                                                Utils.setImageValue(mActivity, targetImg, adInfoInner.getImage());

                                                targetImg.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        if(Utils.isFastDoubleClick()){
                                                            return;
                                                        }
                                                        goPage(adInfoInner.getLink());
                                                    }
                                                });
                                            }
                                        }
                                    }
                                    break;
                                case "zouzou_phone_and_red":
                                    final JSONArray adLeftPhoneRed = tmpAd.getJSONArray("adInfo");
                                    // Like the lucky-gift row, this row needs at least two
                                    // entries, and each side sends its own click statistic before
                                    // navigating.
                                    if(adLeftPhoneRed.length() > 1){
                                        llStepPhoneRed.setVisibility(View.VISIBLE);

                                        final AdInfo adInfoLeft = new AdInfo(adLeftPhoneRed.getJSONObject(0));
                                        final AdInfo adInfoRight = new AdInfo(adLeftPhoneRed.getJSONObject(1));
                                        Utils.setImageValue(mActivity, ivStepPhoneRedLeft, adInfoLeft.getImage());
                                        ivStepPhoneRedLeft.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if(Utils.isFastDoubleClick()){
                                                    return;
                                                }

                                                StatisticsUtils.statClick(mActivity, "zouzou_phone_and_red_left");
                                                goPage(adInfoLeft.getLink());
                                            }
                                        });
                                        Utils.setImageValue(mActivity, ivStepPhoneRedRight, adInfoRight.getImage());
                                        ivStepPhoneRedRight.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if(Utils.isFastDoubleClick()){
                                                    return;
                                                }

                                                StatisticsUtils.statClick(mActivity, "zouzou_phone_and_red_right");
                                                goPage(adInfoRight.getLink());
                                            }
                                        });
                                    }
                                    break;
                            }
                        }
                    }
                }catch (JSONException e){
                    StatisticsUtils.doException(mActivity, e);
                }
            }
        });
    }

    /**
     * Touch-down position in view coordinates, written by the tile touch listeners and read by
     * their click handlers to pick a tap zone.
     */
    private int tempX, tempY;
    /*
    * 跳转支持自定义链接
    * */
    void goPage(String url){
        // One link value is handled inside the app by the red-rain helper, and nothing happens for
        // it while that helper has not been created; every other link goes to Utils.goPage.
        if(url.equals("zoubaobao://redrain")){
            if(redRain != null){
                redRain.showStep2();
            }
        }else{
            Utils.goPage(mActivity, url);
        }
    }

    /**
     * Calls the job-completion API for jobId and runs mcb only on code 200; any other code shows
     * the server error, and a JSON error is only printed.
     */
    void jobDo(int jobId, final MyCallBack mcb){
        JSONObject params = new JSONObject();
        try {
            params.put("jobId", jobId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Api.jobDo(params, mActivity, new MyCallBack() {
            @Override
            public void callback(JSONObject response) {
                try {
                    if(response.getInt("code") == 200){
                        mcb.callback(response);
                    }else{
                        Utils.showError(mActivity, response);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows the withdraw entry only when the user is logged in, the withdraw switch allows it and
     * the account has a positive jbBalance; every other path hides it.
     */
    private void rendBalance(){
        if(ConfigService.getUser(mActivity) == null){
            llStepMainTiXian.setVisibility(View.GONE);
            return;
        }

        loadSwitch(new MyCallBackObj() {
            @Override
            public void callback(Object obj) {
                // loadSwitch passes a non-null value only when the switch is off, so any non-null
                // object here means hide the entry and skip the account request.
                if(obj != null){
                    llStepMainTiXian.setVisibility(View.GONE);
                    return;
                }

                Api.accountInfo(mActivity, new MyCallBack() {
                    @Override
                    public void callback(final JSONObject response) {
                        if(Utils.isHttpOk(response)){
                            //余额
                            UserAccountDto accountDto = new UserAccountDto(response);
                            // The entry appears only for a positive jbBalance, while the text
                            // shows the formatted cash balance; the click listener is set again on
                            // each successful load.
                            if(accountDto.getJbBalance() > 0){
                                tvStepMainTiXian.setText(Utils.moneyFmt(accountDto.getCashBalance()));
                                llStepMainTiXian.setVisibility(View.VISIBLE);
                                //点击去提现
                                llStepMainTiXian.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if(Utils.isFastDoubleClick()){
                                            return;
                                        }
                                        Utils.goWithdraw(mActivity);
                                    }
                                });
                            }else{
                                llStepMainTiXian.setVisibility(View.GONE);
                            }
                        }else {
                            llStepMainTiXian.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });

    }

    /**
     * Looks up the withdraw switch and reports through mcb: switch value 2 yields false, while any
     * other value, a non-200 code or a JSON error yields null.
     */
    void loadSwitch(final MyCallBackObj mcb){
        JSONObject params = new JSONObject();
        try {
            params.put("switch", "switch_withdraw");
        }catch (JSONException e){
            StatisticsUtils.doException(mActivity, e);
        }
        Api.searchPackageSwitch(params, mActivity, new MyCallBack() {
            @Override
            public void callback(JSONObject response) {
                try {
                    if(response.getInt("code") == 200){
                        // getInt requires data to be a number; a missing or non-numeric value
                        // throws and is handled by the catch, which still calls back with null.
                        Integer switchVal = response.getInt("data");
                        if(switchVal == 2){
                            mcb.callback(false);
                            return;
                        }
                    }
                    mcb.callback(null);
                }catch (JSONException e){
                    StatisticsUtils.doException(mActivity, e);
                    mcb.callback(null);
                }
            }
        });
    }

    /**
     * Time in ms of the last banner request; 0 means none has been made yet.
     */
    private long freshTime = 0;


    /**
     * Refreshes the bottom banner at most every five minutes (300000 ms): a call within that
     * window of the last request returns at once, and later calls request a new ad for the
     * bottom-banner zone.
     */
    private void loadBannerAd(){
        long now = (new Date()).getTime();
        // Example: a request stamped at minute 0 makes a call at minute 3 return here, and a call
        // at minute 6 passes both checks and fetches again.
        if(freshTime > 0 && now - freshTime < 5*60*1000){
            return;
        }
        // After the first check, this condition holds only while no request has been stamped;
        // then, if an ad is already cached, it is rendered into the banner frame without a new
        // request.
        if(freshTime <= 0 || now - freshTime < 5*60*1000){
            if(adInfoBanner != null){
                AdUtils.loadBannerAd(new AdParam(mActivity, adInfoBanner, flHomeBannerBottom, null));
                return;
            }
        }
        // The timestamp is set before the request is sent, so the five-minute window counts from
        // the request and not from a successful load.
        freshTime = now;

        final AdParam adParam = new AdParam(mActivity, null, flHomeBannerBottom, "zouzou_bottom_banner");
        // The loader reports the ad it chose through this callback, and the cast assumes an
        // AdInfo; keeping it in adInfoBanner lets a later call redraw that ad.
        adParam.setMcbObj(new MyCallBackObj() {
            @Override
            public void callback(Object object) {
                adInfoBanner = (AdInfo)object;
            }
        });
        AdUtils.loadBannerAd(adParam);
    }
}
