/*
 * A plain row object: each field has only a getter and setter pair, with no checks on ranges or
 * units, so callers must store values in the units the field comments give.
 */
package com.welberel.wellfit_ya.entity;

/**
 * One 10-second sample of a ride, stored as a row of the historySubData table.
 */
public class HistorySubData {

    /**
     * Row id; stays 0 until set.
     */
    private long id;
    /**
     * Id of the parent HistoryData.
     */
    private long superId;
    /**
     * 1-based sample number within the ride.
     */
    private int index;
    /**
     * km/h times 10.
     */
    private int speed;
    private int RPM;
    private int HR;
    private double lon;
    private double lat;
    private double alt;
    private int power;
    private int assistMode;
    private int assistIndicator;
    private int batteryConsum;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getSuperId() {
        return superId;
    }

    /**
     * Links this sample to its parent ride; all samples of one ride share the same value.
     */
    public void setSuperId(long superId) {
        this.superId = superId;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Numbering starts at 1, so with samples 10 seconds apart, index 7 falls about 60 seconds into
     * the ride.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    public int getSpeed() {
        return speed;
    }

    /**
     * Pass the value already multiplied by 10: 25.3 km/h is stored as 253.
     */
    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getRPM() {
        return RPM;
    }

    public void setRPM(int RPM) {
        this.RPM = RPM;
    }

    public int getHR() {
        return HR;
    }

    public void setHR(int HR) {
        this.HR = HR;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getAlt() {
        return alt;
    }

    public void setAlt(double alt) {
        this.alt = alt;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public int getAssistMode() {
        return assistMode;
    }

    public void setAssistMode(int assistMode) {
        this.assistMode = assistMode;
    }

    public int getAssistIndicator() {
        return assistIndicator;
    }

    public void setAssistIndicator(int assistIndicator) {
        this.assistIndicator = assistIndicator;
    }

    /**
     * Holds the battery level at the time of the sample.
     */
    public int getBatteryConsum() {
        return batteryConsum;
    }

    public void setBatteryConsum(int batteryConsum) {
        this.batteryConsum = batteryConsum;
    }
}
