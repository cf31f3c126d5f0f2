/*
 * Home screen that shows the preferred bike's last ride (start time, distance, duration), its name
 * and picture, the weather for the device location, and a background that changes with the hour.
 * onCreateView builds the data holders and gets a first location from the hosting HomeActivity,
 * then initViews wires the views, shows cached weather and starts a weather fetch. onResume
 * reloads the bike, refreshes every panel and restarts location updates, and onPause removes them.
 * Each location fix starts a WeatherAsyncTask, whose onSucess saves the result and redraws the
 * weather panel. The Go button prepares WellfitService before opening the riding screen, and the
 * map button opens the map screen only when GPS is on.
 */
package com.welberel.wellfit_ya.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welberel.wellfit_ya.CycleSettingActivity;
import com.welberel.wellfit_ya.HomeActivity;
import com.welberel.wellfit_ya.R;
import com.welberel.wellfit_ya.RidingViewActivity;
import com.welberel.wellfit_ya.WellfitService;
import com.welberel.wellfit_ya.YMCPowerCircleActivity;
import com.welberel.wellfit_ya.asynctask.WeatherAsyncTask;
import com.welberel.wellfit_ya.dataholder.CycleSettingDataHolder;
import com.welberel.wellfit_ya.dataholder.UserProfileSettingDataHolder;
import com.welberel.wellfit_ya.dataholder.WeatherDataHolder;
import com.welberel.wellfit_ya.entity.Bike;
import com.welberel.wellfit_ya.entity.Unit;
import com.welberel.wellfit_ya.entity.UserProfile;
import com.welberel.wellfit_ya.entity.Weather;
import com.welberel.wellfit_ya.handler.CycleBitmapHandler;
import com.welberel.wellfit_ya.util.DateUtil;
import com.welberel.wellfit_ya.util.MusicControl;
import com.welberel.wellfit_ya.util.SharedPreferencesUtil;
import com.welberel.wellfit_ya.util.ToastUtil;
import com.welberel.wellfit_ya.util.TypeFaceUtil;
import com.welberel.wellfit_ya.util.UnitLimitConvertUtil;
import com.welberel.wellfit_ya.view.ShapeImageView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Serves as the weather task's result listener, the click listener for both buttons, and the
 * location listener that HomeActivity's location manager reports to.
 */
public class HomeFragment extends Fragment implements WeatherAsyncTask.AsyncTaskResultListener, View.OnClickListener, LocationListener {
    final String TAG = "Welberel/HomeFragment";
    private CycleSettingDataHolder mCycleSettingDataHolder;
    private WeatherDataHolder mWeatherDataHolder;
    private UserProfileSettingDataHolder mUserProfileSettingDataHolder;
    /**
     * Host activity cast to HomeActivity, which supplies the location manager and the
     * WellfitService used by the buttons.
     */
    private HomeActivity mBaseActivity;
    /**
     * Latest known location; while null, no weather fetch starts and the weather panel shows the
     * no-location state.
     */
    private Location mLocation;
    private ShapeImageView mImageViewMyBike;
    private ImageView mImageViewWeather;
    private LinearLayout pageBg;
    private TextView mTextViewCity;
    private TextView mTextViewTempature;
    private TextView mTextViewTemperatureUnit;
    private Button mButtonGo;
    private ImageButton mButtonGoMap;
    /**
     * Preferred bike, reloaded on every onResume; while null, both buttons send the user to bike
     * setup instead.
     */
    private Bike mBike;
    private ImageView imgLocation;
    private TextView mTextViewBikeName;
    private TextView mTextViewRidingTime;
    private TextView mTextViewDistance;
    private TextView mTextViewRecord;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mWeatherDataHolder = new WeatherDataHolder(getActivity());
        mCycleSettingDataHolder = new CycleSettingDataHolder(getActivity());
        // A host that is not a HomeActivity makes this cast throw ClassCastException.
        mBaseActivity = (HomeActivity) getActivity();
        // The returned location may be null; startWeatherAsyncTask and updateWeather both check
        // for that.
        mLocation = mBaseActivity.initLocationManager(this);
        mUserProfileSettingDataHolder = new UserProfileSettingDataHolder(getActivity());

        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Must run after the holders above are created, because initViews reads the unit setting
        // and the cached weather.
        view = initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        changeBgColor();
        // Restarts location updates so they match the removeUpdates call in onPause.
        if (mBaseActivity != null && mBaseActivity.mLocationManager != null) {
            mBaseActivity.locationServiceInitial();
        }
        // The bike is read before the four update methods below, since each of them branches on
        // mBike.
        mBike = mCycleSettingDataHolder.getPreferredBike();
        updateStartRidingTime();
        updateDistance();
        updateRidingTime();
        updateBikeInfo();
        updateWeather();
    }

    public void onPause() {
        super.onPause();
        if (mBaseActivity != null && mBaseActivity.mLocationManager != null) {
            mBaseActivity.mLocationManager.removeUpdates(this);
        }
    }

    private View initViews(View view){
        pageBg = (LinearLayout)view.findViewById(R.id.home_bg);
        // pageBg has to be assigned first, because changeBgColor sets its background directly.
        changeBgColor();
        mImageViewMyBike = (ShapeImageView) view.findViewById(R.id.imageView_my_bike);
        mImageViewWeather = (ImageView) view.findViewById(R.id.imageView_waether);
        mTextViewTemperatureUnit = (TextView) view.findViewById(R.id.textView_temperature_unit);
        // Sets the first unit sign; updateWeather sets it again on each redraw, so a unit change
        // appears after the next refresh.
        if (mUserProfileSettingDataHolder.getUnit() == Unit.IMPERIAL) {
            mTextViewTemperatureUnit.setText("\u2109");
        } else {
            mTextViewTemperatureUnit.setText("\u2103");
        }
        mTextViewTemperatureUnit.setTypeface(TypeFaceUtil.getTypeface2(getActivity()));
        imgLocation = (ImageView)view.findViewById(R.id.img_location);
        mTextViewCity = (TextView) view.findViewById(R.id.textView_city);
        mTextViewCity.setTypeface(TypeFaceUtil.getTypeface1(getActivity()));
        mTextViewTempature = (TextView) view.findViewById(R.id.textView_temperature);
        mTextViewTempature.setTypeface(TypeFaceUtil.getTypeface4(getActivity()));
        ((TextView) view.findViewById(R.id.textView_riding_time_label)).setTypeface(TypeFaceUtil.getTypeface1(getActivity()));
        ((TextView) view.findViewById(R.id.textView_distance_label)).setTypeface(TypeFaceUtil.getTypeface1(getActivity()));
        ((TextView) view.findViewById(R.id.textView_record_label)).setTypeface(TypeFaceUtil.getTypeface1(getActivity()));
        mTextViewBikeName = (TextView) view.findViewById(R.id.textView_bike_name);
        mTextViewBikeName.setTypeface(TypeFaceUtil.getTypeface3(getActivity()));
        mTextViewRidingTime = (TextView) view.findViewById(R.id.textView_riding_time);
        mTextViewRidingTime.setTypeface(TypeFaceUtil.getTypeface3(getActivity()));
        mTextViewDistance = (TextView) view.findViewById(R.id.textView_distance);
        mTextViewDistance.setTypeface(TypeFaceUtil.getTypeface3(getActivity()));
        mTextViewRecord = (TextView) view.findViewById(R.id.textView_record);
        mTextViewRecord.setTypeface(TypeFaceUtil.getTypeface3(getActivity()));
        mButtonGo = (Button) view.findViewById(R.id.button_go);
        mButtonGo.setTypeface(TypeFaceUtil.getTypeface3(getActivity()));
        mButtonGo.setOnClickListener(this);
        mButtonGoMap = (ImageButton) view.findViewById(R.id.button_map_go);
        mButtonGoMap.setOnClickListener(this);
        // Shows the cached weather right away, before the asynchronous fetch below returns.
        updateWeather();
        startWeatherAsyncTask();
        return  view;
    }

    //根據不同時間更換背景顏色
    public void changeBgColor() {
        //背景色
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        // The hour ranges include their start and exclude their end, so hour 15 gives bg_noon and
        // hour 16 gives bg_afternoon. HOUR_OF_DAY runs from 0 to 23, so exactly one branch
        // matches.
        if (hour >= 0 && hour < 3) {//0~3點 深夜
            pageBg.setBackgroundResource(R.drawable.bg_midnight);
        } else if (hour >= 3 && hour < 6) {//3~6點 清晨
            pageBg.setBackgroundResource(R.drawable.bg_early_morning);
        } else if (hour >= 6 && hour < 12) {//6~12點 上午
            pageBg.setBackgroundResource(R.drawable.bg_morning);
        } else if (hour >= 12 && hour < 16) {//12~16點 下午
            pageBg.setBackgroundResource(R.drawable.bg_noon);
        } else if (hour >= 16 && hour < 18) {//16:00 pm
            pageBg.setBackgroundResource(R.drawable.bg_afternoon);
        } else if (hour >= 18 && hour < 21) {//18:00 pm
            pageBg.setBackgroundResource(R.drawable.bg_evening);
        } else if (hour >= 21 && hour < 24) {//21:00 pm
            pageBg.setBackgroundResource(R.drawable.bg_night);
        }
    }

    @Override
    public void onClick(View view) {
        // Matches the clicked view by identity against the two buttons wired in initViews.
        if (view == mButtonGo) {
            // go
            if (mBike == null) {
                // With no bike, shows a tip, pauses 200 ms on the calling thread, then opens
                // CycleSettingActivity and skips the ride setup.
                ToastUtil.show(mBaseActivity, getString(R.string.enter_bike_tip), true, false);
                try {
                    Thread.sleep(200L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                mBaseActivity.startActivity(new Intent(mBaseActivity, CycleSettingActivity.class));
                return;
            }

            // When the static BLE handler reports a connection, sends the sensor data's
            // toD4(false) packet and waits 200 ms before the riding data reset requests.
            if (WellfitService.mBleCycleComputerHandler.isConnected()) {
                mBaseActivity.getWellfitService().send(mBaseActivity.getWellfitService().getSensorData().toD4(false));
                try {
                    Thread.sleep(200L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                mBaseActivity.getWellfitService().requestToResetRidingData();
                mBaseActivity.getWellfitService().requestToResetRidingData();
            }

            MusicControl.getPlayerState();

            // The profile is looked up for this bike and may be null. The service receives it
            // either way, but syncing to the e-bike needs both a profile and a connection.
            UserProfile userProfile = mUserProfileSettingDataHolder.getUserProfile(mBike);
            mBaseActivity.getWellfitService().setBikeAndUserProfile(mBike, userProfile);

            if (userProfile != null && WellfitService.mBleCycleComputerHandler.isConnected()) {
                mBaseActivity.getWellfitService().syncBikeDataToEbike();
            }

            // Resets the service whether or not a device is connected.
            mBaseActivity.getWellfitService().reset();

            // Waits 200 ms after the reset before switching the connected device into riding mode.
            if (WellfitService.mBleCycleComputerHandler.isConnected()) {
                // delay
                try {
                    Thread.sleep(200L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // change mode
                mBaseActivity.getWellfitService().changeToRidingMode(false);
            }

            // Waits a further 200 ms after the mode change before the riding screen opens.
            if (WellfitService.mBleCycleComputerHandler.isConnected()) {
                try {
                    Thread.sleep(200L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Marks the ride as started from Go before RidingViewActivity launches.
            mBaseActivity.getWellfitService().setGoClick(true);
            mBaseActivity.startActivity(new Intent(mBaseActivity, RidingViewActivity.class));
        } else if (view == mButtonGoMap) {
            // go map
            if (mBike == null) {
                ToastUtil.show(mBaseActivity, getString(R.string.enter_bike_tip), true, false);
                try {
                    Thread.sleep(200L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                mBaseActivity.startActivity(new Intent(mBaseActivity, CycleSettingActivity.class));
                return;
            }

            // If GPS is off, checkGPSisOn has already opened the system location settings, and
            // neither the sync request nor the map screen starts.
            if (checkGPSisOn()) {
                mBaseActivity.mWellfitService.requestSyncEbikeData();
                mBaseActivity.startActivity(new Intent(mBaseActivity, YMCPowerCircleActivity.class));
            }
        }
    }

    /**
     * Returns false after opening the location source settings screen, so callers only need to
     * stop.
     */
    private boolean checkGPSisOn(){
        LocationManager manager = ((LocationManager) mBaseActivity.getSystemService(Context.LOCATION_SERVICE));
        if(!manager.isProviderEnabled( LocationManager.GPS_PROVIDER)){
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            return false;
        }
        return true;
    }

    private void startWeatherAsyncTask(){
        // Location callbacks can arrive after the fragment is detached; this guard stops a fetch
        // that needs getActivity().
        if (!isAdded()) {
            return;
        }
        if (mLocation != null){
            // Longitude is passed before latitude.
            WeatherAsyncTask asyncTask = new WeatherAsyncTask(mLocation.getLongitude(), mLocation.getLatitude(), getActivity());
            asyncTask.setAsnycTaskResultListener(this);
            asyncTask.execute();
        }
    }

    private void updateWeather() {
        // Reads the cache on the calling thread, then posts the view changes with runOnUiThread
        // because onSucess may run off the main thread.
        final Weather weather = mWeatherDataHolder.load();
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mImageViewWeather.setImageAlpha(255);
                    mTextViewTemperatureUnit.setVisibility(View.VISIBLE);
                    // Three states: no weather ever fetched (stored time 0) shows placeholders and
                    // a transparent icon; no location also switches to the no-location marker;
                    // otherwise the cached city, temperature and icon are shown. The last branch's
                    // condition always holds at that point.
                    if (SharedPreferencesUtil.getLong(getActivity(), "last_weather_time", 0L) == 0L) {
                        mTextViewCity.setText("");
                        mTextViewTempature.setText("--");
                        mImageViewWeather.setImageAlpha(0);
                    } else if(mLocation == null){
                        imgLocation.setImageDrawable(getResources().getDrawable(R.drawable.ic_no_location));
                        mTextViewCity.setText("");
                        mTextViewTempature.setText("--");
                        mImageViewWeather.setImageAlpha(0);
                    } else if (mLocation != null) {
                        mTextViewCity.setText(weather.getCity());
                        imgLocation.setImageDrawable(getResources().getDrawable(R.drawable.ic_location_mark));
                        mImageViewWeather.setImageAlpha(255);
                        if (mUserProfileSettingDataHolder.getUnit() == Unit.IMPERIAL) {
                            mTextViewTemperatureUnit.setText("\u2109");
                            // Celsius to Fahrenheit, for example 25 becomes 25 * 9 / 5 + 32 = 77.
                            mTextViewTempature.setText(String.valueOf(weather.getTemperature() * 9 / 5 + 32));
                        } else {
                            mTextViewTemperatureUnit.setText("\u2103");
                            mTextViewTempature.setText(String.valueOf(weather.getTemperature()));
                        }
                        mImageViewWeather.setImageResource(weather.getIconId());
                    }
                    mTextViewCity.setSelected(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onSucess(Weather weather) {
        if (!isAdded()) {
            return;
        }
        // A null result is not saved, but the panel is still redrawn from the cache.
        if (weather != null) {
            mWeatherDataHolder.save(weather);
        }
        updateWeather();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each fix replaces the stored location, toasts its coordinates and starts another weather
        // fetch.
        mLocation = location;
        ToastUtil.show(mBaseActivity, location.getLatitude() + "," + location.getLongitude(), false, false);
        startWeatherAsyncTask();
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

    private void updateStartRidingTime() {
        if (mBike == null) {
            mTextViewRecord.setText("----/--/-- --:--");
        } else if (mBike.getLastRidingTime() > 0) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            String time = sdf.format(DateUtil.toStartRidingDate(mBike.getLastStartRidingTime()));
            // A date in 2014 has its first ten characters replaced while the clock part stays, for
            // example "2014/03/05 08:30" becomes "2015/01/01 08:30".
            if (time.startsWith("2014")) {
                time = time.replace(time.subSequence(0, 10), "2015/01/01");
            }
            mTextViewRecord.setText(time);
        } else {
            mTextViewRecord.setText("----/--/-- --:--");
        }
    }

    private void updateDistance() {
        double dist = 0;
        double tempDist = 0;
        String unit = getString(R.string.km);
        if (mBike == null) {
            mTextViewDistance.setText("0.00");
        } else {
            // The stored distance is scaled by 0.01 before unit conversion, for example 1234
            // becomes 12.34.
            tempDist = mBike.getLastDist() * 0.01;
            if (mUserProfileSettingDataHolder.getUnit() == Unit.IMPERIAL) {
                dist = UnitLimitConvertUtil.distanceLimitConvert(true, tempDist);
                unit = getString(R.string.mile);
            } else {
                dist = UnitLimitConvertUtil.distanceLimitConvert(false, tempDist);
            }
            if (mBike.getLastRidingTime() > 0) {
                // "#0.##" drops trailing zeros, so 12.30 shows as "12.3" followed by the unit
                // string, while the no-ride branch always shows "0.00".
                mTextViewDistance.setText(new DecimalFormat("#0.##").format(dist) + unit);
            } else {
                mTextViewDistance.setText("0.00" + unit);
            }
        }
    }

    private void updateRidingTime() {
        if (mBike == null) {
            mTextViewRidingTime.setText("00:00:00");
        } else if (mBike.getLastRidingTime() > 0) {
            int time = mBike.getLastRidingTime();
            // Splits seconds into days and a remainder. For example 90061 gives 1 day plus 3661 s,
            // which is 01:01:01; the day is folded back in as 25 hours, showing "25:01:01".
            int day = time / 86400;
            time = time % 86400;
            int hour = time / 3600;
            int minute = time % 3600 / 60;
            int second = time % 3600 % 60;
            String timeText = String.format("%02d", hour) + ":" + String.format("%02d", minute) + ":" + String.format("%02d", second);
            if (day > 0) {
                int totalHour = day * 24 + hour;
                // Once the hours pass 99 the field widens to three digits, for example 360000 s
                // gives 4 days and 4 hours, shown as "100:00:00".
                if (totalHour > 99) {
                    timeText = String.format("%03d", totalHour) + ":" + String.format("%02d", minute) + ":" + String.format("%02d", second);
                } else {
                    timeText = String.format("%02d", totalHour) + ":" + String.format("%02d", minute) + ":" + String.format("%02d", second);
                }
            }
            mTextViewRidingTime.setText(timeText);
        } else {
            mTextViewRidingTime.setText("00:00:00");
        }
    }

    private void updateBikeInfo() {
        // With no bike, the name and picture keep their previous contents.
        if (mBike != null) {
            mTextViewBikeName.setText(mBike.getBikeName());
            // Uses the picture stored for this bike's id, and falls back to the bundled default
            // bike image when none is found.
            Bitmap bitmap = CycleBitmapHandler.load(getActivity(), mBike.getId());
            if (bitmap != null) {
                mImageViewMyBike.setImageBitmap(bitmap);
            } else {
                Bitmap myBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_icon_default_bike_o);
                mImageViewMyBike.setImageBitmap(myBitmap);
            }
            // Puts the name view into the selected state, which a TextView needs before it will
            // marquee-scroll a long name.
            mTextViewBikeName.setSelected(true);
        }
    }

    private void delay(int millisecond) {
        try {
            Thread.sleep(millisecond);
        } catch (Exception e) {

        }
    }
}
