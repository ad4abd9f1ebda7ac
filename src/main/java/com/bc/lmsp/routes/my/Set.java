/*
 * Settings screen: onCreate inflates the layout, and initView caches the views before bindEvent
 * and render use them. Each handler ignores fast repeated taps. The handlers log out and close the
 * screen, open the agreement and privacy pages, or clear the app cache and show the new size.
 * render shows the version string, the logout button for a stored non-type-2 user, and the current
 * cache size.
 */
package com.bc.lmsp.routes.my;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bc.lmsp.R;
import com.bc.lmsp.model.UserDto;
import com.bc.lmsp.services.ConfigService;
import com.bc.lmsp.services.PhoneService;
import com.bc.lmsp.tt.utils.TToast;
import com.bc.lmsp.utils.BridgeMethod;
import com.bc.lmsp.utils.FileUtils;
import com.bc.lmsp.utils.Utils;

/**
 * 设置
 */
public class Set extends AppCompatActivity {
    AppCompatActivity mActivity;
    UserDto user;

    TextView tvMyLogout;// 退出登陆
    LinearLayout llSetFwxy;// 服务协议
    LinearLayout llSetYszc;// 隐私政策
    TextView tvSetDqbb;// 当前版本
    LinearLayout llSetQchc;// 清除缓存
    TextView tvSetQchc;// 清楚缓存-文字

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.activity_set);

        initView();
        bindEvent();
        render();
    }

    void initView() {
        tvMyLogout = (TextView) findViewById(R.id.tvMyLogout);

        llSetFwxy = (LinearLayout) findViewById(R.id.llSetFwxy);
        llSetYszc = (LinearLayout) findViewById(R.id.llSetYszc);
        tvSetDqbb = (TextView) findViewById(R.id.tvSetDqbb);
        llSetQchc = (LinearLayout) findViewById(R.id.llSetQchc);
        tvSetQchc = (TextView) findViewById(R.id.tvSetQchc);
    }

    void bindEvent() {
        tvMyLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                // The stored login is cleared before the screen closes.
                BridgeMethod.clearLogin(mActivity);
                mActivity.finish();
            }
        });

        llSetFwxy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                Utils.openWebPage(mActivity, "http://app.example/docs/agree1.html");
            }
        });

        llSetYszc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                Utils.openWebPage(mActivity, "http://app.example/docs/agree2.html");
            }
        });

        llSetQchc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                FileUtils.clearAllCache(mActivity);
                TToast.show(mActivity, "清除成功");
                // 重新加载
                readCache();
            }
        });
    }

    void render() {
        user = ConfigService.getUser(mActivity);
        // The logout button is made visible only here, for a stored user whose type is not 2.
        if (user != null && user.getType() != 2) {
            tvMyLogout.setVisibility(View.VISIBLE);
        }
        tvSetDqbb.setText("v" + PhoneService.getAppVersionStr());

        // 显示缓存大小
        readCache();
    }

    void readCache() {
        // Any exception while computing the cache size is logged, and the label keeps its previous
        // text.
        try {
            tvSetQchc.setText(FileUtils.getTotalCacheSize(mActivity));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
