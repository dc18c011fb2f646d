/*
 * Stand-in for Tencent's map SDK (not served): what a new marker shows, and where.
 */
package com.tencent.mapsdk.raster.model;

public class MarkerOptions {
	LatLng mPosition;
	String mTitle;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public MarkerOptions title(String title) {
		mTitle = title;
		return this;
	}
}
