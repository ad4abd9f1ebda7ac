/*
 * Backs a task list with one inflated row per position, kept in viewList and reused instead of
 * convertView. On each redraw the row's new TaskModel is compared with the one stored as its tag,
 * and only the fields that changed are rewritten. When any status-related field differs, the row's
 * buttons, listeners, animation and countdown are reset, then rebuilt by renderGetCoin for status
 * 8 or by renderStatus, which hands off to renderStatus9 or renderStatus0 or shows a plain finish
 * button. Button handlers call the Api through jobDo and similar calls, then report to the host
 * through the callbacks given to the setters. A status-9 countdown redraws the list itself when it
 * ends.
 */
package com.bc.lmsp.routes.task;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.CountDownTimer;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bc.lmsp.R;
import com.bc.lmsp.common.MyCallBack;
import com.bc.lmsp.components.AwardPopup;
import com.bc.lmsp.components.SharePopup;
import com.bc.lmsp.model.AdParam;
import com.bc.lmsp.model.TaskModel;
import com.bc.lmsp.services.Api;
import com.bc.lmsp.services.ConfigService;
import com.bc.lmsp.step.Achievement;
import com.bc.lmsp.step.HealthyData;
import com.bc.lmsp.step.Invite;
import com.bc.lmsp.tt.utils.TToast;
import com.bc.lmsp.utils.AdUtils;
import com.bc.lmsp.utils.BridgeMethod;
import com.bc.lmsp.utils.PermissionHelper;
import com.bc.lmsp.utils.StatisticsUtils;
import com.bc.lmsp.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows are built and cached by this adapter itself, so ListView recycling is not used and each
 * position keeps its own view and tag state.
 */
public class TaskAdapter extends BaseAdapter {

    /**
     * Only ever 1 in this class, so getView inflates fragment_task; the fragment_task_new branch
     * is reached only if this value changes.
     */
    private int layoutId = 1;
    private Activity activity;
    private LayoutInflater layoutInflater;
    private List<TaskModel> taskList;
    /**
     * Set once a sign-remind update has been sent and never reset here, so that request goes out
     * at most once for the life of this adapter.
     */
    private boolean remindSignDone = false;
    /**
     * Called after an award claim, a successful account binding, an accepted sign reminder, a
     * reported video task, or the timeout of a timed sport task.
     */
    private MyCallBack mcbAfterAward;
    private MyCallBack mcbDoingRender;
    private MyCallBack mcbDoTask;
    BroadcastReceiver broadcastReceiver;
    /**
     * A view is appended at the end of this list, so it sits at index position only when every
     * lower position was requested first. Views are never removed, so a row keeps its tags and any
     * running timer when the task list shrinks.
     */
    private List<View> viewList = new ArrayList<>();

    /**
     * Keeps the caller's list reference; getCount reads its size on every call, so changes the
     * caller makes show up once notifyDataSetChanged runs.
     */
    public TaskAdapter(Activity activity, LayoutInflater layoutInflater, List<TaskModel> taskList) {
        this.activity = activity;
        this.layoutInflater = layoutInflater;
        this.taskList = taskList;
    }

    @Override
    public int getCount() {
        return taskList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, and getItemId returns 0 for every position; rows read
        // taskList directly instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final TaskModel one = taskList.get(position);
        View DView = null;
        TaskModel oldData = null;
        // convertView is ignored: the cache decides whether a row is inflated or reused.
        if (viewList.size() <= position) {
            DView = layoutInflater.inflate(layoutId == 1 ? R.layout.fragment_task : R.layout.fragment_task_new, null);
            viewList.add(DView);
        } else {
            DView = viewList.get(position);
            // The model drawn last time into this row; it stays null for a fresh row, which forces
            // every field below to be set.
            oldData = (TaskModel) DView.getTag();
        }

        if (oldData == null || !Utils.isEqualString(one.getTitle(), oldData.getTitle()))
            ((TextView) DView.findViewById(R.id.tvFragmentTaskName)).setText(one.getTitle());
        if (oldData == null || !Utils.isEqualString(one.getAmountDescn(), oldData.getAmountDescn()))
            ((TextView) DView.findViewById(R.id.tvFragmentTaskPrice)).setText(one.getAmountDescn());
        // The count suffix is added only when planNum exceeds 1. For example, title2 "Walk" with
        // doNum 1 and planNum 3 renders as "Walk(1/3)" with the 1 in red; with planNum 1 it
        // renders as just "Walk".
        if (oldData == null || !Utils.isEqualString(one.getTitle2(), oldData.getTitle2()) || oldData.getDoNum() != one.getDoNum() || oldData.getPlanNum() != one.getPlanNum()) {
            String title2 = one.getTitle2();
            if (one.getPlanNum() > 1)
                title2 += "(<font color=\"#fe5a48\">" + one.getDoNum() + "</font>/" + one.getPlanNum() + ")";
            ((TextView) DView.findViewById(R.id.tvFragmentTaskDesc)).setText(Html.fromHtml(title2));
        }

        if (oldData == null || !Utils.isEqualString(one.getIcon(), oldData.getIcon())) {
            ImageView ivFragmentTaskLeftImg = (ImageView) DView.findViewById(R.id.ivFragmentTaskLeftImg);
            // An empty icon falls back to the bundled taskone drawable, so a row reused for a task
            // without an icon does not keep the previous image.
            if (!Utils.isEmpty(one.getIcon()))
                Utils.setImageValue(activity, ivFragmentTaskLeftImg, one.getIcon());
            else
                ivFragmentTaskLeftImg.setImageResource(R.drawable.taskone);
        }

        // The status area is rebuilt when any of applyStatus, id, appKey, adContent or
        // applyLeftTime changed; otherwise the existing buttons and any running countdown stay
        // untouched.
        if (oldData == null || one.getApplyStatus() != oldData.getApplyStatus() || one.getId() != oldData.getId() || !Utils.isEqualString(one.getAppKey(), oldData.getAppKey()) || !Utils.isEqualString(one.getAdContent(), oldData.getAdContent()) || one.getApplyLeftTime() != oldData.getApplyLeftTime()) {
            LinearLayout llFragmentTaskTime = (LinearLayout) DView.findViewById(R.id.llFragmentTaskTime);
            TextView tvFragmentTaskBtnGo = (TextView) DView.findViewById(R.id.tvFragmentTaskBtnGo);
            TextView tvFragmentTaskBtnFinish = (TextView) DView.findViewById(R.id.tvFragmentTaskBtnFinish);
            TextView tvFragmentTaskBtnDone = (TextView) DView.findViewById(R.id.tvFragmentTaskBtnDone);
            TextView tvFragmentTaskBtnDoing = (TextView) DView.findViewById(R.id.tvFragmentTaskBtnDoing);
            // Everything status-related is first set hidden, default or listener-free, so each
            // renderer only switches on what it needs. Without this, a row redrawn for a new
            // status would keep the previous buttons and click handlers.
            llFragmentTaskTime.setVisibility(View.GONE);
            // the countdown panel takes the title line's place: the title line comes back
            DView.findViewById(R.id.llFragmentTaskTop).setVisibility(View.VISIBLE);
            tvFragmentTaskBtnGo.setVisibility(View.GONE);
            tvFragmentTaskBtnGo.setText(R.string.task_btn_go);
            tvFragmentTaskBtnFinish.setVisibility(View.GONE);
            tvFragmentTaskBtnFinish.setText(R.string.task_btn_finish);
            tvFragmentTaskBtnFinish.setOnClickListener(null);
            // a countdown of an earlier status-9 draw stops
            CountDownTimer countdown = (CountDownTimer) DView.getTag(R.id.llFragmentTaskTime);
            if (countdown != null) {
                countdown.cancel();
            }
            // Stops the pulsing animation that renderGetCoin starts for status 8.
            tvFragmentTaskBtnDone.clearAnimation();
            tvFragmentTaskBtnDone.setVisibility(View.GONE);
            tvFragmentTaskBtnDone.setOnClickListener(null);
            tvFragmentTaskBtnDoing.setVisibility(View.GONE);
            tvFragmentTaskBtnDoing.setOnClickListener(null);
            // The whole row is cleared too, because renderStatus0 puts its click listener on the
            // row as well as on the button.
            DView.setOnClickListener(null);

            // Status 8 gets the claim-coin button; every other status goes through renderStatus,
            // and one it does not handle leaves all buttons hidden.
            if (one.getApplyStatus() == 8)
                renderGetCoin(one, DView);
            else
                renderStatus(one, DView);
        }
        // Stored after rendering, so the next call compares against what is now on screen.
        DView.setTag(one);
        return DView;
    }

    //页面根据status渲染相关数据和动作
    private void renderStatus(TaskModel one, View DView) {
        // Statuses 0 and 1 render the same way.
        switch (one.getApplyStatus()) {
            case 9:
                renderStatus9(one, DView);
                break;
            case 0:
            case 1:
                renderStatus0(one, DView);
                break;
            case 2:
                // Status 2 shows the finish button with its default text; its listener was cleared
                // in getView, so the button does nothing when tapped.
                DView.findViewById(R.id.tvFragmentTaskBtnFinish).setVisibility(View.VISIBLE);
                break;
        }
    }

    //渲染领取金币按钮
    private void renderGetCoin(TaskModel one, View DView) {
        TextView tvFragmentTaskBtnDone = (TextView) DView.findViewById(R.id.tvFragmentTaskBtnDone);
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.scale_bigsmall);
        tvFragmentTaskBtnDone.startAnimation(animation);
        tvFragmentTaskBtnDone.setVisibility(View.VISIBLE);
        tvFragmentTaskBtnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeated taps within the double-click window are dropped, so the claim is not
                // sent twice.
                if (Utils.isFastDoubleClick())
                    return;

                // The same object is later given to the popup as its API parameters, so a
                // multiplier request carries the same jobId.
                final JSONObject json = new JSONObject();
                try {
                    json.put("jobId", one.getId());
                } catch (JSONException e) {
                    StatisticsUtils.doException(activity, e);
                }
                Api.jobStepAwardApply(json, activity, new MyCallBack() {
                    @Override
                    public void callback(JSONObject object) {
                        try {
                            if (object.getInt("code") == 200) {
                                JSONObject joData = object.getJSONObject("data");
                                // The popup gets the awarded amount and the path of the multiplier
                                // endpoint.
                                AwardPopup pop = new AwardPopup(activity, joData.getInt("amount"), "/api/job/multipleAward/apply.htm");
                                // When awaitMultipleAmount is 0 or below, the multiplier option is
                                // hidden.
                                if (joData.getInt("awaitMultipleAmount") <= 0)
                                    pop.setShowMulti(false);
                                pop.setApiParams(json);
                                pop.setStatCode(one.getAppKey());
                                pop.show();
                                // The host is told only after the popup has been shown.
                                if (mcbAfterAward != null)
                                    mcbAfterAward.callback(new JSONObject());
                            } else {
                                Utils.showError(activity, object);
                            }
                        } catch (JSONException e) {
                            StatisticsUtils.doException(activity, e);
                        }
                    }
                });
            }
        });
    }

    //status=9的特殊处理
    private void renderStatus9(final TaskModel one, View DView) {
        // applyLeftTime counts seconds, because it is multiplied by 1000 for the timers. A
        // positive value means the task is running; zero or a negative value shows the finish
        // button as a go button.
        if (one.getApplyLeftTime() > 0) {
            //判断是否文体类的
            String appKey = one.getAppKey();
            // The six sport keys show a static "doing" label and a one-shot timeout, not a visible
            // countdown.
            if ("wenjiqiwu".equals(appKey) || "zuqiu".equals(appKey) || "pingpangqiu".equals(appKey) || "paobu".equals(appKey) || "lanqiu".equals(appKey) || "jianshencao".equals(appKey)) {
                DView.findViewById(R.id.tvFragmentTaskBtnDoing).setVisibility(View.VISIBLE);
                // Fires mcbAfterAward once the remaining time has passed; for example, 90 seconds
                // left schedules the call after 90000 ms.
                Utils.setTimeout(new MyCallBack() {
                    @Override
                    public void callback(JSONObject object) {
                        if (mcbAfterAward != null)
                            mcbAfterAward.callback(new JSONObject());
                    }
                }, one.getApplyLeftTime() * 1000);
                if (mcbDoingRender != null) {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("appKey", one.getAppKey());
                    } catch (JSONException e) {
                        StatisticsUtils.doException(activity, e);
                    }
                    mcbAfterAward.callback(object);
                }
            } else {
                // Every other key swaps the title line for a countdown panel.
                final LinearLayout llFragmentTaskTime = (LinearLayout) DView.findViewById(R.id.llFragmentTaskTime);
                final LinearLayout llFragmentTaskTop = (LinearLayout) DView.findViewById(R.id.llFragmentTaskTop);
                final TextView tvFragmentTaskTime = (TextView) DView.findViewById(R.id.tvFragmentTaskTime);
                llFragmentTaskTime.setVisibility(View.VISIBLE);
                llFragmentTaskTop.setVisibility(View.GONE);

                // The timer is stored as a tag so getView can cancel it on the next status redraw.
                // It ticks every 1000 ms from the remaining time; for example, 125 s left starts
                // near 125000 ms.
                DView.setTag(R.id.llFragmentTaskTime, new CountDownTimer(one.getApplyLeftTime() * 1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Integer division drops the fraction, so 4999 ms left shows as 4 seconds.
                        tvFragmentTaskTime.setText(Utils.secondsFmt((int) (millisUntilFinished / 1000)));
                    }

                    @Override
                    public void onFinish() {
                        // The view's tag is this same model, so the tag is cleared: the redraw
                        // triggered by notifyDataSetChanged then passes the check in getView and
                        // renders the zero-time branch with the "去运动" button.
                        one.setApplyLeftTime(0);
                        DView.setTag(null);
                        notifyDataSetChanged();
                    }
                }.start());
            }
        } else {
            //没有剩余时间时，点击只提示运动时段
            TextView tvFragmentTaskBtnFinish = (TextView) DView.findViewById(R.id.tvFragmentTaskBtnFinish);
            tvFragmentTaskBtnFinish.setVisibility(View.VISIBLE);
            tvFragmentTaskBtnFinish.setText("去运动");
            tvFragmentTaskBtnFinish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Utils.isFastDoubleClick())
                        return;

                    // Only shows the daily exercise time window; no request is sent.
                    TToast.show(activity, "请每天5:00~9:00来运动哦");
                }
            });
        }
    }

    //status=0或者1时的展示，需要按钮处理程序等等
    private void renderStatus0(final TaskModel one, View DView) {
        TextView tvFragmentTaskBtnGo = (TextView) DView.findViewById(R.id.tvFragmentTaskBtnGo);
        String appKey = one.getAppKey();
        // Sport keys relabel the button; other keys keep the task_btn_go text set in getView.
        if ("wenjiqiwu".equals(appKey) || "zuqiu".equals(appKey) || "pingpangqiu".equals(appKey) || "paobu".equals(appKey) || "lanqiu".equals(appKey) || "jianshencao".equals(appKey)) {
            tvFragmentTaskBtnGo.setText("去运动");
        }

        tvFragmentTaskBtnGo.setVisibility(View.VISIBLE);
        // One listener serves both the button and the whole row, so a tap anywhere on the row runs
        // the task action.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isFastDoubleClick())
                    return;

                // The click is logged for every appKey before the dispatch, including keys the
                // switch does not handle.
                StatisticsUtils.statClick(activity, one.getAppKey());
                switch (one.getAppKey()) {
                    case "bindPhone":
                        Utils.goLogin(activity);
                        break;
                    case "wenjiqiwu":
                    case "zuqiu":
                    case "pingpangqiu":
                    case "jianshencao":
                    case "paobu":
                    case "lanqiu":
                        // For sport keys the start is reported only when mcbDoTask is set. On
                        // success, mcbDoTask receives just the appKey, and the server's data is
                        // not passed on.
                        if (mcbDoTask != null)
                            jobDo(one, new MyCallBack() {
                                @Override
                                public void callback(JSONObject object) {
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        jsonObject.put("appKey", one.getAppKey());
                                    } catch (JSONException e) {
                                        StatisticsUtils.doException(activity, e);
                                    }
                                    mcbDoTask.callback(jsonObject);
                                }
                            });
                        break;
                    case "sportDay":
                        // Sends a broadcast with this action and index 1 rather than navigating
                        // directly.
                        Intent intentSD = new Intent("com.bc.lmsp.routes.TabActivity.setCurrentItem");
                        intentSD.putExtra("index", 1);
                        activity.sendBroadcast(intentSD);
                        break;
                    case "inviteFriends":
                        // The invite page opens only when ifGoLogin returns true.
                        if (Utils.ifGoLogin(activity))
                            Utils.goPage(activity, Invite.class);
                        break;
                    case "watchVideo":
                        MyCallBack mcbAfterClose = new MyCallBack() {
                            @Override
                            public void callback(JSONObject object) {
                                // jobDo runs only after the ad is closed. On success mcbAfterAward
                                // gets null here, not an empty object as in the other branches.
                                jobDo(one, new MyCallBack() {
                                    @Override
                                    public void callback(JSONObject object) {
                                        if (mcbAfterAward != null)
                                            mcbAfterAward.callback(null);
                                    }
                                });
                            }
                        };
                        AdParam param = new AdParam(activity, one.getAdInfo(), null, "");
                        param.setMcbAfterClose(mcbAfterClose);
                        AdUtils.loadVideoAd(param);
                        break;
                    case "walkAward":
                        TToast.show(activity, "您的步数没有达到目标，继续加油哦");
                        break;
                    case "medal":
                        Utils.goPage(activity, Achievement.class);
                        break;
                    case "bindZfb":
                        BridgeMethod.bindAli(activity, new MyCallBack() {
                            @Override
                            public void callback(JSONObject object) {
                                try {
                                    // Only code 200 notifies the host; any other code is ignored
                                    // without an error message.
                                    if (object.getInt("code") == 200) {
                                        if (mcbAfterAward != null)
                                            mcbAfterAward.callback(new JSONObject());
                                    }
                                } catch (JSONException e) {
                                    StatisticsUtils.doException(activity, e);
                                }
                            }
                        });
                        break;
                    case "bindWx":
                        BridgeMethod.bindWx(activity, new MyCallBack() {
                            @Override
                            public void callback(JSONObject object) {
                                try {
                                    if (object.getInt("code") == 200) {
                                        // The wxLoginSuccess flag is stored before the host is
                                        // notified.
                                        ConfigService.insert(activity, "wxLoginSuccess", "true");
                                        if (mcbAfterAward != null)
                                            mcbAfterAward.callback(new JSONObject());
                                    }
                                } catch (JSONException e) {
                                    StatisticsUtils.doException(activity, e);
                                }
                            }
                        });
                        break;
                    case "withdrawFirst":
                        Utils.goWithdraw(activity);
                        break;
                    case "remindSign":
                        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.AlertDialogFull).create();
                        View remindView = activity.getLayoutInflater().inflate(R.layout.fragment_sign_remind, null);
                        TextView tvStartSignRemind = (TextView) remindView.findViewById(R.id.tvStartSignRemind);
                        tvStartSignRemind.setText(Html.fromHtml("开启<font color=\"#f2282f\">签到</font>提醒"));
                        remindView.findViewById(R.id.ivSignRemindClose).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (Utils.isFastDoubleClick())
                                    return;

                                dialog.dismiss();
                            }
                        });
                        // The confirm button closes the dialog, requests both calendar
                        // permissions, then polls their state once a second for 10 seconds.
                        remindView.findViewById(R.id.tvSignRemindBtn).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (Utils.isFastDoubleClick())
                                    return;

                                dialog.dismiss();
                                //请求权限添加日历
                                String[] permissions = {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
                                PermissionHelper.requestPermission(activity, permissions);
                                // The permission result is delivered to the activity, not here, so
                                // this timer polls instead. A grant made after the 10-second
                                // window sends no update.
                                new CountDownTimer(10 * 1000, 1000) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        // Both calendar permissions must be granted.
                                        // remindSignDone limits the update to one request for the
                                        // life of this adapter, even across further ticks or later
                                        // taps.
                                        if (!remindSignDone && ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
                                            JSONObject postData = new JSONObject();
                                            try {
                                                postData.put("status", 1);
                                            } catch (JSONException e) {
                                                StatisticsUtils.doException(activity, e);
                                            }
                                            Api.signRemindUpdate(postData, activity, new MyCallBack() {
                                                @Override
                                                public void callback(JSONObject object) {
                                                    try {
                                                        if (object.getInt("code") == 200) {
                                                            if (mcbAfterAward != null)
                                                                mcbAfterAward.callback(new JSONObject());
                                                        } else {
                                                            Utils.showError(activity, object);
                                                        }
                                                    } catch (JSONException e) {
                                                        StatisticsUtils.doException(activity, e);
                                                    }
                                                }
                                            });

                                            // Set right after the request is sent, whatever the
                                            // reply turns out to be.
                                            remindSignDone = true;
                                        }
                                    }

                                    @Override
                                    public void onFinish() {

                                    }
                                }.start();
                            }
                        });
                        dialog.setView(remindView);
                        dialog.show();
                        break;
                    case "shareDay":
                        SharePopup popup = new SharePopup(activity);
                        // The share popup is given an empty after-share callback, so sharing does
                        // not notify the host.
                        popup.setMcbAfterShare(new MyCallBack() {
                            @Override
                            public void callback(JSONObject object) {
                            }
                        });
                        popup.show();
                        break;
                    case "zhuanpan":
                        // The job id is appended as the jobId query parameter of the page opened
                        // in RotateTable.
                        Utils.openWebPage(activity, "http://h5.app.example/page/RotateTable2?jobId=" + one.getId(), RotateTable.class);
                        break;
                    case "userHealth":
                        Utils.goPage(activity, HealthyData.class);
                        break;
                }
            }
        };
        tvFragmentTaskBtnGo.setOnClickListener(onClickListener);
        DView.setOnClickListener(onClickListener);
    }

    /**
     * Posts the task's jobId. On code 200 it passes the reply's data object to mcb; any other code
     * shows the server error; JSON failures are reported through doException.
     */
    private void jobDo(TaskModel one, final MyCallBack mcb) {
        JSONObject json = new JSONObject();
        try {
            json.put("jobId", one.getId());
        } catch (JSONException e) {
            StatisticsUtils.doException(activity, e);
        }
        Api.jobDo(json, activity, new MyCallBack() {
            @Override
            public void callback(JSONObject object) {
                try {
                    if (object.getInt("code") == 200) {
                        if (mcb != null) {
                            // A reply without a data object throws here, so the catch below
                            // reports it and mcb is not called.
                            JSONObject data = object.getJSONObject("data");
                            mcb.callback(data);
                        }
                    } else {
                        Utils.showError(activity, object);
                    }
                } catch (JSONException e) {
                    StatisticsUtils.doException(activity, e);
                }
            }
        });
    }

    /**
     * Listeners read this field when they run, not when they are bound, so a replacement also
     * affects rows that are already drawn.
     */
    public void setMcbAfterAward(MyCallBack mcbAfterAward) {
        this.mcbAfterAward = mcbAfterAward;
    }

    /**
     * Without this callback, sport-task taps do nothing, because renderStatus0 checks it before
     * calling jobDo.
     */
    public void setMcbDoTask(MyCallBack mcbDoTask) {
        this.mcbDoTask = mcbDoTask;
    }
}
