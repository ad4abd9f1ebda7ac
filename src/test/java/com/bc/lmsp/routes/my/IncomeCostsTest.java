/*
 * Opens IncomeCosts with users and income rows seeded on the test server and checks the balance
 * labels, the paged income list with its month headers, and the withdraw and task links. A guest
 * variant checks the redirect to Login and that the withdraw switch hides the button. scrollUntil
 * keeps selecting the last row so the list asks for its next page, until the wanted number of rows
 * is loaded.
 */
package com.bc.lmsp.routes.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bc.lmsp.AppTestBase;
import com.bc.lmsp.R;
import com.bc.lmsp.model.IncomeCost;
import com.bc.lmsp.services.ConfigService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import server.User;

/** Income and costs: balances, the paged list grouped by month, withdraw, records, back to the Task tab. */
public class IncomeCostsTest extends AppTestBase {

    /** Scrolls the list to its end until it holds the given number of rows. */
    static void scrollUntil(final ListView list, final int rows) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Selecting the last row is what makes the list load its next page, and pass(20)
                // gives that load time before the rows are counted.
                list.setSelection(list.getAdapter().getCount() - 1);
                pass(20);
                return list.getAdapter().getCount() >= rows;
            }
        });
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void incomeGroupedByMonthOverPagesWithBalancesAndLinks() throws Exception {
        User user = LoginTest.loginByPhone(server, "13700000001");
        // Coin amounts are whole coins, while cash (type 2) is in hundredths: 1234 is shown as
        // 12.34.
        user.earn(5000, 1, "签到奖励", 1);
        user.earn(1234, 2, "现金红包", 2);
        // older rows, newest first: 12 in May, 13 in April 2020
        for (int i = 0; i < 25; i++) {
            // Row i is dated month 5 for i below 12 and month 4 otherwise, day 28 minus i, at
            // minute 30 plus i mod 10; even rows are 30 coins and odd rows 150 cash, so i = 0 is
            // 2020-05-28 08:30 with 30 coins.
            user.incomes.add(new JSONObject().put("createTime", String.format("2020-%02d-%02d 08:3%d:00", i < 12 ? 5 : 4, 28 - i, i % 10))
                    .put("bizNo", "b" + i).put("descn", "步数奖励").put("amount", i % 2 == 0 ? 30 : 150).put("amountType", i % 2 == 0 ? 1 : 2));
        }
        final IncomeCosts screen = Robolectric.buildActivity(IncomeCosts.class).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.lvIncomeCostsData);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for both the coin balance and the first page of the list, which come from
                // separate requests.
                return "5000".equals(LoginTest.text(screen, R.id.tvIncomeCostsJbNum)) && list.getAdapter().getCount() > 0;
            }
        });
        assertEquals("12.34", LoginTest.text(screen, R.id.tvAllCoinNum));
        assertEquals("已累计赚到12.34元", LoginTest.text(screen, R.id.tvBottomAll));
        // The coin value in cash: 5000 coins are shown as about 0.5.
        assertEquals("≈0.5元", LoginTest.text(screen, R.id.tvIncomeCostsJbMoney));
        assertEquals("5000", LoginTest.text(screen, R.id.tvTodayCoinNum));

        scrollUntil(list, 30);
        pass(100);
        // Loading 30 rows took three list requests.
        assertEquals(3, server.requests("/api/account/income/list.htm").size());
        ListAdapter adapter = list.getAdapter();
        assertEquals(30, adapter.getCount());
        List<String> headers = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows with page type 0 are month headers, and each is recorded with its position
            // after @.
            if (((IncomeCost) adapter.getItem(i)).getPageType() == 0) {
                headers.add(text(adapter.getView(i, null, list), R.id.tvFragmentIncomeCostMonthTitle) + "@" + i);
            }
        }
        String month = new SimpleDateFormat("yyyy年MM月").format(new Date());
        // Today's two earnings put this month's header at 0 with rows 1 and 2, so May's header is
        // at 3 with its 12 rows at 4 to 15, and April's at 16 with 13 rows at 17 to 29, which
        // makes 30 in all.
        assertEquals("[" + month + "@0, 2020年05月@3, 2020年04月@16]", headers.toString());
        View coinRow = adapter.getView(4, null, list);
        // Row 4 is seeded row i = 0: 05/28 at 08:30 for 30 coins; row 5 is i = 1, 150 hundredths
        // of cash shown as 1.5.
        assertEquals("05/28", text(coinRow, R.id.tvFragmentIncomeCostDay));
        assertEquals("08:30", text(coinRow, R.id.tvFragmentIncomeCostTime));
        assertEquals("步数奖励", text(coinRow, R.id.tvFragmentIncomeCostName));
        assertEquals("30金币", text(coinRow, R.id.tvFragmentIncomeCostAmount));
        assertEquals("1.5现金", text(adapter.getView(5, null, list), R.id.tvFragmentIncomeCostAmount));

        assertEquals(Withdraw.class.getName(), PersonCenterTest.startedBy(screen, screen.findViewById(R.id.tvGoWithdrawBtn)));
        assertEquals(WithdrawFlow.class.getName(), PersonCenterTest.startedBy(screen, screen.findViewById(R.id.tvGoWithdrawFlow)));
        // The task link broadcasts setCurrentItem with index 2 for the tab screen and finishes
        // this one.
        tap(screen.findViewById(R.id.tvGoZhuanZhuan));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals("com.bc.lmsp.routes.TabActivity.setCurrentItem", last.getAction());
        assertEquals(2, last.getIntExtra("index", 0));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void guestIsSentToLoginAndSwitchHidesWithdraw() throws Exception {
        final IncomeCosts screen = Robolectric.buildActivity(IncomeCosts.class).setup().get();
        // no user yet: the server's 401 makes the app register a guest and ask again
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Two list requests are expected: the first one refused, then the repeat made once
                // a guest was registered.
                return ConfigService.getUser(screen) != null && server.requests("/api/account/income/list.htm").size() == 2;
            }
        });
        pass(100);
        // The user stored for the registered guest has type 2.
        assertEquals(2, ConfigService.getUser(screen).getType());
        assertEquals(0, ((ListView) screen.findViewById(R.id.lvIncomeCostsData)).getAdapter().getCount());
        assertEquals(Login.class.getName(), PersonCenterTest.startedBy(screen, screen.findViewById(R.id.tvGoWithdrawBtn)));

        // switch_withdraw set to 2 in the catalogue hides the withdraw button on a screen opened
        // afterwards.
        server.catalogue.getJSONObject("switches").put("switch_withdraw", 2);
        final IncomeCosts again = Robolectric.buildActivity(IncomeCosts.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return again.findViewById(R.id.tvGoWithdrawBtn).getVisibility() == View.GONE;
            }
        });
    }
}
