/*
 * Drives the health-data screen against the test server, one row at a time. open() starts the
 * screen from another activity and waits until the answer to its own data request has replaced the
 * empty data object. pick() taps a row, checks where the dialog's wheel starts, turns it,
 * confirms, and waits for both the row text and the save toast. The single test sets every row and
 * checks the JSON the server stored. It then reopens the screen to check the restored values, that
 * one change sends exactly one update, and that a cancelled dialog sends none.
 */
package com.bc.lmsp.step;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bc.lmsp.AppTestBase;
import com.bc.lmsp.R;
import com.bc.lmsp.routes.task.MoneyTreeTest;
import com.bc.lmsp.utils.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** Health data: sex, age, height, weight and step target chosen on the picker, each saved and shown. */
public class HealthyDataTest extends AppTestBase {

    /**
     * Goes through Utils.goPage so the intent is the one the app builds, then takes that started
     * intent from the caller's shadow to build the screen by hand.
     */
    private static HealthyData open(Activity from) throws Exception {
        Utils.goPage(from, HealthyData.class);
        ActivityController<HealthyData> controller = Robolectric.buildActivity(HealthyData.class, shadowOf(from).getNextStartedActivity()).create();
        final HealthyData screen = controller.get();
        // the answer to the data asked for in onCreate replaces the empty one (choices made before would be lost)
        final Field data = HealthyData.class.getDeclaredField("healthyDto");
        data.setAccessible(true);
        final Object empty = data.get(screen);
        // Runs the rest of the lifecycle; the data request fires from here and its answer arrives
        // later.
        controller.start().postCreate(null).resume().visible().topActivityResumed(true);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return data.get(screen) != empty;
            }
        });
        // Lets the views fill in from the new data before a test taps them.
        pass(100);
        return screen;
    }

    /**
     * Depth-first search of the dialog's view tree that returns the first NumberPicker it meets,
     * or null when there is none.
     */
    private static NumberPicker wheel(View view) {
        if (view instanceof NumberPicker) {
            return (NumberPicker) view;
        }
        // Loops only while the view is a ViewGroup, so a plain leaf view ends the search at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            NumberPicker found = wheel(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps a row, checks where its picker opens, turns the wheel to a position and confirms; waits for the row to show the choice. */
    private void pick(final Activity screen, int row, int opensAt, int position, final int textId, final String shown) throws Exception {
        tap(screen.findViewById(row));
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        NumberPicker wheel = wheel(picker.getWindow().getDecorView());
        // Wheel positions are offsets. Age opens at 20 for 25 and height at 140 for 170 cm, so
        // position 25 shows 30 and 135 shows 165.
        assertEquals(opensAt, wheel.getValue());
        wheel.setValue(position);
        // Confirming is what triggers the save; the wait then covers the round trip to the server.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) screen.findViewById(textId)).getText().toString().equals(shown);
            }
        });
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachChoiceIsSavedAndShown() throws Exception {
        Activity from = MoneyTreeTest.signedIn();
        HealthyData screen = open(from);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.vHealthySex).getVisibility());
        // unset values open the picker on 男, 25, 170 cm, 50 kg and 6000 steps
        pick(screen, R.id.llHealthySex, 0, 1, R.id.tvHealthySex, "女");
        // Once a sex is chosen, the vHealthySex view is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.vHealthySex).getVisibility());
        pick(screen, R.id.llHealthyAge, 20, 25, R.id.tvHealthyAge, "30");
        pick(screen, R.id.llHealthyHeight, 140, 135, R.id.tvHealthyHeight, "165厘米");
        pick(screen, R.id.llHealthyWeight, 40, 45, R.id.tvHealthyWeight, "55公斤");
        // Position 4 opens on 6000 and position 6 gives 8000, so each position is worth 1000
        // steps.
        pick(screen, R.id.llHealthyTarget, 4, 6, R.id.tvHealthyTarget, "8000");
        JSONObject health = server.lastUser().health;
        assertEquals("{\"sex\":2,\"age\":30,\"height\":165,\"weight\":55,\"walkAim\":8000}", health.toString());

        // a second visit shows them and opens the picker on the saved value
        HealthyData again = open(from);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) again.findViewById(R.id.tvHealthyTarget)).getText().toString().equals("8000");
            }
        });
        assertEquals("55公斤", ((TextView) again.findViewById(R.id.tvHealthyWeight)).getText().toString());
        // The wheel now opens on 25, the saved age of 30, and one more notch makes 31.
        pick(again, R.id.llHealthyAge, 25, 26, R.id.tvHealthyAge, "31");
        assertEquals(31, server.lastUser().health.getInt("age"));
        // Exactly one request for the single change.
        assertTrue(server.requests("health/update.htm?age=31").size() == 1);
        // a picker cancelled saves nothing
        tap(again.findViewById(R.id.llHealthySex));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        pass(1000);
        // Still the single sex request from the first visit.
        assertEquals(1, server.requests("health/update.htm?sex=").size());
    }
}
