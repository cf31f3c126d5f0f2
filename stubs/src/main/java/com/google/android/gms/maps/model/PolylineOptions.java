// Stand-in for com.google.android.gms.maps.model.PolylineOptions of Google Play services
// (play-services-maps), which no registry here serves.
package com.google.android.gms.maps.model;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What a polyline is made from. Setters return this for chaining.
 */
public final class PolylineOptions {
	private final List<LatLng> points = new ArrayList<>();
	private int color = Color.BLACK;
	private float width = 10f;

	public PolylineOptions add(LatLng... points) {
		Collections.addAll(this.points, points);
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	/** Line width in screen pixels. */
	public PolylineOptions width(float width) {
		this.width = width;
		return this;
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public int getColor() {
		return color;
	}

	public float getWidth() {
		return width;
	}
}
