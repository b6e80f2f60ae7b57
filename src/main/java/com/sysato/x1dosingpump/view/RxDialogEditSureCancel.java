/*
 * Builds a dialog near the top of the screen with a logo, a title, an optional message, an input
 * field, and sure and cancel texts. Each constructor calls initView, which inflates the layout,
 * looks up the views and positions the window. Callers reach the views through the getters to
 * attach click handling and to read the input. num selects the input type, and with 3 the field
 * keeps at most one digit after the decimal point.
 */
package com.sysato.x1dosingpump.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.x1dosingpump.R;

public class RxDialogEditSureCancel extends RxDialog {
    private ImageView mIvLogo;
    private TextView mTvTitle;
    private TextView mTvSure;
    private TextView mTvCancel;
    private EditText editText;
    /**
     * Input mode read by initView: 1 for plain text, 2 for whole numbers, 3 for decimals with one
     * fractional digit. Any other value leaves the layout's input type unchanged, including the 0
     * that every constructor except the first leaves here.
     */
    private int num;
    private TextView mTvContent;

    public RxDialogEditSureCancel(Context context, int num) {
        super(context);
        // num must be assigned before initView, because initView reads it to choose the input
        // type.
        this.num=num;
        initView();
    }
    public void setContent(String content){
        // The message view becomes visible only here, so the visibility set in the layout applies
        // until setContent is called.
        mTvContent.setVisibility(View.VISIBLE);
        mTvContent.setText(content);
    }

    public RxDialogEditSureCancel(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView();
    }

    public RxDialogEditSureCancel(Context context) {
        super(context);
        initView();
    }

    public RxDialogEditSureCancel(Activity context) {
        super(context);
        initView();
    }

    public RxDialogEditSureCancel(Context context, float dimAmount, int layoutId) {
        super(context, dimAmount, layoutId);
        initView();
    }
    public ImageView getLogoView() {
        return mIvLogo;
    }

    public void setTitle(String title) {
        mTvTitle.setText(title);
    }
    public TextView getTitleView() {
        return mTvTitle;
    }


    public EditText getEditText() {
        return editText;
    }

    public TextView getSureView() {
        return mTvSure;
    }

    public void setSure(String text) {
        mTvSure.setText(text);
    }


    public TextView getCancelView() {
        return mTvCancel;
    }

    public void setCancel(String text) {
        mTvCancel.setText(text);
    }

    private void initView () {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_edittext_sure_false, null);
        mIvLogo = view.findViewById(R.id.iv_logo);
        mTvTitle = view.findViewById(R.id.tv_title);
        mTvSure = view.findViewById(R.id.tv_sure);
        mTvCancel = view.findViewById(R.id.tv_cancle);
        editText = view.findViewById(R.id.editText);
        mTvContent = view.findViewById(R.id.tv_content);
        // Lets the user select and copy the message text.
        mTvContent.setTextIsSelectable(true);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Top gravity with y=500 places the window 500 pixels below the top edge, centred
        // horizontally.
        window.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
        layoutParams.y=500;
        window.setAttributes(layoutParams);
        setContentView(view);
          switch (num){
              case 1:
                  editText.setInputType(InputType.TYPE_CLASS_TEXT);
                  break;
              case 2:
                  editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                  break;
              case 3:
                  editText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL| InputType.TYPE_CLASS_NUMBER);
                  // After every change this watcher trims the text so that at most one digit
                  // follows the dot.
                  editText.addTextChangedListener(new TextWatcher() {
                      @Override
                      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                      }

                      @Override
                      public void onTextChanged(CharSequence s, int start, int before, int count) {

                      }

                      @Override
                      public void afterTextChanged(Editable s) {
                          judgedecimal(s);
                      }
                  });
                  break;
          }
    }
    //EditText只能输入一位小数
    private void judgedecimal(Editable editable) {
        // Example: "3.45" has its dot at index 1 and two digits after it, so the character at
        // index 3 is removed, leaving "3.4". Each call removes one character, and the edit itself
        // triggers afterTextChanged again, so a longer tail is cut back one character at a time.
        String temp=editable.toString();
        // Text without a dot is left unchanged.
        if(temp.contains(".")){
            int posDot=temp.indexOf(".");
            if(temp.length()-posDot-1>1){
                editable.delete(posDot+2,posDot+3);
            }
        }
    }


}
