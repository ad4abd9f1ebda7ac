package com.bc.lmsp.components;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.bc.lmsp.common.Constant;
import com.bc.lmsp.utils.BridgeMethod;

import org.json.JSONObject;

import java.lang.reflect.Method;

public class CommonWebViewChromeClient extends WebChromeClient {
    Activity activity;
    WebView webview = null;

    public CommonWebViewChromeClient(Activity activity, WebView webview) {
        this.activity = activity;
        this.webview = webview;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        String protocolHeader = "nativedo://";
        if (!message.startsWith(protocolHeader)) {
            return super.onJsAlert(view, url, message, result);
        } else {
            try {
                String realUrl = message.split("nativedo://")[1];
                JSONObject json = new JSONObject(realUrl);
                Log.i("kqf-onJsAlert", json.toString());
                String methodName = json.getString("method");
                switch (methodName) {
                    case "loadRewardVideoAd":
                        break;
                    default:
                        // Only the app's own pages reach the bridge.
                        if (!Constant.bridgeHosts.contains(Uri.parse(url).getHost())) {
                            break;
                        }
                        // The method is found by name with the exact parameter types Activity,
                        // WebView and JSONObject and invoked as static; an unknown name, bad JSON
                        // or a throwing method lands in the catch.
                        Method m = BridgeMethod.class.getMethod(methodName, Activity.class, WebView.class, JSONObject.class);
                        m.invoke(null, activity, webview, json.getJSONObject("data"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Confirming and returning true closes the alert without showing a dialog, even after
            // a failure.
            result.confirm();
            return true;
        }
    }
}
