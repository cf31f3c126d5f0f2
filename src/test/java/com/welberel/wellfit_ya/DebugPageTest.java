/*
 * Drives the debug page, reached through Home's menu, and checks two of its rows. First, after the
 * log switch is turned on, a pause-mode change on the service produces a toast that begins with
 * the mode-frame prefix. Second, export followed by import restores a bike that was deleted
 * between them. openDebugPage marks the profile saved before launching so that Home is reached,
 * picks menu item 6 and returns the next screen's list. click fires a row's item click and then
 * lets queued work run for 100 ms, so the toasts and item text are read only after that.
 */
package com.welberel.wellfit_ya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.welberel.wellfit_ya.DebugPage.DebugItem;
import com.welberel.wellfit_ya.dao.BikeDao;
import com.welberel.wellfit_ya.dao.DBHelper;
import com.welberel.wellfit_ya.dataholder.UserProfileSettingDataHolder;
import com.welberel.wellfit_ya.entity.Bike;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Debug page, opened from Home's menu. */
public class DebugPageTest extends AppTestBase {
    /**
     * These are adapter positions passed straight to performItemClick and getItemAtPosition, so
     * they must follow the list's row order, headers included.
     */
    private static final int SHOW_LOG = 1, EXPORT = 5, IMPORT = 6;  // rows after the sections "UI" and "Database"

    private ListView openDebugPage() {
        new UserProfileSettingDataHolder(app).setSaved(true);
        Activity home = launchAndFollow();
        assertTrue(shadowOf(home).clickMenuItem(6));
        return startNext().findViewById(android.R.id.list);
    }

    private static boolean modeFrameToasted() {
        String text = ShadowToast.getTextOfLatestToast();
        // The latest toast text is null while no toast has been shown, so this reads false instead
        // of failing.
        return text != null && text.startsWith("a0 20 ");
    }

    private static void click(ListView list, int row) {
        list.performItemClick(null, row, row);
        idle(100);
    }

    @Test
    public void showLogMakesTheMeterLinkToastItsModeFrames() {
        ListView list = openDebugPage();
        // This is the baseline before logging is switched on: a mode change must not toast a
        // frame, so the later assertTrue shows the switch caused the toast.
        host.wellfitService.changeToPauseMode();
        idle(100);
        assertFalse(modeFrameToasted());

        click(list, SHOW_LOG);
        // Turning logging on sets the row's sub text to "True".
        assertEquals("True", ((DebugItem) list.getItemAtPosition(SHOW_LOG)).sub_txt);
        host.wellfitService.changeToPauseMode();
        idle(100);
        assertTrue(modeFrameToasted());
    }

    @Test
    public void importBringsBackTheExportedDatabase() {
        ListView list = openDebugPage();
        Bike bike = new Bike();
        bike.setBikeName("Commuter");
        long id = new BikeDao(app).insert(bike).getId();

        click(list, EXPORT);
        assertEquals("Export DB success.", ShadowToast.getTextOfLatestToast());
        // Deleting after the export leaves the import as the only way the bike can come back.
        new BikeDao(app).delete(id);
        click(list, IMPORT);
        assertEquals("Import DB success.", ShadowToast.getTextOfLatestToast());

        DBHelper.getDatabase(app).close();  // as on the app's next start
        assertNotNull(new BikeDao(app).get(id));
    }
}
