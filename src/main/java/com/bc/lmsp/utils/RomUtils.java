package com.bc.lmsp.utils;

import android.os.Build;
import android.view.WindowManager;

/**
 * Tells which way the status bar font color can be changed on this ROM (see
 * WindowService.setLightStatusBar).
 */
public class RomUtils {

    /**
     * @return 1 MIUI, 2 Flyme, 3 Android 6.0+, 0 none of them (the status bar is left as it is)
     */
    public static int getLightStatusBarAvailableRomType() {
        // Each ROM is recognised by the very class or field WindowService then uses for it.
        try {
            // A missing class throws, and the next ROM is tried. The order is MIUI, then Flyme,
            // then stock Android.
            Class.forName("android.view.MiuiWindowManager$LayoutParams");
            return 1;
        } catch (Exception e) {
        }
        try {
            WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            return 2;
        } catch (Exception e) {
        }
        // Android 6.0 is the first with a stock light status bar flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return 3;
        }
        return 0;
    }

    /**
     * MIUI names its version in the system property ro.miui.ui.version.name, e.g. "V7", "V125".
     */
    public static boolean isMiUIV7OrAbove() {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            String name = (String) systemProperties.getMethod("get", String.class).invoke(null, "ro.miui.ui.version.name");
            // substring(1) drops the leading "V": "V7" gives 7, "V125" gives 125. A missing or
            // non-numeric value throws and gives false.
            return Integer.parseInt(name.substring(1)) >= 7;
        } catch (Exception e) {
            return false;
        }
    }
}
