/*
 * Drives the app's settings screens through MainActivity, DeviceDetailActivity and its SetFragment
 * tab against pumps added through PumpStandIn, and checks both what each screen shows and what
 * lands in the pump's coils and holding registers. Every test stores pump rows in the SQLite
 * table, starts the main screen, follows the tap into the detail screen and then opens the
 * settings tab. Each hop goes through Robolectric's record of started activities and a handed-back
 * result. The helpers share the controllers and activities in the fields below, so they must run
 * in the order startMain, openDetail, openTab. All waiting is done by idling the main looper for a
 * fixed time.
 */
package com.sysato.x1dosingpump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sysato.x1dosingpump.activity.DeviceDetailActivity;
import com.sysato.x1dosingpump.activity.DeviceSetActivity;
import com.sysato.x1dosingpump.activity.FlowCalibrationActivity;
import com.sysato.x1dosingpump.activity.MainActivity;
import com.sysato.x1dosingpump.activity.SetTimesActivity;
import com.sysato.x1dosingpump.application.MyApplication;
import com.sysato.x1dosingpump.fragment.SetFragment;
import com.sysato.x1dosingpump.sockets.ModbusCommand;
import com.sysato.x1dosingpump.utils.SQLiteHelper;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import host.PumpStandIn;

/** The settings tab, DeviceSetActivity, flow calibration and the pump's clock, on the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest {
    /**
     * The MAC given to PumpStandIn and the serial that is stored as snKey for it; the names in
     * SharedPreferences are keyed by this serial.
     */
    static final String MAC_A = "AA:BB:CC:DD:EE:05";
    static final String SN_A = "X112345";

    /**
     * State shared by the helpers; each one fills the fields that the next helper reads.
     */
    PumpStandIn.Pump pump;
    ActivityController<MainActivity> mainCtl;
    MainActivity main;
    Intent detailIntent;
    ActivityController<DeviceDetailActivity> detailCtl;
    DeviceDetailActivity detail;
    View page;

    /**
     * Runs before every test, because the ModbusCommand singleton, its register mirrors and
     * MyApplication.connectindex are statics that one test could leave set for the next.
     */
    @Before
    public void setUp() throws Exception {
        // ButterKnife's click debounce is a static re-enabled by a posted runnable; a test that
        // ends right after a click leaves it off for the next one.
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
        // PumpStandIn is switched on before the pump is added, so the pump exists before any
        // screen starts.
        PumpStandIn.switchOn();
        ModbusCommand mc = ModbusCommand.getInstance();
        mc.clearCommand();
        // Zeroing valueHold and valueCoil means a screen can only show register values that it has
        // read from the pump in this test.
        Arrays.fill(mc.valueHold, 0);
        Arrays.fill(mc.valueCoil, 0);
        MyApplication.connectindex = 0;
        pump = PumpStandIn.add(MAC_A, "X1 Pump", -50, 12345, "X1");
    }

    /**
     * Moves the main looper's clock forward by ms and runs every runnable that falls due,
     * including the delayed ones used for countdowns and clock ticks.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static SQLiteDatabase db() {
        return new SQLiteHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    /** Stores pump rows as AddDeviceActivity does, then starts the main screen. */
    void startMain(String... macAndSn) {
        SQLiteDatabase db = db();
        for (int i = 0; i < macAndSn.length; i += 2) {
            ContentValues row = new ContentValues();
            row.put("mac", macAndSn[i]);
            row.put("name", "X1 Pump");
            row.put("snKey", macAndSn[i + 1]);
            row.put("groups", "");
            db.insert(SQLiteHelper.table_name, null, row);
        }
        // The database is closed before MainActivity starts, so the rows are committed when the
        // activity reads its list.
        db.close();
        mainCtl = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainCtl.get();
        idle(1500);
    }

    /** Taps the first pump on the main list and follows the detail screen it opens. */
    void openDetail() {
        // findViewById returns the first R.id.layout in the hierarchy, which is the first pump
        // row.
        main.findViewById(R.id.layout).performClick();
        idle(1000);
        // The detail screen is started for a result, so its intent is kept for backToMain to hand
        // the result back to main.
        detailIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        // Main is paused and stopped, as it would be when covered, so restart().resume() in
        // backToMain follows a real lifecycle.
        mainCtl.pause().stop();
        detailCtl = Robolectric.buildActivity(DeviceDetailActivity.class, detailIntent).setup();
        detail = detailCtl.get();
        // Five seconds lets the detail screen finish the reads that the tab's assertions depend
        // on.
        idle(5000);
    }

    /** The settings tab, as its tab button shows it. */
    void openTab() {
        detail.findViewById(R.id.line_tab_set).performClick();
        idle(500);
        // page stays null if no SetFragment is attached; if several are attached, the last one
        // wins.
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            if (f instanceof SetFragment) {
                page = f.getView();
            }
        }
    }

    /** Gives a finished screen's result to the screen that started it. */
    static void result(Activity from, Activity to, Intent request) {
        // Fails unless the screen has called finish, so a screen that never ended cannot pass its
        // result.
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idle(500);
    }

    void backToMain() {
        result(detail, main, detailIntent);
        mainCtl.restart().resume();
        idle(1500);
    }

    static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle(500);
    }

    static String toast() {
        // Reads the message from the latest toast's view; this throws if no toast has been shown
        // yet.
        return text(ShadowToast.getLatestToast().getView(), R.id.message);
    }

    /** Types into the open edit dialog and presses its sure button. */
    static Dialog enter(String value) {
        // Returns the dialog so a test can check that it stays open after input is rejected.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText(value);
        click(dialog.findViewById(android.R.id.content), R.id.tv_sure);
        return dialog;
    }

    static String name(String sn) {
        // Names are stored in the sp_name preferences under the serial plus "name"; an empty
        // string means none is set.
        return RuntimeEnvironment.getApplication().getSharedPreferences("sp_name", Context.MODE_PRIVATE)
                .getString(sn + "name", "");
    }

    static int rows() {
        SQLiteDatabase db = db();
        Cursor cursor = db.query(SQLiteHelper.table_name, null, null, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }

    @Test
    public void tabShowsRemarkSerialAndFlowReadOnConnect() {
        // Holding register 8 is preset to 700 and the tab is expected to show 85.7ml/min for it;
        // after the 1000 in openDetail's default reads, it shows 60.0ml/min.
        pump.setHolding(8, 700);
        RuntimeEnvironment.getApplication().getSharedPreferences("sp_name", Context.MODE_PRIVATE)
                .edit().putString(SN_A + "name", "Tank A").commit();
        startMain(MAC_A, SN_A);
        openDetail();
        openTab();
        assertEquals("Tank A", text(page, R.id.name_content_txt));
        assertEquals("Tank A", text(page, R.id.tv_name));
        assertEquals("SN: X112345", text(page, R.id.tv_serial));
        assertEquals("85.7ml/min", text(page, R.id.calibration_content_txt));
    }

    @Test
    public void renameIsStoredUnderSnKeyAndShownEverywhere() {
        startMain(MAC_A, SN_A);
        openDetail();
        openTab();
        // With no name stored, the tab shows the default name.
        assertEquals("X1 Dosing Pump", text(page, R.id.name_content_txt));
        click(page, R.id.name_layout);
        // An empty name is refused with a toast, and the dialog stays open.
        Dialog dialog = enter("");
        assertEquals("Please enter a name", toast());
        assertTrue(dialog.isShowing());
        enter("Tank A");
        assertFalse(dialog.isShowing());
        assertEquals("Tank A", name(SN_A));
        assertEquals("Tank A", text(page, R.id.name_content_txt));

        // the toolbar's settings text: DeviceSetActivity renames too, and the detail title follows
        click(root(detail), R.id.plan_set);
        IntentForResult open = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(110, open.requestCode);
        DeviceSetActivity set = Robolectric.buildActivity(DeviceSetActivity.class, open.intent).setup().get();
        assertEquals("Tank A", text(root(set), R.id.name_content_txt));
        assertEquals("60.0ml/min", text(root(set), R.id.calibration_content_txt));
        click(root(set), R.id.name_layout);
        enter("Tank B");
        assertEquals("Tank B", name(SN_A));
        // Going back finishes DeviceSetActivity, and the detail title is expected to change only
        // after result() hands the result over.
        set.onBackPressed();
        result(set, detail, open.intent);
        assertEquals("Tank B", text(root(detail), R.id.maintoolbar_title));

        detail.onBackPressed();
        backToMain();
        assertEquals("Tank B", text(root(main), R.id.device_name_txt));
    }

    @Test
    public void flashWritesCoil0AndCountsDownSixSeconds() {
        startMain(MAC_A, SN_A);
        openDetail();
        openTab();
        // Toasts are counted from here, so the counts below are relative to those already shown.
        int toasts = ShadowToast.shownToastCount();
        click(page, R.id.lit_device);
        // A tap sets coil 0 on the pump and starts a countdown from 6 s that the tab shows.
        assertEquals(1, pump.coil(0));
        assertEquals("Start flashing", toast());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("Light flashing", text(page, R.id.lit_txt));
        assertEquals("6s", text(page, R.id.tv_down));
        // After 2 s the countdown shows 4s.
        idle(2000);
        assertEquals("4s", text(page, R.id.tv_down));
        click(page, R.id.lit_device);
        assertEquals("pressed again while counting down: nothing sent", toasts + 1, ShadowToast.shownToastCount());
        // At 6 s in all, the countdown ends: the label is restored and the counter text is
        // cleared.
        idle(4000);
        assertEquals("Flash the light", text(page, R.id.lit_txt));
        assertEquals("", text(page, R.id.tv_down));
        click(page, R.id.lit_device);
        assertEquals(toasts + 2, ShadowToast.shownToastCount());

        // tapped again once the countdown ends, and the screen is left before the write goes out
        idle(6000);
        // The tap goes out and the detail screen is destroyed before the looper runs, so the write
        // is expected to fail with a communication error toast.
        page.findViewById(R.id.lit_device).performClick();
        detailCtl.pause().stop().destroy();
        idle(500);
        assertEquals("Communication error", toast());
    }

    @Test
    public void calibrationWritesRegister8AndTheTabShowsTheNewRate() {
        startMain(MAC_A, SN_A);
        openDetail();
        openTab();
        assertEquals("60.0ml/min", text(page, R.id.calibration_content_txt));
        click(page, R.id.calibration_layout);
        IntentForResult open = shadowOf(detail).getNextStartedActivityForResult();
        // The calibration screen is started from SetFragment, and FragmentActivity packs the
        // fragment's index into the upper 16 bits of the request code, so only the lower 16 bits
        // are compared.
        assertEquals(105, open.requestCode & 0xFFFF);
        FlowCalibrationActivity cal = Robolectric.buildActivity(FlowCalibrationActivity.class, open.intent).setup().get();
        assertEquals("60.0ml/min", text(root(cal), R.id.current_flow_txt));
        click(root(cal), R.id.measured_flow_layout);
        Dialog dialog = enter("");
        assertEquals("Please enter a value", toast());
        // A lone "." and "0" are both refused; register 8 keeps 1000 until a value is accepted.
        enter(".");
        assertEquals("Please enter a value", toast());
        enter("0");
        assertEquals("The value cannot be 0", toast());
        assertTrue(dialog.isShowing());
        assertEquals(1000, pump.holding(8));
        // Entering 90.5 ml/min is expected to write 663 to register 8 after one second of idling.
        enter("90.5");
        idle(1000);
        assertEquals(663, pump.holding(8));
        result(cal, detail, open.intent);
        assertEquals("90.5ml/min", text(page, R.id.calibration_content_txt));
    }

    @Test
    public void removeFromTabAndFromDeviceSettings() {
        // A second pump is added so that removing the first still leaves one row and one listed
        // pump.
        PumpStandIn.add("AA:BB:CC:DD:EE:06", "X1 Pump", -60, 67890, "X1");
        startMain(MAC_A, SN_A, "AA:BB:CC:DD:EE:06", "X167890");
        openDetail();
        openTab();
        click(page, R.id.remove_device);
        // The remove button asks for confirmation first; only tv_sure deletes the row.
        click(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), R.id.tv_sure);
        assertEquals(1, rows());
        assertEquals("Removed", toast());
        backToMain();
        // Main now lists only the other pump's serial and a count of one.
        assertEquals("X167890", text(root(main), R.id.device_sn_txt));
        assertEquals("Paired pumps (1)", text(root(main), R.id.binded_device_num_txt));

        openDetail();
        click(root(detail), R.id.plan_set);
        IntentForResult open = shadowOf(detail).getNextStartedActivityForResult();
        DeviceSetActivity set = Robolectric.buildActivity(DeviceSetActivity.class, open.intent).setup().get();
        click(root(set), R.id.remove_device);
        click(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), R.id.tv_sure);
        // Removal from DeviceSetActivity empties the table, so main falls back to its no-device
        // layout.
        assertEquals(0, rows());
        result(set, detail, open.intent);
        backToMain();
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_device_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.have_device_layout).getVisibility());
    }

    @Test
    public void pumpTimeIsSetOnEntryAndOnSync() throws Exception {
        startMain(MAC_A, SN_A);
        openDetail();
        openTab();
        // The default zone is saved here and restored in finally, because TimeZone.setDefault
        // changes the zone for the whole JVM.
        TimeZone zone = TimeZone.getDefault();
        // the pump's time as read on connect, shown in the zone it was read in
        SimpleDateFormat readFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        readFormat.setTimeZone(zone);
        try {
            // a zone in which the phone's second is 0 now: the syncs below run at seconds 0 to 2
            TimeZone.setDefault(new SimpleTimeZone((int) (200 - System.currentTimeMillis() % 60000), "second0"));
            click(page, R.id.time_set);
            ActivityController<SetTimesActivity> timesCtl = Robolectric.buildActivity(SetTimesActivity.class,
                    shadowOf(detail).getNextStartedActivity()).setup();
            SetTimesActivity times = timesCtl.get();
            // The waiting dialog is shown while the pump's time is being set on entry.
            Dialog waiting = ShadowDialog.getLatestDialog();
            assertTrue(waiting.isShowing());
            long shown = readFormat.parse(text(root(times), R.id.tv_firmware_date) + " "
                    + text(root(times), R.id.tv_firmware_time)).getTime();
            // The pump's time is parsed in the original zone and allowed to differ from the pump's
            // clock by up to 10 s.
            assertEquals(pump.clockMillis(), shown, 10000);
            idle(1000);
            // The phone's time is parsed in the new default zone.
            long phone = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").parse(text(root(times), R.id.tv_date) + " "
                    + text(root(times), R.id.tv_time)).getTime();
            assertEquals(System.currentTimeMillis(), phone, 5000);
            assertFalse(waiting.isShowing());
            // On entry the pump's clock is expected to be set to the phone's time less 3 s, give
            // or take 2 s.
            assertEquals("phone time minus 3 s", System.currentTimeMillis() - 3000, pump.clockMillis(), 2000);

            // The value packs 30 into the high byte and 1 into the low byte of holding register 14
            // before the sync.
            pump.setHolding(14, (30 << 8) | 1);
            times.findViewById(R.id.tv_sync).performClick();
            assertTrue(waiting.isShowing());
            idle(1000);
            assertFalse(waiting.isShowing());
            assertEquals(System.currentTimeMillis() - 3000, pump.clockMillis(), 2000);

            // left: both clocks stop ticking
            timesCtl.pause().stop().destroy();
            // After destroy, both clock texts are captured and must stay the same through 2 s of
            // idling, which shows no tick is still posted.
            String clocks = text(root(times), R.id.tv_time) + text(root(times), R.id.tv_firmware_time);
            idle(2000);
            assertEquals(clocks, text(root(times), R.id.tv_time) + text(root(times), R.id.tv_firmware_time));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
