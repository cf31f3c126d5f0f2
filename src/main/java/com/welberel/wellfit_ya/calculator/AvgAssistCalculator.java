/*
 * Keeps a truncated integer mean of positive assist readings, so 10 then 15 gives 25/2 = 12.
 * Readings of zero or less return the previous mean.
 */
package com.welberel.wellfit_ya.calculator;

/**
 * 計算平均外助，小於等於0的值不列入計算
 */
public class AvgAssistCalculator {

	final String TAG = "Debug/AvgAssistCalculator";

	private int count = 0;
	private int sum;
	
	private int lastAvgAssist = 0;

	public AvgAssistCalculator() {
	}
	
	public int calculate(int assistPower) {
		if (assistPower <= 0) {
			return lastAvgAssist;
		}
		
		sum += assistPower;
		count++;
		lastAvgAssist = sum / count;
		return lastAvgAssist;
	}
	
	public void reset() {
		count = 0;
		sum = 0;
		lastAvgAssist = 0;
	}

}
