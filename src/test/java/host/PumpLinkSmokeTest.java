package host;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.os.Looper;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleIndicateCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.sysato.x1dosingpump.sockets.ModbusCommand;
import com.sysato.x1dosingpump.utils.ReadWriteUilt;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Scan, connect, indicate, write a read-holding frame and store the pump's reply. */
@RunWith(RobolectricTestRunner.class)
public class PumpLinkSmokeTest {
    static final String SERVICE = "0000ffe0-0000-1000-8000-00805f9b34fb";
    static final String CHARACTERISTIC = "0000ffe1-0000-1000-8000-00805f9b34fb";

    BleManager ble;
    final List<String> events = new ArrayList<>();
    BleDevice connected;

    @Before
    public void setUp() {
        PumpStandIn.switchOn();
        ble = BleManager.getInstance();
        ble.init(RuntimeEnvironment.getApplication());
        ble.setConnectOverTime(20000).setOperateTimeout(5000);
        ModbusCommand.getInstance().clearCommand();
    }

    void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    BleScanCallback scanCallback(String name, List<BleDevice> found) {
        return new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                events.add(name + " started " + success);
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                found.add(bleDevice);
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                events.add(name + " finished " + scanResultList.size());
            }
        };
    }

    BleGattCallback gattCallback() {
        return new BleGattCallback() {
            @Override
            public void onStartConnect() {
                events.add("start");
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                events.add("fail " + exception.getCode());
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                connected = bleDevice;
                events.add("success " + gatt.getDevice().getName());
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                events.add("disconnected " + isActiveDisConnected);
            }
        };
    }

    @Test
    public void scanConnectAndReadHoldings() {
        PumpStandIn.Pump pump = PumpStandIn.add("AA:BB:CC:DD:EE:01", "X1 Pump", -60, 0x12345678L, "X1");
        PumpStandIn.add("AA:BB:CC:DD:EE:02", "X1 Pump", -40, 42, "X1");
        assertTrue(ble.isSupportBle());
        assertTrue(ble.isBlueEnable());

        ble.initScanRule(new BleScanRuleConfig.Builder()
                .setServiceUuids(new UUID[]{UUID.fromString("0003-0000-1000-8000-00805f9b34fb")}).build());
        List<BleDevice> found = new ArrayList<>();
        ble.scan(scanCallback("a", found));
        ble.scan(scanCallback("b", new ArrayList<>()));
        assertTrue("nothing inside the call", events.isEmpty());
        idle(5);
        assertEquals(2, found.size());
        assertEquals("[a started true, b started false]", events.toString());
        idle(6);
        assertEquals("[a started true, b started false, a finished 2]", events.toString());
        events.clear();

        // another service UUID finds nothing
        ble.initScanRule(new BleScanRuleConfig.Builder()
                .setServiceUuids(new UUID[]{UUID.fromString("0004-0000-1000-8000-00805f9b34fb")}).build());
        List<BleDevice> none = new ArrayList<>();
        ble.scan(scanCallback("c", none));
        idle(11);
        assertEquals(0, none.size());
        events.clear();

        BleDevice first = found.get(0).getMac().equals(pump.mac()) ? found.get(0) : found.get(1);
        assertEquals(-60, first.getRssi());
        ble.connect(first, gattCallback());
        assertTrue(events.isEmpty());
        idle(1);
        assertEquals("[start, success X1 Pump]", events.toString());
        assertTrue(ble.isConnected(pump.mac()));
        events.clear();

        ModbusCommand mc = ModbusCommand.getInstance();
        mc.addCommand("1 3 7 7");
        mc.addCommand("1 3 14 6");
        int[] results = new int[3];
        BleIndicateCallback indicate = new BleIndicateCallback() {
            @Override
            public void onIndicateSuccess() {
                events.add("indicating");
            }

            @Override
            public void onIndicateFailure(BleException exception) {
                events.add("indicate fail");
            }

            @Override
            public void onCharacteristicChanged(byte[] data) {
                int ret = ReadWriteUilt.saveData(data, mc);
                events.add("saved " + ret);
                if (ret == 2) {
                    write(ReadWriteUilt.getbytes(mc));
                }
            }
        };
        ble.indicate(connected, SERVICE, CHARACTERISTIC, indicate);
        write(ReadWriteUilt.getbytes(mc));
        idle(1);
        assertEquals("[indicating, written, saved 2, written, saved 1]", events.toString());
        assertEquals(1000, mc.valueHold[8]);
        assertEquals(500, mc.valueHold[9]);
        assertEquals(500, mc.valueHold[10]);
        assertEquals(1, mc.valueHold[12]);
        assertEquals(pump.holding(14), mc.valueHold[14]);
        assertTrue(mc.valueHold[14] >= 2024);
        assertEquals(0, mc.cmdList.size());

        // packed clock write, then a coil write
        mc.valueHold[14] = (30 << 8) | 2;
        mc.valueHold[15] = (3 << 8) | 4;
        mc.valueHold[16] = (5 << 8) | 6;
        mc.valueCoil[2] = 1;
        mc.addCommand("1 16 14 3");
        mc.addCommand("1 5 2");
        events.clear();
        write(ReadWriteUilt.getbytes(mc));
        idle(1);
        assertEquals("[written, saved 2, written, saved 1]", events.toString());
        assertEquals(2030, pump.holding(14));
        assertEquals(2, pump.holding(15));
        assertEquals(3, pump.holding(16));
        assertEquals(4, pump.holding(17));
        assertEquals(5, pump.holding(18));
        assertEquals(6, pump.holding(19), 1);
        assertEquals(1, pump.coil(2));

        // the serial read AddDeviceActivity makes by hand
        byte[] serial = {1, 3, 0x30, 0x05, 0, 3, 0, 0};
        ModbusCommand.Funct_CRC16(serial, 6);
        serial[6] = ModbusCommand.CRC16L;
        serial[7] = ModbusCommand.CRC16H;
        byte[][] reply = new byte[1][];
        ble.indicate(connected, SERVICE, CHARACTERISTIC, new BleIndicateCallback() {
            @Override
            public void onIndicateSuccess() {
            }

            @Override
            public void onIndicateFailure(BleException exception) {
            }

            @Override
            public void onCharacteristicChanged(byte[] data) {
                reply[0] = data;
            }
        });
        write(serial);
        idle(1);
        assertNotNull(reply[0]);
        assertEquals(11, reply[0].length);
        assertArrayEquals(new byte[]{1, 3, 6, 0x12, 0x34, 0x56, 0x78, 'X', '1'}, java.util.Arrays.copyOf(reply[0], 9));

        // bad CRC: no answer; unknown address: exception 02
        reply[0] = null;
        serial[7] ^= 1;
        write(serial);
        idle(1);
        assertNull(reply[0]);
        byte[] unknown = {1, 3, 0, 60, 0, 1, 0, 0};
        ModbusCommand.Funct_CRC16(unknown, 6);
        unknown[6] = ModbusCommand.CRC16L;
        unknown[7] = ModbusCommand.CRC16H;
        write(unknown);
        idle(1);
        assertEquals(5, reply[0].length);
        assertEquals((byte) 0x83, reply[0][1]);
        assertEquals(2, reply[0][2]);
        mc.addCommand("1 3 59 1");
        assertEquals(0, ReadWriteUilt.saveData(reply[0], mc));
        assertEquals(1, mc.cmdList.size());

        // a pump that does not answer
        pump.setAnswering(false);
        reply[0] = null;
        write(ReadWriteUilt.getbytes(mc));
        idle(6);
        assertNull(reply[0]);

        events.clear();
        ble.disconnectAllDevice();
        idle(1);
        assertEquals("[disconnected true]", events.toString());
        assertFalse(ble.isConnected(pump.mac()));
        ble.destroy();
    }

    @Test
    public void connectToAbsentPumpFailsAsNotFound() {
        ble.connect("AA:BB:CC:DD:EE:99", gattCallback());
        idle(19);
        assertEquals("[start]", events.toString());
        idle(2);
        assertEquals("[start, fail 103]", events.toString());
    }

    void write(byte[] frame) {
        ble.write(connected, SERVICE, CHARACTERISTIC, frame, new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                events.add("written");
            }

            @Override
            public void onWriteFailure(BleException exception) {
                events.add("write fail " + exception.getCode());
            }
        });
    }
}
