/*
 * Shows one stored ride in detail: a summary panel, the route on a map, and three line charts
 * (altitude; speed, heart rate, RPM and power; assist and battery), plus a floating share menu.
 * Setup runs from the pager's page-selected callback, which starts LoadDataAsyncTask. Its
 * background step reads the record and its samples through the DAOs and builds the chart data. Its
 * main-thread step fills the text views and draws the path. The map and the data load can finish
 * in either order, so tryDrawPath and asyncIsSuccess decide which side draws the route. Sharing
 * snapshots the map, lays it over a drawing of the scroll view, writes one cache file and passes
 * it to the chosen share path.
 */
package com.welberel.wellfit_ya;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ShareCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.welberel.wellfit_ya.asynctask.TwitterLoginAsyncTask;
import com.welberel.wellfit_ya.asynctask.TwitterPostAsyncTask;
import com.welberel.wellfit_ya.dao.HistoryDataDao;
import com.welberel.wellfit_ya.dao.HistorySubDataDao;
import com.welberel.wellfit_ya.dataholder.UserProfileSettingDataHolder;
import com.welberel.wellfit_ya.entity.HistoryData;
import com.welberel.wellfit_ya.entity.HistorySubData;
import com.welberel.wellfit_ya.entity.Unit;
import com.welberel.wellfit_ya.handler.CycleBitmapHandler;
import com.welberel.wellfit_ya.util.DateUtil;
import com.welberel.wellfit_ya.util.DebugUtil;
import com.welberel.wellfit_ya.util.ToastUtil;
import com.welberel.wellfit_ya.util.Tools;
import com.welberel.wellfit_ya.util.TypeFaceUtil;
import com.welberel.wellfit_ya.util.UnitLimitConvertUtil;
import com.welberel.wellfit_ya.util.WorkaroundMapFragment;
import com.welberel.wellfit_ya.view.CustomProgressDialog;
import com.welberel.wellfit_ya.view.ShapeImageView;
import com.facebook.FacebookSdk;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Activity that handles its own click, touch and map-ready callbacks. onClick and onTouch serve
 * the lap row, and onMapReady receives the map requested in initMap. The share buttons use a
 * separate listener field, and the scroll view uses an anonymous touch listener.
 */
public class HistoryDataDetailActivity extends BaseActivity
        implements View.OnClickListener, View.OnTouchListener, OnMapReadyCallback {

    final String TAG = "Welberel/HistoryDataDetailActivity";

    /**
     * Scale for the unit suffix in every span built by the string helpers below: the number keeps
     * its full text size and the appended unit is drawn at 0.4 of it.
     */
    private final float UNIT_RELATIVE_SIZE = 0.4f;

    /**
     * Created in loadData on the background thread. onClick later uses it to read the record again
     * for its lap count.
     */
    private HistoryDataDao mHistoryDataDao;
    private HistorySubDataDao mHistorySubDataDao;
    private UserProfileSettingDataHolder mUserProfileSettingDataHolder;

    private ShapeImageView mRoundedImageView;
    private TextView mTextViewBack;
    private LinearLayout mLinearLayoutLap;

    /**
     * Record id taken from the "HistoryDataId" intent extra, or 0 when the extra is missing. The
     * lap screen also receives it under "HistoryLapSuperId".
     */
    private long mId;
    /**
     * Parent record, loaded once in loadData. Its getId value keys every sample query, and its
     * totals feed printDataToView.
     */
    private HistoryData allData;
    /**
     * Per-sample rows of the ride in DAO order. Chart x values and label indexes are positions in
     * this list, and loadMapPath reads it for the route. Both chart loaders replace it with a
     * fresh query of the same parent id.
     */
    private List<HistorySubData> subData;

    //for twitter
    public static final int WEBVIEW_REQUEST_CODE = 100;
    /**
     * Client built in loadData. The login task and the upload task both receive this instance, so
     * the request token from the first belongs to the client that the second uses.
     */
    private Twitter mTwitter;
    /**
     * Request token handed back by the login task. It is kept until onActivityResult starts the
     * upload that pairs it with the returned verifier.
     */
    private RequestToken mRequestToken;
    /**
     * Non-null while a login or upload task is running. Both start methods return at once when it
     * is set, so a second share tap cannot start a parallel task. Each task's onDone dismisses it
     * and clears it.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Set once an upload reports an access token. After that, shareToTwitter skips the web login
     * and uploads with a null verifier. It is held only by this activity instance.
     */
    private AccessToken mTwitterAccessToken;
    /**
     * Rebuilt on every run of initViews and used by shareToFacebook to show the photo share.
     */
    private ShareDialog mShareDialog;

    public static final boolean forLineChartScrollTest = false;

    // fab
    FloatingActionButton fab, shareFabTwitter, shareFabFB;
    Animation show_fab_1, show_fab_2, show_fab_3, hide_fab_1, hide_fab_2, hide_fab_3;

    //for get file
    final String fileName = "tmp_share.png";
    private final String fbString = "FB";
    private final String g_plusString = "G+";
    private final String twString = "TW";
    /**
     * Share target picked by the share buttons before the map snapshot. It is read by
     * snapshotCallback to dispatch and by the alert dialog to pick the store page. The empty
     * string matches no branch.
     */
    private String whatSocialUse = "";

    /**
     * True while the share menu is expanded. The main button flips it, so expandFAB and hideFAB
     * alternate and their margin changes cancel out.
     */
    private boolean FAB_Status = false;

    /**
     * Assigned in initViews, which runs after initMap has installed the map touch listener that
     * uses it; that listener reads the field only when a touch arrives.
     */
    private ScrollView scrollView_root;


    /********************************************************************************/

    DisplayMetrics mMetrics;
    /**
     * Its onPageSelected(0) is the entry point that builds the views and starts loading. This
     * class calls it again after the first load and after each share.
     */
    MyPagerChangeListener myPagerChangeListener;
    /**
     * Loading dialog, created once by showProgress and dismissed when the first data load
     * finishes.
     */
    CustomProgressDialog progressDialog;
    Toolbar toolbar;

    private ViewPager mViewPager;
    private List<View> list;
    private MapFragment mapFragment;
    private GoogleMap mGoogleMap;
    LineChart mChartAll, mChartAltitude, mChartEbike;
    int chartHalfMetricsHeight, chartHalfMetricsHeightDivideFour;
    /**
     * Stays true until loadMapPath has drawn the route on a ready map. If the load finishes before
     * the map exists, loadMapPath returns early and leaves the flag set, so onMapReady draws the
     * route later.
     */
    boolean tryDrawPath = true;

    /**
     * One time label per sample, filled in loadData. The three x-axis formatters look up labels by
     * entry x, which is the sample index, so this list must be at least as long as the sample
     * list.
     */
    ArrayList<String> chartXLabelStrings = new ArrayList<>();
    int chartMetricsWidthDivideEight = 0;



    /* ****************************************************************************** */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_data_detail_ebike);
        // Drops the window background drawable; the layout draws over the whole window.
        getWindow().setBackgroundDrawable(null);
        getMetrics();
        // Only sets the adapter and posts the page-0 setup, so the views, the charts and the data
        // task all start after onCreate returns.
        initViewPager();
        // The map arrives asynchronously in onMapReady, which may come before or after the data
        // task's main-thread step.
        initMap();

        //for Toolbar
        initToolbar();

        GetInfoApplication.setCurrentActivity(this);
    }

    private void getMetrics() {
        // Reads the display size and derives half the height, a quarter of that half and an eighth
        // of the width. Integer division truncates, so a 1920 by 1080 screen gives 960, 240 and
        // 135.
        mMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
        chartHalfMetricsHeight = mMetrics.heightPixels / 2;
        chartHalfMetricsHeightDivideFour = chartHalfMetricsHeight / 4;
        chartMetricsWidthDivideEight = mMetrics.widthPixels / 8;
    }

    /*
     * 資料
     */
    private void loadData() {
        // Runs on the AsyncTask background thread from doInBackground, so it touches no views. It
        // must run before the chart loaders, which read allData, subData, the DAOs, the unit
        // holder and the labels built here.
        mHistoryDataDao = new HistoryDataDao(this);
        mHistorySubDataDao = new HistorySubDataDao(this);

        mTwitter = new TwitterFactory().getInstance();
        // The consumer key pair is set on the fresh client here. No login or upload task can start
        // before this runs, because the share buttons need the map snapshot, which comes after the
        // page setup.
        mTwitter.setOAuthConsumer("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
        mId = getIntent().getLongExtra("HistoryDataId", 0);
        mUserProfileSettingDataHolder = new UserProfileSettingDataHolder(this);


        // The sample query below depends on this record being found, since it calls getId on the
        // result.
        allData = mHistoryDataDao.get(mId);
        subData = mHistorySubDataDao.getBySuperId(allData.getId());

        int dataSize = subData.size();
        DebugUtil.d(TAG, "TimeFrom2000 run times, dataSize = " + dataSize);
        // Label i comes from the start value plus i times 10, converted through DateUtil and
        // formatted as time only. With three samples, labels are built for start, start+10 and
        // start+20. The asyncIsSuccess guard lets this run once per activity, so the list is never
        // filled twice.
        for (int i = 0; i < dataSize; i++) {
            chartXLabelStrings.add(setChartXLabelString((int) allData.getStartRidingTime(), i));
            DebugUtil.d(TAG, "TimeFrom2000 run times = " + (i + 1));
        }
    }

    //set toolbar
    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // The built-in title is blanked so only the custom toolbar_title view shows the screen
        // name. The right-hand image in the toolbar layout is hidden below.
        getSupportActionBar().setTitle("");

        // Zero content insets let the custom title layout use the toolbar's full width.
        toolbar.setContentInsetsAbsolute(0, 0);

        TextView tv = (TextView) toolbar.findViewById(R.id.toolbar_title);
        tv.setTypeface(TypeFaceUtil.getTypefaceForPageTitle(this));

        tv.setText(getString(R.string.menu_history));

        toolbar.findViewById(R.id.imageView_right).setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes through exit, like the back key, so both open the list screen instead
        // of just popping this activity. The event still reaches super afterwards.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            exit();
        }
        return super.onOptionsItemSelected(item);
    }

    //set FAB
    private void initFAB() {
        // Runs on every page-0 selection. It looks up the buttons again, reloads the six
        // animations and replaces the click listeners, but it leaves FAB_Status as it was.
        shareFabTwitter = (FloatingActionButton) findViewById(R.id.share_fab_twitter);
        shareFabFB = (FloatingActionButton) findViewById(R.id.share_fab_fb);
        shareFabTwitter.setOnClickListener(shareFabOnclickListener);
        shareFabFB.setOnClickListener(shareFabOnclickListener);

        fab = (FloatingActionButton) findViewById(R.id.share_fab);

        show_fab_1 = AnimationUtils.loadAnimation(getApplication(), R.anim.fab1_show);
        hide_fab_1 = AnimationUtils.loadAnimation(getApplication(), R.anim.fab1_hide);
        show_fab_2 = AnimationUtils.loadAnimation(getApplication(), R.anim.fab2_show);
        hide_fab_2 = AnimationUtils.loadAnimation(getApplication(), R.anim.fab2_hide);
        show_fab_3 = AnimationUtils.loadAnimation(getApplication(), R.anim.fab3_show);
        hide_fab_3 = AnimationUtils.loadAnimation(getApplication(), R.anim.fab3_hide);


        // The main button toggles the menu. The state flag is flipped after the move, so the next
        // tap takes the other branch.
        fab.setOnClickListener(view -> {
            if (!FAB_Status) {
                //顯示
                expandFAB();
                FAB_Status = true;
            } else {
                //隱藏
                hideFAB();
                FAB_Status = false;
            }
        });

    }

    View.OnClickListener shareFabOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The clicked view is matched by identity against the two share buttons. For the FB
            // button, Tools.handleRequiredApp is checked with the app package; when it returns
            // false, an alert offers the store page and no snapshot is taken.
            if (v == shareFabFB) {
                whatSocialUse = fbString;
                if (!Tools.handleRequiredApp(HistoryDataDetailActivity.this, "com.facebook.katana")) {
                    showAlertDialog(getString(R.string.not_found_fb_to_download));
                    return;
                }
            } else if (v == shareFabTwitter) {
                whatSocialUse = twString;
            }

            // The snapshot request is made on the UI thread, and the map delivers the image to
            // snapshotCallback, which does the rest of the share. It relies on mGoogleMap having
            // been set by onMapReady.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mGoogleMap.snapshot(snapshotCallback);
                }
            });
        }
    };

    private void expandFAB() {
        //Floating Action Button 1
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) shareFabTwitter.getLayoutParams();
        layoutParams.rightMargin += (int) (shareFabTwitter.getWidth() * 1.7);
        layoutParams.bottomMargin += (int) (shareFabTwitter.getHeight() * 0.25);
        shareFabTwitter.setLayoutParams(layoutParams);
        shareFabTwitter.startAnimation(show_fab_1);
        shareFabTwitter.setClickable(true);

        //Floating Action Button 2
        FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) shareFabFB.getLayoutParams();
        layoutParams2.rightMargin += (int) (shareFabFB.getWidth() * 0.25);
        layoutParams2.bottomMargin += (int) (shareFabFB.getHeight() * 1.7);
        shareFabFB.setLayoutParams(layoutParams2);
        shareFabFB.startAnimation(show_fab_3);
        shareFabFB.setClickable(true);
    }

    private void hideFAB() {
        //Floating Action Button 1
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) shareFabTwitter.getLayoutParams();
        layoutParams.rightMargin -= (int) (shareFabTwitter.getWidth() * 1.7);
        layoutParams.bottomMargin -= (int) (shareFabTwitter.getHeight() * 0.25);
        shareFabTwitter.setLayoutParams(layoutParams);
        shareFabTwitter.startAnimation(hide_fab_1);
        shareFabTwitter.setClickable(false);

        //Floating Action Button 2
        FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) shareFabFB.getLayoutParams();
        layoutParams2.rightMargin -= (int) (shareFabFB.getWidth() * 0.25);
        layoutParams2.bottomMargin -= (int) (shareFabFB.getHeight() * 1.7);
        shareFabFB.setLayoutParams(layoutParams2);
        shareFabFB.startAnimation(hide_fab_3);
        shareFabFB.setClickable(false);
    }

    private void moveShareFAB(FloatingActionButton v, boolean toBottom) {
        // With toBottom false, v slides down by its own bottom margin plus the Twitter button's
        // height. With true, it animates back to translation 0. Translation is applied on top of
        // layout, so this works together with the margin shifts made by expandFAB.
        if (!toBottom) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v.getLayoutParams();
            int bottomMargin = lp.bottomMargin;
            v.animate().translationY(bottomMargin + shareFabTwitter.getHeight()).setInterpolator(new LinearInterpolator()).start();
        } else {
            v.animate().translationY(0).setInterpolator(new LinearInterpolator()).start();
        }
    }

    private void initViews() {
        //for scrollview, for PathMap handle touch event by myself
        scrollView_root = (ScrollView) findViewById(R.id.scrollView_root);
        // Hides the buttons while the content is dragged upward and shows them while it is dragged
        // downward. y1 holds the previous move's y and y0 the current one. Example: y1 = 500 and
        // y0 = 480 give 20 > 0, so all three buttons slide down. The first move compares a
        // positive y against y1 = 0 and takes the show branch.
        scrollView_root.setOnTouchListener(new View.OnTouchListener() {

            float y0, y1 = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //抓取現在被 touch 的方式

                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        y0 = event.getY();
                        if (y1 - y0 > 0) {
                            //down
                            CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) fab.getLayoutParams();
                            int fabBottomMargin = lp.bottomMargin;
                            // The main button lives in a CoordinatorLayout and is moved by its own
                            // bottom margin plus its height. The share buttons use FrameLayout
                            // params in moveShareFAB.
                            fab.animate().translationY(fabBottomMargin + fab.getHeight()).setInterpolator(new LinearInterpolator()).start();
                            moveShareFAB(shareFabTwitter, false);
                            moveShareFAB(shareFabFB, false);
                        } else if (y1 - y0 < 0) {
                            //up
                            fab.animate().translationY(0).setInterpolator(new LinearInterpolator()).start();
                            moveShareFAB(shareFabTwitter, true);
                            moveShareFAB(shareFabFB, true);
                        }
                        // y1 is updated after the comparison, so each move is measured against the
                        // previous move only.
                        y1 = event.getY();
                        break;
                }

                return false;  // 還是要將 event 傳給 onTouch 繼續解析
            }
        });

        //Share FB
        FacebookSdk.setApplicationId(getString(R.string.facebook_app_id));
        FacebookSdk.sdkInitialize(this);
        mShareDialog = new ShareDialog(this);

        //fonts
        TextView tv = (TextView) findViewById(R.id.textView_title);
        tv.setTypeface(TypeFaceUtil.getTypeface1(this));
        tv.setSelected(true); //set跑馬燈效果

        // Every summary label and value uses the same typeface. These ids live in the page view
        // the pager holds, which is why this lookup runs from the posted page setup rather than
        // from onCreate.
        tv = (TextView) findViewById(R.id.textView_date);
        tv.setTypeface(TypeFaceUtil.getTypeface1(this));

        tv = (TextView) findViewById(R.id.textView_ride_time_label);
        tv.setTypeface(TypeFaceUtil.getTypeface1(this));

        tv = (TextView) findViewById(R.id.textView_ride_time);
        tv.setTypeface(TypeFaceUtil.getTypeface1(this));

        tv = (TextView) findViewById(R.id.textView_distance_label);
        tv.setTypeface(TypeFaceUtil.getTypeface1(this));

        tv = (TextView) findViewById(R.id.textView_distance);
        tv.setTypeface(TypeFaceUtil.getTypeface1(this));

        tv = (TextView) findViewById(R.id.textView_calorie_label);
        tv.setTypeface(TypeFaceUtil.getTypeface1(this));

        tv = (TextView) findViewById(R.id.textView_calorie);
        tv.setTypeface(TypeFaceUtil.getTypeface1(this));

        tv = (TextView) findViewById(R.id.textView_avg_hr_label);
        tv.setTypeface(TypeFaceUtil.getTypeface1(this));

        tv = (TextView) findViewById(R.id.textView_avg_hr);
        tv.setTypeface(TypeFaceUtil.getTypeface1(this));

        tv = (TextView) findViewById(R.id.textView_max_speed_label);
        tv.setTypeface(TypeFaceUtil.getTypeface1(this));

        tv = (TextView) findViewById(R.id.textView_max_speed);
        tv.setTypeface(TypeFaceUtil.getTypeface1(this));

        tv = (TextView) findViewById(R.id.textView_avg_speed_label);
        tv.setTypeface(TypeFaceUtil.getTypeface1(this));

        tv = (TextView) findViewById(R.id.textView_avg_speed);
        tv.setTypeface(TypeFaceUtil.getTypeface1(this));

        tv = (TextView) findViewById(R.id.textView_max_hr_label);
        tv.setTypeface(TypeFaceUtil.getTypeface1(this));

        tv = (TextView) findViewById(R.id.textView_max_hr);
        tv.setTypeface(TypeFaceUtil.getTypeface1(this));

        tv = (TextView) findViewById(R.id.textView_max_rpm_label);
        tv.setTypeface(TypeFaceUtil.getTypeface1(this));

        tv = (TextView) findViewById(R.id.textView_max_rpm);
        tv.setTypeface(TypeFaceUtil.getTypeface1(this));

        tv = (TextView) findViewById(R.id.textView_avg_rpm_label);
        tv.setTypeface(TypeFaceUtil.getTypeface1(this));

        tv = (TextView) findViewById(R.id.textView_avg_rpm);
        tv.setTypeface(TypeFaceUtil.getTypeface1(this));

        tv = (TextView) findViewById(R.id.textView_avg_power_label);
        tv.setTypeface(TypeFaceUtil.getTypeface1(this));

        tv = (TextView) findViewById(R.id.textView_avg_power);
        tv.setTypeface(TypeFaceUtil.getTypeface1(this));

        tv = (TextView) findViewById(R.id.textView_max_power_label);
        tv.setTypeface(TypeFaceUtil.getTypeface1(this));

        tv = (TextView) findViewById(R.id.textView_max_power);
        tv.setTypeface(TypeFaceUtil.getTypeface1(this));

        tv = (TextView) findViewById(R.id.textView_lap_label);
        tv.setTypeface(TypeFaceUtil.getTypeface1(this));

        tv = (TextView) findViewById(R.id.textView_lap);
        tv.setTypeface(TypeFaceUtil.getTypeface1(this));

        tv = (TextView) findViewById(R.id.textView_avg_assist_indicator_label);
        tv.setTypeface(TypeFaceUtil.getTypeface1(this));

        tv = (TextView) findViewById(R.id.textView_avg_assist_indicator);
        tv.setTypeface(TypeFaceUtil.getTypeface1(this));

        tv = (TextView) findViewById(R.id.textView_textView_consumed_battery_label);
        tv.setTypeface(TypeFaceUtil.getTypeface1(this));

        tv = (TextView) findViewById(R.id.textView_textView_consumed_battery);
        tv.setTypeface(TypeFaceUtil.getTypeface1(this));

        //Line Lap
        mLinearLayoutLap = (LinearLayout) findViewById(R.id.linearLayout_lap);
        // The lap row gets both listeners. onTouch swaps its pressed background, and onClick opens
        // the lap list. onTouch returns false, so the click still fires.
        mLinearLayoutLap.setClickable(true);
        mLinearLayoutLap.setOnTouchListener(this);
        mLinearLayoutLap.setOnClickListener(this);
    }

    private void printDataToView() {

        // bike pic
        mRoundedImageView = (ShapeImageView) findViewById(R.id.roundedImageView_my_bike);
        // The bike picture is looked up by the record's bike id. A null result falls back to the
        // default bike drawable.
        Bitmap bitmap = CycleBitmapHandler.load(this, allData.getBikeId());
        if (bitmap == null) {
            mRoundedImageView.setImageBitmap(BitmapFactory
                    .decodeResource(getResources(), R.drawable.img_icon_default_bike_o));
        } else {
            mRoundedImageView.setImageBitmap(bitmap);
        }

        // Runs from onPostExecute on the main thread, after loadData has filled allData.
        TextView tv = (TextView) findViewById(R.id.textView_title);
        tv.setText(allData.getBikeName());

        tv = (TextView) findViewById(R.id.textView_date);
        // With no stop time stored, the end is estimated as the start value plus dataSize times
        // 10. For example, start 1000 with 360 samples gives an end value of 4600, and both go
        // through DateUtil the same way.
        if (allData.getStopRidingTime() == 0) {
            tv.setText(toDateString(DateUtil.toStartRidingDate((int) allData.getStartRidingTime()), DateUtil.toStartRidingDate((int) allData.getStartRidingTime() + allData.getDataSize() * 10)));
        } else {
            tv.setText(toDateString(DateUtil.toStartRidingDate((int) allData.getStartRidingTime()), DateUtil.toStartRidingDate((int) allData.getStopRidingTime())));
        }

        tv = (TextView) findViewById(R.id.textView_ride_time);
        tv.setText(toFormatTime(allData.getRidingTime()));

        // The stored integers are scaled inside the helpers: distance and calories by 0.01, and
        // both speeds by 0.1. Heart rate, RPM and power are printed as stored.
        tv = (TextView) findViewById(R.id.textView_distance);
        tv.setText(getDistanceString(allData.getDist()));

        tv = (TextView) findViewById(R.id.textView_calorie);
        tv.setText(getCalorieString(allData.getCalory()));

        tv = (TextView) findViewById(R.id.textView_avg_hr);
        tv.setText(getBPMString(allData.getAvgHR()));

        tv = (TextView) findViewById(R.id.textView_max_speed);
        tv.setText(getSpeedString(allData.getMaxSpeed()));

        tv = (TextView) findViewById(R.id.textView_avg_speed);
        tv.setText(getSpeedString(allData.getAvgSpeed()));

        tv = (TextView) findViewById(R.id.textView_max_hr);
        tv.setText(getBPMString(allData.getMaxHR()));

        tv = (TextView) findViewById(R.id.textView_max_rpm);
        tv.setText(getRPMString(allData.getMaxRPM()));

        tv = (TextView) findViewById(R.id.textView_avg_rpm);
        tv.setText(getRPMString(allData.getAvgRPM()));

        tv = (TextView) findViewById(R.id.textView_avg_power);
        tv.setText(getPowerString(allData.getAvgPOWER()));

        tv = (TextView) findViewById(R.id.textView_max_power);
        tv.setText(getPowerString(allData.getMaxPOWER()));

        tv = (TextView) findViewById(R.id.textView_lap);
        // The lap count is printed raw. onClick uses a fresh lap count from the DAO to decide
        // whether the lap screen opens.
        tv.setText(String.valueOf(allData.getLapSize()));

        tv = (TextView) findViewById(R.id.textView_avg_assist_indicator);
        // Assist and battery values are printed as stored, with "%" appended at full text size
        // rather than as a scaled span.
        tv.setText(String.valueOf(allData.getAvgAssist()));
        tv.append("%");

        tv = (TextView) findViewById(R.id.textView_textView_consumed_battery);
        tv.setText(String.valueOf(allData.getBatteryConsum()));
        tv.append("%");
    }

    /*
     * 地圖
     */
    private void initMap() {

        // The fragment registered under fragment_map must be a WorkaroundMapFragment for both the
        // cast and getMapAsync to work. onMapReady follows later on the main thread.
        mapFragment = ((WorkaroundMapFragment) getFragmentManager().findFragmentById(R.id.fragment_map));
        mapFragment.getMapAsync(this);
        ((WorkaroundMapFragment) getFragmentManager().findFragmentById(R.id.fragment_map))
                .setListener(new WorkaroundMapFragment.OnTouchListener() {
                    @Override
                    public void onTouch() {
                        // Once the map is touched, the root ScrollView is asked to stop
                        // intercepting the gesture, so drags pan the map instead of scrolling the
                        // page.
                        scrollView_root.requestDisallowInterceptTouchEvent(true);
                    }
                });

    }


    private void loadMapPath(List<HistorySubData> datas) {
        // Needs both the samples and a ready map. Returning here without clearing tryDrawPath
        // leaves the drawing to whichever of onPostExecute and onMapReady runs last.
        if (datas == null || mGoogleMap == null) return;
        PolylineOptions options = new PolylineOptions().color(Color.RED).width(8);
        MarkerOptions markerOptions = null;


        for (HistorySubData subData : datas) {
            // Points outside latitude -90..90 or longitude -180..180 are left out. A sample with
            // longitude 200 is skipped, and the line joins its neighbours directly.
            if (subData.getLon() <= 180 && subData.getLon() >= -180 && subData.getLat() <= 90 && subData.getLat() >= -90) {
                options.add(new LatLng(subData.getLat(), subData.getLon()));
            }
        }

        // The camera centres on the last sample at zoom 16, and a bike marker is built there. This
        // happens only when both of its coordinates are non-zero; otherwise the camera stays put
        // and no marker is added.
        if (datas.size() > 0) {
            HistorySubData subData = datas.get(datas.size() - 1);
            if (subData.getLat() != 0.0 && subData.getLon() != 0.0) {
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                        new LatLng(subData.getLat(), subData.getLon()), 16));

                markerOptions = new MarkerOptions();
                markerOptions.position(new LatLng(subData.getLat(), subData.getLon()));
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.img_icon_bike));
            }
        }

        // The polyline is added even when no point passed the range check.
        mGoogleMap.addPolyline(options);
        if (markerOptions != null) {
            mGoogleMap.addMarker(markerOptions);
        }
        // Cleared only after drawing, so onMapReady will not draw the route a second time.
        tryDrawPath = false;
    }

    @Override
    public void onClick(View v) {
        // Button-style navigation: finishing and starting the list screen explicitly, the same
        // pair of steps exit uses.
        if (v == mTextViewBack) {
            finish();
            Intent intent = new Intent(this, HistoryDataListActivity.class);
            startActivity(intent);
        } else if (v == mLinearLayoutLap) {

            // 判斷是否有Lap資料
            if (mHistoryDataDao.get(mId).getLapSize() > 0) {
                Intent intent = new Intent(this, HistoryLapActivity.class);
                intent.putExtra("HistoryLapSuperId", mId);
                startActivity(intent);
            } else {
                // 無Lap資料
                ToastUtil.show(this, getString(R.string.no_lap_data), true, false);
            }

        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through exit instead of the default pop, so it always lands on a freshly
        // started list screen.
        exit();
    }

    private void exit() {
        // Finishes first and then starts the list activity. Back and up both take this path.
        finish();
        Intent intent = new Intent(this, HistoryDataListActivity.class);
        startActivity(intent);
    }

    private void shareToFacebook() {
        try {
            // Builds a single-photo share from the cache file that snapshotCallback has just
            // written. Any exception while building or showing it is printed, and the share is
            // dropped.
            SharePhoto sharePhoto = new SharePhoto.Builder()
                    .setBitmap(fbGetBitmap())
                    .build();

            SharePhotoContent sharePhotoContent = new SharePhotoContent.Builder()
                    .addPhoto(sharePhoto).build();
            mShareDialog.show(sharePhotoContent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void shareToGooglePlus() {
        // Inserts the cache image into the media store through getPhotoUri, then starts a send
        // intent limited to the given app package. It uses request code 0, which onActivityResult
        // passes straight to super.
        startActivityForResult(ShareCompat.IntentBuilder.from(this)
                .setText(getString(R.string.app_name))
                .setType("image/jpeg")
                .setStream(Uri.parse(getPhotoUri()))
                .getIntent()
                .setPackage("com.google.android.apps.plus"), 0);
    }

    private void shareToTwitter() {
        // Without a stored access token, the web login runs first, and the upload starts from
        // onActivityResult. With a token, it uploads at once with a null verifier.
        if (mTwitterAccessToken == null) {
            startLoginAsnycTask();
        } else {
            startUploadAsyncTask(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only the web login result is handled here. On RESULT_OK, the verifier is read from the
        // extras under the key held in the twitter_oauth_verifier string and the upload starts
        // with it. A cancelled login starts nothing, and mRequestToken stays as it was.
        if (requestCode == WEBVIEW_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                String verifier = intent.getExtras().getString(
                        getString(R.string.twitter_oauth_verifier));
                startUploadAsyncTask(verifier);
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    private void startLoginAsnycTask() {
        // Returns when a login or upload dialog is already showing, so only one task runs at a
        // time.
        if (mProgressDialog != null) {
            return;
        }
        mProgressDialog = ProgressDialog.show(this, "",
                getString(R.string.login_to_twitter), true);
        TwitterLoginAsyncTask task = new TwitterLoginAsyncTask(mTwitter);
        task.setAsyncTaskResultListener(new TwitterLoginAsyncTask.AsyncTaskResultListener() {
            @Override
            public void onDone(String url, RequestToken requestToken) {
                // The dialog is cleared before the web login screen opens, so that
                // startUploadAsyncTask, reached later through onActivityResult, is not blocked by
                // its own guard.
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                // The token must be kept here, because the upload task started after the web login
                // takes it from this field.
                mRequestToken = requestToken;
                Intent intent = new Intent(HistoryDataDetailActivity.this,
                        WebViewActivity.class);
                intent.putExtra(WebViewActivity.EXTRA_URL, url);
                startActivityForResult(intent, WEBVIEW_REQUEST_CODE);
            }
        });
        task.execute();
    }

    private void startUploadAsyncTask(String verifier) {
        // Same one-task guard as the login path. The dialog appears synchronously, so a double tap
        // cannot slip past it.
        if (mProgressDialog != null) {
            return;
        }
        mProgressDialog = ProgressDialog.show(this, "",
                getString(R.string.upload_to_twitter), true);
        // Uploads the cache file from getPhotoFile together with the token and the verifier. The
        // verifier is null on the token-reuse path from shareToTwitter.
        TwitterPostAsyncTask task = new TwitterPostAsyncTask(mTwitter,
                mRequestToken, getPhotoFile(), verifier);
        task.setAsyncTaskResultListener(new TwitterPostAsyncTask.AsyncTaskResultListener() {
            @Override
            public void onDone(String result, AccessToken accessToken) {
                // A token is stored only when the task returns one, so a later failure does not
                // erase a token kept from an earlier upload.
                if (accessToken != null) {
                    mTwitterAccessToken = accessToken;
                }
                // Only the exact result string "SUCCESS" counts as success. Any other result shows
                // the failure toast.
                if (result.equals("SUCCESS")) {
                    ToastUtil.show(HistoryDataDetailActivity.this,
                            getString(R.string.twitter_upload_success), true, false);
                } else {
                    ToastUtil.show(HistoryDataDetailActivity.this,
                            getString(R.string.twitter_upload_fail), true, false);
                }
                // Clearing the field lets the next share start a new task.
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
            }
        });
        task.execute();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Shows the pressed background on down and restores it on up or cancel. Returning false
        // lets the view's own click handling run.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mLinearLayoutLap.setBackgroundResource(R.drawable.lap_button_background_off);

        } else if (event.getAction() == MotionEvent.ACTION_UP ||
                event.getAction() == MotionEvent.ACTION_CANCEL) {
            mLinearLayoutLap.setBackgroundResource(R.drawable.lap_button_background_on);

        }
        return false;
    }

    private String toDateString(Date startRidingDate, Date stopRidingDate) {
        // Start gets date and time, while stop gets time only. Example: 2015/03/04 08:00:00 to
        // 09:30:00 gives "2015/03/04 08:00:00  ~ 09:30:00 ", including the trailing spaces of both
        // patterns.
        SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy/MM/dd ");
        SimpleDateFormat simpleFormat2 = new SimpleDateFormat("HH:mm:ss ");
        String date = simpleFormat.format(startRidingDate) + simpleFormat2.format(startRidingDate)
                + " ~ " + simpleFormat2.format(stopRidingDate);
        // A string beginning with 2014 has its date part replaced by "2015/01/01 ", and the two
        // times are kept. The replacement matches the formatted date, which ends with a space, so
        // the times, which contain no slashes, are untouched.
        if (date.startsWith("2014")) {
            date = date.replace(simpleFormat.format(startRidingDate), "2015/01/01 ");
        }
        return date;
    }

    private String toDateStringForChart(Date startRidingDate) {
        // Time-only label for the chart axes, for example "08:01:40 " with the pattern's trailing
        // space.
        SimpleDateFormat simpleFormat2 = new SimpleDateFormat("HH:mm:ss ");
        String date = simpleFormat2.format(startRidingDate);
        return date;
    }

    private SpannableString toHour(int time) {
        double hrs = time / 3600.0;
        hrs = Math.floor(hrs * 10) / 10;
        String timeString = new DecimalFormat("#0.#").format(hrs) + getString(R.string.time_hr);
        SpannableString spannableString = new SpannableString(timeString);
        spannableString.setSpan(new RelativeSizeSpan(UNIT_RELATIVE_SIZE),
                timeString.length() - getString(R.string.time_hr).length(), timeString.length(), 0);
        return spannableString;
    }

    private String toFormatTime(int time) {
        // Splits seconds into days, hours and minutes, then shows hours and minutes only. 3725
        // gives "01:02". 90061 gives day 1 and a remainder of 3661, so hr becomes 1 + 24 = 25 and
        // the result is "25:01".
        int day = time / 60 / 60 / 24;
        time = time - (day * 24 * 60 * 60);
        int hr = time / 60 / 60;
        int min = (time - (hr * 60 * 60)) / 60;
        int sec = time - (hr * 60 * 60) - (min * 60);
        String timeString = String.format("%02d", hr) + ":" + String.format("%02d", min);
        if (day > 0) {
            hr += 24 * day;
            // Past 99 hours the hour field is padded to three digits, so 5 days and 2 hours shows
            // as "122:00".
            if (hr > 99) {
                timeString = String.format("%03d", hr) + ":" + String.format("%02d", min);
            } else {
                timeString = String.format("%02d", hr) + ":" + String.format("%02d", min);
            }
        }
        return timeString;
    }

    private SpannableString getDistanceString(int distance) {
        // The stored value is scaled by 0.01 and then passed to distanceLimitConvert, which takes
        // a flag for imperial units. Stored 12345 becomes 123.45 before conversion. "#0.##" prints
        // at most two decimals, and the appended unit gets the small span.
        if (mUserProfileSettingDataHolder.getUnit() == Unit.IMPERIAL) {
            String distanceStr = new DecimalFormat("#0.##").
                    format(UnitLimitConvertUtil.distanceLimitConvert(true, distance * 0.01))
                    + getString(R.string.mile);
            SpannableString spannableString = new SpannableString(distanceStr);
            spannableString.setSpan(new RelativeSizeSpan(UNIT_RELATIVE_SIZE),
                    distanceStr.length() - getString(R.string.mile).length(),
                    distanceStr.length(), 0);
            return spannableString;
        } else {
            String distanceStr = new DecimalFormat("#0.##").format(UnitLimitConvertUtil.
                    distanceLimitConvert(false, distance * 0.01))
                    + getString(R.string.km);
            SpannableString spannableString = new SpannableString(distanceStr);
            spannableString.setSpan(new RelativeSizeSpan(UNIT_RELATIVE_SIZE),
                    distanceStr.length() - getString(R.string.km).length(), distanceStr.length(), 0);
            return spannableString;
        }
    }

    private SpannableString getCalorieString(int calorie) {
        // Stored 12345 is scaled to 123.45, and "#0.##" prints "123.45" followed by the kcal unit
        // at the smaller size. Stored 100 prints "1".
        String caloryStr = new DecimalFormat("#0.##").format(calorie * 0.01)
                + getString(R.string.kcal);
        SpannableString spannableString = new SpannableString(caloryStr);
        spannableString.setSpan(new RelativeSizeSpan(UNIT_RELATIVE_SIZE),
                caloryStr.length() - getString(R.string.kcal).length(), caloryStr.length(), 0);
        return spannableString;
    }

    private SpannableString getBPMString(int bpm) {
        // The unit string is appended to the raw value, and the span covers exactly the unit's
        // length at the end.
        String bpmStr = bpm + "" + getString(R.string.bpm);
        SpannableString spannableString = new SpannableString(bpmStr);
        spannableString.setSpan(new RelativeSizeSpan(UNIT_RELATIVE_SIZE),
                bpmStr.length() - getString(R.string.bpm).length(), bpmStr.length(), 0);
        return spannableString;
    }

    private SpannableString getRPMString(int rpm) {
        // Same layout as getBPMString, with the RPM unit.
        String rpmStr = rpm + "" + getString(R.string.rpm);
        SpannableString spannableString = new SpannableString(rpmStr);
        spannableString.setSpan(new RelativeSizeSpan(UNIT_RELATIVE_SIZE),
                rpmStr.length() - getString(R.string.rpm).length(), rpmStr.length(), 0);
        return spannableString;
    }

    private SpannableString getSpeedString(double speed) {
        SpannableString spannableString;

        // The stored value is scaled by 0.1 before speedLimitConvert, so 253 becomes 25.3, and
        // "#0.#" keeps one decimal of the converted result. Only the unit resource differs between
        // the two branches.
        if (mUserProfileSettingDataHolder.getUnit() == Unit.IMPERIAL) {
            String distanceStr = new DecimalFormat("#0.#").format(UnitLimitConvertUtil.
                    speedLimitConvert(true, speed * 0.1)) +
                    getString(R.string.riding_view_speed_unit_mile);
            spannableString = new SpannableString(distanceStr);
            spannableString.setSpan(new RelativeSizeSpan(UNIT_RELATIVE_SIZE),
                    distanceStr.length() - getString(R.string.riding_view_speed_unit_mile).length(),
                    distanceStr.length(), 0);
        } else {
            String distanceStr = new DecimalFormat("#0.#").format(UnitLimitConvertUtil.
                            speedLimitConvert(false, speed * 0.1)) +
                    getString(R.string.riding_view_speed_unit_km);
            spannableString = new SpannableString(distanceStr);
            spannableString.setSpan(new RelativeSizeSpan(UNIT_RELATIVE_SIZE),
                    distanceStr.length() - getString(R.string.riding_view_speed_unit_km).length(),
                    distanceStr.length(), 0);
        }
        return spannableString;
    }

    /*
   * 擷取螢幕
   */
    private Bitmap takeScreenshot() {
        return findViewById(R.id.linearLayout_root).getDrawingCache();
    }

    /*
   * 擷取螢幕
   */
    private Bitmap takeScreenshot2() {
        View scrollView = findViewById(R.id.scrollView_root);
        scrollView.setDrawingCacheEnabled(true);
        return loadBitmapFromView(scrollView);
    }

    /**** For draw view transfer to bitmap ****/
    public Bitmap loadBitmapFromView(View v) {
        // Lays out the view at the origin with its measured size, draws it into a new ARGB bitmap,
        // and writes that bitmap as JPEG at quality 100 to the shared cache file name. A write
        // error is printed, and the bitmap is still returned.
        v.measure(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        Bitmap returnedBitmap = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(returnedBitmap);
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        v.draw(c);
        try {
            FileOutputStream out = new FileOutputStream(getCacheDir() + File.separator + fileName);
            returnedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return returnedBitmap;
    }

    private Bitmap fbGetBitmap() {
        // Decodes the shared cache file. It returns null when the file is absent or decoding
        // throws.
        try {
            File f = new File(getCacheDir() + File.separator + fileName);
            if (f.exists()) {
                return BitmapFactory.decodeFile(f.getAbsolutePath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    private String getPhotoUri() {

        try {
            File f = new File(getCacheDir() + File.separator + fileName);
            if (f.exists()) {
                return MediaStore.Images.Media.insertImage(
                        getContentResolver(), f.getAbsolutePath(), null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private File getPhotoFile() {

        try {
            File f = new File(getCacheDir() + File.separator + fileName);
            if (f.exists()) {
                return f.getAbsoluteFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //for power
    private SpannableString getPowerString(int power) {
        // A fixed "w" suffix is used instead of a string resource, so the span covers just the
        // last character.
        String powerStr = power + "w";
        SpannableString spannableString = new SpannableString(powerStr);
        spannableString.setSpan(new RelativeSizeSpan(UNIT_RELATIVE_SIZE),
                powerStr.length() - 1, powerStr.length(), 0);
        return spannableString;
    }


    private void showAlertDialog(String msg) {
        // Yes opens the store page for the app that matches whatSocialUse; any other value does
        // nothing. No only closes the dialog. Touches outside do not dismiss it, so the user must
        // pick one of the two buttons.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(msg)
                .setPositiveButton(getString(android.R.string.yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                if (whatSocialUse.equals(fbString))
                                    Tools.guideToPlayStoreDownload(HistoryDataDetailActivity.this, "com.facebook.katana");
                                else if (whatSocialUse.equals(g_plusString))
                                    Tools.guideToPlayStoreDownload(HistoryDataDetailActivity.this, "com.google.android.apps.plus");
                            }
                        })
                .setNegativeButton(getString(android.R.string.no),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int id) {

                            }
                        });
        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        // Scroll gestures stay on inside the map. The touch listener from initMap keeps the page
        // from taking those gestures.
        mGoogleMap.getUiSettings().setScrollGesturesEnabled(true);
        // data finished loading before the map was ready: draw the path now
        if (tryDrawPath && asyncIsSuccess) {
            loadMapPath(subData);
        }
        // Without either location permission, the method returns here, leaving the map type and
        // zoom controls as they were. The path drawing above has already happened by then.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mGoogleMap.setMyLocationEnabled(false);
        mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        mGoogleMap.getUiSettings().setZoomControlsEnabled(true);
    }


    private void initViewPager() {
        // One page only: the data layout is inflated without a parent, and the adapter adds it to
        // the pager.
        mViewPager = (ViewPager) findViewById(R.id.container);
        list = new ArrayList<View>();
        View itemView;

        itemView = getLayoutInflater().inflate(R.layout.activity_history_data_detail_ebike_data, null);
        list.add(itemView);

        try {
            mViewPager.setAdapter(new MyPagerAdapter(list));
            myPagerChangeListener = new MyPagerChangeListener();
            mViewPager.addOnPageChangeListener(myPagerChangeListener);
            // Posting defers the first page-0 setup to a later main-thread turn, after onCreate,
            // because the views it looks up sit inside the pager's page view rather than in the
            // activity layout itself.
            mViewPager.post(new Runnable() {
                @Override
                public void run() {
                    myPagerChangeListener.onPageSelected(0);
                }

            });
        } catch (NullPointerException e) {
        }
    }

    /**
     * Only onPageSelected does anything. This class also calls it directly to run or re-run the
     * screen setup.
     */
    class MyPagerChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // The order matters. initChart assigns the three chart fields that the background
            // loaders fill, so the charts are configured before the task starts. showProgress
            // creates its dialog only on the first call.
            showProgress();
            initFAB();
            initViews();
            initChart();
            new LoadDataAsyncTask().execute("");
        }
    }

    boolean loadAltDataSuccess = false;
    boolean loadOtherDataSuccess = false;
    boolean loadEBikeDataSuccess = false;
    boolean asyncIsSuccess = false; // keeps the data from being loaded again when the page is re-selected

    /**
     * Loads the ride off the main thread, then shows it on the main thread. Only the first run
     * does any work, because both steps check asyncIsSuccess.
     */
    private class LoadDataAsyncTask extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Boolean doInBackground(String... params) {
            // DAO reads and chart-data building happen here. Each chart loader hands its data to
            // the main thread itself, so the charts can update before onPostExecute runs.
            if (!asyncIsSuccess) {
                loadData();
                loadAltDataChart();
                loadAllDataForChart();
                loadEBikeDataForChart();
            }
            // Always returns true. onPostExecute decides by asyncIsSuccess rather than by this
            // value.
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            if (!asyncIsSuccess) {
                printDataToView();
                // Draws the route now if the map is already ready. Otherwise loadMapPath returns
                // early, and onMapReady draws the route later because asyncIsSuccess is set just
                // below.
                if (tryDrawPath)
                    loadMapPath(subData);

                // The dialog shown by showProgress is dismissed only here. Later re-runs of the
                // setup do not create a new one, because the field stays non-null.
                progressDialog.dismiss();
                // Re-selecting page 0 re-runs the view setup. The task it starts loads nothing,
                // because asyncIsSuccess is set first, before that task is started.
                asyncIsSuccess = true;
                myPagerChangeListener.onPageSelected(0);

                cancel(true);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Serves the given list of page views. Each view itself is the page's key object, which is why
     * isViewFromObject compares by identity.
     */
    class MyPagerAdapter extends PagerAdapter {
        public List<View> mListViews;

        public MyPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mListViews.get(position));
        }


        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mListViews.get(position), 0);
            return mListViews.get(position);
        }


        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object anArg1) {
            return (arg0 == anArg1);
        }


        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }


        @Override
        public Parcelable saveState() {
            // No adapter state is saved or restored; the page content is rebuilt by the page-0
            // setup.
            return null;
        }


        @Override
        public void startUpdate(View arg0) {
        }


        @Override
        public void finishUpdate(View arg0) {
        }
    }


    /**
     * Sets up the three charts the same way: touch on for the value markers, drag, scale and pinch
     * zoom off, a black background and grid, light axis text and a top-right legend. Data is
     * attached later by the loaders, so this can run again without clearing it.
     */
    public void initChart() {

        //ALT
        mChartAltitude = (LineChart) findViewById(R.id.chart_Altitude);
        mChartAltitude.setDrawGridBackground(true);
        mChartAltitude.getDescription().setEnabled(false);
        mChartAltitude.setDrawBorders(true);

        mChartAltitude.getAxisLeft().setEnabled(true);
        mChartAltitude.getAxisRight().setDrawAxisLine(true);
        mChartAltitude.getAxisRight().setDrawGridLines(true);
        mChartAltitude.getXAxis().setDrawAxisLine(true);
        mChartAltitude.getXAxis().setDrawGridLines(true);
        mChartAltitude.getAxisRight().setEnabled(false);

        // enable touch gestures
        mChartAltitude.setTouchEnabled(true);

        // enable scaling and dragging
        mChartAltitude.setDragEnabled(false);
        mChartAltitude.setScaleEnabled(false);

        // if disabled, scaling can be done on x- and y-axis separately
        mChartAltitude.setPinchZoom(false);

        //圖表大小
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Integer division runs first, so a 1920 px high screen gives 1920 / 3 = 640, then 1280 as
        // the minimum height. The same DisplayMetrics instance is refreshed for each chart.
        mChartAltitude.setMinimumHeight(dm.heightPixels / 3 * 2);

        // set an alternative background color
        mChartAltitude.setBackgroundColor(Color.BLACK);

        mChartAltitude.getAxisLeft().setTextColor(Color.LTGRAY);
        mChartAltitude.getAxisRight().setTextColor(Color.CYAN);
        mChartAltitude.getLegend().setTextColor(Color.WHITE);
        mChartAltitude.setGridBackgroundColor(Color.BLACK);

        // create a custom MarkerView (extend MarkerView) and specify the layout
        // to use for it
        MyMarkerView mv = new MyMarkerView(this, R.layout.custom_marker_view);

        // set the marker to the chart
        mv.setChartView(mChartAltitude);
        // Each chart gets its own MyMarkerView instance, because a marker view is bound to one
        // chart through setChartView.
        mChartAltitude.setMarker(mv);

        Legend l = mChartAltitude.getLegend();
        setChartLegendFormat(l);


        //Ebike
        mChartEbike = (LineChart) findViewById(R.id.chart_ebike);
        mChartEbike.setDrawGridBackground(true);
        mChartEbike.getDescription().setEnabled(false);
        mChartEbike.setDrawBorders(true);

        mChartEbike.getAxisLeft().setEnabled(true);
        mChartEbike.getAxisRight().setDrawAxisLine(false);
        mChartEbike.getAxisRight().setDrawGridLines(false);
        mChartEbike.getAxisRight().setEnabled(false);
        mChartEbike.getXAxis().setDrawAxisLine(true);
        mChartEbike.getXAxis().setDrawGridLines(true);

        // enable touch gestures
        mChartEbike.setTouchEnabled(true);

        // enable scaling and dragging
        mChartEbike.setDragEnabled(false);
        mChartEbike.setScaleEnabled(false);

        // if disabled, scaling can be done on x- and y-axis separately
        mChartEbike.setPinchZoom(false);

        //圖表大小
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mChartEbike.setMinimumHeight(dm.heightPixels / 3 * 2);

        // set an alternative background color
        mChartEbike.setBackgroundColor(Color.BLACK);

        mChartEbike.getAxisLeft().setTextColor(Color.LTGRAY);
        mChartEbike.getAxisRight().setTextColor(Color.CYAN);
        mChartEbike.getLegend().setTextColor(Color.WHITE);
        mChartEbike.setGridBackgroundColor(Color.BLACK);
        // The e-bike and combined charts pin the left axis at 0. The altitude chart leaves its
        // minimum automatic, so negative altitudes stay visible.
        mChartEbike.getAxisLeft().setAxisMinimum(0f);

        // create a custom MarkerView (extend MarkerView) and specify the layout
        MyMarkerView mv2 = new MyMarkerView(this, R.layout.custom_marker_view);

        // set the marker to the chart
        mv2.setChartView(mChartEbike);
        mChartEbike.setMarker(mv2);

        l = mChartEbike.getLegend();
        setChartLegendFormat(l);


        //ALL
        mChartAll = (LineChart) findViewById(R.id.chart_all);
        mChartAll.setDrawGridBackground(true);
        mChartAll.getDescription().setEnabled(false);
        mChartAll.setDrawBorders(true);

        mChartAll.getAxisLeft().setEnabled(true);
        mChartAll.getAxisRight().setDrawAxisLine(true);
        mChartAll.getAxisRight().setDrawGridLines(true);
        mChartAll.getXAxis().setDrawAxisLine(true);
        mChartAll.getXAxis().setDrawGridLines(true);
        mChartAll.getAxisRight().setEnabled(false);

        // enable touch gestures
        mChartAll.setTouchEnabled(true);

        // enable scaling and dragging
        mChartAll.setDragEnabled(false);
        mChartAll.setScaleEnabled(false);

        // if disabled, scaling can be done on x- and y-axis separately
        mChartAll.setPinchZoom(false);

        //圖表大小
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mChartAll.setMinimumHeight(dm.heightPixels / 3 * 2);

        // set an alternative background color
        mChartAll.setBackgroundColor(Color.BLACK);

        mChartAll.getAxisLeft().setTextColor(Color.LTGRAY);
        mChartAll.getAxisRight().setTextColor(Color.CYAN);
        mChartAll.getLegend().setTextColor(Color.WHITE);
        mChartAll.setGridBackgroundColor(Color.BLACK);
        mChartAll.getAxisLeft().setAxisMinimum(0f);

        // create a custom MarkerView (extend MarkerView) and specify the layout
        // to use for it
        MyMarkerView mv_all = new MyMarkerView(this, R.layout.custom_marker_view);

        // set the marker to the chart
        mv_all.setChartView(mChartAll);
        mChartAll.setMarker(mv_all);

        l = mChartAll.getLegend();
        setChartLegendFormat(l);
    }

    /**
     * Shared legend style: drawn inside the chart area at the top right, in one horizontal row
     * with line-shaped keys and 30 px between entries.
     */
    private void setChartLegendFormat(Legend l) {
        // modify the legend ...
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(true);
        l.setXEntrySpace(30f);
        l.setYEntrySpace(5f);
        l.setForm(Legend.LegendForm.LINE);
    }


    /**
     * Label for a sample index. The index is multiplied by 10, added to the start value and
     * converted by DateUtil, then formatted as time only. Index 6 uses start + 60.
     */
    private String setChartXLabelString(int timeFrom2000, int index) {
        String date = toDateStringForChart(DateUtil.toStartRidingDate(timeFrom2000 + index * 10));
        return date;
    }
    private Date setGraphXLabelTag(int timeFrom2000, int index) {
        Date date = DateUtil.toStartRidingDate(timeFrom2000 + index * 10);
        return date;
    }

    /**
     * The first five VORDIPLOM template colours. The altitude and e-bike sets pick from these by
     * index.
     */
    private int[] mColors = new int[] {
            ColorTemplate.VORDIPLOM_COLORS[0],
            ColorTemplate.VORDIPLOM_COLORS[1],
            ColorTemplate.VORDIPLOM_COLORS[2],
            ColorTemplate.VORDIPLOM_COLORS[3],
            ColorTemplate.VORDIPLOM_COLORS[4]
    };

    /**
     * The first four MATERIAL template colours, used by the combined chart. Index 3 is the highest
     * valid one.
     */
    private int[] mColors2 = new int[] {
            ColorTemplate.MATERIAL_COLORS[0],
            ColorTemplate.MATERIAL_COLORS[1],
            ColorTemplate.MATERIAL_COLORS[2],
            ColorTemplate.MATERIAL_COLORS[3]
    };


    //for ALT
    private void loadAltDataChart() {
        // Runs on the background thread after loadData. Each entry's x is the sample index, so the
        // axis formatter can look the label up directly.
        DebugUtil.d(TAG, "debug loadAltDataChart()");

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();

        ArrayList<Entry> yVals_ALT = new ArrayList<Entry>();

        String label = getString(R.string.altitude);
        double value;
        // ALT
        for (int i = 0; i < subData.size(); i++) {
            value = subData.get(i).getAlt();
            yVals_ALT.add(new Entry(i, (float) value));
            DebugUtil.d(TAG, "TimeFrom2000 run times = " + (i + 1));
        }
        LineDataSet set = new LineDataSet(yVals_ALT, label);
        set.setLineWidth(2.5f);
        set.setCircleRadius(1f);
        set.setDrawValues(false);
        // 1 % 5 is 1, so the altitude line always uses the second colour.
        int color = mColors[1 % mColors.length];
        set.setColor(color);
        set.setCircleColor(color);
        dataSets.add(set);

        // format chart:
        XAxis xAxis = mChartAltitude.getXAxis();
        xAxis.setTextColor(Color.WHITE);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The axis value is cast to int, so 3.7 shows the label of sample 3. The forced
                // label positions below can fall between samples, and this cast picks the lower
                // one.
                return chartXLabelStrings.get((int) value);
            }
        });
        // Forces exactly five labels spread evenly from the first x to the last, rather than
        // letting the chart choose positions.
        xAxis.setLabelCount(5, true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setLabelRotationAngle(-45f);

        LineData data = new LineData(dataSets);

        // The chart takes its data on the main thread, where it is drawn and touched.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mChartAltitude.setData(data);
                mChartAltitude.invalidate();
            }
        });
    }

    //for ALL
    private void loadAllDataForChart() {
        DebugUtil.d(TAG, "debug loadAllDataForChart()");

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();

        // Reloads the samples from the DAO into the shared list, which the later loaders and the
        // map drawing then read.
        subData = mHistorySubDataDao.getBySuperId(allData.getId());
        // Builds one data set per rank: 0 speed, 1 heart rate, 2 RPM, 4 power. Rank 3 matches no
        // case below, so its entry list stays empty.
        for (int rank = 0; rank < 5; rank++) {
            ArrayList<Entry> yVals_ALL = new ArrayList<Entry>();
            double value;
            String label;

            int dataSize = subData.size();
            for (int i = 0; i < dataSize; i++) {

                switch (rank) {
                    case 0:
                        //Speed
                        value = subData.get(i).getSpeed();
                        value = value * 0.1;

                        if (mUserProfileSettingDataHolder.getUnit() == Unit.IMPERIAL) {
                            value = UnitLimitConvertUtil.speedLimitConvert(true, value);
                        } else {
                            value = UnitLimitConvertUtil.speedLimitConvert(false, value);
                        }
                        // Rounds the converted speed to one decimal with HALF_DOWN, so 25.35
                        // becomes 25.3 and 25.36 becomes 25.4 in decimal terms. The exact binary
                        // value of the double decides cases close to the halfway point.
                        value = new BigDecimal(value).setScale(1, BigDecimal.ROUND_HALF_DOWN).doubleValue();
                        DebugUtil.d(TAG, "History Detail Speed: " + value);
                        yVals_ALL.add(new Entry(i, (float) value));
                        break;
                    case 1:
                        //HR
                        value = subData.get(i).getHR();
                        yVals_ALL.add(new Entry(i, (float) value));
                        break;
                    case 2:
                        //Rpm
                        value = subData.get(i).getRPM();
                        yVals_ALL.add(new Entry(i, (float) value));
                        break;
                    case 4:
                        //POWER
                        value = subData.get(i).getPower();
                        yVals_ALL.add(new Entry(i, (float) value));
                        break;
                }
            }

            switch (rank) {
                case 0:
                    //Speed
                    label = getString(R.string.speed);
                    break;
                case 1:
                    //HR
                    label = getString(R.string.heart);
                    break;
                case 2:
                    //Rpm
                    label = getString(R.string.chart_title_rpm);
                    break;
                case 3:
                    label = "";
                    break;
                case 4:
                    label = getString(R.string.chart_power);
                    break;
                default :
                    label = "";
                    break;
            }

            // rank 3 has no data set
            if (rank != 3) {
                LineDataSet set = new LineDataSet(yVals_ALL, label);
                set.setLineWidth(2.5f);
                set.setCircleRadius(1f);
                set.setDrawValues(false);
                int color;
                // mColors2 has only four entries. Power, at rank 4, therefore takes index 3, which
                // rank 3 would have used if it had a data set.
                if (rank == 4) {
                    color = mColors2[3];
                } else {
                    color = mColors2[rank];
                }
                set.setColor(color);
                set.setCircleColor(color);
                dataSets.add(set);
            }
        }

        // format chart:
        XAxis xAxis = mChartAll.getXAxis();
        xAxis.setTextColor(Color.WHITE);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return chartXLabelStrings.get((int) value);
            }
        });
        xAxis.setLabelCount(5, true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setLabelRotationAngle(-45f);

        LineData data = new LineData(dataSets);

        // The chart takes its data on the main thread, where it is drawn and touched.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mChartAll.setData(data);
                mChartAll.invalidate();
            }
        });
    }


    //for Ebike
    private void loadEBikeDataForChart() {
        DebugUtil.d(TAG, "debug loadEBikeDataForChart()");

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();

        subData = mHistorySubDataDao.getBySuperId(allData.getId());
        // Three data sets: assist mode, assist indicator and the battery value read through
        // getBatteryConsum. All of them are plotted as stored, with no scaling.
        for (int rank = 0; rank < 3; rank++) {
            ArrayList<Entry> yVals_ALL = new ArrayList<Entry>();
            double value;
            String label;

            int dataSize = subData.size();
            for (int i = 0; i < dataSize; i++) {

                switch (rank) {
                    case 0:
                        //Assist Mode
                        value = subData.get(i).getAssistMode();

                        yVals_ALL.add(new Entry(i, (float) value));
                        break;
                    case 1:
                        //Assist Indicator
                        value = subData.get(i).getAssistIndicator();

                        yVals_ALL.add(new Entry(i, (float) value));
                        break;
                    case 2:
                        //Battery Remaining
                        value = subData.get(i).getBatteryConsum();

                        yVals_ALL.add(new Entry(i, (float) value));

                        break;
                }
            }

            switch (rank) {
                case 0:
                    //Assist Mode
                    label = getString(R.string.view_txt_assist_mode);
                    break;
                case 1:
                    //Assist Indicator
                    label = getString(R.string.view_txt_assist);
                    break;
                case 2:
                    //Battery Remaining
                    label = getString(R.string.view_txt_battery_remaining);
                    break;

                default:
                    label = "";
            }

            LineDataSet set = new LineDataSet(yVals_ALL, label);
            set.setLineWidth(2.5f);
            set.setCircleRadius(1f);
            set.setDrawValues(false);
            int color;
            // Colours come from indexes 0, 1 and 3 of mColors; index 2 is skipped for the third
            // line.
            if (rank == 2) {
                color = mColors[3];
            } else {
                color = mColors[rank];
            }
            set.setColor(color);
            set.setCircleColor(color);
            dataSets.add(set);
        }


        // format chart:
        XAxis xAxis = mChartEbike.getXAxis();
        xAxis.setTextColor(Color.WHITE);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return chartXLabelStrings.get((int) value);
            }
        });
        xAxis.setLabelCount(5, true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setLabelRotationAngle(-45f);

        LineData data = new LineData(dataSets);

        // The chart takes its data on the main thread, where it is drawn and touched.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mChartEbike.setData(data);
                mChartEbike.invalidate();
            }
        });
    }

    /**
     * Completes a share. It draws the scroll view without the map, overlays the map snapshot at
     * the map's position, writes the result to the cache file, dispatches on whatSocialUse, then
     * restores the screen. Any exception is printed and ends the share.
     */
    private GoogleMap.SnapshotReadyCallback snapshotCallback = new GoogleMap.SnapshotReadyCallback() {
        @Override
        public void onSnapshotReady(Bitmap snapshot) {
            try {
                // The map view is hidden and the chart markers are turned off while the scroll
                // view is drawn. A highlighted value bubble therefore does not appear in the
                // shared image, and the snapshot fills the map's area instead.
                findViewById(R.id.fragment_map).setVisibility(View.INVISIBLE);
                mChartAll.setDrawMarkers(false);
                mChartAltitude.setDrawMarkers(false);
                mChartEbike.setDrawMarkers(false);

                View v = findViewById(R.id.scrollView_root);
                v.setDrawingCacheEnabled(true);
                v.measure(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                // loadBitmapFromView also writes a JPEG to the cache file; the PNG written below
                // replaces it.
                Bitmap scrollViewBitmap = loadBitmapFromView(v);
                Bitmap bmOverlay = Bitmap.createBitmap(
                        scrollViewBitmap.getWidth(), scrollViewBitmap.getHeight(), scrollViewBitmap.getConfig());
                // The map is shown again once the page drawing exists, before the overlay is
                // composed.
                findViewById(R.id.fragment_map).setVisibility(View.VISIBLE);

                //offset for middle position of x
                double xOffset = scrollViewBitmap.getWidth() / 2 - snapshot.getWidth() / 2;

                try {
                    Canvas canvas = new Canvas(bmOverlay);

                    canvas.drawBitmap(scrollViewBitmap, 0, 0, null);

                    View v2 = findViewById(R.id.fragment_map);
                    Matrix matrix = new Matrix();
                    // The snapshot is centred horizontally, and its top sits at the map view's
                    // top. A 1080 px page with a 1000 px snapshot gives xOffset = 540 - 500 = 40.
                    // The halves are integer divisions, done before the value is stored as a
                    // double.
                    matrix.setTranslate(Math.round(xOffset), (float) v2.getTop());

                    canvas.drawBitmap(snapshot, matrix, null);
                    // The composite overwrites the shared cache file that the Facebook,
                    // share-intent and Twitter paths all read.
                    FileOutputStream out = new FileOutputStream(getCacheDir() + File.separator + fileName);
                    bmOverlay.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();

                    // whatSocialUse is read only now, after the file is written, so the chosen
                    // path always sees the new image.
                    if (whatSocialUse.equals(fbString)) {
                        shareToFacebook();
                    } else if (whatSocialUse.equals(g_plusString)) {
                        shareToGooglePlus();
                    } else if (whatSocialUse.equals(twString)) {
                        shareToTwitter();
                    }
                    // Markers come back for normal touches once the image is written and handed
                    // off.
                    mChartAll.setDrawMarkers(true);
                    mChartAltitude.setDrawMarkers(true);
                    mChartEbike.setDrawMarkers(true);

                    // Re-runs the page setup to rebuild the views and charts after the layout pass
                    // done for drawing. Its data task loads nothing, because asyncIsSuccess is
                    // already true.
                    myPagerChangeListener.onPageSelected(0);
                    // The share buttons were reached through the expanded menu, so this click
                    // toggles the menu closed and flips FAB_Status back.
                    fab.performClick();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void showProgress() {
        // The dialog is built only once. It stays referenced after being dismissed, so later
        // page-0 selections show no loading dialog.
        if (progressDialog == null) {
            progressDialog = new CustomProgressDialog(this, R.style.CustomDialog, null);
            progressDialog.show();
        }

    }

    @Override
    protected void onWellfitServiceConnected() {

    }

    /**
     * Value bubble shown over a touched chart point. It is built from the custom_marker_view
     * layout and needs a tvContent text view in it.
     */
    public class MyMarkerView extends MarkerView {
        private TextView tvContent;

        public MyMarkerView(Context context, int layoutResource) {
            super(context, layoutResource);
            tvContent = (TextView) findViewById(R.id.tvContent);
        }

        @Override
        public void refreshContent(Entry e, Highlight highlight) {
            // Candle entries show their high value and all others their y value, each with 0
            // decimals and digit grouping on. For example, 1234.6 shows as 1,235 when the usual
            // grouping separator applies.
            if (e instanceof CandleEntry) {
                CandleEntry ce = (CandleEntry) e;
                tvContent.setText("" + Utils.formatNumber(ce.getHigh(), 0, true));
            } else {
                tvContent.setText("" + Utils.formatNumber(e.getY(), 0, true));
            }
            // super is called after the text is set, so the marker is laid out to fit its new
            // content.
            super.refreshContent(e, highlight);
        }

        @Override
        public MPPointF getOffset() {
            // Shifts the bubble left by half its width and up by its full height, so it sits
            // centred directly above the touched point.
            return new MPPointF(-(getWidth() / 2), -getHeight());
        }
    }

}
