// Stand-in for the X1 pump (a device): advertises service 0x0003, offers service ffe0 with the
// write + indicate characteristic ffe1 on Robolectric's Bluetooth shadows, and answers each Modbus
// RTU frame (slave 1, CRC-16/Modbus) from its register file as an indication on the main looper.
package host;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.UUID;

/**
 * Pump's constructor registers the device with the shadow adapter and scanner and sets offer as
 * its connection interceptor, so switchOn has to run before add. When the app connects, offer
 * builds the service and puts a Link in front of the app's Gatt callback. Link forwards
 * connection, discovery and descriptor events, notes whether indications were enabled, and hands
 * each written frame to answer. A reply is delivered only if indications are on when the posted
 * task runs. The holdings array and clockOffset are shared by holding, write and answer, and
 * registers 14..19 read the host clock plus that offset.
 */
public final class PumpStandIn {
    static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    static final UUID CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** Holding registers at app indices 0..51 (Modbus addresses 1..52). */
    static final int HOLDINGS = 52;
    /** Coils at app indices 0..2 (Modbus addresses 1..3). */
    static final int COILS = 3;

    private PumpStandIn() {
    }

    /**
     * The phone's Bluetooth on, with the BLE system feature, and the app's package signed as an
     * installed app is (MainActivity hashes its signature). Call in every test's setup.
     */
    public static void switchOn() {
        ShadowBluetoothAdapter adapter = Shadow.extract(BluetoothAdapter.getDefaultAdapter());
        adapter.setEnabled(true);
        ShadowPackageManager packageManager = Shadow.extract(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        packageManager.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .signatures = new Signature[]{new Signature("3082")};
    }

    /**
     * Switches a pump on: it advertises and is connectable. serial is 32 bits, model two ASCII
     * letters. Needs the phone's Bluetooth on (switchOn) to reach its scanner.
     */
    public static Pump add(String mac, String name, int rssi, long serial, String model) {
        return new Pump(mac, name, rssi, serial, model);
    }

    public static final class Pump {
        private final Handler main = new Handler(Looper.getMainLooper());
        private final String mac;
        private final long serial;
        private final String model;
        private final int[] holdings = new int[HOLDINGS];
        private final int[] coils = new int[COILS];
        /** The pump's clock minus the host's, in ms. */
        private long clockOffset;
        private boolean answering = true;

        Pump(String mac, String name, int rssi, long serial, String model) {
            this.mac = mac;
            this.serial = serial;
            this.model = model;
            holdings[8] = 1000;
            holdings[9] = 500;
            holdings[10] = 500;
            holdings[12] = 1;
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            BluetoothDevice device = adapter.getRemoteDevice(mac);
            ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
            shadowDevice.setName(name);
            shadowDevice.setGattConnectionInterceptor(this::offer);
            ShadowBluetoothLeScanner scanner = Shadow.extract(adapter.getBluetoothLeScanner());
            scanner.addScanResult(new ScanResult(device, advertisement(name), rssi, SystemClock.elapsedRealtimeNanos()));
        }

        /** What a read of this register gives; 14..19 are the clock: year, month, day, h, min, s. */
        public int holding(int appIndex) {
            if (appIndex >= 14 && appIndex <= 19) {
                Calendar clock = clock();
                int[] fields = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
                        Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
                return clock.get(fields[appIndex - 14]) + (appIndex == 15 ? 1 : 0);
            }
            return holdings[appIndex];
        }

        /** As a write of this register does; 14..16 take the packed clock. */
        public void setHolding(int appIndex, int value) {
            write(appIndex, new int[]{value});
        }

        public int coil(int appIndex) {
            return coils[appIndex];
        }

        /** false: the pump still connects and takes writes but never answers a frame. */
        public void setAnswering(boolean answering) {
            this.answering = answering;
        }

        /** The pump's clock, as epoch ms. */
        public long clockMillis() {
            return System.currentTimeMillis() + clockOffset;
        }

        private Calendar clock() {
            Calendar clock = Calendar.getInstance();
            clock.setTimeInMillis(clockMillis());
            return clock;
        }

        /** Writes values from appIndex on; 14..16 set the clock from their packed form. */
        private void write(int appIndex, int[] values) {
            Calendar clock = clock();
            int[] packed = {
                    (clock.get(Calendar.YEAR) - 2000) << 8 | (clock.get(Calendar.MONTH) + 1),
                    clock.get(Calendar.DAY_OF_MONTH) << 8 | clock.get(Calendar.HOUR_OF_DAY),
                    clock.get(Calendar.MINUTE) << 8 | clock.get(Calendar.SECOND)};
            boolean clockWritten = false;
            for (int i = 0; i < values.length; i++) {
                int index = appIndex + i;
                if (index >= 14 && index <= 16) {
                    packed[index - 14] = values[i] & 0xFFFF;
                    clockWritten = true;
                } else {
                    holdings[index] = values[i] & 0xFFFF;
                }
            }
            if (clockWritten) {
                clock.clear();
                clock.set(2000 + (packed[0] >> 8), (packed[0] & 0xFF) - 1, packed[1] >> 8, packed[1] & 0xFF,
                        packed[2] >> 8, packed[2] & 0xFF);
                clockOffset = clock.getTimeInMillis() - System.currentTimeMillis();
            }
        }

        /** A register at a Modbus address, or null when the pump has none there. */
        private Integer read(int address) {
            if (address == 0x3005) {
                return (int) (serial >> 16) & 0xFFFF;
            } else if (address == 0x3006) {
                return (int) serial & 0xFFFF;
            } else if (address == 0x3007) {
                byte[] letters = Arrays.copyOf(model.getBytes(StandardCharsets.US_ASCII), 2);
                return (letters[0] & 0xFF) << 8 | (letters[1] & 0xFF);
            } else if (address >= 1 && address <= HOLDINGS) {
                return holding(address - 1);
            }
            return null;
        }

        /** The reply to a frame, or null: bad CRC, another slave, or the pump is not answering. */
        byte[] answer(byte[] frame) {
            int length = frame.length;
            if (!answering || length < 4 || crc(frame, length - 2) != ((frame[length - 1] & 0xFF) << 8 | (frame[length - 2] & 0xFF))
                    || frame[0] != 1) {
                return null;
            }
            int fn = frame[1] & 0xFF;
            int address = word(frame, 2);
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            reply.write(1);
            reply.write(fn);
            if (fn == 0x03 || fn == 0x01) {
                int count = word(frame, 4);
                if (fn == 0x03) {
                    reply.write(count * 2);
                    for (int i = 0; i < count; i++) {
                        Integer value = read(address + i);
                        if (value == null) {
                            return exception(fn, 2);
                        }
                        reply.write(value >> 8);
                        reply.write(value);
                    }
                } else {
                    if (address < 1 || address + count - 1 > COILS) {
                        return exception(fn, 2);
                    }
                    byte[] bits = new byte[(count + 7) / 8];
                    for (int i = 0; i < count; i++) {
                        bits[i / 8] |= coils[address - 1 + i] << (i % 8);
                    }
                    reply.write(bits.length);
                    reply.write(bits, 0, bits.length);
                }
            } else if (fn == 0x05) {
                if (address < 1 || address > COILS) {
                    return exception(fn, 2);
                }
                coils[address - 1] = word(frame, 4) == 0xFF00 ? 1 : 0;
                reply.write(frame, 2, 4);
            } else if (fn == 0x06 || fn == 0x10) {
                int count = fn == 0x06 ? 1 : word(frame, 4);
                if (address < 1 || address + count - 1 > HOLDINGS) {
                    return exception(fn, 2);
                }
                int[] values = new int[count];
                for (int i = 0; i < count; i++) {
                    values[i] = word(frame, fn == 0x06 ? 4 : 7 + i * 2);
                }
                write(address - 1, values);
                reply.write(frame, 2, 4);
            } else {
                return exception(fn, 1);
            }
            return withCrc(reply.toByteArray());
        }

        private static byte[] exception(int fn, int code) {
            return withCrc(new byte[]{1, (byte) (fn | 0x80), (byte) code});
        }

        private static int word(byte[] frame, int at) {
            return (frame[at] & 0xFF) << 8 | (frame[at + 1] & 0xFF);
        }

        private static byte[] withCrc(byte[] body) {
            byte[] frame = Arrays.copyOf(body, body.length + 2);
            int crc = crc(body, body.length);
            frame[body.length] = (byte) crc;
            frame[body.length + 1] = (byte) (crc >> 8);
            return frame;
        }

        /** CRC-16/Modbus: init 0xFFFF, reflected polynomial 0xA001. */
        private static int crc(byte[] data, int length) {
            int crc = 0xFFFF;
            for (int i = 0; i < length; i++) {
                crc ^= data[i] & 0xFF;
                for (int bit = 0; bit < 8; bit++) {
                    crc = (crc & 1) != 0 ? (crc >> 1) ^ 0xA001 : crc >> 1;
                }
            }
            return crc;
        }

        /** Flags, the 16-bit service UUID 0x0003 and the complete local name. */
        private static ScanRecord advertisement(String name) {
            byte[] letters = name.getBytes(StandardCharsets.UTF_8);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bytes.write(new byte[]{2, 0x01, 0x06, 3, 0x03, 0x03, 0x00}, 0, 7);
            bytes.write(letters.length + 1);
            bytes.write(0x09);
            bytes.write(letters, 0, letters.length);
            try {
                return (ScanRecord) ScanRecord.class.getMethod("parseFromBytes", byte[].class)
                        .invoke(null, (Object) bytes.toByteArray());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        /** The app called connectGatt on this pump's address: offer the service and connect. */
        private void offer(BluetoothGatt gatt) {
            BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC,
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_INDICATE,
                    BluetoothGattCharacteristic.PERMISSION_WRITE);
            characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(characteristic);
            ShadowBluetoothGatt shadowGatt = Shadow.extract(gatt);
            shadowGatt.addDiscoverableService(service);
            shadowGatt.allowCharacteristicNotification(characteristic);
            shadowGatt.setGattCallback(new Link(shadowGatt.getGattCallback()));
            main.post(() -> shadowGatt.notifyConnection(mac));
        }

        /** Sits between the shadow Gatt and the app's callback; answers what the app writes. */
        private final class Link extends BluetoothGattCallback {
            private final BluetoothGattCallback app;
            private boolean indicating;

            Link(BluetoothGattCallback app) {
                this.app = app;
            }

            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                app.onConnectionStateChange(gatt, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                app.onServicesDiscovered(gatt, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                if (descriptor.getUuid().equals(CLIENT_CONFIG)) {
                    indicating = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                }
                app.onDescriptorWrite(gatt, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                byte[] frame = characteristic.getValue().clone();
                app.onCharacteristicWrite(gatt, characteristic, status);
                byte[] reply = answer(frame);
                if (reply != null) {
                    main.post(() -> {
                        if (indicating) {
                            app.onCharacteristicChanged(gatt, characteristic, reply);
                        }
                    });
                }
            }
        }
    }
}
