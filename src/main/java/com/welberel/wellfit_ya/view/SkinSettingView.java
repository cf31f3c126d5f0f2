/*
 * Draws the selected skin items as up to four stacked image slots and lets the user drag one to
 * reorder them. Each item's order (1 to 4) fixes its slot top as MARGIN + (order - 1) *
 * ITEM_HEIGHT. A touch-down picks the item under the finger, and each move shifts its top and
 * calls swap to trade orders with that slot's occupant. A touch-up snaps every item back to its
 * slot. Call setData first; getData reads the new order back.
 */
package com.welberel.wellfit_ya.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welberel.wellfit_ya.entity.SkinSettingItem;

import java.util.ArrayList;
import java.util.List;

public class SkinSettingView extends View {
    final static int MARGIN = 20;
    final String TAG = "Welberel/SkinSettingView";
    private SkinSettingDrawItem dragItem;
    /**
     * Slot pitch in pixels, used by every position and hit test; onMeasure shrinks it when four
     * slots do not fit.
     */
    private int ITEM_HEIGHT = 220;
    private Paint paint1 = new Paint();
    private Paint paint2 = new Paint();
    private Paint paint3 = new Paint();
    private Context context;
    private List<SkinSettingDrawItem> drawItems = new ArrayList<>();
    /**
     * Last touch Y, so each move applies only the change since the previous event.
     */
    int prevY;
    private PathEffect dashEffects = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);

    public SkinSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        paint1.setColor(0xBB0000FF);
        paint2.setColor(Color.WHITE);
        paint2.setAntiAlias(true);
        paint2.setShadowLayer(4, 2, 2, 0x81FFFFFF);
        paint2.setTextSize(160.0f);
        paint3.setStyle(Paint.Style.STROKE);
        paint3.setStrokeWidth(3);
        paint3.setColor(0x880000FF);
        paint3.setAntiAlias(true);
        paint3.setShadowLayer(4, 2, 2, 0x81FFFFFF);
        paint3.setPathEffect(dashEffects);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example: a height of 800 gives (220 + 20) * 4 = 960 > 800, so ITEM_HEIGHT becomes (800 -
        // 80) / 4 = 180 and the items are re-laid out at the new pitch.
        if ((ITEM_HEIGHT + MARGIN) * 4 > height) {
            int newHeight = height - MARGIN * 4;
            ITEM_HEIGHT = (int) (newHeight / 4.0f);
            backToPosition();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int y = (int) event.getY();
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Takes the first item in list order whose band contains y; isPressed is inclusive
                // at both ends, so a touch on a shared edge goes to the earlier item.
                for (SkinSettingDrawItem item : drawItems) {
                    if (item.isPressed(y)) {
                        prevY = y;
                        dragItem = item;
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                dragItem = null;
                backToPosition();
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragItem != null) {
                    // The dragged item's top is not snapped here; swap changes only its order, and
                    // it returns to its slot on ACTION_UP.
                    dragItem.offsetTop(y - prevY);
                    prevY = y;
                    swap();
                    invalidate();
                }
                break;
        }
        return true;
    }

    private void swap() {
        if (dragItem == null) {
            return;
        }
        float dragBottom = dragItem.top + ITEM_HEIGHT;
        for (int i = 0; i < 4; i++) {
            // The target slot is chosen when the dragged item's bottom reaches the lower half of
            // slot i; with MARGIN 20 and ITEM_HEIGHT 220, a bottom of 300 falls in [260, 460] and
            // selects order 2.
            if (dragBottom >= MARGIN + (i * ITEM_HEIGHT) + (ITEM_HEIGHT / 2.0f) && dragBottom <= MARGIN + (i * ITEM_HEIGHT) + ITEM_HEIGHT) {
                SkinSettingDrawItem dragTmp = getByOrder(i + 1);
                // If another item holds that order, the two trade orders and the other item jumps
                // to its new slot at once; otherwise the dragged item just takes the free order.
                if (dragTmp != null && dragTmp != dragItem) {
                    int tmp = dragItem.getOrder();
                    dragItem.setOrder(dragTmp.getOrder());
                    dragTmp.setOrder(tmp);
                    dragTmp.top = MARGIN + (dragTmp.getOrder() - 1) * ITEM_HEIGHT;
                } else {
                    dragItem.setOrder(i + 1);
                }
                break;
            }
        }
    }

    private void backToPosition() {
        for (SkinSettingDrawItem info : drawItems) {
            info.top = MARGIN + (info.getOrder() - 1) * ITEM_HEIGHT;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // The dragged item is skipped here and drawn last so it stays above the others;
        // parentHeight is refreshed for the rest, and offsetTop uses it to clamp.
        for (SkinSettingDrawItem info : drawItems) {
            if (dragItem == info) {
                continue;
            }
            info.parentHeight = height;
            // Each bitmap fills ITEM_HEIGHT - MARGIN, leaving a MARGIN gap before the next slot.
            RectF dst = new RectF(MARGIN, info.top, width - MARGIN, info.top + ITEM_HEIGHT - MARGIN);
            canvas.drawBitmap(info.bitmap, null, dst, null);
        }
        if (dragItem != null) {
            RectF dst = new RectF(MARGIN, dragItem.top, width - MARGIN, dragItem.top + ITEM_HEIGHT - MARGIN);
            canvas.drawBitmap(dragItem.bitmap, null, dst, null);
            // A translucent blue overlay and the current order number mark the item being dragged.
            canvas.drawRect(MARGIN, dragItem.top, width - MARGIN, dragItem.top + ITEM_HEIGHT - MARGIN, paint1);
            canvas.drawText(String.valueOf(dragItem.getOrder()), MARGIN + 30, dragItem.top + 130, paint2);
        }

        for (int i = 0; i < 4; i++) {
            canvas.drawRect(MARGIN, MARGIN + (i * ITEM_HEIGHT), width-MARGIN, MARGIN + (i * ITEM_HEIGHT) + ITEM_HEIGHT - MARGIN, paint3);
        }
    }

    class SkinSettingDrawItem extends SkinSettingItem {
        public float top;
        public Bitmap bitmap;
        public int parentHeight;

        public SkinSettingDrawItem(SkinSettingItem info) {
            super();
            setSkinEnum(info.getSkinEnum());
            setOrder(info.getOrder());
            setSelected(info.isSelected());
            bitmap = BitmapFactory.decodeResource(context.getResources(), info.getImageResourceId());
            top = MARGIN + (getOrder() - 1) * ITEM_HEIGHT;
        }

        public boolean isPressed(float y) {
            return y >= top && y <= (top + ITEM_HEIGHT);
        }

        /**
         * Keeps the item inside the view height: overshooting the bottom pins top to parentHeight
         * - ITEM_HEIGHT, and going above zero pins it to 0.
         */
        public void offsetTop(float offset) {
            top += offset;
            if (top + ITEM_HEIGHT > parentHeight) {
                top = parentHeight - ITEM_HEIGHT;
            } else if (top < 0) {
                top = 0;
            }
        }

    }

    /**
     * Replaces all items and keeps only the selected ones; each one decodes its bitmap and takes
     * its slot from its stored order.
     */
    public void setData(List<SkinSettingItem> list) {
        drawItems.clear();
        for (SkinSettingItem info : list) {
            if (info.isSelected()) {
                SkinSettingDrawItem bg = new SkinSettingDrawItem(info);
                drawItems.add(bg);
            }
        }
    }

    /**
     * Returns the draw items themselves, so their order values reflect any reordering done by
     * dragging.
     */
    public List<SkinSettingItem> getData() {
        List<SkinSettingItem> list = new ArrayList<>();
        for (SkinSettingDrawItem info : drawItems) {
            list.add(info);
        }
        return list;
    }

    public SkinSettingDrawItem getByOrder(int order) {
        for (SkinSettingDrawItem item : drawItems) {
            if (item.getOrder() == order) {
                return item;
            }
        }
        return null;
    }
}
