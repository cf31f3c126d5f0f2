/*
 * Drives the route planner screen under Robolectric, against the stub host and its fake meter.
 * Each test stores a preferred bike whose cycle computer address is the fake meter's. It then
 * opens the planner from the intent home's map button fires and reads the GoogleMap through the
 * map fragment. The range rings come only from meter data, so tests connect the meter, let it sync
 * and poll for the polygons. Waypoints are added through the place search and read back through
 * the waypoint list dialog, which the helper closes again so the next step starts with no dialog
 * open.
 */
package com.welberel.wellfit_ya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.maps.android.SphericalUtil;
import com.welberel.wellfit_ya.dao.BikeDao;
import com.welberel.wellfit_ya.dataholder.CycleSettingDataHolder;
import com.welberel.wellfit_ya.dataholder.MarkerOptionsParcel;
import com.welberel.wellfit_ya.dataholder.UserProfileSettingDataHolder;
import com.welberel.wellfit_ya.entity.Bike;
import com.welberel.wellfit_ya.stubs.Devices;
import com.welberel.wellfit_ya.stubs.Host;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Route planner: range rings, waypoints, Go. */
public class RoutePlannerTest extends AppTestBase {
    /**
     * Centre that ring and hole distances are measured from, built from the Host stub's
     * coordinates.
     */
    private static final LatLng HERE = new LatLng(Host.LATITUDE, Host.LONGITUDE);

    @Test
    public void mapButtonDrawsRangeRingsAndGoTakesTheWaypointsToTheRide() {
        preferredBike();
        // Half battery halves the usable capacity: 13.2 Ah × 0.5 = 6.6 Ah. So 6.6 × 4500 m per Ah
        // gives the innermost 29700 m and 6.6 × 15000 gives the outermost 99000 m.
        host.devices.meter.setBatteryPercent(50);
        connectMeter();
        YMCPowerCircleActivity planner = openPlannerFromHome().get();
        GoogleMap map = map(planner);

        // Home's map button asked the meter for its drive unit data: 13.2 Ah and, for ECO+, ECO, STD,
        // HIGH and EXPW, 15000, 10000, 7500, 6000 and 4500 m per Ah; at 50 % the ranges below. The
        // rings are drawn outermost mode first (EXPW, a disc), each cut at the previous one.
        double[] radii = {29700, 39600, 49500, 66000, 99000};
        // The polygons appear only after the meter has answered, so the count is polled rather
        // than checked once.
        waitFor("the five range rings", 50, () -> map.getPolygons().size() == 5);
        for (int i = 0; i < radii.length; i++) {
            Polygon ring = map.getPolygons().get(i);
            // Point 90 of each outline is sampled; its distance from HERE must match the ring's
            // radius within 1 m.
            assertEquals(radii[i], SphericalUtil.computeDistanceBetween(HERE, ring.getPoints().get(90)), 1);
            // Ring 0, the EXPW disc, has no hole; each later ring has exactly one, cut at the
            // previous radius, e.g. the 66000 m ring's hole lies at 49500 m.
            assertEquals(i == 0 ? 0 : 1, ring.getHoles().size());
            if (i > 0) {
                assertEquals(radii[i - 1], SphericalUtil.computeDistanceBetween(HERE, ring.getHoles().get(0).get(90)), 1);
            }
        }
        assertEquals(View.VISIBLE, planner.findViewById(R.id.legends).getVisibility());

        // A place name and a plain "lat,lng" text both become waypoints, in this order, as the Go
        // intent below shows.
        search(planner, "Taichung");
        search(planner, "24.5,121.0");
        // Night mode sets a map style and swaps the day legend dots for the night ones; the Go
        // intent later carries the night flag.
        planner.findViewById(R.id.day_night_mode_switch).performClick();
        assertTrue(map.getMapStyle() != null);
        assertEquals(View.GONE, planner.findViewById(R.id.legends_dots_day).getVisibility());
        assertEquals(View.VISIBLE, planner.findViewById(R.id.legends_dots_night).getVisibility());

        // Frames written so far are counted, so the A0 11 check below looks only at what Go
        // caused.
        int sent = host.devices.meter.written().size();
        planner.findViewById(R.id.power_circle_go_btn).performClick();
        // Passing the intent through a parcel makes the waypoints go through MarkerOptionsParcel's
        // own parcel code, as on a real start.
        Intent ride = parcelled(shadowOf(app).getNextStartedActivity());
        assertEquals(RidingViewActivity.class.getName(), ride.getComponent().getClassName());
        MarkerOptionsParcel waypoints = ride.getParcelableExtra(YMCPowerCircleActivity.WAYPOINTS);
        assertEquals("Taichung", waypoints.markerOptions[0].getTitle());
        // The searched name becomes the marker title and its resolved position the marker
        // position.
        assertEquals(new LatLng(24.1477, 120.6736), waypoints.markerOptions[0].getPosition());
        assertEquals(new LatLng(24.5, 121.0), waypoints.markerOptions[1].getPosition());
        // Only two waypoints were added, so the array's third slot stays null.
        assertNull(waypoints.markerOptions[2]);
        assertTrue(ride.getBooleanExtra(YMCPowerCircleActivity.WAYPOINTS_BOOLEAN, false));
        assertTrue(ride.getBooleanExtra(YMCPowerCircleActivity.IS_NIGHT_MODE, false));
        // the meter is switched to riding mode with compass (A0 11)
        waitFor("A0 11 sent", 50, () -> commands(sent).contains("A011"));
    }

    @Test
    public void meterSyncKeepsEachWaypointOnceAndDeletesRemoveTheChosenOnes() {
        preferredBike();
        YMCPowerCircleActivity planner = openPlannerFromHome().get();
        GoogleMap map = map(planner);
        // Four searches give four waypoints, numbered in search order.
        for (String place : new String[] {"Taipei", "Taichung", "Kaohsiung", "Tokyo"}) {
            search(planner, place);
        }
        // each rebuilds the map: the meter connects, then asks for a sync (A0 71), the app requests the
        // data (A0 40) and the meter sends it (0x20), after which the rings can be drawn
        connectMeter();
        host.devices.meter.requestSync();
        waitFor("the five range rings", 50, () -> map.getPolygons().size() == 5);
        assertEquals(List.of("[01] Taipei", "[02] Taichung", "[03] Kaohsiung", "[04] Tokyo"), waypointList(planner));

        // several from the list: tick, Delete, confirm
        ListView list = openWaypointList(planner).getListView();
        // Items 0 and 2 (Taipei and Kaohsiung) are ticked; the negative button deletes them and
        // confirm() accepts the question that follows, leaving Taichung and Tokyo renumbered 01
        // and 02.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 2, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        confirm();
        assertEquals(List.of("[01] Taichung", "[02] Tokyo"), waypointList(planner));

        // one by dragging its marker, then confirming
        Marker tokyo = map.getMarkers().get(1);
        // After that delete, marker 1 is Tokyo; a drag start and end on it asks whether to remove
        // it, and confirm() agrees.
        map.getOnMarkerDragListener().onMarkerDragStart(tokyo);
        map.getOnMarkerDragListener().onMarkerDragEnd(tokyo);
        confirm();
        assertEquals(List.of("[01] Taichung"), waypointList(planner));
        assertEquals(1, map.getMarkers().size());
        // Removing waypoints leaves the five range rings as they were.
        assertEquals(5, map.getPolygons().size());
    }

    @Test
    public void theThirtyFirstWaypointIsRefusedWithANotice() {
        preferredBike();
        YMCPowerCircleActivity planner = openPlannerFromHome().get();
        // The same place is searched 31 times; duplicates count toward the limit, so 30 markers
        // remain and the last search only raises the toast.
        for (int i = 0; i < 31; i++) {
            search(planner, "Taipei");
        }
        assertEquals(30, map(planner).getMarkers().size());
        assertEquals(planner.getString(R.string.waypoints_limit), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ringsFollowTheMeterConnectedInTheBleSettingsAndAreDrawnOnceOnReturn() {
        Bike bike = preferredBike();
        ActivityController<YMCPowerCircleActivity> controller = openPlannerFromHome();
        YMCPowerCircleActivity planner = controller.get();
        GoogleMap map = map(planner);
        // With no connected meter the planner draws no rings and hides the legend.
        assertEquals(0, map.getPolygons().size());
        assertEquals(View.GONE, planner.findViewById(R.id.legends).getVisibility());

        // The right-hand image button opens the sensor settings, passing the preferred bike's id
        // as "BikeId".
        planner.findViewById(R.id.imageView_right).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(SensorSettingActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(bike.getId(), settings.getExtras().get("BikeId"));
        // The planner is stopped while the settings screen is up, and the meter connects and syncs
        // during that time.
        controller.pause().stop();
        Activity sensorSettings = start(settings);
        connectMeter();
        host.devices.meter.requestSync();
        waitFor("the five range rings", 50, () -> map.getPolygons().size() == 5);
        sensorSettings.finish();
        // Coming back must not add a second set: five polygons, not ten, and the legend now shows.
        controller.restart().resume();
        idle(100);

        assertEquals(5, map.getPolygons().size());
        assertEquals(View.VISIBLE, planner.findViewById(R.id.legends).getVisibility());
    }

    @Test
    public void aPlannerRecreatedOnRotationLeavesNoReceiverBehind() {
        preferredBike();
        ActivityController<YMCPowerCircleActivity> controller = openPlannerFromHome();
        // Receiver of the first instance; after recreate, none of the registered receivers may be
        // this object.
        BroadcastReceiver old = controller.get().mReceiver;
        controller.recreate();
        idle(100);

        for (ShadowApplication.Wrapper registered : shadowOf(app).getRegisteredReceivers()) {
            assertNotSame(old, registered.getBroadcastReceiver());
        }
    }

    @Test
    public void withoutABikeGoAndBleSettingsOpenTheBikeSettings() {
        // No preferred bike is stored in this test, so the planner starts without one.
        ActivityController<YMCPowerCircleActivity> controller =
                Robolectric.buildActivity(YMCPowerCircleActivity.class).setup();
        idle(100);
        // Both Go and the BLE settings button send the user to the bike settings screen.
        for (int id : new int[] {R.id.power_circle_go_btn, R.id.imageView_right}) {
            controller.get().findViewById(id).performClick();
            assertEquals(CycleSettingActivity.class.getName(),
                    shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
        // back from the bike settings the planner redraws: no meter, so no rings and no legend
        controller.pause().stop().restart().resume();
        idle(100);
        assertEquals(0, map(controller.get()).getPolygons().size());
        assertEquals(View.GONE, controller.get().findViewById(R.id.legends).getVisibility());
    }

    /**
     * Marks the profile saved and stores a bike tied to the fake meter's address as the preferred
     * one, so launching leads to home and the planner has a meter address.
     */
    private Bike preferredBike() {
        new UserProfileSettingDataHolder(app).setSaved(true);
        Bike bike = new Bike();
        bike.setBikeName("E-Bike");
        bike.setCycleComputerBleAddress(Devices.METER_ADDRESS);
        // insert returns the stored bike, which carries the id the settings intent is checked
        // against.
        bike = new BikeDao(app).insert(bike);
        new CycleSettingDataHolder(app).setPreferredBike(bike);
        return bike;
    }

    /** What the sensor settings do when the user picks the meter. */
    private void connectMeter() {
        host.wellfitService.connectToBleCycleComputer(Devices.METER_NAME, Devices.METER_ADDRESS);
        waitFor("meter connected", 50, () -> host.wellfitService.isCycleComputerConnected());
    }

    private ActivityController<YMCPowerCircleActivity> openPlannerFromHome() {
        // Home only fires an intent, so the planner is built from that same intent and set up
        // through a controller.
        launchAndFollow().findViewById(R.id.button_map_go).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<YMCPowerCircleActivity> controller =
                Robolectric.buildActivity(YMCPowerCircleActivity.class, intent).setup();
        idle(100);
        return controller;
    }

    private static GoogleMap map(Activity planner) {
        // getMapAsync hands the map to a callback; a one-element array lets the lambda store it,
        // and idle(0) runs the pending callback before it is read.
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) planner.getFragmentManager().findFragmentById(R.id.power_circle_map))
                .getMapAsync(m -> map[0] = m);
        idle(0);
        return map[0];
    }

    /** Types into the place search and presses its search button. */
    private static void search(YMCPowerCircleActivity planner, String text) {
        // The place search is a fragment, so its input and search button are reached through the
        // fragment's view.
        View search = planner.getSupportFragmentManager().findFragmentById(R.id.autocomplete_fragment).getView();
        ((EditText) search.findViewById(R.id.places_autocomplete_search_input)).setText(text);
        search.findViewById(R.id.places_autocomplete_search_button).performClick();
        idle(100);
    }

    private static AlertDialog openWaypointList(Activity planner) {
        planner.findViewById(R.id.show_waypoint_list_btn).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The entries of the waypoint list dialog, which is then closed with OK. */
    private static List<String> waypointList(Activity planner) {
        AlertDialog dialog = openWaypointList(planner);
        ListView list = dialog.getListView();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add(list.getAdapter().getItem(i).toString());
        }
        // Closed with OK so no dialog stays open for the next step.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        return items;
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
    }

    /** The intent as the started activity gets it, through a parcel. */
    private static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(parcel);
            // The class loader lets getParcelableExtra rebuild the MarkerOptionsParcel from the
            // copy.
            copy.setExtrasClassLoader(MarkerOptionsParcel.class.getClassLoader());
            return copy;
        } finally {
            // The parcel is recycled even if writing or reading throws.
            parcel.recycle();
        }
    }

    /** The meter commands written since the given count, as "40" or "A011" (first byte, and second for A0). */
    private List<String> commands(int from) {
        List<byte[]> frames = host.devices.meter.written();
        List<String> commands = new ArrayList<>();
        // Only frames from index from onward are read; e.g. with 12 frames before Go, commands(12)
        // starts at the 13th.
        for (byte[] f : frames.subList(from, frames.size())) {
            // Masking with 0xFF turns the signed byte into 0–255 so 0xA0 (byte value -96) matches;
            // {A0, 11, …} gives "A011" and {40, …} gives "40".
            commands.add((f[0] & 0xFF) == 0xA0 ? String.format(Locale.ROOT, "A0%02X", f[1] & 0xFF)
                    : String.format(Locale.ROOT, "%02X", f[0] & 0xFF));
        }
        return commands;
    }
}
