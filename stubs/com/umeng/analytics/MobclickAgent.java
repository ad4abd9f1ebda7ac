// Stand-in for the Umeng analytics SDK (not served by Maven Central): MobclickAgent. No analytics
// service is rebuilt here and nothing is sent, so the calls only accept their arguments.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public enum PageMode {
        AUTO
    }

    public static void setPageCollectionMode(PageMode mode) {
    }

    public static void onEvent(Context context, String eventId) {
    }
}
