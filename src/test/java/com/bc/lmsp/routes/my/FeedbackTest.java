/*
 * Fills the Feedback form and checks its refusals before sending, a refusal from the server and a
 * successful send, then checks that Contact and We show their fixed texts. allText walks a view
 * tree depth-first and joins the text of every TextView with "|", so a page can be searched for a
 * phrase without knowing view ids.
 */
package com.bc.lmsp.routes.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bc.lmsp.AppTestBase;
import com.bc.lmsp.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Feedback, Contact and We, each started by Intent. */
public class FeedbackTest extends AppTestBase {

    @Test
    public void feedbackNeedsContentAndMailThenReachesServer() throws Exception {
        final Feedback screen = Robolectric.buildActivity(Feedback.class).setup().get();
        // Each empty field is refused with a toast, in order content then mail, and no request
        // leaves until both are filled.
        click(screen, R.id.tvFeedbackOkBtn);
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        LoginTest.type(screen, R.id.etFeedbackContent, "步数不准😀");
        click(screen, R.id.tvFeedbackOkBtn);
        assertEquals("请输入常用邮箱", ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests("/api/help/propose.htm").isEmpty());

        LoginTest.type(screen, R.id.etFeedbackEmail, "a@b.example");
        // refused: the error shows and the feedback stays
        server.force("/api/help/propose.htm", 200, "application/json", "{\"code\": 500, \"message\": \"提交失败\"}", false);
        click(screen, R.id.tvFeedbackOkBtn);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "提交失败".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals("步数不准😀", LoginTest.text(screen, R.id.etFeedbackContent));
        // Clearing the forced replies lets the next submit reach the server's normal handler.
        server.forced.clear();
        click(screen, R.id.tvFeedbackOkBtn);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A successful send clears both fields, so an empty content field marks the reply
                // as handled.
                return LoginTest.text(screen, R.id.etFeedbackContent).isEmpty();
            }
        });
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals("", LoginTest.text(screen, R.id.etFeedbackEmail));
        // no user yet: the server's 401 made the app register a guest, who sent it
        JSONObject sent = server.lastUser().feedback.get(0);
        assertEquals("步数不准😀", sent.getString("content"));
        assertEquals("a@b.example", sent.getString("mail"));
    }

    /** The texts the screen shows. */
    static String allText(View v) {
        // A non-TextView adds nothing itself, and a ViewGroup's children follow in child order, so
        // texts come out in tree order.
        String s = v instanceof TextView ? ((TextView) v).getText() + "|" : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s += allText(((ViewGroup) v).getChildAt(i));
        }
        return s;
    }

    @Test
    public void contactAndWeShowTheirPages() throws Exception {
        Activity contact = Robolectric.buildActivity(Contact.class).setup().get();
        assertTrue(allText(contact.findViewById(android.R.id.content)).contains("欢迎随时联系我们"));
        Activity we = Robolectric.buildActivity(We.class).setup().get();
        assertTrue(allText(we.findViewById(android.R.id.content)).contains("走路就能赚金币"));
    }
}
