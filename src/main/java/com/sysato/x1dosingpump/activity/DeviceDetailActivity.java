/*
 * Hosts a pump's detail screen: a three-page ViewPager (manual, plan and settings fragments) with
 * a bottom tab bar whose selected icon and title follow the current page. The toolbar shows the
 * pump name saved in SharePreferenceUtil under the stored "sn" value plus "name", or "X1 Pump" if
 * none is saved, except on the settings page. On creation it queues a batch of ModbusCommand
 * entries that writes the phone's clock into holding registers and reads the pump's registers,
 * then sends the bytes through the manual fragment. Leaving by Back or being destroyed disconnects
 * every BLE device.
 */
package com.sysato.x1dosingpump.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.clj.fastble.BleManager;
import com.sysato.x1dosingpump.R;
import com.sysato.x1dosingpump.adapter.DeviceDeatilAdapter;
import com.sysato.x1dosingpump.fragment.ManualFragment;
import com.sysato.x1dosingpump.fragment.PlanFragment;
import com.sysato.x1dosingpump.fragment.SetFragment;
import com.sysato.x1dosingpump.sockets.ModbusCommand;
import com.sysato.x1dosingpump.utils.LocationUtils;
import com.sysato.x1dosingpump.utils.ReadWriteUilt;
import com.sysato.x1dosingpump.utils.SharePreferenceUtil;
import com.sysato.x1dosingpump.view.DialogWaiting;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 设备详情页
 */
public class DeviceDetailActivity extends BaseActivity {

    /** 底部标签 */
    @BindView(R.id.iv_tab_plan)
    ImageView iv_tab_plan;
    @BindView(R.id.tv_tab_plan_title)
    TextView tv_tab_plan_title;
    @BindView(R.id.tv_tab_manual_title)
    TextView tv_tab_manual_title;
    @BindView(R.id.iv_tab_manual)
    ImageView iv_tab_manual;
    @BindView(R.id.tv_tab_set_title)
    TextView tv_tab_set_title;
    @BindView(R.id.iv_tab_set)
    ImageView iv_tab_set;

    @BindView(R.id.plan_set)
    TextView setText;

    @BindView(R.id.viewpager)
    ViewPager viewPager;
    /**
     * Created in initView and used by synchTime, so initView must run before synchTime in
     * onCreate.
     */
    ManualFragment manualFragment;  //操作页面
    PlanFragment planFragment;      //计划页面
    SetFragment setFragment;        //设置页面
    DeviceDeatilAdapter mAdapter;

    Context mContext;
    DialogWaiting dialogWaiting;
    ModbusCommand modbusCommand;
    /**
     * Set on back press and in onDestroy; nothing in this class reads it.
     */
    boolean isDestory;
    /**
     * Serial read from preferences; the key prefix for this pump's saved name ("<sn>name").
     */
    String snKey;
    /**
     * MAC address read from preferences; handed to BaseActivity's devicemac at the end of
     * onCreate.
     */
    String MAC;
    SharePreferenceUtil spUtil = null;
    List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_detail);
        // Binding must happen before initView, which uses setText and viewPager.
        ButterKnife.bind(this);
        dialogWaiting = new DialogWaiting(this,R.style.dialog_wating_style);
        mContext = this;

        initView();
        // A limit of 2 on a three-page pager keeps all fragments alive, so switching tabs never
        // rebuilds a page.
        viewPager.setOffscreenPageLimit(2);
        // Page 0 (manual) is the first page shown, so its tab starts selected.
        setTabImg(iv_tab_manual, iv_tab_plan, iv_tab_set);
        setTabText(tv_tab_manual_title, tv_tab_plan_title, tv_tab_set_title);

        spUtil = new SharePreferenceUtil(this, "sp_name");
        snKey = spUtil.getString("sn", "");
        MAC = spUtil.getString("mac", "");
        if (TextUtils.isEmpty(spUtil.getString(snKey+"name",""))){
            initMainToolBar("X1 Pump");
        }else {
            initMainToolBar(""+spUtil.getString(snKey+"name",""));
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Pages 0 and 1 restore the pump name, in case the settings page replaced it with
                // its own title.
                if (position != 2){
                    initMainToolBar(TextUtils.isEmpty(spUtil.getString(snKey+"name","")) ? "X1 Pump" : spUtil.getString(snKey+"name",""));
                }
                if (position == 0){
                    setTabImg(iv_tab_manual, iv_tab_plan, iv_tab_set);
                    setTabText(tv_tab_manual_title, tv_tab_plan_title, tv_tab_set_title);
                }
                else if (position == 1){
                    setTabImg(iv_tab_plan, iv_tab_manual, iv_tab_set);
                    setTabText(tv_tab_plan_title, tv_tab_manual_title, tv_tab_set_title);
                }
                else if (position == 2){
                    // The settings page shows its own title; the others show the pump's name.
                    initMainToolBar(getString(R.string.setting));
                    setTabImg(iv_tab_set, iv_tab_manual, iv_tab_plan);
                    setTabText(tv_tab_set_title, tv_tab_manual_title, tv_tab_plan_title);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // BaseActivity's devicemac: the pump its Bluetooth receiver reconnects to.
        devicemac = MAC;
        // ModbusCommand is a shared singleton, so synchTime's clearCommand also drops anything
        // other code has queued on it.
        modbusCommand = ModbusCommand.getInstance();
        synchTime();
    }

    private void initView(){
        manualFragment = new ManualFragment();
        planFragment = new PlanFragment();
        setFragment = new SetFragment();
        fragments.add(manualFragment);
        fragments.add(planFragment);
        fragments.add(setFragment);
        // List order defines page positions: 0 manual, 1 plan, 2 settings, matching onPageSelected
        // and OnClick.
        mAdapter = new DeviceDeatilAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(mAdapter);

        setText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("Rock", "mac:"+spUtil.getString("mac",""));
                // The settings screen opens only if BaseActivity's verifyConnect passes; request
                // code 110 is matched in onActivityResult.
                if (verifyConnect()){
                    Intent intent = new Intent(DeviceDetailActivity.this,DeviceSetActivity.class);
                    intent.putExtra("mac",spUtil.getString("mac",""));
                    intent.putExtra("snKey",snKey);
                    startActivityForResult(intent, 110);
                }
            }
        });


    }

    /**
     * HH gives a 24-hour hour (0-23), so the split fields below need no AM/PM handling.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * 同步时间
     */
    private void synchTime(){
        // Empties the shared queue so only the commands below are serialized.
        modbusCommand.clearCommand();
        // 获取当前时间
        Date date = new Date(); // This object contains the current date
        String date_toString = simpleDateFormat.format(date);

        // The date string is split on the space into date and time, then on "-" or ":"; the year
        // is stored minus 2000 so it fits one byte.
        int year = Integer.parseInt(date_toString.split(" ")[0].split("-")[0])-2000;
        int month = Integer.parseInt(date_toString.split(" ")[0].split("-")[1]);
        int day = Integer.parseInt(date_toString.split(" ")[0].split("-")[2]);

        int hour = Integer.parseInt(date_toString.split(" ")[1].split(":")[0]);
        int minute = Integer.parseInt(date_toString.split(" ")[1].split(":")[1]);
        int second = Integer.parseInt(date_toString.split(" ")[1].split(":")[2]);

        // Each register packs two one-byte values, high byte first: day 5 and hour 14 give
        // (5<<8)|14 = 1294, and minute 7, second 9 give 1801.
        modbusCommand.valueHold[14] = (year<<8)|month;
        modbusCommand.valueHold[15] = (day<<8)|hour;
        modbusCommand.valueHold[16] = (minute<<8)|second;

        modbusCommand.valueCoil[2] = 1;

        // The 14 and 3 in this entry match the three registers 14-16 filled above.
        String strAddHoldingData = String.format("%d %d %d %d", 1,
                16, 14, 3);
        modbusCommand.addCommand(strAddHoldingData);
        String strAddCoilsData = String.format("%d %d %d %d", 1,
                1, 1, 1);
        modbusCommand.addCommand(strAddCoilsData);
        Log.i(TAG,"year:"+year+"-month:"+month+"-day:-hour:"+hour+"-minute:"+minute+"-second:"+second);

        int j;
        // Queues seven entries of count 7 starting at 0, 7 and on up to 42, covering registers
        // 0-48; j ends at 7, so the entry after the loop starts at 49 with count 3, reaching
        // register 51.
        for (j = 0; j < 7; j++) {
            String strAddData = String.format("%d %d %d %d", 1, 3, j*7, 7);
            modbusCommand.addCommand(strAddData);
        }
        String strAddData = String.format("%d %d %d %d", 1, 3, j*7, 3);
        modbusCommand.addCommand(strAddData);
        strAddData = String.format("%d %d %d", 1, 5, 2);
        modbusCommand.addCommand(strAddData);
        // Serializes every queued command, in the order added, into one byte array.
        byte[] bytes = ReadWriteUilt.getbytes(modbusCommand);
        Log.i("Rock","数据长度："+modbusCommand.cmdList.size());
        manualFragment.writeF(bytes);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @OnClick({R.id.line_tab_manual, R.id.line_tab_plan, R.id.line_tab_set})
    public void OnClick(View v) {
        switch (v.getId()) {
            case R.id.line_tab_manual:
                viewPager.setCurrentItem(0);
                break;
            case R.id.line_tab_plan:
                viewPager.setCurrentItem(1);
                break;
            case R.id.line_tab_set:
                viewPager.setCurrentItem(2);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the settings screen (request 110) with RESULT_OK are handled; any
        // other result is ignored.
        if (resultCode==RESULT_OK && requestCode == 110){
            // Returned data means the pump may have been renamed, so the title is reloaded; no
            // data closes this screen too and passes RESULT_OK back up.
            if (data!=null){
                if (TextUtils.isEmpty(spUtil.getString(snKey+"name",""))){
                    initMainToolBar("X1 Pump");
                }else {
                    initMainToolBar(""+spUtil.getString(snKey+"name",""));
                }
            }else {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        isDestory = true;
        isDes = true;
        super.onDestroy();
        // Runs after super.onDestroy; it disconnects every BLE device and destroys the shared
        // BleManager, not only this pump's link.
        BleManager.getInstance().disconnectAllDevice();
        BleManager.getInstance().destroy();

    }

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed finishes the activity, or the caller
        // would not receive it.
        setResult(RESULT_OK);
        super.onBackPressed();
        BleManager.getInstance().disconnectAllDevice();
        isDestory = true;
    }

    public String getNetLocation() {
        // Returns null on every call; the lookup only reports its result in a toast.
        getBestLocation();
        return null;
    }

    private void getBestLocation() {
        Criteria criteria = new Criteria();
        criteria.setPowerRequirement(Criteria.POWER_LOW);  //设置相对省电
        criteria.setAltitudeRequired(true);  //设置要求海拔
        criteria.setBearingAccuracy(Criteria.ACCURACY_MEDIUM);   //设置方位精度

        criteria.setAccuracy(Criteria.ACCURACY_LOW);   //设置定位精度
        // Low power, medium bearing accuracy, altitude required and low position accuracy are the
        // criteria passed to LocationUtils.
        Location location = LocationUtils.getBestLocation(this, criteria);
        if (location == null)
            Toast.makeText(this, " best location is null", Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(this, "best location: lat==" + location.getLatitude() + " lng==" + location.getLongitude(), Toast.LENGTH_SHORT).show();

    }

    /**
     * Marks the first title as selected and the other two as unselected, so callers pass the
     * active tab first.
     */
    private void setTabText(TextView tv1, TextView tv2, TextView tv3){
        tv1.setSelected(true);
        tv2.setSelected(false);
        tv3.setSelected(false);
    }

    /**
     * Same ordering rule as setTabText, applied to the tab icons.
     */
    private void setTabImg(ImageView iv1, ImageView iv2, ImageView iv3){
        iv1.setSelected(true);
        iv2.setSelected(false);
        iv3.setSelected(false);
    }


}
