package com.welberel.wellfit_ya.entity;

/**
 * Heart rate target zone in bpm; both bounds are inclusive.
 */
public class HeartRateRange {

    private int min;
    private int max;

    public HeartRateRange(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }
}
