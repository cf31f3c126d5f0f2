package com.welberel.wellfit_ya;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import com.welberel.wellfit_ya.calculator.AvgBPMCalculator;
import com.welberel.wellfit_ya.calculator.BleHrTimeCalculator;
import com.welberel.wellfit_ya.calculator.CalorieCalculator;
import com.welberel.wellfit_ya.calculator.DistanceCalculator;
import com.welberel.wellfit_ya.calculator.PedalRevolutionCounter;
import com.welberel.wellfit_ya.calculator.YEPCalorieCalculator;
import com.welberel.wellfit_ya.dao.BikeDao;
import com.welberel.wellfit_ya.dataholder.CycleSettingDataHolder;
import com.welberel.wellfit_ya.dataholder.UserProfileSettingDataHolder;
import com.welberel.wellfit_ya.entity.Bike;
import com.welberel.wellfit_ya.entity.Gender;
import com.welberel.wellfit_ya.entity.Unit;
import com.welberel.wellfit_ya.entity.UserProfile;
import com.welberel.wellfit_ya.handler.BleBase;
import com.welberel.wellfit_ya.stubs.Devices;
import com.welberel.wellfit_ya.stubs.FakeMeter;
import com.welberel.wellfit_ya.thread.CycleComputerBleWritingThread;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * Meter link, standard sensors and phone notices, through WellfitService as the screens use it, against
 * the device stand-ins. The meter's frames are 20 bytes; the tests look at what the app wrote to it.
 */
public class BleLinkTest extends AppTestBase {
    /**
     * Each connection of the meter sends this broadcast, so counting it with broadcasts() counts
     * connections.
     */
    private static final String METER_CONNECTED = "com.welberel.util.action.cycle.computer.connected";
    private static final String HR_CONNECTED = "com.welberel.util.action.hr.connected";

    private FakeMeter meter;
    private Bike bike;
    private WellfitService service;

    /**
     * Runs before launch, so the app starts with a saved profile and finds this bike as the
     * preferred one.
     */
    @Before
    public void savedBikeWithAllDevices() {
        // Also runs as @After; calling it here as well means a test starts cleared even if the
        // previous class left the statics set.
        freshProcessStatics();
        meter = host.devices.meter;
        service = host.wellfitService;
        new UserProfileSettingDataHolder(app).setSaved(true);
        bike = new Bike();
        bike.setBikeName("E-bike");
        bike.setWheelSize(2096);
        bike.setCycleComputerBleName(Devices.METER_NAME);
        bike.setCycleComputerBleAddress(Devices.METER_ADDRESS);
        bike.setHrBleName(Devices.HEART_RATE_NAME);
        bike.setHrBleAddress(Devices.HEART_RATE_ADDRESS);
        bike.setCscBleName(Devices.CSC_NAME);
        bike.setCscBleAddress(Devices.CSC_ADDRESS);
        bike.setPowerBleName(Devices.POWER_NAME);
        bike.setPowerBleAddress(Devices.POWER_ADDRESS);
        // insert returns the stored bike, which carries the id that later lookups such as
        // get(bike.getId()) rely on.
        bike = new BikeDao(app).insert(bike);
        new CycleSettingDataHolder(app).setPreferredBike(bike);
    }

    /** These statics outlive a test in Robolectric's sandbox; a new app process starts with them so. */
    @After
    public void freshProcessStatics() {
        // isGoClick is a static set by the Go button; left true, it would carry a ride into the
        // next test.
        WellfitService.isGoClick = false;
        CycleComputerBleWritingThread.stopConnectInit();
    }

    @Test
    public void j15GoWithTheMeterRidesOnItsFramesAndSendsTheTripBackInTheAppFrame() {
        Activity home = launchAndFollow();
        connectMeter();
        // The meter gets a 0x50 settings frame as soon as it connects; waiting for it makes sure
        // the link is up before Go.
        waitFor("settings sync 0x50 on connect", () -> frames(0x50).size() > 0);

        meter.setSpeedKmh(108);  // 30 m a second
        home.findViewById(R.id.button_go).performClick();
        waitFor("meter in riding mode", meter::isRiding);
        waitFor("live speed", () -> WellfitService.getSpeed() > 0);
        assertEquals(108.0, WellfitService.getSpeed(), 0.001);
        assertEquals(108.0, service.getSpeedDisplayValue().getValue(), 0.001);

        // After 19 s the meter's 0x11 says 0.57 km; stop there. The 0x40 frame sends it back in 10 m units, cut to
        // whole units after the multiplication (0.57 * 100 in doubles is 56.99...).
        waitFor("0.57 km trip", 1000, () -> service.getYepTripDis() >= 0.57);
        // Speed 0 stops the trip from growing, so the next 0x40 frame carries the 0.57 km value.
        meter.setSpeedKmh(0);
        waitFor("a 0x40 frame with the 0.57 km trip", () -> {
            List<byte[]> appFrames = frames(0x40);
            // The trip sits at offset 1 of the last 0x40 frame. The tolerance of 1 accepts 56, the
            // result of cutting 0.57 * 100 = 56.99... down to whole units.
            return !appFrames.isEmpty() && Math.abs(uint24(appFrames.get(appFrames.size() - 1), 1) - 57) <= 1;
        });

        // Pause (and finish) on the ride screen: the meter leaves riding mode.
        service.changeToPauseMode();
        // The pause reaches the meter through the writing thread, so the test has to wait for it.
        waitFor("meter paused", () -> !meter.isRiding());
        assertFalse(service.isRidingMode());
    }

    /** The writing thread waits for the meter's answer to each 0x40, which comes over the radio a little later. */
    @Test
    public void appFrameGoesOutEverySecondThroughoutARide() throws Exception {
        Activity home = launchAndFollow();
        connectMeter();
        waitFor("settings sync 0x50 on connect", () -> frames(0x50).size() > 0);
        home.findViewById(R.id.button_go).performClick();
        waitFor("meter in riding mode", meter::isRiding);
        // Frames sent before riding are counted first, so only the ones sent during the ride are
        // compared.
        int before = frames(0x40).size();
        // Each round sleeps 20 ms of wall time and idles 20 ms of looper time, so about 8 s pass
        // on both clocks.
        for (long end = System.currentTimeMillis() + 8000; System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            idle(20);
        }
        // Eight seconds with at least 6 frames leaves room for the delay of the meter's answer
        // before each next 0x40.
        assertTrue(frames(0x40).size() - before >= 6);
    }

    /** Riding data reset during a ride: the cadence average and maximum start again from the next frame. */
    @Test
    public void resetRidingDataStartsTheCadenceAverageAndMaximumAgain() {
        Activity home = launchAndFollow();
        connectMeter();
        waitFor("settings sync 0x50 on connect", () -> frames(0x50).size() > 0);
        meter.setCadence(90);
        home.findViewById(R.id.button_go).performClick();
        // The maximum reads 90 only after frames with cadence 90 have reached the service, so the
        // reset below has something to clear.
        waitFor("cadence 90", () -> service.getMaxRPM() == 90);

        // The cadence changes before the reset, so every frame counted after the reset carries 60.
        meter.setCadence(60);
        service.resetRidingData();
        waitFor("cadence 60", () -> service.getRPMDisplayValue().getValue() == 60);
        // A maximum and an average of 60 show that the earlier 90 frames were dropped: 90 would
        // have raised both.
        assertEquals(60, service.getMaxRPM());
        assertEquals(60, service.getAvgRPM());
    }

    /** Both ways of sending the settings (0x50) give the meter the bike's training time in seconds. */
    @Test
    public void settingsSyncWithAGivenElapsedTimeSendsTheTrainingTimeInSeconds() {
        // 30 is sent as 1800 below, that is 30 × 60.
        bike.setTrainingTime(30);
        new BikeDao(app).update(bike);
        launchAndFollow();
        connectMeter();
        waitFor("settings sync 0x50 on connect", () -> frames(0x50).size() == 1);
        // The training time is the three-byte field at offset 15 of the 0x50 frame.
        assertEquals(1800, uint24(frames(0x50).get(0), 15));

        // The elapsed time of 3600 passed here leaves the sent training time at 1800, as in the
        // frame sent on connect.
        assertTrue(service.syncBikeDataToEbike(3600));
        waitFor("second settings sync", () -> frames(0x50).size() == 2);
        assertEquals(1800, uint24(frames(0x50).get(1), 15));
    }

    @Test
    public void j16SensorValuesReachTheServiceAndTheirBatteriesTheInformationPage() {
        Activity home = launchAndFollow();
        // The sensors are connected by the names and addresses stored on the bike, as the screens
        // do.
        service.connectToBleHR(bike.getHrBleName(), bike.getHrBleAddress());
        service.connectToBleCSC(bike.getCscBleName(), bike.getCscBleAddress());
        service.connectToBlePOWER(bike.getPowerBleName(), bike.getPowerBleAddress());
        waitFor("sensors connected",
                () -> service.isHrConnected() && service.isCscConnected() && service.isPowerConnected());
        host.devices.heartRate.setBpm(135);
        host.devices.csc.setSpeedKmh(30);
        host.devices.csc.setCadence(90);
        host.devices.power.setWatts(250);

        home.findViewById(R.id.button_go).performClick();
        waitFor("live values", () -> service.getBpm() > 0 && service.getSpeedDisplayValue().getValue() > 0
                && service.getRPMDisplayValue().getValue() > 0 && service.getPower() > 0);
        assertEquals(135, service.getBPMDisplayValue().getValue());
        assertEquals(30.0, service.getSpeedDisplayValue().getValue(), 0.2);
        assertEquals(90, service.getRPMDisplayValue().getValue(), 1);
        assertEquals(250, service.getPowerDisplayValue().getValue());

        host.devices.heartRate.setBatteryPercent(20);
        assertTrue(service.requestBleHRBatteryLevel());
        assertTrue(service.requestBleCSCBatteryLevel());
        waitFor("battery levels", () -> service.getBleHRBatteryLevel() == 20 && service.getBleCSCBatteryLevel() == 85);
        // 20 % is shown as img_battery1 and 85 % as img_battery3, on the home screen the test
        // launched.
        assertEquals(R.drawable.img_battery1, imageOf(home, R.id.imageView_hr_battery));
        assertEquals(R.drawable.img_battery3, imageOf(home, R.id.imageView_csc_battery));
    }

    /** The sensor values' rules: counters wrapping through 0, a heart-rate jump, a packet with an odd last byte. */
    @Test
    public void countsThroughZeroHeartRateJumpsAndAnOddPacketAreTakenRight() {
        DistanceCalculator distance = new DistanceCalculator();
        PedalRevolutionCounter pedal = new PedalRevolutionCounter();
        // 254, 255, 0, 1, 2 crosses the one-byte wrap. Taking 255 to 0 as one step gives 4
        // revolutions in all.
        int[] counts = {254, 255, 0, 1, 2};
        for (int i = 0; i < counts.length; i++) {
            distance.calculate(counts[i], 1024 * (i + 1), 1000, Unit.METRIC);
            pedal.calculate(counts[i]);
        }
        // 4 revolutions with 1000 as the third argument give 0.004 in metric. Repeating the last
        // count and time adds nothing.
        assertEquals(0.004, distance.calculate(2, 1024 * 5, 1000, Unit.METRIC), 1e-9);
        assertEquals(4, pedal.calculate(2));

        AvgBPMCalculator avg = new AvgBPMCalculator();
        // 200 is the jump. The expected 130 means it is left out: counting it would raise the
        // average of five values to 144.
        for (int bpm : new int[] {130, 130, 200, 130}) {
            avg.calculate(bpm);
        }
        assertEquals(130, avg.calculate(130));

        // The expected 2048 is what the service must get from this seven-byte packet.
        assertEquals(2048, new BleHrTimeCalculator().calculate(new byte[] {0x16, 0, 0, 4, 0, 4, 1}));
    }

    /** The calorie totals round through text, which must read back in a language with a decimal comma. */
    @Test
    public void calorieTotalsRoundUnderADecimalComma() {
        Locale before = Locale.getDefault();
        // The German locale formats with a decimal comma, so any text rounding that parses back
        // with a dot fails here.
        Locale.setDefault(Locale.GERMANY);
        try {
            YEPCalorieCalculator meterCalories = new YEPCalorieCalculator();
            meterCalories.calculate(100);
            // The second cumulative value minus the first is 112.34567 − 100 = 12.34567, which
            // rounds to 12.346.
            assertEquals(12.346, meterCalories.calculate(112.34567), 1e-9);
            UserProfile profile = new UserProfile();
            profile.setGender(Gender.MALE);
            profile.setAge(30);
            profile.setWeight(70);
            assertEquals(0.16, new CalorieCalculator().calculate(150, profile), 1e-9);
        } finally {
            // The default locale is restored in finally, so a failing assertion does not leave
            // later tests running in German.
            Locale.setDefault(before);
        }
    }

    @Test
    public void j18CallAndSmsNoticesReachTheMeterOneAfterTheOther() {
        connectMeter();
        waitFor("meter connected", service::isCycleComputerConnected);

        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        // Waiting for the 0x62 frame, the last text frame of a notice, marks that the call notice
        // has fully gone out.
        waitFor("call notice", () -> frames(0x62).size() == 1);
        // The SMS notice goes out only after the meter acknowledged the call notice's last frame (A0 72).
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
        waitFor("SMS notice", () -> frames(0x62).size() == 2);

        // Each notice starts with a 0x60 frame whose flag byte tells its kind, followed by the
        // 0x61 and 0x62 text frames.
        List<byte[]> notices = frames(0x60);
        assertEquals(2, notices.size());
        assertEquals(1, notices.get(0)[2]);  // NOTIFY_CALL
        assertEquals(1, notices.get(1)[6]);  // NOTIFY_MSG
        // The text frames are ASCII padded with zeros to 20 bytes, each starting with a letter
        // before the text.
        assertArrayEquals(frame("aYou have new"), frames(0x61).get(0));
        assertArrayEquals(frame("bnotification"), frames(0x62).get(0));
    }

    @Test
    public void gmailNoticeReachesTheMeterAndOtherAppsNoticesDoNot() {
        connectMeter();
        waitFor("meter connected", service::isCycleComputerConnected);
        // The listener is created directly, and its callback is called as the system would call
        // it.
        NotifyListenerService listener = Robolectric.buildService(NotifyListenerService.class)
                .create().get();

        // The chat app's notice comes first; the single 0x60 frame asserted below shows it was not
        // sent.
        listener.onNotificationPosted(notification("com.example.chat"));
        listener.onNotificationPosted(notification("com.google.android.gm"));
        waitFor("mail notice", () -> frames(0x62).size() == 1);
        assertEquals(1, frames(0x60).size());
        assertEquals(1, frames(0x60).get(0)[4]);  // NOTIFY_MAIL
    }

    /** Go again after a ride (a reset), then the power sensor drops out before its first wheel data: distance 0. */
    @Test
    public void powerSensorDroppingOutRightAfterAResetLeavesTheNewRideAtNoDistance() {
        Activity home = launchAndFollow();
        service.connectToBlePOWER(bike.getPowerBleName(), bike.getPowerBleAddress());
        waitFor("power connected", service::isPowerConnected);
        host.devices.power.setSpeedKmh(36);
        home.findViewById(R.id.button_go).performClick();
        waitFor("distance from wheel data", () -> WellfitService.getDistance() > 0);

        // The reset comes right before the disconnect, so the sensor sends no wheel data to the
        // new ride before it drops out.
        service.reset();
        host.devices.power.disconnect();
        // Lets the disconnect's callbacks run on the main looper before the distance is read.
        idle(100);
        assertEquals(0, WellfitService.getDistance(), 0);
    }

    @Test
    public void meterHoldsBackTheNextCommandUntilItAcknowledgesAndIsAskedAgainAfterTwoSeconds() throws Exception {
        launchAndFollow();
        app.getSharedPreferences("boolSyncYMCConnect", 0).edit().putBoolean("boolShowDebugInfo", false).commit();
        connectMeter();
        waitFor("meter connected", service::isCycleComputerConnected);

        // The meter's answers wait on the main looper, which does not run until idle(): no ack yet.
        service.syncBikeDataToEbike();
        service.changeToRidingMode(false);
        // Three seconds of wall time outlast the two-second wait named in the test, while the main
        // looper does not run.
        Thread.sleep(3000);
        // Only 0x50 frames went out; the riding command is still held back.
        assertEquals(Arrays.asList(0x50, 0x50), heads());

        waitFor("riding command after the ack", meter::isRiding);
        // The riding command (head 0xA0) is the third frame, sent only after the ack.
        assertEquals(0xA0, heads().get(2).intValue());
    }

    @Test
    public void meterInitiatedSyncStartStopAndSwitchOff() {
        launchAndFollow();
        // Set before connecting, so the meter reports this tire size when asked for its data.
        meter.setTireCircumferenceMm(2155);
        connectMeter();
        waitFor("settings sync on connect", () -> frames(0x50).size() == 1);

        // A0 71: the app asks for the meter's data (A0 40) and keeps its tire size as the bike's wheel size.
        assertTrue(meter.requestSync());
        waitFor("meter identity", () -> "METER-0001".equals(service.getYepMeterTypeString()));
        assertEquals(1, frames(0xA0).size());
        assertEquals(0x40, frames(0xA0).get(0)[1]);
        // The meter's 2155 replaced the 2096 set in setup, in the stored bike.
        assertEquals(2155, new BikeDao(app).get(bike.getId()).getWheelSize(), 0);

        // A0 73 and A0 74: trip started and stopped on the meter; the app sends its settings each time.
        assertTrue(meter.startTrip());
        waitFor("settings on trip start", () -> frames(0x50).size() == 2);
        assertTrue(meter.stopTrip());
        waitFor("settings on trip stop", () -> frames(0x50).size() == 3);

        // A0 7A: the meter switches off; the app drops the link and takes no more frames for it.
        assertTrue(meter.turnOff());
        waitFor("link dropped", () -> !service.isCycleComputerConnected());
        // After the switch-off the link is dropped, so a settings sync is refused and returns
        // false.
        assertFalse(service.syncBikeDataToEbike());
    }

    @Test
    public void meterAndHeartRateThatDropOutDuringARideAreReconnectedOnceEachTime() {
        Activity home = launchAndFollow();
        connectMeter();
        service.connectToBleHR(bike.getHrBleName(), bike.getHrBleAddress());
        waitFor("meter and HR connected", () -> service.isCycleComputerConnected() && service.isHrConnected());
        home.findViewById(R.id.button_go).performClick();

        for (int dropout = 1; dropout <= 2; dropout++) {
            // The first connection also sent the broadcast, so after dropout n there are n + 1.
            int connections = dropout + 1;
            // The clients are read before the dropout so that the closed checks apply to the old
            // links, not the new ones.
            BluetoothGatt meterGatt = gatt(WellfitService.mBleCycleComputerHandler);
            BluetoothGatt hrGatt = gatt(WellfitService.mBleHRHandler);
            meter.disconnect();
            host.devices.heartRate.disconnect();
            waitFor("meter back after dropout " + dropout, () -> broadcasts(METER_CONNECTED) == connections);
            waitFor("HR back after dropout " + dropout, () -> broadcasts(HR_CONNECTED) == connections);
            // the dropped links' clients are closed, not left open beside the new ones
            assertTrue(shadowOf(meterGatt).isClosed());
            assertTrue(shadowOf(hrGatt).isClosed());
            idle(25000);  // the reconnect timer's 10 s repeats: nothing more may connect
            assertEquals(connections, broadcasts(METER_CONNECTED));
            assertEquals(connections, broadcasts(HR_CONNECTED));
        }
    }

    private static BluetoothGatt gatt(BleBase handler) {
        // Reads the handler's private GATT client by reflection.
        return ReflectionHelpers.getField(handler, "mBluetoothGatt");
    }

    private int broadcasts(String action) {
        int n = 0;
        // Counts over all broadcasts the app sent since the test began.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                n++;
            }
        }
        return n;
    }

    private void connectMeter() {
        service.connectToBleCycleComputer(bike.getCycleComputerBleName(), bike.getCycleComputerBleAddress());
    }

    /** Frames the app wrote to the meter with this first byte, in order. */
    private List<byte[]> frames(int head) {
        List<byte[]> result = new ArrayList<>();
        for (byte[] f : meter.written()) {
            if ((f[0] & 0xFF) == head) {
                result.add(f);
            }
        }
        return result;
    }

    /**
     * All heads of the written frames, in the order they were written, as 0..255.
     */
    private List<Integer> heads() {
        List<Integer> result = new ArrayList<>();
        for (byte[] f : meter.written()) {
            result.add(f[0] & 0xFF);
        }
        return result;
    }

    /**
     * The lowest byte comes first. For example, 1800 = 0x000708 is stored as 08 07 00.
     */
    private static int uint24(byte[] f, int offset) {
        return (f[offset] & 0xFF) | (f[offset + 1] & 0xFF) << 8 | (f[offset + 2] & 0xFF) << 16;
    }

    /**
     * Pads or cuts the text to the 20-byte frame length with zeros.
     */
    private static byte[] frame(String ascii) {
        return Arrays.copyOf(ascii.getBytes(StandardCharsets.US_ASCII), 20);
    }

    /**
     * The resource id the ImageView's drawable was created from, so tests can compare it with
     * R.drawable ids.
     */
    private static int imageOf(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The given package is used as both the package and the op package, with id 1 and an empty
     * Notification.
     */
    private static StatusBarNotification notification(String pkg) {
        return new StatusBarNotification(pkg, pkg, 1, null, 0, 0, new Notification(), Process.myUserHandle(), null, 0);
    }
}
