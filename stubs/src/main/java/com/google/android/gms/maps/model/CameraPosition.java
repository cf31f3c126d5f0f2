// Stand-in for com.google.android.gms.maps.model.CameraPosition of Google Play services
// (play-services-maps), which no registry here serves.
package com.google.android.gms.maps.model;

/**
 * Where a map's camera looks: the point at the centre of the view and the zoom level.
 */
public final class CameraPosition {
	public final LatLng target;
	public final float zoom;

	public CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	@Override
	public String toString() {
		return "CameraPosition{target=" + target + ", zoom=" + zoom + "}";
	}
}
