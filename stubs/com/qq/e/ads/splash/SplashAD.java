// Stand-in for the Tencent GDT (com.qq.e) ad SDK, which no registry serves: a splash ad. It puts a
// plain "AD" placeholder into the container and, at once on the main thread, presents it, counts
// it as exposed, ticks its last seconds down and dismisses it. No network, never fails.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Collections;
import java.util.Map;

public class SplashAD {
    private final Activity activity;
    private final SplashADListener listener;

    /**
     * skipContainer, appId, posId and fetchDelay only steer the real SDK's own skip button and
     * server request.
     */
    public SplashAD(Activity activity, View skipContainer, String appId, String posId, SplashADListener listener, int fetchDelay) {
        this.activity = activity;
        this.listener = listener;
    }

    public void fetchAndShowIn(ViewGroup container) {
        TextView placeholder = new TextView(activity);
        placeholder.setText("AD");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setTextColor(Color.WHITE);
        placeholder.setBackgroundColor(Color.GRAY);
        container.addView(placeholder, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onADPresent();
                listener.onADExposure();
                // Ticks 3000, 2000 and 1000 and the dismissal arrive in one pass with no delay; a
                // real countdown spans seconds.
                for (long left = 3000; left > 0; left -= 1000) {
                    listener.onADTick(left);
                }
                listener.onADDismissed();
            }
        });
    }

    /**
     * The placeholder carries no extras (such as a click URL).
     */
    public Map<String, String> getExt() {
        return Collections.emptyMap();
    }
}
