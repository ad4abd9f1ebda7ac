/*
 * Reads and writes the system clipboard as plain text through a static Context. init must set that
 * Context before get or set is called; otherwise they throw a NullPointerException.
 */
package com.bc.lmsp.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardHelper {
    private static Context context;

    public static void init(Context context) {
        ClipboardHelper.context = context;
    }

    public static String get() {
        ClipboardManager clipboardManager = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = clipboardManager.getPrimaryClip();

        // Returns null for an empty clipboard. Only the first item is read.
        if (clipData != null && clipData.getItemCount() > 0) {
            // 非文本内容（如uri、intent）没有文字
            CharSequence text = clipData.getItemAt(0).getText();
            return text != null ? text.toString() : null;
        } else {
            return null;
        }
    }

    public static void set(String label, String text) {
        ClipboardManager clipboardManager = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The label is a description of the clip, not the copied data.
        ClipData clipData = ClipData.newPlainText(label, text);
        clipboardManager.setPrimaryClip(clipData);
    }
}
