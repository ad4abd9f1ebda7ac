/*
 * Shows a full-screen prize-draw dialog that is unlocked by watching a rewarded video ad. show()
 * builds the dialog, finds the views, wires the listeners, starts the animations and runs a
 * 4-second countdown; only after that countdown does the top close icon accept taps. Tapping the
 * get button loads a video ad. When the ad closes, the server is asked for the draw, one or two
 * results are shown, and conversion progress is requested and revealed in a second call. Every
 * close path ends in onDestroy, which dismisses the dialog and then calls mcbAfterClose.
 * leftLotteryNum must be set before show() because render() reads it there, while adzoneKeyVideo
 * is read only when the get button is tapped.
 */
package com.bc.lmsp.components;

import android.app.Activity;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bc.lmsp.R;
import com.bc.lmsp.common.MyCallBack;
import com.bc.lmsp.model.AdParam;
import com.bc.lmsp.services.Api;
import com.bc.lmsp.tt.utils.TToast;
import com.bc.lmsp.utils.AdUtils;
import com.bc.lmsp.utils.StatisticsUtils;
import com.bc.lmsp.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftPopup {
    AlertDialog dialog;
    View dview;
    Activity activity;
    TextView tvFragGiftPopChipDuiTxtMoney;
    TextView tvFragGiftPopChipDuiTxtCoin;
    TextView tvFragGiftPopChipDuiTxtPhone;
    TextView ivFragGiftPopChipTxt2;
    TextView ivFragGiftPopChipTxt1;
    TextView tvFragGiftPopChipLeftTime;
    TextView tvFragGiftPopCloseBtn;
    TextView tvFragGiftPopGetBtn;
    TextView tvFragGiftPopGiveupBtn;
    TextView tvGiftPopupClose;
    TextView tvFragGiftPopChipTopTxt;
    ImageView tvGiftPopupLight;
    ImageView ivFragGiftPopChipDuiImgMoney;
    ImageView ivFragGiftPopChipDuiImgCoin;
    ImageView ivFragGiftPopChipDuiImgPhone;
    ImageView ivFragGiftPopChipImg2;
    ImageView ivFragGiftPopChipImg1;
    String adzoneKeyVideo;
    MyCallBack mcbAfterClose;
    LinearLayout llFragGiftPopChipDui;
    FrameLayout flFragGiftPopChipImg2;
    /**
     * Starts at 4 to match the 4000 ms countdown, so the close icon reads "4" before the first
     * tick arrives.
     */
    int counter = 4;
    /**
     * Is only displayed by render(). Changing it after show() does not update the text.
     */
    int leftLotteryNum = 0;

    /**
     * Only stores the activity. No dialog or views exist until show() is called.
     */
    public GiftPopup(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        dialog = new AlertDialog.Builder(activity, R.style.AlertDialogFull).create();
        dview = activity.getLayoutInflater().inflate(R.layout.fragment_gift_popup, null);
        // initView must run before bindEvent and render, since both use the fields that it fills.
        initView();
        bindEvent();
        dialog.setView(dview);
        // Back presses and outside touches do not close the dialog, so closing goes through the
        // buttons that call onDestroy and mcbAfterClose is notified.
        dialog.setCancelable(false);
        render();
        dialog.show();
        tvGiftPopupClose.setText(counter + "");
        // The first tick comes at once, then about once per second; counter shows the seconds
        // left, rounded up, so the digit reads 4, 3, 2, 1. The timer is not cancelled on
        // dismiss, so onFinish can still run on a dialog that is already closed.
        CountDownTimer countDownTimer = new CountDownTimer(4000, 1000) {
            //                                   计时总时长           计时间隔
            @Override
            public void onTick(long millisUntilFinished) {
                counter = Utils.secondsLeft(millisUntilFinished);
                tvGiftPopupClose.setText(counter + "");
            }

            @Override
            public void onFinish() {
                tvGiftPopupClose.setText("");
                // Once the countdown ends, the digit is cleared and the background switches to a
                // close icon.
                tvGiftPopupClose.setBackgroundResource(R.drawable.close_circle2);
                // This code attaches the close listener only here, so the top icon does nothing
                // during the first four seconds.
                tvGiftPopupClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Utils.isFastDoubleClick()) {
                            return;
                        }
                        onDestroy();
                    }
                });
                // Widens the tap target by 60 dp, converted to pixels with dip2px.
                Utils.expandTouchArea(tvGiftPopupClose, Utils.dip2px(activity, 60));
            }
        };
        countDownTimer.start();

    }

    private void initView() {
        tvGiftPopupClose = dview.findViewById(R.id.tvGiftPopupClose);
        ivFragGiftPopChipDuiImgMoney = dview.findViewById(R.id.ivFragGiftPopChipDuiImgMoney);
        ivFragGiftPopChipDuiImgCoin = dview.findViewById(R.id.ivFragGiftPopChipDuiImgCoin);
        ivFragGiftPopChipDuiImgPhone = dview.findViewById(R.id.ivFragGiftPopChipDuiImgPhone);
        tvFragGiftPopChipDuiTxtMoney = dview.findViewById(R.id.tvFragGiftPopChipDuiTxtMoney);
        tvFragGiftPopChipDuiTxtCoin = dview.findViewById(R.id.tvFragGiftPopChipDuiTxtCoin);
        tvFragGiftPopChipDuiTxtPhone = dview.findViewById(R.id.tvFragGiftPopChipDuiTxtPhone);
        tvFragGiftPopChipLeftTime = dview.findViewById(R.id.tvFragGiftPopChipLeftTime);
        ivFragGiftPopChipImg2 = dview.findViewById(R.id.ivFragGiftPopChipImg2);
        ivFragGiftPopChipImg1 = dview.findViewById(R.id.ivFragGiftPopChipImg1);
        ivFragGiftPopChipTxt1 = dview.findViewById(R.id.ivFragGiftPopChipTxt1);
        ivFragGiftPopChipTxt2 = dview.findViewById(R.id.ivFragGiftPopChipTxt2);
        tvFragGiftPopCloseBtn = dview.findViewById(R.id.tvFragGiftPopCloseBtn);
        tvGiftPopupLight = dview.findViewById(R.id.tvGiftPopupLight);
        tvFragGiftPopGetBtn = dview.findViewById(R.id.tvFragGiftPopGetBtn);
        tvFragGiftPopGiveupBtn = dview.findViewById(R.id.tvFragGiftPopGiveupBtn);
        llFragGiftPopChipDui = dview.findViewById(R.id.llFragGiftPopChipDui);
        tvFragGiftPopChipTopTxt = dview.findViewById(R.id.tvFragGiftPopChipTopTxt);
        flFragGiftPopChipImg2 = dview.findViewById(R.id.flFragGiftPopChipImg2);

    }

    void render() {
        // Starts the pulsing animation on the get button and the spinning animation on the light
        // image. The get button's animation is cleared once a draw succeeds.
        tvFragGiftPopGetBtn.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.scale_bigsmall));
        tvGiftPopupLight.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.rotate_circle));
        // The count is placed inside an HTML font tag so that only the number takes the highlight
        // colour.
        tvFragGiftPopChipLeftTime.setText(Html.fromHtml("抽奖剩余<font color=\"#fa593d\">" + leftLotteryNum + "</font>次"));
    }

    void bindEvent() {
        tvFragGiftPopGiveupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                // Giving up closes at once, with no ad and no draw.
                onDestroy();
            }
        });

        tvFragGiftPopGetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isFastDoubleClick()) {
                    // Guards against a second tap that would load a second ad before the first one
                    // closes.
                    return;
                }
                // Is passed as the ad's after-close callback, so the draw is requested only once
                // the video closes. Its argument is unused.
                MyCallBack successCallback = new MyCallBack() {
                    @Override
                    public void callback(JSONObject o) {
                        //进行抽奖
                        Api.convDayAwardApply(activity, new MyCallBack() {
                            @Override
                            public void callback(JSONObject result) {
                                try {
                                    // Only code 200 changes the UI. Other codes leave the get and
                                    // give-up buttons in place, so the user can try again with
                                    // another ad.
                                    if (result.getInt("code") == 200) {
                                        JSONArray jsonArray = result.getJSONArray("data");
                                        // An empty data array makes getJSONObject(0) throw. That
                                        // exception is caught below and reported through
                                        // StatisticsUtils, and the dialog is left unchanged.
                                        JSONObject item1 = jsonArray.getJSONObject(0);
                                        int item1AwardId = item1.getInt("awardId");
                                        String url1 = "";
                                        // Award id 10 gets the image used later for the coin row,
                                        // id 9 gets the phone-row image, and any other id gets the
                                        // money-row image.
                                        if (item1AwardId == 10) {
                                            url1 = "http://img.cdn.example/gm/20200309200611077290.png";
                                        } else if (item1AwardId == 9) {
                                            url1 = "http://img.cdn.example/gm/20200309200638043945.png";
                                        } else {
                                            url1 = "http://img.cdn.example/gm/20200309200511024834.png";
                                        }
                                        Utils.setImageValue(activity, ivFragGiftPopChipImg1, url1);
                                        ivFragGiftPopChipTxt1.setText(item1.getString("awardName"));
                                        // A second result is optional. With a single result, its
                                        // frame is set to GONE so the layout collapses around the
                                        // first one.
                                        if(jsonArray.length()>1){
                                            JSONObject item2 = jsonArray.getJSONObject(1);
                                            int item2AwardId = item2.getInt("awardId");
                                            String url2 = "http://img.cdn.example/gm/20200309200611077290.png";
                                            if (item2AwardId == 10) {
                                                url2 = "http://img.cdn.example/gm/20200309200611077290.png";
                                            } else if (item2AwardId == 9) {
                                                url2 = "http://img.cdn.example/gm/20200309200638043945.png";
                                            } else {
                                                url2 = "http://img.cdn.example/gm/20200309200511024834.png";
                                            }
                                            Utils.setImageValue(activity, ivFragGiftPopChipImg2, url2);
                                            ivFragGiftPopChipTxt2.setText(item2.getString("awardName"));
                                        }
                                        else{
                                            flFragGiftPopChipImg2.setVisibility(View.GONE);
                                        }

                                        
                                        // Is requested only after a successful draw. The call is
                                        // asynchronous, so the button changes below happen at
                                        // once, before this reply arrives.
                                        Api.convAwardConvertInfo(activity, new MyCallBack() {
                                            @Override
                                            public void callback(JSONObject result) {
                                                try {
                                                    // On a non-200 reply, the conversion row is not made
                                                    // visible here and no error is shown.
                                                    if (result.getInt("code") == 200) {
                                                        Utils.setImageValue(activity, ivFragGiftPopChipDuiImgMoney, "http://img.cdn.example/gm/20200309200511024834.png");
                                                        Utils.setImageValue(activity, ivFragGiftPopChipDuiImgCoin, "http://img.cdn.example/gm/20200309200611077290.png");
                                                        Utils.setImageValue(activity, ivFragGiftPopChipDuiImgPhone, "http://img.cdn.example/gm/20200309200638043945.png");

                                                        JSONArray jsonArray = result.getJSONArray("data");
                                                        // Each item fills one row by awardId: 12 goes to
                                                        // coin, 13 to money and 15 to phone, and other ids
                                                        // are ignored. For example, balance 3 and
                                                        // fromAwardUnitNum 10 give "3/10". A row whose id
                                                        // never appears keeps its layout text.
                                                        for (int i = 0; i < jsonArray.length(); i++) {
                                                            JSONObject item = jsonArray.getJSONObject(i);
                                                            int awardId = item.getInt("awardId");
                                                            int awardUnitBalance = item.getInt("awardUnitBalance");
                                                            int needNum = item.getInt("fromAwardUnitNum");
                                                            if (awardId == 12) {
                                                                tvFragGiftPopChipDuiTxtCoin.setText(awardUnitBalance + "/" + needNum);
                                                            } else if (awardId == 13) {
                                                                tvFragGiftPopChipDuiTxtMoney.setText(awardUnitBalance + "/" + needNum);
                                                            } else if (awardId == 15) {
                                                                tvFragGiftPopChipDuiTxtPhone.setText(awardUnitBalance + "/" + needNum);
                                                            }
                                                        }
                                                        // The row is revealed only after every item has been
                                                        // written.
                                                        llFragGiftPopChipDui.setVisibility(View.VISIBLE);
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                        //抽奖完之后的一系列变化
                                        tvFragGiftPopGetBtn.clearAnimation();
                                        // The get button is hidden and its listener removed so
                                        // that a second draw cannot be requested. The give-up
                                        // button is swapped for a pulsing close button.
                                        tvFragGiftPopGetBtn.setVisibility(View.GONE);
                                        tvFragGiftPopGetBtn.setOnClickListener(null);
                                        tvFragGiftPopGiveupBtn.setVisibility(View.GONE);
                                        tvFragGiftPopCloseBtn.setVisibility(View.VISIBLE);
                                        tvFragGiftPopCloseBtn.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.scale_bigsmall));
                                        tvFragGiftPopCloseBtn.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (Utils.isFastDoubleClick()) {
                                                    return;
                                                }
                                                onDestroy();
                                            }
                                        });

                                    } else {
                                        // The server's error is shown and the buttons stay as they
                                        // were.
                                        Utils.showError(activity, result);
                                    }
                                } catch (JSONException e) {
                                    // A missing or mistyped field in the draw reply ends up here,
                                    // after any views that were already updated.
                                    StatisticsUtils.doException(activity, e);
                                }
                            }
                        });
                    }
                };
                // A failed ad only shows a busy-try-later toast. The dialog stays open, so the
                // button can be tapped again.
                MyCallBack failCallback = new MyCallBack() {
                    @Override
                    public void callback(JSONObject result) {
                        TToast.show(activity, "当前参与人数较多，请稍后重试");
                    }
                };
                // adzoneKeyVideo is read at tap time, so setAdzoneKeyVideo may be called at any
                // point before the first tap.
                AdParam adParam = new AdParam(activity, null, null, adzoneKeyVideo);
                adParam.setMcbAfterClose(successCallback);
                adParam.setMcbAfterFail(failCallback);
                AdUtils.loadVideoAd(adParam);

            }
        });
    }

    /**
     * The dialog is dismissed before the callback runs, and the callback receives null rather than
     * any draw data.
     */
    void onDestroy() {
        dialog.dismiss();
        if (mcbAfterClose != null) {
            mcbAfterClose.callback(null);
        }

    }


    public void setAdzoneKeyVideo(String adzoneKeyVideo) {
        this.adzoneKeyVideo = adzoneKeyVideo;
    }

    /**
     * Is read only when the dialog closes, so it can be set before or after show().
     */
    public void setMcbAfterClose(MyCallBack mcbAfterClose) {
        this.mcbAfterClose = mcbAfterClose;
    }

    public void setLeftLotteryNum(int leftLotteryNum) {
        this.leftLotteryNum = leftLotteryNum;
    }
}
