// Stand-in for the Tencent GDT (com.qq.e) ad SDK, which no registry serves: a reward video. It
// loads and caches at once, and when shown plays through at once (show, expose, complete, reward,
// close), all on the main thread. No network; without a position id it fails with "no ad", as the
// real SDK does for a position it does not know.
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.qq.e.comm.util.AdError;

import java.util.Collections;
import java.util.Map;

public class RewardVideoAD {
    /**
     * How long a loaded ad may wait before it is shown, as with the real SDK's ads.
     */
    private static final long VALID_MILLIS = 30 * 60 * 1000L;
    private final RewardVideoADListener listener;
    private final String posId;
    /** The real SDK's "no ad" error code. */
    private static final int NO_AD = 5004;
    private long expireTimestamp;
    private boolean shown;

    /**
     * appId only addresses the real SDK's server; volumeOn only sets its player's sound.
     */
    public RewardVideoAD(Context context, String appId, String posId, RewardVideoADListener listener, boolean volumeOn) {
        this.listener = listener;
        this.posId = posId;
    }

    public void loadAD() {
        shown = false;
        expireTimestamp = SystemClock.elapsedRealtime() + VALID_MILLIS;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (posId == null || posId.isEmpty()) {
                    listener.onError(new AdError(NO_AD, "no ad"));
                    return;
                }
                listener.onADLoad();
                listener.onVideoCached();
            }
        });
    }

    public void showAD() {
        shown = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onADShow();
                listener.onADExpose();
                listener.onVideoComplete();
                listener.onReward();
                listener.onADClose();
            }
        });
    }

    public boolean hasShown() {
        return shown;
    }

    /**
     * In SystemClock.elapsedRealtime() terms.
     */
    public long getExpireTimestamp() {
        return expireTimestamp;
    }

    /**
     * -1: the placeholder has no price.
     */
    public int getECPM() {
        return -1;
    }

    public String getECPMLevel() {
        return "";
    }

    /**
     * The placeholder carries no extras (such as a click URL).
     */
    public Map<String, Object> getExts() {
        return Collections.emptyMap();
    }
}
