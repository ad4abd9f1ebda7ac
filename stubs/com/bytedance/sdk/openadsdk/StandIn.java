// Stand-in for the Pangle (bytedance openadsdk) ad SDK, which no registry serves: shared helpers of
// the stand-in (main-thread answers and the plain "AD" placeholder view); not part of the SDK's API.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

class StandIn {

    /**
     * Runs r on the main thread after the current work, where the real SDK would call back later.
     */
    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static TextView placeholder(Context context) {
        TextView view = new TextView(context);
        view.setText("AD");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.GRAY);
        return view;
    }
}
