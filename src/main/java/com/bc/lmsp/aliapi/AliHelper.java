/*
 * Holds one shared AlipayModule, built lazily by init with Constant.aliAppId. openAuthScheme
 * forwards to it, so init must have run first.
 */
package com.bc.lmsp.aliapi;

import android.app.Activity;
import android.content.Context;

import com.bc.lmsp.common.Constant;
import com.bc.lmsp.common.MyCallBack;

public class AliHelper {
    private static AlipayModule alipayModule;

    public static void init(Context context) {
        // Repeat calls keep the first module and its first context.
        if (alipayModule == null) {
            alipayModule = new AlipayModule();
            alipayModule.init(context, Constant.aliAppId);
        }
    }

    public static void openAuthScheme(Activity activity, MyCallBack myCallBack) {
        alipayModule.openAuthScheme(activity, myCallBack);
    }
}
