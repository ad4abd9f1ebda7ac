/*
 * Drives TabActivity through Robolectric against the test server, each test beginning with a first
 * start that leaves a guest token stored. The helpers build the tab screen, find a view inside
 * whichever shown dialog holds it, and read the current pager page and a tab's icon resource. The
 * tests then check what the screen shows and which requests, broadcasts and activity starts it
 * makes. Most checks poll with waitFor because the screen loads its data asynchronously, and pass
 * is used to let queued or delayed work run before a check.
 */
package com.bc.lmsp.routes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bc.lmsp.AppTestBase;
import com.bc.lmsp.R;
import com.bc.lmsp.routes.task.NineBlock;
import com.bc.lmsp.services.ConfigService;
import com.bc.lmsp.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/** The tab screen: tabs, tab switch and badge broadcasts, new-user red packet, sign / phone / update popups, quit dialog, sign reminder. */
public class TabActivityTest extends AppTestBase {

    /** A first start as a user makes it, until the guest user exists. */
    static void firstStart() throws Exception {
        // StartupTest.agreeAndAnswer(true) returns the splash screen it went through, and polling
        // on it waits for the guest registration that the splash starts.
        final SplashActivity splash = StartupTest.agreeAndAnswer(true);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // An empty stored token means no registration reply has been saved yet, so a
                // non-empty one marks the guest as registered.
                return !ConfigService.getValue(splash, "token").isEmpty();
            }
        });
    }

    /** The tab screen the app opens after a first start. */
    public static ActivityController<TabActivity> openTabs() throws Exception {
        firstStart();
        // setup() takes the activity through create, start, resume and visible, so the controller
        // returned holds a screen that is already showing and has posted its first popups.
        return Robolectric.buildActivity(TabActivity.class).setup();
    }

    /** Waits for a showing dialog that holds the view, and returns the view. */
    public static View dialogView(final int id) throws Exception {
        // A one-element array lets the anonymous Callable hand the found view back to this method,
        // because captured locals must be final.
        final View[] found = new View[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Every shown dialog is searched, and a later match overwrites an earlier one, so
                // if two showing dialogs hold the id the last one listed wins; dismissed dialogs
                // are skipped by isShowing.
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    if (d.isShowing() && d.findViewById(id) != null) {
                        found[0] = d.findViewById(id);
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    static int icon(TabActivity tabs, int id) {
        // Reads the resource id the ImageView's drawable was created from, which tells an active
        // icon such as shou_act apart from the idle shou.
        return shadowOf(((ImageView) tabs.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static int page(TabActivity tabs) {
        // Pages are zero-based pager items, so tab2 is page 1 and tab4 is page 3.
        return ((ViewPager) tabs.findViewById(R.id.viewPagerMain)).getCurrentItem();
    }

    @Test
    public void tabsSwitchByTapAndBroadcastAndTaskBadgeShowsUntilTaskTabOpened() throws Exception {
        final TabActivity tabs = openTabs().get();
        assertEquals("走走", ((TextView) tabs.findViewById(R.id.tab1_txt)).getText().toString());
        assertEquals("我的", ((TextView) tabs.findViewById(R.id.tab4_txt)).getText().toString());
        assertEquals(R.drawable.shou_act, icon(tabs, R.id.tab1_img));
        click(tabs, R.id.tab2);
        assertEquals(1, page(tabs));
        assertEquals(R.drawable.shang_act, icon(tabs, R.id.tab2_img));
        assertEquals(R.drawable.shou, icon(tabs, R.id.tab1_img));
        tabs.sendBroadcast(new Intent("com.bc.lmsp.routes.TabActivity.setCurrentItem").putExtra("index", 3));
        // pass(0) lets the queued broadcast reach the screen's receiver before the page is read.
        pass(0);
        assertEquals(3, page(tabs));
        assertEquals(R.drawable.wo_act, icon(tabs, R.id.tab4_img));

        // the task tab counts its unfinished tasks for the badge: none of the 13 is done
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tabs.findViewById(R.id.llDongDongTagWrap).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("13", ((TextView) tabs.findViewById(R.id.tvDongDongTag)).getText().toString());
        // pass(100) lets layout run so the badge's right edge is measured before it is compared
        // with its parent's width.
        pass(100);
        View badge = tabs.findViewById(R.id.llDongDongTagWrap);
        assertTrue(badge.getRight() <= ((View) badge.getParent()).getWidth());
        click(tabs, R.id.tab3);
        assertEquals(2, page(tabs));
        assertEquals(View.GONE, tabs.findViewById(R.id.llDongDongTagWrap).getVisibility());
        // Opening the task tab stores zhuan_tab_click, which is what the second screen below
        // reads.
        assertFalse(ConfigService.getValue(tabs, "zhuan_tab_click").isEmpty());

        // opened today: the next start listens no more
        TabActivity again = Robolectric.buildActivity(TabActivity.class).setup().get();
        // A count of 5 sent to the new screen leaves the badge gone, which shows its setZhuanZhuan
        // receiver no longer reacts on the same day.
        again.sendBroadcast(new Intent("com.bc.lmsp.routes.TabActivity.setZhuanZhuan").putExtra("num", 5));
        pass(0);
        assertEquals(View.GONE, again.findViewById(R.id.llDongDongTagWrap).getVisibility());
    }

    @Test
    public void newUserRedPacketOpensDoublesByVideoThenShowsBanner() throws Exception {
        TabActivity tabs = openTabs().get();
        tap(dialogView(R.id.ivFragRedNewChai));
        // Blocks until the server has logged a request whose text holds this path.
        waitForRequest("/api/act/reg/award/apply.htm");
        final View opened = dialogView(R.id.clFragRedNew2);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return opened.getVisibility() == View.VISIBLE;
            }
        });
        // server.lastUser() is the guest just registered, so this is the server's own record of
        // the coins, not the screen's label.
        assertEquals(100, server.lastUser().coins);
        assertEquals("true", ConfigService.getValue(tabs, "RedPackForNew"));

        tap(dialogView(R.id.ivFragRedNewBtnFan));
        // The reward video is requested with the red_layer_reward_video key before the multiple
        // call is made.
        waitForRequest("appKeys=red_layer_reward_video");
        waitForRequest("/api/act/reg/award/multiple.htm");
        final View doubled = dialogView(R.id.clFragRedNew3);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return doubled.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(200, server.lastUser().coins);
        assertTrue(((ViewGroup) dialogView(R.id.flFragRedNewBanner)).getChildCount() > 0);
        // The stages are separate panels of one dialog: when the doubled panel shows, the opened
        // panel is hidden.
        assertEquals(View.GONE, opened.getVisibility());
        tap(dialogView(R.id.ivFragRedNewDone));
        // The done button switches to page 2, the task tab, and the dialog goes away with it.
        assertEquals(2, page(tabs));
        assertFalse(doubled.isShown());
    }

    @Test
    public void signPopupWhenUnsignedLeadsToTaskTabThenPhonePopupOnceSigned() throws Exception {
        ActivityController<TabActivity> first = openTabsRedPacketTaken();
        TabActivity tabs = first.get();
        View today = dialogView(R.id.flFragSignZouItem1);
        // the popup shows at its panel's width (a dialog drops its root's)
        assertTrue(today.getRootView().getWidth() >= Utils.dip2px(tabs, 310));
        assertEquals("+10", ((TextView) dialogView(R.id.tvFragSignZouAddCoin)).getText().toString());
        assertEquals("150", ((TextView) dialogView(R.id.tvFragSignZouItemTxt7)).getText().toString());
        final TextView coins = (TextView) dialogView(R.id.tvFragSignZouMyCoin);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The coin line begins with its label followed by 0, the new guest's balance, and
                // it fills in only once the user data arrives.
                return coins.getText().toString().startsWith("我的金币0");
            }
        });
        final View banner = dialogView(R.id.mBannerContainerWrap);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return banner.getVisibility() == View.VISIBLE;
            }
        });
        tap(today);
        pass(0);
        // The switch to page 2 happens at once on the tap, while the sign request and the server's
        // lastSignDay are awaited afterwards.
        assertEquals(2, page(tabs));
        waitForRequest("/api/sign/do.htm");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.lastUser().lastSignDay != null;
            }
        });

        // Tearing down the first screen and resetting ShadowDialog empties the list of shown
        // dialogs, so dialogView on the next screen cannot return a view from the old sign popup.
        first.pause().stop().destroy();
        ShadowDialog.reset();
        TabActivity next = Robolectric.buildActivity(TabActivity.class).setup().get();
        final View close = dialogView(R.id.ivFragTreePopClose);
        // The close button is not shown at first; only after pass(3000) does it become visible.
        assertFalse(close.isShown());
        assertTrue(close.getRootView().getWidth() >= Utils.dip2px(next, 280));
        pass(3000);
        assertEquals(View.VISIBLE, close.getVisibility());
        tap(dialogView(R.id.ivFragTreePopBtn));
        // getNextStartedActivity hands back the intents the screen started, oldest first.
        Intent page = shadowOf(next).getNextStartedActivity();
        assertEquals(NineBlock.class.getName(), page.getComponent().getClassName());
    }

    /** The tab screen for a guest who took the new-user red packet before. */
    ActivityController<TabActivity> openTabsRedPacketTaken() throws Exception {
        firstStart();
        // regActStatus is set to 3 on the server's user after registration but before the tab
        // screen is built, so the screen's requests already see the red packet as taken.
        server.lastUser().regActStatus = 3;
        return Robolectric.buildActivity(TabActivity.class).setup();
    }

    @Test
    public void updatePopupForNewerVersionDownloadsApkFromServer() throws Exception {
        // The catalogue's appVersion with version 50 and need_update true makes the popup show,
        // and the newline-separated update_desc appears under its heading.
        server.catalogue.getJSONObject("appVersion").put("version", 50).put("need_update", true).put("update_desc", "修复\n优化");
        TabActivity tabs = openTabs().get();
        TextView text = (TextView) dialogView(R.id.tvFragUpdatePopTxt);
        assertEquals("【更新内容】\n修复\n优化", text.getText().toString());
        // With need_update true the popup offers no close control.
        assertEquals(View.GONE, dialogView(R.id.tvUpdatePopupClose).getVisibility());
        // Showing the popup asks for storage permission; it is granted next so that the download
        // can run when the button is tapped.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(tabs).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(dialogView(R.id.tvFragUpdatePopBtn));
        // The latest dialog after the tap is the download's ProgressDialog.
        final ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        waitForRequest("/download/app.apk");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !progress.isShowing();
            }
        });
        // The progress reads 100 once the dialog has closed at the end of the download.
        assertEquals(100, progress.getProgress());
        Intent install = shadowOf(tabs).getNextStartedActivity();
        // Other activities may have been started before, so intents are popped until the VIEW
        // intent that installs the APK comes up.
        while (!Intent.ACTION_VIEW.equals(install.getAction())) {
            install = shadowOf(tabs).getNextStartedActivity();
        }
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file saved in the external cache must have the length of the server's 64 KiB body.
        assertEquals(64 * 1024, new File(tabs.getExternalCacheDir(), "update.apk").length());
    }

    @Test
    public void backShowsQuitDialogWithBannerToStayOrQuit() throws Exception {
        TabActivity tabs = openTabsRedPacketTaken().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Back returns false and the screen does not finish; it requests the out_banner ad and
        // shows the quit dialog instead.
        assertFalse(tabs.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        waitForRequest("appKeys=out_banner");
        ViewGroup banner = (ViewGroup) dialogView(R.id.flFragQuitAppContainer);
        assertTrue(banner.getChildCount() > 0);
        tap(dialogView(R.id.ivFragQuitAppClose));
        assertFalse(banner.isShown());
        // pass(10000) checks that no delayed finish follows closing the dialog.
        pass(10000);
        assertFalse(tabs.isFinishing());

        // the banner disliked closes the dialog; Back brings it again
        tabs.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        final ArrayList<View> dislike = new ArrayList<>();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The dislike control is found by its text, and the search repeats until the ad
                // has rendered it; findViewsWithText adds to the same list on each poll.
                dialogView(R.id.flFragQuitAppContainer).findViewsWithText(dislike, "\u00d7", View.FIND_VIEWS_WITH_TEXT);
                return !dislike.isEmpty();
            }
        });
        View second = dialogView(R.id.flFragQuitAppContainer);
        tap(dislike.get(0));
        assertFalse(second.isShown());
        // A later Back shows the quit dialog again, and only its quit button finishes the screen.
        assertFalse(tabs.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        tap(dialogView(R.id.tvFragQuitAppBtn));
        assertTrue(tabs.isFinishing());
    }

    @Test
    public void signReminderNotifiesOnceADayWithCalendarPermission() throws Exception {
        // The calendar permissions are granted before the screen opens, so the reminder is posted
        // during the first start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        ActivityController<TabActivity> tabs = openTabs();
        NotificationManager nm = (NotificationManager) tabs.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // The sign reminder is the notification with id 1, and its content view is inflated from
        // fragment_notification.
        assertNotNull(shadowOf(nm).getNotification(1));
        assertFalse(ConfigService.getValue(tabs.get(), "todaySignRemind").isEmpty());
        assertEquals(R.layout.fragment_notification, shadowOf(nm).getNotification(1).contentView.getLayoutId());
        // After a stop and restart, with todaySignRemind already stored, the notification with id
        // 1 is no longer posted.
        tabs.pause().stop().restart().start();
        assertNull(shadowOf(nm).getNotification(1));
    }
}
