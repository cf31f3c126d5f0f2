/*
 * Classifies current power against the average as UP, DOWN or MEDIUM after truncating both to
 * hundredths, and returns DEFAULT when power truncates to 0.
 */
package com.welberel.wellfit_ya.calculator;

import com.welberel.wellfit_ya.entity.PacerEnum;

public class PowerPacer {
    final String TAG = "Welberel/PowerPacer";
    public PacerEnum getPacerEnum(double power, double avg_power) {

        // compare with two decimals, truncated
        double power_two = ((int)(power*100))/100.0;
        double avg_power_two = ((int)(avg_power*100))/100.0;

        // Example: a power of 0.009 truncates to 0.0 and gives DEFAULT whatever the average is.
        if (power_two == 0.0)
            return PacerEnum.DEFAULT;
        else if (power_two > avg_power_two)
            return PacerEnum.UP;
        else if (power_two < avg_power_two)
            return PacerEnum.DOWN;
        else
            return PacerEnum.MEDIUM;
    }

}
