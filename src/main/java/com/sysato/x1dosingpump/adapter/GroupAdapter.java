/*
 * Shows one row per group-name string; the text view is registered as a child-click target, so
 * taps reach the BaseQuickAdapter item-child-click listener rather than the plain item-click
 * listener.
 */
package com.sysato.x1dosingpump.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sysato.x1dosingpump.R;

import java.util.List;

public class GroupAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public GroupAdapter(int layoutResId, @Nullable List<String> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.group_txt,item);
        helper.addOnClickListener(R.id.group_txt);
    }
}
