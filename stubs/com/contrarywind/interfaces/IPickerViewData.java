// Stand-in for the wheelview part of Android-PickerView 4.x (not served by Maven Central):
// IPickerViewData, the text an item shows in an OptionsPickerView.
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
