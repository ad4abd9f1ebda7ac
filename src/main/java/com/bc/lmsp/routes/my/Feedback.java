/*
 * Collects feedback text and an email address and submits them to the server. onCreate binds the
 * two inputs and the submit button. A click on the button calls save unless
 * Utils.isFastDoubleClick reports true. save checks both fields in order, shows a toast for the
 * first empty one, and otherwise posts both values through Api.helpPropose.
 */
package com.bc.lmsp.routes.my;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bc.lmsp.R;
import com.bc.lmsp.common.MyCallBack;
import com.bc.lmsp.services.Api;
import com.bc.lmsp.tt.utils.TToast;
import com.bc.lmsp.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
* 反馈界面
* */
public class Feedback extends AppCompatActivity {

    private EditText etFeedbackContent;
    private EditText etFeedbackEmail;
    private TextView tvFeedbackOkBtn;
    private Activity mActivity;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.activity_feedback);
        etFeedbackContent = (EditText) findViewById(R.id.etFeedbackContent);
        etFeedbackEmail = (EditText) findViewById(R.id.etFeedbackEmail);
        tvFeedbackOkBtn = (TextView) findViewById(R.id.tvFeedbackOkBtn);

        tvFeedbackOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Utils.isFastDoubleClick()) return ;
                save();
            }
        });
    }

    private void save() {
        String content = Utils.getText(etFeedbackContent);
        // Content is checked before email, so when both are empty only the content prompt shows.
        if(Utils.isEmpty(content)){
            TToast.show(mActivity, "请输入反馈内容");
            return;
        }

        String email = Utils.getText(etFeedbackEmail);
        if(Utils.isEmpty(email)){
            TToast.show(mActivity, "请输入常用邮箱");
            return;
        }

        // The email is sent under the key "mail", next to "content".
        JSONObject jo = new JSONObject();
        try {
            jo.put("content", content);
            jo.put("mail", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Success is shown and both fields are cleared only on a 200; otherwise the error shows
        // and the typed feedback stays.
        Api.helpPropose(jo, mActivity, new MyCallBack() {
            @Override
            public void callback(JSONObject jo) {
                if (!Utils.isHttpOk(jo)) {
                    Utils.showError(mActivity, jo);
                    return;
                }
                TToast.show(mActivity, "提交成功");
                etFeedbackContent.setText("");
                etFeedbackEmail.setText("");
            }
        });
    }
}
