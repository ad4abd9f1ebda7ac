/*
 * Runs a login screen with three layouts chosen by pageState: phone-and-code login, phone binding
 * after a wx login that returned no phone, and a wx-only view shown when the stored wxLoginSuccess
 * value is non-empty. onCreate finds the views, wires the click handlers, may prefill an invite
 * code from the server, then calls renderPage to show the layout for the current state. Taps lead
 * to onClickWx, onSending or onShouJiClick, each of which calls out through Api or BridgeMethod
 * and reacts in a MyCallBack. Boolean in-flight flags on the activity keep a second request from
 * starting while one is pending, and a successful login stores flags through ConfigService and
 * finishes the activity.
 */
package com.bc.lmsp.routes.my;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bc.lmsp.R;
import com.bc.lmsp.common.MyCallBack;
import com.bc.lmsp.services.Api;
import com.bc.lmsp.services.ConfigService;
import com.bc.lmsp.tt.utils.TToast;
import com.bc.lmsp.utils.BridgeMethod;
import com.bc.lmsp.utils.ClipboardHelper;
import com.bc.lmsp.utils.SharedPreferencesHelper;
import com.bc.lmsp.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends Activity {

  // pageState: 0 = phone login, 1 = bind phone after WeChat login, 2 = WeChat login already done
  private int pageState = 0;
  /**
   * Starts true, so the agreement counts as accepted until the checkbox image is tapped;
   * onShouJiClick refuses to log in while it is false.
   */
  private  boolean isAgree = true;
  private Activity mActivity;
  private EditText etLoginFormInviteCode;
  private EditText etLoginFormPhone;
  private EditText etLoginFormValidCode;
  private ImageView ivLoginAgree;
  private ImageView ivLoginToux, ivLoginWxBtn;
  private TextView tvLoginAgree1;
  private TextView tvLoginAgree2;
  private TextView tvLoginText;
  private TextView tvLoginFormInviteCodeBtn;
  private TextView tvLoginShouJiTit;
  private LinearLayout llLoginFormItemShouJi;
  private TextView tvLoginFormLoginBtn;
  private TextView tvLoginFormValidCodeBtn;
  private LinearLayout llLoginWxBtnWrap;
  private LinearLayout llLoginBtnWrap;
  private LinearLayout llLoginAgreeWrap;
  private CountDownTimer codeTimer;

  private TextView buttonWx, buttonOther;
  private TextView tvLoginTouxTxt;

  /**
   * ConfigService key set to "true" after any successful login; once it holds a non-empty value,
   * getInviteCode skips the server lookup.
   */
  private String firstLoginKey = "app_first_login";
  /**
   * These placeholders serve both as the hint passed to Utils.getText and as the toast text shown
   * when that field is empty.
   */
  private String inviteCodePlaceHolder = "请输入邀请码";
  private String phonePlaceHolder = "请输入手机号";
  private String validCodePlaceHolder = "请输入手机验证码";
  private String shouJiTit = "Hi，欢迎来到走宝宝";
  /**
   * Set only from a code-403 wx response; when non-empty it is sent as wxId with the phone login.
   */
  private String openId;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mActivity = this;
    setContentView(R.layout.login);
    initView();
    bindEvent();

    Utils.statTrace(mActivity, "app_loginpage_show");

    getInviteCode();

    // A non-empty stored wxLoginSuccess switches to state 2 before the first render, so the page
    // opens with only the wx button, the agreement row and the other-login button.
    String wxLoginSuccess = ConfigService.getValue(mActivity, "wxLoginSuccess");
    if(!Utils.isEmpty(wxLoginSuccess)){
      pageState = 2;
    }

    renderPage();
  }

  private void initView(){

    tvLoginText = (TextView) findViewById(R.id.tvLoginText);
    etLoginFormInviteCode = (EditText) findViewById(R.id.etLoginFormInviteCode);
    tvLoginFormInviteCodeBtn = (TextView) findViewById(R.id.tvLoginFormInviteCodeBtn);
    tvLoginShouJiTit = (TextView) findViewById(R.id.tvLoginShouJiTit);
    llLoginFormItemShouJi = (LinearLayout) findViewById(R.id.llLoginFormItemShouJi);
    tvLoginFormLoginBtn = (TextView) findViewById(R.id.tvLoginFormLoginBtn);
    tvLoginFormValidCodeBtn = (TextView) findViewById(R.id.tvLoginFormValidCodeBtn);
    etLoginFormPhone = (EditText) findViewById(R.id.etLoginFormPhone);
    etLoginFormValidCode = (EditText) findViewById(R.id.etLoginFormValidCode);
    ivLoginAgree = (ImageView) findViewById(R.id.ivLoginAgree);
    tvLoginAgree1 = (TextView) findViewById(R.id.tvLoginAgree1);
    tvLoginAgree2 = (TextView) findViewById(R.id.tvLoginAgree2);
    ivLoginWxBtn = (ImageView) findViewById(R.id.ivLoginWxBtn);
    llLoginWxBtnWrap = (LinearLayout) findViewById(R.id.llLoginWxBtnWrap);
    llLoginAgreeWrap = (LinearLayout) findViewById(R.id.llLoginAgreeWrap);
    ivLoginToux = (ImageView) findViewById(R.id.ivLoginToux);
    tvLoginTouxTxt = (TextView) findViewById(R.id.tvLoginTouxTxt);

    buttonWx = (TextView) findViewById(R.id.buttonWx);
    buttonOther = (TextView) findViewById(R.id.buttonOther);
    llLoginBtnWrap = (LinearLayout) findViewById(R.id.llLoginBtnWrap);
  }

  private void bindEvent(){

    buttonWx.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Every handler here returns early on Utils.isFastDoubleClick to drop rapid repeat taps.
        if(Utils.isFastDoubleClick()) return;

        onClickWx(v);
        Utils.statTrace(mActivity, "app_login_click_wx1");
      }
    });

    ivLoginWxBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if(Utils.isFastDoubleClick()) return;

        onClickWx(v);
        Utils.statTrace(mActivity, "app_login_click_wx2");
      }
    });

    tvLoginFormInviteCodeBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if(Utils.isFastDoubleClick()) return;
        onPaste(v);
      }
    });

    buttonOther.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if(Utils.isFastDoubleClick()) return;

        // Returning to state 0 keeps openId, so a later phone login still sends wxId if a wx
        // attempt had set it.
        pageState = 0;
        renderPage();
        Utils.statTrace(mActivity, "app_login_click_other");
      }
    });

    tvLoginFormValidCodeBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if(Utils.isFastDoubleClick()) return;
        onSending(v);
      }
    });

    tvLoginFormLoginBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if(Utils.isFastDoubleClick()) return;
        onShouJiClick(v);
      }
    });

    ivLoginAgree.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if(Utils.isFastDoubleClick()) return;

        // The image drawn is the one for the new state: agree_sel_0 when isAgree is about to
        // become false, agree_sel_1 when it becomes true.
        if(isAgree){
          ivLoginAgree.setImageResource(R.drawable.agree_sel_0);
        }else{
          ivLoginAgree.setImageResource(R.drawable.agree_sel_1);
        }
        isAgree = !isAgree;
      }
    });

    // Widens the tap target of the small checkbox by 30dp, converted to pixels for the screen
    // density.
    Utils.expandTouchArea(this.ivLoginAgree, Utils.dip2px(mActivity, 30));

    tvLoginAgree1.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if(Utils.isFastDoubleClick()) return;
        Utils.openWebPage(mActivity, "http://agreements.example/lmsp/agree1.html");
      }
    });

    tvLoginAgree2.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if(Utils.isFastDoubleClick()) return;
        Utils.openWebPage(mActivity, "http://agreements.example/lmsp/agree2.html");
      }
    });
  }

  @Override
  protected void onStop() {
    super.onStop();

    // Writes "false" to the shared goLogin preference whenever the screen stops, and again on
    // destroy.
    SharedPreferencesHelper.insertUpdate("goLogin","false");
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The code's cooldown ends with the page.
    if (codeTimer != null) {
      codeTimer.cancel();
    }

    SharedPreferencesHelper.insertUpdate("goLogin","false");
  }

  /**
   * Only states 0, 1 and 2 change anything; any other value leaves the views as they are. State 2
   * hides the phone form but keeps the agreement row and leaves the login button text unchanged.
   */
  public void renderPage(){
    if(pageState == 0) {
      tvLoginShouJiTit.setText(shouJiTit);
      tvLoginShouJiTit.setVisibility(View.VISIBLE);
      llLoginFormItemShouJi.setVisibility(View.VISIBLE);
      tvLoginText.setVisibility(View.VISIBLE);
      llLoginWxBtnWrap.setVisibility(View.VISIBLE);
      llLoginAgreeWrap.setVisibility(View.VISIBLE);
      tvLoginFormLoginBtn.setText("登录");
      ivLoginToux.setVisibility(View.GONE);
      tvLoginTouxTxt.setVisibility(View.GONE);
      llLoginBtnWrap.setVisibility(View.GONE);
    }else if(pageState == 1) {
      tvLoginShouJiTit.setText("绑定手机号");
      tvLoginShouJiTit.setVisibility(View.VISIBLE);
      llLoginFormItemShouJi.setVisibility(View.VISIBLE);
      tvLoginText.setVisibility(View.GONE);
      llLoginWxBtnWrap.setVisibility(View.GONE);
      llLoginAgreeWrap.setVisibility(View.GONE);
      tvLoginFormLoginBtn.setText("确定");
      ivLoginToux.setVisibility(View.GONE);
      tvLoginTouxTxt.setVisibility(View.GONE);
      llLoginBtnWrap.setVisibility(View.GONE);
    }else if(pageState == 2){
      tvLoginShouJiTit.setText("绑定手机号");
      tvLoginShouJiTit.setVisibility(View.GONE);
      llLoginFormItemShouJi.setVisibility(View.GONE);
      tvLoginText.setVisibility(View.GONE);
      llLoginWxBtnWrap.setVisibility(View.GONE);
      llLoginAgreeWrap.setVisibility(View.VISIBLE);
      ivLoginToux.setVisibility(View.VISIBLE);
      tvLoginTouxTxt.setVisibility(View.VISIBLE);
      llLoginBtnWrap.setVisibility(View.VISIBLE);
    }
  }

  private boolean wxClicking = false;
  public void onClickWx(View v){
    JSONObject reqObj = new JSONObject();
    // wxClicking blocks a second bridge call until the callback arrives; it is cleared first in
    // the callback, so any response, even one that fails to parse, lets the button work again.
    if(wxClicking) return;
    wxClicking = true;
    BridgeMethod.wxLoginForNative(this, reqObj, new MyCallBack() {
      @Override
      public void callback(JSONObject resObj) {
        wxClicking = false;
        try {
          int code = resObj.getInt("code");
          // On 403 the openid from data is kept for onShouJiClick and the page switches to the
          // bind layout.
          if(code == 403){
            JSONObject data = resObj.getJSONObject("data");
            openId = data.getString("openid");
            pageState = 1;
            renderPage();
            TToast.show(mActivity, "首次登录需要绑定手机号");
          }else if(code == 200){

            JSONObject user = resObj.getJSONObject("data").getJSONObject("user");
            // A 200 still leads to binding when the user object has no phone or an empty one; only
            // a present phone finishes the login here.
            if(!user.has("phone") || Utils.isEmpty(user.getString("phone"))){
              pageState = 1;
              renderPage();
              TToast.show(mActivity, "首次登录需要绑定手机号");
            }else{

              // Both flags are written before finish, so later launches skip the invite lookup and
              // open in state 2.
              ConfigService.insert(mActivity, firstLoginKey, "true");
              ConfigService.insert(mActivity, "wxLoginSuccess", "true");

              TToast.show(Login.this, "登录成功");
              Login.this.finish();

              Utils.statTrace(mActivity, "app_login_wx_success");
            }
          }
        } catch (JSONException e) {
          // Any other code, or a malformed response, changes nothing beyond the stack trace, so
          // the current layout stays.
          e.printStackTrace();
        }
      }
    });
  }

  public void onPaste(View v){
    String inviteCode = ClipboardHelper.get();
    // Only overwrites the invite field when the clipboard text is non-empty, so an empty clipboard
    // keeps a prefilled code.
    if(!Utils.isEmpty(inviteCode)){
      etLoginFormInviteCode.setText(inviteCode);
    }
  }

  /**
   * sending covers the 60-second cooldown after a code was sent; codeClicking covers the time a
   * send request is pending. Either one makes onSending return at once.
   */
  private boolean sending = false;
  private boolean codeClicking = false;
  public void onSending(View v) {
    if(codeClicking) return;
    if(sending) return;

    String phone = Utils.getText(etLoginFormPhone, phonePlaceHolder);
    if (Utils.isEmpty(phone)) {
      TToast.show(this, phonePlaceHolder);
      return;
    }

    // Runs only after the server accepts the send, so a rejected phone does not start the
    // cooldown.
    MyCallBack mcb = new MyCallBack() {
      @Override
      public void callback(JSONObject resObj) {

        sending = true;
        // Kept in codeTimer so onDestroy can cancel it; it counts down 60000 ms in 1000 ms ticks.
        codeTimer = new CountDownTimer(60000, 1000) {
          @Override
          public void onTick(long millisUntilFinished) {
            // Integer division truncates, e.g. 59999 ms left shows as "59s".
            String seconds = millisUntilFinished / 1000 + "s";
            tvLoginFormValidCodeBtn.setText("重新获取("+seconds+")");
          }

          @Override
          public void onFinish() {
            tvLoginFormValidCodeBtn.setText("获取验证码");
            // Clearing sending here is what lets the code button send again after the minute.
            sending = false;
          }
        }.start();

      }
    };

    JSONObject reqObj = new JSONObject();

    try {
      reqObj.put("phone", phone);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    codeClicking = true;
    Api.passportPhoneCodeSend(reqObj, this, new MyCallBack() {
      @Override
      public void callback(JSONObject resObj) {
        codeClicking = false;
        try {
          int code = resObj.getInt("code");
          if(code == 200){
            // mcb ignores its argument, so null is passed.
            mcb.callback(null);
          }else{
            // On other codes the error is shown and no cooldown starts, so the user can retry at
            // once.
            Utils.showError(mActivity, resObj);
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    });

  }

  private boolean shoujiClicking = false;
  public void onShouJiClick(View v){

    if(shoujiClicking) return;

    // The agreement check comes first, so an unchecked box blocks the request even with both
    // fields filled.
    if(!isAgree){
      TToast.show(this, "请仔细阅读并同意走宝宝【服务协议】和【隐私政策】");
      return;
    }

    JSONObject reqObj = new JSONObject();
    String phone = Utils.getText(etLoginFormPhone, phonePlaceHolder);
    if (Utils.isEmpty(phone)) {
      TToast.show(this, phonePlaceHolder);
      return;
    }

    String validCode = Utils.getText(etLoginFormValidCode, validCodePlaceHolder);
    if (Utils.isEmpty(validCode)) {
      TToast.show(this, validCodePlaceHolder);
      return;
    }

    // The invite code is optional; whatever Utils.getText returns is sent, empty or not.
    String inviteCode = Utils.getText(etLoginFormInviteCode, inviteCodePlaceHolder);

    try {
      reqObj.put("phone", phone);
      reqObj.put("authCode", validCode);
      reqObj.put("inviteCode",inviteCode);
      // chn is always sent as an empty string.
      reqObj.put("chn", "");
      if (!Utils.isEmpty(openId)) {
        reqObj.put("wxId", openId);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }

    // Set only after every check passes, so a failed check leaves the button usable; each callback
    // below clears it.
    shoujiClicking = true;
    // State 1 goes through the wx-bind bridge call and also records wxLoginSuccess, so later
    // launches open in state 2; states 0 and 2 use the plain phone login and set only
    // firstLoginKey.
    if(pageState == 1){
      BridgeMethod.phoneLoginWithWx(this, reqObj, new MyCallBack() {
        @Override
        public void callback(JSONObject resObj) {
          shoujiClicking = false;
          try {
            int code = resObj.getInt("code");
            // Non-200 responses only clear shoujiClicking; no message is shown in this method and
            // the page stays open.
            if(code == 200){
              ConfigService.insert(mActivity, firstLoginKey, "true");
              ConfigService.insert(mActivity, "wxLoginSuccess", "true");
              Login.this.finish();
              Utils.statTrace(mActivity, "app_login_wx_phone_success");
            }
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
      });
    }else{
      BridgeMethod.phoneLoginForNative(this, reqObj, new MyCallBack() {
        @Override
        public void callback(JSONObject resObj) {
          shoujiClicking = false;
          try {
            int code = resObj.getInt("code");
            if(code == 200){
              ConfigService.insert(mActivity, firstLoginKey, "true");
              Login.this.finish();
              Utils.statTrace(mActivity, "app_login_phone_success");
            }
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
      });
    }
  }

  /**
   * Asks the server for a matching invite code only before the first successful login, and fills
   * the field if one comes back; non-200 codes and parse errors leave the field untouched.
   */
  private void getInviteCode(){
    String firstInvoke = ConfigService.getValue(mActivity, firstLoginKey);
    if(!Utils.isEmpty(firstInvoke)) return;

    Api.passportInviteCodeMatch(mActivity, new MyCallBack() {
      @Override
      public void callback(JSONObject resObj) {
        try {
          int code = resObj.getInt("code");
          if(code == 200){
            JSONObject data = resObj.getJSONObject("data");
            String inviteCode = data.getString("inviteCode");
            // An empty inviteCode in the response is skipped so it cannot blank out text the user
            // already typed or pasted.
            if(!Utils.isEmpty(inviteCode)){
              etLoginFormInviteCode.setText(inviteCode);
            }
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    });
  }
}
