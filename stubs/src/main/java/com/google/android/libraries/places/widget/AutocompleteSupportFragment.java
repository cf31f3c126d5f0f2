// Stand-in for com.google.android.libraries.places.widget.AutocompleteSupportFragment of the Google
// Places SDK, which no registry here serves. There is no Places server here: the search button looks
// the typed text up in places.csv (name,lat,lng, a resource of the stubs) or reads it as "lat,lng".
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.welberel.wellfit_ya.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A search field (id places_autocomplete_search_input) and a search button (id
 * places_autocomplete_search_button). The button, or the keyboard's search action, reports the
 * place named by the text (case-insensitive) or at "lat,lng" to onPlaceSelected; empty text gives
 * onError(Status.RESULT_CANCELED), text matching no place onError with CommonStatusCodes.ERROR.
 */
public class AutocompleteSupportFragment extends Fragment {
	private static final Pattern LAT_LNG = Pattern.compile("\\s*(-?\\d+(?:\\.\\d+)?)\\s*,\\s*(-?\\d+(?:\\.\\d+)?)\\s*");

	/** Rows of places.csv, loaded on first use. */
	private static List<KnownPlace> knownPlaces;

	private List<Place.Field> placeFields = Collections.emptyList();
	private PlaceSelectionListener listener;
	private EditText input;
	private CharSequence text = "";

	private static final class KnownPlace {
		final String name;
		final LatLng latLng;

		KnownPlace(String name, LatLng latLng) {
			this.name = name;
			this.latLng = latLng;
		}
	}

	public AutocompleteSupportFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = inflater.getContext();
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);

		input = new EditText(context);
		input.setId(R.id.places_autocomplete_search_input);
		input.setHint("Search");
		input.setSingleLine(true);
		input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		input.setText(text);
		input.setOnEditorActionListener((v, actionId, event) -> {
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				search();
				return true;
			}
			return false;
		});
		layout.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

		Button button = new Button(context);
		button.setId(R.id.places_autocomplete_search_button);
		button.setText("Search");
		button.setOnClickListener(v -> search());
		layout.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return layout;
	}

	@Override
	public void onDestroyView() {
		text = input.getText().toString();
		input = null;
		super.onDestroyView();
	}

	/** The values a selected Place carries; the others are null. */
	public void setPlaceFields(List<Place.Field> placeFields) {
		this.placeFields = new ArrayList<>(placeFields);
	}

	public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
		this.listener = listener;
	}

	/** Sets the text of the search field. */
	public void setText(CharSequence text) {
		this.text = text == null ? "" : text;
		if (input != null) {
			input.setText(this.text);
		}
	}

	private void search() {
		if (listener == null) {
			return;
		}
		String query = input != null ? input.getText().toString().trim() : text.toString().trim();
		if (query.isEmpty()) {
			listener.onError(Status.RESULT_CANCELED);
			return;
		}
		Place place = lookUp(query);
		if (place == null) {
			listener.onError(new Status(CommonStatusCodes.ERROR, "No place found for \"" + query + "\""));
		} else {
			listener.onPlaceSelected(place);
		}
	}

	private Place lookUp(String query) {
		Matcher m = LAT_LNG.matcher(query);
		if (m.matches()) {
			double lat = Double.parseDouble(m.group(1));
			double lng = Double.parseDouble(m.group(2));
			if (lat < -90 || lat > 90 || lng < -180 || lng > 180) {
				return null;
			}
			return place("latlng:" + lat + "," + lng, lat + "," + lng, new LatLng(lat, lng));
		}
		for (KnownPlace known : knownPlaces()) {
			if (known.name.equalsIgnoreCase(query)) {
				return place("csv:" + known.name.toLowerCase(Locale.ROOT).replace(' ', '_'), known.name, known.latLng);
			}
		}
		return null;
	}

	private Place place(String id, String name, LatLng latLng) {
		return new Place(placeFields.contains(Place.Field.ID) ? id : null,
				placeFields.contains(Place.Field.NAME) ? name : null,
				placeFields.contains(Place.Field.LAT_LNG) ? latLng : null);
	}

	/** Reads places.csv (name,lat,lng; lines that do not parse, such as a header, are skipped). */
	private static synchronized List<KnownPlace> knownPlaces() {
		if (knownPlaces != null) {
			return knownPlaces;
		}
		List<KnownPlace> places = new ArrayList<>();
		InputStream in = AutocompleteSupportFragment.class.getClassLoader().getResourceAsStream("places.csv");
		if (in != null) {
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
				String line;
				while ((line = reader.readLine()) != null) {
					String[] parts = line.split(",");
					if (parts.length != 3) {
						continue;
					}
					try {
						places.add(new KnownPlace(parts[0].trim(), new LatLng(Double.parseDouble(parts[1].trim()),
								Double.parseDouble(parts[2].trim()))));
					} catch (NumberFormatException e) {
						// header or malformed line
					}
				}
			} catch (IOException e) {
				// keep what was read
			}
		}
		knownPlaces = places;
		return knownPlaces;
	}
}
