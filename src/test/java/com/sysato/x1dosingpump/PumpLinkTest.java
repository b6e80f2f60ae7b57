/*
 * Drives the app's main, add and detail screens under Robolectric against pumps registered with
 * PumpStandIn, then checks the SQLite pump table, the list, toasts, dialogs and ModbusCommand's
 * registers. setUp resets statics that outlive a test: ButterKnife's debounce flag,
 * ModbusCommand's queue and register arrays, and MyApplication.connectindex. Helpers build a
 * screen and then move the main looper's clock on with idle, so timed scans, connects and give-ups
 * run in order. A screen the main screen starts for a result is built by hand from its recorded
 * intent, and add hands the result back with receiveResult. bluetooth and linkLost play the
 * phone's side of a dropped link.
 */
package com.sysato.x1dosingpump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.clj.fastble.BleManager;
import com.sysato.x1dosingpump.activity.AddDeviceActivity;
import com.sysato.x1dosingpump.activity.DeviceDetailActivity;
import com.sysato.x1dosingpump.activity.MainActivity;
import com.sysato.x1dosingpump.application.MyApplication;
import com.sysato.x1dosingpump.sockets.ModbusCommand;
import com.sysato.x1dosingpump.utils.SQLiteHelper;
import com.sysato.x1dosingpump.view.RxDialogEditSureCancel;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.PumpStandIn;
/** Adding, opening and keeping the link to pumps from the app's screens, on the pump stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class PumpLinkTest {
    /**
     * MAC is the stored pump's address and the only one linkLost drops; MAC2 appears only in the
     * add tests, as a second pump.
     */
    static final String MAC = "C8:FD:19:00:00:01";
    static final String MAC2 = "C8:FD:19:00:00:02";
    /**
     * Opened fresh in setUp on the same table the screens read, so rows written by store show up
     * on the next list load.
     */
    SQLiteDatabase db;

    @Before
    public void setUp() throws Exception {
        // ButterKnife's click debounce is a static re-enabled by a posted runnable; a test that
        // ends right after a click leaves it off for the next one.
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        // The field is static, so set takes null for the instance.
        enabled.set(null, true);
        PumpStandIn.switchOn();
        // The add screen checks this permission before it scans;
        // addFindsNoNewPumpThenOneThatNeverAnswers denies it to take the request path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // ModbusCommand is a singleton, so its queue and register arrays would otherwise carry
        // values from an earlier test into the register and empty-queue asserts.
        ModbusCommand mc = ModbusCommand.getInstance();
        mc.clearCommand();
        Arrays.fill(mc.valueHold, 0);
        Arrays.fill(mc.valueCoil, 0);
        MyApplication.connectindex = 0;
        db = new SQLiteHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    /** The pump at MAC as AddDeviceActivity stores it (serial 0x12345, model X1). */
    void store() {
        // An empty groups value is the default group, as PumpListTest's "Default group  (1)" rows
        // show.
        ContentValues cv = new ContentValues();
        cv.put("name", "X1-Pump");
        cv.put("snKey", "X174565");
        cv.put("mac", MAC);
        cv.put("groups", "");
        db.insert(SQLiteHelper.table_name, null, cv);
    }

    List<String> stored() {
        List<String> rows = new ArrayList<>();
        // Sorting by snKey keeps the result independent of insert order: after both adds, X119896
        // comes before X174565 even though it was stored first.
        try (Cursor c = db.query(SQLiteHelper.table_name, new String[]{"snKey", "mac"}, null, null, null, null, "snKey")) {
            while (c.moveToNext()) {
                rows.add(c.getString(0) + " " + c.getString(1));
            }
        }
        return rows;
    }

    static void idle(long ms) {
        // Runs every main-looper task due within ms of simulated time; every wait in these tests
        // uses this, not real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static String toast() {
        // Expects a toast with a message TextView in its view and fails if none has been shown
        // yet.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    static MainActivity mainScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 1.1 s of looper time so work the screen posts at start has run before its list is read.
        idle(1100);
        return main;
    }

    /** The pump rows of the main screen's list, by serial key. */
    static List<View> rows(MainActivity main) {
        ViewGroup list = main.findViewById(R.id.expand_listview);
        List<View> rows = new ArrayList<>();
        // getChildCount counts only children the list has laid out; the class's h1000dp qualifier
        // gives a screen tall enough to lay out every row.
        for (int i = 0; i < list.getChildCount(); i++) {
            // Group headers have no serial view, so only pump rows pass this check.
            if (list.getChildAt(i).findViewById(R.id.device_sn_txt) != null) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    static List<String> shownSerials(MainActivity main) {
        List<String> serials = new ArrayList<>();
        for (View row : rows(main)) {
            serials.add(((TextView) row.findViewById(R.id.device_sn_txt)).getText().toString());
        }
        return serials;
    }

    /** Taps the stored pump's row (the list holds just it). */
    static void tap(MainActivity main) {
        // Asserting the list first means the click can only land on the stored pump.
        assertEquals(Arrays.asList("X174565"), shownSerials(main));
        // The click goes to the row's layout child, which holds the listener, not to the row view.
        rows(main).get(0).findViewById(R.id.layout).performClick();
    }

    /** A tap, and the moment before the next one (ButterKnife ignores taps in the same frame). */
    static void tapOnce(View v) {
        v.performClick();
        // 100 ms lets the posted runnable that turns ButterKnife's debounce back on run; without
        // it the next tap in the same test would be ignored.
        idle(100);
    }

    /**
     * Taps the add button, starts the add screen the main screen asked for and lets it scan and
     * add for ms; once it finishes, its result goes back to the main screen and it is destroyed.
     * The add screen is resumed but not drawn: once its ripple has both a show and a hide pre-draw
     * listener, every frame flips it and asks for the next frame, and Robolectric's looper, which
     * moves its clock on with each frame, never gets idle.
     */
    static ActivityController<AddDeviceActivity> add(MainActivity main, long ms) {
        main.findViewById(R.id.add_device).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // 100 is the request code the main screen uses for the add screen.
        assertEquals(100, started.requestCode);
        ActivityController<AddDeviceActivity> add =
                Robolectric.buildActivity(AddDeviceActivity.class, started.intent).create().start().postCreate(null).resume();
        idle(ms);
        // A screen still open is returned live, so the caller can read its hints, press back and
        // destroy it.
        if (add.get().isFinishing()) {
            shadowOf(main).receiveResult(started.intent, shadowOf(add.get()).getResultCode(), shadowOf(add.get()).getResultIntent());
            // The finished screen is torn down so its timers and callbacks stop before later
            // idles.
            add.pause().stop().destroy();
            idle(100);
        }
        return add;
    }

    /** Taps the stored pump and starts the detail screen the main screen asked for. */
    static DeviceDetailActivity open(MainActivity main) {
        tap(main);
        idle(500);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // 111 is the main screen's request code for the detail screen.
        assertEquals(111, started.requestCode);
        DeviceDetailActivity detail = Robolectric.buildActivity(DeviceDetailActivity.class, started.intent).setup().get();
        // Five seconds lets the detail screen's start-up exchange with the pump finish;
        // tapConnectsSetsTheClockAndReadsTheRegisters checks its results.
        idle(5000);
        return detail;
    }

    /** Switches the phone's Bluetooth as its settings do: links drop, then the state broadcast. */
    static void bluetooth(boolean on) {
        ((ShadowBluetoothAdapter) Shadow.extract(BluetoothAdapter.getDefaultAdapter())).setEnabled(on);
        if (!on) {
            // Links drop before the broadcast, in the order the phone's settings produce.
            linkLost();
        }
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
        // Three seconds covers the reconnect that detailScreenFollowsBluetoothAndOffersARetry
        // expects after switching back on.
        idle(3000);
    }

    /** The phone reports the pump's link as dropped. */
    static void linkLost() {
        ShadowBluetoothDevice device = Shadow.extract(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC));
        // GATT_SUCCESS with STATE_DISCONNECTED reports a clean drop by the phone, not a failed
        // connect.
        device.simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        idle(100);
    }

    @Test
    public void addsTheStrongestNewPumpThenTheOther() {
        // MAC2 answers at -40, stronger than MAC's -70, so the first add takes MAC2. Serial
        // 0x12345678 is 305419896; the expected key is X1 followed by its last five digits, 19896.
        PumpStandIn.add(MAC, "X1-Pump", -70, 0x00012345L, "X1");
        PumpStandIn.add(MAC2, "X1-Pump", -40, 0x12345678L, "X1");
        MainActivity main = mainScreen();

        assertTrue(add(main, 11000).get().isFinishing());
        assertEquals(Arrays.asList("X119896 " + MAC2), stored());
        assertEquals(Arrays.asList("X119896"), shownSerials(main));
        // Only MAC is still unstored now; 0x12345 is 74565, giving X174565.
        assertTrue(add(main, 11000).get().isFinishing());
        assertEquals(Arrays.asList("X119896 " + MAC2, "X174565 " + MAC), stored());
        assertEquals(Arrays.asList("X119896", "X174565"), shownSerials(main));
    }

    @Test
    public void addFindsNoNewPumpThenOneThatNeverAnswers() {
        PumpStandIn.add(MAC, "X1-Pump", -40, 0x00012345L, "X1");
        // The only pump in range is already stored, so the scan finds nothing new.
        store();
        MainActivity main = mainScreen();

        ActivityController<AddDeviceActivity> screen = add(main, 11000);
        AddDeviceActivity add = screen.get();
        assertFalse(add.isFinishing());
        assertEquals(add.getString(R.string.not_have_other_device), toast());
        assertEquals(add.getString(R.string.not_searh_other_device), text(add, R.id.add_hint_txt));

        // A second pump that never answers: it is connected, but no serial comes back.
        add.onBackPressed();
        // add leaves an unfinished screen alive, so it is torn down here before the next one is
        // built.
        screen.pause().stop().destroy();
        // setAnswering(false) lets the pump connect but never send its serial.
        PumpStandIn.add(MAC2, "X1-Pump", -70, 0x12345678L, "X1").setAnswering(false);
        screen = add(main, 10500);
        add = screen.get();
        // 10.5 s plus 9 s after the tap the screen still shows it is adding; the failure comes
        // within the next second, between 19.5 s and 20.5 s.
        idle(9000);
        assertEquals(add.getString(R.string.in_add_device), text(add, R.id.add_hint_txt));
        idle(1000);
        assertEquals(add.getString(R.string.add_failed), toast());
        assertEquals(add.getString(R.string.add_failed), text(add, R.id.add_hint_txt));
        assertFalse(add.isFinishing());
        // The failed add writes nothing; only the row from store remains.
        assertEquals(Arrays.asList("X174565 " + MAC), stored());

        // Location asked for first: the scan its grant starts ends in the same failure.
        add.onBackPressed();
        screen.pause().stop().destroy();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With location denied and no time idled, the screen is left waiting on its permission
        // request.
        add = add(main, 0).get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Plays the system's answer to request 12 with the grant; the scan it starts fails like
        // the one above, within the 20.5 s idled after.
        add.onRequestPermissionsResult(12, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle(20500);
        assertEquals(add.getString(R.string.add_failed), text(add, R.id.add_hint_txt));
    }

    @Test
    public void tapConnectsSetsTheClockAndReadsTheRegisters() {
        PumpStandIn.Pump pump = PumpStandIn.add(MAC, "X1-Pump", -50, 0x00012345L, "X1");
        // Register 14 holds 10 in its high byte and 1 in its low byte: (10 << 8) | 1 is 2561.
        pump.setHolding(14, (10 << 8) | 1);
        pump.setHolding(30, 1234);
        pump.setHolding(51, 77);
        store();
        DeviceDetailActivity detail = open(mainScreen());

        FragmentPagerAdapter pages = (FragmentPagerAdapter) ((ViewPager) detail.findViewById(R.id.viewpager)).getAdapter();
        assertEquals(3, pages.getCount());
        // Within five seconds of now means the detail screen wrote the phone's clock to the pump.
        assertTrue(Math.abs(pump.clockMillis() - System.currentTimeMillis()) < 5000);
        ModbusCommand mc = ModbusCommand.getInstance();
        assertEquals(Arrays.asList(1000, 1234, 77), Arrays.asList(mc.valueHold[8], mc.valueHold[30], mc.valueHold[51]));
        assertEquals(1, pump.coil(2));
        // An empty cmdList means every queued command was sent before open returned.
        assertEquals(0, mc.cmdList.size());
    }

    @Test
    public void tapFailsOnAMissingPumpAndAsksForBluetoothWhenOff() {
        store();
        MainActivity main = mainScreen();
        tap(main);
        // With no pump in range the search is still quiet after 19 s; its not-found toast comes
        // within the next 2 s.
        idle(19000);
        assertEquals(0, ShadowToast.shownToastCount());
        idle(2000);
        assertEquals(main.getString(R.string.can_not_find_device), toast());
        // A failed search starts no detail screen.
        assertNull(shadowOf(main).getNextStartedActivity());

        PumpStandIn.add(MAC, "X1-Pump", -50, 0x00012345L, "X1");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ((ShadowBluetoothAdapter) Shadow.extract(adapter)).setEnabled(false);
        tap(main);
        idle(2000);
        // A tap with Bluetooth off switches the adapter on instead of connecting.
        assertTrue(adapter.isEnabled());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void detailScreenFollowsBluetoothAndOffersARetry() {
        PumpStandIn.add(MAC, "X1-Pump", -50, 0x00012345L, "X1");
        store();
        DeviceDetailActivity detail = open(mainScreen());
        assertTrue(BleManager.getInstance().isConnected(MAC));
        bluetooth(false);
        // The detail screen's broadcast receiver shows this hint when Bluetooth turns off.
        assertEquals(detail.getString(R.string.bluetooth_is_closed_hint), toast());
        assertFalse(BleManager.getInstance().isConnected(MAC));
        bluetooth(true);
        assertTrue(BleManager.getInstance().isConnected(MAC));

        // The settings tab's rename row checks the link first.
        linkLost();
        assertFalse(BleManager.getInstance().isConnected(MAC));
        View rename = detail.findViewById(R.id.name_layout);
        int before = ShadowToast.shownToastCount();
        // Each of the first three taps on the unlinked row only toasts.
        for (int i = 0; i < 3; i++) {
            tapOnce(rename);
            assertEquals(detail.getString(R.string.Bluetooth_disconnect_reconnect), toast());
        }
        tapOnce(rename);
        // The fourth tap shows no toast, so the count rose by exactly three; it opens the retry
        // dialog instead.
        assertEquals(before + 3, ShadowToast.shownToastCount());
        Dialog retry = ShadowDialog.getLatestDialog();
        assertTrue(retry.isShowing());
        assertEquals(detail.getString(R.string.bluetooth_connect_failed), text(retry.findViewById(R.id.tv_content)));
        // The dialog's sure button reconnects and closes the dialog within the 3 s idled.
        retry.findViewById(R.id.tv_sure).performClick();
        idle(3000);
        assertFalse(retry.isShowing());
        assertTrue(BleManager.getInstance().isConnected(MAC));
        tapOnce(rename);
        // With the link back, the same row opens the rename dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof RxDialogEditSureCancel);
    }

    @Test
    public void netLocationToastsTheBestProvidersLastFix() {
        PumpStandIn.add(MAC, "X1-Pump", -50, 0x00012345L, "X1");
        store();
        DeviceDetailActivity detail = open(mainScreen());
        detail.getNetLocation();
        // No provider has a last fix yet, so the toast reports a null best location.
        assertEquals(" best location is null", ShadowToast.getTextOfLatestToast());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.5);
        fix.setLongitude(13.25);
        // Setting a GPS last fix on the shadow location manager is enough for getNetLocation to
        // pick it.
        shadowOf((LocationManager) detail.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        detail.getNetLocation();
        assertEquals("best location: lat==52.5 lng==13.25", ShadowToast.getTextOfLatestToast());
    }
}
