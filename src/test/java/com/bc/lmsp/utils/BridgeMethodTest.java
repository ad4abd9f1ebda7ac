/*
 * Exercises the bridge from the page side: before each test a CommonWebView is opened on a page,
 * and each helper `call` hands the page's alert message straight to the WebView's
 * WebChromeClient.onJsAlert. The app's reply is read back from the last JavaScript the WebView was
 * asked to evaluate, so `answer` only works after the `call` that triggers it. The tests then
 * check the dialog that `ShadowDialog.getLatestDialog` returns, the test server's user state and
 * the requests it has seen. Waiting and tapping go through the helpers of AppTestBase.
 */
package com.bc.lmsp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.bc.lmsp.AppTestBase;
import com.bc.lmsp.R;
import com.bc.lmsp.components.CommonWebView;
import com.bc.lmsp.components.CommonWebViewTest;
import com.bc.lmsp.routes.my.Withdraw;
import com.bc.lmsp.services.ConfigService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** A server page calling the app: alert("nativedo://{method, data}") -> BridgeMethod, answers through evaluateJavascript. */
public class BridgeMethodTest extends AppTestBase {
    /**
     * Set fresh in `openPage` before every test; the helpers read it and the tests check it for
     * finishing and started activities.
     */
    CommonWebView page;
    WebView web;

    @Before
    public void openPage() throws Exception {
        // The page sits on h5.app.example; calls that give no url use this page's address as their
        // origin.
        page = CommonWebViewTest.open("http://h5.app.example/page/box", "开宝箱");
        web = (WebView) page.findViewById(R.id.webview1);
    }

    /** What the page does: alert("nativedo://" + JSON.stringify({method, data})). */
    boolean call(String method, JSONObject data) throws Exception {
        // The last loaded URL stands in as the origin, so the call counts as coming from the open
        // page rather than from another site.
        return call(shadowOf(web).getLastLoadedUrl(), method, data);
    }

    /** The same call made by a page at url. */
    boolean call(String url, String method, JSONObject data) throws Exception {
        // The receiver does nothing because no test looks at whether the alert was confirmed or
        // cancelled.
        JsResult result = new JsResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult result) {
            }
        });
        String message = "nativedo://" + new JSONObject().put("method", method).put("data", data);
        // The boolean is onJsAlert's own answer: the tests expect true for any message in the
        // bridge form, even with an unknown method or a foreign origin, and false for a plain
        // alert.
        return shadowOf(web).getWebChromeClient().onJsAlert(web, url, message, result);
    }

    /** Waits until the app calls the page's function fn and returns what it passed. */
    JSONObject answer(final String fn) throws Exception {
        // Matching on the prefix fn + "(" ignores evaluations of other functions. An earlier reply
        // to the same fn would already match, so tests that repeat a call give it a new callback
        // name such as onBox2 or onAgain2.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String js = shadowOf(web).getLastEvaluatedJavascript();
                return js != null && js.startsWith(fn + "(");
            }
        });
        String js = shadowOf(web).getLastEvaluatedJavascript();
        // Cuts off "fn(" and the last character. For example, onBox({"data":{...}}) yields
        // {"data":{...}}, so the reply must be exactly fn(json) with nothing after the closing
        // parenthesis.
        return new JSONObject(js.substring(fn.length() + 1, js.length() - 1));
    }

    /**
     * The cast fails if id is not a TextView, and a missing id ends in a NullPointerException.
     */
    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static void waitShown(final Dialog dialog, final int id) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only VISIBLE counts; INVISIBLE and GONE both keep the wait going.
                return dialog.findViewById(id).getVisibility() == View.VISIBLE;
            }
        });
    }

    static void waitText(final Dialog dialog, final int id, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The constant is the receiver of equals, so the comparison holds up even if the
                // view's text changes type.
                return text.equals(text(dialog, id));
            }
        });
    }

    @Test
    public void pageDrawsThenAwardPopupDoublesThroughVideoAndClosesWithTotal() throws Exception {
        // Draws a box through the app's request proxy; the server credits the drawn amount, which
        // the next assertion checks.
        call("proxyRequest", new JSONObject().put("url", "/api/box/do.htm").put("data", new JSONObject()).put("callback", "onBox"));
        JSONObject box = answer("onBox").getJSONObject("data");
        int amount = box.getInt("amount");
        assertEquals(amount, server.lastUser().coins);

        // Asserting true shows that the alert was taken by the bridge, not left to the WebView.
        assertTrue(call("awardPopup", new JSONObject().put("amount", amount).put("apiUrl", "/api/box/award/multiple.htm")
                .put("apiParams", new JSONObject().put("awardLogId", box.getLong("awardLogId")))
                .put("adzoneKeyVideo", "turn_layer_reward_video").put("statCode", "box").put("callback", "onClose")));
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("" + amount, text(popup, R.id.tvFragmentAwardPopupMoney));
        // The second label offers the doubled amount. With an amount of 25 it reads "50金币".
        assertEquals(amount * 2 + "金币", text(popup, R.id.tvFragmentAwardPopupMoneySecond));
        waitShown(popup, R.id.mBannerContainerWrap);
        assertTrue(server.requests("/api/ad/getAds.htm?appKeys=layer_banner").size() > 0);
        // The total label shows the single amount until the doubling is done.
        waitText(popup, R.id.tvAwardPopupAmountAll, "" + amount);

        // The OK button plays the reward video. Once it ends, the text, the shown money and the
        // server's coins all switch to double, and the button is hidden.
        tap(popup.findViewById(R.id.tvFragmentAwardPopupOkBtn));
        waitText(popup, R.id.tvFragmentAwardPopupDesc, "恭喜您翻倍成功，到账");
        assertEquals("" + amount * 2, text(popup, R.id.tvFragmentAwardPopupMoney));
        assertEquals(View.GONE, popup.findViewById(R.id.tvFragmentAwardPopupOkBtn).getVisibility());
        assertEquals(amount * 2, server.lastUser().coins);
        assertTrue(server.requests("/api/ad/getAds.htm?appKeys=turn_layer_reward_video").size() > 0);
        waitForRequest("/api/stat/module/awardMultiple.htm?module=box");

        // The first close tap is ignored while the popup is locked; only after 7000 ms of
        // simulated time does a second tap dismiss it.
        tap(popup.findViewById(R.id.tvAwardPopupClose));
        assertTrue(popup.isShowing());
        pass(7000);
        tap(popup.findViewById(R.id.tvAwardPopupClose));
        assertFalse(popup.isShowing());
        // The close callback reports the final total, which is twice the drawn amount.
        assertEquals(amount * 2, answer("onClose").getInt("amountAll"));
    }

    @Test
    public void awardPopupChipModeStartsHiddenAndDoublesAtOnce() throws Exception {
        call("proxyRequest", new JSONObject().put("url", "/api/box/do.htm").put("data", new JSONObject()).put("callback", "onBox"));
        JSONObject box = answer("onBox").getJSONObject("data");
        // initHide keeps the popup INVISIBLE rather than GONE, so it is laid out but not seen
        // until the doubling succeeds.
        call("awardPopup", new JSONObject().put("amount", 1).put("apiUrl", "/api/box/award/multiple.htm")
                .put("apiParams", new JSONObject().put("awardLogId", box.getLong("awardLogId")))
                .put("chipUrl", "http://img.cdn.example/gm/chip.png").put("chipTxt", "手机碎片*3").put("initHide", true));
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, popup.findViewById(R.id.llAwardPopupCoin).getVisibility());
        assertEquals(View.VISIBLE, popup.findViewById(R.id.flAwardPopupChip).getVisibility());
        assertEquals(View.INVISIBLE, popup.findViewById(R.id.clAwardPopupRoot).getVisibility());
        // the video starts by itself; the popup shows only once the doubling went through
        waitShown(popup, R.id.clAwardPopupRoot);
        // The multiplier in the chip text is doubled: "手机碎片*3" becomes "手机碎片*6".
        assertEquals("手机碎片*6", text(popup, R.id.tvFragmentAwardPopupChipTxt));
        assertEquals("恭喜您翻倍成功，到账", text(popup, R.id.tvFragmentAwardPopupChipDesc));
        assertEquals(box.getInt("amount") * 2, server.lastUser().coins);

        // a chip without its text doubles too
        call("proxyRequest", new JSONObject().put("url", "/api/box/do.htm").put("data", new JSONObject()).put("callback", "onBox2"));
        box = answer("onBox2").getJSONObject("data");
        noRecentTap();
        call("awardPopup", new JSONObject().put("amount", 1).put("apiUrl", "/api/box/award/multiple.htm")
                .put("apiParams", new JSONObject().put("awardLogId", box.getLong("awardLogId")))
                .put("chipUrl", "http://img.cdn.example/gm/chip.png").put("initHide", true));
        popup = ShadowDialog.getLatestDialog();
        waitShown(popup, R.id.clAwardPopupRoot);
        assertEquals("恭喜您翻倍成功，到账", text(popup, R.id.tvFragmentAwardPopupChipDesc));

        // a hidden popup whose doubling is refused goes away instead of blocking the page
        noRecentTap();
        call("awardPopup", new JSONObject().put("amount", 1).put("apiUrl", "/api/box/award/multiple.htm")
                .put("apiParams", new JSONObject().put("awardLogId", 999)).put("initHide", true));
        final Dialog refused = ShadowDialog.getLatestDialog();
        // Polls until the refused, never-shown popup is dismissed on its own.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !refused.isShowing();
            }
        });

        // without doubling: one amount, no video button
        call("awardPopup", new JSONObject().put("amount", 30).put("apiUrl", "/api/box/award/multiple.htm").put("showMulti", false));
        popup = ShadowDialog.getLatestDialog();
        assertEquals("30金币", text(popup, R.id.tvFragmentAwardPopupMoneySecond));
        assertEquals(View.GONE, popup.findViewById(R.id.tvFragmentAwardPopupOkBtn).getVisibility());
    }

    @Test
    public void adPopupShowsBannerClosesAfterCountdownAndClicksThrough() throws Exception {
        call("adPopup", new JSONObject().put("adzoneKeyBanner", "layer_banner").put("callback", "onAdClosed"));
        // A one-slot array lets the anonymous Callable hand back the dialog it found.
        final Dialog[] popup = new Dialog[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Re-read on every poll, because the popup may be created only after the call
                // returns.
                popup[0] = ShadowDialog.getLatestDialog();
                return popup[0].findViewById(R.id.tvAdPopupClose) != null && popup[0].isShowing();
            }
        });
        // With this banner, the get button does not click through; it only shows a toast pointing
        // to the picture.
        tap(popup[0].findViewById(R.id.ivAdPopupGetBtn));
        assertEquals("请点击上方图片", ShadowToast.getTextOfLatestToast());
        tap(popup[0].findViewById(R.id.tvAdPopupClose));
        assertTrue(popup[0].isShowing());
        // After a 5000 ms countdown, the top text changes to "立即领取" and the close button works.
        pass(5000);
        assertEquals("立即领取", text(popup[0], R.id.tvAdPopupTopTxt));
        tap(popup[0].findViewById(R.id.tvAdPopupClose));
        assertFalse(popup[0].isShowing());
        assertEquals("{}", answer("onAdClosed").toString());

        // the app's own ad: the button clicks through to the ad's link
        call("adPopup", new JSONObject().put("adzoneKeyBanner", "zhuanzhuan_top").put("callback", "onAdClosed"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                popup[0] = ShadowDialog.getLatestDialog();
                return popup[0].findViewById(R.id.tvAdPopupClose) != null && popup[0].isShowing()
                        && ((android.view.ViewGroup) popup[0].findViewById(R.id.flAdPopupBanner)).getChildCount() > 0;
            }
        });
        tap(popup[0].findViewById(R.id.ivAdPopupGetBtn));
        // The get button starts an activity with the ad's link in its "url" extra.
        assertEquals("http://h5.taskapp.example/page/RotateTable2?jobId=22", shadowOf(page).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void giftPopupDrawsAfterVideoAndShowsProgress() throws Exception {
        // leftLotteryNum shows up as "抽奖剩余3次" in the popup.
        call("giftPopup", new JSONObject().put("adzoneKeyVideo", "turn_layer_reward_video").put("leftLotteryNum", 3).put("callback", "onGift"));
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("抽奖剩余3次", text(popup, R.id.tvFragGiftPopChipLeftTime));
        // The get button runs the video and then the draw. The result shows one chip with progress
        // 1/5, the button hides, and the server counts one draw for the day.
        tap(popup.findViewById(R.id.tvFragGiftPopGetBtn));
        waitShown(popup, R.id.llFragGiftPopChipDui);
        assertEquals("金币碎片", text(popup, R.id.ivFragGiftPopChipTxt1));
        assertEquals(View.GONE, popup.findViewById(R.id.flFragGiftPopChipImg2).getVisibility());
        assertEquals("1/5", text(popup, R.id.tvFragGiftPopChipDuiTxtCoin));
        assertEquals("0/10", text(popup, R.id.tvFragGiftPopChipDuiTxtPhone));
        assertEquals("0/8", text(popup, R.id.tvFragGiftPopChipDuiTxtMoney));
        assertEquals(View.GONE, popup.findViewById(R.id.tvFragGiftPopGetBtn).getVisibility());
        tap(popup.findViewById(R.id.tvFragGiftPopCloseBtn));
        assertFalse(popup.isShowing());
        assertEquals("{}", answer("onGift").toString());
        assertEquals(1, server.lastUser().dayAwardsDrawn);
    }

    @Test
    public void jumpDogAgainPopupLocksCloseAndReplaysAfterVideo() throws Exception {
        call("jumpDogAgainPopup", new JSONObject().put("adzoneKeyBanner", "layer_banner")
                .put("adzoneKeyVideo", "turn_layer_reward_video").put("callback", "onAgain"));
        Dialog popup = ShadowDialog.getLatestDialog();
        // The close button starts as a countdown reading "6", and a tap on it does nothing yet.
        assertEquals("6", text(popup, R.id.tvFragDogAgainClose));
        waitShown(popup, R.id.mBannerContainerWrap);
        tap(popup.findViewById(R.id.tvFragDogAgainClose));
        assertTrue(popup.isShowing());
        // The again button answers onAgain with {} and dismisses the popup, with no need to wait
        // for the countdown.
        tap(popup.findViewById(R.id.tvFragDogAgainBtn));
        assertEquals("{}", answer("onAgain").toString());
        assertFalse(popup.isShowing());

        // Without a banner key, the banner wrap stays GONE, and after 7000 ms the close button
        // dismisses the popup.
        call("jumpDogAgainPopup", new JSONObject().put("adzoneKeyVideo", "turn_layer_reward_video").put("callback", "onAgain2"));
        popup = ShadowDialog.getLatestDialog();
        pass(7000);
        tap(popup.findViewById(R.id.tvFragDogAgainClose));
        assertFalse(popup.isShowing());
        assertEquals(View.GONE, popup.findViewById(R.id.mBannerContainerWrap).getVisibility());
    }

    @Test
    public void loadVideoAdCallsBackAfterCloseOrFailure() throws Exception {
        // The callback comes with {} once the video is over, and the ad's show tag is reported to
        // the tracking host.
        call("loadVideoAd", new JSONObject().put("adzoneKeyVideo", "turn_layer_reward_video").put("callback", "onVideo"));
        assertEquals("{}", answer("onVideo").toString());
        waitForRequest("track.example/api/ad/showMonitor.htm?adzoneShowTag=tag_110");

        // an ad the SDK has none for: the page hears callbackAfterFail
        server.catalogue.getJSONObject("ads").put("empty_video", new JSONArray().put(new JSONObject()
                .put("adType", 2).put("adSource", 5).put("adId", 1).put("adzoneShowTag", "tag_1")));
        // When no ad can be shown, the function named by callbackAfterFail is called with {}.
        call("loadVideoAd", new JSONObject().put("adzoneKeyVideo", "empty_video").put("callback", "onVideo2").put("callbackAfterFail", "onFail"));
        assertEquals("{}", answer("onFail").toString());
    }

    @Test
    public void storageStatsInterceptWithdrawAndClose() throws Exception {
        // storageSet writes through ConfigService, so the stored value can be read both natively
        // and by storageGet.
        call("storageSet", new JSONObject().put("key", "game_level").put("value", "3"));
        assertEquals("3", ConfigService.getValue(page, "game_level"));
        call("storageGet", new JSONObject().put("key", "game_level").put("callback", "onLevel"));
        assertEquals("3", answer("onLevel").getString("value"));

        // Each stat method ends up as its own request to the server, with the given name as its
        // query parameter.
        call("statTrace", new JSONObject().put("action", "box_open"));
        call("statClick", new JSONObject().put("code", "box_btn"));
        call("statShow", new JSONObject().put("code", "box_page"));
        waitForRequest("/api/stat/action.htm?action=box_open");
        waitForRequest("/api/stat/module/click.htm?module=box_btn");
        waitForRequest("/api/stat/module/show.htm?module=box_page");

        // a refused request reaches the page as the server answered it
        call("proxyRequest", new JSONObject().put("url", "/api/box/award/multiple.htm")
                .put("data", new JSONObject().put("awardLogId", 999)).put("callback", "onDouble"));
        // The server's refusal reaches the page unchanged, with code 500 inside the callback data.
        assertEquals(500, answer("onDouble").getInt("code"));

        call("interceptPopup", new JSONObject());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.ivInterceptBtn).isShown());
        // an unknown method and a plain alert do not reach the bridge
        assertTrue(call("noSuchMethod", new JSONObject()));
        // A false return leaves the plain alert to the WebView's default handling.
        assertFalse(shadowOf(web).getWebChromeClient().onJsAlert(web, "", "hello", null));

        // a page of another site does not reach the bridge
        assertTrue(call("http://ads.other.example/a.html", "closePage", new JSONObject()));
        // closePage from another site's URL leaves the page open.
        assertFalse(page.isFinishing());

        call("goWithdraw", new JSONObject());
        // goWithdraw starts the Withdraw activity; the closePage that follows finishes the page
        // itself.
        assertEquals(Withdraw.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        call("closePage", new JSONObject());
        assertTrue(page.isFinishing());
    }
}
