/*
 * Shows a full-screen, non-cancelable reward dialog for a coin amount, with an optional doubling
 * flow that plays a rewarded video ad. The setters are read when show() runs, so they must be
 * called before it. show() inflates the layout, binds the views in initView, wires the double
 * button in bindEvent, fills in the amounts, optionally loads a banner ad, starts the close
 * countdown and fetches the account balance. When the video closes, apiUrl is called with
 * apiParams; a 200 response switches the popup to its doubled state and records multiAmount. The
 * close icon reports amount plus multiAmount to mcbAfterClose.
 */
package com.bc.lmsp.components;

import android.app.Activity;
import android.os.CountDownTimer;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AlertDialog;
import android.text.Html;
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
import com.bc.lmsp.model.AdParam;
import com.bc.lmsp.model.UserAccountDto;
import com.bc.lmsp.services.Api;
import com.bc.lmsp.tt.utils.TToast;
import com.bc.lmsp.utils.AdUtils;
import com.bc.lmsp.utils.StatisticsUtils;
import com.bc.lmsp.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each call to show() builds a new dialog and view and rebinds every view field, so one instance
 * drives one visible popup at a time.
 */
public class AwardPopup {
    private Activity activity;
    /**
     * Base reward in coins. It is shown as-is, doubled only as a preview, and added to multiAmount
     * when the popup closes.
     */
    private long amount;
    /**
     * Called only after the video ad closes; the response must carry an integer "code" and, on
     * 200, a "data" object.
     */
    private String apiUrl;

    private TextView tvFragmentAwardPopupMoney;
    private TextView tvFragmentAwardPopupMoneyTxt;
    private View tvFragmentAwardPopupOkBtn;
    private TextView tvFragmentAwardPopupDesc;
    private FrameLayout mBannerContainer;
    private TextView tvAwardPopupClose;
    private TextView tvAwardPopupAmountAll;
    private LinearLayout mBannerContainerWrap;
    /**
     * Extra coins credited by doubling, read from the server response; it stays 0 until a
     * successful doubling.
     */
    private long multiAmount = 0;

    private TextView tvAwardPopupDesc2;


    private boolean showDesc2 = false;
    /**
     * Defaults to true, so the double button is shown and wired unless setShowMulti(false) is
     * called before show().
     */
    private boolean showMulti = true;
    private boolean showBanner = true;

    /**
     * When true, the view starts invisible and the video ad starts without a tap; the popup
     * appears only if doubling succeeds.
     */
    private boolean initHide = false;
    private ImageView tvAwardPopupLight;
    private FrameLayout flAwardPopupChip;

    /**
     * A non-empty value switches show() to the chip layout, which uses an image instead of the
     * coin headline.
     */
    private String chipUrl;
    private String chipTxt;
    private String okBtnTxt;
    /**
     * Preferred key for reading multiAmount from the response's "data" object, tried before
     * "multipleAmount" and "amount".
     */
    private String multiAmountKey;
    private AlertDialog dialog;


    /**
     * Starts as an empty object, so doubling requests carry no fields unless setApiParams supplies
     * some.
     */
    private JSONObject apiParams = new JSONObject();

    /**
     * Receives {"amountAll": amount + multiAmount} after the close icon dismisses the dialog.
     */
    MyCallBack mcbAfterClose;
    /**
     * Called with null after every successful doubling, in both the coin and the chip layouts.
     */
    MyCallBack mcbAfterFan;

    /**
     * An empty adzone key falls back to "layer_banner" for the banner and "layer_reward_banner"
     * for the video.
     */
    private String adzoneKeyBanner;
    private String adzoneKeyVideo;

    /**
     * When non-null, each press of the double button is also counted under this code.
     */
    private String statCode;


    private ImageView ivFragmentAwardPopupChipImg;
    private TextView tvFragmentAwardPopupChipTxt;
    private ImageView ivAwardPopupTopBg;
    ConstraintLayout clAwardPopupRoot;
    private TextView tvFragmentAwardpopupOkBtnTxt;
    ConstraintLayout clAwardPopupMain;
    private LinearLayout llAwardPopupTopWrap;
    private LinearLayout llAwardPopupCoin;
    private TextView tvFragmentAwardPopupChipDesc;
    private LinearLayout llFragAwardPopMyCoin;
    private TextView tvFragmentAwardPopupMoneyFirst;
    private TextView tvFragmentAwardPopupMoneySecond;
    private FrameLayout flFragAwardPopupShao;
    private ImageView ivFragAwardPopupArrow;
    private LinearLayout llFragAwardPopupTop;
    private ImageView ivFragAwardPopupCloseOnBanner;

    /**
     * Leaves desc null, so the layout's own description text stays unless setDesc is called.
     */
    public AwardPopup(Activity activity, long amount, String apiUrl) {
        this.activity = activity;
        this.amount = amount;
        this.apiUrl = apiUrl;
    }
    public AwardPopup(Activity activity, long amount, String apiUrl,String desc) {
        this.activity = activity;
        this.amount = amount;
        this.apiUrl = apiUrl;
        this.desc = desc;
    }

    /**
     * Set by show(); initView and all the callbacks read views through it, so nothing touches a
     * view field before show() runs.
     */
    private View dview;
    private String desc;

    /**
     * Builds and displays the popup. Every configuration setter must already have been called,
     * because show() and bindEvent read the flags once.
     */
    public void show() {
        dialog = new AlertDialog.Builder(activity, R.style.AlertDialogFull).create();
        dview = activity.getLayoutInflater().inflate(R.layout.fragment_award_popup2, null);
        // INVISIBLE keeps the dialog laid out but unseen until the 200 branch in bindEvent sets it
        // back to VISIBLE.
        if (initHide) {
            dview.setVisibility(View.INVISIBLE);
        }
        // initView must run before bindEvent because bindEvent attaches its listener to a view
        // that initView finds.
        initView();
        bindEvent();

        String strAmount = Utils.numberFmt(amount);
        // The doubled figure is only a local preview, e.g. 500 gives 1000; the real credited sum
        // comes from the server later.
        String strDoubleAmount = Utils.numberFmt(amount * 2);
        tvFragmentAwardPopupMoney.setText(strAmount);

        tvFragmentAwardPopupMoneyFirst.setText(strAmount + "金币");
        // An empty or null desc keeps the layout's default description.
        if(!Utils.isEmpty(desc)){
            tvFragmentAwardPopupDesc.setText(desc);
        }
        // With doubling, the button pulses and both the base and doubled figures show; without it,
        // the button is removed and both rows show the base amount.
        if (showMulti) {
            tvFragmentAwardPopupMoneySecond.setText(strDoubleAmount + "金币");
            flFragAwardPopupShao.setVisibility(View.VISIBLE);
            ivFragAwardPopupArrow.setVisibility(View.VISIBLE);
            tvFragmentAwardPopupMoneyTxt.setText(Html.fromHtml("<font color=\"#fb4b47\">金币</font>" + ",翻倍可获得" + "<font color=\"#fb4b47\">" + strDoubleAmount + "金币</font>"));
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.scale_bigsmall);
            tvFragmentAwardPopupOkBtn.startAnimation(animation);
            tvFragmentAwardPopupOkBtn.setVisibility(View.VISIBLE);
            // Logged with the same adzone key the video will use, so button shows and clicks can
            // be compared.
            StatisticsUtils.trackMsg(activity, "AwardPopupOkBtnShow", "info", Utils.isEmpty(adzoneKeyVideo) ? "layer_reward_banner" : adzoneKeyVideo);
        } else {
            tvFragmentAwardPopupMoneySecond.setText(strAmount + "金币");
            tvFragmentAwardPopupMoneyTxt.setText(Html.fromHtml("<font color=\"#fb4b47\">金币</font>"));
            tvFragmentAwardPopupOkBtn.clearAnimation();
            tvFragmentAwardPopupOkBtn.setVisibility(View.GONE);
        }

        if (showDesc2) {
            tvAwardPopupDesc2.setVisibility(View.VISIBLE);
        }
        // Chip mode hides the coin headline and wallet row, loads the chip image, and reanchors
        // the top artwork and header in code.
        if (!Utils.isEmpty(chipUrl)) {
            llFragAwardPopupTop.setVisibility(View.GONE);
            Utils.setImageValue(activity, ivFragmentAwardPopupChipImg, chipUrl);
            llAwardPopupCoin.setVisibility(View.GONE);
            flAwardPopupChip.setVisibility(View.VISIBLE);
            if (!Utils.isEmpty(chipTxt)) {
                tvFragmentAwardPopupChipTxt.setText(chipTxt);
            }
            if (!Utils.isEmpty(okBtnTxt)) {
                tvFragmentAwardpopupOkBtnTxt.setText(okBtnTxt);
            }
            ivAwardPopupTopBg.setImageResource(R.drawable.pop_chip);
            // The top background is fixed at 101x77 dp, 112 dp from the root's left and 28 dp from
            // its top, all converted to pixels for the device.
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(Utils.dip2px(activity, 101f), Utils.dip2px(activity, 77f));
            params.leftToLeft = clAwardPopupRoot.getId();
            params.topToTop = clAwardPopupRoot.getId();
            params.leftMargin = Utils.dip2px(activity, 112f);
            params.topMargin = Utils.dip2px(activity, 28f);
            ivAwardPopupTopBg.setLayoutParams(params);

            // Pins the header wrap 25 dp below the top of the main panel, full width.
            ConstraintLayout.LayoutParams params2 = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params2.topToTop = clAwardPopupMain.getId();
            params2.leftToLeft = clAwardPopupMain.getId();
            params2.topMargin = Utils.dip2px(activity, 25f);
            llAwardPopupTopWrap.setLayoutParams(params2);

            llFragAwardPopMyCoin.setVisibility(View.GONE);

        }


        dialog.setView(dview);
        // Back and outside touches cannot close the dialog; only the countdown close icon, or the
        // initHide failure paths, dismiss it.
        dialog.setCancelable(false);
        dialog.show();
        // The banner wrap stays as the layout sets it until the ad reports that it showed.
        if (showBanner) {
            loadBannerAd();
        }
        // The close button counts down from 6. CountDownTimer(6000, 1000) ticks at once and then
        // about once a second; the label shows the seconds left, rounded up, down to 1, and only
        // onFinish turns it into a clickable close icon.
        counter = 6;
        tvAwardPopupClose.setText("" + counter);
        new CountDownTimer(6000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                counter = Utils.secondsLeft(millisUntilFinished);
                tvAwardPopupClose.setText("" + counter);
            }

            @Override
            public void onFinish() {
                tvAwardPopupClose.setText("");
                tvAwardPopupClose.setBackgroundResource(R.drawable.close_circle2);
                tvAwardPopupClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Debounces rapid taps so the close callback fires once per dismissal.
                        if (Utils.isFastDoubleClick()) {
                            return;
                        }
                        dialog.dismiss();
                        if (mcbAfterClose != null) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                // If doubling credited 500 on a base of 500, amountAll is 1000;
                                // with no doubling it is just amount.
                                jsonObject.put("amountAll", amount + multiAmount);
                            } catch (JSONException e) {
                                StatisticsUtils.doException(activity, e);
                            }
                            mcbAfterClose.callback(jsonObject);
                        }
                    }
                });
                //放大关闭按钮点击范围
                Utils.expandTouchArea(tvAwardPopupClose, Utils.dip2px(activity, 60f));
            }
        }.start();
        // Runs asynchronously; the balance text fills in whenever the account request returns, and
        // it is fetched again after a successful doubling.
        rendBalance();
    }

    /**
     * Looks up every view used elsewhere from dview and starts the rotating light animation, which
     * runs for as long as the popup is open.
     */
    private void initView() {
        tvFragmentAwardPopupMoney = dview.findViewById(R.id.tvFragmentAwardPopupMoney);
        tvFragmentAwardPopupMoneyTxt = dview.findViewById(R.id.tvFragmentAwardPopupMoneyTxt);
        tvFragmentAwardPopupOkBtn = dview.findViewById(R.id.tvFragmentAwardPopupOkBtn);
        tvFragmentAwardPopupDesc = dview.findViewById(R.id.tvFragmentAwardPopupDesc);
        mBannerContainer = dview.findViewById(R.id.mBannerContainer);
        tvAwardPopupClose = dview.findViewById(R.id.tvAwardPopupClose);
        tvAwardPopupAmountAll = dview.findViewById(R.id.tvAwardPopupAmountAll);
        mBannerContainerWrap = dview.findViewById(R.id.mBannerContainerWrap);
        tvAwardPopupDesc2 = dview.findViewById(R.id.tvAwardPopupDesc2);
        tvAwardPopupLight = dview.findViewById(R.id.tvAwardPopupLight);

        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.rotate_circle);
        tvAwardPopupLight.startAnimation(animation);
        flAwardPopupChip = dview.findViewById(R.id.flAwardPopupChip);
        llAwardPopupCoin = dview.findViewById(R.id.llAwardPopupCoin);
        ivFragmentAwardPopupChipImg = dview.findViewById(R.id.ivFragmentAwardPopupChipImg);
        tvFragmentAwardPopupChipTxt = dview.findViewById(R.id.tvFragmentAwardPopupChipTxt);
        ivAwardPopupTopBg = dview.findViewById(R.id.ivAwardPopupTopBg);
        tvFragmentAwardpopupOkBtnTxt = dview.findViewById(R.id.tvFragmentAwardpopupOkBtnTxt);
        clAwardPopupRoot = dview.findViewById(R.id.clAwardPopupRoot);
        clAwardPopupMain = dview.findViewById(R.id.clAwardPopupMain);
        llAwardPopupTopWrap = dview.findViewById(R.id.llAwardPopupTopWrap);
        tvFragmentAwardPopupChipDesc = dview.findViewById(R.id.tvFragmentAwardPopupChipDesc);
        llFragAwardPopMyCoin = dview.findViewById(R.id.llFragAwardPopMyCoin);
        tvFragmentAwardPopupMoneyFirst = dview.findViewById(R.id.tvFragmentAwardPopupMoneyFirst);
        tvFragmentAwardPopupMoneySecond = dview.findViewById(R.id.tvFragmentAwardPopupMoneySecond);
        flFragAwardPopupShao = dview.findViewById(R.id.flFragAwardPopupShao);
        ivFragAwardPopupArrow = dview.findViewById(R.id.ivFragAwardPopupArrow);
        llFragAwardPopupTop = dview.findViewById(R.id.llFragAwardPopupTop);
        ivFragAwardPopupCloseOnBanner = dview.findViewById(R.id.ivFragAwardPopupCloseOnBanner);

    }

    /**
     * Only wires the double button when showMulti is set; otherwise the button is hidden and never
     * gets a listener.
     */
    private void bindEvent() {
        if (showMulti) {
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores repeated taps so one press starts one video and one request.
                    if (Utils.isFastDoubleClick()) {
                        return;
                    }
                    // Runs when the video ad closes. The doubling is requested from apiUrl with
                    // apiParams only then, and no status other than 200 changes a visible popup.
                    MyCallBack afterVideo = new MyCallBack() {
                        @Override
                        public void callback(JSONObject data) {
                            // apiParams is read at response time, so any changes made to it before
                            // the video closes are sent.
                            Api.doApiWithoutParams(apiUrl, apiParams, activity, new MyCallBack() {
                                @Override
                                public void callback(JSONObject data) {
                                    try {
                                        // A missing "code" or "data" throws JSONException; it is
                                        // caught below and the popup keeps its current state.
                                        int code = data.getInt("code");
                                        if (code == 200) {
                                            //成功
                                            if(Utils.isEmpty(chipUrl)){
                                                tvFragmentAwardPopupDesc.setText("恭喜您翻倍成功，到账");
                                                tvFragmentAwardPopupOkBtn.clearAnimation();
                                                tvFragmentAwardPopupOkBtn.setVisibility(View.GONE);
                                                tvAwardPopupDesc2.setVisibility(View.GONE);
                                                flFragAwardPopupShao.setVisibility(View.GONE);
                                                ivFragAwardPopupArrow.setVisibility(View.GONE);
                                                rendBalance();
                                                JSONObject obj = data.getJSONObject("data");
                                                // Reset first so a response without any recognised
                                                // key leaves multiAmount at 0. The display and the close
                                                // callback then keep showing only the base amount.
                                                multiAmount = 0;
                                                //优先使用自定义金额key
                                                if (!Utils.isEmpty(multiAmountKey) && obj.has(multiAmountKey)) {
                                                    multiAmount = obj.getInt(multiAmountKey);
                                                } else if (obj.has("multipleAmount")) {
                                                    multiAmount = obj.getInt("multipleAmount");
                                                } else if (obj.has("amount")) {
                                                    multiAmount = obj.getInt("amount");
                                                }
                                                // A positive multiAmount replaces the headline with the
                                                // combined total. For example, base 500 plus 500
                                                // shows 1,000 in whatever format Utils.numberFmt
                                                // produces.
                                                if (multiAmount > 0) {
                                                    String s = Utils.numberFmt(multiAmount + amount);
                                                    tvFragmentAwardPopupMoney.setText(s);
                                                    tvFragmentAwardPopupMoneySecond.setText(s + "金币");
                                                    tvFragmentAwardPopupMoneyTxt.setText(Html.fromHtml("<font color=\"#fb4b47\">金币</font>"));
                                                }
                                            }else{
                                                tvFragmentAwardPopupChipDesc.setText("恭喜您翻倍成功，到账");
                                                tvFragmentAwardPopupOkBtn.clearAnimation();
                                                tvFragmentAwardPopupOkBtn.setVisibility(View.GONE);
                                                // A set chipTxt has the form "label*number", with
                                                // an integer after the first '*'. The number is
                                                // doubled on success, so "card*3" becomes "card*6".
                                                if (!Utils.isEmpty(chipTxt)) {
                                                    String[] split = chipTxt.split("\\*");
                                                    tvFragmentAwardPopupChipTxt.setText(split[0]+"*"+(Integer.valueOf(split[1])*2));
                                                }
                                            }


                                            if (mcbAfterFan != null) {
                                                mcbAfterFan.callback(null);
                                            }
                                            // A hidden popup gets its custom description back,
                                            // overwriting the success text, then becomes visible
                                            // for the first time.
                                            if (initHide) {
                                                if(!Utils.isEmpty(desc)){
                                                    tvFragmentAwardPopupDesc.setText(desc);
                                                }
                                                dview.setVisibility(View.VISIBLE);
                                            }

                                            // For 2000 ms only the close icon on the banner is
                                            // shown; after that the countdown close icon returns,
                                            // in whatever state its timer has reached.
                                            ivFragAwardPopupCloseOnBanner.setVisibility(View.VISIBLE);
                                            tvAwardPopupClose.setVisibility(View.GONE);
                                            Utils.setTimeout(new MyCallBack() {
                                                @Override
                                                public void callback(JSONObject data) {
                                                    tvAwardPopupClose.setVisibility(View.VISIBLE);
                                                }
                                            },2000);

                                        } else if (initHide) {
                                            // A hidden popup that was not doubled is never shown,
                                            // so it is dismissed as afterFail does.
                                            dialog.dismiss();
                                        }
                                    } catch (JSONException e) {
                                        // Parsing errors are only printed; no callback fires and a
                                        // hidden popup stays hidden.
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    };

                    // Shows a retry toast. A hidden popup is dismissed without calling
                    // mcbAfterClose, because it was never shown.
                    MyCallBack afterFail = new MyCallBack() {
                        @Override
                        public void callback(JSONObject data) {
                            TToast.show(activity, "当前参与人数较多，请稍后重试");
                            if (initHide) {
                                dialog.dismiss();
                            }
                        }
                    };

                    // The video's close and fail callbacks decide everything that follows; AdUtils
                    // drives which one runs.
                    AdParam adParam = new AdParam(activity, null, null, Utils.isEmpty(adzoneKeyVideo) ? "layer_reward_banner" : adzoneKeyVideo);
                    adParam.setMcbAfterClose(afterVideo);
                    adParam.setMcbAfterFail(afterFail);
                    AdUtils.loadVideoAd(adParam);
                    StatisticsUtils.trackMsg(activity, "AwardPopupOkBtnClick", "info", Utils.isEmpty(adzoneKeyVideo) ? "layer_reward_banner" : adzoneKeyVideo);
                    //统计用，传了 statCode 就要计数
                    if (statCode != null) {
                        // Counted on every press, whether or not the video or doubling later
                        // succeeds.
                        StatisticsUtils.statAwardMultiple(activity, statCode);
                    }
                }
            };
            tvFragmentAwardPopupOkBtn.setOnClickListener(onClickListener);
            // A simulated tap starts the video at once; onClick never reads its View, so null is
            // accepted, and the debounce still applies.
            if (initHide) {
                onClickListener.onClick(null);
            }
        }
    }

    /**
     * Loads a banner into mBannerContainer. Its wrapper becomes visible only when the ad shows and
     * is hidden again if the user dislikes it.
     */
    private void loadBannerAd() {
        MyCallBack afterShow = new MyCallBack() {
            @Override
            public void callback(JSONObject data) {
                mBannerContainerWrap.setVisibility(View.VISIBLE);
            }
        };

        MyCallBack afterDislike = new MyCallBack() {
            @Override
            public void callback(JSONObject data) {
                mBannerContainerWrap.setVisibility(View.GONE);
            }
        };


        AdParam adParam = new AdParam(activity, null, mBannerContainer, Utils.isEmpty(adzoneKeyBanner) ? "layer_banner" : adzoneKeyBanner);
        adParam.setMcbAfterShow(afterShow);
        adParam.setMcbAfterDislike(afterDislike);
        AdUtils.loadBannerAd(adParam);
    }
    /**
     * Seconds shown on the close label; show() resets it to 6 before the timer starts.
     */
    private int counter = 3;
    /**
     * Fetches the account and, when the HTTP result is OK, shows the coin balance, adding a yuan
     * estimate in red when conversionAmount is positive. A failed request leaves the text
     * unchanged.
     */
    private void rendBalance() {
        Api.accountInfo(activity, new MyCallBack() {
            @Override
            public void callback(JSONObject data) {
                if (Utils.isHttpOk(data)) {
                    UserAccountDto userAccountDto = new UserAccountDto(data);
                    int jbBalance = userAccountDto.getJbBalance();
                    int conversionAmount = userAccountDto.getConversionAmount();
                    if (conversionAmount > 0) {
                        tvAwardPopupAmountAll.setText(Html.fromHtml(Utils.numberFmt(jbBalance) + "≈<font color=\"#fe5a48\">" + Utils.moneyFmt(conversionAmount) + "元</font>"));
                    } else {
                        tvAwardPopupAmountAll.setText(Html.fromHtml(Utils.numberFmt(jbBalance)));
                    }
                }
            }
        });
    }


    /**
     * Read by both show() and bindEvent, so it takes effect only if set before show().
     */
    public void setShowMulti(boolean showMulti) {
        this.showMulti = showMulti;
    }

    /**
     * Stores the given object itself; changes made to it before the doubling request are sent.
     */
    public void setApiParams(JSONObject apiParams) {
        this.apiParams = apiParams;
    }

    public void setShowDesc2(boolean showDesc2) {
        this.showDesc2 = showDesc2;
    }

    /**
     * Must be set before show(), which reads it to hide the view and to start the video without a
     * tap.
     */
    public void setInitHide(boolean initHide) {
        this.initHide = initHide;
    }

    public void setMcbAfterClose(MyCallBack mcbAfterClose) {
        this.mcbAfterClose = mcbAfterClose;
    }

    public void setAdzoneKeyBanner(String adzoneKeyBanner) {
        this.adzoneKeyBanner = adzoneKeyBanner;
    }

    public void setAdzoneKeyVideo(String adzoneKeyVideo) {
        this.adzoneKeyVideo = adzoneKeyVideo;
    }

    public void setMcbAfterFan(MyCallBack mcbAfterFan) {
        this.mcbAfterFan = mcbAfterFan;
    }

    /**
     * Any non-empty value selects the chip layout in show() and the chip branch after doubling.
     */
    public void setChipUrl(String chipUrl) {
        this.chipUrl = chipUrl;
    }

    /**
     * Must use the "label*number" form described in the success branch, because doubling rewrites
     * it that way.
     */
    public void setChipTxt(String chipTxt) {
        this.chipTxt = chipTxt;
    }

    public void setOkBtnTxt(String okBtnTxt) {
        this.okBtnTxt = okBtnTxt;
    }



    public void setShowBanner(boolean showBanner) {
        this.showBanner = showBanner;
    }

    /**
     * Takes priority over the built-in response keys only when it is non-empty and present in the
     * data.
     */
    public void setMultiAmountKey(String multiAmountKey) {
        this.multiAmountKey = multiAmountKey;
    }

    /**
     * Also restored as the description when a hidden popup appears after doubling.
     */
    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getStatCode() {
        return statCode;
    }

    public void setStatCode(String statCode) {
        this.statCode = statCode;
    }
}
