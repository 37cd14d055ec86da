// Stand-in for Android-PickerView's IPickerViewData (3.x API): an item that names its own row text.
package com.bigkoo.pickerview.model;

public interface IPickerViewData {
    String getPickerViewText();
}
