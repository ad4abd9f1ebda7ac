/*
 * Checks ConfigService's static key-value calls on a Robolectric activity. A missing key reads as
 * the empty string, insert on an existing key replaces its value, update on an absent key creates
 * nothing, and delete makes the key read as missing again.
 */
package com.bc.lmsp.services;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The config store: ConfigService over MyContentProvider (content://com.bc.lmsp.provider/config). */
@RunWith(RobolectricTestRunner.class)
public class ConfigServiceTest {

    @Test
    public void storesReplacesAndDeletesValues() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("", ConfigService.getValue(activity, "token"));

        ConfigService.insert(activity, "token", "first");
        assertEquals("first", ConfigService.getValue(activity, "token"));
        ConfigService.insert(activity, "token", "second");
        assertEquals("second", ConfigService.getValue(activity, "token"));

        ConfigService.update(activity, "absent", "x");
        assertEquals("", ConfigService.getValue(activity, "absent"));

        ConfigService.delete(activity, "token");
        assertEquals("", ConfigService.getValue(activity, "token"));
    }
}
