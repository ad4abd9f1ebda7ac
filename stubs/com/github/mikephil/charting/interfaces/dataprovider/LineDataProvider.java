// Stand-in for MPAndroidChart 3.1 (not served by Maven Central): LineDataProvider, the chart as handed
// to an IFillFormatter. Its only caller reads nothing from it, so it declares nothing.
package com.github.mikephil.charting.interfaces.dataprovider;

public interface LineDataProvider {
}
