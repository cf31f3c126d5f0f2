/*
 * Turns a running beat count and its event time into a smoothed BPM. Each new event time yields a
 * rate from the deltas since the previous call. Jumps of 30 or more are replaced by the previous
 * BPM, and each rate goes into an 8-slot ring buffer whose mean, clamped to 30..240, is the
 * result.
 */
package com.welberel.wellfit_ya.calculator;

import com.welberel.wellfit_ya.util.DebugUtil;

public class BPMCalculator {

    private static long lastSameTime;
    private static boolean isSameTime;
    private static long lastProcessTime;

    private double[] buffers;

    final String TAG = "Welberel/BPMCalculator/BleCycleComputerHandler";

    long firstTime;
    long timeDifference;

    final int MAX_BPM = 240;
    final int MIN_BPM = 30;
    final int BUFFER_LENGTH = 8;

    private double lastCount = 0;
    private double lastTime = 0;


    private double displayBPM = 0;
    private long counter = 0;
    private int lastBPM = 0;
    private int resetCount = 0;

    private boolean isFirstTime = true;


    public BPMCalculator() {
        buffers = new double[BUFFER_LENGTH];
    }

    /**
     * count is a running beat count and time an event time in 1/1024 s ticks, as the formula
     * below assumes.
     */
    public int calculate(double count, int time) {
        DebugUtil.d(TAG, "debug bpm init lastTime=" + this.lastTime + " ,lastCount=" + this.lastCount + " ,restCount=" + resetCount);
        // A repeated time means no new beat. The first repeat starts a timer, and once repeats
        // span 2900 ms the result is 0, while lastBPM is kept.
        if (time == (int)this.lastTime) {
            this.lastTime = time;
            if (isFirstTime) {
                firstTime = System.currentTimeMillis();
                isFirstTime = false;
            }

            timeDifference = System.currentTimeMillis() - firstTime;
            DebugUtil.d(TAG, "-debug speed time difference = " + timeDifference);

            if (!isFirstTime && timeDifference >= 2900) {
                DebugUtil.d(TAG, "-debug speed time show result =0 at " + (timeDifference));
                return 0;
            }

            return lastBPM;

        } else {
            isFirstTime = true;
            resetCount = 0;
        }
        
        // With no stored baseline, the first reading with a positive count or time only becomes
        // the baseline and gives 0.
        if (!(count <= 0 && time <= 0) && this.lastCount <= 0 && this.lastTime <= 0) {
        	 this.lastCount = count;
             this.lastTime = time;
        	 this.lastBPM = 0;
        	 DebugUtil.d(TAG, "debug BPM part C " + count + " ,time=" + time + " ,BPM = " + lastBPM);
        	 return lastBPM;
        }else if (count <= 0 && time <= 0) {
        	DebugUtil.d(TAG, "debug BPM part D " + count + " ,time=" + time + " ,BPM = " + lastBPM);
   		 	return lastBPM;
        }
        

        // Masks take the deltas modulo 256 and 65536 across counter wrap, so count 2 after 254
        // gives 4 beats.
        double BPMCount = (int) (count - this.lastCount) & 0xFF;
        double BPMtime = (int) (time - this.lastTime) & 0xFFFF;
        DebugUtil.d(TAG, "debug BPM part E " + "BPMCount " +  BPMCount + " ,BPMtime=" + BPMtime + " ,BPM = " + lastBPM);

        // Beats per 1/1024 s tick, scaled to a minute, so 2 beats over 2048 ticks gives 60.
        double bpm = (((BPMCount / BPMtime)) * 60.0 * 1024.0);
        
        if (lastBPM > 0)
        if (Math.abs(bpm - lastBPM) >= 30) {
            bpm = lastBPM;
        }

        if (Double.isNaN(bpm)) {
            bpm = lastBPM;
        }

        final long position = counter++ % BUFFER_LENGTH;
        buffers[(int) position] = bpm;

        this.lastCount = count;
        this.lastTime = time;

        lastBPM = getBPM();
        DebugUtil.d(TAG, "debug BPM part E " + count + " ,time=" + time + " ,BPM = " + lastBPM);
        return lastBPM;
    }

    private void reset() {
        for (int i = 0; i < buffers.length; i++) {
            buffers[i] = 0;
        }
        counter = 0;
        lastCount = 0;
        lastTime = 0;
    }

    private int getBPM() {
        if (counter < 3) {
            return 0;
        }

        displayBPM = calculateWithBuffers(counter);
        return (int) displayBPM;
    }


    /**
     * Gives 0 below three rates. Otherwise it averages the first amount slots, or all eight once
     * amount reaches eight; a mean of 25 is clamped up to 30.
     */
    private double calculateWithBuffers(long amount) {
        double sum = 0;
        for (int i = 0; i < buffers.length; i++) {
            sum = sum + buffers[i];
            if (i == amount - 1) {
                break;
            }
        }

        sum = sum / Math.min(amount, buffers.length);
        return Math.max(Math.min(sum, MAX_BPM), MIN_BPM);
    }

}
