/*
 * Adds the milliseconds from mLastDate to now whenever the heart rate lies within the range, both
 * bounds included, and returns the total as whole seconds. mLastDate marks the start of each added
 * span, and reset clears the total.
 */
package com.welberel.wellfit_ya.calculator;

import com.welberel.wellfit_ya.entity.HeartRateRange;
import com.welberel.wellfit_ya.util.DateUtil;
import com.welberel.wellfit_ya.util.DebugUtil;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class TimeInTargetZoneCalculator {

	private long mMillSeconds = 0;
	
	public int calculate(HeartRateRange range, int mBpmData, Date mLastDate){
		DebugUtil.d("TimeInTatgetZoneCalculator", "TimeInTatgetZoneCalculator Min & Max tintout_value= " + range.getMin() + "~" + range.getMax());
		
		if(mBpmData >= range.getMin() && mBpmData <= range.getMax()){
			mMillSeconds = mMillSeconds + DateUtil.getDateDiff(mLastDate, new Date(), TimeUnit.MILLISECONDS);
			DebugUtil.d("TimeInTatgetZoneCalculator", "TimeInTatgetZoneCalculator tintout_value= IN");
		}	
		// Example: spans of 1500 ms and 800 ms total 2300 ms, which is returned as 2.
		return (int)(mMillSeconds / 1000);	
	}

	public void reset(){
		mMillSeconds = 0;
	}
}
