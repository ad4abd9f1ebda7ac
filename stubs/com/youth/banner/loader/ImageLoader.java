// Stand-in for the youth Banner library 1.4.x (not served by Maven Central): ImageLoader, which
// puts one banner item's image into the ImageView the Banner made for it.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
