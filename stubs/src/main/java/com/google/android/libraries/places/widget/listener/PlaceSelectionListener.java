// Stand-in for com.google.android.libraries.places.widget.listener.PlaceSelectionListener of the
// Google Places SDK, which no registry here serves.
package com.google.android.libraries.places.widget.listener;

import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;

/**
 * Told about the outcome of a search in an AutocompleteSupportFragment.
 */
public interface PlaceSelectionListener {
	void onPlaceSelected(Place place);

	void onError(Status status);
}
