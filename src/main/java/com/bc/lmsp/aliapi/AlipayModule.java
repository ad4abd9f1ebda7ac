/*
 * Runs Alipay account authorization through the Alipay SDK's OpenAuthTask. init must supply the
 * context and app id before openAuthScheme builds the auth options and starts the task. The SDK
 * then calls openAuthCallback, which turns a successful result bundle into JSON for the stored
 * caller callback.
 */
package com.bc.lmsp.aliapi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.alipay.sdk.app.OpenAuthTask;
import com.bc.lmsp.R;
import com.bc.lmsp.common.MyCallBack;
import com.bc.lmsp.tt.utils.TToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AlipayModule {
    private Context context;
    private String appId;
    private MyCallBack mcb;

    public void init(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    public void openAuthScheme(Activity activity, MyCallBack myCallBack) {
        // The callback is kept in a field, so a second call made before the first result arrives
        // replaces it. Both results would then go to the newer caller.
        mcb = myCallBack;
        Map<String, String> options = new HashMap<>();
        options.put("url", "https://authweb.alipay.com/auth?auth_type=PURE_OAUTH_SDK&app_id=" + appId + "&scope=auth_user&state=init&app_auth_token=YOUR_APP_AUTH_TOKEN");
        // The app scheme comes from string resources, so the context given to init must be able to
        // resolve R.string.app_scheme.
        String appScheme = context.getResources().getString(R.string.app_scheme);
        new OpenAuthTask(activity).execute(
                appScheme, OpenAuthTask.BizType.AccountAuth,
                options, openAuthCallback, true);
    }

    final OpenAuthTask.Callback openAuthCallback = new OpenAuthTask.Callback() {
        @Override
        public void onResult(int resultCode, String memo, Bundle bundle) {
            // Only a result of OpenAuthTask.OK reaches the caller. Any other code shows a toast
            // with the code, the memo and the bundle contents, and mcb is not called.
            if (resultCode == OpenAuthTask.OK) {
                JSONObject ret = bundleToJSON(bundle);
                mcb.callback(ret);
            } else {
                TToast.show(context, String.format("业务失败，结果码: %s\n结果信息: %s\n结果数据: %s", resultCode, memo, bundleToString(bundle)));
            }
        }
    };

    /**
     * A null bundle prints as the text null. Otherwise each entry becomes a key=>value line.
     */
    private static String bundleToString(Bundle bundle) {
        if (bundle == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            sb.append(key).append("=>").append(bundle.get(key)).append("\n");
        }
        return sb.toString();
    }

    /**
     * Returns null for a null bundle, so the caller's callback can receive null. A key whose put
     * throws is skipped and the rest are still copied.
     */
    private static JSONObject bundleToJSON(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        JSONObject ret = new JSONObject();
        for (String key : bundle.keySet()) {
            try {
                ret.put(key, bundle.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
}
