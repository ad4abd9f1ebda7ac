// Stand-in for MPAndroidChart 3.1 (not served by Maven Central): ValueFormatter, the text of an axis
// label.
package com.github.mikephil.charting.formatter;

public abstract class ValueFormatter {
    /**
     * Abstract here; MPAndroidChart's default returns String.valueOf(value).
     */
    public abstract String getFormattedValue(float value);
}
