// Stand-in for com.github.mikephil.charting.animation.Easing of MPAndroidChart 3.0.x,
// which no registry here serves.
package com.github.mikephil.charting.animation;

/**
 * Easing curves for chart animations. The stand-in charts do not animate.
 */
public final class Easing {
	private Easing() {
	}

	public enum EasingOption {
		EaseInOutQuad
	}
}
