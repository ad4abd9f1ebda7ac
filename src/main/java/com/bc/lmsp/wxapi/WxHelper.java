/*
 * Keeps one process-wide WeChatModule behind static methods. The first init call creates and
 * registers it, and later calls keep it. The other methods forward to it, so init must run first.
 */
package com.bc.lmsp.wxapi;

import android.content.Context;
import android.content.Intent;

import com.bc.lmsp.common.MyCallBack;

import org.json.JSONObject;

public class WxHelper {
    private static WeChatModule wechatmodule;

    public static void init(final Context context){
        if (wechatmodule==null) {
            wechatmodule = new WeChatModule();
            wechatmodule.registerApp(context,"YOUR_WECHAT_APP_ID");
        }
    }

    public static void sendAuthRequest(final MyCallBack mcb) {
        wechatmodule.sendAuthRequest(mcb);
    }

    public static void handleIntent(final Intent intent) {
        wechatmodule.handleIntent(intent);
    }

    public static void sendMessageToWx(final JSONObject json) {
        wechatmodule.sendMessageToWx(json);
    }
}
