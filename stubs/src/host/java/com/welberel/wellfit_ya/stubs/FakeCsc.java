// Stand-in for a Bluetooth LE cycling speed and cadence sensor: Cycling Speed and Cadence Service 0x1816 with the
// CSC Measurement 0x2A5B (notify) and the Battery Service, for Robolectric 4.18.1 (SDK 35).
package com.welberel.wellfit_ya.stubs;

import android.os.SystemClock;

import java.util.UUID;

/**
 * CSC Measurement as the SIG format has it, both parts present: flags 0x03, cumulative wheel revolutions uint32,
 * last wheel event time uint16 (1/1024 s), cumulative crank revolutions uint16, last crank event time uint16
 * (1/1024 s), little-endian. The counters run from the set speed (km/h, over the wheel circumference) and
 * cadence (rpm) on Robolectric's clock. BleCSCHandler reads the same layout (flags bit 0 wheel, bit 1 crank).
 */
public class FakeCsc extends FakeSensor {
    public static final UUID SERVICE = UUID.fromString("00001816-0000-1000-8000-00805f9b34fb");
    public static final UUID MEASUREMENT = UUID.fromString("00002a5b-0000-1000-8000-00805f9b34fb");

    private final double wheelCircumferenceMm;
    private final Revolutions wheel = new Revolutions();
    private final Revolutions crank = new Revolutions();
    private volatile double speedKmh;
    private volatile int cadence;

    public FakeCsc(String address, String name, double wheelCircumferenceMm) {
        super(address, name, SERVICE, MEASUREMENT, 85);
        this.wheelCircumferenceMm = wheelCircumferenceMm;
    }

    /** Applies from now on: the revolutions so far are kept. */
    public void setSpeedKmh(double speedKmh) {
        advance(SystemClock.uptimeMillis());
        this.speedKmh = Math.max(0, speedKmh);
    }

    /** Crank revolutions per minute, from now on. */
    public void setCadence(int rpm) {
        advance(SystemClock.uptimeMillis());
        this.cadence = Math.max(0, rpm);
    }

    @Override
    protected synchronized byte[] measurement(long nowMs) {
        advance(nowMs);
        byte[] b = new byte[11];
        b[0] = 0x03;  // wheel revolution data present | crank revolution data present
        putLE(b, 1, wheel.count(), 4);
        putLE(b, 5, wheel.eventTime(1024), 2);
        putLE(b, 7, crank.count(), 2);
        putLE(b, 9, crank.eventTime(1024), 2);
        return b;
    }

    private synchronized void advance(long nowMs) {
        wheel.advance(nowMs, speedKmh / 3.6 / (wheelCircumferenceMm / 1000.0));
        crank.advance(nowMs, cadence / 60.0);
    }
}
