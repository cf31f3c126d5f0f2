/*
 * Keeps a running double mean of speed readings, so 10 then 20 gives 15.0. Exact zeros are skipped
 * and return the previous mean.
 */
package com.welberel.wellfit_ya.calculator;

public class AvgSpeedCalculator2 {

	final String TAG = "Debug/AvgSpeedCalculator2";

	private double count = 0;
	private double sum;

	private double lastAvgSpeed = 0;

	public AvgSpeedCalculator2() {
	}

	public double calculate(double speed) {
		if (speed == 0) {
			return lastAvgSpeed;
		}

		sum += speed;
		count++;
		lastAvgSpeed = sum / count;
		return lastAvgSpeed;
	}

	public void reset() {
		count = 0;
		sum = 0;
		lastAvgSpeed = 0;
	}

}
