/*
 * Runs the app under Robolectric through three paths: on first run the splash leads to the
 * three-page guide, and once the guide has stored start_status 1 it goes straight to MainActivity;
 * MainActivity shows either the no-device hint or the stored pumps grouped in an expandable list;
 * and two Back presses within 2 s finish every activity and exit. Each test starts with an empty
 * ActivityCollector list, and the main looper only moves when idle advances it.
 */
package com.sysato.x1dosingpump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.sysato.x1dosingpump.activity.ActivityCollector;
import com.sysato.x1dosingpump.activity.GuideActivity;
import com.sysato.x1dosingpump.activity.MainActivity;
import com.sysato.x1dosingpump.utils.SQLiteHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import host.PumpStandIn;

/** The splash and guide on first launch, the main list, and leaving by Back twice. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    Context app;

    @Before
    public void setUp() {
        PumpStandIn.switchOn();
        // ActivityCollector.activities is static and outlives a test, so it is emptied here; the
        // exit test expects it to end empty.
        ActivityCollector.activities.clear();
        app = RuntimeEnvironment.getApplication();
    }

    static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** Starts the launcher activity from the launcher intent and returns what it opens after its delay. */
    Intent launch() throws ClassNotFoundException {
        // The launcher activity is resolved from the manifest's launcher intent rather than named,
        // so the test follows whatever the manifest declares.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, intent).setup().get();
        // Nothing may start within 700 ms, but the splash must be finishing by 900 ms, which pins
        // its delay between the two.
        idle(700);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(200);
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    /**
     * Writes a pump row straight into the table the main screen reads; an empty group string puts
     * the pump in the default group.
     */
    static void store(SQLiteDatabase db, String mac, String sn, String group) {
        ContentValues cv = new ContentValues();
        cv.put("name", "X1-Pump");
        cv.put("snKey", sn);
        cv.put("mac", mac);
        cv.put("groups", group);
        db.insert(SQLiteHelper.table_name, null, cv);
    }

    /** The texts of the list's rows as laid out on the screen. */
    static List<String> rows(ExpandableListView list) {
        List<String> texts = new ArrayList<>();
        // Only rows that are laid out are children, which is why the grouped test asks for a tall
        // screen; a row with a group_name view is a header, and any other row is a pump read by
        // its serial.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView group = row.findViewById(R.id.group_name);
            texts.add(group != null ? group.getText().toString()
                    : ((TextView) row.findViewById(R.id.device_sn_txt)).getText().toString());
        }
        return texts;
    }

    static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void firstLaunchShowsGuideOnceThenMain() throws ClassNotFoundException {
        Intent next = launch();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
        ViewPager pager = guide.findViewById(R.id.viewpager);
        // The next button is pressed on the last of the 3 pages (index 2), after idling so that
        // the page change settles.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        idle(100);
        guide.findViewById(R.id.btn_next).performClick();
        assertTrue(guide.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        // The finished guide has written 1 under start_status in the sp_name file, the same key
        // SharePreferenceUtil uses, and this value sends the next launch past the guide.
        assertEquals(1, app.getSharedPreferences("sp_name", Context.MODE_PRIVATE).getInt("start_status", 0));

        // The next launch goes from the splash straight to the main screen.
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "h1200dp") // tall enough for every row to be laid out
    public void mainScreenShowsHintOrGroupedPumps() {
        MainActivity empty = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(1100);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.no_device_layout).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.have_device_layout).getVisibility());
        TextView hint = empty.findViewById(R.id.add_device_hint);
        assertTrue(hint.isShown());
        assertEquals(app.getString(R.string.lbl_no_device), hint.getText().toString());

        // Five pumps: two with no group, two in Tank and one in Reef, interleaved so that the
        // expected order shows grouping by first appearance rather than by insertion order.
        SQLiteDatabase db = new SQLiteHelper(app).getWritableDatabase();
        store(db, "C8:FD:19:00:00:01", "1001", "Tank");
        store(db, "C8:FD:19:00:00:02", "1002", "");
        store(db, "C8:FD:19:00:00:03", "1003", "Tank");
        store(db, "C8:FD:19:00:00:04", "1004", "Reef");
        store(db, "C8:FD:19:00:00:05", "1005", "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(1100);
        assertEquals(View.GONE, main.findViewById(R.id.no_device_layout).getVisibility());
        assertFalse(main.findViewById(R.id.add_device_hint).isShown());
        assertTrue(main.findViewById(R.id.have_device_layout).isShown());
        // The header counts all five pumps, not the groups.
        assertEquals(app.getString(R.string.binded_device) + " (5)",
                ((TextView) main.findViewById(R.id.binded_device_num_txt)).getText().toString());
        // Ungrouped first as the default group, then the groups in the order they first appear.
        String def = app.getString(R.string.default_group);
        // A header reads as the group name, two spaces and the pump count in brackets, followed by
        // its pumps in insertion order.
        assertEquals(List.of(def + "  (2)", "1002", "1005", "Tank  (2)", "1001", "1003", "Reef  (1)", "1004"),
                rows(main.findViewById(R.id.expand_listview)));
    }

    @Test
    public void backTwiceWithinTwoSecondsFinishesAll() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(1100);
        String ask = app.getString(R.string.toa_exit_program_request);
        // MainActivity exits the process with 0 after finishing all; the exit is refused here so
        // that the test's own JVM stays up (an early exit fails the test instead of ending it).
        int[] exitStatus = {-1};
        // The previous manager is kept so that the finally block can restore it for later tests.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // All other permission checks pass, so installing and later removing this manager, and
            // the rest of the test, go through unblocked.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // The status is recorded before the refusal, so the test can check that
                // MainActivity asked for exit code 0.
                exitStatus[0] = status;
                throw new SecurityException("exit refused in test");
            }
        });
        try {
            back(main);
            assertEquals(ask, ShadowToast.getTextOfLatestToast());
            assertFalse(main.isFinishing());
            // After 2 s the first press is forgotten: the next press asks again.
            idle(2100);
            // Reset so that the assertion below reads this press's toast, not the first one.
            ShadowToast.reset();
            back(main);
            assertEquals(ask, ShadowToast.getTextOfLatestToast());
            assertFalse(main.isFinishing());

            // The second press within 2 s finishes every activity and exits.
            idle(1500);
            // Reset so that a null toast afterwards proves the exiting press showed none.
            ShadowToast.reset();
            // The SecurityException from the refused exit propagates out of the key dispatch and
            // is swallowed here.
            try {
                back(main);
            } catch (SecurityException expected) {
            }
        } finally {
            System.setSecurityManager(before);
        }
        assertEquals(0, exitStatus[0]);
        assertNull(ShadowToast.getLatestToast());
        assertTrue(main.isFinishing());
        assertTrue(ActivityCollector.activities.isEmpty());
    }
}
