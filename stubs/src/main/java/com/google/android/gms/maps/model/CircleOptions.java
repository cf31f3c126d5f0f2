// Stand-in for com.google.android.gms.maps.model.CircleOptions of Google Play services
// (play-services-maps), which no registry here serves. The app only passes it through
// (YMCPowerCircleActivity.mapAddCircle), so it carries just a centre, a radius and a fill.
package com.google.android.gms.maps.model;

import android.graphics.Color;

/**
 * What a circle is made from. Setters return this for chaining.
 */
public final class CircleOptions {
	private LatLng center;
	private double radius;
	private int fillColor = Color.TRANSPARENT;

	public CircleOptions center(LatLng center) {
		this.center = center;
		return this;
	}

	/** Radius in metres. */
	public CircleOptions radius(double radius) {
		this.radius = radius;
		return this;
	}

	public CircleOptions fillColor(int color) {
		this.fillColor = color;
		return this;
	}

	public LatLng getCenter() {
		return center;
	}

	public double getRadius() {
		return radius;
	}

	public int getFillColor() {
		return fillColor;
	}
}
