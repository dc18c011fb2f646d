/*
 * Stand-in for Tencent's map SDK (not served; a renderer): a plain map view that draws its markers
 * as dots with their titles and the centre as a cross, and reports a tap on a marker.
 */
package com.tencent.tencentmap.mapsdk.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.mapsdk.raster.model.Marker;

public class MapView extends View {
	private final TencentMap mMap = new TencentMap(this);
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mDensity;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = context.getResources().getDisplayMetrics().density;
		setBackgroundColor(Color.rgb(0xE8, 0xF0, 0xE0));
	}

	public TencentMap getMap() {
		return mMap;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cross = 8 * mDensity;
		mPaint.setColor(Color.BLUE);
		mPaint.setStrokeWidth(2 * mDensity);
		canvas.drawLine(getWidth() / 2f - cross, getHeight() / 2f, getWidth() / 2f + cross, getHeight() / 2f, mPaint);
		canvas.drawLine(getWidth() / 2f, getHeight() / 2f - cross, getWidth() / 2f, getHeight() / 2f + cross, mPaint);
		mPaint.setTextSize(12 * mDensity);
		for (Marker marker : mMap.mMarkers) {
			Point point = mMap.toScreenLocation(marker.getPosition());
			mPaint.setColor(Color.RED);
			canvas.drawCircle(point.x, point.y, 6 * mDensity, mPaint);
			mPaint.setColor(Color.BLACK);
			canvas.drawText(String.valueOf(marker.getTitle()), point.x + 8 * mDensity, point.y + 4 * mDensity, mPaint);
		}
	}

	/** A tap within reach of a marker is that marker's click. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && mMap.mOnMarkerClickListener != null) {
			float reach = 16 * mDensity;
			for (Marker marker : mMap.mMarkers) {
				Point point = mMap.toScreenLocation(marker.getPosition());
				if (Math.abs(point.x - event.getX()) <= reach && Math.abs(point.y - event.getY()) <= reach) {
					mMap.mOnMarkerClickListener.onMarkerClick(marker);
					break;
				}
			}
		}
		return true;
	}
}
