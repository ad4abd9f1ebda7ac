/*
 * Checks the settings screen for a phone user and for a guest. For the phone user it checks the
 * version and cache size texts, cache clearing, the two agreement links opened in CommonWebView,
 * and what logout clears from ConfigService. For the guest it checks that no logout button is
 * offered.
 */
package com.bc.lmsp.routes.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.bc.lmsp.AppTestBase;
import com.bc.lmsp.R;
import com.bc.lmsp.components.CommonWebView;
import com.bc.lmsp.services.ConfigService;
import com.bc.lmsp.services.PhoneService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** Settings: version, cache size and clearing, agreement pages, logout. */
public class SetTest extends AppTestBase {

    @Test
    public void cacheClearedPagesOpenedAndLogout() throws Exception {
        LoginTest.loginByPhone(server, "13500000001");
        Set set = Robolectric.buildActivity(Set.class).setup().get();
        PhoneService.init(set);   // as SplashActivity does when the app starts
        // Writes 1536 bytes in the internal cache and 512 in the external cache, 2048 bytes in
        // all, which the next screen reports as 2.00KB.
        File cached = new File(set.getCacheDir(), "img/a.png");
        cached.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(cached);
        out.write(new byte[1536]);
        out.close();
        out = new FileOutputStream(new File(set.getExternalCacheDir(), "app.apk"));
        out.write(new byte[512]);
        out.close();

        // A fresh Set is built after the files exist, so its size reading includes both of them.
        set = Robolectric.buildActivity(Set.class).setup().get();
        assertEquals("v1.1.48", LoginTest.text(set, R.id.tvSetDqbb));
        assertEquals("2.00KB", LoginTest.text(set, R.id.tvSetQchc));
        click(set, R.id.llSetQchc);
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        // 0B after the click means the size, counted again, found nothing left; the internal image
        // is also checked as deleted.
        assertEquals("0B", LoginTest.text(set, R.id.tvSetQchc));
        assertTrue(!cached.exists());

        click(set, R.id.llSetFwxy);
        Intent page = shadowOf(set).getNextStartedActivity();
        assertEquals(CommonWebView.class.getName(), page.getComponent().getClassName());
        // Each agreement row opens CommonWebView with its own page passed in the url extra.
        assertEquals("http://app.example/docs/agree1.html", page.getStringExtra("url"));
        click(set, R.id.llSetYszc);
        assertEquals("http://app.example/docs/agree2.html", shadowOf(set).getNextStartedActivity().getStringExtra("url"));

        assertEquals(View.VISIBLE, set.findViewById(R.id.tvMyLogout).getVisibility());
        // Logout finishes the screen and leaves no user, an empty token and the value logout under
        // the logout key.
        click(set, R.id.tvMyLogout);
        assertTrue(set.isFinishing());
        assertEquals(null, ConfigService.getUser(set));
        assertEquals("", ConfigService.getValue(set, "token"));
        assertEquals("logout", ConfigService.getValue(set, "logout"));
    }

    @Test
    public void guestHasNoLogout() throws Exception {
        // a screen's first request, answered 401, makes the app register a guest
        final WithdrawFlow any = Robolectric.buildActivity(WithdrawFlow.class).setup().get();
        // Polls until the guest registered through that screen's request has been stored.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ConfigService.getUser(any) != null;
            }
        });
        Set set = Robolectric.buildActivity(Set.class).setup().get();
        // Unlike the phone user above, the guest is shown no logout button.
        assertEquals(View.GONE, set.findViewById(R.id.tvMyLogout).getVisibility());
    }
}
