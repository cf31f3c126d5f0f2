/*
 * Keeps a truncated integer mean of positive power readings, so 100 then 151 gives 125. Zero or
 * negative readings return the previous mean.
 */
package com.welberel.wellfit_ya.calculator;

/**
 * 計算平均瓦數，小於等於0的值不列入計算
 */
public class AvgPOWERCalculator {

	final String TAG = "Debug/AvgPOWERCalculator";

	private int count = 0;
	private int sum;
	
	private int lastAvgPOWER = 0;

	public AvgPOWERCalculator() {
	}
	
	public int calculate(int power) {
		if (power <= 0) {
			return lastAvgPOWER;
		}
		
		sum += power;
		count++;
		lastAvgPOWER = sum / count;
		return lastAvgPOWER;
	}
	
	public void reset() {
		count = 0;
		sum = 0;
		lastAvgPOWER = 0;
	}

}
