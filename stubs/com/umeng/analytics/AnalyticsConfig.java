// Stand-in for the Umeng analytics SDK (not served by Maven Central): AnalyticsConfig.getChannel,
// which reads the UMENG_CHANNEL meta-data from the app's manifest.
package com.umeng.analytics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AnalyticsConfig {
    /**
     * Returns the UMENG_CHANNEL meta-data value, or null when the manifest has none. aapt stores
     * an all-digit value as a number, so the value is turned into a String either way.
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData == null || info.metaData.get("UMENG_CHANNEL") == null) {
                return null;
            }
            return String.valueOf(info.metaData.get("UMENG_CHANNEL"));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
