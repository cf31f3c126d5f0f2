package com.welberel.wellfit_ya.entity;

import java.util.Calendar;

/**
 * The local date and time at the moment of creation, in the fields the D0 frame sends.
 */
public class Time {

    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    private int second;

    public Time() {
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        second = calendar.get(Calendar.SECOND);
    }

    /**
     * Years since 2000, so the value fits one byte: 2024 gives 24.
     */
    public int getYear() {
        return year - 2000;
    }

    /**
     * 1 for January to 12 for December.
     */
    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    /**
     * 0 to 23.
     */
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
