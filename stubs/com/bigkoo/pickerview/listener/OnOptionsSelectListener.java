// Stand-in for Android-PickerView 4.x (not served by Maven Central): OnOptionsSelectListener.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    /**
     * Called on confirm with the chosen position in each column; this picker has one column, so
     * options2 and options3 are 0 and v is null.
     */
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
