/*
 * Shows one achievement in detail and claims its reward. onCreate runs initView, which finds the
 * views and starts the rotating light, then bindEvent, then render. Both bindEvent and render
 * parse the "params" JSON string from the launching Intent, whose keys match those the achievement
 * list writes on a tap. bindEvent wires the share and close buttons according to the state. render
 * fills in the text and image and greys out state-0 items; for state 1 it requests the award and
 * shows a popup with the granted amount.
 */
package com.bc.lmsp.step;

import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bc.lmsp.R;
import com.bc.lmsp.common.MyCallBack;
import com.bc.lmsp.components.AwardPopup;
import com.bc.lmsp.components.SharePopup;
import com.bc.lmsp.model.AdParam;
import com.bc.lmsp.services.Api;
import com.bc.lmsp.utils.AdUtils;
import com.bc.lmsp.utils.StatisticsUtils;
import com.bc.lmsp.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 成就详情
 */

public class AchievementResult extends AppCompatActivity {

    private AppCompatActivity mActivity;//当前视图

    ImageView ivFragAchiLight;//成就光效
    ImageView ivFragAchiImg;//成就图片
    ImageView ivFragAchiClose;//关闭按钮
    TextView tvFragAchiTitle;//标题
    TextView tvFragAchiDesc;//描述
    TextView tvFragAchiAmout;//获得成就奖励xx金币
    TextView tvFragAchiTime;//获得时间
    TextView tvFragAchiShare;//分享



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.fragment_achieve);
        initView();
        bindEvent();
        render();
        AdUtils.bannerAdCacheOneWithAdzoneId(mActivity,"layer_banner");
    }

    /**
     * 初始化视图
     */
    private void initView() {
        ivFragAchiLight = (ImageView) mActivity.findViewById(R.id.ivFragAchiLight);
        ivFragAchiImg = (ImageView) mActivity.findViewById(R.id.ivFragAchiImg);
        ivFragAchiClose = (ImageView) mActivity.findViewById(R.id.ivFragAchiClose);
        tvFragAchiTitle = (TextView) mActivity.findViewById(R.id.tvFragAchiTitle);
        tvFragAchiDesc = (TextView) mActivity.findViewById(R.id.tvFragAchiDesc);
        tvFragAchiAmout = (TextView) mActivity.findViewById(R.id.tvFragAchiAmout);
        tvFragAchiTime = (TextView) mActivity.findViewById(R.id.tvFragAchiTime);
        tvFragAchiShare = (TextView) mActivity.findViewById(R.id.tvFragAchiShare);

        //旋转动画
        Animation rotate = AnimationUtils.loadAnimation(mActivity, R.anim.rotate_circle);
        // The light starts spinning whatever the state; render stops it and hides it when the
        // state is 0.
        ivFragAchiLight.startAnimation(rotate);

    }

    /**
     * 功能事件绑定
     */
    private void bindEvent() {
        Intent intent = mActivity.getIntent();
        // If params has no readable state, the JSONException leaves state at 0 and the share
        // button is shown as unavailable.
        int state = 0;
        try {
            JSONObject json = new JSONObject(intent.getStringExtra("params"));
            state = json.getInt("state");//成就状态
        } catch (JSONException e) {
            StatisticsUtils.doException(mActivity,e);
        }
        if (state == 0) {
            tvFragAchiShare.setText("未获得奖励");
            tvFragAchiShare.setBackgroundResource(R.drawable.btn_bg_gray);
        } else {
            // Only a non-zero state gets a share handler; for state 0 the button has the grey
            // background and no listener.
            tvFragAchiShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Utils.isFastDoubleClick()) {//防止双击
                        return;
                    }
                    new SharePopup(mActivity).show();
                }
            });
        }

        //关闭
        ivFragAchiClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isFastDoubleClick()) {//防止双击
                    return;
                }

                mActivity.finish();
            }
        });
    }

    /**
     * 数据渲染
     */
    private void render() {

        Intent intent = mActivity.getIntent();

        int state = 0;
        try {
            JSONObject json = new JSONObject(intent.getStringExtra("params"));
            state = json.getInt("state");//成就状态
            // A missing key here jumps to the outer catch, which skips the remaining fields and
            // the award request.
            Utils.setImageValue(mActivity,ivFragAchiImg,json.getString("url"));
            tvFragAchiTitle.setText(json.getString("name"));
            tvFragAchiDesc.setText(json.getString("descn"));
            tvFragAchiAmout.setText("获得成就奖励" + json.getString("amout") + "金币");

            // State 0 hides the time, greys out the image and stops and hides the light animation
            // that initView started.
            if (state == 0) {
                tvFragAchiTime.setVisibility(View.GONE);
                ColorMatrix cm = new ColorMatrix();
                cm.setSaturation(0);
                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
                ivFragAchiImg.setColorFilter(filter);
                ivFragAchiLight.clearAnimation();
                ivFragAchiLight.setVisibility(View.GONE);
            }else{
                tvFragAchiTime.setText(json.getString("doneTime")+"获得");
            }


            // Only state 1 sends the claim; other non-zero states show the time and the share
            // button but request nothing. The claim is sent each time this activity is created
            // with state 1.
            if (state == 1) {
                //数据请求参数
                JSONObject param = new JSONObject();
                // If the id cannot be put, the error is reported and the request is still sent
                // without accomplishmentId.
                try {
                    param.put("accomplishmentId", json.getInt("id"));//成就id
                } catch (JSONException e) {
                    StatisticsUtils.doException(mActivity,e);
                }
                //请求数据
                Api.accomplishmentAward(param, mActivity, new MyCallBack() {
                    @Override
                    public void callback(JSONObject rs) {
                        try {
                            if (rs.getInt("code") == 200) {//200

                                JSONObject data = rs.getJSONObject("data");

                                // The popup shows the amount from the award response, not the
                                // amout value passed in the Intent.
                                AwardPopup popup = new AwardPopup(mActivity, data.getInt("amount"),"");
                                popup.setShowMulti(false);
                                popup.show();

                                // A video ad for "achieve_get_banner" is loaded only after a
                                // successful claim.
                                AdUtils.loadVideoAd(new AdParam(mActivity, null, null , "achieve_get_banner"));

                            } else {
                                Utils.showError(mActivity, rs);
                            }
                        } catch (JSONException e) {
                            StatisticsUtils.doException(mActivity,e);
                        }
                    }
                });
            }

        } catch (JSONException e) {
            StatisticsUtils.doException(mActivity,e);
        }
    }


}
