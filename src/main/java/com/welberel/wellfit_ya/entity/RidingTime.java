package com.welberel.wellfit_ya.entity;

/**
 * A riding duration split into hour, minute and second. The hour is not wrapped at 24.
 */
public class RidingTime {

    private int hour;
    private int minute;
    private int second;

    public RidingTime() {
    }

    /**
     * Takes the fields in meter frame order: second, minute, hour.
     */
    public RidingTime(int second, int minute, int hour) {
        this.second = second;
        this.minute = minute;
        this.hour = hour;
    }

    /**
     * Recomputes hour, minute and second from a number of seconds.
     */
    public void setTotalSeconds(long totalSeconds) {
        hour = (int) (totalSeconds / 3600);
        minute = (int) (totalSeconds % 3600 / 60);
        second = (int) (totalSeconds % 60);
    }

    public int getTotalSecond() {
        return hour * 3600 + minute * 60 + second;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    /**
     * "HH:MM:SS", for example "01:05:09".
     */
    @Override
    public String toString() {
        return String.format("%02d:%02d:%02d", hour, minute, second);
    }
}
