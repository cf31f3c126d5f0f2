/*
 * Holds one recorded ride: summary figures, the bike it belongs to, and lists of sub-samples and
 * laps. Many setters normalize their input: negatives become 0 for speed, distance, riding time,
 * power and the bounded fields. Upper bounds clamp the lap count to 30, calories to 999999, RPM to
 * 199 and heart rate to 240. Unlike Bike, whose totals reset to 0 above their limit, these setters
 * clamp to the limit. The list setters keep the caller's List itself, and selected starts false.
 */
package com.welberel.wellfit_ya.entity;

import android.graphics.Bitmap;

import com.welberel.wellfit_ya.util.DebugUtil;

import java.util.List;

public class HistoryData {
    private long id;
    private long bikeId;
    /**
     * Start and stop times are longs, while ridingTime is an int. Nothing here checks that the
     * stop time follows the start time.
     */
    private long startRidingTime;
    private long stopRidingTime;
    private int ridingTime;
    private int dist;
    private int maxSpeed;
    private int avgSpeed;
    private int maxRPM;
    private int avgRPM;
    private int maxHR;
    private int avgHR;
    private int timeInTargetZone;
    private int timeOutTargetZone;
    private int calory;
    /**
     * Set on its own and not derived from historyLaps, so this count and the list size can differ.
     */
    private int lapSize;
    private int dataSize;
    private String bikeName;
    private Bitmap icon;
    private List<HistorySubData> historySubDataList;
    private List<HistoryLap> historyLaps;
    private int pedalRevolution;
    /**
     * Starts false; only setSelected changes it.
     */
    private boolean selected = false;

    private int maxPower;
    private int avgPower;
    private int avgAssist;
    private int batteryConsum;
    public int getDataSize() {
        return dataSize;
    }

    /**
     * Logs each incoming size through DebugUtil before storing it, with no range check.
     */
    public void setDataSize(int dataSize) {
        DebugUtil.d("DEBUG DATA SIZE", "DEBUG DOWNLOAD DATA SIZE " + dataSize);
        this.dataSize = dataSize;
    }

    public int getLapSize() {
        return lapSize;
    }

    /**
     * Clamps to 0..30: -2 becomes 0, 45 becomes 30 and 12 stays 12.
     */
    public void setLapSize(int lapSize) {
        if (lapSize < 0) {
            lapSize = 0;
        }
        if (lapSize > 30) {
            lapSize = 30;
        }
        this.lapSize = lapSize;
    }

    public int getCalory() {
        return calory;
    }

    /**
     * Clamps to 0..999999, so 1200000 is stored as 999999 and -5 as 0.
     */
    public void setCalory(int calory) {
        if (calory < 0) {
            calory = 0;
        }
        if (calory > 999999) {
            calory = 999999;
        }
        this.calory = calory;
    }

    public int getTimeInTargetZone() {
        return timeInTargetZone;
    }

    /**
     * Neither target-zone time is range checked, unlike most other figures here.
     */
    public void setTimeInTargetZone(int timeInTargetZone) {
        this.timeInTargetZone = timeInTargetZone;
    }

    public int getTimeOutTargetZone() {
        return timeOutTargetZone;
    }

    public void setTimeOutTargetZone(int timeOutTargetZone) {
        this.timeOutTargetZone = timeOutTargetZone;
    }

    public int getAvgSpeed() {
        return avgSpeed;
    }

    public void setAvgSpeed(int avgSpeed) {
        if (avgSpeed < 0) {
            avgSpeed = 0;
        }
        this.avgSpeed = avgSpeed;
    }

    public int getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(int maxSpeed) {
        if (maxSpeed < 0) {
            maxSpeed = 0;
        }
        this.maxSpeed = maxSpeed;
    }

    public int getAvgRPM() {
        return avgRPM;
    }

    /**
     * Clamps cadence to 0..199, so 250 is stored as 199; setMaxRPM below uses the same bounds.
     */
    public void setAvgRPM(int avgRPM) {
        if (avgRPM < 0) {
            avgRPM = 0;
        }
        if (avgRPM > 199) {
            avgRPM = 199;
        }
        this.avgRPM = avgRPM;
    }

    public int getMaxRPM() {
        return maxRPM;
    }

    public void setMaxRPM(int maxRPM) {
        if (maxRPM < 0) {
            maxRPM = 0;
        }
        if (maxRPM > 199) {
            maxRPM = 199;
        }
        this.maxRPM = maxRPM;
    }

    public int getAvgHR() {
        return avgHR;
    }

    /**
     * Clamps heart rate to 0..240, so 255 becomes 240 and -1 becomes 0; setMaxHR uses the same
     * bounds.
     */
    public void setAvgHR(int avgHR) {
        if (avgHR < 0) {
            avgHR = 0;
        }
        if (avgHR > 240) {
            avgHR = 240;
        }
        this.avgHR = avgHR;
    }

    public int getMaxHR() {
        return maxHR;
    }

    public void setMaxHR(int maxHR) {
        if (maxHR < 0) {
            maxHR = 0;
        }
        if (maxHR > 240) {
            maxHR = 240;
        }
        this.maxHR = maxHR;
    }

    public int getDist() {
        return dist;
    }

    /**
     * Only negatives are corrected, and there is no upper bound.
     */
    public void setDist(int dist) {
        if (dist < 0) {
            dist = 0;
        }
        this.dist = dist;
    }

    public int getRidingTime() {
        return ridingTime;
    }

    public void setRidingTime(int ridingTime) {
        if (ridingTime < 0) {
            ridingTime = 0;
        }
        this.ridingTime = ridingTime;
    }

    public List<HistorySubData> getHistorySubDataList() {
        return historySubDataList;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show through
     * getHistorySubDataList.
     */
    public void setHistorySubDataList(List<HistorySubData> historySubDataList) {
        this.historySubDataList = historySubDataList;
    }

    public List<HistoryLap> getHistoryLaps() {
        return historyLaps;
    }

    public void setHistoryLaps(List<HistoryLap> historyLaps) {
        this.historyLaps = historyLaps;
    }

    public long getStartRidingTime() {
        return startRidingTime;
    }

    public void setStartRidingTime(long startRidingTime) {
        this.startRidingTime = startRidingTime;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getBikeId() {
        return bikeId;
    }

    public void setBikeId(long bikeId) {
        this.bikeId = bikeId;
    }

    public String getBikeName() {
        return bikeName;
    }

    public void setBikeName(String bikeName) {
        this.bikeName = bikeName;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getPedalRevolution() {
        return pedalRevolution;
    }

    /**
     * Stored as given, without the clamping that the averages and maxima get.
     */
    public void setPedalRevolution(int pedalRevolution) {
        this.pedalRevolution = pedalRevolution;
    }

    public long getStopRidingTime() {
        return stopRidingTime;
    }

    public void setStopRidingTime(long stopRidingTime) {
        this.stopRidingTime = stopRidingTime;
    }

    public int getMaxPOWER() {
        return maxPower;
    }

    /**
     * The accessors spell POWER in capitals while the fields are maxPower and avgPower. Negatives
     * are raised to 0, and there is no upper bound.
     */
    public void setMaxPOWER(int maxPOWER) {
        if (maxPOWER < 0) {
            maxPOWER = 0;
        }
        this.maxPower = maxPOWER;
    }

    public int getAvgPOWER() {
        return avgPower;
    }

    public void setAvgPOWER(int avgPOWER) {
        if (avgPOWER < 0) {
            avgPOWER = 0;
        }
        this.avgPower = avgPOWER;
    }

    /**
     * avgAssist and batteryConsum are stored as given, with no range check.
     */
    public void setAvgAssist(int avgAssist) {
        this.avgAssist = avgAssist;
    }

    public int getAvgAssist() {
        return avgAssist;
    }

    public void setBatteryConsum(int batteryConsum) {
        this.batteryConsum = batteryConsum;
    }

    public int getBatteryConsum() {
        return batteryConsum;
    }
}
