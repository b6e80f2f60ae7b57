// Replacement for FastBle (com.clj.fastble): the scan callback, run on the main looper.
package com.clj.fastble.callback;

import com.clj.fastble.data.BleDevice;

import java.util.List;

public abstract class BleScanCallback {

    /**
     * false when the scan could not start (one already running, Bluetooth off); nothing follows.
     */
    public abstract void onScanStarted(boolean success);

    /**
     * Once for each device found.
     */
    public abstract void onScanning(BleDevice bleDevice);

    public abstract void onScanFinished(List<BleDevice> scanResultList);
}
