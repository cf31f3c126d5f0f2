/*
 * Plain record of one lap within a ride, holding per-lap distance, times, speed, cadence, heart
 * rate, calories, power, assist and battery figures. Each lap carries its own id, a superId and a
 * position index. Unlike HistoryData, none of these setters check or clamp values, so whatever the
 * caller passes is kept, negatives included.
 */
package com.welberel.wellfit_ya.entity;

public class HistoryLap {

    /**
     * Position of the lap. Nothing here ties it to LapCommand's lap counter or fixes whether it
     * starts at 0 or 1.
     */
    private int index;
    private long id;
    private long superId;
    /**
     * time and ridingTime are separate ints, and both are stored as given.
     */
    private int time;
    private int distance;
    private int ridingTime;
    private int avgSpeed;
    private int maxSpeed;
    private int avgRPM;
    private int maxRPM;
    private int avgHR;
    private int maxHR;
    private int calory;
    private int timeInTargetZone;
    private int timeOutTargetZone;
    private int pedalRevolution;
    /**
     * The only long among the lap figures. It is read and written through getPauseTime and
     * setPauseTime rather than accessors named after the field.
     */
    private long lapPauseTime;
    private int maxPower;
    private int avgPower;
    private int batteryConsum;
    private int avgAssist;
public long getSuperId() {
        return superId;
    }

public void setSuperId(long superId) {
        this.superId = superId;
    }
public int getIndex() {
        return index;
    }

public void setIndex(int index) {
        this.index = index;
    }

public int getTime() {
        return time;
    }

public void setTime(int time) {
        this.time = time;
    }

public int getDistance() {
        return distance;
    }

public void setDistance(int distance) {
        this.distance = distance;
    }

public int getRidingTime() {
        return ridingTime;
    }

public void setRidingTime(int ridingTime) {
        this.ridingTime = ridingTime;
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

public int getAvgHR() {
        return avgHR;
    }

public void setAvgHR(int avgHR) {
        this.avgHR = avgHR;
    }

public int getMaxHR() {
        return maxHR;
    }

/**
 * Kept as given, so a lap can hold heart rates that HistoryData would clamp to 240.
 */
public void setMaxHR(int maxHR) {
        this.maxHR = maxHR;
    }

public int getPedalRevolution() {
        return pedalRevolution;
    }

public void setPedalRevolution(int pedalRevolution) {
        this.pedalRevolution = pedalRevolution;
    }

public int getCalory() {
        return calory;
    }

/**
 * Not clamped, whereas HistoryData.setCalory limits calories to 0..999999, so a lap total above
 * that limit is kept here.
 */
public void setCalory(int calory) {
        this.calory = calory;
    }

public int getTimeInTargetZone() {
        return timeInTargetZone;
    }

public void setTimeInTargetZone(int timeInTargetZone) {
        this.timeInTargetZone = timeInTargetZone;
    }

public int getTimeOutTargetZone() {
        return timeOutTargetZone;
    }

public void setTimeOutTargetZone(int timeOutTargetZone) {
        this.timeOutTargetZone = timeOutTargetZone;
    }

public long getId() {
        return id;
    }

public void setId(long id) {
        this.id = id;
    }

public long getPauseTime() {
        return lapPauseTime;
    }

public void setPauseTime(long lapPauseTime) {
        this.lapPauseTime = lapPauseTime;
    }

public int getAvgPower() {
        return avgPower;
    }

public void setAvgPower(int avgPower) {
        this.avgPower = avgPower;
    }

public int getMaxPower() {
        return maxPower;
    }

public void setMaxPower(int maxPower) {
        this.maxPower = maxPower;
    }

public void setAvgAssist(int avgAssist) {
        this.avgAssist = avgAssist;
    }

public int getAvgAssist() {
        return avgAssist;
    }

/**
 * Stored as given; HistoryData also applies no range check to this field.
 */
public void setBatteryConsum(int batteryConsum) {
        this.batteryConsum = batteryConsum;
    }

public int getBatteryConsum() {
        return batteryConsum;
    }
}
