/*
 * Shows a full-screen dialog wrapped around a banner ad. show builds the views, starts a
 * four-second countdown and requests the banner. The dialog appears only when the ad reports it
 * was shown, while a failed load shows a toast and calls the close callback two seconds later.
 * Render and info callbacks fill realAd and adInfo, which both click handlers read to forward taps
 * to the ad view. The close view gets its click listener only when the countdown ends, and
 * mcbAfterClose is the single exit signal for callers.
 */
package com.bc.lmsp.components;

import android.app.Activity;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bc.lmsp.R;
import com.bc.lmsp.common.MyCallBack;
import com.bc.lmsp.common.MyCallBackObj;
import com.bc.lmsp.model.AdInfo;
import com.bc.lmsp.model.AdParam;
import com.bc.lmsp.tt.utils.TToast;
import com.bc.lmsp.utils.AdUtils;
import com.bc.lmsp.utils.Utils;

import org.json.JSONObject;

public class AdPopup {
    private Activity activity;
    private AlertDialog dialog;
    private View dview;
    private View realAd;
    private ImageView ivAdPopupGetBtn;
    private FrameLayout flAdPopupBanner;
    private TextView tvAdPopupClose;
    LinearLayout llAdPopupTop;
    private TextView tvAdPopupTopTxt;
    /**
     * Seconds shown on the close view and the top text. It starts at 4 to match the 4000 ms timer.
     */
    private int counter = 4;
    MyCallBack mcbAfterClose;
    /**
     * Filled by the ad loader through setMcbObj and read by both click handlers.
     */
    AdInfo adInfo;
    private String adzoneKeyBanner;

    public AdPopup(Activity activity, String adzoneKeyBanner) {
        this.activity = activity;
        this.adzoneKeyBanner = adzoneKeyBanner;
    }

    public void show() {
        // 创建dialog
        dialog = new AlertDialog.Builder(activity, R.style.AlertDialogFull).create();

        // 渲染页面
        dview = activity.getLayoutInflater().inflate(R.layout.fragment_ad_popup, null);
        initView();
        bindEvent();
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.scale_bigsmall);
        ivAdPopupGetBtn.startAnimation(animation);
        dialog.setView(dview);
        // The back key cannot close the dialog. The exits in this class are the close view after
        // the countdown and the ad's dislike callback.
        dialog.setCancelable(false);

        // 加载广告
        loadBannerAd();
        tvAdPopupClose.setText("" + counter);
        tvAdPopupTopTxt.setText("限时领取" + counter + "S");
        // The countdown starts in show rather than when the ad appears, so time spent loading
        // comes out of the four seconds.
        new CountDownTimer(4000L, 1000L) {

            @Override
            public void onTick(long millisUntilFinished) {
                // the first tick comes at once: the seconds left, rounded up, read 4, 3, 2, 1
                counter = Utils.secondsLeft(millisUntilFinished);
                tvAdPopupClose.setText("" + counter);
                tvAdPopupTopTxt.setText("限时领取" + counter + "S");
            }

            @Override
            public void onFinish() {
                tvAdPopupTopTxt.setText("立即领取");
                tvAdPopupClose.setText("");
                tvAdPopupClose.setBackgroundResource(R.drawable.close_circle2);
                // The close listener is attached only here, so taps on the close view do nothing
                // until the countdown ends.
                tvAdPopupClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Drops taps that Utils.isFastDoubleClick flags, so a quick double tap
                        // does not call mcbAfterClose twice.
                        if (Utils.isFastDoubleClick()) {
                            return;
                        }

                        dialog.dismiss();
                        if (mcbAfterClose != null) {
                            mcbAfterClose.callback(null);
                        }
                    }
                });
                // Widens the close view's touch area by 60 dp, converted to pixels for this
                // device.
                Utils.expandTouchArea(tvAdPopupClose, Utils.dip2px(activity, 60f));
            }
        }.start();
    }

    private void initView() {
        tvAdPopupTopTxt = (TextView) dview.findViewById(R.id.tvAdPopupTopTxt);
        ivAdPopupGetBtn = (ImageView) dview.findViewById(R.id.ivAdPopupGetBtn);
        flAdPopupBanner = (FrameLayout) dview.findViewById(R.id.flAdPopupBanner);
        tvAdPopupClose = (TextView) dview.findViewById(R.id.tvAdPopupClose);
        llAdPopupTop = (LinearLayout) dview.findViewById(R.id.llAdPopupTop);
    }

    private void bindEvent() {
        ivAdPopupGetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isFastDoubleClick()) {
                    return;
                }

                // Ad sources 2 and 5 get a toast pointing the user to the image above instead of a
                // forwarded click. Every other source has its rendered view clicked with
                // performClick.
                if (adInfo.getAdSource() == 2 ||
                        adInfo.getAdSource() == 5) {
                    TToast.show(activity, "请点击上方图片");
                } else {
                    // realAd stays null until the render callback fires, so an earlier tap does
                    // nothing.
                    if (realAd != null) {
                        realAd.performClick();
                    }
                }
            }
        });

        // Uses the same rule as the button, so tapping the top strip acts like tapping the button.
        llAdPopupTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isFastDoubleClick()) {
                    return;
                }

                if (adInfo.getAdSource() == 2 ||
                        adInfo.getAdSource() == 5) {
                    TToast.show(activity, "请点击上方图片");
                } else {
                    if (realAd != null) {
                        realAd.performClick();
                    }
                }
            }
        });
    }

    private void loadBannerAd() {
        LoadingDialog loadingDialog = new LoadingDialog(activity);
        // Shared by load failure and render failure. It hides the loading dialog, shows a toast,
        // then calls mcbAfterClose after 2000 ms, and the popup dialog is never shown.
        MyCallBack mcbAfterFail = new MyCallBack() {
            @Override
            public void callback(JSONObject data) {
                loadingDialog.dismiss();
                TToast.show(activity, "谢谢参与，请继续抽奖");
                Utils.setTimeout(new MyCallBack() {
                    @Override
                    public void callback(JSONObject data) {
                        if (mcbAfterClose != null) {
                            mcbAfterClose.callback(null);
                        }
                    }
                }, 2000L);
            }
        };
        // The popup becomes visible only here, once the ad reports it was shown.
        MyCallBack mcbAfterShow = new MyCallBack() {
            @Override
            public void callback(JSONObject data) {
                loadingDialog.dismiss();
                dialog.show();
            }
        };
        // Closing the ad through its dislike control closes the popup the same way the close view
        // does.
        MyCallBack mcbAfterDislike = new MyCallBack() {
            @Override
            public void callback(JSONObject data) {
                dialog.dismiss();
                if (mcbAfterClose != null) {
                    mcbAfterClose.callback(null);
                }
            }
        };
        // An empty key falls back to the layer_banner zone.
        AdParam adParam = new AdParam(activity, null, flAdPopupBanner,
                (Utils.isEmpty(adzoneKeyBanner) ? "layer_banner" : adzoneKeyBanner));
        adParam.setAdWidth(280);
        adParam.setAdHeight(0);
        adParam.setMcbAfterShow(mcbAfterShow);
        adParam.setMcbAfterDislike(mcbAfterDislike);
        adParam.setMcbAfterRender(new MyCallBackObj() {
            @Override
            public void callback(Object data) {
                // Keeps the rendered ad view so the button and the top strip can forward clicks to
                // it.
                realAd = (View) data;
            }
        });
        adParam.setMcbAfterFail(mcbAfterFail);
        adParam.setMcbAfterFailRender(mcbAfterFail);
        adParam.setMcbObj(new MyCallBackObj() {
            @Override
            public void callback(Object data) {
                adInfo = (AdInfo) data;
            }
        });
        AdUtils.loadBannerAd(adParam);
    }

    /**
     * Can be set any time before the popup closes, because it is read only at close time. It may
     * stay null.
     */
    public void setMcbAfterClose(MyCallBack mcbAfterClose) {
        this.mcbAfterClose = mcbAfterClose;
    }

    /**
     * Takes effect only if called before show, because show reads the key when it requests the
     * banner.
     */
    public void setAdzoneKeyBanner(String adzoneKeyBanner) {
        this.adzoneKeyBanner = adzoneKeyBanner;
    }
}
