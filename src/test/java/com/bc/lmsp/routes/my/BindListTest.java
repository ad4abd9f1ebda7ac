/*
 * Checks BindList against the test server after a phone login. WeChat binding is completed by
 * handing the app a simulated SDK reply, while Alipay binding completes from the tap alone; a
 * bound row shows the bound text and takes no more taps. open() polls until the WeChat row is
 * clickable or already shows as bound, since the status arrives asynchronously.
 */
package com.bc.lmsp.routes.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bc.lmsp.AppTestBase;
import com.bc.lmsp.R;
import com.bc.lmsp.services.ConfigService;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import server.User;

/** BindList (started by Intent): WeChat and Alipay status, binding each through its SDK. */
public class BindListTest extends AppTestBase {

    static BindList open() throws Exception {
        final BindList screen = Robolectric.buildActivity(BindList.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Either state means the status load has finished: an unbound row gets a click
                // listener and a bound one shows the bound text.
                return screen.findViewById(R.id.llBindListWx).hasOnClickListeners()
                        || "已绑定".equals(LoginTest.text(screen, R.id.tvBindListWxStatus));
            }
        });
        return screen;
    }

    /**
     * Builds a poll condition that holds once the status text at id equals the bound text.
     */
    static Callable<Boolean> bound(final BindList screen, final int id) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "已绑定".equals(LoginTest.text(screen, id));
            }
        };
    }

    @Test
    public void bindsWeChatAndAlipay() throws Exception {
        User user = LoginTest.loginByPhone(server, "13400000001");
        BindList screen = open();
        assertEquals("未绑定", LoginTest.text(screen, R.id.tvBindListAliStatus));

        click(screen, R.id.llBindListWx);
        // The reply carries code b1, success, and the same state the app sent with its auth
        // request.
        LoginTest.wxReply("b1", BaseResp.ErrCode.ERR_OK, true);
        waitFor(bound(screen, R.id.tvBindListWxStatus));
        assertTrue(server.requests("/api/user/wx/bind.htm").get(0).contains("code=b1"));
        // The server stored the WeChat id it derived from code b1 for this user.
        assertEquals("wx_b1", user.wxId);
        assertEquals("true", ConfigService.getValue(screen, "wxLoginSuccess"));
        assertFalse(screen.findViewById(R.id.llBindListWx).hasOnClickListeners());

        click(screen, R.id.llBindListAli);
        waitFor(bound(screen, R.id.tvBindListAliStatus));
        // The Alipay bind request carries a code of 32 word characters followed by another
        // parameter.
        assertTrue(server.requests("/api/user/alipay/bind.htm").get(0).matches(".*[?&]code=\\w{32}&.*"));
        assertTrue(user.aliBound);

        // bound rows stay bound on the next visit
        BindList again = open();
        assertEquals("已绑定", LoginTest.text(again, R.id.tvBindListWxStatus));
        assertEquals("已绑定", LoginTest.text(again, R.id.tvBindListAliStatus));
    }

    @Test
    public void cancelledOrForeignWeChatReplyBindsNothing() throws Exception {
        LoginTest.loginByPhone(server, "13400000002");
        BindList screen = open();
        click(screen, R.id.llBindListWx);
        // A cancelled reply and a successful reply carrying another state both end in the same
        // toast, and neither sends a bind request.
        LoginTest.wxReply("b2", BaseResp.ErrCode.ERR_USER_CANCEL, true);
        assertEquals("绑定微信已取消", ShadowToast.getTextOfLatestToast());
        // Resetting the toasts keeps the second check from passing on the first toast.
        ShadowToast.reset();
        click(screen, R.id.llBindListWx);
        LoginTest.wxReply("b2", BaseResp.ErrCode.ERR_OK, false);
        assertEquals("绑定微信已取消", ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests("/api/user/wx/bind.htm").isEmpty());
        assertEquals("未绑定", LoginTest.text(screen, R.id.tvBindListWxStatus));
    }
}
