/*
 * Shows LoadingDialog over a bare activity and moves the paused main looper's clock with pass to
 * reach its ten-second timer. The first test crosses the timer in two steps; the second dismisses
 * early, then shows twice. Timeout callbacks are counted in a one-element array, which the
 * anonymous callback can change though the local is final.
 */
package com.bc.lmsp.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.bc.lmsp.AppTestBase;
import com.bc.lmsp.R;
import com.bc.lmsp.common.MyCallBack;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** LoadingDialog: shown at once with its text, closes itself after 10 s and then tells its caller. */
public class LoadingDialogTest extends AppTestBase {

    @Test
    public void closesAfterTenSecondsAndCallsTimeout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] timeouts = new int[1];
        LoadingDialog loading = new LoadingDialog(activity, "退出中...");
        loading.setMcbTimeout(new MyCallBack() {
            @Override
            public void callback(JSONObject data) {
                timeouts[0]++;
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("退出中...", ((TextView) dialog.findViewById(R.id.tvFragLoadingTxt)).getText().toString());
        // 9000 ms is short of the limit and 9000 + 1500 = 10500 ms past it, bracketing the
        // ten-second timer.
        pass(9000);
        assertTrue(dialog.isShowing());
        pass(1500);
        assertFalse(dialog.isShowing());
        assertEquals(1, timeouts[0]);
    }

    @Test
    public void workDoneBeforeTheTimeoutIsNoTimeout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] timeouts = new int[1];
        LoadingDialog loading = new LoadingDialog(activity, "加载中...");
        loading.setMcbTimeout(new MyCallBack() {
            @Override
            public void callback(JSONObject data) {
                timeouts[0]++;
            }
        });
        pass(2000);
        loading.dismiss();
        // 20000 ms is twice the limit, so a timer left pending after dismiss would have fired by
        // now.
        pass(20000);
        assertEquals(0, timeouts[0]);

        // shown again: one timeout, not one per show
        loading.show();
        // After both shows, 11000 ms passes one ten-second limit and the count moves from 0 to
        // exactly 1.
        loading.show();
        pass(11000);
        assertEquals(1, timeouts[0]);
    }
}
