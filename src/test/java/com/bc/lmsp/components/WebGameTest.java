/*
 * Tests three web game screens that app links open. Each test routes a link from a plain host
 * activity and opens the game from the intent that was started. It then checks that the first
 * close, by toolbar tap or Back, shows an intercept dialog and keeps the game running, and that a
 * later close finishes it. The JumpDog test follows the dialog's button through a job request and
 * the coins the test server records; the RotateTable test first checks its banner ad request.
 */
package com.bc.lmsp.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.bc.lmsp.AppTestBase;
import com.bc.lmsp.R;
import com.bc.lmsp.routes.task.JumpDog;
import com.bc.lmsp.routes.task.NineBlock;
import com.bc.lmsp.routes.task.RotateTable;
import com.bc.lmsp.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** JumpDog, NineBlock and RotateTable: web games opened by app links, the first Back offers a video. */
public class WebGameTest extends AppTestBase {

    /** Opens the game the way an app link does and returns its screen. */
    static <T extends Activity> T open(String link, Class<T> game) {
        // A bare Activity serves only as the context Utils.goPage starts from; the intent it
        // starts is captured, not run.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Utils.goPage(host, link);
        // getNextStartedActivity takes the intent the router issued, so the next line fails with a
        // NullPointerException if the link started nothing.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(game.getName(), intent.getComponent().getClassName());
        // The game is built from that same intent, so any extras the router put on it reach the
        // game.
        return Robolectric.buildActivity(game, intent).setup().get();
    }

    /**
     * Sends a full down and up pair, because Activity acts on Back when the key is released; an
     * ACTION_DOWN alone would not close anything.
     */
    static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void jumpDogFirstCloseOffersVideoThatDoesJob27() throws Exception {
        JumpDog game = open("zoubaobao://jumpdog", JumpDog.class);
        WebView web = (WebView) game.findViewById(R.id.webview1);
        assertEquals("http://h5.app.example/page/jumpdog", shadowOf(web).getLastLoadedUrl());

        // The toolbar image is the close control; its first tap must show the intercept dialog and
        // leave the game running.
        tap(game.findViewById(R.id.ivToolbar));
        final Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertFalse(game.isFinishing());
        // Showing the dialog reports a module-show stat, which is awaited before the dialog's
        // button is pressed.
        waitForRequest("/api/stat/module/show.htm?module=activity_intercept");

        tap(popup.findViewById(R.id.ivInterceptBtn));
        // The dialog closes only after the job request is answered, so the test waits on its
        // visibility instead of asserting at once.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !popup.isShowing();
            }
        });
        // Job 27 is counted once for the last user, and the server's balance of 1288 matches the
        // coins the toast reports.
        assertTrue(server.requests("/api/job/do.htm").get(0).contains("jobId=27"));
        assertEquals(1, (int) server.lastUser().jobDone.get(27));
        assertEquals(1288, server.lastUser().coins);
        assertEquals("恭喜获得1288金币", ShadowToast.getTextOfLatestToast());

        // With the dialog already used, a second toolbar tap finishes the game.
        tap(game.findViewById(R.id.ivToolbar));
        assertTrue(game.isFinishing());
    }

    @Test
    public void rotateTableShowsBannerAndNineBlockInterceptsFirstBack() throws Exception {
        final RotateTable table = open("zoubaobao://rotatetable", RotateTable.class);
        // The rotate table layout becomes visible only later, so the banner request is checked
        // after it appears.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return table.findViewById(R.id.llRotateTable).getVisibility() == View.VISIBLE;
            }
        });
        assertTrue(server.requests("/api/ad/getAds.htm").get(0).contains("appKeys=turn_bottom_banner"));
        pressBack(table);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertFalse(table.isFinishing());
        // Giving up closes the dialog without finishing the game; only the next Back leaves.
        tap(popup.findViewById(R.id.tvInterceptGiveup));
        assertFalse(popup.isShowing());
        pressBack(table);
        assertTrue(table.isFinishing());

        // NineBlock keeps the same first-Back rule; it is checked here only through the dialog's
        // visibility and finishing.
        NineBlock nine = open("zoubaobao://nineblock", NineBlock.class);
        pressBack(nine);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(nine.isFinishing());
        pressBack(nine);
        assertTrue(nine.isFinishing());
    }
}
