/*
 * Checks where launch leads and what Home offers. With no saved profile, launch opens the profile
 * screen. With a saved profile and a preferred bike, Home shows the bike's name, last distance and
 * last riding time. Menu items 1 to 6 each start their own settings screen, in array order.
 */
package com.welberel.wellfit_ya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.welberel.wellfit_ya.dao.BikeDao;
import com.welberel.wellfit_ya.dataholder.CycleSettingDataHolder;
import com.welberel.wellfit_ya.dataholder.UserProfileSettingDataHolder;
import com.welberel.wellfit_ya.entity.Bike;

import org.junit.Test;

/** The start and Home. */
public class StartTest extends AppTestBase {

    @Test
    public void firstRunLeadsToTheProfileScreen() {
        assertTrue(launchAndFollow() instanceof UserProfileSettingActivity);
    }

    @Test
    public void laterRunOpensHomeWithTheBikeAndItsLastRide() {
        new UserProfileSettingDataHolder(app).setSaved(true);
        Bike bike = new Bike();
        bike.setBikeName("Commuter");
        // Stored in hundredths of a kilometre: 1234 shows as 12.34km.
        bike.setLastDist(1234);
        // In seconds: 3725 = 3600 + 120 + 5, so Home shows 01:02:05.
        bike.setLastRidingTime(3725);
        bike = new BikeDao(app).insert(bike);
        new CycleSettingDataHolder(app).setPreferredBike(bike);

        Activity home = launchAndFollow();

        assertTrue(home instanceof HomeActivity);
        assertEquals("Commuter", ((TextView) home.findViewById(R.id.textView_bike_name)).getText().toString());
        assertEquals("12.34km", ((TextView) home.findViewById(R.id.textView_distance)).getText().toString());
        assertEquals("01:02:05", ((TextView) home.findViewById(R.id.textView_riding_time)).getText().toString());
    }

    @Test
    public void homeMenuOpensEachSettingsScreen() {
        new UserProfileSettingDataHolder(app).setSaved(true);
        Activity home = launchAndFollow();
        // Index item - 1 holds the screen expected for menu item number item.
        Class<?>[] screens = {UserProfileSettingActivity.class, MyBikeAcitivity.class,
                HistoryDataListActivity.class, DataSettingActivity.class, SkinSettingActivity1.class,
                DebugPageActivity.class};
        for (int item = 1; item <= screens.length; item++) {
            assertTrue(shadowOf(home).clickMenuItem(item));
            // Pops the intent that the menu click just requested.
            Intent intent = shadowOf(app).getNextStartedActivity();
            assertEquals(screens[item - 1].getName(), intent.getComponent().getClassName());
            if (item == 1) {
                // Only the profile screen is checked for this extra.
                assertTrue(intent.getBooleanExtra("IsFromHomeActivity", false));
            }
            // Each requested screen is also started, not only matched by class name.
            start(intent);
        }
    }
}
