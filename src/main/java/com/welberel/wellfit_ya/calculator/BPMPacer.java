/*
 * Classifies a value against inclusive bounds: zero gives DEFAULT, above high gives UP, below low
 * gives DOWN, and anything else gives MEDIUM.
 */
package com.welberel.wellfit_ya.calculator;

import com.welberel.wellfit_ya.entity.PacerEnum;

public class BPMPacer {
	
	public PacerEnum getPacerEnum(int current, int high, int low) {
		PacerEnum state = PacerEnum.DEFAULT;
		if (current == 0) {
			state = PacerEnum.DEFAULT;
		}else if(current > high) {
			state = PacerEnum.UP;
		}else if(current < low) {
			state = PacerEnum.DOWN;
		}else {
			state = PacerEnum.MEDIUM;
		}

		return state;
	}
	
	
}
