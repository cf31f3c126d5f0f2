/*
 * Manages a Bluetooth LE power sensor connection and turns its notifications into ride metrics.
 * Connection callbacks discover services, keep the measurement and battery characteristics, and
 * turn on notifications only while WellfitService.isGoClick is set. Each notification is parsed by
 * flag bits into wheel, crank, energy and power values. These pass through stateful calculators
 * and are stored in public fields, then broadcast actions tell listeners to read those fields. A
 * disconnect during a ride feeds zero samples and reconnects, and reset() replaces every
 * calculator to start a fresh session.
 */
package com.welberel.wellfit_ya.handler;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.welberel.wellfit_ya.GetInfoApplication;
import com.welberel.wellfit_ya.WellfitService;
import com.welberel.wellfit_ya.calculator.AvgPOWERCalculator;
import com.welberel.wellfit_ya.calculator.AvgRPMCalculator;
import com.welberel.wellfit_ya.calculator.AvgSpeedCalculator2;
import com.welberel.wellfit_ya.calculator.CalorieCalculator;
import com.welberel.wellfit_ya.calculator.DistanceCalculator;
import com.welberel.wellfit_ya.calculator.MaxPOWERCalculator;
import com.welberel.wellfit_ya.calculator.MaxRPMCalculator;
import com.welberel.wellfit_ya.calculator.MaxSpeedCalculator;
import com.welberel.wellfit_ya.calculator.PedalRevolutionCounter;
import com.welberel.wellfit_ya.calculator.RPMCalculator;
import com.welberel.wellfit_ya.calculator.RPMPacer;
import com.welberel.wellfit_ya.calculator.RidingTimeCalculator;
import com.welberel.wellfit_ya.calculator.SpeedCalculator;
import com.welberel.wellfit_ya.calculator.SpeedPacer;
import com.welberel.wellfit_ya.entity.PowerDisplayValue;
import com.welberel.wellfit_ya.entity.RPMDisplayValue;
import com.welberel.wellfit_ya.entity.RidingTime;
import com.welberel.wellfit_ya.entity.SpeedDisplayValue;
import com.welberel.wellfit_ya.entity.Unit;
import com.welberel.wellfit_ya.entity.UserProfile;
import com.welberel.wellfit_ya.util.ByteUtil;
import com.welberel.wellfit_ya.util.DebugUtil;
import com.welberel.wellfit_ya.util.GattAttributes;
import com.welberel.wellfit_ya.util.SharedPreferencesUtil;

import java.util.UUID;

/**
 * BLE handler whose public fields hold the latest parsed and derived values, read by listeners
 * after each broadcast.
 */
public class BlePOWERHandler extends BleBase {
    final String TAG = "Debug/BlePOWERHandler";

    /**
     * Bit masks for the notification's flag bytes: the wheel and crank bits are tested against
     * byte 0, the energy bit against byte 1.
     */
    private static final byte WHEEL_REVOLUTIONS_DATA_PRESENT = 1 << 4;// data format
    private static final byte CRANK_REVOLUTION_DATA_PRESENT = 1 << 5;// data format
    private static final byte ACCUMULATED_ENERGY_DATA_PRESENT = (byte) (1 << 3);// data format

    /**
     * Presence flags from the most recent notification, recomputed on every
     * onCharacteristicChanged call.
     */
    public boolean wheelRevPresent, crankRevPreset, caloriePresent;
    public int mWheelRevolution;
    public int mWheelEventTime;
    public int mCrankRevolution;
    public int mCrankEventTime;
    public double mCalorie;
    /**
     * Accumulated energy from the sensor, divided by 4.184; mCalorie is set to the same value.
     */
    public double mCalorieFromKj;

    /**
     * Null until onServicesDiscovered finds the battery service; requestBatteryLevel returns false
     * while it is null.
     */
    private BluetoothGattCharacteristic mBatteryLevelChar;
    public int mBatteryLevel;

    public int mPower;
    public int mAvgPower;
    public int mMaxPower;

    private AvgPOWERCalculator mAvgPOWERCalculator = new AvgPOWERCalculator();
    private MaxPOWERCalculator mMaxPOWERCalculator = new MaxPOWERCalculator();
    public PowerDisplayValue mPowerDisplayValue = new PowerDisplayValue();

    public SpeedDisplayValue mSpeedDisplayValue = new SpeedDisplayValue();
    public RPMDisplayValue mRPMDisplayValue = new RPMDisplayValue();

    public RidingTime mRidingTime = new RidingTime();
    public double mDistance;
    /**
     * Copy of the last computed distance, used to restore mDistance when the sensor disconnects
     * mid-ride.
     */
    public double mLastDistance;

    private DistanceCalculator mDistanceCalculator = new DistanceCalculator();

    private RPMCalculator mRPMCalculator = new RPMCalculator();
    private AvgRPMCalculator mAvgRPMCalculator = new AvgRPMCalculator();
    private MaxRPMCalculator mMaxRPMCalculator = new MaxRPMCalculator();

    private RPMPacer mRPMPacer = new RPMPacer();

    public int mRPM;
    public int mAvgRPM;
    public int mMaxRPM;

    private PedalRevolutionCounter mPedalRevolutionCounter = new PedalRevolutionCounter();
    public int mPedalRevolution;

    private SpeedCalculator mSpeedCalculator = new SpeedCalculator();
    private AvgSpeedCalculator2 mAvgSpeedCalculator = new AvgSpeedCalculator2();
    private MaxSpeedCalculator mMaxSpeedCalculator = new MaxSpeedCalculator();
    private SpeedPacer mSpeedPacer = new SpeedPacer();
    public double mSpeed;
    public double mAvgSpeed;
    public double mMaxSpeed;

    private RidingTimeCalculator mRidingTimeCalculator = new RidingTimeCalculator();
    private CalorieCalculator mCalorieCalculator = new CalorieCalculator();

    public BlePOWERHandler() {

    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

        DebugUtil.d(TAG, "POWER pre GATT CODE =  " + status + ", GATT STATE = " + newState);

        // Status checks come before newState checks, so a failure or status 133 closes the
        // connection whatever state is reported.
        if (status == BluetoothGatt.GATT_FAILURE) {
            DebugUtil.d(TAG, "POWER reconnect GATT CODE =  " + status + ", GATT STATE = " + newState);
            mBluetoothAdapter.closeProfileProxy(BluetoothProfile.GATT, mBluetoothGatt);
            this.close();
        } else if (status == 133) {
            DebugUtil.d(TAG, "POWER reconnect GATT CODE =  " + status + ", GATT STATE = " + newState);
            mBluetoothAdapter.closeProfileProxy(BluetoothProfile.GATT, mBluetoothGatt);
            this.close();
        } else if (newState == BluetoothProfile.STATE_CONNECTED) {

            // A successful connection clears the "gpsSpeed" preference and the retry counter
            // before discovery starts.
            SharedPreferencesUtil.putBoolean(GetInfoApplication.getAppContext(),"gpsSpeed",false);
            mTryErrorCount = 0;
            if (mBluetoothGatt != null) {
                mBluetoothGatt.discoverServices();
                DebugUtil.d(TAG, "POWER reconnect process success. " + mTryErrorCount);
            } else {
                DebugUtil.e(TAG, "mBluetoothGatt is null");
            }
            // Drops any pending reconnect runnable now that the link is up.
            handler.removeCallbacks(runnable);


        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // Marks the handler disconnected first, so a later setNoyifyEnable call does nothing
            // until discovery succeeds again.
            mConnectedStatus = false;
            this.close();
            broadcast("com.welberel.util.action.power.disconnected");

            // Zeroing and reconnecting happen only during an active ride; otherwise the handler
            // just stays closed.
            if (WellfitService.isGoClick) {
                whenPOWERDisconnect();
                doReconnect();
            }

        } else if (status == 133 && newState == BluetoothProfile.STATE_DISCONNECTED) {
            this.close();
        }

    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {

        boolean isFoundPOWERService = false;
        // Scans every discovered service; the power and battery services are matched by UUID
        // string, and any other service is ignored.
        for (BluetoothGattService service : mBluetoothGatt.getServices()) {
            if (service.getUuid().toString().equals(GattAttributes.POWER_SERVICE)) {
                isFoundPOWERService = true;
                DebugUtil.d(TAG, "Found POWER Service");
                mReadCharacteristic = service.getCharacteristic(UUID.fromString(GattAttributes.POWER_MEASUREMENT_CHARA));
                // mConnectedStatus must be true before setNoyifyEnable, because that method
                // returns early when disconnected.
                mConnectedStatus = true;
                broadcast("com.welberel.util.action.power.connected");
                if(WellfitService.isGoClick){
                    setNoyifyEnable(WellfitService.isGoClick);
                }
            } else if (service.getUuid().toString().equals(GattAttributes.BATTERY_SERVICE)) {
                mBatteryLevelChar = service.getCharacteristic(UUID.fromString(GattAttributes.BATTERY_LEVEL_CHARA));
            }
        }
        // A device without the power service is treated as the wrong sensor: listeners are told
        // and the link is dropped.
        if (!isFoundPOWERService) {
            broadcast("com.welberel.util.action.wrong.ble.device");
            disconnect();
        }

    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                      int status) {

    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Any successful read is taken as the battery level, because requestBatteryLevel issues
        // the only read in this handler; the first byte is read as an unsigned 0–255 value.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            mBatteryLevel = characteristic.getIntValue(
                    BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            DebugUtil.d(TAG, "BLE Power mBatteryLevel = " + mBatteryLevel);
            broadcast("com.welberel.util.action.sensor.battery.data.display.update");
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Notifications outside an active ride are dropped without touching any state.
        if (!WellfitService.isGoClick) return;
        // Byte 0 holds the wheel and crank flag bits and byte 1 the energy bit; bytes 2 and 3 hold
        // power, so optional fields start at offset 4.
        byte cscFlags = characteristic.getValue()[0];
        byte calorieFlag = characteristic.getValue()[1];
        // optional fields follow the flags and the power value, in flag order
        int offset = 4;

        DebugUtil.d(TAG, "POWER CSCflags " + cscFlags);

        wheelRevPresent = (cscFlags & WHEEL_REVOLUTIONS_DATA_PRESENT) > 0;
        crankRevPreset = (cscFlags & CRANK_REVOLUTION_DATA_PRESENT) > 0;
        caloriePresent = (calorieFlag & ACCUMULATED_ENERGY_DATA_PRESENT) > 0;
        DebugUtil.d(TAG, "POWER Wheel Rev Present: " + wheelRevPresent + ", POWER Crank Rev Present: " + crankRevPreset);

        DebugUtil.d(TAG, "POWER : " + ByteUtil.toString(characteristic.getValue()));

        // The user profile is loaded on every notification, so unit, wheel diameter and cadence
        // limit changes take effect on the next packet.
        UserProfile userProfile = UserProfileHandler.getUserProfileFromLocal(mContext);
        byte[] buffer = characteristic.getValue();

        // Wheel data takes bytes 4–9: a 32-bit revolution count at 4 and a 16-bit event time at 8,
        // which moves the next field to offset 10.
        if (wheelRevPresent) {
            mWheelRevolution = characteristic.getIntValue(
                    BluetoothGattCharacteristic.FORMAT_UINT32, 4);
            mWheelEventTime = characteristic.getIntValue(
                    BluetoothGattCharacteristic.FORMAT_UINT16, 8);
            offset = 10;


            // Devices whose name starts with this prefix use a fixed wheel value of 2135 instead
            // of the profile's wheel diameter, for both distance and speed.
            if (getName().startsWith("Yamaha ")){
                mDistance = mDistanceCalculator.calculate(mWheelRevolution, mWheelEventTime, 2135, userProfile.getUnit());
            }else{
                mDistance = mDistanceCalculator.calculate(mWheelRevolution, mWheelEventTime, (int) userProfile.getWheelDiameter(), userProfile.getUnit());
            }
            mLastDistance = mDistance;

            if (getName().startsWith("Yamaha ")) {
                mSpeed = mSpeedCalculator.calculate(mWheelRevolution, mWheelEventTime, 2135.0, true);
            }else{
                mSpeed = mSpeedCalculator.calculate(mWheelRevolution, mWheelEventTime, userProfile.getWheelDiameter(), true);
            }

            // Caps speed at 199.9 in metric and at 193.12128 otherwise, then floors it at zero,
            // before it reaches the average and max calculators.
            if (userProfile.getUnit() == Unit.METRIC) {
                if (mSpeed > 199.9)
                    mSpeed = 199.9;
            } else {
                if (mSpeed > 193.12128) {
                    mSpeed = 193.12128;
                }
            }
            if (mSpeed < 0)
                mSpeed = 0;

            mAvgSpeed = mAvgSpeedCalculator.calculate(mSpeed);
            mMaxSpeed = mMaxSpeedCalculator.calculate(mSpeed);
            mSpeedDisplayValue.setValue(mSpeed);
            mSpeedDisplayValue.setPacerEnum(mSpeedPacer.getPacerEnum(mSpeed, mAvgSpeed));

            // Riding time advances only from wheel event times, so a crank-only sensor leaves it
            // unchanged.
            mRidingTime = mRidingTimeCalculator.calculate(mWheelEventTime);

        }

        // Crank data is a 16-bit revolution count followed by a 16-bit event time. It starts at
        // offset 10 after wheel data or at 4 without it, so the energy field then falls at 14 or
        // 8.
        if (crankRevPreset) {
            mCrankRevolution = characteristic.getIntValue(
                    BluetoothGattCharacteristic.FORMAT_UINT16, offset);
            offset += 2;
            mCrankEventTime = characteristic.getIntValue(
                    BluetoothGattCharacteristic.FORMAT_UINT16, offset);
            offset += 2;

            // Cadence comes from the change in crank count and event time; the pacer compares it
            // with the profile's RPM limit.
            mRPM = mRPMCalculator.calculate(mCrankRevolution, mCrankEventTime);
            mAvgRPM = mAvgRPMCalculator.calculate(mRPM);
            mMaxRPM = mMaxRPMCalculator.calculate(mRPM);
            mRPMDisplayValue.setValue(mRPM);
            mRPMDisplayValue.setPacerEnum(mRPMPacer.getPacerEnum(mRPM, userProfile.getRPMLimit()));
            mPedalRevolution = mPedalRevolutionCounter.calculate(mCrankRevolution);
        }

        // Example: an energy field of 100 gives 100 / 4.184 ≈ 23.9 as the calorie value.
        if (caloriePresent) {
            int accumulatedEnergy = characteristic.getIntValue(
                    BluetoothGattCharacteristic.FORMAT_UINT16, offset);
            mCalorieFromKj = accumulatedEnergy / 4.184;
            mCalorie = mCalorieFromKj;


        }

        DebugUtil.d(TAG, "**==================" + "calorie : " + mCalorie + " ==================**");
        DebugUtil.d(TAG, "**==================" + "spd : " + mSpeed + ", rpm : " + mRPM + ", distance : " + mDistance + " ==================**");
        DebugUtil.d(TAG, "** POWER : " + ByteUtil.toString(characteristic.getValue()));

        // Power sits at bytes 2–3 and is combined into 0–65535, then read as signed 16-bit. For
        // example, 65526 exceeds 32767 and becomes 65526 − 65536 = −10.
        mPower = ByteUtil.toInt(buffer[2], buffer[3]);
        DebugUtil.d(TAG, "Power value: " + mPower + ", source: " + ByteUtil.toString(buffer));
        int maxSignedInt = 32767;
        if (mPower > maxSignedInt) {
            mPower = mPower - 65536;
        }
        DebugUtil.d(TAG, "Power format value: " + mPower);
        // Power is processed on every notification, even when no optional field is present.
        mAvgPower = mAvgPOWERCalculator.calculate(mPower);
        mMaxPower = mMaxPOWERCalculator.calculate(mPower);
        mPowerDisplayValue.setValue(mPower);

        DebugUtil.d(TAG, "POWER current: " + mPower);
        DebugUtil.d(TAG, "POWER avg: " + mAvgPower);
        DebugUtil.d(TAG, "POWER max: " + mMaxPower);

        // Every update action is sent even when wheel, crank or energy data was absent, so
        // listeners then re-read the previous values of those fields.
        broadcast("com.welberel.util.action.power.display.update");
        broadcast("com.welberel.util.action.avg.power.update");
        broadcast("com.welberel.util.action.max.power.update");
        broadcast("com.welberel.util.action.speed.display.update");
        broadcast("com.welberel.util.action.distance.display.update");
        broadcast("com.welberel.util.action.avg.speed.update");
        broadcast("com.welberel.util.action.max.speed.update");
        broadcast("com.welberel.util.action.rpm.display.update");
        broadcast("com.welberel.util.action.avg.rpm.update");
        broadcast("com.welberel.util.action.max.rpm.update");
        broadcast("com.welberel.util.action.calorie.display.update");
    }

    /**
     * Feeds a zero sample into the power, cadence and speed calculators, so averages and pacers
     * register the stop, and keeps distance at its last value. The calorie value is left as it was
     * and not broadcast.
     */
    public void whenPOWERDisconnect() {
        mPower = 0;
        // Loaded only for the cadence limit used by the RPM pacer.
        UserProfile userProfile = UserProfileHandler.getUserProfileFromLocal(mContext);

        mDistance = mLastDistance;

        mAvgPower = mAvgPOWERCalculator.calculate(mPower);
        mMaxPower = mMaxPOWERCalculator.calculate(mPower);
        mPowerDisplayValue.setValue(mPower);

        mDistance = mLastDistance;

        mRPM = 0;
        mAvgRPM = mAvgRPMCalculator.calculate(mRPM);
        mMaxRPM = mMaxRPMCalculator.calculate(mRPM);
        mRPMDisplayValue.setValue(mRPM);
        mRPMDisplayValue.setPacerEnum(mRPMPacer.getPacerEnum(mRPM, userProfile.getRPMLimit()));

        mSpeed = 0;
        mAvgSpeed = mAvgSpeedCalculator.calculate(mSpeed);
        mMaxSpeed = mMaxSpeedCalculator.calculate(mSpeed);
        mSpeedDisplayValue.setValue(mSpeed);
        mSpeedDisplayValue.setPacerEnum(mSpeedPacer.getPacerEnum(mSpeed, mAvgSpeed));

        broadcast("com.welberel.util.action.power.display.update");
        broadcast("com.welberel.util.action.avg.power.update");
        broadcast("com.welberel.util.action.max.power.update");
        broadcast("com.welberel.util.action.speed.display.update");
        broadcast("com.welberel.util.action.distance.display.update");
        broadcast("com.welberel.util.action.avg.speed.update");
        broadcast("com.welberel.util.action.max.speed.update");
        broadcast("com.welberel.util.action.rpm.display.update");
        broadcast("com.welberel.util.action.avg.rpm.update");
        broadcast("com.welberel.util.action.max.rpm.update");

    }

    /**
     * Starts an asynchronous read; the level arrives later in onCharacteristicRead. Returns false
     * when no battery characteristic was found or no GATT connection exists, otherwise whatever
     * readCharacteristic reports.
     */
    public boolean requestBatteryLevel() {
        DebugUtil.d(TAG, "requestBatteryLevel()");
        boolean result = false;
        if (mBatteryLevelChar != null && mBluetoothGatt != null) {
            result = mBluetoothGatt.readCharacteristic(mBatteryLevelChar);
            DebugUtil.d(TAG, "Battery level result = " + result);
        } else {
            result = false;
            DebugUtil.d(TAG, "Battery level not found!");
        }
        return result;
    }

    /**
     * Starts a new session by replacing every stateful calculator, so averages, maxima, counters
     * and riding time begin from scratch. Display value and riding-time objects are also replaced,
     * so references taken earlier no longer track this handler.
     */
    public void reset() {
        mCalorie = 0;
        mCalorieCalculator = new CalorieCalculator();

        mAvgPOWERCalculator = new AvgPOWERCalculator();
        mMaxPOWERCalculator = new MaxPOWERCalculator();
        mPowerDisplayValue = new PowerDisplayValue();
        mPower = 0;
        mAvgPower = 0;
        mMaxPower = 0;

        mRPMCalculator = new RPMCalculator();
        mAvgRPMCalculator = new AvgRPMCalculator();
        mMaxRPMCalculator = new MaxRPMCalculator();

        mSpeedCalculator = new SpeedCalculator();

        mRidingTimeCalculator = new RidingTimeCalculator();
        mDistanceCalculator = new DistanceCalculator();

        mAvgSpeedCalculator = new AvgSpeedCalculator2();
        mMaxSpeedCalculator = new MaxSpeedCalculator();
        mSpeedPacer = new SpeedPacer();

        mRPMPacer = new RPMPacer();

        mPedalRevolutionCounter = new PedalRevolutionCounter();

        mRPM = 0;
        mSpeed = 0;
        mAvgSpeed = 0;
        mMaxSpeed = 0;
        mAvgRPM = 0;
        mMaxRPM = 0;

        mWheelRevolution = 0;
        mWheelEventTime = 0;
        mCrankRevolution = 0;
        mCrankEventTime = 0;

        mSpeedDisplayValue = new SpeedDisplayValue();
        mRPMDisplayValue = new RPMDisplayValue();

        mRidingTime = new RidingTime();
        mRidingTime.setTotalSeconds(0);
        mDistance = 0;
        mLastDistance = 0;
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        super.onReadRemoteRssi(gatt, rssi, status);
    }


    /**
     * Writes the Client Characteristic Configuration descriptor. Writing it is what makes the sensor
     * send notifications; the local setCharacteristicNotification call alone does not.
     */
    private void setCharacteristicNotification(BluetoothGattCharacteristic characteristic,
                                               boolean enabled) {
        // Both the adapter and the GATT connection are needed, and the characteristic is null
        // until a power service has been discovered.
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            DebugUtil.e(TAG, "BluetoothAdapter not initialized");
            return;
        }
        if (characteristic == null) {
            DebugUtil.e(TAG, "Characteristic not initialized");
            return;
        }
        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);

        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor == null) {
            DebugUtil.e(TAG, "BluetoothGattDescriptor not initialized");
            return;
        }
        // The same descriptor is written either to turn notifications on or to turn them off,
        // according to enabled.
        descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        mBluetoothGatt.writeDescriptor(descriptor);
    }

    /**
     * Does nothing until onServicesDiscovered has set mConnectedStatus and mReadCharacteristic.
     */
    public void setNoyifyEnable(boolean enable) {
        if (mConnectedStatus) {
            setCharacteristicNotification(mReadCharacteristic, enable);
        }
    }

    /**
     * Affects only the distance calculator; the other calculators and fields keep their state.
     */
    public void resetDistance(){
        mDistanceCalculator.forRidingTimeOver99Hour();
    }
}
