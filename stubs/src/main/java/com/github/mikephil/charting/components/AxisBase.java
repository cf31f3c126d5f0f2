// Stand-in for com.github.mikephil.charting.components.AxisBase of MPAndroidChart 3.0.x,
// which no registry here serves.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * What the axes of a chart have in common: line, grid, labels and range.
 */
public abstract class AxisBase extends ComponentBase {
	private boolean drawAxisLine = true;
	private boolean drawGridLines = true;
	private boolean axisMinCustom;
	private float axisMinimum;
	private IAxisValueFormatter valueFormatter;
	private int labelCount = 6;
	private boolean forceLabels;

	public void setDrawAxisLine(boolean enabled) {
		drawAxisLine = enabled;
	}

	public boolean isDrawAxisLineEnabled() {
		return drawAxisLine;
	}

	public void setDrawGridLines(boolean enabled) {
		drawGridLines = enabled;
	}

	public boolean isDrawGridLinesEnabled() {
		return drawGridLines;
	}

	/** Fixes the lowest value of the axis instead of taking it from the data. */
	public void setAxisMinimum(float min) {
		axisMinCustom = true;
		axisMinimum = min;
	}

	public boolean isAxisMinCustom() {
		return axisMinCustom;
	}

	public float getAxisMinimum() {
		return axisMinimum;
	}

	public void setValueFormatter(IAxisValueFormatter formatter) {
		valueFormatter = formatter;
	}

	/** The formatter, or null for plain numbers. */
	public IAxisValueFormatter getValueFormatter() {
		return valueFormatter;
	}

	/**
	 * Number of labels, kept within 2 to 25. With force, exactly that many are drawn, evenly
	 * spaced from the lowest to the highest value.
	 */
	public void setLabelCount(int count, boolean force) {
		labelCount = Math.max(2, Math.min(25, count));
		forceLabels = force;
	}

	public int getLabelCount() {
		return labelCount;
	}

	public boolean isForceLabelsEnabled() {
		return forceLabels;
	}
}
