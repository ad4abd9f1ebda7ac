// Stand-in for the Tencent GDT (com.qq.e) ad SDK, which no registry serves: the size asked of a
// native express ad (-1 full width, -2 automatic height, as LayoutParams read them).
package com.qq.e.ads.nativ;

public class ADSize {
    private final int width;
    private final int height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
