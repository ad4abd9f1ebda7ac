package com.bc.lmsp.tt.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toast used across the app for messages from the server and the ad SDK.
 */
public class TToast {

    public static void show(Context context, String msg) {
        // makeText needs a thread with a Looper; DownloadApk posts its toast to the UI thread.
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
