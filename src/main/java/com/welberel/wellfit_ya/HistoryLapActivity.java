/*
 * Shows the stored laps of one ride as a list of rows, one row of figures per lap. onCreate reads
 * the ride key and a caller flag from the intent, then builds the toolbar and loads the laps
 * through HistoryLapDao into the inner adapter. The adapter turns each lap's stored numbers into
 * display text, scaling them and choosing metric or imperial units from the user's profile
 * setting. The caller flag decides how the screen closes: opened from the riding view, the toolbar
 * check and the back key also finish that riding view through exitToHomeActivity; otherwise this
 * screen simply finishes.
 */
package com.welberel.wellfit_ya;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.welberel.wellfit_ya.dao.HistoryLapDao;
import com.welberel.wellfit_ya.dataholder.ActivityInstanceDataHolder;
import com.welberel.wellfit_ya.dataholder.UserProfileSettingDataHolder;
import com.welberel.wellfit_ya.entity.HistoryLap;
import com.welberel.wellfit_ya.entity.Unit;
import com.welberel.wellfit_ya.util.DateUtil;
import com.welberel.wellfit_ya.util.TypeFaceUtil;
import com.welberel.wellfit_ya.util.UnitLimitConvertUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HistoryLapActivity extends BaseActivity implements View.OnClickListener {
	final String TAG = "Welberel/LapHistoryActivity";
	private ListView mListView;
	private TextView mTextViewBack;
	private TextView mTextViewDone;
	private ImageView mImageViewDone;
	private HistoryLapDao mHistoryLapDao;
	/**
	 * Key of the ride whose laps are listed; 0 when the intent carries no "HistoryLapSuperId"
	 * extra.
	 */
	private long superId;
	/**
	 * Replaced wholesale in initViews by the DAO result, and the adapter keeps a reference to that
	 * same list.
	 */
	private List<HistoryLap> mItems = new ArrayList<HistoryLap>();
	/**
	 * Set once in onCreate before initToolbar, which reads it to decide between the check icon and
	 * the up arrow; onBackPressed reads it again.
	 */
	private boolean mIsFromRidingViewActivity = false;
	private ItemAdapter mItemAdapter = null;
	/**
	 * Queried for the unit setting on every getView call, so a changed setting shows on rows bound
	 * after the change.
	 */
	private UserProfileSettingDataHolder mUserProfileSettingDataHolder;

	@Override
	protected void onWellfitServiceConnected() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_lap);
		mHistoryLapDao = new HistoryLapDao(HistoryLapActivity.this);
		// Both extras are read here, before initToolbar, because the toolbar layout depends on the
		// flag.
		superId = getIntent().getLongExtra("HistoryLapSuperId", 0);
		mIsFromRidingViewActivity = getIntent().getBooleanExtra("FromRidingViewActivity", false);
		mUserProfileSettingDataHolder = new UserProfileSettingDataHolder(HistoryLapActivity.this);
		initToolbar();
		initViews(superId);
		GetInfoApplication.setCurrentActivity(this);
	}

	private void initToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle("");
		toolbar.setContentInsetsAbsolute(0, 0);
		TextView tv = (TextView) toolbar.findViewById(R.id.toolbar_title);
		tv.setTypeface(TypeFaceUtil.getTypefaceForPageTitle(this));
		tv.setText(getString(R.string.menu_history));
		mImageViewDone = (ImageView) toolbar.findViewById(R.id.imageView_right);
		// From the riding view the up arrow is hidden and the right image becomes a check wired to
		// onClick, so leaving goes through exitToHomeActivity; from anywhere else the image is
		// removed from layout.
		if (mIsFromRidingViewActivity) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			mImageViewDone.setImageDrawable(this.getResources().getDrawable(R.drawable.img_icon_check));
			mImageViewDone.setOnClickListener(this);
		} else {
			mImageViewDone.setVisibility(View.GONE);
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			goBackHistoryDataDetail();
			break;
		default:
			break;
		}
		// The home case still falls through to the superclass result after finishing.
		return super.onOptionsItemSelected(item);
	}

	private void initViews(long superId) {
		// The DAO result replaces the list allocated at field initialisation before the adapter is
		// built around it.
		mItems = mHistoryLapDao.getBySuperId(superId);
		mListView = (ListView) findViewById(R.id.listView);
		mItemAdapter = new ItemAdapter(mItems);
		mListView.setAdapter(mItemAdapter);
		// Clearing the divider and setting its height to 0 together removes any gap between lap
		// rows.
		mListView.setDivider(null);
		mListView.setDividerHeight(0);
	}

	/**
	 * Binds each lap to one row of the list_item_history_lap layout, reusing recycled rows; row id
	 * is simply the list position.
	 */
	private class ItemAdapter extends BaseAdapter {
		/**
		 * Resolved when the adapter is constructed, which happens in onCreate after the activity
		 * has a context.
		 */
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		private List<HistoryLap> items;

		public ItemAdapter(List<HistoryLap> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			HistoryLap lap = items.get(position);
			View v = convertView;
			// Label fonts never change between laps, so they are styled only when a row is first
			// inflated; a recycled row keeps them.
			if (v == null) {
				v = inflater.inflate(R.layout.list_item_history_lap, null);
				TextView tv_lap_label = (TextView) v.findViewById(R.id.textView_lap_label);
				tv_lap_label.setTypeface(TypeFaceUtil.getTypeface1(HistoryLapActivity.this));
				TextView tv_riding_time_label = (TextView) v.findViewById(R.id.textView_riding_time_label);
				tv_riding_time_label.setTypeface(TypeFaceUtil.getTypeface3(HistoryLapActivity.this));
				TextView tv_avg_speed_label = (TextView) v.findViewById(R.id.textView_avg_speed_label);
				tv_avg_speed_label.setTypeface(TypeFaceUtil.getTypeface3(HistoryLapActivity.this));
				TextView tv_max_speed_label = (TextView) v.findViewById(R.id.textView_max_speed_label);
				tv_max_speed_label.setTypeface(TypeFaceUtil.getTypeface3(HistoryLapActivity.this));
				TextView tv_distance_label = (TextView) v.findViewById(R.id.textView_distance_label);
				tv_distance_label.setTypeface(TypeFaceUtil.getTypeface3(HistoryLapActivity.this));
				TextView tv_avg_hr_label = (TextView) v.findViewById(R.id.textView_avg_hr_label);
				tv_avg_hr_label.setTypeface(TypeFaceUtil.getTypeface3(HistoryLapActivity.this));
				TextView tv_max_hr_label = (TextView) v.findViewById(R.id.textView_max_hr_label);
				tv_max_hr_label.setTypeface(TypeFaceUtil.getTypeface3(HistoryLapActivity.this));
				TextView tv_avg_rpm_label = (TextView) v.findViewById(R.id.textView_avg_rpm_label);
				tv_avg_rpm_label.setTypeface(TypeFaceUtil.getTypeface3(HistoryLapActivity.this));
				TextView tv_max_rpm_label = (TextView) v.findViewById(R.id.textView_max_rpm_label);
				tv_max_rpm_label.setTypeface(TypeFaceUtil.getTypeface3(HistoryLapActivity.this));
				TextView tv_calorie_label = (TextView) v.findViewById(R.id.textView_calorie_label);
				tv_calorie_label.setTypeface(TypeFaceUtil.getTypeface3(HistoryLapActivity.this));
				TextView tv_pedal_label = (TextView) v.findViewById(R.id.textView_pedal_label);
				tv_pedal_label.setTypeface(TypeFaceUtil.getTypeface3(HistoryLapActivity.this));
				TextView tv_hr_time_in_target_zone_label = (TextView) v.findViewById(R.id.textView_hr_time_in_target_zone_label);
				tv_hr_time_in_target_zone_label.setTypeface(TypeFaceUtil.getTypeface3(HistoryLapActivity.this));
				TextView tv_hr_time_over_target_zone_label = (TextView) v.findViewById(R.id.textView_hr_time_over_target_zone_label);
				tv_hr_time_over_target_zone_label.setTypeface(TypeFaceUtil.getTypeface3(HistoryLapActivity.this));
				TextView tv_avg_power_label = (TextView) v.findViewById(R.id.textView_avg_power_label);
				tv_avg_power_label.setTypeface(TypeFaceUtil.getTypeface3(HistoryLapActivity.this));
				// The two power value fields get the plain font here, but every bind below sets
				// them again with the bold style.
				TextView tv_avg_power_value = (TextView) v.findViewById(R.id.textView_avg_power_value);
				tv_avg_power_value.setTypeface(TypeFaceUtil.getTypeface3(HistoryLapActivity.this));
				TextView tv_max_power_label = (TextView) v.findViewById(R.id.textView_max_power_label);
				tv_max_power_label.setTypeface(TypeFaceUtil.getTypeface3(HistoryLapActivity.this));
				TextView tv_max_power_value = (TextView) v.findViewById(R.id.textView_max_power_value);
				tv_max_power_value.setTypeface(TypeFaceUtil.getTypeface3(HistoryLapActivity.this));

				TextView tvAvgAssistValueLabel = (TextView) v.findViewById(R.id.textView_avg_assist_indicator_label);
				tvAvgAssistValueLabel.setTypeface(TypeFaceUtil.getTypeface3(HistoryLapActivity.this));
				TextView tvAvgAssistValue = (TextView) v.findViewById(R.id.textView_avg_assist_indicator_value);
				tvAvgAssistValue.setTypeface(TypeFaceUtil.getTypeface3(HistoryLapActivity.this));
				TextView tvBatteryConsumptionLabel = (TextView) v.findViewById(R.id.textView_battery_consumption_label);
				tvBatteryConsumptionLabel.setTypeface(TypeFaceUtil.getTypeface3(HistoryLapActivity.this));
				TextView tvBatteryConsumptionValue = (TextView) v.findViewById(R.id.textView_battery_consumption_value);
				tvBatteryConsumptionValue.setTypeface(TypeFaceUtil.getTypeface3(HistoryLapActivity.this));
			}
			// Everything from here runs on every bind, because a recycled row still shows the
			// previous lap's values.
			TextView tv_lap_no = (TextView) v.findViewById(R.id.textView_lap_no);
			tv_lap_no.setTypeface(TypeFaceUtil.getTypeface3(HistoryLapActivity.this));
			tv_lap_no.setText(String.valueOf(lap.getIndex()));
			TextView tv_header_riding_time1 = (TextView) v.findViewById(R.id.textView_header_riding_time1);

			tv_header_riding_time1.setTypeface(TypeFaceUtil.getTypeface3(HistoryLapActivity.this));
			tv_header_riding_time1.setText(toHour(lap.getRidingTime()));
			TextView tv_header_riding_time2 = (TextView) v.findViewById(R.id.textView_header_riding_time2);
			tv_header_riding_time2.setTypeface(TypeFaceUtil.getTypeface3(HistoryLapActivity.this));
			// Pause time selects the second header line: 0 gives a span from the lap time to lap
			// time plus riding time; -999 shows a fixed string instead of times; any other value
			// gives a span from the lap time to the pause time cast to int.
			if (lap.getPauseTime() == 0) {
				tv_header_riding_time2.setText(dateToString(DateUtil.toStartRidingDate(lap.getTime()), DateUtil.toStartRidingDate(lap.getTime() + lap.getRidingTime())));
			} else if (lap.getPauseTime() == -999) {
				tv_header_riding_time2.setText(getString(R.string.meter_download_data_lap_time));
			} else {
				tv_header_riding_time2.setText(dateToString(DateUtil.toStartRidingDate(lap.getTime()), DateUtil.toStartRidingDate((int) lap.getPauseTime())));
			}

			TextView tv_riding_time_value = (TextView) v.findViewById(R.id.textView_riding_time_value);
			tv_riding_time_value.setTypeface(TypeFaceUtil.getTypeface3(HistoryLapActivity.this), Typeface.BOLD);
			tv_riding_time_value.setText(toHMSString(lap.getRidingTime()));
			TextView tv_avg_speed_value = (TextView) v.findViewById(R.id.textView_avg_speed_value);
			tv_avg_speed_value.setTypeface(TypeFaceUtil.getTypeface3(HistoryLapActivity.this), Typeface.BOLD);
			TextView tv_max_speed_value = (TextView) v.findViewById(R.id.textView_max_speed_value);
			tv_max_speed_value.setTypeface(TypeFaceUtil.getTypeface3(HistoryLapActivity.this), Typeface.BOLD);
			TextView tv_distance_value = (TextView) v.findViewById(R.id.textView_distance_value);
			tv_distance_value.setTypeface(TypeFaceUtil.getTypeface3(HistoryLapActivity.this), Typeface.BOLD);
			TextView tv_avg_hr_value = (TextView) v.findViewById(R.id.textView_avg_hr_value);
			tv_avg_hr_value.setTypeface(TypeFaceUtil.getTypeface3(HistoryLapActivity.this), Typeface.BOLD);
			tv_avg_hr_value.setText(lap.getAvgHR() + " " + getString(R.string.bpm));
			TextView tv_max_hr_value = (TextView) v.findViewById(R.id.textView_max_hr_value);
			tv_max_hr_value.setTypeface(TypeFaceUtil.getTypeface3(HistoryLapActivity.this), Typeface.BOLD);
			tv_max_hr_value.setText(lap.getMaxHR() + " " + getString(R.string.bpm));
			TextView tv_avg_rpm_value = (TextView) v.findViewById(R.id.textView_avg_rpm_value);
			tv_avg_rpm_value.setTypeface(TypeFaceUtil.getTypeface3(HistoryLapActivity.this), Typeface.BOLD);
			tv_avg_rpm_value.setText(lap.getAvgRPM() + " " + getString(R.string.rpm));
			TextView tv_max_rpm_value = (TextView) v.findViewById(R.id.textView_max_rpm_value);
			tv_max_rpm_value.setTypeface(TypeFaceUtil.getTypeface3(HistoryLapActivity.this), Typeface.BOLD);
			tv_max_rpm_value.setText(lap.getMaxRPM() + " " + getString(R.string.rpm));
			TextView tv_calorie_value = (TextView) v.findViewById(R.id.textView_calorie_value);
			tv_calorie_value.setTypeface(TypeFaceUtil.getTypeface3(HistoryLapActivity.this), Typeface.BOLD);
			DecimalFormat decimalFormat = new DecimalFormat("#0.##");
			// Calories are stored in hundredths: 12345 shows as "123.45", and 12300 shows as "123"
			// because "#0.##" drops trailing zeros.
			tv_calorie_value.setText(decimalFormat.format(lap.getCalory() * 0.01) + " " + getString(R.string.kcal));
			TextView tv_pedal_value = (TextView) v.findViewById(R.id.textView_pedal_value);
			tv_pedal_value.setTypeface(TypeFaceUtil.getTypeface3(HistoryLapActivity.this), Typeface.BOLD);
			tv_pedal_value.setText(String.valueOf(lap.getPedalRevolution()));
			TextView tv_hr_time_in_target_zone_value = (TextView) v.findViewById(R.id.textView_hr_time_in_target_zone_value);
			tv_hr_time_in_target_zone_value.setTypeface(TypeFaceUtil.getTypeface3(HistoryLapActivity.this), Typeface.BOLD);
			tv_hr_time_in_target_zone_value.setText(toHMSString(lap.getTimeInTargetZone()));
			TextView tv_hr_time_over_target_zone_value = (TextView) v.findViewById(R.id.textView_hr_time_over_target_zone_value);
			tv_hr_time_over_target_zone_value.setTypeface(TypeFaceUtil.getTypeface3(HistoryLapActivity.this), Typeface.BOLD);
			tv_hr_time_over_target_zone_value.setText(toHMSString(lap.getTimeOutTargetZone()));
			
			// stored values are scaled: speed in 0.1 km/h, distance in 0.01 km
			double avgSpeedKmhr = lap.getAvgSpeed() * 0.1;
			double maxSpeedKmhr = lap.getMaxSpeed() * 0.1;
			double distanceKm = lap.getDistance() * 0.01;

			// Looked up again here because the variables declared inside the inflation block are
			// out of scope.
			TextView tv_avg_power_value = (TextView) v.findViewById(R.id.textView_avg_power_value);
			tv_avg_power_value.setTypeface(TypeFaceUtil.getTypeface3(HistoryLapActivity.this), Typeface.BOLD);
			tv_avg_power_value.setText(lap.getAvgPower() + " w");
			TextView tv_max_power_value = (TextView) v.findViewById(R.id.textView_max_power_value);
			tv_max_power_value.setTypeface(TypeFaceUtil.getTypeface3(HistoryLapActivity.this), Typeface.BOLD);
			tv_max_power_value.setText(lap.getMaxPower() + " w");

			TextView tvAvgAssistValue = (TextView) v.findViewById(R.id.textView_avg_assist_indicator_value);
			tvAvgAssistValue.setTypeface(TypeFaceUtil.getTypeface3(HistoryLapActivity.this), Typeface.BOLD);
			// The assist and battery values are shown as stored integers with " %" appended,
			// without any scaling.
			tvAvgAssistValue.setText(String.valueOf(lap.getAvgAssist()));
			tvAvgAssistValue.append(" %");
			TextView tvBatteryConsumptionValue = (TextView) v.findViewById(R.id.textView_battery_consumption_value);
			tvBatteryConsumptionValue.setTypeface(TypeFaceUtil.getTypeface3(HistoryLapActivity.this), Typeface.BOLD);
			tvBatteryConsumptionValue.setText(String.valueOf(lap.getBatteryConsum()));
			tvBatteryConsumptionValue.append(" %");

			// The scaled km/h and km values are always passed in, with true selecting imperial and
			// false metric. Example: a stored average speed of 253 becomes 25.3 and is printed
			// with one decimal, and a stored distance of 1234 becomes 12.34 and is printed with
			// two.
			if (mUserProfileSettingDataHolder.getUnit() == Unit.IMPERIAL) {
				
				tv_avg_speed_value.setText(new DecimalFormat("#0.#").format(UnitLimitConvertUtil.speedLimitConvert(true, avgSpeedKmhr)) + " " + getString(R.string.riding_view_speed_unit_mile));
				tv_max_speed_value.setText(new DecimalFormat("#0.#").format(UnitLimitConvertUtil.speedLimitConvert(true, maxSpeedKmhr)) + " " + getString(R.string.riding_view_speed_unit_mile));
				tv_distance_value.setText(new DecimalFormat("#0.##").format(UnitLimitConvertUtil.distanceLimitConvert(true, distanceKm)) + " " + getString(R.string.mile));
			} else {
				
				tv_avg_speed_value.setText(new DecimalFormat("#0.#").format(UnitLimitConvertUtil.speedLimitConvert(false, avgSpeedKmhr)) + " " + getString(R.string.riding_view_speed_unit_km));
				tv_max_speed_value.setText(new DecimalFormat("#0.#").format(UnitLimitConvertUtil.speedLimitConvert(false, maxSpeedKmhr)) + " " + getString(R.string.riding_view_speed_unit_km));
				tv_distance_value.setText(new DecimalFormat("#0.##").format(UnitLimitConvertUtil.distanceLimitConvert(false, distanceKm)) + " " + getString(R.string.km));
			}
			return v;
		}

		/**
		 * Rounds down to one decimal, never up: 5400 s gives "1.5", 5399 s gives "1.4" and 3599 s
		 * gives "0.9". The division is done in double, so an exact tenth such as 2520 s gives "0.7".
		 */
		private String toHour(int time) {
			double hr = time / 3600.0; // seconds to hours
			hr = Math.floor(hr * 10) / 10; // one decimal place, rounded downward
			DecimalFormat df_hr = new DecimalFormat("#0.#");
			return df_hr.format(hr) + " " + HistoryLapActivity.this.getString(R.string.time_hr);
		}

		private String dateToString(Date startRidingDate, Date stopRidingDate) {
			// Formats in 24-hour time using the device's default time zone and locale; a new
			// formatter is built per call.
			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
			return formatter.format(startRidingDate) + " ~ " + formatter.format(stopRidingDate);
		}

		/**
		 * Splits a count of seconds into hours, minutes and seconds with integer division, padding
		 * minutes and seconds to two digits: 3725 gives 1 h, 02 min, 05 s. Hours are not wrapped
		 * at 24.
		 */
		public String toHMSString(int time) {
			int hr = time / 3600;
			int min = (time / 60) % 60;
			int sec = time % 60;
			return hr + HistoryLapActivity.this.getString(R.string.riding_view_h) + ":" + String.format("%02d", min) + HistoryLapActivity.this.getString(R.string.riding_view_m) + ":" + String.format("%02d", sec)
					+ HistoryLapActivity.this.getString(R.string.riding_view_s);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the check image has this listener registered, and only when the screen was opened
		// from the riding view.
		if (v == mTextViewBack) {
			finish();
			goBackHistoryDataDetail();
		} else if (v == mTextViewDone) {
			exitToHomeActivity();
		} else if (v == mImageViewDone) {
			exitToHomeActivity();
		}

	}

	/**
	 * Finishes the riding view instance held in the static holder, if one is set, and then this
	 * screen, so both close together.
	 */
	private void exitToHomeActivity() {
		
		if (ActivityInstanceDataHolder.RidingViewActivity != null) {
			ActivityInstanceDataHolder.RidingViewActivity.finish();
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		// Does not call the superclass, so closing is decided entirely here by the caller flag.
		if (mIsFromRidingViewActivity) {
			exitToHomeActivity();
		} else {
			finish();
			goBackHistoryDataDetail();
		}
	}

	private void goBackHistoryDataDetail() {
	}
}
