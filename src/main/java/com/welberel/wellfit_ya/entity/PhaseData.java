/*
 * Holds one phase summary decoded from two 20-byte packets. setA4 fills distance, riding time,
 * speed, cadence, pedal revolutions and heart rate, and setA5 fills calories and the two
 * target-zone times. Byte 0 of each packet is never read. Both decoders silently keep the old
 * values when the array is null or not exactly 20 bytes long. The two decoders touch separate
 * fields, so they can run in either order. Until a decoder runs, its int fields stay 0 and
 * ridingTime stays null; plain getters and setters expose every value.
 */
package com.welberel.wellfit_ya.entity;

import com.welberel.wellfit_ya.util.ByteUtil;

public class PhaseData {

    private int distance;
    private int avgSpeed;
    private int maxSpeed;
    private int avgRPM;
    private int maxRPM;
    private int pedalRevolution;
    private int avgHR;
    private int maxHR;
    private int calory;
    private int timeInTargetZone;
    private int lapTimeOverTargetZone;
    private RidingTime ridingTime;

    /**
     * Bytes 1 to 17 are read and bytes 18 and 19 ignored, with each multi-byte value assembled by
     * ByteUtil.toInt from consecutive bytes. Every valid call replaces ridingTime with a new
     * RidingTime built from bytes 4, 5 and 6.
     */
    public void setA4(byte[] data){
        if(data != null && data.length == 20){
            distance = ByteUtil.toInt(data[1],data[2],data[3]);
            ridingTime = new RidingTime(ByteUtil.toInt(data[4]), ByteUtil.toInt(data[5]),ByteUtil.toInt(data[6]));
            avgSpeed = ByteUtil.toInt(data[7],data[8]);
            maxSpeed = ByteUtil.toInt(data[9],data[10]);
            avgRPM = ByteUtil.toInt(data[11]);
            maxRPM = ByteUtil.toInt(data[12]);
            pedalRevolution = ByteUtil.toInt(data[13],data[14],data[15]);
            avgHR = ByteUtil.toInt(data[16]);
            maxHR = ByteUtil.toInt(data[17]);
        }
    }

    /**
     * Reads three 3-byte values from bytes 1 to 9 and ignores bytes 10 to 19; the fields set by
     * setA4 are left untouched.
     */
    public void setA5(byte[] data){
        if(data != null && data.length == 20){
            calory = ByteUtil.toInt(data[1],data[2],data[3]);
            timeInTargetZone = ByteUtil.toInt(data[4],data[5],data[6]);
            lapTimeOverTargetZone = ByteUtil.toInt(data[7],data[8],data[9]);
        }
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getAvgSpeed() {
        return avgSpeed;
    }

    public void setAvgSpeed(int avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public int getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(int maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public int getAvgRPM() {
        return avgRPM;
    }

    public void setAvgRPM(int avgRPM) {
        this.avgRPM = avgRPM;
    }

    public int getMaxRPM() {
        return maxRPM;
    }

    public void setMaxRPM(int maxRPM) {
        this.maxRPM = maxRPM;
    }

    public int getPedalRevolution() {
        return pedalRevolution;
    }

    public void setPedalRevolution(int pedalRevolution) {
        this.pedalRevolution = pedalRevolution;
    }

    public int getAvgHR() {
        return avgHR;
    }

    public void setAvgHR(int avgHR) {
        this.avgHR = avgHR;
    }

    public int getMaxHR() {
        return maxHR;
    }

    public void setMaxHR(int maxHR) {
        this.maxHR = maxHR;
    }

    public int getCalory() {
        return calory;
    }

    public void setCalory(int calory) {
        this.calory = calory;
    }

    public int getTimeInTargetZone() {
        return timeInTargetZone;
    }

    public void setTimeInTargetZone(int timeInTargetZone) {
        this.timeInTargetZone = timeInTargetZone;
    }

    public int getLapTimeOverTargetZone() {
        return lapTimeOverTargetZone;
    }

    public void setLapTimeOverTargetZone(int lapTimeOverTargetZone) {
        this.lapTimeOverTargetZone = lapTimeOverTargetZone;
    }

    public RidingTime getRidingTime() {
        return ridingTime;
    }

    public void setRidingTime(RidingTime ridingTime) {
        this.ridingTime = ridingTime;
    }
}
