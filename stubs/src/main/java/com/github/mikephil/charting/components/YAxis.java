// Stand-in for com.github.mikephil.charting.components.YAxis of MPAndroidChart 3.0.x,
// which no registry here serves.
package com.github.mikephil.charting.components;

/**
 * A vertical axis of a line chart, on the left or the right.
 */
public class YAxis extends AxisBase {
}
