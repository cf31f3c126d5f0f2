// Stand-in for com.github.mikephil.charting.data.LineDataSet of MPAndroidChart 3.0.x,
// which no registry here serves.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * Entries joined by a line, with a dot at each entry.
 */
public class LineDataSet extends DataSet<Entry> implements ILineDataSet {
	private float lineWidth = 1f;
	private float circleRadius = 4f;
	private int circleColor = Color.rgb(100, 181, 246);

	public LineDataSet(List<Entry> entries, String label) {
		super(entries, label);
	}

	/** Line width in dp, kept within 0.2 to 10. */
	public void setLineWidth(float width) {
		lineWidth = Math.max(0.2f, Math.min(10f, width));
	}

	@Override
	public float getLineWidth() {
		return lineWidth;
	}

	/** Dot radius in dp. */
	public void setCircleRadius(float radius) {
		circleRadius = radius;
	}

	@Override
	public float getCircleRadius() {
		return circleRadius;
	}

	public void setCircleColor(int color) {
		circleColor = color;
	}

	@Override
	public int getCircleColor() {
		return circleColor;
	}
}
