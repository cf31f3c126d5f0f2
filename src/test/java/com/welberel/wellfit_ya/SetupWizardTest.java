/*
 * Drives the first-run setup wizard and the same settings screens reached later from home, under
 * Robolectric with the stub host and fake BLE devices. The path runs from the profile screen
 * through the bike screen to the sensor screen, and each screen saves through its right-hand image
 * button. Screens the app starts are taken from the shadow application's queue of started intents
 * and built here. Results such as a photo or a picked sensor are handed back with receiveResult.
 * Dialogs are recognised by the visible texts of those Robolectric recorded, and small content
 * providers stand in for the media store and a photo app.
 */
package com.welberel.wellfit_ya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.github.mikephil.charting.charts.PieChart;
import com.welberel.wellfit_ya.dao.BikeDao;
import com.welberel.wellfit_ya.dataholder.CycleSettingDataHolder;
import com.welberel.wellfit_ya.dataholder.UserProfileSettingDataHolder;
import com.welberel.wellfit_ya.entity.Bike;
import com.welberel.wellfit_ya.entity.Gender;
import com.welberel.wellfit_ya.entity.Unit;
import com.welberel.wellfit_ya.handler.CycleBitmapHandler;
import com.welberel.wellfit_ya.stubs.Devices;
import com.welberel.wellfit_ya.stubs.FakeHeartRate;
import com.welberel.wellfit_ya.stubs.FakeMeter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Profile, bike and sensors: the setup wizard from the launcher's first run, and the same screens reached later. */
public class SetupWizardTest extends AppTestBase {

    @Test
    public void firstRunProfileIsSavedAndLeadsToTheBikeScreen() {
        Activity profile = launchAndFollow();
        assertTrue(profile instanceof UserProfileSettingActivity);

        // The birthday button opens a date picker; the date set there and confirmed is stored as
        // "1990/05/17" below.
        click(profile, R.id.imageButton_birthday);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.getDatePicker().updateDate(1990, Calendar.MAY, 17);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        // One toggle from the default gives the stored FEMALE gender.
        toggle(profile, R.id.switchCompat_gender);
        type(profile, R.id.editext_height, "180");
        type(profile, R.id.editext_weight, "75");
        assertEquals("22.43", ((PieChart) profile.findViewById(R.id.bmi_bar)).getCenterText().toString());
        // Saving a first-run profile opens the bike screen with no "BikeId", so a new bike is
        // created there.
        click(profile, R.id.imageView_right);

        UserProfileSettingDataHolder stored = new UserProfileSettingDataHolder(app);
        assertTrue(stored.isSaved());
        assertEquals("1990/05/17", stored.getBirthday());
        assertEquals(Gender.FEMALE, stored.getGender());
        assertEquals(180f, stored.getHeight(), 0);
        assertEquals(75f, stored.getWeight(), 0);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(CycleSettingActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.hasExtra("BikeId"));
    }

    @Test
    public void profileFromHomeRefusesAnEmptyWeightAndStoresImperialEntriesInMetric() {
        UserProfileSettingDataHolder stored = new UserProfileSettingDataHolder(app);
        stored.setSaved(true);
        Activity home = launchAndFollow();
        // Home's menu item 1 opens the profile screen.
        assertTrue(shadowOf(home).clickMenuItem(1));
        Activity profile = startNext();
        // The unit switch converts the shown height and weight to inches and pounds.
        toggle(profile, R.id.switchCompat_unit);
        assertEquals("67", text(profile, R.id.editext_height));
        assertEquals("154", text(profile, R.id.editext_weight));

        // An empty weight is refused with the imperial range message; nothing is stored, so the
        // unit is still metric and no screen starts.
        type(profile, R.id.editext_weight, "");
        click(profile, R.id.imageView_right);
        assertTrue(dialogShowing("Please enter a weight from 33 to 441 lb."));
        assertEquals(Unit.METRIC, stored.getUnit());
        assertTrue(startedScreens().isEmpty());
        pressOk();

        type(profile, R.id.editext_weight, "176");
        click(profile, R.id.imageView_right);
        assertEquals(Unit.IMPERIAL, stored.getUnit());
        // Imperial entries are stored in metric: 67 in / 0.3937 ≈ 170.18 cm and 176 lb / 2.204623
        // ≈ 79.83 kg.
        assertEquals(67 / 0.3937f, stored.getHeight(), 0.01);
        assertEquals(176 / 2.204623f, stored.getWeight(), 0.01);
        // Opened from home, the profile finishes with RESULT_OK and starts home rather than the
        // bike screen.
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
        assertTrue(profile.isFinishing());
        assertEquals(List.of(HomeActivity.class.getName()), startedScreens());
    }

    @Test
    public void newBikeIsSavedWithItsPhotoAsThePreferredBikeAndLeadsToTheSensorScreen() throws IOException {
        Activity bike = wizardToBikeScreen();
        type(bike, R.id.editText_bike_name, "Tourer");
        type(bike, R.id.editText_wheel_size, "2096");

        // Source 0 is the camera, asked for with ACTION_IMAGE_CAPTURE and an EXTRA_OUTPUT uri.
        Intent camera = choosePhotoSource(bike, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File cameraFile = CycleBitmapHandler.getCameraImageTempFile();
        writePng(cameraFile, 280, 140);  // the camera writes where EXTRA_OUTPUT points
        // The size the provider reports for EXTRA_OUTPUT equals the temp file's length, which
        // shows the uri names that file.
        assertEquals(cameraFile.length(), size(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class)));
        // The camera's result intent is empty; the picture is read from the temp file.
        shadowOf(bike).receiveResult(camera, Activity.RESULT_OK, new Intent());
        int cameraWidth = shownPhoto(bike).getWidth();

        File picture = new File(app.getFilesDir(), "ride.png");
        writePng(picture, 700, 350);
        // Registers a gallery app and a media store that gives this file's path for any image uri.
        installGallery(picture);
        Intent gallery = choosePhotoSource(bike, 1);
        assertEquals(Intent.ACTION_CHOOSER, gallery.getAction());
        // The picked uri's path leads to the 700 × 350 picture, which replaces the 280 × 140 one;
        // the differing widths show the swap.
        shadowOf(bike).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        int galleryWidth = shownPhoto(bike).getWidth();
        assertNotEquals(cameraWidth, galleryWidth);

        Activity sensors = saveBike(bike);
        assertTrue(sensors instanceof SensorSettingActivity);
        Bike saved = new CycleSettingDataHolder(app).getPreferredBike();
        assertEquals("Tourer", saved.getBikeName());
        assertEquals(2096, saved.getWheelSize(), 0);
        assertEquals(saved.getId(), sensors.getIntent().getLongExtra("BikeId", -1));
        // The stored photo is the gallery one, saved under the new bike's id.
        assertEquals(galleryWidth, CycleBitmapHandler.load(app, saved.getId()).getWidth());
        sensors.onBackPressed();  // leaves the screen, which stops its status poller
    }

    /** Native graphics: drawing a recycled bitmap throws there, as on a device. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bikePhotoThatCannotBeReadLeavesThePlaceholderShown() throws IOException {
        Activity bike = wizardToBikeScreen();
        File cameraFile = CycleBitmapHandler.getCameraImageTempFile();
        Intent camera = choosePhotoSource(bike, 0);
        writePng(cameraFile, 280, 140);
        shadowOf(bike).receiveResult(camera, Activity.RESULT_OK, new Intent());
        // Kept to see what becomes of it when the next photo cannot be read.
        Bitmap first = shownPhoto(bike);

        assertTrue(cameraFile.delete());  // the camera app reports OK but wrote no picture
        shadowOf(bike).receiveResult(choosePhotoSource(bike, 0), Activity.RESULT_OK, new Intent());
        // The failed read recycled the old bitmap; drawing the view must not touch it then, since
        // native graphics throw on a recycled bitmap.
        assertTrue(first.isRecycled());
        drawPhoto(bike);

        installGallery(cameraFile);
        // A photo app's provider whose rows have a name but no path; a pick from it cannot be read
        // either.
        Robolectric.buildContentProvider(NoPathStandIn.class).create("com.example.photos");
        shadowOf(bike).receiveResult(choosePhotoSource(bike, 1), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.example.photos/7")));
        // Drawn again after the second failed pick, the view must hold a bitmap that is not
        // recycled.
        drawPhoto(bike);
        assertFalse(shownPhoto(bike).isRecycled());
    }

    /**
     * Draws the photo view into a 200 × 200 off-screen bitmap; under native graphics this throws
     * if the view still holds a recycled bitmap.
     */
    static void drawPhoto(Activity bike) {
        ImageView photo = bike.findViewById(R.id.imageView_camera);
        photo.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
    }

    /** A photo app's provider that gives a picture's name but no file path. */
    public static class NoPathStandIn extends ReadOnlyProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query, whatever its uri or projection, gets one row with only a DISPLAY_NAME
            // column and no DATA column.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DISPLAY_NAME});
            cursor.addRow(new Object[] {"ride.png"});
            return cursor;
        }
    }

    @Test
    public void bikeScreenRefusesOutOfRangeFieldsWithTheirMessages() {
        Activity bike = wizardToBikeScreen();
        // Each row holds a field, a refused value, an accepted value and the message for the
        // refused one.
        Object[][] cases = {
            {R.id.editText_wheel_size, "0", "2155", "Please enter a wheel size from 1 to 3999 mm."},
            {R.id.editText_HR_target_zone1, "150", "90", "The heart rate zone low limit must be below the high limit."},
            {R.id.editText_RPM_limit, "5", "100", "Please enter a cadence limit from 10 to 199 rpm."},
        };
        for (Object[] c : cases) {
            int field = (Integer) c[0];
            type(bike, field, (String) c[1]);
            click(bike, R.id.imageView_right);
            assertTrue((String) c[3], dialogShowing((String) c[3]));
            // A refused entry is cleared from its field once the message shows.
            assertEquals("", text(bike, field));
            pressOk();
            // The accepted value is typed back so the next case fails only on its own field; for
            // the heart rate row, 150 as the low limit fails against the screen's high limit while
            // 90 passes.
            type(bike, field, (String) c[2]);
        }
        // No case got through, so no bike was stored and no screen started.
        assertTrue(new BikeDao(app).getAll().isEmpty());
        assertTrue(startedScreens().isEmpty());
    }

    @Test
    public void bikeEditedWhileTheMeterIsConnectedShowsItsDataAndSendsTheSettings() {
        new UserProfileSettingDataHolder(app).setSaved(true);
        Bike commuter = new Bike();
        commuter.setBikeName("Commuter");
        commuter.setWheelSize(2155);
        commuter.setWarrantyKm(500);
        commuter.setHrTargetZoneMin(90);
        commuter.setHrTargetZoneMax(120);
        commuter.setCalorieGoal(500);
        commuter.setRpmLimit(100);
        new CycleSettingDataHolder(app).setPreferredBike(commuter);
        // The meter is connected and synced before any screen opens, so the edit screen starts
        // with its data at hand.
        host.wellfitService.connectToBleCycleComputer(host.devices.meter.getName(), host.devices.meter.getAddress());
        waitFor("meter connected", host.wellfitService::isCycleComputerConnected);
        host.devices.meter.requestSync();
        waitFor("meter data", () -> "METER-0001".equals(host.wellfitService.getYepMeterTypeString()));

        Activity home = launchAndFollow();
        assertTrue(shadowOf(home).clickMenuItem(2));
        Activity myBikes = startNext();
        ((ViewGroup) myBikes.findViewById(R.id.RecyclerListView)).getChildAt(0).performClick();
        chooseItem(1);  // Edit
        Activity edit = startNext();
        assertEquals("Commuter", text(edit, R.id.editText_bike_name));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.ebikeInfoLL).getVisibility());
        // With meter data the e-bike info shows and the wheel size row is hidden; 2096 is the
        // circumference from the meter, not the bike's 2155.
        assertEquals(View.GONE, edit.findViewById(R.id.wheel_size_ll).getVisibility());
        assertEquals("2096", text(edit, R.id.tireCircumferenceValue));
        assertEquals("DU-01", text(edit, R.id.duTypeValue));
        assertEquals("METER-0001", text(edit, R.id.meterTypeValue));

        // The edit screen opens synchronizing with the meter; a save pressed then shows no
        // "Saving…" dialog, and the sync dialog closes after the next sync.
        assertTrue(dialogShowing(SYNCHRONIZING));
        click(edit, R.id.imageView_right);
        assertFalse(dialogShowing("Saving…"));
        host.devices.meter.requestSync();
        waitFor("synchronized", () -> !dialogShowing(SYNCHRONIZING));

        type(edit, R.id.editText_HR_target_zone1, "100");
        type(edit, R.id.editText_HR_target_zone2, "150");
        type(edit, R.id.editText_RPM_limit, "90");
        type(edit, R.id.editText_maxmum_pedal_power, "250");
        // Frames written before the save are skipped, so only a settings frame it caused is read.
        int before = host.devices.meter.written().size();
        Activity sensors = saveBike(edit);
        assertEquals(commuter.getId(), sensors.getIntent().getLongExtra("BikeId", -1));
        waitFor("0x50 sent", () -> lastSettingsFrame(before) != null);
        byte[] frame = lastSettingsFrame(before);
        // Pedal power is little-endian in bytes 7 and 8: 250 is 0xFA in byte 7 and 0x00 in byte 8.
        // Byte 9 holds the heart rate high limit, byte 10 the low limit and byte 11 the cadence
        // limit.
        assertEquals(250, (frame[7] & 0xFF) | (frame[8] & 0xFF) << 8);
        assertEquals(150, frame[9] & 0xFF);
        assertEquals(100, frame[10] & 0xFF);
        assertEquals(90, frame[11] & 0xFF);
        assertEquals(150, new BikeDao(app).get(commuter.getId()).getHrTargetZoneMax());
        sensors.onBackPressed();  // leaves the screen, which stops its status poller
    }

    @Test
    public void pickedHeartRateAndPowerSensorsAreConnectedAndSavedWithTheBike() {
        // Battery levels set on the fake sensors are later read back through the service.
        host.devices.heartRate.setBatteryPercent(64);
        host.devices.power.setBatteryPercent(47);
        Activity sensors = wizardToSensorScreen();

        // The scan list must show exactly this one sensor; picking it connects it and its row then
        // shows its name.
        assertEquals(List.of(Devices.HEART_RATE_NAME), pick(sensors, R.id.LinearLayout_ble_hr, Devices.HEART_RATE_NAME));
        waitFor("HR shown connected", () -> Devices.HEART_RATE_NAME.equals(text(sensors, R.id.textView_ble_hr)));
        waitFor("HR battery read", () -> host.wellfitService.getBleHRBatteryLevel() == 64);
        assertEquals(List.of(Devices.POWER_NAME), pick(sensors, R.id.LinearLayout_ble_power, Devices.POWER_NAME));
        waitFor("power shown connected", () -> Devices.POWER_NAME.equals(text(sensors, R.id.textView_ble_power)));
        waitFor("power battery read", () -> host.wellfitService.getBlePOWERBatteryLevel() == 47);

        // Saving stores both addresses with the preferred bike, finishes the screen and starts
        // home.
        click(sensors, R.id.imageView_right);
        Bike bike = new CycleSettingDataHolder(app).getPreferredBike();
        assertEquals(Devices.HEART_RATE_ADDRESS, bike.getHrBleAddress());
        assertEquals(Devices.POWER_ADDRESS, bike.getPowerBleAddress());
        assertTrue(sensors.isFinishing());
        assertEquals(List.of(HomeActivity.class.getName()), startedScreens());
    }

    @Test
    public void pickedMeterIsConnectedAndTheScreenFollowsItsSyncAntSearchAndSwitchOff() {
        FakeMeter meter = host.devices.meter;
        Activity sensors = wizardToSensorScreen();

        assertEquals(List.of(meter.getName()), pick(sensors, R.id.LinearLayout_ble_ymt_ebike, meter.getName()));
        waitFor("meter shown connected", () -> meter.getName().equals(text(sensors, R.id.textView_ble_ymt_ebike)));
        // While the meter is connected the CSC and power rows are hidden; the CSC row comes back
        // when the meter goes off.
        assertEquals(View.GONE, sensors.findViewById(R.id.LinearLayout_ble_csc).getVisibility());
        assertEquals(View.GONE, sensors.findViewById(R.id.LinearLayout_ble_power).getVisibility());
        assertTrue(dialogShowing(SYNCHRONIZING));
        // On connecting, the app asks the meter for pause mode (A0 20) while the synchronizing
        // dialog shows.
        waitFor("pause mode asked", () -> sent(meter, 0xA0, 0x20));
        idle(15000);  // no meter data follows the connection: the dialog closes by itself
        assertFalse(dialogShowing(SYNCHRONIZING));

        // Counted before the sync, so the check below proves one more synchronizing dialog was
        // shown for it and closed after the A0 40 request.
        int shown = timesShown(SYNCHRONIZING);
        meter.requestSync();
        waitFor("meter data received", () -> sent(meter, 0xA0, 0x40) && !dialogShowing(SYNCHRONIZING));
        assertEquals(shown + 1, timesShown(SYNCHRONIZING));

        // The ANT+ speed search runs through the meter, so switching the meter off ends it and
        // closes its dialog.
        click(sensors, R.id.LinearLayout_ant_speed);
        assertTrue(dialogShowing(ANT_SEARCH));
        meter.turnOff();
        waitFor("meter shown off", () -> "Not connected".equals(text(sensors, R.id.textView_ble_ymt_ebike)));
        assertFalse(dialogShowing(ANT_SEARCH));
        assertEquals(View.VISIBLE, sensors.findViewById(R.id.LinearLayout_ble_csc).getVisibility());
        sensors.onBackPressed();  // leaves the screen, which stops its status poller
    }

    @Test
    public void gpsSpeedSwitchGoesOffWithACscSensorAlsoWhenItConnectsInTheBackground() {
        Activity bike = wizardToBikeScreen();
        type(bike, R.id.editText_bike_name, "Tourer");
        click(bike, R.id.imageView_right);
        // The save finishes later, so the started intent is polled for with peek, which leaves it
        // queued.
        waitFor("bike saved", () -> shadowOf(app).peekNextStartedActivity() != null);
        // Built through a controller so the sensor screen can be paused and resumed.
        ActivityController<SensorSettingActivity> controller =
                Robolectric.buildActivity(SensorSettingActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        idle(100);
        Activity sensors = controller.get();
        SwitchCompat gps = sensors.findViewById(R.id.switchCompat_gps_spd);
        // GPS speed is switched on whatever its default, so the later "Off" comes from the CSC
        // sensor.
        if (!gps.isChecked()) {
            gps.performClick();
        }
        assertEquals("On", gps.getText().toString());

        controller.pause();  // its status poller goes on alone
        // A CSC sensor connecting while the screen is paused must still turn the switch off and
        // relabel it.
        host.wellfitService.connectToBleCSC(Devices.CSC_NAME, Devices.CSC_ADDRESS);
        waitFor("GPS speed shown off", () -> !gps.isChecked() && "Off".equals(gps.getText().toString()));
        controller.resume();

        gps.performClick();  // refused while the CSC sensor gives the speed
        assertFalse(gps.isChecked());
        assertEquals("Off", gps.getText().toString());
        click(sensors, R.id.imageView_right);
        // The refused state is what gets saved.
        assertFalse(new UserProfileSettingDataHolder(app).getGPSSpeedEnable());
    }

    @Test
    public void sensorListStopsScanningWhenLeftEarlyOrDestroyed() {
        Activity sensors = wizardToSensorScreen();
        click(sensors, R.id.LinearLayout_ble_hr);
        Activity list = start(shadowOf(app).getNextStartedActivity());
        list.onBackPressed();  // before its scan starts, 500 ms in
        idle(1000);
        // Left before the 500 ms mark, the list never registers a scan.
        assertTrue(scans().isEmpty());

        click(sensors, R.id.LinearLayout_ble_hr);
        ActivityController<SensorListActivity> controller =
                Robolectric.buildActivity(SensorListActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // By 1.5 s the scan has started.
        idle(1500);
        assertFalse(scans().isEmpty());
        controller.pause().stop().destroy();  // e.g. turned: destroyed without leaving
        // Destroyed, the list must drop its scan callbacks, and its "still alive" log count must
        // not grow over the next 3 s.
        long polls = polls();
        idle(3000);
        assertTrue(scans().isEmpty());
        assertEquals(polls, polls());
        sensors.onBackPressed();  // leaves the screen, which stops its status poller
    }

    /**
     * LE scan callbacks registered with the shadow Bluetooth adapter right now; empty means no
     * scan runs.
     */
    static Set<BluetoothAdapter.LeScanCallback> scans() {
        return shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks();
    }

    /**
     * Counts SensorListActivity log lines ending "still alive"; a count that stops growing shows
     * its poller has stopped.
     */
    static long polls() {
        return ShadowLog.getLogsForTag("Welberel/SensorListActivity").stream()
                .filter(log -> log.msg.endsWith("still alive")).count();
    }

    @Test
    public void sensorListTakesASensorReportedOnAScanThread() throws InterruptedException {
        Activity sensors = wizardToSensorScreen();
        click(sensors, R.id.LinearLayout_ble_hr);
        Activity list = start(shadowOf(app).getNextStartedActivity());
        // After 2.5 s the one fake heart rate sensor is listed.
        idle(2500);
        ListView rows = list.findViewById(R.id.listView);
        assertEquals(1, rows.getCount());

        FakeHeartRate second = new FakeHeartRate("02:00:00:00:00:12", "Second HR");
        // The second sensor advertises from a thread other than the main one.
        Thread scanThread = new Thread(() -> second.advertise(BluetoothAdapter.getDefaultAdapter(), Devices.RSSI));
        scanThread.start();
        scanThread.join();
        // Right after that thread ends the list and its adapter must report the same count; the
        // second row reaches both only once the main looper runs.
        assertEquals("the list and its adapter agree", rows.getCount(), rows.getAdapter().getCount());
        idle(100);
        assertEquals(2, rows.getCount());
        assertEquals(2, rows.getAdapter().getCount());
        list.onBackPressed();
        sensors.onBackPressed();  // leaves the screen, which stops its status poller
    }

    @Test
    public void sensorScreenFromTheRoutePlannerSavesGpsSpeedAndGoesBackThere() {
        UserProfileSettingDataHolder profile = new UserProfileSettingDataHolder(app);
        profile.setSaved(true);
        Bike bike = new Bike();
        bike.setBikeName("Commuter");
        new CycleSettingDataHolder(app).setPreferredBike(bike);
        Activity home = launchAndFollow();
        click(home, R.id.button_map_go);
        ActivityController<YMCPowerCircleActivity> planner =
                Robolectric.buildActivity(YMCPowerCircleActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        idle(100);
        // The planner's right-hand button opens the sensor screen; the planner is paused while it
        // is up.
        click(planner.get(), R.id.imageView_right);
        planner.pause();
        Activity sensors = startNext();

        toggle(sensors, R.id.switchCompat_gps_spd);
        click(sensors, R.id.imageView_right);
        assertTrue(profile.getGPSSpeedEnable());
        assertTrue(sensors.isFinishing());
        // Saving finishes the sensor screen without starting another, so the unfinished planner is
        // shown again.
        assertTrue(startedScreens().isEmpty());
        planner.resume();
        assertFalse(planner.get().isFinishing());
    }

    /**
     * Compared with whole dialog texts, so each must match the app's string exactly, ellipsis
     * included.
     */
    static final String SYNCHRONIZING = "Synchronizing with the meter…";
    static final String ANT_SEARCH = "Searching for ANT+ sensors through the meter…";

    /** First run: the profile screen filled in and saved; returns the bike screen it opens. */
    Activity wizardToBikeScreen() {
        // Only height and weight are typed; the other profile fields keep their defaults.
        Activity profile = launchAndFollow();
        type(profile, R.id.editext_height, "180");
        type(profile, R.id.editext_weight, "75");
        click(profile, R.id.imageView_right);
        Activity bike = startNext();
        assertTrue(bike instanceof CycleSettingActivity);
        return bike;
    }

    Activity wizardToSensorScreen() {
        Activity bike = wizardToBikeScreen();
        // Only the bike name is set before saving.
        type(bike, R.id.editText_bike_name, "Tourer");
        Activity sensors = saveBike(bike);
        assertTrue(sensors instanceof SensorSettingActivity);
        return sensors;
    }

    /** Taps a sensor row, lets the scan list run, picks the named device there and hands the result back. */
    List<String> pick(Activity sensors, int row, String name) {
        click(sensors, row);
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(SensorListActivity.class.getName(), request.getComponent().getClassName());
        Activity list = start(request);
        // Each shown row's name is read from its adapter view's textView1.
        idle(2500);  // the scan starts after 500 ms; the devices advertise every second
        ListView rows = list.findViewById(R.id.listView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            View shown = rows.getAdapter().getView(i, null, rows);
            names.add(((TextView) shown.findViewById(R.id.textView1)).getText().toString());
        }
        // If the named device is absent nothing is picked, and the list of names is returned for
        // the caller's assertion to show.
        if (names.contains(name)) {
            rows.performItemClick(null, names.indexOf(name), 0);
            // The list screen's result code and intent go back to the sensor screen as the answer
            // to its request.
            shadowOf(sensors).receiveResult(request, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        }
        return names;
    }

    /** Whether the app wrote a frame starting with these two bytes to the meter. */
    static boolean sent(FakeMeter meter, int first, int second) {
        for (byte[] frame : meter.written()) {
            // Masking turns each signed byte into 0–255, so 0xA0 can match.
            if ((frame[0] & 0xFF) == first && (frame[1] & 0xFF) == second) {
                return true;
            }
        }
        return false;
    }

    /** Saves the bike screen; returns the screen it opens when its save task is done. */
    Activity saveBike(Activity bike) {
        click(bike, R.id.imageView_right);
        // peek leaves the intent queued for startNext.
        waitFor("bike saved", () -> shadowOf(app).peekNextStartedActivity() != null);
        return startNext();
    }

    /** The last 0x50 frame the meter got after the first {@code skip} frames, or null. */
    byte[] lastSettingsFrame(int skip) {
        List<byte[]> frames = host.devices.meter.written();
        byte[] last = null;
        for (int i = skip; i < frames.size(); i++) {
            // 0x50 fits in a signed byte, so no mask is needed; later matches overwrite earlier
            // ones so the last is kept.
            if (frames.get(i)[0] == 0x50) {
                last = frames.get(i);
            }
        }
        return last;
    }

    /** Class names of the screens the app asked to start since the last look. */
    List<String> startedScreens() {
        List<String> names = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            // Drains the queue; an intent with no component, such as a chooser, is listed by its
            // action.
            names.add(intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName());
        }
        return names;
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        // performClick returns true only when a click listener ran, so a view without one fails
        // here.
        assertTrue(activity.findViewById(id).performClick());
    }

    static void toggle(Activity activity, int id) {
        CompoundButton button = activity.findViewById(id);
        boolean before = button.isChecked();
        button.performClick();
        // Fails if the click left the checked state unchanged.
        assertNotEquals(before, button.isChecked());
    }

    /** Whether a dialog showing now has this text. */
    static boolean dialogShowing(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only dialogs still showing count here, unlike timesShown, which counts every
            // recorded one with the text.
            if (dialog.isShowing() && texts(dialog).contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** How many times a dialog with this text has been shown. */
    static int timesShown(String text) {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Counts recorded dialogs holding the text, showing or not.
            if (texts(dialog).contains(text)) {
                count++;
            }
        }
        return count;
    }

    static List<String> texts(Dialog dialog) {
        List<String> texts = new ArrayList<>();
        collectTexts(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // Buttons and edit texts also extend TextView, so their visible texts are collected too;
        // children are searched depth first.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Presses OK on the newest dialog, which must be an androidx AlertDialog.
     */
    static void pressOk() {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Taps an item of the list dialog on top. */
    static void chooseItem(int position) {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView()
                .performItemClick(null, position, position);
    }

    /** Taps the photo and a source (0 camera, 1 gallery); returns the page the app opens for it. */
    Intent choosePhotoSource(Activity bike, int source) {
        // Tapping the photo opens a list dialog whose item picks the source.
        click(bike, R.id.imageView_camera);
        chooseItem(source);
        return shadowOf(app).getNextStartedActivity();
    }

    static Bitmap shownPhoto(Activity bike) {
        // The bitmap inside the photo view's drawable.
        return ((BitmapDrawable) ((ImageView) bike.findViewById(R.id.imageView_camera)).getDrawable()).getBitmap();
    }

    static void writePng(File file, int width, int height) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            // A blank ARGB_8888 bitmap saved as PNG, just enough for the app to decode at the
            // given size.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The size the content uri's provider reports for it. */
    long size(Uri uri) {
        try (Cursor cursor = app.getContentResolver().query(uri, null, null, null, null)) {
            // Fails if the provider returns no row; getColumnIndexOrThrow throws if there is no
            // "_size" column.
            assertTrue(cursor.moveToFirst());
            return cursor.getLong(cursor.getColumnIndexOrThrow("_size"));
        }
    }

    /** The phone's gallery: an app answering ACTION_PICK, and the media store giving the picked file's path. */
    void installGallery(File picture) {
        // This entry makes the package manager find an app for ACTION_PICK on external images.
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "com.example.gallery.PickActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), gallery);
        // Set before the provider is created, so every query returns this path.
        MediaStandIn.path = picture.getPath();
        Robolectric.buildContentProvider(MediaStandIn.class).create(MediaStore.AUTHORITY);
    }

    /** Stand-in for the phone's media store: every image row lies at {@link #path}. */
    public static class MediaStandIn extends ReadOnlyProvider {
        /**
         * Static because Robolectric creates the provider instance; the test writes it and each
         * query reads it.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One row holding only the DATA column, whatever uri or projection is asked for.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every uri reports image/png.
            return "image/png";
        }
    }
}
