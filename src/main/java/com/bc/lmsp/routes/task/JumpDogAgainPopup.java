/*
 * Shows a full-screen dialog that cannot be cancelled and offers a rewarded video through a
 * pulsing button, with an optional banner ad. The close control only works after a six-second
 * countdown. The setters must be called before `show()`: the banner key is read when the dialog
 * opens, and the video key and callbacks are read later on click or close. Finishing the video
 * dismisses the dialog and runs `mcbAfterFan`. Closing after the countdown dismisses it and runs
 * `mcbAfterClose` if set.
 */
package com.bc.lmsp.routes.task;

import android.app.Activity;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bc.lmsp.R;
import com.bc.lmsp.common.MyCallBack;
import com.bc.lmsp.model.AdParam;
import com.bc.lmsp.tt.utils.TToast;
import com.bc.lmsp.utils.AdUtils;
import com.bc.lmsp.utils.Utils;

import org.json.JSONObject;

public class JumpDogAgainPopup {

    private Activity activity;
    /**
     * Starts at 6 to match the 6000 ms timer in `show()`, and is displayed as the seconds
     * remaining on the close view.
     */
    private int counter = 6;
    private TextView tvFragDogAgainClose;
    private TextView tvFragDogAgainBtn;
    private View dview;
    private AlertDialog dialog;
    private String adzoneKeyBanner;
    private String adzoneKeyVideo;
    private FrameLayout mBannerContainer;
    /**
     * Optional, since the close handler checks it for null before calling it.
     */
    MyCallBack mcbAfterClose;
    /**
     * Called with null once the rewarded video closes, right after the dialog is dismissed.
     */
    MyCallBack mcbAfterFan;
    private FrameLayout mBannerContainerWrap;

    public JumpDogAgainPopup(Activity activity) {
        this.activity = activity;
    }

    /**
     * Views are looked up and listeners bound on the inflated layout before it is attached, so
     * `tvFragDogAgainBtn` is already live when the dialog appears.
     */
    public void show() {
        dialog = new AlertDialog.Builder(activity, R.style.AlertDialogFull).create();
        dview = activity.getLayoutInflater().inflate(R.layout.fragment_dog_again, null);
        initView();
        bindEvent();
        dialog.setView(dview);
        // Back presses and outside touches do not dismiss the dialog, so it closes only through
        // the close view after the countdown, or after the video.
        dialog.setCancelable(false);
        dialog.show();
        // Returns without loading anything when no banner key was set, leaving the banner wrapper
        // as the layout defines it.
        this.loadBannerAd();
        // Shows "6" straight away, before the timer's first tick.
        tvFragDogAgainClose.setText(counter + "");
        new CountDownTimer(6000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // the first tick comes at once: the seconds left, rounded up, read 6 down to 1
                counter = Utils.secondsLeft(millisUntilFinished);
                tvFragDogAgainClose.setText(counter + "");
            }

            @Override
            public void onFinish() {
                // Clears the countdown number and swaps in a close icon; the click listener is
                // attached only here, so taps before the countdown ends do nothing.
                tvFragDogAgainClose.setText("");
                tvFragDogAgainClose.setBackgroundResource(R.drawable.close_circle2);
                tvFragDogAgainClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ignores rapid repeat taps, so the dialog is not dismissed and the
                        // callback not run twice.
                        if (Utils.isFastDoubleClick()) {
                            return;
                        }
                        dialog.dismiss();
                        if (mcbAfterClose != null) mcbAfterClose.callback(null);
                    }
                });
                // Enlarges the tappable area of the small close icon by 60dp, converted to pixels
                // for this screen.
                Utils.expandTouchArea(tvFragDogAgainClose, Utils.dip2px(activity, 60));
            }
        }.start();
    }

    private void initView() {
        mBannerContainerWrap = dview.findViewById(R.id.mBannerContainerWrap);
        mBannerContainer = dview.findViewById(R.id.mBannerContainer);
        tvFragDogAgainClose = dview.findViewById(R.id.tvFragDogAgainClose);
        tvFragDogAgainBtn = dview.findViewById(R.id.tvFragDogAgainBtn);
        // Loops a scale animation on the video button to draw attention to it.
        Animation ani = AnimationUtils.loadAnimation(activity, R.anim.scale_bigsmall);
        tvFragDogAgainBtn.startAnimation(ani);
    }

    private void bindEvent() {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                // Runs when the video ad closes; this is the only path from the button that
                // dismisses the dialog.
                MyCallBack fanCallback = new MyCallBack() {
                    @Override
                    public void callback(JSONObject data) {
                        dialog.dismiss();
                        mcbAfterFan.callback(null);
                    }
                };
                MyCallBack failCallback = new MyCallBack() {
                    @Override
                    public void callback(JSONObject data) {
                        // On failure the dialog stays open, so the user can tap the button again
                        // to retry.
                        TToast.show(activity, "当前参与人数较多，请稍后重试");
                    }
                };
                AdParam p = new AdParam(activity, null, null, adzoneKeyVideo);
                p.setMcbAfterClose(fanCallback);
                p.setMcbAfterFail(failCallback);
                AdUtils.loadVideoAd(p);
            }
        };
        tvFragDogAgainBtn.setOnClickListener(onClickListener);
    }

    private void loadBannerAd() {
        if (Utils.isEmpty(adzoneKeyBanner)) {
            return;
        }
        MyCallBack mcbAfterShow = new MyCallBack() {
            @Override
            public void callback(JSONObject data) {
                // The banner wrapper is made visible only once an ad has actually been shown.
                mBannerContainerWrap.setVisibility(View.VISIBLE);
            }
        };
        MyCallBack mcbAfterDislike = new MyCallBack() {
            @Override
            public void callback(JSONObject data) {
                // Hides the whole wrapper when the user dismisses the banner, so no empty frame is
                // left behind.
                mBannerContainerWrap.setVisibility(View.GONE);
            }
        };
        AdParam p = new AdParam(activity, null, mBannerContainer, adzoneKeyBanner);
        p.setMcbAfterShow(mcbAfterShow);
        p.setMcbAfterDislike(mcbAfterDislike);
        // Requests a banner 280 units wide to fit inside the dialog.
        p.setAdWidth(280);
        AdUtils.loadBannerAd(p);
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

}
