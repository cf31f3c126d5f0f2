// Stand-in for com.github.mikephil.charting.data.DataSet of MPAndroidChart 3.0.x,
// which no registry here serves.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * A labelled list of entries drawn in one or more colours.
 */
public abstract class DataSet<T extends Entry> {
	private final List<T> entries;
	private final String label;
	private final List<Integer> colors = new ArrayList<>();
	private boolean drawValues = true;

	public DataSet(List<T> entries, String label) {
		this.entries = entries == null ? new ArrayList<>() : entries;
		this.label = label;
		colors.add(Color.rgb(100, 181, 246));
	}

	public int getEntryCount() {
		return entries.size();
	}

	public T getEntryForIndex(int index) {
		return entries.get(index);
	}

	public String getLabel() {
		return label;
	}

	/** Draws the whole set in one colour. */
	public void setColor(int color) {
		colors.clear();
		colors.add(color);
	}

	/** Colours used in turn, one per entry. */
	public void setColors(int... colors) {
		this.colors.clear();
		for (int color : colors) {
			this.colors.add(color);
		}
	}

	public int getColor() {
		return colors.get(0);
	}

	public int getColor(int index) {
		return colors.get(index % colors.size());
	}

	public void setDrawValues(boolean enabled) {
		drawValues = enabled;
	}

	public boolean isDrawValuesEnabled() {
		return drawValues;
	}
}
