/*
 * Full-screen web page activity with its own layout, a bottom banner ad, and an intercept popup on
 * the first back press. `onCreate` sets the layout, assigns the inherited `webview` and
 * `webViewToolBar` fields, requests the banner and sets `initSign` before calling `super.onCreate`
 * last. The `hasIntercept` flag lets only the first back press through to `doIntercept`.
 */
package com.bc.lmsp.routes.task;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bc.lmsp.R;
import com.bc.lmsp.common.MyCallBack;
import com.bc.lmsp.components.CommonToolBar;
import com.bc.lmsp.components.CommonWebView;
import com.bc.lmsp.components.InterceptPopup;
import com.bc.lmsp.model.AdParam;
import com.bc.lmsp.services.WindowService;
import com.bc.lmsp.utils.AdUtils;

import org.json.JSONObject;

public class RotateTable extends CommonWebView {
    LinearLayout llRotateTable;
    FrameLayout flRotateTable;
    boolean hasIntercept = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_rotate_table);
        webview = (WebView) findViewById(R.id.webview1);
        webViewToolBar = (CommonToolBar) findViewById(R.id.webViewToolBar);
        llRotateTable = (LinearLayout) findViewById(R.id.llRotateTable);
        flRotateTable = (FrameLayout) findViewById(R.id.flRotateTable);
        // `init()` runs after the inherited view fields are assigned, so it sees this layout's web
        // view and toolbar.
        init();
        WindowService.setFull(mActivity);
        // Loads the banner into `flRotateTable`, 250 units wide.
        AdParam p = new AdParam(mActivity, null, flRotateTable, "turn_bottom_banner");
        p.setAdWidth(250);
        p.setMcbAfterShow(new MyCallBack() {
            @Override
            public void callback(JSONObject data) {
                // The wrapper becomes visible only once an ad is shown; if none loads, it stays as
                // the layout defines it.
                llRotateTable.setVisibility(View.VISIBLE);
            }
        });
        AdUtils.loadBannerAd(p);
        initSign = true;
        // Called last, after the views, the banner request and `initSign` are all set up.
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The first back press is consumed to show the popup; once `hasIntercept` is true, the
            // key goes to the parent's handling.
            if (!hasIntercept) {
                doIntercept();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    void doIntercept() {
        new InterceptPopup(mActivity, "activity_intercept");
        hasIntercept = true;
    }
}
