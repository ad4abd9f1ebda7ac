package com.bc.lmsp.routes.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import com.bc.lmsp.AppTestBase;
import com.bc.lmsp.R;
import com.bc.lmsp.common.MyCallBack;
import com.bc.lmsp.services.Api;
import com.bc.lmsp.utils.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.util.concurrent.Callable;

/** The money tree: a shake shakes the tree, vibrates, asks for a box award and shows it. */
public class MoneyTreeTest extends AppTestBase {
    private Sensor accelerometer;
    private SensorManager sensors;
    private ActivityController<MoneyTree> screen;

    /** The shown AwardPopup, once it is up. */
    public static Dialog awardPopup() throws Exception {
        final Dialog[] found = new Dialog[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    if (d.isShowing() && d.findViewById(R.id.tvFragmentAwardPopupMoney) != null) {
                        found[0] = d;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The view may not exist yet, so a null view just means keep waiting.
     */
    public static void waitForText(final Activity activity, final int id, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(id) != null && text(activity, id).equals(text);
            }
        });
    }

    /** An activity to open screens from, once the app has a guest signed in (it registers one on its first request). */
    public static Activity signedIn() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        final boolean[] answered = {false};
        Api.accountInfo(from, new MyCallBack() {
            @Override
            public void callback(JSONObject data) {
                answered[0] = true;
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answered[0];
            }
        });
        return from;
    }

    /** Opens the screen by its link, as the app's pages and tasks do, on a phone with an accelerometer. */
    private MoneyTree open() throws Exception {
        // The sensor is added before the screen opens, so the screen finds an accelerometer when
        // it starts listening.
        sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        Activity from = signedIn();
        Utils.goPage(from, "zoubaobao://moneytree");
        Intent next = shadowOf(from).getNextStartedActivity();
        screen = Robolectric.buildActivity(MoneyTree.class, next).setup();
        return screen.get();
    }

    /** One accelerometer sample, a little later (in real time, which the shake detector reads) than the last. */
    private void move(float x) throws Exception {
        Thread.sleep(60);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{x, x, 9.8f}).setTimestamp(System.nanoTime()).build(), accelerometer);
    }

    /** Hard swings from side to side until the tree shakes (samples come in real time, so a slow machine may need more). */
    private void shake(MoneyTree tree) throws Exception {
        // At most 10 samples, alternating −39 and 39, stopping as soon as the tree shakes.
        for (int i = 0; i < 10 && !tree.shaking; i++) {
            move(i % 2 == 0 ? -39f : 39f);
        }
        assertTrue(tree.shaking);
    }

    @Test
    public void shakeVibratesAndShowsBoxAwardAfterVideo() throws Exception {
        MoneyTree tree = open();
        shake(tree);
        Vibrator vibrator = (Vibrator) tree.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        // One shake vibrates for 1000 ms.
        assertEquals(1000, shadowOf(vibrator).getMilliseconds());
        pass(500);
        move(-39f);
        move(39f); // while the tree still shakes: no second award
        pass(1200);
        waitForRequest("appKeys=money_tree_video");
        Dialog popup = awardPopup();
        assertEquals("18", ((TextView) popup.findViewById(R.id.tvFragmentAwardPopupMoney)).getText().toString());
        // after the video the award shows without the offer to double it
        assertEquals(View.GONE, popup.findViewById(R.id.tvFragmentAwardPopupOkBtn).getVisibility());
        // The second swing sent no second box request.
        assertEquals(1, server.requests("/api/box/do.htm").size());
        assertEquals(18, server.lastUser().coins);
    }

    @Test
    public void withoutAdAwardShowsAtOnceAndDoubles() throws Exception {
        // With boxShowAd false, the award shows with no video before it.
        server.catalogue.put("boxShowAd", false);
        MoneyTree tree = open();
        // A change of 1 between samples is too small to count as a shake.
        move(0f);
        move(1f);
        assertFalse(tree.shaking); // a slow sway is no shake
        shake(tree);
        pass(1600);
        Dialog popup = awardPopup();
        assertTrue(server.requests("appKeys=money_tree_video").isEmpty());
        // The OK button asks for the doubled award.
        tap(popup.findViewById(R.id.tvFragmentAwardPopupOkBtn));
        waitForRequest("/api/box/award/multiple.htm");
        final TextView money = (TextView) popup.findViewById(R.id.tvFragmentAwardPopupMoney);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The doubled award.
                return money.getText().toString().equals("36");
            }
        });
        assertEquals(36, server.lastUser().coins);
        // another screen over it: no listening until it is back
        int listening = shadowOf(sensors).getListeners().size();
        screen.pause().stop();
        assertEquals(listening - 1, shadowOf(sensors).getListeners().size());
        screen.restart().start().resume();
        assertEquals(listening, shadowOf(sensors).getListeners().size());
        // a shake after the screen is left stops the listening
        tree.finish();
        // The tree has finished; this sample reaches its listener, which then unregisters.
        move(0f);
        assertEquals(listening - 1, shadowOf(sensors).getListeners().size());
    }
}
