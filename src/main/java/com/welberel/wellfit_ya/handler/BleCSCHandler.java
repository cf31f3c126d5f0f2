/*
 * Drives a cycling speed-and-cadence sensor over a GATT link: BleBase opens the connection, and
 * this callback subclass reacts to state changes by discovering services, keeping the CSC
 * measurement and battery level characteristics, and turning on notifications. Each notification
 * is parsed in onCharacteristicChanged and fed through a chain of calculators and pacers. Their
 * results land in public fields, and intent broadcasts with no extras then tell listeners to
 * reread them. A drop while WellfitService.isGoClick is set zeroes the live values and starts
 * BleBase's timed reconnect. reset() discards all accumulated calculator state between rides.
 */
package com.welberel.wellfit_ya.handler;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.welberel.wellfit_ya.GetInfoApplication;
import com.welberel.wellfit_ya.WellfitService;
import com.welberel.wellfit_ya.calculator.AvgRPMCalculator;
import com.welberel.wellfit_ya.calculator.AvgSpeedCalculator2;
import com.welberel.wellfit_ya.calculator.DistanceCalculator;
import com.welberel.wellfit_ya.calculator.MaxRPMCalculator;
import com.welberel.wellfit_ya.calculator.MaxSpeedCalculator;
import com.welberel.wellfit_ya.calculator.PedalRevolutionCounter;
import com.welberel.wellfit_ya.calculator.RPMCalculator;
import com.welberel.wellfit_ya.calculator.RPMPacer;
import com.welberel.wellfit_ya.calculator.RidingTimeCalculator;
import com.welberel.wellfit_ya.calculator.SpeedCalculator;
import com.welberel.wellfit_ya.calculator.SpeedPacer;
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
 * BLE method class which handle the event of remote BLE device.<br/>
 */

public class BleCSCHandler extends BleBase {

	/**
	 * Hides BleBase's TAG only for code in this class; methods inherited from BleBase still log
	 * with their own tag.
	 */
	final String TAG = "Debug/BleCSCHandler";
	
	/**
	 * CSC present flag.
	 */	
	private static final byte WHEEL_REVOLUTIONS_DATA_PRESENT = 0x01; 	
	/**
	 * Bits of the flags byte at the start of each measurement: bit 0 means wheel data follows, bit
	 * 1 means crank data follows, so a flags value of 0x03 carries both.
	 */
	private static final byte CRANK_REVOLUTION_DATA_PRESENT = 0x02;

	/**
	 * Current battery level.
	 */
	public int mBatteryLevel;
	
	/**
	 * Current RPM.
	 */	
	public int mRPM;
	
	/**
	 * Value returned by mAvgRPMCalculator for each new mRPM, including the zero fed in by
	 * whenCSCDisconnect(); reset() sets it to 0.
	 */
	public int mAvgRPM;
	
	/**
	 * Value returned by mMaxRPMCalculator for each new mRPM; reset() sets it to 0.
	 */
	public int mMaxRPM;
	
	/**
	 * Current speed.
	 */	
	public double mSpeed;
	
	/**
	 * Value returned by mAvgSpeedCalculator for each speed after it has been capped and floored at
	 * 0.
	 */
	public double mAvgSpeed;
	
	public double mMaxSpeed;
	
	/**
	 * Current total distance.
	 */	
	public double mDistance;
	
	/**
	 * Last calculated distance.
	 */	
	public double mlastDistance;	
	
	/**
	 * Current wheel revolution.
	 */	
	public int mWheelRevolution;
	
	/**
	 * Current wheel event time.
	 */	
	public int mWheelEventTime;
	
	/**
	 * Current crank revolution.
	 */	
	public int mCrankRevolution;
	
	/**
	 * Current crank event time.
	 */	
	public int mCrankEventTime;
	
	/**
	 * Result of mPedalRevolutionCounter for the latest crank revolution count; unlike the other
	 * readings, reset() does not zero it.
	 */
	public int mPedalRevolution;	
	
	/**
	 * BluetoothGattCharacteristic
	 */
	private BluetoothGattCharacteristic mBatteryLevelChar;
	
    /**
     * Each calculator and pacer is fed on every notification, so any history it keeps lasts until
     * reset() replaces the instance.
     */
    private RPMCalculator mRPMCalculator = new RPMCalculator();
    private AvgRPMCalculator mAvgRPMCalculator = new AvgRPMCalculator();
    private MaxRPMCalculator mMaxRPMCalculator = new MaxRPMCalculator();
    private SpeedCalculator mSpeedCalculator = new SpeedCalculator();    
    private RidingTimeCalculator mRidingTimeCalculator = new RidingTimeCalculator();    
    private DistanceCalculator mDistanceCalculator = new DistanceCalculator();
    private AvgSpeedCalculator2 mAvgSpeedCalculator = new AvgSpeedCalculator2();
    private MaxSpeedCalculator mMaxSpeedCalculator = new MaxSpeedCalculator();
    private SpeedPacer mSpeedPacer = new SpeedPacer();
    private RPMPacer mRPMPacer = new RPMPacer();
    private PedalRevolutionCounter mPedalRevolutionCounter = new PedalRevolutionCounter();
    
    /**
     * Broadcasts from this class carry no extras, so values and pacer states are available only
     * through these public objects and fields; reset() replaces these objects.
     */
    public SpeedDisplayValue mSpeedDisplayValue = new SpeedDisplayValue();
    public RPMDisplayValue mRPMDisplayValue = new RPMDisplayValue();
    public RidingTime mRidingTime = new RidingTime();
	
	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
		DebugUtil.d(TAG, "CSC pre GATT CODE =  " + status
				+ ", GATT STATE = " + newState);
		// A GATT_FAILURE status, or status 133, closes the client without a broadcast and without
		// scheduling a reconnect, whatever newState is.
		if (status == BluetoothGatt.GATT_FAILURE) {
			DebugUtil.d(TAG, "CSC reconnect GATT CODE =  " + status
					+ ", GATT STATE = " + newState);
			mBluetoothAdapter.closeProfileProxy(BluetoothProfile.GATT, mBluetoothGatt);
			close();
		} else if (status == 133) {
			DebugUtil.d(TAG, "CSC reconnect GATT CODE =  " + status
					+ ", GATT STATE = " + newState);
			mBluetoothAdapter.closeProfileProxy(BluetoothProfile.GATT, mBluetoothGatt);
			close();
		} else if (newState == BluetoothProfile.STATE_CONNECTED) {
			// Stores false under the gpsSpeed preference. A fresh link also resets the retry count
			// and cancels any pending reconnect runnable. mConnectedStatus stays false until
			// onServicesDiscovered finds the CSC service.
			SharedPreferencesUtil.putBoolean(GetInfoApplication.getAppContext(), "gpsSpeed", false);
			mTryErrorCount = 0;
			if (mBluetoothGatt != null) {
				mBluetoothGatt.discoverServices();
				DebugUtil.d(TAG, "CSC reconnect process success. " + mTryErrorCount);
			} else {
				DebugUtil.e(TAG, "mBluetoothGatt is null");
			}
			handler.removeCallbacks(runnable);
		} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
			mConnectedStatus = false;
			close();

			// With WellfitService.isGoClick set, displayed values drop to zero and doReconnect()
			// starts the BleBase timer. Its first run raises mTryErrorCount to 1, reconnects, and
			// reposts itself 10 s later. The second run reaches 2 and stops, so one retry is made
			// per drop unless a new connection resets the count.
			broadcast("com.welberel.util.action.csc.disconnected");
			if (WellfitService.isGoClick) {
				whenCSCDisconnect();				
				doReconnect();
			}
		} else if (status == 133 && newState == BluetoothProfile.STATE_DISCONNECTED) {
			close();
		}
	}

	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {
		boolean found = false;
		// Scans the services of mBluetoothGatt rather than the gatt argument. The battery
		// characteristic is kept if its service is listed. Notifications are enabled right away
		// only while WellfitService.isGoClick is set; otherwise setNoyifyEnable(true) has to be
		// called later.
		for (BluetoothGattService service : mBluetoothGatt.getServices()) {
			if (service.getUuid().toString().equals(GattAttributes.CSC_SERVICE)) {
				DebugUtil.d(TAG, "Found CSC Service");
				mReadCharacteristic = service.getCharacteristic(UUID.fromString(GattAttributes.CSC_MEASUREMEN_CHARA));
				mConnectedStatus = true;
				broadcast("com.welberel.util.action.csc.connected");
				if (WellfitService.isGoClick) {
					setNoyifyEnable(WellfitService.isGoClick);
				}
				found = true;
			} else if (service.getUuid().toString().equals(GattAttributes.BATTERY_SERVICE)) {
				mBatteryLevelChar = service.getCharacteristic(UUID.fromString(GattAttributes.BATTERY_LEVEL_CHARA));
			}
		}
		
		// No CSC service on this device.
		if (!found) {
			// disconnect() clears the stored name and address as well as the client, so a later
			// reconnect() from the timer returns false for lack of an address.
			broadcast("com.welberel.util.action.wrong.ble.device");
			disconnect();
		}
	}

	@Override
	public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		if (status == BluetoothGatt.GATT_SUCCESS) {
        	// Every successful read is taken as the battery level, read as an unsigned byte at
        	// offset 0; in this class readCharacteristic is called only from
        	// requestBatteryLevel(). Failed reads are ignored.
        	mBatteryLevel = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8 , 0);
        	DebugUtil.d(TAG, "BLE CSC mBatteryLevel = " + mBatteryLevel);
        	broadcast("com.welberel.util.action.sensor.battery.data.display.update");
        	return;
		}
	}
	
	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

		// Notifications that arrive while WellfitService.isGoClick is false are dropped without
		// updating any field.
		if (!WellfitService.isGoClick) {
                 return;
		}

		byte[] data = characteristic.getValue();
		boolean wheelRevPresent = ((data[0] & WHEEL_REVOLUTIONS_DATA_PRESENT) > 0);
		boolean crankRevPresent = ((data[0] & CRANK_REVOLUTION_DATA_PRESENT) > 0);
		DebugUtil.d(TAG, "CSC Wheel Rev Present: " + wheelRevPresent + ", CSC Crank Rev Present: "
				+ crankRevPresent);
		DebugUtil.d(TAG,
                "CSC : " + ByteUtil.toString(characteristic.getValue()));

		UserProfile userProfile = UserProfileHandler
				.getUserProfileFromLocal(mContext);
		
		// Read offset into the packet; the flags in p[0] tell which fields follow.
		int offset = 1;
		
		// If BLE device send wheel data then offset need to be shifted.
        if(wheelRevPresent) {
        	// Wheel data is a 32-bit cumulative revolution count followed by a 16-bit event time,
        	// six bytes in all. With flags 0x03 the wheel fields sit at offsets 1 and 5 and the
        	// crank fields at 7 and 9; with flags 0x02 the crank fields sit at 1 and 3.
        	mWheelRevolution = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32 , offset); 
        	offset +=4;
        	mWheelEventTime = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16 , offset);
        	offset +=2;
        }
        
        // If BLE device send crank data then offset need to be shifted.
        if(crankRevPresent) {
        	// A field whose flag is clear keeps its value from the previous notification, and the
        	// calculators below still run on it.
        	mCrankRevolution = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16 , offset);
        	offset +=2;
        	mCrankEventTime = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16 , offset);
        }
        
        // Calculate distance by wheel revolution, wheel  event time, wheel diameter and unit type.
        mDistance = mDistanceCalculator.calculate(mWheelRevolution, mWheelEventTime, (int) userProfile.getWheelDiameter(), userProfile.getUnit());
        // Kept so that whenCSCDisconnect() can restore this total after a drop.
        mlastDistance = mDistance;
        
        // Calculate rpm by crank revolution, crank event time
        mRPM = mRPMCalculator.calculate(mCrankRevolution, mCrankEventTime);
        
        // Calculate average rpm by current rpm
        mAvgRPM = mAvgRPMCalculator.calculate(mRPM);
        
        // Calculate max rpm by current rpm
        mMaxRPM = mMaxRPMCalculator.calculate(mRPM);        
        
        // Set display value of rpm.
        mRPMDisplayValue.setValue(mRPM);
        
        // Set rpm pacer color by current rpm and limitation of setting. 
        mRPMDisplayValue.setPacerEnum(mRPMPacer.getPacerEnum(mRPM, userProfile.getRPMLimit()));	
        
        // Calculate pedal revolution by current crank revolution.
        mPedalRevolution = mPedalRevolutionCounter.calculate(mCrankRevolution);        
        
        // Calculate current speed by wheel revolution, wheel event time and wheel diameter.
        mSpeed = mSpeedCalculator.calculate(mWheelRevolution, mWheelEventTime, userProfile.getWheelDiameter(), false);

        // Cap the speed by unit.
        if (userProfile.getUnit() == Unit.METRIC) {
        	// Speeds over the cap are clamped before the average, maximum and pacer see them:
        	// 250.0 becomes 199.9 under METRIC and 193.12128 under any other unit.
        	if (mSpeed > 199.9)
        		mSpeed = 199.9;
        } else {
        	if (mSpeed > 193.12128)
        		mSpeed = 193.12128;
        }
        
        // Correct speed value when it is less than 0.
        if (mSpeed < 0) {
              mSpeed = 0;
        }
        
        // Calculate average speed by current speed
        mAvgSpeed = mAvgSpeedCalculator.calculate(mSpeed);
        
        // Calculate max speed by current speed
        mMaxSpeed = mMaxSpeedCalculator.calculate(mSpeed);
        
        // Set display value of speed.        
        mSpeedDisplayValue.setValue(mSpeed);
        
        // Set speed pacer color by current speed and average speed        
        mSpeedDisplayValue.setPacerEnum(mSpeedPacer.getPacerEnum(mSpeed, mAvgSpeed));
        
        // Calculate current total riding time.
        mRidingTime = mRidingTimeCalculator.calculate(mWheelEventTime);
		
		// All seven update broadcasts go out for every notification, whichever flags were set.
		broadcast("com.welberel.util.action.speed.display.update");
		broadcast("com.welberel.util.action.rpm.display.update");
		broadcast("com.welberel.util.action.avg.rpm.update");
		broadcast("com.welberel.util.action.max.rpm.update");
		broadcast("com.welberel.util.action.distance.display.update");
		broadcast("com.welberel.util.action.avg.speed.update");
		broadcast("com.welberel.util.action.max.speed.update");
	}
	
	public void whenCSCDisconnect() {		
		UserProfile userProfile = UserProfileHandler
				.getUserProfileFromLocal(mContext);
		
		// Restores the last computed total, then feeds zero rpm and zero speed through the same
		// calculators and pacers a notification uses, so the average, maximum and pacer logic each
		// receive a zero sample instead of keeping the last live values.
		mDistance = mlastDistance ;
        mRPM = 0;		
        mAvgRPM = mAvgRPMCalculator.calculate(mRPM);
        mMaxRPM = mMaxRPMCalculator.calculate(mRPM);        
        mRPMDisplayValue.setValue(mRPM);
        mRPMDisplayValue.setPacerEnum(mRPMPacer.getPacerEnum(mRPM, userProfile.getRPMLimit()));	
        mSpeed = 0.0;
        mAvgSpeed = mAvgSpeedCalculator.calculate(mSpeed);
        mMaxSpeed = mMaxSpeedCalculator.calculate(mSpeed);
        mSpeedDisplayValue.setValue(mSpeed);
        mSpeedDisplayValue.setPacerEnum(mSpeedPacer.getPacerEnum(mSpeed, mAvgSpeed));
        // Recomputed from the last wheel event time, since no new timestamp arrives after a drop.
        mRidingTime = mRidingTimeCalculator.calculate(mWheelEventTime);
		
		broadcast("com.welberel.util.action.speed.display.update");
		broadcast("com.welberel.util.action.rpm.display.update");
		broadcast("com.welberel.util.action.avg.rpm.update");
		broadcast("com.welberel.util.action.max.rpm.update");
		broadcast("com.welberel.util.action.distance.display.update");
		broadcast("com.welberel.util.action.avg.speed.update");
		broadcast("com.welberel.util.action.max.speed.update");
		
	}	
	
	/**
	 * Let BLE device send battery level characteristic.
	 */
	public boolean requestBatteryLevel() {
		DebugUtil.d(TAG, "requestBatteryLevel()");
		boolean result = false;
		// Returns false when the battery characteristic was not found during discovery or the
		// client is closed. A true result only means the read was queued; the value arrives in
		// onCharacteristicRead.
		if (mBatteryLevelChar == null || mBluetoothGatt == null) {
			DebugUtil.d(TAG, "Battery level not found!");
			result = false;
		} else {
			result = mBluetoothGatt.readCharacteristic(mBatteryLevelChar);
			DebugUtil.d(TAG, "Battery level result = " + result);
		}
		return result;
	}

	/**
	 * Completion of the descriptor write made in setCharacteristicNotification arrives here and is
	 * not acted on.
	 */
	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, int status) {
	}	
	
	public void reset() {
		// Replacing the calculators drops their accumulated state. The display objects are new
		// too, so references taken earlier go stale. mPedalRevolution and mBatteryLevel keep
		// their values.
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
		mRPM=0;
		mSpeed=0;	
		mAvgSpeed=0;
		mMaxSpeed=0;
		mAvgRPM = 0;
		mMaxRPM = 0;
        // Raw counters are zeroed too, so a wheel-only or crank-only sensor starts the new ride
        // without fields left from the old one.
        mWheelRevolution = 0;
        mWheelEventTime = 0;
        mCrankRevolution = 0;
        mCrankEventTime = 0;
       
        
		mSpeedDisplayValue = new SpeedDisplayValue();
		mRPMDisplayValue = new RPMDisplayValue();
		mRidingTime = new RidingTime();
		mRidingTime.setTotalSeconds(0);
		mDistance = 0;
		mlastDistance = 0;
        
	}

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
    	super.onReadRemoteRssi(gatt, rssi, status);
    }
    
    private void setCharacteristicNotification(BluetoothGattCharacteristic characteristic,
			boolean enabled) {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			DebugUtil.e(TAG, "BluetoothAdapter not initialized");
			return;
		}
		if (characteristic == null) {
			DebugUtil.e(TAG, "Characteristic not initialized");
			return;
		}
		// Enabling locally is not enough. The remote device sends notifications only after its
		// Client Characteristic Configuration descriptor is written.
		mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
		
		
		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
		if (descriptor == null) {
			DebugUtil.e(TAG, "BluetoothGattDescriptor not initialized");
			return;
		}
		descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
				: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
		mBluetoothGatt.writeDescriptor(descriptor);
	}
	
    
	/**
	 * Turn on or turn off notify set feature.
	 * 
	 * @param turnOn true to turn on the notify set feature 
	 */
	 public void setNoyifyEnable(boolean turnOn) {
		// mConnectedStatus turns true only once onServicesDiscovered has found the CSC service, so
		// calls made before that do nothing.
		if (mConnectedStatus) {
			setCharacteristicNotification(mReadCharacteristic, turnOn);
		}
	}	
	 
	public void resetDistance() {
			// Only the distance calculator's state is touched; mDistance and mlastDistance keep
			// their values until the next notification recomputes them.
			mDistanceCalculator.forRidingTimeOver99Hour();
	}		 

}
