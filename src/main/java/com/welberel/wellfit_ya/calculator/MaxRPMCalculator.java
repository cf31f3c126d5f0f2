/*
 * Keeps the highest cadence passed to calculate since reset; the maximum starts at 0.
 */
package com.welberel.wellfit_ya.calculator;

public class MaxRPMCalculator {
	final String TAG = "Debug/MaxRPMCalculator";
	private int mMaxRPM;
	
	public int calculate(int rpm){
		if(mMaxRPM < rpm){
			mMaxRPM = rpm;
		}
		return mMaxRPM;
	}
	
	public void reset(){
		mMaxRPM = 0;
	}
}
