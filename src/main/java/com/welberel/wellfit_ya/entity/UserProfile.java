/*
 * Keeps the rider's settings and lifetime totals and converts them to and from 20-byte packets.
 * setA2 and setA3 take incoming 20-byte arrays and fill the record count and the odometer, calorie
 * and pedal totals. toD0 and toD1 build outgoing arrays from the settings and from the totals,
 * with getOptionByte packing the flag fields into one byte for toD0. The 24-hour flag is a static
 * field, so every instance reads and writes the same value.
 */
package com.welberel.wellfit_ya.entity;

import com.welberel.wellfit_ya.util.ByteUtil;
import com.welberel.wellfit_ya.util.DebugUtil;

/**
 * 使用者設定
 */
public class UserProfile {
    final String TAG = "Welberel/UserProfile";

    private Gender gender;// 性別
    private boolean gpsEnable;//gps功能是否啟用
    private Unit unit;// 測量單位
    /**
     * Static: setting it through any instance, or through setTwentyFourHour, changes it for all
     * UserProfile objects.
     */
    private static boolean twentyFourClock;//是否為24小時制
    private Time time;// 使用者目前時間
    private int age;// 年齡
    private float height;// 身高
    private float weight;// 體重
    private HeartRateRange heartRateRange;// 心跳範圍
    private float wheelDiameter;// 輪胎
    private int RPMLimit;// 轉速範圍

    /**
     * Only set from incoming packets in setA2; there is no setter.
     */
    private int recordCount;// 記錄筆數
    /**
     * Filled from a three-byte integer in setA3 and truncated to an int again in toD1, so any
     * fraction set through setOdometer is lost on the way out.
     */
    private float odometer;// 總里程
    private int totalKcal;// 總卡(Kcal)
    private int totalPedalRevolution;// 總踏圈
    private TotalRidingTime totalRidingTime;// 總運動時間
    private int tripPedalRevolution;// 單圈踏圈
// ---------------------------------------------------------------------------------------------------------------
    /**
     * 從userProfile複製設定, 並從A2字串讀取記錄筆數
     */
    public void setA2(byte[] data, UserProfile userProfile) {
        // Arrays that are null or not exactly 20 bytes are ignored, leaving every field unchanged.
        // Only the settings fields are taken from userProfile; time, the GPS flag and the totals
        // keep this object's values. heartRateRange becomes a shared reference to the same object.
        if (data != null && data.length == 20) {
            gender = userProfile.getGender();
            unit = userProfile.getUnit();
            age = userProfile.getAge();
            height = userProfile.getHeight();
            weight = userProfile.getWeight();
            heartRateRange = userProfile.getHeartRateRange();
            wheelDiameter = userProfile.getWheelDiameter();
            RPMLimit = userProfile.getRPMLimit();

            // The record count comes from byte 16 alone.
            recordCount = ByteUtil.toInt(data[16]);
        }
    }

    public void setA2(byte[] data) {
        if (data != null && data.length == 20) {
            recordCount = ByteUtil.toInt(data[16]);
        }
    }

    /**
     * 設定ODO, T.Kcal, T.Revolut
     */
    public void setA3(byte[] data) {
        // Bytes 1–3, 4–6 and 7–9 each hold one total as a three-byte integer decoded by
        // ByteUtil.toInt; byte 0 and bytes 10–19 are not read here.
        if (data != null && data.length == 20) {
            odometer = ByteUtil.toInt(data[1], data[2], data[3]);
            totalKcal = ByteUtil.toInt(data[4], data[5], data[6]);
            totalPedalRevolution = ByteUtil.toInt(data[7], data[8],
                    data[9]);

            DebugUtil.e(TAG, "TestA3 original bytes" + ByteUtil.toString(data));
            DebugUtil.e(TAG, "TestA3 Meter send ODO = " + odometer +
                    ", TC = " + totalKcal + ", TPR = " + totalPedalRevolution);
        }
    }

    // --------------------------------------------------------------
    public byte[] toD0() {
        // Bytes 16 to 19 are never assigned and keep Java's default of 0. time and heartRateRange
        // have to be set beforehand, or the calls on them throw NullPointerException.
        byte[] data = new byte[20];
        data[0] = (byte) 0xD0;
        data[1] = getOptionByte();// option
        data[2] = ByteUtil.toBytes(time.getSecond())[0];// second
        data[3] = ByteUtil.toBytes(time.getMinute())[0];// minute
        data[4] = ByteUtil.toBytes(time.getHour())[0];// hour
        data[5] = ByteUtil.toBytes(time.getDay())[0];// day
        data[6] = ByteUtil.toBytes(time.getMonth())[0];// month
        data[7] = ByteUtil.toBytes(time.getYear())[0];// year
        data[8] = ByteUtil.toBytes(age)[0];// age
        // The casts drop fractions, so a height of 175.9 is sent as 175; each of these values
        // contributes only the first byte that ByteUtil.toBytes returns.
        data[9] = ByteUtil.toBytes((int) height)[0];// height
        data[10] = ByteUtil.toBytes((int) weight)[0];// weight
        data[11] = ByteUtil.toBytes(heartRateRange.getMin())[0];// HR-Low
        data[12] = ByteUtil.toBytes(heartRateRange.getMax())[0];// HR-High
        // Wheel diameter is the only setting sent as two bytes: the first two that
        // ByteUtil.toBytes returns for the truncated value.
        data[13] = ByteUtil.toBytes((int) wheelDiameter)[0];// wheel
        data[14] = ByteUtil.toBytes((int) wheelDiameter)[1];// wheel
        data[15] = ByteUtil.toBytes(RPMLimit)[0];// rpm-limit
        return data;
    }

    public byte[] toD1() {
        // Layout: header, three odometer bytes, second, minute, two hour bytes, three calorie
        // bytes, three pedal-revolution bytes and six padding bytes, 20 in all. totalRidingTime is
        // created in the constructor, so it is non-null unless setTotalRidingTime was given null.
        byte[] data = {
                (byte) 0xD1,// Header
                ByteUtil.toBytes((int) odometer)[0],
                ByteUtil.toBytes((int) odometer)[1],
                ByteUtil.toBytes((int) odometer)[2],// odo
                ByteUtil.toBytes(totalRidingTime.getSecond())[0],// second
                ByteUtil.toBytes(totalRidingTime.getMinute())[0],// minute
                ByteUtil.toBytes(totalRidingTime.getHour())[0],// Hour-Low
                ByteUtil.toBytes(totalRidingTime.getHour())[1],// Hour-High
                ByteUtil.toBytes(totalKcal)[0],
                ByteUtil.toBytes(totalKcal)[1],
                ByteUtil.toBytes(totalKcal)[2],// T.Cal
                ByteUtil.toBytes(totalPedalRevolution)[0],
                ByteUtil.toBytes(totalPedalRevolution)[1],
                ByteUtil.toBytes(totalPedalRevolution)[2],// T.Revolut
                ByteUtil.toBytes(0)[0],
                ByteUtil.toBytes(0)[0],
                ByteUtil.toBytes(0)[0],
                ByteUtil.toBytes(0)[0],
                ByteUtil.toBytes(0)[0],
                ByteUtil.toBytes(0)[0]
        };
        DebugUtil.d(TAG, "Phone send to Meter ODO = " + odometer + ", T.Cal = " + totalKcal +
                ", T.Revolut = " + totalPedalRevolution);
        return data;
    }

    private byte getOptionByte() {
        // Bit 0 is male, bit 1 metric and bit 2 the 24-hour flag; bits 4 and 5 are always set and
        // bits 3, 6 and 7 always clear. A null gender or unit compares unequal and leaves its bit
        // clear. For a male metric rider on a 12-hour clock, bits 0, 1, 4 and 5 are set.
        byte data = 0;
        data = ByteUtil.setBit(data, 0, gender == Gender.MALE);
        DebugUtil.d(TAG, "Phone send Gender = " + gender);
        data = ByteUtil.setBit(data, 1, unit == Unit.METRIC);
        DebugUtil.d(TAG, "Phone send Unit = " + unit);
        data = ByteUtil.setBit(data, 2, twentyFourClock);
        DebugUtil.d(TAG, "Phone send Time format = " + twentyFourClock);
        data = ByteUtil.setBit(data, 3, false);
        data = ByteUtil.setBit(data, 4, true);
        data = ByteUtil.setBit(data, 5, true);

        data = ByteUtil.setBit(data, 6, false);
        data = ByteUtil.setBit(data, 7, false);
        return data;
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public boolean getGPSEnable() {
        return gpsEnable;
    }

    public void setGPSEnable(boolean enable) {
        this.gpsEnable = enable;
    }

    public Unit getUnit() {
        return unit;
    }

    public void setUnit(Unit unit) {
        this.unit = unit;
    }

    public boolean isTwentyFourClock() {
        return twentyFourClock;
    }

    public void setTwentyFourClock(boolean twentyFourClock) {
        UserProfile.twentyFourClock = twentyFourClock;
    }

    public static void setTwentyFourHour(boolean twentyFourHour){
        twentyFourClock = twentyFourHour;
    }

    public Time getTime() {
        return time;
    }

    public void setTime(Time time) {
        this.time = time;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public HeartRateRange getHeartRateRange() {
        return heartRateRange;
    }

    public void setHeartRateRange(HeartRateRange heartRateRange) {
        this.heartRateRange = heartRateRange;
    }

    public float getWheelDiameter() {
        return wheelDiameter;
    }

    public void setWheelDiameter(float wheelDiameter) {
        this.wheelDiameter = wheelDiameter;
    }

    public int getRPMLimit() {
        return RPMLimit;
    }

    public void setRPMLimit(int limit) {
        RPMLimit = limit;
    }

    public int getRecordCount() {
        return recordCount;
    }

    public float getOdometer() {
        return odometer;
    }

    public void setOdometer(float odometer) {
        this.odometer = odometer;
    }

    public int getTotalKcal() {
        return totalKcal;
    }

    public void setTotalKcal(int totalKcal) {
        this.totalKcal = totalKcal;
    }

    public int getTotalPedalRevolution() {
        return totalPedalRevolution;
    }

    public void setTotalPedalRevolution(int totalPedalRevolution) {
        this.totalPedalRevolution = totalPedalRevolution;
    }

    public TotalRidingTime getTotalRidingTime() {
        return totalRidingTime;
    }

    public void setTotalRidingTime(TotalRidingTime totalRidingTime) {
        this.totalRidingTime = totalRidingTime;
    }

    public int getTripPedalRevolution() {
        return tripPedalRevolution;
    }

    public void setTripPedalRevolution(int tripPedalRevolution) {
        this.tripPedalRevolution = tripPedalRevolution;
    }

    public UserProfile() {
        // Only totalRidingTime is created here; time, heartRateRange, gender and unit stay null
        // until set.
        totalRidingTime = new TotalRidingTime();
    }
}
