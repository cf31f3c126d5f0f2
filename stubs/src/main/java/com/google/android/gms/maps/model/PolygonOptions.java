// Stand-in for com.google.android.gms.maps.model.PolygonOptions of Google Play services
// (play-services-maps), which no registry here serves.
package com.google.android.gms.maps.model;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * What a polygon is made from: an outline, optional holes, a fill and a stroke. Setters return
 * this for chaining.
 */
public final class PolygonOptions {
	private final List<LatLng> points = new ArrayList<>();
	private final List<List<LatLng>> holes = new ArrayList<>();
	private float strokeWidth = 10f;
	private int strokeColor = Color.BLACK;
	private int fillColor = Color.TRANSPARENT;

	public PolygonOptions addAll(Iterable<LatLng> points) {
		for (LatLng point : points) {
			this.points.add(point);
		}
		return this;
	}

	public PolygonOptions addHole(Iterable<LatLng> points) {
		List<LatLng> hole = new ArrayList<>();
		for (LatLng point : points) {
			hole.add(point);
		}
		holes.add(hole);
		return this;
	}

	/** Outline width in screen pixels; 0 draws no outline. */
	public PolygonOptions strokeWidth(float width) {
		this.strokeWidth = width;
		return this;
	}

	public PolygonOptions fillColor(int color) {
		this.fillColor = color;
		return this;
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public List<List<LatLng>> getHoles() {
		return holes;
	}

	public float getStrokeWidth() {
		return strokeWidth;
	}

	public int getStrokeColor() {
		return strokeColor;
	}

	public int getFillColor() {
		return fillColor;
	}
}
