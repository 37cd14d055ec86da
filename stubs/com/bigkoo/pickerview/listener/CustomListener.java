// Stand-in for Android-PickerView's CustomListener (3.x API): hands the caller its inflated custom layout.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
