package com.sysato.x1dosingpump.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleIndicateCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.utils.HexUtil;
import com.sysato.x1dosingpump.R;
import com.sysato.x1dosingpump.application.MyApplication;
import com.sysato.x1dosingpump.fragment.BaseFragment;
import com.sysato.x1dosingpump.view.RxDialogSure;

/**
 * Base of every screen: toolbar and status bar set-up, toasts, the BLE write path, and a
 * Bluetooth state receiver that reconnects to devicemac when Bluetooth comes back on.
 */
public class BaseActivity extends AppCompatActivity {
    public static String TAG = "Rock";
    /**
     * An empty devicemac means there is no device to reconnect, so STATE_ON does nothing.
     */
    String devicemac = "";
    /**
     * Set by screens that must not react to Bluetooth changes (the main screen, a closing detail
     * screen).
     */
    boolean isDes = false;
    /**
     * Set in onDestroy; delayed writes are skipped from then on.
     */
    boolean isDestory = false;
    MyBroadcastReceive mReceiver;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
        mReceiver = new MyBroadcastReceive();
        registerReceiver(mReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    @Override
    protected void onDestroy() {
        isDestory = true;
        unregisterReceiver(mReceiver);
        ActivityCollector.removeActivity(this);
        super.onDestroy();
    }

    /**
     * Sets the title of the included toolbar and makes its back arrow close the screen the way
     * Back does.
     */
    public Toolbar initMainToolBar(String title) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView toolbarTitle = toolbar.findViewById(R.id.maintoolbar_title);
        toolbarTitle.setText(title);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        return toolbar;
    }

    /**
     * Window flags only, so it may run before super.onCreate.
     */
    public void setTranslucentStatus(boolean on) {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        if (on) {
            params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        } else {
            params.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        window.setAttributes(params);
    }

    /**
     * Dark status bar icons (Android 6 and later), set through the window attributes so it may run
     * before super.onCreate.
     */
    public void StatusBarLightMode(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = activity.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            window.setAttributes(params);
        }
    }

    /**
     * The same toast as BaseFragment's, a sixth of the display height above the bottom.
     */
    public static void showToast(Context context, String text) {
        BaseFragment.showToast(context, text);
    }

    //写入数据
    public void write(final byte[] buffer, final BleIndicateCallback bleIndicateCallback) {
        // Indication is enabled before every write, so the pump's replies arrive in
        // bleIndicateCallback; the write follows 200 ms later on this thread's Looper.
        BleManager.getInstance().indicate(MyApplication.getInstance().bleDevice,
                "0000ffe0-0000-1000-8000-00805f9b34fb",
                "0000ffe1-0000-1000-8000-00805f9b34fb",
                bleIndicateCallback);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // An empty buffer only enables the indication.
                if (!isDestory) {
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

    BleWriteCallback bleWriteCallback = new BleWriteCallback() {
        @Override
        public void onWriteSuccess(int current, int total, final byte[] justWrite) {
            Log.i("rock", "写成功" + String.valueOf(HexUtil.encodeHex(justWrite)));
        }

        @Override
        public void onWriteFailure(final BleException exception) {
            showToast(MyApplication.getContext(), getString(R.string.communication_error));
        }
    };

    /**
     * Returns true only when Bluetooth is on and MyApplication.bleDevice is connected. The first
     * three failures toast; from the fourth on, a dialog offers to reconnect.
     */
    public boolean verifyConnect() {
        if (!BleManager.getInstance().isBlueEnable()) {
            BaseFragment.showTimeToast(MyApplication.getContext(), getString(R.string.bluetooth_is_closed_hint), 1500);
            return false;
        }
        if (!BleManager.getInstance().isConnected(MyApplication.getInstance().bleDevice.getMac())) {
            if (MyApplication.connectindex < 3) {
                showToast(MyApplication.getContext(), getString(R.string.Bluetooth_disconnect_reconnect));
                MyApplication.connectindex++;
            } else {
                // Built on this activity, since a dialog needs a window token.
                RxDialogSure rxDialogSure = new RxDialogSure(this);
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
     * Only STATE_OFF and STATE_ON act, and only while isDes is not set.
     */
    private class MyBroadcastReceive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)) {
                case BluetoothAdapter.STATE_OFF:
                    Log.e("rock", "STATE_OFF");
                    if (!isDes) {
                        MyApplication.connectindex = 0;
                        BaseFragment.showTimeToast(MyApplication.getContext(), getString(R.string.bluetooth_is_closed_hint), 1500);
                    }
                    break;
                case BluetoothAdapter.STATE_ON:
                    Log.e("rock", "STATE_ON");
                    if (!isDes && !devicemac.equals("") && !BleManager.getInstance().isConnected(devicemac)) {
                        BleManager.getInstance().connect(devicemac, bleGattCallback);
                    }
                    break;
            }
        }
    }

    /**
     * Used for reconnects from the receiver and the retry dialog. The outcome is not acted on.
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
