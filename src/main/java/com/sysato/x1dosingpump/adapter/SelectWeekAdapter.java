/*
 * Shows the seven weekdays as rows, each with a checkmark that is visible when the Boolean at that
 * position is true; the row layout is registered as a child-click target so the caller can toggle
 * entries.
 */
package com.sysato.x1dosingpump.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sysato.x1dosingpump.R;
import com.sysato.x1dosingpump.application.MyApplication;

import java.util.List;

public class SelectWeekAdapter extends BaseQuickAdapter<Boolean, BaseViewHolder> {
    /**
     * The labels are resolved when the adapter is constructed, through the static application
     * context, so MyApplication.onCreate must already have run.
     */
    String[] strings = {MyApplication.getContext().getString(R.string.weekday1),
            MyApplication.getContext().getString(R.string.weekday2),
            MyApplication.getContext().getString(R.string.weekday3),
            MyApplication.getContext().getString(R.string.weekday4),
            MyApplication.getContext().getString(R.string.weekday5),
            MyApplication.getContext().getString(R.string.weekday6),
            MyApplication.getContext().getString(R.string.weekday7)};
    public SelectWeekAdapter(int layoutResId, @Nullable List<Boolean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Boolean b) {
        // The adapter position picks the label, so position 0 shows weekday1; a data list longer
        // than seven entries throws ArrayIndexOutOfBoundsException.
        helper.setText(R.id.week_name, strings[helper.getAdapterPosition()]);
        // Unboxing means a null entry throws NullPointerException.
        if(b){
            helper.setVisible(R.id.check_img,true);
        }else{
            helper.setVisible(R.id.check_img,false);
        }
        helper.addOnClickListener(R.id.layout);

    }
}
