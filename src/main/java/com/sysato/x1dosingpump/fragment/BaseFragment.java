/*
 * Base fragment for screens that talk to the pump over BLE through FastBle, using the device
 * stored in MyApplication. onCreate registers a Bluetooth state receiver. When Bluetooth turns
 * off, it resets the shared reconnect counter and shows a hint; when Bluetooth turns on, it
 * reconnects to devicemac if that is set and not already connected. write subscribes to
 * indications and then sends the bytes 200 ms later on the same characteristic. verifyConnect is
 * meant to gate commands: it shows up to three reconnect hints and then a dialog. The isDestory
 * flag stops delayed and broadcast-driven work once it is set.
 */
package com.sysato.x1dosingpump.fragment;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleIndicateCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.utils.HexUtil;
import com.sysato.x1dosingpump.R;
import com.sysato.x1dosingpump.application.MyApplication;
import com.sysato.x1dosingpump.view.RxDialogSure;

import java.util.Timer;
import java.util.TimerTask;

public class BaseFragment extends Fragment {
    /**
     * An empty value means no device is known, so the STATE_ON handler skips reconnecting.
     */
    String devicemac="";
    String TAG = "Rock";
    MyBroadcastReceive mReceiver1;
    /**
     * Shared by both toast helpers; each call replaces it with the TextView of the newly inflated
     * toast.
     */
    private static TextView mTextView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注册广播接收者
        mReceiver1 = new MyBroadcastReceive();
        IntentFilter filter1 = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Registered on the host activity, so getActivity() must be non-null here, which holds
        // once the fragment is attached.
        getActivity().registerReceiver(mReceiver1,filter1);
    }


    /**
     * Shows a custom-layout toast raised from the bottom by one sixth of the screen height; on a
     * 1920-pixel-high screen the offset is 320.
     */
    public static void showToast(Context context, String text) {
        View toastRoot = LayoutInflater.from(context).inflate(R.layout.toast, null);
        mTextView = toastRoot.findViewById(R.id.message);
        mTextView.setText(text);
        Toast toastStart = new Toast(context);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int height = wm.getDefaultDisplay().getHeight();
        toastStart.setGravity(Gravity.BOTTOM, 0, height * 1 / 6);
        toastStart.setDuration(Toast.LENGTH_SHORT);
        toastStart.setView(toastRoot);
        toastStart.show();
    }

    /**
     * Builds the same toast as showToast, then cancels it after time milliseconds, which can end
     * it before LENGTH_SHORT does; for example, 1500 hides it after 1.5 s. The Timer also cancels
     * itself in that one run, so its thread stops.
     */
    public static void showTimeToast(Context context,String title,int time) {
        View toastRoot = LayoutInflater.from(context).inflate(R.layout.toast, null);
        mTextView = toastRoot.findViewById(R.id.message);
        mTextView.setText(title);
        Toast toastStart = new Toast(context);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int height = wm.getDefaultDisplay().getHeight();
        toastStart.setGravity(Gravity.BOTTOM, 0, height * 1 / 6);
        toastStart.setDuration(Toast.LENGTH_SHORT);
        toastStart.setView(toastRoot);
        toastStart.show();
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                toastStart.cancel();
                timer.cancel();
            }
        }, time);
    }

    //写入数据
    public void write(final byte[] buffer, final BleIndicateCallback bleIndicateCallback) {
        // The indication subscription is requested first so the device's reply reaches
        // bleIndicateCallback; the write goes out 200 ms later on the same characteristic.
        BleManager.getInstance().indicate(MyApplication.getInstance().bleDevice,
                "0000ffe0-0000-1000-8000-00805f9b34fb",
                "0000ffe1-0000-1000-8000-00805f9b34fb",
                bleIndicateCallback);
        // new Handler() binds to the calling thread's Looper, so write must be called from a
        // thread that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delayed write is dropped if isDestory was set during the 200 ms; an empty
                // buffer makes the call subscribe only.
                if(!isDestory){
                    if (buffer.length > 0) {
                        BleManager.getInstance().write(MyApplication.getInstance().bleDevice,
                                "0000ffe0-0000-1000-8000-00805f9b34fb",
                                "0000ffe1-0000-1000-8000-00805f9b34fb",
                                buffer,
                                bleWriteCallback);
                    }
                }
            }
        }, 200);
    }

    /**
     * Shared by every write. The failure toast takes its text from the application, so a failure
     * that comes after the fragment is detached is still shown.
     */
    BleWriteCallback bleWriteCallback = new BleWriteCallback() {
        @Override
        public void onWriteSuccess(int current, int total, final byte[] justWrite) {
            // current and total are FastBle's packet counters for a split write; only the hex of
            // the packet just sent is logged.
            Log.i("rock", "写成功" + String.valueOf(HexUtil.encodeHex(justWrite)));
        }

        @Override
        public void onWriteFailure(final BleException exception) {
            showToast(MyApplication.getContext(), MyApplication.getContext().getString(R.string.communication_error));
        }
    };


    private class MyBroadcastReceive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // The default 0 matches none of the BluetoothAdapter state constants, so a
                    // missing extra falls through every case.
                    switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)) {
                        case BluetoothAdapter.STATE_OFF:
                            if (!isDestory) {
                                // Resetting the counter gives the next failed verifyConnect a
                                // fresh run of three reconnect hints.
                                MyApplication.connectindex=0;
                                showTimeToast(MyApplication.getContext(),MyApplication.getContext().getString(R.string.bluetooth_is_closed_hint),1500);
                            }
                            Log.e("rock", "STATE_OFF");
                            break;
                        case BluetoothAdapter.STATE_ON:
                            Log.e("rock", "STATE_ON");
                            // Reconnects only when the fragment is active, a MAC is known and that
                            // device is not connected; the result goes to bleGattCallback, whose
                            // methods do nothing.
                            if (!isDestory && !BleManager.getInstance().isConnected(devicemac) && !devicemac.equals("")) {
                                Log.i("Rock", "sad:" + devicemac);
                                if (!BleManager.getInstance().isConnected(devicemac)) {
                                    BleManager.getInstance().enableBluetooth();
                                    BleManager.getInstance().connect(devicemac, bleGattCallback);
                                }
                            }
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            Log.e("rock", "STATE_TURNING_OFF");
                            break;
                        case BluetoothAdapter.STATE_TURNING_ON:
                            Log.e("rock", "TURNING_ON");
                            break;
                    }
            }
        }
    }

    /**
     * Returns true only when Bluetooth is on and the device stored in MyApplication is connected,
     * so that device must be non-null. With connectindex at 0, 1 or 2, a failed check shows a hint
     * and increments the counter; the fourth failure, at 3, shows the dialog instead. Its confirm
     * button reconnects and resets the counter.
     */
    public boolean verifyConnect() {
        if (!BleManager.getInstance().isBlueEnable()) {
            showTimeToast(MyApplication.getContext(), getString(R.string.bluetooth_is_closed_hint), 1500);
            return false;
        }
        if (!BleManager.getInstance().isConnected(MyApplication.getInstance().bleDevice.getMac())) {
            if (MyApplication.connectindex < 3) {
                showToast(MyApplication.getContext(), getString(R.string.Bluetooth_disconnect_reconnect));
                MyApplication.connectindex++;
            } else {
                RxDialogSure rxDialogSure = new RxDialogSure(getActivity());
                rxDialogSure.setCanceledOnTouchOutside(false);
                rxDialogSure.setContent(getString(R.string.bluetooth_connect_failed));
                rxDialogSure.getSureView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BleManager.getInstance().connect(MyApplication.getInstance().bleDevice.getMac(), bleGattCallback);
                        MyApplication.connectindex = 0;
                        rxDialogSure.dismiss();
                    }
                });
                rxDialogSure.show();
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Read by the delayed write and the broadcast receiver; once true, they skip their BLE and
     * toast work.
     */
    boolean isDestory=false;

    /**
     * Passed to every connect made here; each method has an empty body, so connection outcomes are
     * not acted on in this class.
     */
    BleGattCallback bleGattCallback = new BleGattCallback() {
        @Override
        public void onStartConnect() {

        }

        @Override
        public void onConnectFail(BleDevice bleDevice, BleException exception) {

        }

        @Override
        public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
        }

        @Override
        public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {

        }

    };
}
