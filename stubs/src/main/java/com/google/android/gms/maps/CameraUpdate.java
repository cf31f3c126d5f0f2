// Stand-in for com.google.android.gms.maps.CameraUpdate of Google Play services (play-services-maps),
// which no registry here serves.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * A camera move, made by CameraUpdateFactory and applied by GoogleMap.moveCamera.
 */
public final class CameraUpdate {
	private final LatLng target;
	private final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	/** The camera position after this move, with the zoom kept within 2 to 21. */
	CameraPosition position() {
		return new CameraPosition(target, Math.max(2f, Math.min(21f, zoom)));
	}
}
