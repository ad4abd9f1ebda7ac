/*
 * Wraps the SDK object held by WxHelper's static WeChatModule in a dynamic proxy that forwards
 * every call to the real object and records each sendReq request with its result. Each test taps
 * the share icon on a StepLineChart toolbar, picks an entry in the popup dialog, and checks the
 * recorded request, the clipboard, the toast or the server's job state. The @After method puts the
 * real SDK object back, since the module is static and outlives the test.
 */
package com.bc.lmsp.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;

import com.bc.lmsp.AppTestBase;
import com.bc.lmsp.R;
import com.bc.lmsp.step.StepLineChart;
import com.bc.lmsp.wxapi.WeChatModule;
import com.bc.lmsp.wxapi.WxHelper;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Sharing from the toolbar: SharePopup hands WeChat's SDK the share (the WeChat app is not on this
 * phone, so the SDK answers that it cannot send), copies the link, and the share counts as job 9.
 */
public class SharePopupTest extends AppTestBase {
    final List<SendMessageToWX.Req> sent = new ArrayList<>();
    final List<Object> answers = new ArrayList<>();
    Field apiField;
    WeChatModule module;
    IWXAPI sdk;
    Activity activity;

    /** Notes what the app hands the SDK, and what the SDK answers, on the way through. */
    @Before
    public void watchWeChatSdk() throws Exception {
        // wechatmodule is static, so it is read with a null target; the real api is kept so the
        // proxy can forward to it.
        Field moduleField = WxHelper.class.getDeclaredField("wechatmodule");
        moduleField.setAccessible(true);
        module = (WeChatModule) moduleField.get(null);
        apiField = WeChatModule.class.getDeclaredField("api");
        apiField.setAccessible(true);
        sdk = (IWXAPI) apiField.get(module);
        // Setting the field swaps the SDK for any code going through this module until restoreSdk
        // runs.
        apiField.set(module, Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class[]{IWXAPI.class}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                // Forwarding first keeps the SDK's real answer, which is recorded with the request
                // and returned unchanged.
                Object answer = method.invoke(sdk, args);
                if (method.getName().equals("sendReq")) {
                    sent.add((SendMessageToWX.Req) args[0]);
                    answers.add(answer);
                }
                return answer;
            }
        }));
        // the step chart's toolbar offers the share
        activity = Robolectric.buildActivity(StepLineChart.class).setup().get();
    }

    @After
    public void restoreSdk() throws Exception {
        apiField.set(module, sdk);
    }

    Dialog openShare() throws Exception {
        // tap clears the double-click guard first, so several shares in one test each open a
        // popup.
        tap(activity.findViewById(R.id.toolbarShareIcon));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Waits for at least n recorded requests, as they may reach the SDK after the tap returns.
     */
    void waitSent(final int n) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sent.size() >= n;
            }
        });
    }

    @Test
    public void toolbarShareToFriendGoesToWeChatThenDoesJob9() throws Exception {
        Dialog popup = openShare();
        tap(popup.findViewById(R.id.llShareFriend));
        waitSent(1);
        assertFalse(popup.isShowing());
        SendMessageToWX.Req req = sent.get(0);
        // WXSceneSession is the chat scene, the one the friend entry must use.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("我连续运动32天了", req.message.title);
        String inviteCode = server.lastUser().inviteCode;
        assertTrue(req.message.description.contains(inviteCode));
        String url = ((WXWebpageObject) req.message.mediaObject).webpageUrl;
        // The URL is also the failure message, so a mismatch shows it; the nn value after the
        // invite code is not checked.
        assertTrue(url, url.startsWith("http://h5.app.example/share.html?inviteCode=" + inviteCode + "&nn="));
        // A non-empty thumbnail shows the share image was encoded into the request.
        assertTrue(req.message.thumbData.length > 0);
        // the WeChat app is not installed: the SDK cannot send, the app goes on as if shared
        assertEquals(false, answers.get(0));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // the server counts the job before it sets its status: wait for both
                return server.lastUser().jobDone.containsKey(9) && server.lastUser().jobStatus.containsKey(9);
            }
        });
        assertEquals(8, (int) server.lastUser().jobStatus.get(9));
    }

    @Test
    public void timelineShareCopyLinkAndClose() throws Exception {
        tap(openShare().findViewById(R.id.llShareLine));
        waitSent(1);
        // The timeline entry sends the same kind of request with WXSceneTimeline.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.get(0).scene);

        final Dialog popup = openShare();
        tap(popup.findViewById(R.id.llShareLink));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !popup.isShowing();
            }
        });
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text equals the web page URL of the first send, so copying and sharing use
        // the same link.
        assertEquals(((WXWebpageObject) sent.get(0).message.mediaObject).webpageUrl,
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());
        // Still one request: copying the link does not go through the SDK.
        assertEquals(1, sent.size());

        Dialog closed = openShare();
        // The close icon hides the popup during the tap itself, with no looper run before the
        // check.
        tap(closed.findViewById(R.id.ivShareClose));
        assertFalse(closed.isShowing());
    }
}
