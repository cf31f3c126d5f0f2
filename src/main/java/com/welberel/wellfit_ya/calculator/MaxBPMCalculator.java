/*
 * Keeps the highest heart rate passed to calculate since reset; the maximum starts at 0.
 */
package com.welberel.wellfit_ya.calculator;

public class MaxBPMCalculator {
	final String TAG = "Debug/MaxBPMCalculator";
	
	private int mMaxBPM;
	
	public int calculate(int bpm) {
		if (mMaxBPM < bpm) {
			mMaxBPM = bpm;
		}
		return mMaxBPM;
	}
	
	public void reset() {
		mMaxBPM = 0;
	}
}
