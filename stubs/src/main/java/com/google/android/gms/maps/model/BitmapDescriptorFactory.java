// Stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory of Google Play services
// (play-services-maps), which no registry here serves.
package com.google.android.gms.maps.model;

/**
 * Creates marker icons.
 */
public final class BitmapDescriptorFactory {
	public static final float HUE_BLUE = 240f;

	private BitmapDescriptorFactory() {
	}

	/** The default pin in the given hue (0 to 360 degrees). */
	public static BitmapDescriptor defaultMarker(float hue) {
		if (hue < 0f || hue >= 360f) {
			throw new IllegalArgumentException("hue must be in [0, 360): " + hue);
		}
		return new BitmapDescriptor(0, hue);
	}

	/** An icon from a drawable resource of the app. */
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId, 0f);
	}
}
