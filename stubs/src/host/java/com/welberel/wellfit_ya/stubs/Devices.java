// Stand-in for the Bluetooth devices around the phone: creates the meter and sensor stand-ins with fixed test
// addresses, attaches them to Robolectric's default BluetoothAdapter (SDK 35) and lets them advertise.
package com.welberel.wellfit_ya.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

/**
 * Call inside a Robolectric test (or the start command) before the app scans or connects. The adapter is switched
 * on (the app otherwise asks the user to enable Bluetooth). Each stand-in advertises every second on the main
 * looper while not connected.
 */
public final class Devices {
    public static final String METER_ADDRESS = "02:00:00:00:00:01";
    public static final String HEART_RATE_ADDRESS = "02:00:00:00:00:02";
    public static final String CSC_ADDRESS = "02:00:00:00:00:03";
    public static final String POWER_ADDRESS = "02:00:00:00:00:04";
    public static final String METER_NAME = "Test Meter";
    public static final String HEART_RATE_NAME = "Test HR";
    public static final String CSC_NAME = "Test CSC";
    public static final String POWER_NAME = "Test Power";
    /** Wheel circumference of the CSC and power stand-ins, mm (a 700x23C wheel). */
    public static final double WHEEL_CIRCUMFERENCE_MM = 2096;
    public static final int RSSI = -60;

    public final FakeMeter meter;
    public final FakeHeartRate heartRate;
    public final FakeCsc csc;
    public final FakePower power;

    private Devices(FakeMeter meter, FakeHeartRate heartRate, FakeCsc csc, FakePower power) {
        this.meter = meter;
        this.heartRate = heartRate;
        this.csc = csc;
        this.power = power;
    }

    /** All four stand-ins, attached and advertising. */
    public static Devices install() {
        return new Devices(meter(), heartRate(), csc(), power());
    }

    public static FakeMeter meter() {
        return start(new FakeMeter(METER_ADDRESS, METER_NAME));
    }

    public static FakeHeartRate heartRate() {
        return start(new FakeHeartRate(HEART_RATE_ADDRESS, HEART_RATE_NAME));
    }

    public static FakeCsc csc() {
        return start(new FakeCsc(CSC_ADDRESS, CSC_NAME, WHEEL_CIRCUMFERENCE_MM));
    }

    public static FakePower power() {
        return start(new FakePower(POWER_ADDRESS, POWER_NAME, WHEEL_CIRCUMFERENCE_MM));
    }

    @SuppressWarnings("deprecation")
    private static <T extends FakePeripheral> T start(T device) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device.attach(adapter);
        device.startAdvertising(adapter, RSSI);
        return device;
    }
}
