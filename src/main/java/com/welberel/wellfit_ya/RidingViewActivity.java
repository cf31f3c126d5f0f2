/*
 * Runs the ride screen: a pager whose first page holds up to four data panels picked by the skin
 * settings, and whose second page is a route map or, in waypoints mode, a guide arrow and distance
 * above a map. mReceiver, registered only while resumed, treats each service action as a cue to
 * read a value from the service inherited from BaseActivity, while myGPSReceiver takes location,
 * speed, timer and satellite broadcasts from MyGPSService until the ride ends. A background thread
 * blanks readings of missing sensors each second. Leaving goes through the finishing dialog, which
 * can save at once, save through RidingDataSaveAsyncTask and onSaved, or reset laps.
 */
package com.welberel.wellfit_ya;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.welberel.wellfit_ya.asynctask.RidingDataSaveAsyncTask;
import com.welberel.wellfit_ya.calculator.AvgSpeedCalculator2;
import com.welberel.wellfit_ya.calculator.MaxSpeedCalculator;
import com.welberel.wellfit_ya.calculator.SpeedCalculator;
import com.welberel.wellfit_ya.calculator.SpeedPacer;
import com.welberel.wellfit_ya.dao.HistoryLapDao;
import com.welberel.wellfit_ya.dataholder.ActivityInstanceDataHolder;
import com.welberel.wellfit_ya.dataholder.CycleSettingDataHolder;
import com.welberel.wellfit_ya.dataholder.MarkerOptionsParcel;
import com.welberel.wellfit_ya.dataholder.SkinSettingDataHolder;
import com.welberel.wellfit_ya.dataholder.UserProfileSettingDataHolder;
import com.welberel.wellfit_ya.dataholder.WeatherDataHolder;
import com.welberel.wellfit_ya.entity.BPMDisplayValue;
import com.welberel.wellfit_ya.entity.Bike;
import com.welberel.wellfit_ya.entity.HistoryLap;
import com.welberel.wellfit_ya.entity.HistorySubData;
import com.welberel.wellfit_ya.entity.LapCommand;
import com.welberel.wellfit_ya.entity.LapStatus;
import com.welberel.wellfit_ya.entity.PacerEnum;
import com.welberel.wellfit_ya.entity.PowerDisplayValue;
import com.welberel.wellfit_ya.entity.RPMDisplayValue;
import com.welberel.wellfit_ya.entity.RidingData;
import com.welberel.wellfit_ya.entity.RidingTime;
import com.welberel.wellfit_ya.entity.SkinEnum;
import com.welberel.wellfit_ya.entity.SpeedDisplayValue;
import com.welberel.wellfit_ya.entity.Unit;
import com.welberel.wellfit_ya.handler.WarrantyHandler;
import com.welberel.wellfit_ya.thread.CycleComputerBleWritingThread;
import com.welberel.wellfit_ya.thread.RidingDataThread;
import com.welberel.wellfit_ya.util.AndroidUtil;
import com.welberel.wellfit_ya.util.DebugUtil;
import com.welberel.wellfit_ya.util.MaterialPlayPauseButton;
import com.welberel.wellfit_ya.util.MusicControl;
import com.welberel.wellfit_ya.util.SharedPreferencesUtil;
import com.welberel.wellfit_ya.util.ToastUtil;
import com.welberel.wellfit_ya.util.Tools;
import com.welberel.wellfit_ya.util.TypeFaceUtil;
import com.welberel.wellfit_ya.util.UnitLimitConvertUtil;
import com.welberel.wellfit_ya.util.WorkaroundMapFragment;
import com.welberel.wellfit_ya.view.CustomProgressDialog;
import com.welberel.wellfit_ya.view.ShapeImageView;
import com.welberel.wellfit_ya.view.ViewPagerSliderBar;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.snackbar.Snackbar;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The activity is its own click, page-change, save-result and map-ready listener, so onClick,
 * onPageScrolled, onSaved and onMapReady below are entry points from those sources. onCreate
 * stores this instance in ActivityInstanceDataHolder.RidingViewActivity and onDestroy sets it back
 * to null.
 */
public class RidingViewActivity extends BaseActivity implements View.OnClickListener,
        ViewPager.OnPageChangeListener,
        RidingDataSaveAsyncTask.AsyncTaskResultListener,
        OnMapReadyCallback {
    /**
     * Text sizes in sp. Each numeric view switches to the small size when its formatted text is
     * longer than four characters and uses the big size otherwise, and the lap popup uses the lap
     * size. getScreenSize copies the three constants into the *Size fields unchanged, so a calorie
     * text of "123.4" gets 32 sp while "12.5" gets 50 sp. The fields are static, so every instance
     * shares them.
     */
    static int textBig = 50, textBigSize, textSmall = 32, textSmallSize, textLap = 20, textLapStatusSize;
    /**
     * Static so the dialog listeners can reach it as RidingViewActivity.progressDialog; each
     * onCreate replaces it. The second item of the long-ride exit list shows it before the
     * background save, and onSaved dismisses it.
     */
    public static CustomProgressDialog progressDialog;
    public static long firstTime;
    public static long lastTime;
    public static boolean isLockOn;
    /**
     * Last GPS speed values, written by myGPSReceiver only while GPS speed is enabled in the user
     * profile. mSpeed also feeds the timer-tick check that sets MyGPSService riding mode, together
     * with the three sensor handler speeds, and it keeps its last value while GPS speed is off.
     */
    public static double mSpeed;
    public static double mAvgSpeed;
    public static double mMaxSpeed;
    public static int mSpeedTime;
    public static int mSpeedCount;
    /**
     * Debug readout on the waypoint page, visible only with the debug preference, listing the
     * three direction indices each azimuth broadcast reports.
     */
    TextView forCheckDirIndexTv;
    /**
     * Debug log view on the data page: ten visible lines that scroll on their own, filled by
     * showDebugInfo.
     */
    TextView showDebugInfoTextView;
    final String TAG = "RidingViewActivity";
    /**
     * These are item positions in the exit dialog lists and must follow the order of the string
     * arrays. ACTION_SAVE is also the mode passed to finishRide.
     */
    final int ACTION_SAVE = 0, ATTION_IGNORE = 1, ATTION_RESET_THIS_LAP = 2;
    /**
     * The lap control button and the layout around it both lead to doOnLapControlButtonClicked
     * through onClick, where Tools.isFastDoubleClick drops quick repeat taps.
     */
    RelativeLayout lapControlRelativeLayout;
    MaterialPlayPauseButton materialLapControl;
    /**
     * Toolbar play/pause toggle for music, set from MusicControl.playState when built and again on
     * every updateMusicState call.
     */
    MaterialPlayPauseButton materialPlayPauseButton;
    /**
     * Preferences file read by getDebugSharePref in onCreate; finish reads it again, so finish
     * relies on onCreate having run.
     */
    SharedPreferences settings;
    /**
     * Holds whichever exit list showFinishingDialog loaded; positions in it line up with
     * ACTION_SAVE, ATTION_IGNORE and ATTION_RESET_THIS_LAP.
     */
    CharSequence[] exitDialogItemCharSequence;
    /**
     * Lap number and status taken from the service by updateLapCommand. It stays null until the
     * first such call, and both lap click handlers return early while it is null.
     */
    private LapCommand mLapCommand;
    private Button mButtonLapStatus;
    private ViewPagerSliderBar mViewPagerSliderBar;
    private ViewPager mViewPager;
    private LayoutInflater mInflater;
    private View mPageRidingData;
    private View mPageGoogleMap;
    private View mPageWayPointMap;
    /**
     * Preferred bike from the cycle settings. When it is null, onWellfitServiceConnected returns
     * before filling any view, and the MyGPSService intent carries zero for every goal.
     */
    private Bike mBike;
    /**
     * Loop condition for the sensor watch thread; stopThread clears it and also interrupts the
     * thread, so a sleeping loop ends at once.
     */
    private boolean mThreadRunningFlag;
    private AlertDialog mAlertDialog;
    /**
     * One receiver serves all three filters below, so the single unregisterReceiver call in
     * unregisterGPSRidingTimeBroadcastReceiver drops all of them together.
     */
    MyGPSReceiver myGPSReceiver = new MyGPSReceiver();
    IntentFilter GPSFilter = new IntentFilter("MyGPSFilter");
    IntentFilter timerFilter = new IntentFilter(MyGPSService.TIMER_BROADCAST);
    IntentFilter satelliteStateFilter = new IntentFilter("GPSSatelliteStatusString");
    /**
     * Set once riding time shows one minute or more; no code here turns it back to false.
     */
    boolean isOverThanMinute = false;
    /**
     * Debug flag from preferences. onCreate loads it before getScreenSize and inflaterView, which
     * read it to decide on the screen-info dialog and the direction readout.
     */
    boolean showDebugInfoBool = false;
    /**
     * Comes from the WAYPOINTS_BOOLEAN extra and decides the second pager page, the starting page,
     * map scrolling, pager weights and whether onMapReady places waypoint markers.
     */
    boolean isWaypointsMode = false;
    /**
     * Starting state of the day/night switch; onMapReady styles the map from the switch, not from
     * this field.
     */
    boolean googleMapIsNightMode = false;
    private CycleSettingDataHolder mCycleSettingDataHolder;
    private UserProfileSettingDataHolder mUserProfileSettingDataHolder;
    private SkinSettingDataHolder mSkinSettingDataHolder;
    private ImageView mImageViewBle;
    private ImageView mImageViewMusic;
    private ImageView mImageViewMusicState;
    private TextView mTextViewBack;
    private TextView mTextViewRidingTimeH;
    private TextView mTextViewRidingTimeM;
    private TextView mTextViewRidingTimeS;
    private TextView mTextViewHr;
    private ImageView mImageViewHrHeart;
    private TextView mTextViewCalorie;
    private TextView mTextViewDistance;
    private TextView mTextViewSpeed;
    private TextView mTextViewCadence;
    private TextView mTextViewPower;
    private ImageView mImageViewHrPacer;
    private ImageView mImageViewSpeedPacer;
    private ImageView mImageViewCadencePacer;
    private ImageView mImageViewPowerPacer;
    private TextView mTextViewAvgHr;
    private TextView mTextViewAvgPower;
    private TextView mTextViewMaxPower;
    private TextView mTextViewMaxHr;
    private TextView mTextViewAvgSpeed;
    private TextView mTextViewMaxSpeed;
    private TextView mTextViewAvgRPM;
    private TextView mTextViewMaxRPM;
    private TextView mTextViewTripTimeH;
    private TextView mTextViewTripTimeM;
    private TextView mTextViewTripTimeS;
    private TextView mTextViewYAMAHAAssist;
    private TextView mTextViewYAMAHAAssistMode;
    private TextView mTextViewYAMAHAThermometerBattery;
    private TextView mTextViewYAMAHAThermometerMotor;
    private TextView mTextViewYAMAHABatteryDist;
    private TextView mTextViewYAMAHAAvgAssist;
    private TextView mTextViewYAMAHABatteryPercent;
    private TextView mTextViewYAMAHAErrorCode;
    private Thread mThread;
    /**
     * Speed shown from GPS. myGPSReceiver replaces it with the GPSSpeedDisplayValue extra, and the
     * satellite handler zeroes its value and pacer when the signal is lost.
     */
    private SpeedDisplayValue mSpeedDisplayValue = new SpeedDisplayValue();
    /**
     * Starts false, so with GPS enabled in SharedPreferencesUtil the speed view shows "--" until a
     * location or satellite broadcast reports a signal. A missing extra counts as having a signal.
     */
    private boolean gpsHasSignal;
    private SpeedCalculator mSpeedCalculator = new SpeedCalculator();
    private AvgSpeedCalculator2 mAvgSpeedCalculator = new AvgSpeedCalculator2();
    private MaxSpeedCalculator mMaxSpeedCalculator = new MaxSpeedCalculator();
    private int lockBtnWidth = 0;


    WeatherDataHolder mWeatherDataHolder;
    RidingData mRidingData;
    AlertDialog lapStatusDialog;
    MarkerOptionsParcel markerOptionsParcel;
    ShapeImageView waypointGuideImg;
    private TextView waypoint_distance_txt;
    /**
     * Compass bearings for direction indices 0 to 15 in 22.5 degree steps. The azimuth handler
     * checks for 16, which means no direction, before indexing here. Index 4 gives 90, and after
     * the minus 90 offset the arrow rotation is 0.
     */
    public static final float[] dirDegress = {0, 22.5F, 45, 67.5F, 90, 112.5F, 135, 157.5F,
            180, 202.5F, 225, 247.5F, 270, 292.5F, 315, 337.5F};
    /**
     * Marker of the waypoint currently targeted; addMarkerToMap replaces it and the snackbar
     * action removes it before moving on.
     */
    private Marker marker;
    /**
     * Created once in inflaterView with indefinite length and reused; makeSnackBar sets its text
     * and action each time it shows it.
     */
    private Snackbar snackbar;
    /**
     * Null until onMapReady. Only one map fragment is requested per mode, so this holds either the
     * route map or the waypoint map.
     */
    private GoogleMap mGoogleMap;
    private MapFragment waypointMapFragment;

    /**
     * mNowLocation is the latest location from MyGPSService; each location broadcast moves the old
     * value into mLastLocation first, which gives drawPathOnMap its two ends.
     */
    private Location mNowLocation;
    private Location mLastLocation;
    private MapFragment mapFragment;
    /**
     * Waypoint progress kept in statics. onCreate resets all three so each ride starts at the
     * first waypoint with nothing finished; onMapReady sets waypointsCount and the snackbar action
     * advances the index.
     */
    public static int currWaypointIndex;
    public static int waypointsCount;
    public static boolean waypointsIsFinish;
    SwitchCompat dayNightSwitchCompat;

    /**
     * Last-seen debug values. showDebugInfo appends a line only when a new value differs from the
     * string stored here, and lastStringLength lets it redraw the view only after the log grows.
     */
    StringBuffer stringLapStatusBuffer, stringTemperatureBuffer, stringAltitudeBuffer, stringBleStateBuffer;
    LinearLayout.LayoutParams viewPagerLayoutParam;
    CharSequence[] temperture;
    String checkLapIndexState = "";
    String checkTemperatureString = "";
    String checkAltitudeString = "";
    int lastStringLength = 0;
    String checkBleStatesString = "";

    /**
     * Keeps the screen on only when no cycle computer is connected at the moment the service
     * connects; nothing here clears the flag later.
     */
    private void letScreenAlwaysOn() {
        if (!mWellfitService.isCycleComputerConnected()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            DebugUtil.d(TAG, "Screen turn on.");
        }
    }

    /**
     * Gathers display metrics for the log and for the debug screen-info dialog. The scaled sizes
     * worked out below are only logged; the text size fields get the fixed constants.
     */
    private void getScreenSize() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int displayWidth = displayMetrics.widthPixels;
        int displayHeight = displayMetrics.heightPixels;
        float density = displayMetrics.density;
        int dpi = displayMetrics.densityDpi;
        String showScreenInfo = "";
        DebugUtil.d("寬度", String.valueOf(displayWidth));
        DebugUtil.d("高度", String.valueOf(displayHeight));
        DebugUtil.d("密度", String.valueOf(density));
        DebugUtil.d("DPI", String.valueOf(dpi));
        showScreenInfo = showScreenInfo + "Width = " + String.valueOf(displayWidth) + "\n";
        showScreenInfo = showScreenInfo + "Height = " + String.valueOf(displayHeight) + "\n";
        showScreenInfo = showScreenInfo + "Density = " + String.valueOf(density) + "\n";
        showScreenInfo = showScreenInfo + "DPI = " + String.valueOf(dpi) + "\n";
        // A third of the display width, e.g. 360 on a screen 1080 pixels wide.
        lockBtnWidth = displayWidth / 3;
        // Densities under 320 are raised to 320, so the scale below is at least 1.
        if (dpi < 320) {
            dpi = 320;
            DebugUtil.d("DPI", "DPI SET " + String.valueOf(dpi));
        }
        // The int cast truncates: dpi 480 gives 1.5, cast to 1, so the logged sizes are 32, 50 and
        // 20; dpi 640 gives 2 and logs 64, 100 and 40.
        int dpiX = (int) (dpi / 320.0);
        int dpiDp1X = 32 * dpiX;
        int dpiDp2X = 50 * dpiX;
        int dpiDp3X = 20 * dpiX;
        DebugUtil.d(TAG, "Use DPI " + dpiDp1X + ", " + dpiDp2X + ", " + dpiDp3X);

        textSmallSize = textSmall;
        textBigSize = textBig;
        textLapStatusSize = textLap;

        // Same truncation by width: 1080 pixels gives 3.375, cast to 3, so the logged sizes are
        // 33, 45 and 51.
        int widthX = (int) (displayWidth / 320.0);
        int widthTextSize1X = 11 * widthX;
        int widthTextSize2X = 15 * widthX;
        int widthTextSize3X = 17 * widthX;
        DebugUtil.d(TAG, "Use width " + widthTextSize1X + ", " + widthTextSize2X + ", " + widthTextSize3X);

        showScreenInfo = showScreenInfo + "Small text size = " + String.valueOf(textSmallSize) + "\n";
        showScreenInfo = showScreenInfo + "Big text size = " + String.valueOf(textBigSize) + "\n";
        showScreenInfo = showScreenInfo + "Lap status text size = " + String.valueOf(textLapStatusSize) + "\n";
        showScreenInfo = showScreenInfo + "Use DPI " + dpiDp1X + ", " + dpiDp2X + ", " + dpiDp3X + "\n";
        showScreenInfo = showScreenInfo + "Use width " + widthTextSize1X + ", " + widthTextSize2X + ", " + widthTextSize3X + "\n";

        // set Screen Info
        if (showDebugInfoBool) {
            showScreenInfoDialog(showScreenInfo);
        }

        DebugUtil.d(TAG, "Screen size w=" + displayWidth);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_riding_view_add_lock);

        Intent receiveIntent = getIntent();
        // Null when the launching intent has no WAY_POINTS extra. It is read for markers only in
        // waypoints mode, and it is passed on to MyGPSService either way.
        markerOptionsParcel = receiveIntent.getParcelableExtra("WAY_POINTS");
        isWaypointsMode = receiveIntent.getBooleanExtra("WAYPOINTS_BOOLEAN", false);
        googleMapIsNightMode = receiveIntent.getBooleanExtra("GOOGLEMAP_NIGHT_MODE", false);
        // A new ride starts at the first waypoint.
        currWaypointIndex = 0;
        waypointsCount = 0;
        waypointsIsFinish = false;
        mCycleSettingDataHolder = new CycleSettingDataHolder(this);
        mUserProfileSettingDataHolder = new UserProfileSettingDataHolder(this);
        mSkinSettingDataHolder = new SkinSettingDataHolder(this);
        // May be null; later paths that read the bike either check it or return early.
        mBike = mCycleSettingDataHolder.getPreferredBike();
        mWeatherDataHolder = new WeatherDataHolder(this);
        mRidingData = new RidingData();
        // One dialog reused for every lap popup: showCurrentLapInfo fills and shows it, and
        // refreshLapStatusDialog rewrites its message while it is showing.
        lapStatusDialog = new AlertDialog.Builder(this).create();

        // The debug flag must load before getScreenSize and inflaterView, which read it.
        getDebugSharePref();
        getScreenSize();

        // The toolbar and lap controls come first; the receiver registration then also starts
        // MyGPSService with the bike goals and waypoints set above, and inflaterView builds the
        // pager pages and requests the map.
        initToolbar();
        initViews();
        registerGPSRidingTimeBroadcastReceiver();
        inflaterView();

        // Stores this instance in a static holder; onDestroy sets it back to null.
        ActivityInstanceDataHolder.RidingViewActivity = this;

        // startThread first stops any earlier watcher, so only one runs per activity.
        startThread();

        showDebugInfo();

        // Public static dialog shown by the background-save exit path and dismissed in onSaved.
        progressDialog = new CustomProgressDialog(this, R.style.CustomDialog, getString(R.string.saving));
        // Labels indexed directly by the temperature indices the service reports; both YMC
        // temperature updates read from this array.
        temperture = getResources().getStringArray(R.array.temperture);

        // Set current activity.
        GetInfoApplication.setCurrentActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears the holder set in onCreate before stopping the sensor watch thread.
        ActivityInstanceDataHolder.RidingViewActivity = null;

        stopThread();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mReceiver listens only while resumed, so service actions sent while paused are not seen;
        // the lap command is read again on resume because lap changes may have happened meanwhile.
        registerReceiver(mReceiver, makeDefaultIntentFilter());
        // The service is null until it connects; onWellfitServiceConnected does the first lap
        // update in that case.
        if (mWellfitService != null) {
            this.updateLapCommand();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so each pause removes the one registration made
        // on resume.
        unregisterReceiver(mReceiver);
    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        actionBar.setCustomView(R.layout.actionbar_back_ble);

        ((Toolbar) getSupportActionBar().getCustomView().getParent()).setContentInsetsAbsolute(0, 0);

        TextView textViewTitle = (TextView) actionBar.getCustomView().findViewById(R.id.textView_title);

        textViewTitle.setTypeface(TypeFaceUtil.getTypefaceForPageTitle(this));

        textViewTitle.setText(getString(R.string.riding_view_title_cycle));

        mTextViewBack = (TextView) actionBar.getCustomView().findViewById(R.id.textView_back);
        mTextViewBack.setTypeface(TypeFaceUtil.getTypeface3(this));
        mTextViewBack.setText(getString(R.string.riding_view_finish));
        mTextViewBack.setOnClickListener(this);

        mImageViewBle = (ImageView) actionBar.getCustomView().findViewById(R.id.imageView_ble);
        mImageViewBle.setVisibility(View.GONE);

        mImageViewMusic = (ImageView) actionBar.getCustomView().findViewById(R.id.imageView_music);
        mImageViewMusic.setVisibility(View.VISIBLE);

        mImageViewMusicState = (ImageView) actionBar.getCustomView().findViewById(R.id.imageView_music_state);
        if (MusicControl.playState)
            mImageViewMusicState.setImageResource(R.drawable.img_icon_pause);
        else
            mImageViewMusicState.setImageResource(R.drawable.img_icon_play);
        mImageViewMusicState.setVisibility(View.VISIBLE);
        mImageViewMusic.setOnClickListener(musicControlOnClickListener);
        mImageViewMusicState.setOnClickListener(musicControlOnClickListener);
    }

    /**
     * Sets up the custom toolbar: a title, a finish label that goes through onBackPressed to the
     * finishing dialog, and music controls. The music icon and play/pause button start from
     * MusicControl.playState, and all three music views share musicControlOnClickListener.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");

        // Removes the toolbar's default insets so the custom layout spans its full width.
        toolbar.setContentInsetsAbsolute(0, 0);

        //Title
        TextView textViewTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        textViewTitle.setTypeface(TypeFaceUtil.getTypefaceForPageTitle(this));
        textViewTitle.setText(getString(R.string.riding_view_title_cycle));

        //Finish
        TextView textViewFinish = (TextView) toolbar.findViewById(R.id.toolbar_finish);
        textViewFinish.setVisibility(View.VISIBLE);
        textViewFinish.setTypeface(TypeFaceUtil.getTypefaceForPageTitle(this));
        // Routes through onBackPressed so the finish label and the back key lead to the same
        // finishing dialog.
        textViewFinish.setOnClickListener(v -> onBackPressed());

        //Music
        mImageViewMusic = toolbar.findViewById(R.id.imageView_right);
        mImageViewMusic.setImageResource(R.drawable.img_icon_music);
        mImageViewMusicState = (ImageView) toolbar.findViewById(R.id.imageView_right2);
        if (MusicControl.playState)
            mImageViewMusicState.setImageResource(R.drawable.img_icon_pause);
        else
            mImageViewMusicState.setImageResource(R.drawable.img_icon_play);
        mImageViewMusic.setOnClickListener(musicControlOnClickListener);
        mImageViewMusicState.setOnClickListener(musicControlOnClickListener);

        //Play Pause Btn
        materialPlayPauseButton = (MaterialPlayPauseButton) toolbar.findViewById(R.id.materialPlayPauseButton);
        materialPlayPauseButton.setVisibility(View.VISIBLE);
        if (MusicControl.playState)
            materialPlayPauseButton.setToPause();
        else
            materialPlayPauseButton.setToPlay();
        materialPlayPauseButton.setColor(Color.WHITE);
        // Animation time of 300 ms for the change between play and pause.
        materialPlayPauseButton.setAnimDuration(300);
        materialPlayPauseButton.setOnClickListener(musicControlOnClickListener);
    }

    /**
     * The home item opens the finishing dialog as well; the default handling still runs
     * afterwards.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                showFinishingDialog();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Finds the pager, slider bar and lap controls in the activity layout; the pages themselves
     * are built later in inflaterView.
     */
    private void initViews() {
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mViewPagerSliderBar = (ViewPagerSliderBar) findViewById(R.id.viewPagerSliderBar);

        mButtonLapStatus = (Button) findViewById(R.id.button_lap_status);
        // The lap status button opens the current lap popup through onClick.
        mButtonLapStatus.setOnClickListener(this);

        materialLapControl = (MaterialPlayPauseButton) findViewById(R.id.material_lap_control);
        materialLapControl.setAnimDuration(300);
        materialLapControl.setOnClickListener(this);

        lapControlRelativeLayout = (RelativeLayout) findViewById(R.id.lap_control_relative_layout);
        // Taps on the surrounding layout act like taps on the lap control itself.
        lapControlRelativeLayout.setOnClickListener(this);

    }

    /**
     * Builds the pager pages and fills the data page. The first page is always the riding data
     * page, the second the route map page or, in waypoints mode, the guide page. Each map fragment
     * is looked up by id only after its page is inflated, and getMapAsync leads to onMapReady
     * later. The four data slots are then filled through getView.
     */
    private void inflaterView() {

        mInflater = LayoutInflater.from(this);

        mPageRidingData = mInflater.inflate(R.layout.page_riding_data, null);

        showDebugInfoTextView = (TextView) mPageRidingData.findViewById(R.id.show_debug_info);
        // Fixed at ten lines with its own scrolling, so a long debug log scrolls inside the page.
        showDebugInfoTextView.setLines(10);
        showDebugInfoTextView.setVerticalScrollBarEnabled(true);
        showDebugInfoTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
        showDebugInfoTextView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        List<View> viewList = new ArrayList<>();
        viewList.add(mPageRidingData);

        if (!isWaypointsMode) {
            mPageGoogleMap = mInflater.inflate(R.layout.page_google_map, null);
            viewList.add(mPageGoogleMap);
            mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.fragment_map);
            // The map arrives asynchronously in onMapReady; until then mGoogleMap stays null.
            mapFragment.getMapAsync(this);

            dayNightSwitchCompat = (SwitchCompat) mPageGoogleMap.findViewById(R.id.day_night_mode_switch);
        } else {
            mPageWayPointMap = mInflater.inflate(R.layout.page_waypoint_map, null);
            viewList.add(mPageWayPointMap);
            waypointGuideImg = (ShapeImageView) mPageWayPointMap.findViewById(R.id.waypoint_guide_img);
            waypointGuideImg.setImageBitmap(BitmapFactory.decodeResource
                    (getResources(),
                            R.drawable.ic_waypoint_arrow));
            waypoint_distance_txt = (TextView) mPageWayPointMap.findViewById(R.id.waypoint_guide_distance_txt);
            forCheckDirIndexTv = (TextView) mPageWayPointMap.findViewById(R.id.for_check_dir_index);

            // The direction readout is for debugging only.
            if (showDebugInfoBool) {
                forCheckDirIndexTv.setVisibility(View.VISIBLE);
            } else {
                forCheckDirIndexTv.setVisibility(View.GONE);
            }

            waypointMapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.waypoint_map);
            waypointMapFragment.getMapAsync(this);

            dayNightSwitchCompat = (SwitchCompat) mPageWayPointMap.findViewById(R.id.day_night_mode_switch);

            // Map guide menu size setting
            initMapHeight();

            // Touching the map pauses camera following for a while.
            ((WorkaroundMapFragment) getFragmentManager().findFragmentById(R.id.waypoint_map)).setListener(() -> {
                isOnTouch = true;
                // Each touch cancels the pending reset and posts a new one, so following resumes 6
                // s after the last touch rather than the first; updateGoogleMap skips camera moves
                // while isOnTouch is true.
                refreshIsOnTouchState.removeCallbacks(refreshIsOnTouvhStateRunnable);
                refreshIsOnTouchState.postDelayed(refreshIsOnTouvhStateRunnable, 6000);
            });
        }

        // Set before the listener is attached, so this initial state does not restyle the map;
        // onMapReady applies the style once the map exists.
        dayNightSwitchCompat.setChecked(googleMapIsNightMode);
        // Each toggle restyles the current map, to night when checked and to day otherwise.
        dayNightSwitchCompat.setOnCheckedChangeListener((buttonView, isChecked) -> {
            dayNightSwitchCompat.setChecked(isChecked);
            if (dayNightSwitchCompat.isChecked()) {
                Tools.changeGoogleMapStyle(TAG, this, mGoogleMap, true);
            } else {
                Tools.changeGoogleMapStyle(TAG, this, mGoogleMap, false);
            }
        });

        // Anchored to the pager with indefinite length, so it stays until its action is tapped;
        // its colors are set once here.
        snackbar = Snackbar.make(mViewPager, "", Snackbar.LENGTH_INDEFINITE);
        snackbar.getView().setBackgroundColor(getResources().getColor(R.color.way_point_map_snackbar_bg_color));
        snackbar.setActionTextColor(getResources().getColor(R.color.way_point_map_snackbar_action_text_color));

        // set ViewPager Slide
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(this, viewList);

        mViewPager.setAdapter(viewPagerAdapter);
        // In waypoints mode the pager opens on the guide page at index 1.
        if (!isWaypointsMode) {
            mViewPager.setCurrentItem(0);
        } else {
            mViewPager.setCurrentItem(1);
        }
        mViewPager.setOnPageChangeListener(this);

        // Slots 1 to 4 of the data page each get the panel whose skin order matches; a null from
        // getView leaves that slot empty.
        View viewLayout1 = getView(1);
        if (null != viewLayout1) {
            FrameLayout frameLayout1 = (FrameLayout) mPageRidingData.findViewById(R.id.frameLayout1);
            frameLayout1.addView(viewLayout1);
        }

        View viewLayout2 = getView(2);
        if (null != viewLayout2) {
            FrameLayout frameLayout2 = (FrameLayout) mPageRidingData.findViewById(R.id.frameLayout2);
            frameLayout2.addView(viewLayout2);
        }

        View viewLayout3 = getView(3);
        if (null != viewLayout3) {
            FrameLayout frameLayout3 = (FrameLayout) mPageRidingData.findViewById(R.id.frameLayout3);
            frameLayout3.addView(viewLayout3);
        }

        View viewLayout4 = getView(4);
        if (null != viewLayout4) {
            FrameLayout frameLayout4 = (FrameLayout) mPageRidingData.findViewById(R.id.frameLayout4);
            frameLayout4.addView(viewLayout4);
        }

        // A first map update one second after setup, if the map is ready by then; later updates
        // come from myGPSReceiver.
        new Handler().postDelayed(() -> {
            if (mGoogleMap != null) {
                updateGoogleMap();
            }
        }, 1000);
    }

    /**
     * Integer math divides first: a screen height of 1920 gives 1920 / 6 * 4 = 1280 pixels, and
     * 1921 also gives 1280.
     */
    private void initMapHeight() {
        // Set waypoint map guide menu size.
        ViewGroup.LayoutParams layoutParams = waypointMapFragment.getView().getLayoutParams();
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        layoutParams.height = size.y / 6 * 4;
        waypointMapFragment.getView().setLayoutParams(layoutParams);
    }


    /**
     * In waypoints mode the pager weight is 5 while the guide page at position 1 is the left page
     * on screen and 4 otherwise, which changes how much of the layout the pager takes. The slider
     * bar follows the scroll position and offset in both modes.
     */
    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        if (isWaypointsMode) {
            if (arg0 == 1) {
                viewPagerLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 5f);
            } else {
                viewPagerLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 4f);
            }
            mViewPager.setLayoutParams(viewPagerLayoutParam);
        }

        mViewPagerSliderBar.setPageScrolled(arg0, arg1);
    }

    @Override
    public void onPageSelected(int arg0) {

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    /**
     * Dispatches by identity of the clicked view; the back label and both lap controls share this
     * listener.
     */
    @Override
    public void onClick(View v) {
        if (v == mTextViewBack) {
            showFinishingDialog();
        } else if (v == mButtonLapStatus) {
            doOnLapStatusButtonClicked();
        } else if (v == materialLapControl || v == lapControlRelativeLayout) {
            if (!Tools.isFastDoubleClick()) {
                doOnLapControlButtonClicked();
            }
        }

    }

    /**
     * Copies every current value from the service into the views once it connects, since later
     * changes arrive only as broadcasts. With no preferred bike it returns before any of this,
     * leaving the views as inflated. After the values it refreshes the lap command, passes the
     * known location to the service or resets its altitude, and redraws the ride's path.
     */
    @Override
    protected void onWellfitServiceConnected() {

        if (mBike == null) {
            return;
        }

        // The screen stays on only when no cycle computer is connected; see letScreenAlwaysOn.
        letScreenAlwaysOn();

        updateRidingTime(mWellfitService.getRidingTime());
        updateBPMDisplayValue(mWellfitService.getBPMDisplayValue());
        updateCalorie(WellfitService.getCalorie());
        updateDistance(WellfitService.getDistance());
        updateSpeed(mWellfitService.getSpeedDisplayValue());
        updateCadence(mWellfitService.getRPMDisplayValue());
        updateMaxBpm(mWellfitService.getMaxBpm());
        updateAvgBpm(mWellfitService.getAvgBpm());
        updateAvgSpeed(mWellfitService.getAvgSpeed());
        updateMaxSpeed(mWellfitService.getMaxSpeed());
        updateAvgRPM(mWellfitService.getAvgRPM());
        updateMaxRPM(mWellfitService.getMaxRPM());
        updatePowerDisplayValue(mWellfitService.getPowerDisplayValue());
        updateAvgPower(mWellfitService.getAvgPower());
        updateMaxPower(mWellfitService.getMaxPower());


        // Values for the YMC panels; each update method checks its views, so panels that are not
        // placed are skipped.
        updateYMCAssist(mWellfitService.getYepAssistIndicatorValue());
        updateYMCAvgAssist(mWellfitService.getYepAvgAssistIndicatorValue());
        updateYMCBatteryPercent(mWellfitService.getYepBatteryRSOC());
        updateYMCBatteryDist(mWellfitService.getYepBatteryRemainingRange());
        updateYMCThermometerMotor(mWellfitService.getYepMotorTemperature());
        updateYMCThermometerBattery(mWellfitService.getYepBatteryTemperature());
        updateYMCAssistMode(mWellfitService.getYepAssistModeNumber());
        updateYMCErrorCode(mWellfitService.getYepErrorCode());

        DebugUtil.d(TAG, "RidingViewActivityinit avg speed =" + mWellfitService.getAvgSpeed());
        DebugUtil.d(TAG, "RidingViewActivityinit max speed =" + mWellfitService.getMaxSpeed());
        DebugUtil.d(TAG, "RidingViewActivityinit avg rpm =" + mWellfitService.getAvgRPM());
        DebugUtil.d(TAG, "RidingViewActivityinit max rpm =" + mWellfitService.getMaxRPM());


        // Refreshes the lap text and icon now that the service exists.
        this.updateLapCommand();

        // 位置回傳
        if (mNowLocation != null) {
            mWellfitService.setLocation(mNowLocation.getLongitude(), mNowLocation.getLatitude(), mNowLocation.getAltitude());
        } else {
            mWellfitService.initAltitude();
        }

        // Draws the path recorded so far, if the map is already ready.
        loadMapPath();
    }

    private void loadMapPath() {
        List<HistorySubData> list = mWellfitService.getCurrentHistorySubDataList();
        if (list == null) {
            return;
        }

        PolylineOptions path = new PolylineOptions()
                .color(Color.RED)
                .width(8);
        for (HistorySubData temp : list) {
            if (temp.getLon() > 0 && temp.getLat() > 0)
                path.add(new LatLng(temp.getLat(), temp.getLon()));
        }

        if (mGoogleMap != null) {
            mGoogleMap.addPolyline(path);
        }
    }

    /**
     * Returns the panel whose skin order equals position, or null. The skin items are checked in a
     * fixed order and the first match wins, so if two items share an order the earlier one in this
     * chain is used. Each branch stores its value views in fields; views of panels that are not
     * placed stay null, and every update method checks for that.
     */
    private View getView(int position) {
        View ret = null;
        LayoutInflater inflater = mInflater;

        if (position == mSkinSettingDataHolder.get(SkinEnum.RIDING_TIME).getOrder() &&
                mSkinSettingDataHolder.get(SkinEnum.RIDING_TIME).isSelected()) {

            ret = inflater.inflate(R.layout.view_riding_time, null);

            ((TextView) ret.findViewById(R.id.textView_riding_time_label)).setTypeface(TypeFaceUtil.getTypeface1(this));
            ((TextView) ret.findViewById(R.id.textView_riding_time_h_unit)).setTypeface(TypeFaceUtil.getTypeface1(this));
            ((TextView) ret.findViewById(R.id.textView_riding_time_m_unit)).setTypeface(TypeFaceUtil.getTypeface1(this));
            ((TextView) ret.findViewById(R.id.textView_riding_time_s_unit)).setTypeface(TypeFaceUtil.getTypeface1(this));

            mTextViewRidingTimeH = (TextView) ret.findViewById(R.id.textView_riding_time_h);
            mTextViewRidingTimeH.setTypeface(TypeFaceUtil.getTypeface2(this));

            mTextViewRidingTimeM = (TextView) ret.findViewById(R.id.textView_riding_time_m);
            mTextViewRidingTimeM.setTypeface(TypeFaceUtil.getTypeface2(this));

            mTextViewRidingTimeS = (TextView) ret.findViewById(R.id.textView_riding_time_s);
            mTextViewRidingTimeS.setTypeface(TypeFaceUtil.getTypeface2(this));

        } else if (position == mSkinSettingDataHolder.get(SkinEnum.HEART_CALORIE).getOrder() &&
                mSkinSettingDataHolder.get(SkinEnum.HEART_CALORIE).isSelected()) {

            ret = inflater.inflate(R.layout.view_heart_calorie, null);

            ((TextView) ret.findViewById(R.id.textView_hr_label)).setTypeface(TypeFaceUtil.getTypeface1(this));
            ((TextView) ret.findViewById(R.id.textView_hr_unit)).setTypeface(TypeFaceUtil.getTypeface1(this));
            ((TextView) ret.findViewById(R.id.textView_calorie_label)).setTypeface(TypeFaceUtil.getTypeface1(this));
            ((TextView) ret.findViewById(R.id.textView_calorie_unit)).setTypeface(TypeFaceUtil.getTypeface1(this));

            mTextViewHr = (TextView) ret.findViewById(R.id.textView_hr);
            mTextViewHr.setTypeface(TypeFaceUtil.getTypeface2(this));

            mTextViewCalorie = (TextView) ret.findViewById(R.id.textView_calorie);
            mTextViewCalorie.setTypeface(TypeFaceUtil.getTypeface2(this));

            mImageViewHrPacer = (ImageView) ret.findViewById(R.id.imageView_hr_pacer);
            mImageViewHrHeart = (ImageView) ret.findViewById(R.id.imageView_hr_heart);
            mImageViewHrHeart.setVisibility(View.GONE);

        } else if (position == mSkinSettingDataHolder.get(SkinEnum.DISTANCE_SPEED).getOrder() &&
                mSkinSettingDataHolder.get(SkinEnum.DISTANCE_SPEED).isSelected()) {

            ret = inflater.inflate(R.layout.view_distance_speed, null);

            ((TextView) ret.findViewById(R.id.textView_distance_label)).setTypeface(TypeFaceUtil.getTypeface1(this));
            ((TextView) ret.findViewById(R.id.textView_speed_label)).setTypeface(TypeFaceUtil.getTypeface1(this));

            TextView textViewDistanceUnit = (TextView) ret.findViewById(R.id.textView_distance_unit);
            textViewDistanceUnit.setTypeface(TypeFaceUtil.getTypeface1(this));

            TextView textViewSpeedUnit = (TextView) ret.findViewById(R.id.textView_speed_unit);
            textViewSpeedUnit.setTypeface(TypeFaceUtil.getTypeface1(this));

            // Unit labels follow the profile unit; for any other unit value the layout's own text
            // stays.
            if (mUserProfileSettingDataHolder.getUnit() == Unit.METRIC) {
                (textViewSpeedUnit).setText(getString(R.string.riding_view_speed_unit_km));
                (textViewDistanceUnit).setText(getString(R.string.km));
            } else if (mUserProfileSettingDataHolder.getUnit() == Unit.IMPERIAL) {
                textViewSpeedUnit.setText(getString(R.string.riding_view_speed_unit_mile));
                textViewDistanceUnit.setText(getString(R.string.mile));
            }

            mTextViewDistance = (TextView) ret.findViewById(R.id.textView_distance);
            mTextViewDistance.setTypeface(TypeFaceUtil.getTypeface2(this));

            mTextViewSpeed = (TextView) ret.findViewById(R.id.textView_speed);
            mTextViewSpeed.setTypeface(TypeFaceUtil.getTypeface2(this));

            mImageViewSpeedPacer = (ImageView) ret.findViewById(R.id.imageView_speed_pacer);
        } else if (position == mSkinSettingDataHolder.get(SkinEnum.POWER_CADENCE).getOrder() &&
                mSkinSettingDataHolder.get(SkinEnum.POWER_CADENCE).isSelected()) {

            ret = inflater.inflate(R.layout.view_power_cadence, null);

            ((TextView) ret.findViewById(R.id.textView_power_label)).setTypeface(TypeFaceUtil.getTypeface1(this));
            ((TextView) ret.findViewById(R.id.textView_power_unit)).setTypeface(TypeFaceUtil.getTypeface1(this));
            ((TextView) ret.findViewById(R.id.textView_cadence_label)).setTypeface(TypeFaceUtil.getTypeface1(this));
            ((TextView) ret.findViewById(R.id.textView_cadence_unit)).setTypeface(TypeFaceUtil.getTypeface1(this));

            mTextViewPower = (TextView) ret.findViewById(R.id.textView_power);
            mTextViewPower.setTypeface(TypeFaceUtil.getTypeface2(this));

            mTextViewCadence = (TextView) ret.findViewById(R.id.textView_cadence);
            mTextViewCadence.setTypeface(TypeFaceUtil.getTypeface2(this));

            mImageViewPowerPacer = (ImageView) ret.findViewById(R.id.imageView_power_pacer);
            mImageViewCadencePacer = (ImageView) ret.findViewById(R.id.imageView_cadence_pacer);

        } else if (position == mSkinSettingDataHolder.get(SkinEnum.AVG_HR_MAX_HR).getOrder() &&
                mSkinSettingDataHolder.get(SkinEnum.AVG_HR_MAX_HR).isSelected()) {

            ret = inflater.inflate(R.layout.view_max_avg_hr, null);

            ((TextView) ret.findViewById(R.id.textView_avg_hr_label)).setTypeface(TypeFaceUtil.getTypeface1(this));
            ((TextView) ret.findViewById(R.id.textView_max_hr_label)).setTypeface(TypeFaceUtil.getTypeface1(this));
            ((TextView) ret.findViewById(R.id.textView_avg_hr_unit)).setTypeface(TypeFaceUtil.getTypeface1(this));
            ((TextView) ret.findViewById(R.id.textView_max_hr_unit)).setTypeface(TypeFaceUtil.getTypeface1(this));

            mTextViewAvgHr = (TextView) ret.findViewById(R.id.textView_avg_hr);
            mTextViewAvgHr.setTypeface(TypeFaceUtil.getTypeface2(this));

            mTextViewMaxHr = (TextView) ret.findViewById(R.id.textView_max_hr);
            mTextViewMaxHr.setTypeface(TypeFaceUtil.getTypeface2(this));

        } else if (position == mSkinSettingDataHolder.get(SkinEnum.AVG_SPPED_MAX_SPEED).getOrder() &&
                mSkinSettingDataHolder.get(SkinEnum.AVG_SPPED_MAX_SPEED).isSelected()) {

            ret = inflater.inflate(R.layout.view_max_avg_speed, null);

            ((TextView) ret.findViewById(R.id.textView_avg_speed_label)).setTypeface(TypeFaceUtil.getTypeface1(this));
            ((TextView) ret.findViewById(R.id.textView_max_speed_label)).setTypeface(TypeFaceUtil.getTypeface1(this));

            TextView textViewAvgSpeedUnit = (TextView) ret.findViewById(R.id.textView_avg_speed_unit);
            TextView textViewMaxSpeedUnit = (TextView) ret.findViewById(R.id.textView_max_speed_unit);
            textViewAvgSpeedUnit.setTypeface(TypeFaceUtil.getTypeface1(this));
            textViewMaxSpeedUnit.setTypeface(TypeFaceUtil.getTypeface1(this));

            if (mUserProfileSettingDataHolder.getUnit() == Unit.METRIC) {
                textViewAvgSpeedUnit.setText(getString(R.string.riding_view_speed_unit_km));
                textViewMaxSpeedUnit.setText(getString(R.string.riding_view_speed_unit_km));
            } else if (mUserProfileSettingDataHolder.getUnit() == Unit.IMPERIAL) {
                textViewAvgSpeedUnit.setText(getString(R.string.riding_view_speed_unit_mile));
                textViewMaxSpeedUnit.setText(getString(R.string.riding_view_speed_unit_mile));
            }

            mTextViewAvgSpeed = (TextView) ret.findViewById(R.id.textView_avg_speed);
            mTextViewAvgSpeed.setTypeface(TypeFaceUtil.getTypeface2(this));

            mTextViewMaxSpeed = (TextView) ret.findViewById(R.id.textView_max_speed);
            mTextViewMaxSpeed.setTypeface(TypeFaceUtil.getTypeface2(this));
        } else if (position == mSkinSettingDataHolder.get(SkinEnum.AVG_RPM_MAX_RPM).getOrder() &&
                mSkinSettingDataHolder.get(SkinEnum.AVG_RPM_MAX_RPM).isSelected()) {

            ret = inflater.inflate(R.layout.view_max_avg_rpm, null);

            ((TextView) ret.findViewById(R.id.textView_avg_cadence_label)).setTypeface(TypeFaceUtil.getTypeface1(this));
            ((TextView) ret.findViewById(R.id.textView_max_cadence_label)).setTypeface(TypeFaceUtil.getTypeface1(this));
            ((TextView) ret.findViewById(R.id.textView_avg_cadence_unit)).setTypeface(TypeFaceUtil.getTypeface1(this));
            ((TextView) ret.findViewById(R.id.textView_max_cadence_unit)).setTypeface(TypeFaceUtil.getTypeface1(this));

            mTextViewAvgRPM = (TextView) ret.findViewById(R.id.textView_avg_cadence);
            mTextViewAvgRPM.setTypeface(TypeFaceUtil.getTypeface2(this));

            mTextViewMaxRPM = (TextView) ret.findViewById(R.id.textView_max_cadence);
            mTextViewMaxRPM.setTypeface(TypeFaceUtil.getTypeface2(this));

        } else if (position == mSkinSettingDataHolder.get(SkinEnum.AVG_POWER_MAX_POWER).getOrder() &&
                mSkinSettingDataHolder.get(SkinEnum.AVG_POWER_MAX_POWER).isSelected()) {

            ret = inflater.inflate(R.layout.view_max_avg_power, null);

            ((TextView) ret.findViewById(R.id.textView_avg_power_label)).setTypeface(TypeFaceUtil.getTypeface1(this));
            ((TextView) ret.findViewById(R.id.textView_max_power_label)).setTypeface(TypeFaceUtil.getTypeface1(this));
            ((TextView) ret.findViewById(R.id.textView_avg_power_unit)).setTypeface(TypeFaceUtil.getTypeface1(this));
            ((TextView) ret.findViewById(R.id.textView_max_power_unit)).setTypeface(TypeFaceUtil.getTypeface1(this));

            mTextViewAvgPower = (TextView) ret.findViewById(R.id.textView_avg_power);
            mTextViewAvgPower.setTypeface(TypeFaceUtil.getTypeface2(this));

            mTextViewMaxPower = (TextView) ret.findViewById(R.id.textView_max_power);
            mTextViewMaxPower.setTypeface(TypeFaceUtil.getTypeface2(this));

        } else if (position == mSkinSettingDataHolder.get(SkinEnum.TRIP_TIME).getOrder() &&
                mSkinSettingDataHolder.get(SkinEnum.TRIP_TIME).isSelected()) {

            ret = inflater.inflate(R.layout.view_trip_time, null);

            ((TextView) ret.findViewById(R.id.textView_trip_time_label)).setTypeface(TypeFaceUtil.getTypeface1(this));
            ((TextView) ret.findViewById(R.id.textView_trip_time_h_unit)).setTypeface(TypeFaceUtil.getTypeface1(this));
            ((TextView) ret.findViewById(R.id.textView_trip_time_m_unit)).setTypeface(TypeFaceUtil.getTypeface1(this));
            ((TextView) ret.findViewById(R.id.textView_trip_time_s_unit)).setTypeface(TypeFaceUtil.getTypeface1(this));

            mTextViewTripTimeH = (TextView) ret.findViewById(R.id.textView_trip_time_h);
            mTextViewTripTimeH.setTypeface(TypeFaceUtil.getTypeface2(this));

            mTextViewTripTimeM = (TextView) ret.findViewById(R.id.textView_trip_time_m);
            mTextViewTripTimeM.setTypeface(TypeFaceUtil.getTypeface2(this));

            mTextViewTripTimeS = (TextView) ret.findViewById(R.id.textView_trip_time_s);
            mTextViewTripTimeS.setTypeface(TypeFaceUtil.getTypeface2(this));

        } else if (position == mSkinSettingDataHolder.get(SkinEnum.YMC_1).getOrder()) {

            ret = inflater.inflate(R.layout.view_yamaha_cur_avg_assist, null);

            ((TextView) ret.findViewById(R.id.textView_assist_label)).setTypeface(TypeFaceUtil.getTypeface1(this));
            ((TextView) ret.findViewById(R.id.textView_avg_assist_label)).setTypeface(TypeFaceUtil.getTypeface1(this));
            ((TextView) ret.findViewById(R.id.textView_assist_unit)).setTypeface(TypeFaceUtil.getTypeface1(this));
            ((TextView) ret.findViewById(R.id.textView_avg_assist_unit)).setTypeface(TypeFaceUtil.getTypeface1(this));

            mTextViewYAMAHAAssist = (TextView) ret.findViewById(R.id.textView_assist);
            mTextViewYAMAHAAssist.setTypeface(TypeFaceUtil.getTypeface2(this));

            mTextViewYAMAHAAvgAssist = (TextView) ret.findViewById(R.id.textView_avg_assist);
            mTextViewYAMAHAAvgAssist.setTypeface(TypeFaceUtil.getTypeface2(this));

        } else if (position == mSkinSettingDataHolder.get(SkinEnum.YMC_2).getOrder()) {

            ret = inflater.inflate(R.layout.view_yamaha_cur_battery_dist, null);

            ((TextView) ret.findViewById(R.id.textview_battery_remaining_label)).setTypeface(TypeFaceUtil.getTypeface1(this));
            ((TextView) ret.findViewById(R.id.textView_battery_percent_unit)).setTypeface(TypeFaceUtil.getTypeface1(this));
            ((TextView) ret.findViewById(R.id.textView_battery_dist_unit)).setTypeface(TypeFaceUtil.getTypeface1(this));

            mTextViewYAMAHABatteryPercent = (TextView) ret.findViewById(R.id.textView_battery_percent);
            mTextViewYAMAHABatteryPercent.setTypeface(TypeFaceUtil.getTypeface2(this));

            mTextViewYAMAHABatteryDist = (TextView) ret.findViewById(R.id.textView_battery_dist);
            mTextViewYAMAHABatteryDist.setTypeface(TypeFaceUtil.getTypeface2(this));

            // The battery range label follows the profile unit.
            if (mUserProfileSettingDataHolder.getUnit() == Unit.METRIC) {
                ((TextView) ret.findViewById(R.id.textView_battery_dist_unit)).setText(getString(R.string.km));
            } else if (mUserProfileSettingDataHolder.getUnit() == Unit.IMPERIAL) {
                ((TextView) ret.findViewById(R.id.textView_battery_dist_unit)).setText(getString(R.string.mile));
            }

        } else if (position == mSkinSettingDataHolder.get(SkinEnum.YMC_3).getOrder()) {

            ret = inflater.inflate(R.layout.view_yamaha_motor_battery_temperature, null);

            ((TextView) ret.findViewById(R.id.textView_thermometer_motor_label)).setTypeface(TypeFaceUtil.getTypeface1(this));
            ((TextView) ret.findViewById(R.id.textView_thermometer_battery_label)).setTypeface(TypeFaceUtil.getTypeface1(this));

            mTextViewYAMAHAThermometerMotor = (TextView) ret.findViewById(R.id.textView_thermometer_motor);
            mTextViewYAMAHAThermometerMotor.setTypeface(TypeFaceUtil.getTypeface2(this));

            mTextViewYAMAHAThermometerBattery = (TextView) ret.findViewById(R.id.textView_thermometer_battery);
            mTextViewYAMAHAThermometerBattery.setTypeface(TypeFaceUtil.getTypeface2(this));

        } else if (position == mSkinSettingDataHolder.get(SkinEnum.YMC_4).getOrder()) {

            ret = inflater.inflate(R.layout.view_yamaha_mode_error, null);

            ((TextView) ret.findViewById(R.id.textView_assist_mode_label)).setTypeface(TypeFaceUtil.getTypeface1(this));
            ((TextView) ret.findViewById(R.id.textView_error_code_label)).setTypeface(TypeFaceUtil.getTypeface1(this));

            mTextViewYAMAHAAssistMode = (TextView) ret.findViewById(R.id.textView_assist_mode);
            mTextViewYAMAHAAssistMode.setTypeface(TypeFaceUtil.getTypeface2(this));

            mTextViewYAMAHAErrorCode = (TextView) ret.findViewById(R.id.textView_error_code);
            mTextViewYAMAHAErrorCode.setTypeface(TypeFaceUtil.getTypeface2(this));
        }
        return ret;
    }

    private void updateGoogleMap() {

        // The camera follows at zoom 16 unless the map was touched recently. The fix goes to the
        // service once it is bound. With no map or no fix, the service altitude is reset if the
        // service is bound.
        if (mGoogleMap != null && mNowLocation != null) {
            if (!isOnTouch)
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mNowLocation.getLatitude(), mNowLocation.getLongitude()), 16));

            if (mWellfitService != null)
                mWellfitService.setLocation(mNowLocation.getLongitude(), mNowLocation.getLatitude(), mNowLocation.getAltitude());
            DebugUtil.d(TAG, "My location = " + mNowLocation.getLongitude() + ", " + mNowLocation.getLatitude() + ", " + mNowLocation.getAltitude());
            // Adds the segment from the previous to the current location.
            drawPathOnMap();
        } else if (mWellfitService != null) {
            mWellfitService.initAltitude();
        }
    }

    /* Draws the segment between the last and the current location.
     */
    private void drawPathOnMap() {
        if (mLastLocation != null && mNowLocation != null) {
            // Identical coordinates would make a zero-length segment, so nothing is added; the
            // only caller runs this with a non-null map.
            if (mLastLocation.getLongitude() == mNowLocation.getLongitude() && mLastLocation.getLatitude() == mNowLocation.getLatitude()) {
                return;
            }

            mGoogleMap.addPolyline(new PolylineOptions()
                    .add(new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude()), new LatLng(mNowLocation.getLatitude(), mNowLocation.getLongitude()))
                    .color(Color.RED)
                    .width(8));
        }
    }

    /**
     * Shows the timer broadcast's seconds in the riding time views: 3725 gives 3725 / 3600 = 1
     * hour, and the remainder 125 gives 2 minutes and 5 seconds, shown as "01", "02" and "05".
     * Zero, which is also what a missing extra yields, leaves the previous text. Hours pad to at
     * least two digits, so 100 hours show "100".
     */
    private void updateSelfTime(int time) {
        if (time == 0) {
            return;
        }
        if (mTextViewRidingTimeH == null || mTextViewRidingTimeM == null || mTextViewRidingTimeS == null) {
            return;
        }

        int hour = time / 3600;
        int remainder = time % 3600;

        int minute = remainder / 60;
        int second = remainder % 60;

        mTextViewRidingTimeH.setText(String.format("%02d", hour));
        mTextViewRidingTimeM.setText(String.format("%02d", minute));
        mTextViewRidingTimeS.setText(String.format("%02d", second));

        // Reaching one minute in either field marks the ride as longer than a minute.
        if (hour > 0) {
            isOverThanMinute = true;
        } else if (minute >= 1) {
            isOverThanMinute = true;
        }
    }

    /**
     * Same split as updateSelfTime for the trip timer views, without touching isOverThanMinute.
     */
    private void updateTripTime(int time) {
        if (time == 0) {
            return;
        }
        if (mTextViewTripTimeH == null || mTextViewTripTimeM == null || mTextViewTripTimeS == null) {
            return;
        }

        int hour = time / 3600;
        int remainder = time % 3600;

        int minute = remainder / 60;
        int second = remainder % 60;

        mTextViewTripTimeH.setText(String.format("%02d", hour));
        mTextViewTripTimeM.setText(String.format("%02d", minute));
        mTextViewTripTimeS.setText(String.format("%02d", second));
    }

    /**
     * Takes hour, minute and second already split by the service's RidingTime; used when the
     * service connects and on riding-time actions, while timer broadcasts go through
     * updateSelfTime.
     */
    private void updateRidingTime(RidingTime ridingTime) {
        if (ridingTime == null || mTextViewRidingTimeH == null || mTextViewRidingTimeM == null || mTextViewRidingTimeS == null) {
            return;
        }

        mTextViewRidingTimeH.setText(String.format("%02d", ridingTime.getHour()));
        mTextViewRidingTimeM.setText(String.format("%02d", ridingTime.getMinute()));
        mTextViewRidingTimeS.setText(String.format("%02d", ridingTime.getSecond()));

        if (ridingTime.getHour() > 0) {
            isOverThanMinute = true;
        } else if (ridingTime.getMinute() >= 1) {
            isOverThanMinute = true;
        }
    }

    /**
     * Sizes the heart-rate text by its length, then sets the pacer arrow from the same display
     * value. A null value or a panel that is not placed makes this a no-op.
     */
    private void updateBPMDisplayValue(BPMDisplayValue bpmDisplayValue) {
        if (bpmDisplayValue == null || mTextViewHr == null) {
            return;
        }

        String strValue = String.valueOf(bpmDisplayValue.getValue());

        if (strValue.length() > 4) {
            mTextViewHr.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSmallSize);
        } else {
            mTextViewHr.setTextSize(TypedValue.COMPLEX_UNIT_SP, textBigSize);

        }

        mTextViewHr.setText(strValue);

        this.updatePacer(this.mImageViewHrPacer, bpmDisplayValue.getPacerEnum());

    }


    /**
     * Same length rule as heart rate, applied to the power reading.
     */
    private void updatePowerDisplayValue(PowerDisplayValue powerDisplayValue) {
        if (powerDisplayValue == null || mTextViewPower == null) {
            return;
        }

        String strValue = String.valueOf(powerDisplayValue.getValue());
        if (strValue.length() > 4) {
            mTextViewPower.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSmallSize);
        } else {
            mTextViewPower.setTextSize(TypedValue.COMPLEX_UNIT_SP, textBigSize);
        }
        mTextViewPower.setText(strValue);

    }

    /**
     * At most two decimals with trailing zeros dropped: 12.5 shows "12.5" in the big size, 123.45
     * shows "123.45" in the small size.
     */
    private void updateCalorie(double value) {
        if (mTextViewCalorie != null) {
            DecimalFormat decimalFormat = new DecimalFormat("#0.##");
            String text = decimalFormat.format(value);
            if (text.length() > 4) {
                mTextViewCalorie.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSmallSize);
            } else {
                mTextViewCalorie.setTextSize(TypedValue.COMPLEX_UNIT_SP, textBigSize);
            }
            mTextViewCalorie.setText(text);
        }
    }

    /**
     * Converts through UnitLimitConvertUtil with the imperial flag from the profile, then formats
     * with at most two decimals; "105.2" is five characters and gets the small size.
     */
    private void updateDistance(double value) {
        if (mTextViewDistance != null) {
            if (mUserProfileSettingDataHolder.getUnit() == Unit.IMPERIAL) {
                value = UnitLimitConvertUtil.distanceLimitConvert(true, value);
            } else {
                value = UnitLimitConvertUtil.distanceLimitConvert(false, value);
            }
            DecimalFormat decimalFormat = new DecimalFormat("#0.##");
            String distanceString = decimalFormat.format(value);
            if (distanceString.length() > 4) {
                mTextViewDistance.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSmallSize);
            } else {
                mTextViewDistance.setTextSize(TypedValue.COMPLEX_UNIT_SP, textBigSize);
            }
            mTextViewDistance.setText(distanceString);
        }
    }

    /**
     * Integer readings switch to the small size only at five characters, so a heart rate such as
     * 150 always gets the big size.
     */
    private void updateAvgBpm(int value) {
        if (mTextViewAvgHr != null) {
            int strLength = String.valueOf(value).length();
            if (strLength > 4) {
                mTextViewAvgHr.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSmallSize);
            } else {
                mTextViewAvgHr.setTextSize(TypedValue.COMPLEX_UNIT_SP, textBigSize);
            }
            mTextViewAvgHr.setText(String.valueOf(value));
        }
    }

    /**
     * Same length rule as the average heart rate.
     */
    private void updateMaxBpm(int value) {
        if (mTextViewMaxHr != null) {
            int strLength = String.valueOf(value).length();
            if (strLength > 4) {
                mTextViewMaxHr.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSmallSize);
            } else {
                mTextViewMaxHr.setTextSize(TypedValue.COMPLEX_UNIT_SP, textBigSize);
            }
            mTextViewMaxHr.setText(String.valueOf(value));
        }
    }

    private void updateAvgPower(int value) {
        if (mTextViewAvgPower != null) {
            int strLength = String.valueOf(value).length();
            if (strLength > 4) {
                mTextViewAvgPower.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSmallSize);
            } else {
                mTextViewAvgPower.setTextSize(TypedValue.COMPLEX_UNIT_SP, textBigSize);
            }
            mTextViewAvgPower.setText(String.valueOf(value));
        }
    }

    private void updateMaxPower(int value) {
        if (mTextViewMaxPower != null) {
            int strLength = String.valueOf(value).length();
            if (strLength > 4) {
                mTextViewMaxPower.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSmallSize);
            } else {
                mTextViewMaxPower.setTextSize(TypedValue.COMPLEX_UNIT_SP, textBigSize);
            }
            mTextViewMaxPower.setText(String.valueOf(value));
        }
    }

    /**
     * Converts speed by the profile unit and shows at most one decimal. When GPS is enabled in
     * SharedPreferencesUtil and there is no signal, "--" is shown instead, while the pacer arrow
     * is still updated.
     */
    private void updateSpeed(SpeedDisplayValue displayValue) {
        if (displayValue == null || mTextViewSpeed == null) {
            return;
        }

        double speed = displayValue.getValue();
        // A zero speed also logs every frame of the current call stack at debug level.
        if (speed == 0) {
            //list the stack frame
            final StackTraceElement[] stack = Thread.currentThread().getStackTrace();
            for (StackTraceElement ste : stack) {
                DebugUtil.d("RidingViewActivity", "blinking " + ste.toString());
            }
        }
        DebugUtil.d("RidingViewActivity", "Update SPD blinking? SPD = " + speed);

        if (mUserProfileSettingDataHolder.getUnit() == Unit.IMPERIAL) {
            speed = UnitLimitConvertUtil.speedLimitConvert(true, speed);
        } else {
            speed = UnitLimitConvertUtil.speedLimitConvert(false, speed);
        }
        // One decimal, e.g. 23.46 becomes "23.5" and 103.0 becomes "103", both short enough for
        // the big size.
        DecimalFormat decimalFormat = new DecimalFormat("#0.#");
        String speedString = decimalFormat.format(speed);
        if (speedString.length() > 4) {
            mTextViewSpeed.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSmallSize);
        } else {
            mTextViewSpeed.setTextSize(TypedValue.COMPLEX_UNIT_SP, textBigSize);
        }

        // Only the GPS setting decides whether the signal matters; with GPS off the value is shown
        // even while gpsHasSignal is false.
        if (SharedPreferencesUtil.getGPSEnableBoolean(this)) {
            if (gpsHasSignal) {
                mTextViewSpeed.setText(speedString);
            } else {
                mTextViewSpeed.setText("--");
            }
        } else {
            mTextViewSpeed.setText(speedString);
        }

        this.updatePacer(this.mImageViewSpeedPacer, displayValue.getPacerEnum());

    }

    /**
     * Whole numbers only; a five-digit value would switch to the small size.
     */
    private void updateAvgRPM(int value) {
        if (mTextViewAvgRPM != null) {
            DecimalFormat decimalFormat = new DecimalFormat("#0");
            String text = decimalFormat.format(value);
            if (text.length() > 4) {
                mTextViewAvgRPM.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSmallSize);
            } else {
                mTextViewAvgRPM.setTextSize(TypedValue.COMPLEX_UNIT_SP, textBigSize);
            }
            mTextViewAvgRPM.setText(text);
        }
    }

    private void updateMaxRPM(int value) {
        if (mTextViewMaxRPM != null) {
            DecimalFormat decimalFormat = new DecimalFormat("#0");
            String text = decimalFormat.format(value);
            if (text.length() > 4) {
                mTextViewMaxRPM.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSmallSize);
            } else {
                mTextViewMaxRPM.setTextSize(TypedValue.COMPLEX_UNIT_SP, textBigSize);
            }
            mTextViewMaxRPM.setText(text);
        }
    }

    /**
     * Same conversion and one-decimal format as the live speed, without the "--" rule or a pacer.
     */
    private void updateAvgSpeed(double value) {
        if (mTextViewAvgSpeed != null) {
            if (mUserProfileSettingDataHolder.getUnit() == Unit.IMPERIAL) {
                value = UnitLimitConvertUtil.speedLimitConvert(true, value);
            } else {
                value = UnitLimitConvertUtil.speedLimitConvert(false, value);
            }
            DecimalFormat decimalFormat = new DecimalFormat("#0.#");
            String text = decimalFormat.format(value);
            if (text.length() > 4) {
                mTextViewAvgSpeed.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSmallSize);
            } else {
                mTextViewAvgSpeed.setTextSize(TypedValue.COMPLEX_UNIT_SP, textBigSize);
            }
            mTextViewAvgSpeed.setText(text);
        }
    }

    /**
     * Same as updateAvgSpeed, for the maximum speed view.
     */
    private void updateMaxSpeed(double value) {
        if (mTextViewMaxSpeed != null) {
            if (mUserProfileSettingDataHolder.getUnit() == Unit.IMPERIAL) {
                value = UnitLimitConvertUtil.speedLimitConvert(true, value);
            } else {
                value = UnitLimitConvertUtil.speedLimitConvert(false, value);
            }

            DecimalFormat decimalFormat = new DecimalFormat("#0.#");
            String text = decimalFormat.format(value);
            if (text.length() > 4) {
                mTextViewMaxSpeed.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSmallSize);
            } else {
                mTextViewMaxSpeed.setTextSize(TypedValue.COMPLEX_UNIT_SP, textBigSize);
            }
            mTextViewMaxSpeed.setText(text);
        }
    }

    /**
     * Cadence keeps one decimal, then the cadence pacer follows the same display value.
     */
    private void updateCadence(RPMDisplayValue rpmDisplayValue) {
        if (rpmDisplayValue == null || mTextViewCadence == null) {
            return;
        }

        DecimalFormat decimalFormat = new DecimalFormat("#0.#");
        String rpmString = decimalFormat.format(rpmDisplayValue.getValue());
        if (rpmString.length() > 4) {
            mTextViewCadence.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSmallSize);
        } else {
            mTextViewCadence.setTextSize(TypedValue.COMPLEX_UNIT_SP, textBigSize);
        }
        mTextViewCadence.setText(rpmString);

        this.updatePacer(this.mImageViewCadencePacer, rpmDisplayValue.getPacerEnum());

    }

    /**
     * Debug log text shown by showDebugInfo; events append one timestamped line each, and
     * showDebugInfo empties it once it passes 128 characters.
     */
    String debugDeviceInfo = "Debug table\n";
    Date curDate;
    String timeText;
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");

    /**
     * Sets the state icon and toolbar button to match isPlay: the play icon while not playing and
     * the pause icon while playing. It runs on every timer tick with MusicControl.playState and on
     * the music state actions, so the icons follow changes made through either path. Both views
     * come from initToolbar, which must have run first. In debug mode each call adds a line, and
     * showDebugInfo then runs.
     */
    private void updateMusicState(boolean isPlay) {
        curDate = new Date(System.currentTimeMillis());//獲取當前時間
        timeText = formatter.format(curDate);

        if (!isPlay) {
            mImageViewMusicState.setImageResource(R.drawable.img_icon_play);
            materialPlayPauseButton.setToPlay();
            if (showDebugInfoBool) {
                debugDeviceInfo = debugDeviceInfo + "Play " + timeText + "\n";
            }
        } else {
            mImageViewMusicState.setImageResource(R.drawable.img_icon_pause);
            materialPlayPauseButton.setToPause();
            if (showDebugInfoBool) {
                debugDeviceInfo = debugDeviceInfo + "Pause " + timeText + "\n";
            }
        }
        showDebugInfo();
    }

    private void animateHeart() {
        if (this.mImageViewHrHeart == null) {
            return;
        }

        this.mImageViewHrHeart.setImageResource(R.drawable.img_icon_hr_on);

        new Handler().postDelayed(() -> {
            try {
                if (!isDestroyed()) {
                    RidingViewActivity.this.mImageViewHrHeart.setImageResource(R.drawable.img_icon_hr_off);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, 500);
    }

    /**
     * Maps the pacer value to its arrow image. Null shows the default image, and a value outside
     * the four listed leaves the image as it was. A missing image view, as for a panel that is not
     * placed, makes this a no-op.
     */
    private void updatePacer(ImageView imageView, PacerEnum pacerEnum) {
        if (imageView == null) {
            return;
        }

        if (pacerEnum == null) {
            imageView.setImageResource(R.drawable.img_pacer_default);
            return;
        }

        if (pacerEnum == PacerEnum.UP) {
            imageView.setImageResource(R.drawable.img_pacer_up);
        } else if (pacerEnum == PacerEnum.MEDIUM) {
            imageView.setImageResource(R.drawable.img_pacer_medium);
        } else if (pacerEnum == PacerEnum.DOWN) {
            imageView.setImageResource(R.drawable.img_pacer_down);
        } else if (pacerEnum == PacerEnum.DEFAULT) {
            imageView.setImageResource(R.drawable.img_pacer_default);
        }
    }

    /**
     * Needs a non-null service. Shows the lap label plus the number, and sets the lap control to
     * pause while the lap is started and to play while it is stopped; other statuses leave the
     * icon alone.
     */
    private void updateLapCommand() {
        mLapCommand = mWellfitService.getLapCommand();

        mButtonLapStatus.setText(this.getString(R.string.riding_view_lap) + " " + mLapCommand.getLap());

        if (mLapCommand.getStatus() == LapStatus.START) {
            materialLapControl.setToPause();
        } else if (mLapCommand.getStatus() == LapStatus.STOP) {
            materialLapControl.setToPlay();
        }

    }

    /**
     * The assist, average assist, battery percent and assist mode updates show the raw integer as
     * text with no size change.
     */
    private void updateYMCAssist(int value) {
        if (mTextViewYAMAHAAssist != null) {
            mTextViewYAMAHAAssist.setText(String.valueOf(value));
        }
    }

    private void updateYMCAvgAssist(int value) {
        if (mTextViewYAMAHAAvgAssist != null) {
            mTextViewYAMAHAAvgAssist.setText(String.valueOf(value));
        }
    }

    private void updateYMCBatteryPercent(int value) {
        if (mTextViewYAMAHABatteryPercent != null) {
            mTextViewYAMAHABatteryPercent.setText(String.valueOf(value));
        }
    }

    /**
     * index must lie within the temperture array, since it is used to index it directly; the label
     * is then sized by length like the other readings.
     */
    private void updateYMCThermometerMotor(int index) {
        if (mTextViewYAMAHAThermometerMotor != null) {
            String text = String.valueOf(temperture[index]);
            if (text.length() > 4) {
                mTextViewYAMAHAThermometerMotor.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSmallSize);
            } else {
                mTextViewYAMAHAThermometerMotor.setTextSize(TypedValue.COMPLEX_UNIT_SP, textBigSize);
            }
            mTextViewYAMAHAThermometerMotor.setText(text);
        }
    }

    private void updateYMCThermometerBattery(int index) {
        if (mTextViewYAMAHAThermometerBattery != null) {
            if (String.valueOf(temperture[index]).length() > 4) {
                mTextViewYAMAHAThermometerBattery.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSmallSize);
            } else {
                mTextViewYAMAHAThermometerBattery.setTextSize(TypedValue.COMPLEX_UNIT_SP, textBigSize);
            }
            mTextViewYAMAHAThermometerBattery.setText(String.valueOf(temperture[index]));
        }
    }

    /**
     * The raw range is divided by ten and floored before unit conversion, e.g. 1234 becomes 123.
     * Values of 65535 or more show "----" in the big size instead.
     */
    private void updateYMCBatteryDist(double value) {
        if (mTextViewYAMAHABatteryDist != null) {
            // 65535 and above means no valid range.
            if (value < 65535) {
                double distance = Math.floor(value / 10);
                if (mUserProfileSettingDataHolder.getUnit() == Unit.IMPERIAL) {
                    distance = UnitLimitConvertUtil.distanceLimitConvert(true, distance);
                } else {
                    distance = UnitLimitConvertUtil.distanceLimitConvert(false, distance);
                }
                DecimalFormat decimalFormat = new DecimalFormat("#0.##");
                String text = decimalFormat.format(distance);
                if (text.length() > 4) {
                    mTextViewYAMAHABatteryDist.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSmallSize);
                } else {
                    mTextViewYAMAHABatteryDist.setTextSize(TypedValue.COMPLEX_UNIT_SP, textBigSize);
                }
                mTextViewYAMAHABatteryDist.setText(text);
            } else {
                mTextViewYAMAHABatteryDist.setTextSize(TypedValue.COMPLEX_UNIT_SP, textBigSize);
                mTextViewYAMAHABatteryDist.setText("----");
            }
        }
    }

    private void updateYMCAssistMode(int value) {
        if (mTextViewYAMAHAAssistMode != null) {
            mTextViewYAMAHAAssistMode.setText(String.valueOf(value));
        }
    }

    /**
     * Trims the code and shows "00" as "0"; errorCode must not be null because trim is called on
     * it.
     */
    private void updateYMCErrorCode(String errorCode) {
        if (mTextViewYAMAHAErrorCode != null) {
            String code = errorCode.trim();
            if (code.equals("00")) {
                mTextViewYAMAHAErrorCode.setText("0");
            } else {
                mTextViewYAMAHAErrorCode.setText(code);
            }
        }
    }

    /**
     * Starts or stops a lap. At least one of cycle computer, CSC, heart-rate or power sensor must
     * be connected, or only a toast appears. The lap views are then refreshed from the service
     * whether or not the lap changed.
     */
    private void doOnLapControlButtonClicked() {

        if (mLapCommand == null) {
            return;
        }

        // The limit applies only to a stopped thirtieth lap, so a running lap 30 can still be
        // stopped.
        if (mLapCommand.getLap() == 30 && mLapCommand.getStatus() == LapStatus.STOP) {
            showAlertDialog(getString(R.string.riding_view_lap_max_30));
            return;
        }

        if (!mWellfitService.isCycleComputerConnected() && !mWellfitService.isCscConnected() && !mWellfitService.isHrConnected() && !mWellfitService.isPowerConnected()) {
            ToastUtil.show(this, this.getString(R.string.riding_view_not_connect_to_sensors), true, false);
        } else {
            toNextLap();
        }

        this.updateLapCommand();

    }

    /**
     * Advances the lap number only when the current lap is stopped and this is not the very first
     * press, then flips the status. From a fresh start the first press keeps the number and
     * starts, the second stops, and the third moves to the next number and starts again. With a
     * cycle computer connected, the service's lap-go flag is raised, the queue is peeked, and the
     * flag drops again after 1.5 s.
     */
    private void toNextLap() {
        if (this.mLapCommand.getStatus() == LapStatus.STOP && !this.mLap1Start) {
            this.mLapCommand.toNextLap();
        }

        this.mLapCommand.toNextStatus();

        if (mWellfitService.isCycleComputerConnected()) {
            mWellfitService.setDoLapGo(true);
            mWellfitService.peekQueue();
            new Handler().postDelayed(() -> mWellfitService.setDoLapGo(false), 1500);
        }

        this.mLap1Start = false;
    }

    /**
     * True until the first lap press and again after each data or lap reset, so the first start
     * does not skip a lap number.
     */
    private boolean mLap1Start = true;

    /**
     * Opens the current lap popup. Unlike the lap control, a power meter alone does not count as a
     * connected sensor here.
     */
    private void doOnLapStatusButtonClicked() {

        if (mLapCommand == null) {
            return;
        }

        if (!mWellfitService.isCycleComputerConnected() && !mWellfitService.isCscConnected() && !mWellfitService.isHrConnected()) {
            ToastUtil.show(this, this.getString(R.string.riding_view_not_connect_to_sensors), true, false);
        } else {
            this.showCurrentLapInfo();
        }
    }

    /**
     * Picks the exit list and its listener by whether the ride is past a minute with data; both
     * lists put the save item at position 0. Tapping outside the dialog does not close it.
     */
    private void showFinishingDialog() {
        if (isOver60SecondsAndHaveData()) {
            exitDialogItemCharSequence = getResources().getStringArray(R.array.riding_view_stop_over_one_dialog);
        } else {
            exitDialogItemCharSequence = getResources().getStringArray(R.array.riding_view_stop_not_over_one_dialog);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(Tools.changeStringColor(getString(R.string.riding_view_stop_dialog_title), getResources().getColor(R.color.title_background)));
        if (isOver60SecondsAndHaveData()) {
            builder.setItems(exitDialogItemCharSequence, overOneMinuteClickListener);
        } else {
            builder.setItems(exitDialogItemCharSequence, noOverOneMinuteClickListener);
        }

        mAlertDialog = builder.create();
        mAlertDialog.show();

        mAlertDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * True only once MyGPSService.forCountStartTimes reaches 60, and then only if a CSC,
     * heart-rate or power sensor is connected or any of calorie, distance, GPS distance, average
     * cadence or maximum power is above zero. A count of 75 with no sensors and 0.2 GPS distance
     * gives true; a count of 45 always gives false. A connected cycle computer alone does not
     * count.
     */
    private boolean isOver60SecondsAndHaveData() {
        boolean canIgnore = false;

        if (MyGPSService.forCountStartTimes >= 60) {

            if (mWellfitService.isCscConnected() || mWellfitService.isHrConnected() || mWellfitService.isPowerConnected()) {
                canIgnore = true;
            } else {
                if (WellfitService.getCalorie() > 0 || WellfitService.getDistance() > 0 || MyGPSService.getDistance() > 0 || mWellfitService.getAvgRPM() > 0 || mWellfitService.getMaxPower() > 0) {
                    canIgnore = true;
                }
            }

        }


        return canIgnore;
    }

    /**
     * The back key never leaves directly; it always opens the finishing dialog.
     */
    @Override
    public void onBackPressed() {
        showFinishingDialog();
    }


    /**
     * Listener for the three-item list used once the ride is past a minute with data; which is the
     * tapped item position.
     */
    DialogInterface.OnClickListener overOneMinuteClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {

                // This item saves through saveTotalRidingData and finishes at once. The same stop
                // sequence, with pause and reset each requested twice, appears in the other
                // listener and in finishRide, so keep all of them in step.
                case ACTION_SAVE:
                    mWellfitService.saveTotalRidingData(mBike);

                    mWellfitService.setMeterTryToReconnect(false);

                    mWellfitService.clearQueue();
                    CycleComputerBleWritingThread.meterSendRideDataSuccess();

                    mWellfitService.changeToPauseMode();

                    mWellfitService.changeToPauseMode();

                    mWellfitService.requestToResetRidingData();

                    mWellfitService.requestToResetRidingData();

                    mWellfitService.reset();
                    unregisterGPSRidingTimeBroadcastReceiver();
                    MusicControl.stopGetPlayerState();
                    mWellfitService.setGoClick(false);
                    finish();
                    break;
                // The second item shows the progress dialog, runs the same stop sequence without
                // reset() and hands saving to RidingDataSaveAsyncTask; onSaved then dismisses the
                // dialog and decides how the screen closes.
                case ATTION_IGNORE:
                    dialog.dismiss();
                    RidingViewActivity.progressDialog.show();
                    mWellfitService.setMeterTryToReconnect(false);

                    mWellfitService.clearQueue();
                    CycleComputerBleWritingThread.meterSendRideDataSuccess();

                    mWellfitService.changeToPauseMode();

                    mWellfitService.changeToPauseMode();

                    mWellfitService.requestToResetRidingData();

                    mWellfitService.requestToResetRidingData();
                    MusicControl.stopGetPlayerState();
                    unregisterGPSRidingTimeBroadcastReceiver();

                    mWellfitService.setGoClick(false);
                    startRidingDataSaveAsyncTask();
                    break;
                // The third item clears all laps and keeps the ride running.
                case ATTION_RESET_THIS_LAP:
                    resetAllRidingLap();
                    break;
            }
        }
    };

    /**
     * Listener for the list used for short rides or rides without data; only positions 0 and 1 are
     * handled, and position 0 matches the save item of the longer list.
     */
    DialogInterface.OnClickListener noOverOneMinuteClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case ACTION_SAVE:
                    mWellfitService.saveTotalRidingData(mBike);

                    mWellfitService.setMeterTryToReconnect(false);

                    mWellfitService.clearQueue();
                    CycleComputerBleWritingThread.meterSendRideDataSuccess();

                    mWellfitService.changeToPauseMode();

                    mWellfitService.changeToPauseMode();

                    mWellfitService.requestToResetRidingData();

                    mWellfitService.requestToResetRidingData();

                    mWellfitService.reset();
                    unregisterGPSRidingTimeBroadcastReceiver();
                    MusicControl.stopGetPlayerState();
                    mWellfitService.setGoClick(false);
                    finish();
                    break;
                // The second item of this dialog resets the laps.
                case ATTION_IGNORE:
                    resetAllRidingLap();
                    break;
            }
        }
    };

    /**
     * Runs the save in the background with this activity as the result listener, so onSaved
     * receives the new id.
     */
    private void startRidingDataSaveAsyncTask() {
        RidingDataSaveAsyncTask ridingDataSaveAsyncTask = new RidingDataSaveAsyncTask(mWellfitService, mBike, this);
        ridingDataSaveAsyncTask.setAsnycTaskResultListener(this);
        ridingDataSaveAsyncTask.execute();
    }

    /**
     * Called with the id the save produced. Both outcomes first dismiss the progress dialog and
     * send the user profile to the meter. A positive id resets the service, checks warranty, and
     * opens the lap history when the ride has laps or finishes otherwise; zero or below shows a
     * failure toast and finishes.
     */
    @Override
    public void onSaved(long superHistoryId) {

        progressDialog.dismiss();

        syncMeterTotalValue();

        if (superHistoryId > 0) {
            mWellfitService.reset();

            //檢查保固
            WarrantyHandler warrantyHandler = new WarrantyHandler(this);

            // A notification is posted when the warranty check for this bike returns true.
            if (warrantyHandler.warranrty(mBike)) {
                AndroidUtil.showPushNotify(0, "", getString(R.string.warranty_bike), getString(R.string.warranty_bike), NotifyDialog.class);
            }

            // Laps stored under this ride id decide between opening the lap history screen, with
            // the id and a flag from this screen, and closing.
            boolean hasLap = new HistoryLapDao(this).getBySuperId(superHistoryId).size() > 0;

            if (hasLap) {
                Intent startLapActivity = new Intent(this, HistoryLapActivity.class);

                startLapActivity.putExtra("HistoryLapSuperId", superHistoryId);
                startLapActivity.putExtra("FromRidingViewActivity", true);

                startActivity(startLapActivity);
            } else {
                finish();
            }

            ToastUtil.show(this, this.getString(R.string.save_complete), true, false);
        } else {
            ToastUtil.show(this, this.getString(R.string.save_fail), true, false);
            finish();
        }


    }

    /**
     * Shows time, distance and average speed of the current lap. The stored distance is scaled by
     * 0.01 and the speed by 0.1 before conversion, so 1234 becomes 12.34 and 256 becomes 25.6. For
     * imperial units the metric text is replaced by one in miles with the converted doubles
     * appended unformatted. Without lap data a short message appears instead.
     */
    private void showCurrentLapInfo() {
        HistoryLap currentHistoryLap = mWellfitService.getCurrentHistoryLap(mLapCommand.getLap());

        if (currentHistoryLap == null) {
            showAlertDialog(getString(R.string.no_lap_data));
            return;
        }
        StringBuilder stringBuilder = new StringBuilder();
        String titleText = getString(R.string.riding_view_lap_dialog_lap)
                + currentHistoryLap.getIndex();
        stringBuilder.append(getString(R.string.riding_view_lap_dialog_time));
        stringBuilder.append(this.toHMSString(currentHistoryLap.getRidingTime()));
        stringBuilder.append("\r\n");
        DecimalFormat distanceDecimalFormat = new DecimalFormat("#0.##");
        stringBuilder.append(getString(R.string.riding_view_lap_dialog_distance));
        stringBuilder.append(distanceDecimalFormat.format(UnitLimitConvertUtil.distanceLimitConvert(false, currentHistoryLap.getDistance() * 0.01)));
        stringBuilder.append(getString(R.string.km));
        stringBuilder.append("\r\n");

        DecimalFormat speedDecimalFormat = new DecimalFormat("#0.#");
        stringBuilder.append(getString(R.string.riding_view_lap_dialog_avg_speed));
        stringBuilder.append(speedDecimalFormat.format(UnitLimitConvertUtil.speedLimitConvert(false, currentHistoryLap.getAvgSpeed() * 0.1)));
        stringBuilder.append(getString(R.string.riding_view_speed_unit_km));
        stringBuilder.append("\r\n");

        if (mUserProfileSettingDataHolder.getUnit() == Unit.IMPERIAL) {
            stringBuilder = new StringBuilder();
            stringBuilder.append(getString(R.string.riding_view_lap_dialog_time));
            stringBuilder.append(this.toHMSString(currentHistoryLap.getRidingTime()));
            stringBuilder.append("\r\n");
            stringBuilder.append(getString(R.string.riding_view_lap_dialog_distance));
            stringBuilder.append(UnitLimitConvertUtil.distanceLimitConvert(true, currentHistoryLap.getDistance() * 0.01));
            stringBuilder.append(getString(R.string.mile));
            stringBuilder.append("\r\n");
            stringBuilder.append(getString(R.string.riding_view_lap_dialog_avg_speed));
            stringBuilder.append(UnitLimitConvertUtil.speedLimitConvert(true, currentHistoryLap.getAvgSpeed() * 0.1));
            stringBuilder.append(getString(R.string.riding_view_speed_unit_mile));
            stringBuilder.append("\r\n");
        }
        String messageString = stringBuilder.toString();

        lapStatusDialog.setTitle(Tools.changeStringColor(titleText, getResources().getColor(R.color.title_background)));
        lapStatusDialog.setMessage(messageString);
        lapStatusDialog.setCanceledOnTouchOutside(false);
        lapStatusDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.riding_view_lap_dialog_dismiss), (dialog, which) -> autoCloseHandler.removeCallbacks(autoCloseRunnable));
        lapStatusDialog.show();
        // These views exist only once the dialog has been shown, so the lookups have to follow
        // show().
        TextView dialogTimeText = (TextView) lapStatusDialog.findViewById(android.R.id.message);
        TextView dialogDismissText = (TextView) lapStatusDialog.findViewById(android.R.id.button2);
        dialogTimeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textLapStatusSize);
        dialogDismissText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textLapStatusSize);

        // make dialogTimeText in center
        LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Centers the message text by giving it wrap-content size and center gravity.
        textViewParams.gravity = Gravity.CENTER;
        dialogTimeText.setLayoutParams(textViewParams);

        // The popup closes itself after 3 s; the dismiss button removes this pending close.
        autoCloseHandler.postDelayed(autoCloseRunnable, 3000);

    }

    /**
     * Created during construction on the main thread, so the auto-close runs there.
     */
    private Handler autoCloseHandler = new Handler();
    private Runnable autoCloseRunnable = new Runnable() {
        @Override
        public void run() {
            if (lapStatusDialog != null) lapStatusDialog.dismiss();
        }
    };

    private void refreshLapStatusDialog() {
        // This is called on each timer tick and changes the text only while the dialog is showing.
        // Ticks before the service is bound and updateLapCommand has set mLapCommand change
        // nothing.
        if (mWellfitService == null || mLapCommand == null) {
            return;
        }
        HistoryLap currentHistoryLap = mWellfitService.getCurrentHistoryLap(mLapCommand.getLap());

        // Rebuilt only while the popup is showing, with the same formatting as showCurrentLapInfo;
        // the title keeps the lap index it was shown with.
        if (lapStatusDialog != null && lapStatusDialog.isShowing() && currentHistoryLap != null) {
            StringBuilder sb = new StringBuilder();
            sb.append(getString(R.string.riding_view_lap_dialog_time));
            sb.append(this.toHMSString(currentHistoryLap.getRidingTime()));
            sb.append("\r\n");

            DecimalFormat dispDecFormat = new DecimalFormat("#0.##");
            sb.append(getString(R.string.riding_view_lap_dialog_distance));
            sb.append(dispDecFormat.format(UnitLimitConvertUtil.distanceLimitConvert(false, currentHistoryLap.getDistance() * 0.01)));
            sb.append(getString(R.string.km));
            sb.append("\r\n");

            DecimalFormat dispDec2Format = new DecimalFormat("#0.#");
            sb.append(getString(R.string.riding_view_lap_dialog_avg_speed));
            sb.append(dispDec2Format.format(UnitLimitConvertUtil.speedLimitConvert(false, currentHistoryLap.getAvgSpeed() * 0.1)));
            sb.append(getString(R.string.riding_view_speed_unit_km));
            sb.append("\r\n");


            if (mUserProfileSettingDataHolder.getUnit() == Unit.IMPERIAL) {
                sb = new StringBuilder();
                sb.append(getString(R.string.riding_view_lap_dialog_time));
                sb.append(this.toHMSString(currentHistoryLap.getRidingTime()));
                sb.append("\r\n");
                sb.append(getString(R.string.riding_view_lap_dialog_distance));
                sb.append(UnitLimitConvertUtil.distanceLimitConvert(true, currentHistoryLap.getDistance() * 0.01));
                sb.append(getString(R.string.mile));
                sb.append("\r\n");
                sb.append(getString(R.string.riding_view_lap_dialog_avg_speed));
                sb.append(UnitLimitConvertUtil.speedLimitConvert(true, currentHistoryLap.getAvgSpeed() * 0.1));
                sb.append(getString(R.string.riding_view_speed_unit_mile));
                sb.append("\r\n");
            }
            lapStatusDialog.setMessage(sb.toString());
        }
    }

    /**
     * Asks the service to reset riding data, resets data and lap command, marks the next lap press
     * as a first start, and refreshes the lap views on the UI thread; the try keeps a failed
     * refresh from reaching the caller.
     */
    private void resetRidingData() {
        DebugUtil.d(TAG, "resetRidingData()");

        mWellfitService.requestToResetRidingData();

        mWellfitService.resetRidingData();
        mWellfitService.resetLapCommand();
        this.mLap1Start = true;
        this.runOnUiThread(() -> {
            try {
                RidingViewActivity.this.updateLapCommand();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Same pattern for laps only: all lap data and the lap command are reset, while the riding
     * data stays.
     */
    private void resetAllRidingLap() {
        DebugUtil.d(TAG, "resetAllRidingLap()");
        mWellfitService.requestToResetAllLapData();
        mWellfitService.resetRidingLap();
        mWellfitService.resetLapCommand();
        this.mLap1Start = true;
        this.runOnUiThread(() -> {
            try {
                RidingViewActivity.this.updateLapCommand();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Hours are not padded while minutes and seconds are: 3725 seconds gives "1", "02" and "05",
     * each followed by its h, m or s label and joined by colons.
     */
    public String toHMSString(int second) {
        int hour = second / 3600;
        int minute = (second / 60) % 60;
        int sec = second % 60;

        StringBuilder sb = new StringBuilder();

        sb.append(hour);
        sb.append(this.getString(R.string.riding_view_h));

        sb.append(":");

        sb.append(String.format("%02d", minute));

        sb.append(this.getString(R.string.riding_view_m));

        sb.append(":");

        sb.append(String.format("%02d", sec));
        sb.append(this.getString(R.string.riding_view_s));

        return sb.toString();
    }

    /**
     * Waits 1.5 s after the cycle computer connects before switching the service to riding mode,
     * and skips the switch if the service is gone by then.
     */
    private void changeToRidingMode() {
        new Handler().postDelayed(() -> {
            if (mWellfitService == null) {
                return;
            }
            mWellfitService.changeToRidingMode(false);
        }, 1500);
    }

    /**
     * Posts a blank heart rate and a zero average and maximum to the UI thread, since the watch
     * thread calls this from the background.
     */
    private void resetHeartRate() {
        this.runOnUiThread(() -> {
            try {
                updateBPMDisplayValue(new BPMDisplayValue());
                updateAvgBpm(0);
                updateMaxBpm(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Speed views are blanked only while GPS speed is off; with GPS speed on, myGPSReceiver keeps
     * them filled.
     */
    private void resetSpeed() {
        this.runOnUiThread(() -> {
            try {
                if (!mUserProfileSettingDataHolder.getGPSSpeedEnable()) {
                    updateSpeed(new SpeedDisplayValue());
                    updateAvgSpeed(0);
                    updateMaxSpeed(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Blanks only the live cadence; its average and maximum keep their values.
     */
    private void resetCadence() {
        this.runOnUiThread(() -> {
            try {
                updateCadence(new RPMDisplayValue());
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    private void checkBtDeviceConnection() {
        if (!mWellfitService.isCycleComputerConnected() & !mWellfitService.isCscConnected() & !mWellfitService.isHrConnected()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder
                    .setTitle(Tools.changeStringColor(getString(R.string.no_connection), getResources().getColor(R.color.title_background)))
                    .setMessage(getString(R.string.check_bluetooth_info))
                    .setPositiveButton(getString(android.R.string.ok), (dialog, which) -> {
                        mWellfitService.reset();
                        unregisterGPSRidingTimeBroadcastReceiver();
                        MusicControl.stopGetPlayerState();
                        CycleComputerBleWritingThread.meterSendRideDataSuccess();
                        mWellfitService.changeToPauseMode();
                        mWellfitService.setGoClick(false);
                        finish();
                    });
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * The watch thread wakes every second. It does nothing while the service is null or a cycle
     * computer is connected; otherwise it blanks heart rate when no heart-rate sensor is
     * connected, and speed and cadence when neither CSC nor power is connected. An interrupt
     * during the sleep ends the loop through the catch.
     */
    private void startThread() {

        this.stopThread();

        this.mThreadRunningFlag = true;

        mThread = new Thread(() -> {

            try {

                while (mThreadRunningFlag) {

                    Thread.sleep(1000);

                    if (mWellfitService == null) {
                        continue;
                    }

                    if (mWellfitService.isCycleComputerConnected()) {
                        continue;
                    }

                    if (!mWellfitService.isHrConnected()) {
                        resetHeartRate();
                    }

                    if (!mWellfitService.isCscConnected() && !mWellfitService.isPowerConnected()) {
                        resetSpeed();
                        resetCadence();
                    }
                }

            } catch (Exception e) {

                e.printStackTrace();
            }
        });

        mThread.start();
    }

    /**
     * Clears the flag and interrupts, so the thread stops either at its next check or out of its
     * sleep.
     */
    private void stopThread() {
        if (mThread != null) {
            this.mThreadRunningFlag = false;
            mThread.interrupt();
            mThread = null;
        }
    }

    /**
     * Registers one receiver for location, timer and satellite actions, then starts MyGPSService
     * with mode true.
     */
    private void registerGPSRidingTimeBroadcastReceiver() {
        // 註冊 GPSFilter 廣播協議
        registerReceiver(myGPSReceiver, GPSFilter);
        // 註冊 Timer 廣播協議
        registerReceiver(myGPSReceiver, timerFilter);
        // 註冊廣播協定
        registerReceiver(myGPSReceiver, satelliteStateFilter);
        //開啟監控計時及計算GPS資訊之Service
        this.registerGPSServiceManager(true);
    }

    /**
     * If the receiver is not registered, unregisterReceiver throws and the catch also skips the
     * call that sends mode false to MyGPSService.
     */
    private void unregisterGPSRidingTimeBroadcastReceiver() {
        try {
            unregisterReceiver(myGPSReceiver);
            this.registerGPSServiceManager(false);
        } catch (Exception e) {
            DebugUtil.d(TAG, "Receiver not register.");
        }
    }

    /**
     * Sends the mode flag with the bike's calorie, distance and time goals, zero when there is no
     * bike, and the waypoints parcel, which may be null.
     */
    private void registerGPSServiceManager(boolean GPSServiceMode) {
        Intent GPSServiceIntent = new Intent(this, MyGPSService.class);
        GPSServiceIntent.setAction("com.welberel.gps");
        GPSServiceIntent.putExtra("mode", GPSServiceMode);
        GPSServiceIntent.putExtra("calorieGoalValue", (mBike != null) ? mBike.getCalorieGoal() : 0);
        GPSServiceIntent.putExtra("trainingDistanceValue", (mBike != null) ? mBike.getTrainingDisKM() : 0);
        GPSServiceIntent.putExtra("trainingTimeValue", (mBike != null) ? mBike.getTrainingTime() : 0);
        GPSServiceIntent.putExtra("WAY_POINTS", markerOptionsParcel);
        startService(GPSServiceIntent);
    }

    /**
     * Distance to the current waypoint in meters, or in feet for imperial units.
     */
    private long curPosWaypointDist = 0L;
    /**
     * True for 6 s after the last map touch; updateGoogleMap does not move the camera while it is
     * set.
     */
    private boolean isOnTouch = false;
    Handler refreshIsOnTouchState = new Handler();
    Runnable refreshIsOnTouvhStateRunnable = () -> isOnTouch = false;

    /**
     * Each action is only a cue: the handler reads the current value from the service and passes
     * it to the matching update. Speed, distance and their average and maximum are skipped while
     * GPS speed is on, because myGPSReceiver feeds those views then. Actions that match nothing
     * are ignored.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            DebugUtil.d(TAG, "Riding action: " + action);

            if ("com.welberel.util.action.cycle.computer.connected".equals(action)) {
                // Switching to riding mode is delayed; see changeToRidingMode.
                changeToRidingMode();
            } else if ("com.welberel.util.action.cycle.computer.gatt.disconnected".equals(action)) {
                ToastUtil.show(RidingViewActivity.this, getString(R.string.reconnect_cyclecomputer), true, false);
            } else if ("com.welberel.util.action.lap.command.update".equals(action)) {
                if (showDebugInfoBool) {
                    curDate = new Date(System.currentTimeMillis());
                    timeText = formatter.format(curDate);
                    debugDeviceInfo = debugDeviceInfo + "Lap cmd received " + mWellfitService.getLapCommand().getStatus() + " " + timeText + "\n";
                }
                showDebugInfo();
                updateLapCommand();
            } else if ("com.welberel.util.action.rpm.display.update".equals(action)) {
                updateCadence(mWellfitService.getRPMDisplayValue());
            } else if ("com.welberel.util.action.speed.display.update".equals(action)) {
                if (!mUserProfileSettingDataHolder.getGPSSpeedEnable()) {
                    updateSpeed(mWellfitService.getSpeedDisplayValue());
                }
            } else if ("com.welberel.util.action.bpm.display.update".equals(action)) {
                updateBPMDisplayValue(mWellfitService.getBPMDisplayValue());
            } else if ("com.welberel.util.action.calorie.display.update".equals(action)) {
                updateCalorie(WellfitService.getCalorie());
            } else if ("com.welberel.util.action.yep.meter_total_cal_update".equals(action)) {
                updateCalorie(WellfitService.getCalorie());
            } else if ("com.welberel.util.action.riding.time.display.update".equals(action)) {
                updateRidingTime(mWellfitService.getRidingTime());
            } else if ("com.welberel.util.action.distance.display.update".equals(action)) {
                if (!mUserProfileSettingDataHolder.getGPSSpeedEnable()) {
                    updateDistance(WellfitService.getDistance());
                }
            } else if ("com.welberel.util.action.max.bpm.update".equals(action)) {
                updateMaxBpm(mWellfitService.getMaxBpm());
            } else if ("com.welberel.util.action.avg.bpm.update".equals(action)) {
                updateAvgBpm(mWellfitService.getAvgBpm());
            } else if ("com.welberel.util.action.avg.speed.update".equals(action)) {
                if (!mUserProfileSettingDataHolder.getGPSSpeedEnable()) {
                    updateAvgSpeed(mWellfitService.getAvgSpeed());
                }
            } else if ("com.welberel.util.action.max.speed.update".equals(action)) {
                if (!mUserProfileSettingDataHolder.getGPSSpeedEnable()) {
                    updateMaxSpeed(mWellfitService.getMaxSpeed());
                }
            } else if ("com.welberel.util.action.reset.riding.data".equals(action)) {
                resetRidingData();
            } else if ("com.welberel.util.action.reset.riding.lap".equals(action)) {
                resetAllRidingLap();
            } else if ("com.welberel.util.action.avg.rpm.update".equals(action)) {
                updateAvgRPM(mWellfitService.getAvgRPM());
            } else if ("com.welberel.util.action.max.rpm.update".equals(action)) {
                updateMaxRPM(mWellfitService.getMaxRPM());
            } else if ("com.welberel.util.action.music.state.play".equals(action)) {
                updateMusicState(true);
            } else if ("com.welberel.util.action.music.state.pause".equals(action)) {
                updateMusicState(false);
            } else if ("com.welberel.util.action.getnotify.NOTIFICATION_LISTENER_EMAIL".equals(action)) {
                if (showDebugInfoBool) {
                    curDate = new Date(System.currentTimeMillis());
                    timeText = formatter.format(curDate);
                    debugDeviceInfo = debugDeviceInfo + "Email " + timeText + "\n";
                }
                showDebugInfo();
            } else if ("com.welberel.util.action.getnotify.NOTIFICATION_LISTENER_PHONE".equals(action)) {
                if (showDebugInfoBool) {
                    curDate = new Date(System.currentTimeMillis());
                    timeText = formatter.format(curDate);
                    debugDeviceInfo = debugDeviceInfo + "Phone " + timeText + "\n";
                    showDebugInfo();
                }
            } else if ("com.welberel.util.action.getnotify.NOTIFICATION_LISTENER_SMS".equals(action)) {
                if (showDebugInfoBool) {
                    curDate = new Date(System.currentTimeMillis());
                    timeText = formatter.format(curDate);
                    debugDeviceInfo = debugDeviceInfo + "SMS " + timeText + "\n";
                }
                showDebugInfo();
            } else if ("com.welberel.util.action.sensor.battery.data.display.update".equals(action)) {
                showDebugInfo();
            } else if ("com.welberel.util.action.power.display.update".equals(action)) {
                updatePowerDisplayValue(mWellfitService.getPowerDisplayValue());
            } else if ("com.welberel.util.action.avg.power.update".equals(action)) {
                updateAvgPower(mWellfitService.getAvgPower());
            } else if ("com.welberel.util.action.max.power.update".equals(action)) {
                updateMaxPower(mWellfitService.getMaxPower());
            }
            // Waypoint direction and distance handle.
            else if (waypointGuideImg != null && "com.welberel.util.action.yep.update_azimuth".equals(action)) {
                // Only in waypoints mode, where the guide image exists; the other mode skips this
                // branch.
                DebugUtil.d(TAG, "--Direction Heading up Direction Index = " + mWellfitService.getHeadingUpDirection() +
                        " in RidingView.");
                DebugUtil.d(TAG, "--Direction North Up Direction Index = " + mWellfitService.getNorthUpDirIndex() +
                        " in RidingView.");
                DebugUtil.d(TAG, "--Direction North Direction Index = " + mWellfitService.getNorthDirIndex() +
                        " in RidingView.");
                DebugUtil.d(TAG, "--Direction Dist. = " + mWellfitService.getHeadingUpDis() + " in RidingView.");

                // A heading index other than 16 rotates the arrow to its bearing minus 90, e.g.
                // index 8 gives 180 - 90 = 90 degrees; 16 hides the arrow.
                if (mWellfitService.getHeadingUpDirection() != 16) {
                    // Success to get direction index, rotate
                    waypointGuideImg.setVisibility(View.VISIBLE);
                    waypointGuideImg.setRotation
                            (dirDegress[mWellfitService.getHeadingUpDirection()] - 90);
                } else {
                    // Fail to get direction index, not rotate
                    waypointGuideImg.setVisibility(View.INVISIBLE);
                }

                // Metric: above 1000 m the distance shows in km with one decimal, e.g. 2340
                // becomes "2.3"; otherwise whole meters. A value of -1 or below shows dashes.
                if (mUserProfileSettingDataHolder.getUnit() == Unit.METRIC) {
                    if (mWellfitService.getHeadingUpDis() > -1L) {
                        curPosWaypointDist = mWellfitService.getHeadingUpDis();
                        if (curPosWaypointDist > 1000) {
                            double tmpResult = (double) curPosWaypointDist / 1000;
                            DecimalFormat df = new DecimalFormat("#0.#");
                            waypoint_distance_txt.setText(df.format(tmpResult) + getString(R.string.km));
                            DebugUtil.d(TAG, "CHECK WAYPOINT DIST RESULT = " + tmpResult);
                        } else {
                            waypoint_distance_txt.setText(curPosWaypointDist + getString(R.string.unit_meter));
                        }
                    } else {
                        waypoint_distance_txt.setText("--" + (getString(R.string.unit_meter)));
                    }
                } else {
                    // Unit is imperial.
                    if (mWellfitService.getHeadingUpDis() > -1L) {
                        // Imperial: meters times 3.2808399 give feet, rounded to one decimal and
                        // then truncated by longValue, so 100 m gives 328.08 and then 328 ft.
                        // Above 5280 ft the value shows in miles: 10000 m gives 32808 ft and
                        // "6.2".
                        curPosWaypointDist = new BigDecimal(mWellfitService.getHeadingUpDis() * 3.2808399)
                                .setScale(1, BigDecimal.ROUND_HALF_DOWN)
                                .longValue();
                        if (curPosWaypointDist > 5280) {
                            double tmpResult = (double) curPosWaypointDist / 5280;
                            DecimalFormat df = new DecimalFormat("#0.#");
                            waypoint_distance_txt.setText(df.format(tmpResult) + getString(R.string.mile));
                            DebugUtil.d(TAG, "CHECK WAYPOINT DIST RESULT = " + tmpResult);
                        } else {
                            waypoint_distance_txt.setText(curPosWaypointDist + getString(R.string.unit_ft));
                        }
                    } else {
                        waypoint_distance_txt.setText("--" + getString(R.string.unit_ft));
                    }
                }

                // Uses the service distance in meters before any conversion; while it stays within
                // 0 to 200, every azimuth broadcast shows the snackbar again.
                if (mWellfitService.getHeadingUpDis() > -1L &&
                        mWellfitService.getHeadingUpDis() <= 200) {
                    // Now direction distance is small than 200 meter, going to show SNACK BAR.
                    DebugUtil.d(TAG, "Check direction distance is small than 200? " + mWellfitService.getHeadingUpDis());
                    makeSnackBar();
                }

                // Debug readout of all three indices, written on every azimuth broadcast even
                // while the view is hidden.
                forCheckDirIndexTv.setText("NorthUp:" + mWellfitService.getNorthUpDirIndex() + "\nHeadingUp:" +
                        mWellfitService.getHeadingUpDirection() + "\nNorth: " + mWellfitService.getNorthDirIndex());
            } else if ("com.welberel.util.action.yep.meter_assist_value_update".equals(action)) {
                updateYMCAssist(mWellfitService.getYepAssistIndicatorValue());
            } else if ("com.welberel.util.action.yep.meter_assist_mode_update".equals(action)) {
                updateYMCAssistMode(mWellfitService.getYepAssistModeNumber());
            } else if ("com.welberel.util.action.yep.meter_battery_rsoc_update".equals(action)) {
                updateYMCBatteryPercent(mWellfitService.getYepBatteryRSOC());
            } else if ("com.welberel.util.action.yep.meter_battery_remaining_range_update".equals(action)) {
                updateYMCBatteryDist(mWellfitService.getYepBatteryRemainingRange());
            } else if ("com.welberel.util.action.yep.meter_battery_temperature_update".equals(action)) {
                updateYMCThermometerBattery(mWellfitService.getYepBatteryTemperature());
            } else if ("com.welberel.util.action.yep.meter_motor_temperature_update".equals(action)) {
                updateYMCThermometerMotor(mWellfitService.getYepMotorTemperature());
            } else if ("com.welberel.util.action.yep.meter_avg_assist_value_update".equals(action)) {
                updateYMCAvgAssist(mWellfitService.getYepAvgAssistIndicatorValue());
            } else if ("com.welberel.util.action.yep.meter_error_code_update".equals(action)) {
                updateYMCErrorCode(mWellfitService.getYepErrorCode());
            }
        }
    };

    /**
     * Handles MyGPSService broadcasts; whatever the action, the map is updated at the end.
     */
    private class MyGPSReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // 設定 GPS 回傳狀態
            if (intent.getAction().equals("MyGPSFilter")) {

                // The previous location moves to mLastLocation before the new one is read, so
                // drawPathOnMap links the two.
                mLastLocation = mNowLocation;
                mNowLocation = (Location) intent.getExtras().get("GPSLocation");

                // Only with GPS speed enabled does this feed the speed, average, maximum and
                // distance views.
                if (mUserProfileSettingDataHolder.getGPSSpeedEnable()) {

                    mSpeed = intent.getDoubleExtra("GPSSpeed", 0.0);
                    mAvgSpeed = intent.getDoubleExtra("GPSAvgSpeed", 0.0);
                    mMaxSpeed = intent.getDoubleExtra("GPSMaxSpeed", 0.0);
                    mSpeedTime = intent.getIntExtra("GPSSpeedTime", 0);
                    mSpeedCount = intent.getIntExtra("GPSSpeedCount", 0);
                    mSpeedDisplayValue = (SpeedDisplayValue) intent.getExtras().get("GPSSpeedDisplayValue");
                    // A missing extra counts as a signal.
                    gpsHasSignal = intent.getBooleanExtra("GPSSignalEnableString", true);

                    updateSpeed(mSpeedDisplayValue);
                    updateAvgSpeed(mAvgSpeed);
                    updateMaxSpeed(mMaxSpeed);
                    updateDistance(MyGPSService.getDistance());

                }
            }

            // Timer tick broadcast
            else if (intent.getAction().equals(MyGPSService.TIMER_BROADCAST)) {

                // Tells MyGPSService the rider is moving when any of the cycle computer, CSC,
                // power or GPS speeds is nonzero.
                if (WellfitService.mBleCycleComputerHandler.mSpeed == 0 && WellfitService.mBleCSCHandler.mSpeed == 0 && WellfitService.mBlePOWERHandler.mSpeed == 0 && mSpeed == 0) {
                    MyGPSService.setRidingMode(false);
                } else {
                    MyGPSService.setRidingMode(true);
                }

                // Missing extras give 0, which both time updates ignore.
                updateSelfTime(intent.getIntExtra(MyGPSService.TIMER_BROADCAST_EXTRA, 0));
                updateTripTime(intent.getIntExtra(MyGPSService.TRIP_TIMER_BROADCAST_EXTRA, 0));
                // The lap popup, if open, is refreshed on each tick.
                refreshLapStatusDialog();
                DebugUtil.d("MusicDebug", "D");
                // Music icons follow MusicControl.playState on every tick.
                updateMusicState(MusicControl.playState);


            } else if (intent.getAction().equals("GPSSatelliteStatusString")) {
                if (mUserProfileSettingDataHolder.getGPSSpeedEnable()) {

                    gpsHasSignal = intent.getBooleanExtra("GPSSignalEnableString", true);

                    if (!gpsHasSignal) {
                        DebugUtil.d(TAG, "getGPSSpeedEnable() = true and GPS has NO signal");
                        // When the signal is lost, the speed display is zeroed with the pacer for
                        // zero input and shown, which appears as "--" because gpsHasSignal is
                        // false.
                        SpeedPacer speedPacer = new SpeedPacer();
                        mSpeedDisplayValue.setValue(0);
                        mSpeedDisplayValue.setPacerEnum(speedPacer.getPacerEnum(0, 0));
                        gpsHasSignal = intent.getBooleanExtra("GPSSignalEnableString", true);

                        updateSpeed(mSpeedDisplayValue);
                    }

                } else {
                    DebugUtil.d(TAG, "getGPSSpeedEnable() = false");
                }
            }

            // Runs after every action handled here, including timer ticks.
            updateGoogleMap();
        }
    }

    /**
     * Offers the finish label on the last waypoint and the next label otherwise. The action
     * removes the current marker and either places the next one or, on the last waypoint, sets
     * waypointsIsFinish. With three waypoints, indices 0 and 1 show next and advance, and index 2
     * shows finish. The action assumes marker was set by addMarkerToMap.
     */
    private void makeSnackBar() {
        String buttonText =
                (currWaypointIndex + 1) == waypointsCount ? getString(R.string.finish) : getString(R.string.next);
        snackbar
                .setText(getString(R.string.u_r_near_by_some_place))
                .setAction(buttonText,
                        v -> {
                            marker.remove();
                            if (currWaypointIndex < waypointsCount - 1) {
                                currWaypointIndex += 1;
                                addMarkerToMap();
                            } else if (currWaypointIndex == waypointsCount - 1) {
                                // Finished.
                                waypointsIsFinish = true;
                            }
                        });
        snackbar.show();
    }

    /**
     * Needs the map and the parcel, with currWaypointIndex inside the options array. The marker
     * cannot be dragged.
     */
    private void addMarkerToMap() {
        marker = mGoogleMap.addMarker(markerOptionsParcel.markerOptions[currWaypointIndex]);
        marker.setDraggable(false);
    }


    /**
     * Pager adapter over a fixed list of page views that are added and removed on demand and never
     * rebuilt. Each page object is the view itself, so isViewFromObject compares identity.
     */
    private class ViewPagerAdapter extends PagerAdapter {

        List<View> viewList;
        Activity mActivity;

        public ViewPagerAdapter(Activity activity, List<View> list) {
            this.viewList = list;
            this.mActivity = activity;
        }

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            View view = viewList.get(position);
            ((ViewPager) container).addView(view, 0);
            // The view is both the added child and the key object for this position.
            return view;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public Parcelable saveState() {

            // No adapter state is saved, so nothing is restored for the pages.
            return null;
        }

    }

    /**
     * Shows a message with an OK button that also closes itself after 3 s unless the activity is
     * destroyed by then.
     */
    private void showAlertDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {

                });

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        new Handler().postDelayed(() -> {
            if (!isDestroyed() & dialog != null) {
                dialog.dismiss();
            }
        }, 3000);
    }

    /**
     * Only with the debug flag. Once the service exists, four values are compared with their last
     * copies, namely lap check state, weather temperature, altitude or a no-GPS line, and BLE
     * state, and changed ones are appended. The view is redrawn only when the log grew since the
     * last call; past 128 characters it is shown once and emptied, so at 140 it is shown, cleared,
     * and lastStringLength becomes 0.
     */
    private void showDebugInfo() {
        if (showDebugInfoBool) {
            if (mWellfitService != null) {
                stringLapStatusBuffer = new StringBuffer(mWellfitService.getLapCheckState());
                if (!checkLapIndexState.contentEquals(stringLapStatusBuffer)) {
                    if (showDebugInfoBool) {
                        debugDeviceInfo = debugDeviceInfo + mWellfitService.getLapCheckState();
                    }
                }
                checkLapIndexState = mWellfitService.getLapCheckState();

                stringTemperatureBuffer = new StringBuffer(String.valueOf(mWeatherDataHolder.load().getTemperature()));
                if (!checkTemperatureString.contentEquals(stringTemperatureBuffer)) {
                    if (showDebugInfoBool) {
                        debugDeviceInfo = debugDeviceInfo + "Temperature = ";
                        debugDeviceInfo = debugDeviceInfo + mWeatherDataHolder.load().getTemperature();
                        debugDeviceInfo = debugDeviceInfo + "\n";
                    }
                }
                checkTemperatureString = String.valueOf(mWeatherDataHolder.load().getTemperature());

                if (mNowLocation != null) {
                    stringAltitudeBuffer = new StringBuffer(String.valueOf(mNowLocation.getAltitude()));
                    if (!checkAltitudeString.contentEquals(stringAltitudeBuffer)) {
                        if (showDebugInfoBool) {
                            debugDeviceInfo = debugDeviceInfo + "Altitude = " + mNowLocation.getAltitude();
                            debugDeviceInfo = debugDeviceInfo + "\n";
                        }
                    }
                    checkAltitudeString = String.valueOf(mNowLocation.getAltitude());
                } else {
                    stringAltitudeBuffer = new StringBuffer("No GPS, Altitude = 0");
                    if (!checkAltitudeString.contentEquals(stringAltitudeBuffer)) {
                        if (showDebugInfoBool) {
                            debugDeviceInfo = debugDeviceInfo + stringAltitudeBuffer;
                            debugDeviceInfo = debugDeviceInfo + "\n";
                        }
                    }
                    checkAltitudeString = "No GPS, Altitude = 0";
                }

                stringBleStateBuffer = new StringBuffer(String.valueOf(RidingDataThread.bleState));
                if (!checkBleStatesString.contentEquals(stringBleStateBuffer)) {
                    if (showDebugInfoBool) {
                        debugDeviceInfo = debugDeviceInfo + "BLE STATES = " + stringBleStateBuffer;
                        debugDeviceInfo = debugDeviceInfo + "\n";
                    }
                }
                checkBleStatesString = String.valueOf(RidingDataThread.bleState);
            }

            if (debugDeviceInfo.length() > lastStringLength) {
                if (showDebugInfoBool) {
                    showDebugInfoTextView.setText(debugDeviceInfo);
                    if (debugDeviceInfo.length() > 128) {
                        debugDeviceInfo = "";
                    }
                }
            }

            lastStringLength = debugDeviceInfo.length();
            showDebugInfoTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * File and key share the name boolShowDebugInfo; the flag defaults to off.
     */
    private void getDebugSharePref() {
        settings = getSharedPreferences("boolShowDebugInfo", MODE_PRIVATE);
        showDebugInfoBool = settings.getBoolean("boolShowDebugInfo", false);
    }

    /**
     * Sends the two profile messages built from this bike's user profile with the tool delay
     * between them; nothing is sent when there is no profile.
     */
    private void syncMeterTotalValue() {
        if (mUserProfileSettingDataHolder.getUserProfile(mBike) != null) {
            mWellfitService.send(mUserProfileSettingDataHolder.getUserProfile(mBike).toD0());
            Tools.d0AndD1Delay();
            mWellfitService.send(mUserProfileSettingDataHolder.getUserProfile(mBike).toD1());
        }
    }

    /**
     * Every exit path ends here. In debug mode the bike's odometer, pedal count and calorie totals
     * appear in a dialog and the real finish is deferred; showAlertDialog's own 3 s timer may
     * close that dialog first. In debug mode the bike must not be null.
     */
    @Override
    public void finish() {

        if (settings.getBoolean("boolShowDebugInfo", false)) {
            String lastModifyInfo = "Phone ODO=" + mBike.getOdometer() + "\n" +
                    "Phone Total Pedal=" + mBike.getTotalPedalRevolution() + "\n" +
                    "Phone Total Calorie=" + mBike.getTotalCalorie();

            showAlertDialog(lastModifyInfo);
            // The info shows for 4 s before the screen closes, without holding the main thread.
            new Handler().postDelayed(RidingViewActivity.super::finish, 4000);
            return;
        }

        super.finish();
    }

    private void showScreenInfoDialog(String screenInfo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                .setMessage(screenInfo)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {

                });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    //---REQUEST ACCESS PERMISSION---

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Request codes 11 and 12 end the ride with a save when the first result is not granted; a
        // grant leaves the ride running.
        switch (requestCode) {
            case 11:
                boolean permissionCoarseLocationGranted = grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED;

                if (permissionCoarseLocationGranted) {
                    // Do nothing.
                } else {
                    finishRide(ACTION_SAVE);
                }
                break;
            case 12:
                boolean permissionEnquireGranted = grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED;

                if (permissionEnquireGranted) {
                    // Permission granted.
                    new Handler().postDelayed(() -> {

                    }, 10);
                } else {
                    finishRide(ACTION_SAVE);
                }
            default:
                break;
        }
    }

    /*
     * Save the riding data and finish.
     * */
    private void finishRide(int mode) {
        // Only ACTION_SAVE is handled, running the same stop sequence as the save item of the
        // finishing dialog.
        switch (mode) {
            case ACTION_SAVE:
                mWellfitService.saveTotalRidingData(mBike);
                mWellfitService.setMeterTryToReconnect(false);
                mWellfitService.clearQueue();
                CycleComputerBleWritingThread.meterSendRideDataSuccess();
                mWellfitService.changeToPauseMode();
                mWellfitService.changeToPauseMode();
                mWellfitService.requestToResetRidingData();
                mWellfitService.requestToResetRidingData();
                mWellfitService.reset();
                unregisterGPSRidingTimeBroadcastReceiver();
                MusicControl.stopGetPlayerState();
                mWellfitService.setGoClick(false);
                finish();
                break;
        }
    }

    /**
     * Toggles playback by MusicControl.playState; the icons are not changed here but follow the
     * music state actions and timer ticks.
     */
    View.OnClickListener musicControlOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (MusicControl.playState)
            {
                MusicControl.pauseMusic(RidingViewActivity.this);
                MusicControl.Music_setPause(RidingViewActivity.this);

            }
            else
            {

                MusicControl.playMusic(RidingViewActivity.this);
                MusicControl.Music_setPlay(RidingViewActivity.this);
            }


        }
    };

    /**
     * Styles the map from the switch state, allows scrolling only in waypoints mode, and turns off
     * the map toolbar, compass and rotation. Without fine or coarse location permission it returns
     * there, so neither the my-location layer nor the waypoint markers appear. Tapping an info
     * window hides it.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        if (dayNightSwitchCompat.isChecked()) {
            Tools.changeGoogleMapStyle(TAG, this, mGoogleMap, true);
        } else {
            Tools.changeGoogleMapStyle(TAG, this, mGoogleMap, false);

        }

        if (isWaypointsMode) {
            mGoogleMap.getUiSettings().setScrollGesturesEnabled(true);
        } else {
            mGoogleMap.getUiSettings().setScrollGesturesEnabled(false);
        }
        mGoogleMap.getUiSettings().setMapToolbarEnabled(false);
        mGoogleMap.getUiSettings().setCompassEnabled(false);
        mGoogleMap.getUiSettings().setRotateGesturesEnabled(false);

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {

            return;
        }
        mGoogleMap.setMyLocationEnabled(true);

        mGoogleMap.setOnInfoWindowClickListener(marker -> marker.hideInfoWindow());


        if (isWaypointsMode) {
            // Scans up to 30 option entries and stops at the first null, so waypointsCount is the
            // number of leading entries: entries 0 to 2 set and 3 null give 3. Only the first
            // waypoint gets a marker here; later ones come from the snackbar action. The array
            // needs 30 entries unless a null ends the scan earlier.
            for (int i = 0; i < 30; i++) {
                if (markerOptionsParcel.markerOptions[i] != null) {
                    if (i == 0) {
                        addMarkerToMap();
                    }
                    waypointsCount = i + 1;
                } else {
                    break;
                }
            }

        }

    }
}
