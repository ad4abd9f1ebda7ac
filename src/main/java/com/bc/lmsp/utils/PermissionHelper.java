/*
 * Asks the user for the given runtime permissions through the support library, always with request
 * code 1. The Activity's onRequestPermissionsResult must therefore check for that code.
 */
package com.bc.lmsp.utils;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;

public class PermissionHelper {
    public static void requestPermission(Activity activity, String[] permissions) {
        ActivityCompat.requestPermissions(activity, permissions, 1);
    }
}
