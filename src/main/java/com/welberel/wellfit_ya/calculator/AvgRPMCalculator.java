/*
 * Keeps a truncated integer mean of RPM readings other than zero. A zero returns the previous
 * mean, while negative readings are still added.
 */
package com.welberel.wellfit_ya.calculator;

/**
 * 計算平均RPM，0不列入計算
 */
public class AvgRPMCalculator {

	final String TAG = "Debug/AvgRPMCalculator";

	private int count = 0;
	private int sum;
	
	private int lastAvgRPM = 0;

	public AvgRPMCalculator() {
	}
	
	public int calculate(int RPM) {
		if (RPM == 0) {
			return lastAvgRPM;
		}
		
		sum += RPM;
		count++;
		lastAvgRPM = sum / count;
		return lastAvgRPM;
	}
	
	public void reset() {
		count = 0;
		sum = 0;
		lastAvgRPM = 0;
	}

}
