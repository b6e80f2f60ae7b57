/*
 * Builds a quick dosing plan from five settings: a start hour, an end hour, a dose count, a total
 * volume in ml and a delay in minutes. Click opens a wheel picker or an input dialog for each
 * setting, and each confirm writes the shared fields and refreshes the per-dose volume shown on
 * screen. GetTimeDifference must run before the count picker opens, so that numlist holds the
 * counts that evenly split the hour span. verfy gates both preview and save. setPlanList then
 * expands the fields into one row per dose for the adapter, and save returns the raw settings to
 * the caller as result extras before finishing.
 */
package com.sysato.x1dosingpump.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.sysato.x1dosingpump.R;
import com.sysato.x1dosingpump.adapter.PreviewPlanAdapter;
import com.sysato.x1dosingpump.utils.AppUtil;
import com.sysato.x1dosingpump.view.MyLinearLayout;
import com.sysato.x1dosingpump.view.RxDialogEditSureCancel;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen state lives in the fields below and is not read back from the views, except in
 * GetTimeDifference, which parses the displayed start and end texts.
 */
public class QuickPlanActivity extends BaseActivity {

    @BindView(R.id.plan_layout)
    LinearLayout planLayout;

    @BindView(R.id.plan_num_txt)
    TextView plannumTxt;

    @BindView(R.id.start_layout)
    LinearLayout startLayout;

    @BindView(R.id.start_time_txt)
    TextView startTxt;

    @BindView(R.id.end_layout)
    LinearLayout endLayout;

    @BindView(R.id.end_time_txt)
    TextView endTxt;

    @BindView(R.id.titration_times_layout)
    LinearLayout titrationTimeLayout;

    @BindView(R.id.titration_times_txt)
    TextView titrationTimeTxt;

    @BindView(R.id.total_titration_layout)
    LinearLayout totalTtitrationLayout;

    @BindView(R.id.total_titration_txt)
    TextView totalTitrationTxt;

    @BindView(R.id.single_titration_calculation_txt)
    TextView singleCalResultTxt;

    @BindView(R.id.anti_chemical_time_layout)
    LinearLayout antiTimeLayout;

    @BindView(R.id.anti_chemical_time_txt)
    TextView antiChemTimeTxt;

    /**
     * Bound to plan_set; this toolbar text saves the plan and returns it to the caller.
     */
    @BindView(R.id.plan_set)
    TextView saveTxt;

    /**
     * Bound to add_device but used as the preview toggle; its background switches between the
     * selected and unselected icons together with isPreview.
     */
    @BindView(R.id.add_device)
    ImageView previewImg;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    Context mContext;
    PreviewPlanAdapter mAdapter;

    /**
     * One-decimal format used for every displayed per-dose volume, so 10 ml over 3 doses shows as
     * 3.3ml.
     */
    DecimalFormat decimalFormat = new DecimalFormat("0.0");
    DecimalFormat decimalFormat2 = new DecimalFormat("0.00");

    /**
     * True while the generated dose list is shown; each add_device click flips it.
     */
    boolean isPreview;

    /**
     * Number of doses in the window. It stays at least 1: it starts at 1, a new start resets it to
     * 1, and picked values come from a divisor list, so the divisions by it never see zero.
     */
    int titrationTimes;
    /**
     * Delay in minutes added to each dose's start time.
     */
    int antitime;
    /**
     * titrationTotal divided by titrationTimes, in ml, recomputed whenever either of them changes.
     */
    double singleTimes;
    double titrationTotal;

    /**
     * "HH:mm" strings; the start always ends in ":00" and the end in ":59", from the defaults and
     * the picker choices.
     */
    String starttime;
    String endtime;

    /**
     * Window bounds in minutes since midnight: 08:00 gives 480 and 19:59 gives 1199. endT starts
     * at 1440 for the default full day.
     */
    int startT;
    int endT;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_quick_plan_activity);
        mContext = this;
        ButterKnife.bind(this);
        initMainToolBar(getString(R.string.qucik_plan));
        previewImg.setBackgroundResource(R.mipmap.preview_unselect);
        saveTxt.setText(getString(R.string.save));
        previewImg.setVisibility(View.VISIBLE);
        saveTxt.setVisibility(View.VISIBLE);
        initView();
    }

    /**
     * Sets the defaults for a full day with one 10 ml dose and a 5 minute delay; the volumes are
     * doubles, so the texts read "10.0ml".
     */
    private void initView() {
        starttime = "00:00";
        endtime = "23:59";
        startT = 0;
        endT = 24 * 60;
        antitime = 5;
        titrationTimes = 1;
        titrationTotal = 10f;
        singleTimes = 10f;
        titrationTimeTxt.setText(titrationTimes + getString(R.string.times));
        totalTitrationTxt.setText(titrationTotal + "ml");
        antiChemTimeTxt.setText(antitime + "min");
        singleCalResultTxt.setText(singleTimes + "ml");
        mAdapter = new PreviewPlanAdapter(R.layout.view_preview_plan_adapter, null);
        // Layout manager with vertical scrolling turned off; together with nested scrolling
        // disabled below, the dose list does not scroll on its own.
        MyLinearLayout myLinearLayout = new MyLinearLayout(mContext, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView.setLayoutManager(myLinearLayout);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(mAdapter);

    }

    /**
     * Rows for the preview adapter, each holding "starttime" and "Liquid_addition"; setPlanList
     * clears and refills this same list in place.
     */
    List<Map<String, Object>> planList = new ArrayList<>();

    /**
     * Dose counts offered by the count picker, stored as Integers. GetTimeDifference fills it, and
     * the list keeps its old contents when that method returns early or throws.
     */
    ArrayList numlist = new ArrayList<>();

    /**
     * One handler for every tappable row and both toolbar actions. Each case either opens a picker
     * or dialog whose confirm callback writes the fields, or validates and acts at once.
     */
    @OnClick({R.id.start_layout, R.id.end_layout, R.id.titration_times_layout, R.id.total_titration_layout,
            R.id.anti_chemical_time_layout, R.id.plan_set, R.id.add_device})
    public void Click(View v) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        switch (v.getId()) {
            case R.id.start_layout:
                // Start choices are whole hours, "00:00" through "23:00".
                final List list = new ArrayList<>();
                //时间选择器

                for (int i = 0; i < 24; i++) {
                    if (i < 10) {
                        list.add("0" + i + ":00");
                    } else {
                        list.add(i + ":00");
                    }
                }

                // Held in a field, not a local, because the button listeners built inside this
                // same expression refer to the picker; by the time a button is tapped, the field
                // has been assigned.
                pvOptions1 = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3, View v) {
                        String s = (String) list.get(options1);

                        String hour = s.split(":")[0];
                        String min = s.split(":")[1];
                        // Compares hours only, so a start in the same hour as the end is allowed,
                        // for example 05:00 to 05:59.
                        if (Integer.parseInt(hour) > Integer.parseInt(endtime.split(":")[0])) {
                            //当开始时间大于结束时间
                            showToast(mContext, getString(R.string.starttime_lessthan_endtime));
                            return;
                        }
                        starttime = hour + ":" + min;
                        // Minutes are always 00 here, so startT is simply the hour times 60.
                        startT = Integer.parseInt(hour) * 60 + Integer.parseInt(min);
                        startTxt.setText(starttime);

                        //开始时间重新选择了，那么滴定次数设置为1，百分比计算的结果也就是滴定总量了
                        titrationTimes = 1;
                        titrationTimeTxt.setText("1" + getString(R.string.times));
                        singleTimes = titrationTotal;
                        singleCalResultTxt.setText(titrationTotal + "ml");

                    }
                }).setLayoutRes(R.layout.pickerview_options, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        // Replaces the picker's own buttons. Confirm calls returnData, which
                        // passes the selection to onOptionsSelect above, then dismisses; cancel
                        // only dismisses, so no field changes.
                        Button cancel = v.findViewById(R.id.btnCancel);
                        cancel.setAllCaps(false);
                        cancel.setText(getString(R.string.cancel));
                        Button sure = v.findViewById(R.id.btnSubmit);
                        sure.setAllCaps(false);
                        sure.setText(getString(R.string.sure));
                        View view = v.findViewById(R.id.rv_topbar);
                        view.setBackgroundColor(getResources().getColor(R.color.white));
                        sure.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pvOptions1.returnData();
                                pvOptions1.dismiss();
                            }


                        });

                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pvOptions1.dismiss();
                            }
                        });

                    }
                }).setContentTextSize(23)
                        .setSubCalSize(17)
                        .setOutSideCancelable(true)
                        .setSubmitColor(Color.parseColor("#00aeff"))
                        .setCancelColor(Color.parseColor("#00aeff"))
                        .setTitleBgColor(Color.WHITE)
                        .setTextColorCenter(Color.parseColor("#333333"))
                        .build();
                pvOptions1.setPicker(list);//添加数据
                pvOptions1.show();
                break;
            case R.id.end_layout:
                List list2 = new ArrayList<>();
                //时间选择器

                for (int i = 0; i < 24; i++) {
                    if (i < 10) {
                        // End choices are the last minute of each hour, "00:59" through "23:59",
                        // so a window always covers whole hours.
                        list2.add("0" + i + ":59");
                    } else {
                        list2.add(i + ":59");
                    }
                }
                pvOptions2 = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3, View v) {
                        String s = (String) list2.get(options1);
                        String hour = s.split(":")[0];
                        String min = s.split(":")[1];
                        // Same hour-only check as for the start. A new end keeps the dose count,
                        // unlike a new start, so verfy must recheck that the count still divides
                        // the span.
                        if (Integer.parseInt(starttime.split(":")[0]) > Integer.parseInt(s.split(":")[0])) {
                            //当开始时间大于结束时间
                            showToast(mContext, getString(R.string.starttime_lessthan_endtime));
                            return;
                        }
                        endtime = s;
                        endTxt.setText(s);
                        // For example 19:59 gives 19 * 60 + 59 = 1199.
                        endT = Integer.parseInt(hour) * 60 + Integer.parseInt(min);
                    }
                }).setLayoutRes(R.layout.pickerview_options, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        Button cancel = v.findViewById(R.id.btnCancel);
                        cancel.setAllCaps(false);
                        cancel.setText(getString(R.string.cancel));
                        Button sure = v.findViewById(R.id.btnSubmit);
                        sure.setAllCaps(false);
                        sure.setText(getString(R.string.sure));
                        View view = v.findViewById(R.id.rv_topbar);
                        view.setBackgroundColor(getResources().getColor(R.color.white));
                        sure.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pvOptions2.returnData();
                                pvOptions2.dismiss();
                            }
                        });
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pvOptions2.dismiss();
                            }
                        });
                    }
                }).setContentTextSize(23)
                        .setSubCalSize(17)
                        .setOutSideCancelable(true)
                        .setSubmitColor(Color.parseColor("#00aeff"))
                        .setCancelColor(Color.parseColor("#00aeff"))
                        .setTitleBgColor(Color.WHITE)
                        .setTextColorCenter(Color.parseColor("#333333"))
                        .build();
                pvOptions2.setPicker(list2);//添加数据
                pvOptions2.show();
                break;
            case R.id.titration_times_layout:

                if (Integer.parseInt(starttime.split(":")[0]) > Integer.parseInt(endtime.split(":")[0])) {
                    //当开始时间大于结束时间
                    showToast(mContext, getString(R.string.starttime_lessthan_endtime));
                    return;
                }

                // Refreshes numlist from the displayed start and end texts. On a parse error the
                // trace is printed and the picker still opens with whatever numlist held before.
                try {
                    GetTimeDifference(startTxt.getText().toString(),
                            endTxt.getText().toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                final List mList = new ArrayList<>();
                //次数选择器

                for (int i = 0; i < numlist.size(); i++) {
                    mList.add(numlist.get(i) + "");
                }

                pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3, View v) {
                        //返回的分别是三个级别的选中位置
                        titrationTimeTxt.setText(mList.get(options1) + getString(R.string.times));
                        titrationTimes = Integer.parseInt((String) mList.get(options1));
                        // Per-dose volume: 10 ml at 3 doses is 3.333..., shown as "3.3ml".
                        singleTimes = titrationTotal / titrationTimes;
                        singleCalResultTxt.setText(decimalFormat.format(titrationTotal / titrationTimes) + "ml");
                    }
                }).setLayoutRes(R.layout.pickerview_options, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        Button cancel = v.findViewById(R.id.btnCancel);
                        cancel.setAllCaps(false);
                        cancel.setText(getString(R.string.cancel));
                        Button sure = v.findViewById(R.id.btnSubmit);
                        sure.setAllCaps(false);
                        sure.setText(getString(R.string.sure));
                        View view = v.findViewById(R.id.rv_topbar);
                        view.setBackgroundColor(getResources().getColor(R.color.white));
                        sure.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pvOptions.returnData();
                                pvOptions.dismiss();
                            }


                        });

                        cancel.setOnClickListener(new View.OnClickListener() {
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
                        .setTextColorCenter(Color.parseColor("#333333"))
                        .build();
                pvOptions.setPicker(mList);//添加数据
                pvOptions.show();
                break;
            case R.id.total_titration_layout:

                final RxDialogEditSureCancel rxDialogEditSureCancel = new RxDialogEditSureCancel(mContext, 3);
                rxDialogEditSureCancel.setTitle(getString(R.string.set_titration_total));
                rxDialogEditSureCancel.getSureView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String value = rxDialogEditSureCancel.getEditText().getText().toString();
                        // A lone "." cannot be parsed as a number, so it is rejected together with
                        // the empty case before parseDouble runs.
                        if (TextUtils.isEmpty(value) || value.equals(".")) {
                            showToast(mContext, getString(R.string.value_is_num));
                            return;
                        }
                        //判断值是否为0
                        if (Double.parseDouble(value) == 0) {
                            showToast(mContext, getString(R.string.value_is_zero_));
                            return;
                        }
                        // Totals must satisfy 0 < total <= 6500 ml. The entered text, not the
                        // parsed number, is what gets displayed.
                        if (Double.parseDouble(value) > 6500) {
                            showToast(mContext, getString(R.string.value_is_large_then_6500));
                            return;
                        }

                        titrationTotal = Double.parseDouble(value);
                        totalTitrationTxt.setText(value + "ml");
                        singleTimes = titrationTotal / titrationTimes;
                        singleCalResultTxt.setText(decimalFormat.format(titrationTotal / titrationTimes) + "ml");
                        rxDialogEditSureCancel.dismiss();
                    }
                });
                rxDialogEditSureCancel.getCancelView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rxDialogEditSureCancel.dismiss();
                    }
                });
                rxDialogEditSureCancel.show();
                break;
            case R.id.anti_chemical_time_layout:
                final RxDialogEditSureCancel rxDialogEditSureCancel2 = new RxDialogEditSureCancel(mContext, 2);
                rxDialogEditSureCancel2.setTitle(getString(R.string.set_anti_chemical_time));
                rxDialogEditSureCancel2.getCancelView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rxDialogEditSureCancel2.dismiss();
                    }
                });
                rxDialogEditSureCancel2.getSureView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String value = rxDialogEditSureCancel2.getEditText().getText().toString();
                        if (TextUtils.isEmpty(value)) {
                            showToast(mContext, getString(R.string.value_is_num));
                            return;
                        }
                        // The delay may not exceed the minutes per dose, capped at 55. With the
                        // default 0 to 1440 and one dose the per-dose value is 1440, so the limit
                        // becomes 55. A value equal to the limit passes here, while verfy later
                        // requires the delay to be strictly below the uncapped per-dose minutes.
                        int tempTime = (endT - startT) / titrationTimes;
                        if (tempTime > 55) {
                            tempTime = 55;
                        }
                        if (Integer.parseInt(value) > tempTime) {
                            showToast(mContext, getString(R.string.value_is_large_then_) + tempTime);
                            return;
                        }
                        antiChemTimeTxt.setText(value + "min");
                        antitime = Integer.parseInt(value);
                        rxDialogEditSureCancel2.dismiss();
                    }
                });
                rxDialogEditSureCancel2.show();

                break;
            case R.id.plan_set:

                // On save the list is built and the settings go back to the caller: times as
                // "HH:mm" strings, count and delay as ints, total as a double.
                if (verfy()) {
                    setPlanList();
                    Intent intent = new Intent();
                    intent.putExtra("starttime", starttime);
                    intent.putExtra("endtime", endtime);
                    intent.putExtra("Titration_times", titrationTimes);
                    intent.putExtra("Titration_total", titrationTotal);
                    intent.putExtra("anti_chemical_time", antitime);
                    setResult(RESULT_OK, intent);
                    finish();
                }

                break;
            case R.id.add_device:
                // The first tap validates and shows the list, and a failed check leaves preview
                // off. The second tap only hides the list and leaves planList as it was.
                if (!isPreview) {
                    if (verfy()) {
                        previewImg.setBackgroundResource(R.mipmap.preview_select);
                        setPlanList();
                        isPreview = true;
                    }
                } else {
                    previewImg.setBackgroundResource(R.mipmap.preview_unselect);
                    isPreview = false;
                    planLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Expands the settings into one row per dose. cycleTime is the span in whole hours divided by
     * the count: 08:00 to 19:59 gives 20 - 8 = 12 hours, so 3 doses give 4. Dose i starts at
     * startT + antitime + i * cycleTime * 60 minutes, which is 485, 725 and 965 for a 5 minute
     * delay. These minutes are converted to milliseconds for AppUtil.ms2HMS. The integer division
     * relies on verfy having checked that the count divides the span.
     */
    private void setPlanList() {
        planList.clear();

        int cycleTime = ((Integer.parseInt(endtime.split(":")[0]) + 1) - Integer.parseInt(starttime.split(":")[0])) / titrationTimes; //周期（小时为单位）
        // Splits the total in tenths of a ml, and the first flag doses each get one extra tenth.
        // For 10 ml at 3 doses, 100 % 3 = 1 and 100 / 3 truncates to 33, so the rows read 3.4, 3.3
        // and 3.3, which sum to 10.0. Digits past the total's first decimal are dropped by the int
        // casts.
        int flag = (int) (titrationTotal * 10 % titrationTimes);
        for (int i = 0; i < titrationTimes; i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("starttime", AppUtil.ms2HMS((startT + antitime + cycleTime * 60 * i) * 60 * 1000));
            if (i < flag) {
                map.put("Liquid_addition", decimalFormat.format((int) (titrationTotal * 10 / titrationTimes) / 10f + 0.1) + "ml");
            } else {
                map.put("Liquid_addition", decimalFormat.format((int) (titrationTotal * 10 / titrationTimes) / 10f) + "ml");
            }
            planList.add(map);
        }
        // Shows the list block and the row count padded with spaces, for example " 3 ".
        if (planList.size() > 0) {
            planLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            plannumTxt.setText(" " + planList.size() + " ");
        } else {
            planLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        }
        mAdapter.setNewData(planList);

    }

    /**
     * Runs three checks in order, and the first failure shows its message and returns false. It
     * rejects a start hour after the end hour, then an hour span the count does not divide (12
     * hours with 5 doses fails), then a delay not strictly below the minutes per dose. On success
     * it refreshes the per-dose volume text.
     */
    private boolean verfy() {
        if (Integer.parseInt(starttime.split(":")[0]) > Integer.parseInt(endtime.split(":")[0])) {
            //当开始时间大于结束时间
            showToast(mContext, getString(R.string.starttime_lessthan_endtime));
            return false;
        }

        if (((Integer.parseInt(endtime.split(":")[0]) + 1) - Integer.parseInt(starttime.split(":")[0])) % titrationTimes != 0) {
            //开始时间到结束时间的总时间（小时为单位）是否被滴定次数整除
            showToast(mContext, getString(R.string.please_suitable_titration_time));
            return false;
        }

        // For example 480 to 1199 with 3 doses gives 719 / 3 = 239 minutes, so a delay of 239 or
        // more fails.
        int tempTime = (endT - startT) / titrationTimes;


        if (antitime >= tempTime) {
            showToast(mContext, getString(R.string.antitime_is_large_then_) + tempTime);
            return false;
        }
        singleTimes = titrationTotal / titrationTimes;
        singleCalResultTxt.setText(decimalFormat.format(titrationTotal / titrationTimes) + "ml");
        return true;
    }


    //获取时间差，把小时数中小于13的因数放进numlist中去
    public void GetTimeDifference(String s1, String s2) throws ParseException {

        // Both texts are padded to "HH:mm:ss": a start "08:00" becomes "08:00:00" and an end
        // "19:59" becomes "19:59:59". Both parse onto the same day, so their difference is under
        // one day.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");

        String t1 = s1;
        String t2 = s2;
        if (s1.split(":").length < 3) {
            t1 = s1 + ":00";
        }

        if (s2.split(":").length < 3) {
            t2 = s2 + ":59";
        }

        Date start = simpleDateFormat.parse(t1);

        Date end = simpleDateFormat.parse(t2);

        // Equal or reversed times only show a message and return, leaving numlist unchanged.
        if (start.getTime() > end.getTime()) {
            showToast(mContext, getString(R.string.starttime_lessthan_endtime));
            return;
        }

        if (start.getTime() == end.getTime()) {
            showToast(mContext, getString(R.string.starttime_equal_endtime));
            return;
        }
        long diff = end.getTime() - start.getTime();//这样得到的差值是毫秒级别
        long days = diff / (1000 * 60 * 60 * 24);
        long hours = (diff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
        long minutes = (diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)) / (1000 * 60);
        long second = (diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60) - minutes * (1000 * 60)) / 1000;


        // Rounds up the trailing 59 minutes. 08:00:00 to 19:59:59 is 11 h 59 min 59 s, counted
        // here as 12 hours, which matches the span verfy computes from the hours.
        if (minutes == 59) {
            hours++;
        }
        numlist.clear();

        //找到因素放到集合中去
        int i = 1 ;
        // Keeps divisors of the hour count that are below 13. 12 hours gives 1, 2, 3, 4, 6 and 12;
        // a full day of 24 hours gives 1, 2, 3, 4, 6, 8 and 12.
        while (i <= hours) {
            if (hours % i == 0 && i < 13) {
                numlist.add(i);
            }
            i++;
        }


    }


    /**
     * The count, start and end pickers, kept as fields so each one's custom button listeners can
     * reach it; each is rebuilt every time its row is tapped.
     */
    private OptionsPickerView pvOptions, pvOptions1, pvOptions2;
}
