package com.bc.lmsp.step;

import static com.bc.lmsp.step.HomeTest.openTabs;
import static com.bc.lmsp.step.HomeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bc.lmsp.AppTestBase;
import com.bc.lmsp.R;
import com.bc.lmsp.components.MyViewPager;
import com.bc.lmsp.routes.TabActivity;
import com.bc.lmsp.utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Red rain on Home: hint, pull or red packet slot, countdown, ten seconds of envelopes, award and double. */
public class RedRainTest extends AppTestBase {

    @After
    public void rainStops() {
        // a rain cut short by a failure would lock the tabs of the tests after; they expect free frames
        RedRain.redraining = false;
        ShadowChoreographer.setPaused(false);
    }

    /** The rain's animations run only as pass() moves the clock (else the hint's endless loop races ahead). */
    static void framesFollowTheClock() {
        ShadowChoreographer.setPaused(true);
    }

    /** Lets the clock run by frames of 16 ms, the frames a phone draws. */
    static void run(long millis) {
        // Rounds up to whole frames: run(100) passes 7 × 16 = 112 ms.
        for (long t = 0; t < millis; t += 16) {
            pass(16);
        }
    }

    /** Lets the clock run in steps until the condition holds. */
    static void passUntil(final Callable<Boolean> condition) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Each check moves the clock about 100 ms, so the condition can come true between
                // checks.
                run(100);
                return condition.call();
            }
        });
    }

    static Callable<Boolean> shown(final Activity a, final int id) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A view not yet in the layout counts as not shown.
                return a.findViewById(id) != null && a.findViewById(id).getVisibility() == View.VISIBLE;
            }
        };
    }

    /** Taps one of the envelopes falling now; returns how many were tapped. */
    static int tapAnEnvelope(Activity a) throws Exception {
        ViewGroup sky = (ViewGroup) a.findViewById(R.id.flRedRainWrap4In);
        // Starts from the last child added. Children with no click listener are not envelopes that
        // can be tapped.
        for (int i = sky.getChildCount() - 1; i >= 0; i--) {
            if (sky.getChildAt(i).hasOnClickListeners()) {
                tap(sky.getChildAt(i));
                return 1;
            }
        }
        return 0;
    }

    /** From the start of the rain: the countdown, the envelopes (some tapped, or none), the award sent; returns the coins shown. */
    int rain(TabActivity tabs, boolean tapping) throws Exception {
        MyViewPager pager = (MyViewPager) tabs.findViewById(R.id.viewPagerMain);
        passUntil(shown(tabs, R.id.flRedRainWrap4));
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.tvRedRainReady).getVisibility());
        assertEquals("10s", text(tabs, R.id.tvRedRainSeconds));
        // During the rain the pager cannot slide, and a tab tap leaves page 0 in place.
        assertFalse(pager.isCanSlide());
        tap(tabs.findViewById(R.id.tab2));
        assertEquals(0, pager.getCurrentItem());
        // The ready countdown is over within 4.5 s.
        run(4500);
        assertEquals(View.GONE, tabs.findViewById(R.id.tvRedRainReady).getVisibility());
        int tapped = 0;
        for (int s = 0; s < 3; s++) {
            run(1000);
            tapped += tapping ? tapAnEnvelope(tabs) : 0;
        }
        assertEquals(tapping, tapped > 0);
        run(500);
        int coins = Integer.parseInt(text(tabs, R.id.tvRedRainCoinCur));
        // Each envelope tapped is worth at least 4 coins.
        assertTrue(coins >= 4 * tapped);
        // Goes past the ten seconds of envelopes, of which 3.5 s have already run.
        run(9000);
        passUntil(shown(tabs, R.id.flRedRainWrap5));
        assertTrue(pager.isCanSlide());
        assertFalse(RedRain.redraining);
        coins = Integer.parseInt(text(tabs, R.id.tvRedRainCoinCur));
        // The award sent is the total shown when the rain ends.
        assertTrue(server.requests("/api/hby/award/apply.htm").get(0).contains("amount=" + coins + "&"));
        // no packet tapped: the popup offers an encouragement award of 50
        coins = tapping ? coins : 50;
        assertEquals(coins + "金币", text(tabs, R.id.tvFragmentAwardPopupMoneyFirst));
        assertEquals(coins, server.lastUser().coins);
        run(700);
        return coins;
    }

    @Test
    public void redPacketSlotStartsTheRainThenDoubleByVideo() throws Exception {
        final TabActivity tabs = openTabs();
        framesFollowTheClock();
        passUntil(shown(tabs, R.id.llStepPhoneRed));
        tap(tabs.findViewById(R.id.ivStepPhoneRedRight));
        int coins = rain(tabs, true);
        assertEquals("恭喜获得金币", text(tabs, R.id.tvRedRainPopTitle));

        tap(tabs.findViewById(R.id.tvRedRainPopBtnDouble));
        passUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "恭喜您翻倍成功".equals(text(tabs, R.id.tvRedRainPopTitle));
            }
        });
        assertTrue(server.requests("/api/hby/award/multiple.htm").get(0).contains("awardLogId="));
        // The total shown and the user's coins are both twice the first award.
        assertEquals("共获得" + coins * 2 + "金币", text(tabs, R.id.tvRedRainPopMoney));
        assertEquals(coins * 2, server.lastUser().coins);

        // after one rain the server counts down to the next: the cat comes back as the hint
        tap(tabs.findViewById(R.id.tvRedRainPopBtnDouble));
        assertEquals(View.GONE, tabs.findViewById(R.id.flRedRainWrap5).getVisibility());
        passUntil(shown(tabs, R.id.flRedRainWrap1));
    }

    @Test
    public void pullingTheHintDownFarEnoughStartsTheRainAfterAVideo() throws Exception {
        final TabActivity tabs = openTabs();
        framesFollowTheClock();
        // this user has had the day's free rain: the server tells the hint to show
        server.lastUser().hbyDone = 1;
        // An hour from now, in milliseconds.
        server.lastUser().hbyNext = System.currentTimeMillis() + 3600 * 1000L;
        passUntil(shown(tabs, R.id.flRedRainWrap1));
        View page = tabs.findViewById(R.id.msvStepMain);
        int far = Utils.dip2px(tabs, 60f + 93f + 63f);

        // a short pull lets the cat go back up, and it shows again two seconds later
        pull(page, far / 2);
        assertEquals(View.GONE, tabs.findViewById(R.id.flRedRainWrap1).getVisibility());
        int infos = server.requests("/api/hby/info.htm").size();
        run(2100);
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.flRedRainWrap1).getVisibility());
        // The hint comes back on its own; it does not ask the server again.
        assertEquals(infos, server.requests("/api/hby/info.htm").size());

        // Ten pixels past the distance needed.
        pull(page, far + 10);
        passUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "观看视频可获得一次红包雨机会".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        int coins = rain(tabs, false);
        assertEquals("一个红包都未获得", text(tabs, R.id.tvRedRainPopTitle));
        assertTrue(server.requests("/api/ad/getAds.htm?appKeys=redrain_video").size() > 0);
        tap(tabs.findViewById(R.id.tvRedRainPopBtnGiveup));
        assertEquals(View.GONE, tabs.findViewById(R.id.flRedRainWrap5).getVisibility());
        run(1000);
        // Giving up keeps the award and asks for no double.
        assertEquals(coins, server.lastUser().coins);
        assertTrue(server.requests("/api/hby/award/multiple.htm").isEmpty());
    }

    /**
     * Down, two moves, then up, 10 ms apart. The finger goes straight down by distance from y 100.
     */
    private static void pull(View page, int distance) {
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 100 + distance / 2, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 100, 100 + distance, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 100, 100 + distance, 0));
    }
}
