/*
 * Scans for Bluetooth LE devices of the sensor type named by the "SensorType" intent extra, lists
 * them, and returns the picked device's address and name to the caller. onCreate builds the
 * toolbar and list, chooses a scan filter from the type, and either starts a delayed scan or asks
 * for Bluetooth to be turned on, with onActivityResult starting the scan after that prompt. The
 * scan callback filters and de-duplicates each device by address on its own thread, then adds it
 * to mItems on the main thread. Picking a row disconnects the service's current sensor of that
 * type and calls exit. Once the service is bound, a one-second poll also calls exit when that type
 * reports connected. The doExit flag is shared by the delayed scan, the poll and exit so that
 * nothing restarts after leaving.
 */
package com.welberel.wellfit_ya;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelUuid;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.welberel.wellfit_ya.entity.BleListItem;
import com.welberel.wellfit_ya.entity.ScanRecord;
import com.welberel.wellfit_ya.entity.SensorTypeEnum;
import com.welberel.wellfit_ya.util.DebugUtil;
import com.welberel.wellfit_ya.util.GattAttributes;
import com.welberel.wellfit_ya.util.TypeFaceUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class SensorListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    final String TAG = "Welberel/SensorListActivity";
    /**
     * Request code for the enable-Bluetooth prompt; onActivityResult handles only this code.
     */
    private final int REQUEST_ENABLE_BT = 1;

    private TextView mTextViewBack;
    private ImageView mImageViewRefresh;

    private ListView mListView;
    private ItemAdapter mItemAdapter;
    // Added to on the main thread only; scan callbacks on other threads may read it meanwhile.
    private List<BleListItem> mItems = new CopyOnWriteArrayList<>();
    /**
     * A single-element service filter passed to startLeScan, or null for no filter; with null,
     * cycle computer matching happens in the scan callback instead.
     */
    private UUID[] mServiceUuids;

    private BluetoothAdapter mBluetoothAdapter;

    private SensorTypeEnum mSensorTypeEnum;

    private String mDeviceAddress;
    private String mDeviceName;

    /**
     * Read by the delayed scan runnable and by detectConnected; once true, neither schedules
     * further work.
     */
    private boolean doExit = false;

    /**
     * Written on each scan callback: true only when the custom UUID was found by the raw byte
     * search, so that the item's UUID list is replaced with that UUID.
     */
    boolean needSetUUID = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sensor_list);

        // The type drives the scan filter, the title text, the row filtering, the disconnect call
        // and the connection poll.
        mSensorTypeEnum = SensorTypeEnum.get(getIntent().getStringExtra("SensorType"));

        initToolbar();
        initViews();
        // Must run before startDiscovery, because the scan reads mServiceUuids.
        obtainServiceUUID();

        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        // Checks if Bluetooth is supported on this device.
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, getString(R.string.bt_not_support_tip), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Ensures Bluetooth is enabled on the device. If Bluetooth is not
        // currently
        // enabled, fire off an intent to display a dialog asking the user to
        // grant
        // permission to enable it.
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        } else {
            // When Bluetooth is off, the scan is started from onActivityResult once the user
            // agrees instead.
            startDiscovery();
        }

        GetInfoApplication.setCurrentActivity(this);
    }

    /**
     * Maps CSC, HR and POWER to one service UUID each; CYCLE_COMPUTER and any other type get null,
     * so the scan reports every device.
     */
    private void obtainServiceUUID() {
        if (mSensorTypeEnum == SensorTypeEnum.CYCLE_COMPUTER) {
            mServiceUuids = null;
        }
        else if (mSensorTypeEnum == SensorTypeEnum.CSC) {
            mServiceUuids = new UUID[1];
            mServiceUuids[0] = UUID.fromString(GattAttributes.CSC_SERVICE);
        }
        else if (mSensorTypeEnum == SensorTypeEnum.HR) {
            mServiceUuids = new UUID[1];
            mServiceUuids[0] = UUID.fromString(GattAttributes.HEART_RATE_SERVICE);
        }
        else if (mSensorTypeEnum == SensorTypeEnum.POWER) {
            mServiceUuids = new UUID[1];
            mServiceUuids[0] = UUID.fromString(GattAttributes.POWER_SERVICE);
        }
        else {
            mServiceUuids = null;
        }
    }

    /**
     * The scan starts 500 ms after this call, unless the screen has exited by then, and the
     * refresh icon also starts rotating 500 ms later.
     */
    private void startDiscovery() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!doExit) {
                    mBluetoothAdapter.startLeScan(mServiceUuids, mLeScanCallback);
                }
            }
        }, 500);
        // The icon animation is scheduled even when doExit is already set; only the scan checks
        // the flag.
        startRotateRefreshAnimation();
    }

    /**
     * A screen destroyed without exit, e.g. by a configuration change, still stops its scan and
     * its polling.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        doExit = true;
        // Passing null removes every pending detectConnected post, not only the next one.
        mDetectConnectedHandler.removeCallbacksAndMessages(null);
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar_back_refresh);
        ((Toolbar) getSupportActionBar().getCustomView().getParent()).setContentInsetsAbsolute(0, 0);

        TextView textViewTitle = (TextView) actionBar.getCustomView().findViewById(R.id.textView_title);
        textViewTitle.setTypeface(TypeFaceUtil.getTypeface1(this));
        textViewTitle.setText(mSensorTypeEnum.toString());

        mTextViewBack = (TextView) actionBar.getCustomView().findViewById(R.id.textView_back);
        mTextViewBack.setTypeface(TypeFaceUtil.getTypeface3(this));
        mTextViewBack.setOnClickListener(this);
        mImageViewRefresh = (ImageView) actionBar.getCustomView().findViewById(R.id.imageView_refresh);
        mImageViewRefresh.setOnClickListener(this);
    }

    /**
     * Runs before initViews; the right-hand toolbar icon becomes the refresh button, and back goes
     * through the home button handled in onOptionsItemSelected.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("");
        toolbar.setContentInsetsAbsolute(0, 0);
        TextView toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setTypeface(TypeFaceUtil.getTypefaceForPageTitle(this));
        toolbar_title.setText(mSensorTypeEnum.toString());

        mImageViewRefresh = (ImageView) toolbar.findViewById(R.id.imageView_right);
        mImageViewRefresh.setImageResource(R.drawable.img_icon_bt_scan_renew);
        mImageViewRefresh.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow goes through exit, so a result is set as it would be on back.
        if (id == android.R.id.home) {
            exit();
        }

        return super.onOptionsItemSelected(item);
    }

    private void initViews() {
        mListView = (ListView) findViewById(R.id.listView);
        // The adapter holds the same list object as mItems, so an add shows once
        // notifyDataSetChanged runs.
        mItemAdapter = new ItemAdapter(mItems);
        mListView.setAdapter(mItemAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setDividerHeight(0);
        mListView.setDivider(null);
    }

    @Override
    public void onClick(View v) {
        if (v == mTextViewBack) {
            exit();
        }
        else if (v == mImageViewRefresh) {
            // Refresh restarts the scan without clearing mItems, so devices already listed stay
            // and are skipped by isAdded when seen again.
            stopRotateRefreshAnimation();
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            startDiscovery();
        }
    }

    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecordBytes) {
            // Reset on every result so that a value from the previous device is not carried over.
            needSetUUID = false;
            ScanRecord scanRecordObj = ScanRecord.parseFromBytes(scanRecordBytes);
            DebugUtil.d(TAG, "Found BLE with name = " + device.getName() + ", address = " + device.getAddress() + ", Device's UUID = " + bytes2HexString(reverseBytes(scanRecordBytes)).toLowerCase());
            if (mSensorTypeEnum == SensorTypeEnum.CYCLE_COMPUTER) {
                boolean isShow = false;
                // Only cycle computers advertising the custom service UUID are listed
                if (scanRecordObj != null && scanRecordObj.getServiceUuids() != null) {
                    String deviceName = device.getName() == null ? getString(R.string.unknown) : device.getName().replaceAll("\\s", "");
                    // Only the first advertised service UUID is compared; compareTo returns 0 when
                    // both UUIDs are equal.
                    isShow = 0 == ParcelUuid.fromString("7905f431-b5ce-4e99-a40f-4b1e122d00d0").getUuid().compareTo(scanRecordObj.getServiceUuids().get(0).getUuid());
                    if (isShow) {
                        DebugUtil.d(TAG, "Show real in here MAC: " + device.getAddress());
                    }

                }
                // Fallback when the parsed record is null, lists no services, or lists the custom
                // UUID in a later position.
                if (isShow == false) {
                    String uuidStr = bytes2HexString(reverseBytes(scanRecordBytes)).toLowerCase();
                    // A 128-bit UUID is carried least significant byte first in advertising data,
                    // so after the whole record is reversed its usual hex form, without dashes,
                    // can be found as a substring.
                    if (null != scanRecordBytes && uuidStr.contains("7905f431b5ce4e99a40f4b1e122d00d0")) {
                        needSetUUID = true;
                        isShow = true;
                        DebugUtil.d(TAG, "Show real in here MAC 2: " + device.getAddress());
                    }
                }
                // A cycle computer that matched neither check is dropped before the list is
                // touched.
                if (isShow == false) {
                    return;
                }

            } else if (mSensorTypeEnum == SensorTypeEnum.HR && device.getName() != null) {
                // For HR, a device named exactly "MI Band " with a trailing space and that address
                // prefix is dropped, and so is any name equal to "MI BAND" ignoring case.
                if (device.getName().equals("MI Band ") && device.getAddress().startsWith("88:0F:10")) {
                    return;
                }
                if (device.getName().toUpperCase().equals("MI BAND")) {
                    return;
                }
            }
            // Early check on the callback thread, so a device reported again by the scan builds no
            // item.
            if (isAdded(device)) {
                return;
            }
            BleListItem item = new BleListItem();
            item.setAddress(device.getAddress());
            // When the record has service UUIDs, the row later shows the first of them instead of
            // the MAC address.
            if (scanRecordObj != null && scanRecordObj.getServiceUuids() != null) {
                item.setParcelUuids(scanRecordObj.getServiceUuids());
            }

            // Replaces the parsed list, so the row's second line shows the custom UUID.
            if (needSetUUID) {
                List<ParcelUuid> uuids = new LinkedList<ParcelUuid>();
                uuids.add(ParcelUuid.fromString("7905f431-b5ce-4e99-a40f-4b1e122d00d0"));
                item.setParcelUuids(uuids);
            }

            item.setName((device.getName() == null) ? getString(R.string.unknown) : device.getName());

            // The list the adapter shows changes on the main thread only, together with its
            // notification; the check is repeated there for a device reported twice meanwhile.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded(device)) {
                        mItems.add(item);
                    }
                    updateListView();
                }
            });

            DebugUtil.e(TAG, "Update BLE device list");
        }
    };

    /**
     * Returns a new array in reverse order, for example {1, 2, 3} gives {3, 2, 1}.
     */
    private static byte[] reverseBytes(byte[] data) {
        byte[] transfer = new byte[data.length];
        for (int i = 0; i < transfer.length; i++) {
            transfer[i] = data[data.length - 1 - i];
        }
        return transfer;
    }

    /**
     * Each byte becomes two uppercase hex digits: -1 masks to 255 and gives "FF", 5 gives "5"
     * padded to "05".
     */
    public static String bytes2HexString(byte[] b) {
        String ret = "";
        for (int i = 0; i < b.length; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            ret += hex.toUpperCase();
        }
        return ret;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows are matched by object identity; the picked one is checked and every other row is
        // unchecked.
        BleListItem item = (BleListItem) mListView.getItemAtPosition(position);
        for (BleListItem e : mItems) {
            if (e == item) {
                e.setChecked(true);
                mDeviceAddress = e.getAddress();
                mDeviceName = e.getName();
                // The old sensor of this type is disconnected before the picked address is
                // returned.
                doDisconnectAndConnectNewDevice();
                try {
                    Thread.sleep(100);
                }
                catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                exit();
            }
            else {
                e.setChecked(false);
            }
        }
        // Redraws the checkbox images after the checked flags change.
        mItemAdapter.notifyDataSetChanged();
    }

    /**
     * Calls the service's disconnect only when it reports an address for this type; any type
     * outside the four listed does nothing.
     */
    private void doDisconnectAndConnectNewDevice() {
        if (mSensorTypeEnum == SensorTypeEnum.CYCLE_COMPUTER) {
            if (mWellfitService.getCycleComputerAddress() != null) {
                mWellfitService.disconnectToBleCycleComputer();
            }
        }
        else if (mSensorTypeEnum == SensorTypeEnum.CSC) {
            if (mWellfitService.getCscAddress() != null) {
                mWellfitService.disconnectToBleCSC();
            }
        }
        else if (mSensorTypeEnum == SensorTypeEnum.HR) {
            if (mWellfitService.getHrAddress() != null) {
                mWellfitService.disconnectToBleHr();
            }
        }
        else if (mSensorTypeEnum == SensorTypeEnum.POWER) {
            if (mWellfitService.getPowerAddress() != null) {
                mWellfitService.disconnectToBlePOWER();
            }
        }
    }

    /**
     * doExit stops detectConnected from posting itself again and a delayed scan from starting.
     * The scan is stopped before the result is returned. Address and name stay null when nothing
     * was picked, such as on back or a cancelled Bluetooth prompt.
     */
    private void exit() {
        doExit = true;
        mBluetoothAdapter.stopLeScan(mLeScanCallback);
        try {
            Thread.sleep(400);
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(this, SensorSettingActivity.class);
        intent.putExtra("Address", mDeviceAddress);
        intent.putExtra("Name", mDeviceName);
        intent.putExtra("SensorType", mSensorTypeEnum.toString());
        // RESULT_OK is set on every path, including back and a cancelled prompt; only the Address
        // and Name extras differ.
        this.setResult(RESULT_OK, intent);
        this.finish();
    }

    @Override
    public void onBackPressed() {
        // Back goes through exit so that the scan is stopped and a result is set.
        exit();
    }

    /**
     * Shows each found device as a row with its name, a second line, and a checkbox image for the
     * picked state.
     */
    private class ItemAdapter extends BaseAdapter {

        private LayoutInflater inflater = (LayoutInflater) SensorListActivity.this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        private List<BleListItem> items;

        public ItemAdapter(List<BleListItem> items) {
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BleListItem item = (BleListItem) getItem(position);
            if (convertView == null) {
                // Inflated only when no recycled row is passed in; a recycled row has all its
                // views reset below.
                convertView = inflater.inflate(R.layout.list_item_device, null);
            }
            TextView textView1 = (TextView) convertView.findViewById(R.id.textView1);
            ImageView imageViewDropDownMenu = (ImageView) convertView.findViewById(R.id.imageView_DropDownMenu);
            TextView textView2 = (TextView) convertView.findViewById(R.id.textView2);

            textView1.setTypeface(TypeFaceUtil.getTypeface3(SensorListActivity.this));
            textView2.setTypeface(TypeFaceUtil.getTypeface3(SensorListActivity.this));
            textView1.setText(item.getName());
            // The second line shows the first service UUID when the item has any, otherwise the
            // MAC address.
            if (item.getParcelUuids() != null && item.getParcelUuids().size() > 0) {
                textView2.setText(item.getParcelUuids().get(0).toString());
            }
            else {
                textView2.setText(item.getAddress());
            }
            if (item.isChecked()) {
                imageViewDropDownMenu.setImageResource(R.drawable.img_checkbox2);
            }
            else {
                imageViewDropDownMenu.setImageResource(R.drawable.img_checkbox1);
            }
            return convertView;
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
            // A row's id is just its position.
            return position;
        }
    }

    @Override
    protected void onWellfitServiceConnected() {

        // Removing before posting keeps one polling chain even when this is called more than once;
        // the first check runs at once.
        mDetectConnectedHandler.removeCallbacks(detectConnected);
        mDetectConnectedHandler.postDelayed(detectConnected, 0);
    }

    private Handler mDetectConnectedHandler = new Handler();

    // Polls every second until the selected sensor type is connected, then leaves the list
    private Runnable detectConnected = new Runnable() {
        public void run() {
            if (mSensorTypeEnum == SensorTypeEnum.CYCLE_COMPUTER) {
                if (mWellfitService.isCycleComputerConnected()) {
                    mDetectConnectedHandler.removeCallbacks(detectConnected);
                    exit();
                }
            } else if (mSensorTypeEnum == SensorTypeEnum.CSC) {
                if (mWellfitService.isCscConnected()) {
                    mDetectConnectedHandler.removeCallbacks(detectConnected);
                    exit();
                }
            } else if (mSensorTypeEnum == SensorTypeEnum.HR) {
                if (mWellfitService.isHrConnected()) {
                    mDetectConnectedHandler.removeCallbacks(detectConnected);
                    exit();
                }
            } else if (mSensorTypeEnum == SensorTypeEnum.POWER) {
                if (mWellfitService.isPowerConnected()) {
                    mDetectConnectedHandler.removeCallbacks(detectConnected);
                    exit();
                }
            }
            // Re-posts itself every 1000 ms until doExit is set by this pass, exit or onDestroy.
            if (!doExit) {
                mDetectConnectedHandler.postDelayed(this, 1000);
                DebugUtil.d(TAG, "Welberel/SensorListActivitystop mDetectConnectedHandler still alive");
            } else {
                mDetectConnectedHandler.removeCallbacksAndMessages(null);
                DebugUtil.d(TAG, "Welberel/SensorListActivitystop mDetectConnectedHandler killed");
            }
        }
    };

    /**
     * runOnUiThread runs its block at once when already on the main thread, so a call from the
     * main thread notifies the adapter twice.
     */
    private void updateListView() {
        runOnUiThread(() -> {
            if (null != mItemAdapter) {
                mItemAdapter.notifyDataSetChanged();
                mListView.refreshDrawableState();
            }
        });
        if (null != mItemAdapter) {
            mItemAdapter.notifyDataSetChanged();
            mListView.refreshDrawableState();
        }
    }

    /**
     * Matches by MAC address with a linear scan; the CopyOnWriteArrayList iterator walks a
     * snapshot, so an add during the loop does not throw.
     */
    private boolean isAdded(BluetoothDevice device) {
        for (BleListItem listItem : mItems) {
            if (listItem.getAddress().equals(device.getAddress())) {
                return true;
            }
        }
        return false;
    }

    private void startRotateRefreshAnimation() {
        // The 500 ms delay lines up the icon rotation and a list refresh with the delayed scan
        // start.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mImageViewRefresh.startAnimation(AnimationUtils.loadAnimation(SensorListActivity.this, R.anim.anim_rotate));
                updateListView();
            }
        }, 500);
    }

    private void stopRotateRefreshAnimation() {
        // Posted to the main queue, so the rotation is cleared after work already queued there.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                mImageViewRefresh.clearAnimation();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result is handled only once mWellfitService is set; otherwise it is ignored.
        if (mWellfitService == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                if (resultCode == Activity.RESULT_OK) {
                    BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
                    // Fetches the adapter again, then starts the scan that onCreate skipped while
                    // Bluetooth was off.
                    mBluetoothAdapter = bluetoothManager.getAdapter();
                    startDiscovery();
                }
                if (resultCode == Activity.RESULT_CANCELED) {
                    // Declining the Bluetooth prompt leaves the screen with no device chosen.
                    exit();
                }
                break;
            default:
                break;
        }
    }
}
