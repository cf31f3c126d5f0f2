// Stand-in for com.github.mikephil.charting.components.Legend of MPAndroidChart 3.0.x,
// which no registry here serves.
package com.github.mikephil.charting.components;

/**
 * The legend of a chart: one coloured form and label per data set (per slice for a pie). The
 * entries are laid out in one row.
 */
public class Legend extends ComponentBase {
	public enum LegendVerticalAlignment {
		TOP, BOTTOM
	}

	public enum LegendHorizontalAlignment {
		LEFT, RIGHT
	}

	public enum LegendOrientation {
		HORIZONTAL
	}

	public enum LegendForm {
		SQUARE, LINE
	}

	private LegendVerticalAlignment verticalAlignment = LegendVerticalAlignment.BOTTOM;
	private LegendHorizontalAlignment horizontalAlignment = LegendHorizontalAlignment.LEFT;
	private LegendOrientation orientation = LegendOrientation.HORIZONTAL;
	private LegendForm form = LegendForm.SQUARE;
	private boolean drawInside;
	private float xEntrySpace = 6f;
	private float yEntrySpace;

	public void setVerticalAlignment(LegendVerticalAlignment alignment) {
		verticalAlignment = alignment;
	}

	public LegendVerticalAlignment getVerticalAlignment() {
		return verticalAlignment;
	}

	public void setHorizontalAlignment(LegendHorizontalAlignment alignment) {
		horizontalAlignment = alignment;
	}

	public LegendHorizontalAlignment getHorizontalAlignment() {
		return horizontalAlignment;
	}

	public void setOrientation(LegendOrientation orientation) {
		this.orientation = orientation;
	}

	public LegendOrientation getOrientation() {
		return orientation;
	}

	public void setForm(LegendForm form) {
		this.form = form;
	}

	public LegendForm getForm() {
		return form;
	}

	/** Whether the legend is drawn over the chart's data area instead of beside it. */
	public void setDrawInside(boolean drawInside) {
		this.drawInside = drawInside;
	}

	public boolean isDrawInsideEnabled() {
		return drawInside;
	}

	/** Space between entries in dp. */
	public void setXEntrySpace(float space) {
		xEntrySpace = space;
	}

	public float getXEntrySpace() {
		return xEntrySpace;
	}

	/** Space between rows in dp (the stand-in draws one row). */
	public void setYEntrySpace(float space) {
		yEntrySpace = space;
	}

	public float getYEntrySpace() {
		return yEntrySpace;
	}
}
