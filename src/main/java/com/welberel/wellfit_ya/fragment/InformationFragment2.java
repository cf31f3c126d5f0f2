/*
 * Shows a two-tab information screen for connected sensors and the preferred bike. onCreateView
 * caches the host activity, its service and two data holders in static fields, schedules
 * battery-level requests, and builds a ViewPager whose SectionsPagerAdapter creates one
 * PlaceholderFragment per tab. Each page inflates its layout, stores its views in the outer
 * class's static fields, then calls updateSensorData (page 0) or updateEbikeInfo (page 1), which
 * read those fields. onResume refreshes battery icons through the same static views, so page 0
 * must exist for them to change.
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
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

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
import com.welberel.wellfit_ya.util.DebugUtil;
import com.welberel.wellfit_ya.util.TypeFaceUtil;
import com.welberel.wellfit_ya.util.UnitLimitConvertUtil;
import com.google.android.material.tabs.TabLayout;

/**
 * Most state is static so the static nested PlaceholderFragment can reach the activity, service,
 * holders and views without a reference to this instance; each newly created page overwrites the
 * view fields it assigns.
 */
public class InformationFragment2 extends Fragment {


    /**
     * Log tag passed to DebugUtil in updateSensorBatteryData.
     */
    final String TAG = "Welberel/InformationFragment";

    /**
     * Service taken from the host activity in onCreateView; read by updateSensorData and by the
     * delayed battery request, while onResume passes the activity's service as a parameter
     * instead.
     */
    private static WellfitService mWellfitService;
    private static HomeActivity mBaseActivity;
    private View mView;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;

    /**
     * Source of the unit setting that picks miles or kilometres for the odometer.
     */
    private static UserProfileSettingDataHolder mUserProfileSettingDataHolder;

    private static TextView mTextViewHrTargetZone;
    private static TextView mTextViewRpmLimit;
    private static TextView mTextViewTotalPedalRevolution;
    private static TextView mTextViewTotalCalorie;
    private static TextView mTextViewCalorieGoal;
    private static TextView mTextViewOdometer;

    private static TextView mTextViewBike;

    /**
     * Holds the stored sensor ids, cycle computer name and battery values that are shown when the
     * live connection is absent.
     */
    private static AntSensorDataHolder mAntSensorDataHolder;

    /**
     * Last preferred bike read in updateEbikeInfo; when it is null, the page text is left as it
     * was.
     */
    private static Bike mBike;

    private static ImageView mImageViewAntSpd;
    private static ImageView mImageViewAntHr;
    private static ImageView mImageViewAntRpm;
    private static ImageView mImageViewAntCsc;
    private static ImageView mImageViewAntPower;


    private static ImageView mImageViewBleHr;
    private static ImageView mImageViewBleCsc;
    private static ImageView mImageViewBlePower;
    private static ImageView mImageViewCycleComputerBattery;
    private static ImageView mImageViewSpdBattery;
    private static ImageView mImageViewRpmBattery;
    private static ImageView mImageViewHrBattery;
    private static ImageView mImageViewCscBattery;
    private static ImageView mImageViewPowerBattery;
    private static ImageView mImageViewBleCycleComputer;

    private static TextView mTextViewAntSpd;
    private static TextView mTextViewAntHr;
    private static TextView mTextViewAntRpm;
    private static TextView mTextViewAntCsc;
    private static TextView mTextViewAntPower;

    private static TextView mTextViewBleHr;
    private static TextView mTextViewBleCsc;
    private static TextView mTextViewBlePower;
    private static TextView mTextViewBleCycleComputer;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // These assignments must happen before the pager pages are created, because their
        // onCreateView reads mBaseActivity and the update methods read the service and holders.
        this.mBaseActivity = (HomeActivity) getActivity();
        this.mWellfitService = mBaseActivity.mWellfitService;
        mUserProfileSettingDataHolder = new UserProfileSettingDataHolder(mBaseActivity);
        mAntSensorDataHolder = new AntSensorDataHolder(mBaseActivity);
        // Queued before inflation; the requests run 200 ms later on this thread's Handler.
        requestBatteryLevel();
        mView = inflater.inflate(R.layout.fragment_information2,container,false);
        mView = initViews(mView);
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // If page 0 has not been built yet, the battery image fields may still be null and
        // setBatteryImageView then returns without drawing.
        updateSensorBatteryData(mBaseActivity.mWellfitService);
    }

    private View initViews(View view) {
        // Pages are added to the activity's support fragment manager, so they are androidx
        // fragments even though this class extends the platform Fragment.
        mSectionsPagerAdapter = new SectionsPagerAdapter(mBaseActivity.getSupportFragmentManager());
        TabLayout tabLayout = view.findViewById(R.id.tab_layout);
        // Tabs are added in the same order as the adapter positions, 0 for the sensor page and 1
        // for the bike page, so tab index equals page index.
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.bt_info)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.computer_info)));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        mViewPager = view.findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // Swiping the pager moves the tab indicator, and the listener below does the reverse,
        // keeping the two in step.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        return view;
    }



    /**
     * Fills bike data from the preferred bike stored in CycleSettingDataHolder. It writes to views
     * from both pages: the name, target zone, RPM limit and calorie goal views are assigned when
     * page 0 is created, the totals and odometer when page 1 is.
     */
    private static void updateEbikeInfo() {
        CycleSettingDataHolder dataHolder = new CycleSettingDataHolder(mBaseActivity);
        mBike = dataHolder.getPreferredBike();
        if(mBike != null) {
            mTextViewBike.setText(mBike.getBikeName());
            // For a zone of 100 and 150 the text is "100 ~ 150".
            mTextViewHrTargetZone.setText(mBike.getHrTargetZoneMin() + " ~ " + mBike.getHrTargetZoneMax());
            mTextViewRpmLimit.setText(String.valueOf(mBike.getRpmLimit()));
            mTextViewTotalPedalRevolution.setText(getUnitString(mBike.getTotalPedalRevolution(), mBaseActivity.getString(R.string.rpm)));
            mTextViewTotalCalorie.setText(getUnitString(mBike.getTotalCalorie(), mBaseActivity.getString(R.string.kcal)));
            mTextViewCalorieGoal.setText(String.valueOf(mBike.getCalorieGoal()));
            // odoLimitConvert gets true for imperial units and false otherwise; its double result
            // is truncated by intValue, so 12.9 shows as "12" followed by the unit.
            if (mUserProfileSettingDataHolder.getUnit() == Unit.IMPERIAL) {
                mTextViewOdometer.setText(getUnitString(Double.valueOf(UnitLimitConvertUtil.odoLimitConvert(true,mBike.getOdometer())).intValue(),mBaseActivity.getString(R.string.mile)));
            } else {
                mTextViewOdometer.setText(getUnitString(Double.valueOf(UnitLimitConvertUtil.odoLimitConvert(false,mBike.getOdometer())).intValue(),mBaseActivity.getString(R.string.km)));
            }

        }
    }

    /**
     * Sets each sensor row to an on or off icon and a name, preferring live state from the service
     * and falling back to values saved in AntSensorDataHolder. Live ANT ids from the service are
     * used only while the cycle computer is connected.
     */
    private static void updateSensorData() {
        // Live values come from the service; the saved copy is read once per call and serves as
        // the fallback below.
        SensorData sensorDataLocal = mWellfitService.getSensorData();
        SensorData sensorDataFromDatabase = mAntSensorDataHolder.getSensorData();

        if(mWellfitService.isCycleComputerConnected()) {
            mImageViewBleCycleComputer.setImageResource(R.drawable.img_button_ble_on);
            mTextViewBleCycleComputer.setText(mWellfitService.getCycleComputerName());
        } else if (sensorDataFromDatabase.getCycleComputerName() != null) {
            mImageViewBleCycleComputer.setImageResource(R.drawable.img_button_ble_on);
            mTextViewBleCycleComputer.setText(sensorDataFromDatabase.getCycleComputerName());
        } else {
            mImageViewBleCycleComputer.setImageResource(R.drawable.img_button_ble_off);
            mTextViewBleCycleComputer.setText(mBaseActivity.getString(R.string.unknown));
        }

        // ANT speed has no saved fallback: it shows on only when the live id is positive and the
        // cycle computer is connected.
        if (sensorDataLocal.getAntSpeedSensorId() > 0 && mWellfitService.isCycleComputerConnected()) {
            mImageViewAntSpd.setImageResource(R.drawable.img_button_ant_on);
            mTextViewAntSpd.setText(getAntName(sensorDataLocal.getAntSpeedSensorId()));
        } else {
            mImageViewAntSpd.setImageResource(R.drawable.img_button_ant_off);
            mTextViewAntSpd.setText(mBaseActivity.getString(R.string.unknown));

        }

        // A BLE heart-rate connection takes precedence; while it is connected the ANT heart-rate
        // views are not touched here and keep their previous state.
        if(mWellfitService.isHrConnected()) {
            mImageViewBleHr.setImageResource(R.drawable.img_button_ble_on);
            mTextViewBleHr.setText(mWellfitService.getHrName());
        } else {
            mImageViewBleHr.setImageResource(R.drawable.img_button_ble_off);
            mTextViewBleHr.setText(mBaseActivity.getString(R.string.unknown));
            // ANT source: the live id when the cycle computer is connected, otherwise the saved
            // id; an id of zero or less counts as no sensor.
            if (sensorDataLocal.getAntHRSensorId() > 0 && mWellfitService.isCycleComputerConnected()) {
                mImageViewAntHr.setImageResource(R.drawable.img_button_ant_on);
                mTextViewAntHr.setText(getAntName(sensorDataLocal.getAntHRSensorId()));
            } else if (sensorDataFromDatabase.getAntHRSensorId() > 0 && !mWellfitService.isCycleComputerConnected()) {
                mImageViewAntHr.setImageResource(R.drawable.img_button_ant_on);
                mTextViewAntHr.setText(getAntName(sensorDataFromDatabase.getAntHRSensorId()));
            } else {
                mImageViewAntHr.setImageResource(R.drawable.img_button_ant_off);
                mTextViewAntHr.setText(mBaseActivity.getString(R.string.unknown));
            }
        }



        // Like speed, RPM uses only the live id.
        if(sensorDataLocal.getAntRPMSensorId() > 0 && mWellfitService.isCycleComputerConnected()) {
            mImageViewAntRpm.setImageResource(R.drawable.img_button_ant_on);
            mTextViewAntRpm.setText(getAntName(sensorDataLocal.getAntRPMSensorId()));
        } else {
            mImageViewAntRpm.setImageResource(R.drawable.img_button_ant_off);
            mTextViewAntRpm.setText(mBaseActivity.getString(R.string.unknown));
        }

        // Same order as the heart-rate block: BLE first, then the live ANT id, then the saved one.
        if(mWellfitService.isCscConnected()) {
            mImageViewBleCsc.setImageResource(R.drawable.img_button_ble_on);
            mTextViewBleCsc.setText(mWellfitService.getCscName());
        } else {
            mImageViewBleCsc.setImageResource(R.drawable.img_button_ble_off);
            mTextViewBleCsc.setText(mBaseActivity.getString(R.string.unknown));
            if(sensorDataLocal.getAntCSCSensorId() > 0 && mWellfitService.isCycleComputerConnected()) {
                mImageViewAntCsc.setImageResource(R.drawable.img_button_ant_on);
                mTextViewAntCsc.setText(getAntName(sensorDataLocal.getAntCSCSensorId()));
            } else if (sensorDataFromDatabase.getAntCSCSensorId()> 0 && !mWellfitService.isCycleComputerConnected()) {
                mImageViewAntCsc.setImageResource(R.drawable.img_button_ant_on);
                mTextViewAntCsc.setText(getAntName(sensorDataFromDatabase.getAntCSCSensorId()));
            } else {
                mImageViewAntCsc.setImageResource(R.drawable.img_button_ant_off);
                mTextViewAntCsc.setText(mBaseActivity.getString(R.string.unknown));
            }
        }

        // Power shows only the BLE state here; the ANT power views are assigned on page 0 but not
        // written in this method.
        if(mWellfitService.isPowerConnected()) {
            mImageViewBlePower.setImageResource(R.drawable.img_button_ble_on);
            mTextViewBlePower.setText(mWellfitService.getPowerName());
        } else {
            mImageViewBlePower.setImageResource(R.drawable.img_button_ble_off);
            mTextViewBlePower.setText(mBaseActivity.getString(R.string.unknown));
        }
    }

    /**
     * onResume passes the activity's service. Only heart rate has a saved fallback; the CSC, power
     * and cycle computer icons change only while connected and otherwise keep their last image.
     * The SPD and RPM battery views are not written here.
     */
    public void updateSensorBatteryData(WellfitService wellfitService) {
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
        if (wellfitService.isCycleComputerConnected()) {
            setBatteryImageView(mImageViewCycleComputerBattery, wellfitService.getYepBatteryRSOC());
            DebugUtil.d(TAG, "YMC BATTERY Level: " + wellfitService.getYepBatteryRSOC());
        }
    }

    /**
     * Maps a percentage to one of four images: 0 gives battery0, 1 to 32 battery1, 33 to 65
     * battery2, 66 and above battery3. For example, 50 falls in the 33 to 65 range and shows
     * battery2. A negative level matches no branch, so the image stays as it was.
     */
    private void setBatteryImageView(ImageView imageView, int batteryLevel) {
        // Covers calls made before page 0 has assigned the battery views.
        if (imageView == null) { return; }
        if(batteryLevel == 0) {
            imageView.setImageResource(R.drawable.img_battery0);
        } else if(0 < batteryLevel && batteryLevel < 33) {
            imageView.setImageResource(R.drawable.img_battery1);
        } else if(33 <= batteryLevel && batteryLevel < 66) {
            imageView.setImageResource(R.drawable.img_battery2);
        } else if(66 <= batteryLevel) {
            imageView.setImageResource(R.drawable.img_battery3);
        }
        // Asks the view to refresh its drawable state after the image change.
        imageView.refreshDrawableState();
    }

    /**
     * Posts one delayed task that asks the service for CSC, HR, power and cycle computer battery
     * levels. It reads the static service when it runs and skips all requests if it is null. The
     * no-argument Handler binds to the calling thread's Looper, here the one running onCreateView.
     */
    private void requestBatteryLevel() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(mWellfitService == null) {
                    return;
                }
                mWellfitService.requestBleCSCBatteryLevel();
                mWellfitService.requestBleHRBatteryLevel();
                mWellfitService.requestBlePOWERBatteryLevel();
                mWellfitService.requestBleYMCMeterBatteryLevel();
            }
        },200);
    }

    /**
     * Turns an ANT sensor id into a four-character label: it converts the id to bytes, takes their
     * string form from ByteUtil.toString2, keeps characters 4 to 7 and upper-cases them. Any
     * exception during conversion or substring, such as a string shorter than eight characters, is
     * printed, and "FFFF" is returned instead.
     */
    private static String getAntName(int sensorId) {
        String antName = "FFFF";
        try {
            antName = ByteUtil.toString2(ByteUtil.toBytes(sensorId)).substring(4,8).toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return antName;
    }

    /**
     * One page for each of the two tabs.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Passes the activity's support fragment manager to FragmentStatePagerAdapter, so pages
         * can be re-created, rerunning PlaceholderFragment.onCreateView and its update call.
         */
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles match the tab labels added in initViews; positions other than 0 and 1 get
            // null.
            switch (position) {
                case 0:
                    return getString(R.string.bt_info);
                case 1:
                    return getString(R.string.computer_info);
            }
            return null;
        }

        @Override
        public androidx.fragment.app.Fragment getItem(int position) {
            // The position becomes the section number that selects the layout in
            // PlaceholderFragment.
            return PlaceholderFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            // Two pages, matching the two tabs, so this adapter only requests positions 0 and 1.
            return 2;
        }
    }


    /**
     * Static, so the framework can instantiate it on its own. It reaches the outer screen only
     * through the outer class's static fields, which the outer onCreateView must have set first.
     */
    public static class PlaceholderFragment extends androidx.fragment.app.Fragment {

        /**
         * Bundle key for the page index; keeping it in the arguments lets a re-created fragment
         * rebuild the same page.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * The framework needs a public no-argument constructor to re-create the fragment;
         * newInstance supplies the page index through the arguments instead.
         */
        public PlaceholderFragment() {
        }

        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView;
            // 0 builds the sensor page, 1 the bike page, and any other number a test layout with
            // no data.
            switch (getArguments().getInt(ARG_SECTION_NUMBER)) {
                case 0:
                    rootView = inflater.inflate(R.layout.fragment_bluetooth_info_tabs, container, false);
                    // Each view is stored in an outer static field so the static update methods
                    // and updateSensorBatteryData can write to it later.
                    mTextViewBike = rootView.findViewById(R.id.textView_bike);
                    mTextViewBike.setTypeface(TypeFaceUtil.getTypeface3(mBaseActivity),Typeface.BOLD);

                    TextView textViewBleCycleComputerLabel = rootView.findViewById(R.id.textView_ble_cycle_computer_label);
                    textViewBleCycleComputerLabel.setTypeface(TypeFaceUtil.getTypeface3(mBaseActivity),Typeface.BOLD);
                    mImageViewBleCycleComputer = rootView.findViewById(R.id.imageView_ble_cycle_computer);
                    mTextViewBleCycleComputer = rootView.findViewById(R.id.textView_ble_cycle_computer);
                    mTextViewBleCycleComputer.setTypeface(TypeFaceUtil.getTypeface3(mBaseActivity));
                    mImageViewCycleComputerBattery = rootView.findViewById(R.id.imageView_cycle_computer_battery);

                    TextView textViewAntSpdLabel = rootView.findViewById(R.id.textView_ant_spd_label);
                    textViewAntSpdLabel.setTypeface(TypeFaceUtil.getTypeface3(mBaseActivity),Typeface.BOLD);
                    mTextViewAntSpd = rootView.findViewById(R.id.textView_ant_spd);
                    mTextViewAntSpd.setTypeface(TypeFaceUtil.getTypeface3(mBaseActivity));
                    mImageViewAntSpd = rootView.findViewById(R.id.imageView_ant_spd);
                    mImageViewSpdBattery = rootView.findViewById(R.id.imageView_spd_battery);

                    TextView textViewAntHrLabel = rootView.findViewById(R.id.textView_ant_hr_label);
                    textViewAntHrLabel.setTypeface(TypeFaceUtil.getTypeface3(mBaseActivity),Typeface.BOLD);
                    TextView textViewBleHrLabel = rootView.findViewById(R.id.textView_ble_hr_label);
                    textViewBleHrLabel.setTypeface(TypeFaceUtil.getTypeface3(mBaseActivity),Typeface.BOLD);
                    mImageViewAntHr = rootView.findViewById(R.id.imageView_ant_hr);
                    mImageViewBleHr = rootView.findViewById(R.id.imageView_ble_hr);
                    mImageViewHrBattery = rootView.findViewById(R.id.imageView_hr_battery);
                    mTextViewAntHr = rootView.findViewById(R.id.textView_ant_hr);
                    mTextViewAntHr.setTypeface(TypeFaceUtil.getTypeface3(mBaseActivity));
                    mTextViewBleHr = rootView.findViewById(R.id.textView_ble_hr);
                    mTextViewBleHr.setTypeface(TypeFaceUtil.getTypeface3(mBaseActivity));

                    TextView textViewAntRpmLabel = rootView.findViewById(R.id.textView_ant_rpm_label);
                    textViewAntRpmLabel.setTypeface(TypeFaceUtil.getTypeface3(mBaseActivity),Typeface.BOLD);
                    mImageViewAntRpm = rootView.findViewById(R.id.imageView_ant_rpm);
                    mImageViewRpmBattery = rootView.findViewById(R.id.imageView_rpm_battery);
                    mTextViewAntRpm = rootView.findViewById(R.id.textView_ant_rpm);
                    mTextViewAntRpm.setTypeface(TypeFaceUtil.getTypeface3(mBaseActivity));

                    TextView textViewAntCscLabel = rootView.findViewById(R.id.textView_ant_csc_label);
                    textViewAntCscLabel.setTypeface(TypeFaceUtil.getTypeface3(mBaseActivity),Typeface.BOLD);
                    TextView textViewBleCscLabel = rootView.findViewById(R.id.textView_ble_csc_label);
                    textViewBleCscLabel.setTypeface(TypeFaceUtil.getTypeface3(mBaseActivity),Typeface.BOLD);
                    mImageViewAntCsc = rootView.findViewById(R.id.imageView_ant_csc);
                    mImageViewBleCsc = rootView.findViewById(R.id.imageView_ble_csc);
                    mImageViewCscBattery = rootView.findViewById(R.id.imageView_csc_battery);
                    mTextViewAntCsc = rootView.findViewById(R.id.textView_ant_csc);
                    mTextViewAntCsc.setTypeface(TypeFaceUtil.getTypeface3(mBaseActivity));
                    mTextViewBleCsc = rootView.findViewById(R.id.textView_ble_csc);
                    mTextViewBleCsc.setTypeface(TypeFaceUtil.getTypeface3(mBaseActivity));

                    TextView textViewAntPowerLabel = rootView.findViewById(R.id.textView_ant_power_label);
                    textViewAntPowerLabel.setTypeface(TypeFaceUtil.getTypeface3(mBaseActivity),Typeface.BOLD);
                    TextView textViewBlePowerLabel = rootView.findViewById(R.id.textView_ble_power_label);
                    textViewBlePowerLabel.setTypeface(TypeFaceUtil.getTypeface3(mBaseActivity),Typeface.BOLD);
                    mImageViewAntPower = rootView.findViewById(R.id.imageView_ant_power);
                    mImageViewBlePower = rootView.findViewById(R.id.imageView_ble_power);
                    mImageViewPowerBattery = rootView.findViewById(R.id.imageView_power_battery);
                    mTextViewAntPower = rootView.findViewById(R.id.textView_ant_power);
                    mTextViewAntPower.setTypeface(TypeFaceUtil.getTypeface3(mBaseActivity));
                    mTextViewBlePower = rootView.findViewById(R.id.textView_ble_power);
                    mTextViewBlePower.setTypeface(TypeFaceUtil.getTypeface3(mBaseActivity));

                    TextView textViewHrTargetZoneLabel = rootView.findViewById(R.id.textView_hr_target_zone_label);
                    textViewHrTargetZoneLabel.setTypeface(TypeFaceUtil.getTypeface3(mBaseActivity));
                    TextView textViewCalorieGoalLabel = rootView.findViewById(R.id.textView_calorie_goal_label);
                    textViewCalorieGoalLabel.setTypeface(TypeFaceUtil.getTypeface3(mBaseActivity));
                    TextView textViewRpmLimitLabel = rootView.findViewById(R.id.textView_rpm_limit_label);
                    textViewRpmLimitLabel.setTypeface(TypeFaceUtil.getTypeface3(mBaseActivity));

                    mTextViewHrTargetZone = rootView.findViewById(R.id.textView_hr_target_zone);
                    mTextViewHrTargetZone.setTypeface(TypeFaceUtil.getTypeface3(mBaseActivity));
                    mTextViewCalorieGoal = rootView.findViewById(R.id.textView_calorie_goal);
                    mTextViewCalorieGoal.setTypeface(TypeFaceUtil.getTypeface3(mBaseActivity));
                    mTextViewRpmLimit = rootView.findViewById(R.id.textView_rpm_limit);
                    mTextViewRpmLimit.setTypeface(TypeFaceUtil.getTypeface3(mBaseActivity));
                    // Called only after every sensor view above is assigned, because
                    // updateSensorData writes to them. The bike name, target zone, RPM limit and
                    // calorie goal on this page are filled later, when page 1 runs
                    // updateEbikeInfo.
                    updateSensorData();
                    break;

                case 1:
                    rootView = inflater.inflate(R.layout.fragment_ebike_info_tabs, container, false);
                    TextView textViewTotalPedalRevolutionLabel = rootView.findViewById(R.id.textView_total_pedal_revolution_label);
                    textViewTotalPedalRevolutionLabel.setTypeface(TypeFaceUtil.getTypeface3(mBaseActivity));

                    mTextViewTotalPedalRevolution = rootView.findViewById(R.id.textView_total_pedal_revolution);
                    mTextViewTotalPedalRevolution.setTypeface(TypeFaceUtil.getTypeface3(mBaseActivity),Typeface.BOLD);

                    TextView textViewTotalCalorieLabel = rootView.findViewById(R.id.textView_total_calorie_label);
                    textViewTotalCalorieLabel.setTypeface(TypeFaceUtil.getTypeface3(mBaseActivity));
                    mTextViewTotalCalorie = rootView.findViewById(R.id.textView_total_calorie);
                    mTextViewTotalCalorie.setTypeface(TypeFaceUtil.getTypeface3(mBaseActivity),Typeface.BOLD);

                    TextView textViewOdometerLabel = rootView.findViewById(R.id.textView_odometer_label);
                    textViewOdometerLabel.setTypeface(TypeFaceUtil.getTypeface3(mBaseActivity));
                    mTextViewOdometer = rootView.findViewById(R.id.textView_odometer);
                    mTextViewOdometer.setTypeface(TypeFaceUtil.getTypeface3(mBaseActivity),Typeface.BOLD);

                    // Also fills mTextViewBike and the target zone, RPM limit and calorie goal
                    // views, which page 0 assigns, so page 0 must have been created before this
                    // call.
                    updateEbikeInfo();
                    break;

                default:
                    rootView = inflater.inflate(R.layout.fragment_test_tabs, container, false);
                    break;
            }

            return rootView;
        }

    }

    /**
     * Builds "value unit" and styles only the unit part. For 1234 and "km" the text is "1234 km",
     * with length 7, so both spans cover indices 5 to 7. RelativeSizeSpan(1) keeps the unit at
     * normal size, and the color span draws it in font_gray from the activity's resources.
     */
    private static SpannableString getUnitString(int value, String unit) {
        String str = value + " " + unit;
        SpannableString spannableString = new SpannableString(str);
        spannableString.setSpan(new RelativeSizeSpan(1), str.length() - unit.length(), str.length(), 0);
        spannableString.setSpan(new ForegroundColorSpan(mBaseActivity.getResources().getColor(R.color.font_gray)), str.length() - unit.length(), str.length(), 0);
        return spannableString;
    }

}
