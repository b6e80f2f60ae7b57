// Replacement for FastBle (com.clj.fastble): scans for, connects to, indicates on and writes to BLE
// devices over Android's own BLE API (BluetoothLeScanner, connectGatt). Every callback is posted
// to the main looper, never run inside the call that started it.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.util.Log;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleIndicateCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * One instance keeps at most one running Scan and a list of Link objects, and init must run first
 * because it sets the context and the main-looper handler that every method uses. A Scan ends
 * itself after SCAN_TIME or on cancelScan. connect adds a Link, and each Gatt callback is
 * re-posted and checked against the link's current gatt before anything acts on it. A link counts
 * as connected only once services are discovered, and indicate and write need such a link. Each
 * link keeps one pending indicate callback and one pending write callback, settled by the matching
 * descriptor or characteristic write callback or by the operateTimeout runnable.
 */
public class BleManager {
    private static final String TAG = "BleManager";
    /** A scan reports what it found after this many ms. */
    private static final long SCAN_TIME = 10000;
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static BleManager instance;

    private Application context;
    private Handler handler;
    private boolean logEnabled;
    private int reConnectCount;
    private long reConnectInterval;
    private long operateTimeout = 5000;
    private long connectOverTime = 10000;
    private BleScanRuleConfig scanRule = new BleScanRuleConfig.Builder().build();
    /** The running scan, or null. */
    private Scan scan;
    /** Links being opened or open, oldest first. */
    private final List<Link> links = new ArrayList<>();

    public static BleManager getInstance() {
        if (instance == null) {
            instance = new BleManager();
        }
        return instance;
    }

    /** Starts the manager afresh for this application. */
    public void init(Application app) {
        context = app;
        handler = new Handler(Looper.getMainLooper());
        scan = null;
        links.clear();
    }

    public BleManager enableLog(boolean enable) {
        logEnabled = enable;
        return this;
    }

    /** A link that fails while connecting is tried again count times, interval ms apart. */
    public BleManager setReConnectCount(int count, long interval) {
        reConnectCount = count;
        reConnectInterval = interval;
        return this;
    }

    /** An indicate or a write with no answer within this many ms fails. */
    public BleManager setOperateTimeout(int timeout) {
        operateTimeout = timeout;
        return this;
    }

    /** A connect with no link within this many ms fails with ERROR_CODE_NOT_FOUND_DEVICE. */
    public BleManager setConnectOverTime(long time) {
        connectOverTime = time;
        return this;
    }

    public boolean isSupportBle() {
        return BluetoothAdapter.getDefaultAdapter() != null
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBlueEnable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public void enableBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            adapter.enable();
        }
    }

    public void initScanRule(BleScanRuleConfig config) {
        scanRule = config;
    }

    /**
     * Scans for SCAN_TIME ms for devices matching the scan rule, reporting each once. A scan asked
     * for while one runs, or with Bluetooth off, gets onScanStarted(false) only.
     */
    public void scan(final BleScanCallback callback) {
        BluetoothLeScanner scanner = isBlueEnable() ? BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner() : null;
        if (scan != null || scanner == null) {
            handler.post(() -> callback.onScanStarted(false));
            return;
        }
        scan = new Scan(callback);
        log("scan started");
        handler.post(() -> callback.onScanStarted(true));
        scanner.startScan(scanFilters(), new ScanSettings.Builder().build(), scan);
        // The scan length is always the fixed SCAN_TIME in this stub, whereas FastBle takes it
        // from the scan rule's timeout setting, whose default is also 10 s.
        handler.postDelayed(scan, SCAN_TIME);
    }

    /** Ends the running scan early; it still reports what it found. */
    public void cancelScan() {
        if (scan != null) {
            scan.run();
        }
    }

    private List<ScanFilter> scanFilters() {
        UUID[] uuids = scanRule.getServiceUuids();
        String mac = scanRule.getDeviceMac();
        List<ScanFilter> filters = new ArrayList<>();
        if (uuids != null) {
            for (UUID uuid : uuids) {
                ScanFilter.Builder builder = new ScanFilter.Builder().setServiceUuid(new ParcelUuid(uuid));
                if (mac != null) {
                    builder.setDeviceAddress(mac);
                }
                filters.add(builder.build());
            }
        }
        if (filters.isEmpty() && mac != null) {
            filters.add(new ScanFilter.Builder().setDeviceAddress(mac).build());
        }
        // No filter at all lets every device through.
        return filters.isEmpty() ? null : filters;
    }

    public void connect(String mac, BleGattCallback callback) {
        connect(new BleDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac), 0), callback);
    }

    /**
     * Opens a link; onConnectSuccess comes once its services are discovered, onConnectFail when
     * none comes within the connect timeout.
     */
    public void connect(final BleDevice bleDevice, final BleGattCallback callback) {
        log("connect " + bleDevice.getMac());
        handler.post(callback::onStartConnect);
        if (!isBlueEnable()) {
            handler.post(() -> callback.onConnectFail(bleDevice,
                    new BleException(BleException.ERROR_CODE_OTHER, "Bluetooth not enable!")));
            return;
        }
        Link link = new Link(bleDevice, callback);
        links.add(link);
        handler.postDelayed(link.timeout, connectOverTime);
        link.open();
    }

    public boolean isConnected(BleDevice bleDevice) {
        return bleDevice != null && isConnected(bleDevice.getMac());
    }

    public boolean isConnected(String mac) {
        return isBlueEnable() && connectedLink(mac) != null;
    }

    /** Open links report onDisConnected(true, ...); links still opening are dropped quietly. */
    public void disconnectAllDevice() {
        for (Link link : new ArrayList<>(links)) {
            if (link.connected) {
                link.active = true;
                link.gatt.disconnect();
            } else {
                link.close();
            }
        }
    }

    /** Stops the scan and drops every link without reporting; the manager stays usable. */
    public void destroy() {
        cancelScan();
        for (Link link : new ArrayList<>(links)) {
            link.close();
        }
    }

    /** Turns on indications of the characteristic; its changes go to callback from now on. */
    public void indicate(BleDevice bleDevice, String uuid_service, String uuid_indicate,
                         final BleIndicateCallback callback) {
        final Link link = connectedLink(bleDevice.getMac());
        BluetoothGattCharacteristic characteristic = link == null ? null : link.characteristic(uuid_service, uuid_indicate);
        BluetoothGattDescriptor descriptor = characteristic == null ? null : characteristic.getDescriptor(CLIENT_CONFIG);
        if (descriptor == null || !link.gatt.setCharacteristicNotification(characteristic, true)) {
            handler.post(() -> callback.onIndicateFailure(refused(link)));
            return;
        }
        link.indicates.put(characteristic.getUuid(), callback);
        link.pendingIndicate = callback;
        handler.removeCallbacks(link.indicateTimeout);
        handler.postDelayed(link.indicateTimeout, operateTimeout);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
        if (!link.gatt.writeDescriptor(descriptor)) {
            handler.post(() -> link.indicateDone(refused(link)));
        }
    }

    public void stopIndicate(BleDevice bleDevice, String uuid_service, String uuid_indicate) {
        Link link = connectedLink(bleDevice.getMac());
        BluetoothGattCharacteristic characteristic = link == null ? null : link.characteristic(uuid_service, uuid_indicate);
        if (characteristic == null) {
            return;
        }
        link.indicates.remove(characteristic.getUuid());
        link.gatt.setCharacteristicNotification(characteristic, false);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            link.gatt.writeDescriptor(descriptor);
        }
    }

    /** Writes data in one packet; onWriteSuccess comes when the device has taken it. */
    public void write(BleDevice bleDevice, String uuid_service, String uuid_write, final byte[] data,
                      final BleWriteCallback callback) {
        final Link link = connectedLink(bleDevice.getMac());
        BluetoothGattCharacteristic characteristic = link == null ? null : link.characteristic(uuid_service, uuid_write);
        if (characteristic == null) {
            handler.post(() -> callback.onWriteFailure(refused(link)));
            return;
        }
        log("write " + bleDevice.getMac() + " " + data.length + " bytes");
        link.pendingWrite = callback;
        link.pendingData = data;
        handler.removeCallbacks(link.writeTimeout);
        handler.postDelayed(link.writeTimeout, operateTimeout);
        // The whole array goes out as one packet whatever its length, unlike FastBle, whose write
        // splits data longer than 20 bytes into 20-byte packets by default and reports each packet
        // separately.
        characteristic.setValue(data);
        if (!link.gatt.writeCharacteristic(characteristic)) {
            handler.post(() -> link.writeDone(refused(link)));
        }
    }

    private static BleException refused(Link link) {
        return new BleException(BleException.ERROR_CODE_OTHER,
                link == null ? "This device not connect!" : "This characteristic not supported or busy!");
    }

    /** The newest open link to mac, or null. */
    private Link connectedLink(String mac) {
        for (int i = links.size() - 1; i >= 0; i--) {
            Link link = links.get(i);
            if (link.connected && link.bleDevice.getMac().equals(mac)) {
                return link;
            }
        }
        return null;
    }

    private void log(String message) {
        if (logEnabled) {
            Log.i(TAG, message);
        }
    }

    /** One scan: reports each device once, and what it found when its time is up. */
    private class Scan extends ScanCallback implements Runnable {
        final BleScanCallback callback;
        final List<BleDevice> found = new ArrayList<>();

        Scan(BleScanCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            handler.post(() -> {
                if (scan != this) {
                    return;
                }
                for (BleDevice device : found) {
                    if (device.getMac().equals(result.getDevice().getAddress())) {
                        return;
                    }
                }
                BleDevice device = new BleDevice(result.getDevice(), result.getRssi());
                found.add(device);
                callback.onScanning(device);
            });
        }

        /** Ends this scan. */
        @Override
        public void run() {
            if (scan != this) {
                return;
            }
            scan = null;
            handler.removeCallbacks(this);
            BluetoothLeScanner scanner = isBlueEnable() ? BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner() : null;
            if (scanner != null) {
                scanner.stopScan(this);
            }
            log("scan finished, " + found.size() + " found");
            handler.post(() -> callback.onScanFinished(found));
        }
    }

    /** One link to a device; its Gatt callbacks are handed to the main looper. */
    private class Link extends BluetoothGattCallback {
        final BleDevice bleDevice;
        final BleGattCallback callback;
        BluetoothGatt gatt;
        int retries = reConnectCount;
        /** Services discovered and onConnectSuccess reported. */
        boolean connected;
        /** The app asked for the disconnect. */
        boolean active;
        final Map<UUID, BleIndicateCallback> indicates = new HashMap<>();
        BleIndicateCallback pendingIndicate;
        BleWriteCallback pendingWrite;
        byte[] pendingData;
        final Runnable timeout = () -> fail(BleException.ERROR_CODE_NOT_FOUND_DEVICE, "Timeout Exception Occurred!");
        final Runnable reopen = this::open;
        final Runnable indicateTimeout = () -> indicateDone(timedOut());
        final Runnable writeTimeout = () -> writeDone(timedOut());

        Link(BleDevice bleDevice, BleGattCallback callback) {
            this.bleDevice = bleDevice;
            this.callback = callback;
        }

        void open() {
            gatt = bleDevice.getDevice().connectGatt(context, false, this, BluetoothDevice.TRANSPORT_LE);
        }

        BluetoothGattCharacteristic characteristic(String uuid_service, String uuid_characteristic) {
            BluetoothGattService service = gatt.getService(UUID.fromString(uuid_service));
            return service == null ? null : service.getCharacteristic(UUID.fromString(uuid_characteristic));
        }

        /** Drops this link without reporting. */
        void close() {
            links.remove(this);
            handler.removeCallbacks(timeout);
            handler.removeCallbacks(reopen);
            handler.removeCallbacks(indicateTimeout);
            handler.removeCallbacks(writeTimeout);
            gatt.disconnect();
            gatt.close();
        }

        /** The link failed while connecting: try again, or report the failure. */
        void linkFailed(int status) {
            if (retries > 0) {
                retries--;
                gatt.close();
                handler.postDelayed(reopen, reConnectInterval);
            } else {
                fail(BleException.ERROR_CODE_GATT, "Gatt Exception Occurred! status " + status);
            }
        }

        void fail(int code, String description) {
            if (!links.contains(this)) {
                return;
            }
            close();
            log("connect " + bleDevice.getMac() + " failed: " + description);
            callback.onConnectFail(bleDevice, new BleException(code, description));
        }

        BleException timedOut() {
            return new BleException(BleException.ERROR_CODE_TIMEOUT, "Timeout Exception Occurred!");
        }

        void indicateDone(BleException error) {
            handler.removeCallbacks(indicateTimeout);
            BleIndicateCallback pending = pendingIndicate;
            pendingIndicate = null;
            if (pending == null) {
                return;
            }
            if (error == null) {
                pending.onIndicateSuccess();
            } else {
                pending.onIndicateFailure(error);
            }
        }

        void writeDone(BleException error) {
            handler.removeCallbacks(writeTimeout);
            BleWriteCallback pending = pendingWrite;
            pendingWrite = null;
            if (pending == null) {
                return;
            }
            if (error == null) {
                // Always reports packet 1 of 1 carrying the whole data, since this stub never
                // splits a write the way FastBle does.
                pending.onWriteSuccess(1, 1, pendingData);
            } else {
                pending.onWriteFailure(error);
            }
        }

        private boolean current(BluetoothGatt g) {
            return links.contains(this) && g == gatt;
        }

        private BleException gattError(int status) {
            return status == BluetoothGatt.GATT_SUCCESS ? null
                    : new BleException(BleException.ERROR_CODE_GATT, "Gatt Exception Occurred! status " + status);
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            handler.post(() -> {
                if (!current(g)) {
                    return;
                }
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    if (!connected && !gatt.discoverServices()) {
                        linkFailed(status);
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    if (connected) {
                        close();
                        log("disconnected " + bleDevice.getMac());
                        callback.onDisConnected(active, bleDevice, gatt, status);
                    } else {
                        linkFailed(status);
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            handler.post(() -> {
                if (!current(g) || connected) {
                    return;
                }
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    linkFailed(status);
                    return;
                }
                connected = true;
                handler.removeCallbacks(timeout);
                log("connected " + bleDevice.getMac());
                callback.onConnectSuccess(bleDevice, gatt, status);
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt g, BluetoothGattDescriptor descriptor, final int status) {
            handler.post(() -> {
                if (current(g)) {
                    indicateDone(gattError(status));
                }
            });
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt g, BluetoothGattCharacteristic characteristic, final int status) {
            handler.post(() -> {
                if (current(g)) {
                    writeDone(gattError(status));
                }
            });
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt g, final BluetoothGattCharacteristic characteristic, byte[] value) {
            final byte[] data = value.clone();
            handler.post(() -> {
                BleIndicateCallback indicate = indicates.get(characteristic.getUuid());
                if (current(g) && indicate != null) {
                    indicate.onCharacteristicChanged(data);
                }
            });
        }

        /** Before Android 13 the stack calls this form. */
        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            onCharacteristicChanged(g, characteristic, characteristic.getValue());
        }
    }
}
