/*
 * Main screen that lists the dosing-pump devices stored in a local SQLite table and opens a
 * Bluetooth LE connection to the one the user taps. getDeviceList reads every row into
 * deviceinfoList, applies any custom name saved in preferences, and splits the devices into
 * groupList by their group text, with the ungrouped set moved to the front. ExpandAdapter shows
 * groupList and calls back into expandClick (rename, remove from group, delete) and toNext
 * (connect). On a successful connection, DeviceDetailActivity is opened. Results from child
 * screens, and a pull-down refresh, reload both lists from the database. Pressing back twice
 * within two seconds ends the app.
 */
package com.sysato.x1dosingpump.activity;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.sysato.x1dosingpump.R;
import com.sysato.x1dosingpump.adapter.ExpandAdapter;
import com.sysato.x1dosingpump.application.MyApplication;
import com.sysato.x1dosingpump.model.DeviceInfoModel;
import com.sysato.x1dosingpump.sockets.ModbusCommand;
import com.sysato.x1dosingpump.utils.AppUtil;
import com.sysato.x1dosingpump.utils.SQLiteHelper;
import com.sysato.x1dosingpump.utils.SharePreferenceUtil;
import com.sysato.x1dosingpump.view.ChoosePickerImgDialog;
import com.sysato.x1dosingpump.view.DialogWaiting;
import com.sysato.x1dosingpump.view.PrivacyPolicyDialog;
import com.sysato.x1dosingpump.view.RxDialogEditSureCancel;
import com.sysato.x1dosingpump.view.RxDialogSureCancel;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The adapter reports taps as a group index and a child index into groupList, so every callback
 * here reads groupList, not deviceinfoList, to find the device.
 */
public class MainActivity extends BaseActivity implements ExpandAdapter.ClickResult {

    @BindView(R.id.plan_set)
    TextView addTxt;//添加设备
    @BindView(R.id.expand_listview)
    ExpandableListView eListView;
    @BindView(R.id.add_device_hint)
    TextView addDeviceHintTxt;
    @BindView(R.id.add_device)
    ImageView addDviceImg;
    @BindView(R.id.explane_img)
    ImageView explanseImg;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.binded_device_num_txt)
    TextView devicenumTxt;
    @BindView(R.id.have_device_layout)
    LinearLayout deviceLayout;
    @BindView(R.id.no_device_layout)
    LinearLayout noDeviceLayout;
    @BindView(R.id.version_txt)
    TextView versionTxt;

    /**
     * Set to this in onCreate so that anonymous listeners and the Bluetooth callback can build
     * toasts, dialogs and intents.
     */
    Context mContext;
    /**
     * Flat list of every stored device. groupList holds these same model instances, which is why a
     * delete can remove the object from both lists and keep them in step.
     */
    List<DeviceInfoModel> deviceinfoList = new ArrayList<>();
    List<BluetoothDevice> deviceList = new ArrayList<>();

    /**
     * MAC of the device chosen in toNext. It is used both as the scan filter and as the connect
     * target.
     */
    String searchMac;//搜索Mac
    /**
     * Becomes false on a successful connection and true again after a failure or a disconnect. It
     * starts as true in onCreate.
     */
    boolean scan_flag;//扫描标志位
    /**
     * Makes onConnectSuccess open the detail screen only once per attempt. onResume clears it so
     * that the next connection can open the screen again.
     */
    boolean isToNext;//连接标志位
    /**
     * Serial of the device chosen in toNext. Serials also prefix the preference key that holds a
     * custom device name.
     */
    String snKey;
    Handler mHandler;
    ModbusCommand modbusCommand;
    //数据库相关
    SQLiteHelper sqLiteHelper;
    SQLiteDatabase sqLiteDatabase;
    /**
     * Holds the query result only while getDeviceList runs, and is closed at the end of that
     * method.
     */
    Cursor cursor;
    //动画器
    DialogWaiting dialogWaiting;
    /**
     * Preferences file "sp_name". Keys used here: "privacy", "<serial>name" for custom names, and
     * "mac" and "sn" for the last device chosen.
     */
    SharePreferenceUtil spUtil = null;
    //分组列表相关
    ExpandAdapter groupAdapter;
    /**
     * One inner list per distinct group text. The adapter is built over this same object, so
     * rebuilding it in place and then calling notifyDataSetChanged updates the screen.
     */
    ArrayList<ArrayList<DeviceInfoModel>> groupList = new ArrayList<>();
    private PrivacyPolicyDialog privacyDialog;

    /**
     * The status bar is styled before super.onCreate. The database and preferences are opened
     * before initData, because getDeviceList needs both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTranslucentStatus(true);
        StatusBarLightMode(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        mContext = this;
        initMainToolBar(getString(R.string.titration_pump));
        scan_flag = true;//默认扫描为可扫描状态
        sqLiteHelper = new SQLiteHelper(mContext);
        // The delete in expandClick also runs on this handle. This works because
        // SQLiteOpenHelper's readable database is the writable one unless opening for writing
        // fails.
        sqLiteDatabase = sqLiteHelper.getReadableDatabase();//初始化数据库
        dialogWaiting = new DialogWaiting(this, R.style.dialog_wating_style);
        spUtil = new SharePreferenceUtil(this, "sp_name");
        explanseImg.setVisibility(View.VISIBLE);
        initData();
        initView();

        // The signing certificate fingerprint is only logged.
        String sha1 = sHA1(this);
        Log.i("rock", "sha1:" + sha1);
        explanseImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, TutorialListActivity.class));
            }
        });
        // The dialog appears while the "privacy" preference is true, which is also its default
        // when absent, and only when the current language code contains "zh". Nothing in this
        // class sets the preference to false.
        if (spUtil.getBoolean("privacy", true) && AppUtil.getCurrentLanguage().contains("zh")) {
            privacyDialog = new PrivacyPolicyDialog(this);
            privacyDialog.show();//显示对话框
            privacyDialog.setOnLater(new PrivacyPolicyDialog.OnLaterListener() {
                @Override
                public void onBack() {
                    // Declining the policy finishes this activity and then kills the whole
                    // process.
                    finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });

        }

    }

    @Override
    protected void onResume() {
        // Runs on every return to this screen. It clears isToNext, drops any open Bluetooth link,
        // and shows the waiting dialog for 1000 ms.
        super.onResume();
        isToNext = false;
        isDes = true;
        Log.i(TAG, "bleManager.isSupportBle():" + BleManager.getInstance().isSupportBle());
        devicemac = "";
        //判断设备是否支持Ble
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Log.i(TAG, "bleManager.isSupportBle():不支持！");
            showToast(mContext, getString(R.string.not_support_ble));
        }
        BleManager.getInstance().disconnectAllDevice();
        dialogWaiting.show();
        dialogWaiting.dissmissDialog(1000);
    }

    @Override
    public Toolbar initMainToolBar(String title) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView toolbarTitle = toolbar.findViewById(R.id.maintoolbar_title);
        toolbarTitle.setText(title);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            //默认不展示Toolbar上的返回按钮,需要手动开启
            actionBar.setDisplayHomeAsUpEnabled(true);
            //不展示Toolbar的标题
            actionBar.setDisplayShowTitleEnabled(false);
        }
        toolbar.setNavigationIcon(null);
        return toolbar;
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // A new Handler is created on every call, and initData is called again after each rename
        // and each result from a child screen.
        mHandler = new Handler();
        getDeviceList();
        // The hint is shown only when the freshly loaded list is empty.
        if (deviceinfoList.size() > 0) {
            addDeviceHintTxt.setVisibility(View.GONE);
        } else {
            addDeviceHintTxt.setVisibility(View.VISIBLE);
        }

    }


    /**
     * 从数据库获取设备列表
     */
    private void getDeviceList() {
        // Every row and every column is read, with no ordering. The list order is whatever SQLite
        // returns.
        cursor = sqLiteDatabase.query(SQLiteHelper.table_name, null, null, null, null, null, null);
        // With an empty table this branch is skipped and deviceinfoList is not cleared. This is
        // why callers clear it before calling.
        if (cursor.moveToFirst()) {
            deviceinfoList.clear();
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                DeviceInfoModel d1 = new DeviceInfoModel();
                d1.setMac((cursor.getString(cursor.getColumnIndex("mac"))));
                d1.setName((cursor.getString(cursor.getColumnIndex("name"))));
                // The serial comes from the "snKey" column and is later used as the prefix of the
                // name preference key.
                d1.setSn(cursor.getString(cursor.getColumnIndex("snKey")));
                //更换名字（sn绑定）
                if (TextUtils.isEmpty(spUtil.getString(d1.getSn() + "name", ""))) {
                    d1.setName((cursor.getString(cursor.getColumnIndex("name"))));
                } else {
                    d1.setName((spUtil.getString(d1.getSn() + "name", "")));
                }
                try {
                    // getColumnIndexOrThrow throws if the table has no "groups" column. The empty
                    // catch then leaves the group unset. A null column value becomes the text
                    // "null" through the string concatenation, so it counts as a named group.
                    d1.setGroup("" + cursor.getString(cursor.getColumnIndexOrThrow("groups")));
                } catch (Exception e) {

                }
                deviceinfoList.add(d1);
                Log.i(TAG, "MAC:" + cursor.getString(cursor.getColumnIndex("mac")));
                Log.i(TAG, "deviceInfoModel");
            }
        }
        cursor.close();
        //以下进行分组处理
        groupList.clear();
        // Each device is compared with the first member of each existing group and joins the first
        // match. For example, groups "", "A", "", "B", "A" give [[d0,d2],[d1,d4],[d3]].
        for (int i = 0; i < deviceinfoList.size(); i++) {
            boolean ifCon = false;//判断是否有相同分组
            for (int j = 0; j < groupList.size(); j++) {
                String gPname = "";
                // Every inner list is created with one member, so gPname is normally the group of
                // that first device.
                if (groupList.get(j).size() > 0) {
                    gPname = groupList.get(j).get(0).getGroup();
                }
                // A null group and an empty group both count as ungrouped, so all ungrouped
                // devices end up in one list.
                if (TextUtils.isEmpty(gPname) && TextUtils.isEmpty(deviceinfoList.get(i).getGroup())) {
                    groupList.get(j).add(deviceinfoList.get(i));
                    ifCon = true;
                    break;
                } else if (gPname.equals(deviceinfoList.get(i).getGroup())) {//分组相同，添加同一组
                    groupList.get(j).add(deviceinfoList.get(i));
                    ifCon = true;
                    break;
                }
            }
            if (!ifCon) {//创建新分组
                ArrayList<DeviceInfoModel> glist = new ArrayList<>();
                glist.add(deviceinfoList.get(i));
                groupList.add(glist);
            }
        }
        // At most one group is ungrouped, so the loop stops after moving that group to index 0.
        // Named groups keep their first-seen order.
        for (int i = 0; i < groupList.size(); i++) {
            if (groupList.get(i).size() > 0) {
                if (TextUtils.isEmpty(groupList.get(i).get(0).getGroup())) {//未分组项移到首位
                    ArrayList<DeviceInfoModel> temp = groupList.get(i);
                    groupList.remove(i);
                    groupList.add(0, temp);
                    break;
                }
            }
        }
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // Builds a new adapter over groupList on each call, then reloads the data and sets which
        // layout is visible.
        addTxt.setVisibility(View.GONE);
        addDviceImg.setVisibility(View.VISIBLE);
        groupAdapter = new ExpandAdapter(this, groupList , this);
        eListView.setAdapter(groupAdapter);
        eListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int pos, long l) {
                // Returning true consumes header taps, so groups cannot be collapsed by tapping
                // them.
                return true;//分组点击失效
            }
        });
        eListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            }
        });
        groupAdapter.notifyDataSetChanged();
        //默认展开分组
        for (int g = 0; g < groupAdapter.getGroupCount(); g++) {
            eListView.expandGroup(g);
        }
        refreshLayout.setOnMultiPurposeListener(new OnMultiPurposeListener() {
            @Override
            public void onHeaderPulling(RefreshHeader header, float percent, int offset, int headerHeight, int extendHeight) {

            }

            @Override
            public void onHeaderReleasing(RefreshHeader header, float percent, int offset, int headerHeight, int extendHeight) {

            }

            @Override
            public void onHeaderReleased(RefreshHeader header, int headerHeight, int extendHeight) {
                deviceinfoList.clear();
                groupList.clear();
                getDeviceList();
                if (deviceinfoList.size() > 0) {
                    deviceLayout.setVisibility(View.VISIBLE);
                    noDeviceLayout.setVisibility(View.GONE);
                    groupAdapter.notifyDataSetChanged();
                    devicenumTxt.setText(getString(R.string.binded_device) + " (" + deviceinfoList.size() + ")");
                } else {
                    deviceLayout.setVisibility(View.GONE);
                    noDeviceLayout.setVisibility(View.VISIBLE);
                }
                //1.5秒后结束刷新
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The posted task runs 1500 ms later. It ends the refresh only if one is
                        // still in progress.
                        if (refreshLayout != null) {
                            if (refreshLayout.isRefreshing()) {
                                //结束刷新
                                refreshLayout.finishRefresh();
                            }
                        }
                    }
                }, 1500);
            }

            @Override
            public void onHeaderStartAnimator(RefreshHeader header, int headerHeight, int extendHeight) {

            }

            @Override
            public void onHeaderFinish(RefreshHeader header, boolean success) {

            }

            @Override
            public void onFooterPulling(RefreshFooter footer, float percent, int offset, int footerHeight, int extendHeight) {

            }

            @Override
            public void onFooterReleasing(RefreshFooter footer, float percent, int offset, int footerHeight, int extendHeight) {

            }

            @Override
            public void onFooterReleased(RefreshFooter footer, int footerHeight, int extendHeight) {

            }

            @Override
            public void onFooterStartAnimator(RefreshFooter footer, int footerHeight, int extendHeight) {

            }

            @Override
            public void onFooterFinish(RefreshFooter footer, boolean success) {

            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {

            }

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {

            }

            @Override
            public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {

            }
        });
        addDviceImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, AddDeviceActivity.class);
                // Request code 100. A RESULT_OK return triggers a full reload in onActivityResult.
                startActivityForResult(intent, 100);
            }
        });

        // Any link left open is dropped whenever the list is rebuilt.
        BleManager.getInstance().disconnectAllDevice();

        // The list is loaded a second time here (initData already loaded it) so that the layout
        // visibility and the bound-device count match the current table.
        deviceinfoList.clear();
        getDeviceList();

        if (deviceinfoList.size() > 0) {
            deviceLayout.setVisibility(View.VISIBLE);
            noDeviceLayout.setVisibility(View.GONE);
            groupAdapter.notifyDataSetChanged();
            devicenumTxt.setText(getString(R.string.binded_device) + " (" + deviceinfoList.size() + ")");
        } else {
            deviceLayout.setVisibility(View.GONE);
            noDeviceLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // Tear-down order: drop the links, release the BleManager singleton, close the database
        // helper, and dismiss the dialog if it is still on screen.
        super.onDestroy();
        BleManager.getInstance().disconnectAllDevice();
        BleManager.getInstance().destroy();
        sqLiteHelper.close();
        if (dialogWaiting != null && dialogWaiting.isShowing()) {
            dialogWaiting.dismiss();
        }
    }

    @Override
    public void expandClick(int parentPos, int childPos) {
        String[] names = {getString(R.string.set_remark), getString(R.string.remove_group), getString(R.string.remove_device)};
        int[] icons = {R.mipmap.edit_remark, R.mipmap.remove_group, R.mipmap.remove_device};
        ChoosePickerImgDialog choose = new ChoosePickerImgDialog(this, true, names, icons);
        choose.setTitle(groupList.get(parentPos).get(childPos).getName());
        choose.setClick(new ChoosePickerImgDialog.OnClickListener() {
            @Override
            public void sure(int position) {
                //设置备注
                if (position == 0) {
                    RxDialogEditSureCancel rxDialogEditSureCancel = new RxDialogEditSureCancel(mContext, 1);
                    rxDialogEditSureCancel.setTitle(getString(R.string.set_remark));
                    rxDialogEditSureCancel.getCancelView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            rxDialogEditSureCancel.dismiss();
                        }
                    });
                    rxDialogEditSureCancel.getSureView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //修改设备名
                            String name = rxDialogEditSureCancel.getEditText().getText().toString();
                            // An invalid name shows a toast and returns, which leaves the dialog
                            // open. The name is rejected when it is empty or when
                            // AppUtil.getWordCount gives less than 2 or more than 20.
                            if (TextUtils.isEmpty(name)) {
                                showToast(mContext, getString(R.string.name_is_null));
                                return;
                            } else if (AppUtil.getWordCount(name) < 2) {
                                showToast(mContext, getString(R.string.txt_length_large_then_1));
                                return;
                            } else if (AppUtil.getWordCount(name) > 20) {
                                showToast(mContext, getString(R.string.txt_length_large_then_20));
                                return;
                            }
                            // The new name is saved only in preferences under "<serial>name". The
                            // list and adapter are then rebuilt so that getDeviceList applies the
                            // override.
                            String tempsnKey = groupList.get(parentPos).get(childPos).getSn();
                            Log.i("ROCK", "保存名字键值：" + tempsnKey + "name");
                            spUtil.putString(tempsnKey + "name", name);
                            searchMac = groupList.get(parentPos).get(childPos).getMac();
                            deviceinfoList.clear();
                            initData();
                            initView();
                            showToast(mContext, getString(R.string.set_success));
                            rxDialogEditSureCancel.dismiss();
                        }
                    });
                    rxDialogEditSureCancel.show();
                    //移除分组
                } else if (position == 1) {
                    // The removal screen receives the device MAC and its current group. Request
                    // code 112 returns here and reloads with a success toast.
                    Intent intent = new Intent(MainActivity.this, RemoveGroupActivity.class);
                    intent.putExtra("mac", groupList.get(parentPos).get(childPos).getMac());
                    intent.putExtra("groups", groupList.get(parentPos).get(childPos).getGroup());
                    startActivityForResult(intent, 112);
                    //移除设备
                } else if (position == 2) {
                    if (groupList.size() < parentPos || groupList.get(parentPos).size() <= childPos) {
                        return;
                    }
                    RxDialogSureCancel rxDialogSureCancel = new RxDialogSureCancel(mContext);
                    rxDialogSureCancel.setTitle(getString(R.string.sure_remove_device));
                    rxDialogSureCancel.setContent(getString(R.string.remove_device_hint));
                    rxDialogSureCancel.getSureView().setText(getString(R.string.remove));
                    rxDialogSureCancel.getSureView().setTextColor(getResources().getColor(R.color.red));
                    rxDialogSureCancel.getCancelView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            rxDialogSureCancel.dismiss();
                        }
                    });
                    rxDialogSureCancel.getSureView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //移除设备
                            sqLiteDatabase.delete(SQLiteHelper.table_name, "mac=?"
                                    , new String[]{groupList.get(parentPos).get(childPos).getMac()});
                            // The same instance sits in deviceinfoList, so the flat list and the
                            // count shown below stay consistent with groupList.
                            deviceinfoList.remove(groupList.get(parentPos).get(childPos));
                            groupList.get(parentPos).remove(childPos);
                            //如果分组的子项数目为零，自动移除该分组
                            if (groupList.get(parentPos).size() == 0) {
                                groupList.remove(parentPos);
                            }
                            //自动调整界面显示样式（当已绑定设备为空）
                            if (groupList.size() == 0) {
                                deviceLayout.setVisibility(View.GONE);
                                noDeviceLayout.setVisibility(View.VISIBLE);
                            }
                            //更改已绑定设备数目的显示
                            devicenumTxt.setText(getString(R.string.binded_device) + " (" + deviceinfoList.size() + ")");
                            groupAdapter.notifyDataSetChanged();
                            showToast(mContext, getString(R.string.remove_success));
                            rxDialogSureCancel.dismiss();
                        }
                    });
                    rxDialogSureCancel.show();
                }
                // The chooser closes after opening its follow-up dialog or screen.
                choose.dismiss();
            }

            @Override
            public void cancel() {
                choose.dismiss();
            }
        });
        choose.setFullScreenWidth();
        choose.show();


    }

    @Override
    public void toNext(int groupPosition, int childPosition) {
        if (BleManager.getInstance().isBlueEnable()) {
            // Stale positions, for example from a list that shrank before the tap arrived, return
            // with no action.
            if (groupList.size() <= groupPosition || groupList.get(groupPosition).size() <= childPosition) {
                return;
            }
            searchMac = groupList.get(groupPosition).get(childPosition).getMac();
            snKey = groupList.get(groupPosition).get(childPosition).getSn();
            spUtil.putString("mac", groupList.get(groupPosition).get(childPosition).getMac());
            spUtil.putString("sn", groupList.get(groupPosition).get(childPosition).getSn());
            Log.i("ROCK", "搜索MAC连接对应设备 " + searchMac + "," + snKey);
            dialogWaiting.show();
            dialogWaiting.dissmissDialog(12000);
            //进行连接
            BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                    .setDeviceMac(searchMac)
                    .build();
            // The scan rule is narrowed to the same MAC that is passed to connect.
            BleManager.getInstance().initScanRule(scanRuleConfig);
            BleManager.getInstance().connect(searchMac, bleGattCallback);
        } else {
            BleManager.getInstance().enableBluetooth();
        }
    }

    /**
     * Receives the outcome of the connect call made in toNext.
     */
    BleGattCallback bleGattCallback = new BleGattCallback() {
        @Override
        public void onStartConnect() {
            Log.i(TAG, "onStartConnect");
        }

        @Override
        public void onConnectFail(BleDevice bleDevice, BleException exception) {
            Log.i(TAG, "ERROR:" + exception.getCode() + "-" + exception.getDescription());
            // Two specific library error codes get the "device not found" toast. All other codes
            // get a generic failure toast. Both paths drop all links, close the waiting dialog and
            // set scan_flag.
            if (exception.getCode() == 103 || exception.getCode() == 101) {
                BleManager.getInstance().disconnectAllDevice();
                showToast(mContext, getString(R.string.can_not_find_device));
            } else
                showToast(mContext, getString(R.string.connect_failed));
            BleManager.getInstance().disconnectAllDevice();
            if (dialogWaiting.isShowing()) {
                dialogWaiting.dismiss();
            }
            scan_flag = true;
        }

        @Override
        public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
            Log.i(TAG, "onConnectSuccess");
            // The detail screen is started with request code 111. The connected device is handed
            // over through MyApplication. isToNext blocks a second start if success is reported
            // again before onResume clears the flag.
            scan_flag = false;
            Intent it = new Intent(mContext, DeviceDetailActivity.class);
            if (!isToNext) {
                startActivityForResult(it, 111);
                MyApplication.getInstance().setBleDevice(bleDevice);
                isToNext = true;
            }
        }

        @Override
        public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
            Log.i(TAG, "onDisConnected");
            scan_flag = true;
            showToast(mContext, getString(R.string.disconnect));
            if (dialogWaiting.isShowing()) {
                dialogWaiting.dismiss();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "resultCode:" + resultCode);
        // -1 正常返回
        if (resultCode == RESULT_OK) {
            devicemac = "";
            //刷新数据
            if (requestCode == 100) {//从添加设备页面返回
                deviceinfoList.clear();
                initData();
                initView();
            } else if (requestCode == 101) {

                deviceinfoList.clear();
                initData();
                initView();
            } else if (requestCode == 111) {//从设备详情页面返回

                deviceinfoList.clear();
                getDeviceList();
                if (deviceinfoList.size() > 0) {
                    deviceLayout.setVisibility(View.VISIBLE);
                    noDeviceLayout.setVisibility(View.GONE);
                    groupAdapter.notifyDataSetChanged();
                    devicenumTxt.setText(getString(R.string.binded_device) + " (" + deviceinfoList.size() + ")");
                } else {
                    deviceLayout.setVisibility(View.GONE);
                    noDeviceLayout.setVisibility(View.VISIBLE);
                }
            } else if (requestCode == 112) {//从移除分组返回

                deviceinfoList.clear();
                showToast(mContext, getString(R.string.group_success));
                initData();
                initView();

            }

        }
    }

    //此方法即可直接得到SHA1
    public String sHA1(Context context) {
        // Returns the SHA-1 of the first signing certificate as uppercase hex bytes joined by
        // colons. For example, the bytes 0x0A and 0xFF give "0A:FF". It returns null if the
        // package or the algorithm is not found.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
            byte[] cert = info.signatures[0].toByteArray();
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] publicKey = md.digest(cert);
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < publicKey.length; i++) {
                // Masking with 0xFF turns a signed byte into 0–255, so -1 becomes "FF" rather than
                // "FFFFFFFF".
                String appendString = Integer.toHexString(0xFF & publicKey[i])
                        .toUpperCase(Locale.US);
                // Single-digit values get a leading zero. For example, 0x0A gives "A", which
                // becomes "0A".
                if (appendString.length() == 1)
                    hexString.append("0");
                hexString.append(appendString);
                hexString.append(":");
            }
            String result = hexString.toString();
            // The substring removes the colon added after the last byte.
            return result.substring(0, result.length() - 1);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 按两次返回键退出
     *
     */
    private Handler opHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                exitFlag = false;
            }
        }

    };

    /**
     * True only between a first back press and the reset message from opHandler.
     */
    boolean exitFlag = false;

    // 触碰返回按钮
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here, so the default back handling never closes the activity.
        // exit decides what happens instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void exit() {
        // First press: show a hint and schedule the reset. A second press before the reset closes
        // every activity tracked by ActivityCollector and ends the process. For example, presses
        // at 0 s and 1.5 s exit, while a second press at 2.5 s only shows the hint again.
        if (!exitFlag) {// 准备退出
            exitFlag = true;
            Toast.makeText(getApplicationContext(), R.string.toa_exit_program_request, Toast.LENGTH_SHORT).show();
            opHandler.sendEmptyMessageDelayed(0, 2000);
        } else { // 退出程序
            ActivityCollector.finshAll();
            System.exit(0);
        }
    }
}
