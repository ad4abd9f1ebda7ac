// Stand-in for MPAndroidChart 3.1 (not served by Maven Central): Description. The stand-in LineChart
// draws no description text, so only the enabled flag is kept.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
