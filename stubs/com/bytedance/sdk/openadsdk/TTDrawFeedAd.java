// Stand-in for the Pangle (bytedance openadsdk) ad SDK, which no registry serves: a full-screen
// ("draw") video feed ad.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

public class TTDrawFeedAd extends TTFeedAd {

    TTDrawFeedAd(Context context) {
        super(context);
    }

    // The placeholder offers no app to download and its "video" ends at once, so there is nothing
    // to tie a download to or to pause.

    public void setActivityForDownloadApp(Activity activity) {
    }

    public void setCanInterruptVideoPlay(boolean canInterrupt) {
    }

    public void setPauseIcon(Bitmap pauseIcon, int size) {
    }
}
