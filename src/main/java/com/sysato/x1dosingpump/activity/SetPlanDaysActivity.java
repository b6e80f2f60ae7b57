/*
 * Lets the user pick a repeat interval of 1 to 31 days on a wheel picker and returns it to the
 * caller. onCreate builds the picker labels. Choosing one updates the shown text and days. Save
 * returns days as the int extra "select_days" with RESULT_OK. If the user saves without choosing,
 * 1 is returned.
 */
package com.sysato.x1dosingpump.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.sysato.x1dosingpump.R;

import java.util.ArrayList;
import java.util.List;

public class SetPlanDaysActivity extends BaseActivity {

    @BindView(R.id.plan_set)
    TextView saveTxt;
    @BindView(R.id.set_days_txt)
    TextView setDaysTxt;
    @BindView(R.id.set_days_layout)
    LinearLayout setDaysLayout;

    private OptionsPickerView pvOptions;
    /**
     * Ranges from 1 to 31, always the chosen picker index plus one.
     */
    int days = 1;
    List<String> mList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_plan_days_activity);
        ButterKnife.bind(this);
        initMainToolBar(getString(R.string.set_days));
        saveTxt.setText(getString(R.string.save));
        saveTxt.setVisibility(View.VISIBLE);

        mList.clear();
        // Builds 31 labels where index i reads as day i + 1, so index 6 is labelled with 7.
        for (int i = 0; i < 31; i++) {
            mList.add(getString(R.string.each) + "  " + (i + 1) + "  " + getString(R.string.day));
        }
    }

    @OnClick({R.id.plan_set, R.id.set_days_layout})
    public void Click(View view) {
        switch (view.getId()) {
            case R.id.plan_set:
                // Returns whatever days currently holds, which is the default 1 if nothing was
                // picked.
                Intent intent = new Intent();
                intent.putExtra("select_days", days);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.set_days_layout:
                // A new picker is built on each tap. The wheel starts again from its default
                // position rather than the last choice.
                pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int options3, View v) {
                        setDaysTxt.setText(mList.get(options1));
                        // options1 is zero-based, so the first row gives 1 day and the last gives
                        // 31.
                        days = options1 + 1;
                    }
                }).setLayoutRes(R.layout.pickerview_options, new CustomListener() {

                    @Override
                    public void customLayout(View v) {
                        final Button cancelBtn = v.findViewById(R.id.btnCancel);
                        cancelBtn.setAllCaps(false);
                        cancelBtn.setText(getString(R.string.cancel));
                        final Button ensureBtn = v.findViewById(R.id.btnSubmit);
                        ensureBtn.setAllCaps(false);
                        ensureBtn.setText(getString(R.string.sure));
                        v.findViewById(R.id.rv_topbar).setBackgroundColor(getResources().getColor(R.color.white));
                        ensureBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The custom layout replaces the picker's own buttons. returnData
                                // is what passes the current wheel position to onOptionsSelect
                                // before the dialog closes.
                                pvOptions.returnData();
                                pvOptions.dismiss();
                            }
                        });
                        cancelBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pvOptions.dismiss();
                            }
                        });
                    }
                }).setContentTextSize(23)
                        .setSubCalSize(17)
                        .setOutSideCancelable(true)
                        .setSubmitColor(Color.parseColor("#00aeff"))
                        .setCancelColor(Color.parseColor("#00aeff"))
                        .setTitleBgColor(Color.WHITE)
                        .setTextColorCenter(Color.parseColor("#333333"))//设置选中项文字颜色
                        .build();
                // Only one column is supplied, so options2 and options3 in the listener carry no
                // meaning here.
                pvOptions.setPicker(mList);
                pvOptions.show();
                break;
        }
    }
}
