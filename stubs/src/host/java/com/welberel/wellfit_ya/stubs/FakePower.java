// Stand-in for a Bluetooth LE cycling power meter: Cycling Power Service 0x1818 with the Cycling Power Measurement
// 0x2A63 (notify) and the Battery Service, for Robolectric 4.18.1 (SDK 35).
package com.welberel.wellfit_ya.stubs;

import android.os.SystemClock;

import java.util.UUID;

/**
 * Cycling Power Measurement as the SIG format has it: flags uint16 (bit 4 wheel revolution data, bit 5 crank
 * revolution data, bit 11 accumulated energy), instantaneous power sint16 (W), cumulative wheel revolutions
 * uint32, last wheel event time uint16 (1/2048 s), cumulative crank revolutions uint16, last crank event time
 * uint16 (1/1024 s), accumulated energy uint16 (kJ), little-endian. BlePOWERHandler reads the same layout (flags
 * byte 0 bits 4/5, byte 1 bit 3, power at 2, then wheel, crank, energy). The counters and the energy run from
 * the set speed, cadence and power on Robolectric's clock.
 */
public class FakePower extends FakeSensor {
    public static final UUID SERVICE = UUID.fromString("00001818-0000-1000-8000-00805f9b34fb");
    public static final UUID MEASUREMENT = UUID.fromString("00002a63-0000-1000-8000-00805f9b34fb");

    private final double wheelCircumferenceMm;
    private final Revolutions wheel = new Revolutions();
    private final Revolutions crank = new Revolutions();
    private volatile double speedKmh;
    private volatile int cadence;
    private volatile int watts;
    private double energyJoules;
    private long lastMs = -1;

    public FakePower(String address, String name, double wheelCircumferenceMm) {
        super(address, name, SERVICE, MEASUREMENT, 80);
        this.wheelCircumferenceMm = wheelCircumferenceMm;
    }

    public void setWatts(int watts) {
        advance(SystemClock.uptimeMillis());
        this.watts = Math.max(-32768, Math.min(32767, watts));
    }

    public void setSpeedKmh(double speedKmh) {
        advance(SystemClock.uptimeMillis());
        this.speedKmh = Math.max(0, speedKmh);
    }

    public void setCadence(int rpm) {
        advance(SystemClock.uptimeMillis());
        this.cadence = Math.max(0, rpm);
    }

    @Override
    protected synchronized byte[] measurement(long nowMs) {
        advance(nowMs);
        byte[] b = new byte[16];
        putLE(b, 0, 0x0830, 2);  // wheel (bit 4) | crank (bit 5) | accumulated energy (bit 11)
        putLE(b, 2, watts, 2);
        putLE(b, 4, wheel.count(), 4);
        putLE(b, 8, wheel.eventTime(2048), 2);
        putLE(b, 10, crank.count(), 2);
        putLE(b, 12, crank.eventTime(1024), 2);
        putLE(b, 14, (long) (energyJoules / 1000), 2);
        return b;
    }

    private synchronized void advance(long nowMs) {
        if (lastMs >= 0 && nowMs > lastMs && watts > 0) {
            energyJoules += watts * (nowMs - lastMs) / 1000.0;
        }
        lastMs = Math.max(lastMs, nowMs);
        wheel.advance(nowMs, speedKmh / 3.6 / (wheelCircumferenceMm / 1000.0));
        crank.advance(nowMs, cadence / 60.0);
    }
}
