/*
 * Turns wheel sensor readings into a speed, and GPS fixes into sensor-like readings. calculate
 * takes a cumulative 8-bit revolution count and a 16-bit event time and keeps the previous pair as
 * a baseline. It divides the wrapped differences, and an unchanged time returns the last speed
 * until 2.9 s of wall-clock time pass, and then 0. GPSToTN goes the other way: it turns a GPS
 * speed into a whole revolution count and a matching time, carrying distance below one wheelSize
 * to the next fix. The GPS state is static and is cleared by initGPSToTNValue.
 */
package com.welberel.wellfit_ya.calculator;

import com.welberel.wellfit_ya.util.DebugUtil;

public class SpeedCalculator {
    final String TAG = "Welberel/SpeedCalculator";

    private double lastCount = 0;
    private double lastTime = 0;
    private double lastSpeed = 0;
    private int restCount = 0;
    private boolean isFirstTime = true;
    /**
     * firstTime is the wall-clock time when an unchanged sensor time was first seen; it is used
     * only for the 2.9 s timeout.
     */
    long firstTime;
    long timeDifference;

    private static long lastProcessTime;
    private static long lastSameTime;
    /**
     * These four fields are static, so every SpeedCalculator instance shares one GPSToTN state;
     * initGPSToTNValue clears all four.
     */
    private static long lastFixTime=0;
    private static boolean isSameTime = false;

    private static double tempDistance = 0;
    private static int lastGPSCount = 0;
    private static double lastGPSDoubleTime = 0;


    public double calculate(int count, int time, double wheelSize, boolean rockerBit) {
        // rockerBit doubles the factor, so the same count and time differences give twice the
        // speed.
        double resolution = 1.024;
        if(rockerBit)
            resolution = 2.048;


        DebugUtil.d(TAG, "debug speed Count = " + count + ", Time = " + time);

        DebugUtil.d(TAG, "debug speed init time=" + time + ", lastTime=" + lastTime + " ,lastCount=" + lastCount+" ,restCount=" + restCount);

        // unchanged sensor time: report 0 once it stays unchanged for 2.9 s
        if (time == (int) lastTime) {

            lastTime = time;
            if (isFirstTime == true) {
                firstTime = System.currentTimeMillis();
                isFirstTime = false;
            }
            timeDifference = System.currentTimeMillis() - firstTime;
            DebugUtil.d(TAG, "-debug speed time difference = "
                    + timeDifference);
            // The timeout uses System.currentTimeMillis, not sensor time; since lastSpeed is
            // zeroed, later repeats also return 0.
            if ((isFirstTime == false) && (timeDifference >= 2900)) {

                lastSpeed = 0;
                DebugUtil.d(TAG, "-debug speed time show result =0 at "
                        + timeDifference);
                return lastSpeed;
            } else {
                return lastSpeed;
            }

        } else if (time != (int) lastTime) {
            DebugUtil.d(TAG, "Check time and last time, time = " + time + ", last time = " + lastTime);
            // With a changed time and a count of 0, the method returns the last speed and keeps the
            // old baseline, so the next reading counts the revolutions across the wrap.
            if (count == 0) {
                return lastSpeed;
            } else if (time - lastTime >= 2900) {
                // A raw forward jump of 2900 or more sensor units rebases both count and time and
                // returns 0 without changing lastSpeed; a wrapped time gives a negative difference
                // and skips this branch.
                lastTime = time;
                if (count != 0) {
                    lastCount = count;
                }
                return 0;
            }
        }
        // Reaching this point means the time changed, so the unchanged-time timer restarts on the
        // next repeat.
        isFirstTime = true;
        restCount = 0;


        //1. if count and time are not positive, keep lastSpeed.
        if ((count <= 0) && (time <= 0)) {
            DebugUtil.d(TAG, "debug speed part C" + count + " ,time=" + time + " ,Speed = " + lastSpeed);
            return lastSpeed;
        }
        //2. If there is no previous reading yet, store this one and set Speed = 0.
        if (((lastCount <= 0)) && ((lastTime <= 0))) {
            lastCount = count;
            lastTime = time;
            DebugUtil.d(TAG, "debug speed part D" + count + " ,time=" + time + " ,Speed = 0");
            lastSpeed = 0.0;
            return 0.0;
        }

        // The masks make wraps count forward: count 254 then 3 gives 5, and time 65500 then 476
        // gives 512.
        double currentCount = ((int) (count - lastCount) & 0xff);
        double timeDifference = ((int) (time - lastTime) & 0xffff);

        // With wheelSize in millimetres, time in 1/1024 s and resolution 1.024, the result is
        // km/h: 1 revolution over 1024 units with wheelSize 2096 gives 2096 × 3.6 / 1000 = 7.5456.
        double Speed = (currentCount / timeDifference)   //revolutions per time unit
                * wheelSize
                * 3.6 * resolution;

        DebugUtil.d(TAG, "SpeedCalculate count = " + currentCount + " ,time=" + timeDifference );

        // NaN arises only from 0/0 here and keeps the previous speed.
        if (Double.isNaN((Speed))) {
            Speed = lastSpeed;
        }
        DebugUtil.d(TAG, "SpeedCalculate speed debug GPS speed Count = " + (count - lastCount) + "/" + count + " ,time=" + (time - lastTime) + "/" + time + " ,Speed = " + Speed);
        lastCount = count;
        lastTime = time;
        lastSpeed = Speed;


        DebugUtil.d(TAG, "SpeedCalculate speed = " + Speed);
        DebugUtil.d(TAG, "debug speed part E " + count + " ,time=" + time + " ,Speed = " + Speed);

        return Speed;
    }
    /**
     * Returns {count, time} as a difference pair for one fix. Feeding it through calculate's
     * formula with resolution 1.024 gives back speedKmh before rounding, since the count and
     * wheelSize cancel out.
     */
    public int[] GPSToTN(double speedKmh, double speedMs, double wheelSize, long fixTime) {
        long elapsed = fixTime - lastFixTime;
        int SpeedDistance[] = new int[2];
        // Needs at least 1000 since the previous fixTime and a nonzero previous fixTime. The
        // first call only records fixTime.
        if (elapsed >= 1000 && lastFixTime > 0){
            if(elapsed >= 1000 && speedMs > 0) {
                // add the distance carried over from the previous call
                    double tempNumDistance = speedMs * 1000 + tempDistance;
                    tempDistance = 0;
                    DebugUtil.d(TAG, "20160407 tempNumDistance=" + tempNumDistance + ", tempDistance=" + tempDistance);

                if (tempNumDistance / wheelSize > 0 && tempNumDistance / wheelSize < 1) {
                        // less than one count: carry the distance over and repeat the last values
                        lastFixTime = fixTime;
                        tempDistance = tempNumDistance;
                        SpeedDistance[0] = lastGPSCount;
                        SpeedDistance[1] = (int) (lastGPSDoubleTime);
                    return SpeedDistance;
                } else if (tempNumDistance / wheelSize == 0) {
                    // Reached when tempNumDistance / wheelSize is exactly 0; zeros are returned
                    // and lastFixTime is left as it was.
                    SpeedDistance[0] = 0;
                    SpeedDistance[1] = 0;
                    return SpeedDistance;
                } else {
                    // The previous pair is saved so that either range check below can restore it.
                    int tmpCountInt = lastGPSCount;
                    int tmpTimeInt = (int) lastGPSDoubleTime;
                    // Whole counts only. The fraction below one wheelSize is dropped, not carried.
                    lastGPSCount = (int) (tempNumDistance / wheelSize);
                    // time = 3.6 × wheelSize × 1.024 × count / speedKmh. For example, wheelSize 2096,
                    // speedKmh 20 and count 2 give 772.67, which becomes 773.
                    lastGPSDoubleTime = 3.6 * wheelSize * 1.024 / (speedKmh / lastGPSCount);
                    // Rounds half up, except that an exact .5 fraction rounds down.
                    if (lastGPSDoubleTime - (int) (lastGPSDoubleTime) > .5)
                        lastGPSDoubleTime = (int) (lastGPSDoubleTime) + 1;
                    else
                        lastGPSDoubleTime = (int) (lastGPSDoubleTime);
                    // reject implausible count/time ratios and keep the previous values
                    if(lastGPSCount / lastGPSDoubleTime > 0.0138819){
                        lastGPSDoubleTime = tmpTimeInt;
                        lastGPSCount = tmpCountInt;
                    }
                    // The lower bound also restores the previous pair, so this branch returns
                    // either the new pair or the last accepted one.
                    if(lastGPSCount / lastGPSDoubleTime < 2.5e-06){
                        lastGPSDoubleTime = tmpTimeInt;
                        lastGPSCount = tmpCountInt;
                    }
                    // For example, when a rejected pair is restored from the zero pair left by
                    // initGPSToTNValue, zeros are returned.
                    if(lastGPSCount == 0 && lastGPSDoubleTime==0){
                        SpeedDistance[0] = 0;
                        SpeedDistance[1] = 0;
                        lastFixTime = fixTime;
                        return SpeedDistance;
                    }
                    SpeedDistance[0] = lastGPSCount;
                    SpeedDistance[1] = (int) (lastGPSDoubleTime);
                    lastFixTime = fixTime;
                    return SpeedDistance;
                }
            }else {
                // A speedMs of zero or below gives zeros but still advances lastFixTime.
                SpeedDistance[0] = 0;
                SpeedDistance[1] = 0;
                lastFixTime = fixTime;
                return SpeedDistance;
            }
        }else{
            // The first call, or one less than 1000 after the previous fixTime, only records
            // fixTime.
            SpeedDistance[0] = 0;
            SpeedDistance[1] = 0;
            lastFixTime = fixTime;
            return SpeedDistance;
        }
    }
    /**
     * Clears the shared GPS state so that the next GPSToTN call only records its fixTime and
     * carries no leftover distance.
     */
    public void initGPSToTNValue(){
        lastFixTime=0;
        tempDistance=0;
        lastGPSCount = 0;
        lastGPSDoubleTime = 0;
    }
}
