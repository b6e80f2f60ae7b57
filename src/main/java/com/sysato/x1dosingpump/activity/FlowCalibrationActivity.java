/*
 * Recalibrates the pump's flow through the shared ModbusCommand singleton. The current rate is
 * derived from register 8, which earlier reads filled. The measured-rate dialog validates the
 * entry and hands it to calibrate. calibrate stores the new register and coil values, queues two
 * write commands and sends the first frame. Each pump reply then goes to ReadWriteUilt.saveData:
 * code 2 sends the next queued frame and code 1 closes the screen.
 */
package com.sysato.x1dosingpump.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.clj.fastble.callback.BleIndicateCallback;
import com.clj.fastble.exception.BleException;
import com.sysato.x1dosingpump.R;
import com.sysato.x1dosingpump.sockets.ModbusCommand;
import com.sysato.x1dosingpump.utils.ReadWriteUilt;
import com.sysato.x1dosingpump.view.DialogWaiting;
import com.sysato.x1dosingpump.view.RxDialogEditSureCancel;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Calibrates the pump's flow: the user enters the flow rate actually measured in ml/min, and
 * valueHold[8] (ms per ml) becomes 60000 / rate. Ends with RESULT_OK once the pump has taken it.
 */
public class FlowCalibrationActivity extends BaseActivity {
    TextView currentFlowTxt;
    LinearLayout measuredLayout;

    Context mContext;
    ModbusCommand modbusCommand;
    DialogWaiting dialogWaiting;
    /**
     * The separator is forced to '.' because the formatted text is parsed back with
     * Double.parseDouble. That method accepts only '.', so a comma-locale "12,5" would throw.
     */
    DecimalFormat decimalFormat = new DecimalFormat("0.0");

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flow_calibration);
        mContext = this;
        initMainToolBar(getString(R.string.flow_calibration));
        // "name" carries the pump's MAC, for the Bluetooth receiver's reconnect.
        devicemac = getIntent().getStringExtra("name");
        // This is the same instance other screens use, so valueHold already holds what was last
        // read from the pump.
        modbusCommand = ModbusCommand.getInstance();
        dialogWaiting = new DialogWaiting(this, R.style.dialog_wating_style);
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        decimalFormat.setDecimalFormatSymbols(symbols);

        currentFlowTxt = findViewById(R.id.current_flow_txt);
        measuredLayout = findViewById(R.id.measured_flow_layout);
        // As on the settings screen: 60000 / valueHold[8] ml/min, 60 while the register is 0.
        double f = 60;
        if (modbusCommand.valueHold[8] != 0) {
            // Formatting and then parsing rounds the rate to one decimal. For example, a register
            // value of 700 gives 85.714…, which becomes 85.7.
            f = Double.parseDouble(decimalFormat.format(60000f / modbusCommand.valueHold[8]));
        }
        // The text shows a double, so even the default reads "60.0ml/min".
        currentFlowTxt.setText(f + "ml/min");

        measuredLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final RxDialogEditSureCancel rxDialogEditSureCancel = new RxDialogEditSureCancel(mContext, 3);
                rxDialogEditSureCancel.setTitle(getString(R.string.measured_flow_rate));
                rxDialogEditSureCancel.getCancelView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rxDialogEditSureCancel.dismiss();
                    }
                });
                rxDialogEditSureCancel.getSureView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String value = rxDialogEditSureCancel.getEditText().getText().toString();
                        // A lone "." is rejected because Double.parseDouble(".") would throw
                        // NumberFormatException.
                        if (TextUtils.isEmpty(value) || value.equals(".")) {
                            showToast(mContext, getString(R.string.input_can_not_null));
                            return;
                        }
                        // Zero must be rejected because calibrate divides 60000 by the rate.
                        if (Double.parseDouble(value) == 0) {
                            showToast(mContext, getString(R.string.value_is_zero_));
                            return;
                        }
                        // The input dialog closes right after the exchange starts, leaving the
                        // waiting dialog on screen.
                        calibrate(Double.parseDouble(value));
                        rxDialogEditSureCancel.dismiss();
                    }
                });
                rxDialogEditSureCancel.show();
            }
        });
    }

    /**
     * Writes the new ms-per-ml value to register 8, then sets coil 2 to mark the change.
     */
    private void calibrate(double rate) {
        // The waiting dialog is also dismissed by the reply handler when the exchange succeeds.
        dialogWaiting.show();
        dialogWaiting.dissmissDialog(5000);
        // The queue is cleared first so the frames built below come only from the two commands
        // added here.
        modbusCommand.clearCommand();
        // For example, a measured 75 ml/min gives 800 ms per ml.
        modbusCommand.valueHold[8] = (int) Math.round(60000 / rate);
        // The command strings carry only addresses, so the new values are placed in the arrays
        // before the commands are queued.
        modbusCommand.valueCoil[2] = 1;
        // Function 0x06 writes the single holding register 8, and function 0x05 writes the single
        // coil 2. They are queued in that order.
        modbusCommand.addCommand(String.format("%d %d %d", 1, 0x06, 8));
        modbusCommand.addCommand(String.format("%d %d %d", 1, 0x05, 2));
        // Only the first frame goes out here. The remaining frames are sent one at a time from the
        // reply callback.
        writeF(ReadWriteUilt.getbytes(modbusCommand));
    }

    public void writeF(byte[] data) {
        write(data, bleIndicateCallback);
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
            // This guard drops replies that arrive after the screen has been destroyed, so a
            // destroyed screen never finishes or writes again.
            if (!isDestory) {
                // 2: more commands are queued, so the next frame goes out; 1: the exchange is over.
                int retCode = ReadWriteUilt.saveData(data, modbusCommand);
                // Any other return code is ignored, and the waiting dialog is then left to its own
                // timeout.
                if (retCode == 1) {
                    if (dialogWaiting != null) {
                        dialogWaiting.dismiss();
                    }
                    showToast(mContext, getString(R.string.set_success));
                    // The caller gets RESULT_OK only after the pump has answered the last command.
                    setResult(RESULT_OK);
                    finish();
                } else if (retCode == 2) {
                    Log.i("Rock", "保存一组数据" + modbusCommand.cmdList.size());
                    byte[] nextData = ReadWriteUilt.getbytes(modbusCommand);
                    // A null or empty frame means nothing is left to send, so no write is started.
                    if (nextData != null && nextData.length > 0) {
                        writeF(nextData);
                    }
                }
            }
        }
    };
}
