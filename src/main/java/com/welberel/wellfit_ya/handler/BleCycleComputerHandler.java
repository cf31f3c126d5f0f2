/*
 * Manages the BLE link to a cycle computer. It reacts to GATT connection and discovery callbacks,
 * sorts each notified packet by its first byte into live ride values, drive-unit settings or meter
 * acknowledgements, and queues outgoing commands on a dedicated writing thread. Riding packets
 * pass through running average, maximum and pacer calculators, whose results sit in public fields,
 * and each update is announced as a broadcast action string for other components to read. Riding
 * packets are decoded only while mIsRidingMode is true: the riding-mode command sets it, and
 * pause, sync requests, disconnects and reset clear it. History downloads keep their per-type
 * packet counters in static fields shared with a static HistoryDataHandler, so uploadDataHeader,
 * which zeroes them, has to start each download.
 */
package com.welberel.wellfit_ya.handler;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.SharedPreferences;

import com.welberel.wellfit_ya.GetInfoApplication;
import com.welberel.wellfit_ya.R;
import com.welberel.wellfit_ya.TestModeActivity;
import com.welberel.wellfit_ya.WellfitService;
import com.welberel.wellfit_ya.calculator.AvgAssistCalculator;
import com.welberel.wellfit_ya.calculator.AvgBPMCalculator;
import com.welberel.wellfit_ya.calculator.AvgPOWERCalculator;
import com.welberel.wellfit_ya.calculator.AvgRPMCalculator;
import com.welberel.wellfit_ya.calculator.AvgSpeedCalculator2;
import com.welberel.wellfit_ya.calculator.BPMCalculator;
import com.welberel.wellfit_ya.calculator.BPMPacer;
import com.welberel.wellfit_ya.calculator.DistanceCalculator;
import com.welberel.wellfit_ya.calculator.MaxBPMCalculator;
import com.welberel.wellfit_ya.calculator.MaxPOWERCalculator;
import com.welberel.wellfit_ya.calculator.MaxRPMCalculator;
import com.welberel.wellfit_ya.calculator.MaxSpeedCalculator;
import com.welberel.wellfit_ya.calculator.PedalRevolutionCounter;
import com.welberel.wellfit_ya.calculator.RPMCalculator;
import com.welberel.wellfit_ya.calculator.RPMPacer;
import com.welberel.wellfit_ya.calculator.RidingTimeCalculator;
import com.welberel.wellfit_ya.calculator.SpeedCalculator;
import com.welberel.wellfit_ya.calculator.SpeedPacer;
import com.welberel.wellfit_ya.calculator.YEPCalorieCalculator;
import com.welberel.wellfit_ya.dataholder.AntSensorDataHolder;
import com.welberel.wellfit_ya.entity.AntSensorState;
import com.welberel.wellfit_ya.entity.BPMDisplayValue;
import com.welberel.wellfit_ya.entity.Bike;
import com.welberel.wellfit_ya.entity.HistoryData;
import com.welberel.wellfit_ya.entity.HistoryLap;
import com.welberel.wellfit_ya.entity.HistorySubData;
import com.welberel.wellfit_ya.entity.LapCommand;
import com.welberel.wellfit_ya.entity.PhaseData;
import com.welberel.wellfit_ya.entity.PowerDisplayValue;
import com.welberel.wellfit_ya.entity.RPMDisplayValue;
import com.welberel.wellfit_ya.entity.RidingData;
import com.welberel.wellfit_ya.entity.RidingTime;
import com.welberel.wellfit_ya.entity.SensorBatteryData;
import com.welberel.wellfit_ya.entity.SensorData;
import com.welberel.wellfit_ya.entity.SpeedDisplayValue;
import com.welberel.wellfit_ya.entity.Unit;
import com.welberel.wellfit_ya.entity.UploadDataType;
import com.welberel.wellfit_ya.entity.UserProfile;
import com.welberel.wellfit_ya.thread.CycleComputerBleWritingThread;
import com.welberel.wellfit_ya.util.ByteUtil;
import com.welberel.wellfit_ya.util.DebugUtil;
import com.welberel.wellfit_ya.util.GattAttributes;
import com.welberel.wellfit_ya.util.Logger;
import com.welberel.wellfit_ya.util.ToastUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class BleCycleComputerHandler extends BleBase {
	final String TAG = "BleCycleComputerHandler";

	/**
	 * The mode and gear values down to mTireCircumference come from sync packet 0x20. The DU
	 * strings and serial come from 0x21, and the meter type and firmware strings come from 0x22.
	 */
	public int mHIGHMode;
	public int mSTDMode;
	public int mECOMode;
	public int mPlusECOMode;
	public double mMaximumGearRatio;
	public double mMinimumGearRatio;
	public int mEXPWMode;
	public int mTireCircumference;
	public String mMeterDUTypeString;
	public int mMeterDUSerialNum;
	public String mMeterDUSWVerOneString;
	public String mMeterDUSWVerTwoString;
	public String mMeterTypeString;
	public String mMeterFWVerString;
	
	/**
	 * Odometer, trip, meter average and maximum speed, trip time, shift position and pitch come
	 * from ride packet 0x11. Speed, RPM, power, calorie, assist, battery and temperature values
	 * come from ride packet 0x10.
	 */
	public int mOdo;
	public double mTripDis;
	public double mMeterAvgSpd;
	public double mMeterMaxSpd;
	public int mTripTime;
	public int mShiftPosition;
	public double mPitchAngle;
	public int mBpm;
	public int mRPM;
	public int mPedalRevolution;
	public double mCalorie;
	public double mSpeed;
	public double mDistance;
	public double mAvgSpeed;
	public double mMaxSpeed;
	public int mAvgRPM;
	public int mMaxRPM;
	public int mMaxBpm;
	public int mAvgBpm;
	public int mAssistIndicatorValue;
	public int mAvgAssistIndicatorValue;
	public int mAssistModeNumber;
	public double mNominalCapacity;
	/**
	 * firstBatteryConsumed keeps the first nonzero charge reading of a ride as a baseline, and
	 * batteryConsumed is that baseline minus the latest reading. Both are zeroed by either reset
	 * method.
	 */
	public int firstBatteryConsumed;
	public int batteryConsumed;
	public int mMotorTemperature;
	public int mBatteryTemperature;
	public double mBatteryRemainingRange;
	public String mErrorCode;
	public int mTxPowerLevel;
	
	/**
	 * Replaced by the hex byte strings of every packet longer than one byte, just before the
	 * command log broadcast goes out.
	 */
	public String[] cmdLogStringArray = new String[20];
	public UserProfile mUserProfile = new UserProfile();
	public SensorData mSensorData = new SensorData();
	public SpeedDisplayValue mSpeedDisplayValue = new SpeedDisplayValue();
	public RPMDisplayValue mRPMDisplayValue = new RPMDisplayValue();
	public BPMDisplayValue mBPMDisplayValue = new BPMDisplayValue();
	/**
	 * Sent as the extra "ant.sensor.state" with every decoded ride-data-one packet.
	 */
	public AntSensorState mAntSensorState;
	public LapCommand mLapCommand = new LapCommand();
	public RidingTime mRidingTime = new RidingTime();
	public boolean mIsRidingMode = false;
	public SensorBatteryData mSensorBatteryData = new SensorBatteryData();
	public boolean mRidingViewDoLapControl = false;
	/**
	 * While true, a disconnect leaves the ANT sensors enabled. A connect to a different meter, or
	 * a connect more than 5900 ms after the previous one, sets it back to false.
	 */
	public boolean isTryToReconnect = false;
	/**
	 * Compared with the address on the next connect to decide whether the ANT sensor state carries
	 * over to the new session.
	 */
	public String lastMeterAddress = "";
	public String lapCheckState = "";
	public int mHeadLightStatus;
	Logger mLogger = new Logger();
	Date disconnectDate = new Date();
	Date curDate = new Date();
	
	public static boolean mUpdateProcess = false;
	private static HistoryDataHandler mHistoryDataHandler = new HistoryDataHandler();
	/**
	 * Set when a data download completes or when a split block has been fully counted; it is never
	 * cleared in this class.
	 */
	public static boolean checkDownloadDataSuccess = false;
	/**
	 * Cleared whenever a header, data or lap download finishes.
	 */
	public static boolean mIsUpdateData = false;
	
	/**
	 * These counters are static so the static reset methods can rewind them. They are compared
	 * against the per-instance expected packet counts that uploadData and uploadLap compute.
	 */
	private static long mUploadDataCount = 0l;
	private static long mUploadHeaderCount = 0l;
	private static long mUploadLapCount = 0l;
	private int mUploadDataPacketCount = 0;
	private int mUploadLapPacketCount = 0;
	private int mUploadDataSize = 0;
	private int mUploadLapSize = 0;
	/**
	 * Picks which branch of handleHistoryDataFromCycleComputer receives the next packet.
	 * uploadDataHeader, uploadData and uploadLap each set it.
	 */
	private UploadDataType mUploadDataType;
	
	public List<HistorySubData> mUploadHistorySubDataList;
	public List<HistoryLap> mUploadHistoryLapList;
	public HistoryData mUploadHistoryData;
	
	/**
	 * splitUploadDataPacketAllReceived becomes true when the data counter reaches
	 * msplitUploadDataPacketCount or the full expected packet count.
	 */
	public static boolean splitUploadDataPacketAllReceived = false;
	public static int msplitUploadDataPacketCount = 0;
	public static int lastCount = 0;

	/**
	 * Byte positions that sendNotification flags with 0x01. For example, NOTIFY_MAIL sets
	 * bytes[4].
	 */
	public static int NOTIFY_CALL = 2;
	public static int NOTIFY_MAIL = 4;
	public static int NOTIFY_MSG = 6;

	private PhaseData mPhaseData = new PhaseData();

	private BPMCalculator mBPMCalculator = new BPMCalculator();

	private RPMCalculator mRPMCalculator = new RPMCalculator();

	private SpeedCalculator mSpeedCalculator = new SpeedCalculator();

	private RidingTimeCalculator mRidingTimeCalculator = new RidingTimeCalculator();

	private DistanceCalculator mDistanceCalculator = new DistanceCalculator();
	
	private AvgRPMCalculator mAvgRPMCalculator = new AvgRPMCalculator();

	private MaxRPMCalculator mMaxRPMCalculator = new MaxRPMCalculator();

	private AvgSpeedCalculator2 mAvgSpeedCalculator = new AvgSpeedCalculator2();

	private MaxSpeedCalculator mMaxSpeedCalculator = new MaxSpeedCalculator();

	private MaxBPMCalculator mMaxBPMCalculator = new MaxBPMCalculator();

	private AvgBPMCalculator mAvgBPMCalculator = new AvgBPMCalculator();

	private SpeedPacer mSpeedPacer = new SpeedPacer();

	private RPMPacer mRPMPacer = new RPMPacer();

	private BPMPacer mBPMPacer = new BPMPacer();

	private PedalRevolutionCounter mPedalRevolutionCounter = new PedalRevolutionCounter();
	
	/**
	 * While true, onCharacteristicChanged drops every incoming packet, so no packet is decoded
	 * while a reset method is replacing the calculators.
	 */
	private boolean mReseting = false;
	/**
	 * Timing of consecutive writes: writeCharacteristic stores the milliseconds since the previous
	 * write in timeD, for the debug log.
	 */
	long lastProcessTime;
	long curTime;
	long timeD;
	/**
	 * lastTimeInterval holds the time of the previous connect. timeInterval is the gap in
	 * milliseconds between that connect and the current one.
	 */
	private long lastTimeInterval;
	private long timeInterval;
	public long lastCalorieTime;
	/**
	 * Six values from ride packet 0x12, logged as the X, Y, Z, yaw, roll and pitch axes.
	 */
	public int[] yepRideDataThree = new int[6];
	private AvgPOWERCalculator mAvgPOWERCalculator = new AvgPOWERCalculator();
	private MaxPOWERCalculator mMaxPOWERCalculator = new MaxPOWERCalculator();
	private YEPCalorieCalculator mYEPCalorieCalculator = new YEPCalorieCalculator();
	public int mPower;
	public int mAvgPower;
	public int mMaxPower;
	public PowerDisplayValue mPowerDisplayValue = new  PowerDisplayValue();
	private AvgAssistCalculator mAvgAssistCalculator = new AvgAssistCalculator();
	public CycleComputerBleWritingThread mCycleComputerBleWritingThread;
	private AntSensorDataHolder mAntSensorDataHolder;
	/**
	 * Starts the writing thread at construction. enqueue only hands it bytes once both the GATT
	 * connection and the write characteristic are present.
	 */
	public BleCycleComputerHandler(Context context) {
		mLogger.init("Cyclemeter_history_data_index_debug.txt", true);
		mCycleComputerBleWritingThread = new CycleComputerBleWritingThread(this);
		mCycleComputerBleWritingThread.startThread();
		mAntSensorDataHolder = new AntSensorDataHolder(context);
		
	}

	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

		DebugUtil.d(TAG, "CYCLE COMPUTER pre GATT CODE =  " + status + ", GATT STATE = " + newState);
		// For GATT_FAILURE or status 133, the profile proxy and the connection are closed and the
		// method returns, so neither the connected branch nor the disconnected branch runs.
		if (status == BluetoothGatt.GATT_FAILURE) {
			DebugUtil.d(TAG, "CYCLE COMPUTER reconnect GATT CODE =  " + status + ", GATT STATE = " + newState);
			mBluetoothAdapter.closeProfileProxy(BluetoothProfile.GATT, mBluetoothGatt);
			close();
			return;
		} else if (status == 133) {
			DebugUtil.d(TAG, "CYCLE COMPUTER reconnect GATT CODE =  " + status + ", GATT STATE = " + newState);
			mBluetoothAdapter.closeProfileProxy(BluetoothProfile.GATT, mBluetoothGatt);
			close();
			return;
		}

		if (newState == BluetoothProfile.STATE_CONNECTED) {

			DebugUtil.d(TAG,"YEP_ Connected!");
			
			// A meter connection drops any active connections held by the CSC and POWER handlers.
			if (WellfitService.mBleCSCHandler.isConnected()) {
				WellfitService.mBleCSCHandler.disconnect();
			}
			if (WellfitService.mBlePOWERHandler.isConnected()) {
				WellfitService.mBlePOWERHandler.disconnect();
			}
			
			timeInterval = System.currentTimeMillis() - lastTimeInterval;
			lastTimeInterval = System.currentTimeMillis();
			// For example, if the previous connect to the same address was 6000 ms ago, 6000 >
			// 5900, so the ANT sensors are disabled and reconnect mode ends. At 3000 ms with the
			// same address, both are kept. A different address always disables them.
			if (lastMeterAddress != null) {
				if (!lastMeterAddress.equals(getAddress())) {
					mSensorData.setAllAntSensorDisable();
					isTryToReconnect = false;
				} else if (timeInterval > 5900) {
					mSensorData.setAllAntSensorDisable();
					isTryToReconnect = false;
				}
			}
			// Zeroed on every successful connect. The disconnect branch checks it against
			// MAX_RETRY_TIME to decide whether to show the no-connection toast.
			mTryErrorCount = 0;
			if (mBluetoothGatt != null) {
				// Results arrive in onServicesDiscovered, which picks the read and write
				// characteristics and turns on notifications.
				mBluetoothGatt.discoverServices();
			} else {
				DebugUtil.e(TAG, "mBluetoothGatt is null");
			}
			// Ride packets are ignored after a connect until the riding-mode command is queued
			// again.
			mIsRidingMode = false;
			lastMeterAddress = getAddress();
			
			CycleComputerBleWritingThread.stopConnectInit();
			broadcast("com.welberel.util.action.cycle.computer.gatt.connected");
			handler.removeCallbacks(runnable);

		} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
			DebugUtil.d(TAG,"YEP_ Disconnected!");
			disconnectDate = new Date(System.currentTimeMillis());
			if (mForceConnect && mTryErrorCount <= MAX_RETRY_TIME) {
				ToastUtil.show(GetInfoApplication.getCurrentActivity(),
						GetInfoApplication.getCurrentActivity().getString(R.string.meter_no_connection), true, true);
			}
			mConnectedStatus = false;
			mIsRidingMode = false;
			// The ANT sensors stay enabled across a disconnect only in reconnect mode.
			if (!isTryToReconnect) {
				mSensorData.setAllAntSensorDisable();
			} 
			// Once GO has been clicked, the ride values are kept and a reconnect is attempted.
			// Otherwise everything is reset and the writing thread's connect-init is stopped.
			if (!WellfitService.isGoClick)
			{
				reset();
			}
			broadcast("com.welberel.util.action.cycle.computer.gatt.disconnected");
			if (WellfitService.isGoClick)
			{
				doReconnect();
			} else {
				CycleComputerBleWritingThread.stopConnectInit();
			}
			WellfitService.mBleHRHandler.setHaveAnt(false);
			WellfitService.mBleCSCHandler.setHaveAnt(false);

		} else if (status == 133 && newState == BluetoothProfile.STATE_DISCONNECTED) {
			close();
		}
	}

	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {
		// Only the first service whose UUID matches the cycle computer service is used. If none
		// matches, the device is reported as the wrong BLE device and disconnected.
		for (BluetoothGattService gattService : mBluetoothGatt.getServices()) {
			if (gattService.getUuid().toString().equals(GattAttributes.CYCLE_COMPUTER_UNKNOWN_SERVICE)) {

				mReadCharacteristic = gattService.getCharacteristic(UUID.fromString(GattAttributes.CYCLE_COMPUTER_UNKNOWN_READ_CHARA));
				mWriteCharacteristic = gattService
						.getCharacteristic(UUID.fromString(GattAttributes.CYCLE_COMPUTER_UNKNOWN_WRITE_CHARA));
				// Without this step the meter never notifies, and onCharacteristicChanged receives
				// no packets.
				setCharacteristicNotification(mReadCharacteristic, true);
				broadcast("com.welberel.util.action.cycle.computer.gatt.services.discovered");

				broadcast("com.welberel.util.action.cycle.computer.connected");
				mConnectedStatus = true;
				return;
			}
		}
		broadcast("com.welberel.util.action.wrong.ble.device");
		disconnect();
	}

	@Override
	public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
	}

	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		if (mReseting) {
			return;
		}
		byte[] dataBytes = characteristic.getValue();
		DebugUtil.d(TAG, "___________________________________________________________");
		DebugUtil.d(TAG, "");

		DebugUtil.d(TAG, ByteUtil.toString(dataBytes));
		
		DebugUtil.e(TAG, "From_METER_SEND = " + ByteUtil.toString(dataBytes));
		
		// The profile is read from local storage for every packet. When it is null, a 0x10 packet
		// returns early and a 0x11 packet is skipped.
		UserProfile userProfile = UserProfileHandler.getUserProfileFromLocal(mContext);

		// Packets of zero or one byte are ignored. The first byte selects the packet type, and for
		// 0xA0 the second byte selects the sub-command.
		if (dataBytes!= null && dataBytes.length > 1) {
			cmdLogStringArray = ByteUtil.toStringArray(dataBytes);
			broadcast("com.welberel.util.action.yep.meter_send_cmd_log");
			DebugUtil.d(TAG, "YEP Receive = " + ByteUtil.toString(dataBytes));
			switch (dataBytes[0]) {
				case (byte) 0x10:
					// Each TestModeActivity stopwatch, when one exists, is stopped as the matching
					// packet arrives, which times the meter's response.
					if (TestModeActivity.stopwatch0x10 != null) {
						TestModeActivity.stopwatch0x10.stop();
					}

					if (userProfile == null) {
						return;
					}
					
					if (mIsRidingMode) {
						
						RidingData ridingData = new RidingData();
						
						ridingData.setRideDataOneFromYMC(dataBytes);
						
						mRPM = ridingData.getYepRpm();
						// Each calculator keeps its own running state across packets. That is why
						// both reset methods replace them to start a new average or maximum.
						mAvgRPM = mAvgRPMCalculator.calculate(mRPM);
						mMaxRPM = mMaxRPMCalculator.calculate(mRPM);			
						mRPMDisplayValue.setValue(mRPM);
						mRPMDisplayValue.setPacerEnum(mRPMPacer.getPacerEnum(mRPM, userProfile.getRPMLimit()));
						
						mSpeed = ridingData.getYepSpd();
						// Speed is capped at 199.9 for metric units and at 193.12128 otherwise,
						// then floored at zero. For example, a metric reading of 250 becomes
						// 199.9, and -1 becomes 0.0.
						if (userProfile.getUnit() == Unit.METRIC) {
							if (mSpeed > 199.9) {
								mSpeed = 199.9;
							}
						} else {
							if (mSpeed> 193.12128) {
								mSpeed = 193.12128;
							}
						}
						if (mSpeed < 0.0) {
							mSpeed = 0.0;
						}
						mAvgSpeed = mAvgSpeedCalculator.calculate(mSpeed);
						mMaxSpeed = mMaxSpeedCalculator.calculate(mSpeed);
						mSpeedDisplayValue.setValue(mSpeed);
						mSpeedDisplayValue.setPacerEnum(mSpeedPacer.getPacerEnum(mSpeed, mAvgSpeed));
						
					    mPower = ridingData.getYepPower();
					    // power is sent as a signed 16-bit value
					    if (mPower > 32767) {
					    	// For example, a raw reading of 65535 becomes -1, while 32767 stays as
					    	// it is.
					    	mPower = mPower - 65536;
					    }
						mAvgPower = mAvgPOWERCalculator.calculate(mPower);
						mMaxPower = mMaxPOWERCalculator.calculate(mPower);
						mPowerDisplayValue.setValue(mPower);
						
						mCalorie = mYEPCalorieCalculator.calculate(ridingData.getYepTotalCal());
						
						DebugUtil.d(TAG, "__|__Meter Total Calorie = " + ridingData.getYepTotalCal() + ", Calorie result = " + mCalorie);
						mAssistIndicatorValue = ridingData.getYepAssistIndicatorValue();
						mAvgAssistIndicatorValue = mAvgAssistCalculator.calculate(mAssistIndicatorValue);
						mSensorBatteryData.setCyclecomputerBatteryValue(ridingData.getYepBatteryRSOC());
						
						// The first nonzero reading becomes the baseline. If the first reading is
						// 80 and a later one is 72, batteryConsumed becomes 8. A reading of 0
						// leaves the baseline unset, so the next reading takes its place.
						if (firstBatteryConsumed == 0) {
							firstBatteryConsumed = ridingData.getYepBatteryRSOC();
						} else {	
								batteryConsumed = firstBatteryConsumed - ridingData.getYepBatteryRSOC();
						}
						
						mBatteryRemainingRange = ridingData.getYepBatteryRemainingRange();
						mMotorTemperature = ridingData.getYepMotorTemperature();
						mBatteryTemperature = ridingData.getYepBatteryTemperature();
						mAssistModeNumber = ridingData.getYepAssistModeNumber();
						mHeadLightStatus = ridingData.getYepHeadLightStatus();
						mErrorCode = ridingData.getYepErrorCode();
						mTxPowerLevel = ridingData.getYepTxPowerLevel();
	
						broadcast("com.welberel.util.action.yep.meter_send_ride_data_one");
						
						// Each group of update broadcasts goes out only when the raw packet value
						// is not negative. The power check reads the raw value, not the signed
						// conversion above.
						if (ridingData.getYepSpd() >= 0.0) {
							broadcast("com.welberel.util.action.speed.display.update");
							broadcast("com.welberel.util.action.avg.speed.update");
							broadcast("com.welberel.util.action.max.speed.update");
						}
						if (ridingData.getYepRpm() >= 0) {
							broadcast("com.welberel.util.action.rpm.display.update");
							broadcast("com.welberel.util.action.max.rpm.update");
							broadcast("com.welberel.util.action.avg.rpm.update");
						}
						if (ridingData.getYepPower() >= 0) {
							broadcast("com.welberel.util.action.power.display.update");
							broadcast("com.welberel.util.action.avg.power.update");
							broadcast("com.welberel.util.action.max.power.update");
						}
						if (ridingData.getYepTotalCal() >= 0.0) {
							broadcast("com.welberel.util.action.yep.meter_total_cal_update");
						}
						if (ridingData.getYepAssistIndicatorValue() >= 0) {
							broadcast("com.welberel.util.action.yep.meter_assist_value_update");
							broadcast("com.welberel.util.action.yep.meter_avg_assist_value_update");
						}
						if (ridingData.getYepBatteryRSOC() >= 0 ) {
							broadcast("com.welberel.util.action.yep.meter_battery_rsoc_update");
						}
						if (ridingData.getYepBatteryRemainingRange() >= 0.0) {
							broadcast("com.welberel.util.action.yep.meter_battery_remaining_range_update");
						}
						if (ridingData.getYepMotorTemperature() >= 0) {
							broadcast("com.welberel.util.action.yep.meter_motor_temperature_update");
						}
						if (ridingData.getYepBatteryTemperature() >= 0) {
							broadcast("com.welberel.util.action.yep.meter_battery_temperature_update");
						}
						if (ridingData.getYepAssistModeNumber() >= 0) {
							broadcast("com.welberel.util.action.yep.meter_assist_mode_update");
						}
						if (ridingData.getYepErrorCode().length() >= 0) {
							broadcast("com.welberel.util.action.yep.meter_error_code_update");
						}
						// These two broadcasts are sent for every decoded ride-data-one packet,
						// whatever its values.
						broadcast("com.welberel.util.action.sensor.battery.data.display.update");	
						broadcast("com.welberel.util.action.ant.sensor.state.display.update", "ant.sensor.state", mAntSensorState);
					}
					break;
				case (byte) 0x11:
					if (userProfile != null) {
						if (mIsRidingMode) {
							RidingData ridingData = new RidingData();
							
							ridingData.setRideDataTwoFromYMC(dataBytes);
							
							mOdo = ridingData.getYepOdo();
							mTripDis = ridingData.getYepTripDis();		
							mMeterAvgSpd = ridingData.getYepAvgSpd();
							mMeterMaxSpd = ridingData.getYepMaxSpd();
							mTripTime = ridingData.getYepTripTime();				
							mShiftPosition = ridingData.getYepShiftPosition();
							mPitchAngle = ridingData.getYepPitchAngle();
							DebugUtil.d(TAG, "=====Show 0x11 Broadcast!!! YEP_METER_SEND_RIDE_DATA_TWO=====");

							broadcast("com.welberel.util.action.yep.meter_send_ride_data_two");
							broadcast("com.welberel.util.action.distance.display.update");
						}
					}
					break;
				// Ride packet 0x12 is decoded regardless of riding mode or user profile, and it
				// also reports ride-data success to the writing thread.
				case (byte) 0x12:
					CycleComputerBleWritingThread.meterSendRideDataSuccess();
					
					RidingData ridingData = new RidingData();

					ridingData.setRideDataThreeFromYMC(dataBytes);
					
					yepRideDataThree = ridingData.getYepRideDataThree();
					DebugUtil.d(TAG, "YEP Ride data 3 content X axis = " + yepRideDataThree[0]);
					DebugUtil.d(TAG, "YEP Ride data 3 content Y axis = " + yepRideDataThree[1]);
					DebugUtil.d(TAG, "YEP Ride data 3 content Z axis = " + yepRideDataThree[2]);
					DebugUtil.d(TAG, "YEP Ride data 3 content Yaw axis = " + yepRideDataThree[3]);
					DebugUtil.d(TAG, "YEP Ride data 3 content Roll axis = " + yepRideDataThree[4]);
					DebugUtil.d(TAG, "YEP Ride data 3 content Pitch axis = " + yepRideDataThree[5]);
					broadcast("com.welberel.util.action.yep.meter_send_ride_data_three");
					break;
				case (byte) 0x20:
					if (TestModeActivity.stopwatch0x20 != null) {
						TestModeActivity.stopwatch0x20.stop();
					}
					RidingData duSyncData1 = new RidingData();
					duSyncData1.setDuSyncDataOne(dataBytes);
					mTireCircumference = duSyncData1.getYepTireCircumference();
					mMaximumGearRatio = duSyncData1.getYepMaximumGearRatio();
					mMinimumGearRatio = duSyncData1.getYepMinimumGearRatio();
					mNominalCapacity = duSyncData1.getYepNominalCapacity();
					mPlusECOMode = duSyncData1.getYepPlusECOMode();
					mECOMode = duSyncData1.getYepECOMode();
					mSTDMode = duSyncData1.getYepSTDMode();
					mHIGHMode = duSyncData1.getYepHIGHMode();
					mEXPWMode = duSyncData1.getYepEXPWMode();
					// The sync packet refreshes the battery display value as well, so it is up to
					// date before riding starts.
					mSensorBatteryData.setCyclecomputerBatteryValue(duSyncData1.getYepBatteryRSOC());
					broadcast("com.welberel.util.action.yep.meter_send_du_sync_one");
					break;
				case (byte) 0x21:
					RidingData duSyncData2 = new RidingData();
					duSyncData2.setDuSyncDataTwo(dataBytes);
					mMeterDUTypeString = duSyncData2.getYepDuTypeString();
					mMeterDUSerialNum = duSyncData2.getYepDuSerialNum();
					mMeterDUSWVerOneString = duSyncData2.getYepDuSoftwareVerOneString();
					mMeterDUSWVerTwoString =duSyncData2.getYepDuSoftwareVerTwoString();
					broadcast("com.welberel.util.action.yep.meter_send_du_sync_two");
					break;
				case (byte) 0x22:
					RidingData duSyncData3 = new RidingData();
					duSyncData3.setDuSyncDataThree(dataBytes);
					mMeterTypeString = duSyncData3.getYepMeterTypeString();
					mMeterFWVerString = duSyncData3.getYepMeterFWVerString();
					// Clears the sync flag that the A0 71 packet set, ending the sync sequence.
					WellfitService.isYMCSync = false;
					broadcast("com.welberel.util.action.yep.meter_send_du_sync_three");
					break;
				case (byte) 0xA0:
					switch (dataBytes[1]) {
						case (byte) 0x71:
							if (TestModeActivity.stopwatch0xa071 != null) {
								TestModeActivity.stopwatch0xa071.stop();
							}
							WellfitService.isYMCSync = true;
							broadcast("com.welberel.util.action.yep.app_sync");
							break;
						case (byte) 0x72:
							if (TestModeActivity.stopwatch0xa072 != null) {
								TestModeActivity.stopwatch0xa072.stop();
							}
							
							broadcast("com.welberel.util.action.yep.received_notification");
							// The A0 72 reply acknowledges a notification. It satisfies both the
							// general ack check and the notification ack in the writing thread.
							CycleComputerBleWritingThread.meterAckCheck();
							CycleComputerBleWritingThread.meterNotifyACKSuccess();
							break;
						case (byte) 0x73:
							if (TestModeActivity.stopwatch0xa073 != null) {
								TestModeActivity.stopwatch0xa073.stop();
							}
							broadcast("com.welberel.util.action.yep.start_trip");
							break;
						case (byte) 0x74:
							if (TestModeActivity.stopwatch0xa074 != null) {
								TestModeActivity.stopwatch0xa074.stop();
							}
							broadcast("com.welberel.util.action.yep.stop_trip");
							break;
						case (byte) 0x75:
							if (TestModeActivity.stopwatch0xa075 != null) {
								TestModeActivity.stopwatch0xa075.stop();
							}
							CycleComputerBleWritingThread.meterAckCheck();
							broadcast("com.welberel.util.action.yep.received_app_request_ack");
							break;
						case (byte) 0x7A:
							DebugUtil.d(TAG, "YEP_ TURN OFF!");
							if (TestModeActivity.stopwatch0xa07a != null) {
								TestModeActivity.stopwatch0xa07a.stop();
							}
							// The meter announced it is turning off. YEPDisconnect clears state
							// the way a disconnect would, but it never calls doReconnect, and
							// close() then releases the GATT.
							YEPDisconnect();
							close();
							broadcast("com.welberel.util.action.yep.meter_turn_off");
							break;
						default:
							break;
					}
					break;
				default:
					break;
			}
		}
	}
	/**
	 * Mirrors the disconnect branch of onConnectionStateChange, with three differences: it shows
	 * no toast, it broadcasts before the optional reset, and it always stops connect-init instead
	 * of reconnecting.
	 */
	private void YEPDisconnect() {
		DebugUtil.d(TAG,"YEP_ Disconnected by 0x7A!");
		disconnectDate = new Date(System.currentTimeMillis());
		mConnectedStatus = false;
		mIsRidingMode = false;
		if (!isTryToReconnect) {
			mSensorData.setAllAntSensorDisable();
		} 
		
		broadcast("com.welberel.util.action.cycle.computer.gatt.disconnected");
		if (!WellfitService.isGoClick)
		{
			reset();
		}
		CycleComputerBleWritingThread.stopConnectInit();
		WellfitService.mBleHRHandler.setHaveAnt(false);
		WellfitService.mBleCSCHandler.setHaveAnt(false);
	}
	
	private void handleHistoryDataFromCycleComputer(byte[] bytes) {
		// Every history packet zeroes this download timer.
		CycleComputerInfoHandler.downloadTimer = 0;

		// A header is complete after exactly two packets. The decoded HistoryData is then kept in
		// mUploadHistoryData, and the shared buffer is cleared for the next download type.
		if (mUploadDataType == UploadDataType.HEADER) {
			DebugUtil.d(TAG, "RequestDataType.HEADER");
			mHistoryDataHandler.add(bytes);
			mUploadHeaderCount = mUploadHeaderCount + 1;
			if(mUploadHeaderCount == 2) {
				mUploadHistoryData = mHistoryDataHandler.getHistoryData();
				DebugUtil.d(TAG, "Header Finish() !!!");
				mHistoryDataHandler.reset();
				broadcast("com.welberel.util.action.upload.data.header.done");
				mIsUpdateData = false;
			}
		} else if (mUploadDataType == UploadDataType.DATA) {
			DebugUtil.d(TAG, "RequestDataType.DATA");
			mHistoryDataHandler.addData(bytes);
			DebugUtil.d(TAG, "mUploadDataCount = " + mUploadDataCount + " ,mUploadDataPacketCount = " + mUploadDataPacketCount + ", mUploadDataSize = " + mUploadDataSize);
			mUploadDataCount = mUploadDataCount + 1;
			// The download finishes when the counter equals the count from uploadData. For
			// example, a dataSize of 10 gives 3 packets, so the third packet runs the final
			// processing. Otherwise, reaching msplitUploadDataPacketCount only marks a split block
			// as received.
			if (mUploadDataCount == mUploadDataPacketCount) {
				checkDownloadDataSuccess = true;
				mIsUpdateData = false;
				splitUploadDataPacketAllReceived = true;
				DebugUtil.d(TAG, "Data Finish() !!!");
				mHistoryDataHandler.doLastDataProcess();
				mHistoryDataHandler.reset();
				broadcast("com.welberel.util.action.upload.data.done");
			} else{
				if( mUploadDataCount == msplitUploadDataPacketCount){
					splitUploadDataPacketAllReceived = true;
					checkDownloadDataSuccess = true;
				} 
			}
			DebugUtil.d(TAG, "(" + mUploadDataCount + ")");
		}  else if (mUploadDataType == UploadDataType.LAP) {
			DebugUtil.d(TAG, "RequestDataType.LAP");
			mHistoryDataHandler.add(bytes);
			DebugUtil.d(TAG, "mUploadLapCount = " + mUploadLapCount + " ,mUploadLapPacketCount = " + mUploadLapPacketCount + ", mUploadLapSize = " + mUploadLapSize);
			mUploadLapCount = mUploadLapCount + 1;
			// When the lap counter reaches the count from uploadLap, the buffered bytes are
			// decoded into mUploadLapSize laps.
			if (mUploadLapCount == mUploadLapPacketCount) {
				DebugUtil.d(TAG, "Lap Finish() !!!");
				
				mUploadHistoryLapList = mHistoryDataHandler.getHistoryLapList(mUploadLapSize);
				mHistoryDataHandler.reset();
				broadcast("com.welberel.util.action.upload.lap.done");
				mIsUpdateData = false;
			}
			
		}
	}

	public boolean requestEraseHistoryData() {
		return enqueue(new byte[] { });
	}

	public boolean requestUserProfile() {
		return enqueue(new byte[] { });
	}

	public boolean requestSensorData() {
		return enqueue(new byte[] { });
	}

	public boolean requestPhaseData() {
		return enqueue(new byte[] { });
	}

	public boolean uploadDataHeader(int headerIndex) {
		// Zeroes all three counters and both sizes, so a new download starts here. The expected
		// packet counts are not zeroed; uploadData and uploadLap recompute them.
		mUploadHeaderCount = 0;
		mUploadDataCount = 0;
		mUploadLapCount = 0;
		mUploadDataSize = 0;
		mUploadLapSize = 0;
		mUploadDataType = UploadDataType.HEADER;
		// fist byte = (byte) 0xe0
		// second byte = (byte) 0x22
		// third byte = header index
		// fourth byte = (byte) 0x00
		return enqueue(new byte[] { (byte) 0xe0, (byte) 0x22, (byte) headerIndex, (byte) 0x00 });
	}
	
	public boolean uploadData(int headerIndex, int start, int length, int dataSize) {
		DebugUtil.d(TAG, "Start = " + start + " , Length = " + length);
		mUploadDataType = UploadDataType.DATA;
		mUploadDataSize = dataSize;
		mHistoryDataHandler.setDataSize(dataSize);
		DebugUtil.d(TAG, "mUploadDataSize = " + mUploadDataSize);
		// For example, a dataSize of 10 gives 40 / 17 ≈ 2.35, which rounds up to 3 packets.
		mUploadDataPacketCount = (int) Math.ceil(((double) dataSize * 4.0) / 17.0);
		DebugUtil.d(TAG, "mUploadDataPacketCount = " + mUploadDataPacketCount + " , Orignal count = " + (((double) dataSize * 4.0) / 17.0));
		// Only the first block (start 0) restarts sub-data indexing. Later blocks keep numbering
		// from where the previous block stopped.
		if (start == 0) { 
			mHistoryDataHandler.initSubDataIndex();
		}

		// fist byte = (byte) 0xe0
		// second byte = (byte) 0x22
		// third byte = header index
		// fourth byte = (byte) 0x01
		// 5,6 byte = start
		// 7,8 byte = length
		return enqueue(new byte[] { (byte) 0xe0, (byte) 0x22, (byte) headerIndex, 0x01, ByteUtil.toBytes(start)[0],
				ByteUtil.toBytes(start)[1], ByteUtil.toBytes(length)[0], ByteUtil.toBytes(length)[1] });
	}

	public boolean uploadLap(int headerIndex, int lapSize) {
		mUploadDataType = UploadDataType.LAP;
		mUploadLapSize = lapSize;
		DebugUtil.d(TAG, "mUploadLapSize = " + mUploadLapSize);
		// For example, a lapSize of 2 gives 58 / 17 ≈ 3.41, which rounds up to 4 packets. The lap
		// counter is not zeroed here; it relies on uploadDataHeader or
		// resetDownloadDataAndCountBuffer.
		mUploadLapPacketCount = (int) Math.ceil(((double) lapSize * 29.0) / 17.0);
		DebugUtil.d(TAG, "mUploadLapPacketCount = " + mUploadLapPacketCount + " , Cyclemeter send lap size = " + lapSize + " , Orignal = " + (((double)lapSize * 29.0) / 17.0));
		// fist byte = (byte) 0xe0
		// second byte = (byte) 0x22
		// third byte = header index
		// fourth byte = (byte) 0x02
		return enqueue(new byte[] { (byte) 0xe0, (byte) 0x22, (byte) headerIndex, 0x02 });
	}

	public boolean requestCurrentLap() {
		return enqueue(new byte[] { });
	}

	public boolean changeToSleepingMode() {
		return enqueue(new byte[] { });
	}

	public boolean changeToDisconnectionMode() {
		return enqueue(new byte[] { });
	}

	public boolean requestToResetRidingData() {
		return enqueue(new byte[] { });
	}

	public boolean requestToResetAllLapData() {
		return enqueue(new byte[] { });
	}

	public boolean notifyComingCall(int identifier, boolean showWrongCalls) {
		return enqueue(new byte[] { });
	}

	public boolean notifyNewMail(int identifier, boolean showWrongCalls) {
		return enqueue(new byte[] { });
	}

	public boolean notifyNewSMS(int identifier, boolean showWrongCalls) {
		return enqueue(new byte[] { });
	}

	/**
	 * Unlike enqueue, this reports true for any non-null array, even when no connection is ready
	 * to queue it.
	 */
	public boolean send(byte[] bytes) {
		if (bytes == null) {
			return false;
		}
		enqueue(bytes);
		return true;
	}

	/**
	 * Returns false when the GATT or the write characteristic is missing. True means the bytes
	 * were queued for the writing thread, not that the meter received them.
	 */
	public boolean enqueue(byte[] bytes) {
		if (ByteUtil.toString(bytes).startsWith("40") || ByteUtil.toString(bytes).startsWith("41")
				|| ByteUtil.toString(bytes).startsWith("42") || ByteUtil.toString(bytes).startsWith("43")
				|| ByteUtil.toString(bytes).startsWith("50") || ByteUtil.toString(bytes).startsWith("60")
				|| ByteUtil.toString(bytes).startsWith("")) {
			DebugUtil.d(TAG, "Enqueue = " + ByteUtil.toString(bytes));
		}
		if (mBluetoothGatt == null || mWriteCharacteristic == null) {
			return false;
		}
		mCycleComputerBleWritingThread.enqueue(bytes);
		return true;
	}
	/**
	 * Uses the writing thread's separate app-data queue instead of the command queue that enqueue
	 * feeds.
	 */
	public boolean sendAppDataToCycle(byte[] bytes) {
		if (bytes == null) {
			return false;
		}

		if (mBluetoothGatt == null || mWriteCharacteristic == null) {
			return false;
		}
		mCycleComputerBleWritingThread.enqueueAppData(bytes);
		
		return true;
	}
	/**
	 * Sets the value on the write characteristic, then issues the GATT write. The result is the
	 * platform's acceptance of the request; any reply arrives later as a notification.
	 */
	public boolean writeCharacteristic(byte[] bytes) {
		if (mBluetoothGatt == null || mWriteCharacteristic == null) {
			return false;
		}

		DebugUtil.d(TAG, "____________________________________________________________________________");
		DebugUtil.d(TAG, "");
		DebugUtil.d(TAG, "Issue bytes with " + ByteUtil.toString(bytes));
		
		mWriteCharacteristic.setValue(bytes);
		
		curTime = System.currentTimeMillis();
		timeD = curTime - lastProcessTime;
		DebugUtil.d(TAG, "Debug Send to meter time difference = " + timeD + "");
		lastProcessTime = curTime;
		boolean result = mBluetoothGatt.writeCharacteristic(mWriteCharacteristic);
		DebugUtil.d(TAG, ByteUtil.toString(bytes));

		if (ByteUtil.toString(bytes).contains("")) {
			DebugUtil.d(TAG, "Phone send E0 2B success and will show ");
			if (CycleComputerInfoHandler.mActivity != null) {
				DebugUtil.d(TAG, "Phone send E0 2B success and show");
				ToastUtil.show(CycleComputerInfoHandler.mActivity, CycleComputerInfoHandler.mActivity.getString(R.string.req_sensor_data), true, false);
			}
		}
		DebugUtil.d(TAG, "Send " + ByteUtil.toString(bytes) + " to YMC result " + result);
		return result;
	}
	
	/**
	 * Clears live and derived ride values and replaces the calculators. Unlike reset, it leaves
	 * the riding mode, pedal revolutions, lap command, riding time, phase data and download
	 * counters untouched, so a ride can restart its figures without leaving riding mode.
	 */
	public void resetRidingData() {
		mReseting = true;
		mBPMCalculator = new BPMCalculator();
		mRPMCalculator = new RPMCalculator();
		mSpeedCalculator = new SpeedCalculator();
		mRidingTimeCalculator = new RidingTimeCalculator();
		mDistanceCalculator = new DistanceCalculator();
		mYEPCalorieCalculator = new YEPCalorieCalculator();
		mAvgPOWERCalculator = new AvgPOWERCalculator();
 		mAvgAssistCalculator = new AvgAssistCalculator();
		mAvgSpeedCalculator = new AvgSpeedCalculator2();
		mMaxPOWERCalculator = new MaxPOWERCalculator();
		mMaxSpeedCalculator = new MaxSpeedCalculator();
		mMaxBPMCalculator = new MaxBPMCalculator();
		mAvgBPMCalculator = new AvgBPMCalculator();
		mSpeedPacer = new SpeedPacer();
		mRPMPacer = new RPMPacer();
		mBPMPacer = new BPMPacer();
		mAvgRPMCalculator = new AvgRPMCalculator();
		mMaxRPMCalculator = new MaxRPMCalculator();
		
		mBpm = 0;
		mRPM = 0;

		mCalorie = 0;
		mSpeed = 0;

		mSpeedDisplayValue = new SpeedDisplayValue();
		mRPMDisplayValue = new RPMDisplayValue();
		mBPMDisplayValue = new BPMDisplayValue();
		mPowerDisplayValue = new PowerDisplayValue();
		mMaxBpm = 0;
		mAvgBpm = 0;
		
		mDistance = 0;
		mAvgSpeed = 0;
		mMaxSpeed = 0;
		mAvgRPM = 0;
		mMaxRPM = 0;
		mPower = 0;
		mAvgPower = 0;
		mMaxPower = 0;
		mReseting = false;
		mAssistIndicatorValue = 0;	
		mAssistModeNumber = 0;
		mAvgAssistIndicatorValue = 0;
		batteryConsumed = 0;
		firstBatteryConsumed = 0;
		mErrorCode = "0";
		mMotorTemperature = 0;
		mBatteryTemperature = 0;
		mSensorBatteryData.setCyclecomputerBatteryValue(0);	
		mBatteryRemainingRange = 0.0;
		mTripDis = 0;
		mMeterAvgSpd = 0;
		mMeterMaxSpd = 0;
		mPitchAngle = 0;
		mMaximumGearRatio = 0.0;
		mMinimumGearRatio = 0.0;
	}
	
	/**
	 * Full reset, run on a disconnect when GO has not been clicked. Because the download counters
	 * are static, resetting any instance rewinds the counters for all instances.
	 */
	public void reset() {
		mReseting = true;
		mPhaseData = new PhaseData();
		mBPMCalculator = new BPMCalculator();
		mRPMCalculator = new RPMCalculator();
		mSpeedCalculator = new SpeedCalculator();
		mRidingTimeCalculator = new RidingTimeCalculator();
		mDistanceCalculator = new DistanceCalculator();
		mYEPCalorieCalculator = new YEPCalorieCalculator();
		mAvgSpeedCalculator = new AvgSpeedCalculator2();
		mMaxSpeedCalculator = new MaxSpeedCalculator();
		mMaxBPMCalculator = new MaxBPMCalculator();
		mAvgBPMCalculator = new AvgBPMCalculator();
 		mAvgPOWERCalculator = new AvgPOWERCalculator();
 		mAvgAssistCalculator = new AvgAssistCalculator();
		mMaxPOWERCalculator = new MaxPOWERCalculator();
		mSpeedPacer = new SpeedPacer();
		mRPMPacer = new RPMPacer();
		mBPMPacer = new BPMPacer();
		mBpm = 0;
		mRPM = 0;
		mPedalRevolution = 0;

		mCalorie = 0;
		mSpeed = 0;

		mSpeedDisplayValue = new SpeedDisplayValue();
		mRPMDisplayValue = new RPMDisplayValue();
		mBPMDisplayValue = new BPMDisplayValue();
		mPowerDisplayValue = new PowerDisplayValue();	
		mLapCommand = new LapCommand();
		mRidingTime = new RidingTime();
		mRidingTime.setTotalSeconds(0);
		mDistance = 0;
		mIsRidingMode = false;
		mUploadHeaderCount = 0;
		mUploadDataCount = 0;
		mUploadLapCount = 0;
		mUploadDataPacketCount = 0;
		mUploadLapPacketCount = 0;
		mUploadDataSize = 0;
		mUploadLapSize = 0;
		mMaxBpm = 0;
		mAvgBpm = 0;
		
		mAvgSpeed = 0;
		mMaxSpeed = 0;
		mAvgRPM = 0;
		mMaxRPM = 0;
		mPower = 0;
		mAvgPower = 0;
		mMaxPower = 0;
		mReseting = false;
		mAssistIndicatorValue = 0;	
		mAssistModeNumber = 0;
		mAvgAssistIndicatorValue = 0;
		batteryConsumed = 0;
		firstBatteryConsumed = 0;
		mErrorCode = "0";
		mMotorTemperature = 0;
		mBatteryTemperature = 0;
		mSensorBatteryData.setCyclecomputerBatteryValue(0);	
		mBatteryRemainingRange = 0.0;
		mTripDis = 0;
		mMeterAvgSpd = 0;
		mMeterMaxSpd = 0;
		mPitchAngle = 0;
		mMaximumGearRatio = 0.0;
		mMinimumGearRatio = 0.0;
		mAvgRPMCalculator = new AvgRPMCalculator();
		mMaxRPMCalculator = new MaxRPMCalculator();
	}
	
	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
	}

	@Override
	public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
		super.onReadRemoteRssi(gatt, rssi, status);
	}

	/**
	 * Two steps are needed: the local notification flag, and the descriptor write that tells the
	 * meter to send notifications. A missing descriptor would make descriptor.setValue throw.
	 */
	private void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			DebugUtil.e(TAG, "BluetoothAdapter is not initialized");
			return;
		}
		mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);

		// This is specific to Cycle Computer.
		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID
				.fromString(GattAttributes.CYCLE_COMPUTER_UNKNOWN_READ_NOTIFY_CHARA));
		descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		mBluetoothGatt.writeDescriptor(descriptor);
	}

	public void setDoLapControl(boolean doLapControl) {
		mRidingViewDoLapControl = doLapControl;	
	}

	public boolean getLapControlState() {
		return mRidingViewDoLapControl;	
	}

	public void setIsTryToReconnect(boolean isTryToReconnect) {
		this.isTryToReconnect = isTryToReconnect;
	}

	/**
	 * Passes the ID to the static history handler shared by all instances.
	 */
	public void setSubDataSuperID(long superID) {
		mHistoryDataHandler.setSubDataSuperID(superID);
	}

	public String getLapCheckState() {
		return lapCheckState;
	}

	/**
	 * sendAppData1 goes through the app-data queue, while sendAppData2 goes through the normal
	 * command queue.
	 */
	public boolean sendAppData1(byte[] bytes) {
		return  sendAppDataToCycle(bytes);
	}
	public boolean sendAppData2(byte[] bytes) {
		return  enqueue(bytes);
	}
	public boolean sendNavMsg1() {
		return enqueue(new byte[] { });
	}

	public boolean sendNavMsg2() {
		return enqueue(new byte[] { });
	}
	
	public boolean sendSyncData(Bike bikeSettings, Unit unit) {
		
		Calendar cal = Calendar.getInstance();
		// Counts seconds since midnight, minus one. For example, 01:02:03 gives 3600 + 120 + 3 - 1
		// = 3722, and exactly midnight gives -1.
		int intElapsedTime = cal.get(Calendar.HOUR_OF_DAY) * 60 * 60
				+ cal.get(Calendar.MINUTE) * 60 + cal.get(Calendar.SECOND) - 1;
		
		DebugUtil.d(TAG, "Sync Time = " + intElapsedTime);
		byte[] bytes = ByteUtil.getInitArray();
		bytes[0] = 0x50;
		bytes[1] = ByteUtil.toBytes(intElapsedTime)[0];
		bytes[2] = ByteUtil.toBytes(intElapsedTime)[1];
		bytes[3] = ByteUtil.toBytes(intElapsedTime)[2];
		// The calorie goal is scaled by 100 and takes three bytes. For example, 500 becomes 50000.
		bytes[4] = ByteUtil.toBytes(bikeSettings.getCalorieGoal() * 100)[0];
		bytes[5] = ByteUtil.toBytes(bikeSettings.getCalorieGoal() * 100)[1];
		bytes[6] = ByteUtil.toBytes(bikeSettings.getCalorieGoal() * 100)[2];
		bytes[7] = ByteUtil.toBytes(bikeSettings.getMaximumPower())[0];
		bytes[8] = ByteUtil.toBytes(bikeSettings.getMaximumPower())[1];
		// The HR zone max, HR zone min and RPM limit each take only the first byte that
		// ByteUtil.toBytes returns.
		bytes[9] = ByteUtil.toBytes(bikeSettings.getHrTargetZoneMax())[0];
		bytes[10] = ByteUtil.toBytes(bikeSettings.getHrTargetZoneMin())[0];
		bytes[11] = ByteUtil.toBytes(bikeSettings.getRpmLimit())[0];
		bytes[12] = ByteUtil.toBytes(bikeSettings.getTrainingDisKM() * 100)[0];
		bytes[13] = ByteUtil.toBytes(bikeSettings.getTrainingDisKM() * 100)[1];
		bytes[14] = ByteUtil.toBytes(bikeSettings.getTrainingDisKM() * 100)[2];
		DebugUtil.d(TAG, "Check Bike Training dis = " + bikeSettings.getTrainingDisKM());
		// The training time is converted from minutes to seconds. For example, 30 becomes 1800.
		int trainingTimeToSeconds = bikeSettings.getTrainingTime() * 60;
		bytes[15] = ByteUtil.toBytes(trainingTimeToSeconds)[0];
		bytes[16] = ByteUtil.toBytes(trainingTimeToSeconds)[1];
		bytes[17] = ByteUtil.toBytes(trainingTimeToSeconds)[2];
		// Byte 18 is 1 for imperial units and 0 for any other unit.
		if (unit == Unit.IMPERIAL) {
			bytes[18] = (byte) 0x01;
		} else {
			bytes[18] = (byte) 0x00;
		}
		DebugUtil.d(TAG,"Check 0x50 = " + ByteUtil.toString(bytes));
		return enqueue(bytes);
	}
	
	/**
	 * Same 0x50 layout as the overload above, but the caller supplies the elapsed time and no
	 * one-second adjustment is made.
	 */
	public boolean sendSyncData(Bike bikeSettings, Unit unit, int intElapsedTime) {
		DebugUtil.d(TAG, "Sync Time = " + intElapsedTime);
		byte[] bytes = ByteUtil.getInitArray();
		bytes[0] = 0x50;
		bytes[1] = ByteUtil.toBytes(intElapsedTime)[0];
		bytes[2] = ByteUtil.toBytes(intElapsedTime)[1];
		bytes[3] = ByteUtil.toBytes(intElapsedTime)[2];
		bytes[4] = ByteUtil.toBytes(bikeSettings.getCalorieGoal() * 100)[0];
		bytes[5] = ByteUtil.toBytes(bikeSettings.getCalorieGoal() * 100)[1];
		bytes[6] = ByteUtil.toBytes(bikeSettings.getCalorieGoal() * 100)[2];
		bytes[7] = ByteUtil.toBytes(bikeSettings.getMaximumPower())[0];
		bytes[8] = ByteUtil.toBytes(bikeSettings.getMaximumPower())[1];
		bytes[9] = ByteUtil.toBytes(bikeSettings.getHrTargetZoneMax())[0];
		bytes[10] = ByteUtil.toBytes(bikeSettings.getHrTargetZoneMin())[0];
		bytes[11] = ByteUtil.toBytes(bikeSettings.getRpmLimit())[0];
		bytes[12] = ByteUtil.toBytes(bikeSettings.getTrainingDisKM() * 100)[0];
		bytes[13] = ByteUtil.toBytes(bikeSettings.getTrainingDisKM() * 100)[1];
		bytes[14] = ByteUtil.toBytes(bikeSettings.getTrainingDisKM() * 100)[2];
		int trainingTimeToSeconds = bikeSettings.getTrainingTime() * 60;
		bytes[15] = ByteUtil.toBytes(trainingTimeToSeconds)[0];
		bytes[16] = ByteUtil.toBytes(trainingTimeToSeconds)[1];
		bytes[17] = ByteUtil.toBytes(trainingTimeToSeconds)[2];
		if (unit == Unit.IMPERIAL) {
			bytes[18] = (byte) 0x01;
		} else {
			bytes[18] = (byte) 0x00;
		}
		DebugUtil.d(TAG,""+ByteUtil.toString(bytes));
		return enqueue(bytes);
	}
	
	public boolean sendNotification(int type) {
		// fist byte = (byte) 0x60, the byte at the given index flags the notification
		byte[] bytes = ByteUtil.getInitArray();
		bytes[0] = (byte) 0x60;
		// type is used directly as an array index. A type of 0 would overwrite the 0x60 header,
		// and an index past the array from getInitArray throws ArrayIndexOutOfBoundsException.
		bytes[type]= 0x01;
		DebugUtil.d(TAG, "Send notify " + type);
		return enqueue(bytes);
	}

	public boolean sendSpecialCmd() {
		return enqueue(new byte[] { });
	}

	public boolean changeToRidingModeWithCompass(boolean doCompass) {
		// fist byte = (byte) 0xA0
		// second byte = (byte) 0x11 with compass, (byte) 0x10 without
		byte[] bytes = ByteUtil.getInitArray();
		bytes[0] = (byte) 0xA0;
		if (doCompass) {
			bytes[1] = (byte) 0x11;
		} else {
			bytes[1] = (byte) 0x10;
		}
		// In nav or TbT mode, riding mode is switched on without sending the command. Otherwise it
		// is true only if enqueue accepted the command.
		if (CycleComputerBleWritingThread.isNavMode || CycleComputerBleWritingThread.isTbTMode){
			mIsRidingMode = true;
		} else {
			mIsRidingMode = enqueue(bytes);
		}
		// The stored "boolShowDebugInfo" preference, false by default, is passed to ToastUtil
		// along with the hex bytes of the command.
		SharedPreferences sharedPreferences = GetInfoApplication.getCurrentActivity().getSharedPreferences("boolShowDebugInfo",
				Context.MODE_PRIVATE);
		ToastUtil.show(GetInfoApplication.getCurrentActivity(), ByteUtil.toString(bytes), sharedPreferences.getBoolean("boolShowDebugInfo", false), true);
		DebugUtil.d(TAG, "" + ByteUtil.toString(bytes) + ", Start riding.");
		return mIsRidingMode;
	}

	public boolean changeToPauseMode() {
		// fist byte = (byte) 0xA0
		// second byte = (byte) 0x20, pause
		mIsRidingMode = false;
		byte[] bytes = ByteUtil.getInitArray();
		bytes[0] = (byte) 0xA0;
		bytes[1] = (byte) 0x20;
		SharedPreferences sharedPreferences = GetInfoApplication.getCurrentActivity().getSharedPreferences("boolShowDebugInfo",
				Context.MODE_PRIVATE);
		ToastUtil.show(GetInfoApplication.getCurrentActivity(), ByteUtil.toString(bytes), sharedPreferences.getBoolean("boolShowDebugInfo", false), true);
		DebugUtil.d(TAG, "" + ByteUtil.toString(bytes) + ", Stop riding.");
		return enqueue(bytes);
	}

	public boolean requestSyncData() {
		// fist byte = (byte) 0xA0
		// second byte = (byte) 0x40, request sync data
		mIsRidingMode = false;
		byte[] bytes = ByteUtil.getInitArray();
		bytes[0] = (byte) 0xA0;
		bytes[1] = (byte) 0x40;
		DebugUtil.d(TAG, "" + ByteUtil.toString(bytes) + ", Request sync data.");
		return enqueue(bytes);
	}
	

	/**
	 * Sends nothing to the meter. It only re-broadcasts, so listeners re-read the battery value
	 * held in mSensorBatteryData.
	 */
	public void requestBatteryLevel() {
		broadcast("com.welberel.util.action.sensor.battery.data.display.update");	
	}

	/**
	 * Clears only the shared history buffer. The packet counters keep their values.
	 */
	public static void resetDownloadDataBuffer() {
		mHistoryDataHandler.reset();
	}
	
	/**
	 * Rewinds only the counter for the given type, then clears the shared buffer, so the requested
	 * part can be downloaded again.
	 */
	public static void resetDownloadDataAndCountBuffer(UploadDataType type) {
		if(type.equals(UploadDataType.HEADER)){
			mUploadHeaderCount = 0;
		} else if(type.equals(UploadDataType.DATA)){
			mUploadDataCount = 0;
		}else if(type.equals(UploadDataType.LAP)){
			mUploadLapCount = 0;
		}
		mHistoryDataHandler.reset();
	}
	
	public static void resetDownloadDataBlockBuffer(int block) {
		// Sets the data counter to block times 999 and clears that block in the handler. For
		// example, block 2 sets the counter to 1998.
		mUploadDataCount = block * 999;
		mHistoryDataHandler.resetSomeBlock(block);
	}
}
