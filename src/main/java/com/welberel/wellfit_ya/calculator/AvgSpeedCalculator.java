/*
 * Computes average speed per hour from a trip distance and a riding time given as hours, minutes
 * and seconds. For example, distance 10 over 0:30:00 gives 10 / 1800 * 3600 = 20. A null or zero
 * time gives 0.
 */
package com.welberel.wellfit_ya.calculator;

import com.welberel.wellfit_ya.entity.RidingTime;
import com.welberel.wellfit_ya.util.DebugUtil;

@Deprecated
public class AvgSpeedCalculator {

	final String TAG = "Debug/AvgSpeedCalculator";

	public AvgSpeedCalculator() {

	}

	/**
	 * 以行駛距離與騎乘時間計算每小時的平均速度
	 */
	public double calculate(double tripDistance, RidingTime time) {
		double duration = toSeconds(time);
		DebugUtil.d(TAG, "tripDistance = " + tripDistance);
		DebugUtil.d(TAG, "druation = " + duration);
		if (duration > 0) {
			return tripDistance / duration * 3600;
		} else {
			return 0;
		}

	}

	private double toSeconds(RidingTime time) {
		if (time == null) {
			return 0;
		}
		return time.getHour() * 3600 + time.getMinute() * 60
				+ time.getSecond();
	}

}
