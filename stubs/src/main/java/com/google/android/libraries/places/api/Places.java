// Stand-in for com.google.android.libraries.places.api.Places of the Google Places SDK, which no
// registry here serves. There is no Places server here: the API key is only kept.
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

/**
 * Entry point of the Places SDK: initialize once, then create clients.
 */
public final class Places {
	private static String apiKey;

	private Places() {
	}

	public static synchronized void initialize(Context context, String apiKey) {
		if (apiKey == null || apiKey.isEmpty()) {
			throw new IllegalArgumentException("API Key must not be null or empty.");
		}
		Places.apiKey = apiKey;
	}

	public static synchronized boolean isInitialized() {
		return apiKey != null;
	}

	public static synchronized PlacesClient createClient(Context context) {
		if (apiKey == null) {
			throw new IllegalStateException("Places must be initialized first.");
		}
		return new PlacesClient() {
		};
	}
}
