/*
 * Drives the plan tab of DeviceDetailActivity end to end: a pump added to PumpStandIn holds the
 * registers, a row in the device table lets MainActivity open the detail screen, and each test
 * checks both the screens and the pump's registers. Plans sit in 12 slots, with the volume in
 * tenths of a ml at holding 25 + slot and the time as hour << 8 | minute at 37 + slot; registers 9
 * and 10 hold the container and remaining volume, and 12 and 13 hold the cycle. Child screens are
 * opened with follow and answered with returnResult, in that order.
 */
package com.sysato.x1dosingpump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sysato.x1dosingpump.activity.AddPlanActivity;
import com.sysato.x1dosingpump.activity.DeviceDetailActivity;
import com.sysato.x1dosingpump.activity.MainActivity;
import com.sysato.x1dosingpump.activity.QuickPlanActivity;
import com.sysato.x1dosingpump.activity.SetPlanDaysActivity;
import com.sysato.x1dosingpump.activity.SetWeekActivity;
import com.sysato.x1dosingpump.application.MyApplication;
import com.sysato.x1dosingpump.sockets.ModbusCommand;
import com.sysato.x1dosingpump.utils.SQLiteHelper;
import com.sysato.x1dosingpump.view.RxDialogEditSureCancel;
import com.yanzhenjie.recyclerview.SwipeMenuLayout;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.PumpStandIn;

/** The plan tab of the detail screen, on the pump stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlanTabTest {
    static final String MAC = "AA:BB:CC:DD:EE:41";
    PumpStandIn.Pump pump;
    DeviceDetailActivity detail;

    @Before
    public void setUp() throws Exception {
        // ButterKnife's click debounce is a static re-enabled by a posted runnable; a test that
        // ends right after a click leaves it off for the next one.
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
        // The ModbusCommand singleton keeps its queue and values across tests, so both are reset
        // before the pump is added.
        PumpStandIn.switchOn();
        ModbusCommand mc = ModbusCommand.getInstance();
        mc.clearCommand();
        Arrays.fill(mc.valueHold, 0);
        Arrays.fill(mc.valueCoil, 0);
        MyApplication.connectindex = 0;
        pump = PumpStandIn.add(MAC, "X1 Pump", -50, 41, "X1");
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Slot i at hh:mm with tenths of a ml, set on the pump. */
    void plan(int slot, int hh, int mm, int tenths) {
        pump.setHolding(25 + slot, tenths);
        // For example, 20:05 is stored as 20 << 8 | 5 = 5125.
        pump.setHolding(37 + slot, hh << 8 | mm);
    }

    /** Taps the stored pump on the main screen, opens the detail screen it starts, shows the plan tab. */
    void openPlanTab() {
        // This table row is what makes MainActivity list the pump; its MAC matches the one
        // PumpStandIn was given.
        ContentValues cv = new ContentValues();
        cv.put("mac", MAC);
        cv.put("name", "X1 Pump");
        cv.put("snKey", "X100041");
        new SQLiteHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().insert(SQLiteHelper.table_name, null, cv);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(100);
        tap(main, R.id.layout);
        idle(1000);
        // The detail screen is built from the intent MainActivity started for a result, so it
        // receives the same extras.
        detail = Robolectric.buildActivity(DeviceDetailActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        // 5 s of looper time pass before the plan tab is opened, so the screen's values are in
        // place when the tests read them.
        idle(5000);
        tap(detail, R.id.line_tab_plan);
        idle(500);
    }

    /** A click, then the main looper idles (ButterKnife takes one click per looper turn). */
    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle(50);
    }

    String text(int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    static String toast() {
        // A toast with its own layout is read through its message view; a plain toast has no view,
        // so its text is read directly.
        View v = ShadowToast.getLatestToast().getView();
        return v != null ? ((TextView) v.findViewById(R.id.message)).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    RecyclerView list() {
        // Idles first so that pending adapter updates are laid out before the rows are read.
        idle(100);
        return detail.findViewById(R.id.recyclerView);
    }

    /** The plan rows as "time volume", top to bottom. */
    List<String> rows() {
        RecyclerView rv = list();
        List<String> rows = new ArrayList<>();
        // Rows are read at each adapter position through the layout manager, top to bottom, so
        // every row must be laid out.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View row = rv.getLayoutManager().findViewByPosition(i);
            rows.add(((TextView) row.findViewById(R.id.start_time_txt)).getText() + " "
                    + ((TextView) row.findViewById(R.id.titration_value_txt)).getText());
        }
        return rows;
    }

    /** Opens the activity the plan tab started for a result; returnResult hands its result back. */
    <T extends Activity> T follow(Class<T> cls) {
        // peek leaves the started intent queued so that returnResult can take it with
        // getNextStartedActivityForResult; calling returnResult first would leave follow with
        // nothing to open.
        T child = Robolectric.buildActivity(cls, shadowOf(detail).peekNextStartedActivityForResult().intent).setup().get();
        idle(100);
        return child;
    }

    void returnResult(Activity child) {
        Intent started = shadowOf(detail).getNextStartedActivityForResult().intent;
        // Hands the child's result code and data to the detail screen as if the child had
        // finished, then runs the looper 3 s so that the resulting writes reach the pump.
        shadowOf(detail).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle(3000);
    }

    static void enter(String value) {
        // Takes the most recently shown dialog, which must be the edit dialog that was just
        // opened.
        RxDialogEditSureCancel dialog = (RxDialogEditSureCancel) ShadowDialog.getLatestDialog();
        dialog.getEditText().setText(value);
        dialog.getSureView().performClick();
        idle(50);
    }

    /** Picks item index in the options picker just opened and confirms. */
    static void pick(int index) {
        // The picker's first child is taken as its NumberPicker column; index is the item's
        // position, not its label.
        View root = ShadowDialog.getLatestDialog().findViewById(R.id.optionspicker);
        ((NumberPicker) ((ViewGroup) root).getChildAt(0)).setValue(index);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmit).performClick();
        idle(50);
    }

    void popup(int id) {
        tap(detail, R.id.float_add_btn);
        // The add button opens a popup window rather than a dialog, so its items are found through
        // the latest popup.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
    }

    /** AddPlanActivity as started (add from the popup when row < 0, else edit that row). */
    void editPlan(int row, int hh, int mm, String volume) {
        if (row < 0) popup(R.id.add_plan_layout);
        else list().getLayoutManager().findViewByPosition(row).findViewById(R.id.layout).performClick();
        AddPlanActivity a = follow(AddPlanActivity.class);
        tap(a, R.id.time_layout);
        TimePickerDialog tp = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The time is confirmed with the dialog's positive button; a null volume leaves the volume
        // as it was.
        tp.updateTime(hh, mm);
        tp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        if (volume != null) {
            tap(a, R.id.volume_layout);
            enter(volume);
        }
        tap(a, R.id.plan_set);
        returnResult(a);
    }

    @Test
    public void pageShowsPumpRegistersAndPollKeepsRemainingCurrent() {
        // Slots 0, 1 and 3 are set out of time order and slot 2 is left empty; the rows come back
        // sorted by time, and the day total is 2.5 + 1.5 + 1.0 = 5.0 ml.
        plan(0, 9, 30, 25);
        plan(1, 8, 0, 15);
        plan(3, 20, 5, 10);
        // Register 12 holds the cycle in days.
        pump.setHolding(12, 3);
        openPlanTab();
        assertEquals("500", text(R.id.container_volume_txt));
        assertEquals("500", text(R.id.remain_volume_txt));
        assertEquals("5.0", text(R.id.day_all_drip_value_txt));
        assertEquals("100", text(R.id.remain_time_txt));
        assertEquals("Cycle: Every 3 days", text(R.id.circle_txt));
        assertEquals("Total 3 plans", text(R.id.plan_num_txt));
        assertEquals(Arrays.asList("08:00 1.5", "09:30 2.5", "20:05 1.0"), rows());

        // The change on the pump appears within 4.5 s with no user action, so the screen polls
        // register 10.
        pump.setHolding(10, 321);
        idle(4500);
        assertEquals("321", text(R.id.remain_volume_txt));

        // hidden, the poll stops: nothing is queued any more
        tap(detail, R.id.line_tab_set);
        idle(6000);
        assertTrue(ModbusCommand.getInstance().cmdList.isEmpty());
    }

    @Test
    public void containerVolumeGoesToRegisters9And10AndRefusesBadValues() {
        openPlanTab();
        tap(detail, R.id.liquid_framelayout);
        // Each refused entry shows its own toast and writes nothing: register 9 still holds 500
        // afterwards.
        String[][] refused = {{"", "Please enter a value"}, {"0", "The value cannot be 0"},
                {"65001", "The value cannot be above 65000"}};
        for (String[] r : refused) {
            enter(r[0]);
            assertEquals(r[1], ShadowToast.getTextOfLatestToast());
        }
        idle(1000);
        assertEquals(500, pump.holding(9));
        // A good value goes to both container and remaining volume and sets coil 2.
        enter("800");
        idle(1000);
        assertEquals(800, pump.holding(9));
        assertEquals(800, pump.holding(10));
        assertEquals(1, pump.coil(2));
        assertEquals("800", text(R.id.container_volume_txt));
        assertEquals("800", text(R.id.remain_volume_txt));
    }

    @Test
    public void singlePlansAreAddedEditedAndDeletedOnThePump() {
        plan(0, 8, 0, 20);
        plan(2, 10, 0, 10);
        openPlanTab();

        // 08:00 is already used by slot 0, so the add is refused.
        editPlan(-1, 8, 0, "1.5");
        assertEquals("A plan already runs at this time", toast());
        // The new plan lands in slot 1, the free slot, so volume 15 tenths goes to register 26 and
        // time 9 << 8 to register 38.
        editPlan(-1, 9, 0, "1.5");
        assertEquals(15, pump.holding(26));
        assertEquals(9 << 8, pump.holding(38));
        assertEquals(Arrays.asList("08:00 2.0", "09:00 1.5", "10:00 1.0"), rows());

        // Row 0 is slot 0, the earliest time; editing it rewrites registers 25 and 37 in place,
        // with 3 ml stored as 30 tenths.
        editPlan(0, 7, 30, "3");
        assertEquals(30, pump.holding(25));
        assertEquals(7 << 8 | 30, pump.holding(37));
        assertEquals(Arrays.asList("07:30 3.0", "09:00 1.5", "10:00 1.0"), rows());

        // the row's swipe menu: open it and tap its delete button
        SwipeMenuLayout row = (SwipeMenuLayout) list().getLayoutManager().findViewByPosition(1);
        // Row 1 is the 09:00 plan in slot 1; deleting it zeroes that slot's two registers and sets
        // coil 2.
        row.smoothOpenRightMenu();
        ((ViewGroup) row.findViewById(R.id.swipe_right)).getChildAt(0).performClick();
        idle(3000);
        assertEquals(0, pump.holding(26));
        assertEquals(0, pump.holding(38));
        assertEquals(1, pump.coil(2));
        assertEquals(Arrays.asList("07:30 3.0", "10:00 1.0"), rows());
    }

    @Test
    public void usedTimesAndAThirteenthPlanAreRefused() {
        // Slot i holds (i + 1):00, so all 12 slots are used, from 01:00 to 12:00.
        for (int i = 0; i < 12; i++) {
            plan(i, i + 1, 0, 10);
        }
        openPlanTab();
        // Moving row 1 (02:00) to 03:00, the time slot 2 uses, is refused, and slot 1 keeps 2 <<
        // 8.
        editPlan(1, 3, 0, null);
        assertEquals("A plan already runs at this time", toast());
        assertEquals(2 << 8, pump.holding(37 + 1));
        assertEquals(12, rows().size());

        // With all 12 slots used, even opening the add screen is refused, and no activity is
        // started.
        popup(R.id.add_plan_layout);
        assertEquals("At most 12 plans can be set", toast());
        assertNull(shadowOf(detail).getNextStartedActivityForResult());
    }

    @Test
    public void quickPlanPreviewsAndWritesAllPlanRegisters() {
        // Slot 5 holds an earlier plan that the quick plan has to overwrite.
        plan(5, 6, 0, 40);
        openPlanTab();
        popup(R.id.quick_plan_layout);
        QuickPlanActivity q = follow(QuickPlanActivity.class);
        tap(q, R.id.start_layout);
        // Start item 8 is 08:00, and end item 19 closes the window at 19:59.
        pick(8);
        tap(q, R.id.end_layout);
        pick(19);
        tap(q, R.id.titration_times_layout);
        pick(2); // 1, 2, 3, 4, 6, 12 doses divide 08:00-19:59
        tap(q, R.id.total_titration_layout);
        // 10 ml over 3 doses is 100 tenths, split 34, 33 and 33, with the extra tenth on the first
        // dose.
        enter("10");
        tap(q, R.id.add_device);
        idle(100);
        RecyclerView preview = q.findViewById(R.id.recyclerView);
        List<String> doses = new ArrayList<>();
        for (int i = 0; i < preview.getAdapter().getItemCount(); i++) {
            View row = preview.getLayoutManager().findViewByPosition(i);
            doses.add(((TextView) row.findViewById(R.id.start_time_txt)).getText() + " "
                    + ((TextView) row.findViewById(R.id.add_liquid_value_txt)).getText());
        }
        // The 12-hour window split into 3 places the doses 4 hours apart.
        assertEquals(Arrays.asList("08:05 3.4ml", "12:05 3.3ml", "16:05 3.3ml"), doses);

        tap(q, R.id.plan_set);
        returnResult(q);
        assertEquals("Saved", toast());
        // All 12 slots are rewritten: the three doses fill slots 0 to 2, and the rest, slot 5
        // included, are zeroed.
        int[] volumes = {34, 33, 33, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        int[] times = {8 << 8 | 5, 12 << 8 | 5, 16 << 8 | 5, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        for (int i = 0; i < 12; i++) {
            assertEquals(volumes[i], pump.holding(25 + i));
            assertEquals(times[i], pump.holding(37 + i));
        }
        assertEquals(Arrays.asList("08:05 3.4", "12:05 3.3", "16:05 3.3"), rows());
    }

    @Test
    public void quickPlanRefusesCountNotDividingWindowAndLongDelay() {
        openPlanTab();
        popup(R.id.quick_plan_layout);
        QuickPlanActivity q = follow(QuickPlanActivity.class);
        tap(q, R.id.titration_times_layout);
        pick(5); // 8 doses over 00:00-23:59
        tap(q, R.id.end_layout);
        pick(8); // 00:00-08:59 is 9 hours
        // 9 hours divided by 8 doses leaves 1, so the preview is refused.
        tap(q, R.id.add_device);
        assertEquals("The hours from start to end must divide evenly by the number of doses", toast());
        tap(q, R.id.plan_set);
        // With no valid preview, plan_set sets no result, and the code stays 0, RESULT_CANCELED.
        assertEquals(0, shadowOf(q).getResultCode());

        tap(q, R.id.anti_chemical_time_layout);
        // 56 minutes is over the 55 limit, so the delay keeps its 5 min default.
        enter("56");
        assertEquals("The value cannot be above 55", toast());
        assertEquals("5min", ((TextView) q.findViewById(R.id.anti_chemical_time_txt)).getText().toString());

        tap(q, R.id.total_titration_layout);
        enter(".");
        assertEquals("Please enter a number", toast());
    }

    @Test
    public void cycleByDaysAndByWeeksGoToRegisters12And13() {
        openPlanTab();
        // The first option of the cycle dialog opens the by-days screen.
        tap(detail, R.id.circle_select_layout);
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.content_layout)).getChildAt(0).performClick();
        SetPlanDaysActivity days = follow(SetPlanDaysActivity.class);
        tap(days, R.id.set_days_layout);
        // Item 6 is 7 days, since the picker starts at 1 day.
        pick(6);
        tap(days, R.id.plan_set);
        returnResult(days);
        assertEquals(7, pump.holding(12));
        assertEquals("Cycle: Every 7 days", text(R.id.circle_txt));

        // The third option of the same dialog opens the weekly screen.
        tap(detail, R.id.circle_select_layout);
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.content_layout)).getChildAt(2).performClick();
        SetWeekActivity weeks = follow(SetWeekActivity.class);
        RecyclerView rv = weeks.findViewById(R.id.recyclerView);
        // Rows 0 and 2 are Monday and Wednesday.
        rv.getLayoutManager().findViewByPosition(0).findViewById(R.id.layout).performClick();
        idle(50);
        rv.getLayoutManager().findViewByPosition(2).findViewById(R.id.layout).performClick();
        tap(weeks, R.id.plan_set);
        returnResult(weeks);
        // Weekly mode puts 0xFFFE in register 12 and the chosen days in register 13 as bits:
        // Monday, bit 0 (1), plus Wednesday, bit 2 (4), gives 5.
        assertEquals(0xFFFE, pump.holding(12));
        assertEquals(5, pump.holding(13));
        assertEquals("Cycle: Weekly Mon,Wed", text(R.id.circle_txt));
    }
}
