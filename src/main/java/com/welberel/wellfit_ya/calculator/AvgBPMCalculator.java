package com.welberel.wellfit_ya.calculator;

/**
 * 單純計算平均心跳，如果心跳不正常，不會加入計算
 */
public class AvgBPMCalculator {

	final String TAG = "Debug/AvgBPMCalculator";

	private int count = 0;
	private int sum;
	
	private int lastBPM = 0;
	
	private int BPMDifference  = 0;
	private int BPMDifferenceCount = 0;
	
	private int lastAvgBPM = 0;

	public AvgBPMCalculator() {
		
	}
	
	/**
	 * Readings under 30 are ignored, return the previous average and clear lastBPM.
	 */
	public int calculate(int BPM) {
		if (BPM < 30) {
			lastBPM = 0;
			return lastAvgBPM;
		}
		// A lastBPM of 0 means there is no previous reading, so the first one is no jump.
		BPMDifference  = lastBPM == 0 ? 0 : BPM - lastBPM;
		lastBPM = BPM;
		
		if (Math.abs(BPMDifference) >= 30) {
			BPMDifferenceCount++;
		}else if (BPMDifferenceCount > 0) {
			BPMDifferenceCount++;
			if (BPMDifferenceCount >= 4) {
				BPMDifferenceCount = 0;
			}
		}
		
		if (BPMDifference < 30 && BPMDifferenceCount == 0) {
			sum += BPM;
			count++;
		}
		
		// Integer average, truncated. While the readings since a reset are all skipped as jumps,
		// the previous average stays.
		if (count > 0) {
			lastAvgBPM = sum / count;
		}
		return lastAvgBPM;
	}
	
	
	/**
	 * lastBPM and BPMDifferenceCount are not cleared here.
	 */
	public void reset() {
		count = 0;
		sum = 0;
		lastAvgBPM = 0;
	}

}
