/*
 * Shows a message with one confirm button in the centred, untitled window that RxDialog sets up;
 * the caller fills the text with setContent and attaches the button's action through getSureView.
 */
package com.sysato.x1dosingpump.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sysato.x1dosingpump.R;

/**
 * A message with a single confirm button; the caller sets what the button does.
 */
public class RxDialogSure extends RxDialog {
    private TextView mTvContent;
    private TextView mTvSure;

    public RxDialogSure(Context context) {
        super(context);
        // Inflated with no parent, so the whole view is installed by setContentView below.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_sure, null);
        mTvContent = view.findViewById(R.id.tv_content);
        mTvSure = view.findViewById(R.id.tv_sure);
        setContentView(view);
    }

    public void setContent(String content) {
        mTvContent.setText(content);
    }

    public TextView getSureView() {
        return mTvSure;
    }
}
