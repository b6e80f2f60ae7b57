/*
 * Shows the dosing plan rows from maps keyed "time" and "volume"; the whole row layout is a
 * child-click target, so taps go to the item-child-click listener.
 */
package com.sysato.x1dosingpump.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sysato.x1dosingpump.R;

import java.util.List;
import java.util.Map;

public class PlanAdapter extends BaseQuickAdapter<Map<String, Object>, BaseViewHolder> {

    public PlanAdapter(int layoutResId, @Nullable List<Map<String, Object>> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Map<String, Object> map) {
        // The cast requires "time" to hold a String or be absent; any other type throws
        // ClassCastException.
        helper.setText(R.id.start_time_txt,(String) map.get("time"));
        // Concatenation accepts any type for "volume"; a missing value shows as the text "null".
        helper.setText(R.id.titration_value_txt, map.get("volume")+"");
        helper.addOnClickListener(R.id.layout);
    }
}
