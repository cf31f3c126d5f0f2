package com.welberel.wellfit_ya.util;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A play / pause icon that morphs between the two shapes. The play triangle is drawn as two
 * halves which turn into the two pause bars.
 */
public class MaterialPlayPauseButton extends View {

	/**
	 * Corner points (x, y pairs, in a unit square) of the left and right shapes: first for play,
	 * then for pause. Corresponding corners are interpolated.
	 */
	private static final float[] PLAY_LEFT = { 0.25f, 0.15f, 0.55f, 0.325f, 0.55f, 0.675f, 0.25f, 0.85f };
	private static final float[] PLAY_RIGHT = { 0.55f, 0.325f, 0.85f, 0.5f, 0.85f, 0.5f, 0.55f, 0.675f };
	private static final float[] PAUSE_LEFT = { 0.25f, 0.15f, 0.45f, 0.15f, 0.45f, 0.85f, 0.25f, 0.85f };
	private static final float[] PAUSE_RIGHT = { 0.55f, 0.15f, 0.75f, 0.15f, 0.75f, 0.85f, 0.55f, 0.85f };

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();

	/** 0 shows play, 1 shows pause. */
	private float progress = 0f;
	private int animDuration = 300;
	private ValueAnimator animator;

	public MaterialPlayPauseButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.BLACK);
	}

	/** Shows the play icon. */
	public void setToPlay() {
		animateTo(0f);
	}

	/** Shows the pause icon. */
	public void setToPause() {
		animateTo(1f);
	}

	public void setColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	/**
	 * @param ms length of the play / pause morph
	 */
	public void setAnimDuration(int ms) {
		animDuration = ms;
	}

	private void animateTo(float target) {
		if (animator != null) {
			animator.cancel();
			animator = null;
		}
		if (progress == target) {
			return;
		}
		if (animDuration <= 0 || !isAttachedToWindow()) {
			progress = target;
			invalidate();
			return;
		}
		animator = ValueAnimator.ofFloat(progress, target);
		animator.setDuration(animDuration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				progress = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		if (animator != null) {
			animator.end();
			animator = null;
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		float size = Math.min(width, height);
		if (size <= 0) {
			return;
		}
		float left = getPaddingLeft() + (width - size) / 2;
		float top = getPaddingTop() + (height - size) / 2;
		path.reset();
		addShape(PLAY_LEFT, PAUSE_LEFT, left, top, size);
		addShape(PLAY_RIGHT, PAUSE_RIGHT, left, top, size);
		canvas.drawPath(path, paint);
	}

	private void addShape(float[] play, float[] pause, float left, float top, float size) {
		for (int i = 0; i < play.length; i += 2) {
			float x = left + size * (play[i] + (pause[i] - play[i]) * progress);
			float y = top + size * (play[i + 1] + (pause[i + 1] - play[i + 1]) * progress);
			if (i == 0) {
				path.moveTo(x, y);
			} else {
				path.lineTo(x, y);
			}
		}
		path.close();
	}
}
