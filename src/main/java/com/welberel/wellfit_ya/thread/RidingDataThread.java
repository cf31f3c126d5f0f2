/*
 * Runs a background loop that wakes on a throttle interval chosen from test-mode and navigation
 * flags. Each pass copies the service's riding metrics into a CurrentRidingDataHandler buffer
 * while Go is active, then pushes app data frames to the cycle computer over BLE when it is
 * connected and riding mode is on. save() and saveToBuffer() are both synchronized on this thread
 * object and share mIsSaving, so buffering and sending are skipped while a database write runs.
 * Other threads request lap resets through resetLap or resetAllLap, and the next buffer pass
 * applies them. startThread begins the loop; stopThread, or any exception in a pass, ends it.
 */
package com.welberel.wellfit_ya.thread;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.welberel.wellfit_ya.MyGPSService;
import com.welberel.wellfit_ya.TestModeActivity;
import com.welberel.wellfit_ya.WellfitService;
import com.welberel.wellfit_ya.dataholder.WeatherDataHolder;
import com.welberel.wellfit_ya.entity.Bike;
import com.welberel.wellfit_ya.entity.HistoryLap;
import com.welberel.wellfit_ya.entity.HistorySubData;
import com.welberel.wellfit_ya.entity.LapCommand;
import com.welberel.wellfit_ya.entity.RidingData;
import com.welberel.wellfit_ya.entity.Unit;
import com.welberel.wellfit_ya.entity.UserProfile;
import com.welberel.wellfit_ya.entity.YMCAppData;
import com.welberel.wellfit_ya.handler.BleCycleComputerHandler;
import com.welberel.wellfit_ya.handler.CurrentRidingDataHandler;
import com.welberel.wellfit_ya.handler.UserProfileHandler;
import com.welberel.wellfit_ya.util.ByteUtil;
import com.welberel.wellfit_ya.util.DebugUtil;
import com.welberel.wellfit_ya.util.SharedPreferencesUtil;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Periodically buffers riding data while Go is active and sends app data
 * to the connected cycle computer.
 */
public class RidingDataThread extends Thread {

    final String TAG = "Welberel/RidingDataThread";

    /**
     * Set true by startThread just before start(), and cleared by stopThread, which also runs when
     * a pass throws.
     */
    private boolean mThreadRunning = false;
    private final int THREAD_DELAY = 800;
    private WellfitService mWellfitService;

    private BleCycleComputerHandler mBleCycleComputerHandler;
    private CurrentRidingDataHandler mCurrentRidingDataHandler;
    private UserProfile mUserProfile;

    private WeatherDataHolder mWeatherDataHolder;

    /**
     * Last position given by setLocation. It is passed to the handler with every buffered sample,
     * and initAltitude can zero the altitude on its own.
     */
    private double mLat, mLon, mAlt;

    /**
     * True only while save() runs. run() checks it to skip both buffering and sending for that
     * pass.
     */
    private boolean mIsSaving = false;
    // Set by other threads after mResetLapCommand, read by this one.
    private volatile boolean resetLapFlag;
    private LapCommand mResetLapCommand;
    /**
     * Start time of the last completed pass, initialised at construction, so the first pass waits
     * a full interval after the thread is created.
     */
    private Date mLastTime;
    /**
     * Recomputed at the top of every iteration from the mode flags before it is compared with the
     * elapsed time.
     */
    private int realDelayTime;
    /**
     * Static copy of the latest sensor-state byte from getBleSensorStatus, so it can be read
     * without a reference to this thread.
     */
    public static int bleState;

    public RidingDataThread(WellfitService wellfitService) {
        mResetLapCommand = null;
        resetLapFlag = false;
        mLastTime = new Date();
        realDelayTime = 0;
        mWellfitService = wellfitService;
        // Read once from the service's static field at construction; a handler assigned to that
        // field later is not picked up here.
        mBleCycleComputerHandler = WellfitService.mBleCycleComputerHandler;
        mCurrentRidingDataHandler = new CurrentRidingDataHandler();

        // Load user profile from local storage
        mUserProfile = UserProfileHandler.getUserProfileFromLocal(mWellfitService);
        mAlt = 0;
        mWeatherDataHolder = new WeatherDataHolder(mWellfitService);

    }

    public void run() {
        DebugUtil.d(TAG, "RidingDataThread Says: Hi!");

        while (mThreadRunning) {
            try {
                Date now = new Date();
                // With intIgnoreAck 0 the interval is 3200 ms in navigation or turn-by-turn mode
                // and 999 ms otherwise. With 1 it is 999 ms in navigation, turn-by-turn or riding
                // mode and 10 ms otherwise. Any other value keeps the previous interval, which
                // starts at 0.
                if (TestModeActivity.intIgnoreAck == 0) {
                    if (CycleComputerBleWritingThread.isNavMode || CycleComputerBleWritingThread.isTbTMode) {
                        realDelayTime = 3200;
                    } else {
                        realDelayTime = 999;
                    }
                } else if (TestModeActivity.intIgnoreAck == 1) {
                    if (CycleComputerBleWritingThread.isNavMode || CycleComputerBleWritingThread.isTbTMode
                            || mWellfitService.isRidingMode()) {
                        realDelayTime = 999;
                    } else {
                        realDelayTime = 10;
                    }
                }
                // Polls in 10 ms sleeps. For example, with mLastTime at 1000 and an interval of
                // 999, the pass runs once now reaches 1999. stopThread's interrupt breaks the
                // sleep with an exception that ends the loop.
                if (now.getTime() - mLastTime.getTime() < realDelayTime) {
                    Thread.sleep(10);
                    continue;
                }


                // Save Data into Buffer
                if (!mIsSaving && WellfitService.isGoClick) saveToBuffer();

                // Send Data to Cycle Computer
                if (mWellfitService.isCycleComputerConnected() &&
                        mWellfitService.isRidingMode() && !mIsSaving &&
                        !mWellfitService.getDoLapGoState()) {
                    // Picks the regular app data frame, or the prepared test frame when the test
                    // screen is driving the link.
                    if (CycleComputerBleWritingThread.isTestModeActivityUse == false) {
                        sendDataToYMCEbike();
                    } else {
                        sendTest40();
                    }
                    // Navigation frames go out in the same pass, after the main frame.
                    if (CycleComputerBleWritingThread.isNavMode || CycleComputerBleWritingThread.isTbTMode) {
                        sendNavMsg();
                    }
                }
                // Holds the pass's start time rather than its end time, so the interval is
                // measured from start to start.
                mLastTime = now;

            } catch (Exception e) {
                // No retry is made: any exception in a pass stops the thread.
                DebugUtil.e(TAG, "RidingDataThread BAD : " + e.getMessage());
                e.printStackTrace();

                stopThread();
            }
        }

        DebugUtil.d(TAG, "RidingDataThread Says: Bye!");
    }

    /**
     * Builds a RidingData frame from weather temperature, altitude, battery levels and speed,
     * cadence and heart-rate counters. When GPS is enabled in preferences, the speed counters come
     * from MyGPSService; otherwise they come from the BLE sensors.
     */
    private void sendDataToCycleComputer() {
        RidingData ridingData = new RidingData();

        ridingData.setTemperature(mWeatherDataHolder.load().getTemperature());
        ridingData.setAltitude((int)mAlt);
        int phoneBatteryLevel = getBatteryLevel();
        ridingData.setPhoneBattery(phoneBatteryLevel);

        // Gps Speed
        if (SharedPreferencesUtil.getGPSEnableBoolean(mWellfitService)){
            DebugUtil.d(TAG, "Thread SpeedTime = " + MyGPSService.mSpeedTime + " SpeedCount = " + MyGPSService.mSpeedCount);
            ridingData.setSpeedTime(MyGPSService.mSpeedTime);
            ridingData.setSpeedCount(MyGPSService.mSpeedCount);
            DebugUtil.d(TAG, "Thread SpeedTime = " + MyGPSService.mSpeedTime + " SpeedCount = " + MyGPSService.mSpeedCount);
        }
        // Ble Speed
        else{
            ridingData.setSpeedTime(mWellfitService.getBleSpeedTime());
            ridingData.setSpeedCount(mWellfitService.getBleSpeedCount());
            DebugUtil.d(TAG, "Thread SpeedTime = " + mWellfitService.getBleSpeedTime() + " SpeedCount = " + mWellfitService.getBleSpeedCount());
        }

        ridingData.setCadenceTime(mWellfitService.getBleCadenceTime());
        ridingData.setCadenceCount(mWellfitService.getBleCadenceCount());

        ridingData.setHeartrateTime(mWellfitService.getBleHrTime());
        ridingData.setHeartrateCount(mWellfitService.getBleHrCount());

        // Set battery info
        ridingData.setCSCBattery(mWellfitService.getBleCSCBatteryLevel());
        ridingData.setHRBattery(mWellfitService.getBleHRBatteryLevel());
        ridingData.setPhoneBattery(mWellfitService.getBlePOWERBatteryLevel());

        // Set BLE STATE:BIT2=Cadence_sensor_state, BIT3=HR_state
        ridingData.setBleSensorState(getBleSensorStatus());

        // toC0 serialises the collected fields into the byte frame handed to the BLE handler.
        byte[] sendData = ridingData.toC0();

        mBleCycleComputerHandler.sendAppDataToCycle(sendData);
    }

    // Sends trip distance, time, calorie, heart rate and navigation directions as app data
    private void sendDataToYMCEbike() {
        // Scales values to integers by truncation. For example, a distance of 12.345 becomes 1234,
        // and a calorie count of 56.78 becomes 567.
        YMCAppData appData = new YMCAppData();

        // trip distance
        appData.setTripDistance( (int) (WellfitService.getDistance()*100) ) ;
        // riding time s
        appData.setTripTime(mWellfitService.getRidingTime().getTotalSecond());
        // cal Calorie*10
        appData.setTripCalorie((int) (WellfitService.getCalorie()*10));
        // curHeartRate
        appData.setCurHeartRate(mWellfitService.getBpm());
        // northUpDir
        appData.setNorthUpDir( mWellfitService.getNorthUpDirIndex());
        // headingUpDir
        appData.setHeadingUpDir(mWellfitService.getHeadingUpDirection());
        // northDir
        appData.setNorthDir(mWellfitService.getNorthDirIndex());
        // disToNextWayoint
        if(mWellfitService.getHeadingUpDis()>-1){
            // The cast applies before the division, so this is integer division: 1257.9 becomes
            // 1257 and then 125. Values of -1 or below send 0.
            appData.setDisToNextWayoint((int) mWellfitService.getHeadingUpDis()/10);
        }else{
            appData.setDisToNextWayoint(0);
        }

        // toAppData1 serialises the fields, and sendAppData1 writes them to the cycle computer.
        byte[] sendData = appData.toAppData1();
        mBleCycleComputerHandler.sendAppData1(sendData);
    }


    /**
     * Restarts the test stopwatch right after sending, so its elapsed time counts from this send.
     */
    private void sendTest40() {

        mBleCycleComputerHandler.sendAppData1(TestModeActivity.get40ByteArray());
        TestModeActivity.stopwatch0x10.reset();
        TestModeActivity.stopwatch0x10.start();
    }

    /**
     * Sends the three prepared navigation frames in order 41, 42, 43, then restarts the same
     * stopwatch as sendTest40.
     */
    private void sendNavMsg() {

        mBleCycleComputerHandler.sendAppData1(TestModeActivity.get41ByteArray());
        mBleCycleComputerHandler.sendAppData1(TestModeActivity.get42ByteArray());
        mBleCycleComputerHandler.sendAppData1(TestModeActivity.get43ByteArray());

        TestModeActivity.stopwatch0x10.reset();
        TestModeActivity.stopwatch0x10.start();
    }
    // Set BLE STATE
    // BIT2=Cadence_sensor_state, BIT3=HR_state
    // a bit is set when the sensor is connected but not over ANT
    private int getBleSensorStatus() {
        // Starts with every bit clear. A sensor's bit is set only when it is connected and not
        // over ANT, so with both sensors on BLE, bits 2 and 3 are both set.
        byte bleoffStatus = 0;

        // BIT3=HR_state
        if ( mWellfitService.isHrConnected() && !mWellfitService.isHrAntConnected() ) {
            bleoffStatus = ByteUtil.setBit(bleoffStatus, 3, true);
            DebugUtil.d("Ble State", "BLE DEVICE STATE HR = true");
        } else {
            DebugUtil.d("Ble State", "BLE DEVICE STATE HR = false");
        }

        // BIT2=Cadence_sensor_state
        if ( mWellfitService.isCscConnected() && !mWellfitService.isCscAntConnected() ) {
            bleoffStatus = ByteUtil.setBit(bleoffStatus, 2, true);
            DebugUtil.d("Ble State", "BLE DEVICE STATE CSC = true");
        } else {
            DebugUtil.d("Ble State", "BLE DEVICE STATE CSC = false");
        }

        // Publishes the result to the static field before returning it.
        bleState = bleoffStatus ;
        return bleoffStatus;
    }


    private int getBatteryLevel() {
        // Registering a null receiver for the sticky battery broadcast returns the last battery
        // intent without registering anything. The level is raw, not divided by the scale, and is
        // -1 when the extra is absent.
        Intent batteryIntent = mWellfitService.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
    }

    /**
     * Does a linear search for the first lap whose index equals lap. It returns null when the list
     * is null or no lap matches.
     */
    public HistoryLap getCurrentHistoryLap(int lap) {
        List<HistoryLap> historyLapList = mCurrentRidingDataHandler.getHistoryLapList();
        HistoryLap hl = null;
        if (historyLapList != null) {
            for (HistoryLap l : historyLapList) {
                if (l.getIndex() == lap) {
                    hl = l;
                    break;
                }
            }
        }

        return hl;
    }

    public List<HistorySubData> getCurrentHistorySubDataList() {
        return mCurrentRidingDataHandler.getHistorySubDataList();
    }

    public synchronized long save(Bike currentBike) {
        // While the database write runs, buffering and sending in run() are skipped, and a buffer
        // pass already under way finishes first (both hold this thread's lock). The finally
        // block clears the flag even when the save throws, and the exception is rethrown to the
        // caller.
        mIsSaving = true;
        long id;
        try {
            id = mCurrentRidingDataHandler.saveToDB(mWellfitService, currentBike);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            mIsSaving = false;
        }
        return id;
    }

    private synchronized void saveToBuffer() {

        mCurrentRidingDataHandler.setBpm(mWellfitService.getBpm());
        mCurrentRidingDataHandler.setMaxBpm(mWellfitService.getMaxBpm());
        mCurrentRidingDataHandler.setAvgBpm(mWellfitService.getAvgBpm());
        mCurrentRidingDataHandler.setCalorie(WellfitService.getCalorie());
        // The profile is reloaded from local storage on every pass, so a changed heart-rate range
        // takes effect on the next sample.
        mUserProfile = UserProfileHandler.getUserProfileFromLocal(mWellfitService);
        mCurrentRidingDataHandler.setHeartRateRange(mUserProfile.getHeartRateRange());
        mCurrentRidingDataHandler.setLapCommand(mWellfitService.getLapCommand());
        mCurrentRidingDataHandler.setRidingTime(mWellfitService.getRidingTime());
        mCurrentRidingDataHandler.setRPM(mWellfitService.getRPM());
        mCurrentRidingDataHandler.setPower(mWellfitService.getPower());
        mCurrentRidingDataHandler.setAssistMode(mWellfitService.getYepAssistModeNumber());
        mCurrentRidingDataHandler.setAssistIndicator(mWellfitService.getYepAssistIndicatorValue());
        mCurrentRidingDataHandler.setCurrentBattery(mWellfitService.getYepBatteryRSOC());

        // Gps Speed
        if (SharedPreferencesUtil.getGPSEnableBoolean(mWellfitService)){
            // Distance and speed come from the same source as in the frame builders: GPS when
            // enabled in preferences, otherwise the BLE-derived values.
            mCurrentRidingDataHandler.setDistance(MyGPSService.getDistance());
            mCurrentRidingDataHandler.setSpeed(MyGPSService.getSpeed());
            mCurrentRidingDataHandler.setMaxSpeed(MyGPSService.getMaxSpeed());
            mCurrentRidingDataHandler.setAvgSpeed(MyGPSService.getAvgSpeed());
        }
        // Ble Speed
        else{
            mCurrentRidingDataHandler.setDistance(WellfitService.getDistance());
            mCurrentRidingDataHandler.setSpeed(WellfitService.getSpeed());
            mCurrentRidingDataHandler.setMaxSpeed(mWellfitService.getMaxSpeed());
            mCurrentRidingDataHandler.setAvgSpeed(mWellfitService.getAvgSpeed());
        }

        mCurrentRidingDataHandler.setLocation(mLon, mLat, mAlt);
        mCurrentRidingDataHandler.setPedalRevolution(mWellfitService.getPedalRevolution());

        // A pending reset is applied after the fields are set and before the handler writes its
        // buffer, so this sample is buffered against the reset laps.
        if (resetLapFlag) {
            doResetLap();
            resetLapFlag = false;
        }

        mCurrentRidingDataHandler.saveToBuffer();
    }

    /**
     * Acts only when the handler, its lap handler and the lap list all exist; otherwise nothing
     * happens, and the caller still clears the flag.
     */
    private void doResetLap() {

        if (mCurrentRidingDataHandler != null) {
            if (mCurrentRidingDataHandler.mHistoryLapHandler != null) {
                if (mCurrentRidingDataHandler.mHistoryLapHandler.mHistoryLapList != null) {
                    DebugUtil.d(TAG, "LapDebug ready Clear Lap");
                    List<HistoryLap> historyLapList = mCurrentRidingDataHandler.mHistoryLapHandler.mHistoryLapList;
                    if (mResetLapCommand != null) {
                        // remove the requested lap

                        HistoryLap removedHl = null;
                        // Removes only the first lap whose index matches. If none matches, nothing
                        // is removed, but the lap handler and lap data are still reset below.
                        for (HistoryLap hl : historyLapList) {
                            if (hl.getIndex() == mResetLapCommand.getLap()) {
                                removedHl = hl;
                                break;
                            }
                        }

                        if (removedHl != null) {
                            historyLapList.remove(removedHl);
                            DebugUtil.d(TAG, "LapDebug Lap remove");
                        }

                    } else {
                        // remove all laps
                        historyLapList.clear();
                        DebugUtil.d(TAG, "LapDebug Clear Lap");
                    }

                    mCurrentRidingDataHandler.mHistoryLapHandler.reset();
                    mCurrentRidingDataHandler.resetLapData();

                    // Cleared here so a later resetLapFlag with no new command means clearing all
                    // laps.
                    mResetLapCommand = null;

                    DebugUtil.d(TAG, "LapDebug reset Lap finish");
                }
            }
        }

    }

    /**
     * The command is stored before the volatile flag is set, so the buffer pass that sees the flag
     * also sees the command.
     */
    public void resetLap(LapCommand lc) {
        mResetLapCommand = lc;
        resetLapFlag = true;
    }

    public void resetAllLap() {
        mResetLapCommand = null;
        resetLapFlag = true;
    }

    /**
     * Clears the handler's data at once; the full lap clear waits for the next buffer pass.
     */
    public void reset() {
        mCurrentRidingDataHandler.reset();
        resetAllLap();
    }

    /**
     * A Thread can be started only once, so a second call throws IllegalThreadStateException.
     */
    public void startThread() {
        mThreadRunning = true;
        start();
    }

    /**
     * The interrupt wakes the 10 ms sleep, so the loop exits without waiting for the rest of the
     * interval.
     */
    public void stopThread() {
        mThreadRunning = false;
        interrupt();
    }

    /**
     * The parameter order is longitude, latitude, altitude, which differs from the field
     * declaration order.
     */
    public void setLocation(double lon, double lat, double alt) {
        mLon = lon;
        mLat = lat;
        mAlt = alt;
    }

    public void initAltitude() {
        mAlt = 0;
    }

    /**
     * Delegates to the handler with the service as context, without taking this object's lock or
     * checking mIsSaving.
     */
    public void saveTotalRidingData(Bike bike) {
        mCurrentRidingDataHandler.saveTotalData(mWellfitService, bike);
    }

    public void saveOverOdoLimit(Bike bike, Unit u) {
        mCurrentRidingDataHandler.saveOverOdo(mWellfitService, bike, u);
    }

    public void saveOverCalorieLimit(Bike bike) {
        mCurrentRidingDataHandler.saveOverCalorie(mWellfitService, bike);
    }
}
