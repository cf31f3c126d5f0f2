// Stand-in for com.google.android.gms.maps.MapFragment of Google Play services (play-services-maps),
// which no registry here serves. Like the real one it is a framework (android.app) fragment; its
// view is a MapCanvasView instead of Google's map.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A fragment showing a GoogleMap. Declare it in a layout and get the map with getMapAsync.
 */
public class MapFragment extends Fragment {
	private GoogleMap map;

	public MapFragment() {
	}

	private GoogleMap map() {
		if (map == null) {
			map = new GoogleMap(getActivity());
		}
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		MapCanvasView view = new MapCanvasView(inflater.getContext(), map());
		map().setView(view);
		return view;
	}

	/** Hands the map to callback on the main thread, after this call returns. */
	public void getMapAsync(OnMapReadyCallback callback) {
		GoogleMap googleMap = map();
		new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(googleMap));
	}

	@Override
	public void onDestroyView() {
		if (map != null) {
			map.setView(null);
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		if (map != null) {
			map.release();
		}
		super.onDestroy();
	}
}
