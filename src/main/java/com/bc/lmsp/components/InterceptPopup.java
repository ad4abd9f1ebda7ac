/*
 * Shows a fixed-size, non-cancelable dialog offering a coin reward for watching a video ad, and
 * the dialog opens as soon as the object is constructed. The constructor inflates the layout,
 * binds the listeners, attaches the button animation, shows the dialog and records an impression
 * for adzoneKey. Tapping the button loads a video ad and records a click. When the ad closes,
 * jobDo reports job 27 to the server, and only on code 200 does it show the reward toast and
 * dismiss the dialog. The give-up text dismisses the dialog directly, and no callback tells the
 * caller that it closed.
 */
package com.bc.lmsp.components;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bc.lmsp.R;
import com.bc.lmsp.common.MyCallBack;
import com.bc.lmsp.model.AdParam;
import com.bc.lmsp.services.Api;
import com.bc.lmsp.tt.utils.TToast;
import com.bc.lmsp.utils.AdUtils;
import com.bc.lmsp.utils.StatisticsUtils;
import com.bc.lmsp.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class InterceptPopup {
    Activity activity;
    FrameLayout frameLayout;
    Dialog dialog;
    ImageView ivInterceptBtn;
    TextView tvInterceptGiveup;
    String adzoneKey;

    public InterceptPopup(Activity activity, String adzoneKey) {
        this.activity = activity;
        this.adzoneKey = adzoneKey;

        // The layout's root must be a FrameLayout, or this cast throws.
        frameLayout = (FrameLayout) activity.getLayoutInflater().inflate(R.layout.fragment_intercept_popup, null);
        initView();
        bindEvent();

        render();

        // The content is fixed at 293 × 379 dp, converted to pixels, instead of wrapping the
        // layout.
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(Utils.dip2px(activity, 293), Utils.dip2px(activity, 379));
        dialog = new Dialog(activity);
        dialog.setContentView(frameLayout, flp);
        dialog.setCancelable(false);
        dialog.show();
        // Removing the window background leaves only the layout's own background visible around
        // the 293 × 379 dp content.
        dialog.getWindow().setBackgroundDrawable(null);
        StatisticsUtils.statShow(activity,adzoneKey);
    }

    void initView() {
        ivInterceptBtn = frameLayout.findViewById(R.id.ivInterceptBtn);
        tvInterceptGiveup = frameLayout.findViewById(R.id.tvInterceptGiveup);
    }

    void bindEvent() {
        ivInterceptBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                MyCallBack failCallback = new MyCallBack() {
                    @Override
                    public void callback(JSONObject result) {
                        TToast.show(activity, "当前参与人数较多，请稍后重试");
                    }
                };

                MyCallBack closeCallback = new MyCallBack() {
                    @Override
                    public void callback(JSONObject data) {

                        // Runs only after the ad has closed, so the reward job is reported after
                        // the video rather than when the button is tapped.
                        jobDo(27, new MyCallBack() {
                            @Override
                            public void callback(JSONObject result) {
                                // The coin amount in the toast is fixed text and is not read from
                                // the server result.
                                TToast.show(activity, "恭喜获得1288金币");
                                // The dialog closes only on success. A server error or an ad
                                // failure leaves it open for another try.
                                dialog.dismiss();
                            }
                        });
                    }
                };
                AdParam adParam = new AdParam(activity, null, null, adzoneKey);
                adParam.setMcbAfterClose(closeCallback);
                adParam.setMcbAfterFail(failCallback);
                AdUtils.loadVideoAd(adParam);
                StatisticsUtils.statClick(activity,adzoneKey);
            }
        });

        tvInterceptGiveup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Sends {"jobId": job_id} and calls mcb only when the reply code is 200. Other codes go to
     * Utils.showError, and JSON errors are only printed, so in those cases mcb never runs.
     */
    void jobDo(int job_id, final MyCallBack mcb) {
        JSONObject params = new JSONObject();
        try {
            params.put("jobId", job_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Api.jobDo(params, activity, new MyCallBack() {
            @Override
            public void callback(JSONObject result) {
                try {
                    if (result.getInt("code") == 200) {
                        mcb.callback(result);
                    } else {
                        Utils.showError(activity, result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    void render() {
        // Attaches the same pulsing animation that GiftPopup uses on its get button.
        ivInterceptBtn.setAnimation(AnimationUtils.loadAnimation(activity, R.anim.scale_bigsmall));
    }
}
