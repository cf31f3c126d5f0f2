// Stand-in for com.google.android.gms.maps.model.Polygon of Google Play services (play-services-maps),
// which no registry here serves.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A polygon on a GoogleMap, with the values of the PolygonOptions it was added with.
 */
public final class Polygon {
	private final List<LatLng> points;
	private final List<List<LatLng>> holes;
	private final float strokeWidth;
	private final int strokeColor;
	private final int fillColor;

	/** Stand-in only: called by GoogleMap.addPolygon. */
	public Polygon(PolygonOptions options) {
		points = Collections.unmodifiableList(new ArrayList<>(options.getPoints()));
		List<List<LatLng>> holeCopies = new ArrayList<>();
		for (List<LatLng> hole : options.getHoles()) {
			holeCopies.add(Collections.unmodifiableList(new ArrayList<>(hole)));
		}
		holes = Collections.unmodifiableList(holeCopies);
		strokeWidth = options.getStrokeWidth();
		strokeColor = options.getStrokeColor();
		fillColor = options.getFillColor();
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
