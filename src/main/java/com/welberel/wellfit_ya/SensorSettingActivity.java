/*
 * Lets the user pair sensors with the bike whose id arrives in the "BikeId" intent extra, and
 * saves the choices to that bike record. A BLE cycle computer, HR, CSC and power sensor are
 * connected through SensorListActivity, and ANT sensors are searched for through the connected
 * meter. Live state comes from mWellfitService and reaches the rows in three ways: a background
 * thread polling every 750 ms, a broadcast receiver registered between onResume and onPause, and
 * direct refreshes after each connect or disconnect. A GPS speed option and switch mirror one
 * preference, and are forced off and locked whenever a CSC or ANT speed sensor is present. Done
 * saves through save(), may restart HomeActivity, and then finishes the stored setting activities.
 */
package com.welberel.wellfit_ya;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.welberel.wellfit_ya.dao.BikeDao;
import com.welberel.wellfit_ya.dataholder.ActivityInstanceDataHolder;
import com.welberel.wellfit_ya.dataholder.UserProfileSettingDataHolder;
import com.welberel.wellfit_ya.entity.Bike;
import com.welberel.wellfit_ya.entity.SensorData;
import com.welberel.wellfit_ya.entity.SensorTypeEnum;
import com.welberel.wellfit_ya.entity.UserProfile;
import com.welberel.wellfit_ya.util.ByteUtil;
import com.welberel.wellfit_ya.util.DebugUtil;
import com.welberel.wellfit_ya.util.SharedPreferencesUtil;
import com.welberel.wellfit_ya.util.ToastUtil;
import com.welberel.wellfit_ya.util.Tools;
import com.welberel.wellfit_ya.util.TypeFaceUtil;
import com.welberel.wellfit_ya.view.CustomProgressDialog;
import com.welberel.wellfit_ya.view.OptionButton;

/**
 * Handles clicks for every row and toolbar icon, the GPS OptionButton and the GPS speed switch
 * through the two onCheckedChanged overloads.
 */
public class SensorSettingActivity extends BaseActivity implements
        View.OnClickListener, OptionButton.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener {

    /**
     * The check icon on the toolbar; clicking it saves and leaves, the same as mTextViewDone.
     */
    ImageView mImageViewDone = null;

    static final String TAG = "Welberel/SensorSettingActivity";
    /**
     * Request code for SensorListActivity, matched again in onActivityResult before a returned
     * address is connected.
     */
    final int PICK_SENSOR_ADDRESS = 1;

    private RelativeLayout ble_csc_btn;
    private RelativeLayout ant_csc_btn;
    private RelativeLayout ble_hr_btn;
    private RelativeLayout ant_hr_btn;

    private TextView ebikeTxt;
    private TextView cscTxt;
    private TextView hrTxt;
    private TextView powerTxt;

    private TextView mTextViewBack = null;
    private TextView mTextViewDone = null;
    IntentFilter filter;
    private Bike mBike;
    private BikeDao mBikeDao;

    private LinearLayout mLinearLayoutBleYmtEbike;
    private LinearLayout mLinearLayoutBleCycleComputer;
    private LinearLayout mLinearLayoutBleCsc;
    private LinearLayout mLinearLayoutBleHr;
    private LinearLayout mLinearLayoutBlePower;

    private LinearLayout mLinearLayoutAntRpm;
    private LinearLayout mLinearLayoutAntSpeed;

    private ImageView mImageViewBleYMCEBike;
    private ImageView mImageViewBleCycleComputer;
    private ImageView mImageViewBleCsc;
    private ImageView mImageViewAntRpm;
    private ImageView mImageViewAntCsc;
    private ImageView mImageViewAntSpeed;
    private ImageView mImageViewBleHr;
    private ImageView mImageViewAntHr;
    private ImageView mImageViewBlePower;
    private ImageView mImageViewAntPower;

    private TextView mTextViewBleYMTEbike;
    private TextView mTextViewBleCycleComputer;
    private TextView mTextViewBleCsc;
    private TextView mTextViewAntRpm;
    private TextView mTextViewAntCsc;
    private TextView mTextViewAntSpeed;
    private TextView mTextViewBleHr;
    private TextView mTextViewAntHr;
    private TextView mTextViewBlePower;
    private TextView mTextViewAntPower;

    private OptionButton mOptionButtonGPS;
    private SwitchCompat switchCompatGpsSpd;

    /**
     * Loop condition for the poller thread; stopThread clears it and interrupts the sleep so the
     * loop ends.
     */
    private boolean mThreadRunningFlag = false;
    private Thread mThread;

    private UserProfileSettingDataHolder mUserProfileSettingDataHolder = null;
    /**
     * Snapshot of the service's sensor data, refreshed on each updateAntStatus call; save() skips
     * every ANT field while it is still null.
     */
    private SensorData mSensorData;

    /**
     * Set to true by syncUserAndBikeData once both profile packets have been sent.
     */
    public  boolean mIsSynced = false;
    public CustomProgressDialog progressYMCMeterSyncDialog;
    /**
     * Message code that makes the handler redraw the GPS option button on the main thread.
     */
    public static final int GPS_BUTTON_INVALIDATE = 9999;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sensor_setting);
        mBikeDao = new BikeDao(this);
        // With no "BikeId" extra the id is -1; if no record matches, mBike stays null and save()
        // does nothing.
        mBike = mBikeDao.get(getIntent().getLongExtra("BikeId", -1));
        GetInfoApplication.setCurrentActivity(this);
        mUserProfileSettingDataHolder = new UserProfileSettingDataHolder(this);
        initToolbar();
        initViews();
        // Stored so that closeSettingActivity, here or elsewhere, can finish this screen;
        // onDestroy clears it again.
        ActivityInstanceDataHolder.SensorSettingActivity = this;
        // The poller keeps running while the screen is paused and stops only in finish() or
        // onDestroy().
        startThread();
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered only while the activity is in the foreground and onPause
        // removes it, so every resume builds the filter afresh.
        filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction("com.welberel.util.action.cycle.computer.connected");
        filter.addAction("com.welberel.util.action.cycle.computer.gatt.disconnected");
        filter.addAction("com.welberel.util.action.hr.connected");
        filter.addAction("com.welberel.util.action.hr.disconnected");
        filter.addAction("com.welberel.util.action.csc.connected");
        filter.addAction("com.welberel.util.action.csc.disconnected");
        filter.addAction("com.welberel.util.action.sensor.data.is.ready");
        filter.addAction("com.welberel.util.action.user.profile.is.ready");
        filter.addAction("com.welberel.util.action.wrong.ble.device");
        filter.addAction("com.welberel.util.action.yep.meter_send_du_sync_three");
        filter.addAction("com.welberel.util.action.yep.meter_turn_off");
        filter.addAction("com.welberel.util.action.power.connected");
        filter.addAction("com.welberel.util.action.yep.app_sync");
        registerReceiver(mReceiver, filter);
        // Broadcasts sent while paused were missed, so the rows are redrawn from the service's
        // current state on resume.
        updateBleStatus();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registerReceiver call in onResume; unregistering a receiver that is not
        // registered throws.
        unregisterReceiver(mReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The thread may already be gone if finish() ran first; stopThread ignores a null thread,
        // so calling it twice does no harm.
        stopThread();
        ActivityInstanceDataHolder.SensorSettingActivity = null;
    }

    /**
     * Replaces the action bar content with a custom layout that has a title, a back text and a
     * done text, both routed to onClick.
     */
    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar_back_done);

        ((Toolbar) getSupportActionBar().getCustomView().getParent())
                .setContentInsetsAbsolute(0,0); // remove margin around action bar

        TextView textView = (TextView) actionBar.getCustomView().findViewById(R.id.textView_title);
        textView.setTypeface(TypeFaceUtil.getTypeface1(this));
        textView.setText(getString(R.string.bt_list_title));

        mTextViewBack= (TextView) actionBar.getCustomView().findViewById(R.id.textView_back);
        mTextViewBack.setTypeface(TypeFaceUtil.getTypeface3(this));
        mTextViewBack.setOnClickListener(this);

        mTextViewDone= (TextView) actionBar.getCustomView().findViewById(R.id.textView_done);
        mTextViewDone.setTypeface(TypeFaceUtil.getTypeface3(this));
        mTextViewDone.setOnClickListener(this);
    }

    /**
     * Installs the layout's Toolbar as the action bar; the home arrow is handled in
     * onOptionsItemSelected and the right icon in onClick.
     */
    private void initToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar); // Setting toolbar as the ActionBar with setSupportActionBar() call
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("");
        mToolbar.setContentInsetsAbsolute(0,0); // remove margin around action bar

        TextView mToolbarTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        mToolbarTitle.setTypeface(TypeFaceUtil.getTypefaceForPageTitle(this));
        mToolbarTitle.setText(getString(R.string.bt_list_title));

        mImageViewDone = (ImageView) mToolbar.findViewById(R.id.imageView_right);
        mImageViewDone.setImageResource(R.drawable.img_icon_check);
        mImageViewDone.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen without calling save(), so unsaved sensor choices are not
        // written to the bike.
        if (item.getItemId() == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Binds every row, button and label, then sets the GPS controls from the stored preference;
     * all click listeners point back to this activity.
     */
    private void initViews() {
        progressYMCMeterSyncDialog = new CustomProgressDialog(this, R.style.CustomDialog ,
                getString(R.string.ymc_meter_synchronizing));
        ebikeTxt = (TextView) findViewById(R.id.ebike_txt);
        cscTxt = (TextView) findViewById(R.id.csc_txt);
        hrTxt = (TextView) findViewById(R.id.hr_txt);
        powerTxt = (TextView) findViewById(R.id.power_txt);

        ebikeTxt.setTypeface(TypeFaceUtil.getTypeface3(this));
        cscTxt.setTypeface(TypeFaceUtil.getTypeface3(this));
        hrTxt.setTypeface(TypeFaceUtil.getTypeface3(this));
        powerTxt.setTypeface(TypeFaceUtil.getTypeface3(this));

        mLinearLayoutBleYmtEbike = (LinearLayout) findViewById(R.id.LinearLayout_ble_ymt_ebike);
        mLinearLayoutBleYmtEbike.setOnClickListener(this);

        mLinearLayoutBleCycleComputer = (LinearLayout) findViewById(R.id.LinearLayout_ble_cycle_computer);
        mLinearLayoutBleCycleComputer.setOnClickListener(this);

        mLinearLayoutBleCsc = (LinearLayout) findViewById(R.id.LinearLayout_ble_csc);
        mLinearLayoutBleCsc.setOnClickListener(this);

        mLinearLayoutBleHr = (LinearLayout) findViewById(R.id.LinearLayout_ble_hr);
        mLinearLayoutBleHr.setOnClickListener(this);

        mLinearLayoutAntRpm = (LinearLayout) findViewById(R.id.LinearLayout_ant_rpm);
        mLinearLayoutAntRpm.setOnClickListener(this);

        mLinearLayoutAntSpeed = (LinearLayout) findViewById(R.id.LinearLayout_ant_speed);
        mLinearLayoutAntSpeed.setOnClickListener(this);

        mLinearLayoutBlePower = (LinearLayout) findViewById(R.id.LinearLayout_ble_power);
        mLinearLayoutBlePower.setOnClickListener(this);

        ble_csc_btn = (RelativeLayout) findViewById(R.id.csc_ble_btn);
        ble_csc_btn.setOnClickListener(this);

        ant_csc_btn = (RelativeLayout) findViewById(R.id.csc_ant_btn);
        ant_csc_btn.setOnClickListener(this);

        ble_hr_btn = (RelativeLayout) findViewById(R.id.hr_ble_btn);
        ble_hr_btn.setOnClickListener(this);

        ant_hr_btn = (RelativeLayout) findViewById(R.id.hr_ant_btn);
        ant_hr_btn.setOnClickListener(this);

        mImageViewBleYMCEBike = (ImageView) findViewById(R.id.imageView_ble_ymt_ebike);
        mImageViewBleCycleComputer = (ImageView) findViewById(R.id.imageView_ble_cycle_computer);
        mImageViewBleCsc = (ImageView) findViewById(R.id.imageView_ble_csc);
        mImageViewAntCsc = (ImageView) findViewById(R.id.imageView_ant_csc);
        mImageViewBleHr = (ImageView) findViewById(R.id.imageView_ble_hr);
        mImageViewAntHr = (ImageView) findViewById(R.id.imageView_ant_hr);
        mImageViewAntRpm = (ImageView) findViewById(R.id.imageView_ant_rpm);
        mImageViewAntSpeed = (ImageView) findViewById(R.id.imageView_ant_speed);
        mImageViewBlePower = (ImageView) findViewById(R.id.imageView_ble_power);
        mImageViewAntPower = (ImageView) findViewById(R.id.imageView_ant_power);

        mTextViewBleCycleComputer = (TextView) findViewById(R.id.textView_ble_cycle_computer);
        mTextViewBleCycleComputer.setTypeface(TypeFaceUtil.getTypeface3(this));

        mTextViewBleYMTEbike = (TextView) findViewById(R.id.textView_ble_ymt_ebike);
        mTextViewBleYMTEbike.setTypeface(TypeFaceUtil.getTypeface3(this));

        mTextViewBleCsc = (TextView) findViewById(R.id.textView_ble_csc);
        mTextViewBleCsc.setTypeface(TypeFaceUtil.getTypeface3(this));

        mTextViewAntCsc = (TextView) findViewById(R.id.textView_ant_csc);
        mTextViewAntCsc.setTypeface(TypeFaceUtil.getTypeface3(this));

        mTextViewBleHr = (TextView) findViewById(R.id.textView_ble_hr);
        mTextViewBleHr.setTypeface(TypeFaceUtil.getTypeface3(this));

        mTextViewAntHr = (TextView) findViewById(R.id.textView_ant_hr);
        mTextViewAntHr.setTypeface(TypeFaceUtil.getTypeface3(this));

        mTextViewAntRpm = (TextView) findViewById(R.id.textView_ant_rpm);
        mTextViewAntRpm.setTypeface(TypeFaceUtil.getTypeface3(this));

        mTextViewAntSpeed = (TextView) findViewById(R.id.textView_ant_speed);
        mTextViewAntSpeed.setTypeface(TypeFaceUtil.getTypeface3(this));

        mTextViewBlePower = (TextView) findViewById(R.id.textView_ble_power);
        mTextViewBlePower.setTypeface(TypeFaceUtil.getTypeface3(this));

        mTextViewAntPower = (TextView) findViewById(R.id.textView_ant_power);
        mTextViewAntPower.setTypeface(TypeFaceUtil.getTypeface3(this));

        mTextViewBleCycleComputer.setSelected(true);
        mTextViewBleYMTEbike.setSelected(true);
        mTextViewBleCsc.setSelected(true);
        mTextViewAntCsc.setSelected(true);
        mTextViewBleHr.setSelected(true);
        mTextViewAntHr.setSelected(true);
        mTextViewAntRpm.setSelected(true);
        mTextViewAntSpeed.setSelected(true);
        mTextViewAntPower.setSelected(true);

        // The option holds the inverse of GPS speed: checked means GPS speed is off, unchecked
        // means it is on.
        mOptionButtonGPS = (OptionButton) findViewById(R.id.optionButton_gps);
        mOptionButtonGPS.setValues(getString(R.string.off), getString(R.string.on));
        mOptionButtonGPS.setOnCheckedChangeListener(this);

        switchCompatGpsSpd =(SwitchCompat) findViewById(R.id.switchCompat_gps_spd);
        switchCompatGpsSpd.setOnCheckedChangeListener(this);

        // checkGPS also writes false to the GPS speed preference and shows an alert when the GPS
        // provider is off. Because the switch listener is already attached, setChecked here can
        // fire onCheckedChanged during setup.
        if (checkGPS()) {
            mOptionButtonGPS.setChecked(!mUserProfileSettingDataHolder.getGPSSpeedEnable());
            switchCompatGpsSpd.setChecked(mUserProfileSettingDataHolder.getGPSSpeedEnable());
        }else {
            mOptionButtonGPS.setChecked(true);
            switchCompatGpsSpd.setChecked(false);
        }

        changeSwitchGPSSPDText();
    }

    /**
     * Type of the ANT search in progress; CYCLE_COMPUTER marks that no search is pending, and
     * meterSearchAnt sets a real type.
     */
    private SensorTypeEnum searchAntSensorTypeEnum = SensorTypeEnum.CYCLE_COMPUTER;
    /**
     * Alerts "no device found" when the pending search type still has ANT id 0 in the service's
     * sensor data. For CYCLE_COMPUTER, POWER or any other type no case matches, so nothing is
     * shown.
     */
    private void detectAntSensorResult(){
       switch(searchAntSensorTypeEnum){
           case CSC:
               if (mWellfitService.getSensorData().getAntCSCSensorId() == 0) {
                   showAlertDialog(getString(R.string.NoDeviceFound));
               }
               break;
           case HR:
               if (mWellfitService.getSensorData().getAntHRSensorId() == 0) {
                   showAlertDialog(getString(R.string.NoDeviceFound));
               }
               break;
           case SPEED:
               if (mWellfitService.getSensorData().getAntSpeedSensorId() == 0) {
                   showAlertDialog(getString(R.string.NoDeviceFound));
               }
               break;
           case RPM:
               if (mWellfitService.getSensorData().getAntRPMSensorId() == 0) {
                   showAlertDialog(getString(R.string.NoDeviceFound));
               }
               break;
       }
    }


    /**
     * Writes live connection state into the bike record and persists it; a null bike ends the
     * method before any field is touched.
     */
    private void save() {
        if (mBike == null) return;
        // The record is read again by the same id so the stored copy is the base. Each BLE sensor
        // then takes its name and address when connected, and null for both when not.
        mBike = mBikeDao.get(getIntent().getLongExtra("BikeId", -1));

        // BLE data
        if (mWellfitService.isCycleComputerConnected()) {
            mBike.setCycleComputerBleName(mWellfitService.getCycleComputerName());
            mBike.setCycleComputerBleAddress(mWellfitService.getCycleComputerAddress());
        } else {
            mBike.setCycleComputerBleName(null);
            mBike.setCycleComputerBleAddress(null);
        }

        if (mWellfitService.isHrConnected()) {
            mBike.setHrBleName(mWellfitService.getHrName());
            mBike.setHrBleAddress(mWellfitService.getHrAddress());
        } else {
            mBike.setHrBleName(null);
            mBike.setHrBleAddress(null);
        }

        if (mWellfitService.isCscConnected()) {
            mBike.setCscBleName(mWellfitService.getCscName());
            mBike.setCscBleAddress(mWellfitService.getCscAddress());
        } else {
            mBike.setCscBleName(null);
            mBike.setCscBleAddress(null);
        }

        if (mWellfitService.isPowerConnected()) {
            mBike.setPowerBleName(mWellfitService.getPowerName());
            mBike.setPowerBleAddress(mWellfitService.getPowerAddress());
        } else {
            mBike.setPowerBleName(null);
            mBike.setPowerBleAddress(null);
        }

        // ANT data
        if (mSensorData != null) {

            // CSC
            if (mSensorData.getAntCSCSensorId() > 0) {
                // An ANT sensor with id above 0 keeps its id and transmission type; an id of 0 or
                // less stores 0 for both, which clears the pairing.
                mBike.setCscAntId(mSensorData.getAntCSCSensorId());
                mBike.setCscAntTransType(mSensorData.getAntCSCTransType());
            } else {
                mBike.setCscAntId(0);
                mBike.setCscAntTransType(0);
            }

            // HR
            if (mSensorData.getAntHRSensorId() > 0) {
                mBike.setHrAntId(mSensorData.getAntHRSensorId());
                mBike.setHrAntTransType(mSensorData.getAntHRTransType());
            } else {
                mBike.setHrAntId(0);
                mBike.setHrAntTransType(0);
            }

            // RPM
            if (mSensorData.getAntRPMSensorId() > 0) {
                mBike.setRpmAntId(mSensorData.getAntRPMSensorId());
                mBike.setRpmAntTransType(mSensorData.getAntRPMTransType());
            } else {
                mBike.setRpmAntId(0);
                mBike.setRpmAntTransType(0);
            }


            // Speed
            if (mSensorData.getAntSpeedSensorId() > 0) {
                mBike.setSpeedAntId(mSensorData.getAntSpeedSensorId());
                mBike.setSpeedAntTransType(mSensorData.getAntSpeedTransType());
            } else {
                mBike.setSpeedAntId(0);
                mBike.setSpeedAntTransType(0);
            }
        }

        // The preference takes the inverse of the option, so an unchecked option saves GPS speed
        // as enabled.
        mUserProfileSettingDataHolder.setGPS(!mOptionButtonGPS.isChecked());

        DebugUtil.d(TAG, "-------------------------------------------------------------");
        DebugUtil.d(TAG, "CycleComputerName = " + mBike.getCycleComputerBleName());
        DebugUtil.d(TAG, "CycleComputerAddress = " + mBike.getCycleComputerBleAddress());
        DebugUtil.d(TAG, "-------------------------------------------------------------");
        DebugUtil.d(TAG, "HrName = " + mBike.getHrBleName());
        DebugUtil.d(TAG, "HrAddress = " + mBike.getHrBleAddress());
        DebugUtil.d(TAG, "-------------------------------------------------------------");
        DebugUtil.d(TAG, "CscAntId = " + mBike.getCscAntId());
        DebugUtil.d(TAG, "CscAntTransType = " + mBike.getCscAntTransType());
        DebugUtil.d(TAG, "-------------------------------------------------------------");
        DebugUtil.d(TAG, "HrAntId = " + mBike.getHrAntId());
        DebugUtil.d(TAG, "HrAntTransType = " + mBike.getHrAntTransType());
        DebugUtil.d(TAG, "-------------------------------------------------------------");

        // Only this call persists the changes; Back, the up arrow and the back text finish without
        // reaching it.
        mBikeDao.update(mBike);
    }

    /**
     * Refreshes every BLE row, then the ANT rows and the GPS lock. The poller thread, the
     * receiver, onResume, service connection and each disconnect all call it. View changes go
     * through runOnUiThread, so calls from the poller thread touch views only on the main thread.
     */
    private void updateBleStatus() {
        // Before the service is bound there is no state to show, and the rows keep whatever they
        // last showed.
        if (mWellfitService == null) return;

        // The cycle computer and e-bike rows reflect the same BLE connection, so both show the
        // same name or both show "unconnected".
        if (mWellfitService.isCycleComputerConnected()) {
            updateBleButton(mImageViewBleCycleComputer, mTextViewBleCycleComputer, true, mWellfitService.getCycleComputerName());
            updateBleButton(mImageViewBleYMCEBike, mTextViewBleYMTEbike, true, mWellfitService.getCycleComputerName());
        } else {
            updateBleButton(mImageViewBleCycleComputer, mTextViewBleCycleComputer, false, null);
            updateBleButton(mImageViewBleYMCEBike, mTextViewBleYMTEbike, false, null);
        }

        if (mWellfitService.isHrConnected()) {
            updateBleButton(mImageViewBleHr, mTextViewBleHr, true, mWellfitService.getHrName());
        } else {
            updateBleButton(mImageViewBleHr, mTextViewBleHr, false, null);
        }

        if (mWellfitService.isCscConnected()) {
            updateBleButton(mImageViewBleCsc, mTextViewBleCsc, true, mWellfitService.getCscName());
        } else {
            updateBleButton(mImageViewBleCsc, mTextViewBleCsc, false, null);
        }

        if (mWellfitService.isPowerConnected()) {
            updateBleButton(mImageViewBlePower, mTextViewBlePower, true, mWellfitService.getPowerName());
        } else {
            updateBleButton(mImageViewBlePower, mTextViewBlePower, false, null);
        }

        // Runs after the BLE rows because it also applies the GPS lock, which depends on the BLE
        // CSC state read just above.
        updateAntStatus();

        // While the meter is connected the BLE CSC and power rows are hidden; once it disconnects
        // they are shown again.
        if (mWellfitService.isCycleComputerConnected()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLinearLayoutBleCsc.setVisibility(View.GONE);
                    mLinearLayoutBlePower.setVisibility(View.GONE);
                }
            });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLinearLayoutBleCsc.setVisibility(View.VISIBLE);
                        mLinearLayoutBlePower.setVisibility(View.VISIBLE);
                    }
                });
            }
    }

    /**
     * Takes fresh sensor data from the service, applies the GPS lock, and sets the five ANT rows.
     * Without a meter connection every ANT row shows off. With one, a row shows on only when its
     * id is above 0 and the BLE CSC is not connected, and RPM and speed also need their enabled
     * flag.
     */
    private void updateAntStatus() {
        // setGPSStatusDisable reads mSensorData, so this assignment must come first.
        mSensorData = mWellfitService.getSensorData();
        setGPSStatusDisable();
        // The power row's ANT button changes only in this branch; when the meter is connected it
        // keeps its last state.
        if (!mWellfitService.isCycleComputerConnected()) {
            updateAntButton(mImageViewAntCsc, mTextViewAntCsc, false, 0);
            updateAntButton(mImageViewAntHr, mTextViewAntHr, false, 0);
            updateAntButton(mImageViewAntPower, mTextViewAntPower, false, 0);
            updateAntButton(mImageViewAntSpeed, mTextViewAntSpeed, false, 0);
            updateAntButton(mImageViewAntRpm, mTextViewAntRpm, false, 0);
        } else {
            // HR uses the same three cases: id known with no BLE HR shows the id; id known with
            // BLE HR connected shows off; id 0 shows off and resets the transmission type.
            if (mSensorData.getAntCSCSensorId() > 0 && !mWellfitService.isCscConnected())
                updateAntButton(mImageViewAntCsc, mTextViewAntCsc, true, mSensorData.getAntCSCSensorId());
            else if(mSensorData.getAntCSCSensorId() > 0)
                updateAntButton(mImageViewAntCsc, mTextViewAntCsc, false, mSensorData.getAntCSCSensorId());
            else {
                updateAntButton(mImageViewAntCsc, mTextViewAntCsc, false, 0);
                // Id 0 with a leftover transmission type would be saved as a half-cleared pairing,
                // so the type is zeroed here as well.
                mSensorData.setAntCSCTransType(0);
            }
            if(mSensorData.getAntHRSensorId() > 0 && !mWellfitService.isHrConnected())
                updateAntButton(mImageViewAntHr, mTextViewAntHr, true, mSensorData.getAntHRSensorId());
            else if(mSensorData.getAntHRSensorId() > 0)
                updateAntButton(mImageViewAntHr, mTextViewAntHr, false, mSensorData.getAntHRSensorId());
            else {
                updateAntButton(mImageViewAntHr, mTextViewAntHr, false, 0);
                mSensorData.setAntHRTransType(0);
            }
            // A BLE CSC connection overrides the ANT RPM row; for example, id 5 with a BLE CSC
            // connected shows "unconnected" even if ANT RPM is enabled.
            if(mSensorData.getAntRPMSensorId() > 0 && !mWellfitService.isCscConnected() && mSensorData.isAntRPMSensorEnabled())
                updateAntButton(mImageViewAntRpm, mTextViewAntRpm, true, mSensorData.getAntRPMSensorId());
            else
                updateAntButton(mImageViewAntRpm, mTextViewAntRpm, false, 0);
            if(mSensorData.getAntSpeedSensorId() > 0 && !mWellfitService.isCscConnected() && mSensorData.isAntSpeedSensorEnabled())
                updateAntButton(mImageViewAntSpeed, mTextViewAntSpeed, true, mSensorData.getAntSpeedSensorId());
            else
                updateAntButton(mImageViewAntSpeed, mTextViewAntSpeed, false, 0);
        }
    }

    /**
     * GPS speed is forced off, on the option and on the switch, and the option is locked when BLE
     * CSC is connected or an ANT CSC or ANT speed id is known. Otherwise the option is unlocked
     * but its value is left as it is. The views change on the main thread, as the poller thread
     * also gets here.
     */
    public void setGPSStatusDisable(){
        if (mWellfitService == null) return;

        runOnUiThread(() -> {
            if (mWellfitService.isCscConnected()) {
                // disable GPS setting
                SharedPreferencesUtil.putBoolean(this, UserProfileSettingDataHolder.KEY_GPS_SPEED_ENABLE, false);
                mOptionButtonGPS.setChecked(true);
                switchCompatGpsSpd.setChecked(false);
                changeSwitchGPSSPDText();
                mOptionButtonGPS.setOptionClickEnable(false);
            }else if(!mWellfitService.isCscConnected()){
                if(mSensorData.getAntCSCSensorId() > 0 || mSensorData.getAntSpeedSensorId() > 0){
                    // an ANT CSC or speed sensor is present, disable GPS setting
                    SharedPreferencesUtil.putBoolean(this, UserProfileSettingDataHolder.KEY_GPS_SPEED_ENABLE, false);
                    mOptionButtonGPS.setChecked(true);
                    switchCompatGpsSpd.setChecked(false);
                    changeSwitchGPSSPDText();
                    mOptionButtonGPS.setOptionClickEnable(false);
                }else {
                    mOptionButtonGPS.setOptionClickEnable(true);
                }
            }
        });
        // When called on the main thread the runnable above has already run; from the poller it is
        // queued first. Either way this message follows it, so the button is redrawn after its
        // state changes.
        Message message = new Message();
        message.what = GPS_BUTTON_INVALIDATE;
        handler.sendMessage(message);
    }

    /**
     * Positions in an ANT/BLE choice list: 0 changes the BLE CSC, 1 offers to drop the ANT CSC,
     * and 2 asks the meter to search for an ANT CSC. Other positions do nothing.
     */
    DialogInterface.OnClickListener HaveAntCscClickListener = (dialog, which) -> {
        switch (which) {
            case 0:
                changeBleCscSetting();
                break;
            case 1:
                changeAntCscSetting();
                break;
            case 2:
                meterSearchAnt(SensorTypeEnum.CSC);
                break;
        }
    };

    /**
     * Same choice list as the CSC listener, but for heart rate: 0 changes BLE HR, 1 offers to drop
     * ANT HR, and 2 starts an ANT HR search.
     */
    DialogInterface.OnClickListener HaveAntHrClickListener = (dialog, which) -> {
        switch (which) {
            case 0:
                changeBleHrSetting();
                break;
            case 1:
                changeAntHrSetting();
                break;
            case 2:
                meterSearchAnt(SensorTypeEnum.HR);
                break;
        }
    };

    /**
     * Saves, then, unless YMCPowerCircleActivity.backFromBtSet is set, finishes the stored
     * HomeActivity and starts a new one. Last it finishes the stored setting activities, this one
     * included.
     */
    private void saveAndLeave() {
        save();
        // goToHomeActivity already finishes this screen; closeSettingActivity may then call
        // finish() on it again, which stopThread tolerates.
        if (!YMCPowerCircleActivity.backFromBtSet) {
            if (ActivityInstanceDataHolder.HomeActivity != null)
                ActivityInstanceDataHolder.HomeActivity.finish();
            goToHomeActivity();
        }
        // Runs on both paths, so the stored profile and cycle setting screens close even when
        // HomeActivity is not restarted.
        closeSettingActivity();
    }

    /**
     * Dispatches by view identity. The BLE HR and CSC rows and the four CSC/HR buttons all go to
     * changeAntBleSensorState, the meter and e-bike rows go to changeBleCycleComputer, and the ANT
     * speed and RPM rows have their own checks inline.
     */
    @Override
    public void onClick(View v) {
        if (v == mTextViewBack) {
            finish();
        } else if (v == mTextViewDone || v == mImageViewDone) {
            saveAndLeave();
        }
        //  YMT / E-Bike Click
        else if (v == mLinearLayoutBleCycleComputer) {
            changeBleCycleComputer();
        }
        // BLE HR Click
        else if (v == mLinearLayoutBleHr) {
            changeAntBleSensorState(SensorTypeEnum.HR);
        }
        // BLE CSC Click
        else if (v == mLinearLayoutBleCsc) {
            changeAntBleSensorState(SensorTypeEnum.CSC);
        }
        // ANT Speed Click
        else if (v == mLinearLayoutAntSpeed) {
            // ANT speed cannot be changed while an ANT or BLE CSC is enabled. A known id leads to
            // a disconnect prompt. Id 0 starts a meter search only if the meter is connected;
            // otherwise the click does nothing.
            if (mSensorData.isAntCSCSensorEnabled()|| mSensorData.isBleCSCSensorEnabled()) {
                // Disconnect before Switch
                showAlertDialog(getString(R.string.already_connected_csc_sensor));
            } else {
                if (mSensorData.getAntSpeedSensorId() > 0) {
                    showYesNoAlertDialog(SensorTypeEnum.SPEED, getString(R.string.check_ant_disconnect_tip), false);
                } else {
                    // meterSearchAnt if meter online
                    if (mWellfitService.isCycleComputerConnected())
                        meterSearchAnt(SensorTypeEnum.SPEED);
                }
            }
        }
        // ANT RPM Click
        else if (v == mLinearLayoutAntRpm) {
            if (mSensorData.isAntCSCSensorEnabled()|| mSensorData.isBleCSCSensorEnabled()) {
                // Disconnect before Switch
                showAlertDialog(getString(R.string.already_connected_csc_sensor));
            } else {
                // RPM follows the same rules as speed; isAnt false makes no difference, since the
                // RPM case of disconnectBleSensor always clears the ANT fields.
                if (mSensorData.getAntRPMSensorId() > 0) {
                    showYesNoAlertDialog(SensorTypeEnum.RPM, getString(R.string.check_ant_disconnect_tip), false);
                } else {
                    // meterSearchAnt if meter online
                    if (mWellfitService.isCycleComputerConnected())
                        meterSearchAnt(SensorTypeEnum.RPM);
                }
            }
        }
        // BLE CSC and ANT CSC Btn Click
        else if (v == ble_csc_btn || v == ant_csc_btn) {
            changeAntBleSensorState(SensorTypeEnum.CSC);
        }
        // BLE HR Btn and ANT HR Btn Click
        else if (v == ble_hr_btn || v == ant_hr_btn) {
            changeAntBleSensorState(SensorTypeEnum.HR);
        }
        // BLE Power Click
        else if (v == mLinearLayoutBlePower) {
            changeBlePower();
        }//  YMT / E-Bike Click
        else if (v == mLinearLayoutBleYmtEbike) {
            changeBleCycleComputer();
        }
    }

    /**
     * A connected sensor gets a confirm-to-disconnect prompt; otherwise the sensor list opens for
     * this type and its result comes back through onActivityResult. changeBlePower and the other
     * BLE change methods follow this same pattern.
     */
    private void changeBleCycleComputer() {
        if (mWellfitService.isCycleComputerConnected()) {
            showYesNoAlertDialog(SensorTypeEnum.CYCLE_COMPUTER, getString(R.string.check_ble_disconnect_tip), false);
        } else {
            goToSensorListActivity(SensorTypeEnum.CYCLE_COMPUTER);
        }
    }

    private void changeBlePower() {
        if (mWellfitService.isPowerConnected()) {
            showYesNoAlertDialog(SensorTypeEnum.POWER, getString(R.string.check_ble_disconnect_tip), false);
        } else {
            goToSensorListActivity(SensorTypeEnum.POWER);
        }
    }

    private void changeBleHrSetting() {
        if (mWellfitService.isHrConnected()) {
            showYesNoAlertDialog(SensorTypeEnum.HR, getString(R.string.check_ble_disconnect_tip), false);
        } else {
            goToSensorListActivity(SensorTypeEnum.HR);
        }
    }

    private void changeBleCscSetting() {
        if (mWellfitService.isCscConnected()) {
            showYesNoAlertDialog(SensorTypeEnum.CSC, getString(R.string.check_ble_disconnect_tip), false);
        } else {
            goToSensorListActivity(SensorTypeEnum.CSC);
        }
    }

    /**
     * Prompts to drop the ANT CSC only when it is enabled; otherwise the call does nothing.
     */
    private void changeAntCscSetting() {
        if (mSensorData.isAntCSCSensorEnabled()) {
            showYesNoAlertDialog(SensorTypeEnum.CSC, getString(R.string.check_ant_disconnect_tip), true);
        }
    }

    private void changeAntHrSetting() {
        if (mSensorData.isAntHRSensorEnabled()) {
            showYesNoAlertDialog(SensorTypeEnum.HR, getString(R.string.check_ant_disconnect_tip), true);
        }
    }

    private void changeBlePowerSetting() {
        if (mWellfitService.isPowerConnected()) {
            showYesNoAlertDialog(SensorTypeEnum.POWER, getString(R.string.check_ble_disconnect_tip), false);
        } else {
            goToSensorListActivity(SensorTypeEnum.POWER);
        }
    }

    /**
     * Position 0 changes the BLE CSC. Position 1 disconnects the BLE CSC and, when no ANT CSC id
     * is known yet, asks the meter to search for one.
     */
    DialogInterface.OnClickListener canConnectAntCscClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case 0:
                    changeBleCscSetting();
                    break;
                case 1:
                    // isAnt false takes the BLE path, so only the BLE link is closed and the ANT
                    // fields are left alone.
                    disconnectBleSensor(SensorTypeEnum.CSC, false);
                    if (mSensorData.getAntCSCSensorId() == 0) {
                        // try to meterSearchAnt
                        meterSearchAnt(SensorTypeEnum.CSC);
                    }
                    break;
            }
        }
    };

    DialogInterface.OnClickListener canConnectAntHrClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case 0:
                    changeBleHrSetting();
                    break;
                case 1:
                    disconnectBleSensor(SensorTypeEnum.HR, false);
                    if (mSensorData.getAntHRSensorId() == 0) {
                        // try to meterSearchAnt
                        meterSearchAnt(SensorTypeEnum.HR);
                    }
                    break;
            }
        }
    };

    /**
     * Whatever the ANT state, CSC goes to changeBleCscSetting and any other type to
     * changeBleHrSetting; the ANT flag only decides which string array is loaded.
     */
    public void changeAntBleSensorState(SensorTypeEnum ste) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        boolean antEnabled = false;
        if (ste.equals(SensorTypeEnum.CSC))
            antEnabled = mSensorData.isAntCSCSensorEnabled();
        else
            antEnabled = mSensorData.isAntHRSensorEnabled();

        if(antEnabled) {
            String[] items = getResources().getStringArray(R.array.ant_ble_sensor_menu_items);
            if (ste.equals(SensorTypeEnum.CSC))
                changeBleCscSetting();
            else
                changeBleHrSetting();
        }
        else {
            String[] items = getResources().getStringArray(R.array.ant_ble_sensor_no_ant_menu_items);
            if (ste.equals(SensorTypeEnum.CSC))
                changeBleCscSetting();
            else
                changeBleHrSetting();
        }
    }

    /**
     * Sends a three-byte command to the meter whose last byte depends on the type: SPEED 1, RPM 2,
     * HR 3, CSC 4. It records the pending search type and shows a progress dialog that closes on
     * sensor data, meter disconnect or timeout.
     */
    private void meterSearchAnt(SensorTypeEnum ste) {
        byte[] value = new byte[3];
        value[0] = (byte) 0xE0;
        value[1] = (byte) 0x29;
        // Reset first so that a type with no matching case leaves last byte 0 and no pending
        // search, which means no result check will run.
        searchAntSensorTypeEnum = SensorTypeEnum.CYCLE_COMPUTER;
        if (ste.equals(SensorTypeEnum.SPEED)) {
            value[2] = (byte) 0x01;
            searchAntSensorTypeEnum = SensorTypeEnum.SPEED;
        }
        if (ste.equals(SensorTypeEnum.RPM)) {
            value[2] = (byte) 0x02;
            searchAntSensorTypeEnum = SensorTypeEnum.RPM;
        }
        if (ste.equals(SensorTypeEnum.HR)) {
            value[2] = (byte) 0x03;
            searchAntSensorTypeEnum = SensorTypeEnum.HR;
        }
        if (ste.equals(SensorTypeEnum.CSC)) {
            value[2] = (byte) 0x04;
            searchAntSensorTypeEnum = SensorTypeEnum.CSC;
        }
        // The command is sent before the dialog appears, so a send that throws leaves no dialog
        // open.
        mWellfitService.send(value);

         // The dialog is indeterminate and not cancelable, so only the receiver or
         // autoCloseRunnable can dismiss it. A new search replaces the reference to any earlier
         // dialog.
         searchAntProgressDialog = ProgressDialog.show(this, "", getString(R.string.search_for_ant_device_tip), true, false);
         // 60000 ms, so a search with no reply closes its dialog after 60 s.
         autoCloseHandler.postDelayed(autoCloseRunnable, 60000);
    }
    private ProgressDialog searchAntProgressDialog;
    private AlertDialog mAlertDialog;
    Handler autoCloseHandler = new Handler();
    /**
     * Timeout for the ANT search dialog; it does nothing if no dialog was ever shown.
     */
    Runnable autoCloseRunnable = new Runnable() {
        @Override
        public void run() {
            if (searchAntProgressDialog != null) {
                DebugUtil.d(TAG, "SearchAnt Handler process dialog dismiss");
                searchAntProgressDialog.dismiss();
                // Also drops any other pending post of this same runnable, for example a timeout
                // from a later search that is still queued.
                autoCloseHandler.removeCallbacks(autoCloseRunnable);
            }
        }
    };

    /**
     * Returns from SensorListActivity feed this method. A null or empty address ends it with
     * nothing sent and no toast, and a blank name becomes the "unknown" string. For SPEED or RPM
     * no case matches, yet the toast still appears.
     */
    private void connectBleSensor(SensorTypeEnum ste, String name, String address) {
        if (address == null || address.length() == 0) return;
        if (name == null || name.length() == 0) name = getString(R.string.unknown);
        switch (ste) {
            case CSC:
                mWellfitService.connectToBleCSC(name, address);
                break;
            case HR:
                mWellfitService.connectToBleHR(name, address);
                break;
            case CYCLE_COMPUTER:
                mWellfitService.connectToBleCycleComputer(name, address);
                break;
            case POWER:
                mWellfitService.connectToBlePOWER(name, address);
                break;
        }

        // Shows the attempt only; the outcome comes later through the connected broadcasts and the
        // poller refresh.
        ToastUtil.show(this, getString(R.string.trying_to_connect_to) + name, true, false);
    }

    /**
     * With isAnt true for CSC or HR, and always for SPEED and RPM, the ANT enabled flag, id and
     * transmission type are cleared and the service's sensor data, encoded by toD4(false), is sent
     * to the meter. Otherwise the matching BLE link is closed.
     */
    private void disconnectBleSensor(SensorTypeEnum ste, boolean isAnt) {
        switch (ste) {
            case CSC:
                if (isAnt) {
                    mSensorData.setAntCSCSensorEnabled(false);
                    mSensorData.setAntCSCSensorId(0);
                    mSensorData.setAntCSCTransType(0);
                    // The packet is built from the service's sensor data, not from mSensorData.
                    mWellfitService.send(mWellfitService.getSensorData().toD4(false));
                } else {
                    mWellfitService.disconnectToBleCSC();
                }
                break;
            case HR:
                if (isAnt) {
                    mSensorData.setAntHRSensorEnabled(false);
                    mSensorData.setAntHRSensorId(0);
                    mSensorData.setAntHRTransType(0);
                    mWellfitService.send(mWellfitService.getSensorData().toD4(false));
                } else {
                    mWellfitService.disconnectToBleHr();
                }
                break;
            case SPEED:
                mSensorData.setAntSpeedSensorEnabled(false);
                mSensorData.setAntSpeedSensorId(0);
                mSensorData.setAntSpeedTransType(0);
                mWellfitService.send(mWellfitService.getSensorData().toD4(false));
                break;
            case RPM:
                mSensorData.setAntRPMSensorEnabled(false);
                mSensorData.setAntRPMSensorId(0);
                mSensorData.setAntRPMTransType(0);
                mWellfitService.send(mWellfitService.getSensorData().toD4(false));
                break;
            // Dropping the meter pauses the ride, turns off auto-reconnect before disconnecting,
            // marks every ANT sensor disabled and sets the service's doOffCycleMeter flag.
            case CYCLE_COMPUTER:
                mWellfitService.changeToPauseMode();
                mWellfitService.setMeterTryToReconnect(false);
                mWellfitService.disconnectToBleCycleComputer();
                mSensorData.setAllAntSensorDisable();
                mWellfitService.doOffCycleMeter = true;
                break;
            case POWER:
                mWellfitService.disconnectToBlePOWER();
                break;
        }
        // Redraws at once instead of waiting up to 750 ms for the poller.
        updateBleStatus();
    }

    /**
     * The sensor type travels as its toString() text; onActivityResult turns the returned
     * "SensorType" back with SensorTypeEnum.get.
     */
    private void goToSensorListActivity(SensorTypeEnum ste) {
        Intent intent = new Intent(this, SensorListActivity.class);
        intent.putExtra("SensorType", ste.toString());
        startActivityForResult(intent, PICK_SENSOR_ADDRESS);
    }

    private void goToHomeActivity() {
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    /**
     * Every exit path ends the poller here, so polling stops as soon as the screen begins to close
     * instead of at onDestroy.
     */
    @Override
    public void finish() {
        super.finish();
        stopThread();
    }

    /**
     * Finishes each stored setting activity that is not null; an exception from any of them is
     * printed and the rest of the block is skipped.
     */
    private void closeSettingActivity() {
        try {
            if (ActivityInstanceDataHolder.UserProfileSettingActivity != null) {
                ActivityInstanceDataHolder.UserProfileSettingActivity.finish();
            }
            if (ActivityInstanceDataHolder.CycleSettingActivity != null) {
                ActivityInstanceDataHolder.CycleSettingActivity.finish();
            }
            if (ActivityInstanceDataHolder.SensorSettingActivity != null) {
                ActivityInstanceDataHolder.SensorSettingActivity.finish();
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Each action does its own work, then every broadcast, matched or not, ends with a full
     * updateBleStatus refresh.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.welberel.util.action.cycle.computer.connected".equals(action)) {
                // Reads a flag from a preferences file named by DebugPageActivity, defaulting to
                // true; when set, the service is paused unless riding and the sync dialog is
                // shown.
                if (getSharedPreferences(DebugPageActivity.strSyncYMCConnect, 0).getBoolean(DebugPageActivity.strSyncYMC, true)) {
                    if (!mWellfitService.isRidingMode()) mWellfitService.changeToPauseMode();
                    progressYMCMeterSyncDialog.show();
                }
                // The 15000 ms dismiss is scheduled even when the dialog was not shown, so a
                // missing meter reply closes it after 15 s at most.
                new Handler().postDelayed(() -> {
                    if (progressYMCMeterSyncDialog != null) {
                        progressYMCMeterSyncDialog.dismiss();
                        DebugUtil.d(TAG, "Meter no ack, auto dismiss dialog!");
                    }
                }, 15000);
            } else if ("com.welberel.util.action.cycle.computer.gatt.disconnected".equals(action)) {
                DebugUtil.d(TAG, "SearchAnt Meter DISCONNECT");
                // A meter disconnect ends any ANT search: the dialog closes, the pending type is
                // reset so no result check runs later, and the timeout is cancelled.
                if (searchAntProgressDialog != null)
                    searchAntProgressDialog.dismiss();
                searchAntSensorTypeEnum = SensorTypeEnum.CYCLE_COMPUTER;
                autoCloseHandler.removeCallbacks(autoCloseRunnable);
                if (progressYMCMeterSyncDialog.isShowing())progressYMCMeterSyncDialog.dismiss();
            } else if ("com.welberel.util.action.hr.connected".equals(action)) {
                requestBleHrBatteryLevel();
            } else if ("com.welberel.util.action.hr.disconnected".equals(action)) {
                // nothing to do besides the status refresh below
            } else if ("com.welberel.util.action.csc.connected".equals(action)) {
                requestBleCscBatteryLevel();
            } else if ("com.welberel.util.action.csc.disconnected".equals(action)) {
                // nothing to do besides the status refresh below
            } else if ("com.welberel.util.action.sensor.data.is.ready".equals(action)) {
                // Ant update
                updateAntStatus();
                DebugUtil.d(TAG, "SearchAnt Update Sensor data success");
                if (searchAntProgressDialog != null)
                    searchAntProgressDialog.dismiss();
                // Sensor data also arrives when no search was started. The result check runs only
                // when a search type was recorded, and only once for that search.
                if (!searchAntSensorTypeEnum.equals(SensorTypeEnum.CYCLE_COMPUTER))
                    detectAntSensorResult();
                searchAntSensorTypeEnum = SensorTypeEnum.CYCLE_COMPUTER;
                autoCloseHandler.removeCallbacks(autoCloseRunnable);
            } else if ("com.welberel.util.action.power.connected".equals(action)) {
                requestBlePowerBatteryLevel();
            } else if ("com.welberel.util.action.wrong.ble.device".equals(action)) {
                ToastUtil.show(SensorSettingActivity.this, getString(R.string.wrong_ble_sensor), true, false);
            } else if ("com.welberel.util.action.yep.app_sync".equals(action)) {
                // A sync started by the app shows the same dialog with the same 15 s limit;
                // meter_send_du_sync_three is the reply that closes it sooner.
                progressYMCMeterSyncDialog.show();
                DebugUtil.d(TAG, "progressYMCMeterSyncDialog.show()");
                 new Handler().postDelayed(() -> {
                        if (progressYMCMeterSyncDialog != null) {
                            progressYMCMeterSyncDialog.dismiss();
                            DebugUtil.d(TAG, "Meter no ack, auto dismiss dialog!");
                        }
                    }, 15000);
            }else if ("com.welberel.util.action.yep.meter_send_du_sync_three".equals(action)) {
                // The dialog is created in initViews and never set back to null, so this check
                // always passes once the view is set up.
                if (progressYMCMeterSyncDialog != null){
                    progressYMCMeterSyncDialog.dismiss();
                    DebugUtil.d(TAG, "progressYMCMeterSyncDialog.cancel()");
                }
            }else if ("com.welberel.util.action.yep.meter_turn_off".equals(action)) {
                DebugUtil.d(TAG, "YMC METER TURN OFF" );
            }
            // Hr and csc disconnect broadcasts rely only on this refresh.
            updateBleStatus();
        }
    };

    /**
     * Only PICK_SENSOR_ADDRESS with RESULT_OK leads to a connect; cancel, other codes, or an
     * unbound service return with nothing done.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (mWellfitService == null) return;
        switch (requestCode) {
            case PICK_SENSOR_ADDRESS:
                if (resultCode == Activity.RESULT_OK)  {
                    // Name, address and type come from the list activity's extras, and
                    // connectBleSensor then rejects a missing address.
                    connectBleSensor(SensorTypeEnum.get(data.getStringExtra("SensorType")), data.getStringExtra("Name"), data.getStringExtra("Address"));
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onWellfitServiceConnected() {
        updateBleStatus();
    }

    /**
     * On: the BLE-on icon and the device name. Off: the BLE-off icon and "unconnected", ignoring
     * the name passed in.
     */
    private void updateBleButton(final ImageView imageView, final TextView textView, boolean isConnected, String name) {
        runOnUiThread(() -> {
            if (isConnected) {
                imageView.setImageResource(R.drawable.img_button_ble_on);
                textView.setText(name);
            } else {
                imageView.setImageResource(R.drawable.img_button_ble_off);
                textView.setText(getString(R.string.unconnected));
            }
        });
    }

    /**
     * On: the ANT-on icon and a four-character label from the id. Off: the ANT-off icon and
     * "unconnected", ignoring the id.
     */
    private void updateAntButton(final ImageView imageView, final TextView textView, boolean isConnected, int antId)  {
        runOnUiThread(() -> {
            if (isConnected) {
                // Shown when the conversion below throws, so the label is never empty while the
                // row is on.
                String deviceId = "FFFF";
                try {
                    // Keeps characters 4 to 7 of the converted string, upper-cased; an
                    // eight-character result "12ab34cd" gives "34CD". A result shorter than 8
                    // characters throws and leaves "FFFF".
                    deviceId = ByteUtil.toString2(ByteUtil.toBytes(antId)).substring(4,8).toUpperCase();
                }catch (Exception e){
                    e.printStackTrace();
                }
                imageView.setImageResource(R.drawable.img_button_ant_on);
                textView.setText(deviceId);
            } else {
                imageView.setImageResource(R.drawable.img_button_ant_off);
                textView.setText(getString(R.string.unconnected));
            }
        });
    }

    /**
     * Sends the request one second later on the main thread's Handler; the three battery-level
     * methods below use the same one-second delay.
     */
    private void requestSensorData() {
        new Handler().postDelayed(() -> {
            mWellfitService.requestSensorData();
        }, 1000);
    }

    /**
     * Called on the HR connected broadcast, so the battery request goes out one second after the
     * link reports connected.
     */
    private void requestBleHrBatteryLevel() {
        new Handler().postDelayed(() -> {
            mWellfitService.requestBleHRBatteryLevel();
        }, 1000);
    }

    private void requestBleCscBatteryLevel() {
        new Handler().postDelayed(() -> {
            mWellfitService.requestBleCSCBatteryLevel();
        }, 1000);
    }

    private void requestBlePowerBatteryLevel() {
        new Handler().postDelayed(() -> {
            mWellfitService.requestBlePOWERBatteryLevel();
        }, 1000);
    }

    /**
     * Yes runs disconnectBleSensor with the given type and isAnt; No and a touch outside just
     * close the dialog.
     */
    private void showYesNoAlertDialog(final SensorTypeEnum ste, String message, final boolean isAnt) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setPositiveButton(getString(android.R.string.yes), (dialog, which) -> {
                    disconnectBleSensor(ste, isAnt);
                })
                    .setNegativeButton(getString(android.R.string.no), (dialog, which) -> {
                    });
        AlertDialog alertDialog = builder.create();
        // Unlike showAlertDialog, this prompt can be dismissed by touching outside it, which
        // counts as No.
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    /**
     * Stops any earlier poller before starting a new one, so at most one thread polls at a time.
     */
    private void startThread() {
        stopThread();

        mThreadRunningFlag = true;
        mThread = new Thread(() -> {
            try {
                while (mThreadRunningFlag) {
                    // The sleep comes before the first refresh, so the first poll runs 750 ms
                    // after start; an interrupt during the sleep throws, which ends the loop.
                    Thread.sleep(750);
                    updateBleStatus();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        mThread.start();
    }

    /**
     * Clears the flag, then interrupts, so a thread between sleeps also stops at the next loop
     * check.
     */
    private void stopThread() {
        if (mThread != null) {
            mThreadRunningFlag = false;
            // Interrupt wakes the thread from sleep at once instead of waiting out the rest of the
            // 750 ms.
            mThread.interrupt();
            mThread = null;
        }
    }

    /**
     * Any change of the GPS option forces it back to off when the GPS provider is off, then
     * applies the CSC lock rules.
     */
    @Override
    public void onCheckedChanged(OptionButton optionButton, boolean isChecked) {
        if (!checkGPS())mOptionButtonGPS.setChecked(true);
        setGPSStatusDisable();
    }

    /**
     * Returns whether the GPS provider is enabled. When it is not, it also stores GPS speed as
     * disabled and shows an alert, so each call with GPS off shows one more dialog.
     */
    public boolean checkGPS() {
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // Writes the preference at once, so GPS speed stays off even if the user leaves
            // without saving.
            SharedPreferencesUtil.putBoolean(this, UserProfileSettingDataHolder.KEY_GPS_SPEED_ENABLE, false);
            showAlertDialog(getString(R.string.require_gps_tips));
            return false;
        }
        return true;
    }

    /**
     * Information-only dialog with a single OK button; a touch outside does not close it.
     */
    private void showAlertDialog(String message) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message).setPositiveButton(android.R.string.ok, (dialog, id) -> {
            // close
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Yes turns GPS speed on and leaves only if the GPS provider is enabled; otherwise the option
     * stays off and the screen stays open. No turns it off and leaves.
     */
    private void showDetectNoSensorNoGPSAlertDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.require_gps_choose_tips))
                .setPositiveButton(GetInfoApplication.getAppContext().getString(android.R.string.yes), (dialog, id) -> {
                    // checkGPS shows its own alert when GPS is off, so the user sees a second
                    // dialog in that case.
                    if (checkGPS()) {
                        mOptionButtonGPS.setChecked(false);
                        saveAndLeave();
                    } else {
                        mOptionButtonGPS.setChecked(true);
                    }
                })
                .setNegativeButton(GetInfoApplication.getAppContext().getString(android.R.string.no), (dialog, id) -> {
                    // saveAndLeave stores the inverse of this checked option, so GPS speed is
                    // saved as disabled.
                    mOptionButtonGPS.setChecked(true);
                    saveAndLeave();
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * One second later, builds a profile for mBike and sends packet D0, waits through
     * Tools.d0AndD1Delay, then sends D1. A null profile sends nothing and leaves mIsSynced
     * unchanged.
     */
    private void syncUserAndBikeData() {
        new Handler().postDelayed(() -> {
            UserProfile userProfile = mUserProfileSettingDataHolder.getUserProfile(mBike);
            if (userProfile != null) {
                mWellfitService.send(userProfile.toD0());
                // D1 is sent only after this delay, so the two packets never go out back to back.
                Tools.d0AndD1Delay();
                mWellfitService.send(userProfile.toD1());
                mIsSynced = true;
            }
        }, 1000);
    }

    /**
     * Only the GPS speed switch is handled; the option is then set to its inverse, the ON/OFF text
     * follows, and the CSC lock is applied.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.switchCompat_gps_spd) {
            // With GPS off the switch is forced off, which can fire this listener again before the
            // lines below run.
            if (!checkGPS()) {
                mOptionButtonGPS.setChecked(true);
                switchCompatGpsSpd.setChecked(false);
            }
            // Keeps the option the inverse of the switch, for example a switch at on leaves the
            // option unchecked.
            mOptionButtonGPS.setChecked(!switchCompatGpsSpd.isChecked());
            changeSwitchGPSSPDText();
            setGPSStatusDisable();
        }
    }

    /**
     * The switch label shows the localized on or off string to match its checked state.
     */
    private void changeSwitchGPSSPDText(){
        if (switchCompatGpsSpd.isChecked())switchCompatGpsSpd.setText(getString(R.string.on));
        else switchCompatGpsSpd.setText(getString(R.string.off));
    }

    /**
     * Created during field setup on the main thread, so its messages are handled on the main
     * thread, where views may be redrawn.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case GPS_BUTTON_INVALIDATE:
                    mOptionButtonGPS.invalidate();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Back finishes without calling save(), the same as the up arrow and the back text.
     */
    @Override
    public void onBackPressed(){
            finish();
    }
}
