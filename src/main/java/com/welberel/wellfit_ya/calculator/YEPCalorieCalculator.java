/*
 * Turns a running calorie total into the calories counted since a baseline: the first reading
 * becomes the baseline, and each later reading returns its rounded difference from that baseline.
 * A difference that is negative or above the limit resets the baseline, so the next reading starts
 * a new count. A difference above the limit also asks WellfitService to save data.
 */
package com.welberel.wellfit_ya.calculator;

import com.welberel.wellfit_ya.WellfitService;
import com.welberel.wellfit_ya.entity.Gender;
import com.welberel.wellfit_ya.util.DebugUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

@Deprecated
public class YEPCalorieCalculator {

    final String TAG = "Debug/TripCalorieCalculator";

    /**
     * Baseline total that later readings are measured against. The value -1 means no baseline is
     * held, and both reset branches set it back to -1.
     */
    private double oriCalorie;

    public YEPCalorieCalculator() {
        oriCalorie = -1;
    }

    public double calculate(double currOriCal) {
        DebugUtil.d(TAG, "__|__=======currOriCal = " + currOriCal);

        double currCalorie = 0;

        // This branch runs on the first call after construction or after a reset. For example,
        // 100.0 becomes the baseline and the call returns 0; a next reading of 112.5 then returns
        // 12.5.
        if (oriCalorie == -1) {
            oriCalorie = currOriCal;
            DebugUtil.d(TAG, "__|__OriCalorie = " + oriCalorie + ", currCalorie = " + currCalorie);
            return currCalorie;
        }

        // Rounds the difference to three decimals, so 12.34567 becomes 12.346. Locale.US keeps '.'
        // as the decimal separator, so parseDouble can read the text.
        String caloriesFloat = new DecimalFormat("##.000", DecimalFormatSymbols.getInstance(Locale.US)).format((currOriCal - oriCalorie));

        double calorieDiff = Double.parseDouble(caloriesFloat);
        // A jump above 9999.99 is out of range. The service is told to save data, the baseline is
        // dropped, and 0 is returned, so the next reading becomes the new baseline.
        if (calorieDiff > 9999.99) {
            WellfitService.overCalorieLimitSaveData();
            oriCalorie = -1;
        } else if (calorieDiff < 0) {
            // A falling total also drops the baseline and returns 0, so counting restarts from the
            // next reading.
            oriCalorie = -1;
        } else {
            currCalorie = calorieDiff;
        }

        DebugUtil.d(TAG, "__|__OriCalorie = " + oriCalorie + ", currCalorie = " + currCalorie);

        return currCalorie;
    }

    /**
     * The formula is chosen by age band and gender, multiplied by a weight or coefficient, and
     * divided by 60; any age under 8 returns 0. Where a branch already multiplies by weight,
     * bodyWeight is replaced by a coefficient for the last line. For example, a 30-year-old male
     * of 70 kg with ftpMetric 100 gives (0.1375 - 0.0695) * 70 / 60 ≈ 0.0793.
     */
    private double getCalorieWithMetric(double ftpMetric, double bodyWeight, Gender gender, int age) {
        double calorie = 0;

        //體重.0~.4都會被捨棄 / .5~.9會進位
        int tempWeightTwo = (int) Math.round(bodyWeight * 10);
        bodyWeight = tempWeightTwo / 10D;

        DebugUtil.d(TAG, "Calorie Weight KG= " + bodyWeight);

        if (8 <= age && age <= 11) {
            if (gender == Gender.MALE) {
                calorie = ((ftpMetric * 0.001515) - 0.09672);
            } else {
                calorie = ((ftpMetric * 0.001408) - 0.09546);
            }
        } else if (12 <= age && age <= 19) {
            if (gender == Gender.MALE) {
                calorie = ((ftpMetric * 0.001445) - 0.08311);
            } else {
                // 體重已計入，最後改乘以係數
                calorie = (ftpMetric * 0.001445 - 0.08311) * bodyWeight;
                bodyWeight = 0.85;
            }
        } else if (20 <= age && age <= 49) {
            if (gender == Gender.MALE) {
                calorie = ((ftpMetric * 0.001375) - 0.0695);
            } else {
                calorie = (ftpMetric * 0.001375 - 0.0695) * bodyWeight;
                bodyWeight = 0.8;
            }
        } else if (50 <= age) {
            if (gender == Gender.MALE) {
                calorie = (ftpMetric * 0.001375 - 0.0695) * bodyWeight;
                bodyWeight = 0.9;
            } else {
                calorie = (ftpMetric * 0.001238 - 0.06255) * bodyWeight;
                bodyWeight = 0.75;
            }
        } else {
            return 0;
        }

        //calories = (Kcal/min * 60min / 1hour) / 60s / 1min
        double result = calorie * bodyWeight / 60;
        return result;
    }
}
