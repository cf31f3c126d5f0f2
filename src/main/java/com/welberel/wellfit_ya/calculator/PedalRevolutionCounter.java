package com.welberel.wellfit_ya.calculator;

public class PedalRevolutionCounter {
	// -1 until the first reading; 0 is a count like any other, as the counter wraps through it.
	private int lastCount=-1;
	private int totalCount=0;
	
	public int calculate(int count){
		if (lastCount != -1){
			// The 8-bit counter wraps: going from 250 to 5 adds (5-250)&0xff = 11.
			totalCount+= (count-lastCount &0xff);
		}

		lastCount = count;
		if(totalCount >= 999999){
			totalCount = 0;
		}
		return totalCount;
	}
}
