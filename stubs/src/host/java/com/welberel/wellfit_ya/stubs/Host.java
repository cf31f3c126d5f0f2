// Stand-in for the phone and its user under Robolectric: the permissions a user allows, location and Bluetooth
// switched on with a position fix, and the device and server stand-ins of stubs/ started and pointed at this machine.
package com.welberel.wellfit_ya.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.SystemClock;

import com.welberel.wellfit_ya.WellfitService;

import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

/** Used by the start command (src/run/java) and the tests; close() stops the servers. */
public final class Host implements AutoCloseable {
    /** Where the phone is: Taipei, a place of the weather stand-in's data. */
    public static final double LATITUDE = 25.0330;
    public static final double LONGITUDE = 121.5654;

    public final Devices devices;
    public final WeatherServer weather = new WeatherServer();
    public final TwitterServer twitter = new TwitterServer();
    /** The app's service, created as the system does on the first bindService. */
    public final WellfitService wellfitService;
    private final ServiceController<WellfitService> wellfitServiceController;

    private Host(Application app) throws IOException {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECEIVE_SMS, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locationManager).simulateLocation(fix(LocationManager.GPS_PROVIDER, LATITUDE, LONGITUDE));
        shadowOf(locationManager).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, LATITUDE, LONGITUDE));
        // On a phone the public folders (Pictures, ...) lie in the external storage root, which FileProvider's
        // external-path resolves against; Robolectric keeps the two apart.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        devices = Devices.install();
        Intent bind = new Intent(app, WellfitService.class);
        wellfitServiceController = Robolectric.buildService(WellfitService.class, bind).create();
        wellfitService = wellfitServiceController.get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WellfitService.class),
                wellfitService.onBind(bind));
        weather.start();
        weather.pointSettings(app);
        twitter.start();
        twitter.configure();
    }

    public static Host prepare(Application app) throws IOException {
        return new Host(app);
    }

    /** A position fix as a GPS receiver gives it. */
    public static Location fix(String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    @Override
    public void close() {
        wellfitServiceController.destroy();
        weather.stop();
        twitter.stop();
    }
}
