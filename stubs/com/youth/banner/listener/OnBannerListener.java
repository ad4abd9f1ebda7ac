// Stand-in for the youth Banner library 1.4.x (not served by Maven Central): OnBannerListener.
package com.youth.banner.listener;

public interface OnBannerListener {
    /**
     * position is the index of the clicked item in the list given to Banner.setImages.
     */
    void OnBannerClick(int position);
}
