/*
 * Classifies cadence against its average: 0 gives DEFAULT, higher gives UP, lower gives DOWN, and
 * equal gives MEDIUM, with no rounding.
 */
package com.welberel.wellfit_ya.calculator;

import com.welberel.wellfit_ya.entity.PacerEnum;

public class RPMPacer {
	public PacerEnum getPacerEnum(int rpm, int avg_rpm) {
		if (rpm == 0)
			return PacerEnum.DEFAULT;
		else if (rpm > avg_rpm)
			return PacerEnum.UP;
		else if (rpm < avg_rpm)
			return PacerEnum.DOWN;
		else
			return PacerEnum.MEDIUM;
	}
}
