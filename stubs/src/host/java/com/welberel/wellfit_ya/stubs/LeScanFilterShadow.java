// Stand-in for the device's legacy LE scan filter: a BluetoothAdapter shadow for Robolectric 4.18.1 (SDK 35) that
// remembers the service UUIDs given to startLeScan, which ShadowBluetoothAdapter drops.
package com.welberel.wellfit_ya.stubs;

import android.bluetooth.BluetoothAdapter;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

/**
 * On a device, startLeScan(serviceUuids, callback) reports only advertisements that carry all of the given
 * service UUIDs (null: every advertisement). FakePeripheral.advertise applies that rule when this is the adapter
 * shadow. Use with @Config(shadows = LeScanFilterShadow.class).
 */
@Implements(BluetoothAdapter.class)
public class LeScanFilterShadow extends ShadowBluetoothAdapter {
    private final Map<BluetoothAdapter.LeScanCallback, UUID[]> filters = new HashMap<>();

    @Implementation
    @Override
    protected boolean startLeScan(UUID[] serviceUuids, BluetoothAdapter.LeScanCallback callback) {
        boolean started = super.startLeScan(serviceUuids, callback);
        if (started) {
            synchronized (filters) {
                filters.put(callback, serviceUuids == null || serviceUuids.length == 0 ? null : serviceUuids.clone());
            }
        }
        return started;
    }

    @Implementation
    @Override
    protected void stopLeScan(BluetoothAdapter.LeScanCallback callback) {
        super.stopLeScan(callback);
        synchronized (filters) {
            filters.remove(callback);
        }
    }

    /** The service UUIDs the scan of this callback was started with, or null for an unfiltered scan. */
    public UUID[] getLeScanFilter(BluetoothAdapter.LeScanCallback callback) {
        synchronized (filters) {
            UUID[] filter = filters.get(callback);
            return filter == null ? null : filter.clone();
        }
    }
}
