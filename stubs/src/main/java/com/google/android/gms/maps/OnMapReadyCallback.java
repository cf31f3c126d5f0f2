// Stand-in for com.google.android.gms.maps.OnMapReadyCallback of Google Play services
// (play-services-maps), which no registry here serves.
package com.google.android.gms.maps;

/**
 * Receives the GoogleMap of a MapFragment once it can be used.
 */
public interface OnMapReadyCallback {
	void onMapReady(GoogleMap googleMap);
}
