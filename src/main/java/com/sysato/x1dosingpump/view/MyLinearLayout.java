package com.sysato.x1dosingpump.view;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * LinearLayoutManager that callers subclass in place, e.g. to turn scrolling off.
 */
public class MyLinearLayout extends LinearLayoutManager {

    public MyLinearLayout(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
