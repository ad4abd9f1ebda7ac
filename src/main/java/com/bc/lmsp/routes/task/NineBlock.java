/*
 * Full-screen web page activity with its own layout, where the first back press shows an intercept
 * popup instead of leaving. `onCreate` sets the layout, assigns the inherited `webview` and
 * `webViewToolBar` fields and sets `initSign` before calling `super.onCreate` last.
 */
package com.bc.lmsp.routes.task;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bc.lmsp.R;
import com.bc.lmsp.components.CommonToolBar;
import com.bc.lmsp.components.CommonWebView;
import com.bc.lmsp.components.InterceptPopup;
import com.bc.lmsp.services.WindowService;

public class NineBlock extends CommonWebView {
    LinearLayout llNineBlock;
    FrameLayout flNineBlock;
    /**
     * Set once the popup has been shown and never cleared, so only the first back press is
     * intercepted.
     */
    boolean hasIntercept = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout and inherited view fields are set up here, before `init()` and before
        // `super.onCreate`, which runs last.
        setContentView(R.layout.activity_nine_block);
        webview = (WebView) findViewById(R.id.webview1);
        webViewToolBar = (CommonToolBar) findViewById(R.id.webViewToolBar);
        llNineBlock = (LinearLayout) findViewById(R.id.llNineBlock);
        flNineBlock = (FrameLayout) findViewById(R.id.flNineBlock);
        init();
        WindowService.setFull(mActivity);
        initSign = true;
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consumes the first back press by returning true; later presses fall through to the
            // parent's handling.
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
