package com.welberel.wellfit_ya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.welberel.wellfit_ya.dao.BikeDao;
import com.welberel.wellfit_ya.dao.HistoryDataDao;
import com.welberel.wellfit_ya.dao.HistoryLapDao;
import com.welberel.wellfit_ya.dao.HistorySubDataDao;
import com.welberel.wellfit_ya.dataholder.CycleSettingDataHolder;
import com.welberel.wellfit_ya.dataholder.UserProfileSettingDataHolder;
import com.welberel.wellfit_ya.entity.Bike;
import com.welberel.wellfit_ya.entity.HistoryData;
import com.welberel.wellfit_ya.entity.HistoryLap;
import com.welberel.wellfit_ya.entity.HistorySubData;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J20 history list, J21 ride detail, J22 laps. */
public class HistoryTest extends AppTestBase {

    @Test
    public void listShowsRidesNewestFirstAndDeletesOneThenTwo() {
        HistoryDataDao dao = new HistoryDataDao(app);
        ride(dao, 1000, 100);
        ride(dao, 3000, 300);
        ride(dao, 2000, 200);

        Activity list = openHistory();
        assertEquals(List.of("30km", "20km", "10km"), distances(list));

        row(list, 1).performClick();
        chooseAction(1);
        confirm();
        assertEquals(List.of("30km", "10km"), distances(list));
        assertEquals(2, dao.getAll().size());

        row(list, 0).performLongClick();
        row(list, 1).performClick();
        list.findViewById(R.id.imageView_right).performClick();
        confirm();
        assertEquals(List.of(), distances(list));
        assertEquals(0, dao.getAll().size());
    }

    @Test
    public void detailShowsTheRideItsPathAndChartsAndOpensItsLaps() {
        long id = savedRideWithSamplesAndLap();
        Activity list = openHistory();
        row(list, 0).performClick();
        chooseAction(0);
        Activity detail = startNext();
        assertEquals(id, detail.getIntent().getLongExtra("HistoryDataId", -1));
        TextView distance = detail.findViewById(R.id.textView_distance);
        waitFor(() -> distance.getText().length() > 0);

        assertEquals("12.34km", distance.getText().toString());
        assertEquals("1", text(detail, R.id.textView_lap));
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) detail.getFragmentManager().findFragmentById(R.id.fragment_map)).getMapAsync(m -> map[0] = m);
        idle(10);
        assertEquals(List.of(new LatLng(25.03, 121.56), new LatLng(25.04, 121.57), new LatLng(25.05, 121.58)),
                map[0].getPolylines().get(0).getPoints());
        assertEquals(310f, chartSet(detail, R.id.chart_Altitude, 0).getEntryForIndex(2).getY(), 0.01);
        assertEquals(24.5f, chartSet(detail, R.id.chart_all, 0).getEntryForIndex(1).getY(), 0.01);
        assertEquals(4, ((LineChart) detail.findViewById(R.id.chart_all)).getData().getDataSets().size());
        assertEquals(60f, chartSet(detail, R.id.chart_ebike, 2).getEntryForIndex(2).getY(), 0.01);

        detail.findViewById(R.id.linearLayout_lap).performClick();
        Activity laps = startNext();
        assertTrue(laps instanceof HistoryLapActivity);
        assertEquals(id, laps.getIntent().getLongExtra("HistoryLapSuperId", -1));
    }

    @Test
    public void lapsOfASavedRideMatchTheStoredLapsAndTheirCheckClosesTheRideScreen() {
        long id = savedRideWithSamplesAndLap();
        HistoryLap second = new HistoryLap();
        second.setSuperId(id);
        second.setIndex(2);
        second.setTime(4725);
        second.setRidingTime(61);
        second.setDistance(50);
        second.setAvgSpeed(100);
        second.setAvgHR(150);
        second.setCalory(1200);
        new HistoryLapDao(app).insert(second);
        new UserProfileSettingDataHolder(app).setSaved(true);
        Bike bike = new Bike();
        bike.setBikeName("Commuter");
        new CycleSettingDataHolder(app).setPreferredBike(new BikeDao(app).insert(bike));
        launchAndFollow().findViewById(R.id.button_go).performClick();
        Activity ride = startNext();
        assertTrue(ride instanceof RidingViewActivity);

        // as the ride screen opens it once the ride is saved with laps
        Intent intent = new Intent(ride, HistoryLapActivity.class);
        intent.putExtra("HistoryLapSuperId", id);
        intent.putExtra("FromRidingViewActivity", true);
        Activity laps = start(intent);

        ListView listView = laps.findViewById(R.id.listView);
        assertEquals(2, listView.getCount());
        View row = lapRow(listView, 0);
        assertEquals("1", text(row, R.id.textView_lap_no));
        assertEquals("1h:02m:05s", text(row, R.id.textView_riding_time_value));
        assertEquals("12.34 km", text(row, R.id.textView_distance_value));
        assertEquals("25.3 km/h", text(row, R.id.textView_avg_speed_value));
        assertEquals("40.1 km/h", text(row, R.id.textView_max_speed_value));
        assertEquals("141 bpm", text(row, R.id.textView_avg_hr_value));
        assertEquals("12.5 kcal", text(row, R.id.textView_calorie_value));
        row = lapRow(listView, 1);
        assertEquals("2", text(row, R.id.textView_lap_no));
        assertEquals("0h:01m:01s", text(row, R.id.textView_riding_time_value));
        assertEquals("0.5 km", text(row, R.id.textView_distance_value));
        assertEquals("10 km/h", text(row, R.id.textView_avg_speed_value));
        assertEquals("12 kcal", text(row, R.id.textView_calorie_value));

        laps.findViewById(R.id.imageView_right).performClick();
        assertTrue(laps.isFinishing());
        assertTrue(ride.isFinishing());
    }

    // ---- helpers

    /** A ride of three samples 10 s apart and one lap; returns its id. */
    private long savedRideWithSamplesAndLap() {
        HistoryData data = ride(new HistoryDataDao(app), 1234, 1000);
        data.setDataSize(3);
        data.setLapSize(1);
        new HistoryDataDao(app).update(data);
        HistorySubDataDao samples = new HistorySubDataDao(app);
        double[][] path = {{25.03, 121.56}, {25.04, 121.57}, {25.05, 121.58}};
        for (int i = 0; i < 3; i++) {
            HistorySubData sample = new HistorySubData();
            sample.setSuperId(data.getId());
            sample.setIndex(i);
            sample.setLat(path[i][0]);
            sample.setLon(path[i][1]);
            sample.setAlt(290 + i * 10);
            sample.setSpeed(235 + i * 10);
            sample.setBatteryConsum(20 + i * 20);
            samples.insert(sample);
        }
        HistoryLap lap = new HistoryLap();
        lap.setSuperId(data.getId());
        lap.setIndex(1);
        lap.setTime(1000);
        lap.setRidingTime(3725);
        lap.setDistance(1234);
        lap.setAvgSpeed(253);
        lap.setMaxSpeed(401);
        lap.setAvgHR(141);
        lap.setCalory(1250);
        new HistoryLapDao(app).insert(lap);
        return data.getId();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The list's row at position, scrolled into view. */
    private static View lapRow(ListView listView, int position) {
        listView.setSelection(position);
        idle(100);
        return listView.getChildAt(position - listView.getFirstVisiblePosition());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static ILineDataSet chartSet(Activity activity, int chart, int set) {
        return ((LineChart) activity.findViewById(chart)).getData().getDataSets().get(set);
    }


    private static HistoryData ride(HistoryDataDao dao, int dist, long start) {
        HistoryData data = new HistoryData();
        data.setBikeName("Commuter");
        data.setDist(dist);
        data.setStartRidingTime(start);
        data.setRidingTime(3600);
        return dao.insert(data);
    }

    private Activity openHistory() {
        new UserProfileSettingDataHolder(app).setSaved(true);
        Activity home = launchAndFollow();
        assertTrue(shadowOf(home).clickMenuItem(3));
        Activity list = startNext();
        RecyclerView recycler = list.findViewById(R.id.RecyclerListView);
        waitFor(() -> recycler.getAdapter() != null);
        return list;
    }

    /** Runs the main looper until the condition holds, for the app's own threads; at most 5 s. */
    private static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            idle(20);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle(100);
    }

    private static View row(Activity list, int position) {
        idle(100);
        RecyclerView recycler = list.findViewById(R.id.RecyclerListView);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The distances of the rows on screen, top to bottom. */
    private static List<String> distances(Activity list) {
        idle(1000);
        RecyclerView recycler = list.findViewById(R.id.RecyclerListView);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            texts.add(((TextView) recycler.getChildAt(i).findViewById(R.id.textView_distance)).getText().toString());
        }
        return texts;
    }

    private static void chooseAction(int index) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog.getListView()).performItemClick(index);
        idle(100);
    }

    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
    }
}
