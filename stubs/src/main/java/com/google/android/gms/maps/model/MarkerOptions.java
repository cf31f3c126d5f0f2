// Stand-in for com.google.android.gms.maps.model.MarkerOptions of Google Play services
// (play-services-maps), which no registry here serves. The app parcels arrays of it
// (dataholder/MarkerOptionsParcel, intent extra "WAY_POINTS").
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a marker is made from. Setters return this for chaining.
 */
public final class MarkerOptions implements Parcelable {
	private LatLng position;
	private String title;
	private String snippet;
	private BitmapDescriptor icon;
	private boolean draggable;

	public MarkerOptions() {
	}

	private MarkerOptions(Parcel in) {
		if (in.readInt() != 0) {
			position = new LatLng(in.readDouble(), in.readDouble());
		}
		title = in.readString();
		snippet = in.readString();
		if (in.readInt() != 0) {
			int resourceId = in.readInt();
			icon = new BitmapDescriptor(resourceId, in.readFloat());
		}
		draggable = in.readInt() != 0;
	}

	public MarkerOptions position(LatLng position) {
		if (position == null) {
			throw new IllegalArgumentException("latlng cannot be null - a position is required.");
		}
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		this.draggable = draggable;
		return this;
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

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public boolean isDraggable() {
		return draggable;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Carries only position, title, snippet, icon resource id and hue, and the draggable flag,
	 * while the real class also holds anchor, alpha, rotation, visibility and other settings that
	 * this stub lacks.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		if (position != null) {
			dest.writeInt(1);
			dest.writeDouble(position.latitude);
			dest.writeDouble(position.longitude);
		} else {
			dest.writeInt(0);
		}
		dest.writeString(title);
		dest.writeString(snippet);
		if (icon != null) {
			dest.writeInt(1);
			dest.writeInt(icon.resourceId);
			dest.writeFloat(icon.hue);
		} else {
			dest.writeInt(0);
		}
		dest.writeInt(draggable ? 1 : 0);
	}

	public static final Creator<MarkerOptions> CREATOR = new Creator<MarkerOptions>() {
		@Override
		public MarkerOptions createFromParcel(Parcel in) {
			return new MarkerOptions(in);
		}

		@Override
		public MarkerOptions[] newArray(int size) {
			return new MarkerOptions[size];
		}
	};
}
