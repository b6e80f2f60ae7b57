/*
 * Shows a read-only preview of plan entries from maps keyed "starttime" and "Liquid_addition",
 * with no click targets registered.
 */
package com.sysato.x1dosingpump.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sysato.x1dosingpump.R;

import java.util.List;
import java.util.Map;

public class PreviewPlanAdapter extends BaseQuickAdapter<Map<String, Object>, BaseViewHolder> {

    public PreviewPlanAdapter(int layoutResId, @Nullable List<Map<String, Object>> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Map<String, Object> map) {
        // Both values are cast to String, so a number stored under either key throws
        // ClassCastException.
        helper.setText(R.id.start_time_txt,(String) map.get("starttime"));
        helper.setText(R.id.add_liquid_value_txt,(String) map.get("Liquid_addition"));
    }
}
