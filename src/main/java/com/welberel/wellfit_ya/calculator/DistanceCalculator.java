package com.welberel.wellfit_ya.calculator;

import com.welberel.wellfit_ya.MyGPSService;
import com.welberel.wellfit_ya.WellfitService;
import com.welberel.wellfit_ya.entity.Unit;
import com.welberel.wellfit_ya.util.DebugUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class DistanceCalculator {
	private long totalCount = 0;
    private double dist;

    private int lastCount = -1;
    private int lastTime =0;

    public double calculate(int count, int time, int wheelSize, Unit unit) {
        // A reading with both count and time at 0 returns the last distance and leaves the stored
        // counters unchanged.
        if ((count==0)&&(time==0)) return dist;

        DebugUtil.d("Distance Calculator", "Dis calculate= Count " +
                count + ", Last count " + lastCount);
    	// A lastCount of -1 means there is no baseline yet, so the first reading only records count
    	// and time. A count of 0 is a reading like any other, as the counter wraps through it.
    	if (lastCount != -1){
			if (count != lastCount || time !=lastTime) {
				// sensor counter is 8 bit and wraps around
				totalCount+= (count-lastCount & 0xff);
			}
		}
        lastTime = time;
        lastCount = count;
        /**
         * wheel size (mm) * count = mm
         * mm / 1000000 = km
         */
        dist = ((double)totalCount * (double)wheelSize)/1000000.0;
        // round to three decimals
        DecimalFormat df1 = new DecimalFormat("##.000", DecimalFormatSymbols.getInstance(Locale.US));
        // Locale.US keeps '.' as the decimal separator, so parseDouble can read the formatted
        // text.
        dist = Double.parseDouble(df1.format(dist));
        if(unit == Unit.METRIC){
            // Distance is always in km. Reaching 999.99 km saves the data, then clears the count,
            // the distance and the GPS riding time.
            if (dist >= 999.99){
                WellfitService.overOdoLimitSaveData();
                totalCount = 0;
                dist = 0.0;
                MyGPSService.over999kmResetRidingTime();
            }
        }else{
            // 999.99 mi × 1.609344 = 1609.32791 km.
            if (dist >= 1609.32791){
                WellfitService.overOdoLimitSaveData();
                totalCount = 0;
                dist = 0.0;
                MyGPSService.over999kmResetRidingTime();
            }
        }
        return dist;
    }

    /**
     * lastCount is kept, so the next reading adds only the revolutions counted after this reset.
     */
    public void forRidingTimeOver99Hour() {
        dist = 0.0;
        totalCount = 0;
    }
}
