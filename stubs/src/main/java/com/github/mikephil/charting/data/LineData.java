// Stand-in for com.github.mikephil.charting.data.LineData of MPAndroidChart 3.0.x,
// which no registry here serves.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * The data sets of a LineChart.
 */
public class LineData {
	private final List<ILineDataSet> dataSets;

	public LineData(List<ILineDataSet> dataSets) {
		this.dataSets = new ArrayList<>(dataSets);
	}

	public List<ILineDataSet> getDataSets() {
		return dataSets;
	}
}
