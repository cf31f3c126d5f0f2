/*
 * Runs as a started foreground service that turns GPS fixes into speed, average and maximum speed,
 * distance and synthetic wheel count/time values, while a 500 ms ticker works out riding time,
 * checks training goals and updates the notification. onStartCommand with "mode" true resets the
 * counters, subscribes the location and GPS status listeners, posts the notification and starts
 * the ticker; "mode" false tears all of that down again. Each fix flows from
 * MyLocationListener.onLocationChanged through doCalculator and disConvert to the intentPakager
 * broadcast, and a 4 s delayed message zeroes speed when fixes stop arriving. Most measurements
 * live in static fields that other classes read through static getters, and the ticker also reads
 * WellfitService speed and sensor connection state to decide whether riding time advances.
 * Direction to the current waypoint is computed in updateTextDirection and pushed to
 * WellfitService as sector indexes 0–15, with 16 meaning no direction.
 */
package com.welberel.wellfit_ya;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;

import com.welberel.wellfit_ya.CompassTool.LowPassFilter;
import com.welberel.wellfit_ya.calculator.AvgSpeedCalculator2;
import com.welberel.wellfit_ya.calculator.MaxSpeedCalculator;
import com.welberel.wellfit_ya.calculator.SpeedCalculator;
import com.welberel.wellfit_ya.calculator.SpeedPacer;
import com.welberel.wellfit_ya.dataholder.MarkerOptionsParcel;
import com.welberel.wellfit_ya.entity.RidingTime;
import com.welberel.wellfit_ya.entity.SpeedDisplayValue;
import com.welberel.wellfit_ya.entity.Unit;
import com.welberel.wellfit_ya.entity.UserProfile;
import com.welberel.wellfit_ya.handler.UserProfileHandler;
import com.welberel.wellfit_ya.util.AndroidUtil;
import com.welberel.wellfit_ya.util.DebugUtil;
import com.welberel.wellfit_ya.util.ToastUtil;
import com.welberel.wellfit_ya.util.UnitLimitConvertUtil;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import java.util.Date;
import java.util.Iterator;
import java.util.TimerTask;
import java.util.UUID;
import java.util.regex.Pattern;

public class MyGPSService extends Service implements SensorEventListener {
    /**
     * Extra keys shared with receivers of the per-fix broadcast; intentPakager fills it with the
     * current location, the speed values and the wheel count/time values.
     */
    public static final String GPS_ALT = "GPSAltitude";
    public static final String GPS_AVG_SPEED = "GPSAvgSpeed";
    public static final String GPS_LAT = "GPSLat";
    public static final String GPS_LONG = "GPSLong";
    public static final String GPS_LOCATION = "GPSLocation";
    public static final String GPS_SPEED = "GPSSpeed";
    public static final String GPS_MAX_SPEED = "GPSMaxSpeed";
    /**
     * Action of the per-fix broadcast sent by intentPakager, both from doCalculator and from the
     * no-fix zero-speed path.
     */
    public static final String GPS_BROADCAST_Filter_NAME = "MyGPSFilter";
    public static final String GPS_SPEED_DISPLAY_VALUE = "GPSSpeedDisplayValue";
    public static final String GPS_SPEEDTIME = "GPSSpeedTime";
    public static final String GPS_SPEEDCOUNT = "GPSSpeedCount";
    public static final String GPS_SATELLITE_STATUS = "GPSSatelliteStatusString";
    public static final String GPS_SIGNAL_ENABLE_STRING = "GPSSignalEnableString";
    /**
     * Extra keys read in onStartCommand: a calorie goal, a distance goal shown with the km string,
     * and a training time in minutes that startTimer multiplies by 60.
     */
    public static final String calorieGoalValue = "calorieGoalValue";
    public static final String trainingDistanceValue = "trainingDistanceValue";
    public static final String trainingTimeValue = "trainingTimeValue";
    /**
     * Action and extras of the timer broadcast sent on every tick: riding seconds and seconds
     * since the start command.
     */
    public static String TIMER_BROADCAST = "TIMER_BROADCAST";
    public static String TIMER_BROADCAST_EXTRA = "TIMER_BROADCAST_TIMER";
    public static String TRIP_TIMER_BROADCAST_EXTRA = "TRIP_TIMER_BROADCAST_TIMER";
    /**
     * Shared riding-time holder: the ticker sets its total seconds each pass, and its text becomes
     * the notification content.
     */
    public static RidingTime ridingTime = new RidingTime();
    /**
     * Static measurement state: zeroed by initAllNum, written by doCalculator, read elsewhere
     * through the static getters.
     */
    private static double mSpeed; // Speed
    private static double mAvgSpeed;
    private static double mMaxSpeed;
    /**
     * tempDistance accumulates metres between fixes; mDistance is that total in kilometres rounded
     * to two decimals.
     */
    private static double tempDistance;
    private static double mDistance;
    private static boolean mIsRidingMode; // Start / Stop Recorder
    /**
     * Set only by the satellite status listener; updateTextDirection clears all directions while
     * it is false.
     */
    private static boolean isGPSFix = false;
    /**
     * Wall-clock ms of the first moving tick after a reset; 0 means riding has not begun, which
     * also stops pause ticks from being counted.
     */
    private static long ridingStartTime;
    private static MyLocationListener mll;
    /**
     * Wrapped running totals from GPSToTN: mSpeedCount keeps the low 8 bits, mSpeedTime the low 16
     * bits.
     */
    public static int mSpeedCount;
    public static int mSpeedTime;
    /**
     * Both stay 0 until the first fix reaches doCalculator; afterwards lastTime holds the previous
     * fix's GPS time.
     */
    public static long lastTime, firstTime;
    /**
     * Whole seconds since startTime, counted whether or not the rider moves.
     */
    public static int forCountStartTimes = 0;
    /**
     * Riding seconds, excluding paused ticks; reset to 0 on the 99-hour and distance rollovers.
     */
    private static long elapsedTime;
    private final String TAG = "Welberel/MyGPSService";
    public LocationManager lm;
    public Location loc;

    /**
     * Ticker period in ms; also converts pause ticks to ms in the elapsed-time formula.
     */
    private final int REFRESH_RATE = 500;
    private SpeedDisplayValue mSpeedDisplayValue = new SpeedDisplayValue();
    private AvgSpeedCalculator2 mAvgSpeedCalculator = new AvgSpeedCalculator2(); // Average riding speed calculator
    private MaxSpeedCalculator mMaxSpeedCalculator = new MaxSpeedCalculator();
    private SpeedPacer mSpeedPacer = new SpeedPacer();
    private SpeedCalculator mSpeedCalculator = new SpeedCalculator();
    /**
     * Coordinates of the previous fix for distance; the 0/0 pair set by initAllNum means none is
     * stored yet.
     */
    private double previous_Latitude_start = 0;
    private double previous_Longitude_start = 0;
    /**
     * startTime is wall-clock ms of the start command; pauseTime counts ticks, not milliseconds.
     */
    private long startTime;
    private long pauseTime;
    private Handler mTimerHandler = new Handler();
    /**
     * Goal targets come from the start intent; each show flag keeps its push notification to once
     * per start.
     */
    private int calorieGoal = 0;
    boolean showCalorieGoal = false;
    public String calorieGoalTargetString = "";
    /**
     * tempSpeed is km/h; the two int totals hold unwrapped GPSToTN sums before masking.
     */
    private double tempSpeed;
    private int tempSpeedCount;
    private int tempSpeedTime;
    /**
     * Overwritten by locationServiceInitial with the best enabled provider.
     */
    public String gpsProvider = LocationManager.GPS_PROVIDER;
    /**
     * One id serves notify, startForeground and cancel, so each tick replaces the same
     * notification.
     */
    private final int notificationId = 1100;
    private int trainingDistance = 0;
    boolean showTrainingDistance = false;
    public String trainingDistanceString = "";
    private int trainingTime = 0;
    boolean showTrainingTime = false;
    public String trainingTimeString = "";
    NotificationManager nManager;
    NotificationChannel mChannel;
    NotificationCompat.Builder ncomp;
    /**
     * Channel id shared by the channel created on Android O and above and by the builder.
     */
    final String notificationID = "eKitNotify";
    /**
     * Waypoints from the "WAY_POINTS" extra, indexed by RidingViewActivity.currWaypointIndex; null
     * when the start intent carried none.
     */
    MarkerOptionsParcel markerOptionsParcel;
    UserProfile profile;
    /**
     * Refreshed on each tick from the WellfitService handlers and used to decide whether sensor
     * speed counts as movement.
     */
    boolean bleCscConnected = false, bleMeterConnected = false, blePowerConnected = false;

    int wellfitserviceSpeed = 0;

    int trainingTimeSec;

    public MyGPSService() {

    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The location manager and the single listener are created once per service instance and
        // reused by every start and stop command.
        lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        mll = new MyLocationListener();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent changes nothing; START_NOT_STICKY keeps the system from restarting the
        // service after it is killed.
        if (intent != null) {
            // The flag defaults to true, so an intent without it starts recording.
            boolean mode = intent.getBooleanExtra("mode", true);

            // GPSToTN state is reset on both start and stop commands.
            mSpeedCalculator.initGPSToTNValue();

            calorieGoal = intent.getIntExtra(calorieGoalValue, 0);
            trainingDistance = intent.getIntExtra(trainingDistanceValue, 0);
            trainingTime = intent.getIntExtra(trainingTimeValue, 0);
            markerOptionsParcel = intent.getParcelableExtra("WAY_POINTS");

            // Clearing the flags lets each goal notify once more in the new session.
            showCalorieGoal = false;
            showTrainingDistance = false;
            showTrainingTime = false;

            // Reloaded on every command; the location and status listeners dereference it on each
            // event.
            profile = UserProfileHandler.getUserProfileFromLocal(this);

            if (mode) {
                // Counters are zeroed before updates are requested, so the first fix finds no
                // previous coordinates and adds no distance jump.
                initAllNum();
                // Updates are requested at most every 1000 ms and only after 10 m of movement, so
                // above 9 km/h the next fix comes before the listener's 4 s no-fix timeout.
                lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 10, mll);
                lm.addGpsStatusListener(onGpsStatusChange);
                // With no previous location, the first bearing computed for a waypoint target is
                // 0.
                lastLoc = null;
                // Must come before the ticker runs, because startTimer uses ncomp and nManager on
                // every pass.
                foregroundSystemStart();
                startTime = System.currentTimeMillis();
                // Removing any queued run first keeps repeated start commands from running two
                // tickers side by side.
                mTimerHandler.removeCallbacks(startTimer);
                mTimerHandler.postDelayed(startTimer, 0);
            } else {
                // Stop path: riding mode off, counters zeroed, sensor, status and location
                // listeners removed, ticker stopped, foreground state dropped.
                setRidingMode(false);
                initAllNum();
                unregisterDirectionListner();
                lm.removeGpsStatusListener(onGpsStatusChange);
                lm.removeUpdates(mll);
                mTimerHandler.removeCallbacks(startTimer);
                // Below Android O the notification is cancelled explicitly before stopForeground.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    nManager.cancel(notificationId);
                }
                stopForeground(true);
            }
        }

        return START_NOT_STICKY;
    }

    /**
     * Builds the title from the app_name resource plus the riding-time label; on Android O and
     * above it first creates a minimum-importance channel for it.
     */
    private void foregroundSystemStart() {
        Resources r = GetInfoApplication.getAppContext().getResources();
        String title = r.getText(r.getIdentifier("app_name", "string", GetInfoApplication.getAppContext().getPackageName())).toString()
                + " " + getString(R.string.riding_time);

        nManager = (NotificationManager) GetInfoApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

            mChannel = new NotificationChannel(notificationID, "GO!!!", NotificationManager.IMPORTANCE_MIN);
            nManager.createNotificationChannel(mChannel);
        }

        ncomp = new NotificationCompat.Builder(GetInfoApplication.getAppContext(), notificationID);
        ncomp.setContentTitle(title); // Setting TitleString on Notification bar
        ncomp.setContentText(""); // Setting Update/Message String on Notification bar
        ncomp.setTicker("Go!!!"); // Setting TicketString on Notification bar
        ncomp.setColor(GetInfoApplication.getAppContext().getResources().getColor(R.color.notify_icon_background_color));
        ncomp.setSmallIcon(AndroidUtil.getNotificationIcon());
        ncomp.setLargeIcon(BitmapFactory.decodeResource(GetInfoApplication.getAppContext().getResources(), AndroidUtil.getNotificationLargeIcon()));
        ncomp.setAutoCancel(true);

        Intent notifyIntent = new Intent(GetInfoApplication.getAppContext(), RidingViewActivity.class);
        // A random request code gives each start its own PendingIntent that opens
        // RidingViewActivity.
        PendingIntent pendingNotificationIntent = PendingIntent.getActivity(GetInfoApplication.getAppContext(), UUID.randomUUID().hashCode(), notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        ncomp.setContentIntent(pendingNotificationIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nManager.createNotificationChannel(mChannel);
        }

        // The same notification is posted and then used to enter the foreground, so later ticks
        // update it in place.
        nManager.notify(notificationId, ncomp.build());

        startForeground(notificationId, ncomp.build());
    }

    @Override
    public void onDestroy() {
        // Mirrors the stop branch of onStartCommand; nManager is assigned only in
        // foregroundSystemStart.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            nManager.cancel(notificationId);
        }

        stopForeground(true);

        unregisterDirectionListner();

        lm.removeGpsStatusListener(onGpsStatusChange);
        lm.removeUpdates(mll);
        mTimerHandler.removeCallbacks(startTimer);

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    /**
     * Picks the best enabled provider for an empty Criteria, stores it in gpsProvider and returns
     * that provider's last known location.
     */
    private Location locationServiceInitial() {
        Criteria mCriteria = new Criteria(); // Set Criteria
        gpsProvider = lm.getBestProvider(mCriteria, true); // Getting this Phone suit Provider.
        // With every provider off there is none to ask, so there is no location either.
        if (gpsProvider == null) {
            return null;
        }
        Location mLocation = lm.getLastKnownLocation(gpsProvider);

        return mLocation;
    }

    /**
     * Zeroes every counter and both speed calculators; clearing startRiding and ridingStartTime
     * makes the ticker restart riding time from scratch and stop counting pauses until movement is
     * seen.
     */
    private void initAllNum() {
        mSpeed = 0;
        mAvgSpeed = 0;
        mMaxSpeed = 0;
        tempSpeed = 0;
        tempDistance = 0;
        mDistance = 0;
        mSpeedCount = 0;
        mSpeedTime = 0;
        lastTime = 0;
        firstTime = 0;
        previous_Latitude_start = 0;
        previous_Longitude_start = 0;
        elapsedTime = 0;
        ridingTime.setTotalSeconds(0);
        forCountStartTimes = 0;
        pauseTime = 0;
        startRiding = false;
        ridingStartTime = 0;
        lastDirTxt = "";
        tempSpeedCount = 0;
        tempSpeedTime = 0;
        mAvgSpeedCalculator.reset();
        mMaxSpeedCalculator.reset();
    }

    /**
     * Handles each fix and runs a watchdog that zeroes speed 4 s after the last fix.
     */
    public class MyLocationListener implements LocationListener {
        public Location location;

        @Override
        public void onLocationChanged(Location location) {

            // A fix arrived, so any pending zero-speed message from the previous watchdog is
            // dropped.
            if (handler.hasMessages(1)) {
                handler.removeMessages(1);
            }

            // loc is updated first so updateTextDirection measures from the newest fix.
            setLoc(location);

            this.location = location;

            // With GPS disabled in the profile, speed is forced to 0 but the location is still
            // broadcast, and no distance is added.
            if (profile.getGPSEnable()) {
                doCalculator(location);
            } else {
                setSpeed(0);
                mSpeedDisplayValue.setValue(getSpeed());
                mSpeedDisplayValue.setPacerEnum(mSpeedPacer.getPacerEnum(getSpeed(), getAvgSpeed()));
                intentPakager(location);
            }

            // Reposting the task restarts the watchdog: run queues message 1 four seconds later.
            // Example: fix at t=0 and none after, so at t=4 s speed drops to 0 and is broadcast.
            handler.removeCallbacks(this.task);
            handler.postDelayed(this.task, 0);

            // bearingTo(lastLoc) points back toward the previous fix, so adding 180 gives the
            // direction of travel. Example: moving east, the previous fix lies west at -90°, and
            // -90+180 gives 90°.
            if (checkHaveTargetDirection()) {
                if (lastLoc != null) {
                    bearing = location.bearingTo(lastLoc);
                    bearing = bearing + 180;
                } else {
                    bearing = 0;
                }

                if (bearing < 0) {
                    bearing = bearing + 360;
                }

                updateTextDirection(bearing);
                // The previous location is kept only while a waypoint target exists.
                lastLoc = location;
            }

        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }

        /**
         * Bound to the looper of the thread that created the listener (onCreate, the main thread);
         * message 1 zeroes speed and rebroadcasts the last known fix.
         */
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        setSpeed(0);
                        mSpeedDisplayValue.setValue(getSpeed());
                        mSpeedDisplayValue.setPacerEnum(mSpeedPacer.getPacerEnum(getSpeed(), getAvgSpeed()));
                        intentPakager(location);
                        break;
                }

                super.handleMessage(msg);
            }
        };

        /**
         * Used only as a Runnable passed to handler.postDelayed, never scheduled on a Timer.
         */
        TimerTask task = new TimerTask() {
            public void run() {
                Message message = new Message();
                message.what = 1;
                handler.sendMessageDelayed(message, 4 * 1000);
            }
        };
    }

    /**
     * Converts the fix speed to km/h, updates distance, average, maximum and pacer, adds GPSToTN
     * wheel increments to the wrapped totals, then broadcasts.
     */
    private void doCalculator(Location location) {
        // On the first fix both stamps take wall-clock time; lastTime is replaced by GPS fix time
        // at the end of the call.
        if (firstTime == 0) {
            firstTime = System.currentTimeMillis();
        }

        if (lastTime == 0) {
            lastTime = System.currentTimeMillis();
        }

        if (profile == null) {
            return;
        }

        long gpsTime = 0;

        if (location != null) {
            float gps_speed = location.getSpeed(); // Unit = m/s
            tempSpeed = gps_speed * 3.6;
            // Rounds to three decimals. Example: 4.1234 m/s × 3.6 = 14.84424, ×1000 rounds to
            // 14844, /1000 gives 14.844 km/h.
            tempSpeed = Math.round(tempSpeed * 1000); // Round to int.
            tempSpeed = tempSpeed / 1000;
            gpsTime = location.getTime();
        } else {
            tempSpeed = 0;
        }

        DebugUtil.d(TAG, "Get GPS Speed, result = " + getSpeed());

        // Speed is clamped to the range 0–199.9 km/h before any calculator sees it.
        if (tempSpeed > 199.9) {
            tempSpeed = 199.9;
        }

        if (tempSpeed < 0) {
            tempSpeed = 0;
        }

        setSpeed(tempSpeed);
        // Distance is updated before the calculators; the average and maximum calculators receive
        // the clamped speed.
        disConvert(location);
        setAvgSpeed(mAvgSpeedCalculator.calculate(getSpeed()));
        setMaxSpeed(mMaxSpeedCalculator.calculate(getSpeed()));
        mSpeedDisplayValue.setValue(getSpeed());
        mSpeedDisplayValue.setPacerEnum(mSpeedPacer.getPacerEnum(getSpeed(), getAvgSpeed()));
        DebugUtil.d(TAG, "Get GPS  GPSTIME = " + location.getTime() + " LAST TIME = " + lastTime + " Result = " + (gpsTime - lastTime));

        int[] resultGPS = new int[2];

        // Only a moving fix produces wheel increments; a stopped fix adds 0 to both totals.
        if (tempSpeed > 0) {
            DebugUtil.d(TAG, "Debug GPS speed = " + UnitLimitConvertUtil.round(location.getSpeed(), 2));

            resultGPS = mSpeedCalculator.GPSToTN(UnitLimitConvertUtil.round((UnitLimitConvertUtil.round(location.getSpeed(), 2) * 3.6), 1),
                    UnitLimitConvertUtil.round(location.getSpeed(), 1)
                    , profile.getWheelDiameter(), gpsTime);
        } else {
            resultGPS[0] = 0;
            resultGPS[1] = 0;
        }

        tempSpeedCount += resultGPS[0];
        tempSpeedTime += resultGPS[1];
        // Masking wraps the totals. Example: a count total of 300 gives 300 & 0xFF = 44, and a
        // time total of 70000 gives 70000 - 65536 = 4464.
        mSpeedCount = tempSpeedCount & 0x000000FF;
        mSpeedTime = tempSpeedTime & 0x0000FFFF;
        DebugUtil.d(TAG, "Get GPS SpeedTime, result = " + mSpeedTime + " SpeedCount = " + mSpeedCount + " GPSTIME = " + location.getTime());

        // Feeds the wrapped values to SpeedCalculator.calculate with its flag false; the result is
        // not used here.
        speedDebug(mSpeedCount, mSpeedTime, profile.getWheelDiameter());

        // The next call's debug line logs the gap between fix times using this value.
        lastTime = gpsTime;

        intentPakager(location);
    }

    private void speedDebug(int count, int time, float wheel) {
        mSpeedCalculator.calculate(count, time, wheel, false);
    }

    private void intentPakager(Location location) {
        Intent intent = new Intent(GPS_BROADCAST_Filter_NAME);
        intent.putExtra(GPS_LOCATION, location);
        intent.putExtra(GPS_SPEED, getSpeed());
        intent.putExtra(GPS_AVG_SPEED, getAvgSpeed());
        intent.putExtra(GPS_MAX_SPEED, getMaxSpeed());
        intent.putExtra(GPS_SPEEDTIME, mSpeedTime);
        intent.putExtra(GPS_SPEEDCOUNT, mSpeedCount);
        intent.putExtra(GPS_SPEED_DISPLAY_VALUE, mSpeedDisplayValue);
        sendBroadcast(intent);
    }

    /**
     * Sends riding seconds (as an int) and seconds since start; called from the ticker on each
     * pass.
     */
    private void timerIntentPakager() {

        Intent timerIntent = new Intent(TIMER_BROADCAST);
        timerIntent.putExtra(TIMER_BROADCAST_EXTRA, (int) elapsedTime);
        timerIntent.putExtra(TRIP_TIMER_BROADCAST_EXTRA, forCountStartTimes);
        sendBroadcast(timerIntent);
    }

    /**
     * Sends a bare broadcast with the given action and no extras.
     */
    protected void broadcast(String broadcast) {
        Intent i = new Intent(broadcast);
        sendBroadcast(i);
    }

    /**
     * Adds the metres between the stored previous fix and this one, then stores this fix; the
     * first call after a reset only stores coordinates.
     */
    private void disConvert(Location location) {
        // Both coordinates nonzero is taken to mean a previous fix is stored.
        if (previous_Latitude_start != 0 && previous_Longitude_start != 0) {
            tempDistance += getDistance(previous_Latitude_start, previous_Longitude_start,
                    location.getLatitude(), location.getLongitude());

            mDistance = UnitLimitConvertUtil.round(tempDistance * 0.001, 2);

            // Rollover: at 999.99 km for metric, or 1609.32791 km otherwise, distance returns to 0
            // and riding time restarts.
            if (profile.getUnit() == Unit.METRIC) {
                if (mDistance >= 999.99) {
                    mDistance = 0;
                    over999kmResetRidingTime();
                }
            } else {
                if (mDistance >= 1609.32791) {
                    mDistance = 0;
                    over999kmResetRidingTime();
                }
            }
        }

        previous_Latitude_start = location.getLatitude();
        previous_Longitude_start = location.getLongitude();
    }

    /**
     * Straight-line metres from Location.distanceBetween, returned from the first result slot as a
     * float widened to double.
     */
    public double getDistance(double lat_a, double lng_a, double lat_b, double lng_b) {

        float[] mResults = new float[1];

        Location.distanceBetween(lat_a, lng_a, lat_b, lng_b, mResults);

        return mResults[0];
    }

    /**
     * Accepts an optional leading + or - followed by any mix of digits and dots; "-1.5" and "+.5"
     * match, "1e3" does not.
     */
    public static boolean isDouble(String x) {
        Pattern p = Pattern.compile("^[-\\+]?[.\\d]*$");
        return p.matcher(x).matches();
    }

    /**
     * Instance setters write static fields, so the static getters serve callers that hold no
     * service reference.
     */
    private void setSpeed(double mySpeed) {
        this.mSpeed = mySpeed;
    }

    public static double getSpeed() {
        return mSpeed;
    }

    public void setAvgSpeed(double myavgSpeed) {
        this.mAvgSpeed = myavgSpeed;
    }

    public static double getAvgSpeed() {
        return mAvgSpeed;
    }

    public void setMaxSpeed(double myMaxSpeed) {
        this.mMaxSpeed = myMaxSpeed;
    }

    public static double getMaxSpeed() {
        return mMaxSpeed;
    }

    public static double getDistance() {
        return mDistance;
    }

    public static void setRidingMode(boolean ridingMode) {
        mIsRidingMode = ridingMode;
    }

    public static boolean getRidingMode() {
        return mIsRidingMode;
    }

    /**
     * Riding seconds narrowed to int.
     */
    public static int getRidingTime() {
        return (int) elapsedTime;
    }

    /**
     * On each pass: refresh sensor connection flags, advance or pause riding time, check the three
     * goals, broadcast timer values, reschedule itself and refresh the notification text.
     */
    private Runnable startTimer = new Runnable() {

        public void run() {
            if (WellfitService.mBleCSCHandler != null) {
                bleCscConnected = WellfitService.mBleCSCHandler.isConnected();
            }

            if (WellfitService.mBleCycleComputerHandler != null) {
                bleMeterConnected = WellfitService.mBleCycleComputerHandler.isConnected();
            }

            if (WellfitService.mBlePOWERHandler != null) {
                blePowerConnected = WellfitService.mBlePOWERHandler.isConnected();
            }

            if (WellfitService.mBleCycleComputerHandler != null) {
                DebugUtil.d(TAG, "GPS SPEED for YMC Test = " + WellfitService.getSpeed() + ", Power sensor state = " + blePowerConnected);
            }

            // Riding time only runs while recording and moving (GPS or connected sensors).
            if (getRidingMode() && ((getSpeed() > 0) || (WellfitService.getSpeed() > 0 && (bleCscConnected || bleMeterConnected || blePowerConnected)))) {
                // The first moving tick after a reset anchors the riding clock.
                if (!startRiding) {
                    ridingStartTime = System.currentTimeMillis();
                    startRiding = true;
                }
                /** Riding time 99 hour overflow reset */
                if (elapsedTime >= 359999) {
                    // 359999 s is 99:59:59; past it, riding time restarts and WellfitService
                    // clears its distance.
                    elapsedTime = 0;
                    ridingStartTime = System.currentTimeMillis();
                    WellfitService.over99HourResetDistance();
                } else {
                    // Riding seconds exclude paused ticks. Example: 60 s after the anchor with 20
                    // pause ticks, (60000 - 20 × 500) / 1000 = 50 s.
                    elapsedTime = (System.currentTimeMillis() - ridingStartTime
                            - pauseTime * REFRESH_RATE) / 1000;
                }

                // Compares the calorie total from WellfitService with the goal; the flag limits
                // the push notification to once per start.
                if (calorieGoal > 0 && WellfitService.getCalorie() >= calorieGoal && showCalorieGoal == false) {
                    calorieGoalTargetString = calorieGoal + getString(R.string.goal_achieved_content);
                    AndroidUtil.showPushNotify(1, getString(R.string.goal_achieved), calorieGoalTargetString, calorieGoalTargetString, NotifyDialog.class);
                    showCalorieGoal = true;
                }

                // The distance goal is checked against WellfitService distance, not this service's
                // GPS distance.
                if (trainingDistance > 0 && WellfitService.getDistance() >= trainingDistance && showTrainingDistance == false) {
                    trainingDistanceString = String.format(getString(R.string.training_achieved_content), getString(R.string.training_dis), trainingDistance, getString(R.string.km));
                    AndroidUtil.showPushNotify(2, getString(R.string.goal_achieved), trainingDistanceString, trainingDistanceString, NotifyDialog.class);
                    showTrainingDistance = true;
                }

                // Example: a 30-minute training time becomes 1800 s, so the notification fires
                // once elapsedTime reaches 1800.
                trainingTimeSec = trainingTime * 60;  // set minutes to second
                if (trainingTimeSec > 0 && elapsedTime >= trainingTimeSec && showTrainingTime == false) {
                    trainingTimeString = String.format(getString(R.string.training_achieved_content), getString(R.string.training_time), trainingTime, getString(R.string.time_min));
                    AndroidUtil.showPushNotify(3, getString(R.string.goal_achieved), trainingTimeString, trainingTimeString, NotifyDialog.class);
                    showTrainingTime = true;
                }

            } else if ((getSpeed() == 0 || (WellfitService.getSpeed() == 0 && (bleCscConnected || bleMeterConnected || blePowerConnected)))
                    && ridingStartTime > 0) {
                // Pause ticks accumulate while no movement is seen, whether recording is on or
                // off, once riding has begun (ridingStartTime > 0). Each tick is one 500 ms pass
                // of this runnable.
                pauseTime = pauseTime + 1;
            }
            
            // Counts from the start command, so stops are included, unlike elapsedTime.
            forCountStartTimes = (int) ((System.currentTimeMillis() - startTime) / 1000);
            timerIntentPakager();
            ridingTime.setTotalSeconds(elapsedTime);
            // The runnable reschedules itself every REFRESH_RATE ms until removeCallbacks in the
            // stop branch or onDestroy.
            mTimerHandler.postDelayed(this, REFRESH_RATE);
            // Rebuilding with the same id replaces the notification text with the current riding
            // time.
            ncomp.setContentText(ridingTime.toString());
            nManager.notify(notificationId, ncomp.build());
        }

    };

    /**
     * GPS Signal Status
     */
    public static boolean getGPSStatusBoolean() {
        return isGPSFix;
    }

    /**
     * Riding Time limit resetter.
     */
    public static void over999kmResetRidingTime() {
        elapsedTime = 0;
        ridingStartTime = System.currentTimeMillis();
    }

    /**
     * elapsedRealtime of the last satellite evaluation; it limits toasts and fix updates to one
     * per 5 s.
     */
    long lastGPSStatusTime;

    @SuppressLint("MissingPermission")
    private GpsStatus.Listener onGpsStatusChange = new GpsStatus.Listener() {

        // Reacts to GPS status events; only satellite status events can change isGPSFix, but every
        // event broadcasts the current value.
        public void onGpsStatusChanged(int event) {
            DebugUtil.d(TAG, "GPS Status Enable = " + profile.getGPSEnable());

            try {
                // getGpsStatus(null) has the manager allocate a fresh status object for this
                // event.
                GpsStatus status = lm.getGpsStatus(null);
                switch (event) {
                    case GpsStatus.GPS_EVENT_FIRST_FIX:
                        status.getTimeToFirstFix();
                        break;

                    case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                        //get a list of the satellites through gps status
                        Iterable<GpsSatellite> sats = status.getSatellites();
                        Iterator<GpsSatellite> satI = sats.iterator();

                        // Only satellites used in the fix are counted, not every satellite in
                        // view.
                        NumOfSatellites = 0; //clear satellite count before count
                        while (satI.hasNext()) {
                            GpsSatellite gpssatellite = satI.next();
                            if (gpssatellite.usedInFix()) {
                                NumOfSatellites++;
                            }
                        }

                        DebugUtil.d(TAG, "GPS Status time different = " + (SystemClock.elapsedRealtime() - lastGPSStatusTime) + ", NumOfSatellites = " + NumOfSatellites);

                        // At 3 or more satellites the fix counts as present (8+ good, 6+ mid, 3+
                        // low). With fewer, it counts only while speed is above 0. Example: 2
                        // satellites at 12 km/h still count as fixed.
                        if (SystemClock.elapsedRealtime() - lastGPSStatusTime > 5000) {
                            if (NumOfSatellites >= 8) {
                                ToastUtil.show(getApplicationContext(), "GPS GET SIGNAL good signal", false, false);
                                isGPSFix = true;
                            } else if (NumOfSatellites >= 6) {
                                ToastUtil.show(getApplicationContext(), "GPS GET SIGNAL mid signal", false, false);
                                isGPSFix = true;
                            } else if (NumOfSatellites >= 3) {
                                ToastUtil.show(getApplicationContext(), "GPS GET SIGNAL low signal", false, false);
                                isGPSFix = true;
                            } else {
                                ToastUtil.show(getApplicationContext(), "GPS GET SIGNAL no signal", false, false);
                                isGPSFix = getSpeed() > 0;
                            }

                            lastGPSStatusTime = SystemClock.elapsedRealtime();
                        }

                        break;
                    case GpsStatus.GPS_EVENT_STARTED:
                        break;

                    case GpsStatus.GPS_EVENT_STOPPED:
                        break;
                }

                // Events inside the 5 s window also broadcast, carrying the previous isGPSFix.
                Intent intent = new Intent(GPS_SATELLITE_STATUS);
                intent.putExtra(GPS_SIGNAL_ENABLE_STRING, isGPSFix);
                sendBroadcast(intent);
            } catch (Exception e) {
                // Failures while reading the GPS status are ignored
            }
        }
    };

    /**
     * gravity and geomagnetic hold low-pass filtered sensor vectors; rotation is a 3×3 matrix and
     * orientation holds azimuth, pitch and roll.
     */
    private float[] gravity = new float[3];
    private float[] geomagnetic = new float[3];
    private float[] rotation = new float[9];
    private float[] orientation = new float[3];
    private float[] smoothed = new float[3];

    private Sensor sensorGravity;
    private Sensor sensorMagnetic;
    /**
     * Written by both the compass path and the location listener; the last writer wins.
     */
    private double bearing = 0; // bearing will (between 0 to 360 degree)
    private SensorManager sensorManager;
    String lastDirTxt = "";
    /**
     * Declination is added to the compass bearing only when this is non-null.
     */
    private GeomagneticField geomagneticField;
    Location lastLoc;

    /**
     * Sector indexes 0–15 of 22.5° each; 16 is the no-direction value set by setAllDirectionInit.
     */
    int headingUpDirIndex = 0;
    int northUpDirIndex = 0;
    int northDirIndex = 0;

    /**
     * Filters the new reading into its stored vector, builds the rotation matrix from both
     * vectors, and turns azimuth radians into a degree bearing in [0, 360).
     */
    @Override
    public void onSensorChanged(SensorEvent event) {

        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                // Copying the filtered values back keeps the filter state for the next event.
                smoothed = LowPassFilter.filter(event.values, gravity);
                gravity[0] = smoothed[0];
                gravity[1] = smoothed[1];
                gravity[2] = smoothed[2];
                break;

            case Sensor.TYPE_MAGNETIC_FIELD:
                smoothed = LowPassFilter.filter(event.values, geomagnetic);
                geomagnetic[0] = smoothed[0];
                geomagnetic[1] = smoothed[1];
                geomagnetic[2] = smoothed[2];
                break;
        }
        SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic);

        SensorManager.getOrientation(rotation, orientation);

        bearing = orientation[0];
        bearing = Math.toDegrees(bearing);

        if (geomagneticField != null)
            bearing += geomagneticField.getDeclination();

        if (bearing < 0)
            bearing += 360;
    }

    /**
     * Maps the bearing to one of 16 compass sectors, computes north, north-up and heading-up
     * indexes plus waypoint distance, and pushes them to WellfitService.
     */
    private void updateTextDirection(double bearing) {

        String where = "";

        // Sectors start at their named direction, not centred on it. Example: 20° gives 0 (N), 25°
        // gives 1 (NNE), 100° gives 4 (E).
        int direction = (int) (bearing / 22.5);

        if (direction == 0) {
            where = "N";
        }

        if (direction == 1) {
            where = "NNE";
        }

        if (direction == 2) {
            where = "NE";
        }

        if (direction == 3) {
            where = "ENE";
        }

        if (direction == 4) {
            where = "E";
        }

        if (direction == 5) {
            where = "ESE";
        }

        if (direction == 6) {
            where = "SE";
        }

        if (direction == 7) {
            where = "SSE";
        }

        if (direction == 8) {
            where = "S";
        }

        if (direction == 9) {
            where = "SSW";
        }

        if (direction == 10) {
            where = "SW";
        }

        if (direction == 11) {
            where = "WSW";
        }

        if (direction == 12) {
            where = "W";
        }

        if (direction == 13) {
            where = "WNW";
        }

        if (direction == 14) {
            where = "NW";
        }

        if (direction == 15) {
            where = "NNW";
        }

        // Index of north relative to the heading, with 16 folded to 0. Example: heading E (4)
        // gives 12; heading N (0) gives 0.
        northDirIndex = 16 - direction;
        if (northDirIndex == 16)
            northDirIndex = 0;

        long waypointDistance = 0;
        double dirDegree = 0;
        // Needs both a target and a stored fix; otherwise the heading-up and north-up indexes keep
        // their previous values.
        if (checkHaveTargetDirection()) {
            if (loc != null) {

                Location waypointPosition = new Location("Test");

                waypointPosition.setLatitude(markerOptionsParcel.markerOptions[RidingViewActivity.currWaypointIndex].getPosition().latitude);
                waypointPosition.setLongitude(markerOptionsParcel.markerOptions[RidingViewActivity.currWaypointIndex].getPosition().longitude);
                waypointPosition.setTime(new Date().getTime());

                DebugUtil.d(TAG, "Bearing = " + loc.bearingTo(waypointPosition));

                // bearingTo returns -180 to 180, so negatives are shifted into 0–360 before
                // picking a sector.
                dirDegree = loc.bearingTo(waypointPosition);

                if (dirDegree < 0) {
                    dirDegree += 360;
                }

                northUpDirIndex = (int) (dirDegree / 22.5);

                WellfitService.setNorthUpDirection(northUpDirIndex);

                // Heading-up index is the waypoint sector turned by the north offset. Example:
                // waypoint at 90° (4) while heading E (north 12) gives 16, wrapped to 0, meaning
                // straight ahead.
                headingUpDirIndex = northUpDirIndex + northDirIndex;
                if (headingUpDirIndex > 15)
                    headingUpDirIndex -= 16;

                LatLng start = new LatLng(loc.getLatitude(), loc.getLongitude());
                LatLng end = markerOptionsParcel.markerOptions[RidingViewActivity.currWaypointIndex].getPosition();

                // Great-circle metres from SphericalUtil, rounded to a whole number.
                waypointDistance = Math.round(SphericalUtil.computeDistanceBetween(start, end));

                DebugUtil.d(TAG, "--Direction Dist. = " + waypointDistance);

                WellfitService.setHeadingUpDirectionAndDis(headingUpDirIndex, waypointDistance);

                // Recomputes north-up from the heading-up value; with the example above, 16 - 12 +
                // 0 gives 4 again. This value only appears in the log.
                northUpDirIndex = 16 - northDirIndex + headingUpDirIndex;
                if (northUpDirIndex > 15)
                    northUpDirIndex -= 16;
            }
        }

        // Every value of where is a string literal, and literals are interned, so this reference
        // check fires the azimuth broadcast only when the sector text changes.
        if (lastDirTxt != where) {
            DebugUtil.d(TAG, "--Direction User move Direction: " + (int)bearing + "° " + where);
            DebugUtil.d(TAG, "--Direction Heading up Direction Index = " + headingUpDirIndex+ ", "+dirDegree + "°" );
            DebugUtil.d(TAG, "--Direction North Up Direction Index = " + northUpDirIndex);
            DebugUtil.d(TAG, "--Direction North Direction Index = " + northDirIndex);
            broadcast("com.welberel.util.action.yep.update_azimuth");
        }

        lastDirTxt = where;

        // North direction is pushed on every call, even when the sector is unchanged.
        WellfitService.setNorthDirection(northDirIndex);

        // Without a GPS fix, all three directions are overwritten with 16 right after being set.
        if (!getGPSStatusBoolean()) {
            setAllDirectionInit();
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }


    /**
     * 16 lies outside the sector range 0–15 and marks no direction; -1 marks no waypoint distance.
     */
    private void setAllDirectionInit() {
        DebugUtil.d(TAG, "GPS Service no waypoints so set all direction init(16).");
        WellfitService.setNorthUpDirection(16);
        WellfitService.setHeadingUpDirectionAndDis(16, -1L);
        WellfitService.setNorthDirection(16);
    }

    public void setLoc(Location location) {
        this.loc = location;
    }


    /**
     * Subscribes to accelerometer and magnetometer only when a waypoint target exists; otherwise
     * it clears all directions.
     */
    private void registerDirectionListner() {
        if (checkHaveTargetDirection()) {
            DebugUtil.d(TAG, "GPS Service have waypoints.");
            sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            sensorGravity = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            sensorMagnetic = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            sensorManager.registerListener(this, sensorGravity, SensorManager.SENSOR_DELAY_NORMAL);
            sensorManager.registerListener(this, sensorMagnetic, SensorManager.SENSOR_DELAY_NORMAL);
        } else {
            DebugUtil.d(TAG, "GPS Service not receive waypoints.");
            setAllDirectionInit();
        }
    }

    /**
     * sensorManager is non-null only after a registration, so a stop without one does nothing
     * here.
     */
    private void unregisterDirectionListner() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this, sensorGravity);
            sensorManager.unregisterListener(this, sensorMagnetic);
        }
    }

    /**
     * A target exists when waypoints were passed in, the slot at the current index is filled, and
     * RidingViewActivity has not marked the waypoints finished.
     */
    private boolean checkHaveTargetDirection() {
        return markerOptionsParcel != null &&
                markerOptionsParcel.markerOptions[RidingViewActivity.currWaypointIndex] != null &&
                !RidingViewActivity.waypointsIsFinish;
    }

    /**
     * Satellites used in fix
     */
    int NumOfSatellites = 0;

    /**
     * Whether riding has started
     */
    boolean startRiding = false;
}
