/*
 * Tests the scratch card list and a single card through the test server and its catalogue
 * settings. openList reaches ScratchCardList through the app's link and waits for the cards-left
 * text. tapFirstCard taps the first row and builds ScratchCard from the intent it starts,
 * openFirstCard also waits for the prize row, and scratch then wipes the coating with touch
 * events. The tests cover the award after a video, a card the server refuses as already scratched,
 * a video ad that cannot play, and a card whose info request fails.
 */
package com.bc.lmsp.routes.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static com.bc.lmsp.routes.task.MoneyTreeTest.text;
import static com.bc.lmsp.routes.task.MoneyTreeTest.waitForText;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bc.lmsp.AppTestBase;
import com.bc.lmsp.R;
import com.bc.lmsp.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Scratch cards: the list (cards, cards left, countdown, balance, rules) and scratching one card. */
public class ScratchCardTest extends AppTestBase {

    /** Opens the list by its link, as the app's tasks and pages do, and waits for the cards. */
    private ActivityController<ScratchCardList> openList() throws Exception {
        // signedIn returns only once a guest is registered, so the list's first requests already
        // carry a user.
        Activity from = MoneyTreeTest.signedIn();
        Utils.goPage(from, "zoubaobao://scratchcard");
        ActivityController<ScratchCardList> list = Robolectric.buildActivity(ScratchCardList.class, shadowOf(from).getNextStartedActivity()).setup();
        // Waiting for 2/2 means the list data has arrived, since that is the count a new user
        // starts with.
        waitForText(list.get(), R.id.tvScratchListLeftTimes, "剩余可刮卡数:2/2");
        return list;
    }

    /** Taps the first card of the list; returns the screen it opens, once its prizes show. */
    private ScratchCard openFirstCard(ScratchCardList list) throws Exception {
        ScratchCard card = tapFirstCard(list);
        waitForText(card, R.id.tvScratchCardAwardBottomItemNum1, "+10");
        return card;
    }

    /** Taps the first card of the list; returns the screen it opens. */
    private ScratchCard tapFirstCard(ScratchCardList list) throws Exception {
        ListView cards = (ListView) list.findViewById(R.id.lvScratchCardList);
        // Lets the list lay out its rows. getChildAt returns only children that have been laid
        // out, so without this step row 0 may be missing.
        pass(100);
        assertEquals("￥5", ((TextView) cards.getChildAt(0).findViewById(R.id.tvFragScratchCardAward)).getText().toString());
        tap(cards.getChildAt(0));
        final ScratchCardList from = list;
        // Polls with peek, which leaves the intent in place for getNextStartedActivity below. This
        // is needed because the card may start only after a video step.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        Intent next = shadowOf(list).getNextStartedActivity();
        // The card gets its id, here 1, from the params extra.
        assertEquals("{\"id\":1}", next.getStringExtra("params"));
        return Robolectric.buildActivity(ScratchCard.class, next).setup().get();
    }

    /** The finger down on the coating, moved in close rows all over it, then lifted. */
    private static void scratch(View coating) {
        // All events share the time t, and the touch goes down at (1, 1).
        long t = SystemClock.uptimeMillis();
        int w = coating.getWidth();
        int h = coating.getHeight();
        coating.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // For a coating 100 px tall, y runs 0, 20, 40, 60, 80. Each row sweeps to the right edge
        // at y and back to x 0 at y + 10, so the path zigzags every 10 px down the coating.
        for (int y = 0; y < h; y += 20) {
            coating.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, w, y, 0));
            coating.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, y + 10, 0));
        }
        coating.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, h, 0));
    }

    @Test
    public void listCardScratchAwardAndBack() throws Exception {
        ActivityController<ScratchCardList> list = openList();
        ScratchCardList screen = list.get();
        assertEquals(2, ((ListView) screen.findViewById(R.id.lvScratchCardList)).getAdapter().getCount());
        waitForText(screen, R.id.tvScratchListMyCoin, "0");
        assertEquals("￥0", text(screen, R.id.tvScratchListMyCash));
        String countdown = text(screen, R.id.tvScratchListTimeDown);
        // The countdown reads as three two-digit fields. After 2000 ms have passed it must differ,
        // which shows the timer runs on time that passes.
        assertTrue(countdown.matches("\\d\\d:\\d\\d:\\d\\d"));
        pass(2000);
        assertNotEquals(countdown, text(screen, R.id.tvScratchListTimeDown));
        tap(screen.findViewById(R.id.tvScratchListRule));
        Dialog rules = ShadowDialog.getLatestDialog();
        assertTrue(rules.isShowing());
        // Tapping the control inside the rules dialog closes it.
        tap(rules.findViewById(R.id.tvFragScratchCardRuld));
        assertFalse(rules.isShowing());

        // a card opens after a video
        ScratchCard card = openFirstCard(screen);
        // The extra video was requested before the card opened.
        assertTrue(server.requests("appKeys=scratch_card_extra_video").size() > 0);
        assertEquals("￥5", text(card, R.id.tvScratchCardAwardTxtSel));
        assertEquals("5", text(card, R.id.tvScratchCardAwardBottomItemNum6));
        // the card cannot be left before it is scratched
        card.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        tap(card.findViewById(R.id.ivToolbar));
        assertFalse(card.isFinishing());
        assertEquals("刮完大奖再离开吧亲！", ShadowToast.getTextOfLatestToast());

        View coating = card.findViewById(R.id.svScratchCard);
        scratch(coating);
        // Once the coating is scratched through, it is hidden.
        assertEquals(View.GONE, coating.getVisibility());
        pass(1000);
        waitForRequest("/api/scratchCard/do.htm");
        // The do request carries card id 1 and awardNum 3. The award shown and paid is 50 coins,
        // after the scratch_card_video request.
        assertTrue(server.requests("/api/scratchCard/do.htm").get(0).contains("id=1&awardNum=3"));
        Dialog popup = MoneyTreeTest.awardPopup();
        assertTrue(server.requests("appKeys=scratch_card_video").size() > 0);
        assertEquals("50", ((TextView) popup.findViewById(R.id.tvFragmentAwardPopupMoney)).getText().toString());
        assertEquals(50, server.lastUser().coins);
        pass(6000);
        tap(popup.findViewById(R.id.tvAwardPopupClose));
        assertTrue(card.isFinishing());

        // back on the list: one card left, the coins earned; its countdown stood still meanwhile
        list.pause().stop();
        String stopped = text(screen, R.id.tvScratchListTimeDown);
        pass(2000);
        assertEquals(stopped, text(screen, R.id.tvScratchListTimeDown));
        list.restart().start().resume();
        waitForText(screen, R.id.tvScratchListLeftTimes, "剩余可刮卡数:1/2");
        waitForText(screen, R.id.tvScratchListMyCoin, "50");
    }

    @Test
    public void withoutAdCardOpensAtOnceAndScratchedCardIsRefused() throws Exception {
        // With scratchCardShowAd false the card opens with no extra video request.
        server.catalogue.put("scratchCardShowAd", false);
        ScratchCard card = openFirstCard(openList().get());
        assertTrue(server.requests("scratch_card_extra_video").isEmpty());
        // Marking card 1 as done on the server after it opened makes the do request fail. No coins
        // are paid, and the card lets the user leave.
        server.lastUser().cardsDone.add(1); // scratched meanwhile, on another phone
        scratch(card.findViewById(R.id.svScratchCard));
        pass(1000);
        waitForRequest("/api/scratchCard/do.htm");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "卡片已刮过".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // refused, the card lets the user out
        assertTrue(card.isFinishing());
        assertEquals(0, server.lastUser().coins);
    }

    @Test
    public void aFailedVideoStillPaysAndACardWithoutInfoLetsTheUserOut() throws Exception {
        // Serves the scratch_card_video slot a single entry with empty content, so that video
        // cannot play. The test still expects the 50 coin award.
        server.catalogue.getJSONObject("ads").put("scratch_card_video", new JSONArray().put(new JSONObject()
                .put("adType", 1).put("adSource", 2).put("adContent", "").put("adzoneShowTag", "none")));
        ScratchCardList list = openList().get();
        ScratchCard card = openFirstCard(list);
        scratch(card.findViewById(R.id.svScratchCard));
        pass(1000);
        Dialog popup = MoneyTreeTest.awardPopup();
        assertEquals("50", ((TextView) popup.findViewById(R.id.tvFragmentAwardPopupMoney)).getText().toString());
        pass(6000);
        tap(popup.findViewById(R.id.tvAwardPopupClose));
        assertTrue(card.isFinishing());

        // info.htm now answers HTTP 200 with code 500 in its body, so the second card gets no
        // prizes. Scratching it still lets the user leave.
        server.force("/api/scratchCard/info.htm", 200, "application/json", "{\"code\": 500, \"message\": \"卡片不存在\"}", false);
        card = tapFirstCard(list);
        waitForRequest("/api/scratchCard/info.htm");
        pass(100);
        scratch(card.findViewById(R.id.svScratchCard));
        pass(1000);
        assertTrue(card.isFinishing());
        // Only the first card sent a do request, since the card without info sends none.
        assertEquals(1, server.requests("/api/scratchCard/do.htm").size());
    }
}
