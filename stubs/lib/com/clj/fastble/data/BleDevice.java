// Replacement for FastBle (com.clj.fastble): a remote device with the RSSI it was seen at.
package com.clj.fastble.data;

import android.bluetooth.BluetoothDevice;

public class BleDevice {
    private final BluetoothDevice mDevice;
    private final int mRssi;

    public BleDevice(BluetoothDevice device, int rssi) {
        mDevice = device;
        mRssi = rssi;
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    public String getMac() {
        return mDevice.getAddress();
    }

    public int getRssi() {
        return mRssi;
    }
}
