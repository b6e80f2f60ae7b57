// Replacement for Android-PickerView: receives the confirmed option indexes (only options1 is used
// by a one-level picker; the others are 0).
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
