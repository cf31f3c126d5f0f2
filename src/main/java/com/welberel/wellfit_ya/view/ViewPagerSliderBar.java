/*
 * Paints a grey track with a red slider half the view's width, and moves the slider to follow
 * pager scrolling across three positions; setPageScrolled updates posX and onDraw paints from it.
 */
package com.welberel.wellfit_ya.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ViewPagerSliderBar extends View {


    final String TAG = "ViewPagerSliderBar";
    private int backgroundColor;
    private int sliderColor;
    private Paint paint = new Paint();
    private int posX;

    public ViewPagerSliderBar(Context context) {
        super(context);
        init();
    }

    public ViewPagerSliderBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        backgroundColor = Color.parseColor("#8A8A8A");
        sliderColor = Color.parseColor("#DA1717");
        paint.setColor(sliderColor);
        posX = 0;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(backgroundColor);
        int width = getWidth();
        int height = getHeight();
        canvas.drawRect(posX, 0, posX + width / 2, height, paint);
    }

    /**
     * The slider's left edge advances by half the width per page: with width 400, position 0 and
     * offset 0.5 give posX 100, position 1 and offset 0 give 200, and position 2 puts it at 400,
     * the right edge. Other positions leave posX unchanged.
     */
    public void setPageScrolled(int position, float offset) {
        int widthHalf = getWidth() / 2;
        if (position == 0) {
            posX = (int) (widthHalf * offset);
        } else if (position == 1) {
            posX = widthHalf + (int) (widthHalf * offset);
        } else if (position == 2) {
            posX = widthHalf * 2;
        }
        invalidate();
    }
}
