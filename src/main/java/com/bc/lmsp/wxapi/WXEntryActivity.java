/*
 * Activity that passes its launching intent to the shared WeChat helper and then closes at once.
 */
package com.bc.lmsp.wxapi;

import android.app.Activity;
import android.os.Bundle;

public class WXEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // WxHelper.init must have run in this process first, or the helper's module is still null
        // here.
        WxHelper.handleIntent(getIntent());
        finish();
    }
}
