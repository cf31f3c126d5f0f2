// Stand-in for com.google.android.gms.maps.model.Circle of Google Play services (play-services-maps),
// which no registry here serves.
package com.google.android.gms.maps.model;

/**
 * A circle on a GoogleMap, with the values of the CircleOptions it was added with.
 */
public final class Circle {
	private final LatLng center;
	private final double radius;
	private final int fillColor;

	/** Stand-in only: called by GoogleMap.addCircle. */
	public Circle(CircleOptions options) {
		center = options.getCenter();
		radius = options.getRadius();
		fillColor = options.getFillColor();
	}

	public LatLng getCenter() {
		return center;
	}

	/** Radius in metres. */
	public double getRadius() {
		return radius;
	}

	public int getFillColor() {
		return fillColor;
	}
}
