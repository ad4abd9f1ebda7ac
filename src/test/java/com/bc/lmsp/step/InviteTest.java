/*
 * Exercises the invite screen with friends signed up through the server's public phone-login
 * paths. open() reaches the screen through its deep link. scrollThrough() pages a ListView by
 * selecting its last row until the adapter holds the expected number of rows. The first test
 * forces the first list requests to fail so they are asked for again, then checks the share dialog
 * and the three tabs. The second test checks each tab's empty view for a user with no invitees.
 */
package com.bc.lmsp.step;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bc.lmsp.AppTestBase;
import com.bc.lmsp.R;
import com.bc.lmsp.routes.task.MoneyTreeTest;
import com.bc.lmsp.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;

import server.User;

/** Invite: the share button and the three tabs (ranking, my invitees, commission), paged, with their empty states. */
public class InviteTest extends AppTestBase {

    /** A friend's phone signs up with the invite code (the open sign-up paths, as the app calls them). */
    private void friendJoins(String inviteCode, int n) throws Exception {
        // A distinct phone number for each n, so every call creates a new user.
        String phone = String.valueOf(13800000000L + n);
        get("/api/passport/phoneCode/send.htm?phone=" + phone);
        get("/api/passport/login/phone.htm?phone=" + phone + "&authCode=" + server.phoneCodes.get(phone) + "&inviteCode=" + inviteCode);
    }

    private static void get(String path) throws Exception {
        // The host is routed to the test server. Reading the answer to its end makes sure the
        // request has finished before the next one.
        InputStream in = new URL("http://server.example" + path).openStream();
        while (in.read() >= 0) {
            // the answer is read to its end
        }
        in.close();
    }

    private static Invite open(Activity from) throws Exception {
        // Opened by deep link, so the app's own routing of that link picks the activity.
        Utils.goPage(from, "zoubaobao://invite");
        return Robolectric.buildActivity(Invite.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    private static String row(ListView list, int position, int id) {
        // Builds a fresh row from the adapter, so rows off screen can be read too.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Waits for the first page, then scrolls down to its end (the next page comes as the list nears it) until all rows are in. */
    private static void scrollThrough(final ListView list, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                pass(20);
                // Scrolls only once a full first page of 10 rows is in, since the next page is
                // requested near the end.
                if (list.getAdapter() != null && list.getAdapter().getCount() >= 10) {
                    list.setSelection(list.getAdapter().getCount() - 1);
                }
                // Stops at an exact count, so a page requested twice would keep the wait from
                // ending.
                return list.getAdapter() != null && list.getAdapter().getCount() == count;
            }
        });
    }

    @Test
    public void shareAndTabsWithPagedInvitees() throws Exception {
        Activity from = MoneyTreeTest.signedIn();
        User me = server.lastUser();
        // 11 friends, one more than a page of 10.
        for (int i = 0; i < 11; i++) {
            friendJoins(me.inviteCode, i);
        }
        // the first pages, asked for as the screen lays out, fail: they are asked for again later
        String busy = "{\"code\": 500, \"message\": \"繁忙\"}";
        // The forced error answer stands in for the first list requests only; clearing forced
        // below lets later requests through.
        server.force("/api/record/invitee/userList.htm", 200, "application/json", busy, false);
        server.force("/api/record/invitee/commissionList.htm", 200, "application/json", busy, false);
        Invite invite = open(from);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // One failure toast for each of the two failed lists.
                return ShadowToast.shownToastCount() >= 2;
            }
        });
        server.forced.clear();
        tap(invite.findViewById(R.id.tvShareBtn));
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        assertTrue(share.findViewById(R.id.llShareFriend).isShown());
        tap(share.findViewById(R.id.ivShareClose));

        // ranking
        tap(invite.findViewById(R.id.llZphb));
        final ListView rank = (ListView) invite.findViewById(R.id.lvRanking);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rank.getAdapter() != null;
            }
        });
        assertEquals(1, rank.getAdapter().getCount());
        assertEquals("NO 1", row(rank, 0, R.id.tvInviteItemTxtFir));
        assertEquals(me.nickName, row(rank, 0, R.id.tvInviteItemTxtSex));
        // The single ranking row counts all 11 sign-ups.
        assertEquals("11", row(rank, 0, R.id.tvInviteItemRight1));
        assertEquals(View.GONE, invite.findViewById(R.id.llMyInviteWrap).getVisibility());

        // my invitees, paged as the list comes near its end
        tap(invite.findViewById(R.id.llWdyq));
        ListView invitees = (ListView) invite.findViewById(R.id.lvMyInvite);
        scrollThrough(invitees, 11);
        // The first invitee row shows the user created right after this one.
        assertEquals("用户" + (me.id + 1), row(invitees, 0, R.id.tvInviteItemTxtFir));
        // 11 rows need page 2 once and never page 3.
        assertEquals(1, server.requests("invitee/userList.htm?page=2").size());
        assertTrue(server.requests("invitee/userList.htm?page=3").isEmpty());

        // commission
        tap(invite.findViewById(R.id.llYqgx));
        ListView commission = (ListView) invite.findViewById(R.id.lvInviteDetail);
        scrollThrough(commission, 11);
        // The invitees have earned nothing, so the commission is +0.
        assertEquals("+0", row(commission, 0, R.id.tvInviteItemRight1));
        assertEquals(View.GONE, invite.findViewById(R.id.llMyInviteWrap).getVisibility());
    }

    @Test
    public void tabsShowEmptyStatesWithoutInvitees() throws Exception {
        Invite invite = open(MoneyTreeTest.signedIn());
        tap(invite.findViewById(R.id.llZphb));
        waitForVisible(invite, R.id.llRankingEmpty);
        assertEquals(View.GONE, invite.findViewById(R.id.lvRanking).getVisibility());
        tap(invite.findViewById(R.id.llWdyq));
        waitForVisible(invite, R.id.llMyInviteEmpty);
        tap(invite.findViewById(R.id.llYqgx));
        waitForVisible(invite, R.id.llInviteDetailEmpty);
        assertEquals(View.GONE, invite.findViewById(R.id.lvInviteDetail).getVisibility());
    }

    private static void waitForVisible(final Activity activity, final int id) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // isShown() also needs every parent to be visible, not only the view itself.
                return activity.findViewById(id).isShown();
            }
        });
    }
}
