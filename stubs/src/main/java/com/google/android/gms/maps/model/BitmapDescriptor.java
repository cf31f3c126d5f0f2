// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor of Google Play services
// (play-services-maps), which no registry here serves.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

/**
 * A marker icon: either a drawable resource or the default pin in a given hue. Instances come
 * from BitmapDescriptorFactory.
 */
public final class BitmapDescriptor {
	/** Drawable resource id, or 0 for a default pin. */
	final int resourceId;
	/** Hue of the default pin, in degrees. */
	final float hue;

	BitmapDescriptor(int resourceId, float hue) {
		this.resourceId = resourceId;
		this.hue = hue;
	}

	/**
	 * Stand-in only (used by the stand-in map view): the resource's bitmap, or null for a
	 * default pin or an undecodable resource.
	 */
	public Bitmap loadBitmap(Context context) {
		if (resourceId == 0) {
			return null;
		}
		return BitmapFactory.decodeResource(context.getResources(), resourceId);
	}

	/** Stand-in only (used by the stand-in map view): the colour of the default pin. */
	public int getPinColor() {
		return Color.HSVToColor(new float[] { hue, 1f, 1f });
	}
}
