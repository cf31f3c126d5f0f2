// Stand-in for com.github.mikephil.charting.components.Description of MPAndroidChart 3.0.x,
// which no registry here serves.
package com.github.mikephil.charting.components;

/**
 * The description text of a chart. The stand-in charts draw no description.
 */
public class Description extends ComponentBase {
}
