/*
 * Shows whether the user's two external accounts are bound and lets the user start binding either
 * one. onCreate inflates the layout and looks up the two rows and their status labels. loadBind
 * then fetches the bind state, building a BindInfo from key "1" for the wx row and from key "2"
 * for the ali row. A bound row gets bound status text and no click handler, and an unbound row
 * gets a handler that starts the matching BridgeMethod bind flow. A 200 from that flow calls
 * loadBind again, so the labels and handlers are rebuilt from fresh server data.
 */
package com.bc.lmsp.routes.my;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bc.lmsp.R;
import com.bc.lmsp.common.MyCallBack;
import com.bc.lmsp.model.BindInfo;
import com.bc.lmsp.services.Api;
import com.bc.lmsp.services.ConfigService;
import com.bc.lmsp.utils.BridgeMethod;
import com.bc.lmsp.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class BindList extends AppCompatActivity {

    /**
     * Holds this activity so the anonymous listeners and callbacks can pass it on; it is set in
     * onCreate before initView, which reads from it.
     */
    AppCompatActivity mActivity;

    TextView tvBindListAliStatus;
    TextView tvBindListWxStatus;
    LinearLayout llBindListAli;
    LinearLayout llBindListWx;


    /**
     * Both are filled from the latest loadBind response and replaced on each reload.
     */
    BindInfo wxBindInfo;
    BindInfo aliBindInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.activity_bind_list);
        initView();
        // initView must run first, because the response callback writes into the views it looks
        // up.
        loadBind();
    }


    private void initView() {
        llBindListAli = (LinearLayout) mActivity.findViewById(R.id.llBindListAli);
        llBindListWx = (LinearLayout) mActivity.findViewById(R.id.llBindListWx);
        tvBindListAliStatus = (TextView) mActivity.findViewById(R.id.tvBindListAliStatus);
        tvBindListWxStatus = (TextView) mActivity.findViewById(R.id.tvBindListWxStatus);
    }

    private void loadBind() {
        Api.userBindInfosGet(new JSONObject(), this, new MyCallBack() {
            @Override
            public void callback(JSONObject jo) {
                try {
                    // On any code other than 200 nothing changes, so the labels keep their layout
                    // text and the rows keep whatever listener they had.
                    if (jo.getInt("code") == 200) {
                        JSONObject data = jo.getJSONObject("data");
                        wxBindInfo = new BindInfo(data.getJSONObject("1"));
                        aliBindInfo = new BindInfo(data.getJSONObject("2"));
                        if (wxBindInfo.getIsBind() == 1) {
                            tvBindListWxStatus.setText("已绑定");
                            // Removing the listener makes a bound row do nothing when tapped,
                            // including a row that was unbound before a reload.
                            llBindListWx.setOnClickListener(null);
                        } else {
                            tvBindListWxStatus.setText("未绑定");
                            llBindListWx.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Returns early when Utils.isFastDoubleClick reports true, so
                                    // a rapid second tap doesn't start a second bind flow.
                                    if(Utils.isFastDoubleClick()) return;
                                    BridgeMethod.bindWx(mActivity, new MyCallBack() {
                                        @Override
                                        public void callback(JSONObject jo) {
                                            try {
                                                // Only a 200 from the bind flow records the
                                                // wxLoginSuccess flag in ConfigService and reloads;
                                                // any other code leaves the screen as it is.
                                                if (jo.getInt("code") == 200) {
                                                    //登录成功
                                                    ConfigService.insert(mActivity, "wxLoginSuccess", "true");
                                                    loadBind();
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            });
                        }

                        if (aliBindInfo.getIsBind() == 1) {
                            tvBindListAliStatus.setText("已绑定");
                            llBindListAli.setOnClickListener(null);
                        } else {
                            tvBindListAliStatus.setText("未绑定");
                            llBindListAli.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if(Utils.isFastDoubleClick()) return;
                                    BridgeMethod.bindAli(mActivity, new MyCallBack() {
                                        @Override
                                        public void callback(JSONObject jo) {
                                            try {
                                                if (jo.getInt("code") == 200) {
                                                    // Unlike the wx branch, a successful ali bind only
                                                    // reloads and stores no config flag.
                                                    loadBind();
                                                }

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    // A malformed response is only logged; views updated before the failing read
                    // keep their new state.
                    e.printStackTrace();
                }
            }
        });
    }
}
