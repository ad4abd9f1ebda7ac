// Stand-in for MPAndroidChart 3.1 (not served by Maven Central): ComponentBase, what the axes,
// legend and description share.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    private boolean enabled = true;
    private float textSize = 10f;
    private int textColor = 0xFF000000;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * size in dp.
     */
    public void setTextSize(float size) {
        // No 6..24 clamp, unlike MPAndroidChart.
        textSize = size;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }
}
