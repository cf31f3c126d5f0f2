// Stand-in for com.github.mikephil.charting.data.PieData of MPAndroidChart 3.0.x,
// which no registry here serves.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IValueFormatter;

/**
 * The data of a PieChart: one data set and how its values are written.
 */
public class PieData {
	private final PieDataSet dataSet;
	private IValueFormatter valueFormatter;
	private float valueTextSize = 13f;
	private int valueTextColor = Color.BLACK;

	public PieData(PieDataSet dataSet) {
		this.dataSet = dataSet;
	}

	public PieDataSet getDataSet() {
		return dataSet;
	}

	public void setValueFormatter(IValueFormatter formatter) {
		valueFormatter = formatter;
	}

	/** The formatter, or null for plain numbers. */
	public IValueFormatter getValueFormatter() {
		return valueFormatter;
	}

	/** Value text size in dp. */
	public void setValueTextSize(float size) {
		valueTextSize = size;
	}

	public float getValueTextSize() {
		return valueTextSize;
	}

	public void setValueTextColor(int color) {
		valueTextColor = color;
	}

	public int getValueTextColor() {
		return valueTextColor;
	}
}
