/*
 * Exercises the ride-history screens end to end. It covers the list opened from Home's menu item
 * 3, deleting rides through a row's action menu or a long-press selection, a version-17 database
 * being opened, the ride detail with its map path and charts, the lap list, and sharing to
 * Facebook and Twitter. Rides are written straight through the DAOs by ride and
 * savedRideWithSamplesAndLap. The screens are then opened with openHistory or openDetail, and
 * dialogs are driven with chooseAction and confirm, each of which idles afterwards. Sharing relies
 * on a fake Facebook package added through the package-manager shadow and on the host's Twitter
 * stub server.
 */
package com.welberel.wellfit_ya;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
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
import com.welberel.wellfit_ya.dao.DBHelper;
import com.welberel.wellfit_ya.dao.HistoryDataDao;
import com.welberel.wellfit_ya.dao.HistoryLapDao;
import com.welberel.wellfit_ya.dao.HistorySubDataDao;
import com.welberel.wellfit_ya.dataholder.CycleSettingDataHolder;
import com.welberel.wellfit_ya.dataholder.UserProfileSettingDataHolder;
import com.welberel.wellfit_ya.entity.Bike;
import com.welberel.wellfit_ya.entity.HistoryData;
import com.welberel.wellfit_ya.entity.HistoryLap;
import com.welberel.wellfit_ya.entity.HistorySubData;
import com.welberel.wellfit_ya.stubs.TwitterServer;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** History list, ride detail, laps, and sharing a ride to Facebook and Twitter. */
public class HistoryTest extends AppTestBase {

    /** The app keeps one database connection in a static, which outlives a test: start each with no rides. */
    @Before
    public void noRides() {
        // This goes through the app's own connection, so the deletes reach the same database the
        // screens read.
        SQLiteDatabase db = DBHelper.getDatabase(app);
        for (String table : new String[] {HistoryDataDao.TABLE_NAME, HistoryLapDao.TABLE_NAME,
                HistorySubDataDao.TABLE_NAME}) {
            // A null where clause deletes every row, so no rides, laps or samples from an earlier
            // test remain.
            db.delete(table, null, null);
        }
    }

    @Test
    public void listShowsRidesNewestFirstAndDeletesOneThenTwo() {
        HistoryDataDao dao = new HistoryDataDao(app);
        // The rides are inserted out of start order (100, 300, 200), so the newest-first order
        // must come from sorting; dist 1000 is shown as "10km", i.e. divided by 100.
        ride(dao, 1000, 100);
        ride(dao, 3000, 300);
        ride(dao, 2000, 200);

        Activity list = openHistory();
        assertEquals(List.of("30km", "20km", "10km"), distances(list));

        // Row 1 is the 20km ride, and action 1 of its menu removes it after confirmation.
        row(list, 1).performClick();
        chooseAction(1);
        confirm();
        assertEquals(List.of("30km", "10km"), distances(list));
        // The database count shows the delete reached storage, not only the adapter.
        assertEquals(2, dao.getAll().size());

        // The long press selects row 0 (30km), the click adds row 1 (10km), and the right toolbar
        // icon deletes both after confirmation.
        row(list, 0).performLongClick();
        row(list, 1).performClick();
        list.findViewById(R.id.imageView_right).performClick();
        confirm();
        assertEquals(List.of(), distances(list));
        assertEquals(0, dao.getAll().size());
    }

    /** A database left at version 17: today's tables less the columns that the upgrade steps add. */
    @Test
    public void aRideOfAVersion17DatabaseStaysListedAndNewRidesSaveWithTheirLapsAndSamples() {
        // This closes the shared connection before the database file is deleted and rebuilt by
        // hand in the old layout.
        DBHelper.getDatabase(app).close();
        app.deleteDatabase(DBHelper.DATABASE_NAME);
        SQLiteDatabase old = app.openOrCreateDatabase(DBHelper.DATABASE_NAME, 0, null);
        old.execSQL(BikeDao.getCreateTableSql());
        old.execSQL(without(HistoryDataDao.getCreateTableSql(),
                "stop_time", "avgPower", "maxPower", "avgAssist", "batteryConsum"));
        old.execSQL(without(HistoryLapDao.getCreateTableSql(),
                "lap_pause_time", "avgPower", "maxPower", "avgAssist", "batteryConsum"));
        old.execSQL(without(HistorySubDataDao.getCreateTableSql(),
                "power", "assistMode", "assistIndicator", "batteryConsum"));
        // This is one ride in the reduced table's column order, which the list later shows as
        // 30km.
        old.execSQL("INSERT INTO historyData VALUES (1, 3000, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3000, 3600, 0, 'Old')");
        // Stamping version 17 makes the file count as an old database on its next open by the app.
        old.setVersion(17);
        old.close();

        // Saving a ride with laps and samples through today's DAOs needs the columns removed
        // above, such as batteryConsum, to exist again.
        long id = savedRideWithSamplesAndLap();
        // Both rides are listed, so the old row survived alongside the new one.
        assertEquals(List.of("30km", "12.34km"), distances(openHistory()));
        assertEquals(1, new HistoryLapDao(app).getBySuperId(id).size());
        // Sample index 1 was saved with batteryConsum 20 + 1 * 20 = 40.
        assertEquals(40, new HistorySubDataDao(app).getBySuperId(id).get(1).getBatteryConsum());
    }

    private static String without(String createSql, String... columns) {
        for (String column : columns) {
            // The pattern removes a comma, any spaces, the column name and its capitalised type
            // words. It assumes the column is not the first one and that its type uses only
            // capitals and spaces; for example ", power INTEGER" would go.
            createSql = createSql.replaceAll(",\\s*" + column + " [A-Z ]+", "");
        }
        return createSql;
    }

    @Test
    public void deletedRowsLeaveWithoutARecycledPicture() {
        HistoryDataDao dao = new HistoryDataDao(app);
        ride(dao, 1000, 100);
        ride(dao, 2000, 200);
        ride(dao, 3000, 300);
        ride(dao, 4000, 400);
        Activity list = openHistory();
        // The animator is hooked before any delete, so every row that animates out is captured.
        List<View> leaving = MyBikesTest.rowsAnimatedOut(list.findViewById(R.id.RecyclerListView));

        // The rows read 40, 30, 20, 10km, so this removes 30km on its own.
        row(list, 1).performClick();
        chooseAction(1);
        confirm();
        assertEquals(List.of("40km", "20km", "10km"), distances(list));

        // Next, 40km (row 0) and 10km (row 2) are selected and deleted together, leaving 20km.
        row(list, 0).performLongClick();
        row(list, 2).performClick();
        list.findViewById(R.id.imageView_right).performClick();
        confirm();
        assertEquals(List.of("20km"), distances(list));
        assertEquals(1, dao.getAll().size());
        // Each departing row must still show its own distance and a picture that was not recycled
        // while it faded.
        List<String> left = new ArrayList<>();
        for (View row : leaving) {
            left.add(text(row, R.id.textView_distance));
            assertFalse(MyBikesTest.showsARecycledPicture(row));
        }
        left.sort(null);  // the list animates the rows of one layout out in no set order
        assertEquals(List.of("10km", "30km", "40km"), left);
    }

    @Test
    public void detailShowsTheRideItsPathAndChartsAndOpensItsLaps() {
        long id = savedRideWithSamplesAndLap();
        Activity detail = openDetail();
        // openDetail opens row 0, the only ride, so the intent carries that ride's id.
        assertEquals(id, detail.getIntent().getLongExtra("HistoryDataId", -1));

        assertEquals("12.34km", text(detail, R.id.textView_distance));
        assertEquals("1", text(detail, R.id.textView_lap));
        // The one-slot array lets the callback hand the map out, and the idle lets that
        // asynchronous callback run before the map is read.
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) detail.getFragmentManager().findFragmentById(R.id.fragment_map)).getMapAsync(m -> map[0] = m);
        idle(10);
        // The polyline follows the three samples' coordinates in index order.
        assertEquals(List.of(new LatLng(25.03, 121.56), new LatLng(25.04, 121.57), new LatLng(25.05, 121.58)),
                map[0].getPolylines().get(0).getPoints());
        // Sample 2 was stored with altitude 290 + 2 * 10 = 310.
        assertEquals(310f, chartSet(detail, R.id.chart_Altitude, 0).getEntryForIndex(2).getY(), 0.01);
        // Sample 1 was stored with speed 235 + 10 = 245, which is drawn as 24.5, so the stored
        // speed is divided by ten.
        assertEquals(24.5f, chartSet(detail, R.id.chart_all, 0).getEntryForIndex(1).getY(), 0.01);
        assertEquals(4, ((LineChart) detail.findViewById(R.id.chart_all)).getData().getDataSets().size());
        // Data set 2 of the e-bike chart holds battery use: sample 2 was stored with 20 + 2 * 20 =
        // 60.
        assertEquals(60f, chartSet(detail, R.id.chart_ebike, 2).getEntryForIndex(2).getY(), 0.01);

        // Tapping the lap panel opens the lap list keyed by this ride's id.
        detail.findViewById(R.id.linearLayout_lap).performClick();
        Activity laps = startNext();
        assertTrue(laps instanceof HistoryLapActivity);
        assertEquals(id, laps.getIntent().getLongExtra("HistoryLapSuperId", -1));
    }

    @Test
    public void lapsOfASavedRideMatchTheStoredLapsAndTheirCheckClosesTheRideScreen() {
        long id = savedRideWithSamplesAndLap();
        // A second lap is stored directly so the list has two rows to format.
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
        // A saved profile and a preferred bike let Home's go button open the ride screen, which
        // the lap screen must close at the end.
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
        // With this extra set, the check button is expected to finish the ride screen as well, as
        // asserted at the end.
        intent.putExtra("FromRidingViewActivity", true);
        Activity laps = start(intent);

        ListView listView = laps.findViewById(R.id.listView);
        assertEquals(2, listView.getCount());
        View row = lapRow(listView, 0);
        assertEquals("1", text(row, R.id.textView_lap_no));
        // A riding time of 3725 s is 1 h 2 min 5 s.
        assertEquals("1h:02m:05s", text(row, R.id.textView_riding_time_value));
        // Distance 1234 is shown divided by 100 as 12.34 km; speeds 253 and 401 are divided by 10,
        // and calories 1250 by 100 give 12.5 kcal.
        assertEquals("12.34 km", text(row, R.id.textView_distance_value));
        assertEquals("25.3 km/h", text(row, R.id.textView_avg_speed_value));
        assertEquals("40.1 km/h", text(row, R.id.textView_max_speed_value));
        assertEquals("141 bpm", text(row, R.id.textView_avg_hr_value));
        assertEquals("12.5 kcal", text(row, R.id.textView_calorie_value));
        row = lapRow(listView, 1);
        assertEquals("2", text(row, R.id.textView_lap_no));
        // Lap 2 shows 61 s as 0h:01m:01s, distance 50 as 0.5 km, speed 100 as 10 km/h and calories
        // 1200 as 12 kcal, so trailing zeros are dropped.
        assertEquals("0h:01m:01s", text(row, R.id.textView_riding_time_value));
        assertEquals("0.5 km", text(row, R.id.textView_distance_value));
        assertEquals("10 km/h", text(row, R.id.textView_avg_speed_value));
        assertEquals("12 kcal", text(row, R.id.textView_calorie_value));

        laps.findViewById(R.id.imageView_right).performClick();
        assertTrue(laps.isFinishing());
        assertTrue(ride.isFinishing());
    }

    @Test
    public void facebookShareOffersTheStoreWithoutTheAppAndHandsThePictureToItsDialog() throws Exception {
        savedRideWithSamplesAndLap();
        Activity detail = openDetail();
        detail.findViewById(R.id.share_fab).performClick();
        detail.findViewById(R.id.share_fab_fb).performClick();
        // Without the app installed, the confirm dialog offers the store, and accepting it starts
        // a market link for the package.
        confirm();
        assertEquals("market://details?id=com.facebook.katana", shadowOf(app).getNextStartedActivity().getDataString());

        // Once the package looks installed, the same button starts the SDK's dialog intent,
        // addressed to that package.
        installFacebookApp();
        detail.findViewById(R.id.share_fab_fb).performClick();
        Intent dialog = nextStartedActivity();
        assertEquals("com.facebook.katana", dialog.getPackage());
        String photo = dialog.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS")
                .getStringArrayList("PHOTOS").get(0);
        // The photo travels as a content URI inside the protocol's method arguments and is decoded
        // through the resolver.
        Bitmap shared = BitmapFactory.decodeStream(app.getContentResolver().openInputStream(Uri.parse(photo)));
        File composed = new File(app.getCacheDir(), "tmp_share.png");
        byte[] png = Files.readAllBytes(composed.toPath());
        // The composed picture in the cache must start with the PNG signature, and the shared
        // image must have the same size.
        assertEquals("\u0089PNG", new String(png, 0, 4, StandardCharsets.ISO_8859_1));
        Bitmap page = BitmapFactory.decodeFile(composed.getPath());
        assertEquals(page.getWidth(), shared.getWidth());
        assertEquals(page.getHeight(), shared.getHeight());
    }

    @Test
    public void twitterSignInAndPostReachTheServerWithThePictureAndARefusedTokenReportsFailure() throws Exception {
        savedRideWithSamplesAndLap();
        Activity detail = openDetail();
        detail.findViewById(R.id.share_fab).performClick();
        detail.findViewById(R.id.share_fab_twitter).performClick();
        // The sign-in request opens a web screen, which the test starts from the recorded intent.
        Intent signIn = nextStartedActivity();
        Activity web = start(signIn);
        WebView page = web.findViewById(R.id.webview);
        HttpURLConnection authorize = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
        // Redirects are not followed, so the stub's Location header can be handed to the page's
        // client the way a browser would.
        authorize.setInstanceFollowRedirects(false);
        assertEquals(302, authorize.getResponseCode());
        // A true return means the client took the callback URL itself, which finishes the sign-in
        // screen.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, authorize.getHeaderField("Location")));
        assertTrue(web.isFinishing());
        // The sign-in screen's result is passed back to the detail by hand, which lets the share
        // go on.
        shadowOf(detail).receiveResult(signIn, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());

        // nextToast waits for a toast newer than the current count before reading its text.
        assertEquals("Posted to Twitter.", nextToast());
        List<TwitterServer.Post> posts = host.twitter.getPosts();
        assertEquals(1, posts.size());
        assertEquals("Wellfit", posts.get(0).text);
        // The posted image must match, byte for byte, the PNG written to the cache.
        assertArrayEquals(Files.readAllBytes(new File(app.getCacheDir(), "tmp_share.png").toPath()), posts.get(0).image);

        // the second share posts with the kept token, which the server now refuses
        host.twitter.setRefuseTokens(true);
        detail.findViewById(R.id.share_fab_twitter).performClick();
        assertEquals("Posting to Twitter failed.", nextToast());
        // The count stays at one, so the refused attempt added no post.
        assertEquals(1, host.twitter.getPosts().size());
    }

    // ---- helpers

    /** Home, the history list, the first ride's details, loaded. */
    private Activity openDetail() {
        // The list is opened, row 0 is tapped and action 0 opens the detail.
        Activity list = openHistory();
        row(list, 0).performClick();
        chooseAction(0);
        Activity detail = startNext();
        TextView distance = detail.findViewById(R.id.textView_distance);
        // The detail fills its fields after it starts, so the test waits until the distance text
        // is non-empty.
        waitFor("the distance shown", () -> distance.getText().length() > 0);
        return detail;
    }

    private Intent nextStartedActivity() {
        Intent[] next = new Intent[1];
        // The one-slot array carries the intent out of the polling lambda; getNextStartedActivity
        // consumes it, so the value captured is the one returned.
        waitFor("the next screen", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    private static String nextToast() {
        // Counting first keeps a toast shown before the call from being taken as the new one.
        int shown = ShadowToast.shownToastCount();
        waitFor("a toast", () -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The host's part: the Facebook app as installed on a phone, with its release certificate and what the
     * SDK's NativeProtocol looks for (the platform activity and the provider of protocol versions).
     */
    private void installFacebookApp() throws Exception {
        // Builds a package with the certificate as its signature and one provider, and installs
        // it. It then registers the platform activity with a default-category filter for the
        // protocol action, and creates FacebookVersions with that provider's info.
        String katana = "com.facebook.katana";
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = katana;
        facebook.applicationInfo = new ApplicationInfo();
        facebook.applicationInfo.packageName = katana;
        facebook.signatures = new Signature[] {new Signature(FACEBOOK_CERTIFICATE)};
        ProviderInfo versions = new ProviderInfo();
        versions.packageName = katana;
        versions.name = katana + ".provider.PlatformProvider";
        versions.authority = versions.name;
        versions.applicationInfo = facebook.applicationInfo;
        facebook.providers = new ProviderInfo[] {versions};
        shadowOf(app.getPackageManager()).installPackage(facebook);
        ComponentName platform = new ComponentName(katana, katana + ".PlatformActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(platform);
        IntentFilter filter = new IntentFilter("com.facebook.platform.PLATFORM_ACTIVITY");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(platform, filter);
        // This registers the provider under the authority set above, so version queries are
        // answered by FacebookVersions.
        Robolectric.buildContentProvider(FacebookVersions.class).create(versions);
    }

    /** The Facebook app's list of the native protocol versions it speaks. */
    public static class FacebookVersions extends ReadOnlyProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One column, version, holds one row per number, and every query gets the same rows
            // whatever it asks.
            MatrixCursor cursor = new MatrixCursor(new String[] {"version"});
            for (int version : new int[] {20121101, 20130502, 20130618, 20131107, 20140204, 20140324, 20140701,
                    20141001, 20141028, 20141107, 20141218, 20160327, 20170213, 20170411, 20170417}) {
                cursor.addRow(new Object[] {version});
            }
            return cursor;
        }
    }

    /** The Facebook app's public release signing certificate (DER), whose SHA-1 the SDK checks. */
    private static final String FACEBOOK_CERTIFICATE = "30820268308201d102044a9c4610300d06092a864886f70d010104050030"
            + "7a310b3009060355040613025553310b3009060355040813024341311230100603550407130950616c6f20416c746f311830"
            + "16060355040a130f46616365626f6f6b204d6f62696c653111300f060355040b130846616365626f6f6b311d301b06035504"
            + "03131446616365626f6f6b20436f72706f726174696f6e3020170d3039303833313231353231365a180f3230353030393235"
            + "3231353231365a307a310b3009060355040613025553310b300906035504081302434131123010060355040713095061"
            + "6c6f20416c746f31183016060355040a130f46616365626f6f6b204d6f62696c653111300f060355040b130846616365"
            + "626f6f6b311d301b0603550403131446616365626f6f6b20436f72706f726174696f6e30819f300d06092a864886f70d"
            + "010101050003818d0030818902818100c207d51df8eb8c97d93ba0c8c1002c928fab00dc1b42fca5e66e99cc3023ed2d21"
            + "4d822bc59e8e35ddcf5f44c7ae8ade50d7e0c434f500e6c131f4a2834f987fc46406115de2018ebbb0d5a3c261bd97581c"
            + "cfef76afc7135a6d59e8855ecd7eacc8f8737e794c60a761c536b72b11fac8e603f5da1a2d54aa103b8a13c0dbc1020301"
            + "0001300d06092a864886f70d0101040500038181005ee9be8bcbb250648d3b741290a82a1c9dc2e76a0af2f2228f1d9f9c"
            + "4007529c446a70175c5a900d5141812866db46be6559e2141616483998211f4a673149fb2232a10d247663b26a9031e15f"
            + "84bc1c74d141ff98a02d76f85b2c8ab2571b6469b232d8e768a7f7ca04f7abe4a775615916c07940656b58717457b42bd9"
            + "28a2";

    /** A ride of three samples 10 s apart and one lap; returns its id. */
    private long savedRideWithSamplesAndLap() {
        // dist 1234 is shown as 12.34km; the update then records three samples and one lap on the
        // stored ride.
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
            // The values step by sample index: altitude 290, 300, 310; speed 235, 245, 255;
            // battery 20, 40, 60.
            sample.setAlt(290 + i * 10);
            sample.setSpeed(235 + i * 10);
            sample.setBatteryConsum(20 + i * 20);
            samples.insert(sample);
        }
        HistoryLap lap = new HistoryLap();
        lap.setSuperId(data.getId());
        lap.setIndex(1);
        // The lap's numbers are what the lap-list test reads back in display form.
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

    /** The list's row at position, scrolled into view. */
    private static View lapRow(ListView listView, int position) {
        // setSelection scrolls the row into view; the child index is the position minus the first
        // visible position, because ListView holds only the laid-out rows as children.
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


    /**
     * Every ride gets the same bike and 3600 s riding time, so only distance and start differ;
     * insert returns the entity with its id.
     */
    private static HistoryData ride(HistoryDataDao dao, int dist, long start) {
        HistoryData data = new HistoryData();
        data.setBikeName("Commuter");
        data.setDist(dist);
        data.setStartRidingTime(start);
        data.setRidingTime(3600);
        return dao.insert(data);
    }

    private Activity openHistory() {
        // A saved profile lets launch reach Home; after that, the history list counts as loaded
        // once its adapter is set.
        new UserProfileSettingDataHolder(app).setSaved(true);
        Activity home = launchAndFollow();
        assertTrue(shadowOf(home).clickMenuItem(3));
        Activity list = startNext();
        RecyclerView recycler = list.findViewById(R.id.RecyclerListView);
        waitFor("the list", () -> recycler.getAdapter() != null);
        return list;
    }

    private static View row(Activity list, int position) {
        // Queued work runs first so that the holder is bound; a row off screen has no holder, and
        // this line would then throw.
        idle(100);
        RecyclerView recycler = list.findViewById(R.id.RecyclerListView);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The distances of the rows on screen, top to bottom. */
    private static List<String> distances(Activity list) {
        // A full second of idling lets the list settle before its children are read.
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
        // This clicks entry index in the latest dialog's list, which here is the row action menu.
        shadowOf(dialog.getListView()).performItemClick(index);
        idle(100);
    }

    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
    }
}
