/*
 * Declares start, stop and destroy hooks that match the activity lifecycle names.
 */
package com.bc.lmsp.common;

public interface SplashAdInterface {
    public void onDestroy();

    public void onStart();

    public void onStop();
}
