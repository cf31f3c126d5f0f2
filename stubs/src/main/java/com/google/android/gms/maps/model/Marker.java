// Stand-in for com.google.android.gms.maps.model.Marker of Google Play services (play-services-maps),
// which no registry here serves.
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * A marker on a GoogleMap. It takes its values from the MarkerOptions it was added with; later
 * changes to those options do not affect it.
 */
public final class Marker {
	private final List<Marker> owner;
	private final Runnable onChange;
	private final LatLng position;
	private final String title;
	private final String snippet;
	private final BitmapDescriptor icon;
	private boolean draggable;
	private Object tag;

	/**
	 * Stand-in only: called by GoogleMap.addMarker. owner is the map's marker list, which remove()
	 * leaves; onChange redraws the map.
	 */
	public Marker(MarkerOptions options, List<Marker> owner, Runnable onChange) {
		this.owner = owner;
		this.onChange = onChange;
		this.position = options.getPosition();
		this.title = options.getTitle();
		this.snippet = options.getSnippet();
		this.icon = options.getIcon();
		this.draggable = options.isDraggable();
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	/** Stand-in only (used by the stand-in map view): the icon, null for the default pin. */
	public BitmapDescriptor getIcon() {
		return icon;
	}

	public void setDraggable(boolean draggable) {
		this.draggable = draggable;
	}

	public boolean isDraggable() {
		return draggable;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public Object getTag() {
		return tag;
	}

	/** The stand-in map shows no info windows, so there is nothing to hide. */
	public void hideInfoWindow() {
	}

	/** Takes the marker off its map. */
	public void remove() {
		if (owner.remove(this)) {
			onChange.run();
		}
	}
}
