package com.bc.lmsp.components;

import android.app.Activity;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.bc.lmsp.R;
import com.bc.lmsp.common.MyCallBack;
import com.bc.lmsp.utils.Utils;

import org.json.JSONObject;

/**
 * Full-screen, non-cancelable loading overlay that is shown at once by the constructor. It closes
 * itself after 10 s and then calls mcbTimeout if one is set, unless dismiss() came first.
 */
public class LoadingDialog {
    AlertDialog dialog = null;
    TextView tvFragLoadingTxt;
    Activity activity;
    MyCallBack mcbTimeout;
    CountDownTimer timeout;
    public LoadingDialog(Activity activity){
        init(activity,null);
    }
    public LoadingDialog(Activity activity,String text){
        init(activity,text);
    }
    public void init(Activity activity,String text){
        this.activity = activity;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogFull);
        dialog = builder.create();
        View dview = activity.getLayoutInflater().inflate(R.layout.fragment_loading, null);
        dialog.setView(dview);
        dialog.setCancelable(false);
        if (text != null) {
            tvFragLoadingTxt = dview.findViewById(R.id.tvFragLoadingTxt);
            tvFragLoadingTxt.setText(text);
        }
        show();
    }
    public void show() {
        dialog.show();
        // dismiss() cancels the timeout, so mcbTimeout runs only for work that has not finished.
        // A later show() replaces the pending timeout.
        if (timeout != null) {
            timeout.cancel();
        }
        timeout = Utils.setTimeoutRet(new MyCallBack() {
            @Override
            public void callback(JSONObject data) {
                dismiss();
                if(mcbTimeout!=null){
                    mcbTimeout.callback(null);
                }
            }
        }, 10000);
    }
    public void dismiss() {
        if (timeout != null) {
            timeout.cancel();
        }
        // Exceptions from dismiss are swallowed, so calling it twice, or after the activity has
        // gone, does not crash.
        try {
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setMcbTimeout(MyCallBack mcbTimeout) {
        this.mcbTimeout = mcbTimeout;
    }
}
