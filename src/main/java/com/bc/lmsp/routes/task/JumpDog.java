/*
 * Makes the first attempt to leave this web page show an intercept popup instead of leaving. Both
 * the toolbar close button and the back key share the `hasIntercept` flag. After the popup has
 * appeared once, later close or back actions go through normally.
 */
package com.bc.lmsp.routes.task;

import android.view.KeyEvent;

import com.bc.lmsp.components.CommonWebView;
import com.bc.lmsp.components.InterceptPopup;
import com.bc.lmsp.components.inte.ToolBarListener;

public class JumpDog extends CommonWebView {
    /**
     * Set to true by `doIntercept` and never cleared, so the intercept happens at most once per
     * instance, whichever of close or back triggers it.
     */
    boolean hasIntercept = false;

    @Override
    protected void onStart() {
        super.onStart();
        webViewToolBar.setToolBarListener(new ToolBarListener() {
            @Override
            public boolean canClose() {
                if (!hasIntercept) {
                    doIntercept();
                    return false;
                }
                return true;
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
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
