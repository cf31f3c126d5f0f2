// Stand-in for com.github.mikephil.charting.data.CandleEntry of MPAndroidChart 3.0.x,
// which no registry here serves.
package com.github.mikephil.charting.data;

/**
 * An entry with a high and a low value; its y is their middle.
 */
public class CandleEntry extends Entry {
	private final float high;

	public CandleEntry(float x, float high, float low) {
		super(x, (high + low) / 2f);
		this.high = high;
	}

	public float getHigh() {
		return high;
	}
}
