/*
 * Shows a page of daily sport tasks fetched from the server, a top figure matching the sport under
 * way, and a panel with that sport's pending coins, a live countdown and a looping bounce.
 * renderDaily fetches the list through Api.jobSportList, refills taskDailyList in place for the
 * shared TaskAdapter, and takes currentAppKey from the task whose apply status is 9. setTopImage
 * and renderDoingCoin then read that key. The adapter's callbacks, pull-to-refresh, page show and
 * the countdown's end all call renderDaily again, and the doing flag drops calls made while a
 * request is pending.
 */
package com.bc.lmsp.step;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.constraint.ConstraintLayout;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bc.lmsp.R;
import com.bc.lmsp.common.MyCallBack;
import com.bc.lmsp.common.PageFragment;
import com.bc.lmsp.model.TaskModel;
import com.bc.lmsp.routes.task.TaskAdapter;
import com.bc.lmsp.services.Api;
import com.bc.lmsp.utils.StatisticsUtils;
import com.bc.lmsp.utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Dongdong extends PageFragment {
    private View view;
    private Activity mActivity;

    private ListView taskDailyListView;
    private ImageView ivDongRen;
    private TextView tvCurrentDongName;
    private TextView tvCurrentDongTime;
    private TextView tvCurrentDongCoin;
    private ConstraintLayout clDongDoing;
    private ImageView ivDongGondLue;

    /**
     * The adapter keeps this same list object, so it is cleared and refilled rather than replaced,
     * and notifyDataSetChanged then redraws the rows.
     */
    private List<TaskModel> taskDailyList = new ArrayList<>();
    private TaskAdapter taskDailyAdapter;
    /**
     * Key of the task in progress; empty means none. It is reset by each successful fetch and
     * drives both the top image and the coin panel.
     */
    private String currentAppKey = "";
    /**
     * One countdown at a time: renderDoingCoin cancels the old timer before it starts a new one.
     */
    CountDownTimer taskDong = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        view = inflater.inflate(R.layout.activity_dongdong, container, false);
        taskDailyListView = view.findViewById(R.id.lvDong);
        ivDongRen = view.findViewById(R.id.ivDongRen);
        clDongDoing = view.findViewById(R.id.clDongDoing);
        tvCurrentDongTime = view.findViewById(R.id.tvCurrentDongTime);
        tvCurrentDongCoin = view.findViewById(R.id.tvCurrentDongCoin);
        tvCurrentDongName = view.findViewById(R.id.tvCurrentDongName);
        ivDongGondLue = view.findViewById(R.id.ivDongGondLue);
        taskDailyAdapter = new TaskAdapter(mActivity, mActivity.getLayoutInflater(), taskDailyList);
        taskDailyListView.setAdapter(taskDailyAdapter);
        // After an award is claimed, the list is fetched again so amounts and statuses update.
        taskDailyAdapter.setMcbAfterAward(new MyCallBack() {
            @Override
            public void callback(org.json.JSONObject jObj) {
                renderDaily();
            }
        });
        // The key set here is only provisional, because a successful renderDaily clears it and
        // takes it again from the server's status-9 task.
        taskDailyAdapter.setMcbDoTask(new MyCallBack() {
            @Override
            public void callback(org.json.JSONObject jObj) {
                try {
                    // If the object has no "appKey", getString throws, renderDaily is skipped and
                    // the exception is reported.
                    currentAppKey = jObj.getString("appKey");
                    renderDaily();
                } catch (JSONException e) {
                    StatisticsUtils.doException(mActivity, e);
                }
            }
        });


        ivDongGondLue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A rapid repeat tap flagged by Utils.isFastDoubleClick returns early, so one
                // burst of taps opens one dialog.
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                View content = mActivity.getLayoutInflater().inflate(R.layout.fragment_gonglue, null);
                TextView tvContent = content.findViewById(R.id.tvContent);
                // Html.fromHtml turns the br and font tags into line breaks and coloured spans in
                // the TextView.
                tvContent.setText(Html.fromHtml("走宝宝动一动的目的是激励宝宝们养成每天锻炼的好习惯，每天动一动即可产生大量的金币，在收获健康的同时获得金币。<br/><br/>" +
                        "1、每个运动每日只允许参加一次，每日<font color=\"#fe5a48\">5:00~23:00</font>向用户开放，运动次数次日重新计算。<br/><br/>" +
                        "2、每个运动可产生运动金币和消耗热量，金币需要在<font color=\"#fe5a48\">当日领取，次日清零</font>。<br/><br/>" +
                        "3、完成运动可消耗热量，热量达到一定数值也可获得<font color=\"#fe5a48\">额外金币</font>。<br/><br/>" +
                        "4、若用户通过非正常手段恶意获得金币，走宝宝有权对用户进行金币收回、清空以及封禁账户等处罚，且在法律许可范围内最终解释权归走宝宝所有。"
                ));
                AlertDialog alertDialog = new AlertDialog.Builder(mActivity, R.style.AlertDialogFull).create();
                alertDialog.setView(content);
                alertDialog.show();
            }
        });
        SmartRefreshLayout refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(RefreshLayout refresh) {
                // Pull-to-refresh runs the same fetch as showing the page. finishRefresh(1000)
                // closes the spinner after a delay whether or not the reply has arrived.
                onPageShow();
                refresh.finishRefresh(1000);
            }
        });
        return view;
    }

    @Override
    public void onPageShow() {
        renderDaily();
    }

    /** The countdown of the task under way ends with the page. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (taskDong != null) {
            taskDong.cancel();
        }
    }

    /**
     * coinCanAni: loop flag for the coin bounce. coinAni1 and coinAni2 start each other only while
     * it is true, so clearing it stops the loop at the end of the current pass.
     */
    boolean coinCanAni = false;
    /**
     * True from the request's start until its callback runs. Overlapping taps, refreshes and timer
     * ends therefore collapse into one request.
     */
    boolean doing = false;

    /**
     * 获取每日任务
     */
    public void renderDaily() {
        if (doing) {
            return;
        }
        doing = true;
        Api.jobSportList(mActivity, new MyCallBack() {
            @Override
            public void callback(org.json.JSONObject jObj) {
                // Cleared before parsing, so a reply with a bad code or bad JSON still lets the
                // next call through.
                doing = false;
                try {
                    int code = jObj.getInt("code");
                    if (code == 200) {
                        taskDailyList.clear();
                        JSONArray jTasks = jObj.getJSONArray("data");
                        // Reset before the loop. If several tasks have status 9 the last one wins;
                        // if none do, the key stays empty and the coin panel hides.
                        currentAppKey = "";
                        for (int i = 0; i < jTasks.length(); i++) {
                            JSONObject jTask = jTasks.getJSONObject(i);
                            TaskModel taskModel = new TaskModel(jTask);
                            taskDailyList.add(taskModel);
                            if (taskModel.getApplyStatus() == 9) {
                                currentAppKey = taskModel.getAppKey();
                            }
                        }
                        taskDailyAdapter.notifyDataSetChanged();
                        // The top image and the coin panel run only after the list and the key are
                        // settled, because both read currentAppKey and renderDoingCoin looks the
                        // task up in the list.
                        setTopImage();
                        renderDoingCoin();
                    } else {
                        Utils.showError(mActivity, jObj);
                    }
                } catch (JSONException e) {
                    StatisticsUtils.doException(mActivity, e);
                }
            }
        });


    }

    /**
     * 设置顶部图片
     */
    private void setTopImage() {
        if (!Utils.isValidAct(mActivity)) {
            return;
        }
        // The default drawable and the default case's layout cover an empty or unknown key.
        int imgId = R.drawable.base_male;
        ConstraintLayout.LayoutParams lp;
        // Each key picks a drawable and a size in dp converted to pixels. Every case anchors to
        // the bottom of clConDongTop with a 10 dp margin. All except pingpangqiu also pin both
        // sides, which centres the figure; pingpangqiu pins only the left edge. For example,
        // "lanqiu" gives a centred 109×178 dp basketball figure.
        switch (currentAppKey) {
            case "lanqiu":
                imgId = R.drawable.basketball_male;
                lp = new ConstraintLayout.LayoutParams(Utils.dip2px(mActivity, 109), Utils.dip2px(mActivity, 178));
                lp.leftToLeft = R.id.clConDongTop;
                lp.rightToRight = R.id.clConDongTop;
                lp.bottomToBottom = R.id.clConDongTop;
                lp.bottomMargin = Utils.dip2px(mActivity, 10);
                break;
            case "pingpangqiu":
                imgId = R.drawable.tennis_male;
                lp = new ConstraintLayout.LayoutParams(Utils.dip2px(mActivity, 231), Utils.dip2px(mActivity, 175));
                lp.leftToLeft = R.id.clConDongTop;
                lp.bottomToBottom = R.id.clConDongTop;
                lp.bottomMargin = Utils.dip2px(mActivity, 10);
                break;
            case "paobu":
                imgId = R.drawable.running_male;
                lp = new ConstraintLayout.LayoutParams(Utils.dip2px(mActivity, 109), Utils.dip2px(mActivity, 178));
                lp.leftToLeft = R.id.clConDongTop;
                lp.rightToRight = R.id.clConDongTop;
                lp.bottomToBottom = R.id.clConDongTop;
                lp.bottomMargin = Utils.dip2px(mActivity, 10);
                break;
            case "wenjiqiwu":
                imgId = R.drawable.dance_male;
                lp = new ConstraintLayout.LayoutParams(Utils.dip2px(mActivity, 98), Utils.dip2px(mActivity, 173));
                lp.leftToLeft = R.id.clConDongTop;
                lp.rightToRight = R.id.clConDongTop;
                lp.bottomToBottom = R.id.clConDongTop;
                lp.bottomMargin = Utils.dip2px(mActivity, 10);
                break;
            case "zuqiu":
                imgId = R.drawable.soccer_male;
                lp = new ConstraintLayout.LayoutParams(Utils.dip2px(mActivity, 109), Utils.dip2px(mActivity, 178));
                lp.leftToLeft = R.id.clConDongTop;
                lp.rightToRight = R.id.clConDongTop;
                lp.bottomToBottom = R.id.clConDongTop;
                lp.bottomMargin = Utils.dip2px(mActivity, 10);
                break;
            case "jianshencao":
                imgId = R.drawable.gymnastics_male;
                lp = new ConstraintLayout.LayoutParams(Utils.dip2px(mActivity, 192), Utils.dip2px(mActivity, 86));
                lp.leftToLeft = R.id.clConDongTop;
                lp.rightToRight = R.id.clConDongTop;
                lp.bottomToBottom = R.id.clConDongTop;
                lp.bottomMargin = Utils.dip2px(mActivity, 10);
                break;
            default:
                lp = new ConstraintLayout.LayoutParams(Utils.dip2px(mActivity, 109), Utils.dip2px(mActivity, 178));
                lp.leftToLeft = R.id.clConDongTop;
                lp.rightToRight = R.id.clConDongTop;
                lp.bottomToBottom = R.id.clConDongTop;
                lp.bottomMargin = Utils.dip2px(mActivity, 10);
                break;
        }
        // DiskCacheStrategy.RESOURCE makes Glide keep the decoded image in its disk cache.
        RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        Glide.with(mActivity).load(imgId).apply(requestOptions).into(ivDongRen);
        // New layout params are applied on every render, so the size always matches the chosen
        // figure.
        ivDongRen.setLayoutParams(lp);

    }

    /**
     * 根据appkey获取任务
     */
    private TaskModel getTaskByAppkey(String _key) {
        // Linear scan that returns the first task with the key, or null when none matches.
        for (TaskModel taskModel : taskDailyList) {
            if (taskModel.getAppKey().equals(_key)) {
                return taskModel;
            }
        }
        return null;
    }

    /**
     * 渲染当前任务金币
     */
    private void renderDoingCoin() {
        String key = currentAppKey;
        // With no task in progress, clearing the flag and the view's animation stops the bounce
        // loop before the panel is hidden.
        if (Utils.isEmpty(key)) {
            coinCanAni = false;
            clDongDoing.clearAnimation();
            clDongDoing.setVisibility(View.GONE);
            return;
        }
        // The key always comes from a task in the current list here, so the lookup finds that
        // task.
        TaskModel taskModel = getTaskByAppkey(key);
        String name = "";
        // An unknown key leaves the name empty.
        switch (key) {
            case "wenjiqiwu":
                name = "起舞";
                break;
            case "lanqiu":
                name = "篮球";
                break;
            case "pingpangqiu":
                name = "乒乓";
                break;
            case "paobu":
                name = "跑步";
                break;
            case "jianshencao":
                name = "健身";
                break;
            case "zuqiu":
                name = "足球";
                break;
        }
        tvCurrentDongName.setText(name);

        // Appending "" turns the amount into a string, so setText shows the number instead of
        // treating it as a resource id.
        tvCurrentDongCoin.setText(taskModel.getAwaitBaseAmount() + "");
        tvCurrentDongTime.setText(Utils.secondsFmt(taskModel.getApplyLeftTime()));
        if (taskDong != null) {
            taskDong.cancel();
        }
        // The left time is in seconds and is scaled to milliseconds, with a tick each second. For
        // example, 90 s left gives a 90000 ms timer; each tick rewrites the label, and at the end
        // onFinish fetches the list again.
        taskDong = new CountDownTimer(taskModel.getApplyLeftTime() * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvCurrentDongTime.setText(Utils.secondsFmt((int) (millisUntilFinished / 1000)));
            }

            @Override
            public void onFinish() {
                // Refetching lets the server's new status for the finished task update the image
                // and the panel.
                renderDaily();
            }
        }.start();
        clDongDoing.setVisibility(View.VISIBLE);
        coinCanAni = true;
        // A duration of 0 keeps the duration set in the animation XML.
        coinAni1(clDongDoing, 0);

    }

    /**
     * Plays translate_jump. When it ends, it hands over to coinAni2 if the flag is still set, so
     * the two animations alternate on the same view.
     */
    private void coinAni1(final View v, final int duation) {
        Animation translateAnim = AnimationUtils.loadAnimation(mActivity, R.anim.translate_jump);
        if (duation > 0) {
            translateAnim.setDuration(duation);
        }
        translateAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Checked at each pass end, so clearing coinCanAni halts the loop without
                // cancelling a running pass.
                if (Dongdong.this.coinCanAni) {
                    coinAni2(v, duation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

        });
        v.startAnimation(translateAnim);
    }

    /**
     * Mirror of coinAni1: plays translate_jump2, then returns to coinAni1 while the flag holds,
     * keeping the same duration override.
     */
    private void coinAni2(final View v, final int duation) {
        Animation translateAnim = AnimationUtils.loadAnimation(mActivity, R.anim.translate_jump2);
        if (duation > 0) {
            translateAnim.setDuration(duation);
        }
        translateAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The same flag check as in coinAni1 ends the loop from this side.
                if (Dongdong.this.coinCanAni) {
                    coinAni1(v, duation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

        });
        v.startAnimation(translateAnim);
    }
}
