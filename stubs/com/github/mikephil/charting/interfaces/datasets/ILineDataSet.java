// Stand-in for MPAndroidChart 3.1 (not served by Maven Central): ILineDataSet, what the chart reads
// from a line data set to draw it. Sizes and widths are in dp.
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IFillFormatter;

public interface ILineDataSet {
    int getEntryCount();

    Entry getEntryForIndex(int index);

    LineDataSet.Mode getMode();

    int getColor();

    int getCircleColor();

    float getLineWidth();

    float getCircleRadius();

    float getValueTextSize();

    boolean isDrawFilledEnabled();

    IFillFormatter getFillFormatter();

    Drawable getFillDrawable();

    float getHighlightLineWidth();
}
