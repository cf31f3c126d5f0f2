// Stand-in for a Bluetooth LE heart-rate sensor (chest strap): Heart Rate Service 0x180D with the Heart Rate
// Measurement 0x2A37 (notify) and the Battery Service, for Robolectric 4.18.1 (SDK 35).
package com.welberel.wellfit_ya.stubs;

import java.util.UUID;

/**
 * Heart Rate Measurement as the SIG format has it: flags (bit 0 clear = 8-bit value, no optional fields), then
 * the heart rate as uint8. BleHRHandler reads byte 1 as the bpm.
 */
public class FakeHeartRate extends FakeSensor {
    public static final UUID SERVICE = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb");
    public static final UUID MEASUREMENT = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");

    private volatile int bpm = 72;

    public FakeHeartRate(String address, String name) {
        super(address, name, SERVICE, MEASUREMENT, 90);
    }

    public void setBpm(int bpm) {
        this.bpm = Math.max(0, Math.min(255, bpm));
    }

    @Override
    protected byte[] measurement(long nowMs) {
        return new byte[] {0x00, (byte) bpm};
    }
}
