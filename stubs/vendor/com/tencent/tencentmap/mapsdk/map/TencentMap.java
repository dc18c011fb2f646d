/*
 * Stand-in for Tencent's map SDK (not served; a renderer): the map of a MapView, which holds the
 * markers and the centre, places them on the view and reports marker clicks.
 */
package com.tencent.tencentmap.mapsdk.map;

import java.util.ArrayList;
import java.util.List;

import android.graphics.Point;

import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.MarkerOptions;

public class TencentMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	/** How many pixels one degree takes on the view. */
	private static final double PIXELS_PER_DEGREE = 4000;

	private final MapView mView;
	final List<Marker> mMarkers = new ArrayList<Marker>();
	private LatLng mCenter = new LatLng(0, 0);
	OnMarkerClickListener mOnMarkerClickListener;

	TencentMap(MapView view) {
		mView = view;
	}

	public void setCenter(LatLng center) {
		mCenter = center;
		mView.invalidate();
	}

	public LatLng getMapCenter() {
		return mCenter;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		mMarkers.add(marker);
		mView.invalidate();
		return marker;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mOnMarkerClickListener = listener;
	}

	/** Where a point of the map lies on the view, the centre being the view's middle. */
	public Point toScreenLocation(LatLng point) {
		return new Point(
				(int) Math.round(mView.getWidth() / 2.0 + (point.getLongitude() - mCenter.getLongitude()) * PIXELS_PER_DEGREE),
				(int) Math.round(mView.getHeight() / 2.0 - (point.getLatitude() - mCenter.getLatitude()) * PIXELS_PER_DEGREE));
	}
}
