/*
 * Shows and stores the rider's data settings: the unit choice, heart-rate target zone, calorie
 * goal and cadence limit, plus toggles that send commands to the cycle computer through the
 * inherited mWellfitService. onCreate loads the two setting holders and the preferred bike before
 * initViews, which fills the fields from that bike. Leaving by Back, Done or the system back runs
 * save(), which checks each number and, on the first rejected one, keeps the screen open with an
 * alert. Only a passing save writes the bike back and finishes. The cycle-mode and dormant toggles
 * act at once rather than on save.
 */
package com.welberel.wellfit_ya;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.welberel.wellfit_ya.dataholder.ActivityInstanceDataHolder;
import com.welberel.wellfit_ya.dataholder.CycleSettingDataHolder;
import com.welberel.wellfit_ya.dataholder.UserProfileSettingDataHolder;
import com.welberel.wellfit_ya.entity.Bike;
import com.welberel.wellfit_ya.entity.Unit;
import com.welberel.wellfit_ya.entity.UserProfile;
import com.welberel.wellfit_ya.util.DebugUtil;
import com.welberel.wellfit_ya.util.SharedPreferencesUtil;
import com.welberel.wellfit_ya.util.Tools;
import com.welberel.wellfit_ya.util.TypeFaceUtil;
import com.welberel.wellfit_ya.view.OptionButton;

public class DataSettingActivity extends BaseActivity implements View.OnClickListener, OptionButton.OnCheckedChangeListener {

	/**
	 * Log tag passed to DebugUtil.d in getInteger and in the close-app dialog.
	 */
	final String TAG = "Welberel/DataSettingActivity";

	private TextView mTextViewBack, mTextViewDone;

	private EditText mEditTextHrTargetZone1;
	private EditText mEditTextHrTargetZone2;
	private EditText mEditTextCalorieGoal;
	private EditText mEditTextRpmLimit;

	private Button mButtonUpdate, mButtonMemoryFull;

	private UserProfileSettingDataHolder mUserProfileSettingDataHolder;
	private CycleSettingDataHolder mCycleSettingDataHolder;
	/**
	 * The preferred bike as read in onCreate. When it is null, the number fields start empty and
	 * save() still runs its checks but stores no numbers.
	 */
	private Bike mBike;

	private OptionButton mOptionButtonGPS, mOptionButtonUnit, mOptionButtonComputerDormant,
			mOptionButtonCycleMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_data_setting);

		mUserProfileSettingDataHolder = new UserProfileSettingDataHolder(this);
		mCycleSettingDataHolder = new CycleSettingDataHolder(this);
		// Must run before initViews, which reads mBike to prefill the fields.
		mBike = mCycleSettingDataHolder.getPreferredBike();

		GetInfoApplication.setCurrentActivity(this);

		initActionBar();
		initViews();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onWellfitServiceConnected() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause, so mReceiver only gets broadcasts while the
		// screen is in the foreground. The two calls must stay paired, because unregistering a
		// receiver that is not registered throws IllegalArgumentException.
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction("com.welberel.util.action.cycle.computer.connected");
		filter.addAction("com.welberel.util.action.cycle.computer.gatt.disconnected");
		filter.addAction("com.welberel.util.action.sensor.data.is.ready");
		filter.addAction("com.welberel.util.action.user.profile.is.ready");
		registerReceiver(mReceiver, filter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mReceiver);
	}

	private void initActionBar() {
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_back_done);
		Toolbar parent = (Toolbar) getSupportActionBar().getCustomView().getParent();
		// Zeroes the Toolbar's content insets so the custom back/done bar spans the full width
		// instead of leaving the default start gap.
		parent.setContentInsetsAbsolute(0, 0);

		TextView textViewTitle =
				(TextView) actionBar.getCustomView().findViewById(R.id.textView_title);
		textViewTitle.setTypeface(TypeFaceUtil.getTypefaceForPageTitle(this));
		textViewTitle.setText(getString(R.string.menu_data_setting));

		mTextViewBack = (TextView) actionBar.getCustomView().findViewById(R.id.textView_back);
		mTextViewBack.setTypeface(TypeFaceUtil.getTypeface3(this));
		mTextViewBack.setOnClickListener(this);

		mTextViewDone = (TextView) actionBar.getCustomView().findViewById(R.id.textView_done);
		mTextViewDone.setTypeface(TypeFaceUtil.getTypeface3(this));
		mTextViewDone.setOnClickListener(this);
		// Done is hidden, and both Back and Done save the fields and finish.
		mTextViewDone.setVisibility(View.GONE);
	}

	private void initViews() {
		((TextView) findViewById(R.id.textView_set_units_label)).setTypeface(TypeFaceUtil
				.getTypeface3(this));
		mOptionButtonUnit = (OptionButton) findViewById(R.id.optionButton_unit);
		mOptionButtonUnit.setValues(getString(R.string.unit_metric), getString(R.string.unit_imperial));
		// toValue() gives the checked state for the stored unit, and save() turns it back with
		// Unit.get(isChecked()), so the two mappings must stay inverse.
		mOptionButtonUnit.setChecked(mUserProfileSettingDataHolder.getUnit().toValue());

		((TextView) findViewById(R.id.textView_set_gps_label)).setTypeface(TypeFaceUtil
				.getTypeface3(this));
		mOptionButtonGPS = (OptionButton) findViewById(R.id.optionButton_gps);
		mOptionButtonGPS.setValues(getString(R.string.off), getString(R.string.on));
		// The checked state is the inverse of the stored GPS flag. The button is hidden right
		// after, and save() never reads it, so this screen does not change the GPS setting.
		mOptionButtonGPS.setChecked(!mUserProfileSettingDataHolder.getGPSSpeedEnable());
		mOptionButtonGPS.setVisibility(View.GONE);

		((TextView) findViewById(R.id.textView_HR_target_zone1)).setTypeface(TypeFaceUtil
				.getTypeface3(this));
		((TextView) findViewById(R.id.textView_HR_target_zone2)).setTypeface(TypeFaceUtil
				.getTypeface3(this));
		((TextView) findViewById(R.id.textView_HR_target_zone3)).setTypeface(TypeFaceUtil
				.getTypeface3(this));
		mEditTextHrTargetZone1 = ((EditText) findViewById(R.id.editText_HR_target_zone1));
		mEditTextHrTargetZone1.setTypeface(TypeFaceUtil.getTypeface3(this));
		mEditTextHrTargetZone2 = ((EditText) findViewById(R.id.editText_HR_target_zone2));
		mEditTextHrTargetZone2.setTypeface(TypeFaceUtil.getTypeface3(this));

		((TextView) findViewById(R.id.textView_calorie_goal1)).setTypeface(TypeFaceUtil
				.getTypeface3(this));
		((TextView) findViewById(R.id.textView_calorie_goal2)).setTypeface(TypeFaceUtil
				.getTypeface3(this));
		mEditTextCalorieGoal = ((EditText) findViewById(R.id.editText_calorie_goal));
		mEditTextCalorieGoal.setTypeface(TypeFaceUtil.getTypeface3(this));

		((TextView) findViewById(R.id.textView_rpm_limit1)).setTypeface(TypeFaceUtil
				.getTypeface3(this));
		((TextView) findViewById(R.id.textView_rpm_limit2)).setTypeface(TypeFaceUtil
				.getTypeface3(this));
		mEditTextRpmLimit = ((EditText) findViewById(R.id.editText_rpm_limit));
		mEditTextRpmLimit.setTypeface(TypeFaceUtil.getTypeface3(this));

		((TextView) findViewById(R.id.textView_update_label)).setTypeface(TypeFaceUtil
				.getTypeface3(this));
		mButtonUpdate = (Button) findViewById(R.id.button_update);
		mButtonUpdate.setOnClickListener(this);
		mButtonUpdate.setTypeface(TypeFaceUtil.getTypeface3(this));

		((TextView) findViewById(R.id.textView_computer_dormant_label)).setTypeface(TypeFaceUtil
				.getTypeface3(this));
		mOptionButtonComputerDormant =
				(OptionButton) findViewById(R.id.optionButton_computer_dormant);
		mOptionButtonComputerDormant.setValues(getString(R.string.off), getString(R.string.on));
		// Starts checked on every open rather than from a stored value. It is set before the
		// listener is attached, so this initial state does not fire onCheckedChanged.
		mOptionButtonComputerDormant.setChecked(true);
		mOptionButtonComputerDormant.setOnCheckedChangeListener(this);

		((TextView) findViewById(R.id.textView_cycle_mode_label)).setTypeface(TypeFaceUtil
				.getTypeface3(this));
		mOptionButtonCycleMode = (OptionButton) findViewById(R.id.optionButton_cycle_mode);
		mOptionButtonCycleMode.setValues(getString(R.string.off), getString(R.string.on));
		// Also set before its listener is attached, so opening the screen never triggers the
		// close-app dialog.
		mOptionButtonCycleMode.setChecked(false);
		mOptionButtonCycleMode.setOnCheckedChangeListener(this);

		((TextView) findViewById(R.id.textView_memory_full_label)).setTypeface(TypeFaceUtil
				.getTypeface3(this));
		mButtonMemoryFull = (Button) findViewById(R.id.button_memory_full);
		mButtonMemoryFull.setOnClickListener(this);
		mButtonMemoryFull.setTypeface(TypeFaceUtil.getTypeface3(this));

		// With no preferred bike the four number fields stay empty, so save() falls back to the
		// defaults 90, 120, 500 and 100.
		if (mBike != null) {
			mEditTextHrTargetZone1.setText(String.valueOf(mBike.getHrTargetZoneMin()));
			mEditTextHrTargetZone2.setText(String.valueOf(mBike.getHrTargetZoneMax()));
			mEditTextCalorieGoal.setText(String.valueOf(mBike.getCalorieGoal()));
			mEditTextRpmLimit.setText(String.valueOf(mBike.getRpmLimit()));
		}
	}

	/**
	 * Returns true only when every number is in range. On the first failure it shows the matching
	 * alert, clears the offending field (both zone fields for a reversed zone), focuses it and
	 * returns false so callers stay on the screen. The unit is stored first, so it is kept even
	 * when a later check fails.
	 */
	private boolean save() {
		mUserProfileSettingDataHolder.setUnit(Unit.get(mOptionButtonUnit.isChecked()));
		// Blank or unparsable fields fall back to these defaults, so an empty zone-low field
		// counts as 90 and passes the 30–235 check.
		int targetZoneMin = getInteger(mEditTextHrTargetZone1, 90);
		int targetZoneMax = getInteger(mEditTextHrTargetZone2, 120);
		int calorieGoal = getInteger(mEditTextCalorieGoal, 500);
		int rpmLimit = getInteger(mEditTextRpmLimit, 100);

		if (targetZoneMin < 30 || targetZoneMin > 235) {
			showAlertDialog(getString(R.string.target_low_limit_value_tip));
			mEditTextHrTargetZone1.setText("");
			mEditTextHrTargetZone1.requestFocus();
			return false;
		}
		if (targetZoneMax < 35 || targetZoneMax > 240) {
			showAlertDialog(getString(R.string.target_up_limit_value_tip));
			mEditTextHrTargetZone2.setText("");
			mEditTextHrTargetZone2.requestFocus();
			return false;
		}
		// Equal bounds pass. For example, 150 and 140 each pass their own range check but fail
		// here, which clears both fields.
		if (targetZoneMin > targetZoneMax) {
			showAlertDialog(getString(R.string.target_zone_low_need_small_than_up_tip));
			mEditTextHrTargetZone1.setText("");
			mEditTextHrTargetZone2.setText("");
			mEditTextHrTargetZone1.requestFocus();
			return false;
		}
		// Zero is an accepted calorie goal, and the upper bound allows up to six digits.
		if (calorieGoal < 0 || calorieGoal > 999999) {
			showAlertDialog(getString(R.string.calorie_value_tip));
			mEditTextCalorieGoal.setText("");
			mEditTextCalorieGoal.requestFocus();
			return false;
		}
		if (rpmLimit < 10 || rpmLimit > 199) {
			showAlertDialog(getString(R.string.rpm_limit_value_tip));
			mEditTextRpmLimit.setText("");
			mEditTextRpmLimit.requestFocus();
			return false;
		}

		if (mBike != null) {
			// Each field is parsed again here, with the same defaults as the checks above.
			mBike.setHrTargetZoneMin(getInteger(mEditTextHrTargetZone1, 90));
			mBike.setHrTargetZoneMax(getInteger(mEditTextHrTargetZone2, 120));
			mBike.setCalorieGoal(getInteger(mEditTextCalorieGoal, 500));
			mBike.setRpmLimit(getInteger(mEditTextRpmLimit, 100));
			// Stores the updated bike as the preferred one, the same value onCreate reads on the
			// next open.
			mCycleSettingDataHolder.setPreferredBike(mBike);
		}

		return true;
	}

	/**
	 * A one-button notice. The OK handler is empty because dismissing is all it needs, and a touch
	 * outside also dismisses it.
	 */
	private void showAlertDialog(final String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message)
				.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		AlertDialog alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();
	}

	/**
	 * Back and Done share the same save-then-finish path. Memory-full asks the service to erase
	 * history data unless SharedPreferencesUtil reports that clearing is stopped.
	 */
	@Override
	public void onClick(View v) {
		if (v == mTextViewBack) {
			if (save()) {
				finish();
			}
		} else if (v == mTextViewDone) {
			if (save()) {
				finish();
			}
		} else if (v == mButtonUpdate) {
			// The update button has no action.
		} else if (v == mButtonMemoryFull) {
			if (!SharedPreferencesUtil.getStopClearMeterMemory(this)) {
				mWellfitService.requestEraseHistoryData();
			}
		}
	}

	/**
	 * The system back saves like the Back text, and stays on a field the checks reject.
	 */
	@Override
	public void onBackPressed() {
		if (save()) {
			finish();
		}
	}

	/**
	 * Sends the user profile for the preferred bike as the D0 then D1 messages, with
	 * Tools.d0AndD1Delay between them. Nothing is sent when the computer is not connected or there
	 * is no profile. The bike is read again from the holder, not taken from mBike.
	 */
	private void syncUserAndBikeData() {
		if (mWellfitService.isCycleComputerConnected()) {
			UserProfile userProfile =
					mUserProfileSettingDataHolder.getUserProfile(mCycleSettingDataHolder
							.getPreferredBike());
			if (userProfile != null) {
				mWellfitService.send(userProfile.toD0());
				Tools.d0AndD1Delay();
				mWellfitService.send(userProfile.toD1());
			}
		}
	}

	/**
	 * Only two transitions act: cycle mode turning on opens the confirm dialog, and dormant
	 * turning off switches the computer to sleeping mode. The reverse changes do nothing.
	 */
	@Override
	public void onCheckedChanged(OptionButton optionButton, boolean isChecked) {
		if (optionButton == mOptionButtonCycleMode && isChecked) {
			showAlertDialogForCloseApp();
		} else if (optionButton == mOptionButtonComputerDormant && !isChecked) {
			mWellfitService.changeToSleepingMode();
		}
	}


	/**
	 * The dialog cannot be dismissed by touching outside, so the user must pick OK or No, and the
	 * cycle-mode button ends in the matching state.
	 */
	private void showAlertDialogForCloseApp() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.leave_cycle_meter_tip))
				.setPositiveButton(getString(android.R.string.ok), (dialog, which) -> {
					// Finishes the home screen held in ActivityInstanceDataHolder when one is set.
					if (ActivityInstanceDataHolder.HomeActivity != null) {
						ActivityInstanceDataHolder.HomeActivity.finish();
					}
					DebugUtil.d(TAG, "Send d4 OK");
					// Sends D4 built from the current sensor data, then waits 500 ms before the
					// mode changes. The wait runs on the thread that delivers the dialog click,
					// which for Android dialogs is the main thread.
					mWellfitService.send(mWellfitService.getSensorData().toD4(true));
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					mWellfitService.changeToRidingMode(false);
					mWellfitService.send(mWellfitService.sendPureCycleMode());
					mWellfitService.changeToDisconnectionMode();
					mWellfitService.changeToDisconnectionMode();
					mOptionButtonCycleMode.setChecked(true);
				}).setNegativeButton(getString(android.R.string.no),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								// Declining puts the toggle back to off, undoing the change that
								// opened the dialog.
								mOptionButtonCycleMode.setChecked(false);
							}
						});
		AlertDialog alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}

	/**
	 * Returns the field's text as an int, or defaultValue when the text is empty or
	 * Integer.parseInt throws, as for "12a", "3.5" or a value beyond int range. A sign is
	 * accepted, so "-5" parses and is then rejected by save()'s range checks.
	 */
	private int getInteger(EditText editText, int defaultValue) {
		String string = editText.getText().toString();
		if (string != null && !string.isEmpty()) {
			try {
				return Integer.parseInt(string);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		DebugUtil.d(TAG, "defaultValue -- -- ");
		return defaultValue;
	}

	final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.welberel.util.action.cycle.computer.connected".equals(action)) {

			} else if ("com.welberel.util.action.sensor.data.is.ready".equals(action)) {

			}
		}
	};
}
