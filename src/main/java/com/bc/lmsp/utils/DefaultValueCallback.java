/*
 * A no-op ValueCallback for calls such as evaluateJavascript whose result is not needed.
 */
package com.bc.lmsp.utils;

import android.webkit.ValueCallback;

public class DefaultValueCallback<T> implements ValueCallback<T> {
    @Override
    public void onReceiveValue(T value) {}
}
