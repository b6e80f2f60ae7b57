/*
 * Shows a title, a message and confirm and cancel buttons in the centred, untitled window that
 * RxDialog sets up; the setters fill the two texts, and the caller attaches both actions through
 * the two view getters.
 */
package com.sysato.x1dosingpump.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sysato.x1dosingpump.R;

/**
 * A title, a message and confirm/cancel buttons; the caller sets what both buttons do.
 */
public class RxDialogSureCancel extends RxDialog {
    private TextView mTvTitle;
    private TextView mTvContent;
    private TextView mTvSure;
    private TextView mTvCancel;

    public RxDialogSureCancel(Context context) {
        super(context);
        // Inflated with no parent, so the whole view is installed by setContentView below.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_sure_cancel, null);
        mTvTitle = view.findViewById(R.id.tv_title);
        mTvContent = view.findViewById(R.id.tv_content);
        mTvSure = view.findViewById(R.id.tv_sure);
        mTvCancel = view.findViewById(R.id.tv_cancel);
        setContentView(view);
    }

    public void setTitle(String title) {
        mTvTitle.setText(title);
    }

    public void setContent(String content) {
        mTvContent.setText(content);
    }

    public TextView getSureView() {
        return mTvSure;
    }

    /**
     * Cancel has no built-in action; the caller decides whether it dismisses.
     */
    public TextView getCancelView() {
        return mTvCancel;
    }
}
