/*
 * Covers the achievements list and the result screen an item opens, against the test server. open
 * signs a user in through MoneyTreeTest, reports a step count the way the home screen does, then
 * builds Achievement from the intent that goPage started. openItem taps a grid cell and builds the
 * AchievementResult it starts. The fields keep the starting activity and the list's controller, so
 * a test can cycle the list's lifecycle after coming back from a result.
 */
package com.bc.lmsp.step;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.bc.lmsp.routes.task.MoneyTreeTest.text;
import static com.bc.lmsp.routes.task.MoneyTreeTest.waitForText;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bc.lmsp.AppTestBase;
import com.bc.lmsp.R;
import com.bc.lmsp.routes.task.MoneyTreeTest;
import com.bc.lmsp.utils.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


/** Achievements: summary and groups; an item opens its result, which claims a finished one and shares. */
public class AchievementTest extends AppTestBase {
    private Activity from;
    private ActivityController<Achievement> list;

    /** A signed-in user who walked the given steps today (reported as Home reports them), on the achievements screen. */
    private Achievement open(int steps) throws Exception {
        from = MoneyTreeTest.signedIn();
        // The step count decides which achievements are done: 3500 finishes the first one, and 100
        // finishes none.
        StepLineChartTest.send("steps", new JSONObject().put("step", steps), from);
        Utils.goPage(from, Achievement.class);
        list = Robolectric.buildActivity(Achievement.class, shadowOf(from).getNextStartedActivity()).setup();
        // Waiting for the title ensures the list data has loaded before the tests read it.
        waitForText(list.get(), R.id.tvAchieBigTit, "步数成就");
        return list.get();
    }

    /** Taps an achievement of the first group's grid; returns the result screen it opens. */
    private AchievementResult openItem(Achievement achievement, int position) throws Exception {
        RecyclerView grid = (RecyclerView) achievement.findViewById(R.id.lmrAchieRecycler);
        // Advances 100 ms so the grid has laid out children to tap.
        pass(100);
        tap(grid.getChildAt(position));
        Intent next = shadowOf(achievement).getNextStartedActivity();
        return Robolectric.buildActivity(AchievementResult.class, next).setup().get();
    }

    @Test
    public void finishedAchievementIsClaimedAndShared() throws Exception {
        Achievement achievement = open(3500);
        // done, not yet claimed: it counts as got and as waiting
        assertEquals("已获得1个成就1个待领取", text(achievement, R.id.tvAchieTopTxt1));
        // The numerator falls to 0 after the claim below, together with the waiting count.
        assertEquals("1/2", text(achievement, R.id.tvAchieBigNum));
        assertEquals(2, ((RecyclerView) achievement.findViewById(R.id.lmrAchieRecycler)).getAdapter().getItemCount());

        AchievementResult result = openItem(achievement, 0);
        assertEquals("初出茅庐", text(result, R.id.tvFragAchiTitle));
        assertEquals("获得成就奖励30金币", text(result, R.id.tvFragAchiAmout));
        // Opening a finished result claims it without a tap: the award request and the popup come
        // from setup alone.
        Dialog popup = MoneyTreeTest.awardPopup();
        assertTrue(server.requests("accomplishmentAward.htm?accomplishmentId=1").size() == 1);
        assertEquals("30", ((TextView) popup.findViewById(R.id.tvFragmentAwardPopupMoney)).getText().toString());
        // The 30 coins are now on the server as well.
        assertEquals(30, server.lastUser().coins);
        waitForRequest("appKeys=achieve_get_banner");
        pass(6000);
        tap(popup.findViewById(R.id.tvAwardPopupClose));
        tap(result.findViewById(R.id.tvFragAchiShare));
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.llShareFriend).isShown());
        tap(result.findViewById(R.id.ivFragAchiClose));
        assertTrue(result.isFinishing());

        // back on the list, it counts as got
        list.pause().stop().restart().start().resume();
        waitForText(achievement, R.id.tvAchieTopTxt1, "已获得1个成就0个待领取");
        assertEquals("0/2", text(achievement, R.id.tvAchieBigNum));
        AchievementResult again = openItem(achievement, 0);
        assertEquals(View.VISIBLE, again.findViewById(R.id.tvFragAchiTime).getVisibility());
        // Reopening a claimed result sends no second award request, so the total stays at one.
        pass(1000);
        assertEquals(1, server.requests("accomplishmentAward.htm").size());
    }

    @Test
    public void unfinishedAchievementClaimsNothingAndCannotShare() throws Exception {
        Achievement achievement = open(100);
        assertEquals("已获得0个成就0个待领取", text(achievement, R.id.tvAchieTopTxt1));
        AchievementResult result = openItem(achievement, 1);
        assertEquals("未获得奖励", text(result, R.id.tvFragAchiShare));
        // An unfinished result hides its time and light, and its share tap opens no dialog.
        assertEquals(View.GONE, result.findViewById(R.id.tvFragAchiTime).getVisibility());
        assertEquals(View.GONE, result.findViewById(R.id.ivFragAchiLight).getVisibility());
        tap(result.findViewById(R.id.tvFragAchiShare));
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        pass(1000);
        assertTrue(server.requests("accomplishmentAward.htm").isEmpty());
    }
}
