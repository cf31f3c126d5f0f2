/*
 * Handles the GATT callbacks for a heart-rate sensor and turns its notifications into workout
 * figures. Once connected, it discovers services, keeps the heart-rate measurement and
 * battery-level characteristics, and enables notifications while WellfitService.isGoClick is set.
 * Each notification runs through one chain: clamp the bpm, set the display value and pacer zone,
 * update the max and average, accumulate time and count, compute calories, then broadcast four
 * update actions. A disconnect during an active session feeds the same chain a zero reading before
 * reconnecting, and reset() starts a fresh session's calculators.
 */
package com.welberel.wellfit_ya.handler;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.welberel.wellfit_ya.WellfitService;
import com.welberel.wellfit_ya.calculator.AvgBPMCalculator;
import com.welberel.wellfit_ya.calculator.BPMPacer;
import com.welberel.wellfit_ya.calculator.BleHrCountCalculator;
import com.welberel.wellfit_ya.calculator.BleHrTimeCalculator;
import com.welberel.wellfit_ya.calculator.CalorieCalculator;
import com.welberel.wellfit_ya.calculator.MaxBPMCalculator;
import com.welberel.wellfit_ya.entity.BPMDisplayValue;
import com.welberel.wellfit_ya.entity.UserProfile;
import com.welberel.wellfit_ya.util.ByteUtil;
import com.welberel.wellfit_ya.util.DebugUtil;
import com.welberel.wellfit_ya.util.GattAttributes;

import java.util.Date;
import java.util.UUID;

public class BleHRHandler extends BleBase {
	final String TAG = "Welberel/BleHRHandler";


	/**
	 * Stays null if the device has no battery service, in which case requestBatteryLevel returns
	 * false.
	 */
	private BluetoothGattCharacteristic mBatteryLevelChar;


	/**
	 * Latest figures, each rewritten by onCharacteristicChanged or whenHRDisconnect before the
	 * update actions are broadcast.
	 */
	public int mBpm;
	public int mMaxBpm;
	public int mAvgBpm;
	public double mCalorie;
	
	private CalorieCalculator mCalorieCalculator;
	private MaxBPMCalculator mMaxBPMCalculator;
	private AvgBPMCalculator mAvgBPMCalculator;
	private BPMPacer mBPMPacer;
	public BPMDisplayValue mBPMDisplayValue;
	public int mBatteryLevel;
	
	private BleHrTimeCalculator mBleHrTimeCalculator;
	private BleHrCountCalculator mBleHrCountCalculator;
	public int mTime;
	public int mCount;
	/**
	 * Running totals since the last reset; mTime and mCount are their masked views.
	 */
	public int tempCount, tempTime;
	Date disconnectDate;
	Date curDate;
	
	/**
	 * Builds the same calculator set that reset() later replaces, so the first session starts from
	 * fresh calculators.
	 */
	public BleHRHandler() {
                mCalorieCalculator = new CalorieCalculator();
		mMaxBPMCalculator = new MaxBPMCalculator();
		mAvgBPMCalculator = new AvgBPMCalculator();
		mBPMPacer = new BPMPacer();
                mBleHrTimeCalculator = new BleHrTimeCalculator();
		mBleHrCountCalculator = new BleHrCountCalculator();
		mBPMDisplayValue = new BPMDisplayValue();
		disconnectDate = new Date() ;
		curDate = new Date() ;
	}

	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
		DebugUtil.d(TAG, "CSC pre GATT CODE =  " + status + ", GATT STATE = " + newState);
		// Failure statuses are checked before newState, so such a status closes the connection
		// even when newState reports connected.
		if (status == BluetoothGatt.GATT_FAILURE){
			DebugUtil.d(TAG, "CSC reconnect GATT CODE =  " + status + ", GATT STATE = " + newState);
			mBluetoothAdapter.closeProfileProxy(BluetoothProfile.GATT, mBluetoothGatt);

			close();
		}
		else if (status == 0x85){
			DebugUtil.d(TAG, "CSC reconnect GATT CODE =  " + status + ", GATT STATE = " + newState);
			mBluetoothAdapter.closeProfileProxy(BluetoothProfile.GATT, mBluetoothGatt);

			close();
		}
		else if (newState == BluetoothProfile.STATE_CONNECTED) {
			// Clears the error count kept by the base class and stops the pending callback before
			// service discovery continues the setup.
			mTryErrorCount = 0;
			if (mBluetoothGatt != null) {
				mBluetoothGatt.discoverServices();
			} else {
				DebugUtil.d(TAG, "mBluetoothGatt is null");
			}
			handler.removeCallbacks(runnable);
		}
		else if (newState == BluetoothProfile.STATE_DISCONNECTED) {

			// Stamps the disconnection and broadcasts it even outside a session; the zero reading
			// and reconnect happen only while isGoClick is set.
			disconnectDate = new Date(System.currentTimeMillis());
			mConnectedStatus = false;
			broadcast("com.welberel.util.action.hr.disconnected");
			 if (WellfitService.isGoClick) {
				whenHRDisconnect();
				doReconnect();

			}

		}
		else if (status == 0x85 && newState == BluetoothProfile.STATE_DISCONNECTED) {
			close();
		}
	}

	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {
		boolean isHeartServiceContains = false;
		
		// UUID.toString() yields lowercase text, so the GattAttributes constants must be lowercase
		// for these equals checks to match.
		for (BluetoothGattService service : mBluetoothGatt.getServices()) {
			if (service.getUuid().toString()
					.equals(GattAttributes.HEART_RATE_SERVICE)) {
				DebugUtil
						.d(TAG,"Found HR Service");
				
				
				isHeartServiceContains = true;
				mReadCharacteristic = service.getCharacteristic(UUID.fromString(GattAttributes.HEART_RATE_MEASUREMENT_CHARA));
				
				// Marks the handler connected only after the HR service is found, which is what
				// lets setNoyifyEnable act.
				mConnectedStatus = true;
				broadcast("com.welberel.util.action.hr.connected");
				
				if (WellfitService.isGoClick) {
					setNoyifyEnable(WellfitService.isGoClick);
				}
			}
			
			if (service.getUuid().toString().equals(GattAttributes.BATTERY_SERVICE)) {
				mBatteryLevelChar = service.getCharacteristic(UUID.fromString(GattAttributes.BATTERY_LEVEL_CHARA));
			}
		}
		
		// A device without the heart-rate service is reported as the wrong device and dropped.
		if(!isHeartServiceContains) {
			broadcast("com.welberel.util.action.wrong.ble.device");
			disconnect();
		}
	}
	
	public boolean requestBatteryLevel(){
		if(mBatteryLevelChar != null && mBluetoothGatt != null) {
			if (mBluetoothGatt.readCharacteristic(mBatteryLevelChar)) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	@Override
	public void onCharacteristicRead(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, int status) {
		if(status == BluetoothGatt.GATT_SUCCESS) {
			// Treats any successful read as the battery level, because the battery characteristic
			// is the only one this handler reads; UINT8 at offset 0 gives 0 to 255.
			mBatteryLevel = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
			DebugUtil.d(TAG, "BLE HR mBatteryLevel = " + mBatteryLevel);
			broadcast("com.welberel.util.action.sensor.battery.data.display.update");
		}
	}
	
	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic) {
			 // Notifications that arrive outside an active session are ignored and leave every
			 // figure unchanged.
			 if (!WellfitService.isGoClick) {
			return;
		}
		DebugUtil.d(TAG, "HR : " + ByteUtil.toString(characteristic.getValue()));
		// Heart Rate Data Format
		// byte0 : HR Flag
		// byte1 : heart rate value

		UserProfile userProfile = UserProfileHandler.getUserProfileFromLocal(mContext);

                // Takes byte 1 as the heart rate, converted by ByteUtil.toInt; the flag byte is
                // not examined.
                mBpm = ByteUtil.toInt(characteristic.getValue()[1]);

                // clamp to the range 30..240, values below 30 count as no reading
                if (mBpm < 30 || mBpm > 240) {
                    if (mBpm < 30) {
                        mBpm = 0;
                    }
                    if (mBpm > 240) {
                        mBpm = 240;
                    }

                }
		
		mBPMDisplayValue.setValue(mBpm);
		// Classifies the bpm against the user's stored heart-rate range, passing max before min.
		mBPMDisplayValue.setPacerEnum(mBPMPacer.getPacerEnum(
				mBpm, userProfile.getHeartRateRange().getMax(),
				userProfile.getHeartRateRange().getMin()));

		mMaxBpm = mMaxBPMCalculator.calculate(mBpm);
		mAvgBpm = mAvgBPMCalculator.calculate(mBpm);

		// tempTime keeps growing, but mTime keeps only its low 16 bits, so a total of 65,600 reads
		// as 64.
		tempTime += mBleHrTimeCalculator.bpmToT(mBpm);
		mTime = tempTime & 0xFFFF;
		tempCount ++;
		// The count wraps at 256: a tempCount of 256 gives 0 and 300 gives 44.
		mCount = tempCount & 0xFF;
		
		DebugUtil.d(TAG, " Time = " + mTime);		
		DebugUtil.d(TAG, " Count = " + mCount);
		DebugUtil.d(TAG, "T & C Time = " + mTime + ", Count = " + mCount);
		mCalorie = mCalorieCalculator.calculate(mBpm, userProfile);
		
		broadcast("com.welberel.util.action.bpm.display.update");
		broadcast("com.welberel.util.action.calorie.display.update");
                broadcast("com.welberel.util.action.max.bpm.update");
                broadcast("com.welberel.util.action.avg.bpm.update");

		
	}

	/**
	 * Repeats the notification chain with bpm 0, so a dropout counts as one zero sample in max,
	 * average, time, count and calories.
	 */
	public void whenHRDisconnect() {
                UserProfile userProfile = UserProfileHandler.getUserProfileFromLocal(mContext);

                mBpm =  0;


                mBPMDisplayValue.setValue(mBpm);
                mBPMDisplayValue.setPacerEnum(mBPMPacer.getPacerEnum(
                        mBpm, userProfile.getHeartRateRange().getMax(),
                        userProfile.getHeartRateRange().getMin()));

                mMaxBpm = mMaxBPMCalculator.calculate(mBpm);
                mAvgBpm = mAvgBPMCalculator.calculate(mBpm);

                tempTime += mBleHrTimeCalculator.bpmToT(mBpm);
                mTime = tempTime & 0xFFFF;
                tempCount ++;
                mCount = tempCount & 0xFF;

                DebugUtil.d(TAG, " Time = " + mTime);
                DebugUtil.d(TAG, " Count = " + mCount);
                DebugUtil.d(TAG, "T & C Time = " + mTime + ", Count = " + mCount);
                mCalorie = mCalorieCalculator.calculate(mBpm, userProfile);

                broadcast("com.welberel.util.action.bpm.display.update");
                broadcast("com.welberel.util.action.calorie.display.update");
                broadcast("com.welberel.util.action.max.bpm.update");
                broadcast("com.welberel.util.action.avg.bpm.update");

        }

	/**
	 * Swaps in new calculators and zeroes the totals; mTime and mCount are recomputed from the
	 * zeroed totals on the next reading.
	 */
	public void reset() {
		
		mCalorieCalculator = new CalorieCalculator();
		mMaxBPMCalculator = new MaxBPMCalculator();
		mAvgBPMCalculator = new AvgBPMCalculator();
		mBPMPacer = new BPMPacer();
		
		mBPMDisplayValue = new BPMDisplayValue();
		
		mBleHrTimeCalculator = new BleHrTimeCalculator();
		mBleHrCountCalculator = new BleHrCountCalculator();
		mBpm = 0;
		mMaxBpm = 0;
		mAvgBpm = 0;
		mCalorie = 0;
		tempCount = 0;
		tempTime = 0;
	}


	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, int status) {
	}

	@Override
	public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
		super.onReadRemoteRssi(gatt, rssi, status);
	}

	private void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			DebugUtil.e(TAG, "BluetoothAdapter not initialized");
			return;
		}

		if (characteristic == null) {
			DebugUtil.e(TAG, "Characteristic not initialized");
			return;
		}

		// Enabling notifications locally is not enough on Android; the client configuration
		// descriptor must also be written so the sensor starts sending.
		mBluetoothGatt.setCharacteristicNotification(characteristic, enable);

		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
		if (descriptor == null) {
			DebugUtil.e(TAG, "BluetoothGattDescriptor not initialized");
			return;
		}

		// The same call turns notifications off when enable is false.
		descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
				: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
		mBluetoothGatt.writeDescriptor(descriptor);
	}

	/**
	 * Does nothing until onServicesDiscovered has found the HR service, so calls made before
	 * discovery are dropped.
	 */
	public void setNoyifyEnable(boolean enable) {
		if (mConnectedStatus)
			setCharacteristicNotification(mReadCharacteristic, enable);
	}
}
