// Part of the stand-in for Google Play services' maps (play-services-maps), which no registry here
// serves: the view a MapFragment shows. It draws the map's shapes plainly, projected with Web
// Mercator around the camera target; there are no tiles.
package com.google.android.gms.maps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;

import java.util.List;
import java.util.WeakHashMap;

/**
 * Paints the map's polygons, circles, polylines and markers, in that order, over the background
 * colour, placing each point by its offset from the camera target; unlike Google's map it draws no
 * controls or info windows and has no pan or zoom gestures.
 */
@SuppressLint("ViewConstructor")
final class MapCanvasView extends View {
	private static final double EARTH_RADIUS_M = 6371009.0;

	private final GoogleMap map;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;
	private final WeakHashMap<BitmapDescriptor, Bitmap> icons = new WeakHashMap<>();
	private float downX, downY;

	MapCanvasView(Context context, GoogleMap map) {
		super(context);
		this.map = map;
		density = context.getResources().getDisplayMetrics().density;
	}

	/** Width of the whole world in pixels at the camera's zoom. */
	private double worldSize() {
		return 256.0 * density * Math.pow(2.0, map.getCameraPosition().zoom);
	}

	private static double mercatorY(double latitude) {
		double lat = Math.toRadians(Math.max(-85.0, Math.min(85.0, latitude)));
		return Math.log(Math.tan(Math.PI / 4 + lat / 2));
	}

	private PointF project(LatLng point) {
		CameraPosition camera = map.getCameraPosition();
		double world = worldSize();
		double dLng = point.longitude - camera.target.longitude;
		if (dLng > 180) {
			dLng -= 360;
		} else if (dLng < -180) {
			dLng += 360;
		}
		double x = getWidth() / 2.0 + dLng * world / 360.0;
		double y = getHeight() / 2.0 - (mercatorY(point.latitude) - mercatorY(camera.target.latitude)) * world / (2 * Math.PI);
		return new PointF((float) x, (float) y);
	}

	private LatLng unproject(float x, float y) {
		CameraPosition camera = map.getCameraPosition();
		double world = worldSize();
		double lng = camera.target.longitude + (x - getWidth() / 2.0) * 360.0 / world;
		double merc = mercatorY(camera.target.latitude) - (y - getHeight() / 2.0) * 2 * Math.PI / world;
		return new LatLng(Math.toDegrees(Math.atan(Math.sinh(merc))), lng);
	}

	private void addRing(Path path, List<LatLng> points) {
		for (int i = 0; i < points.size(); i++) {
			PointF p = project(points.get(i));
			if (i == 0) {
				path.moveTo(p.x, p.y);
			} else {
				path.lineTo(p.x, p.y);
			}
		}
		path.close();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(map.getBackgroundColor());

		for (Polygon polygon : map.getPolygons()) {
			if (polygon.getPoints().isEmpty()) {
				continue;
			}
			Path path = new Path();
			path.setFillType(Path.FillType.EVEN_ODD);
			addRing(path, polygon.getPoints());
			for (List<LatLng> hole : polygon.getHoles()) {
				if (!hole.isEmpty()) {
					addRing(path, hole);
				}
			}
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(polygon.getFillColor());
			canvas.drawPath(path, paint);
			if (polygon.getStrokeWidth() > 0) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(polygon.getStrokeWidth());
				paint.setColor(polygon.getStrokeColor());
				canvas.drawPath(path, paint);
			}
		}

		for (Circle circle : map.getCircles()) {
			if (circle.getCenter() == null) {
				continue;
			}
			PointF c = project(circle.getCenter());
			// Circles are only filled here, whereas Google's map also draws an outline, black and
			// 10 pixels wide by default, for which this stub keeps no values.
			double metresPerPixel = Math.cos(Math.toRadians(circle.getCenter().latitude)) * 2 * Math.PI * EARTH_RADIUS_M / worldSize();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(circle.getFillColor());
			canvas.drawCircle(c.x, c.y, (float) (circle.getRadius() / metresPerPixel), paint);
		}

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		for (Polyline polyline : map.getPolylines()) {
			if (polyline.getPoints().size() < 2) {
				continue;
			}
			Path path = new Path();
			for (int i = 0; i < polyline.getPoints().size(); i++) {
				PointF p = project(polyline.getPoints().get(i));
				if (i == 0) {
					path.moveTo(p.x, p.y);
				} else {
					path.lineTo(p.x, p.y);
				}
			}
			paint.setStrokeWidth(polyline.getWidth());
			paint.setColor(polyline.getColor());
			canvas.drawPath(path, paint);
		}

		for (Marker marker : map.getMarkers()) {
			if (marker.getPosition() == null) {
				continue;
			}
			PointF p = project(marker.getPosition());
			BitmapDescriptor icon = marker.getIcon();
			Bitmap bitmap = null;
			if (icon != null) {
				if (!icons.containsKey(icon)) {
					icons.put(icon, icon.loadBitmap(getContext()));
				}
				bitmap = icons.get(icon);
			}
			if (bitmap != null) {
				// anchored at the middle of its bottom edge, as a pin
				canvas.drawBitmap(bitmap, p.x - bitmap.getWidth() / 2f, p.y - bitmap.getHeight(), null);
			} else {
				float r = 8 * density;
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(icon != null ? icon.getPinColor() : Color.RED);
				Path pin = new Path();
				pin.moveTo(p.x, p.y);
				pin.lineTo(p.x - r * 0.6f, p.y - r * 1.6f);
				pin.lineTo(p.x + r * 0.6f, p.y - r * 1.6f);
				pin.close();
				canvas.drawPath(pin, paint);
				canvas.drawCircle(p.x, p.y - r * 2, r, paint);
				paint.setColor(Color.WHITE);
				canvas.drawCircle(p.x, p.y - r * 2, r / 3, paint);
			}
		}
	}

	/** A tap reports the tapped point to the map's OnMapClickListener. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Each tap goes to the OnMapClickListener, even one on a marker, whereas Google's map
		// sends a marker tap to the marker instead; drags are swallowed without moving the camera.
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
				performClick();
				GoogleMap.OnMapClickListener listener = map.getOnMapClickListener();
				if (listener != null) {
					listener.onMapClick(unproject(event.getX(), event.getY()));
				}
			}
			return true;
		default:
			return true;
		}
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}
}
