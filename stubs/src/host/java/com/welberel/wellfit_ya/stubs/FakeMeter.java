// Stand-in for the e-bike meter ("cycle computer") these machines lack: a Bluetooth LE peripheral speaking the
// app's 20-byte frame protocol, for Robolectric 4.18.1 (SDK 35).
package com.welberel.wellfit_ya.stubs;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.SystemClock;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Advertises the 128-bit service UUID SensorListActivity looks for; offers the vendor service 0xFFE0 with the
 * notify characteristic 0xFFE1 (meter to app, CCCD) and the write characteristic 0xFFE2 (app to meter), as in
 * GattAttributes. No battery service: BleCycleComputerHandler reads none (its level comes in frames 0x10/0x20).
 * Frames are 20 bytes, multi-byte fields little-endian and unsigned, decoded by entity/RidingData.
 *
 * <p>Replies (each a notification, sent {@link #ANSWER_DELAY_MS} of real time after the write, as a meter answers
 * over the radio at least a connection interval later, then handled on the main looper):
 * <ul>
 * <li>0x50 settings, A0 10 / A0 11 (riding), A0 20 (pause), A0 12 / A0 13 / A0 21: A0 75, the ack that
 * CycleComputerBleWritingThread waits for (waitForAck, released by meterAckCheck on A0 75);
 * A0 10 / A0 11 also start the live frames, A0 20 stops them;</li>
 * <li>0x62 (last part of a phone notification): A0 72, which releases waitForAck and waitNotifyMeterAck;</li>
 * <li>0x40 app data (and 0x43, the nav-mode equivalent): one 0x12 frame, whose handling calls
 * meterSendRideDataSuccess and so releases waitMeterData;</li>
 * <li>A0 40 (request sync data): 0x20, 0x21, 0x22 (drive unit settings, drive unit identity, meter identity);</li>
 * <li>0x41, 0x42, 0x60, 0x61: nothing (the app waits for no answer).</li>
 * </ul>
 * While riding, 0x10 and 0x11 go out about once a second (main-looper loop). {@link #requestSync()},
 * {@link #startTrip()}, {@link #stopTrip()} and {@link #turnOff()} send the meter-initiated A0 71 / 73 / 74 / 7A.
 */
public class FakeMeter extends FakePeripheral {
    /** The advertised UUID SensorListActivity matches (first service UUID of the advertising record). */
    public static final UUID ADVERTISED = UUID.fromString("7905f431-b5ce-4e99-a40f-4b1e122d00d0");
    public static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    /** Meter to app (GattAttributes.CYCLE_COMPUTER_UNKNOWN_READ_CHARA). */
    public static final UUID NOTIFY = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    /** App to meter (GattAttributes.CYCLE_COMPUTER_UNKNOWN_WRITE_CHARA). */
    public static final UUID WRITE = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");
    private static final long LIVE_INTERVAL_MS = 1000;
    /** Real time between a write and its answer; the app's writing thread has returned from the write by then. */
    private static final long ANSWER_DELAY_MS = 30;
    /** The radio's own timer, shared by all meters. */
    private static final ScheduledExecutorService RADIO = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "FakeMeter radio");
        thread.setDaemon(true);
        return thread;
    });

    // Drive unit data sent in 0x20 / 0x21 / 0x22.
    private static final int MAX_GEAR_RATIO_MILLI = 2150;
    private static final int MIN_GEAR_RATIO_MILLI = 1000;
    private static final int NOMINAL_CAPACITY_MILLI_AH = 13200;
    /** Range per Ah in metres for the modes +ECO, ECO, STD, HIGH, EXPW (range = value x Ah x RSOC / 100). */
    private static final int[] MODE_METRES_PER_AH = {15000, 10000, 7500, 6000, 4500};
    private static final String DU_TYPE = "DU-01";              // 5 bytes
    private static final int DU_SERIAL = 123456;
    private static final String DU_SOFTWARE_1 = "01.02.03";     // 8 bytes
    private static final String DU_SOFTWARE_2 = "04";           // 2 bytes
    private static final String METER_TYPE = "METER-0001";      // 10 bytes
    private static final String METER_FIRMWARE = "FW1.00.00";   // 9 bytes

    // Set by the test; read on the main looper.
    private volatile double speedKmh;
    private volatile int cadence;
    private volatile int powerWatts;
    private volatile int assistMode;
    private volatile int assistIndicator;
    private volatile int batteryPercent = 80;
    private volatile double remainingRangeKm = 60;
    private volatile int motorTemperatureC = 25;
    private volatile int batteryTemperatureC = 22;
    private volatile int tireCircumferenceMm = 2096;

    // Trip state, main looper only.
    private boolean riding;
    private double odometerKm = 1200;
    private double tripKm;
    private double tripSeconds;
    private double maxSpeedKmh;
    private double kcal;
    private long lastMs = -1;

    private final Runnable liveLoop = new Runnable() {
        @Override
        public void run() {
            if (!isConnected()) {
                stopLive();
                return;
            }
            sendLiveFrames();
            main.postDelayed(this, LIVE_INTERVAL_MS);
        }
    };

    public FakeMeter(String address, String name) {
        super(address, name, ADVERTISED);
        BluetoothGattService service = addService(SERVICE);
        addCharacteristic(service, NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, null);
        addCharacteristic(service, WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                null);
    }

    /** Every frame the app wrote to the meter, in order. */
    public List<byte[]> written() {
        return written(WRITE);
    }

    public void setSpeedKmh(double speedKmh) {
        this.speedKmh = Math.max(0, speedKmh);
    }

    public void setCadence(int rpm) {
        this.cadence = Math.max(0, rpm);
    }

    /** Rider power in watts (0x10 bytes 4-5, signed 16-bit); also drives the calorie count. */
    public void setPowerWatts(int watts) {
        this.powerWatts = watts;
    }

    /** Assist mode number shown by the app (0x10 byte 15). */
    public void setAssistMode(int mode) {
        this.assistMode = mode;
    }

    /** Assist indicator value (0x10 byte 9). */
    public void setAssistIndicator(int value) {
        this.assistIndicator = value;
    }

    /** Battery state of charge in percent (0x10 byte 10, 0x20 byte 19). */
    public void setBatteryPercent(int percent) {
        this.batteryPercent = Math.max(0, Math.min(100, percent));
    }

    /** Remaining range in km (0x10 bytes 11-12, in 0.1 km). */
    public void setRemainingRangeKm(double km) {
        this.remainingRangeKm = km;
    }

    /** Motor temperature in degrees C (0x10 byte 13, sent as C + 40 as the app's temperature table reads it). */
    public void setMotorTemperatureC(int celsius) {
        this.motorTemperatureC = celsius;
    }

    /** Battery temperature in degrees C (0x10 byte 14, C + 40). */
    public void setBatteryTemperatureC(int celsius) {
        this.batteryTemperatureC = celsius;
    }

    /** Tire circumference in mm (0x20 bytes 1-2; the app stores it as the bike's wheel size). */
    public void setTireCircumferenceMm(int mm) {
        this.tireCircumferenceMm = mm;
    }

    /** Between A0 10 / A0 11 and A0 20 (or the end of the link). */
    public boolean isRiding() {
        return riding;
    }

    /** Sends 0x10 and 0x11 now (the live loop does this every second while riding). */
    public void sendLiveFrames() {
        advanceTrip();
        notifyApp(NOTIFY, rideDataOne());
        notifyApp(NOTIFY, rideDataTwo());
    }

    /** A0 71: the meter asks the app to sync; the app answers A0 40 when not riding. */
    public boolean requestSync() {
        return notifyApp(NOTIFY, frame(0xA0, 0x71));
    }

    /** A0 73: trip started on the meter; the app answers with its 0x50 settings. */
    public boolean startTrip() {
        return notifyApp(NOTIFY, frame(0xA0, 0x73));
    }

    /** A0 74: trip stopped on the meter; the app clears its queue (and may resend 0x50). */
    public boolean stopTrip() {
        return notifyApp(NOTIFY, frame(0xA0, 0x74));
    }

    /** A0 7A: the meter switches off, stops its frames and advertising, then drops the link. */
    public boolean turnOff() {
        boolean sent = notifyApp(NOTIFY, frame(0xA0, 0x7A));
        stopLive();
        stopAdvertising();
        disconnect();
        return sent;
    }

    @Override
    protected void onWrite(UUID characteristic, byte[] frame) {
        if (WRITE.equals(characteristic)) {
            // the meter's work happens on the main looper
            RADIO.schedule(() -> main.post(() -> answer(frame)), ANSWER_DELAY_MS, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    protected void onLinkDown() {
        stopLive();
    }

    private void answer(byte[] f) {
        if (f.length == 0) {
            return;
        }
        switch (f[0] & 0xFF) {
            case 0x50:
                notifyApp(NOTIFY, frame(0xA0, 0x75));
                break;
            case 0x62:
                notifyApp(NOTIFY, frame(0xA0, 0x72));
                break;
            case 0x40:
            case 0x43:
                notifyApp(NOTIFY, rideDataThree());
                break;
            case 0xA0:
                if (f.length > 1) {
                    answerA0(f[1] & 0xFF);
                }
                break;
            default:
                break;
        }
    }

    private void answerA0(int command) {
        switch (command) {
            case 0x10:
            case 0x11:
                notifyApp(NOTIFY, frame(0xA0, 0x75));
                startLive();
                break;
            case 0x20:
                stopLive();
                notifyApp(NOTIFY, frame(0xA0, 0x75));
                break;
            case 0x12:
            case 0x13:
            case 0x21:
                notifyApp(NOTIFY, frame(0xA0, 0x75));
                break;
            case 0x40:
                notifyApp(NOTIFY, duSyncOne());
                notifyApp(NOTIFY, duSyncTwo());
                notifyApp(NOTIFY, duSyncThree());
                break;
            default:
                break;
        }
    }

    private void startLive() {
        if (!riding) {
            riding = true;
            lastMs = SystemClock.uptimeMillis();
            main.postDelayed(liveLoop, LIVE_INTERVAL_MS);
        }
    }

    private void stopLive() {
        if (riding) {
            advanceTrip();
        }
        riding = false;
        main.removeCallbacks(liveLoop);
    }

    /** Integrates distance, riding time, max speed and calories up to now while riding. */
    private void advanceTrip() {
        long now = SystemClock.uptimeMillis();
        if (riding && lastMs >= 0 && now > lastMs) {
            double dt = (now - lastMs) / 1000.0;
            double km = speedKmh * dt / 3600.0;
            tripKm += km;
            odometerKm += km;
            tripSeconds += dt;
            kcal += Math.max(0, powerWatts) * dt / 1000.0;  // about 1 kcal burnt per kJ of work
        }
        maxSpeedKmh = Math.max(maxSpeedKmh, speedKmh);
        lastMs = now;
    }

    /** 0x10: speed, cadence, power, calories, assist, battery, range, temperatures, mode (RidingData 110-131). */
    private byte[] rideDataOne() {
        byte[] f = frame(0x10);
        putLE(f, 1, Math.round(speedKmh * 100), 2);
        putLE(f, 3, cadence, 1);
        putLE(f, 4, powerWatts & 0xFFFF, 2);
        putLE(f, 6, Math.round(kcal * 10), 3);
        putLE(f, 9, assistIndicator, 1);
        putLE(f, 10, batteryPercent, 1);
        putLE(f, 11, Math.min(65535, Math.round(remainingRangeKm * 10)), 2);
        putLE(f, 13, temperatureByte(motorTemperatureC), 1);
        putLE(f, 14, temperatureByte(batteryTemperatureC), 1);
        putLE(f, 15, assistMode, 1);
        // 16 headlight off, 17 error code 0, 18 tx power level 0
        return f;
    }

    /** 0x11: odometer, trip distance, average and max speed, trip time, shift position, pitch (RidingData 133-145). */
    private byte[] rideDataTwo() {
        byte[] f = frame(0x11);
        putLE(f, 1, (long) odometerKm, 3);
        putLE(f, 4, Math.round(tripKm * 100), 3);
        double average = tripSeconds > 0 ? tripKm / (tripSeconds / 3600.0) : 0;
        putLE(f, 7, Math.round(average * 100), 2);
        putLE(f, 9, Math.round(maxSpeedKmh * 100), 2);
        putLE(f, 11, (long) tripSeconds, 3);
        // 14 shift position 0, 15-16 pitch angle 0
        return f;
    }

    /** 0x12: x, y, z, yaw, roll, pitch as uint16 (RidingData 147-157); a level bike at rest reads zeros. */
    private byte[] rideDataThree() {
        return frame(0x12);
    }

    /** 0x20: tire circumference, gear ratios, capacity, per-mode range factors, RSOC (RidingData 159-175). */
    private byte[] duSyncOne() {
        byte[] f = frame(0x20);
        putLE(f, 1, tireCircumferenceMm, 2);
        putLE(f, 3, MAX_GEAR_RATIO_MILLI, 2);
        putLE(f, 5, MIN_GEAR_RATIO_MILLI, 2);
        putLE(f, 7, NOMINAL_CAPACITY_MILLI_AH, 2);
        for (int i = 0; i < MODE_METRES_PER_AH.length; i++) {
            putLE(f, 9 + 2 * i, MODE_METRES_PER_AH[i], 2);
        }
        putLE(f, 19, batteryPercent, 1);
        return f;
    }

    /** 0x21: drive unit type (5 ASCII), serial (3 bytes), software versions (8 + 2 ASCII) (RidingData 177-212). */
    private byte[] duSyncTwo() {
        byte[] f = frame(0x21);
        putAscii(f, 1, DU_TYPE, 5);
        putLE(f, 6, DU_SERIAL, 3);
        putAscii(f, 9, DU_SOFTWARE_1, 8);
        putAscii(f, 17, DU_SOFTWARE_2, 2);
        return f;
    }

    /** 0x22: meter type (10 ASCII) and firmware version (9 ASCII) (RidingData 214-233). */
    private byte[] duSyncThree() {
        byte[] f = frame(0x22);
        putAscii(f, 1, METER_TYPE, 10);
        putAscii(f, 11, METER_FIRMWARE, 9);
        return f;
    }

    private static int temperatureByte(int celsius) {
        return Math.max(0, Math.min(254, celsius + 40));
    }

    private static byte[] frame(int... head) {
        byte[] f = new byte[20];
        for (int i = 0; i < head.length; i++) {
            f[i] = (byte) head[i];
        }
        return f;
    }

    private static void putLE(byte[] f, int offset, long value, int length) {
        for (int i = 0; i < length; i++) {
            f[offset + i] = (byte) (value >>> (8 * i));
        }
    }

    private static void putAscii(byte[] f, int offset, String text, int length) {
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        for (int i = 0; i < length; i++) {
            f[offset + i] = i < bytes.length ? bytes[i] : (byte) ' ';
        }
    }
}
