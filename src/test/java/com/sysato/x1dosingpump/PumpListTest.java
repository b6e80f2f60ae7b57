/*
 * Drives the main screen's pump list and the group-move screen under Robolectric, starting from
 * rows written straight into the SQLite pump table. After each action it checks the list as shown,
 * toasts, dialogs and the table itself. Helpers open a row's menu dialog and tap an item, type
 * into the latest edit dialog, and return a finished move screen's result using the intent saved
 * in started, so openMove must run before result. shown reads group headers and pump names in list
 * order; a header reads as the group name, two spaces and the count in parentheses.
 */
package com.sysato.x1dosingpump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sysato.x1dosingpump.activity.MainActivity;
import com.sysato.x1dosingpump.activity.RemoveGroupActivity;
import com.sysato.x1dosingpump.utils.SQLiteHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.PumpStandIn;

/** The main screen's pump list: pull to refresh, remark, move to a group, remove. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class PumpListTest {
    SQLiteDatabase db;
    /**
     * Written by openMove and read by result; each new openMove replaces it.
     */
    ShadowActivity.IntentForResult started;

    @Before
    public void setUp() {
        PumpStandIn.switchOn();
        db = new SQLiteHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    /** A row as AddDeviceActivity stores it (groups "" = default group), or moved to a group. */
    void store(String mac, String name, String sn, String group) {
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        cv.put("snKey", sn);
        cv.put("mac", mac);
        // An empty group is the default group.
        cv.put("groups", group);
        db.insert(SQLiteHelper.table_name, null, cv);
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 1.1 s of looper time so the list is loaded before it is read.
        idle(1100);
        return main;
    }

    /** The list as shown: group headers and pump names, top to bottom. */
    static List<String> shown(Activity a) {
        ViewGroup list = a.findViewById(R.id.expand_listview);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView t = row.findViewById(R.id.group_name);
            // A child is a group header when it has a group_name view, otherwise a pump row read
            // by its name.
            rows.add((t != null ? t : (TextView) row.findViewById(R.id.device_name_txt)).getText().toString());
        }
        return rows;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
    }

    /** Taps the pump's menu button, then the menu's item (0 remark, 1 group, 2 remove). */
    static void menu(Activity a, String name, int item) {
        ViewGroup list = a.findViewById(R.id.expand_listview);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.device_name_txt);
            if (t != null && t.getText().toString().equals(name)) {
                // The menu button opens a dialog, read back as the latest dialog.
                list.getChildAt(i).findViewById(R.id.expand_img).performClick();
                ViewGroup items = ShadowDialog.getLatestDialog().findViewById(R.id.content_layout);
                // Items sit at even child indices of content_layout, so remove, item 2, is child
                // 4.
                items.getChildAt(item * 2).performClick();
                return;
            }
        }
        // Fails loudly when no row shows the name, rather than tapping nothing.
        throw new AssertionError(name + " not listed");
    }

    /** Types into the latest edit dialog and taps its sure button. */
    static void enter(String value) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.editText)).setText(value);
        d.findViewById(R.id.tv_sure).performClick();
        idle(100);
    }

    String groupOf(String mac) {
        try (Cursor c = db.query(SQLiteHelper.table_name, new String[]{"groups"}, "mac=?", new String[]{mac}, null, null, null)) {
            // Null when no row has this mac; the remove test relies on that to prove deletion.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** Opens the move screen for the pump from its menu, as the main screen starts it. */
    RemoveGroupActivity openMove(MainActivity main, String name) {
        menu(main, name, 1);
        started = shadowOf(main).getNextStartedActivityForResult();
        // 112 is the main screen's request code for the move screen.
        assertEquals(112, started.requestCode);
        assertEquals(RemoveGroupActivity.class.getName(), started.intent.getComponent().getClassName());
        RemoveGroupActivity move = Robolectric.buildActivity(RemoveGroupActivity.class, started.intent).setup().get();
        idle(100);
        return move;
    }

    /** The finished move screen's result, handed back to the main screen that started it. */
    void result(MainActivity main, RemoveGroupActivity move) {
        assertTrue(move.isFinishing());
        // Uses the intent saved by openMove, so result must follow the openMove of the same
        // screen.
        shadowOf(main).receiveResult(started.intent, shadowOf(move).getResultCode(), shadowOf(move).getResultIntent());
        idle(100);
    }

    /** The move screen's group names, and a tap on one of them. */
    static List<String> groups(RemoveGroupActivity move) {
        ViewGroup list = move.findViewById(R.id.recyclerView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.group_txt)).getText().toString());
        }
        return names;
    }

    static void pick(RemoveGroupActivity move, String group) {
        ViewGroup list = move.findViewById(R.id.recyclerView);
        // A group not listed gives index -1, getChildAt returns null and the findViewById call
        // throws.
        list.getChildAt(groups(move).indexOf(group)).findViewById(R.id.group_txt).performClick();
        idle(100);
    }

    /** A finger pulling the list down by 600 px and letting go. */
    static void pull(View v) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        // The finger goes down 10 px from the top at the list's middle.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 30; i++) {
            // Thirty moves of 20 px, 10 ms apart, take the finger from y 10 to y 610: a 600 px
            // pull over 300 ms.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 10 + i * 20, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 310, MotionEvent.ACTION_UP, x, 610, 0));
    }

    @Test
    public void pullToRefreshReloadsFromTheDatabaseAndEndsByItself() {
        store("AA:00:00:00:00:01", "X1-Pump1", "SN1", "");
        MainActivity main = start();
        assertEquals(Arrays.asList("Default group  (1)", "X1-Pump1"), shown(main));
        // Written after start, so the list shows it only after a refresh reloads the table.
        store("AA:00:00:00:00:02", "X1-Pump2", "SN2", "");

        SmartRefreshLayout refresh = main.findViewById(R.id.refreshLayout);
        pull(refresh);
        idle(1000);
        // One second after letting go the list has already reloaded while the refresh indicator
        // still runs.
        assertTrue(refresh.isRefreshing());
        assertEquals(Arrays.asList("Default group  (2)", "X1-Pump1", "X1-Pump2"), shown(main));
        assertEquals("Paired pumps (2)", text(main, R.id.binded_device_num_txt));
        idle(3000);
        // Three more seconds end the refresh with no further input.
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void remarkNamesThePumpOnTheList() {
        store("AA:00:00:00:00:01", "X1-Pump1", "SN1", "");
        MainActivity main = start();
        menu(main, "X1-Pump1", 0);
        enter("Reef tank");
        assertEquals("Saved", toast());
        // Once saved, the edit dialog is closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Arrays.asList("Default group  (1)", "Reef tank"), shown(main));
        // The remark is kept under the serial key, so the next start shows it too.
        assertEquals(Arrays.asList("Default group  (1)", "Reef tank"), shown(start()));
    }

    @Test
    public void remarkRefusesEmptyOneCharacterAndOver20() {
        store("AA:00:00:00:00:01", "X1-Pump1", "SN1", "");
        MainActivity main = start();
        menu(main, "X1-Pump1", 0);
        // Each refusal leaves the dialog open, so the next value goes into the same dialog.
        enter("");
        assertEquals("Please enter a name", toast());
        enter("a");
        assertEquals("The name needs at least 2 characters", toast());
        // Eleven characters above U+00FF count 22.
        enter("水族箱水族箱水族箱水族");
        assertEquals("The name can have at most 20 characters", toast());
        // After three refusals the dialog is still open and the name is unchanged.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Arrays.asList("Default group  (1)", "X1-Pump1"), shown(main));
    }

    @Test
    public void moveToAGroupRegroupsTheListUngroupedFirst() {
        store("AA:00:00:00:00:01", "X1-Pump1", "SN1", "");
        store("AA:00:00:00:00:02", "X1-Pump2", "SN2", "Tank");
        store("AA:00:00:00:00:03", "X1-Pump3", "SN3", "");
        MainActivity main = start();
        RemoveGroupActivity move = openMove(main, "X1-Pump1");
        assertEquals(Arrays.asList("Default group", "Tank"), groups(move));
        pick(move, "Tank");
        // The move screen writes the group to the table itself, before its result reaches the main
        // screen.
        assertEquals("Tank", groupOf("AA:00:00:00:00:01"));
        result(main, move);
        assertEquals("Group changed", toast());
        // The default group is listed first, then Tank with its two pumps.
        assertEquals(Arrays.asList("Default group  (1)", "X1-Pump3", "Tank  (2)", "X1-Pump1", "X1-Pump2"), shown(main));
    }

    @Test
    public void moveToDefaultOrNewGroupAndRefuseTheCurrentOne() {
        store("AA:00:00:00:00:01", "X1-Pump1", "SN1", "");
        store("AA:00:00:00:00:02", "X1-Pump2", "SN2", "Tank");
        MainActivity main = start();
        RemoveGroupActivity move = openMove(main, "X1-Pump1");
        pick(move, "Default group");
        assertEquals("The pump is already in this group", toast());
        // Picking the pump's current group leaves the move screen open.
        assertFalse(move.isFinishing());

        move = openMove(main, "X1-Pump2");
        pick(move, "Tank");
        assertEquals("The pump is already in this group", toast());
        assertFalse(move.isFinishing());
        // The add row opens an edit dialog for a new group name, and entering one moves the pump
        // there.
        move.findViewById(R.id.add_layout).performClick();
        enter("Reef");
        assertEquals("Moved", toast());
        assertEquals("Reef", groupOf("AA:00:00:00:00:02"));
        result(main, move);
        assertEquals(Arrays.asList("Default group  (1)", "X1-Pump1", "Reef  (1)", "X1-Pump2"), shown(main));

        move = openMove(main, "X1-Pump2");
        // Reef now exists only as the group of this pump, and the list offers it beside the
        // default group.
        assertEquals(Arrays.asList("Default group", "Reef"), groups(move));
        pick(move, "Default group");
        // Moving back to the default group stores an empty string, not null.
        assertEquals("", groupOf("AA:00:00:00:00:02"));
        result(main, move);
        assertEquals(Arrays.asList("Default group  (2)", "X1-Pump1", "X1-Pump2"), shown(main));
    }

    @Test
    public void removeAfterConfirmDropsRowGroupAndCount() {
        store("AA:00:00:00:00:01", "X1-Pump1", "SN1", "");
        store("AA:00:00:00:00:02", "X1-Pump2", "SN2", "Tank");
        MainActivity main = start();
        menu(main, "X1-Pump2", 2);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Remove this pump?", ((TextView) confirm.findViewById(R.id.tv_title)).getText().toString());
        confirm.findViewById(R.id.tv_cancel).performClick();
        // Cancel keeps the row and its group.
        assertEquals("Tank", groupOf("AA:00:00:00:00:02"));

        menu(main, "X1-Pump2", 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        idle(100);
        assertEquals("Removed", toast());
        // Confirming deletes the row from the table, not only from the list.
        assertEquals(null, groupOf("AA:00:00:00:00:02"));
        assertEquals(Arrays.asList("Default group  (1)", "X1-Pump1"), shown(main));
        assertEquals("Paired pumps (1)", text(main, R.id.binded_device_num_txt));

        menu(main, "X1-Pump1", 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        idle(100);
        // With no pumps left, the main screen swaps the list layout for the empty one.
        assertEquals(View.GONE, main.findViewById(R.id.have_device_layout).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_device_layout).getVisibility());
        assertEquals("Paired pumps (0)", text(main, R.id.binded_device_num_txt));
    }
}
