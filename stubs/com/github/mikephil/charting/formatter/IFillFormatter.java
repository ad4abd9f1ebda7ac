// Stand-in for MPAndroidChart 3.1 (not served by Maven Central): IFillFormatter, where the filled area
// under a line ends.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public interface IFillFormatter {
    /**
     * The y value the fill of dataSet runs down (or up) to.
     */
    float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider);
}
