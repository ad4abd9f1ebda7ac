/*
 * Tests the withdraw screen against the test server. openWithAmounts builds the screen and waits
 * until the amount grid has three entries and the balance text is filled, which the tests need
 * before they read or tap grid items. The first test withdraws the second amount and then checks
 * the request, the new balance, the pending notice and the record in WithdrawFlow. The second test
 * tries an amount the balance cannot cover and then pages through twelve records put on the
 * server.
 */
package com.bc.lmsp.routes.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.bc.lmsp.AppTestBase;
import com.bc.lmsp.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import server.User;

/** Withdraw: amounts from the server, a withdraw that lowers the cash balance, the records list. */
public class WithdrawTest extends AppTestBase {

    static Withdraw openWithAmounts() throws Exception {
        final Withdraw screen = Robolectric.buildActivity(Withdraw.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for both the three amounts and a non-empty balance, since the tests read
                // either one straight after.
                return ((GridView) screen.findViewById(R.id.gvWithdrawAmount)).getAdapter().getCount() == 3
                        && !LoginTest.text(screen, R.id.tvWithdrawBalance).isEmpty();
            }
        });
        return screen;
    }

    @Test
    public void withdrawLowersCashAndShowsInRecords() throws Exception {
        User user = LoginTest.loginByPhone(server, "13600000001");
        // 2000 in hundredths of cash shows as a balance of 20.
        user.earn(2000, 2, "现金红包", 1);
        Withdraw screen = openWithAmounts();
        assertEquals("20", LoginTest.text(screen, R.id.tvWithdrawBalance));
        assertEquals(View.GONE, screen.findViewById(R.id.tvWithdrawAudit).getVisibility());
        GridView grid = (GridView) screen.findViewById(R.id.gvWithdrawAmount);
        // getView builds the first grid cell afresh, so its texts can be read without laying the
        // grid out.
        View first = grid.getAdapter().getView(0, null, grid);
        assertEquals("0.3元", IncomeCostsTest.text(first, R.id.tvWithdrawAmountItemNum));
        assertEquals("新人专享", IncomeCostsTest.text(first, R.id.tvWithdrawAmountItemDescn));

        // Selects the second amount, the 10 entry, which the button then sends as amount=1000 in
        // hundredths.
        grid.performItemClick(null, 1, 0);
        assertEquals("10元", IncomeCostsTest.text(grid.getAdapter().getView(1, null, grid), R.id.tvWithdrawAmountItemNum));
        click(screen, R.id.tvWithdrawBtn);
        // The balance falls from 20 to 10 once the server has taken 1000, leaving 2000 - 1000 =
        // 1000, which is checked on the user below.
        waitFor(PersonCenterTest.shows(screen.getWindow().getDecorView(), R.id.tvWithdrawBalance, "10"));
        assertEquals("提现申请已提交", ShadowToast.getTextOfLatestToast());
        assertEquals("审核中 10元", LoginTest.text(screen, R.id.tvWithdrawAudit));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvWithdrawAudit).getVisibility());
        assertTrue(server.requests("/api/account/withdraw.htm").get(0).contains("amount=1000&"));
        assertEquals(1000, user.cash);

        click(screen, R.id.tvWithdrawFlow);
        // The intent started by the records link is handed to a new WithdrawFlow, which loads the
        // single pending record.
        final WithdrawFlow flow = Robolectric.buildActivity(WithdrawFlow.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) flow.findViewById(R.id.lvWithdrawFlow);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        });
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("提现10元", IncomeCostsTest.text(row, R.id.tvWithdrawFlowItemAmount));
        assertEquals("审核中", IncomeCostsTest.text(row, R.id.tvWithdrawFlowItemStatus));
        // The row shows the creation time exactly as the server stored it.
        assertEquals(user.withdraws.get(0).getString("createTime"), IncomeCostsTest.text(row, R.id.tvWithdrawFlowItemTime));
    }

    @Test
    public void tooLittleCashIsRefusedAndRecordsComeInPages() throws Exception {
        User user = LoginTest.loginByPhone(server, "13600000002");
        user.earn(500, 2, "现金红包", 1);
        Withdraw screen = openWithAmounts();
        GridView grid = (GridView) screen.findViewById(R.id.gvWithdrawAmount);
        // Picks the third amount, which the server refuses while only 500 is held. The cash stays
        // 500 and the balance stays 5.
        grid.performItemClick(null, 2, 0);
        click(screen, R.id.tvWithdrawBtn);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "余额不足".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(500, user.cash);
        assertEquals("5", LoginTest.text(screen, R.id.tvWithdrawBalance));

        // Twelve paid records with distinct creation times are added directly on the server, more
        // than one list request returns.
        for (int i = 0; i < 12; i++) {
            user.withdraws.add(new JSONObject().put("createTime", "2020-01-" + (20 - i) + " 10:00:00")
                    .put("amount", 30).put("status", 2).put("statusDescn", "已到账"));
        }
        WithdrawFlow flow = Robolectric.buildActivity(WithdrawFlow.class).setup().get();
        ListView list = (ListView) flow.findViewById(R.id.lvWithdrawFlow);
        // Scrolls until 12 rows have loaded and then lets time pass, so a further load would show
        // up in the counts below. The rows stay at 12, the list took two requests, and no empty
        // notice is shown.
        IncomeCostsTest.scrollUntil(list, 12);
        pass(100);
        assertEquals(12, list.getAdapter().getCount());
        assertEquals(2, server.requests("/api/account/withdraw/list.htm").size());
        assertEquals(View.GONE, flow.findViewById(R.id.tvWithdrawFlowEmpty).getVisibility());
    }
}
