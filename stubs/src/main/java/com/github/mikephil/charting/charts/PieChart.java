// Stand-in for com.github.mikephil.charting.charts.PieChart of MPAndroidChart 3.0.x,
// which no registry here serves.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Slices drawn clockwise from the rotation angle over at most maxAngle degrees, with an optional
 * hole, a translucent ring around it and a centre text. Each slice shows its value and label.
 */
public class PieChart extends Chart {
	/** Hole radius in percent of the pie's radius. */
	private static final float HOLE_RADIUS_PERCENT = 50f;

	private final DecimalFormat defaultFormat = new DecimalFormat("0.0");
	private volatile PieData data;
	private boolean usePercentValues;
	private boolean drawHole = true;
	private int holeColor = Color.WHITE;
	private int transparentCircleColor = Color.WHITE;
	private int transparentCircleAlpha = 100;
	private float transparentCircleRadiusPercent = 55f;
	private boolean drawCenterText = true;
	private CharSequence centerText = "";
	private int centerTextColor = Color.BLACK;
	private float centerTextOffsetX, centerTextOffsetY;
	private boolean rotationEnabled = true;
	private float maxAngle = 360f;
	private float rotationAngle = 270f;
	private int entryLabelColor = Color.WHITE;
	private float entryLabelTextSize = 13f;

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(PieData data) {
		this.data = data;
	}

	public PieData getData() {
		return data;
	}

	/** Whether slices show their share in percent instead of their value. */
	public void setUsePercentValues(boolean enabled) {
		usePercentValues = enabled;
	}

	public void setDrawHoleEnabled(boolean enabled) {
		drawHole = enabled;
	}

	public void setHoleColor(int color) {
		holeColor = color;
	}

	public void setTransparentCircleColor(int color) {
		transparentCircleColor = color;
	}

	public void setTransparentCircleAlpha(int alpha) {
		transparentCircleAlpha = alpha;
	}

	/** Radius of the translucent ring in percent of the pie's radius; at or below the hole's, none. */
	public void setTransparentCircleRadius(float percent) {
		transparentCircleRadiusPercent = percent;
	}

	public void setDrawCenterText(boolean enabled) {
		drawCenterText = enabled;
	}

	/** Text in the middle of the pie; spans (size, style) are kept. */
	public void setCenterText(CharSequence text) {
		centerText = text == null ? "" : text;
		invalidate();
	}

	public CharSequence getCenterText() {
		return centerText;
	}

	public void setCenterTextColor(int color) {
		centerTextColor = color;
		invalidate();
	}

	/** Moves the centre text by (x, y) dp. */
	public void setCenterTextOffset(float x, float y) {
		centerTextOffsetX = x;
		centerTextOffsetY = y;
	}

	/** Kept only: the stand-in does not rotate by touch. */
	public void setRotationEnabled(boolean enabled) {
		rotationEnabled = enabled;
	}

	/** Degrees the whole pie spans, kept within 90 to 360 (180 makes a half circle). */
	public void setMaxAngle(float angle) {
		maxAngle = Math.max(90f, Math.min(360f, angle));
	}

	/** Where the first slice starts, in degrees clockwise from 3 o'clock. */
	public void setRotationAngle(float angle) {
		rotationAngle = angle;
	}

	public void setEntryLabelColor(int color) {
		entryLabelColor = color;
	}

	/** Entry label text size in dp. */
	public void setEntryLabelTextSize(float size) {
		entryLabelTextSize = size;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		PieData d = data;
		PieDataSet set = d == null ? null : d.getDataSet();
		if (set == null || set.getEntryCount() == 0) {
			drawNoData(canvas);
			return;
		}
		RectF content = getViewPortHandler().getContentRect();
		content.set(0, legendSpace(Legend.LegendVerticalAlignment.TOP), getWidth(),
				getHeight() - legendSpace(Legend.LegendVerticalAlignment.BOTTOM));
		// Room for the selection shift is kept, but no slice is ever highlighted or pushed out
		// here, because this stub handles no touches; in the library, a tap selects a slice and
		// shifts it outward.
		float radius = Math.min(content.width(), content.height()) / 2f - dp(set.getSelectionShift()) - dp(4);
		if (radius <= 0) {
			return;
		}
		float cx = content.centerX();
		float cy = content.centerY();
		// The hole radius is fixed at 50 percent here; the library starts at the same value but
		// lets setHoleRadius change it.
		float inner = drawHole ? radius * HOLE_RADIUS_PERCENT / 100f : 0f;
		RectF outerOval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
		RectF innerOval = new RectF(cx - inner, cy - inner, cx + inner, cy + inner);

		float total = 0f;
		for (int i = 0; i < set.getEntryCount(); i++) {
			total += Math.abs(set.getEntryForIndex(i).getValue());
		}
		float gap = set.getSliceSpace() > 0 ? (float) Math.toDegrees(dp(set.getSliceSpace()) / radius) : 0f;

		List<String> legendLabels = new ArrayList<>();
		List<Integer> legendColors = new ArrayList<>();
		paint.setStyle(Paint.Style.FILL);
		float angle = rotationAngle;
		for (int i = 0; i < set.getEntryCount(); i++) {
			PieEntry e = set.getEntryForIndex(i);
			legendLabels.add(e.getLabel());
			legendColors.add(set.getColor(i));
			float sweep = total > 0 ? Math.abs(e.getValue()) / total * maxAngle : 0f;
			float drawn = sweep - gap;
			if (drawn > 0) {
				Path path = new Path();
				if (drawn >= 359.99f) {
					path.setFillType(Path.FillType.EVEN_ODD);
					path.addCircle(cx, cy, radius, Path.Direction.CW);
					if (inner > 0) {
						path.addCircle(cx, cy, inner, Path.Direction.CW);
					}
				} else if (inner > 0) {
					path.arcTo(outerOval, angle + gap / 2f, drawn);
					path.arcTo(innerOval, angle + gap / 2f + drawn, -drawn);
					path.close();
				} else {
					path.moveTo(cx, cy);
					path.arcTo(outerOval, angle + gap / 2f, drawn);
					path.close();
				}
				paint.setColor(set.getColor(i));
				canvas.drawPath(path, paint);
			}
			angle += sweep;
		}

		if (drawHole) {
			float ring = radius * transparentCircleRadiusPercent / 100f;
			if (ring > inner && transparentCircleAlpha > 0) {
				Path path = new Path();
				path.setFillType(Path.FillType.EVEN_ODD);
				path.addCircle(cx, cy, ring, Path.Direction.CW);
				path.addCircle(cx, cy, inner, Path.Direction.CW);
				paint.setColor(transparentCircleColor);
				paint.setAlpha(transparentCircleAlpha);
				canvas.drawPath(path, paint);
			}
			paint.setColor(holeColor);
			canvas.drawCircle(cx, cy, inner, paint);
		}

		IValueFormatter formatter = d.getValueFormatter();
		TextPaint valuePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		valuePaint.setTextAlign(Paint.Align.CENTER);
		valuePaint.setTextSize(dp(d.getValueTextSize()));
		valuePaint.setColor(d.getValueTextColor());
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(dp(entryLabelTextSize));
		textPaint.setColor(entryLabelColor);
		float labelRadius = inner > 0 ? (radius + inner) / 2f : radius * 0.6f;
		angle = rotationAngle;
		for (int i = 0; i < set.getEntryCount(); i++) {
			PieEntry e = set.getEntryForIndex(i);
			float sweep = total > 0 ? Math.abs(e.getValue()) / total * maxAngle : 0f;
			double middle = Math.toRadians(angle + sweep / 2f);
			float x = cx + (float) (labelRadius * Math.cos(middle));
			float y = cy + (float) (labelRadius * Math.sin(middle));
			boolean drawValue = set.isDrawValuesEnabled();
			if (drawValue) {
				float value = usePercentValues && total > 0 ? Math.abs(e.getValue()) / total * 100f : e.getValue();
				String text = formatter != null ? formatter.getFormattedValue(value, e, 0, getViewPortHandler())
						: defaultFormat.format(value) + (usePercentValues ? " %" : "");
				canvas.drawText(text, x, y, valuePaint);
			}
			if (e.getLabel() != null) {
				canvas.drawText(e.getLabel(), x, drawValue ? y + textPaint.getTextSize() * 1.2f : y, textPaint);
			}
			angle += sweep;
		}

		if (drawCenterText && centerText.length() > 0) {
			TextPaint centerPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
			// The centre text is always 12 dp here; the library uses the same default but lets
			// setCenterTextSize change it.
			centerPaint.setTextSize(dp(12));
			centerPaint.setColor(centerTextColor);
			int width = (int) Math.max(1f, (inner > 0 ? inner : radius) * 2f * 0.9f);
			StaticLayout layout = StaticLayout.Builder.obtain(centerText, 0, centerText.length(), centerPaint, width)
					.setAlignment(Layout.Alignment.ALIGN_CENTER).build();
			int saved = canvas.save();
			canvas.translate(cx - width / 2f + dp(centerTextOffsetX), cy - layout.getHeight() / 2f + dp(centerTextOffsetY));
			layout.draw(canvas);
			canvas.restoreToCount(saved);
		}

		drawLegend(canvas, getLegend().isDrawInsideEnabled() ? content : new RectF(0, 0, getWidth(), getHeight()),
				legendLabels, legendColors);
	}
}
