/*
 * A two-option toggle view: a background bitmap, a slider bitmap over the half of the selected
 * option, and both option labels centred in their halves. value holds the selected label, and
 * checked is true when that label is value1. setValues, setChecked and a finished tap keep the two
 * in step, while setValue sets only the label. Each tap release flips the selection, redraws and
 * notifies the listener, and onDraw derives every rectangle from the current size.
 */
package com.welberel.wellfit_ya.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.welberel.wellfit_ya.R;
import com.welberel.wellfit_ya.util.DebugUtil;
import com.welberel.wellfit_ya.util.TypeFaceUtil;

public class OptionButton extends View {

    final String TAG = "Welberel/OptionButton";
    /**
     * Upper limit in pixels on the drawn width, however wide the view is.
     */
    final int MAX_WIDTH = 600;

    private Context context = null;
    private Bitmap bitmapBackground = null;
    private Bitmap bitmapButton = null;
    private Rect rectBackground = null;
    private Rect rectButton = null;
    private Paint.FontMetrics fontMetrics1 = new Paint.FontMetrics();
    private Paint.FontMetrics fontMetrics2 = new Paint.FontMetrics();
    /**
     * paint1 draws the selected option's label in white and paint2 draws the other label in grey.
     */
    Paint paint1 = new Paint();
    Paint paint2 = new Paint();
    private String value1 = "";
    private String value2 = "";
    private String value = "";
    private boolean checked = false;
    private OnCheckedChangeListener onCheckedChangeListener = null;

    public OptionButton(Context context, AttributeSet attr) {
        super(context, attr);
        this.context = context;
        init();
    }

    public OptionButton(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void init() {

        bitmapBackground = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_option_button_background);
        bitmapButton = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_option_button);

        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // Converts 18 dp to pixels, rounded to nearest. Example: density 1.33 gives 23.94, which
        // rounds to 24.
        float fpixels = metrics.density * 18;
        int pixels = (int)(fpixels + 0.5f);
        DebugUtil.d(TAG, "option button text size METRICS.DENSITY = " + metrics.density);
        DebugUtil.d(TAG, "option button text size FPIXELS = " + fpixels);
        DebugUtil.d(TAG, "option button text size PIXELS = " + pixels);

        paint1.setTextSize(pixels);
        paint1.setTextAlign(Paint.Align.LEFT);
        paint1.setTypeface(TypeFaceUtil.getTypeface3(context));
        paint1.setColor(Color.parseColor("#ffffff"));
        paint1.getFontMetrics(fontMetrics1);

        paint2.setTextSize(pixels);
        paint2.setTextAlign(Paint.Align.LEFT);
        paint2.setTypeface(TypeFaceUtil.getTypeface3(context));
        paint2.setColor(Color.parseColor("#696969"));
        paint2.getFontMetrics(fontMetrics2);
    }

    /**
     * Only swaps the slider bitmap to the normal or grey image. It neither redraws nor stops
     * touches, so the change shows on the next draw.
     */
    public void setOptionClickEnable(boolean enable) {
        if (enable == true) {
            bitmapButton = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_option_button);
        } else {
            bitmapButton = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_option_button_gray);
        }
    }

    /**
     * Returns true for every event so the view keeps the gesture and receives ACTION_UP. On
     * release it switches between value1 and value2 and sets checked to match. If value matches
     * neither, nothing changes but the listener is still called with the current checked state.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                if (value.equals(value1)) {
                    value = value2;
                    checked = false;
                } else if (value.equals(value2)) {
                    value = value1;
                    checked = true;
                }
                invalidate();

                if (onCheckedChangeListener != null) {
                    onCheckedChangeListener.onCheckedChanged(this, checked);
                }
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Keeps 10 px free on the right and caps the width at MAX_WIDTH. The bar height is a fixed
        // fraction of that width and is centred vertically. Example: w 600 and h 200 give h2 113,
        // top 43 and bottom 156.
        int w = Math.min(getWidth() - 10, MAX_WIDTH);
        int h = getHeight();
        int h2 = (int) (w * 0.18853696f);
        int top = (h - h2) / 2;
        int bottom = top + h2;
        // The background rect is made on the first draw and follows the current size on every
        // draw, as the button rect and the text do.
        if (rectBackground == null) {
            rectBackground = new Rect();
        }
        rectBackground.set(0, top, w, bottom);

        canvas.drawBitmap(bitmapBackground, null, rectBackground, null);

        // Left half for value1, right half for value2. Any other value leaves rectButton
        // unchanged, and before the first match no button is drawn.
        if (value.equals(value1)) {
            rectButton = new Rect(0, top, w / 2, bottom);
        } else if (value.equals(value2)) {
            rectButton = new Rect(w / 2, top, w, bottom);

        }

        if (rectButton != null) {
            canvas.drawBitmap(bitmapButton, null, rectButton, null);
        }

        // The selected option is drawn with paint1, the other one with paint2
        float halfWidth = (float) w / 2;
        if (value.equals(value1)) {
            // Each label is centred in its half. The baseline is half the view height plus a
            // quarter of the font's top-to-bottom extent, since top is negative. Example: h 200,
            // top −40 and bottom 10 give (200 + 25) / 2 = 112.5.
            float p1x = (halfWidth - paint1.measureText(value1)) / 2;
            float p1y = (h - (fontMetrics1.top - fontMetrics1.bottom) / 2) / 2;
            canvas.drawText(value1, p1x, p1y, paint1);
            float p2x = (halfWidth - paint2.measureText(value2)) / 2 + halfWidth;
            float p2y = (h - (fontMetrics2.top - fontMetrics2.bottom) / 2) / 2;
            canvas.drawText(value2, p2x, p2y, paint2);
        } else {
            // Reached when value is value2 or matches neither option; value2 then gets the white
            // paint.
            float p1x = (halfWidth - paint2.measureText(value1)) / 2;
            float p1y = (h - (fontMetrics2.top - fontMetrics2.bottom) / 2) / 2;
            canvas.drawText(value1, p1x, p1y, paint2);
            float p2x = (halfWidth - paint1.measureText(value2)) / 2 + halfWidth;
            float p2y = (h - (fontMetrics1.top - fontMetrics1.bottom) / 2) / 2;
            canvas.drawText(value2, p2x, p2y, paint1);
        }
    }

    /**
     * Sets both labels and selects the first one with checked true, so label and flag start in
     * step.
     */
    public void setValues(String value1, String value2) {
        this.value1 = value1;
        this.value2 = value2;
        this.value = value1;
        this.checked = true;
        invalidate();
    }

    /**
     * Sets the label only, so checked keeps its old value. A string equal to neither option leaves
     * the slider where it was last drawn.
     */
    public void setValue(String value) {
        this.value = value;
        invalidate();
    }

    public String getValue() {
        return this.value;
    }

    public boolean isChecked(){
        return this.checked;
    }

    /**
     * Maps true to value1 and false to value2. Unlike a tap, it does not call the listener.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        if(checked) {
            this.value = this.value1;
        } else {
            this.value = this.value2;
        }
        invalidate();
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    /**
     * Called after each tap release with this view and its checked state at that moment.
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(OptionButton optionButton, boolean isChecked);
    }

    public void dispose() {
    }
}
