/*
 * Accumulates riding seconds from a 16-bit sensor time, adding each wrapped difference to
 * totalTime and storing the whole seconds in a single RidingTime object that every call returns.
 */
package com.welberel.wellfit_ya.calculator;

import com.welberel.wellfit_ya.entity.RidingTime;

public class RidingTimeCalculator {
	final String TAG = "Debug/RidingTimeCalculator";
	
	private int lastTime;
    private double totalTime;
    private RidingTime ridingTime = new RidingTime();
    private int resetCount;
    private int resetLastTime;

	public RidingTimeCalculator(){
		super();
        lastTime = 0;
        totalTime = 0;
        resetCount = 0;
	}

	public RidingTime calculate(int time) {
        if(time == resetLastTime){
            // Once the same time has arrived five times in a row, lastTime is cleared, so the gap
            // before the next new time is not added.
            if(resetCount >= 4){
                lastTime = 0;
                return ridingTime;
            }
            resetCount ++;
            return ridingTime;
        }else{
            resetCount = 0;
            resetLastTime= time;
        }
        if(lastTime > 0){
            // sensor time is a 16 bit value in 1/1024 s
            totalTime += (time - lastTime & 0xffff)/1024.0;
            // Example: 65000 then 500 adds 1036 / 1024, about 1.01 s; totalSeconds keeps only the
            // truncated whole seconds.
            ridingTime.setTotalSeconds((int)totalTime);
        }

        lastTime =  time;

		return ridingTime;
	}

	public void start() {
		
	}

	public void stop() {
		
	}

	private void reset() {
		ridingTime.setHour(0);
		ridingTime.setMinute(0);
		ridingTime.setSecond(0);
        totalTime = 0;
	}
}
