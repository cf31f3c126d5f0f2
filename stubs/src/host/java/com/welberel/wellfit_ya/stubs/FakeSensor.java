// Stand-in for the common part of the standard Bluetooth SIG sensors these machines lack (heart rate, cycling
// speed/cadence, cycling power): one measurement characteristic (notify + CCCD) and the Battery Service.
package com.welberel.wellfit_ya.stubs;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.SystemClock;

import java.util.UUID;

/**
 * Like a real sensor, it notifies a measurement about once a second (main-looper loop) while the app has the
 * measurement CCCD enabled; {@link #sendMeasurement()} sends one now. The battery level (Battery Service 0x180F,
 * Battery Level 0x2A19, read + notify, uint8 percent) answers readCharacteristic.
 */
public abstract class FakeSensor extends FakePeripheral {
    public static final UUID BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    public static final UUID BATTERY_LEVEL = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
    private static final long MEASUREMENT_INTERVAL_MS = 1000;

    private final UUID measurement;
    private final Runnable loop = new Runnable() {
        @Override
        public void run() {
            if (sendMeasurement()) {
                main.postDelayed(this, MEASUREMENT_INTERVAL_MS);
            }
        }
    };

    protected FakeSensor(String address, String name, UUID service, UUID measurement, int batteryPercent) {
        super(address, name, service);
        this.measurement = measurement;
        BluetoothGattService s = addService(service);
        addCharacteristic(s, measurement, BluetoothGattCharacteristic.PROPERTY_NOTIFY, null);
        BluetoothGattService battery = addService(BATTERY_SERVICE);
        addCharacteristic(battery, BATTERY_LEVEL,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                new byte[] {(byte) clampPercent(batteryPercent)});
    }

    /** Sets the battery level read by the app (and notified if the app enabled battery notifications). */
    public void setBatteryPercent(int percent) {
        byte[] value = {(byte) clampPercent(percent)};
        setValue(BATTERY_LEVEL, value);
        notifyApp(BATTERY_LEVEL, value);
    }

    /** Sends one measurement now; false when not connected or the app has not enabled its notifications. */
    public boolean sendMeasurement() {
        return notifyApp(measurement, measurement(SystemClock.uptimeMillis()));
    }

    /** The measurement value at this time (Robolectric's clock, ms). */
    protected abstract byte[] measurement(long nowMs);

    @Override
    protected void onNotificationsChanged(UUID characteristic, boolean enabled) {
        if (characteristic.equals(measurement)) {
            main.post(() -> {
                main.removeCallbacks(loop);
                if (enabled) {
                    main.postDelayed(loop, MEASUREMENT_INTERVAL_MS);
                }
            });
        }
    }

    @Override
    protected void onLinkDown() {
        main.removeCallbacks(loop);
    }

    private static int clampPercent(int percent) {
        return Math.max(0, Math.min(100, percent));
    }

    static void putLE(byte[] b, int offset, long value, int length) {
        for (int i = 0; i < length; i++) {
            b[offset + i] = (byte) (value >>> (8 * i));
        }
    }

    /**
     * Cumulative revolutions and the time of the last whole one, as a speed or cadence sensor reports them: the
     * count only grows by whole revolutions, the event time only moves when one completes.
     */
    static final class Revolutions {
        private double revolutions;
        private double lastEventSeconds;
        private double clockSeconds;
        private long lastMs = -1;

        /** Runs the wheel or crank at this rate (revolutions per second) from the last call up to nowMs. */
        void advance(long nowMs, double perSecond) {
            if (lastMs >= 0 && nowMs > lastMs && perSecond > 0) {
                double dt = (nowMs - lastMs) / 1000.0;
                double before = Math.floor(revolutions);
                revolutions += perSecond * dt;
                clockSeconds += dt;
                if (Math.floor(revolutions) > before) {
                    lastEventSeconds = clockSeconds - (revolutions - Math.floor(revolutions)) / perSecond;
                }
            } else if (lastMs >= 0 && nowMs > lastMs) {
                clockSeconds += (nowMs - lastMs) / 1000.0;
            }
            lastMs = Math.max(lastMs, nowMs);
        }

        long count() {
            return (long) Math.floor(revolutions);
        }

        /** Last event time in 1/ticksPerSecond units (1024 or 2048), wrapping at 16 bits. */
        int eventTime(int ticksPerSecond) {
            return (int) Math.round(lastEventSeconds * ticksPerSecond) & 0xFFFF;
        }
    }
}
