// Stand-in for com.google.android.gms.maps.model.Polyline of Google Play services (play-services-maps),
// which no registry here serves.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A polyline on a GoogleMap, with the values of the PolylineOptions it was added with.
 */
public final class Polyline {
	private final List<LatLng> points;
	private final int color;
	private final float width;

	/** Stand-in only: called by GoogleMap.addPolyline. */
	public Polyline(PolylineOptions options) {
		points = Collections.unmodifiableList(new ArrayList<>(options.getPoints()));
		color = options.getColor();
		width = options.getWidth();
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
