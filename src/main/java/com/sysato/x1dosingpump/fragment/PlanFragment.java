/*
 * Shows and edits a dosing pump's daily plans, container volume and dosing cycle. It talks to the
 * pump over BLE through the cached register arrays `valueHold` and `valueCoil` of the
 * `ModbusCommand` instance. Plan volumes live in `valueHold[25..36]` in tenths and plan times in
 * `valueHold[37..48]` as hour<<8|minute; registers 9, 10, 12, 13 and 21..23 hold capacity,
 * remaining volume, cycle mode, weekday mask and cycle start date. Each edit path clears the
 * queue, changes the cache, queues Modbus-style command strings ending with a coil-2 write, and
 * sends them with `bleIndicateCallback`. The callback parses each reply into the cache, redraws,
 * and sends further queued bytes. While the fragment is visible, a 2-second timer polls the pump's
 * status through `mHandler`.
 */
package com.sysato.x1dosingpump.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.clj.fastble.callback.BleIndicateCallback;
import com.clj.fastble.exception.BleException;
import com.sysato.x1dosingpump.R;
import com.sysato.x1dosingpump.activity.AddPlanActivity;
import com.sysato.x1dosingpump.activity.QuickPlanActivity;
import com.sysato.x1dosingpump.activity.SetPlanDaysActivity;
import com.sysato.x1dosingpump.activity.SetWeekActivity;
import com.sysato.x1dosingpump.adapter.PlanAdapter;
import com.sysato.x1dosingpump.sockets.ModbusCommand;
import com.sysato.x1dosingpump.utils.AppUtil;
import com.sysato.x1dosingpump.utils.ReadWriteUilt;
import com.sysato.x1dosingpump.utils.SharePreferenceUtil;
import com.sysato.x1dosingpump.view.ChoosePickerImgDialog;
import com.sysato.x1dosingpump.view.DialogWaiting;
import com.sysato.x1dosingpump.view.RxDialogEditSureCancel;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlanFragment extends BaseFragment {
    @BindView(R.id.recyclerView)
    SwipeMenuRecyclerView recyclerView;
    /**
     * Adapter whose rows come from `mList`; `setPlan` hands it the rebuilt list after each redraw.
     */
    PlanAdapter mAdapter;
    @BindView(R.id.plan_num_txt)
    TextView planNumTxt;
    @BindView(R.id.liquid_framelayout)
    FrameLayout liquidLayout;
    @BindView(R.id.container_volume_txt)
    TextView containerVolumeTxt;
    @BindView(R.id.day_all_drip_value_txt)
    TextView dayAllVolumeTxt;
    @BindView(R.id.remain_volume_txt)
    TextView remainVolumeTxt;
    @BindView(R.id.remain_time_txt)
    TextView remainTimeTxt;
    @BindView(R.id.circle_txt)
    TextView circleTxt;
    @BindView(R.id.day_txt)
    TextView dayTxt;
    @BindView(R.id.circle_img)
    ImageView circleImg;
    @BindView(R.id.circle_nextday_txt)
    TextView circleNextDayTxt;
    @BindView(R.id.float_add_btn)
    ImageButton floatBtn;
    @BindView(R.id.head_line)
    View headLine;
    /**
     * `year`/`month`/`day` are the cycle start date from registers 21..23. `weekmode` comes from
     * register 12: 1..31 means a cycle of that many days, and larger values mean week mode.
     */
    int year, month, day, weekmode;
    int weekDay;
    /**
     * Whole-unit capacity and remaining volume, copied from registers 9 and 10.
     */
    int volumeRemain, containerVolume;
    /**
     * Sum of all twelve plan volumes, converted from tenths. It is the per-day divisor for the
     * remaining-days estimate.
     */
    double dayTotalVolume;
    PopupWindow popupWindow;
    /**
     * Slot index of the most recent single-plan write. The callback compares it against byte 3 of
     * function-6 replies. After a quick plan it holds the number of doses instead.
     */
    int setPlanPos;
    /**
     * Comma-joined weekday labels built by `setWeeks` from the mask in register 13.
     */
    String weeks;

    /**
     * One map per non-empty slot, with keys `volume` (Double), `hour`, `minute`, `position` (slot
     * index as a String) and `time` ("HH:mm"). It is sorted by time, so a list index is not a slot
     * index; handlers read the slot from `position`.
     */
    List<Map<String, Object>> mList = new ArrayList<>();

    SharePreferenceUtil spUtil = null;
    String snKey, MAC;
    //解析类 参数设定类
    ModbusCommand modbusCommand;
    /**
     * Last value returned by `ReadWriteUilt.saveData`: 1 closes the waiting dialog and 2 sends the
     * next queued bytes.
     */
    int type;
    //是否为新增计划
    boolean isAddPlan;
    /**
     * Set by `setUserVisibleHint`; while false, incoming BLE data is ignored.
     */
    boolean isVisible;

    View mView;

    DialogWaiting dialogWaiting;

    /**
     * One-decimal formatter. `initView` forces '.' as its separator, so the quick-plan path can
     * parse its output back with `Double.parseDouble`.
     */
    DecimalFormat decimalFormat = new DecimalFormat("0.0");

    // Creator.
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int position) {
            {
                // Builds a single red delete action, 75dp wide and full row height, on the right
                // side of every row.
                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity())
                        .setBackground(R.color.red)
                        .setWidth(AppUtil.dp2px(getActivity(), 75))
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                        .setText(getString(R.string.delete))
                        .setTextColor(Color.WHITE)
                        .setTextSize(16);
                swipeRightMenu.addMenuItem(deleteItem); // 在Item右侧添加一个菜单。
            }
        }
    };
    // 菜单项点击监听。
    SwipeMenuItemClickListener mMenuItemClickListener = new SwipeMenuItemClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge) {
            // Adapter position indexes the sorted `mList`, so the pump slot is looked up through
            // the row's `position` value.
            int position = menuBridge.getAdapterPosition();
            menuBridge.closeMenu();

            if (position < mList.size()) {
                Log.i("Rock", "mList.get(index).:" + position + "--" + mList.get(position).get("position"));
            }
            // Zeroes the cached time register (37+slot) and then the volume register (25+slot). A
            // zero volume is what `setPlan` and `getAvailblePos` treat as an empty slot.
            modbusCommand.valueHold[25 + Integer.parseInt((String) mList.get(position).get("position")) + 12] = 0;
            modbusCommand.valueHold[25 + Integer.parseInt((String) mList.get(position).get("position"))] = 0;
            setPlanPos = Integer.parseInt((String) mList.get(position).get("position"));
            modbusCommand.valueCoil[2] = 1; //删除计划标志
            // Command strings read "slave function register [count]" using Modbus function codes:
            // 0x06 writes one holding register, 0x05 writes a coil, 0x10 writes several registers
            // and 0x03 reads them.
            String cmd = String.format("%d %d %d", 1, 0x06, 25 + Integer.parseInt((String) mList.get(position).get("position")) + 12); //删除单个时间计划
            modbusCommand.addCommand(cmd);
            cmd = String.format("%d %d %d", 1, 0x06, 25 + Integer.parseInt((String) mList.get(position).get("position")));
            modbusCommand.addCommand(cmd);
            String cmd2 = String.format("%d %d %d", 1, 0x05, 2);
            modbusCommand.addCommand(cmd2);
            // The waiting dialog closes itself after 5000 ms if no reply of type 1 dismisses it
            // first.
            dialogWaiting.show();
            dialogWaiting.dissmissDialog(5000);
            // Serializes every queued command and sends it. The replies arrive in
            // `bleIndicateCallback`.
            write(ReadWriteUilt.getbytes(modbusCommand), bleIndicateCallback);
        }
    };

    BleIndicateCallback bleIndicateCallback = new BleIndicateCallback() {
        @Override
        public void onIndicateSuccess() {
        }

        @Override
        public void onIndicateFailure(BleException exception) {
        }

        @Override
        public void onCharacteristicChanged(byte[] data) {
            // Skips replies while hidden or after `onDestroy` has set `isDestory`, so views are
            // not touched at those times.
            if (!isVisible) return;
            if (isDestory) return;
            // Parses the reply into the cached arrays before the branches below read `valueHold`.
            type = ReadWriteUilt.saveData(data, modbusCommand);


            // Each branch matches slave 1, the function code in byte 1, and a byte-3 value
            // expected by one request path. The values are `setPlanPos`+26 for single-plan writes,
            // 46 after the quick-plan block, and 13 after cycle writes.
            if (data.length > 4 && data[0] == 1 && data[1] == 5 && data[3] == 3) {  //使能
            } else if (data.length > 4 && data[0] == 1 && data[1] == 6 && data[3] == setPlanPos + 26) {
                // A single plan write or delete was acknowledged, so the plan list and totals are
                // redrawn from the cache.
                initView();
            } else if (data.length > 4 && data[0] == 1 && data[1] == 16 && data[3] == 46) {  //快速计划写入完成
                showToast(getActivity(), getString(R.string.set_success));
                initView();
            } else if (data.length > 4 && data[0] == 1 && data[1] == 6 && data[3] == 13) {  //写周期时间
                showToast(getActivity(), getString(R.string.set_success));
                // Re-reads the day count that the 108 result path stored in register 12, then
                // shows "each N day".
                weekmode = modbusCommand.valueHold[12];
                circleTxt.setText(getString(R.string.titration_cycle) + " " + getString(R.string.each) + " " + weekmode + " " + getString(R.string.day));
                circleNextDayTxt.setText(getString(R.string.current_run_plan));
            } else if (data.length > 4 && data[0] == 1 && data[1] == 16 && data[3] == 13) { //写星期模式
                showToast(getActivity(), getString(R.string.set_success));
                // Rebuilds `weeks` from registers 12 and 13 before the label uses it.
                setWeeks();
                circleTxt.setText(getString(R.string.titration_cycle) + " " + getString(R.string.week_) + " " + weeks);
                circleNextDayTxt.setText(getString(R.string.every_week_run_all_plan));
            }

            if (type == 1) {
                if (dialogWaiting != null) dialogWaiting.dismiss();
            } else if (type == 2) { //解析完成多条指令
                Log.i("Rock", "保存一组数据" + modbusCommand.cmdList.size());
                // An empty or null byte array means nothing is left in the queue, so no write is
                // issued.
                byte[] sendbytes = ReadWriteUilt.getbytes(modbusCommand);
                if (sendbytes != null && sendbytes.length > 0)
                    write(sendbytes, bleIndicateCallback);
            }
        }
    };

    //定时查询容量并更新显示
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Posted every 2000 ms by `timer`. It queues a read of four registers starting at 10,
            // followed by the coil-2 write.
            if (msg.what == 1) {
                String cmd = String.format("%d %d %d %d", 1, 0x03, 10, 4); //查询状态
                modbusCommand.addCommand(cmd);
                String cmd2 = String.format("%d %d %d", 1, 0x05, 2);
                modbusCommand.addCommand(cmd2);
                write(ReadWriteUilt.getbytes(modbusCommand), bleIndicateCallback);
                // Shows register 10 as currently cached. The read just sent is answered later, so
                // this value comes from the previous poll.
                remainVolumeTxt.setText("" + modbusCommand.valueHold[10]);
                setWeeks();
            }
            return false;
        }
    });

    //获取当前可用位
    private int getAvailblePos() {
        // Returns the first slot whose volume register is zero, e.g. volumes [5,0,3,…] give 1. The
        // add path refuses when `mList` already has 12 rows, so a free slot exists whenever this
        // is reached; otherwise it falls back to 0.
        int availblePose = 0;
        for (int i = 0; i < 12; i++) {
            if (modbusCommand.valueHold[25 + i] == 0) {
                availblePose = i;
                break;
            }
        }
        return availblePose;
    }

    /**
     * Builds the full-screen add menu with quick plan and single plan options. Tapping the
     * backdrop closes it.
     */
    private void initPopupWindow() {
        View inflate = getActivity().getLayoutInflater().inflate(R.layout.plan_fragment_popup_bg, null);
        RelativeLayout layout = inflate.findViewById(R.id.layout);
        LinearLayout quickPlan = inflate.findViewById(R.id.quick_plan_layout);
        LinearLayout addPlan = inflate.findViewById(R.id.add_plan_layout);

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        quickPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    // Returns without closing the popup when `verifyConnect` fails.
                    if (!verifyConnect()) return;
                    Intent intent = new Intent(getActivity(), QuickPlanActivity.class);
                    // Request 106 is handled by the quick-plan branch of `onActivityResult`.
                    startActivityForResult(intent, 106);
                    popupWindow.dismiss();
                }
            }
        });

        addPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    if (!verifyConnect()) return;
                    // Only twelve pump slots exist (registers 25..36), so a thirteenth plan is
                    // refused.
                    if (mList.size() >= 12) {
                        showToast(getActivity(), getString(R.string.add_plan_limit));
                        return;
                    }
                    Intent intent = new Intent(getActivity(), AddPlanActivity.class);
                    // `plan_set_type` is 1 for a new plan here and 2 in the row-edit path.
                    // `isAddPlan` tells the 107 result which of the two it is.
                    intent.putExtra("plan_set_type", 1);
                    isAddPlan = true;
                    startActivityForResult(intent, 107);
                    popupWindow.dismiss();
                }
            }
        });

        popupWindow = new PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // A non-null background drawable is what lets a PopupWindow close on outside touches and
        // the back key on older Android versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the layout without a parent; ButterKnife then fills the `@BindView` fields.
        mView = LayoutInflater.from(getActivity()).inflate(R.layout.view_plan_fragment, null);
        ButterKnife.bind(this, mView);


        initPopupWindow();

        // Starts with no data; `setPlan` supplies `mList` on each redraw.
        mAdapter = new PlanAdapter(R.layout.plan_item_layout, null);

        // Vertical scrolling is disabled, so the at most twelve rows are laid out in full.
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };

        recyclerView.setLayoutManager(linearLayoutManager1); // 布局管理器。
        recyclerView.setSwipeMenuCreator(swipeMenuCreator); // 菜单创建器。
        recyclerView.setSwipeMenuItemClickListener(mMenuItemClickListener); // 菜单点击监听。
        recyclerView.setAdapter(mAdapter); // 设置适配器。


        dialogWaiting = new DialogWaiting(getActivity(), R.style.dialog_wating_style);

        // Register cache and command queue shared by every write and reply in this class.
        modbusCommand = ModbusCommand.getInstance();


        spUtil = new SharePreferenceUtil(getActivity(), "sp_name");
        snKey = spUtil.getString("sn", "");
        MAC = spUtil.getString("mac", "");
        // Copies the stored MAC into the inherited `devicemac` field.
        devicemac = MAC;


        // Tapping a row child opens the editor with that row's slot, volume and time. The result
        // returns as request 107 with `isAddPlan` false.
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (!verifyConnect()) return;
                Intent intent = new Intent(getActivity(), AddPlanActivity.class);
                intent.putExtra("plan_set_type", 2);
                intent.putExtra("position", Integer.parseInt((String) mList.get(position).get("position")));
                intent.putExtra("volume", ((Double) mList.get(position).get("volume")).doubleValue());
                intent.putExtra("time", (String) mList.get(position).get("time"));
                isAddPlan = false;
                startActivityForResult(intent, 107);
            }
        });

        return mView;
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Redraws all figures from the cached registers without talking to the pump.
     */
    private void initView() {

        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        // Fixes the decimal separator to '.', whatever the locale, for display and for the later
        // `Double.parseDouble` in the quick-plan path.
        dfs.setDecimalSeparator('.');

        decimalFormat.setDecimalFormatSymbols(dfs);

        //容量
        containerVolume = modbusCommand.valueHold[9];
        //剩余容量
        volumeRemain = modbusCommand.valueHold[10];
        //日期
        year = modbusCommand.valueHold[21];
        month = modbusCommand.valueHold[22];
        day = modbusCommand.valueHold[23];

        containerVolumeTxt.setText("" + containerVolume);
        remainVolumeTxt.setText("" + volumeRemain);
        // Sums volumes in tenths, e.g. slot values 25 and 15 give 2.5+1.5 = 4.0.
        dayTotalVolume = 0;
        for (int i = 0; i < 12; i++) {
            dayTotalVolume += modbusCommand.valueHold[25 + i] / 10.0;
        }

        dayAllVolumeTxt.setText("" + decimalFormat.format(dayTotalVolume));
        if (dayTotalVolume == 0.0) {
            remainTimeTxt.setText("--");
            dayTxt.setVisibility(View.GONE);
        } else {
            // Whole days left, truncated, e.g. 100 remaining / 4.0 per day = 25.
            remainTimeTxt.setText("" + (int) (volumeRemain / dayTotalVolume));
            dayTxt.setVisibility(View.VISIBLE);
            // Switches to the singular day label when 0 or 1 days remain.
            if (((int) (volumeRemain / dayTotalVolume)) <= 1) {
                dayTxt.setText(getString(R.string._day));
            }
        }


        //星期
        setWeeks();

        //计算距下次执行的天数
        String nowTime = AppUtil.getCurrentTime("yyyy-MM-dd");
        long dayDif = 0;
        try {
            String mt, dayt;
            // Pads month and day to two digits to match the "yyyy-MM-dd" pattern.
            if (month < 10) mt = "0" + month;
            else mt = "" + month;
            if (day < 10) dayt = "0" + day;
            else dayt = "" + day;
            Date currentTime_1 = new SimpleDateFormat("yyyy-MM-dd").parse(nowTime);
            Date currentTime_2 = new SimpleDateFormat("yyyy-MM-dd").parse(year + "-" + mt + "-" + dayt);
            long diff = currentTime_2.getTime() - currentTime_1.getTime();
            // A mode of 0 is treated as a one-day cycle, so the modulo below never divides by
            // zero.
            if (weekmode == 0) weekmode = 1;
            // Milliseconds are divided by 86,400,000 and truncated toward zero.
            dayDif = diff / (1000 * 60 * 60 * 24);
        } catch (ParseException e) {
            Log.i("Rock", "ParseException：" + e.getMessage());
            e.printStackTrace();
        }
        // Values above 31 mean week mode, such as the 0xFFFE the 109 result writes.
        if (weekmode > 31) {
            circleTxt.setText(getString(R.string.titration_cycle) + " " + getString(R.string.week_) + " " + weeks);
            circleNextDayTxt.setText(getString(R.string.every_week_run_all_plan));
        } else {
            //滴液周期
            if (weekmode == 1) {
                circleTxt.setText(getString(R.string.titration_cycle) + " " + getString(R.string.each) + " " + weekmode + " " + getString(R.string._day));
            } else {
                circleTxt.setText(getString(R.string.titration_cycle) + " " + getString(R.string.each) + " " + weekmode + " " + getString(R.string.day));
            }

            long remainNum;
            //周期计算
            if (dayDif % weekmode != 0 && weekmode != 1) {
                if (dayDif % weekmode < 0) {
                    remainNum = dayDif % weekmode + weekmode;
                } else remainNum = dayDif % weekmode;
                // Builds the sentence per language, because the number's position differs between
                // the Chinese resource and the English or Portuguese text.
                if (AppUtil.getCurrentLanguage().equals("zh")) {
                    circleNextDayTxt.setText(remainNum + getString(R.string.after_xx_day_run_all_plan));
                } else if (AppUtil.getCurrentLanguage().equals("en")) {
                    circleNextDayTxt.setText("Execute after " + remainNum + " days run plans");
                } else {
                    circleNextDayTxt.setText("Executar depois " + remainNum + " dias Executar rotinas");
                }
            } else {
                circleNextDayTxt.setText(getString(R.string.current_run_plan));
            }
        }


        //计划
        setPlan();
        if (mList.size() > 0) {
            planNumTxt.setVisibility(View.VISIBLE);
            if (mList.size() <= 1)
                planNumTxt.setText(getString(R.string.total_) + " " + mList.size() + " " + getString(R.string.s_plan));
            else
                planNumTxt.setText(getString(R.string.total_) + " " + mList.size() + " " + getString(R.string._num_plan));
        } else {
            planNumTxt.setVisibility(View.GONE);
        }

    }

    //解析星期
    private void setWeeks() {
        weekmode = modbusCommand.valueHold[12];
        weekDay = modbusCommand.valueHold[13];
        String s = Integer.toBinaryString(weekDay);
        Log.i(TAG, "weekDay:" + weekDay + "-" + s);
        int pos = s.length();
        if (pos < 7) {
            for (int i = 0; i < 7 - pos; i++) {
                s = "0" + s;
            }
        }
        weeks = "";
        for (int i = 0; i < s.length(); i++) {   //0111 1110
            Log.i(TAG, "s.charAt(j):" + s.charAt(i));
            if (("" + s.charAt(i)).equals("1")) {
                if (i == s.length() - 1) {
                    //星期一
                    weeks = getString(R.string.one) + "," + weeks;
                } else if (i == s.length() - 2) {
                    //星期二
                    weeks = getString(R.string.two) + "," + weeks;
                } else if (i == s.length() - 3) {
                    //星期三
                    weeks = getString(R.string.three) + "," + weeks;
                } else if (i == s.length() - 4) {
                    //星期四
                    weeks = getString(R.string.four) + "," + weeks;
                } else if (i == s.length() - 5) {
                    //星期五
                    weeks = getString(R.string.five) + "," + weeks;
                } else if (i == s.length() - 6) {
                    //星期六
                    weeks = getString(R.string.six) + "," + weeks;
                } else if (i == s.length() - 7) {
                    //星期七
                    weeks = getString(R.string.week_seven) + "," + weeks;
                }
            }
        }

        // Drops the trailing comma. A mask of 0 leaves `weeks` empty.
        if (weeks.length() > 0 && (weeks.substring(weeks.length() - 1).equals(","))) {
            weeks = weeks.substring(0, weeks.length() - 1);
        }

        Log.i(TAG, "weeks:" + weeks);
    }

    /**
     * Collects each slot with a nonzero volume register. Example: volume 25 becomes 2.5, and time
     * 0x081E becomes hour 0x08 and minute 0x1E, i.e. "08:30".
     */
    private void setPlan() {
        mList.clear();
        int hour, min, volume;
        double f;
        for (int i = 0; i < 12; i++) {
            Log.i(TAG, "time-volume:" + ((modbusCommand.valueHold[37 + i] >> 8) & 0x00ff) + ":" + (modbusCommand.valueHold[37 + i] & 0x00ff) + "," + modbusCommand.valueHold[25 + i]);
            if (modbusCommand.valueHold[25 + i] != 0) {
                Map<String, Object> map = new HashMap<>();
                volume = modbusCommand.valueHold[25 + i];
                f = volume / 10.0;
                hour = ((modbusCommand.valueHold[37 + i] >> 8) & 0x00ff); //获取时间
                min = (modbusCommand.valueHold[37 + i] & 0x00ff);
                map.put("volume", f);
                map.put("hour", hour);
                map.put("minute", min);
                // Slot index stored as a String; every reader converts it back with
                // `Integer.parseInt`.
                map.put("position", "" + i);
                String h = String.format("%02d", hour);
                String m = String.format("%02d", min);
                map.put("time", h + ":" + m);
                mList.add(map);
            }
        }
        // Sorts by time of day before handing the list to the adapter.
        listSort();
        Log.i(TAG, "计划数：" + mList.size());
        mAdapter.setNewData(mList);
    }

    private void listSort() {
        Comparator comparator = new Comparator<Map<String, Object>>() {
            public int compare(Map<String, Object> arg0, Map<String, Object> arg1) {
                // Compares minutes since midnight, e.g. 07:45 (465) against 08:30 (510) gives -45,
                // so 07:45 comes first. `Collections.sort` is stable, so equal times keep slot
                // order.
                return (int) arg0.get("hour") * 60 + (int) arg0.get("minute") - (int) arg1.get("hour") * 60 - (int) arg1.get("minute");
            }
        };
        Collections.sort(mList, comparator);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        if (isVisibleToUser) {  //可见
            initView();
            refresh();
        } else if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @OnClick({R.id.float_add_btn, R.id.liquid_framelayout, R.id.circle_select_layout})
    public void Click(View view) {
        // All three click targets require a connected device first.
        if (!verifyConnect()) return;
        switch (view.getId()) {
            case R.id.float_add_btn:
                if (popupWindow != null)
                    if (!popupWindow.isShowing())
                        popupWindow.showAsDropDown(headLine, 0, -100);
                break;
            case R.id.liquid_framelayout:
                RxDialogEditSureCancel rxDialogSureCancel = new RxDialogEditSureCancel(getActivity(), 2);
                rxDialogSureCancel.setTitle(getString(R.string.set_solution_volume));
                rxDialogSureCancel.getCancelView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rxDialogSureCancel.dismiss();
                    }
                });
                rxDialogSureCancel.getSureView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String volume = rxDialogSureCancel.getEditText().getText().toString();
                        if (TextUtils.isEmpty(volume)) {
                            AppUtil.showToast(getActivity(), getString(R.string.input_can_not_null));
                            return;
                        }

                        // Rejects zero. The 65000 ceiling keeps the value inside a 16-bit register
                        // (maximum 65535).
                        if (Long.parseLong(volume) == 0) {
                            AppUtil.showToast(getActivity(), getString(R.string.value_is_zero_));
                            return;
                        }

                        if (Float.parseFloat(volume) > 65000) {
                            AppUtil.showToast(getActivity(), getString(R.string.value_is_large_then_65000));
                            return;
                        }

                        // Labels are updated at once, before the pump acknowledges the write.
                        containerVolumeTxt.setText(volume);
                        remainVolumeTxt.setText(volume);

                        if (dayTotalVolume == 0.0) {
                            remainTimeTxt.setText("--");
                            dayTxt.setVisibility(View.GONE);
                        } else {
                            // Same day estimate as `initView`, with the new volume taken as the
                            // remaining amount.
                            remainTimeTxt.setText("" + (int) (Float.parseFloat(volume) / dayTotalVolume));
                            dayTxt.setVisibility(View.VISIBLE);
                            if (((int) (Float.parseFloat(volume) / dayTotalVolume)) == 1) {
                                dayTxt.setText(getString(R.string._day));
                            }
                        }


                        // Drops any pending commands, so only this capacity write is sent.
                        modbusCommand.clearCommand();
                        //容量
                        modbusCommand.valueHold[9] = Integer.parseInt(volume);
                        //剩余容量
                        modbusCommand.valueHold[10] = Integer.parseInt(volume);
                        //剩余容量
                        volumeRemain = Integer.parseInt(volume);
                        modbusCommand.valueCoil[2] = 1; //写容量标志
                        // Writes two registers starting at 9, which covers capacity (9) and
                        // remaining volume (10) in one request.
                        String cmd = String.format("%d %d %d %d", 1, 0x10, 9, 2);
                        modbusCommand.addCommand(cmd);
                        String cmd2 = String.format("%d %d %d", 1, 0x05, 2);
                        modbusCommand.addCommand(cmd2);
                        write(ReadWriteUilt.getbytes(modbusCommand), bleIndicateCallback);
                        dialogWaiting.show();
                        dialogWaiting.dissmissDialog(2000);

                        rxDialogSureCancel.dismiss();
                    }
                });
                rxDialogSureCancel.show();
                break;
            case R.id.circle_select_layout:
                // Option 0 opens the day-cycle screen (request 108). Option 1 opens the weekday
                // screen (request 109) with the current mask.
                String[] mItemsId = {getString(R.string.by_days), getString(R.string.by_weeks)};
                int[] drawableId = {R.mipmap.by_days, R.mipmap.by_weeks};
                ChoosePickerImgDialog dialog = new ChoosePickerImgDialog(getActivity(), false, mItemsId, drawableId);
                dialog.setClick(new ChoosePickerImgDialog.OnClickListener() {
                    @Override
                    public void sure(int position) {
                        if (position == 0) {
                            Intent intent = new Intent(getActivity(), SetPlanDaysActivity.class);
                            startActivityForResult(intent, 108);
                        } else if (position == 1) {
                            Intent intent = new Intent(getActivity(), SetWeekActivity.class);
                            intent.putExtra("weeks", weekDay);
                            startActivityForResult(intent, 109);
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void cancel() {
                        dialog.dismiss();
                    }
                });
                dialog.setFullScreenWidth();
                dialog.show();
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are acted on only when the screen returned `RESULT_OK`.
        if (resultCode == Activity.RESULT_OK) {
            // Quick plan splits the total volume into `times` doses starting at the start hour,
            // `item` hours apart, at start minute plus the reaction time. Example: 08 to 11 with 4
            // doses gives (11-8+1)/4 = 1, so doses at 8, 9, 10 and 11.
            if (requestCode == 106) {
                if (data != null) {
                    modbusCommand.clearCommand();
                    String startTime = data.getStringExtra("starttime");
                    String endTime = data.getStringExtra("endtime");
                    int times = data.getIntExtra("Titration_times", 0);
                    double volume = data.getDoubleExtra("Titration_total", 0);
                    int stop_time = data.getIntExtra("anti_chemical_time", 0);

                    int hour = Integer.parseInt(startTime.split(":")[0]);
                    int hour_end = Integer.parseInt(endTime.split(":")[0]);
                    int min = Integer.parseInt(startTime.split(":")[1]) + stop_time; //添加后需要加上反应时间
                    int item = (hour_end - hour + 1) / times;  //每次间隔的小时数
                    double tmp = volume * 10;
                    // Works in tenths. For 5.0 over 4 doses, tmp = 50, the base is 50/4 = 12, and
                    // mod = 2, so the first two slots get one extra tenth.
                    int mod = (int) (tmp % times);
                    for (int i = 0; i < 12; i++) {
                        if (i < times) {
                            if (i < mod) {
                                // (1.2f + 0.1)*10 is about 13.0000005. Formatting to "13.0" before
                                // parsing keeps float error from truncating to 12. Example total:
                                // 13+13+12+12 = 50.
                                modbusCommand.valueHold[25 + i] = (int) Double.parseDouble(decimalFormat.format(((int) (tmp / times) / 10.0f + 0.1) * 10.0));
                            } else {
                                modbusCommand.valueHold[25 + i] = (int) ((int) (tmp / times) / 10.0f * 10.0f);
                            }
                            modbusCommand.valueHold[25 + i + 12] = (item * i + hour) << 8 | min;
                        } else {
                            // Slots beyond the dose count are cleared, so earlier plans do not
                            // survive a quick plan.
                            modbusCommand.valueHold[25 + i] = 0;
                            modbusCommand.valueHold[25 + i + 12] = 0;
                        }
                    }

                    setPlanPos = times;
                    modbusCommand.valueCoil[2] = 1; //分多条设置
                    // Five block writes of 5,5,5,5,4 registers cover 25..48, i.e. all twelve
                    // volumes and all twelve times.
                    String cmd = String.format("%d %d %d %d", 1, 0x10, 25, 5);
                    modbusCommand.addCommand(cmd);
                    cmd = String.format("%d %d %d %d", 1, 0x10, 30, 5);
                    modbusCommand.addCommand(cmd);
                    cmd = String.format("%d %d %d %d", 1, 0x10, 35, 5);
                    modbusCommand.addCommand(cmd);
                    cmd = String.format("%d %d %d %d", 1, 0x10, 40, 5);
                    modbusCommand.addCommand(cmd);
                    cmd = String.format("%d %d %d %d", 1, 0x10, 45, 4);
                    modbusCommand.addCommand(cmd);
                    String cmd2 = String.format("%d %d %d", 1, 0x05, 2);
                    modbusCommand.addCommand(cmd2);
                }
                write(ReadWriteUilt.getbytes(modbusCommand), bleIndicateCallback);
                dialogWaiting.show();
                dialogWaiting.dissmissDialog(5000);
            } else if (requestCode == 107) {
                if (data == null) {
                    return;
                } else {
                    modbusCommand.clearCommand();
                    int position = data.getIntExtra("position", 0);
                    String time = data.getStringExtra("time");
                    double vo = data.getDoubleExtra("volume", 0);
                    // A new plan whose "HH:mm" equals any existing row is refused before anything
                    // is queued.
                    if (isAddPlan) {
                        for (int i = 0; i < mList.size(); i++) {
                            if (time.equals(mList.get(i).get("time"))) {
                                showToast(getActivity(), getString(R.string.the_time_is_repeated));
                                return;
                            }
                        }
                        int availblePose = getAvailblePos();
                        int h = Integer.parseInt(time.split(":")[0]);
                        int m = Integer.parseInt(time.split(":")[1]);
                        // Volume is stored in tenths and truncated, e.g. 2.5 becomes 25.
                        modbusCommand.valueHold[25 + availblePose] = (int) (vo * 10);
                        // Packs hour and minute, e.g. 8:30 gives (8<<8)|30 = 0x081E = 2078.
                        modbusCommand.valueHold[25 + availblePose + 12] = (h << 8) | m;
                        setPlanPos = availblePose;
                        modbusCommand.valueCoil[2] = 1; //写时间标志
                        String cmd = String.format("%d %d %d", 1, 0x06, 25 + availblePose + 12);
                        modbusCommand.addCommand(cmd);
                        cmd = String.format("%d %d %d", 1, 0x06, 25 + availblePose);
                        modbusCommand.addCommand(cmd);
                        String cmd2 = String.format("%d %d %d", 1, 0x05, 2);
                        modbusCommand.addCommand(cmd2);
                        write(ReadWriteUilt.getbytes(modbusCommand), bleIndicateCallback);
                    } else { //设置修改计划
                        // When editing, a time clash counts only if it belongs to a different
                        // slot, so saving a plan unchanged is allowed.
                        for (int i = 0; i < mList.size(); i++) {
                            if (time.equals(mList.get(i).get("time")) && position != Integer.parseInt((String) mList.get(i).get("position"))) {
                                showToast(getActivity(), getString(R.string.the_time_is_repeated));
                                return;
                            }
                        }
                        int h = Integer.parseInt(time.split(":")[0]);
                        int m = Integer.parseInt(time.split(":")[1]);
                        modbusCommand.clearCommand();
                        modbusCommand.valueHold[25 + position] = (int) (vo * 10);
                        modbusCommand.valueHold[25 + position + 12] = (h << 8) | m;
                        modbusCommand.valueCoil[2] = 1; //设置一个标志

                        String cmd = String.format("%d %d %d", 1, 0x06, 25 + position + 12);
                        modbusCommand.addCommand(cmd);
                        cmd = String.format("%d %d %d", 1, 0x06, 25 + position);
                        modbusCommand.addCommand(cmd);
                        String cmd2 = String.format("%d %d %d", 1, 0x05, 2);
                        modbusCommand.addCommand(cmd2);

                        write(ReadWriteUilt.getbytes(modbusCommand), bleIndicateCallback);
                        setPlanPos = position;
                    }
                    dialogWaiting.show();
                    dialogWaiting.dissmissDialog(2000);
                }
            } else if (requestCode == 108) {
                if (data == null) {
                    return;
                } else {
                    modbusCommand.clearCommand();
                    // Stores the chosen day count in register 12 and today's date in 21..23 as the
                    // cycle start. Only register 12 is queued for writing; the date stays in the
                    // local cache that `initView` reads.
                    modbusCommand.valueHold[12] = data.getIntExtra("select_days", 0);

                    String nowTime = AppUtil.getCurrentTime("yyyy-MM-dd");
                    modbusCommand.valueHold[21] = Integer.parseInt(nowTime.split("-")[0]);
                    modbusCommand.valueHold[22] = Integer.parseInt(nowTime.split("-")[1]);
                    modbusCommand.valueHold[23] = Integer.parseInt(nowTime.split("-")[2]);

                    String cmd = String.format("%d %d %d", 1, 0x06, 12);
                    modbusCommand.addCommand(cmd);
                    String cmd2 = String.format("%d %d %d", 1, 0x05, 2);
                    modbusCommand.addCommand(cmd2);
                    write(ReadWriteUilt.getbytes(modbusCommand), bleIndicateCallback);
                    dialogWaiting.show();
                    dialogWaiting.dissmissDialog(2000);
                }
            } else if (requestCode == 109) {
                if (data == null) {
                    return;
                } else {
                    // The binary string is parsed base 2, e.g. "0000101" gives 5 (Monday and
                    // Wednesday in `setWeeks`).
                    int selectWeek = Integer.parseInt(data.getStringExtra("week_binary"), 2);
                    modbusCommand.clearCommand();
                    // 0xFFFE (65534) is above 31, which `initView` and the callback treat as week
                    // mode.
                    modbusCommand.valueHold[12] = 0xFFFE;  //周的模式
                    modbusCommand.valueHold[13] = selectWeek;
                    modbusCommand.valueCoil[2] = 1; //设置星期
                    // One block write of two registers from 12 sends both the mode and the weekday
                    // mask.
                    String cmd = String.format("%d %d %d %d", 1, 0x10, 12, 2);
                    modbusCommand.addCommand(cmd);
                    String cmd2 = String.format("%d %d %d", 1, 0x05, 2);
                    modbusCommand.addCommand(cmd2);
                    write(ReadWriteUilt.getbytes(modbusCommand), bleIndicateCallback);
                    dialogWaiting.show();
                    dialogWaiting.dissmissDialog(2000);
                }
            }
        }
    }

    private CountDownTimer timer;

    /**
     * The countdown runs Integer.MAX_VALUE ms, about 24.8 days, ticking every 2000 ms, so it acts
     * as a repeating poll. The null check keeps a single timer running.
     */
    private void refresh() {

        if (timer == null) {
            timer = new CountDownTimer(Integer.MAX_VALUE, 2000) {
                public void onTick(long millisUntilFinished) {
                    mHandler.sendEmptyMessage(1);
                }

                public void onFinish() {

                }
            };
            timer.start();
        }
    }

    @Override
    public void onDestroy() {
        // Sets the flag before teardown so late BLE callbacks return early, then stops polling.
        isDestory = true;
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
