// Stand-in for MPAndroidChart 3.1 (not served by Maven Central): Legend. The stand-in LineChart draws
// no legend, so only the enabled flag is kept.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
