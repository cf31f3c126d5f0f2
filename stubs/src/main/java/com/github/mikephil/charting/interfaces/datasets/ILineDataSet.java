// Stand-in for com.github.mikephil.charting.interfaces.datasets.ILineDataSet of MPAndroidChart 3.0.x,
// which no registry here serves.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

/**
 * A data set a LineChart can draw.
 */
public interface ILineDataSet {
	int getEntryCount();

	Entry getEntryForIndex(int index);

	String getLabel();

	int getColor();

	boolean isDrawValuesEnabled();

	/** Line width in dp. */
	float getLineWidth();

	/** Radius of the dot drawn at each entry, in dp. */
	float getCircleRadius();

	int getCircleColor();
}
