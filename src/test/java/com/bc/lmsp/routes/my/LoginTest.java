/*
 * Drives Login as a user would against the test server: phone number and code, the invite code
 * filled in or pasted, the agreement toggle, and WeChat login through a reply injected into the
 * app's WeChat module. Its helpers type into and read TextViews, wait for a screen to finish, and
 * fetch the code the server recorded for a phone; other tests in the package use them to log in.
 * wxReply reaches the module and its last auth state by reflection, so a reply can carry the state
 * the app sent or a different one.
 */
package com.bc.lmsp.routes.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.bc.lmsp.AppTestBase;
import com.bc.lmsp.R;
import com.bc.lmsp.services.ConfigService;
import com.bc.lmsp.utils.ClipboardHelper;
import com.bc.lmsp.wxapi.WeChatModule;
import com.bc.lmsp.wxapi.WxHelper;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import server.StubServer;
import server.User;

/** Login: phone code, invite code, agreement, WeChat login and binding a phone to it. */
public class LoginTest extends AppTestBase {

    static void type(android.app.Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Login finishes itself after a successful login, so waiting on this condition waits for that
     * success.
     */
    static Callable<Boolean> finishing(final android.app.Activity a) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.isFinishing();
            }
        };
    }

    /** Asks for a code for the phone on the open Login screen and types the one the server sent. */
    static void typeCode(final StubServer server, Login login, final String phone) throws Exception {
        type(login, R.id.etLoginFormPhone, phone);
        // The server records the code it sent for each phone in phoneCodes, so polling that map
        // waits until the code request has arrived.
        click(login, R.id.tvLoginFormValidCodeBtn);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.phoneCodes.containsKey(phone);
            }
        });
        type(login, R.id.etLoginFormValidCode, server.phoneCodes.get(phone));
    }

    /** Logs in through the Login screen with a phone code, as a user does; returns the server's user. */
    public static User loginByPhone(StubServer server, String phone) throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        typeCode(server, login, phone);
        click(login, R.id.tvLoginFormLoginBtn);
        waitFor(finishing(login));
        // The user that this login created or matched on the server.
        return server.lastUser();
    }

    /** WeChat's reply to the app's last auth request, handed to WeChatModule.onResp as WXEntryActivity does. */
    public static void wxReply(String code, int errCode, boolean sameState) throws Exception {
        // The module is kept in a static field of WxHelper, which is why the field is read with
        // get(null).
        Field f = WxHelper.class.getDeclaredField("wechatmodule");
        f.setAccessible(true);
        WeChatModule module = (WeChatModule) f.get(null);
        Field state = WeChatModule.class.getDeclaredField("authState");
        state.setAccessible(true);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        // With sameState false a fixed state string is used instead, for checking a reply whose
        // state does not match the request.
        resp.state = sameState ? (String) state.get(module) : "wechat_sdk_zhuan_login_other";
        module.onResp(resp);
    }

    @Test
    public void phoneLoginWithCodeAndInviteCode() throws Exception {
        // before the first login the page fills the invite code the server matched
        server.catalogue.put("matchedInviteCode", "M1");
        final Login login = Robolectric.buildActivity(Login.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Before any login the invite field is filled from the catalogue's
                // matchedInviteCode.
                return text(login, R.id.etLoginFormInviteCode).equals("M1");
            }
        });
        // loginByPhone opens and finishes its own Login screen, while the first screen stays open
        // and is used below.
        User inviter = loginByPhone(server, "13800000001");
        // The invite button fills the field from the clipboard entry set here.
        ClipboardHelper.set("inviteCode", inviter.inviteCode);
        click(login, R.id.tvLoginFormInviteCodeBtn);
        assertEquals(inviter.inviteCode, text(login, R.id.etLoginFormInviteCode));

        // an empty phone or code is refused before anything is sent
        click(login, R.id.tvLoginFormValidCodeBtn);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.etLoginFormPhone, "13800000002");
        click(login, R.id.tvLoginFormLoginBtn);
        assertEquals("请输入手机验证码", ShadowToast.getTextOfLatestToast());
        // The only code request so far is the one loginByPhone made; the empty-phone tap sent
        // nothing.
        assertEquals(1, server.requests("/api/passport/phoneCode/send.htm").size());

        typeCode(server, login, "13800000002");
        final String code = text(login, R.id.etLoginFormValidCode);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The code button switching to its countdown text shows that the code request went
                // out.
                return text(login, R.id.tvLoginFormValidCodeBtn).startsWith("重新获取(");
            }
        });
        // a wrong code is refused by the server
        type(login, R.id.etLoginFormValidCode, "12");
        click(login, R.id.tvLoginFormLoginBtn);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "验证码错误".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(login.isFinishing());
        type(login, R.id.etLoginFormValidCode, code);
        // the agreement toggled off blocks the login, on again lets it through
        click(login, R.id.ivLoginAgree);
        click(login, R.id.tvLoginFormLoginBtn);
        assertEquals("请仔细阅读并同意走宝宝【服务协议】和【隐私政策】", ShadowToast.getTextOfLatestToast());
        // Two phone-login requests so far, one from loginByPhone and one with the wrong code; the
        // blocked tap sent none.
        assertEquals(2, server.requests("/api/passport/login/phone.htm").size());
        click(login, R.id.ivLoginAgree);
        click(login, R.id.tvLoginFormLoginBtn);
        waitFor(finishing(login));

        User user = server.lastUser();
        assertEquals("13800000002", user.phone);
        // The new user's inviter comes from the pasted invite code.
        assertEquals(inviter.id, user.inviterId);
        assertEquals(user.id, ConfigService.getUser(login).getId());
        assertFalse(ConfigService.getValue(login, "token").isEmpty());
    }

    @Test
    public void weChatLoginBindsPhoneThenLogsInDirectly() throws Exception {
        final Login login = Robolectric.buildActivity(Login.class).setup().get();
        click(login, R.id.ivLoginWxBtn);
        wxReply("c1", BaseResp.ErrCode.ERR_OK, true);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The login button switching to its confirm text shows that the WeChat account has
                // no phone yet and the page is in bind mode.
                return text(login, R.id.tvLoginFormLoginBtn).equals("确定");
            }
        });
        assertTrue(server.requests("/api/passport/login/wx.htm").get(0).contains("code=c1"));
        assertEquals("首次登录需要绑定手机号", ShadowToast.getTextOfLatestToast());
        assertEquals("绑定手机号", text(login, R.id.tvLoginShouJiTit));
        assertEquals(View.GONE, login.findViewById(R.id.llLoginWxBtnWrap).getVisibility());

        typeCode(server, login, "13800000004");
        click(login, R.id.tvLoginFormLoginBtn);
        waitFor(finishing(login));
        User user = server.lastUser();
        assertEquals("wx_c1", user.wxId);
        assertEquals("13800000004", user.phone);
        assertEquals("true", ConfigService.getValue(login, "wxLoginSuccess"));

        // next time the page offers the WeChat login at once, and the same WeChat account logs in
        Login again = Robolectric.buildActivity(Login.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.llLoginBtnWrap).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.llLoginFormItemShouJi).getVisibility());
        // Deleting the stored user means the id check below can only pass if this WeChat login
        // stored the user again.
        ConfigService.delete(again, "user");
        click(again, R.id.buttonWx);
        wxReply("c1", BaseResp.ErrCode.ERR_OK, true);
        waitFor(finishing(again));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(user.id, ConfigService.getUser(again).getId());
    }

    @Test
    public void weChatReplyWithOtherStateOrCancelledIsRefused() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        click(login, R.id.ivLoginWxBtn);
        wxReply("c2", BaseResp.ErrCode.ERR_OK, false);
        assertEquals("微信登录已取消", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        click(login, R.id.ivLoginWxBtn);
        wxReply("c2", BaseResp.ErrCode.ERR_USER_CANCEL, true);
        assertEquals("微信登录已取消", ShadowToast.getTextOfLatestToast());
        pass(100);
        // pass(100) gives any stray request time to arrive before checking that none did.
        assertTrue(server.requests("/api/passport/login/wx.htm").isEmpty());

        // Storing wxLoginSuccess by hand makes the next screen open with the button layout, and
        // buttonOther switches it back to the phone form.
        ConfigService.insert(login, "wxLoginSuccess", "true");
        Login other = Robolectric.buildActivity(Login.class).setup().get();
        click(other, R.id.buttonOther);
        assertEquals(View.VISIBLE, other.findViewById(R.id.llLoginFormItemShouJi).getVisibility());
        assertEquals(View.GONE, other.findViewById(R.id.llLoginBtnWrap).getVisibility());
        assertEquals("登录", text(other, R.id.tvLoginFormLoginBtn));
    }
}
