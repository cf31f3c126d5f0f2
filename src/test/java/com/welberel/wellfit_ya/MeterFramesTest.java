/*
 * Checks the byte layouts and time handling the meter link relies on. A user profile becomes its
 * D0 and D1 frames, and two twenty-byte ride frames are parsed into one RidingData. A ride start
 * stored through DateUtil is shown on Home as the same local time. Multi-byte fields are rebuilt
 * with u and shifts, lowest byte first.
 */
package com.welberel.wellfit_ya;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.welberel.wellfit_ya.dao.BikeDao;
import com.welberel.wellfit_ya.dataholder.CycleSettingDataHolder;
import com.welberel.wellfit_ya.dataholder.UserProfileSettingDataHolder;
import com.welberel.wellfit_ya.entity.Bike;
import com.welberel.wellfit_ya.entity.Gender;
import com.welberel.wellfit_ya.entity.RidingData;
import com.welberel.wellfit_ya.entity.Unit;
import com.welberel.wellfit_ya.entity.UserProfile;
import com.welberel.wellfit_ya.util.DateUtil;

import java.util.Calendar;

import org.junit.Test;

/** The byte and time rules the meter link and the screens rest on: frames out, frames in, ride start times. */
public class MeterFramesTest extends AppTestBase {

    private static int u(byte b) {
        // Masking maps a byte to 0-255: (byte) 0xD2, which Java reads as -46, becomes 210.
        return b & 0xff;
    }

    @Test
    public void profileFramesCarryLittleEndianFieldsAndOptionBits() {
        UserProfileSettingDataHolder holder = new UserProfileSettingDataHolder(app);
        holder.setUnit(Unit.IMPERIAL);
        holder.setGender(Gender.MALE);
        holder.setHeight(180);
        holder.setWeight(75);
        Bike bike = new Bike();
        bike.setHrTargetZoneMin(95);
        bike.setHrTargetZoneMax(165);
        bike.setWheelSize(2096);
        bike.setRpmLimit(110);
        bike.setOdometer(70000);
        bike.setTotalCalorie(123456);
        UserProfile profile = holder.getUserProfile(bike);

        byte[] d0 = profile.toD0();
        assertEquals(0xD0, u(d0[0]));
        assertEquals(0x31, u(d0[1]));  // male, imperial (bit 1 clear), 12 h, bits 4-5 always set
        assertEquals(180, u(d0[9]));
        assertEquals(75, u(d0[10]));
        assertEquals(95, u(d0[11]));
        assertEquals(165, u(d0[12]));
        // Wheel size 2096 = 0x0830 spans two bytes, 0x30 first and then 0x08.
        assertEquals(2096, u(d0[13]) | u(d0[14]) << 8);
        assertEquals(110, u(d0[15]));
        // Byte 7 holds the current year minus 2000, so the expected value is read from the clock.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 2000, u(d0[7]));

        byte[] d1 = profile.toD1();
        assertEquals(0xD1, u(d1[0]));
        // Odometer 70000 = 0x011170 needs three bytes, 0x70, 0x11 and 0x01.
        assertEquals(70000, u(d1[1]) | u(d1[2]) << 8 | u(d1[3]) << 16);
        // Total calories 123456 = 0x01E240 also take three bytes, at positions 8 to 10.
        assertEquals(123456, u(d1[8]) | u(d1[9]) << 8 | u(d1[10]) << 16);
    }

    @Test
    public void meterRideFramesDecodeUnsignedLittleEndian() {
        byte[] one = new byte[20];
        one[0] = 0x10;
        one[1] = (byte) 0xE6;  // speed 2534 = 25.34 km/h
        one[2] = 0x09;
        one[3] = (byte) 200;   // cadence above 127 stays positive
        one[6] = (byte) 0xD2;  // calories 1234 = 123.4 kcal
        one[7] = 0x04;
        one[10] = 87;          // battery
        byte[] two = new byte[20];
        two[0] = 0x11;
        two[1] = (byte) 0xA0;  // odometer 0x0186A0 = 100000 km
        two[2] = (byte) 0x86;
        two[3] = 0x01;
        two[4] = (byte) 0xD2;  // trip 1234 = 12.34 km
        two[5] = 0x04;
        RidingData data = new RidingData();
        data.setRideDataOneFromYMC(one);
        // The two frames fill separate fields of the same RidingData.
        data.setRideDataTwoFromYMC(two);

        assertEquals(25.34, data.getYepSpd(), 1e-9);
        assertEquals(200, data.getYepRpm());
        assertEquals(123.4, data.getYepTotalCal(), 1e-9);
        assertEquals(87, data.getYepBatteryRSOC());
        assertEquals(100000, data.getYepOdo());
        assertEquals(12.34, data.getYepTripDis(), 1e-9);
    }

    @Test
    public void rideStartTimeStoredFrom2000IsShownAsTheSameLocalTime() {
        Calendar start = Calendar.getInstance();
        // Calendar keeps the current milliseconds, which does not change the minute shown.
        start.set(2026, Calendar.MAY, 4, 7, 8, 9);
        new UserProfileSettingDataHolder(app).setSaved(true);
        Bike bike = new Bike();
        bike.setBikeName("Racer");
        bike.setLastRidingTime(60);
        bike.setLastStartRidingTime((int) DateUtil.toTotalSeconds(start.getTime()));
        bike = new BikeDao(app).insert(bike);
        new CycleSettingDataHolder(app).setPreferredBike(bike);

        Activity home = launchAndFollow();

        // The time must come back as the same local wall-clock time, so the conversion to seconds
        // and back must agree on the time zone.
        assertEquals("2026/05/04 07:08", ((TextView) home.findViewById(R.id.textView_record)).getText().toString());
    }
}
