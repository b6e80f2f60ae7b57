package com.sysato.x1dosingpump.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Base of the app's dialogs: no title bar, centred, wrapping its content. mLayoutParams is the
 * window's own attribute object, so changes made before show() take effect when it shows.
 */
public class RxDialog extends Dialog {
    protected WindowManager.LayoutParams mLayoutParams;

    public RxDialog(Context context) {
        super(context);
        initView();
    }

    public RxDialog(Context context, int themeResId) {
        super(context, themeResId);
        initView();
    }

    public RxDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView();
    }

    /**
     * Shows the layout layoutId over a background dimmed by dimAmount (0 none, 1 black).
     */
    public RxDialog(Context context, float dimAmount, int layoutId) {
        super(context);
        initView();
        mLayoutParams.dimAmount = dimAmount;
        setContentView(layoutId);
    }

    private void initView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mLayoutParams = getWindow().getAttributes();
        mLayoutParams.gravity = Gravity.CENTER;
        mLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Stretches the dialog across the whole screen width; call it before show().
     */
    public void setFullScreenWidth() {
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        mLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
    }
}
