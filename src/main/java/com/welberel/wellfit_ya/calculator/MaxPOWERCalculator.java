/*
 * Keeps the highest power passed to calculate since reset, starting at 0, so negative values never
 * register.
 */
package com.welberel.wellfit_ya.calculator;

public class MaxPOWERCalculator {
	final String TAG = "Debug/MaxPOWERCalculator";
	private int mMaxPOWER;
	
	public int calculate(int power){
		if(mMaxPOWER < power){
			mMaxPOWER = power;
		}
		return mMaxPOWER;
	}
	
	public void reset(){
		mMaxPOWER = 0;
	}
}
