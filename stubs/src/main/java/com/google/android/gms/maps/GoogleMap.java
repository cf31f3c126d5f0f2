// Stand-in for com.google.android.gms.maps.GoogleMap of Google Play services (play-services-maps),
// which no registry here serves. Google Play services, which draws the real map, is not on this
// host: this map keeps what the app adds and sets, and MapCanvasView draws the shapes plainly.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The map of a MapFragment. Use it on the main thread.
 *
 * With the my-location layer on and an OnMyLocationChangeListener set, fixes of the device's
 * LocationManager providers are passed to the listener. The listeners the app sets can also be
 * read back (getOn...Listener) so a test can fire them.
 */
public final class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;

	/** Background drawn when no style sets a geometry colour. */
	static final int DEFAULT_BACKGROUND = 0xFFF2EFE9;

	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}

	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	public interface SnapshotReadyCallback {
		void onSnapshotReady(Bitmap snapshot);
	}

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<>();
	private final List<Polyline> polylines = new ArrayList<>();
	private final List<Polygon> polygons = new ArrayList<>();
	private final List<Circle> circles = new ArrayList<>();
	private final Runnable redraw = this::redraw;
	private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2f);
	private MapStyleOptions mapStyle;
	private int backgroundColor = DEFAULT_BACKGROUND;
	private int mapType = MAP_TYPE_NORMAL;
	private boolean myLocationEnabled;
	private OnMapClickListener onMapClickListener;
	private OnInfoWindowClickListener onInfoWindowClickListener;
	private OnMarkerDragListener onMarkerDragListener;
	private OnMyLocationChangeListener onMyLocationChangeListener;
	private LocationListener locationListener;
	private View view;

	GoogleMap(Context context) {
		this.context = context.getApplicationContext();
	}

	/** The view that shows this map, or null while there is none. */
	void setView(View view) {
		this.view = view;
	}

	/** Stops the location updates; called when the fragment is destroyed. */
	void release() {
		stopLocationUpdates();
		view = null;
	}

	int getBackgroundColor() {
		return backgroundColor;
	}

	private void redraw() {
		if (view != null) {
			view.invalidate();
		}
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, markers, redraw);
		markers.add(marker);
		redraw();
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options);
		polylines.add(polyline);
		redraw();
		return polyline;
	}

	public Polygon addPolygon(PolygonOptions options) {
		Polygon polygon = new Polygon(options);
		polygons.add(polygon);
		redraw();
		return polygon;
	}

	public Circle addCircle(CircleOptions options) {
		Circle circle = new Circle(options);
		circles.add(circle);
		redraw();
		return circle;
	}

	/** Removes every marker, polyline, polygon and circle. */
	public void clear() {
		markers.clear();
		polylines.clear();
		polygons.clear();
		circles.clear();
		redraw();
	}

	public void moveCamera(CameraUpdate update) {
		cameraPosition = update.position();
		redraw();
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	/**
	 * Sets the style, null for the default one. Returns false when the JSON cannot be read. Of
	 * the rules only the colour of the general geometry is drawn, as the map's background.
	 */
	public boolean setMapStyle(MapStyleOptions style) {
		mapStyle = style;
		int background = DEFAULT_BACKGROUND;
		boolean parsed = true;
		if (style != null) {
			try {
				JSONArray rules = new JSONArray(style.getJson());
				for (int i = 0; i < rules.length(); i++) {
					JSONObject rule = rules.getJSONObject(i);
					String feature = rule.optString("featureType", "all");
					String element = rule.optString("elementType", "all");
					if (!feature.equals("all") || !(element.equals("all") || element.equals("geometry"))) {
						continue;
					}
					JSONArray stylers = rule.optJSONArray("stylers");
					for (int j = 0; stylers != null && j < stylers.length(); j++) {
						String color = stylers.getJSONObject(j).optString("color", null);
						if (color != null) {
							background = Color.parseColor(color);
						}
					}
				}
			} catch (JSONException | IllegalArgumentException e) {
				parsed = false;
			}
		}
		backgroundColor = background;
		redraw();
		return parsed;
	}

	/** The style last set, null for the default one. */
	public MapStyleOptions getMapStyle() {
		return mapStyle;
	}

	public void setMapType(int type) {
		mapType = type;
		redraw();
	}

	public int getMapType() {
		return mapType;
	}

	/** Turning the layer on needs a location permission, as on a device. */
	public void setMyLocationEnabled(boolean enabled) {
		if (enabled
				&& context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
		}
		myLocationEnabled = enabled;
		updateLocationUpdates();
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	public OnMapClickListener getOnMapClickListener() {
		return onMapClickListener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClickListener = listener;
	}

	public OnInfoWindowClickListener getOnInfoWindowClickListener() {
		return onInfoWindowClickListener;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		onMarkerDragListener = listener;
	}

	public OnMarkerDragListener getOnMarkerDragListener() {
		return onMarkerDragListener;
	}

	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
		onMyLocationChangeListener = listener;
		updateLocationUpdates();
	}

	public OnMyLocationChangeListener getOnMyLocationChangeListener() {
		return onMyLocationChangeListener;
	}

	public List<Marker> getMarkers() {
		return Collections.unmodifiableList(new ArrayList<>(markers));
	}

	public List<Polyline> getPolylines() {
		return Collections.unmodifiableList(new ArrayList<>(polylines));
	}

	public List<Polygon> getPolygons() {
		return Collections.unmodifiableList(new ArrayList<>(polygons));
	}

	public List<Circle> getCircles() {
		return Collections.unmodifiableList(new ArrayList<>(circles));
	}

	/** Hands a picture of the map view (1x1 when it has no size yet) to callback, on the main thread. */
	public void snapshot(SnapshotReadyCallback callback) {
		mainHandler.post(() -> {
			View v = view;
			boolean hasSize = v != null && v.getWidth() > 0 && v.getHeight() > 0;
			Bitmap bitmap = Bitmap.createBitmap(hasSize ? v.getWidth() : 1, hasSize ? v.getHeight() : 1,
					Bitmap.Config.ARGB_8888);
			if (hasSize) {
				v.draw(new Canvas(bitmap));
			} else {
				bitmap.eraseColor(backgroundColor);
			}
			callback.onSnapshotReady(bitmap);
		});
	}

	private void updateLocationUpdates() {
		if (myLocationEnabled && onMyLocationChangeListener != null) {
			startLocationUpdates();
		} else {
			stopLocationUpdates();
		}
	}

	private void startLocationUpdates() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (locationListener != null || manager == null) {
			return;
		}
		locationListener = location -> {
			if (onMyLocationChangeListener != null) {
				onMyLocationChangeListener.onMyLocationChange(location);
			}
		};
		try {
			Location newest = null;
			for (String provider : manager.getProviders(true)) {
				if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
					continue;
				}
				manager.requestLocationUpdates(provider, 1000L, 0f, locationListener, Looper.getMainLooper());
				Location last = manager.getLastKnownLocation(provider);
				if (last != null && (newest == null || last.getTime() > newest.getTime())) {
					newest = last;
				}
			}
			if (newest != null) {
				Location first = newest;
				LocationListener listener = locationListener;
				mainHandler.post(() -> {
					if (locationListener == listener) {
						listener.onLocationChanged(first);
					}
				});
			}
		} catch (SecurityException e) {
			stopLocationUpdates();
		}
	}

	private void stopLocationUpdates() {
		if (locationListener == null) {
			return;
		}
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager != null) {
			manager.removeUpdates(locationListener);
		}
		locationListener = null;
	}
}
