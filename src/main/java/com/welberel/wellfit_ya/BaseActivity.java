/*
 * Abstract base activity that binds to WellfitService as it is created, keeps the bound instance
 * in a public field and unbinds when destroyed. Binding is asynchronous, so subclasses learn the
 * service is usable through onWellfitServiceConnected, which runs after the field is set and
 * setPublicWellFitServiceOn is called. makeDefaultIntentFilter builds the list of app broadcast
 * actions in intentFilter, and mBroadcastReceiver compares incoming actions against three of them.
 * The location helpers follow a fixed order: initLocationManager sets mLocationManager, requests
 * updates from each enabled provider, then calls locationServiceInitial, which needs that manager,
 * to return a last known fix.
 */
package com.welberel.wellfit_ya;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

import com.welberel.wellfit_ya.util.DebugUtil;

public abstract class BaseActivity extends AppCompatActivity
{
    /**
     * Null until onServiceConnected runs and set back to null by onServiceDisconnected, so callers
     * check it before use, as the download methods do.
     */
    public WellfitService mWellfitService;

    // resultLocation is the result of LocationManager from initLocationManager
    public Location resultLocation;
    /**
     * Assigned only in initLocationManager; locationServiceInitial dereferences it, so it must not
     * be called first.
     */
    public LocationManager mLocationManager;
    /**
     * Written by initLocationManager; if the provider query throws, the value from before the call
     * is kept.
     */
    public boolean isGPSEnabled = false;
    public boolean isNetworkEnabled = false;

    /**
     * Replaced by locationServiceInitial with the best enabled provider, which may be null.
     */
    String provider = LocationManager.GPS_PROVIDER;

    IntentFilter intentFilter;
    /**
     * Set to true when initLocationManager opens the system location settings; this class never
     * resets it or changes the count below.
     */
    public boolean goToSystemGPSPage = false;
    public int goToSystemGPSPageCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (mWellfitService == null)
        {
            Intent iWellfitService = new Intent(this, WellfitService.class);
            // BIND_AUTO_CREATE creates the service if needed; the connection arrives later on the
            // main thread, so mWellfitService is still null when onCreate returns.
            bindService(iWellfitService, mServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // make an IntentFilter
        makeDefaultIntentFilter();
    }

    /**
     * Only logs, and only while bound; with no service it does nothing.
     */
    public void startDownloadHistoryService()
    {
        if (mWellfitService != null)
        {
            DebugUtil.d("STOP DOWNLOAD SERVICE", "DOWNLOAD HISTORY SERVICE START");
        }
    }

    public void stopDownloadHistoryService()
    {
        if (mWellfitService != null)
        {
            DebugUtil.d("STOP DOWNLOAD SERVICE", "DOWNLOAD HISTORY SERVICE STOP");
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Matches the bindService call in onCreate.
        unbindService(mServiceConnection);
    }

    /**
     * Hook for subclasses, called each time a connection is made, after mWellfitService is
     * non-null.
     */
    protected abstract void onWellfitServiceConnected();

    private final ServiceConnection mServiceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder)
        {
            // The cast requires the binder to be WellfitService.LocalBinder, which holds for an
            // in-process local binder; any other binder type throws ClassCastException.
            mWellfitService = ((WellfitService.LocalBinder) iBinder).getService();
            mWellfitService.setPublicWellFitServiceOn();
            onWellfitServiceConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName)
        {
            // Android calls this when the service's process dies, not on unbindService, so the
            // field stays set after onDestroy.
            mWellfitService = null;
        }
    };

    public final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // getAction can return null; each comparison calls equals on the literal, so a null
            // action just matches no branch.
            final String action = intent.getAction();
            if ("com.welberel.util.action.cycle.computer.gatt.connected".equals(action))
            {
            }
            else if ("com.welberel.util.action.yep.app_sync".equals(action))
            {
            }
            else if ("com.welberel.util.action.yep.meter_send_du_sync_three".equals(action))
            {
            }
        }
    };

    /**
     * Each call replaces intentFilter with a new filter holding every action below and returns
     * that same object.
     */
    protected IntentFilter makeDefaultIntentFilter()
    {
        intentFilter = new IntentFilter();
        // Cycle Computer status
        intentFilter.addAction("com.welberel.util.action.cycle.computer.connected");
        intentFilter.addAction("com.welberel.util.action.cycle.computer.gatt.connected");
        intentFilter.addAction("com.welberel.util.action.cycle.computer.gatt.disconnected");
        intentFilter.addAction("com.welberel.util.action.cycle.computer.gatt.services.discovered");
        intentFilter.addAction("com.welberel.util.action.hr.connected");
        intentFilter.addAction("com.welberel.util.action.hr.disconnected");
        intentFilter.addAction("com.welberel.util.action.csc.connected");
        intentFilter.addAction("com.welberel.util.action.csc.disconnected");
        intentFilter.addAction("com.welberel.util.action.user.profile.is.ready");
        intentFilter.addAction("com.welberel.util.action.sensor.data.is.ready");
        intentFilter.addAction("com.welberel.util.action.lap.command.update");
        intentFilter.addAction("com.welberel.util.action.history.data.save.done");
        // display update
        intentFilter.addAction("com.welberel.util.action.rpm.display.update");
        intentFilter.addAction("com.welberel.util.action.avg.rpm.update");
        intentFilter.addAction("com.welberel.util.action.max.rpm.update");
        intentFilter.addAction("com.welberel.util.action.speed.display.update");
        intentFilter.addAction("com.welberel.util.action.max.speed.update");
        intentFilter.addAction("com.welberel.util.action.avg.speed.update");
        intentFilter.addAction("com.welberel.util.action.bpm.display.update");
        intentFilter.addAction("com.welberel.util.action.max.bpm.update");
        intentFilter.addAction("com.welberel.util.action.avg.bpm.update");
        intentFilter.addAction("com.welberel.util.action.calorie.display.update");
        intentFilter.addAction("com.welberel.util.action.riding.time.display.update");
        intentFilter.addAction("com.welberel.util.action.distance.display.update");
        intentFilter.addAction("com.welberel.util.action.sensor.battery.data.display.update");
        intentFilter.addAction("com.welberel.util.action.ant.sensor.state.display.update");

        intentFilter.addAction("com.welberel.util.action.reset.riding.data");
        intentFilter.addAction("com.welberel.util.action.reset.riding.lap");

        // powerMeter
        intentFilter.addAction("com.welberel.util.action.power.display.update");
        intentFilter.addAction("com.welberel.util.action.max.power.update");
        intentFilter.addAction("com.welberel.util.action.avg.power.update");

        // notification
        intentFilter.addAction("com.welberel.util.action.music.state.play");
        intentFilter.addAction("com.welberel.util.action.music.state.pause");

        intentFilter.addAction("com.welberel.util.action.getnotify.NOTIFICATION_LISTENER_EMAIL");
        intentFilter.addAction("com.welberel.util.action.getnotify.NOTIFICATION_LISTENER_PHONE");
        intentFilter.addAction("com.welberel.util.action.getnotify.NOTIFICATION_LISTENER_SMS");

        // YA YEP
        intentFilter.addAction("com.welberel.util.action.yep.app_sync");
        intentFilter.addAction("com.welberel.util.action.yep.received_notification");
        intentFilter.addAction("com.welberel.util.action.yep.start_trip");
        intentFilter.addAction("com.welberel.util.action.yep.stop_trip");
        intentFilter.addAction("com.welberel.util.action.yep.meter_turn_off");
        intentFilter.addAction("com.welberel.util.action.yep.meter_send_ride_data_one");
        intentFilter.addAction("com.welberel.util.action.yep.meter_send_ride_data_two");
        intentFilter.addAction("com.welberel.util.action.yep.meter_send_ride_data_three");
        intentFilter.addAction("com.welberel.util.action.yep.meter_send_du_sync_one");
        intentFilter.addAction("com.welberel.util.action.yep.meter_send_du_sync_two");
        intentFilter.addAction("com.welberel.util.action.yep.meter_send_du_sync_three");
        intentFilter.addAction("com.welberel.util.action.yep.update_azimuth");
        intentFilter.addAction("com.welberel.util.action.yep.meter_total_cal_update");
        intentFilter.addAction("com.welberel.util.action.yep.meter_assist_value_update");
        intentFilter.addAction("com.welberel.util.action.yep.meter_battery_rsoc_update");
        intentFilter.addAction("com.welberel.util.action.yep.meter_battery_remaining_range_update");
        intentFilter.addAction("com.welberel.util.action.yep.meter_motor_temperature_update");
        intentFilter.addAction("com.welberel.util.action.yep.meter_battery_temperature_update");
        intentFilter.addAction("com.welberel.util.action.yep.meter_assist_mode_update");
        intentFilter.addAction("com.welberel.util.action.yep.meter_error_code_update");
        intentFilter.addAction("com.welberel.util.action.yep.meter_avg_assist_value_update");
        intentFilter.addAction("com.welberel.util.action.yep.received_app_request_ack");

        intentFilter.addAction("com.welberel.util.action.yep.meter_send_cmd_log");

        intentFilter.addAction("your_action_strings");

        return intentFilter;
    }

    /**
     * Returns the last known fix from the best enabled provider; as a side effect it records
     * provider state, registers listener and fills resultLocation.
     */
    public  Location initLocationManager(LocationListener listener)
    {
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        //gps enable or not
        if(!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
        {
            goToSystemGPSPage = true;
            Intent intentOpenGPS = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(intentOpenGPS);
        }

        // getting GPS status
        try {
            // A thrown exception is swallowed, leaving isGPSEnabled at its previous value rather
            // than resetting it.
            isGPSEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }catch (Exception e){
        }

        // getting network status
        try {
            isNetworkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }catch (Exception e){
        }

        //using GPS first
        if(isGPSEnabled)
        {
            // Updates are throttled to at least 1000 ms and 1000 metres between callbacks; without
            // location permission this throws SecurityException, which is not caught.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1000, listener);
            resultLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        if(isNetworkEnabled)
        {
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 1000, listener);
            // When both providers are enabled, the network fix overwrites the GPS one, so
            // resultLocation ends as the network value, possibly null.
            resultLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }

        // The return value comes from the best-provider lookup, not from resultLocation, so the
        // two can differ.
        return locationServiceInitial();
    }

    public Location locationServiceInitial() {

        // Getting the name of the best provider
        Criteria criteria = new Criteria();
        // An empty Criteria puts no requirements on the provider, and true limits the choice to
        // enabled providers.
        provider = mLocationManager.getBestProvider(criteria, true);
        // With every provider off there is none to ask, so there is no location either.
        if (provider == null) {
            return null;
        }

        // Getting Current Location
        Location location = mLocationManager.getLastKnownLocation(provider);

        // May be null when the chosen provider has no cached fix yet.
        return location;
    }

    @Override
    protected void onResume()
    {
        super.onResume();

    }

    public WellfitService getWellfitService()
    {
        // Null before binding completes or after the service process dies.
        return mWellfitService;
    }

}
