/*
 * Classifies current speed against the ride average as UP, DOWN or MEDIUM after truncating both to
 * hundredths, and returns DEFAULT when speed truncates to 0.
 */
package com.welberel.wellfit_ya.calculator;

import com.welberel.wellfit_ya.entity.PacerEnum;

public class SpeedPacer {
    final String TAG = "Welberel/SpeedPacer";

    public PacerEnum getPacerEnum(double speed, double ride_avg_speed) {

        // compare with two decimals, truncated
        double speed_two = ((int)(speed*100))/100.0;
        double ride_avg_speed_two = ((int)(ride_avg_speed*100))/100.0;

        // Example: 20.239 and 20.231 both become 20.23, so the result is MEDIUM.
        if (speed_two == 0.0)
            return PacerEnum.DEFAULT;
        else if (speed_two > ride_avg_speed_two)
            return PacerEnum.UP;
        else if (speed_two < ride_avg_speed_two)
            return PacerEnum.DOWN;
        else
            return PacerEnum.MEDIUM;
    }

}
