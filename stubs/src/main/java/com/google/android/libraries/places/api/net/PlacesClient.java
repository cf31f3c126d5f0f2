// Stand-in for com.google.android.libraries.places.api.net.PlacesClient of the Google Places SDK,
// which no registry here serves. The app only creates a client and calls nothing on it.
package com.google.android.libraries.places.api.net;

/**
 * A client of the Places service, made by Places.createClient.
 */
public interface PlacesClient {
}
