package com.welberel.wellfit_ya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.welberel.wellfit_ya.dao.BikeDao;
import com.welberel.wellfit_ya.dataholder.CycleSettingDataHolder;
import com.welberel.wellfit_ya.dataholder.UserProfileSettingDataHolder;
import com.welberel.wellfit_ya.entity.Bike;
import com.welberel.wellfit_ya.stubs.Devices;
import com.welberel.wellfit_ya.stubs.FakeMeter;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Notices: a goal reached during a ride with the meter posts a notification whose tap opens NotifyDialog with its text. */
public class NoticeTest extends AppTestBase {

    @Test
    public void trainingDistanceGoalNoticeOpensNotifyDialog() throws InterruptedException {
        new UserProfileSettingDataHolder(app).setSaved(true);
        Bike bike = new Bike();
        bike.setBikeName("Commuter");
        bike.setTrainingDisKM(1);
        new CycleSettingDataHolder(app).setPreferredBike(new BikeDao(app).insert(bike));
        Activity home = launchAndFollow();
        // As SensorSettingActivity connects the meter picked from the scan list.
        host.wellfitService.connectToBleCycleComputer(Devices.METER_NAME, Devices.METER_ADDRESS);
        for (int i = 0; i < 50 && !host.devices.meter.notificationsEnabled(FakeMeter.NOTIFY); i++) {
            idle(100);
        }
        host.devices.meter.setSpeedKmh(36);

        home.findViewById(R.id.button_go).performClick();
        assertTrue(startNext() instanceof RidingViewActivity);
        Intent gpsService;
        do {  // the ride screen starts WellfitService and MyGPSService; the system would create them
            gpsService = shadowOf(app).getNextStartedService();
        } while (!MyGPSService.class.getName().equals(gpsService.getComponent().getClassName()));
        Robolectric.buildService(MyGPSService.class, gpsService).create().startCommand(0, 1);

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notice = null;
        for (int second = 0; second < 200 && notice == null; second++) {  // 1 km at 36 km/h takes 100 s
            idle(1000);
            Thread.sleep(5);  // the app's writer thread answers the meter
            notice = shadowOf(notifications).getNotification(2);  // AndroidUtil.showPushNotify id of the distance goal
        }
        assertNotNull("no training distance notice", notice);

        Activity dialog = start(shadowOf(notice.contentIntent).getSavedIntent());
        assertTrue(dialog instanceof NotifyDialog);
        String text = app.getString(R.string.training_achieved_content, app.getString(R.string.training_dis), 1,
                app.getString(R.string.km));
        assertEquals(text, ((TextView) dialog.findViewById(R.id.goalContent)).getText().toString());
    }
}
