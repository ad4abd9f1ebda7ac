/*
 * Gives fragments a single onPageShow hook. It fires when the fragment starts, and again when the
 * fragment becomes visible after its first start. A flag held for two seconds stops a start that
 * follows a visibility change from firing the hook twice.
 */
package com.bc.lmsp.common;

import android.os.CountDownTimer;
import android.support.v4.app.Fragment;

public abstract class PageFragment extends Fragment {
    private boolean hasInit = false;
    private boolean pageShowDoing = false;

    @Override
    public void onStart() {
        // hasInit is set before super.onStart, so a visibility hint that arrives during the start
        // already counts the fragment as initialized.
        hasInit = true;
        super.onStart();
        if (!pageShowDoing) {
            onPageShow();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before the first onStart, hasInit is false, so visibility hints alone never fire
        // onPageShow. The first call comes from onStart.
        if (getUserVisibleHint() && hasInit) {
            onPageShow();

            // 2秒内onStart不再重复触发onPageShow
            pageShowDoing = true;
            new CountDownTimer(2000, 2000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    pageShowDoing = false;
                }
            }.start();
        }
    }

    /**
     * 页面显示回调
     */
    public abstract void onPageShow();

    /**
     * 是否已初始化
     */
    public boolean isHasInit() {
        return hasInit;
    }

}
