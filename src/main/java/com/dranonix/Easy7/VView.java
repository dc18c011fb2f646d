package com.dranonix.Easy7;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 视频显示：mPixel holds the frame (ARGB, FRAME_WIDTH x FRAME_HEIGHT), SetBitmap draws it
 * stretched to the size given by SetCurrentScreenSize.
 */
public class VView extends View {
	public static final int FRAME_WIDTH = 352;
	public static final int FRAME_HEIGHT = 288;

	public int[] mPixel = new int[FRAME_WIDTH * FRAME_HEIGHT];

	private final Bitmap m_Bitmap = Bitmap.createBitmap(FRAME_WIDTH, FRAME_HEIGHT, Bitmap.Config.ARGB_8888);
	private final Rect m_RectScreen = new Rect();

	public VView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Takes the frame in mPixel and redraws. */
	public void SetBitmap() {
		m_Bitmap.setPixels(mPixel, 0, FRAME_WIDTH, 0, 0, FRAME_WIDTH, FRAME_HEIGHT);
		postInvalidate();
	}

	/** The size the frame is drawn at. */
	public void SetCurrentScreenSize(int width, int height) {
		m_RectScreen.set(0, 0, width, height);
		postInvalidate();
	}

	/** The frame now shown. */
	public Bitmap GetBitmap() {
		return m_Bitmap;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawBitmap(m_Bitmap, null, m_RectScreen, null);
	}
}
