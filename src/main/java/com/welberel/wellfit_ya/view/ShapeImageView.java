package com.welberel.wellfit_ya.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView that can clip its image to a shape: "circle" gives the largest circle centred in the
 * content area, "special" a rectangle with rounded corners. Without a shape it draws as a plain
 * ImageView. The background is not clipped.
 */
public class ShapeImageView extends AppCompatImageView {

    private static final String SHAPE_CIRCLE = "circle";
    private static final String SHAPE_SPECIAL = "special";

    private String shape = null;
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();

    public ShapeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * "circle" or "special"; any other value turns clipping off.
     */
    public void setShape(String shape) {
        this.shape = shape;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean circle = SHAPE_CIRCLE.equals(shape);
        boolean special = SHAPE_SPECIAL.equals(shape);
        if (!circle && !special) {
            super.onDraw(canvas);
            return;
        }

        rect.set(getPaddingLeft(), getPaddingTop(),
                getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        float minSide = Math.min(rect.width(), rect.height());
        clipPath.reset();
        if (circle) {
            clipPath.addCircle(rect.centerX(), rect.centerY(), minSide / 2f, Path.Direction.CW);
        } else {
            float radius = minSide / 5f;
            clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
        }

        int saveCount = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
