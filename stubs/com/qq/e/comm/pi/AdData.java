// Stand-in for the Tencent GDT (com.qq.e) ad SDK, which no registry serves: the data bound to a
// loaded ad.
package com.qq.e.comm.pi;

public interface AdData {
    String getTitle();

    String getDesc();

    /**
     * 2 for a video ad.
     */
    int getAdPatternType();

    <T> T getProperty(Class<T> type);

    int getECPM();

    String getECPMLevel();

    int getVideoDuration();

    interface VideoPlayer {
        int getVideoState();

        int getDuration();

        int getCurrentPosition();
    }
}
