/*
 * Adds the milliseconds from mLastDate to now whenever the heart rate is at or above the range
 * maximum, and returns the total as whole seconds; reset clears it.
 */
package com.welberel.wellfit_ya.calculator;

import com.welberel.wellfit_ya.entity.HeartRateRange;
import com.welberel.wellfit_ya.util.DateUtil;
import com.welberel.wellfit_ya.util.DebugUtil;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class TimeOutTargetZoneCalculator {
	private int mMillSeconds = 0;	
	
	public int calculate(HeartRateRange range, int mBpmData, Date mLastDate){
		DebugUtil.d("TimeOutTargetZoneCalculator", "TimeOutTargetZoneCalculator Max tintout_value= " + range.getMax());
		
		// A rate equal to the maximum counts here and also counts as in-zone in
		// TimeInTargetZoneCalculator; each span is cast to int before it is added.
		if(mBpmData >= range.getMax()){
			mMillSeconds = mMillSeconds + (int)DateUtil.getDateDiff(mLastDate, new Date(), TimeUnit.MILLISECONDS);
			DebugUtil.d("TimeInTatgetZoneCalculator", "TimeInTatgetZoneCalculator tintout_value= OUT");
		}	
		return mMillSeconds / 1000;
	}
	
	public void reset(){
		mMillSeconds = 0;
	}
}
