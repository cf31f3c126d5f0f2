package com.welberel.wellfit_ya.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatButton;

/**
 * A button whose left icon and text are centred together, with a settable gap between them.
 */
public class IconButton extends AppCompatButton {

	public IconButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Content is laid out from the left edge and shifted to the centre in onDraw.
		setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
	}

	/**
	 * @param px gap between the icon and the text, in pixels
	 */
	public void setIconPadding(int px) {
		setCompoundDrawablePadding(px);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		CharSequence shown = getText();
		TransformationMethod method = getTransformationMethod();
		if (method != null) {
			shown = method.getTransformation(shown, this);
		}
		float contentWidth = getPaint().measureText(shown, 0, shown.length());
		Drawable icon = getCompoundDrawables()[0];
		if (icon != null) {
			contentWidth += icon.getBounds().width() + getCompoundDrawablePadding();
		}
		float available = getWidth() - getPaddingLeft() - getPaddingRight();
		float shift = Math.max(0, (available - contentWidth) / 2);
		canvas.save();
		canvas.translate(shift, 0);
		super.onDraw(canvas);
		canvas.restore();
	}
}
