/*
 * Draws a line chart of float samples on a canvas: horizontal gridlines with value labels, five
 * dashed vertical gridlines labelled with clock times, the data line, and a marker with a value
 * badge for a touched segment. Callers set maxValue and yAxisRange, then pass samples to
 * setChartData. maxValue must be set first because setChartData uses it to filter samples. getXPos
 * and getYPos map sample index and value into the area left after the reserved left and bottom
 * margins, and every draw step goes through them. Each onDraw rebuilds everything from datapoints
 * and the current view size.
 */
package com.welberel.wellfit_ya.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LineChartView extends View {

    final String TAG = "Welberel/LineChartView";
    /**
     * Pixels kept free on the left for the Y labels, and also the X where the plot and the
     * horizontal gridlines start.
     */
    final int RESERVED_LEFT = 60;
    final int RESERVED_BOTTOM = 60;

    private Paint paint1 = new Paint();
    private Paint paint2 = new Paint();
    private Paint paint3 = new Paint();
    private Paint paint4 = new Paint();
    private Paint paint5 = new Paint();
    private Paint paint6 = new Paint();

    /**
     * Samples to plot. The array stays null until setChartData runs.
     */
    private float[] datapoints;
    /**
     * Top of the Y scale: a sample equal to it sits at the top of the plot and 0 sits at the
     * bottom.
     */
    private int maxValue;
    /**
     * Step between horizontal gridlines. It must be positive or the loop in drawYAxisBackground
     * never ends.
     */
    private int yAxisRange;
    private Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
    private PathEffect dashEffects = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
    private int lineColor;
    private int downX;
    private boolean isDown = false;
    /**
     * Time of sample 0. X labels add 10 seconds per sample index to it.
     */
    private Date startDate = new Date();

    private ScaleGestureDetector mScaleDetector;
    private float mScaleFactor = 1.f;
    private int mActivePointerId = INVALID_POINTER_ID;

    private static final int INVALID_POINTER_ID = -1;
    private float mLastTouchX;
    private float mLastTouchY;
    private float mPosX;
    private float mPosY;

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {

        paint1.setStyle(Paint.Style.FILL);
        paint1.setColor(Color.GRAY);
        paint1.setTextAlign(Paint.Align.LEFT);
        paint1.setTextSize(16);
        paint1.setStrokeWidth(1);

        paint2.setStyle(Paint.Style.STROKE);
        paint2.setColor(Color.GRAY);
        paint2.setTextAlign(Paint.Align.LEFT);
        paint2.setTextSize(16);
        paint2.setStrokeWidth(1);

        paint3.setColor(Color.GRAY);
        paint3.setTextAlign(Paint.Align.LEFT);
        paint3.setTextSize(14);

        paint4.setStyle(Paint.Style.STROKE);
        paint4.setStrokeWidth(5);
        paint4.setColor(0xFF33B5E5);
        paint4.setAntiAlias(true);
        paint4.setShadowLayer(4, 2, 2, 0x81000000);

        paint5.setStyle(Paint.Style.FILL);
        paint5.setColor(0xFF33B5E5);
        paint5.setAntiAlias(true);
        paint5.setShadowLayer(4, 2, 2, 0x81000000);

        paint6.setColor(0xFF33B5E5);
        paint6.setAntiAlias(true);
        paint6.setTextSize(30);
        paint6.setShadowLayer(4, 2, 2, 0x81000000);

        // Measured once here. Later colour changes on paint6 leave its size alone, so these
        // metrics stay valid for the badge.
        paint6.getFontMetrics(fontMetrics);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();

        // Gridlines go first so the data line and the marker are painted over them.
        drawYAxisBackground(canvas);
        drawXAxisBackground(canvas);

        Path path = createLinePath();
        canvas.drawPath(path, paint4);

        drawSelectedDataPoint(canvas);

    }

    /**
     * Finds the segment whose X span strictly contains downX and marks its right endpoint with a
     * circle, then draws that value in a rounded badge with its text baseline at y = 40. A touch
     * exactly on a point's X matches no segment, so nothing is drawn. paint6 switches to the line
     * colour for the badge fill and then to white for the text.
     */
    private void drawSelectedDataPoint(Canvas canvas) {
        if (isDown == false) {
            return;
        }
        for (int i = 1; i < datapoints.length; i++) {
            float x1 = getXPos(i - 1);
            float x2 = getXPos(i);

            if (downX > x1 && downX < x2) {
                canvas.drawCircle(x2, getYPos(this.datapoints[i], maxValue), 15, paint5);
                paint6.setColor(lineColor);
                int p = 5;
                // The badge spans the text width plus p on each side, and the font's top-to-bottom
                // extent around baseline 40.
                canvas.drawRoundRect(new RectF(x2 - p, 40 + fontMetrics.top - p, x2 + paint6.measureText(String.valueOf(this.datapoints[i])) + p, 40 + fontMetrics.bottom + p), 10, 10, paint6);
                paint6.setColor(Color.WHITE);
                canvas.drawText(String.valueOf(this.datapoints[i]), x2, 40, paint6);
                break;
            }
        }
    }

    /**
     * Keeps samples in order but replaces any that are 0 or above maxValue with the most frequent
     * value of the whole list. Example: maxValue 200 and values [80, 0, 80, 250, 90] give [80, 80,
     * 80, 80, 90]. A list with fewer than two values gives an empty array.
     */
    public void setChartData(List<Float> values) {
        float commonValue = getCommonValue(values);
        if (values.size() > 1) {
            datapoints = new float[values.size()];
            for (int i = 0; i < values.size(); i++) {
                if (values.get(i) > maxValue || values.get(i) == 0) {
                    datapoints[i] = commonValue;
                } else {
                    datapoints[i] = values.get(i);
                }
            }
        } else {
            datapoints = new float[0];
        }
    }
    //获取最多的数值
    public float getCommonValue(List<Float> values){
        Map<Float,Integer> countMap = new HashMap<>();
        for(Float v:values){
            if(countMap.containsKey(v)){
                countMap.put(v,countMap.get(v)+1);
            }else {
                countMap.put(v,1);
            }
        }

        Map.Entry<Float,Integer> maxEntry = null;
        for(Map.Entry<Float,Integer> entry:countMap.entrySet()){

            if(maxEntry == null){
                maxEntry = entry;
            }

            if(entry.getValue()>maxEntry.getValue()){
                maxEntry = entry;
            }
        }
        if(maxEntry != null){
            return maxEntry.getKey();
        }else{
            return 0;
        }
    }

    /**
     * Starts at sample 0 and joins each later sample with a straight segment. With fewer than two
     * samples the path stays empty.
     */
    private Path createLinePath() {
        Path path = new Path();

        if (datapoints.length > 1) {
            path.moveTo(getXPos(0), getYPos(this.datapoints[0], maxValue));

            for (int i = 1; i < this.datapoints.length; i++) {
                path.lineTo(getXPos(i), getYPos(this.datapoints[i], maxValue));
            }
        }

        return path;
    }

    private void drawXAxisBackground(Canvas canvas) {
        // Splits the index range into four equal parts for five gridlines. Example: 9 samples give
        // interval 2 and lines at indices 0, 2, 4, 6, 8; 7 samples give 0, 1.5, 3, 4.5, 6.
        float interval = (float) (datapoints.length - 1) / 4;
        for (int i = 0; i < 5; i++) {
            float subDp = i * interval;

            float xPos = getXPos(subDp);
            // Gridlines reach 20 px into the reserved bottom band, and labels sit 30 px below
            // their end.
            float yPos1 = getHeight() - getPaddingBottom() - RESERVED_BOTTOM + 20;

            Path path = new Path();
            path.moveTo(xPos, getPaddingTop());
            path.lineTo(xPos, yPos1);
            paint2.setPathEffect(dashEffects);
            canvas.drawPath(path, paint2);

            // The label starts RESERVED_LEFT to the left of its gridline.
            canvas.drawText(getXAxisString(subDp), xPos - RESERVED_LEFT, yPos1 + 30, paint3);
        }
    }

    /**
     * Adds 10 seconds per index, truncated to whole seconds. Index 1.5 gives startDate plus 15 s,
     * formatted as hours, minutes and seconds.
     */
    private String getXAxisString(float index) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(startDate);
        cal.add(Calendar.SECOND, (int) (index * 10));
        return new SimpleDateFormat("HH:mm:ss").format(cal.getTime());
    }

    /**
     * Draws a line and a value label at 0, yAxisRange, twice yAxisRange and so on, up to maxValue.
     * Example: maxValue 100 and range 25 give lines at 0, 25, 50, 75, 100.
     */
    private void drawYAxisBackground(Canvas canvas) {

        for (int i = 0; i <= maxValue; i += yAxisRange) {
            int yPos = (int) getYPos(i, maxValue);
            // Antialiasing is off for the 1 px gridline and back on for the label text.
            paint1.setAntiAlias(false);
            canvas.drawLine(RESERVED_LEFT, yPos, getWidth() - getPaddingRight(), yPos, paint1);
            paint1.setAntiAlias(true);
            canvas.drawText(String.valueOf(i), getPaddingLeft(), yPos + 5, paint1);
        }

    }

    /**
     * Maps a value linearly into the plot height, inverted because canvas Y grows downward.
     * Example: view height 460 and no padding give a plot height of 400; a value of 50 with yAxis
     * 100 gives 400 − 200 = 200.
     */
    private float getYPos(float dataPoint, float yAxis) {
        float height = getHeight() - getPaddingTop() - getPaddingBottom() - RESERVED_BOTTOM;
        return height - (dataPoint / yAxis) * height + getPaddingTop();
    }

    /**
     * Spreads indices evenly from RESERVED_LEFT, so the last index lands at getWidth() minus
     * paddingLeft. Example: width 460, no padding and 5 samples give a plot width of 400; index 2
     * gives 0.5 × 400 + 60 = 260.
     */
    private float getXPos(float index) {
        float width = getWidth() - getPaddingLeft() - RESERVED_LEFT;
        return (index / (datapoints.length - 1)) * width + RESERVED_LEFT;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public void setYAxisRange(int value) {
        this.yAxisRange = value;
    }

    /**
     * The data line and the badge fill both take this colour.
     */
    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
        paint4.setColor(lineColor);
        paint6.setColor(lineColor);
    }

    /**
     * Fill colour of the marker circle drawn on the selected point.
     */
    public void setSelectedColor(int selectedColor) {
        paint5.setColor(selectedColor);
    }

    private class ScaleListener
            extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            mScaleFactor *= detector.getScaleFactor();
            // Don't let the object get too small or too large.
            mScaleFactor = Math.max(1.0f, Math.min(mScaleFactor, 3.0f));
            LineChartView.this.invalidate();
            return true;
        }
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }
}
