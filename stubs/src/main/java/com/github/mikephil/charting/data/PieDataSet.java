// Stand-in for com.github.mikephil.charting.data.PieDataSet of MPAndroidChart 3.0.x,
// which no registry here serves.
package com.github.mikephil.charting.data;

import java.util.List;

/**
 * The slices of a pie chart.
 */
public class PieDataSet extends DataSet<PieEntry> {
	private float sliceSpace;
	private float selectionShift = 18f;

	public PieDataSet(List<PieEntry> entries, String label) {
		super(entries, label);
	}

	/** Gap between slices in dp, kept within 0 to 20. */
	public void setSliceSpace(float space) {
		sliceSpace = Math.max(0f, Math.min(20f, space));
	}

	public float getSliceSpace() {
		return sliceSpace;
	}

	/** How far a highlighted slice moves out, in dp. */
	public void setSelectionShift(float shift) {
		selectionShift = shift;
	}

	public float getSelectionShift() {
		return selectionShift;
	}
}
