// Replacement for Android-PickerView: a one-level options picker, a framework NumberPicker placed in
// the custom layout's "optionspicker" container and shown in a dialog at the bottom of the screen.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.sysato.x1dosingpump.R;

import java.util.List;

public class OptionsPickerView {

    private final Dialog dialog;
    private final NumberPicker picker;
    private final OnOptionsSelectListener selectListener;

    public OptionsPickerView(Context context, int layoutRes, CustomListener customListener,
                             OnOptionsSelectListener selectListener, boolean outSideCancelable) {
        this.selectListener = selectListener;
        View root = LayoutInflater.from(context).inflate(layoutRes, null);
        picker = new NumberPicker(context);
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        ((ViewGroup) root.findViewById(R.id.optionspicker)).addView(picker,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (customListener != null) {
            customListener.customLayout(root);
        }
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(outSideCancelable);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Shows each item's text (toString) and selects the first one. The wheel does not wrap around.
     */
    public void setPicker(List<?> optionsItems) {
        String[] values = new String[optionsItems.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = String.valueOf(optionsItems.get(i));
        }
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(Math.max(values.length - 1, 0));
        if (values.length > 0) {
            picker.setDisplayedValues(values);
        }
        picker.setValue(0);
        picker.setWrapSelectorWheel(false);
    }

    public void show() {
        dialog.show();
    }

    /**
     * Passes the currently selected index to the select listener.
     */
    public void returnData() {
        selectListener.onOptionsSelect(picker.getValue(), 0, 0, null);
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
