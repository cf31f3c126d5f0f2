// Stand-in for the device's targetSdk rule on the GpsStatus APIs: a LocationManager shadow for Robolectric 4.18.1
// (SDK 35). Robolectric throws from addGpsStatusListener and getGpsStatus whenever the SDK is above 30; a device
// throws only when the app's targetSdkVersion is above 30 (this app targets 30, MyGPSService uses both).
package com.welberel.wellfit_ya.stubs;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/** Use with @Config(shadows = TargetSdkGpsStatusShadow.class). */
@Implements(LocationManager.class)
@SuppressWarnings("deprecation")
public class TargetSdkGpsStatusShadow extends ShadowLocationManager {
    private final List<GpsStatus.Listener> listeners = new ArrayList<>();
    /** The satellites the GNSS engine last reported (simulateGnssStatus); none before. */
    private volatile GnssStatus sky = new GnssStatus.Builder().build();

    @Implementation
    @Override
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        checkTargetSdk();
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
        return true;
    }

    /** The last reported satellites, as a device gives them; a new object even when one is passed in. */
    @Implementation
    protected GpsStatus getGpsStatus(GpsStatus status) {
        checkTargetSdk();
        return GpsStatus.create(sky, 0);
    }

    /** As the engine reports satellites: GnssStatus callbacks, then GPS_EVENT_SATELLITE_STATUS to listeners. */
    @Override
    public void simulateGnssStatus(GnssStatus status) {
        sky = status;
        super.simulateGnssStatus(status);
        sendGpsEvent(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
    }

    private static void checkTargetSdk() {
        if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion > 30) {
            throw new UnsupportedOperationException("GpsStatus APIs not supported, please use GnssStatus APIs instead");
        }
    }

    @Implementation
    @Override
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    @Override
    public List<GpsStatus.Listener> getGpsStatusListeners() {
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }

    /** Sends an event (GpsStatus.GPS_EVENT_STARTED, ...) to the registered listeners. */
    public void sendGpsEvent(int event) {
        for (GpsStatus.Listener l : getGpsStatusListeners()) {
            l.onGpsStatusChanged(event);
        }
    }
}
