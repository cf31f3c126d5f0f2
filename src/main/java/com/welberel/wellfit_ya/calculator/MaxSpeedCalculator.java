/*
 * Keeps the highest speed passed to calculate since reset; only a strictly greater value replaces
 * it, starting from 0.
 */
package com.welberel.wellfit_ya.calculator;

public class MaxSpeedCalculator {
	final String TAG = "Debug/MaxSpeedCalculator";
	
	private double mMaxSpeed;
	
	public double calculate(double Speed) {
		if (mMaxSpeed < Speed) {
			mMaxSpeed = Speed;
		}
		return mMaxSpeed;
	}
	
	public void reset() {
		mMaxSpeed = 0;
	}
}
