// Replacement for Android-PickerView: called with the inflated custom layout so the app can set up
// its buttons.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
