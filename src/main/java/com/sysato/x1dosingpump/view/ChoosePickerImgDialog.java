/*
 * Shows a list of text options as a dialog and reports which option the user taps; each option can
 * carry an icon, and a header can be shown above the list. The constructors that take an Activity
 * or a Fragment store the title flag and the options, inflate the dialog body, then call the
 * matching initView. initView builds one row per option, each followed by a thin divider. Each row
 * holds its index as a tag, so MyclickListener can pass that index to the listener set through
 * setClick, or call cancel when the cancel text is tapped. Rows and dividers alternate, so option
 * i sits at child 2*i of the content layout, and setColor relies on that.
 */
package com.sysato.x1dosingpump.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sysato.x1dosingpump.R;
import com.sysato.x1dosingpump.utils.AppUtil;

public class ChoosePickerImgDialog extends RxDialog {
    private LinearLayout headLayout;
    private TextView titleTxt;
    private LinearLayout contentLayout;
    private String[] contents;
    private boolean showTitle;
    private View dialog_view = null;
    int []  colors;
    /**
     * Icon resource ids, matched to contents by position: when non-null, the array needs at least
     * as many entries as contents, because row i reads imgIds[i].
     */
    int []  imgIds;
    private TextView cancelTxt;
    private OnClickListener mListener;
    /**
     * The cancel text and every option row share this handler. The cancel view is recognised by
     * its id; any other view must carry an Integer tag, which initView sets to the row index.
     * mListener must be set through setClick before the user taps, because it is called directly.
     */
    public View.OnClickListener MyclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.tv_cancel) {
                mListener.cancel();
            }else {
                mListener.sure((Integer) view.getTag());
            }
        }
    };


    /**
     * Reports how the dialog ended: sure receives the zero-based index of the tapped option, and
     * cancel runs when the cancel text is tapped.
     */
    public interface OnClickListener{
        void sure(int position);
        void cancel();
    }
    /**
     * These four constructors only pass their arguments to RxDialog and build no views.
     * headLayout, titleTxt, contentLayout and cancelTxt therefore stay null, and setTitle does
     * nothing.
     */
    public ChoosePickerImgDialog(Context context) {
        super(context);
    }

    public ChoosePickerImgDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public ChoosePickerImgDialog(Context context, float dimAmount, int layoutId) {
        super(context, dimAmount, layoutId);
    }

    public ChoosePickerImgDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
    //activity外
    public ChoosePickerImgDialog(Activity context, boolean showTitle, String[] contents) {
        // This Activity variant leaves imgIds null, so every row hides its icon.
        super(context);
        this.showTitle = showTitle;
        this.contents = contents;
        // initView looks up its views in dialog_view and later sets it as the content view, so
        // dialog_view has to be inflated before initView runs.
        dialog_view = LayoutInflater.from(context).inflate(R.layout.choose_item_img_layout,null);
        initView(context);
    }
    public ChoosePickerImgDialog(Activity context, boolean showTitle, String[] contents,int []  imgIds) {
        super(context);
        this.showTitle = showTitle;
        this.contents = contents;
        dialog_view = LayoutInflater.from(context).inflate(R.layout.choose_item_img_layout,null);
        // imgIds is assigned before initView, so the rows built there show the icons.
        this.imgIds= imgIds;
        initView(context);
    }
    //fragment内
    public ChoosePickerImgDialog(Fragment context, boolean showTitle, String[] contents) {
        // The fragment's context is used for the dialog and for inflating its body. initView then
        // reads the fragment's activity for each row, so the fragment should be attached when this
        // constructor runs.
        super(context.getContext());
        this.showTitle = showTitle;
        this.contents = contents;
        dialog_view = LayoutInflater.from(context.getContext()).inflate(R.layout.choose_item_img_layout,null);
        initView(context);
    }

    @SuppressLint("ResourceAsColor")
    private void initView(Fragment context) {
        setCanceledOnTouchOutside(true);
        headLayout = dialog_view.findViewById(R.id.head_layout);
        titleTxt = dialog_view.findViewById(R.id.pick_title);
        contentLayout = dialog_view.findViewById(R.id.content_layout);
        cancelTxt = dialog_view.findViewById(R.id.tv_cancel);
        // showTitle only shows or hides the header layout; the title text itself comes later
        // through setTitle.
        if (showTitle) {
            headLayout.setVisibility(View.VISIBLE);
        } else {
            headLayout.setVisibility(View.GONE);
        }
        cancelTxt.setOnClickListener(MyclickListener);
        if (contents != null) {
            // Clears whatever the layout already holds, so the first row lands at child 0 and the
            // option-to-child mapping in setColor stays correct.
            contentLayout.removeAllViews();
            for (int i = 0; i < contents.length; i++) {
                View  view = LayoutInflater.from(context.getActivity()).inflate(R.layout.choose_item_layout,null);
                LinearLayout layout = view.findViewById(R.id.layout);
                ImageView imageView = view.findViewById(R.id.img_icon);
                TextView text = view.findViewById(R.id.content_txt);
                if (imgIds != null) {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setBackgroundResource(imgIds[i]);
                }else {
                    imageView.setVisibility(View.GONE);
                }
                Log.i("Rock","TestGe");
                text.setText(contents[i]);
                // The tag is this option's index in contents; MyclickListener unboxes it into the
                // value passed to sure.
                layout.setTag(i);
                layout.setOnClickListener(MyclickListener);

                // divider line below each item
                View view1 = new View(context.getActivity());
                view1.setPadding(0,1,0,0);
                // The divider fills the width; its height and its left and right margins come from
                // AppUtil.dp2px with 1.0 and 3.0, and it is drawn in a fixed light grey.
                LinearLayout.LayoutParams  view_line = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        AppUtil.dp2px(context.getActivity(),1.0F));
                view_line.setMargins(AppUtil.dp2px(context.getActivity(),3.0F),0,
                        AppUtil.dp2px(context.getActivity(),3.0F),0);
                view1.setLayoutParams(view_line);
                view1.setBackgroundColor(Color.parseColor("#e0e0e3"));
                // The row is added before its divider, so n options leave the layout with 2n
                // children.
                contentLayout.addView(layout);
                contentLayout.addView(view1);
            }
        }
        setContentView(dialog_view);
        // Requests bottom placement through the layout params inherited from RxDialog.
        mLayoutParams.gravity = Gravity.BOTTOM;

    }
    /**
     * id is an option index and maps to child id*2; for example, option 2 is child 4. An index
     * past the last option is ignored, because its doubled value is not below the child count.
     */
    public void setColor(int id, int color) {
        if (id * 2 < contentLayout.getChildCount()) {
            TextView textView = contentLayout.getChildAt(id * 2).findViewById(R.id.content_txt);
            textView.setTextColor(color);
        }
    }


    @SuppressLint("ResourceAsColor")
    private void initView (Activity context) {
        setCanceledOnTouchOutside(true);
        headLayout = dialog_view.findViewById(R.id.head_layout);
        titleTxt = dialog_view.findViewById(R.id.pick_title);
        contentLayout = dialog_view.findViewById(R.id.content_layout);
        cancelTxt = dialog_view.findViewById(R.id.tv_cancel);
        if (showTitle) {
            headLayout.setVisibility(View.VISIBLE);
        } else {
            headLayout.setVisibility(View.GONE);
        }
        cancelTxt.setOnClickListener(MyclickListener);
        if (contents != null) {
            contentLayout.removeAllViews();
            for (int i = 0; i < contents.length; i++) {
                View  view = LayoutInflater.from(context).inflate(R.layout.choose_item_layout,null);
                // A row inflated without a parent loses its root's own layout attributes, so width
                // and height are set here to make the row fill the list width.
                view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                LinearLayout layout = view.findViewById(R.id.layout);
                ImageView imageView = view.findViewById(R.id.img_icon);
                TextView text = view.findViewById(R.id.content_txt);
                if (imgIds != null) {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setBackgroundResource(imgIds[i]);
                }else {
                    imageView.setVisibility(View.GONE);
                }
                Log.i("Rock","TestGe");
                text.setText(contents[i]);
                layout.setTag(i);
                layout.setOnClickListener(MyclickListener);

                // divider line below each item
                View view1 = new View(context);
                view1.setPadding(0,1,0,0);
                LinearLayout.LayoutParams  view_line = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        AppUtil.dp2px(context,1.0F));
                view_line.setMargins(AppUtil.dp2px(context,3.0F),0,
                        AppUtil.dp2px(context,3.0F),0);
                view1.setLayoutParams(view_line);
                view1.setBackgroundColor(Color.parseColor("#e0e0e3"));
                contentLayout.addView(view);
                contentLayout.addView(view1);
            }
        }
        setContentView(dialog_view);
        mLayoutParams.gravity = Gravity.BOTTOM;
        mLayoutParams.horizontalMargin = 0;

    }

    /**
     * Has an effect only after an Activity or Fragment constructor has looked up titleTxt, and the
     * text is visible only when showTitle was true.
     */
    public void setTitle(String title) {
        if (titleTxt != null) {
            titleTxt.setText(title);
        }
    }
    public void setClick(OnClickListener listener) {
        this.mListener = listener;
    }
}
