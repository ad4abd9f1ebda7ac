/*
 * Fragment for the task page, combining the coin balance, a seven-cell sign-in strip, the daily
 * task list and top ad images. onCreateView binds the views and the list adapter, and
 * pull-to-refresh reruns onPageShow. onPageShow reloads balance, daily tasks and ads, and reloads
 * sign info once the strip has been shown. The strip is first drawn from setUserVisibleHint, at
 * once if the page is initialised or after a two-second timer otherwise. renderSign also posts
 * today's sign-in when it is missing and then redraws. renderDaily waits for a switch answer that
 * decides whether task 9 is listed.
 */
package com.bc.lmsp.routes.task;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bc.lmsp.R;
import com.bc.lmsp.common.MyCallBack;
import com.bc.lmsp.common.MyCallBackObj;
import com.bc.lmsp.common.PageFragment;
import com.bc.lmsp.components.AwardPopup;
import com.bc.lmsp.model.AdInfo;
import com.bc.lmsp.model.TaskModel;
import com.bc.lmsp.model.UserAccountDto;
import com.bc.lmsp.model.UserDto;
import com.bc.lmsp.services.Api;
import com.bc.lmsp.services.ConfigService;
import com.bc.lmsp.utils.AdUtils;
import com.bc.lmsp.utils.StatisticsUtils;
import com.bc.lmsp.utils.Utils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Task extends PageFragment {

    /**
     * Set only on the immediate branch of setUserVisibleHint; until then onPageShow leaves the
     * sign strip alone.
     */
    private boolean isSignInit = false;

    /**
     * Host activity captured in onCreateView. Every request, inflater, broadcast and popup below
     * goes through it.
     */
    private Activity mActivity;

    private View view;

    private TextView tvTaskJbNum, tvTaskJbMoney, tvSignHasNum, tvSignTomorrow;

    private LinearLayout llSignCoinWrap;
    private LinearLayout llSignWrap;

    private TaskAdapter taskDailyAdapter;
    /**
     * The adapter holds this same list object, so renderDaily clears and refills it in place and
     * then notifies the adapter.
     */
    private List<TaskModel> taskDailyList = new ArrayList<>();

    /**
     * Re-read in onPageShow and checked by renderDaily's reminder logic. While it is null, the
     * calendar reminder is never switched on.
     */
    private UserDto user;

    private ListView taskDailyListView;

    private LinearLayout llTaskTopAdWrap;
    ImageView ivTaskTopAdZhuan, ivTaskTopAdRed, ivTaskAdzoneTopRight;

    /**
     * Given to the adapter. After an award it reloads the balance and the daily list, so coins and
     * task states update together.
     */
    private MyCallBack mcbAfterAward = new MyCallBack() {
        @Override
        public void callback(JSONObject response) {
            rendBalance();
            renderDaily();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        view = inflater.inflate(R.layout.activity_task2, container, false);

        llSignCoinWrap = (LinearLayout) view.findViewById(R.id.llSignCoinWrap);
        llSignWrap = (LinearLayout) view.findViewById(R.id.llSignWrap);
        tvTaskJbNum = (TextView) view.findViewById(R.id.tvTaskJbNum);
        tvTaskJbMoney = (TextView) view.findViewById(R.id.tvTaskJbMoney);
        tvSignHasNum = (TextView) view.findViewById(R.id.tvSignHasNum);
        taskDailyListView = (ListView) view.findViewById(R.id.lvTaskDaily);
        tvSignTomorrow = (TextView) view.findViewById(R.id.tvSignTomorrow);
        llTaskTopAdWrap = (LinearLayout) view.findViewById(R.id.llTaskTopAdWrap);
        ivTaskTopAdZhuan = (ImageView) view.findViewById(R.id.ivTaskTopAdZhuan);
        ivTaskTopAdRed = (ImageView) view.findViewById(R.id.ivTaskTopAdRed);
        ivTaskAdzoneTopRight = (ImageView) view.findViewById(R.id.ivTaskAdzoneTopRight);

        taskDailyAdapter = new TaskAdapter(mActivity, mActivity.getLayoutInflater(), taskDailyList);
        taskDailyAdapter.setMcbAfterAward(mcbAfterAward);
        taskDailyListView.setAdapter(taskDailyAdapter);
        SmartRefreshLayout refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                onPageShow();
                // finishRefresh(1000) closes the refresh header after a fixed one-second delay,
                // not when the requests started by onPageShow return.
                refreshlayout.finishRefresh(1000);
            }
        });
        AdUtils.videoAdCacheOneWithAdzoneId(mActivity, "achieve_get_banner");
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the becoming-visible case acts. When isHasInit is false, the strip is drawn after a
        // single two-second timer, and that path leaves isSignInit false.
        if (getUserVisibleHint()) {
            if (isHasInit()) {
                renderSign();
                isSignInit = true;
            } else {
                CountDownTimer timer = new CountDownTimer(2000, 2000) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        renderSign();
                    }
                };
                timer.start();
            }
        }
    }


    @Override
    public void onPageShow() {

        // Re-read on every show so renderDaily's visitor checks follow the current login.
        user = ConfigService.getUser(mActivity);
        // 获取用户金币余额
        rendBalance();
        // 渲染日常任务
        renderDaily();

        //签到
        if (isSignInit) {
            renderSign();
        }

        // top ad
        loadTopAd();
    }

    /**
     * Only a real login triggers the account request, which asks for todayJb among the totals.
     * Anyone else sees 0 coins and no money estimate.
     */
    private void rendBalance() {
        if (Utils.isRealLogin(mActivity)) {
            JSONObject postData = new JSONObject();
            try {
                postData.put("totalFields", "todayJb");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Api.accountInfo(postData, mActivity, new MyCallBack() {
                @Override
                public void callback(JSONObject response) {
                    // Fields change only on an OK response; otherwise the previous values stay on
                    // screen.
                    if (Utils.isHttpOk(response)) {
                        UserAccountDto userAccountDto = new UserAccountDto(response);
                        tvTaskJbNum.setText(Utils.numberFmt(userAccountDto.getJbBalance()));
                        // The money estimate appears only when it is positive, as ≈ followed by
                        // the formatted amount and 元. Zero or less clears it.
                        if (userAccountDto.getConversionAmount() > 0) {
                            tvTaskJbMoney.setText("≈" + Utils.moneyFmt(userAccountDto.getConversionAmount()) + "元");
                        } else {
                            tvTaskJbMoney.setText("");
                        }
                    }
                }
            });
        } else {
            tvTaskJbNum.setText("0");
            tvTaskJbMoney.setText("");
        }
    }

    /**
     * Keeps renderSign from starting a second signInfo request while one is pending. It is reset
     * first thing in the response callback, so the renderSign call made after a sign-up is not
     * dropped.
     */
    private boolean doingSign = false;

    public void renderSign() {

        if (doingSign) {
            return;
        }
        doingSign = true;

        Api.signInfo(mActivity, new MyCallBack() {
            @Override
            public void callback(JSONObject response) {
                doingSign = false;

                JSONArray steps = null;
                int startIdx = 0;
                // Defaults used when the code is not 200 or parsing stops early. They draw seven
                // blank cells labelled 1天 to 7天, and the first is grayed because doCode stays 1.
                int showStepNums = 7;

                int doCode = 1;
                boolean doStatus = false;
                //明日可领金额以及已签到天数
                int tomorrowAmount = 0;
                int hasSignNum = 0;

                int canDouble = 0;
                int doubleAmount = 0;

                try {
                    if (response.getInt("code") == 200) {
                        JSONObject data = response.getJSONObject("data");
                        steps = data.getJSONArray("steps");
                        showStepNums = steps.length();

                        // Zero-based index of the current day: a server doCode of 3 becomes index
                        // 2.
                        doCode = data.getInt("doCode") - 1;
                        doStatus = false;

                        // getInt on addAmount expects the field on every step; a missing one
                        // throws and leaves the remaining fields at their defaults. tomorrowAmount
                        // is amount plus addAmount of the step after today, so doCode 2 takes step
                        // 3.
                        for (int i = 0; i < showStepNums; i++) {
                            JSONObject step = steps.getJSONObject(i);
                            int amount = step.getInt("amount");
                            int addAmount = step.getInt("addAmount");
                            if (i == doCode + 1) {
                                tomorrowAmount += step.getInt("amount");
                                tomorrowAmount += step.getInt("addAmount");
                            }
                        }
                        //已到最后一天，明日从第一天重新开始
                        if (doCode == showStepNums - 1) {
                            // When today is the last step, no later index matched in the loop, so
                            // tomorrow's reward wraps to step 0.
                            JSONObject firstStep = steps.getJSONObject(0);
                            tomorrowAmount += firstStep.getInt("amount");
                            tomorrowAmount += firstStep.getInt("addAmount");


                        }

                        doStatus = data.getBoolean("doStatus");

                        // Today counts only if already signed: index 2 gives 3 when doStatus is
                        // true and 2 otherwise.
                        hasSignNum = doStatus ? doCode + 1 : doCode;
                        // The window start keeps today as the third visible cell where possible,
                        // then is clamped so the seven cells end at the last step. With 10 steps,
                        // doCode 8 gives 6, which is clamped to 3, so steps 3 to 9 are shown.
                        startIdx = doCode - 2 < 0 ? 0 : doCode - 2;
                        startIdx = startIdx > showStepNums - 7 ? showStepNums - 7 : startIdx;

                        // Both fields are optional. A canDouble of 2 switches today's signed cell
                        // into the doubling state below.
                        if (data.has("multipleStatus")) {
                            canDouble = data.getInt("multipleStatus");
                        }
                        if (data.has("multipleAmount")) {
                            doubleAmount = data.getInt("multipleAmount");
                        }


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                // Shown even when parsing failed, in which case both read 0.
                tvSignHasNum.setText("" + hasSignNum);
                tvSignTomorrow.setText("" + tomorrowAmount);

                LinearLayout.LayoutParams signFragmentParams;
                // Cleared first because renderSign runs on every show and again after sign-up;
                // otherwise cells would pile up.
                llSignCoinWrap.removeAllViews();

                // Always seven cells, indexes startIdx to startIdx plus 6, whatever the step
                // count.
                for (int i = startIdx; i < startIdx + 7; ++i) {
                    View signFragment = mActivity.getLayoutInflater().inflate(R.layout.fragment_sign, null, false);
                    TextView tvSignCoinDown = (TextView) signFragment.findViewById(R.id.tvSignCoinDown);
                    TextView tvSignCoinUpTxt = (TextView) signFragment.findViewById(R.id.tvSignCoinUpTxt);
                    final TextView tvFragmentSignAddAmount = (TextView) signFragment.findViewById(R.id.tvFragmentSignAddAmount);
                    final LinearLayout llSignCoinUp = (LinearLayout) signFragment.findViewById(R.id.llSignCoinUp);

                    //某天的图标
                    if (steps != null) {
                        // A JSONException here only leaves this one cell without amounts; the loop
                        // moves on to the next cell.
                        try {
                            JSONObject step = steps.getJSONObject(i);
                            tvSignCoinUpTxt.setText(step.getString("amount"));
                            if (step.has("addAmount") && step.getInt("addAmount") > 0) {
                                tvFragmentSignAddAmount.setText("+" + step.getString("addAmount"));
                            } else {
                                tvFragmentSignAddAmount.setVisibility(View.GONE);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    //签到按钮状态处理
                    if (doCode == i && doStatus) {
                        // In the doubling state, the signed cell pulses and hides its amount.
                        // Tapping it opens an AwardPopup on the multiple endpoint with amount 0.
                        if (canDouble == 2) {
                            tvSignCoinDown.setText("可翻倍");
                            tvSignCoinDown.setTextColor(Color.parseColor("#fe5a48"));
                            llSignCoinUp.setBackgroundResource(R.drawable.kefanbei);
                            tvSignCoinUpTxt.setVisibility(View.GONE);

                            Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.scale_bigsmall);
                            llSignCoinUp.startAnimation(animation);
                            llSignCoinUp.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AwardPopup awardPopup = new AwardPopup(mActivity, 0L, "/api/sign/award/multiple.htm");
                                    awardPopup.setInitHide(true);
                                    awardPopup.show();
                                }
                            });
                        } else {
                            tvSignCoinDown.setText("今日已签");
                        }
                    } else {
                        tvSignCoinDown.setText((i + 1) + "天");
                    }

                    //签到后状态 是否置灰
                    if (i < doCode || (i == doCode && doStatus && canDouble != 2)) {
                        llSignCoinUp.setBackgroundResource(R.drawable.coinbg_gray);
                        tvSignCoinDown.setTextColor(Color.parseColor("#dce7e4"));
                        tvSignCoinUpTxt.setTextColor(Color.parseColor("#ffffff"));

                        tvFragmentSignAddAmount.setBackgroundResource(R.drawable.gray_bg_top_right);
                    }

                    // Width 0 with weight 1 gives the seven cells equal shares of the strip.
                    signFragmentParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                    llSignCoinWrap.addView(signFragment, signFragmentParams);
                }

                // Copied into a final local so the anonymous callback below can read it.
                final int hasSignedFinal = hasSignNum;
                // Sign-up is requested whenever doStatus is false after parsing; the user does not
                // need to tap anything.
                if (doStatus == false) {
                    Api.signUp(mActivity, new MyCallBack() {
                        @Override
                        public void callback(JSONObject response) {
                            try {
                                rendBalance();
                                JSONObject data = response.getJSONObject("data");
                                // hasSignedFinal counted only the days before today, because
                                // doStatus was false, so adding 1 includes today's sign-in.
                                AwardPopup awardPopup = new AwardPopup(mActivity, data.getLong("amount"), "/api/sign/award/multiple.htm", "已连续签到" + (hasSignedFinal + 1) + "天 获得");
                                // An amountMultiple of zero or less hides the popup's multiply
                                // option.
                                if (data.getInt("amountMultiple") <= 0) {
                                    awardPopup.setShowMulti(false);
                                }
                                awardPopup.setShowDesc2(true);
                                awardPopup.setAdzoneKeyBanner("sign_in_banner");
                                awardPopup.setAdzoneKeyVideo("sign_in_video");
                                awardPopup.setStatCode("sign_in");
                                awardPopup.show();

                                // Redraws the strip from fresh sign info. doingSign was already
                                // reset, so this request goes through.
                                renderSign();

                                StatisticsUtils.statShow(mActivity, "sign_in");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                // The tap handler is attached only when steps were parsed. A rapid repeat tap, or
                // a tap that needs a login first, is ignored; otherwise the tap opens the full
                // Sign grid.
                if (steps != null) {
                    llSignWrap.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (Utils.isFastDoubleClick()) {
                                return;
                            }

                            //未登录需要登录
                            if (!Utils.ifGoLogin(mActivity)) {
                                return;
                            }

                            Intent intent = new Intent();
                            intent.setClass(mActivity, Sign.class);
                            mActivity.startActivity(intent);
                        }
                    });
                }
            }
        });
    }

    /**
     * Asks loadSwitch first and only then requests the daily list, so the switch answer is known
     * while rows are built.
     */
    public void renderDaily() {
        //查询包马甲开关


        loadSwitch(new MyCallBackObj() {
            @Override
            public void callback(Object switchResult) {
                Api.dailyList(new JSONObject(), mActivity, new MyCallBack() {
                    @Override
                    public void callback(JSONObject response) {
                        try {
                            // On a non-200 answer the old list stays in place and an error is
                            // shown instead.
                            if (response.getInt("code") == 200) {
                                taskDailyList.clear();
                                JSONArray data = response.getJSONArray("data");
                                int finishCount = 0;
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject taskItem = data.getJSONObject(i);
                                    JSONObject userJob = taskItem.getJSONObject("userJob");
                                    TaskModel taskModel = new TaskModel(taskItem);

                                    // Task 9 is hidden when the switch value is 2, and left out of
                                    // the badge below.
                                    if (taskModel.getId() == 9 && switchResult != null) {
                                        continue;
                                    }


                                    // applyStatus 2 counts as finished, both for the badge total
                                    // and for the reminder check below.
                                    if (taskModel.getApplyStatus() == 2) {
                                        finishCount++;
                                    }
                                    taskDailyList.add(taskModel);

                                    // The reminder row is already added. The checks below only
                                    // decide whether to switch the reminder on. That needs a row
                                    // with status other than 2 or 8, a non-null user whose type is
                                    // not 2, and both calendar permissions.
                                    if ("remindSign".equals(taskModel.getAppKey())) {
                                        //已完成
                                        if (taskModel.getApplyStatus() == 2) {
                                            continue;
                                        }
                                        //已关注
                                        if (taskModel.getApplyStatus() == 8) {
                                            continue;
                                        }
                                        //游客
                                        if (user == null) {
                                            continue;
                                        }
                                        //游客
                                        if (user.getType() == 2) {
                                            continue;
                                        }

                                        if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
                                            JSONObject postData = new JSONObject();
                                            try {
                                                postData.put("status", 1);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            // Posts status 1. On a 200, renderDaily runs again to
                                            // reload the list with the row's new status; any other
                                            // code shows the server error.
                                            Api.signRemindUpdate(postData, mActivity, new MyCallBack() {
                                                @Override
                                                public void callback(JSONObject response) {
                                                    try {
                                                        if (response.getInt("code") == 200) {
                                                            renderDaily();
                                                        } else {
                                                            Utils.showError(mActivity, response);
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                        }
                                    }


                                }
                                // The badge counts every shown task that is not done; a hidden task 9
                                // is not counted.
                                broadZhuan(taskDailyList.size() - finishCount);

                                // Notifying before the height helper runs lets it see the new
                                // rows.
                                taskDailyAdapter.notifyDataSetChanged();
                                Utils.setListViewHeightBasedOnChildren(taskDailyListView);
                            } else {
                                Utils.showError(mActivity, response);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }


    /**
     * Sends the unfinished-task count as the int extra num on this action. For example, 5 listed
     * tasks with 2 finished sends 3.
     */
    void broadZhuan(int num) {
        Intent zzIntent = new Intent("com.bc.lmsp.routes.TabActivity.setZhuanZhuan");
        zzIntent.putExtra("num", num);
        mActivity.sendBroadcast(zzIntent);
    }


    /**
     * Requests both ad zones in one call and binds each result by its appKey; unknown keys are
     * ignored.
     */
    private void loadTopAd() {
        JSONObject postData = new JSONObject();
        try {
            postData.put("appKeys", "zhuanzhuan_top,zhuanzhuan_top_right");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Api.adGetAllAds(postData, mActivity, new MyCallBack() {
            @Override
            public void callback(JSONObject response) {
                try {
                    if (response.getInt("code") == 200) {
                        JSONArray data = response.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject item = data.getJSONObject(i);
                            switch (item.getString("appKey")) {
                                case "zhuanzhuan_top":
                                    final JSONArray adInfoArray = item.getJSONArray("adInfo");

                                    // In the top zone, ad id 16 fills the left image and id 17 the
                                    // right one, each opening a fixed web page; other ids are
                                    // skipped. The wrap is only ever made visible here, never
                                    // hidden.
                                    if (adInfoArray.length() > 0) {
                                        llTaskTopAdWrap.setVisibility(View.VISIBLE);
                                        for (int j = 0; j < adInfoArray.length(); j++) {
                                            final AdInfo adInfo = new AdInfo(adInfoArray.getJSONObject(j));
                                            if (adInfo.getAdId() == 16) {
                                                Utils.setImageValue(mActivity, ivTaskTopAdZhuan, adInfo.getImage());
                                                ivTaskTopAdZhuan.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        if (Utils.isFastDoubleClick()) {
                                                            return;
                                                        }
                                                        StatisticsUtils.statClick(mActivity, "zhuanzhuan_top_left");
                                                        Utils.openWebPage(mActivity, "http://h5.taskapp.example/page/RotateTable2?jobId=22", RotateTable.class);
                                                    }
                                                });
                                            } else if (adInfo.getAdId() == 17) {
                                                Utils.setImageValue(mActivity, ivTaskTopAdRed, adInfo.getImage());
                                                ivTaskTopAdRed.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        if (Utils.isFastDoubleClick()) {
                                                            return;
                                                        }
                                                        StatisticsUtils.statClick(mActivity, "zhuanzhuan_top_right");
                                                        Utils.openWebPage(mActivity, "http://h5.taskapp.example/page/NineBlock", NineBlock.class);
                                                    }
                                                });
                                            }
                                        }
                                    }

                                    break;
                                case "zhuanzhuan_top_right":
                                    final JSONArray topRightAdInfoArray = item.getJSONArray("adInfo");
                                    // Only the first entry of the top-right zone is used, and a
                                    // tap opens that entry's own link. An empty zone hides the
                                    // image.
                                    if (topRightAdInfoArray.length() > 0) {
                                        ivTaskAdzoneTopRight.setVisibility(View.VISIBLE);
                                        final AdInfo adInfoInner = new AdInfo(topRightAdInfoArray.getJSONObject(0));
                                        Utils.setImageValue(mActivity, ivTaskAdzoneTopRight, adInfoInner.getImage());
                                        ivTaskAdzoneTopRight.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (Utils.isFastDoubleClick()) {
                                                    return;
                                                }
                                                Utils.openWebPage(mActivity, adInfoInner.getLink());
                                            }
                                        });
                                    } else {
                                        ivTaskAdzoneTopRight.setVisibility(View.GONE);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Reports the switch_withdraw flag to mcb. It passes false when the server answers 200 with
     * flag 2, and null for any other flag, code or parse error. renderDaily only tests for
     * non-null, so swapping false and null would change which tasks are listed.
     */
    void loadSwitch(MyCallBackObj mcb) {
        JSONObject postData = new JSONObject();
        try {
            postData.put("switch", "switch_withdraw");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Api.searchPackageSwitch(postData, mActivity, new MyCallBack() {
            @Override
            public void callback(JSONObject response) {
                try {
                    if (response.getInt("code") == 200) {
                        int flag = response.getInt("data");
                        if (flag == 2) {
                            mcb.callback(false);
                            return;
                        }
                    }
                    mcb.callback(null);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Still answers null after a parse failure, so renderDaily's list request runs
                    // anyway.
                    mcb.callback(null);
                }
            }
        });
    }
}
