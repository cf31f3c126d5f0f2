/*
 * Displays the connection state, device names and battery levels of cycling sensors, plus the
 * preferred bike's settings and totals, in a fragment with two switchable tabs. onCreateView takes
 * the service from the hosting HomeActivity, creates the data holders, schedules a delayed battery
 * request and binds the views. onResume then fills the bike fields and refreshes sensor and
 * battery status. Sensor state comes from two sources: the live WellfitService, for BLE links and
 * for ANT IDs reported while the cycle computer is connected, and AntSensorDataHolder, for stored
 * ANT values used otherwise. Nothing here subscribes to sensor changes, so the status shown is a
 * snapshot taken at each resume unless something calls the public updateSensorBatteryData again.
 */
package com.welberel.wellfit_ya.fragment;

import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welberel.wellfit_ya.HomeActivity;
import com.welberel.wellfit_ya.R;
import com.welberel.wellfit_ya.WellfitService;
import com.welberel.wellfit_ya.dataholder.AntSensorDataHolder;
import com.welberel.wellfit_ya.dataholder.CycleSettingDataHolder;
import com.welberel.wellfit_ya.dataholder.UserProfileSettingDataHolder;
import com.welberel.wellfit_ya.entity.Bike;
import com.welberel.wellfit_ya.entity.SensorBatteryData;
import com.welberel.wellfit_ya.entity.SensorData;
import com.welberel.wellfit_ya.entity.Unit;
import com.welberel.wellfit_ya.util.ByteUtil;
import com.welberel.wellfit_ya.util.TypeFaceUtil;
import com.welberel.wellfit_ya.util.UnitLimitConvertUtil;

public class InformationFragment extends Fragment implements View.OnClickListener
{
	final String TAG = "Welberel/InformationFragment";
	
	/**
	 * Set in onCreateView from getActivity(). The cast assumes the fragment is hosted by
	 * HomeActivity; any other host throws ClassCastException there.
	 */
	private HomeActivity mBaseActivity;
	/**
	 * Copy of the activity's service reference taken once in onCreateView and not re-read later.
	 * onResume instead passes the activity's current reference to updateSensorBatteryData.
	 */
	private WellfitService mWellfitService;
	private AntSensorDataHolder mAntSensorDataHolder;
	/**
	 * Preferred bike, reloaded from CycleSettingDataHolder on every onResume; it is null when none
	 * is set.
	 */
	public Bike mBike;
	
	// Tabs
	private LinearLayout mLinearLayoutBluetoothInfo, mLinearLayoutComputerInfo;
	/**
	 * Tab headers. Both are click targets handled in onClick, and each click swaps which of the
	 * two layouts above is visible.
	 */
	private TextView mTextViewBluetoothInfo, mTextViewComputerInfo;
	
	// Computer
	private ImageView mImageViewAntSpd, mImageViewSpdBattery, mImageViewAntRpm, mImageViewRpmBattery, mImageViewCycleComputerBattery;
	private TextView mTextViewAntSpd, mTextViewAntRpm, mTextViewBleCycleComputer;
	
	// Heart Rate
	private ImageView mImageViewBleHr, mImageViewAntHr, mImageViewHrBattery;
	private TextView mTextViewBleHr, mTextViewAntHr;
	
	// Cadence
	private ImageView mImageViewAntCsc, mImageViewBleCsc, mImageViewCscBattery;
	private TextView mTextViewAntCsc, mTextViewBleCsc;
	
	// Power
	private ImageView mImageViewAntPower, mImageViewBlePower, mImageViewPowerBattery;
	private TextView mTextViewAntPower, mTextViewBlePower;
	
	// Other
	private ImageView mImageViewBleCycleComputer;
	
	// Bike
	private TextView mTextViewBike, mTextViewHrTargetZone, mTextViewRpmLimit, mTextViewCalorieGoal, mTextViewTotalPedalRevolution, mTextViewOdometer, mTextViewTotalCalorie;

	private UserProfileSettingDataHolder mUserProfileSettingDataHolder;
	
	/**
	 * Order matters: the activity and service are assigned before requestBatteryLevel, because its
	 * delayed task reads mWellfitService, and before initViews, which needs mBaseActivity for
	 * typefaces. The holders are created here so onResume can use them.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mBaseActivity = (HomeActivity) getActivity();
		mWellfitService = mBaseActivity.mWellfitService;
		mUserProfileSettingDataHolder = new UserProfileSettingDataHolder(mBaseActivity);
		mAntSensorDataHolder = new AntSensorDataHolder(mBaseActivity);
		requestBatteryLevel();
		
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		return initViews(inflater.inflate(R.layout.fragment_information, container, false));
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Read fresh on each resume so that bike changes made on other screens appear when the
		// user returns.
		mBike = new CycleSettingDataHolder(mBaseActivity).getPreferredBike();
		
		// With no preferred bike, the bike fields keep their layout defaults or the text from the
		// last resume.
		if(mBike != null)
		{
			// Setting
			mTextViewBike.setText(mBike.getBikeName());
			// Shown as "min ~ max" with the raw numbers and no unit.
			mTextViewHrTargetZone.setText(mBike.getHrTargetZoneMin() + " ~ " + mBike.getHrTargetZoneMax());
			mTextViewRpmLimit.setText(String.valueOf(mBike.getRpmLimit()));
			mTextViewTotalPedalRevolution.setText(getUnitString(mBike.getTotalPedalRevolution(), getString(R.string.rpm)));
			mTextViewTotalCalorie.setText(getUnitString(mBike.getTotalCalorie(), getString(R.string.kcal)));
			mTextViewCalorieGoal.setText(String.valueOf(mBike.getCalorieGoal()));
			
			// The boolean selects the imperial conversion. The converted double is truncated
			// toward zero by intValue before the unit is appended, so 12.9 becomes 12.
			if (mUserProfileSettingDataHolder.getUnit() == Unit.IMPERIAL) {
				mTextViewOdometer.setText(getUnitString(Double.valueOf(UnitLimitConvertUtil.odoLimitConvert(true, mBike.getOdometer())).intValue(), getString(R.string.mile)));
			} else {
				mTextViewOdometer.setText(getUnitString(Double.valueOf(UnitLimitConvertUtil.odoLimitConvert(false, mBike.getOdometer())).intValue(), getString(R.string.km)));
			}
		}
		
		// The views already exist here, because onCreateView, which calls initViews, runs before
		// onResume.
		updateSensorData();
		updateSensorBatteryData(mBaseActivity.mWellfitService);
	}
	
	/**
	 * Binds every view field from the inflated layout and applies the shared typeface, in bold for
	 * the tab headers and sensor labels. Labels that are not needed later are styled in place and
	 * not kept as fields. It ends by selecting the Bluetooth tab so that exactly one tab layout is
	 * visible from the start, and it must finish before onResume touches the fields.
	 */
	private View initViews(View view)
	{
		// Tabs
		mLinearLayoutBluetoothInfo = (LinearLayout) view.findViewById(R.id.linearLayout_bluetooth_info);
		mLinearLayoutComputerInfo = (LinearLayout) view.findViewById(R.id.linearLayout_computer_info);
		mTextViewBluetoothInfo = (TextView) view.findViewById(R.id.textView_bluetooth_info);
		mTextViewBluetoothInfo.setTypeface(TypeFaceUtil.getTypeface3(mBaseActivity), Typeface.BOLD);
		mTextViewBluetoothInfo.setOnClickListener(this);
		mTextViewComputerInfo = (TextView) view.findViewById(R.id.textView_computer_info);
		mTextViewComputerInfo.setTypeface(TypeFaceUtil.getTypeface3(mBaseActivity), Typeface.BOLD);
		mTextViewComputerInfo.setOnClickListener(this);
		
		// Bike
		mTextViewBike = (TextView) view.findViewById(R.id.textView_bike);
		mTextViewBike.setTypeface(TypeFaceUtil.getTypeface3(mBaseActivity), Typeface.BOLD);

		// Computer
		((TextView)view.findViewById(R.id.textView_ble_cycle_computer_label)).setTypeface(TypeFaceUtil.getTypeface3(mBaseActivity), Typeface.BOLD);
		mImageViewBleCycleComputer = (ImageView) view.findViewById(R.id.imageView_ble_cycle_computer);
		mTextViewBleCycleComputer = (TextView) view.findViewById(R.id.textView_ble_cycle_computer);
		mTextViewBleCycleComputer.setTypeface(TypeFaceUtil.getTypeface3(mBaseActivity));
		mImageViewCycleComputerBattery = (ImageView) view.findViewById(R.id.imageView_cycle_computer_battery);
		((TextView)view.findViewById(R.id.textView_ant_spd_label)).setTypeface(TypeFaceUtil.getTypeface3(mBaseActivity), Typeface.BOLD);
		mTextViewAntSpd = (TextView) view.findViewById(R.id.textView_ant_spd);
		mTextViewAntSpd.setTypeface(TypeFaceUtil.getTypeface3(mBaseActivity));
		mImageViewAntSpd = (ImageView) view.findViewById(R.id.imageView_ant_spd);
		mImageViewSpdBattery = (ImageView) view.findViewById(R.id.imageView_spd_battery);

		// Heart Rate
		((TextView)view.findViewById(R.id.textView_ant_hr_label)).setTypeface(TypeFaceUtil.getTypeface3(mBaseActivity), Typeface.BOLD);
		((TextView)view.findViewById(R.id.textView_ble_hr_label)).setTypeface(TypeFaceUtil.getTypeface3(mBaseActivity), Typeface.BOLD);
		mImageViewAntHr = (ImageView) view.findViewById(R.id.imageView_ant_hr);
		mImageViewBleHr = (ImageView) view.findViewById(R.id.imageView_ble_hr);
		mImageViewHrBattery = (ImageView) view.findViewById(R.id.imageView_hr_battery);
		mTextViewAntHr = (TextView) view.findViewById(R.id.textView_ant_hr);
		mTextViewAntHr.setTypeface(TypeFaceUtil.getTypeface3(mBaseActivity));
		mTextViewBleHr = (TextView) view.findViewById(R.id.textView_ble_hr);
		mTextViewBleHr.setTypeface(TypeFaceUtil.getTypeface3(mBaseActivity));

		// Rpm
		((TextView)view.findViewById(R.id.textView_ant_rpm_label)).setTypeface(TypeFaceUtil.getTypeface3(mBaseActivity), Typeface.BOLD);
		mImageViewAntRpm = (ImageView) view.findViewById(R.id.imageView_ant_rpm);
		mImageViewRpmBattery = (ImageView) view.findViewById(R.id.imageView_rpm_battery);
		mTextViewAntRpm = (TextView) view.findViewById(R.id.textView_ant_rpm);
		mTextViewAntRpm.setTypeface(TypeFaceUtil.getTypeface3(mBaseActivity));

		// Cadence
		((TextView)view.findViewById(R.id.textView_ant_csc_label)).setTypeface(TypeFaceUtil.getTypeface3(mBaseActivity), Typeface.BOLD);
		((TextView)view.findViewById(R.id.textView_ble_csc_label)).setTypeface(TypeFaceUtil.getTypeface3(mBaseActivity), Typeface.BOLD);
		mImageViewAntCsc = (ImageView) view.findViewById(R.id.imageView_ant_csc);
		mImageViewBleCsc = (ImageView) view.findViewById(R.id.imageView_ble_csc);
		mImageViewCscBattery = (ImageView) view.findViewById(R.id.imageView_csc_battery);
		mTextViewAntCsc = (TextView) view.findViewById(R.id.textView_ant_csc);
		mTextViewAntCsc.setTypeface(TypeFaceUtil.getTypeface3(mBaseActivity));
		mTextViewBleCsc = (TextView) view.findViewById(R.id.textView_ble_csc);
		mTextViewBleCsc.setTypeface(TypeFaceUtil.getTypeface3(mBaseActivity));
		
		// Power
		((TextView)view.findViewById(R.id.textView_ant_power_label)).setTypeface(TypeFaceUtil.getTypeface3(mBaseActivity), Typeface.BOLD);
		((TextView)view.findViewById(R.id.textView_ble_power_label)).setTypeface(TypeFaceUtil.getTypeface3(mBaseActivity), Typeface.BOLD);
		mImageViewAntPower = (ImageView) view.findViewById(R.id.imageView_ant_power);
		mImageViewBlePower = (ImageView) view.findViewById(R.id.imageView_ble_power);
		mImageViewPowerBattery = (ImageView) view.findViewById(R.id.imageView_power_battery);
		mTextViewAntPower = (TextView) view.findViewById(R.id.textView_ant_power);
		mTextViewAntPower.setTypeface(TypeFaceUtil.getTypeface3(mBaseActivity));
		mTextViewBlePower = (TextView) view.findViewById(R.id.textView_ble_power);
		mTextViewBlePower.setTypeface(TypeFaceUtil.getTypeface3(mBaseActivity));

		// Setting
		((TextView)view.findViewById(R.id.textView_hr_target_zone_label)).setTypeface(TypeFaceUtil.getTypeface3(mBaseActivity));
		((TextView)view.findViewById(R.id.textView_calorie_goal_label)).setTypeface(TypeFaceUtil.getTypeface3(mBaseActivity));
		((TextView)view.findViewById(R.id.textView_rpm_limit_label)).setTypeface(TypeFaceUtil.getTypeface3(mBaseActivity));
		
		mTextViewHrTargetZone = (TextView) view.findViewById(R.id.textView_hr_target_zone);
		mTextViewHrTargetZone.setTypeface(TypeFaceUtil.getTypeface3(mBaseActivity));
		mTextViewCalorieGoal = (TextView) view.findViewById(R.id.textView_calorie_goal);
		mTextViewCalorieGoal.setTypeface(TypeFaceUtil.getTypeface3(mBaseActivity));
		mTextViewRpmLimit = (TextView) view.findViewById(R.id.textView_rpm_limit);
		mTextViewRpmLimit.setTypeface(TypeFaceUtil.getTypeface3(mBaseActivity));
		((TextView)view.findViewById(R.id.textView_total_pedal_revolution_label)).setTypeface(TypeFaceUtil.getTypeface3(mBaseActivity));
		mTextViewTotalPedalRevolution = (TextView) view.findViewById(R.id.textView_total_pedal_revolution);
		mTextViewTotalPedalRevolution.setTypeface(TypeFaceUtil.getTypeface3(mBaseActivity), Typeface.BOLD);
		((TextView)view.findViewById(R.id.textView_total_calorie_label)).setTypeface(TypeFaceUtil.getTypeface3(mBaseActivity));
		mTextViewTotalCalorie = (TextView) view.findViewById(R.id.textView_total_calorie);
		mTextViewTotalCalorie.setTypeface(TypeFaceUtil.getTypeface3(mBaseActivity), Typeface.BOLD);
		((TextView)view.findViewById(R.id.textView_odometer_label)).setTypeface(TypeFaceUtil.getTypeface3(mBaseActivity));
		mTextViewOdometer = (TextView) view.findViewById(R.id.textView_odometer);
		mTextViewOdometer.setTypeface(TypeFaceUtil.getTypeface3(mBaseActivity), Typeface.BOLD);

		// Show the Bluetooth tab by default
		showBluetoothInfo();
		
		return view;
	}
	
	/**
	 * Sets an on/off icon and a device name, or the unknown string, for each sensor slot, choosing
	 * between live service data and stored ANT data. mWellfitService is used without a null check,
	 * so the service must be set by the time onResume runs.
	 */
	private void updateSensorData()
	{
		SensorData sensorData = mWellfitService.getSensorData();
		SensorData antSensorData = mAntSensorDataHolder.getSensorData();
		
		// BLE cycle computer
		if(mWellfitService.isCycleComputerConnected())
		{
			mImageViewBleCycleComputer.setImageResource(R.drawable.img_button_ble_on);
			mTextViewBleCycleComputer.setText(mWellfitService.getCycleComputerName());
		}
		else
		{
			// With no BLE cycle computer, a name stored in the ANT holder still marks the slot as
			// on, using the BLE icon.
			if(antSensorData.getCycleComputerName() != null)
			{
				mImageViewBleCycleComputer.setImageResource(R.drawable.img_button_ble_on);
				mTextViewBleCycleComputer.setText(antSensorData.getCycleComputerName());
			}
			else
			{
				mImageViewBleCycleComputer.setImageResource(R.drawable.img_button_ble_off);
				mTextViewBleCycleComputer.setText(getString(R.string.unknown));
			}
		}
		
		// ANT speed
		if(sensorData.getAntSpeedSensorId() > 0 && mWellfitService.isCycleComputerConnected())	
		{
			// ANT speed and RPM IDs are only taken from the service while the cycle computer is
			// connected. An ID of 0 or below means no sensor, and the slot falls back to unknown.
			mImageViewAntSpd.setImageResource(R.drawable.img_button_ant_on);
			mTextViewAntSpd.setText(getAntName(sensorData.getAntSpeedSensorId()));
		}
		else
		{
			mImageViewAntSpd.setImageResource(R.drawable.img_button_ant_off);
			mTextViewAntSpd.setText(getString(R.string.unknown));
		}
		
		// BLE Heart Rate
		if(mWellfitService.isHrConnected())
		{
			// While BLE heart rate is connected, only the BLE views change; the ANT heart-rate
			// views keep whatever they showed before.
			mImageViewBleHr.setImageResource(R.drawable.img_button_ble_on);
			mTextViewBleHr.setText(mWellfitService.getHrName());
		}
		else
		{
			mImageViewBleHr.setImageResource(R.drawable.img_button_ble_off);
			mTextViewBleHr.setText(getString(R.string.unknown));
			
			// ANT Heart Rate
			if(sensorData.getAntHRSensorId() > 0 && mWellfitService.isCycleComputerConnected())
			{
				// The ANT ID comes from the service while the cycle computer is connected and from
				// the holder while it is not. For example, a disconnected computer with a stored
				// ID of 0 ends in the off branch.
				mImageViewAntHr.setImageResource(R.drawable.img_button_ant_on);
				mTextViewAntHr.setText(getAntName(sensorData.getAntHRSensorId()));
			}
			else if(antSensorData.getAntHRSensorId() > 0 && !mWellfitService.isCycleComputerConnected())
			{
				mImageViewAntHr.setImageResource(R.drawable.img_button_ant_on);
				mTextViewAntHr.setText(getAntName(antSensorData.getAntHRSensorId()));
			}
			else
			{
				mImageViewAntHr.setImageResource(R.drawable.img_button_ant_off);
				mTextViewAntHr.setText(getString(R.string.unknown));
			}
		}
		
		// ANT RPM
		if(sensorData.getAntRPMSensorId() > 0 && mWellfitService.isCycleComputerConnected())
		{
			mImageViewAntRpm.setImageResource(R.drawable.img_button_ant_on);
			mTextViewAntRpm.setText(getAntName(sensorData.getAntRPMSensorId()));
		}
		else
		{
			mImageViewAntRpm.setImageResource(R.drawable.img_button_ant_off);
			mTextViewAntRpm.setText(getString(R.string.unknown));
		}
		
		// BLE Cadence
		if(mWellfitService.isCscConnected())
		{
			// Cadence follows the same pattern as heart rate: BLE first, then ANT from the service
			// or the holder depending on the cycle computer link.
			mImageViewBleCsc.setImageResource(R.drawable.img_button_ble_on);
			mTextViewBleCsc.setText(mWellfitService.getCscName());
		}
		else
		{
			mImageViewBleCsc.setImageResource(R.drawable.img_button_ble_off);
			mTextViewBleCsc.setText(getString(R.string.unknown));
			
			// ANT Cadence
			if(sensorData.getAntCSCSensorId() > 0 && mWellfitService.isCycleComputerConnected())
			{
				mImageViewAntCsc.setImageResource(R.drawable.img_button_ant_on);
				mTextViewAntCsc.setText(getAntName(sensorData.getAntCSCSensorId()));
			}
			else if(antSensorData.getAntCSCSensorId() > 0 && !mWellfitService.isCycleComputerConnected())
			{
				mImageViewAntCsc.setImageResource(R.drawable.img_button_ant_on);
				mTextViewAntCsc.setText(getAntName(antSensorData.getAntCSCSensorId()));
			}
			else
			{
				mImageViewAntCsc.setImageResource(R.drawable.img_button_ant_off);
				mTextViewAntCsc.setText(getString(R.string.unknown));
			}
		}
		
		// BLE Power
		if(mWellfitService.isPowerConnected())
		{
			// Power has only a BLE check, so this method never updates the ANT power views.
			mImageViewBlePower.setImageResource(R.drawable.img_button_ble_on);
			mTextViewBlePower.setText(mWellfitService.getPowerName());
		}
		else
		{
			mImageViewBlePower.setImageResource(R.drawable.img_button_ble_off);
			mTextViewBlePower.setText(getString(R.string.unknown));
		}
	}
	
	/**
	 * Refreshes the battery icons. Heart rate uses the BLE level from the given service while that
	 * link is connected and the holder's stored value otherwise. Cadence and power icons are only
	 * set while their BLE link is connected, so after a disconnect they keep their previous image.
	 * Cycle computer, speed and RPM always use the holder's values.
	 */
	public void updateSensorBatteryData(WellfitService wellfitService)
	{
		SensorBatteryData sensorBatteryData = mAntSensorDataHolder.getSensorBatteryData();
		
		if (wellfitService.isHrConnected()) {
		    setBatteryImageView(mImageViewHrBattery, wellfitService.getBleHRBatteryLevel());
		} else {
		    setBatteryImageView(mImageViewHrBattery, sensorBatteryData.getHRBatteryValue());
		}
		
		if (wellfitService.isCscConnected()) {
            setBatteryImageView(mImageViewCscBattery, wellfitService.getBleCSCBatteryLevel());
        }
		
		if (wellfitService.isPowerConnected()) {
            setBatteryImageView(mImageViewPowerBattery, wellfitService.getBlePOWERBatteryLevel());
        }
		
		setBatteryImageView(mImageViewCycleComputerBattery, sensorBatteryData.getCyclecomputerBatteryValue());
		setBatteryImageView(mImageViewSpdBattery, sensorBatteryData.getSPDBatteryValue());
		setBatteryImageView(mImageViewRpmBattery, sensorBatteryData.getRPMBatteryValue());
	}
	
	/**
	 * Maps a level to one of four images: 0 gives img_battery0, 1 to 32 img_battery1, 33 to 65
	 * img_battery2, and 66 or more img_battery3; for example, 50 selects img_battery2. A negative
	 * level matches no branch and leaves the image unchanged. The null check lets callers pass a
	 * view that findViewById did not find.
	 */
	private void setBatteryImageView(ImageView imageView, int level)
	{
		if(imageView == null)
		{
			return;
		}
		
		if(level == 0)
		{
			imageView.setImageResource(R.drawable.img_battery0);
		}
		else if(level > 0 && level < 33)
		{
			imageView.setImageResource(R.drawable.img_battery1);
		}
		else if(level >= 33 && level < 66)
		{
			imageView.setImageResource(R.drawable.img_battery2);
		}
		else if(level >= 66)
		{
			imageView.setImageResource(R.drawable.img_battery3);
		}
	}
	
	/**
	 * After either tab method runs, exactly one of the two layouts is visible. The selected header
	 * gets the pressed background and the other header's background is cleared.
	 */
	private void showComputerInfo()
	{
		mLinearLayoutBluetoothInfo.setVisibility(View.GONE);
		mLinearLayoutComputerInfo.setVisibility(View.VISIBLE);
		
		mTextViewComputerInfo.setBackgroundResource(R.drawable.computer_background_pressed);
		mTextViewBluetoothInfo.setBackground(null);
	}
	
	private void showBluetoothInfo()
	{
		mLinearLayoutBluetoothInfo.setVisibility(View.VISIBLE);
		mLinearLayoutComputerInfo.setVisibility(View.GONE);
		
		mTextViewBluetoothInfo.setBackgroundResource(R.drawable.computer_background_pressed);
		mTextViewComputerInfo.setBackground(null);
	}
	
	/**
	 * Asks the service for its BLE battery levels 200 ms after creation. The Handler is bound to
	 * the Looper of the thread calling onCreateView, which is the main thread for fragment
	 * callbacks. The levels are not read here; updateSensorBatteryData reads them from the service
	 * later. The task is never removed, so it still runs if the fragment is destroyed within the
	 * delay, and it skips the requests when the captured service is null.
	 */
	private void requestBatteryLevel()
	{
	    Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
            	if(mWellfitService == null) {
            		return;
            	}
            	
                mWellfitService.requestBleCSCBatteryLevel();
                mWellfitService.requestBleHRBatteryLevel();
                mWellfitService.requestBlePOWERBatteryLevel();
            }
        }, 200);
	}
	
	/**
	 * Builds a four-character display ID. ByteUtil.toBytes and toString2 turn the ID into a
	 * string, and the characters at indices 4 to 7 are kept and uppercased. Any exception, such as
	 * substring throwing on a string shorter than eight characters, is printed and the default
	 * FFFF is returned.
	 */
	private String getAntName(int deviceID)
	{
		String name = "FFFF";

		try
		{
			byte[] bytes = ByteUtil.toBytes(deviceID);
			String hexNumber = ByteUtil.toString2(bytes);
			name = hexNumber.substring(4,8).toUpperCase();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		return name;
	}
	
	/**
	 * Appends the unit after a space and colours only the unit gray. The spans start at
	 * tmp.length() - unit.length(); for a value of 1200 and a four-character unit, tmp has length
	 * 9 and the spans cover indices 5 to 9. RelativeSizeSpan(1f) keeps the unit the same size as
	 * the number.
	 */
	private SpannableString getUnitString(int value, String unit) {
		
		// Value followed by the unit in gray
		String tmp = value + " " + unit;
		SpannableString spanUnit = new SpannableString(tmp);
		spanUnit.setSpan(new RelativeSizeSpan(1f), tmp.length() - unit.length(), tmp.length(), 0);
		spanUnit.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_gray)), tmp.length() - unit.length(), tmp.length(), 0);
		
		return spanUnit;
	}

	/**
	 * Compares the clicked view by identity with the two tab headers and ignores clicks on any
	 * other view.
	 */
	@Override
	public void onClick(View view)
	{
		if(view == mTextViewBluetoothInfo)
		{
			showBluetoothInfo();
		}
		else if(view == mTextViewComputerInfo)
		{
			showComputerInfo();
		}
	}
}
