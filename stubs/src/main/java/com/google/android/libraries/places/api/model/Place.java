// Stand-in for com.google.android.libraries.places.api.model.Place of the Google Places SDK, which no
// registry here serves.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

/**
 * A place. A value whose field was not requested is null.
 */
public final class Place {
	/** The values a place can be asked for. */
	public enum Field {
		ID, NAME, LAT_LNG
	}

	private final String id;
	private final String name;
	private final LatLng latLng;

	public Place(String id, String name, LatLng latLng) {
		this.id = id;
		this.name = name;
		this.latLng = latLng;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public LatLng getLatLng() {
		return latLng;
	}

	@Override
	public String toString() {
		return "Place{id=" + id + ", name=" + name + ", latLng=" + latLng + "}";
	}
}
