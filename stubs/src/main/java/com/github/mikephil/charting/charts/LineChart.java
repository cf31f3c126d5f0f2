// Stand-in for com.github.mikephil.charting.charts.LineChart of MPAndroidChart 3.0.x,
// which no registry here serves.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Line sets drawn over an x axis and a left and a right y axis. The range comes from the data
 * (the y axis minimum can be fixed); touching the chart highlights the nearest entry and draws the
 * marker view there.
 */
public class LineChart extends Chart {
	private final XAxis xAxis = new XAxis();
	private final YAxis axisLeft = new YAxis();
	private final YAxis axisRight = new YAxis();
	private final DecimalFormat defaultFormat = new DecimalFormat("0.##");
	private volatile LineData data;
	private boolean drawGridBackground;
	private int gridBackgroundColor = Color.rgb(240, 240, 240);
	private boolean drawBorders;
	private boolean dragEnabled = true;
	private boolean scaleEnabled = true;
	private boolean pinchZoom;
	// range of the last drawing, used to match touches
	private float xMin, xMax, yMin, yMax;
	private Highlight highlight;
	private Entry highlightedEntry;

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XAxis getXAxis() {
		return xAxis;
	}

	public YAxis getAxisLeft() {
		return axisLeft;
	}

	public YAxis getAxisRight() {
		return axisRight;
	}

	/** Sets the data; may be called off the main thread. Call invalidate() on it afterwards. */
	public void setData(LineData data) {
		this.data = data;
	}

	public LineData getData() {
		return data;
	}

	public void setDrawGridBackground(boolean enabled) {
		drawGridBackground = enabled;
	}

	public void setGridBackgroundColor(int color) {
		gridBackgroundColor = color;
	}

	public void setDrawBorders(boolean enabled) {
		drawBorders = enabled;
	}

	/** Kept only: the stand-in does not drag. */
	public void setDragEnabled(boolean enabled) {
		dragEnabled = enabled;
	}

	/** Kept only: the stand-in does not zoom. */
	public void setScaleEnabled(boolean enabled) {
		scaleEnabled = enabled;
	}

	/** Kept only: the stand-in does not zoom. */
	public void setPinchZoom(boolean enabled) {
		pinchZoom = enabled;
	}

	private float px(float x, RectF content) {
		return content.left + (x - xMin) / (xMax - xMin) * content.width();
	}

	private float py(float y, RectF content) {
		return content.bottom - (y - yMin) / (yMax - yMin) * content.height();
	}

	/** Label values: count evenly spaced ones when forced, else round steps within the range. */
	private static List<Float> axisValues(AxisBase axis, float min, float max) {
		List<Float> values = new ArrayList<>();
		int count = axis.getLabelCount();
		if (max <= min) {
			values.add(min);
		} else if (axis.isForceLabelsEnabled()) {
			for (int i = 0; i < count; i++) {
				values.add(i == count - 1 ? max : min + i * (max - min) / (count - 1));
			}
		} else {
			double raw = (max - min) / (double) (count - 1);
			double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
			double residual = raw / magnitude;
			double step = (residual > 5 ? 10 : residual > 2 ? 5 : residual > 1 ? 2 : 1) * magnitude;
			for (double v = Math.ceil(min / step) * step; v <= max + step * 1e-6; v += step) {
				values.add((float) v);
			}
		}
		return values;
	}

	private List<String> axisLabels(AxisBase axis, List<Float> values) {
		List<String> labels = new ArrayList<>();
		IAxisValueFormatter formatter = axis.getValueFormatter();
		for (float value : values) {
			labels.add(formatter != null ? formatter.getFormattedValue(value, axis) : defaultFormat.format(value));
		}
		return labels;
	}

	private float widest(List<String> labels) {
		float widest = 0f;
		for (String label : labels) {
			widest = Math.max(widest, textPaint.measureText(label));
		}
		return widest;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		LineData d = data;
		List<ILineDataSet> sets = d == null ? new ArrayList<>() : d.getDataSets();
		boolean hasEntries = false;
		float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
		for (ILineDataSet set : sets) {
			for (int i = 0; i < set.getEntryCount(); i++) {
				Entry e = set.getEntryForIndex(i);
				minX = Math.min(minX, e.getX());
				maxX = Math.max(maxX, e.getX());
				minY = Math.min(minY, e.getY());
				maxY = Math.max(maxY, e.getY());
				hasEntries = true;
			}
		}
		if (!hasEntries) {
			drawNoData(canvas);
			return;
		}
		// Both y axes share one range and one set of label values here, taken from the left axis
		// unless only the right one is enabled, whereas MPAndroidChart computes each axis's range
		// from the data sets that depend on that axis.
		YAxis rangeAxis = axisLeft.isEnabled() || !axisRight.isEnabled() ? axisLeft : axisRight;
		if (rangeAxis.isAxisMinCustom()) {
			minY = rangeAxis.getAxisMinimum();
		}
		// Only the top of the range is padded here, by 10 percent of the span, and a custom
		// maximum is never read; the library pads both ends by its space settings, 10 percent each
		// by default, unless a bound is fixed.
		maxY = maxY > minY ? maxY + (maxY - minY) * 0.1f : minY + 1f;

		textPaint.setTextSize(dp(10));
		List<Float> xValues = axisValues(xAxis, minX, maxX);
		List<String> xLabels = axisLabels(xAxis, xValues);
		List<Float> yValues = axisValues(rangeAxis, minY, maxY);
		List<String> leftLabels = axisLabels(axisLeft, yValues);
		List<String> rightLabels = axisLabels(axisRight, yValues);
		xMin = minX;
		xMax = maxX > minX ? maxX : minX + 1f;
		yMin = minY;
		yMax = maxY;

		float textSize = textPaint.getTextSize();
		double angle = Math.toRadians(xAxis.getLabelRotationAngle());
		float xLabelSpace = !xAxis.isEnabled() ? 0f
				: (float) (widest(xLabels) * Math.abs(Math.sin(angle)) + textSize * Math.abs(Math.cos(angle))) + dp(6);
		boolean xBottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
		float margin = dp(8);
		RectF content = getViewPortHandler().getContentRect();
		content.set(margin + (axisLeft.isEnabled() ? widest(leftLabels) + dp(6) : 0f),
				margin + (xBottom ? 0f : xLabelSpace) + legendSpace(Legend.LegendVerticalAlignment.TOP),
				getWidth() - margin - (axisRight.isEnabled() ? widest(rightLabels) + dp(6) : 0f),
				getHeight() - margin - (xBottom ? xLabelSpace : 0f) - legendSpace(Legend.LegendVerticalAlignment.BOTTOM));
		if (content.width() <= 0 || content.height() <= 0) {
			return;
		}

		if (drawGridBackground) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(gridBackgroundColor);
			canvas.drawRect(content, paint);
		}

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(dp(0.5f));
		paint.setColor(Color.GRAY);
		if (xAxis.isEnabled() && xAxis.isDrawGridLinesEnabled()) {
			for (float x : xValues) {
				canvas.drawLine(px(x, content), content.top, px(x, content), content.bottom, paint);
			}
		}
		if (rangeAxis.isEnabled() && rangeAxis.isDrawGridLinesEnabled()) {
			for (float y : yValues) {
				canvas.drawLine(content.left, py(y, content), content.right, py(y, content), paint);
			}
		}
		paint.setStrokeWidth(dp(1));
		if (xAxis.isEnabled() && xAxis.isDrawAxisLineEnabled()) {
			float y = xBottom ? content.bottom : content.top;
			canvas.drawLine(content.left, y, content.right, y, paint);
		}
		if (axisLeft.isEnabled() && axisLeft.isDrawAxisLineEnabled()) {
			canvas.drawLine(content.left, content.top, content.left, content.bottom, paint);
		}
		if (axisRight.isEnabled() && axisRight.isDrawAxisLineEnabled()) {
			canvas.drawLine(content.right, content.top, content.right, content.bottom, paint);
		}
		if (drawBorders) {
			canvas.drawRect(content, paint);
		}

		if (axisLeft.isEnabled()) {
			textPaint.setColor(axisLeft.getTextColor());
			textPaint.setTextAlign(Paint.Align.RIGHT);
			for (int i = 0; i < yValues.size(); i++) {
				canvas.drawText(leftLabels.get(i), content.left - dp(4), py(yValues.get(i), content) + textSize / 3f, textPaint);
			}
		}
		if (axisRight.isEnabled()) {
			textPaint.setColor(axisRight.getTextColor());
			textPaint.setTextAlign(Paint.Align.LEFT);
			for (int i = 0; i < yValues.size(); i++) {
				canvas.drawText(rightLabels.get(i), content.right + dp(4), py(yValues.get(i), content) + textSize / 3f, textPaint);
			}
		}
		if (xAxis.isEnabled()) {
			textPaint.setColor(xAxis.getTextColor());
			textPaint.setTextAlign(Paint.Align.CENTER);
			float labelCenter = xBottom ? content.bottom + xLabelSpace / 2f : content.top - xLabelSpace / 2f;
			for (int i = 0; i < xValues.size(); i++) {
				int saved = canvas.save();
				canvas.translate(px(xValues.get(i), content), labelCenter);
				canvas.rotate(xAxis.getLabelRotationAngle());
				canvas.drawText(xLabels.get(i), 0f, textSize / 3f, textPaint);
				canvas.restoreToCount(saved);
			}
		}

		List<String> legendLabels = new ArrayList<>();
		List<Integer> legendColors = new ArrayList<>();
		int saved = canvas.save();
		canvas.clipRect(content);
		for (ILineDataSet set : sets) {
			legendLabels.add(set.getLabel());
			legendColors.add(set.getColor());
			if (set.getEntryCount() == 0) {
				continue;
			}
			Path path = new Path();
			for (int i = 0; i < set.getEntryCount(); i++) {
				Entry e = set.getEntryForIndex(i);
				if (i == 0) {
					path.moveTo(px(e.getX(), content), py(e.getY(), content));
				} else {
					path.lineTo(px(e.getX(), content), py(e.getY(), content));
				}
			}
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(dp(set.getLineWidth()));
			paint.setColor(set.getColor());
			canvas.drawPath(path, paint);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(set.getCircleColor());
			textPaint.setColor(set.getColor());
			textPaint.setTextAlign(Paint.Align.CENTER);
			for (int i = 0; i < set.getEntryCount(); i++) {
				Entry e = set.getEntryForIndex(i);
				float x = px(e.getX(), content);
				float y = py(e.getY(), content);
				// Circles are drawn here as plain filled dots whenever the radius is positive; the
				// library by default draws them with a hole and lets each set turn them off.
				if (set.getCircleRadius() > 0) {
					canvas.drawCircle(x, y, dp(set.getCircleRadius()), paint);
				}
				if (set.isDrawValuesEnabled()) {
					// Values always use the fixed 0.## pattern here; the library formats them with
					// the data set's own value formatter.
					canvas.drawText(defaultFormat.format(e.getY()), x, y - dp(5), textPaint);
				}
			}
		}
		canvas.restoreToCount(saved);

		drawLegend(canvas, getLegend().isDrawInsideEnabled() ? content : new RectF(0, 0, getWidth(), getHeight()),
				legendLabels, legendColors);

		if (highlight != null && highlightedEntry != null) {
			drawMarker(canvas, highlightedEntry, highlight, px(highlightedEntry.getX(), content),
					py(highlightedEntry.getY(), content));
		}
	}

	/** Touching the chart highlights the entry drawn nearest to the finger. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		LineData d = data;
		RectF content = getViewPortHandler().getContentRect();
		if (!touchEnabled || d == null || content.isEmpty()) {
			return super.onTouchEvent(event);
		}
		int action = event.getActionMasked();
		// Each down or move highlights the entry nearest in screen distance across all sets, and a
		// highlight is never cleared here; in the library, a second tap on the same value removes
		// the highlight.
		if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) && highlightPerTapEnabled) {
			float best = Float.MAX_VALUE;
			List<ILineDataSet> sets = d.getDataSets();
			for (int s = 0; s < sets.size(); s++) {
				ILineDataSet set = sets.get(s);
				for (int i = 0; i < set.getEntryCount(); i++) {
					Entry e = set.getEntryForIndex(i);
					float distance = (float) Math.hypot(px(e.getX(), content) - event.getX(), py(e.getY(), content) - event.getY());
					if (distance < best) {
						best = distance;
						highlight = new Highlight(e.getX(), e.getY(), s);
						highlightedEntry = e;
					}
				}
			}
			invalidate();
		}
		return true;
	}
}
