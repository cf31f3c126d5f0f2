package com.welberel.wellfit_ya.entity;

/**
 * Total riding time sent in the D1 frame. It starts at zero and nothing changes it.
 */
public class TotalRidingTime {

    private int hour;
    private int minute;
    private int second;

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public int getSecond() {
        return second;
    }
}
