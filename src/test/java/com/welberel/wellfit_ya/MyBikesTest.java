/*
 * Drives the My bikes list opened from Home's menu item 2. Rows come from bikes inserted by bike;
 * act taps a row and picks use, edit or delete from its menu, and confirm presses the dialog's
 * positive button. The tests check row names and check marks, that the preferred bike is kept with
 * a tip toast, that an edit returns into an updated list, that deleted rows fade out without a
 * recycled picture, and that repeated photo loads do not pile up open files. rowsAnimatedOut and
 * showsARecycledPicture are also used by the history tests.
 */
package com.welberel.wellfit_ya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.welberel.wellfit_ya.dao.BikeDao;
import com.welberel.wellfit_ya.dataholder.CycleSettingDataHolder;
import com.welberel.wellfit_ya.dataholder.UserProfileSettingDataHolder;
import com.welberel.wellfit_ya.entity.Bike;
import com.welberel.wellfit_ya.handler.CycleBitmapHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My bikes: the list, use, delete, and the list after an edit or add. */
public class MyBikesTest extends AppTestBase {
    /**
     * These are positions in each row's action menu, passed to performItemClick.
     */
    private static final int USE = 0, EDIT = 1, DELETE = 2;

    /**
     * Inserts a bike with fixed settings where only the name differs; the returned bike carries
     * its id.
     */
    private Bike bike(String name) {
        Bike bike = new Bike();
        bike.setBikeName(name);
        bike.setWheelSize(2096);
        bike.setWarrantyKm(500);
        bike.setHrTargetZoneMin(90);
        bike.setHrTargetZoneMax(120);
        bike.setCalorieGoal(500);
        bike.setRpmLimit(100);
        return new BikeDao(app).insert(bike);
    }

    private Activity openMyBikes() {
        new UserProfileSettingDataHolder(app).setSaved(true);
        Activity home = launchAndFollow();
        assertTrue(shadowOf(home).clickMenuItem(2));
        return startNext();
    }

    private static List<String> names(Activity myBikes) {
        RecyclerView list = myBikes.findViewById(R.id.RecyclerListView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.textView_bike_name)).getText().toString());
        }
        return names;
    }

    /**
     * Records the resource each row's check mark was created from, so tests can compare it with
     * the two checkbox drawables.
     */
    private static List<Integer> checkboxes(Activity myBikes) {
        RecyclerView list = myBikes.findViewById(R.id.RecyclerListView);
        List<Integer> marks = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView mark = list.getChildAt(i).findViewById(R.id.imageView_checkbox);
            marks.add(shadowOf(mark.getDrawable()).getCreatedFromResId());
        }
        return marks;
    }

    /** The save runs on an AsyncTask thread; its result starts the next screen on the main looper. */
    private void waitForNextActivity(Class<?> type) {
        // Polls for up to five seconds; peek leaves the intent queued, and a null after the
        // deadline fails with a null class name.
        long deadline = System.nanoTime() + 5_000_000_000L;
        Intent next;
        while ((next = shadowOf(app).peekNextStartedActivity()) == null && System.nanoTime() < deadline) {
            idle(10);
        }
        assertEquals(type.getName(), next == null ? null : next.getComponent().getClassName());
    }

    /** Taps a row and picks an entry of the action menu. */
    private static void act(Activity myBikes, int row, int action) {
        RecyclerView list = myBikes.findViewById(R.id.RecyclerListView);
        // A row off screen has no holder, so row must be visible or this throws.
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        menu.getListView().performItemClick(null, action, action);
        idle(100);
    }

    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
    }

    @Test
    public void deleteABikeThenUseAnother() {
        Bike first = bike("Commuter");
        Bike second = bike("Racer");
        Bike third = bike("Tourer");
        new CycleSettingDataHolder(app).setPreferredBike(first);

        Activity myBikes = openMyBikes();
        assertEquals(List.of("Commuter", "Racer", "Tourer"), names(myBikes));

        // Deleting Racer confirms its removal from storage and moves Tourer to row 1.
        act(myBikes, 1, DELETE);
        confirm();
        assertNull(new BikeDao(app).get(second.getId()));
        assertEquals(List.of("Commuter", "Tourer"), names(myBikes));

        // Using Tourer makes it preferred, and the marks read img_checkbox1 then img_checkbox2, so
        // the mark follows the preferred row.
        act(myBikes, 1, USE);
        assertEquals(third.getId(), new CycleSettingDataHolder(app).getPreferredBikeId());
        assertEquals(List.of(R.drawable.img_checkbox1, R.drawable.img_checkbox2), checkboxes(myBikes));
    }

    @Test
    public void aDeletedBikesRowFadesOutWithoutARecycledPicture() {
        Bike first = bike("Commuter");
        bike("Racer");
        new CycleSettingDataHolder(app).setPreferredBike(first);
        Activity myBikes = openMyBikes();
        List<View> leaving = rowsAnimatedOut(myBikes.findViewById(R.id.RecyclerListView));

        act(myBikes, 1, DELETE);
        confirm();
        assertEquals(List.of("Commuter"), names(myBikes));
        // Only the deleted row animates out; the remaining one is not captured.
        assertEquals(1, leaving.size());
        assertFalse(showsARecycledPicture(leaving.get(0)));
    }

    /** The rows the list animates out from now on, as they start to fade. */
    static List<View> rowsAnimatedOut(RecyclerView list) {
        List<View> rows = new ArrayList<>();
        // This replaces the list's animator; animateRemove is called for each removed holder as
        // its fade starts, so the row is caught while it is still drawn.
        list.setItemAnimator(new DefaultItemAnimator() {
            @Override
            public boolean animateRemove(RecyclerView.ViewHolder row) {
                rows.add(row.itemView);
                return super.animateRemove(row);
            }
        });
        return rows;
    }

    /** Whether the row's picture, which it draws while it fades, is a recycled bitmap. */
    static boolean showsARecycledPicture(View row) {
        Drawable icon = ((ImageView) row.findViewById(R.id.roundedImageView_my_bike)).getDrawable();
        // A drawable of another type, or one with no bitmap, counts as not recycled.
        return icon instanceof BitmapDrawable && ((BitmapDrawable) icon).getBitmap() != null
                && ((BitmapDrawable) icon).getBitmap().isRecycled();
    }

    @Test
    public void thePreferredBikeIsNotDeleted() {
        Bike first = bike("Commuter");
        bike("Racer");
        new CycleSettingDataHolder(app).setPreferredBike(first);

        Activity myBikes = openMyBikes();
        // Row 0 is the preferred bike, so after confirming, both rows stay, the bike stays stored
        // and a tip toast shows.
        act(myBikes, 0, DELETE);
        confirm();

        assertEquals(List.of("Commuter", "Racer"), names(myBikes));
        assertEquals(first.getBikeName(), new BikeDao(app).get(first.getId()).getBikeName());
        assertEquals(app.getString(R.string.use_bike_tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEditedBikeShowsInTheListWhenTheEditReturns() {
        Bike first = bike("Commuter");
        new CycleSettingDataHolder(app).setPreferredBike(first);
        Activity myBikes = openMyBikes();

        act(myBikes, 0, EDIT);
        // Edit starts the editor with the bike's id as an extra; the test launches that intent
        // itself.
        Intent editIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(first.getId(), editIntent.getLongExtra("BikeId", -1));
        Activity edit = start(editIntent);
        ((EditText) edit.findViewById(R.id.editText_bike_name)).setText("Gravel");
        edit.findViewById(R.id.imageView_right).performClick();
        // Saving leads on to the sensor settings screen, and the test waits for that start before
        // leaving the editor with the home button.
        waitForNextActivity(SensorSettingActivity.class);
        shadowOf(edit).clickMenuItem(android.R.id.home);
        assertTrue(edit.isFinishing());
        // The editor's result code is delivered by hand with no data, after which the list must
        // show the new name.
        shadowOf(myBikes).receiveResult(editIntent, shadowOf(edit).getResultCode(), null);
        idle(100);

        assertEquals(List.of("Gravel"), names(myBikes));
    }

    /** The list, Home and history read a bike's photo each time they show it; each read closes its file. */
    @Test
    public void readingABikePhotoClosesItsFile() {
        Bike first = bike("Commuter");
        CycleBitmapHandler.save(app, first.getId(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // Counts this process's open file descriptors through /proc, as a baseline before the
        // loads.
        int before = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 200; i++) {
            assertNotNull(CycleBitmapHandler.load(app, first.getId()));
        }
        // Two hundred loads may add fewer than 50 descriptors, so loads that kept their files open
        // would exceed the bound.
        assertTrue(new File("/proc/self/fd").list().length - before < 50);
    }
}
