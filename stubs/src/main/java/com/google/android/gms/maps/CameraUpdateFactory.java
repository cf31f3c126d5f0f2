// Stand-in for com.google.android.gms.maps.CameraUpdateFactory of Google Play services
// (play-services-maps), which no registry here serves.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * Makes CameraUpdates.
 */
public final class CameraUpdateFactory {
	private CameraUpdateFactory() {
	}

	/** Centres the camera on latLng at the given zoom level. */
	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new CameraUpdate(latLng, zoom);
	}
}
