/*
 * Launches Home with a saved profile and a preferred bike named Trekker at 123.4 km, then reads
 * pages of Home's pager. These are the sensor page after the service connects a heart-rate device,
 * the bike-totals page, and the last page, whose button must start the notification-listener
 * settings.
 */
package com.welberel.wellfit_ya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.welberel.wellfit_ya.dao.BikeDao;
import com.welberel.wellfit_ya.dataholder.CycleSettingDataHolder;
import com.welberel.wellfit_ya.dataholder.UserProfileSettingDataHolder;
import com.welberel.wellfit_ya.entity.Bike;
import com.welberel.wellfit_ya.stubs.Devices;

import org.junit.Test;

/** Information pages and notification access, on Home's pager. */
public class HomePagesTest extends AppTestBase {

    private Activity home() {
        new UserProfileSettingDataHolder(app).setSaved(true);
        Bike bike = new Bike();
        bike.setBikeName("Trekker");
        bike.setOdometer(123.4f);
        bike = new BikeDao(app).insert(bike);
        new CycleSettingDataHolder(app).setPreferredBike(bike);
        return launchAndFollow();
    }

    @Test
    public void informationPagesShowConnectedSensorAndBikeTotals() {
        // The heart-rate device is connected and idled for before launch; no cadence sensor is
        // connected, so that field reads the unknown string.
        host.wellfitService.connectToBleHR(Devices.HEART_RATE_NAME, Devices.HEART_RATE_ADDRESS);
        idle(2000);
        Activity home = home();

        assertEquals(Devices.HEART_RATE_NAME, text(home, R.id.textView_ble_hr));
        assertEquals(app.getString(R.string.unknown), text(home, R.id.textView_ble_csc));
        // the second tab: bike totals
        assertEquals("Trekker", text(home, R.id.textView_bike));
        // An odometer of 123.4 is shown as 123 with the km string, dropping the fraction.
        assertEquals("123 " + app.getString(R.string.km), text(home, R.id.textView_odometer));
    }

    @Test
    public void notificationPageOpensTheListenerSettings() {
        Activity home = home();
        ((ViewPager) home.findViewById(R.id.home_pager)).setCurrentItem(2);  // swipe to the last page
        idle(500);
        assertTrue(home.findViewById(R.id.goto_notify_setting).performClick());
        // The button started an activity, and its action is compared as a plain string.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", intent.getAction());
    }
}
