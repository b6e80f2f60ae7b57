/*
 * Finds a nearby BLE pump that is not yet stored, connects to it, reads its identity and saves it
 * to the local SQLite table. A permission check or the scan button starts a scan filtered by
 * service UUID. onScanning keeps only devices whose MAC is not already in the table.
 * onScanFinished sorts them by signal and connects to the strongest, subscribes to indications on
 * the ffe0/ffe1 characteristic, and writes an eight-byte request framed with ModbusCommand's CRC.
 * It parses the reply into an snKey, upserts it and finishes with RESULT_OK. The callbacks and
 * timers share three flags: scan_flag gates new scans, isscuccess silences the 10 s failure
 * timeout, and isDestory stops view updates once the screen is closing.
 */
package com.sysato.x1dosingpump.activity;

import android.Manifest;
import android.bluetooth.BluetoothGatt;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleIndicateCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.clj.fastble.utils.HexUtil;
import com.sysato.x1dosingpump.R;
import com.sysato.x1dosingpump.sockets.ModbusCommand;
import com.sysato.x1dosingpump.utils.SQLiteHelper;
import com.sysato.x1dosingpump.view.RippleAnimationView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public class AddDeviceActivity extends BaseActivity {

    @BindView(R.id.img_scan)
    ImageView imgScan;
    @BindView(R.id.add_hint_txt)
    TextView hintTxt;
    @BindView(R.id.spreadView)
    RippleAnimationView rippleAnimationView;
    /**
     * True while idle and ready for a new scan; set false when a scan starts and after a device is
     * saved, and set back to true by the failure, disconnect and empty-scan paths.
     */
    boolean scan_flag;
    String[] PERMISSIONS_GROUP;
    public static String TAG="ROCK";
    Context mContext;
    SQLiteDatabase sqLiteDatabase;
    SQLiteHelper sqLiteHelper;
    int count; //搜索设备的数量
    int num;//获取到已存在的设备数
    /**
     * isscuccess becomes true only after a reply has been saved and is read by the 10 s timeout;
     * isDestory is set in onDestroy, onBackPressed and after a successful add, and every view
     * update in the BLE callbacks checks it because those callbacks can arrive while the activity
     * is closing.
     */
    boolean isscuccess,isDestory;
    Handler mHandler;
    /**
     * Devices from the current scan whose MAC is not yet stored; cleared when onPermissionGranted
     * starts a scan and sorted ascending by RSSI when the scan ends.
     */
    List<BleDevice> scanResults = new ArrayList<>();
    /**
     * Service UUID filter installed as the scan rule in intiData.
     */
    UUID[] uuids;
    /**
     * After the logging loop in onScanFinished this holds the RSSI of the last list element, which
     * after sorting is the highest.
     */
    int maxRssi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device);
        mContext = this;
        initMainToolBar(getString(R.string.bluetooth_add));
        // Binding must follow setContentView so the bound views can be found in the inflated
        // layout.
        ButterKnife.bind(this);
        hintTxt.setText("");
        // Starts idle so the scan button can trigger a scan.
        this.scan_flag=true;
        intiData();
        // With Bluetooth off only enabling is requested; no scan starts until the user taps the
        // scan button.
        if (BleManager.getInstance().isBlueEnable()) {
            checkPermissions();
        } else {
            BleManager.getInstance().enableBluetooth();
            hintTxt.setText("");
        }
    }

    /**
     * Must run before any scan, because onScanning queries sqLiteDatabase and the scan rule limits
     * BleManager to devices advertising the listed service UUID.
     */
    private void intiData(){
        rippleAnimationView.setVisibility(View.INVISIBLE);
        sqLiteHelper=new SQLiteHelper(mContext);
        sqLiteDatabase=sqLiteHelper.getReadableDatabase();
        mHandler = new Handler();
        uuids = new UUID[]{
                UUID.fromString("0003-0000-1000-8000-00805f9b34fb")
        };
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setServiceUuids(uuids)
                .build();
        BleManager.getInstance().initScanRule(scanRuleConfig);
        scanResults.clear();
        count=0;

    }

    /**
     * Each tap resets count. If Bluetooth is off, the tap only asks to enable it. Otherwise a new
     * scan goes through checkPermissions only while scan_flag is true; during a scan or an add, a
     * tap just clears the hint.
     */
    @OnClick({R.id.img_scan})
    public void Click(View v) {
        if(v.getId()==R.id.img_scan){
            count=0;
            if (!BleManager.getInstance().isBlueEnable()) {
                BleManager.getInstance().enableBluetooth();
            } else {
                hintTxt.setText("");
                if(scan_flag){
                    // The visibility change is applied from a pre-draw listener that returns true
                    // so the frame is still drawn; the isDestory and null checks keep it from
                    // touching the view after teardown or unbinding.
                    imgScan.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        public boolean onPreDraw() {
                            if(!isDestory&&rippleAnimationView!=null)
                                rippleAnimationView.setVisibility(View.VISIBLE);
                            return true;
                        }
                    });
                    checkPermissions();
                }
            }
        }
    }

    //--------------蓝牙配对----------------------------------------------------------
    private BleScanCallback callback = new BleScanCallback() {
        // The list the library passes in is ignored; the decision uses scanResults, which
        // onScanning already filtered. With no unsaved device while open and Bluetooth is on, it
        // reports nothing found and returns to idle; otherwise it connects to the strongest
        // device.
        @Override
        public void onScanFinished(List<BleDevice> scanResultList) {
            Log.i("rock","onScanFinished--:");
            if(scanResults.size()==0&&!isDestory&& BleManager.getInstance().isBlueEnable()){
                showToast(mContext,getString(R.string.not_have_other_device));
                hintTxt.setTextColor(Color.parseColor("#888888"));
                hintTxt.setText(getString(R.string.not_searh_other_device));
                scan_flag=true;
                imgScan.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    public boolean onPreDraw() {
                        if(!isDestory&&rippleAnimationView!=null)
                            rippleAnimationView.setVisibility(View.INVISIBLE);
                        return true;
                    }
                });
            }else {
                // Ascending order puts the strongest signal last, e.g. RSSIs -72, -48, -90 become
                // -90, -72, -48 and the -48 device is chosen below.
                listSort(scanResults);
                for(int i=0;i<scanResults.size();i++){
                    maxRssi=scanResults.get(i).getRssi() ;
                    Log.i(TAG,"maxRssi:name:"+scanResults.get(i).getDevice().getName()+scanResults.get(i).getDevice().getAddress()+maxRssi);
                }
                    // Covers reaching the else branch with an empty list, which happens when the
                    // activity is closing or Bluetooth was off at scan end.
                    if(scanResults.size()>0){
                        if(!isDestory){
                            hintTxt.setTextColor(Color.parseColor("#333333"));
                            hintTxt.setText(getString(R.string.on_connect));
                            // Connects to the last element, the highest RSSI after listSort.
                            BleManager.getInstance().connect(scanResults.get(scanResults.size()-1), new BleGattCallback() {
                                @Override
                                public void onStartConnect() { }
                                @Override
                                public void onConnectFail(BleDevice bleDevice, BleException exception) {
                                    Log.i("rock","onConnectFail--:");
                                    scan_flag=true;
                                    if(!isDestory){
                                        hintTxt.setTextColor(Color.parseColor("#333333"));
                                        hintTxt.setText(getString(R.string.connect_failed));
                                    }
                                }

                                @Override
                                public void onConnectSuccess(final BleDevice bleDevice, final BluetoothGatt gatt, int status) {
                                    if(isDestory){
                                        return;
                                    }
                                    imgScan.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                                        public boolean onPreDraw() {
                                            if(!isDestory&&rippleAnimationView!=null)
                                                rippleAnimationView.setVisibility(View.INVISIBLE);
                                            return true;
                                        }
                                    });
                                    Log.i("rock", "onServicesDiscovered--:"+gatt.getDevice().getAddress()+"-"+gatt.getDevice().getName());
                                    // These UUIDs match the service and characteristic strings
                                    // passed to indicate, write and stopIndicate below.
                                    UUID uuid_service = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
                                    UUID uuid_read = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
                                    if(gatt!=null&(gatt.getService(uuid_service)!=null)&&gatt.getService(uuid_service).getCharacteristic(uuid_read).getUuid()!=null){
                                        Log.i("rock",gatt.getService(uuid_service).getCharacteristic(uuid_read).getUuid().toString());
                                        ModbusCommand.getInstance();
                                        // Six fixed request bytes followed by two CRC bytes.
                                        // Funct_CRC16 computes over the first six and leaves the
                                        // result in the static CRC16L and CRC16H, so it must run
                                        // before those fields are copied in, low byte first.
                                        byte[] buffer=new byte[8];
                                        buffer[0] = 0x01;
                                        buffer[1] = 0x03;
                                        buffer[2] = 0x30;
                                        buffer[3] = 0x05;
                                        buffer[4] = 0x00;
                                        buffer[5] = 0x03;
                                        ModbusCommand.Funct_CRC16(buffer, 6);
                                        buffer[6] = ModbusCommand.CRC16L;
                                        buffer[7] = ModbusCommand.CRC16H;
                                        Log.i("rock",""+ModbusCommand.CRC16H);
                                        if(!isDestory){
                                            hintTxt.setTextColor(Color.parseColor("#333333"));
                                            hintTxt.setText(getString(R.string.in_add_device));
                                        }

                                        // Subscribing before the write, which is sent 500 ms
                                        // later, lets the device's reply arrive in
                                        // onCharacteristicChanged.
                                        BleManager.getInstance().indicate(
                                                bleDevice,
                                                "0000ffe0-0000-1000-8000-00805f9b34fb",
                                                "0000ffe1-0000-1000-8000-00805f9b34fb",
                                                new BleIndicateCallback() {

                                                    @Override
                                                    public void onIndicateFailure(BleException exception) {
                                                        scan_flag=true;
                                                    }

                                                    @Override
                                                    public void onCharacteristicChanged(byte[] data) {
                                                        if(!isDestory){
                                                            if (data.length > 8) {
                                                                hintTxt.setTextColor(Color.parseColor("#333333"));
                                                                hintTxt.setText(getString(R.string.add_success));
                                                                for (int i = 0; i < data.length; i++) {
                                                                    Log.i(TAG, "READ:" + data[i]);
                                                                }
                                                                // Bytes 3-4 and 5-6 form big-endian 16-bit values,
                                                                // each byte masked with 0xFF so negative bytes count
                                                                // as 0..255; e.g. 0x12, 0x34 gives 4660.
                                                                int snHigh = ((data[3] & 0xFF) * 256) + (data[4] & 0xFF);
                                                                int snLow = ((data[5] & 0xFF) * 256) + (data[6] & 0xFF);
                                                                Log.i("ROCK", "high:" + snHigh + "low:" + snLow);
                                                                // Both halves are hex-formatted, the low one padded to
                                                                // four digits, joined, and read back as one hex number.
                                                                // For example, 0x1234 and 0x5678 give "12345678", which
                                                                // is 305419896 in decimal.
                                                                String serialID = String.valueOf(Long.parseLong(Integer.toHexString(snHigh) + String.format("%04x", snLow), 16));
                                                                Log.i(TAG, "序列号：" + Integer.toHexString(data[3] + data[4]) + (Integer.toHexString(data[5] + data[6])) + "----" + serialID);
                                                                // The model is bytes 7 and 8 read as characters with
                                                                // zero bytes dropped: both zero give "", and only
                                                                // one nonzero gives that single character.
                                                                String model = (char) data[7] + "" + (char) data[8];
                                                                if (((data[7]) == 0) && ((data[8]) == 0)) {
                                                                    model = "";
                                                                } else if (((data[7]) != 0) && ((data[8]) == 0)) {
                                                                    model = (char) data[7] + "";
                                                                } else if (((data[7]) == 0) && ((data[8]) != 0)) {
                                                                    model = (char) data[8] + "";
                                                                }
                                                                Log.i(TAG, "型号：" + model);
                                                                // Forces exactly five digits by keeping the last
                                                                // five or padding with leading zeros, e.g.
                                                                // "305419896" becomes "19896" and "42" becomes
                                                                // "00042".
                                                                if (serialID.length() > 5) {
                                                                    serialID = serialID.substring(serialID.length() - 5, serialID.length());
                                                                } else if (serialID.length() < 5) {
                                                                    int len = 5 - serialID.length();
                                                                    for (int i = 0; i < len; i++) {
                                                                        serialID = "0" + serialID;
                                                                    }
                                                                }
                                                                // For example, model "X" with serial "00042" gives
                                                                // snKey "X00042", the key used to find the row.
                                                                String snKey = model + serialID;

                                                                Log.i(TAG, "snKey：" + snKey);
                                                                // A row with this snKey is updated (name, MAC and an
                                                                // emptied groups value); otherwise a new row is
                                                                // inserted.
                                                                Cursor cursor = sqLiteDatabase.query(SQLiteHelper.table_name, null, "snKey=?", new String[]{snKey}, null, null, null, null);
                                                                ContentValues cv = new ContentValues();
                                                                cv.put("name", gatt.getDevice().getName());
                                                                cv.put("snKey", snKey);
                                                                cv.put("mac", gatt.getDevice().getAddress());
                                                                cv.put("groups", "");
                                                                if (cursor != null & (cursor.getCount() > 0)) {
                                                                    sqLiteDatabase.update(SQLiteHelper.table_name, cv, "snKey=?", new String[]{snKey});
                                                                } else {
                                                                    sqLiteDatabase.insert(SQLiteHelper.table_name, null, cv);
                                                                }
                                                                cursor.close();
                                                                // isscuccess stops the 10 s timeout from reporting
                                                                // failure, and isDestory is set before finish so
                                                                // later callbacks, such as the disconnect from
                                                                // onDestroy, skip view updates.
                                                                isscuccess = true;

                                                                showToast(mContext, getString(R.string.add_success));
                                                                scan_flag = false;
                                                                // RESULT_OK tells the calling screen that a device
                                                                // was saved.
                                                                setResult(RESULT_OK);
                                                                isDestory = true;
                                                                finish();
                                                            }}
                                                    }

                                                    @Override
                                                    public void onIndicateSuccess() {

                                                    }
                                                });

                                        //延迟500毫秒后写入查询命令
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                // runOnUiThread makes the write start on the main
                                                // thread regardless of which looper the Handler was
                                                // created on.
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        BleManager.getInstance().write(
                                                                bleDevice,
                                                                "0000ffe0-0000-1000-8000-00805f9b34fb",
                                                                "0000ffe1-0000-1000-8000-00805f9b34fb",
                                                                buffer,
                                                                new BleWriteCallback() {

                                                                    @Override
                                                                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                                                                        Log.i("rock","写成功"+String.valueOf(HexUtil.encodeHex(justWrite)));
                                                                    }

                                                                    @Override
                                                                    public void onWriteFailure(BleException exception) {
                                                                        // A failed write returns to idle, which also keeps
                                                                        // the 10 s timeout silent because it requires
                                                                        // scan_flag to be false.
                                                                        scan_flag=true;
                                                                        if(!isDestory){
                                                                            hintTxt.setTextColor(Color.parseColor("#333333"));
                                                                            hintTxt.setText(getString(R.string.add_failed));
                                                                        }
                                                                    }
                                                                });
                                                    }
                                                });
                                            }
                                        },500);

                                        //10秒内没有数据返回，提示添加失败,停止indicate监听
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Fires only if no reply was saved and no failure
                                                // path has already set scan_flag true; e.g. a write
                                                // that failed at 0.5 s sets scan_flag, so no second
                                                // failure message appears here.
                                                if(!isscuccess&&!scan_flag ) {
                                                    Log.i(TAG,"HERE");
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if(!isDestory){
                                                                showToast(mContext, getString(R.string.add_failed));
                                                                hintTxt.setTextColor(Color.parseColor("#333333"));
                                                                hintTxt.setText(getString(R.string.add_failed));
                                                                scan_flag=true;
                                                                // Stops listening so a late reply can no longer be
                                                                // parsed and saved after failure was shown.
                                                                BleManager.getInstance().stopIndicate(
                                                                        bleDevice,
                                                                        "0000ffe0-0000-1000-8000-00805f9b34fb",
                                                                        "0000ffe1-0000-1000-8000-00805f9b34fb");
                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                        },10000);
                                    }
                                }

                                @Override
                                public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
                                    Log.i("rock","onDisConnected--:");
                                    scan_flag=true;
                                    if(!isDestory){
                                        hintTxt.setTextColor(Color.parseColor("#333333"));
                                        hintTxt.setText(getString(R.string.disconnect));
                                    }
                                }
                            });
                        }
                    }
            }
        }

        @Override
        public void onScanStarted(boolean success) { }

        @Override
        public void onScanning(BleDevice result) {
            Log.i("rock","ScanResult--:"+result.getDevice().getAddress());
            count++;

            //排除已经添加的设备
            Cursor cursor = sqLiteDatabase.query(SQLiteHelper.table_name,null,"mac=?",new String[]{result.getDevice().getAddress()},null,null,null,null);
            if(cursor==null||(cursor.getCount()<=0)){
                scanResults.add(result);
            }else {
                num++;
            }
            cursor.close();
            if(!isDestory) {
                hintTxt.setTextColor(Color.parseColor("#333333"));
            }
        }
    };

    //从小到大
    private void listSort(List<BleDevice> listSource)
    {
        // Returns prev minus next, giving ascending RSSI; e.g. -80 against -50 gives -30, so -80
        // sorts first. If getRssi throws, next becomes 0 and prev keeps whatever was read before.
        Collections.sort(listSource ,
                new Comparator<BleDevice>()
                {
                    public int compare(BleDevice o1,BleDevice o2){
                        int prev = 0;
                        int next;
                        try {
                            prev = o1.getRssi();
                            next = o2.getRssi();
                        } catch (Exception e) {
                            e.printStackTrace();
                            next = 0;
                        }
                        return prev-next;
                    }
                }
        );
    }

    /**
     * Only ACCESS_FINE_LOCATION is checked. When granted, onPermissionGranted clears the results
     * and starts a scan, num is reset, and with Bluetooth on the state is marked busy, the ripple
     * is shown, a scan is started and the searching hint is shown. With Bluetooth off the state
     * goes idle and enabling is requested. Denied permissions are requested in one batch
     * afterwards.
     */
    private void checkPermissions() {
        count=0;
        String[] permissions={Manifest.permission.ACCESS_FINE_LOCATION};
        List<String> permissionDeniedList = new ArrayList<>();
        for (String permission : permissions) {
            int permissionCheck = ContextCompat.checkSelfPermission(this, permission);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                onPermissionGranted(permission);
                num=0;
                if (BleManager.getInstance().isBlueEnable()) { //蓝牙开启就开始扫描设备
                        scan_flag=false;
                        imgScan.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                            public boolean onPreDraw() {
                                if(!isDestory&&rippleAnimationView!=null)
                                    rippleAnimationView.setVisibility(View.VISIBLE);
                                return true;
                            }
                        });
                        BleManager.getInstance().scan(callback);
                        hintTxt.setTextColor(Color.parseColor("#333333"));
                        hintTxt.setText(getString(R.string.on_search));
                } else {
                    scan_flag=true;
                    BleManager.getInstance().enableBluetooth();
                }
            } else {
                Log.i("rock","permissionDeniedList");
                permissionDeniedList.add(permission);
            }
        }
        if (!permissionDeniedList.isEmpty()) {
            Log.i("rock","!permissionDeniedList.isEmpty()");
            String[] deniedPermissions = permissionDeniedList.toArray(new String[permissionDeniedList.size()]);
            // Request code 12 must match the check in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, deniedPermissions, 12);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 12) {
            if (grantResults.length > 0) {
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        onPermissionGranted(permissions[i]);
                    }
                }
            }
        }
    }

    /**
     * A fine location grant clears previous results and starts a scan, marked as running; other
     * permissions are ignored.
     */
    private void onPermissionGranted(String permission) {
        switch (permission) {
            case Manifest.permission.ACCESS_FINE_LOCATION:
                Log.i("ROCK","onPermissionGranted:mBluetoothService!=null");
                scanResults.clear();
                scan_flag=false;
                BleManager.getInstance().scan(callback);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        isDestory=true;
        if(BleManager.getInstance().isBlueEnable()){
            BleManager.getInstance().cancelScan();
        }
        super.onDestroy();
        BleManager.getInstance().disconnectAllDevice();
        sqLiteHelper.close();
    }

    @Override
    public void onBackPressed() {
        // Setting the flag before finishing keeps pending BLE callbacks and timers from updating
        // views before onDestroy runs.
        isDestory=true;
        super.onBackPressed();
    }
}
