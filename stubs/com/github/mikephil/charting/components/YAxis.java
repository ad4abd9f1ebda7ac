// Stand-in for MPAndroidChart 3.1 (not served by Maven Central): YAxis. The stand-in LineChart uses the
// left axis for the value range and draws no y axis line, grid or labels.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    /**
     * Y axis lines are not drawn by the stand-in chart.
     */
    public void setDrawZeroLine(boolean enabled) {
    }

    /**
     * Sets the range from the data's range: the minimum is the custom one when set, and the
     * maximum leaves 10 percent of the range free above the highest value.
     */
    public void calculate(float dataMin, float dataMax) {
        // No space below the data, unlike MPAndroidChart's default.
        float min = isAxisMinCustom() ? axisMinimum : dataMin;
        float range = dataMax - min;
        if (range <= 0) {
            range = Math.max(Math.abs(min), 1f);
        }
        axisMinimum = min;
        axisMaximum = min + range * 1.1f;
    }
}
