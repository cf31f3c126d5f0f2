// Stand-in for com.google.android.gms.maps.model.MapStyleOptions of Google Play services
// (play-services-maps), which no registry here serves.
package com.google.android.gms.maps.model;

/**
 * A map style given as the JSON array of style rules.
 */
public final class MapStyleOptions {
	private final String json;

	public MapStyleOptions(String json) {
		this.json = json;
	}

	/** Stand-in only: the style's JSON text. */
	public String getJson() {
		return json;
	}
}
