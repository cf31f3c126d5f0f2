// Stand-in for com.github.mikephil.charting.components.MarkerView of MPAndroidChart 3.0.x,
// which no registry here serves.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

/**
 * A view drawn over a chart at the highlighted value. Subclasses fill it in refreshContent and
 * then call super.refreshContent, which sizes it.
 */
public class MarkerView extends RelativeLayout {
	private Chart chartView;

	/** Inflates layoutResource into this view. */
	public MarkerView(Context context, int layoutResource) {
		super(context);
		LayoutInflater.from(context).inflate(layoutResource, this);
	}

	/** The chart this marker belongs to. */
	public void setChartView(Chart chart) {
		chartView = chart;
	}

	/** Offset from the highlighted point to the view's top-left corner. */
	public MPPointF getOffset() {
		return new MPPointF(0f, 0f);
	}

	/** Measures and lays out the view for its new content. */
	public void refreshContent(Entry e, Highlight highlight) {
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		measure(unspecified, unspecified);
		layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
	}

	/** Draws the view at (posX, posY) plus getOffset(). */
	public void draw(Canvas canvas, float posX, float posY) {
		MPPointF offset = getOffset();
		int saved = canvas.save();
		canvas.translate(posX + offset.x, posY + offset.y);
		draw(canvas);
		canvas.restoreToCount(saved);
	}
}
