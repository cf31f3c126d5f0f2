/*
 * Edits the settings of one bike, loaded by the id in the "BikeId" extra, and saves them together
 * with an optional photo. initViews fills the fields from the bike and converts kilometres to
 * miles when the profile unit is imperial. A Done tap runs setBike, which validates every field
 * and writes it back in kilometres, then starts CycleSettingSaveAsyncTask, whose onSaved callback
 * opens SensorSettingActivity. When the service reports a connected cycle computer,
 * onWellfitServiceConnected pushes bike and profile data to it and shows its read-only details
 * behind a synchronizing dialog. mProgressDialog is the one dialog slot shared by that sync step,
 * the save step, the broadcast receiver and a 15-second timeout.
 */
package com.welberel.wellfit_ya;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.welberel.wellfit_ya.asynctask.CycleSettingSaveAsyncTask;
import com.welberel.wellfit_ya.dao.BikeDao;
import com.welberel.wellfit_ya.dataholder.ActivityInstanceDataHolder;
import com.welberel.wellfit_ya.dataholder.CycleSettingDataHolder;
import com.welberel.wellfit_ya.dataholder.UserProfileSettingDataHolder;
import com.welberel.wellfit_ya.entity.Bike;
import com.welberel.wellfit_ya.entity.Unit;
import com.welberel.wellfit_ya.entity.UserProfile;
import com.welberel.wellfit_ya.handler.CycleBitmapHandler;
import com.welberel.wellfit_ya.util.ByteUtil;
import com.welberel.wellfit_ya.util.DebugUtil;
import com.welberel.wellfit_ya.util.ToastUtil;
import com.welberel.wellfit_ya.util.TypeFaceUtil;
import com.welberel.wellfit_ya.util.UnitLimitConvertUtil;
import com.welberel.wellfit_ya.view.CustomProgressDialog;
import com.welberel.wellfit_ya.view.ShapeImageView;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * Acts as click listener for its own views and as result listener of the save task, so onClick
 * starts a save and onSaved receives its end.
 */
public class CycleSettingActivity extends BaseActivity implements View.OnClickListener, CycleSettingSaveAsyncTask.AsyncTaskResultListener {

    final static String TAG = "Welberel/CycleSetting";

    /**
     * Gives the preferred bike used to look up the user profile in syncUserAndBikeData, and is
     * handed to the save task.
     */
    private CycleSettingDataHolder mCycleSettingDataHolder;
    /**
     * Source of the unit setting read in initViews, setBike and syncDataToEbike, and of the user
     * profile sent to the cycle computer.
     */
    private UserProfileSettingDataHolder mUserProfileSettingDataHolder;

    /**
     * The bike being edited; it may be null when no bike was loaded, in which case setBike creates
     * a new one on the first Done tap. syncDataToEbike reads it with no null check.
     */
    private Bike mBike;
    /**
     * Only used in onCreate to load the bike.
     */
    private BikeDao mBikeDao;

    /**
     * Input fields; the distance fields show miles or kilometres depending on the unit, while
     * setBike stores kilometres on mBike.
     */
    private EditText mEditTextBikeName;
    private EditText mEditTextWheelSize;
    private EditText mEditTextWarranty2;
    private EditText mEditTextHRTargetZone1;
    private EditText mEditTextHRTargetZone2;
    private EditText mEditTextCalorieGoal;
    private EditText mEditTextRPMLimit;
    private EditText mEditTextOdometer1;
    private EditText mEditTextTotalCalorie;
    private EditText mEditTextTotalPedalRevolution;
    private EditText mEditTextMaxmumPedalPower;
    private EditText mEditTextTrainingDis;
    private EditText mEditTextTrainingTime;

    /**
     * Request codes that onActivityResult uses to tell a camera capture from a gallery pick.
     */
    static final int REQUEST_CODE_CAMERA = 1;    // The request code
    static final int REQUEST_CODE_SELECT_FILE = 2;    // The request code
    /**
     * Shows the bike photo or a camera placeholder; tapping it opens the picture source dialog.
     */
    private ShapeImageView mImageViewCamera;
    /**
     * Current decoded photo: updateBitamp recycles it before replacing it, and the save task
     * receives it.
     */
    private Bitmap mBitmap;

    private TextView mTextViewBack;
    private TextView mTextViewDone;
    ImageView mImageViewDone;
    /**
     * Which source the latest photo came from; onActivityResult sets one and clears the other, and
     * updateBitamp reads both.
     */
    private boolean mLoadFromCamera = false;
    private boolean mLoadFromGallery = false;
    /**
     * ebikeInfoLL holds the cycle computer details and is made visible only while one is
     * connected; wheelSizeLL is hidden in that case.
     */
    LinearLayout ebikeInfoLL, wheelSizeLL;
    /**
     * Value views for the cycle computer details, filled in onWellfitServiceConnected.
     */
    private TextView tireCircumferenceValue, maxGearRatioValue, minGearRatioValue, duTypeValue, duSNValue, duSFVerValue;
    private TextView meterTypeValue, meterFWVerValue, batteryTypeValue;
    /**
     * Single slot for whichever progress dialog is showing, synchronizing or saving. While it is
     * non-null, Done taps are ignored, and each path that dismisses it also sets it back to null
     * so that check stays true.
     */
    private CustomProgressDialog mProgressDialog;
    /**
     * Closes the progress dialog when the cycle computer disconnects or the meter sends its third
     * DU sync message, so the synchronizing dialog need not wait for the timeout. Other actions
     * fall through the switch untouched.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            switch (action) {
                case "com.welberel.util.action.cycle.computer.gatt.disconnected":
                    if(mProgressDialog != null){
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
                    break;
                case "com.welberel.util.action.yep.meter_send_du_sync_three":
                    // Dismiss dialog
                    if(mProgressDialog != null){
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The bike must be loaded before initViews, which fills the fields from it; the receiver
        // is registered last and unregistered in onDestroy.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cycle_setting);

        mCycleSettingDataHolder = new CycleSettingDataHolder(this);
        mUserProfileSettingDataHolder = new UserProfileSettingDataHolder(this);

        mBikeDao = new BikeDao(this);
        // Without the extra the id read is -1.
        mBike = mBikeDao.get(getIntent().getLongExtra("BikeId", -1));
        DebugUtil.d(TAG,"Bike id = "+getIntent().getLongExtra("BikeId", -1));

        initToolbar();
        initViews();

        // Publishes this instance in a static slot so other code can reach the activity while it
        // lives; onDestroy clears it so a destroyed activity is not kept.
        ActivityInstanceDataHolder.CycleSettingActivity = this;
        GetInfoApplication.setCurrentActivity(this);
        registerReceiver(receiver, makeDefaultIntentFilter());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityInstanceDataHolder.CycleSettingActivity = null;
        unregisterReceiver(receiver);
    }

    /*
     * Action bar
     */
    private void initActionBar() {
        // Builds a custom action bar with back, title and done text views; mTextViewBack and
        // mTextViewDone, which onClick compares against, are assigned only here.
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setCustomView(R.layout.actionbar_back_done);
        ((Toolbar) getSupportActionBar().getCustomView().getParent()).setContentInsetsAbsolute(0, 0);

        TextView title = (TextView) mActionBar.getCustomView().findViewById(R.id.textView_title);
        title.setTypeface(TypeFaceUtil.getTypeface1(this));
        title.setText(getString(R.string.setting));

        mTextViewBack = (TextView) mActionBar.getCustomView().findViewById(R.id.textView_back);
        mTextViewBack.setTypeface(TypeFaceUtil.getTypeface3(this));
        mTextViewBack.setOnClickListener(this);

        mTextViewDone = (TextView) mActionBar.getCustomView().findViewById(R.id.textView_done);
        mTextViewDone.setTypeface(TypeFaceUtil.getTypeface3(this));
        mTextViewDone.setOnClickListener(this);
    }

    /*
     * Toolbar
     */
    private void initToolbar() {
        // The toolbar's own title is blanked so only the custom toolbar_title view shows the page
        // name.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("");
        toolbar.setContentInsetsAbsolute(0, 0);

        TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        title.setTypeface(TypeFaceUtil.getTypefaceForPageTitle(this));
        title.setText(getString(R.string.setting));

        // The check image on the right triggers the same save path as the done text.
        mImageViewDone = (ImageView) toolbar.findViewById(R.id.imageView_right);
        mImageViewDone.setImageResource(R.drawable.img_icon_check);
        mImageViewDone.setOnClickListener(this);
    }

    private void initViews() {
        // Looks up and styles every view, then fills the inputs either from mBike or, with no
        // bike, from the text the layout already put there, and finally loads the photo.
        ebikeInfoLL = (LinearLayout)findViewById(R.id.ebikeInfoLL);
        wheelSizeLL = (LinearLayout)findViewById(R.id.wheel_size_ll);

        ((TextView)findViewById(R.id.textView_bike_name)).setTypeface(TypeFaceUtil.getTypeface3(this));
        ((TextView)findViewById(R.id.textView_wheel_size1)).setTypeface(TypeFaceUtil.getTypeface3(this));
        ((TextView)findViewById(R.id.textView_wheel_size2)).setTypeface(TypeFaceUtil.getTypeface3(this));

        ((TextView)findViewById(R.id.textView_warranty1)).setTypeface(TypeFaceUtil.getTypeface3(this));
        ((TextView)findViewById(R.id.textView_warranty2)).setTypeface(TypeFaceUtil.getTypeface3(this));
        final TextView warrantyUnitTextView = (TextView)findViewById(R.id.textView_warranty3);
        warrantyUnitTextView.setTypeface(TypeFaceUtil.getTypeface3(this));

        ((TextView)findViewById(R.id.textView_HR_target_zone1)).setTypeface(TypeFaceUtil.getTypeface3(this));
        ((TextView)findViewById(R.id.textView_HR_target_zone2)).setTypeface(TypeFaceUtil.getTypeface3(this));
        ((TextView)findViewById(R.id.textView_HR_target_zone3)).setTypeface(TypeFaceUtil.getTypeface3(this));

        ((TextView)findViewById(R.id.textView_calorie_goal1)).setTypeface(TypeFaceUtil.getTypeface3(this));
        ((TextView)findViewById(R.id.textView_calorie_goal2)).setTypeface(TypeFaceUtil.getTypeface3(this));

        ((TextView)findViewById(R.id.textView_RPM_limit1)).setTypeface(TypeFaceUtil.getTypeface3(this));
        ((TextView)findViewById(R.id.textView_RPM_limit2)).setTypeface(TypeFaceUtil.getTypeface3(this));

        ((TextView)findViewById(R.id.textView_odometer1)).setTypeface(TypeFaceUtil.getTypeface3(this));
        final TextView odometerUnitTextView = (TextView)findViewById(R.id.textView_odometer2);
        odometerUnitTextView.setTypeface(TypeFaceUtil.getTypeface3(this));

        ((TextView)findViewById(R.id.textView_total_calorie1)).setTypeface(TypeFaceUtil.getTypeface3(this));
        ((TextView)findViewById(R.id.textView_total_calorie2)).setTypeface(TypeFaceUtil.getTypeface3(this));

        ((TextView)findViewById(R.id.textView_total_pedal_revolution1)).setTypeface(TypeFaceUtil.getTypeface3(this));
        ((TextView)findViewById(R.id.textView_total_pedal_revolution2)).setTypeface(TypeFaceUtil.getTypeface3(this));

        mEditTextBikeName = (EditText) findViewById(R.id.editText_bike_name);
        // The hint doubles as the default bike name: setBike uses it when the name field is left
        // empty.
        mEditTextBikeName.setHint(getUserName());
        mEditTextBikeName.setHintTextColor(getResources().getColor(R.color.hint_color));
        mEditTextBikeName.setTypeface(TypeFaceUtil.getTypeface3(this));
        mEditTextWheelSize = (EditText) findViewById(R.id.editText_wheel_size);
        mEditTextWheelSize.setTypeface(TypeFaceUtil.getTypeface3(this));
        mEditTextWarranty2 = (EditText) findViewById(R.id.editText_warranty1);

        mEditTextWarranty2.setTypeface(TypeFaceUtil.getTypeface3(this));
        mEditTextHRTargetZone1 = (EditText) findViewById(R.id.editText_HR_target_zone1);
        mEditTextHRTargetZone1.setTypeface(TypeFaceUtil.getTypeface3(this));
        mEditTextHRTargetZone2 = (EditText) findViewById(R.id.editText_HR_target_zone2);
        mEditTextHRTargetZone2.setTypeface(TypeFaceUtil.getTypeface3(this));
        mEditTextCalorieGoal = (EditText) findViewById(R.id.editText_calorie_goal);
        mEditTextCalorieGoal.setTypeface(TypeFaceUtil.getTypeface3(this));
        mEditTextRPMLimit = (EditText) findViewById(R.id.editText_RPM_limit);
        mEditTextRPMLimit.setTypeface(TypeFaceUtil.getTypeface3(this));
        mEditTextOdometer1 = (EditText) findViewById(R.id.editText_odometer);
        mEditTextOdometer1.setTypeface(TypeFaceUtil.getTypeface3(this));
        // Limits the odometer to six characters, matching the 999999 upper bound checked in
        // setBike.
        mEditTextOdometer1.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        mEditTextTotalCalorie = (EditText) findViewById(R.id.editText_total_calorie);
        mEditTextTotalCalorie.setTypeface(TypeFaceUtil.getTypeface3(this));
        mEditTextTotalPedalRevolution = (EditText) findViewById(R.id.editText_total_pedal_revolution);
        mEditTextTotalPedalRevolution.setTypeface(TypeFaceUtil.getTypeface3(this));

        mEditTextMaxmumPedalPower = (EditText) findViewById(R.id.editText_maxmum_pedal_power);
        mEditTextMaxmumPedalPower.setTypeface(TypeFaceUtil.getTypeface3(this));

        mEditTextTrainingDis = (EditText) findViewById(R.id.editText_training_dis);
        mEditTextTrainingDis.setTypeface(TypeFaceUtil.getTypeface3(this));

        mEditTextTrainingTime = (EditText) findViewById(R.id.editText_training_time);
        mEditTextTrainingTime.setTypeface(TypeFaceUtil.getTypeface3(this));

        if (mBike != null) {
            mEditTextBikeName.setText(mBike.getBikeName());
            // Set default wheel size is 2155
            if(mBike.getWheelSize()>0.0){
                mEditTextWheelSize.setText(String.valueOf(mBike.getWheelSize()));
            }else {
                mEditTextWheelSize.setText(String.valueOf(2155));
            }
            mEditTextWarranty2.setText(String.valueOf(mBike.getWarrantyKm()));
            mEditTextHRTargetZone1.setText(String.valueOf(mBike.getHrTargetZoneMin()));
            mEditTextHRTargetZone2.setText(String.valueOf(mBike.getHrTargetZoneMax()));
            mEditTextCalorieGoal.setText(String.valueOf(mBike.getCalorieGoal()));
            mEditTextRPMLimit.setText(String.valueOf(mBike.getRpmLimit()));

            // These four values are shown as stored, with no unit conversion.
            mEditTextTotalCalorie.setText(String.valueOf(mBike.getTotalCalorie()));
            mEditTextTotalPedalRevolution.setText(String.valueOf(mBike.getTotalPedalRevolution()));
            mEditTextMaxmumPedalPower.setText(String.valueOf(mBike.getMaximumPower()));
            mEditTextTrainingTime.setText(String.valueOf(mBike.getTrainingTime()));

            // Distances are stored in kilometres and converted only for display.
            if (mUserProfileSettingDataHolder.getUnit() == Unit.IMPERIAL) {
                // Set Unit to mile
                warrantyUnitTextView.setText(getString(R.string.mile));
                odometerUnitTextView.setText(getString(R.string.mile));

                // UnitLimitConvertUtil converts and bounds the stored odometer for the chosen
                // unit; "#0" then rounds it to a whole number.
                mEditTextOdometer1.setText(new DecimalFormat("#0").format(UnitLimitConvertUtil.odoLimitConvert(true, mBike.getOdometer())));

                // Example: a 500 km warranty gives 500 × 0.62137 = 310.685, rounded to 311 miles.
                mEditTextWarranty2.setText(new DecimalFormat("#0").format(Math.round(mBike.getWarrantyKm() * 0.62137)));
                // Convert km to mile
                ((TextView)findViewById(R.id.trainingDisUnitTv)).setText(R.string.mile);
                // Here the kilometres are rounded first and the product is then formatted with
                // "#0": 10 km gives 6.2137, shown as 6.
                mEditTextTrainingDis.setText(new DecimalFormat("#0").format(Math.round(mBike.getTrainingDisKM()) * 0.62137));

            } else {
                // Values in km
                mEditTextOdometer1.setText(new DecimalFormat("#0").format(UnitLimitConvertUtil.odoLimitConvert(false, mBike.getOdometer())));
                // Math.round gives whole kilometres, so 499.6 shows as 500.
                mEditTextWarranty2.setText(new DecimalFormat("#0").format(Math.round(mBike.getWarrantyKm())));

                // Training distance is written as stored, without formatting.
                mEditTextTrainingDis.setText(String.valueOf(mBike.getTrainingDisKM()));
            }
            // Set default wheel size is 2155
            if(mBike.getWheelSize()>0.0){
                // This second assignment replaces the one made above, so the field shows the
                // whole-number "#0" form; a size of 0 or less still falls back to 2155.
                mEditTextWheelSize.setText(new DecimalFormat("#0").format(mBike.getWheelSize()));
            }else {
                mEditTextWheelSize.setText(String.valueOf(2155));
            }

        } else {
            // Without a bike each value is parsed from the text the field already holds, so these
            // fields must start with numeric text; Double.valueOf throws on empty text and nothing
            // here catches it.
            if (mUserProfileSettingDataHolder.getUnit() == Unit.IMPERIAL) {
                warrantyUnitTextView.setText(getString(R.string.mile));
                odometerUnitTextView.setText(getString(R.string.mile));

                // Convert km to mile
                mEditTextOdometer1.setText(new DecimalFormat("#0.##").format(Math.round(Double.valueOf(mEditTextOdometer1.getText().toString()) * 0.62137)));

                mEditTextWarranty2.setText(new DecimalFormat("#0.##").format(Math.round(Double.valueOf(mEditTextWarranty2.getText().toString()) * 0.62137)));

                ((TextView)findViewById(R.id.trainingDisUnitTv)).setText(R.string.mile);
                // Same order as with a bike: round the kilometres, multiply, then format.
                mEditTextTrainingDis.setText(new DecimalFormat("#0").format(Math.round(Double.valueOf(mEditTextTrainingDis.getText().toString())) * 0.62137));

            } else {
                // Values in km
                mEditTextOdometer1.setText(new DecimalFormat("#0.##").format(Double.valueOf(mEditTextOdometer1.getText().toString())));
                mEditTextWarranty2.setText(new DecimalFormat("#0.##").format(Double.valueOf(mEditTextWarranty2.getText().toString())));

                mEditTextTrainingDis.setText(new DecimalFormat("#0").format(Math.round(Double.valueOf(mEditTextTrainingDis.getText().toString()))));
            }

            // Wheel size is reformatted the same way in both units, e.g. 2155.0 becomes 2155.
            mEditTextWheelSize.setText(new DecimalFormat("#0.##").format(Double.valueOf(mEditTextWheelSize.getText().toString())));
        }

        mImageViewCamera = (ShapeImageView) findViewById(R.id.imageView_camera);
        // Starts with the placeholder; updateBitamp(null) then shows the stored photo for the bike
        // if one loads, since both load flags are still false at this point.
        mImageViewCamera.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.img_button_camera2));
        mImageViewCamera.setOnClickListener(this);
        updateBitamp(null);

        tireCircumferenceValue = (TextView)findViewById(R.id.tireCircumferenceValue);
        maxGearRatioValue = (TextView)findViewById(R.id.maxGearRatioValue);
        minGearRatioValue = (TextView)findViewById(R.id.minGearRatioValue);
        duTypeValue = (TextView)findViewById(R.id.duTypeValue);
        duSNValue = (TextView)findViewById(R.id.duSNValue);
        duSFVerValue  = (TextView)findViewById(R.id.duSFVerValue);
        meterTypeValue = (TextView)findViewById(R.id.meterTypeValue);
        meterFWVerValue= (TextView)findViewById(R.id.meterFWVerValue);
        batteryTypeValue= (TextView)findViewById(R.id.batteryTypeValue);
    }

    @Override
    public void onClick(View view) {
        // Back returns RESULT_OK without saving anything.
        if (view == mTextViewBack) {
            setResult(RESULT_OK);
            finish();
        } else if (view == mTextViewDone) {
            // A non-null dialog means a save or sync is still running, so a second tap cannot
            // start another save.
            if(mProgressDialog != null){
                return;
            }
            // The saving dialog is shown only after setBike accepts every field; on a rejected
            // field setBike has already shown its alert.
            if (setBike()){
                mProgressDialog = new CustomProgressDialog(this, R.style.CustomDialog, getString(R.string.saving));
                mProgressDialog.show();

                startSaveAnsycTask();
            }
        } else if (view == mImageViewCamera) {
            selectImage();
        } else if(view == mImageViewDone){
            // The toolbar check image runs the same guarded save as the done text.
            if(mProgressDialog != null){
                return;
            }
            if (setBike()){
                mProgressDialog = new CustomProgressDialog(this, R.style.CustomDialog, getString(R.string.saving));
                mProgressDialog.show();
                startSaveAnsycTask();
            }
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Up navigation ends the screen the same way as Back, with RESULT_OK and no save.
        if (menuItem.getItemId() == android.R.id.home) {
            setResult(RESULT_OK);
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    private void showAlertDialog(String msg) {
        // OK has an empty listener, so the button only closes the dialog; a touch outside closes
        // it too.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg)
                .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        // Create the AlertDialog object and show it
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    private void selectImage() {
        // The tapped item is matched by text against the first three array entries: the first
        // opens the camera, the second the gallery and the third closes the dialog, so the array
        // order decides the behaviour.
        final CharSequence[] items = getResources().getStringArray(R.array.cycle_setting_add_pic);
        AlertDialog.Builder builder = new AlertDialog.Builder(CycleSettingActivity.this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals(items[0].toString())) {
                    // Without a folder for the photo there is nothing to hand the camera, so it is
                    // not started.
                    File cameraFile = CycleBitmapHandler.getCameraImageTempFile();
                    if (cameraFile == null) {
                        return;
                    }
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // From Android N a file URI handed to another app throws, so the camera gets a
                    // content URI from FileProvider under this app's provider authority; older
                    // versions take the plain file URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Uri photoURI = FileProvider.getUriForFile(getApplicationContext(),
                                    "com.welberel.wellfit_ya.provider", cameraFile);
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    }else {
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
                    }
                    // The camera writes into the temp file; onActivityResult then decodes it
                    // through updateBitamp.
                    startActivityForResult(cameraIntent, REQUEST_CODE_CAMERA);
                } else if (items[item].equals(items[1].toString())) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // Checks that some app can handle the pick before starting it; otherwise a
                    // toast is shown instead.
                    int size = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size();
                    if (size > 0) {
                        intent.setType("image/*");
                        startActivityForResult(Intent.createChooser(intent,
                                getString(R.string.select_pic)), REQUEST_CODE_SELECT_FILE);
                    } else {
                            ToastUtil.show(GetInfoApplication.getAppContext(), getString(R.string.no_app_can_do), true, false);
                    }
                } else if (items[item].equals(items[2].toString())) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    @Override
    public void onSaved() {
        // Runs when the save task reports back; the saving dialog is closed first so the slot is
        // free again.
        if(mProgressDialog != null){
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        Intent intent = new Intent(this, SensorSettingActivity.class);
        // After setBike has run mBike is set, so the sync and the id extra let the sensor screen
        // work on the same bike.
        if (mBike != null){
            syncUserAndBikeData();
            intent.putExtra("BikeId", mBike.getId());
        }
        startActivity(intent);
    }

    private void syncUserAndBikeData(){
        // Does nothing unless a cycle computer is connected. The profile comes from the preferred
        // bike, and nothing is sent when no profile is found.
        if(!getWellfitService().isCycleComputerConnected()) return;

        UserProfile userProfile = mUserProfileSettingDataHolder.getUserProfile(mCycleSettingDataHolder.getPreferredBike());
        if (userProfile != null){
            // The bike and profile are set on the service first, then the sync is requested.
            getWellfitService().setBikeAndUserProfile(mBike, userProfile);
            getWellfitService().syncBikeDataToEbike();
        }
    }

    @Override
    protected void onWellfitServiceConnected() {
        // Pushes the loaded bike to a connected cycle computer as soon as the service is ready,
        // then builds the details panel.
        if(mBike!=null){
            syncUserAndBikeData();
        }

        if(mWellfitService.isCycleComputerConnected()) {
            // This dialog is closed by the receiver when the sync finishes or the link drops, or
            // by the timeout below; while it shows, Done taps are ignored.
            mProgressDialog = new CustomProgressDialog(CycleSettingActivity.this, R.style.CustomDialog, getString(R.string.ymc_meter_synchronizing));
            mProgressDialog.show();

            ebikeInfoLL.setVisibility(View.VISIBLE);

            ((TextView)findViewById(R.id.setMaxPowerTv)).setTypeface(TypeFaceUtil.getTypeface3(this));
            ((TextView)findViewById(R.id.maxPowerUnitTv)).setTypeface(TypeFaceUtil.getTypeface3(this));

            ((TextView)findViewById(R.id.setTrainingDisTv)).setTypeface(TypeFaceUtil.getTypeface3(this));
            ((TextView)findViewById(R.id.trainingDisUnitTv)).setTypeface(TypeFaceUtil.getTypeface3(this));

            ((TextView)findViewById(R.id.setTrainingTimeTv)).setTypeface(TypeFaceUtil.getTypeface3(this));
            ((TextView)findViewById(R.id.trainingTimeUnitTv)).setTypeface(TypeFaceUtil.getTypeface3(this));

            ((TextView)findViewById(R.id.tireCircumferenceTv)).setTypeface(TypeFaceUtil.getTypeface3(this));
            ((TextView)findViewById(R.id.tireCircumferenceUnitTv)).setTypeface(TypeFaceUtil.getTypeface3(this));

            ((TextView)findViewById(R.id.maxGearRatioTv)).setTypeface(TypeFaceUtil.getTypeface3(this));
            ((TextView)findViewById(R.id.maxGearRatioUnitTv)).setTypeface(TypeFaceUtil.getTypeface3(this));

            ((TextView)findViewById(R.id.minGearRatioTv)).setTypeface(TypeFaceUtil.getTypeface3(this));
            ((TextView)findViewById(R.id.minGearRatioUnitTv)).setTypeface(TypeFaceUtil.getTypeface3(this));

            ((TextView)findViewById(R.id.duUnitTypeTv)).setTypeface(TypeFaceUtil.getTypeface3(this));
            ((TextView)findViewById(R.id.duTypeUnitTv)).setTypeface(TypeFaceUtil.getTypeface3(this));

            ((TextView)findViewById(R.id.duSNTv)).setTypeface(TypeFaceUtil.getTypeface3(this));
            ((TextView)findViewById(R.id.duSNUnitTv)).setTypeface(TypeFaceUtil.getTypeface3(this));

            ((TextView)findViewById(R.id.duSFVerTv)).setTypeface(TypeFaceUtil.getTypeface3(this));
            ((TextView)findViewById(R.id.duSFVerUnitTv)).setTypeface(TypeFaceUtil.getTypeface3(this));

            ((TextView)findViewById(R.id.meterTypeTv)).setTypeface(TypeFaceUtil.getTypeface3(this));
            ((TextView)findViewById(R.id.meterTypeUnitTv)).setTypeface(TypeFaceUtil.getTypeface3(this));

            ((TextView)findViewById(R.id.meterFWVerTv)).setTypeface(TypeFaceUtil.getTypeface3(this));
            ((TextView)findViewById(R.id.meterFWVerUnitTv)).setTypeface(TypeFaceUtil.getTypeface3(this));

            ((TextView)findViewById(R.id.batteryTypeTv)).setTypeface(TypeFaceUtil.getTypeface3(this));
            ((TextView)findViewById(R.id.batteryTypeUnitTv)).setTypeface(TypeFaceUtil.getTypeface3(this));

            tireCircumferenceValue.setTypeface(TypeFaceUtil.getTypeface3(this));
            maxGearRatioValue.setTypeface(TypeFaceUtil.getTypeface3(this));
            minGearRatioValue.setTypeface(TypeFaceUtil.getTypeface3(this));
            duTypeValue.setTypeface(TypeFaceUtil.getTypeface3(this));
            duSNValue.setTypeface(TypeFaceUtil.getTypeface3(this));
            duSFVerValue.setTypeface(TypeFaceUtil.getTypeface3(this));
            meterTypeValue.setTypeface(TypeFaceUtil.getTypeface3(this));
            meterFWVerValue.setTypeface(TypeFaceUtil.getTypeface3(this));
            batteryTypeValue.setTypeface(TypeFaceUtil.getTypeface3(this));

            tireCircumferenceValue.setText(String.valueOf(mWellfitService.getYepTireCircumference()));
            // Gear ratios get exactly three decimals, e.g. 2.5 shows as 2.500.
            DecimalFormat df = new DecimalFormat("##0.000");
            maxGearRatioValue.setText(String.valueOf(df.format(mWellfitService.getYepMaximumGearRatio())));
            minGearRatioValue.setText(String.valueOf(df.format(mWellfitService.getYepMinimumGearRatio())));
            duTypeValue.setText(String.valueOf(mWellfitService.getYepMeterDUTypeString()));
            duSNValue.setText(String.valueOf(mWellfitService.getYepMeterDUSerialNum()));
            // The DU software version is the two version strings joined with no separator.
            duSFVerValue.setText(String.valueOf(mWellfitService.getYepMeterDUSWVerOneString()+mWellfitService.getYepMeterDUSWVerTwoString()));
            meterTypeValue.setText(String.valueOf(mWellfitService.getYepMeterTypeString()));
            meterFWVerValue.setText(String.valueOf(mWellfitService.getYepMeterFWVerString()));
            // Capacity rounded half-up to one decimal: a value of 13.25 would show as 13.3.
            batteryTypeValue.setText(String.valueOf(new BigDecimal(mWellfitService.getYepNominalCapacity()).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue()));

            // The wheel size row is hidden while connected; the field keeps its value and setBike
            // still validates it.
            wheelSizeLL.setVisibility(View.GONE);

            // Only this synchronizing dialog is dismissed: not a second time when a broadcast has
            // already closed it, nor a saving dialog shown since.
            final CustomProgressDialog syncDialog = mProgressDialog;
            // Runs on the main thread after 15000 ms; the captured syncDialog identifies the only
            // dialog it may close.
            new Handler().postDelayed(new Runnable(){
                public void run() {
                    // Dismiss the dialog if the meter doesn't answer in time
                    if (mProgressDialog != null && mProgressDialog == syncDialog) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                        DebugUtil.d(TAG, "Meter no ack, auto dismiss dialog!");
                    }
            }}, 15000);

        }else {
            // With no connected cycle computer the details panel is hidden.
            ebikeInfoLL.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results other than RESULT_OK, such as a cancelled capture, leave the current photo as it
        // is.
        switch (requestCode) {
            case REQUEST_CODE_CAMERA:
                if (resultCode == RESULT_OK) {
                    mLoadFromCamera = true;
                    mLoadFromGallery = false;
                    // A null path makes updateBitamp decode the camera image.
                    updateBitamp(null);
                }
                break;
            case REQUEST_CODE_SELECT_FILE:
                if (resultCode == RESULT_OK) {
                    mLoadFromGallery = true;
                    mLoadFromCamera = false;

                    // When no file path is found, the gallery branch of updateBitamp is skipped
                    // and the stored bike photo, or the placeholder, is shown.
                    String picPath = getRealPathFromURI(intent.getData());
                    updateBitamp(picPath);
                }
                break;
        }
    }

    /**
     * Reads the DATA column of the first row. It expects a non-null cursor, returns null when the
     * provider gives no DATA column or no row, and the cursor is closed on every path.
     */
    public String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (column_index < 0 || !cursor.moveToFirst()) {
                return null;
            }
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void startSaveAnsycTask() {
        // The task gets the current mBike and mBitmap; it reports back through onSaved because
        // this activity is registered as its listener.
        CycleSettingSaveAsyncTask mTask = new CycleSettingSaveAsyncTask(this, mBike, mCycleSettingDataHolder, mBitmap);
        mTask.setAsnycTaskResultListener(this);
        mTask.execute();
    }

    private boolean setBike() {
        // Creates a bike on the first save when none was loaded. Name and warranty day are set
        // before validation, so a rejected field still leaves them changed on mBike.
        if (mBike == null) {
            mBike = new Bike();
        }
        try{
            mBike.setBikeName(getString(mEditTextBikeName, mEditTextBikeName.getHint().toString()));
            mBike.setWarrantyDay(0);

            // Empty or unparsable fields fall back to these defaults, e.g. "12.5" or "abc" in the
            // warranty field reads as 500 and passes the checks.
            int warranty=getInteger(mEditTextWarranty2, 500);
            int min_hr = getInteger(mEditTextHRTargetZone1,90);
            int max_hr = getInteger(mEditTextHRTargetZone2,120);
            int calorie_geol = getInteger(mEditTextCalorieGoal,500);
            int rpm=getInteger(mEditTextRPMLimit,100);
            int odo=getInteger(mEditTextOdometer1,0);
            int totalCalorie = getInteger(mEditTextTotalCalorie, 0);
            int totalPedalRevolution = getInteger(mEditTextTotalPedalRevolution,0);
            int maxPedalPower = getInteger(mEditTextMaxmumPedalPower,0);
            int trainingDis = getInteger(mEditTextTrainingDis,0);
            int trainingTime = getInteger(mEditTextTrainingTime,0);
            boolean isImperial=mUserProfileSettingDataHolder.getUnit() == Unit.IMPERIAL;

            // Wheel size must lie in 1 to 3999; an empty field reads as 0 and is rejected. This
            // and each check below shows an alert, clears the field, focuses it and returns false
            // at the first failure, so later fields are not checked.
            if(getFloat(mEditTextWheelSize)<1 || getFloat(mEditTextWheelSize)>3999){
                showAlertDialog(getString(R.string.wheel_size_tip));
                mEditTextWheelSize.setText("");
                mEditTextWheelSize.requestFocus();
                return false;
            }

            // The mile bounds are fractional but warranty is an int, so accepted values are 7 to
            // 620 miles; in kilometres the range is 10 to 999.
            if(isImperial) {
                if (warranty < 6.2
                        || warranty > 620.8){
                    showAlertDialog(getString(R.string.warranty_dis_tip_mile));
                    mEditTextWarranty2.setText("");
                    mEditTextWarranty2.requestFocus();
                    return false;
                }
            }else{
                if(warranty < 10
                        || warranty > 999){
                    showAlertDialog(getString(R.string.warranty_dis_tip_km));
                    mEditTextWarranty2.setText("");
                    mEditTextWarranty2.requestFocus();
                    return false;
                }
            }
            // Low limit 30 to 235 and high limit 35 to 240.
            if(min_hr < 30
                    ||min_hr>235){
                showAlertDialog(getString(R.string.target_low_limit_value_tip));
                mEditTextHRTargetZone1.setText("");
                mEditTextHRTargetZone1.requestFocus();
                return false;
            }
            if(max_hr < 35
                    ||max_hr>240){
                showAlertDialog(getString(R.string.target_up_limit_value_tip));
                mEditTextHRTargetZone2.setText("");
                mEditTextHRTargetZone2.requestFocus();
                return false;
            }
            // The low limit must be strictly below the high one: 120 and 120 is rejected and both
            // fields are cleared.
            if(min_hr >=max_hr){
                showAlertDialog(getString(R.string.target_zone_low_need_small_than_up_tip));
                mEditTextHRTargetZone1.setText("");
                mEditTextHRTargetZone2.setText("");
                mEditTextHRTargetZone1.requestFocus();
                return false;
            }
            if(calorie_geol <0
                    ||calorie_geol>999999){
                showAlertDialog(getString(R.string.calorie_value_tip));
                mEditTextCalorieGoal.setText("");
                mEditTextCalorieGoal.requestFocus();
                return false;
            }
            if(rpm <10
                    ||rpm>199){
                showAlertDialog(getString(R.string.rpm_limit_value_tip));
                mEditTextRPMLimit.setText("");
                mEditTextRPMLimit.requestFocus();
                return false;
            }
            // Odometer bounds are the same in both units; only the alert text differs. The check
            // uses the integer reading, so "12.5" reads as 0 and passes, while the value stored
            // below is parsed as a float.
            if(isImperial) {
                if (odo < 0
                        || odo > 999999){
                    showAlertDialog(getString(R.string.odo_value_tip_mile));
                    mEditTextOdometer1.setText("");
                    mEditTextOdometer1.requestFocus();
                    return false;
                }
            }else{
                if(odo < 0
                        || odo > 999999){
                    showAlertDialog(getString(R.string.odo_value_tip_km));
                    mEditTextOdometer1.setText("");
                    mEditTextOdometer1.requestFocus();
                    return false;
                }
            }
            if(totalCalorie <0
                    ||totalCalorie>999999){
                showAlertDialog(getString(R.string.total_calorie_value_tip));
                mEditTextTotalCalorie.setText("");
                mEditTextTotalCalorie.requestFocus();
                return false;
            }
            if(totalPedalRevolution <0
                    ||totalPedalRevolution>999999){
                showAlertDialog(getString(R.string.total_pedal_value_tip));
                mEditTextTotalPedalRevolution.setText("");
                mEditTextTotalPedalRevolution.requestFocus();
                return false;
            }
            // Maximum power allows 0 to 999, a narrower range than the totals above.
            if(maxPedalPower <0
                    ||maxPedalPower>999){
                showAlertDialog(getString(R.string.max_power_value_tip));
                mEditTextMaxmumPedalPower.setText("");
                mEditTextMaxmumPedalPower.requestFocus();
                return false;
            }
            if(trainingDis <0
                    ||trainingDis>999999){
                showAlertDialog(getString(R.string.training_dis_value_tip));
                mEditTextTrainingDis.setText("");
                mEditTextTrainingDis.requestFocus();
                return false;
            }
            // Training time allows up to 99999, one digit fewer than the distances.
            if(trainingTime <0
                    ||trainingTime>99999){
                showAlertDialog(getString(R.string.training_time_value_tip));
                mEditTextTrainingTime.setText("");
                mEditTextTrainingTime.requestFocus();
                return false;
            }

            // Fields are read again with the same defaults as above, so the stored values are the
            // ones that passed validation.
            mBike.setHrTargetZoneMin(getInteger(mEditTextHRTargetZone1,90));
            mBike.setHrTargetZoneMax(getInteger(mEditTextHRTargetZone2,120));
            mBike.setCalorieGoal(getInteger(mEditTextCalorieGoal,500));
            mBike.setRpmLimit(getInteger(mEditTextRPMLimit,100));

            mBike.setTotalCalorie(getInteger(mEditTextTotalCalorie, 0));
            mBike.setTotalPedalRevolution(getInteger(mEditTextTotalPedalRevolution,0));
            mBike.setMaximumPower(getInteger(mEditTextMaxmumPedalPower,0));
            mBike.setTrainingTime(getInteger(mEditTextTrainingTime,0));

            // Mile inputs are stored in kilometres: 100 miles of warranty become 160.9344 km.
            if (mUserProfileSettingDataHolder.getUnit() == Unit.IMPERIAL) {
                // Convert mile to km
                mBike.setWarrantyKm(getInteger(mEditTextWarranty2, 500) * 1.609344F);
                mBike.setOdometer(getFloat(mEditTextOdometer1) * 1.609344F);
                // The cast truncates: 10 miles give 16.09344, stored as 16 km.
                mBike.setTrainingDisKM((int) (getInteger(mEditTextTrainingDis, 0) * 1.609344F));
            } else {
                mBike.setWarrantyKm(getInteger(mEditTextWarranty2, 500));
                mBike.setOdometer(getFloat(mEditTextOdometer1));
                mBike.setTrainingDisKM(getInteger(mEditTextTrainingDis, 0));
            }
            mBike.setWheelSize(getFloat(mEditTextWheelSize));

        } catch (Exception e){
            // Any other exception rejects the save without an alert.
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private String getUserName() {
        // Uses the part before the first "@" of the first Google account name.
        AccountManager accountManager = AccountManager.get(this);
        Account[] account = accountManager.getAccountsByType("com.google");
        if (account.length > 0) {
            String username = account[0].name;
            String[] temp = username.split("@");
            return temp[0];
        }
        // Using Bluetooth name
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if(adapter != null){
            String local_name = adapter.getName();
            if(local_name!=null) {
                return local_name;
            }
        }
        return getString(R.string.bike_default_name);
    }

    /**
     * Recycles the previous bitmap before replacing it. A gallery path takes precedence over both
     * the camera image and the stored one. When no image decodes, the camera placeholder is shown
     * again. Any failure is only logged.
     */
    private void updateBitamp(String realPathFromURI) {
        try {
            if (mBitmap != null && !mBitmap.isRecycled()) {
                mBitmap.recycle();
            }
            // Cleared first so a failed decode leaves no reference to the recycled bitmap.
            mBitmap = null;
            // A camera result is used ahead of the stored image; without either flag set the
            // stored image for the bike is loaded.
            if (mLoadFromCamera) {
                mBitmap = CycleBitmapHandler.decodeSampledBitmap(this, null);

            } else if (mBike != null) {
                mBitmap = CycleBitmapHandler.load(this, mBike.getId());
            }
            if (mLoadFromGallery && realPathFromURI != null) {
                mBitmap = CycleBitmapHandler.decodeSampledBitmap(this, realPathFromURI);
            }

            // A real image gets the circle shape; otherwise the camera placeholder, in place of
            // the recycled bitmap, keeps the "special" shape.
            if (mBitmap != null) {
                mImageViewCamera.setBackground(null);
                mImageViewCamera.setImageBitmap(mBitmap);
                mImageViewCamera.setShape("circle");
            }else {
                mImageViewCamera.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.img_button_camera2));
                mImageViewCamera.setShape("special");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private String getString(EditText editText, String defaultValue) {
        // Returns the default only for an empty field; whitespace-only text is returned as it is.
        String text = editText.getText().toString();
        if (text == null || text.isEmpty()) {
            return defaultValue;
        }
        return text;
    }
    private int getInteger(EditText editText, int defaultValue) {
        // Accepts only plain integers: "12.5", "abc" or a value beyond the int range is logged and
        // replaced by the default.
        String text = editText.getText().toString();
        if (text == null || text.isEmpty()){
            return defaultValue;
        }
        try {
            return Integer.parseInt(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }
    private float getFloat(EditText editText) {
        // Returns 0 for empty or unparsable text, which the wheel size check then rejects.
        String text = editText.getText().toString();
        if (text == null || text.isEmpty()){
            return 0;
        }
        try {
            return Float.parseFloat(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Builds the 0x50 settings packet for the meter from mBike, which must be non-null. Indices 0
     * to 18 are written, so the array from ByteUtil.getInitArray must hold at least 19 entries.
     */
    public byte[] syncDataToEbike(){
        DebugUtil.d(TAG, "CHECK DATA UPDATE = "+mBike.getCalorieGoal()
                +", "+mBike.getMaximumPower()
                +", "+mBike.getTrainingDisKM()
                +", "+mBike.getTrainingTime());

        Calendar now = Calendar.getInstance();
        // Seconds since midnight minus one: at 10:30:15 this gives 36000 + 1800 + 15 - 1 = 37814;
        // exactly at midnight it is -1.
        int syncTime = ((now.get(Calendar.HOUR_OF_DAY) * 3600) + (now.get(Calendar.MINUTE)* 60) +
                now.get(Calendar.SECOND))-1;
        DebugUtil.d(TAG, "Sync Time = "+syncTime);

        byte[] result = ByteUtil.getInitArray();
        // Command 0x50
        result[0] = 80;
        result[1] = ByteUtil.toBytes(syncTime)[0];
        result[2] = ByteUtil.toBytes(syncTime)[1];
        result[3] = ByteUtil.toBytes(syncTime)[2];
        // setting calorie goal(unit 100)
        result[4] = ByteUtil.toBytes(mBike.getCalorieGoal()/100)[0];
        // Calorie goal in hundreds by integer division: 550 becomes 5, and goals below 100 send 0.
        result[5] = ByteUtil.toBytes(mBike.getCalorieGoal()/100)[1];
        result[6] = ByteUtil.toBytes(mBike.getCalorieGoal()/100)[2];
        // maximum power
        result[7] = ByteUtil.toBytes(mBike.getMaximumPower())[0];
        result[8] = ByteUtil.toBytes(mBike.getMaximumPower())[1];
        // Target zone HR high limit
        result[9] = ByteUtil.toBytes(mBike.getHrTargetZoneMax())[0];
        // Target zone HR low limit
        result[10] = ByteUtil.toBytes(mBike.getHrTargetZoneMin())[0];
        // Goal RPM limit
        result[11] = ByteUtil.toBytes(mBike.getRpmLimit())[0];
        // Target training distance, times 100
        result[12] = ByteUtil.toBytes(mBike.getTrainingDisKM()*100)[0];
        // Training distance in whole kilometres times 100: 16 km is sent as 1600.
        result[13] = ByteUtil.toBytes(mBike.getTrainingDisKM()*100)[1];
        result[14] = ByteUtil.toBytes(mBike.getTrainingDisKM()*100)[2];
        // Target training time
        result[15] = ByteUtil.toBytes(mBike.getTrainingTime())[0];
        result[16] = ByteUtil.toBytes(mBike.getTrainingTime())[1];
        result[17] = ByteUtil.toBytes(mBike.getTrainingTime())[2];
        // Unit setting result[18] 0: metric, 1: imperial
        if (mUserProfileSettingDataHolder.getUnit() == Unit.IMPERIAL){
            // Distances above are in kilometres whichever unit byte is sent.
            result[18] = 1;
        }else {
            result[18] = 0;
        }
        DebugUtil.d(TAG,"0x50 = "+ByteUtil.toString(result));
        return result;
    }
}
