/*
 * Holds process-wide state: the static application instance and context set in onCreate, the BLE
 * device that screens share, and a reconnect counter used by BaseFragment. It also configures the
 * FastBle manager once per process, before any screen uses it.
 */
package com.sysato.x1dosingpump.application;

import android.app.Application;
import android.content.Context;

import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;

public class MyApplication extends Application {

    private static MyApplication instance;
    private static Context context;
    /**
     * Counts the reconnect hints shown by BaseFragment.verifyConnect; the Bluetooth-off handler
     * and the dialog's confirm button reset it to 0.
     */
    public static int connectindex=0;
    public BleDevice bleDevice;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context=getApplicationContext();
       initBle();
    }

    public BleDevice getBleDevice() {
        return bleDevice;
    }

    public void setBleDevice(BleDevice bleDevice) {
        this.bleDevice = bleDevice;
    }

    /**
     * After init, FastBle is set to retry a connection once after 5000 ms, give each operation
     * 5000 ms and abort a connection attempt after 20000 ms.
     */
    private void initBle() {
        BleManager.getInstance().init(this);
        BleManager.getInstance()
                .enableLog(true)
                .setReConnectCount(1, 5000)
                .setOperateTimeout(5000)
                .setConnectOverTime(20000);
    }

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * Returns null until onCreate has run.
     */
    public static Context getContext() {
        return context;
    }

    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }
}
