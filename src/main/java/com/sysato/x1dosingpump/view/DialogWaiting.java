/*
 * Shows a modal spinner dialog that the back key cannot close, and that can be scheduled to close
 * itself after a delay.
 */
package com.sysato.x1dosingpump.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ProgressBar;

import com.sysato.x1dosingpump.R;

public class DialogWaiting extends Dialog
{
    private Context context = null;
    private ProgressBar progressBar = null; // 进度条控件

    public DialogWaiting(Context context, int theme)
    {
        super(context, theme);
        this.context = context;
    }

    public DialogWaiting(final Context context)
    {
        super(context);
        this.context = context;
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_waiting); // 加载转圈ProgressBar的布局文件
        progressBar = findViewById(R.id.progressbar); // 布局控件
        // With cancelable set to false, neither the back key nor a tap outside dismisses the
        // dialog; only dismiss or dissmissDialog close it.
        setCancelable(false); // 屏蔽返回键

    }
    /**
     * 延迟 * 毫秒关闭Dialog方法
     */
    public void dissmissDialog(int millis) {
        // The Handler binds to the Looper of the calling thread, so call this from a thread that
        // has one, such as the main thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips dismiss when the dialog was already closed during the delay.
                if (isShowing()){
                    dismiss();
                }
            }
        },millis);
    }

}
