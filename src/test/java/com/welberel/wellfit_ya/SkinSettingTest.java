/*
 * Checks the dashboard skin settings from Home through to the ride screen. Each test starts on
 * Home with a saved profile and a preferred bike, then opens page one through menu item 5 and
 * toggles rows there. The first test clicks the right arrow, drags a tile on page two and checks
 * which label each ride-screen frame holds. The second test adds a fifth tile and checks that page
 * two never opens, a dialog shows the four-items tip and trip time stays unselected.
 */
package com.welberel.wellfit_ya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welberel.wellfit_ya.dao.BikeDao;
import com.welberel.wellfit_ya.dataholder.CycleSettingDataHolder;
import com.welberel.wellfit_ya.dataholder.SkinSettingDataHolder;
import com.welberel.wellfit_ya.dataholder.UserProfileSettingDataHolder;
import com.welberel.wellfit_ya.entity.Bike;
import com.welberel.wellfit_ya.entity.SkinEnum;
import com.welberel.wellfit_ya.view.SkinSettingView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Dashboard skin: four tiles chosen on page 1, ordered by dragging on page 2, shown by the ride screen. */
public class SkinSettingTest extends AppTestBase {
    // Rows of page 1, in SkinSettingDataHolder.getAll() order; the first four are the first-run choice.
    private static final int HEART_CALORIE = 1, POWER_CADENCE = 3, AVG_SPEED = 4, TRIP_TIME = 8;
    /**
     * Set again before each test by home(), so neither test sees the other's screens.
     */
    private Activity home;

    @Before
    public void home() {
        // Without a saved profile, launch lands on the profile screen instead of Home.
        new UserProfileSettingDataHolder(app).setSaved(true);
        Bike bike = new Bike();
        bike.setBikeName("Commuter");
        // The bike returned by insert, not the unsaved one, becomes the preferred bike.
        new CycleSettingDataHolder(app).setPreferredBike(new BikeDao(app).insert(bike));
        home = launchAndFollow();
    }

    private ListView openPageOne() {
        // Item 5 is the entry that StartTest maps to SkinSettingActivity1.
        assertTrue(shadowOf(home).clickMenuItem(5));
        return startNext().findViewById(R.id.listView);
    }

    private static void toggle(ListView list, int... rows) {
        for (int row : rows) {
            // The view is null, and the row index serves as both position and id; each click flips
            // that row's choice.
            list.performItemClick(null, row, row);
        }
    }

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // The event's down and event times are both now and its meta state is 0; x is the view's
        // horizontal centre.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, view.getWidth() / 2f, y, 0));
    }

    /** Drags the tile in slot "from" up to slot "to" (1-based) in small steps, as a finger does. */
    private static void drag(SkinSettingView view, int from, int to) {
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        // Integer arithmetic; for example, an 800 px view gives (800 - 80) / 4 = 180 px per slot.
        int slot = (view.getHeight() - 4 * 20) / 4;  // SkinSettingView's slot height when four 220 px slots do not fit
        // The gesture starts mid-slot and ends a quarter into the target slot; with a 180 px slot,
        // a drag from 4 to 1 runs from 650 to 65 in 26 moves of 22.5 px.
        float y = 20 + (from - 1) * slot + slot / 2f;
        float target = 20 + (to - 1) * slot + slot / 4f;
        touch(view, MotionEvent.ACTION_DOWN, y);
        while (y > target) {
            y -= slot / 8f;
            touch(view, MotionEvent.ACTION_MOVE, y);
        }
        // The finger lifts where the last move left it, inside the target slot.
        touch(view, MotionEvent.ACTION_UP, y);
    }

    private static boolean shows(Activity ride, int frame, int label) {
        // True only when the label view sits inside that frame.
        return ride.findViewById(frame).findViewById(label) != null;
    }

    @Test
    public void fourChosenTilesInTheDraggedOrderReachTheRideScreen() {
        ListView list = openPageOne();
        // With rows 0 to 3 chosen on first run, this drops rows 1 and 3 and adds rows 4 and 8,
        // which still leaves four.
        toggle(list, HEART_CALORIE, POWER_CADENCE, AVG_SPEED, TRIP_TIME);
        list.getRootView().findViewById(R.id.imageView_right).performClick();

        Activity pageTwo = startNext();
        assertTrue(pageTwo instanceof SkinSettingActivity2);
        // Trip time goes first, and the other three tiles each move down one frame, as the asserts
        // below expect.
        drag(pageTwo.findViewById(R.id.skinSettingView), 4, 1);  // trip time to the top
        pageTwo.findViewById(R.id.imageView_right).performClick();
        assertTrue(pageTwo.isFinishing());

        home.findViewById(R.id.button_go).performClick();
        Activity ride = startNext();
        assertTrue(ride instanceof RidingViewActivity);
        assertTrue(shows(ride, R.id.frameLayout1, R.id.textView_trip_time_label));
        assertTrue(shows(ride, R.id.frameLayout2, R.id.textView_riding_time_label));
        assertTrue(shows(ride, R.id.frameLayout3, R.id.textView_distance_label));
        assertTrue(shows(ride, R.id.frameLayout4, R.id.textView_avg_speed_label));
    }

    @Test
    public void aFifthTileIsRefused() {
        ListView list = openPageOne();
        // This adds row 8 to the four first-run choices, which makes five.
        toggle(list, TRIP_TIME);
        list.getRootView().findViewById(R.id.imageView_right).performClick();

        assertNull(shadowOf(app).getNextStartedActivity());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.need_four_items_tip), message.getText().toString());
        // The refused choice is not saved.
        assertEquals(false, new SkinSettingDataHolder(app).get(SkinEnum.TRIP_TIME).isSelected());
    }
}
