/*
 * Turns each detected phone shake into three effects: a 1.6 s frame animation of the tree, a 1 s
 * vibration and a 1.2 s rocking of the page layout. Each effect has its own busy flag and ignores
 * shakes while it is still running. When the frame animation ends, an award request is sent. On
 * success, an award popup is built from the response, sometimes after a rewarded video ad. The
 * shake listener is created in `onCreate`, stopped in `onStop` and started again in `onRestart`.
 */
package com.bc.lmsp.routes.task;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bc.lmsp.R;
import com.bc.lmsp.common.MyCallBack;
import com.bc.lmsp.components.AwardPopup;
import com.bc.lmsp.model.AdParam;
import com.bc.lmsp.services.Api;
import com.bc.lmsp.tt.utils.TToast;
import com.bc.lmsp.utils.AdUtils;
import com.bc.lmsp.utils.SensorManagerHelper;
import com.bc.lmsp.utils.StatisticsUtils;
import com.bc.lmsp.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class MoneyTree extends AppCompatActivity {
    CountDownTimer countDownTimer;
    Activity mActivity;
    ImageView ivMoneyTree;
    Vibrator vibrator;
    /**
     * The three busy flags are each cleared by their own effect's end, so the effects can be
     * retriggered independently.
     */
    boolean vibrating = false;
    boolean shaking = false;
    boolean pageShaking;
    /**
     * Never reset, so each shake continues the frame cycle from where the previous one stopped,
     * with `counter % 4` choosing the frame.
     */
    int counter = 0;
    LinearLayout llMoneyTree;
    SensorManagerHelper sensorManagerHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.activity_money_tree);
        vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
        initView();
        render();
        StatisticsUtils.statShow(mActivity, "money_tree");
    }

    /** The shakes are heard only while the screen shows. */
    @Override
    protected void onStop() {
        super.onStop();
        sensorManagerHelper.stop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        sensorManagerHelper.start();
    }

    void initView() {
        ivMoneyTree = (ImageView) findViewById(R.id.ivMoneyTree);
        llMoneyTree = (LinearLayout) findViewById(R.id.llMoneyTree);
    }

    void render() {
        // Created only here; `onStop` and `onRestart` depend on this having run during `onCreate`.
        sensorManagerHelper = new SensorManagerHelper(this);
        sensorManagerHelper.setOnShakeListener(new SensorManagerHelper.OnShakeListener() {
            public void onShake() {
                shake();
                vibrate();
                pageShake();
            }
        });
    }

    /**
     * Runs one frame animation at a time and sends one award request when it ends.
     */
    void shake() {
        if (shaking) {
            return;
        }
        shaking = true;
        // tree2 appears twice, so the cycle runs 1, 2, 3, 2 and the tree appears to sway back and
        // forth.
        final int[] imgArr = new int[]{
                R.mipmap.tree1,
                R.mipmap.tree2,
                R.mipmap.tree3,
                R.mipmap.tree2,
        };
        // A 1600 ms run with a 100 ms interval gives about sixteen ticks, which is roughly four
        // passes through the four frames.
        countDownTimer = new CountDownTimer(1600, 100) {
            @Override
            public void onTick(long l) {
                int cur = counter % 4;
                ivMoneyTree.setImageResource(imgArr[cur]);
                counter++;
            }

            @Override
            public void onFinish() {
                StatisticsUtils.statClick(mActivity, "money_tree");
                // Cleared before the request is sent, so a new shake can start while the award
                // response is still pending.
                shaking = false;
                // Leaves the tree resting on the tree2 frame.
                ivMoneyTree.setImageResource(imgArr[1]);
                Api.boxDo(mActivity, new MyCallBack() {
                    @Override
                    public void callback(JSONObject data) {
                        try {
                            // Only code 200 leads to a popup; any other code is passed to
                            // `Utils.showError` along with the whole response.
                            if (data.getInt("code") == 200) {
                                JSONObject awardData = data.getJSONObject("data");
                                AwardPopup awardPopup = new AwardPopup(mActivity, awardData.getInt("amount"), "/api/box/award/multiple.htm");
                                JSONObject apiParams = new JSONObject();
                                // The `awardLogId` from the response is attached as a parameter to
                                // the popup.
                                apiParams.put("awardLogId", awardData.getString("awardLogId"));
                                awardPopup.setApiParams(apiParams);
                                awardPopup.setAdzoneKeyBanner("money_tree_banner");
                                awardPopup.setAdzoneKeyVideo("money_tree_video");
                                awardPopup.setStatCode("money_tree");
                                // A missing `isShowAd` counts as false, and the popup is shown
                                // directly.
                                if (awardData.has("isShowAd") && awardData.getBoolean("isShowAd")) {
                                    MyCallBack mcbAfterFail = new MyCallBack() {
                                        @Override
                                        public void callback(JSONObject data) {
                                            TToast.show(mActivity, "当前参与人数较多，请稍后重试");
                                        }
                                    };
                                    MyCallBack mcbAfterClose = new MyCallBack() {
                                        @Override
                                        public void callback(JSONObject data) {
                                            // After the video is watched, the popup is shown with
                                            // its multiply option turned off.
                                            awardPopup.setShowMulti(false);
                                            awardPopup.show();
                                        }
                                    };
                                    AdParam p = new AdParam(mActivity, null, null, "money_tree_video");
                                    p.setMcbAfterClose(mcbAfterClose);
                                    p.setMcbAfterFail(mcbAfterFail);
                                    AdUtils.loadVideoAd(p);
                                } else {
                                    awardPopup.show();
                                }
                            } else {
                                Utils.showError(mActivity, data);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }.start();
    }

    void vibrate() {
        if (vibrating) {
            return;
        }
        vibrating = true;
        // Vibrates for 1000 ms, and the timeout below clears the flag after the same 1000 ms, so
        // the next shake can vibrate again.
        this.vibrator.vibrate(1000);
        Utils.setTimeout(new MyCallBack() {
            @Override
            public void callback(JSONObject data) {
                vibrating = false;
            }
        }, 1000);
    }

    void pageShake() {
        if (pageShaking) {
            return;
        }
        pageShaking = true;
        // Eleven keyframes alternate in sign and shrink from -10 to 0 degrees, so the layout rocks
        // with a damped motion and ends upright. With a linear interpolator over 1200 ms, each of
        // the ten segments takes about 120 ms.
        ObjectAnimator oa = ObjectAnimator.ofFloat(llMoneyTree, "rotation", -10, 9, -8, 7, -6, 5, -4, 3, -2, 1, 0);
        oa.setInterpolator(new LinearInterpolator());
        oa.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                pageShaking = false;
            }
        });
        oa.setDuration(1200);
        oa.start();
    }

}
