/*
 * Shows a full-width dialog at the bottom of the screen with three share targets: sending through
 * WxHelper, sending with type "shareToTimeline", and copying the page URL to the clipboard. Each
 * target uses shareParams when it is non-null. Otherwise constantShareApp builds the parameters
 * through two chained Api calls, step info first and user share info second, and hands them to
 * that target's callback. Every completed target dismisses the dialog and then calls afterShare,
 * which notifies the listener set through setMcbAfterShare, if any.
 */
package com.bc.lmsp.components;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.bc.lmsp.R;
import com.bc.lmsp.common.MyCallBack;
import com.bc.lmsp.model.StepInfo;
import com.bc.lmsp.model.UserDto;
import com.bc.lmsp.services.Api;
import com.bc.lmsp.services.ConfigService;
import com.bc.lmsp.tt.utils.TToast;
import com.bc.lmsp.utils.ClipboardHelper;
import com.bc.lmsp.utils.Utils;
import com.bc.lmsp.wxapi.WxHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class SharePopup {
    /**
     * Reassigned on each show(); the click listeners read this field, so they dismiss the dialog
     * from the latest show() call.
     */
    private AlertDialog dialog;
    /**
     * Optional; it is read only when a share finishes, so it may be set before or after show().
     */
    private MyCallBack mcbAfterShare;
    private Activity activity;

    /**
     * When non-null it is sent as is instead of parameters built from the server replies; the
     * timeline target writes its type key into this same object.
     */
    private JSONObject shareParams=null;

    public SharePopup(Activity activity){
        this.activity = activity;
    }

    public void show(){
        // Each call builds a new dialog and inflates a new view.
        dialog = new AlertDialog.Builder(this.activity, R.style.AlertDialogFull).create();
        View dialogView = activity.getLayoutInflater().inflate(R.layout.fragment_share_popup, null);

        dialogView.findViewById(R.id.ivShareClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks for which Utils.isFastDoubleClick() returns true do nothing.
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                dialog.dismiss();
            }
        });

        LinearLayout llShareFriend = (LinearLayout) dialogView.findViewById(R.id.llShareFriend);
        llShareFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                if (shareParams==null){
                    // The dialog is dismissed only inside the callback, so it stays open while
                    // both requests run and also stays open if either one fails.
                    constantShareApp(new MyCallBack() {
                        @Override
                        public void callback(JSONObject jsonObject) {
                            WxHelper.sendMessageToWx(jsonObject);
                            dialog.dismiss();
                            afterShare();
                        }
                    });
                }else{
                    WxHelper.sendMessageToWx(shareParams);
                    dialog.dismiss();
                    afterShare();
                }
            }
        });
        LinearLayout llShareLine = (LinearLayout) dialogView.findViewById(R.id.llShareLine);
        llShareLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                if (shareParams==null){
                    constantShareApp(new MyCallBack() {
                        @Override
                        public void callback(JSONObject jsonObject) {
                            try {
                                // The timeline target differs from the friend target only by this
                                // type key on the params.
                                jsonObject.put("type","shareToTimeline");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            WxHelper.sendMessageToWx(jsonObject);
                            dialog.dismiss();
                            afterShare();
                        }
                    });
                }else {
                    try {
                        shareParams.put("type","shareToTimeline");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    WxHelper.sendMessageToWx(shareParams);
                    dialog.dismiss();
                    afterShare();
                }
            }
        });
        LinearLayout llShareLink = (LinearLayout) dialogView.findViewById(R.id.llShareLink);
        llShareLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                if (shareParams==null){
                    constantShareApp(new MyCallBack() {
                        @Override
                        public void callback(JSONObject jsonObject) {
                            try {
                                // A missing webpageUrl only prints the stack trace; the toast,
                                // dismiss and afterShare still run.
                                ClipboardHelper.set("link",jsonObject.getString("webpageUrl"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            TToast.show(activity,"已复制到剪贴板");
                            dialog.dismiss();
                            afterShare();
                        }
                    });
                }else {
                    try {
                        ClipboardHelper.set("link",shareParams.getString("webpageUrl"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    TToast.show(activity,"已复制到剪贴板");
                    dialog.dismiss();
                    afterShare();
                }
            }
        });
        dialog.setView(dialogView);
        dialog.show();

        Window window =dialog.getWindow();
        // Zero decor padding together with the MATCH_PARENT width below lets the dialog span the
        // screen width, and BOTTOM gravity pins it to the bottom edge.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(lp);
    }

    private void constantShareApp(final MyCallBack mcb){
        // Sends an empty JSON body. mcb is called only when both replies have code 200 and every
        // field read parses; otherwise an error is shown, or a JSONException is printed and mcb
        // never runs.
        Api.stepShowStepInfo(new JSONObject(), activity,new MyCallBack() {
            @Override
            public void callback(JSONObject jsonObject) {

                try {
                    // A non-200 step info reply shows an error, as the share info reply does.
                    if (jsonObject.getInt("code")==200){
                        JSONObject data = jsonObject.getJSONObject("data");
                        // stepInfo is final so the nested callback can read it when the second
                        // reply arrives.
                        final StepInfo stepInfo = new StepInfo(data.getJSONObject("stepInfo"));
                        Api.userShareInfo(activity, new MyCallBack() {
                            @Override
                            public void callback(JSONObject jsonObject) {
                                try {
                                    if (jsonObject.getInt("code")==200){
                                        UserDto user = ConfigService.getUser(activity);
                                        JSONObject data = jsonObject.getJSONObject("data");
                                        JSONObject params = new JSONObject();
                                        StringBuffer url = new StringBuffer();
                                        // The values below are joined to the server's url with
                                        // '&', and no '?' is added. Distance, the first two
                                        // elements of secondsFmtArr's result and kilocalorie go in
                                        // unencoded.
                                        url.append(data.getString("url"));
                                        // The nickname and the head image URL are encoded
                                        // before being added as query values.
                                        url.append("&nn="+ Utils.encodeURIComponent(user.getNickName()));
                                        url.append("&hi="+Utils.encodeURIComponent(user.getHeadImg()));
                                        url.append("&dt="+stepInfo.getDistance());
                                        String[] timeArr = Utils.secondsFmtArr(stepInfo.getDuration());
                                        url.append("&hr="+timeArr[0]);
                                        url.append("&mu="+timeArr[1]);
                                        url.append("&cr="+stepInfo.getKilocalorie());

                                        params.put("webpageUrl", url.toString());
                                        params.put("thumbImage","http://img.share.example/gm/20191216171932013100.png");
                                        params.put("title","我连续运动32天了");
                                        // Nickname and invite code come from
                                        // ConfigService.getUser, read when the share info reply
                                        // arrives.
                                        params.put("description","我是"+user.getNickName()+"，邀请你和我一起乐于生活，走路赚钱。我的邀请码："+user.getInviteCode());

                                        // The params object is new on every call, so the timeline
                                        // target's type key never carries over to a later share
                                        // built here.
                                        mcb.callback(params);
                                    }else{
                                        Utils.showError(activity,jsonObject);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        Utils.showError(activity, jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void afterShare(){
        if (mcbAfterShare!=null){
            // The listener gets an empty JSONObject; with no listener set, nothing happens.
            mcbAfterShare.callback(new JSONObject());
        }
    }

    public void setMcbAfterShare(MyCallBack mcbAfterShare) {
        this.mcbAfterShare = mcbAfterShare;
    }
}
