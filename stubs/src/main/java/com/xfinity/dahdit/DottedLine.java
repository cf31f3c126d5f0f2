// Stand-in for com.xfinity.dahdit.DottedLine of the "dahdit" library, which no registry here serves.
package com.xfinity.dahdit;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal row of round dots across the view, as high as the view, spaced one dot apart. The
 * colour is the layout's android:color (grey by default).
 */
public class DottedLine extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public DottedLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.color });
		paint.setColor(a.getColor(0, Color.GRAY));
		a.recycle();
		paint.setStyle(Paint.Style.FILL);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (width <= 0 || height <= 0) {
			return;
		}
		float radius = height / 2f;
		float cy = getPaddingTop() + radius;
		for (float x = getPaddingLeft() + radius; x + radius <= getPaddingLeft() + width; x += radius * 4f) {
			canvas.drawCircle(x, cy, radius, paint);
		}
	}
}
