/*
 * Shows and edits the settings of one dosing pump: a stored display name, a flow rate derived from
 * a holding register, a flash-to-locate action and removal from the local device table. onCreate
 * reads mac, name and snKey from the launching Intent, and initData then fills the views from
 * SharedPreferences and the shared ModbusCommand register cache. Each click passes verifyConnect,
 * and the BLE actions also need a live connection. Replies to written commands arrive in
 * bleIndicateCallback, which stores them into the same ModbusCommand, refreshes the flow label and
 * keeps sending queued commands. A CountDownTimer drives the six-second flashing label, and
 * isDestory stops late callbacks from touching views after onDestroy.
 */
package com.sysato.x1dosingpump.activity;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleIndicateCallback;
import com.clj.fastble.exception.BleException;
import com.sysato.x1dosingpump.R;
import com.sysato.x1dosingpump.application.MyApplication;
import com.sysato.x1dosingpump.sockets.ModbusCommand;
import com.sysato.x1dosingpump.utils.ReadWriteUilt;
import com.sysato.x1dosingpump.utils.SQLiteHelper;
import com.sysato.x1dosingpump.utils.SharePreferenceUtil;
import com.sysato.x1dosingpump.view.DialogWaiting;
import com.sysato.x1dosingpump.view.RxDialogEditSureCancel;
import com.sysato.x1dosingpump.view.RxDialogSureCancel;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class DeviceSetActivity extends BaseActivity {

    ModbusCommand modbusCommand;

    String mac, name;

    SharePreferenceUtil spUtil = null;

    /**
     * Set to true in onDestroy and checked by the timer and the BLE callback, so callbacks that
     * fire after the activity is gone skip all view updates.
     */
    boolean isDestory = false;

    /**
     * The pattern rounds to one decimal. initData forces '.' as the separator so that
     * Double.parseDouble can read the formatted text even in locales that use a comma.
     */
    DecimalFormat decimalFormat = new DecimalFormat("0.0");

    @BindView(R.id.name_layout)
    LinearLayout nameLayout;
    @BindView(R.id.calibration_layout)
    LinearLayout calibrationLayout;
    @BindView(R.id.name_content_txt)
    TextView nameContentTxt;
    @BindView(R.id.calibration_content_txt)
    TextView calibrationContentTxt;
    @BindView(R.id.lit_device)
    LinearLayout btnLitDevice;
    @BindView(R.id.lit_img)
    ImageView litImg;
    @BindView(R.id.remove_device)
    Button btnRemoveDevice;
    @BindView(R.id.lit_txt)
    TextView litTxt;

    MyCountDownTimer myCountDownTimer;

    SQLiteHelper sqLiteHelper;
    SQLiteDatabase sqLiteDatabase;
    DialogWaiting dialogWaiting;
    Context mContext;

    /**
     * Prefix of the preference key; the display name is stored under snKey + "name", so each
     * device keeps its own name.
     */
    String snKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_set);
        ButterKnife.bind(this);
        mContext = this;
        initMainToolBar(getString(R.string.Device));
        mac = getIntent().getStringExtra("mac");
        devicemac = mac;
        Log.i("Rock", "mac:" + mac);
        name = getIntent().getStringExtra("name");
        // Opens the preference file "sp_name", which is read in initData and written by the rename
        // dialog.
        spUtil = new SharePreferenceUtil(this, "sp_name");
        snKey = getIntent().getStringExtra("snKey");
        dialogWaiting = new DialogWaiting(this, R.style.dialog_wating_style);
        initData();
    }


    private void initData() {
        // Without this, a comma-separator locale would turn 60.0 into "60,0", and parseDouble
        // would throw.
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
        decimalFormatSymbols.setDecimalSeparator('.');
        decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);
        modbusCommand = ModbusCommand.getInstance();
        sqLiteHelper = new SQLiteHelper(mContext);
        sqLiteDatabase = sqLiteHelper.getReadableDatabase();
        // A missing or empty stored name falls back to the app name, for both the label and the
        // toolbar title.
        if (spUtil.getString(snKey + "name", "").equals("")) {
            nameContentTxt.setText("" + getString(R.string.app_name));
            initMainToolBar(getString(R.string.app_name) + " " + getString(R.string._setting));
        } else {
            nameContentTxt.setText(spUtil.getString(snKey + "name", ""));
            initMainToolBar(spUtil.getString(snKey + "name", "") + " " + getString(R.string._setting));
        }

        // The flow is 60000 divided by holding register 8, rounded to one decimal. For example,
        // 1000 gives 60.0 and 750 gives 80.0. A zero register skips the division and keeps the
        // default of 60, shown as "60.0ml/min".
        double f = 60;
        if (modbusCommand.valueHold[8] != 0) {
            f = Double.parseDouble(decimalFormat.format(60000f / modbusCommand.valueHold[8]));
        }
        calibrationContentTxt.setText(f + "ml/min");


    }

    @OnClick({R.id.name_layout, R.id.calibration_layout, R.id.remove_device, R.id.lit_device})
    public void Click(View view) {
        // Every click is dropped when verifyConnect returns false.
        if (!verifyConnect()) {
            return;
        }
        switch (view.getId()) {
            case R.id.lit_device:
                if (!BleManager.getInstance().isConnected(MyApplication.getInstance().bleDevice)) {
                    showToast(mContext, getString(R.string.device_is_disconnect));
                    return;
                }
                // The action runs only while the label shows the idle text. During the countdown
                // the label differs, so repeated taps do nothing until onFinish restores it.
                if (litTxt.getText().equals(getString(R.string.lit_device))) {
                    litTxt.setText(getString(R.string.device_light_is_flashing) + "(6s)");
                    // The timer is created once and reused on later flashes.
                    if (myCountDownTimer == null) {
                        myCountDownTimer = new MyCountDownTimer(6100, 1000);
                    }
                    litImg.setBackgroundResource(R.mipmap.lit_disabled);
                    // Clears any pending queue so that only this command is sent. The queued
                    // string "1 5 0" matches the 0x01/0x05 reply that bleIndicateCallback answers
                    // with a toast.
                    modbusCommand.clearCommand();
                    modbusCommand.valueCoil[0] = 1;
                    String modbusValue = String.format("%d %d %d", 1, 5, 0);
                    modbusCommand.addCommand(modbusValue);
                    write(ReadWriteUilt.getbytes(modbusCommand), bleIndicateCallback);
                    // 6100 ms with 1000 ms ticks makes the first tick compute 6100/1000 = 6, so
                    // the label starts at 6s rather than dropping straight to 5s.
                    myCountDownTimer.start();
                }
                break;
            case R.id.calibration_layout:
                if (!BleManager.getInstance().isConnected(MyApplication.getInstance().bleDevice)) {
                    showToast(mContext, getString(R.string.device_is_disconnect));
                    return;
                }
                Intent intent = new Intent(mContext, FlowCalibrationActivity.class);
                intent.putExtra("name", mac);
                intent.putExtra("snKey", snKey);
                // Request code 105 is the one onActivityResult checks before refreshing the flow
                // label; the MAC is passed under the key "name".
                startActivityForResult(intent, 105);
                break;
            case R.id.name_layout:
                final RxDialogEditSureCancel rxDialogEditSureCancel = new RxDialogEditSureCancel(mContext,1);
                rxDialogEditSureCancel.setTitle(getString(R.string.set_remark));
                rxDialogEditSureCancel.getCancelView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rxDialogEditSureCancel.dismiss();
                    }
                });
                rxDialogEditSureCancel.getSureView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String name = rxDialogEditSureCancel.getEditText().getText().toString();
                        // Empty input is rejected and the dialog stays open for another try.
                        if (TextUtils.isEmpty(name)) {
                            showToast(mContext, getString(R.string.name_is_null));
                            return;
                        }
                        nameContentTxt.setText(name);
                        Log.i("ROCK", "保存名字键值：" + snKey + "name");
                        spUtil.putString(snKey + "name", name);
                        initMainToolBar(name + getString(R.string._setting));
                        rxDialogEditSureCancel.dismiss();
                    }
                });
                rxDialogEditSureCancel.show();
                break;
            case R.id.remove_device:
                final RxDialogSureCancel rxDialogSureCancel = new RxDialogSureCancel(mContext);
                rxDialogSureCancel.setContent(getString(R.string.remove_device_hint));
                rxDialogSureCancel.setTitle(getString(R.string.sure_remove_device));
                rxDialogSureCancel.getSureView().setText(getString(R.string.remove));
                rxDialogSureCancel.getCancelView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rxDialogSureCancel.dismiss();
                    }
                });
                rxDialogSureCancel.getSureView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rxDialogSureCancel.dismiss();
                        // Deletes every row whose mac column equals this device's MAC, then
                        // returns RESULT_OK with no data Intent.
                        sqLiteDatabase.delete(SQLiteHelper.table_name, "mac=?", new String[]{mac});
                        showToast(mContext, getString(R.string.remove_success));
                        setResult(RESULT_OK);
                        finish();
                    }
                });
                rxDialogSureCancel.show();
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // A back press returns RESULT_OK with isnormal=true, which separates it from the removal
        // path, whose result carries no extras.
        Intent mIntent = new Intent();
        mIntent.putExtra("isnormal", true);
        //设置返回数据
        setResult(RESULT_OK, mIntent);
        //关闭Activity
        super.onBackPressed();

    }

    /**
     * Counts down the flashing period on the UI thread, updating the label each second and
     * restoring the idle state when it ends.
     */
    class MyCountDownTimer extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Skips the update once the activity is destroyed or the views are unbound.
            if (!isDestory && btnLitDevice != null) {
                // Integer division truncates, so 5900 ms remaining shows as 5s.
                int sec = (int) (millisUntilFinished / 1000);
                litTxt.setText(getString(R.string.device_light_is_flashing) + "(" + sec + "s)");
                litTxt.setTextColor(Color.parseColor("#b2b2b2"));
            }
        }

        @Override
        public void onFinish() {
            // Restoring the idle label text re-enables the lit_device branch in Click, which
            // compares against this text.
            if (!isDestory) {
                litImg.setBackgroundResource(R.mipmap.lit);
                litTxt.setText(getString(R.string.lit_device));
                litTxt.setTextColor(Color.parseColor("#00afff"));
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestory = true;
        // Closing the helper also closes the database opened in initData, which the removal dialog
        // uses.
        sqLiteHelper.close();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the calibration screen returns OK, the flow is recomputed from valueHold[8] on the
        // shared ModbusCommand, using the same formula and zero guard as initData.
        if (resultCode == RESULT_OK) {
            if (requestCode == 105) {
                Log.i(TAG, "HERE");
                double f = 60.0;
                if (modbusCommand.valueHold[8] != 0) {
                    f = Double.parseDouble(decimalFormat.format(60000f / modbusCommand.valueHold[8]));
                }
                calibrationContentTxt.setText(f + "ml/min");
            }
        }
    }

    /**
     * Receives every indication from the pump: each reply is cached, and writes are chained one
     * queued command at a time.
     */
    BleIndicateCallback bleIndicateCallback = new BleIndicateCallback() {

        @Override
        public void onIndicateSuccess() {

        }

        @Override
        public void onIndicateFailure(BleException exception) {

        }

        @Override
        public void onCharacteristicChanged(byte[] data) {
            if (isDestory) {
                return;
            }
            // The reply is stored first, so the read branch below sees the updated valueHold[8].
            ReadWriteUilt.saveData(data, modbusCommand);
            // A reply from address 1 with Modbus function 3 (read holding registers) refreshes the
            // flow label.
            if (data[0] == (byte) 0x01 && data[1] == (byte) 0x03) {
                Log.i(TAG, "HERE:" + modbusCommand.valueHold[8]);
                double f = 60.0;
                if (modbusCommand.valueHold[8] != 0) {
                    f = Double.parseDouble(decimalFormat.format(60000f / modbusCommand.valueHold[8]));
                }
                if (!isDestory && calibrationContentTxt != null) {
                    calibrationContentTxt.setText(f + "ml/min");
                }
            }
            // Function 6 or 16 (write single or multiple registers) is an acknowledgement, so the
            // next queued command is sent. The chain stops when getbytes returns null or no bytes.
            if (data[0] == (byte) 0x01 && (data[1] == (byte) 0x06 || data[1] == (byte) 0x10)) {
                byte[] bytes = ReadWriteUilt.getbytes(modbusCommand);
                if (bytes != null && bytes.length > 0) {
                    write(bytes, bleIndicateCallback);
                }
            } else if (data[0] == (byte) 0x01 && data[1] == (byte) 0x05) {
                showToast(mContext, getString(R.string.start_flashing));
            }
        }
    };
}
