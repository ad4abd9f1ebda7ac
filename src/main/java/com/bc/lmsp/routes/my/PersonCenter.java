/*
 * Drives the personal-center tab: onCreateView inflates the layout, caches its views and wires
 * click handlers that open other pages, each ignoring fast repeated taps. onPageShow, which
 * pull-to-refresh also runs, reloads the cached user and redraws the login-dependent header,
 * invite code, balances and withdraw switch through asynchronous Api callbacks. The banner ad is
 * first loaded from setUserVisibleHint and, once isBannerInit is set, again on each page show.
 * loadBannerAd uses the shared freshTime and adInfoBanner fields to allow at most one server fetch
 * per five minutes and to reuse the stored ad in between.
 */
package com.bc.lmsp.routes.my;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bc.lmsp.R;
import com.bc.lmsp.common.MyCallBack;
import com.bc.lmsp.common.MyCallBackObj;
import com.bc.lmsp.common.PageFragment;
import com.bc.lmsp.model.AdInfo;
import com.bc.lmsp.model.AdParam;
import com.bc.lmsp.model.UserAccountDto;
import com.bc.lmsp.model.UserDto;
import com.bc.lmsp.services.Api;
import com.bc.lmsp.services.ConfigService;
import com.bc.lmsp.step.HealthyData;
import com.bc.lmsp.tt.utils.TToast;
import com.bc.lmsp.utils.AdUtils;
import com.bc.lmsp.utils.ClipboardHelper;
import com.bc.lmsp.utils.StatisticsUtils;
import com.bc.lmsp.utils.Utils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心
 */
public class PersonCenter extends PageFragment {
    private Activity mActivity;
    private View view;
    /**
     * Reloaded from ConfigService on every onPageShow; null means no stored user. rendBalance,
     * loadUserInfo and the copy handler read it.
     */
    private UserDto user;
    private LinearLayout llLoginDesc;
    private LinearLayout llJbmx;
    private LinearLayout llTxjd;
    private LinearLayout llWdst;
    private ImageView ivHeadImg;
    private TextView tvNickName;
    private TextView tvMyCoinNum;
    private TextView tvMyMoneyNum;
    private TextView tvGoLogin;
    private TextView tvInviteCode;
    private TextView tvInviteCodeCopy;
    private TextView tvGoWithdraw;
    private FrameLayout mBannerContainer;// banner广告容器
    private ConstraintLayout linMyAccountInfoLinLeft;
    /**
     * Filled only by the fetch callback in loadBannerAd. While it is null, a fetch under five
     * minutes old blocks both display and a new fetch.
     */
    private AdInfo adInfoBanner;// banner广告
    /**
     * Zero until the first server fetch. It is stamped when the request is sent, not when the ad
     * arrives.
     */
    private long freshTime = 0L;// banner 刷新时间
    /**
     * Set only in the already-initialised branch of setUserVisibleHint. The timer branch leaves it
     * false, so onPageShow reloads the banner only after the first branch has run.
     */
    private boolean isBannerInit = false;// banner 已经加载过
    private ImageView ivSet;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        view = inflater.inflate(R.layout.activity_person_center, container, false);

        linMyAccountInfoLinLeft = view.findViewById(R.id.linMyAccountInfoLinLeft);

        llJbmx = view.findViewById(R.id.llJbmx);
        llTxjd = view.findViewById(R.id.llTxjd);
        llWdst = view.findViewById(R.id.llWdst);

        tvNickName = view.findViewById(R.id.tvNickName);
        ivHeadImg = view.findViewById(R.id.ivHeadImg);
        tvMyMoneyNum = view.findViewById(R.id.tvMyMoneyNum);
        tvMyCoinNum = view.findViewById(R.id.tvMyCoinNum);
        llLoginDesc = view.findViewById(R.id.llLoginDesc);
        tvGoLogin = view.findViewById(R.id.tvGoLogin);
        tvInviteCode = view.findViewById(R.id.tvInviteCode);
        tvInviteCodeCopy = view.findViewById(R.id.tvInviteCodeCopy);
        tvGoWithdraw = view.findViewById(R.id.tvGoWithdraw);
        mBannerContainer = view.findViewById(R.id.mBannerContainer);

        ivSet = view.findViewById(R.id.ivSet);

        llTxjd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                // Stops here unless Utils.ifGoLogin returns true, so the withdraw-flow page opens
                // only on a true result; unlike the other entries, this one records no click
                // statistic.
                if(!Utils.ifGoLogin(mActivity)){
                    return;
                }
                Utils.goPage(mActivity, WithdrawFlow.class);
            }
        });

        llJbmx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Utils.isFastDoubleClick()){
                    return;
                }
                StatisticsUtils.statClick(mActivity,"my_income_cost");
                Utils.goPage(mActivity, IncomeCosts.class);
            }
        });

        tvGoWithdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Utils.isFastDoubleClick()){
                    return;
                }
                StatisticsUtils.statClick(mActivity,"my_go_withdraw");
                Utils.goWithdraw(mActivity);
            }
        });

        llWdst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Utils.isFastDoubleClick()){
                    return;
                }
                StatisticsUtils.statClick(mActivity,"my_health_data");
                Utils.goPage(mActivity, HealthyData.class);
            }
        });

        ivSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Utils.isFastDoubleClick()){
                    return;
                }
                Utils.goPage(mActivity, com.bc.lmsp.routes.my.Set.class);
            }
        });

        tvInviteCodeCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.isFastDoubleClick()){
                    return;
                }
                // Copies the invite code held on the current user object, which loadUserInfo may
                // have filled in from the server.
                ClipboardHelper.set("inviteCode", user.getInviteCode());
                TToast.show(mActivity, "已复制到剪贴板");
            }
        });

        SmartRefreshLayout refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-to-refresh reruns the whole page-show reload. finishRefresh(1000) ends the
                // refresh indicator after a one-second delay, not when the Api callbacks return.
                onPageShow();
                refreshLayout.finishRefresh(1000);
            }
        });

        return view;
    }

    @Override
    public void onPageShow() {
        user = ConfigService.getUser(mActivity);

        // The login click is attached on every show and removed below for non-type-2 users, so
        // after a logout the avatar area opens the login page again.
        linMyAccountInfoLinLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.isFastDoubleClick()){
                    return;
                }
                Utils.goLogin(mActivity);
            }
        });

        if (user != null) {
            // Type 2 keeps the go-login prompt and the avatar login click, and skips loadUserInfo,
            // so no invite code is loaded for it here.
            if(user.getType() == 2){
                llLoginDesc.setVisibility(View.GONE);
                tvGoLogin.setVisibility(View.VISIBLE);
            }else {
                llLoginDesc.setVisibility(View.VISIBLE);
                tvGoLogin.setVisibility(View.GONE);

                // 加载用户信息，刷新部分需登录模块
                loadUserInfo();
                // 登录后点击自己的头像，不做处理
                linMyAccountInfoLinLeft.setOnClickListener(null);
            }
            tvNickName.setText(user.getNickName());
            String headImg = user.getHeadImg();
            if (!Utils.isEmpty(headImg)) {
                Utils.setImageValue(mActivity, ivHeadImg, headImg);
            } else {
                ivHeadImg.setImageResource(R.drawable.touxiang);
            }
        } else {
            // With no stored user, both the login description and the go-login prompt are hidden,
            // and the nickname text itself asks for a tap.
            tvNickName.setText("点击登录");
            llLoginDesc.setVisibility(View.GONE);
            tvGoLogin.setVisibility(View.GONE);
            ivHeadImg.setImageResource(R.drawable.touxiang);
        }
        if (isBannerInit) {
            loadBannerAd();
        }
        // 查询余额
        rendBalance();

        // Queried on every show, the switch can only hide tvGoWithdraw; nothing in this class
        // makes it visible again.
        loadSwitch();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {// 已经显示
            if (isHasInit()) {// 判断数据是否已经加载
                loadBannerAd();
                isBannerInit = true;
            } else {  // 数据未加载时，延迟 2s 后加载广告
                // CountDownTimer(2000, 2000) works as a one-shot two-second delay: onTick does
                // nothing and onFinish loads the banner. This path does not set isBannerInit.
                new CountDownTimer(2000, 2000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        loadBannerAd();
                    }
                }.start();
            }
        }
    }

    // 查询余额
    private void rendBalance() {
        // Balances change only on a successful response, so a failed call leaves the previous text
        // in place. Without a user, both read zero and no request is made.
        if (user != null) {
            Api.accountInfo(mActivity, new MyCallBack() {
                @Override
                public void callback(JSONObject res) {
                    if (Utils.isHttpOk(res)) {
                        UserAccountDto dto = new UserAccountDto(res);
                        tvMyMoneyNum.setText(Utils.moneyFmt(dto.getCashBalance()));
                        tvMyCoinNum.setText(Utils.numberFmt(dto.getJbBalance()));
                    }
                }
            });
        }else {
            tvMyMoneyNum.setText("0");
            tvMyCoinNum.setText("0");
        }
    }

    // 加载用户信息，刷新部分需登录信息
    private void loadUserInfo() {
        // Called only when user is non-null. A cached invite code is shown directly; otherwise it
        // is fetched with an empty request and written back onto the user object. A non-200 code
        // or a missing field leaves tvInviteCode unchanged.
        if (Utils.isEmpty(user.getInviteCode())) {
            Api.userInfoGet(new JSONObject(), mActivity, new MyCallBack() {
                @Override
                public void callback(JSONObject obj) {
                    try {
                        if (obj.getInt("code") == 200) {
                            JSONObject jsonObject = obj.getJSONObject("data");
                            if (jsonObject.has("inviteCode")) {
                                user.setInviteCode(jsonObject.getString("inviteCode"));
                                tvInviteCode.setText(user.getInviteCode());
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            tvInviteCode.setText(user.getInviteCode());
        }
    }

    // 加载广告，banner 刷新间隔为5分钟，间隔内不重新加载
    private void loadBannerAd() {
        long currentTs = new Date().getTime();// 毫秒点
        // Example: a fetch at t=0 and a call at t=240000 ms gives a 240000 ms gap, under 300000,
        // so the call shows the ad that fetch stored, or does nothing when none was stored.
        if(freshTime > 0 && (currentTs - freshTime) < 5 * 60 * 1000 && adInfoBanner == null){// 5分钟内不刷新
            return;
        }

        // A stored ad is shown while its fetch is under 5 minutes old; an older fetch goes to the
        // else branch and fetches again.
        if((freshTime <= 0 || (currentTs - freshTime) < 5 * 60 * 1000) && adInfoBanner != null){// 直接显示内存中已经获取过的广告信息，不请求后台服务器
            // Passes the stored ad and no slot name. The fetch branch passes the slot name and no
            // ad, and its callback fills adInfoBanner.
            AdParam adParam = new AdParam(mActivity, adInfoBanner, mBannerContainer, null);
            AdUtils.loadBannerAd(adParam);
        }else {
            // Because the stamp is set as the request goes out, calls in the next five minutes
            // return early until the callback has stored the ad.
            freshTime = currentTs;
            AdParam adParam = new AdParam(mActivity, null, mBannerContainer, "me_bottom_banner");
            adParam.setMcbObj(new MyCallBackObj() {
                @Override
                public void callback(Object obj) {
                    adInfoBanner = (AdInfo) obj;
                }
            });
            AdUtils.loadBannerAd(adParam);
        }
    }

    // 加载开关
    void loadSwitch(){
        JSONObject reqObj = new JSONObject();
        // A JSONException from put is only logged, and the request is still sent.
        try {
            reqObj.put("switch", "switch_withdraw");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Api.searchPackageSwitch(reqObj, mActivity, new MyCallBack() {
            @Override
            public void callback(JSONObject obj) {
                try {
                    if (obj.getInt("code") == 200) {
                        // Only a data value of 2 hides the withdraw button. Any other value, a
                        // non-200 code or a parse error leaves its visibility as it was.
                        int data = obj.getInt("data");
                        if(data == 2){// 关闭
                            // 提现
                            tvGoWithdraw.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
