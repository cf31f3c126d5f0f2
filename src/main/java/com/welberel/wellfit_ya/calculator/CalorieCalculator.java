/*
 * Keeps a running calorie total. Each call with a heart rate of 90 or above adds
 * getCalorieWithMetric's value for the profile, and lower rates add nothing. The total is rounded
 * to three decimals; above 9999.99 the service is told to save its data and the total restarts at
 * 0.
 */
package com.welberel.wellfit_ya.calculator;

import com.welberel.wellfit_ya.WellfitService;
import com.welberel.wellfit_ya.entity.Gender;
import com.welberel.wellfit_ya.entity.UserProfile;
import com.welberel.wellfit_ya.util.DebugUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

@Deprecated
public class CalorieCalculator {

    final String TAG = "Debug/TripCalorieCalculator";

    private double calorie;

    public CalorieCalculator() {
    }

    public double calculate(final int heartRate, final UserProfile profile) {
        double caloriePerMin;
        if (heartRate >= 90) {
            DebugUtil.d(TAG, "Calorie Weight= " + profile.getWeight());
            caloriePerMin = getCalorieWithMetric(heartRate, profile.getWeight(), profile.getGender(), profile.getAge());
        } else {
            caloriePerMin = 0;
        }

        calorie += caloriePerMin;
        DecimalFormat df = new DecimalFormat("##.000", DecimalFormatSymbols.getInstance(Locale.US));
        // Keeps three decimals of the running total. Locale.US keeps '.' as the decimal separator,
        // so parseDouble can read the text.
        calorie = Double.parseDouble(df.format(calorie));

        if (calorie > 9999.99) {
            WellfitService.overCalorieLimitSaveData();
            calorie = 0;
        }

        return calorie;
    }


    /**
     * 依心跳、體重、性別與年齡計算每分鐘千卡
     */
    private double getCalorieWithMetric(final double heartRate, final double weight, final Gender gender, final int age) {
        //脂肪系數
        double coe = 1;

        // Rounds weight to one decimal, so 70.46 becomes 705 and then 70.5.
        int weightForInt = (int) Math.round(weight * 10);
        double weightKG = weightForInt / 10.0;
        DebugUtil.d(TAG, "Calorie Weight KG= " + weightKG);

        double cal;
        // Uses a linear heart-rate formula for each age band, scaled down for non-male users from
        // age 12 and for males from age 50. Ages under 8 give 0.
        if (age >= 8 && age <= 11) {
            //兒童
            if (gender == Gender.MALE) {
                //男生
                cal = (0.001515 * heartRate - 0.09672) * weightKG;
            } else {
                cal = (0.001408 * heartRate - 0.09546) * weightKG;
            }
        } else if (age >= 12 && age <= 19) {
            //青少年
            if (gender == Gender.MALE) {
                //男生
                cal = (0.001445 * heartRate - 0.08311) * weightKG;
            } else {
                cal = (0.001445 * heartRate - 0.08311) * weightKG;
                coe = 0.85;
            }
        } else if (age >= 20 && age <= 49) {
            if (gender == Gender.MALE) {
                //男生
                cal = (0.001375 * heartRate - 0.0695) * weightKG;
            } else {
                cal = (0.001375 * heartRate - 0.0695) * weightKG;
                coe = 0.8;
            }
        } else if (age >= 50) {
            //中年
            if (gender == Gender.MALE) {
                cal = (0.001375 * heartRate - 0.06950) * weightKG;
                coe = 0.9;
            } else {
                cal = (0.001238 * heartRate - 0.06255) * weightKG;
                coe = 0.75;
            }
        } else {
            //不在任何年齡範圍內
            cal = 0;
        }
        // For example, a male aged 30 with heart rate 120 and weight 70 gives (0.165 - 0.0695) *
        // 70 = 6.685, then / 60 ≈ 0.1114.
        cal = cal * coe / 60;
        return cal;
    }
}
