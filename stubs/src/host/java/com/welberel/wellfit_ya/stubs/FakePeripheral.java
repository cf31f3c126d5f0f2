// Stand-in for the radio side of a Bluetooth LE peripheral (the meter and sensors these machines lack), built on
// Robolectric 4.18.1's Bluetooth shadows (SDK 35). FakeMeter, FakeHeartRate, FakeCsc and FakePower build on it.
package com.welberel.wellfit_ya.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

/**
 * A peripheral with an address, a name, advertised service UUIDs and GATT services. What it adds to the shadows:
 * <ul>
 * <li>a connection report on the main looper after connectGatt (the shadow reports none, or a synchronous one
 * from gatt.connect(), which is dropped here: one report per connectGatt, as on a device);</li>
 * <li>app-initiated disconnects are reported later on the main looper, and not at all once the app has closed
 * the gatt (the shadow calls back synchronously, even from inside the app's own disconnect callback);</li>
 * <li>every frame written to a characteristic, in order (the gatt shadow keeps only the last);</li>
 * <li>notifications on a notify characteristic once the app wrote ENABLE_NOTIFICATION_VALUE (or the indication
 * value) to its CCCD (the shadow never calls onCharacteristicChanged);</li>
 * <li>reads: the shadow answers readCharacteristic with the characteristic's current value (setValue) through
 * onCharacteristicRead(gatt, c, value, status), synchronously; it is relayed to the app on the main looper;</li>
 * <li>advertising to running scans, queued for later ones, and to legacy LeScanCallbacks (filtered by the
 * UUIDs given to startLeScan when {@link LeScanFilterShadow} is the adapter shadow).</li>
 * </ul>
 * Callbacks reach the app on the main looper: idle it (shadowOf(getMainLooper()).idle() / idleFor).
 */
@SuppressWarnings("deprecation")
public class FakePeripheral {
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** Low 64 bits of the Bluetooth SIG base UUID (0000xxxx-0000-1000-8000-00805f9b34fb). */
    private static final long SIG_BASE_LSB = 0x800000805f9b34fbL;
    private static final long ADVERTISING_INTERVAL_MS = 1000;

    private final String address;
    private final String name;
    private final List<UUID> advertised;
    private final List<BluetoothGattService> services = new ArrayList<>();
    private final Map<UUID, List<byte[]>> written = Collections.synchronizedMap(new LinkedHashMap<>());
    protected final Handler main = new Handler(Looper.getMainLooper());
    private volatile Link link;
    private BluetoothAdapter advertisingAdapter;
    private int advertisingRssi;
    private boolean resultQueued;

    private final Runnable advertisingLoop = new Runnable() {
        @Override
        public void run() {
            if (!isConnected()) {
                advertise(advertisingAdapter, advertisingRssi);
            }
            main.postDelayed(this, ADVERTISING_INTERVAL_MS);
        }
    };

    public FakePeripheral(String address, String name, UUID... advertisedServices) {
        this.address = address;
        this.name = name;
        this.advertised = Arrays.asList(advertisedServices.clone());
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    /** Adds a primary service, to be filled with {@link #addCharacteristic}. */
    public BluetoothGattService addService(UUID uuid) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        services.add(service);
        return service;
    }

    /**
     * Adds a characteristic with the given properties and initial value (may be null). A notify or indicate
     * characteristic gets a CCCD as its first descriptor (the app's handlers write getDescriptors().get(0)).
     */
    public static BluetoothGattCharacteristic addCharacteristic(BluetoothGattService service, UUID uuid,
            int properties, byte[] value) {
        int permissions = 0;
        if ((properties & BluetoothGattCharacteristic.PROPERTY_READ) != 0) {
            permissions |= BluetoothGattCharacteristic.PERMISSION_READ;
        }
        if ((properties & (BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
            permissions |= BluetoothGattCharacteristic.PERMISSION_WRITE;
        }
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties, permissions);
        if ((properties & (BluetoothGattCharacteristic.PROPERTY_NOTIFY
                | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) {
            c.addDescriptor(new BluetoothGattDescriptor(CCCD,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        if (value != null) {
            c.setValue(value);
        }
        service.addCharacteristic(c);
        return c;
    }

    /** Accepts connectGatt(...) on getRemoteDevice(address): the adapter shadow caches one device per address. */
    public FakePeripheral attach(BluetoothAdapter adapter) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onConnectGatt);
        return this;
    }

    /** True while a connection has been reported to the app and the app has neither disconnected nor closed it. */
    public boolean isConnected() {
        Link l = link;
        return l != null && l.up && !l.shadow.isClosed();
    }

    /** Whether the app has enabled notifications (CCCD) of this characteristic on the current connection. */
    public boolean notificationsEnabled(UUID characteristic) {
        Link l = link;
        BluetoothGattCharacteristic c = find(characteristic);
        return l != null && c != null && l.notifying.contains(c);
    }

    /** Every frame the app wrote to this characteristic, in order. */
    public List<byte[]> written(UUID characteristic) {
        synchronized (written) {
            List<byte[]> frames = written.get(characteristic);
            return frames == null ? new ArrayList<>() : new ArrayList<>(frames);
        }
    }

    /** The value the next readCharacteristic answers with. */
    public void setValue(UUID characteristic, byte[] value) {
        find(characteristic).setValue(value.clone());
    }

    /**
     * Sends a notification now, the way SDK 35's BluetoothGatt does it: setValue, then the 3-argument callback
     * (whose default calls the 2-argument one the app overrides). Returns false, sending nothing, when there is
     * no open connection or the app has not enabled notifications of this characteristic.
     */
    public boolean notifyApp(UUID characteristic, byte[] value) {
        Link l = link;
        BluetoothGattCharacteristic c = find(characteristic);
        if (l == null || c == null || !l.up || l.shadow.isClosed() || !l.notifying.contains(c)) {
            return false;
        }
        c.setValue(value.clone());
        l.app.onCharacteristicChanged(l.gatt, c, value.clone());
        return true;
    }

    /** The peripheral drops the link (out of range, switched off): the app sees STATE_DISCONNECTED. */
    public void disconnect() {
        main.post(() -> {
            Link l = link;
            if (l != null && l.up && !l.shadow.isClosed()) {
                l.up = false;
                l.expected = BluetoothProfile.STATE_DISCONNECTED;
                l.shadow.notifyDisconnection(address);
                l.expected = -1;
                onLinkDown();
            }
        });
    }

    /**
     * One advertisement. The scanner shadow delivers queued results (addScanResult) only inside a later
     * startScan, and only when the filter list is null or a filter matches (an empty list matches nothing);
     * results queued after startScan are never delivered. So: hand the result to running scans here, queue it
     * once for later ones, and call the legacy LeScanCallbacks (the adapter shadow keeps no UUID filter unless
     * it is a {@link LeScanFilterShadow}).
     */
    public void advertise(BluetoothAdapter adapter, int rssi) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        byte[] record = advertisingData();
        ScanRecord scanRecord = ScanRecord.parseFromBytes(record);  // hidden API, compiles against android-all
        ScanResult result = new ScanResult(device, 0x13 /* legacy, connectable, scannable */,
                BluetoothDevice.PHY_LE_1M, ScanResult.PHY_UNUSED, ScanResult.SID_NOT_PRESENT,
                ScanResult.TX_POWER_NOT_PRESENT, rssi, ScanResult.PERIODIC_INTERVAL_NOT_PRESENT, scanRecord,
                SystemClock.elapsedRealtimeNanos());
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner != null) {
            ShadowBluetoothLeScanner shadowScanner = shadowOf(scanner);
            for (ShadowBluetoothLeScanner.ScanParams scan : new ArrayList<>(shadowScanner.getActiveScans())) {
                ScanCallback callback = scan.scanCallback();
                if (callback != null && matches(scan.scanFilters(), result)) {
                    callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                }
            }
            if (!resultQueued) {
                shadowScanner.addScanResult(result);
                resultQueued = true;
            }
        }
        ShadowBluetoothAdapter shadowAdapter = shadowOf(adapter);
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowAdapter.getLeScanCallbacks())) {
            UUID[] filter = shadowAdapter instanceof LeScanFilterShadow
                    ? ((LeScanFilterShadow) shadowAdapter).getLeScanFilter(callback) : null;
            if (filter == null || advertised.containsAll(Arrays.asList(filter))) {
                callback.onLeScan(device, rssi, record);
            }
        }
    }

    /** Advertises now and then every second on the main looper while not connected, until stopAdvertising. */
    public void startAdvertising(BluetoothAdapter adapter, int rssi) {
        stopAdvertising();
        advertisingAdapter = adapter;
        advertisingRssi = rssi;
        main.post(advertisingLoop);
    }

    public void stopAdvertising() {
        main.removeCallbacks(advertisingLoop);
    }

    /** Posts a notification to the main looper (replies to writes arrive after the write, as on a device). */
    protected void notifyLater(UUID characteristic, byte[] value) {
        main.post(() -> notifyApp(characteristic, value));
    }

    /** A frame the app wrote; called on the app's writing thread, after it was recorded. */
    protected void onWrite(UUID characteristic, byte[] frame) {
    }

    /** The app wrote a CCCD; called on the app's calling thread. */
    protected void onNotificationsChanged(UUID characteristic, boolean enabled) {
    }

    /** The link went down (app disconnect, peripheral disconnect); called on the main looper. */
    protected void onLinkDown() {
    }

    private BluetoothGattCharacteristic find(UUID uuid) {
        for (BluetoothGattService service : services) {
            BluetoothGattCharacteristic c = service.getCharacteristic(uuid);
            if (c != null) {
                return c;
            }
        }
        return null;
    }

    private static boolean matches(List<ScanFilter> filters, ScanResult result) {
        if (filters == null || filters.isEmpty()) {
            return true;  // as on a device: no filter = every result
        }
        for (ScanFilter filter : filters) {
            if (filter.matches(result)) {
                return true;
            }
        }
        return false;
    }

    /** Flags, the advertised service UUIDs (16-bit list for SIG UUIDs, 128-bit list for others), the name. */
    private byte[] advertisingData() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {2, 0x01, 0x06}, 0, 3);  // flags: LE general discoverable, no BR/EDR
        ByteArrayOutputStream short16 = new ByteArrayOutputStream();
        ByteArrayOutputStream long128 = new ByteArrayOutputStream();
        for (UUID uuid : advertised) {
            if (uuid.getLeastSignificantBits() == SIG_BASE_LSB
                    && (uuid.getMostSignificantBits() & 0xFFFF0000FFFFFFFFL) == 0x1000L) {
                int value = (int) (uuid.getMostSignificantBits() >>> 32) & 0xFFFF;
                short16.write(value & 0xFF);
                short16.write(value >>> 8);
            } else {
                ByteBuffer le = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
                le.putLong(uuid.getLeastSignificantBits()).putLong(uuid.getMostSignificantBits());
                long128.write(le.array(), 0, 16);
            }
        }
        if (short16.size() > 0) {
            out.write(short16.size() + 1);
            out.write(0x03);  // complete list of 16-bit service UUIDs
            out.write(short16.toByteArray(), 0, short16.size());
        }
        if (long128.size() > 0) {
            out.write(long128.size() + 1);
            out.write(0x07);  // complete list of 128-bit service UUIDs
            out.write(long128.toByteArray(), 0, long128.size());
        }
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        out.write(n.length + 1);
        out.write(0x09);  // complete local name
        out.write(n, 0, n.length);
        return out.toByteArray();
    }

    private void onConnectGatt(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        Link l = new Link(gatt, shadow, shadow.getGattCallback());
        shadow.setGattCallback(l);
        for (BluetoothGattService service : services) {
            shadow.addDiscoverableService(service);  // discoverServices() returns false with no service
            for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                if ((c.getProperties() & (BluetoothGattCharacteristic.PROPERTY_NOTIFY
                        | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) {
                    shadow.allowCharacteristicNotification(c);  // else setCharacteristicNotification is false
                }
            }
        }
        link = l;
        main.post(() -> {  // a device answers later, not inside connectGatt
            if (l.wanted && !shadow.isClosed()) {
                l.up = true;
                l.expected = BluetoothProfile.STATE_CONNECTED;
                shadow.notifyConnection(address);
                l.expected = -1;
            }
        });
    }

    private void record(UUID characteristic, byte[] frame) {
        synchronized (written) {
            List<byte[]> frames = written.get(characteristic);
            if (frames == null) {
                frames = new ArrayList<>();
                written.put(characteristic, frames);
            }
            frames.add(frame);
        }
    }

    /** One connection: sits between the gatt shadow and the app's callback, sees every write, forwards. */
    private final class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final ShadowBluetoothGatt shadow;
        final BluetoothGattCallback app;
        final Set<BluetoothGattCharacteristic> notifying = ConcurrentHashMap.newKeySet();
        volatile boolean wanted = true;
        volatile boolean up;
        volatile int expected = -1;

        Link(BluetoothGatt gatt, ShadowBluetoothGatt shadow, BluetoothGattCallback app) {
            this.gatt = gatt;
            this.shadow = shadow;
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == expected) {  // the report this stand-in makes through the shadow
                expected = -1;
                app.onConnectionStateChange(g, status, newState);
                return;
            }
            // Otherwise the shadow answers a call of the app synchronously: connect() (covered by the report
            // posted in onConnectGatt) or disconnect(), reported later and only if the gatt is still open.
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                wanted = false;
                if (up) {
                    up = false;
                    main.post(() -> {
                        onLinkDown();
                        if (!shadow.isClosed()) {
                            app.onConnectionStateChange(g, BluetoothGatt.GATT_SUCCESS,
                                    BluetoothProfile.STATE_DISCONNECTED);
                        }
                    });
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            BluetoothGattCharacteristic c = d.getCharacteristic();
            if (c != null && CCCD.equals(d.getUuid())) {
                boolean on = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
                        || Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                boolean changed = on ? notifying.add(c) : notifying.remove(c);
                if (changed) {
                    onNotificationsChanged(c.getUuid(), on);
                }
            }
            app.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] frame = c.getValue() == null ? new byte[0] : c.getValue().clone();
            record(c.getUuid(), frame);
            onWrite(c.getUuid(), frame);
            app.onCharacteristicWrite(g, c, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            byte[] copy = value.clone();
            main.post(() -> {
                c.setValue(copy);  // as SDK 35's BluetoothGatt does before calling back
                app.onCharacteristicRead(g, c, copy, status);
            });
        }

        @Override
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status, byte[] value) {
            app.onDescriptorRead(g, d, status, value);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            app.onReadRemoteRssi(g, rssi, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            app.onMtuChanged(g, mtu, status);
        }

        @Override
        public void onPhyUpdate(BluetoothGatt g, int txPhy, int rxPhy, int status) {
            app.onPhyUpdate(g, txPhy, rxPhy, status);
        }

        @Override
        public void onPhyRead(BluetoothGatt g, int txPhy, int rxPhy, int status) {
            app.onPhyRead(g, txPhy, rxPhy, status);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt g, int status) {
            app.onReliableWriteCompleted(g, status);
        }
    }
}
