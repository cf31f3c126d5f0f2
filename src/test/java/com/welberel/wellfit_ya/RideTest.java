package com.welberel.wellfit_ya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Parcel;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.welberel.wellfit_ya.dao.BikeDao;
import com.welberel.wellfit_ya.dao.HistoryDataDao;
import com.welberel.wellfit_ya.dataholder.CycleSettingDataHolder;
import com.welberel.wellfit_ya.dataholder.UserProfileSettingDataHolder;
import com.welberel.wellfit_ya.entity.BPMDisplayValue;
import com.welberel.wellfit_ya.entity.Bike;
import com.welberel.wellfit_ya.entity.LapCommand;
import com.welberel.wellfit_ya.entity.PowerDisplayValue;
import com.welberel.wellfit_ya.entity.RPMDisplayValue;
import com.welberel.wellfit_ya.entity.SpeedDisplayValue;
import com.welberel.wellfit_ya.handler.CurrentRidingDataHandler;
import com.welberel.wellfit_ya.stubs.Devices;
import com.welberel.wellfit_ya.stubs.Host;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Ride screen, GPS ride service, saving a ride. MyGPSService's clock reads System.currentTimeMillis
 * while its timer runs on the main looper; instrumenting it lets Robolectric give it the looper's clock, so the
 * two advance together as on a phone.
 */
@Config(instrumentedPackages = "com.welberel.wellfit_ya.MyGPSService")
public class RideTest extends AppTestBase {
    /** 0.0005 degrees of latitude, the step of each fix: about 55.6 m, ridden in 5 s at 40 km/h. */
    private static final double STEP = 0.0005;
    private ServiceController<MyGPSService> gps;
    private Bike bike;
    private double north = Host.LATITUDE;

    @Test
    public void goGivesTheChosenTilesLiveSensorValuesAndTheLapAdvances() throws Exception {
        Activity home = home(bike());
        connectSensors();
        RidingViewActivity ride = go(home, R.id.button_go);
        idle(5000);

        assertEquals("130", text(ride, R.id.textView_hr));
        assertEquals("25", text(ride, R.id.textView_speed));
        assertEquals("80", text(ride, R.id.textView_cadence));
        assertEquals("200", text(ride, R.id.textView_power));
        int seconds = Integer.parseInt(text(ride, R.id.textView_riding_time_s));
        idle(2000);
        assertEquals(seconds + 2, Integer.parseInt(text(ride, R.id.textView_riding_time_s)));
        assertNull(ride.findViewById(R.id.textView_avg_speed));  // a tile the skin settings left out

        pressLap(ride);
        assertEquals("Lap 1", text(ride, R.id.button_lap_status));
        pressLap(ride);
        pressLap(ride);
        assertEquals("Lap 2", text(ride, R.id.button_lap_status));
        waitFor("lap 2", () -> host.wellfitService.getCurrentHistoryLap(2) != null);
        ride.findViewById(R.id.button_lap_status).performClick();
        AlertDialog status = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(status.isShowing());
        TextView title = status.findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals("Lap 2", title.getText().toString());
    }

    @Test
    public void gpsFixesGiveSpeedDistancePathAndARunningClock() {
        new UserProfileSettingDataHolder(app).setGPS(true);
        RidingViewActivity ride = go(home(bike()), R.id.button_go);
        rideNorth(5, 0);

        assertEquals("0.22", text(ride, R.id.textView_distance));
        assertEquals("40", text(ride, R.id.textView_speed));
        // each fix's speed holds 4 s, so the second before the next fix is paused: 16 s of the 20
        assertEquals("00:00:16", text(ride, R.id.textView_riding_time_h) + ":" + text(ride, R.id.textView_riding_time_m)
                + ":" + text(ride, R.id.textView_riding_time_s));
        List<Polyline> path = map(ride, R.id.fragment_map).getPolylines();
        assertEquals(fixAt(4), path.get(path.size() - 1).getPoints().get(1));

        Notification ongoing = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1100);
        assertEquals("00:00:16", ongoing.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(RidingViewActivity.class.getName(),
                shadowOf(ongoing.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /** A phone's GPS fixes once a second: each one reaches the ride, so the speed holds from one to the next. */
    @Test
    public void fixesEverySecondKeepTheSpeedUpBetweenThem() {
        new UserProfileSettingDataHolder(app).setGPS(true);
        RidingViewActivity ride = go(home(bike()), R.id.button_go);
        for (int i = 0; i < 8; i++) {
            fixEverySecond(1, 40);
            assertEquals("fix " + i, "40", text(ride, R.id.textView_speed));
        }
    }

    /** With recording on, a stop is paused time; the next ride in the same service starts its totals afresh. */
    @Test
    public void aStopIsNotRidingTimeAndTheNextRideStartsAfresh() {
        new UserProfileSettingDataHolder(app).setGPS(true);
        home(bike());
        Intent start = new Intent(app, MyGPSService.class);
        gps = Robolectric.buildService(MyGPSService.class, start).create().startCommand(0, 1);
        MyGPSService.setRidingMode(true);
        fixEverySecond(10, 40);
        idle(60000);  // stopped: no fixes
        fixEverySecond(10, 40);
        int ridingTime = MyGPSService.getRidingTime();

        gps.withIntent(new Intent(start).putExtra("mode", false)).startCommand(0, 2);
        gps.withIntent(start).startCommand(0, 3);
        fixEverySecond(1, 20);
        assertEquals(23, ridingTime, 1);  // 10 + 10 s of fixes, and 3 s more until the no-fix timeout drops the speed
        assertEquals(20, MyGPSService.getMaxSpeed(), 0.001);
        assertEquals(20, MyGPSService.getAvgSpeed(), 0.001);
        assertEquals(0, MyGPSService.mSpeedCount);
    }

    /** Stopped by the system, without the ride screen's stop intent: its clock and notification stop with it. */
    @Test
    public void gpsServiceDestroyedWithoutTheStopIntentPostsNoMore() {
        go(home(bike()), R.id.button_go);
        idle(1000);
        gps.destroy();
        idle(1000);
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1100));
    }

    @Test
    public void clockTicksAndGpsFixesThatComeBeforeTheServiceIsBoundAreTaken() {
        new UserProfileSettingDataHolder(app).setGPS(true);
        Activity home = home(bike());
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, WellfitService.class));  // the bind is late
        RidingViewActivity ride = go(home, R.id.button_go);
        rideNorth(2, 0);

        assertEquals("40", text(ride, R.id.textView_speed));
        assertEquals(fixAt(1), map(ride, R.id.fragment_map).getPolylines().get(0).getPoints().get(1));
    }

    @Test
    public void trainingTimeGoalPostsANoticeThatOpensNotifyDialog() {
        new UserProfileSettingDataHolder(app).setGPS(true);
        Bike b = bike();
        b.setTrainingTime(1);
        go(home(b), R.id.button_go);
        rideNorth(16, 0);

        Notification notice = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(3);
        Activity dialog = start(shadowOf(notice.contentIntent).getSavedIntent());
        assertTrue(dialog instanceof NotifyDialog);
        assertEquals("Training time goal of 1 min reached!", text(dialog, R.id.goalContent));
    }

    @Test
    public void plannerWaypointsAreGuidedToOneAfterTheOther() {
        new UserProfileSettingDataHolder(app).setGPS(true);
        Activity home = home(bike());
        home.findViewById(R.id.button_map_go).performClick();
        Activity planner = startNext();
        idle(1000);
        for (String place : new String[] {"25.0360,121.5654", "25.0380,121.5654"}) {
            ((TextView) planner.findViewById(R.id.places_autocomplete_search_input)).setText(place);
            planner.findViewById(R.id.places_autocomplete_search_button).performClick();
            idle(100);
        }
        planner.findViewById(R.id.power_circle_go_btn).performClick();
        Intent rideIntent = shadowOf(app).peekNextStartedActivity();
        RidingViewActivity ride = (RidingViewActivity) startNext();
        startGpsService();

        rideNorth(2, 0);
        assertEquals("278m", text(ride, R.id.waypoint_guide_distance_txt));
        rideNorth(2, 2);
        assertEquals("167m", text(ride, R.id.waypoint_guide_distance_txt));
        nearBy(ride, R.string.next);
        assertEquals(new LatLng(25.0380, 121.5654), map(ride, R.id.waypoint_map).getMarkers().get(0).getPosition());
        rideNorth(1, 4);
        assertEquals("334m", text(ride, R.id.waypoint_guide_distance_txt));
        rideNorth(3, 5);
        assertEquals("167m", text(ride, R.id.waypoint_guide_distance_txt));
        nearBy(ride, R.string.finish);
        assertTrue(map(ride, R.id.waypoint_map).getMarkers().isEmpty());
        rideNorth(1, 8);
        assertEquals("167m", text(ride, R.id.waypoint_guide_distance_txt));  // no more guidance

        // the next ride from the planner's Go starts again at its first waypoint
        finishRide(ride, 0);
        ride = (RidingViewActivity) start(rideIntent);
        startGpsService();
        rideNorth(2, 0);
        assertEquals("278m", text(ride, R.id.waypoint_guide_distance_txt));
    }

    @Test
    public void finishedRideWithALapIsSavedAndShownInTheLapListAndHistory() throws Exception {
        Bike b = bike();
        b.setOdometer(1000);
        b.setWarrantyKm(1);  // service every km, counted from the odometer when the bike was chosen
        Activity home = home(b);
        host.wellfitService.connectToBleCycleComputer(Devices.METER_NAME, Devices.METER_ADDRESS);
        idle(2000);
        host.devices.meter.setSpeedKmh(90);
        RidingViewActivity ride = go(home, R.id.button_go);
        idle(3000);
        pressLap(ride);
        rideAMinute(140);  // of 1.5 km at 90 km/h

        finishRide(ride, 1);
        waitFor("the next screen", () -> shadowOf(app).peekNextStartedActivity() != null);

        Activity laps = startNext();
        assertTrue(laps instanceof HistoryLapActivity);
        assertEquals(1, ((ListView) laps.findViewById(R.id.listView)).getAdapter().getCount());
        assertEquals(1, new HistoryDataDao(app).getAll().size());
        assertEquals(1001, new BikeDao(app).get(bike.getId()).getOdometer(), 0);  // 1.5 km ridden
        Notification service = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(0);
        assertEquals(app.getString(R.string.warranty_bike), service.extras.getCharSequence(Notification.EXTRA_TEXT));

        laps.findViewById(R.id.imageView_right).performClick();
        assertTrue(ride.isFinishing());
        assertTrue(shadowOf(home).clickMenuItem(3));
        Activity history = startNext();
        assertEquals(1, ((RecyclerView) history.findViewById(R.id.RecyclerListView)).getAdapter().getItemCount());
    }

    /** A ride saved again replaces its history row; the bike totals count it once. */
    @Test
    public void savingTheSameRideAgainAddsItToTheBikeTotalsOnce() {
        Bike b = bike();
        b.setOdometer(1000);
        bike = new BikeDao(app).insert(b);
        CurrentRidingDataHandler ride = new CurrentRidingDataHandler();
        ride.setLapCommand(new LapCommand());
        ride.setDistance(2.5);
        ride.setCalorie(120);
        ride.setPedalRevolution(300);
        ride.saveToBuffer();
        assertTrue(ride.saveToDB(app, bike) > 0);
        assertTrue(ride.saveToDB(app, bike) > 0);

        assertEquals(1, new HistoryDataDao(app).getAll().size());
        Bike totals = new BikeDao(app).get(bike.getId());
        assertEquals(1002, totals.getOdometer(), 0);
        assertEquals(120, totals.getTotalCalorie());
        assertEquals(300, totals.getTotalPedalRevolution());
    }

    @Test
    public void finishMenuResetsLapsEarlyAndAddsToTheBikeTotalsOnly() throws Exception {
        Activity home = home(bike());
        connectSensors();
        RidingViewActivity ride = go(home, R.id.button_go);
        pressLap(ride);
        pressLap(ride);
        pressLap(ride);
        assertEquals("Lap 2", text(ride, R.id.button_lap_status));

        AlertDialog menu = finishRide(ride, 1);  // under a minute: finish (add to bike totals only), reset laps
        assertEquals(2, menu.getListView().getCount());
        assertEquals("Lap 1", text(ride, R.id.button_lap_status));
        pressLap(ride);
        assertEquals("Lap 1", text(ride, R.id.button_lap_status));
        rideAMinute(40);  // of 0.42 km at 25 km/h

        menu = finishRide(ride, 0);  // a minute on: finish (add to bike totals only), save, reset laps
        assertEquals(3, menu.getListView().getCount());
        assertTrue(ride.isFinishing());
        assertTrue(new BikeDao(app).get(bike.getId()).getTotalPedalRevolution() > 0);
        assertTrue(new HistoryDataDao(app).getAll().isEmpty());
        Intent stop = shadowOf(app).getNextStartedService();
        assertFalse(stop.getBooleanExtra("mode", true));
        gps.withIntent(stop).startCommand(0, 2);
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1100));
    }

    @Test
    public void lapsNeedASensorAndStopAtThirty() {
        RidingViewActivity ride = go(home(bike()), R.id.button_go);
        pressLap(ride);
        assertEquals(app.getString(R.string.riding_view_not_connect_to_sensors), ShadowToast.getTextOfLatestToast());

        host.wellfitService.connectToBleHR(Devices.HEART_RATE_NAME, Devices.HEART_RATE_ADDRESS);
        idle(1000);
        for (int i = 0; i < 60; i++) {  // start, stop, next ... up to lap 30 stopped
            pressLap(ride);
        }
        assertEquals("Lap 30", text(ride, R.id.button_lap_status));
        pressLap(ride);
        assertEquals("Lap 30", text(ride, R.id.button_lap_status));
        AlertDialog limit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.riding_view_lap_max_30),
                ((TextView) limit.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void musicButtonPlaysAndPausesAndFollowsThePlayer() {
        RidingViewActivity ride = go(home(bike()), R.id.button_go);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        ImageView state = ride.findViewById(R.id.imageView_right2);

        state.performClick();
        idle(100);
        assertEquals(KeyEvent.KEYCODE_MEDIA_PLAY, lastKey(audio));
        assertEquals(R.drawable.img_icon_pause, shadowOf(state.getDrawable()).getCreatedFromResId());
        state.performClick();
        idle(100);
        assertEquals(KeyEvent.KEYCODE_MEDIA_PAUSE, lastKey(audio));
        assertEquals(R.drawable.img_icon_play, shadowOf(state.getDrawable()).getCreatedFromResId());

        shadowOf(audio).setIsMusicActive(true);  // the player started by itself
        idle(1000);
        assertEquals(R.drawable.img_icon_pause, shadowOf(state.getDrawable()).getCreatedFromResId());
    }

    /** The tiles' values before a sensor sets their pacer, as the ride screen makes one for cadence. */
    @Test
    public void tileValuesWithoutAPacerGoIntoAParcelAndComeBackWithout() {
        Parcel parcel = Parcel.obtain();
        new PowerDisplayValue().writeToParcel(parcel, 0);
        new RPMDisplayValue().writeToParcel(parcel, 0);
        new SpeedDisplayValue().writeToParcel(parcel, 0);
        new BPMDisplayValue().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertNull(PowerDisplayValue.CREATOR.createFromParcel(parcel).getPacerEnum());
        assertNull(RPMDisplayValue.CREATOR.createFromParcel(parcel).getPacerEnum());
        assertNull(SpeedDisplayValue.CREATOR.createFromParcel(parcel).getPacerEnum());
        assertNull(BPMDisplayValue.CREATOR.createFromParcel(parcel).getPacerEnum());
        parcel.recycle();
    }

    private static Bike bike() {
        Bike b = new Bike();
        b.setBikeName("Commuter");
        b.setWheelSize(2096);
        return b;
    }

    /** Home on a later run: a saved profile and this bike as the preferred one. */
    private Activity home(Bike b) {
        new UserProfileSettingDataHolder(app).setSaved(true);
        bike = new BikeDao(app).insert(b);
        new CycleSettingDataHolder(app).setPreferredBike(bike);
        return launchAndFollow();
    }

    /** The heart-rate, speed/cadence and power stand-ins, connected as the sensor screen leaves them. */
    private void connectSensors() {
        host.wellfitService.connectToBleHR(Devices.HEART_RATE_NAME, Devices.HEART_RATE_ADDRESS);
        idle(1000);
        host.wellfitService.connectToBleCSC(Devices.CSC_NAME, Devices.CSC_ADDRESS);
        idle(1000);
        host.wellfitService.connectToBlePOWER(Devices.POWER_NAME, Devices.POWER_ADDRESS);
        idle(1000);
        host.devices.heartRate.setBpm(130);
        host.devices.csc.setSpeedKmh(25);
        host.devices.csc.setCadence(80);
        host.devices.power.setSpeedKmh(25);
        host.devices.power.setCadence(80);
        host.devices.power.setWatts(200);
    }

    /** Clicks a Go button and returns the ride screen it opened, with MyGPSService running. */
    private RidingViewActivity go(Activity from, int button) {
        from.findViewById(button).performClick();
        RidingViewActivity ride = (RidingViewActivity) startNext();
        startGpsService();
        return ride;
    }

    /** Runs MyGPSService as the system does with the ride screen's start intent. */
    private void startGpsService() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (MyGPSService.class.getName().equals(intent.getComponent().getClassName())) {
                gps = Robolectric.buildService(MyGPSService.class, intent).create().startCommand(0, 1);
                return;
            }
        }
        fail("the ride screen started no MyGPSService");
    }

    /**
     * Sends fixes first..first+count-1 northwards at 40 km/h, 5 s apart, swaying a little as a rider does, each
     * after a satellite status with 8 satellites in the fix.
     */
    private void rideNorth(int count, int first) {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        GnssStatus.Builder sky = new GnssStatus.Builder();
        for (int i = 1; i <= 8; i++) {
            sky.addSatellite(GnssStatus.CONSTELLATION_GPS, i, 40, 45, 45 * i, true, true, true, false, 0, false, 0);
        }
        for (int i = first; i < first + count; i++) {
            idle(4000);
            LatLng at = fixAt(i);
            Location fix = Host.fix(LocationManager.GPS_PROVIDER, at.latitude, at.longitude);
            fix.setSpeed(40 / 3.6f);
            shadowOf(lm).simulateGnssStatus(sky.build());
            shadowOf(lm).simulateLocation(fix);
            idle(1000);
        }
    }

    /** Sends count fixes northwards at this speed, one a second as a phone's GPS gives them, each 11 m on. */
    private void fixEverySecond(int count, double kmh) {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (int i = 0; i < count; i++) {
            north += 0.0001;
            Location fix = Host.fix(LocationManager.GPS_PROVIDER, north, Host.LONGITUDE);
            fix.setSpeed((float) (kmh / 3.6));
            shadowOf(lm).simulateLocation(fix);
            idle(1000);
        }
    }

    private static LatLng fixAt(int i) {
        return new LatLng(Host.LATITUDE + i * STEP, Host.LONGITUDE - (i % 2) * 0.00005);
    }

    /**
     * Rides lap 1 for a minute and waits until the app's riding-data thread has buffered the lap at least this
     * long (in 10 m), which it does about once a second of real time.
     */
    private void rideAMinute(int lapDistance) {
        waitFor("lap 1", () -> host.wellfitService.getCurrentHistoryLap(1) != null);
        idle(61000);
        waitFor("lap 1 distance", () -> host.wellfitService.getCurrentHistoryLap(1).getDistance() >= lapDistance);
    }

    private static void pressLap(Activity ride) {
        ride.findViewById(R.id.material_lap_control).performClick();
        idle(600);
    }

    /** Opens the finish menu with back and picks an item; returns the menu. */
    private static AlertDialog finishRide(Activity ride, int item) {
        ride.onBackPressed();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(menu.getListView()).performItemClick(item);
        idle(100);
        return menu;
    }

    /** The near-by Snackbar's action, checked for its label and clicked. */
    private static void nearBy(Activity ride, int label) {
        TextView action = ride.findViewById(com.google.android.material.R.id.snackbar_action);
        assertEquals(ride.getString(label), action.getText().toString());
        action.performClick();
        idle(100);
    }

    private static GoogleMap map(Activity ride, int fragment) {
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) ride.getFragmentManager().findFragmentById(fragment)).getMapAsync(m -> map[0] = m);
        idle(0);
        return map[0];
    }

    private static int lastKey(AudioManager audio) {
        List<KeyEvent> keys = shadowOf(audio).getDispatchedMediaKeyEvents();
        return keys.get(keys.size() - 1).getKeyCode();
    }
}
