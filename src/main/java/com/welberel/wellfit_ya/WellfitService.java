/*
 * Runs as a bound Android service that owns one handler per Bluetooth LE device kind (cycle
 * computer, heart rate, speed/cadence, power) and a riding-data thread, and lets callers reach
 * them through LocalBinder and static members. Most getters pick a live value by asking which
 * handler reports a connection, in a fixed order of preference, and fall back to another handler
 * when none does. onCreate has to run first: it builds the handlers, hands each the shared
 * BluetoothAdapter, starts the riding thread and registers a broadcast receiver whose actions
 * drive sync, acknowledgement checks and bike updates. Many fields are static, so their values are
 * shared by every instance and by other classes that read them directly.
 */
package com.welberel.wellfit_ya;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Telephony;
import android.telephony.TelephonyManager;

import com.welberel.wellfit_ya.dao.BikeDao;
import com.welberel.wellfit_ya.dataholder.ActivityInstanceDataHolder;
import com.welberel.wellfit_ya.dataholder.CycleSettingDataHolder;
import com.welberel.wellfit_ya.dataholder.UserProfileSettingDataHolder;
import com.welberel.wellfit_ya.entity.AntSensorState;
import com.welberel.wellfit_ya.entity.BPMDisplayValue;
import com.welberel.wellfit_ya.entity.Bike;
import com.welberel.wellfit_ya.entity.HistoryData;
import com.welberel.wellfit_ya.entity.HistoryLap;
import com.welberel.wellfit_ya.entity.HistorySubData;
import com.welberel.wellfit_ya.entity.LapCommand;
import com.welberel.wellfit_ya.entity.PowerDisplayValue;
import com.welberel.wellfit_ya.entity.RPMDisplayValue;
import com.welberel.wellfit_ya.entity.RidingTime;
import com.welberel.wellfit_ya.entity.SensorBatteryData;
import com.welberel.wellfit_ya.entity.SensorData;
import com.welberel.wellfit_ya.entity.SpeedDisplayValue;
import com.welberel.wellfit_ya.entity.UserProfile;
import com.welberel.wellfit_ya.handler.BleCSCHandler;
import com.welberel.wellfit_ya.handler.BleCycleComputerHandler;
import com.welberel.wellfit_ya.handler.BleHRHandler;
import com.welberel.wellfit_ya.handler.BlePOWERHandler;
import com.welberel.wellfit_ya.handler.CycleComputerInfoHandler;
import com.welberel.wellfit_ya.thread.CycleComputerBleWritingThread;
import com.welberel.wellfit_ya.thread.RidingDataThread;
import com.welberel.wellfit_ya.util.ByteUtil;
import com.welberel.wellfit_ya.util.DebugUtil;
import com.welberel.wellfit_ya.util.ToastUtil;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Most live state sits in the four static handlers and the static riding thread, so the instance
 * methods below are mainly thin routers over them.
 */
public class WellfitService extends Service {
    static final String TAG = "Welberel/WellfitService";

    /**
     * Static bike and profile. setBikeAndUserProfile writes them, and the receiver overwrites both
     * from stored settings on every broadcast it handles. The static save helpers skip their work
     * while either is null.
     */
    public static UserProfile mProfile;
    public static Bike mBike;
    /**
     * The same binder object is returned for every bind, so all clients share this one service
     * instance.
     */
    private final IBinder mBinder = new LocalBinder();
    private BluetoothManager mBluetoothManager = null;
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Static so it outlives a single service instance. init creates it only when it is null, and
     * onDestroy stops it and sets it back to null so the next onCreate starts a fresh thread.
     */
    private static RidingDataThread mRidingDataThread = null;
    /**
     * init replaces the static handlers each time it runs. Static accessors such as getSpeed,
     * getCalorie and sendData dereference them directly, so they assume onCreate has already run.
     */
    public static BleHRHandler mBleHRHandler = null;
    public static BleCycleComputerHandler mBleCycleComputerHandler = null;
    public static BleCSCHandler mBleCSCHandler = null;
    public static BlePOWERHandler mBlePOWERHandler = null;
    /**
     * Written by setGoClick and passed to each connected sensor handler as its notification on/off
     * flag.
     */
    public static boolean isGoClick = false;
    public static boolean isYMCSync;

    public boolean doOffCycleMeter = false;


    /**
     * Counts ticks of startSendLivePacket. It reaches the keep-on threshold of 15 only while
     * CycleComputerInfoHandler.needKeepMeterOn stays true.
     */
    private int forDownloadHistoryDataCount = 0;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the service, so
     * posted runnables run on that thread.
     */
    private Handler mLivePacketHandler = new Handler();
    /**
     * Each run reschedules itself 20000 ms later, so once posted it repeats until onDestroy
     * removes it with removeCallbacks.
     */
    private Runnable startSendLivePacket = new Runnable() {
        @Override
        public void run() {
            // On every tick, while the meter is neither in riding mode nor updating, a fixed
            // two-byte packet is sent through send(), which applies the update-mode filter.
            if (!mBleCycleComputerHandler.mIsRidingMode && !BleCycleComputerHandler.mUpdateProcess) {
                byte[] change2Packet = new byte[]{(byte) 0xE0, (byte) 0x90};
                send(change2Packet);
            }

            // Worked trace with needKeepMeterOn true and no data update: runs 1 to 15 see counts 0
            // to 14 and send nothing, and run 16 sees 15, sends and resets. Because the increment
            // below then makes the count 1, the packet repeats every 15 runs, about every 300 s.
            // While mIsUpdateData is set the count keeps rising past 15, and the packet goes out
            // on the first tick after the update ends.
            if (forDownloadHistoryDataCount >= 15 && CycleComputerInfoHandler.needKeepMeterOn && !BleCycleComputerHandler.mIsUpdateData) {
                byte[] change2Packet = new byte[]{(byte) 0xE0, (byte) 0x2B};
                send(change2Packet);
                forDownloadHistoryDataCount = 0;
            } else if (!CycleComputerInfoHandler.needKeepMeterOn) {
                forDownloadHistoryDataCount = 0;
            }

            // The increment comes after the checks, so a reset above still leaves the count at 1
            // for the next tick.
            forDownloadHistoryDataCount++;
            mLivePacketHandler.postDelayed(this, 20000);
        }
    };

    /**
     * Assigned only when the cycle-computer-connected action arrives. Until then the Boolean is
     * null, and the stop_trip branch uses Boolean.TRUE.equals so that null counts as false.
     */
    SharedPreferences settings;
    Boolean startSyncWhenConnectBool;

    @Override
    public void onCreate() {
        super.onCreate();
        // init runs before this instance is published in the holder, so code that reaches the
        // service that way finds the handlers already built. init's boolean result is not checked
        // here.
        init();
        ActivityInstanceDataHolder.WellfitService = this;

        // System actions (incoming SMS and phone state). In onReceive they match no branch and
        // only reach the trailing meterAckCheck.
        IntentFilter systemFilter = new IntentFilter();
        systemFilter.addAction(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        systemFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);

        // The app's own actions, which drive trip start and stop, sync and the meter
        // acknowledgement checks in the receiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welberel.util.action.cycle.computer.connected");
        intentFilter.addAction("com.welberel.util.action.yep.app_sync");
        intentFilter.addAction("com.welberel.util.action.yep.received_notification");
        intentFilter.addAction("com.welberel.util.action.yep.start_trip");
        intentFilter.addAction("com.welberel.util.action.yep.stop_trip");
        intentFilter.addAction("com.welberel.util.action.yep.meter_turn_off");
        intentFilter.addAction("com.welberel.util.action.yep.meter_send_ride_data_two");
        intentFilter.addAction("com.welberel.util.action.yep.meter_send_du_sync_three");
        intentFilter.addAction("com.welberel.util.action.yep.meter_send_du_sync_one");
        intentFilter.addAction("your_action_strings");
        // From API 33 a runtime-registered receiver needs an export flag. The system filter is
        // registered exported so outside broadcasts can arrive, and the app's own actions are
        // registered not exported. The same receiver object is registered twice, once per filter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, systemFilter, Context.RECEIVER_EXPORTED);
            registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Below API 33 no export flag exists, so both filters use the plain overload.
            registerReceiver(receiver, systemFilter);
            registerReceiver(receiver, intentFilter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // All four links are disconnected before the holder is cleared and the cycle computer
        // handler is closed.
        mBleHRHandler.disconnect();
        mBleCycleComputerHandler.disconnect();
        mBleCSCHandler.disconnect();
        mBlePOWERHandler.disconnect();

        // Clearing the holder stops other code from reaching this destroyed instance through it.
        ActivityInstanceDataHolder.WellfitService = null;

        mBleCycleComputerHandler.close();

        if (mRidingDataThread != null) {
            mRidingDataThread.stopThread();
        }

        // Stops the cycle computer's write thread separately from the riding thread.
        mBleCycleComputerHandler.mCycleComputerBleWritingThread.stopThread();

        mRidingDataThread = null;
        // Stops the periodic live-packet runnable. Calling removeCallbacks when nothing is pending
        // does nothing.
        mLivePacketHandler.removeCallbacks(startSendLivePacket);

        // One unregisterReceiver call removes both registrations made in onCreate, because both
        // used the same receiver object.
        unregisterReceiver(receiver);
    }

    /**
     * Returns false when the system gives no BluetoothManager or no adapter. In that case the
     * handlers exist without a context or adapter, and the riding thread is not started. The
     * adapter and contexts are passed to the handlers only when the adapter is first obtained.
     */
    private boolean init() {
        mBleCycleComputerHandler = new BleCycleComputerHandler(this);
        mBleHRHandler = new BleHRHandler();
        mBleCSCHandler = new BleCSCHandler();
        mBlePOWERHandler = new BlePOWERHandler();

        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                DebugUtil.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = mBluetoothManager.getAdapter();
            if (mBluetoothAdapter == null) {
                DebugUtil.e(TAG, "Unable to obtain a BluetoothAdapter.");
                return false;
            } else {
                mBleHRHandler.setContext(this);
                mBleHRHandler.setBluetoothAdapter(mBluetoothAdapter);

                mBleCycleComputerHandler.setContext(this);
                mBleCycleComputerHandler.setBluetoothAdapter(mBluetoothAdapter);

                mBleCSCHandler.setContext(this);
                mBleCSCHandler.setBluetoothAdapter(mBluetoothAdapter);

                mBlePOWERHandler.setContext(this);
                mBlePOWERHandler.setBluetoothAdapter(mBluetoothAdapter);
            }
        }

        // A thread left running by an earlier instance is reused rather than duplicated.
        if (mRidingDataThread == null) {
            mRidingDataThread = new RidingDataThread(this);
            mRidingDataThread.startThread();
        }

        return true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * The connect and disconnect methods below pass straight to the matching handler, and each
     * return value is the handler's own result.
     */
    public boolean connectToBleCycleComputer(String name, String address) {
        return mBleCycleComputerHandler.connect(name, address);
    }

    public void disconnectToBleCycleComputer() {
        mBleCycleComputerHandler.disconnect();
    }

    public boolean connectToBleHR(String name, String address) {
        return mBleHRHandler.connect(name, address);
    }

    public void disconnectToBleHr() {
        mBleHRHandler.disconnect();
    }

    public boolean requestBleHRBatteryLevel() {
        return mBleHRHandler.requestBatteryLevel();
    }

    /**
     * Returns 0 whenever the strap is not connected, so a 0 result also means that no reading is
     * available. The CSC and power battery getters follow the same rule.
     */
    public int getBleHRBatteryLevel() {
        return mBleHRHandler.isConnected() ? mBleHRHandler.mBatteryLevel : 0;
    }

    public boolean connectToBleCSC(String name, String address) {
        return mBleCSCHandler.connect(name, address);
    }

    public void disconnectToBleCSC() {
        mBleCSCHandler.disconnect();
    }

    public boolean connectToBlePOWER(String name, String address) {
        return mBlePOWERHandler.connect(name, address);
    }

    public void disconnectToBlePOWER() {
        mBlePOWERHandler.disconnect();
    }

    public boolean requestBleCSCBatteryLevel() {
        return mBleCSCHandler.requestBatteryLevel();
    }

    public int getBleCSCBatteryLevel() {
        return mBleCSCHandler.isConnected() ? mBleCSCHandler.mBatteryLevel : 0;
    }

    public boolean requestBlePOWERBatteryLevel() {
        return mBlePOWERHandler.requestBatteryLevel();
    }

    public int getBlePOWERBatteryLevel() {
        return mBlePOWERHandler.isConnected() ? mBlePOWERHandler.mBatteryLevel : 0;
    }

    /**
     * Stores the current ride for the given bike through the riding thread. Any exception from
     * that call reaches the caller.
     */
    public long saveRidingData(Bike bike) throws Exception {
        return mRidingDataThread.save(bike);
    }

    /**
     * Clears ride totals in both the riding thread and the cycle computer handler. reset() below
     * also clears the CSC, HR and power handlers.
     */
    public void resetRidingData() {
        mRidingDataThread.reset();
        mBleCycleComputerHandler.resetRidingData();
    }

    public void resetRidingLap() {
        mRidingDataThread.resetAllLap();
    }

    public void reset() {
        mRidingDataThread.reset();
        mBleCycleComputerHandler.reset();

        mBleCSCHandler.reset();
        mBleHRHandler.reset();
        mBlePOWERHandler.reset();
    }

    /**
     * Ignored while no riding thread exists, for example when init stopped early.
     */
    public void setLocation(double lat, double lng, double alt) {
        if (mRidingDataThread != null) {
            mRidingDataThread.setLocation(lat, lng, alt);
        }
    }

    public void initAltitude() {
        if (mRidingDataThread != null) {
            mRidingDataThread.initAltitude();
        }
    }

    /**
     * Returns null when no riding thread exists. getCurrentHistorySubDataList below has no such
     * guard.
     */
    public HistoryLap getCurrentHistoryLap(int bikeId) {
        return mRidingDataThread == null ? null : mRidingDataThread.getCurrentHistoryLap(bikeId);
    }

    public List<HistorySubData> getCurrentHistorySubDataList() {
        return mRidingDataThread.getCurrentHistorySubDataList();
    }

    //common
    public int getBleHrTime() {
        // The HR raw time and count fall back to 0 when the strap is disconnected.
        return mBleHRHandler.isConnected() ? mBleHRHandler.mTime : 0;
    }

    public int getBleHrCount() {
        return mBleHRHandler.isConnected() ? mBleHRHandler.mCount : 0;
    }

    /**
     * The raw wheel and crank values come from the BLE CSC sensor only while it is connected and
     * reports no ANT link. Otherwise these four getters return 0.
     */
    public int getBleSpeedTime() {
        return mBleCSCHandler.isConnected() && !mBleCSCHandler.isHaveAnt() ? mBleCSCHandler.mWheelEventTime : 0;
    }

    public int getBleSpeedCount() {
        return mBleCSCHandler.isConnected() && !mBleCSCHandler.isHaveAnt() ? mBleCSCHandler.mWheelRevolution : 0;
    }

    public int getBleCadenceTime() {
        return mBleCSCHandler.isConnected() && !mBleCSCHandler.isHaveAnt() ? mBleCSCHandler.mCrankEventTime : 0;
    }

    public int getBleCadenceCount() {
        return mBleCSCHandler.isConnected() && !mBleCSCHandler.isHaveAnt() ? mBleCSCHandler.mCrankRevolution : 0;
    }

    public SensorBatteryData getSensorBatteryData() {
        return mBleCycleComputerHandler.mSensorBatteryData;
    }

    /**
     * A connected BLE heart-rate strap takes priority. Otherwise the cycle computer's value is
     * used, whether or not it is connected.
     */
    public int getBpm() {
        if (mBleHRHandler.isConnected()) {
            return mBleHRHandler.mBpm;
        } else {
            return mBleCycleComputerHandler.mBpm;
        }
    }

    public int getAvgBpm() {
        if (mBleHRHandler.isConnected()) {
            return mBleHRHandler.mAvgBpm;
        } else {
            return mBleCycleComputerHandler.mAvgBpm;
        }
    }

    public int getMaxBpm() {
        if (mBleHRHandler.isConnected()) {
            return mBleHRHandler.mMaxBpm;
        } else {
            return mBleCycleComputerHandler.mMaxBpm;
        }
    }

    /**
     * The order of preference is cycle computer, then CSC, then power. The power handler is the
     * last fallback even when it is disconnected, so the result is whatever value it last held.
     * The average and max RPM getters use the same order.
     */
    public int getRPM() {
        if (mBleCycleComputerHandler.isConnected()) {
            return mBleCycleComputerHandler.mRPM;
        } else if (mBleCSCHandler.isConnected()) {
            return mBleCSCHandler.mRPM;
        } else {
            return mBlePOWERHandler.mRPM;
        }
    }

    public int getAvgRPM() {
        if (mBleCycleComputerHandler.isConnected()) {
            return mBleCycleComputerHandler.mAvgRPM;
        } else if (mBleCSCHandler.isConnected()) {
            return mBleCSCHandler.mAvgRPM;
        } else {
            return mBlePOWERHandler.mAvgRPM;
        }
    }

    public int getMaxRPM() {
        if (mBleCycleComputerHandler.isConnected()) {
            return mBleCycleComputerHandler.mMaxRPM;
        } else if (mBleCSCHandler.isConnected()) {
            return mBleCSCHandler.mMaxRPM;
        } else {
            return mBlePOWERHandler.mMaxRPM;
        }
    }

    /**
     * Unlike the static getSpeed below, this prefers the CSC sensor and otherwise falls back to
     * the cycle computer only.
     */
    public double getSpd() {
        if (mBleCSCHandler.isConnected()) {
            return mBleCSCHandler.mSpeed;
        } else {
            return mBleCycleComputerHandler.mSpeed;
        }
    }

    /**
     * Static, with the order cycle computer, then CSC, then power. The average and max speed
     * getters follow the same order.
     */
    public static double getSpeed() {
        if (mBleCycleComputerHandler.isConnected()) {
            return mBleCycleComputerHandler.mSpeed;
        } else if (mBleCSCHandler.isConnected()) {
            return mBleCSCHandler.mSpeed;
        } else {
            return mBlePOWERHandler.mSpeed;
        }
    }

    public double getAvgSpeed() {
        if (mBleCycleComputerHandler.isConnected()) {
            return mBleCycleComputerHandler.mAvgSpeed;
        } else if (mBleCSCHandler.isConnected()) {
            return mBleCSCHandler.mAvgSpeed;
        } else {
            return mBlePOWERHandler.mAvgSpeed;
        }
    }

    public double getMaxSpeed() {
        if (mBleCycleComputerHandler.isConnected()) {
            return mBleCycleComputerHandler.mMaxSpeed;
        } else if (mBleCSCHandler.isConnected()) {
            return mBleCSCHandler.mMaxSpeed;
        } else {
            return mBlePOWERHandler.mMaxSpeed;
        }
    }

    /**
     * Power has no third fallback. With neither the cycle computer nor the power meter connected,
     * this returns 0, as do getAvgPower and getMaxPower.
     */
    public int getPower() {
        if (mBleCycleComputerHandler.isConnected()) {
            return mBleCycleComputerHandler.mPower;
        } else if (mBlePOWERHandler.isConnected()) {
            return mBlePOWERHandler.mPower;
        } else {
            return 0;
        }
    }

    public int getAvgPower() {
        if (mBleCycleComputerHandler.isConnected()) {
            return mBleCycleComputerHandler.mAvgPower;
        } else if (mBlePOWERHandler.isConnected()) {
            return mBlePOWERHandler.mAvgPower;
        } else {
            return 0;
        }
    }

    public int getMaxPower() {
        if (mBleCycleComputerHandler.isConnected()) {
            return mBleCycleComputerHandler.mMaxPower;
        } else if (mBlePOWERHandler.isConnected()) {
            return mBlePOWERHandler.mMaxPower;
        } else {
            return 0;
        }
    }

    /**
     * Riding time is read from MyGPSService's static field, not from any BLE handler.
     */
    public RidingTime getRidingTime() {
        return MyGPSService.ridingTime;
    }

    /**
     * The strap's display value is used only for a BLE-only connection. Otherwise the cycle
     * computer's object is returned.
     */
    public BPMDisplayValue getBPMDisplayValue() {
        if (mBleHRHandler.isConnected() && !mBleHRHandler.isHaveAnt()) {
            return mBleHRHandler.mBPMDisplayValue;
        } else {
            return mBleCycleComputerHandler.mBPMDisplayValue;
        }
    }

    /**
     * The final branch returns the cycle computer's object, the same one as the first branch, so
     * the result never depends on any handler being connected.
     */
    public PowerDisplayValue getPowerDisplayValue() {
        if (mBleCycleComputerHandler.isConnected()) {
            return mBleCycleComputerHandler.mPowerDisplayValue;
        } else if (mBlePOWERHandler.isConnected()) {
            return mBlePOWERHandler.mPowerDisplayValue;
        } else {
            return mBleCycleComputerHandler.mPowerDisplayValue;
        }
    }

    /**
     * After a disconnect the HR handler's last calorie value is kept if it is above zero and no
     * ANT link is reported. Example: strap disconnected, no ANT, mCalorie 12.5 gives 12.5. With
     * mCalorie 0 the power handler's value is returned instead.
     */
    public static double getCalorie() {
        if (mBleCycleComputerHandler.isConnected()) {
            return mBleCycleComputerHandler.mCalorie;
        } else if (mBleHRHandler.isConnected() && !mBleHRHandler.isHaveAnt()) {
            return mBleHRHandler.mCalorie;
        } else if (!mBleHRHandler.isConnected() && !mBleHRHandler.isHaveAnt() && mBleHRHandler.mCalorie > 0) {
            return mBleHRHandler.mCalorie;
        } else {
            return mBlePOWERHandler.mCalorie;
        }
    }

    /**
     * The same carry-over rule applies to distance. Example: CSC disconnected, no ANT, mDistance
     * 3.2 gives 3.2, and 0 there falls through to the power handler's distance.
     */
    public static double getDistance() {
        if (mBleCycleComputerHandler.isConnected()) {
            return mBleCycleComputerHandler.mTripDis;
        } else if (mBleCSCHandler.isConnected() && !mBleCSCHandler.isHaveAnt()) {
            return mBleCSCHandler.mDistance;
        } else if (!mBleCSCHandler.isConnected() && !mBleCSCHandler.isHaveAnt() && mBleCSCHandler.mDistance > 0) {
            return mBleCSCHandler.mDistance;
        } else {
            return mBlePOWERHandler.mDistance;
        }
    }

    /**
     * Order: cycle computer, BLE-only CSC, power. When none apply, the cycle computer's object is
     * returned again. The RPM display and pedal revolution getters follow this pattern.
     */
    public SpeedDisplayValue getSpeedDisplayValue() {
        if (mBleCycleComputerHandler.isConnected()) {
            return mBleCycleComputerHandler.mSpeedDisplayValue;
        } else if (mBleCSCHandler.isConnected() && !mBleCSCHandler.isHaveAnt()) {
            return mBleCSCHandler.mSpeedDisplayValue;
        } else if (mBlePOWERHandler.isConnected()) {
            return mBlePOWERHandler.mSpeedDisplayValue;
        } else {
            return mBleCycleComputerHandler.mSpeedDisplayValue;
        }
    }

    public RPMDisplayValue getRPMDisplayValue() {
        if (mBleCycleComputerHandler.isConnected()) {
            return mBleCycleComputerHandler.mRPMDisplayValue;
        } else if (mBleCSCHandler.isConnected() && !mBleCSCHandler.isHaveAnt()) {
            return mBleCSCHandler.mRPMDisplayValue;
        } else if (mBlePOWERHandler.isConnected()) {
            return mBlePOWERHandler.mRPMDisplayValue;
        } else {
            return mBleCycleComputerHandler.mRPMDisplayValue;
        }
    }

    public int getPedalRevolution() {
        if (mBleCycleComputerHandler.isConnected()) {
            return mBleCycleComputerHandler.mPedalRevolution;
        } else if (mBleCSCHandler.isConnected() && !mBleCSCHandler.isHaveAnt()) {
            return mBleCSCHandler.mPedalRevolution;
        } else if (mBlePOWERHandler.isConnected()) {
            return mBlePOWERHandler.mPedalRevolution;
        } else {
            return mBleCycleComputerHandler.mPedalRevolution;
        }
    }

    public LapCommand getLapCommand() {
        return mBleCycleComputerHandler.mLapCommand;
    }

    /**
     * Replaces the handler's lap command with a new default object instead of clearing the old
     * one, so holders of the previous reference keep its values.
     */
    public void resetLapCommand() {
        mBleCycleComputerHandler.mLapCommand = new LapCommand();
    }

    public boolean isRidingMode() {
        return mBleCycleComputerHandler.mIsRidingMode;
    }

    /**
     * Changes the cycle computer handler's own SensorData in place and returns that same object,
     * so each call rewrites flags that other holders of it can see. A connected BLE CSC sensor
     * disables every ANT speed and cadence flag.
     */
    public SensorData getSensorData() {
        SensorData sd = mBleCycleComputerHandler.mSensorData;

        if (mBleCSCHandler.isConnected()) {
            sd.setAntCSCSensorEnabled(false);
            sd.setBleCSCSensorEnabled(true);
            sd.setAntSpeedSensorEnabled(false);
            sd.setAntRPMSensorEnabled(false);
        } else {
            sd.setBleCSCSensorEnabled(false);

            // Without BLE CSC, a combined ANT CSC id above 0 takes priority over separate sensors.
            // Example: CSC id 0, speed id 5, RPM id 0 gives speed enabled and RPM disabled.
            if (sd.getAntCSCSensorId() > 0) {
                sd.setAntCSCSensorEnabled(true);
                sd.setAntSpeedSensorEnabled(false);
                sd.setAntRPMSensorEnabled(false);
            } else {
                sd.setAntCSCSensorEnabled(false);

                if (sd.getAntSpeedSensorId() > 0) {
                    sd.setAntSpeedSensorEnabled(true);
                } else {
                    sd.setAntSpeedSensorEnabled(false);
                }

                if (sd.getAntRPMSensorId() > 0) {
                    sd.setAntRPMSensorEnabled(true);
                } else {
                    sd.setAntRPMSensorEnabled(false);
                }
            }
        }

        // Heart rate follows the same rule: BLE wins, and otherwise the ANT flag follows whether
        // an ANT HR id above 0 is stored.
        if (mBleHRHandler.isConnected()) {
            sd.setBleHRSensorEnabled(true);
            sd.setAntHRSensorEnabled(false);
        } else {
            sd.setBleHRSensorEnabled(false);

            if (sd.getAntHRSensorId() > 0) {
                sd.setAntHRSensorEnabled(true);
            } else {
                sd.setAntHRSensorEnabled(false);
            }
        }

        // Power has only a BLE flag, which follows the power handler's connection state.
        if (mBlePOWERHandler.isConnected()) {
            sd.setBlePowerSensorEnabled(true);
        } else {
            sd.setBlePowerSensorEnabled(false);
        }

        return sd;
    }

    public String getCycleComputerName() {
        return mBleCycleComputerHandler.getName();
    }

    public String getHrName() {
        return mBleHRHandler.getName();
    }

    public String getHrAddress() {
        return mBleHRHandler.getAddress();
    }

    public String getCscName() {
        return mBleCSCHandler.getName();
    }

    public String getCscAddress() {
        return mBleCSCHandler.getAddress();
    }

    public String getCycleComputerAddress() {
        return mBleCycleComputerHandler.getAddress();
    }

    public boolean isCycleComputerConnected() {
        return mBleCycleComputerHandler.isConnected();
    }

    public String getPowerName() {
        return mBlePOWERHandler.getName();
    }

    public String getPowerAddress() {
        return mBlePOWERHandler.getAddress();
    }

    public boolean isHrConnected() {
        return mBleHRHandler.isConnected();
    }

    public boolean isHrAntConnected() {
        return mBleHRHandler.isHaveAnt();
    }

    public boolean isCscConnected() {
        return mBleCSCHandler.isConnected();
    }

    public boolean isCscAntConnected() {
        return mBleCSCHandler.isHaveAnt();
    }

    public boolean isPowerConnected() {
        return mBlePOWERHandler.isConnected();
    }

    //BleCycleComputerHandler
    public UserProfile getUserProfile() {
        return mBleCycleComputerHandler.mUserProfile;
    }

    public HistoryData getUploadHistoryData() {
        return mBleCycleComputerHandler.mUploadHistoryData;
    }

    public List<HistorySubData> getUploadHistorySubDataList() {
        return mBleCycleComputerHandler.mUploadHistorySubDataList;
    }

    public List<HistoryLap> getUploadHistoryLapList() {
        return mBleCycleComputerHandler.mUploadHistoryLapList;
    }

    public void resetCurrentRidingLap(LapCommand lapCommand) {
        if (lapCommand != null) {
            mRidingDataThread.resetLap(lapCommand);
        }
    }

    public boolean requestEraseHistoryData() {
        return mBleCycleComputerHandler.requestEraseHistoryData();
    }

    public boolean requestUserProfile() {
        return mBleCycleComputerHandler.requestUserProfile();
    }

    public boolean requestSensorData() {
        return mBleCycleComputerHandler.requestSensorData();
    }

    public boolean changeToRidingMode(boolean withCompass) {
        return mBleCycleComputerHandler.changeToRidingModeWithCompass(withCompass);
    }

    /**
     * Sets the riding flag locally without sending anything to the meter. changeToRidingMode above
     * is the call that goes through the handler to the device.
     */
    public void startRiding() {
        mBleCycleComputerHandler.mIsRidingMode = true;
    }

    public boolean changeToPauseMode() {
        return mBleCycleComputerHandler.changeToPauseMode();
    }

    public boolean changeToSleepingMode() {
        return mBleCycleComputerHandler.changeToSleepingMode();
    }

    public boolean changeToDisconnectionMode() {
        return mBleCycleComputerHandler.changeToDisconnectionMode();
    }

    public boolean requestToResetRidingData() {
        return mBleCycleComputerHandler.requestToResetRidingData();
    }

    public boolean requestToResetAllLapData() {
        return mBleCycleComputerHandler.requestToResetAllLapData();
    }

    /**
     * While the handler's update flag is set, only packets whose first two bytes are 0xE0, 0x22
     * are passed on, and anything else returns false without sending. In that state data must hold
     * at least two bytes. With no update running every packet is sent.
     */
    public boolean send(byte[] data) {
        if (BleCycleComputerHandler.mIsUpdateData && data[0] == (byte) 0xE0 && data[1] == (byte) 0x22) {
            return mBleCycleComputerHandler.send(data);
        } else if (!BleCycleComputerHandler.mIsUpdateData) {
            return mBleCycleComputerHandler.send(data);
        }
        return false;
    }

    /**
     * A null array returns false without reaching the handler.
     */
    public boolean sendAppDataToYMC(byte[] data) {
        return data != null ? mBleCycleComputerHandler.sendAppDataToCycle(data) : false;
    }

    /**
     * Static path that sends straight to the handler and skips the update-mode filter in send().
     */
    public static boolean sendData(byte[] data) {
        return mBleCycleComputerHandler.send(data);
    }

    public AntSensorState getAntSensorState() {
        return mBleCycleComputerHandler.mAntSensorState;
    }

    public boolean notifyComingCall(int length, boolean onOff) {
        return mBleCycleComputerHandler.notifyComingCall(length, onOff);
    }

    public boolean notifyNewMail(int length, boolean onOff) {
        return mBleCycleComputerHandler.notifyNewMail(length, onOff);
    }

    public boolean notifyNewSMS(int length, boolean onOff) {
        return mBleCycleComputerHandler.notifyNewSMS(length, onOff);
    }

    public boolean uploadDataHeader(int total) {
        return mBleCycleComputerHandler.uploadDataHeader(total);
    }

    public boolean uploadData(int type, int correct, int length, int offset) {
        return mBleCycleComputerHandler.uploadData(type, correct, length, offset);
    }

    public boolean uploadLap(int correct, int total) {
        return mBleCycleComputerHandler.uploadLap(correct, total);
    }

    /**
     * Turns notifications on or off on each BLE sensor that is connected, in the order CSC, HR,
     * power. The 300 ms sleeps between them block the calling thread for about 600 ms. An
     * interrupt is only printed, and the next step still runs.
     */
    public void setGoClick(boolean goClick) {
        isGoClick = goClick;

        if (mBleCSCHandler.isConnected() && !mBleCSCHandler.isHaveAnt()) {
            mBleCSCHandler.setNoyifyEnable(isGoClick);
        }
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (mBleHRHandler.isConnected() && !mBleHRHandler.isHaveAnt()) {
            mBleHRHandler.setNoyifyEnable(isGoClick);
        }
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (mBlePOWERHandler.isConnected()) {
            mBlePOWERHandler.setNoyifyEnable(isGoClick);
        }

        // Turning Go off also resets the heading and north direction values to their initial
        // state.
        if (!goClick) {
            resetDirIndexDis();
        }
    }

    public void clearQueue() {
        mBleCycleComputerHandler.mCycleComputerBleWritingThread.clearAllQueue();
    }

    public void clearRidingDataQueue() {
        mBleCycleComputerHandler.mCycleComputerBleWritingThread.clearRidingDataQueue();
    }

    /**
     * Makes the same clearAllQueue call as clearQueue.
     */
    public void foeLapControlDoClearQueue() {
        mBleCycleComputerHandler.mCycleComputerBleWritingThread.clearAllQueue();
    }

    public void setDoLapGo(boolean doLap) {
        mBleCycleComputerHandler.setDoLapControl(doLap);
    }

    public boolean getDoLapGoState() {
        return mBleCycleComputerHandler.getLapControlState();
    }

    /**
     * Despite its name this calls the write thread's forDoLapClearQueue and returns nothing.
     */
    public void peekQueue() {

        mBleCycleComputerHandler.mCycleComputerBleWritingThread.forDoLapClearQueue();

    }

    /**
     * A BLE-only CSC and a disconnected CSC both reset the CSC distance. The power handler is
     * reset only when the CSC is connected with ANT and the power meter is connected.
     */
    public static void over99HourResetDistance() {
        if (mBleCSCHandler.isConnected() && !mBleCSCHandler.isHaveAnt()) {
            mBleCSCHandler.resetDistance();
        } else if (!mBleCSCHandler.isConnected()) {
            mBleCSCHandler.resetDistance();
        } else if (mBlePOWERHandler.isConnected()) {
            mBlePOWERHandler.resetDistance();
        }
    }

    public boolean detectMeterTryReconnect() {
        return mBleCycleComputerHandler.isTryToReconnect;
    }

    public void setMeterTryToReconnect(boolean isTryToReconnect) {
        mBleCycleComputerHandler.setIsTryToReconnect(isTryToReconnect);
    }

    public void saveTotalRidingData(Bike bike) {
        mRidingDataThread.saveTotalRidingData(bike);
    }

    /**
     * Static, and skipped unless both the bike and the profile are set. It uses the static riding
     * thread directly.
     */
    public static void overOdoLimitSaveData() {
        if (mBike != null && mProfile != null) {
            mRidingDataThread.saveOverOdoLimit(mBike, mProfile.getUnit());
        }
    }

    /**
     * Needs only the bike, since no unit is passed for calories.
     */
    public static void overCalorieLimitSaveData() {
        if (mBike != null) {
            mRidingDataThread.saveOverCalorieLimit(mBike);
        }
    }

    /**
     * These static values are overwritten again whenever the receiver handles a broadcast.
     */
    public void setBikeAndUserProfile(Bike bike, UserProfile profile) {
        WellfitService.mBike = bike;
        WellfitService.mProfile = profile;
    }

    public void setSubDataSuperID(long id) {
        mBleCycleComputerHandler.setSubDataSuperID(id);
    }

    public String getLapCheckState() {
        return mBleCycleComputerHandler.getLapCheckState();
    }

    public void setPublicWellFitServiceOn() {
        ActivityInstanceDataHolder.WellfitService = this;
    }

    /**
     * Sends the length notice through the handler, then the two text packets. Only the second text
     * packet's send result is returned.
     */
    public boolean notifyForYamaha(int length) {
        mBleCycleComputerHandler.sendNotification(length);

        return sendNotifyMsg();
    }

    /**
     * Returns false without contacting the meter when the bike or the profile is missing.
     */
    public boolean syncBikeDataToEbike() {
        if (mBike != null && mProfile != null) {
            return mBleCycleComputerHandler.sendSyncData(mBike, mProfile.getUnit());
        } else {
            return false;
        }
    }

    public boolean requestSyncEbikeData() {
        return mBleCycleComputerHandler.requestSyncData();
    }

    /**
     * This overload has no null guard, so mBike and mProfile must already be set.
     */
    public boolean syncBikeDataToEbike(int test) {
        return mBleCycleComputerHandler.sendSyncData(mBike, mProfile.getUnit(), test);
    }

    public int getYepAssistIndicatorValue() {
        return mBleCycleComputerHandler.mAssistIndicatorValue;
    }

    public int getYepAvgAssistIndicatorValue() {
        return mBleCycleComputerHandler.mAvgAssistIndicatorValue;
    }

    public double getYepBatteryRemainingRange() {
        return mBleCycleComputerHandler.mBatteryRemainingRange;
    }

    public int getYepMotorTemperature() {
        return mBleCycleComputerHandler.mMotorTemperature;
    }

    public int getYepBatteryTemperature() {
        return mBleCycleComputerHandler.mBatteryTemperature;
    }

    public int getYepAssistModeNumber() {
        return mBleCycleComputerHandler.mAssistModeNumber;
    }

    public int getYepHeadLightStatus() {
        return mBleCycleComputerHandler.mHeadLightStatus;
    }

    public String getYepErrorCode() {
        return mBleCycleComputerHandler.mErrorCode;
    }

    public int getYepTxPowerLevel() {
        return mBleCycleComputerHandler.mTxPowerLevel;
    }

    public int getYepOdo() {
        return mBleCycleComputerHandler.mOdo;
    }

    public double getYepTripDis() {
        return mBleCycleComputerHandler.mTripDis;
    }

    public double getYepAvgSpd() {
        return mBleCycleComputerHandler.mMeterAvgSpd;
    }

    public double getYepMaxSpd() {
        return mBleCycleComputerHandler.mMeterMaxSpd;
    }

    public int getYepTripTime() {
        return mBleCycleComputerHandler.mTripTime;
    }

    public int getYepShiftPosition() {
        return mBleCycleComputerHandler.mShiftPosition;
    }

    public double getYepPitchAngle() {
        return mBleCycleComputerHandler.mPitchAngle;
    }

    public int[] getYepRideData3() {
        return mBleCycleComputerHandler.yepRideDataThree;
    }

    public int getYepTireCircumference() {
        return mBleCycleComputerHandler.mTireCircumference;
    }

    public double getYepMaximumGearRatio() {
        return mBleCycleComputerHandler.mMaximumGearRatio;
    }

    public double getYepMinimumGearRatio() {
        return mBleCycleComputerHandler.mMinimumGearRatio;
    }

    public double getYepNominalCapacity() {
        return mBleCycleComputerHandler.mNominalCapacity;
    }

    public int getYepPlusECOMode() {
        return mBleCycleComputerHandler.mPlusECOMode;
    }

    public int getYepECOMode() {
        return mBleCycleComputerHandler.mECOMode;
    }

    public int getYepSTDMode() {
        return mBleCycleComputerHandler.mSTDMode;
    }

    public int getYepHIGHMode() {
        return mBleCycleComputerHandler.mHIGHMode;
    }

    public int getYepEXPWMode() {
        return mBleCycleComputerHandler.mEXPWMode;
    }

    /**
     * The battery percentage comes from the cycle computer's sensor battery data, not from a field
     * on the handler.
     */
    public int getYepBatteryRSOC() {
        return mBleCycleComputerHandler.mSensorBatteryData.getCyclecomputerBatteryValue();
    }

    public String getYepMeterDUTypeString() {
        return mBleCycleComputerHandler.mMeterDUTypeString;
    }

    public int getYepMeterDUSerialNum() {
        return mBleCycleComputerHandler.mMeterDUSerialNum;
    }

    public String getYepMeterDUSWVerOneString() {
        return mBleCycleComputerHandler.mMeterDUSWVerOneString;
    }

    public String getYepMeterDUSWVerTwoString() {
        return mBleCycleComputerHandler.mMeterDUSWVerTwoString;
    }

    public String getYepMeterTypeString() {
        return mBleCycleComputerHandler.mMeterTypeString;
    }

    public String getYepMeterFWVerString() {
        return mBleCycleComputerHandler.mMeterFWVerString;
    }

    /**
     * Static heading values are written by the static setters and read back through instance
     * getters. -1 is the distance value that resetDirIndexDis restores.
     */
    public static long headingUpDis = -1;
    public static int headingUpBearingIndex = 0;

    public static void setHeadingUpDirectionAndDis(int headingUpBearingIndex, long headingUpDis) {
        WellfitService.headingUpBearingIndex = headingUpBearingIndex;
        WellfitService.headingUpDis = headingUpDis;
    }

    public int getHeadingUpDirection() {
        return headingUpBearingIndex;
    }

    public long getHeadingUpDis() {
        return headingUpDis;
    }

    public static int northDirIndex = 0;

    public static void setNorthDirection(int northDirIndex) {
        WellfitService.northDirIndex = northDirIndex;
    }

    public int getNorthDirIndex() {
        return northDirIndex;
    }

    public static int northUpDirIndex = 0;

    public static void setNorthUpDirection(int northUpDirIndex) {
        WellfitService.northUpDirIndex = northUpDirIndex;
    }

    public int getNorthUpDirIndex() {
        return northUpDirIndex;
    }

    /**
     * Restores all four direction fields to the values they start with.
     */
    public void resetDirIndexDis() {
        headingUpBearingIndex = 0;
        headingUpDis = -1;

        northDirIndex = 0;
        northUpDirIndex = 0;
    }

    /**
     * The handler's request result is discarded, so callers cannot tell whether it was sent.
     */
    public void requestBleYMCMeterBatteryLevel() {
        mBleCycleComputerHandler.requestBatteryLevel();
    }

    public int getYEPMeterConsumedBattery() {
        return mBleCycleComputerHandler.batteryConsumed;
    }

    // Sends the notification text in two 13-byte packets tagged 'a' and 'b'
    private boolean sendNotifyMsg() {
        // Both texts are 12 ASCII characters, so each packet gets its tag at index 0 and the text
        // at indexes 1 to 12. Any index past 12 keeps whatever getInitArray put there.
        String textA = "You have new";
        byte[] textABytes = textA.getBytes(StandardCharsets.US_ASCII);
        byte[] yepPacketA = ByteUtil.getInitArray();
        // Example trace: at b = 1 the code stores textABytes[0], 'Y'. At b = 12 it stores
        // textABytes[11], the final 'w'. A shorter text would leave the remaining slots unset.
        for (byte b = 0; b < 13; b++) {
            if (b == 0) {
                yepPacketA[b] = 'a';
            } else if (b - 1 < textABytes.length) {
                yepPacketA[b] = textABytes[b - 1];
            }
        }
        // The first packet's send result is not kept. Both packets go through send(), so an active
        // update blocks them.
        send(yepPacketA);

        String textB = "notification";
        byte[] textBBytes = textB.getBytes(StandardCharsets.US_ASCII);
        byte[] yepPacketB = ByteUtil.getInitArray();
        for (byte b = 0; b < 13; b++) {
            if (b == 0) {
                yepPacketB[b] = 'b';
            } else if (b - 1 < textBBytes.length) {
                yepPacketB[b] = textBBytes[b - 1];
            }
        }

        return send(yepPacketB);
    }

    public String[] getMeterCMD() {
        return mBleCycleComputerHandler.cmdLogStringArray;
    }

    /**
     * Builds a 20-byte array whose only non-zero byte is the first, and returns it without sending
     * it.
     */
    public byte[] sendPureCycleMode() {
        byte[] bs = new byte[20];
        bs[0] = (byte) 0xC0;
        return bs;
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // While the write thread's test-mode flag is set, every action is ignored, including
            // the trailing acknowledgement check.
            if (!CycleComputerBleWritingThread.isTestModeActivityUse) {
                String action = intent.getAction();
                CycleSettingDataHolder mCycleSettingDataHolder = new CycleSettingDataHolder(WellfitService.this);
                UserProfileSettingDataHolder mUserProfileSettingDataHolder = new UserProfileSettingDataHolder(WellfitService.this);
                // The preferred bike is loaded before the profile because getUserProfile takes
                // that bike as its argument.
                mBike = mCycleSettingDataHolder.getPreferredBike();
                mProfile = mUserProfileSettingDataHolder.getUserProfile(mBike);
                DebugUtil.d(TAG, "Check ACK and action = " + action);

                if (action.equals("com.welberel.util.action.yep.start_trip")) {
                    if (!CycleComputerBleWritingThread.isTestModeActivityUse) {
                        mBleCycleComputerHandler.sendSyncData(mBike, mProfile.getUnit());
                    }
                } else if (action.equals("com.welberel.util.action.yep.stop_trip")) {
                    // Ending a trip first empties the meter write queues. Sync then follows only
                    // if the last connected event stored true.
                    clearQueue();

                    if (Boolean.TRUE.equals(startSyncWhenConnectBool)) {
                        syncBikeDataToEbike();
                        DebugUtil.d(TAG, "Sync Data from WellfitService!");
                    }
                } else if (action.equals("com.welberel.util.action.yep.app_sync")) {
                    // A sync request from the app is sent only when the meter is not in riding
                    // mode.
                    if (!CycleComputerBleWritingThread.isTestModeActivityUse && !mBleCycleComputerHandler.mIsRidingMode) {
                        mBleCycleComputerHandler.requestSyncData();
                    }
                } else if (action.equals("com.welberel.util.action.yep.received_notification")) {
                    // This action runs meterAckCheck here and again in the trailing check below.
                    CycleComputerBleWritingThread.meterAckCheck();
                    ToastUtil.show(GetInfoApplication.getCurrentActivity(), "YEP Received Notification", true, true);
                } else if (action.equals("com.welberel.util.action.cycle.computer.connected")) {

                    // The connected action runs both acknowledgement helpers here, which is why
                    // the trailing check excludes it.
                    CycleComputerBleWritingThread.meterAckCheck();
                    CycleComputerBleWritingThread.meterSendRideDataSuccess();
                    // The flag defaults to true, so sync on connect stays
                    // on unless false was stored. The value is kept in the field for the later
                    // stop_trip check.
                    settings = getSharedPreferences("boolSyncYMCConnect", Context.MODE_PRIVATE);
                    startSyncWhenConnectBool = settings.getBoolean("boolShowDebugInfo", true);

                    if (startSyncWhenConnectBool) {
                        syncBikeDataToEbike();
                        DebugUtil.d(TAG, "Sync Data from WellfitService!");
                    }
                } else if (action.equals("com.welberel.util.action.yep.meter_send_ride_data_two")) {

                    // Ride-data-two runs only the ride-data success call. It is also excluded from
                    // the trailing ack check.
                    CycleComputerBleWritingThread.meterSendRideDataSuccess();
                    DebugUtil.d(TAG, "Get 0x11 and reset waitMeterData");
                } else if ("com.welberel.util.action.yep.meter_send_ride_data_three".equals(action)) {
                    CycleComputerBleWritingThread.meterSendRideDataSuccess();
                    DebugUtil.d(TAG, "Get 0x12 and reset waitMeterData");
                } else if ("com.welberel.util.action.yep.meter_send_du_sync_three".equals(action)) {
                    // nothing to do for this action
                } else if ("com.welberel.util.action.yep.meter_send_du_sync_one".equals(action)) {
                    // Copies the meter's tire circumference into the preferred bike and saves it
                    // through BikeDao. This requires a preferred bike to be stored.
                    mBike.setWheelSize(mBleCycleComputerHandler.mTireCircumference);
                    BikeDao mBikeDao = new BikeDao(context);
                    mBikeDao.update(mBike);
                }

                // Every other action, including the system SMS and phone-state broadcasts, ends
                // with an acknowledgement check.
                if (!action.equals("com.welberel.util.action.cycle.computer.connected") &&
                        !action.equals("com.welberel.util.action.yep.meter_send_ride_data_two")) {
                    CycleComputerBleWritingThread.meterAckCheck();
                }
            }
        }
    };

    /**
     * getService has package access, so only classes in this package can get the service instance
     * from a bound binder.
     */
    public class LocalBinder extends Binder {
        WellfitService getService() {
            return WellfitService.this;
        }

    }
}
