// Stand-in for com.github.mikephil.charting.charts.Chart of MPAndroidChart 3.0.x,
// which no registry here serves.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * What LineChart and PieChart have in common: description, legend, touch and marker settings.
 * Drawing is plain and immediate: there is no animation, zoom or drag.
 */
public abstract class Chart extends View {
	private final Description description = new Description();
	private final Legend legend = new Legend();
	private final ViewPortHandler viewPortHandler = new ViewPortHandler();
	final float density;
	final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	boolean touchEnabled = true;
	boolean highlightPerTapEnabled = true;
	private boolean drawMarkers = true;
	private MarkerView marker;

	Chart(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
	}

	public Description getDescription() {
		return description;
	}

	public Legend getLegend() {
		return legend;
	}

	ViewPortHandler getViewPortHandler() {
		return viewPortHandler;
	}

	public void setTouchEnabled(boolean enabled) {
		touchEnabled = enabled;
	}

	/** Whether touching the chart highlights a value. */
	public void setHighlightPerTapEnabled(boolean enabled) {
		highlightPerTapEnabled = enabled;
	}

	/** The view drawn at the highlighted value. */
	public void setMarker(MarkerView marker) {
		this.marker = marker;
	}

	public void setDrawMarkers(boolean enabled) {
		drawMarkers = enabled;
	}

	/** The stand-in does not animate: the chart is simply redrawn. */
	public void animateY(int durationMillis, Easing.EasingOption easing) {
		invalidate();
	}

	float dp(float value) {
		return value * density;
	}

	void drawNoData(Canvas canvas) {
		textPaint.setTextSize(dp(12));
		textPaint.setColor(Color.GRAY);
		textPaint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, textPaint);
	}

	/** Height a one-row legend takes beside the data, 0 when it is off or drawn inside. */
	float legendSpace(Legend.LegendVerticalAlignment side) {
		if (!legend.isEnabled() || legend.isDrawInsideEnabled() || legend.getVerticalAlignment() != side) {
			return 0f;
		}
		return dp(10) + dp(10);
	}

	/** Draws the legend in one row, at the legend's corner of area. */
	void drawLegend(Canvas canvas, RectF area, List<String> labels, List<Integer> colors) {
		if (!legend.isEnabled() || labels.isEmpty()) {
			return;
		}
		textPaint.setTextSize(dp(10));
		textPaint.setColor(legend.getTextColor());
		textPaint.setTextAlign(Paint.Align.LEFT);
		float formSize = dp(8);
		float formGap = dp(4);
		float entrySpace = dp(legend.getXEntrySpace());
		float total = 0f;
		for (int i = 0; i < labels.size(); i++) {
			String label = labels.get(i) == null ? "" : labels.get(i);
			total += formSize + formGap + textPaint.measureText(label) + (i > 0 ? entrySpace : 0f);
		}
		float margin = dp(5);
		float x = legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.RIGHT
				? area.right - margin - total : area.left + margin;
		float textSize = textPaint.getTextSize();
		float centerY = legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP
				? area.top + margin + textSize / 2f : area.bottom - margin - textSize / 2f;
		for (int i = 0; i < labels.size(); i++) {
			String label = labels.get(i) == null ? "" : labels.get(i);
			paint.setColor(colors.get(i));
			if (legend.getForm() == Legend.LegendForm.LINE) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(dp(3));
				canvas.drawLine(x, centerY, x + formSize, centerY, paint);
			} else {
				paint.setStyle(Paint.Style.FILL);
				canvas.drawRect(x, centerY - formSize / 2f, x + formSize, centerY + formSize / 2f, paint);
			}
			x += formSize + formGap;
			canvas.drawText(label, x, centerY + textSize / 3f, textPaint);
			x += textPaint.measureText(label) + entrySpace;
		}
	}

	/** Draws the marker view at (px, py) for the highlighted entry, if markers are on. */
	void drawMarker(Canvas canvas, Entry entry, Highlight highlight, float px, float py) {
		if (!drawMarkers || marker == null) {
			return;
		}
		marker.refreshContent(entry, highlight);
		marker.draw(canvas, px, py);
	}
}
