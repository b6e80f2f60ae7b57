/*
 * Settings screen for one BLE device. It reads the serial and address from shared preferences,
 * shows a stored name, and shows a rate computed from valueHold[8] of the shared ModbusCommand
 * singleton. It also lets the user delete the device record, flash the device light over BLE,
 * rename it, or open the calibration and times screens. bleIndicateCallback feeds each reply into
 * ModbusCommand through ReadWriteUilt.saveData, so the rate is recomputed from the same array
 * after every read reply, after calibration returns, and whenever the page becomes visible.
 * onCreate must load snKey and mac before onCreateView runs initData, and isDestory stops the
 * timer and BLE callbacks from touching the page once it is destroyed.
 */
package com.sysato.x1dosingpump.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleIndicateCallback;
import com.clj.fastble.exception.BleException;
import com.sysato.x1dosingpump.R;
import com.sysato.x1dosingpump.activity.FlowCalibrationActivity;
import com.sysato.x1dosingpump.activity.SetTimesActivity;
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

public class SetFragment extends BaseFragment {
@BindView(R.id.remove_device)
    Button btnRemoveDevice;
    @BindView(R.id.lit_txt)
    TextView litTxt;
    @BindView(R.id.tv_name)
    TextView tv_name;
    @BindView(R.id.lit_device)
    LinearLayout btnLitDevice;
    @BindView(R.id.lit_img)
    ImageView litImg;

    @BindView(R.id.calibration_layout)
    LinearLayout calibrationLayout;
    @BindView(R.id.name_content_txt)
    TextView nameContentTxt;
    @BindView(R.id.calibration_content_txt)
    TextView calibrationContentTxt;

    /**
     * Backed by the preference file "sp_name"; it holds the keys "sn" and "mac" and one name per
     * device under snKey + "name".
     */
    SharePreferenceUtil spUtil = null;
    @BindView(R.id.name_layout)
    LinearLayout nameLayout;
    @BindView(R.id.tv_down)
    TextView tv_down;
    private View mView;


    String mac;
    String snKey;
    String name;
    SQLiteHelper sqLiteHelper;
    SQLiteDatabase sqLiteDatabase;
    /**
     * Set only in onDestroy; the countdown timer and BLE callback check it because they can fire
     * after the fragment is gone.
     */
    boolean isDestory = false;
    /**
     * One decimal place; initData forces '.' as the separator so its output can be fed back into
     * Double.parseDouble.
     */
    DecimalFormat decimalFormat = new DecimalFormat("0.0");

    ModbusCommand modbusCommand;
    DialogWaiting dialogWaiting;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded here, before onCreateView, because initData builds the name key and the serial
        // text from snKey.
        spUtil = new SharePreferenceUtil(getActivity(), "sp_name");
        snKey = spUtil.getString("sn", "");
        mac = spUtil.getString("mac", "");
        // Copies the stored address into the inherited devicemac field.
        devicemac = mac;
        dialogWaiting = new DialogWaiting(getActivity(), R.style.dialog_wating_style);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent and returned to the framework, which attaches it.
        mView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_device_set, null);
        // Binding must come before initData, which writes into the bound text views.
        ButterKnife.bind(this, mView);
        initData();
        return mView;
    }

    private void initData() {
        // A default-locale separator such as ',' would give text like "30,0", which
        // Double.parseDouble rejects; fixing it to '.' keeps the parse working in every locale.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        decimalFormat.setDecimalFormatSymbols(symbols);
        modbusCommand = ModbusCommand.getInstance();
        sqLiteHelper = new SQLiteHelper(getActivity());
        sqLiteDatabase = sqLiteHelper.getReadableDatabase();
        // An empty or missing saved name falls back to the app name for both labels.
        if (spUtil.getString(snKey + "name", "").equals("")) {
            nameContentTxt.setText("" + getString(R.string.app_name));
            tv_name.setText("" + getString(R.string.app_name));
        } else {
            nameContentTxt.setText(spUtil.getString(snKey + "name", ""));
            tv_name.setText(spUtil.getString(snKey + "name", ""));
        }

        tv_serial.setText(String.format(getString(R.string.serial),snKey));
        // 60 is shown when the register is 0, which also avoids dividing by zero; otherwise, for
        // example, valueHold[8] = 2000 gives 60000 / 2000 = 30.0 and the label reads "30.0ml/min".
        double flow_rate = 60;
        if (modbusCommand.valueHold[8] != 0) {
            flow_rate = Double.parseDouble(decimalFormat.format(60.0f * 1000.0f / modbusCommand.valueHold[8]));
        }
        calibrationContentTxt.setText(flow_rate + "ml/min");
    }

    /**
     * Single handler for the five bound views; verifyConnect gates every action, including rename
     * and removal, before the switch runs.
     */
    @OnClick({R.id.remove_device, R.id.lit_device, R.id.calibration_layout, R.id.name_layout,R.id.time_set})
    public void Click(View v) {
        if (!verifyConnect()) {

            return;
        }
        Intent intent;
        switch (v.getId()) {
            case R.id.remove_device:
                final RxDialogSureCancel rxDialogSureCancel = new RxDialogSureCancel(getActivity());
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
                        // Deletes every row whose mac column equals this device's address. The
                        // host activity then gets RESULT_OK and is closed, so this page is not
                        // shown again.
                        sqLiteDatabase.delete(SQLiteHelper.table_name, "mac=?", new String[]{mac});


                        showToast(getActivity(), getString(R.string.remove_success));
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }
                });


                rxDialogSureCancel.show();
                break;
            case R.id.lit_device:

                // Flashing and calibration both talk to the device, so they also need a live BLE
                // connection to MyApplication's bleDevice.
                if (!BleManager.getInstance().isConnected(MyApplication.getInstance().bleDevice)) {
                    showToast(getActivity(), getString(R.string.device_is_disconnect));
                    return;
                }
                // The label text doubles as the state flag: a new flash starts only while the
                // label shows the idle text. Taps during the countdown are therefore ignored until
                // onFinish restores it.
                if (litTxt.getText().equals(getString(R.string.lit_device))) {
                    litTxt.setText(getString(R.string.device_light_is_flashing));
                    tv_down.setText("6s");
                    // Created on first use and then reused, so each flash restarts the same 6.1 s
                    // timer.
                    if (myCountDownTimer == null) {
                        myCountDownTimer = new MyCountDownTimer(6100, 1000);
                    }
                    litImg.setBackgroundResource(R.mipmap.lit_disabled);
                    // Any queued commands are dropped first so the frame built by getbytes carries
                    // only this coil write, with value 1.
                    modbusCommand.clearCommand();
                    modbusCommand.valueCoil[0] = 1;
                    // slave 1, function 5 (write single coil), coil 0
                    String cmd = String.format("%d %d %d", 1, 5, 0);
                    modbusCommand.addCommand(cmd);
                    write(ReadWriteUilt.getbytes(modbusCommand), bleIndicateCallback);
                    myCountDownTimer.start();
                }

                break;
            case R.id.calibration_layout:
                if (!BleManager.getInstance().isConnected(MyApplication.getInstance().bleDevice)) {
                    showToast(getActivity(), getString(R.string.device_is_disconnect));
                    return;
                }
                intent = new Intent(getActivity(), FlowCalibrationActivity.class);
                // The extra named "name" actually carries the device address.
                intent.putExtra("name", mac);
                intent.putExtra("snKey", snKey);
                // Request code 105 is the one onActivityResult checks before refreshing the rate.
                startActivityForResult(intent, 105);
                break;
            case R.id.name_layout:
                final RxDialogEditSureCancel rxDialogEditSureCancel = new RxDialogEditSureCancel(getActivity(), 1);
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
                        // An empty entry is refused with a toast and the dialog stays open.
                        String name1 = rxDialogEditSureCancel.getEditText().getText().toString();
                        if (TextUtils.isEmpty(name1)) {
                            showToast(getActivity(), getString(R.string.name_is_null));
                            return;
                        }
                        nameContentTxt.setText(name1);
                        tv_name.setText(name1);
                        Log.i("ROCK", "保存名字键值：" + snKey + "name");
                        // Stored under the same snKey + "name" key that initData reads, so the
                        // name survives a reload of the page.
                        spUtil.putString(snKey + "name", name1);
                        rxDialogEditSureCancel.dismiss();
                    }
                });
                rxDialogEditSureCancel.show();
                break;
            case R.id.time_set:
                // Started without a result, so nothing here is refreshed on return.
                Intent intent1=new Intent(getActivity(),SetTimesActivity.class);
                startActivity(intent1);
                break;
        }
    }

    /**
     * Stays null until the first flash request creates it.
     */
    MyCountDownTimer myCountDownTimer;

    /**
     * Runs the 6-second light countdown and returns the flash row to its idle look when it ends.
     */
    class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // btnLitDevice is set to null when the bindings are cleared, so its null check shows
            // the views are gone even if isDestory is still false.
            if (isDestory || btnLitDevice == null) {
                return;
            }
            // Integer division floors the remaining time: about 5100 ms left gives "5s", so a 6100
            // ms run counts 6s down to 1s.
            int sec = (int) (millisUntilFinished / 1000);
            litTxt.setText(getString(R.string.device_light_is_flashing));
            litTxt.setTextColor(Color.parseColor("#b2b2b2"));
            tv_down.setText(sec + "s");
        }

        @Override
        public void onFinish() {
            if (isDestory) {
                return;
            }
            // Restores the image, the idle text and the blue colour; the restored text is what
            // lets the next tap start a flash again.
            litImg.setBackgroundResource(R.mipmap.lit);
            litTxt.setText(getString(R.string.lit_device));
            litTxt.setTextColor(Color.parseColor("#00afff"));
            tv_down.setText("");
        }
    }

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
            // Parsed into modbusCommand first, so the valueHold read below already holds this
            // reply's registers.
            ReadWriteUilt.saveData(data, modbusCommand);
            // Byte 0 is the slave address 1 and byte 1 the Modbus function code; 3 is a
            // holding-register read reply.
            if (data[0] == 1 && data[1] == 3) {
                //读保持
                Log.i(TAG, "HERE:" + modbusCommand.valueHold[8]);
                double flow_rate = 60;
                if (modbusCommand.valueHold[8] != 0) {
                    flow_rate = Double.parseDouble(decimalFormat.format(60.0f * 1000.0f / modbusCommand.valueHold[8]));
                }
                if (!isDestory && calibrationContentTxt != null) {
                    calibrationContentTxt.setText(flow_rate + "ml/min");
                }
            }
            // After a write-register reply (function 6 or 16), the frame built by getbytes is sent
            // next, and only when it is non-empty.
            if (data[0] == 1 && (data[1] == 6 || data[1] == 16)) {
                byte[] read = ReadWriteUilt.getbytes(modbusCommand);
                if (read != null && read.length > 0) {
                    write(read, bleIndicateCallback);
                }
            } else if (data[0] == 1 && data[1] == 5) {
                showToast(getActivity(), getString(R.string.start_flashing));
            }

        }
    };


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closing the helper here closes the database that the remove action uses.
        sqLiteHelper.close();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set after super.onDestroy so any late timer tick or BLE reply returns early from then
        // on.
        isDestory = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the calibration screen refreshes the rate; other results
        // leave the label as it is.
        if (resultCode == Activity.RESULT_OK && requestCode == 105) {
            Log.i(TAG, "HERE");

            double flow_rate = 60;
            if (modbusCommand.valueHold[8] != 0) {
                flow_rate = Double.parseDouble(decimalFormat.format(60.0f * 1000.0f / modbusCommand.valueHold[8]));
            }
            calibrationContentTxt.setText(flow_rate + "ml/min");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The view can be null here because this may be called before onCreateView or after the
        // bindings are cleared.
        super.setUserVisibleHint(isVisibleToUser);
        // The page is built before the read on connect has filled valueHold, so the rate is shown
        // again whenever the page comes into view.
        if (isVisibleToUser && calibrationContentTxt != null) {
            double flow_rate = 60;
            if (modbusCommand.valueHold[8] != 0) {
                flow_rate = Double.parseDouble(decimalFormat.format(60.0f * 1000.0f / modbusCommand.valueHold[8]));
            }
            calibrationContentTxt.setText(flow_rate + "ml/min");
        }
    }

    /**
     * Bound by the generated binding like the other fields; initData fills it with the formatted
     * serial.
     */
    @BindView(R.id.tv_serial)
    TextView tv_serial;

}
