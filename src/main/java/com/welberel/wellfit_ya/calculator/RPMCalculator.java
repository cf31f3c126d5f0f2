/*
 * Derives pedal cadence from a cumulative 8-bit crank count and a 16-bit event time in 1/1024 s.
 * Each call compares the reading with the stored previous pair. An unchanged time returns the last
 * cadence until 2.9 s of wall-clock time pass, and then 0. The first usable reading only sets the
 * baseline. Later readings give revolutions per minute from the wrapped differences, capped at
 * 199, with one sudden rise of 100 or more held back.
 */
package com.welberel.wellfit_ya.calculator;

import com.welberel.wellfit_ya.util.DebugUtil;

public class RPMCalculator {
	final String TAG = "Debug/RPMCalculator";
	
    private double lastCount = 0;
    private double lastTime = 0;
    private double lastRPM = 0;
    private int restCount = 0;
	private long lastProcessTime;
	private long lastSameTime;
    private boolean isSameTime = false;
    private boolean banedOverHundred = false;
    private boolean isFirstTime = true;
    long firstTime;
    long timeDifference;


    public int calculate(int count, int time) {
		DebugUtil.d(TAG, "debug RPM Time = " + time );

        DebugUtil.d(TAG, "debug RPM init lastTime=" + lastTime + " ,lastCount=" + lastCount +" ,restCount=" +restCount);
        // A time of 0 counts as an unchanged time, so it takes the unchanged path below.
        if(time == 0){
            time = (int) lastTime;
        }

        // unchanged sensor time: report 0 once it stays unchanged for 2.9 s
        if ( time == (int) lastTime){

            lastTime = time;
            if(isFirstTime == true) {
                // firstTime is the wall-clock time of the first unchanged reading; isFirstTime
                // stays false until the sensor time changes again.
                firstTime = System.currentTimeMillis();
                isFirstTime = false;
            }
            timeDifference = System.currentTimeMillis() - firstTime;
            DebugUtil.d(TAG, "-debug rpm time difference = " + timeDifference);
            if((isFirstTime == false) && (timeDifference >= 2900) ){

                // Zeroing lastRPM makes every later repeat return 0 as well.
                lastRPM = 0;
                DebugUtil.d(TAG, "-debug rpm time show result =0 at " + timeDifference);
                return (int) lastRPM;
            } else {
                return (int) lastRPM;
            }

        }else{
            isFirstTime = true;
            restCount = 0;
        }

        //1. if count and time are not positive, keep lastRPM.
        if((count <= 0) && (time <= 0)) {
            DebugUtil.d(TAG, "debug RPM part C " + count + " ,time=" + time + " ,RPM = " + lastRPM);
            return (int) lastRPM;
        }
        //2. If there is no previous reading yet, store this one and set RPM = 0.
        if( (( lastCount <= 0 ) && ( lastTime <= 0 )) ) {
            // lastCount and lastTime start at 0, so the first positive reading only becomes the
            // baseline and reports 0.
            lastCount = count;
            lastTime = time;
            DebugUtil.d(TAG, "debug RPM part D " + count + " ,time=" + time + " ,RPM = 0");
            lastRPM =0;
            return 0;
        }


        // The masks match the counter widths so that wraps count forward: count 254 then 3 gives
        // 5, and time 65000 then 500 gives 1036. This local timeDifference is in sensor units,
        // apart from the wall-clock field.
        double currentCount = ((int) (count - lastCount) & 0xff);
        double timeDifference = ((int) (time - lastTime  ) & 0xffff);

        // Example: 2 revolutions over 1024 time units give 2 / 1024 × 60 × 1024 = 120 RPM; a 0/0
        // gives NaN, which keeps the last value.
        double RPM = (currentCount / timeDifference) * 60 * 1024;

        if(Double.isNaN((RPM) )) {
            RPM = lastRPM;
        }
        if (RPM > 199) {
            RPM = 199;
        }
        // ignore a single jump of 100 or more
        if((RPM - lastRPM) >= 100 && banedOverHundred == false){
            // The held value still becomes lastRPM, so the next rise of 100 or more from it is
            // accepted and clears the flag; until such a rise the flag stays set.
            banedOverHundred = true;
            RPM = lastRPM;
        }else if ((RPM - lastRPM) >= 100 && banedOverHundred == true){
            banedOverHundred = false;
        }
        lastCount = count;
        lastTime  = time;
        lastRPM   =  RPM;



        DebugUtil.d(TAG, "debug RPM part E " + count + " ,time=" + time + " ,RPM = " + RPM);

        // The cast truncates, so 119.9 is returned as 119.
        return (int) RPM;
	}
}
