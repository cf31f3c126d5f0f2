/*
 * Tests of the data settings page (menu item 4) and the debug page (menu item 6), opened from the
 * home screen. Setup saves an imperial profile and a bike with goals, launches the app and
 * connects the meter. The tests check the values shown, what reaches the meter's writer thread
 * (seen through its log lines or the frames the meter recorded), saving on back, and OptionButton
 * drawing. The erase count is taken as a difference from a starting value, because log lines from
 * earlier steps stay counted.
 */
package com.welberel.wellfit_ya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.welberel.wellfit_ya.dao.BikeDao;
import com.welberel.wellfit_ya.dataholder.CycleSettingDataHolder;
import com.welberel.wellfit_ya.dataholder.UserProfileSettingDataHolder;
import com.welberel.wellfit_ya.entity.Bike;
import com.welberel.wellfit_ya.entity.Unit;
import com.welberel.wellfit_ya.stubs.Devices;
import com.welberel.wellfit_ya.stubs.FakeMeter;
import com.welberel.wellfit_ya.view.OptionButton;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Data settings with the meter connected, and the debug page's flag that stops the erase. */
public class DataSettingTest extends AppTestBase {
    /**
     * The home screen is kept because the menu items that open the other pages are clicked on it.
     */
    private Activity home;

    @Before
    public void homeWithAConnectedMeter() {
        new UserProfileSettingDataHolder(app).setSaved(true);
        // Imperial shows as the unchecked unit button on the settings page.
        new UserProfileSettingDataHolder(app).setUnit(Unit.IMPERIAL);
        Bike bike = new Bike();
        bike.setBikeName("Commuter");
        // These goals come back as the field texts checked in the erase test.
        bike.setHrTargetZoneMin(95);
        bike.setHrTargetZoneMax(150);
        bike.setCalorieGoal(600);
        bike.setRpmLimit(90);
        new CycleSettingDataHolder(app).setPreferredBike(new BikeDao(app).insert(bike));
        home = launchAndFollow();

        // As SensorSettingActivity connects the meter picked from the scan list.
        host.wellfitService.connectToBleCycleComputer(Devices.METER_NAME, Devices.METER_ADDRESS);
        // Polls up to 50 × 100 ms of looper time until the meter's notifications are enabled, the
        // last step of connecting.
        for (int i = 0; i < 50 && !host.devices.meter.notificationsEnabled(FakeMeter.NOTIFY); i++) {
            idle(100);
        }
        assertTrue(host.wellfitService.isCycleComputerConnected());
    }

    private Activity open(int menuItem) {
        // The menu click only asks for the page; startNext starts it, and it fails if no activity
        // was asked for.
        assertTrue(shadowOf(home).clickMenuItem(menuItem));
        return startNext();
    }

    /** Requests the meter link handed to its writer thread (the erase request is an empty frame, which the writer refuses). */
    private static long emptyFramesToTheWriter() {
        // Counts the writer's refusal lines under its log tag. Each refused empty frame adds
        // exactly one line.
        return ShadowLog.getLogsForTag("CycleComputerBleWriteTh").stream()
                .filter(log -> log.msg.equals("enqueue_Illegal content can't write =")).count();
    }

    @Test
    public void memoryEraseGoesToTheMeterUnlessTheDebugPageStopsIt() {
        Activity dataSetting = open(4);
        assertFalse(((OptionButton) dataSetting.findViewById(R.id.optionButton_unit)).isChecked());  // imperial
        assertEquals("95", ((EditText) dataSetting.findViewById(R.id.editText_HR_target_zone1)).getText().toString());
        assertEquals("150", ((EditText) dataSetting.findViewById(R.id.editText_HR_target_zone2)).getText().toString());
        assertEquals("600", ((EditText) dataSetting.findViewById(R.id.editText_calorie_goal)).getText().toString());

        long before = emptyFramesToTheWriter();
        dataSetting.findViewById(R.id.button_memory_full).performClick();
        // Exactly one erase reached the writer from the single click.
        assertEquals(before + 1, emptyFramesToTheWriter());

        ListView debug = open(6).findViewById(android.R.id.list);
        debug.performItemClick(null, 2, 2);  // UI section, Show log, Stop Clear Meter Memory
        // A new settings page is opened; the unchanged count shows the debug flag held the erase
        // back.
        open(4).findViewById(R.id.button_memory_full).performClick();
        assertEquals(before + 1, emptyFramesToTheWriter());
    }

    /** Waits (the writer is the app's own thread) until the meter got a frame with this head after the first n. */
    private boolean meterGets(int after, int first, int second) throws InterruptedException {
        // A three-second wall-clock deadline, because the writer runs on its own thread.
        long deadline = System.nanoTime() + 3_000_000_000L;
        while (System.nanoTime() < deadline) {
            List<byte[]> frames = host.devices.meter.written();
            // Only frames from index after onward are checked, so frames written before the action
            // do not count. after must not exceed the list size.
            for (byte[] frame : frames.subList(after, frames.size())) {
                if ((frame[0] & 0xFF) == first && (frame[1] & 0xFF) == second) {
                    return true;
                }
            }
            idle(20);
            Thread.sleep(20);
        }
        return false;
    }

    /**
     * A down and an up at (5, 5), 50 ms apart, go through the view's touch handling instead of
     * performClick.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void dormancyOffAndCycleModeOnSendTheirCommands() throws InterruptedException {
        Activity dataSetting = open(4);
        long before = emptyFramesToTheWriter();
        tap(dataSetting.findViewById(R.id.optionButton_computer_dormant));  // on -> off: sleeping mode
        // Switching dormancy off sends one empty frame to the writer.
        assertEquals(before + 1, emptyFramesToTheWriter());

        // The frame count before the tap, so meterGets looks only at frames written after it.
        int written = host.devices.meter.written().size();
        tap(dataSetting.findViewById(R.id.optionButton_cycle_mode));  // off -> on, after the confirmation
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("riding mode without compass (a0 10)", meterGets(written, 0xA0, 0x10));
        // Cycle mode on also finishes the home screen.
        assertTrue(home.isFinishing());
    }

    @Test
    public void backSavesTheEditedGoalsToTheBike() {
        Activity dataSetting = open(4);
        ((EditText) dataSetting.findViewById(R.id.editText_HR_target_zone1)).setText("100");
        ((EditText) dataSetting.findViewById(R.id.editText_HR_target_zone2)).setText("160");
        ((EditText) dataSetting.findViewById(R.id.editText_calorie_goal)).setText("700");
        ((EditText) dataSetting.findViewById(R.id.editText_rpm_limit)).setText("95");
        // The back text saves the edited fields to the preferred bike and finishes the page.
        dataSetting.findViewById(R.id.textView_back).performClick();

        assertTrue(dataSetting.isFinishing());
        Bike bike = new CycleSettingDataHolder(app).getPreferredBike();
        assertEquals(100, bike.getHrTargetZoneMin());
        assertEquals(160, bike.getHrTargetZoneMax());
        assertEquals(700, bike.getCalorieGoal());
        assertEquals(95, bike.getRpmLimit());

        // A second round checks that the system back press saves the same way.
        dataSetting = open(4);
        ((EditText) dataSetting.findViewById(R.id.editText_calorie_goal)).setText("800");
        dataSetting.onBackPressed();
        assertTrue(dataSetting.isFinishing());
        assertEquals(800, new CycleSettingDataHolder(app).getPreferredBike().getCalorieGoal());
    }

    /** Native graphics: drawing into a null rectangle throws there, as on a device. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void optionButtonRedrawsWhenSetByTheScreenAndDrawsAValueOfNeitherOption() {
        Activity dataSetting = open(4);
        OptionButton cycleMode = dataSetting.findViewById(R.id.optionButton_cycle_mode);
        tap(cycleMode);  // off -> on asks first; No sets it back to off
        // Cleared after the tap, so wasInvalidated shows only the redraw caused by answering No.
        shadowOf(cycleMode).clearWasInvalidated();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertFalse(cycleMode.isChecked());
        assertTrue("redraw asked for", shadowOf(cycleMode).wasInvalidated());

        OptionButton fresh = new OptionButton(dataSetting);
        fresh.setValues("Off", "On");
        // Auto is neither Off nor On; drawing must still complete without throwing under native
        // graphics.
        fresh.setValue("Auto");
        // The layout gives the view a 300 × 60 size matching the bitmap, so draw has a real area
        // to paint.
        fresh.layout(0, 0, 300, 60);
        fresh.draw(new Canvas(Bitmap.createBitmap(300, 60, Bitmap.Config.ARGB_8888)));
    }
}
