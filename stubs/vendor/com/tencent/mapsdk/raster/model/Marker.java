/*
 * Stand-in for Tencent's map SDK (not served): a marker on the map, with a tag of the caller's.
 */
package com.tencent.mapsdk.raster.model;

public class Marker {
	private final LatLng mPosition;
	private final String mTitle;
	private Object mTag;

	public Marker(MarkerOptions options) {
		mPosition = options.mPosition;
		mTitle = options.mTitle;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public String getTitle() {
		return mTitle;
	}

	public Object getTag() {
		return mTag;
	}

	public void setTag(Object tag) {
		mTag = tag;
	}
}
