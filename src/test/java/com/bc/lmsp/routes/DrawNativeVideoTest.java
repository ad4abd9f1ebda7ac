/*
 * Drives the vertical video feed activity against the test server. Helpers start it, find pages in
 * its RecyclerView, reach each page's player and scroll with synthetic swipes. A guest run checks
 * guest registration, the first page's counts, an ad page's layout and the login prompt that takes
 * the place of the 30 s award. A signed-in run checks the award ring, its coin pop-up, praise
 * toggling, sharing, the head image and the double Back. Further tests cover the high award,
 * opening on a handed-in list at a chosen index, and a start with no network.
 */
package com.bc.lmsp.routes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.bc.lmsp.AppTestBase;
import com.bc.lmsp.R;
import com.bc.lmsp.model.VideoDto;
import com.bc.lmsp.routes.my.Login;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/** The video feed: pages, draw ads, the 30 s ring and its award, praise, share, login prompt, Back. */
public class DrawNativeVideoTest extends AppTestBase {

    /** Starts the feed by the Intent a caller would send and waits until its first page shows. */
    private DrawNativeVideoActivity open(Intent intent) throws Exception {
        // setup runs create, start and resume, so the feed starts loading at once.
        final DrawNativeVideoActivity feed = Robolectric.buildActivity(DrawNativeVideoActivity.class, intent).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // When the feed opens at index 1, position 0 may not be laid out, so either
                // position ends the wait.
                return page(feed, 0) != null || page(feed, 1) != null;
            }
        });
        // Half a second more lets the first page's player start before tests read its state.
        pass(500);
        return feed;
    }

    private DrawNativeVideoActivity open() throws Exception {
        return open(new Intent(RuntimeEnvironment.getApplication(), DrawNativeVideoActivity.class));
    }

    private static View page(DrawNativeVideoActivity feed, int position) {
        RecyclerView list = (RecyclerView) feed.findViewById(R.id.recycler);
        // findViewByPosition returns null for a position that is not laid out; open relies on
        // that, and callers must avoid off-screen pages.
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static View player(DrawNativeVideoActivity feed, int position) {
        // The first child of a page's video_layout is its player: a VideoView on video pages and a
        // TextView on ad pages, so callers cast to match.
        return ((ViewGroup) page(feed, position).findViewById(R.id.video_layout)).getChildAt(0);
    }

    private static ShadowVideoView video(DrawNativeVideoActivity feed, int position) {
        // On an ad page this cast throws ClassCastException, because its first child is not a
        // VideoView.
        return (ShadowVideoView) shadowOf((VideoView) player(feed, position));
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** A finger drawn up (next page) or down (previous page) across the feed. */
    private static void swipe(DrawNativeVideoActivity feed, boolean next) {
        View list = feed.findViewById(R.id.recycler);
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        // A swipe from 80% to 20% of the height moves the content up to the next page, and the
        // reverse moves back; on a list 1000 px high, a next swipe runs from y 800 to 200 in steps
        // of 120.
        float from = list.getHeight() * (next ? 0.8f : 0.2f);
        float to = list.getHeight() * (next ? 0.2f : 0.8f);
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        // Five moves 10 ms apart give the list a drag with speed rather than a single jump.
        for (int i = 1; i <= 5; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 5, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, to, 0));
        // A second passes so the page settles and the new player starts before the caller checks
        // it.
        pass(1000);
    }

    private static void pressBack(DrawNativeVideoActivity feed) {
        // The same down and up pair as a real key press, so the feed's Back handling runs.
        feed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        feed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void guestScrollsVideosAndAdAndIsAskedToLogIn() throws Exception {
        final DrawNativeVideoActivity feed = open();
        // nobody signed in: the list call registers a guest first, the top shows the login entry
        assertEquals(1, server.requests("/api/passport/register/guest.htm").size());
        // These counts are exact, so an extra or a missing page-1 call fails the test.
        assertEquals(2, server.requests("/api/video/list.htm?page=1").size());
        assertEquals(View.VISIBLE, feed.findViewById(R.id.tvDrawLogin).getVisibility());
        assertTrue(server.requests("/api/video/award/info.htm").isEmpty());

        waitForRequest("/api/video/show/info.htm?id=1");
        pass(500);
        // the counts come with the show-info answer
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // 12 is the praise count the test server gives video 1.
                return "12".equals(text(page(feed, 0), R.id.tvItemZan));
            }
        });
        View first = page(feed, 0);
        ShadowVideoView video1 = video(feed, 0);
        assertEquals("http://img.cdn.example/video/1.mp4", video1.getVideoURIString());
        // START means the view was told to play; the state comes from Robolectric's shadow, not
        // from real playback.
        assertEquals(ShadowVideoView.START, video1.getCurrentVideoState());
        assertEquals("晨跑", text(first, R.id.tvDrawDesc));
        assertEquals("12", text(first, R.id.tvItemZan));
        assertEquals("3", text(first, R.id.tvItemShare));
        // The seen-video stat uses product type 1 for a video, unlike type 3 in the ad stats of
        // FeedAdScreensTest.
        waitForRequest("/api/stat/action.htm?action=video_has_saw&productId=1&productType=1");

        // the second item is a draw ad from the tt stand-in: its view fills the page, no cover
        swipe(feed, true);
        View ad = page(feed, 1);
        // A top of 0 means the swipe brought the ad page fully into view.
        assertEquals(0, ad.getTop());
        // Leaving a page stops the previous page's player.
        assertEquals(ShadowVideoView.STOP, video1.getCurrentVideoState());
        assertEquals("AD", ((TextView) player(feed, 1)).getText().toString());
        // its action and title buttons lie on it, at its bottom right and bottom left corners
        ViewGroup adLayout = (ViewGroup) ad.findViewById(R.id.video_layout);
        View action = adLayout.getChildAt(1);
        View title = adLayout.getChildAt(2);
        // The action's bottom must lie in the last quarter of the layout height, but above its
        // edge; for a layout 800 px high that means between 600 and 800.
        assertTrue(action.getBottom() < adLayout.getHeight() && action.getBottom() > adLayout.getHeight() * 3 / 4);
        assertEquals(action.getBottom(), title.getBottom());
        // Integer division: for a width of 1000 px the action's right must pass 750 and the
        // title's left must stay under 250.
        assertTrue(action.getRight() > adLayout.getWidth() * 3 / 4 && title.getLeft() < adLayout.getWidth() / 4);
        assertEquals(View.GONE, ad.findViewById(R.id.img_thumb).getVisibility());
        assertEquals(View.GONE, ad.findViewById(R.id.clItemBottomWrap).getVisibility());
        // the like / share column keeps its place without the bottom block
        assertEquals(first.findViewById(R.id.vertical_icon).getBottom(), ad.findViewById(R.id.vertical_icon).getBottom());
        // the ring stands still while an ad shows
        pass(30000);
        // 30 s on an ad page open no dialog, while the same time on a video page brings up the
        // login prompt below.
        assertNull(ShadowDialog.getLatestDialog());

        swipe(feed, true);
        // Position 2 is video 3, so the feed runs video 1, the ad, then video 3.
        assertEquals("http://img.cdn.example/video/3.mp4", video(feed, 2).getVideoURIString());
        assertEquals(ShadowVideoView.START, video(feed, 2).getCurrentVideoState());
        // the last page asks for the next one
        waitForRequest("/api/video/list.htm?page=2");
        // 30 s on a video page fill the ring; for a guest this shows an AlertDialog instead of
        // claiming an award.
        pass(30000);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // Confirming starts Login, and no award apply request is sent.
        tap(prompt.getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(prompt.isShowing());
        assertEquals(Login.class.getName(), shadowOf(feed).getNextStartedActivity().getComponent().getClassName());
        assertTrue(server.requests("/api/user/video/award/apply.htm").isEmpty());
    }

    /** Opens the feed once so the list call registers a guest, then opens it again signed in. */
    private DrawNativeVideoActivity openSignedIn() throws Exception {
        // finish ends only the first activity; the user registered during that run stays stored
        // for the second open.
        open().finish();
        DrawNativeVideoActivity feed = open();
        waitForRequest("/api/video/show/info.htm?id=1");
        pass(500);
        return feed;
    }

    @Test
    public void signedInUserEarnsRingAwardPraisesSharesAndLeaves() throws Exception {
        final DrawNativeVideoActivity feed = openSignedIn();
        assertEquals(View.GONE, feed.findViewById(R.id.tvDrawLogin).getVisibility());
        assertEquals(View.VISIBLE, feed.findViewById(R.id.civDrawTouXiang).getVisibility());
        // The egg counter reads done/plan, with plan taken from the server catalogue, and it
        // starts at 0.
        final int plan = server.catalogue.getInt("videoHighAwardEvery");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ("0/" + plan).equals(((TextView) feed.findViewById(R.id.tvDrawEggNum)).getText().toString());
            }
        });
        assertEquals("0/" + plan, ((TextView) feed.findViewById(R.id.tvDrawEggNum)).getText().toString());

        // 30 s of the video fill the ring: the red pack opens and the award is claimed for it
        pass(30000);
        // The apply request names the video on screen, product 1 of type 1.
        waitForRequest("/api/user/video/award/apply.htm?productId=1&productType=1");
        final TextView coins = (TextView) feed.findViewById(R.id.tvDrawAwardCoinNum);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return coins.getVisibility() == View.VISIBLE;
            }
        });
        int award = server.catalogue.getInt("videoAward");
        assertEquals("+" + award, coins.getText().toString());
        // The balance equals exactly one award after this claim.
        assertEquals(award, server.lastUser().coins);
        // Within 2 s the coin pop-up hides and the counter moves to 1/plan.
        pass(2000);
        assertEquals(View.GONE, coins.getVisibility());
        assertEquals("1/" + plan, ((TextView) feed.findViewById(R.id.tvDrawEggNum)).getText().toString());

        // praise and take it back: the count follows, the server keeps it
        final View first = page(feed, 0);
        // Each tap toggles praise: the first raises 12 to 13, the second returns it to 12, and the
        // server's praised set follows both.
        tap(first.findViewById(R.id.tvItemZan));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(first, R.id.tvItemZan).equals("13");
            }
        });
        assertTrue(server.lastUser().praised.contains(1));
        tap(first.findViewById(R.id.tvItemZan));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(first, R.id.tvItemZan).equals("12");
            }
        });
        assertTrue(server.lastUser().praised.isEmpty());

        tap(first.findViewById(R.id.tvItemShare));
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        // Its friend-share entry marks it as the share dialog and tells it apart from other
        // dialogs.
        assertNotNull(share.findViewById(R.id.llShareFriend));
        share.dismiss();

        // the head image opens TabActivity on the "my" tab
        tap(feed.findViewById(R.id.civDrawTouXiang));
        // The intent is only captured here; it is built after Back to check that it lands on the
        // fourth tab.
        Intent my = shadowOf(feed).getNextStartedActivity();

        // a single Back only warns, a second one within 3 s leaves
        pressBack(feed);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(feed.isFinishing());
        pressBack(feed);
        assertTrue(feed.isFinishing());

        TabActivity tabs = Robolectric.buildActivity(TabActivity.class, my).setup().get();
        // Index 3 is the last of TabActivity's four pages.
        assertEquals(3, ((android.support.v4.view.ViewPager) tabs.findViewById(R.id.viewPagerMain)).getCurrentItem());
    }

    @Test
    public void highAwardCracksTheEgg() throws Exception {
        // every award is the high one
        server.catalogue.put("videoHighAwardEvery", 1);
        final DrawNativeVideoActivity feed = openSignedIn();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // With a high award every time, the egg image and its text show from the start.
                return feed.findViewById(R.id.ivDrawAwardImgEgg).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.VISIBLE, feed.findViewById(R.id.ivDrawAwardImgEgg).getVisibility());
        assertEquals(View.VISIBLE, feed.findViewById(R.id.tvDrawEggTxt).getVisibility());

        pass(30000);
        final TextView amount = (TextView) feed.findViewById(R.id.tvDrawAwardEggNum);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return amount.getVisibility() == View.VISIBLE;
            }
        });
        // The amount is videoHighAward, not videoAward, and it shows in the egg's own text view.
        int award = server.catalogue.getInt("videoHighAward");
        assertEquals("+" + award, amount.getText().toString());
        assertEquals(award, server.lastUser().coins);
        pass(2000);
        assertEquals(View.GONE, amount.getVisibility());
        // The egg stays visible after the amount hides.
        assertEquals(View.VISIBLE, feed.findViewById(R.id.ivDrawAwardImgEgg).getVisibility());
    }

    @Test
    public void collectedListOpensAtChosenItemAndPagesOn() throws Exception {
        // a caller hands over the list it holds (videos 1 and 3), the item tapped and its page
        JSONArray videos = server.catalogue.getJSONArray("videos");
        ArrayList<VideoDto> datas = new ArrayList<>();
        datas.add(new VideoDto(videos.getJSONObject(0)));
        datas.add(new VideoDto(videos.getJSONObject(2)));
        // pageState 2 with page 1 and index 1 make the feed show the handed list, open on its
        // second item and page on through the collected-list call.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DrawNativeVideoActivity.class)
                .putExtra("pageState", 2).putExtra("page", 1).putExtra("index", 1).putParcelableArrayListExtra("datas", datas);
        DrawNativeVideoActivity feed = open(intent);
        assertEquals("http://img.cdn.example/video/3.mp4", video(feed, 1).getVideoURIString());
        assertEquals(ShadowVideoView.START, video(feed, 1).getCurrentVideoState());
        waitForRequest("/api/video/show/info.htm?id=3");
        // The handed list takes the place of the first video list call entirely.
        assertTrue(server.requests("/api/video/list.htm").isEmpty());

        // Swiping back reaches video 1 at position 0 and starts it.
        swipe(feed, false);
        assertEquals("http://img.cdn.example/video/1.mp4", video(feed, 0).getVideoURIString());
        assertEquals(ShadowVideoView.START, video(feed, 0).getCurrentVideoState());
        // reaching the last item asks for the caller's next page of the collected list
        swipe(feed, true);
        // The request asks for page 2, the one after the page 1 handed in.
        waitForRequest("/api/record/video/collectList.htm?page=2");

        // Back leaves at once
        pressBack(feed);
        // Unlike the main feed, no warning toast comes first.
        assertTrue(feed.isFinishing());
    }

    @Test
    public void withoutNetworkTheFeedOpensAndClosesEmpty() throws Exception {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network the device appears offline to the feed.
        shadowOf(network).setActiveNetworkInfo(null);
        // The full lifecycle, through to destroy, must run without sending any list request.
        Robolectric.buildActivity(DrawNativeVideoActivity.class).setup().pause().stop().destroy();
        assertTrue(server.requests("/api/video/list.htm").isEmpty());
    }
}
