// Stand-in for the Umeng common SDK (not served by Maven Central): UMConfigure, the analytics
// start-up call. No analytics service is rebuilt here, so init only accepts its arguments.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, int deviceType, String pushSecret) {
    }
}
