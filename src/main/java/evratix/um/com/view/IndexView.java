/*
 * setTotalPoint rebuilds the dots and selects the first. setCurrentIndex moves the selection
 * without telling the listener, while a click on a dot both selects it and notifies the listener.
 */
package evratix.um.com.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of page dots; the current one is selected (white), the others grey. A dot the user picks
 * becomes current and is reported to the OnIndexChangeListener.
 */
public class IndexView extends LinearLayout {

	public interface OnIndexChangeListener {
		void onIndexChanged(int currentIndex);
	}

	private OnIndexChangeListener mListener;

	public IndexView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
	}

	public void setOnIndexChangeListener(OnIndexChangeListener listener) {
		mListener = listener;
	}

	public void setTotalPoint(int total) {
		removeAllViews();
		// 8 dp in pixels: at density 3.0 each dot is 24 px square with 12 px margins all round, so
		// neighbouring dots sit 24 px apart.
		int size = (int) (8 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < total; i++) {
			// A final copy of i, so that each click handler keeps its own dot's index.
			final int index = i;
			View dot = new View(getContext());
			dot.setBackground(dotDrawable());
			LayoutParams params = new LayoutParams(size, size);
			params.setMargins(size / 2, size / 2, size / 2, size / 2);
			addView(dot, params);
			dot.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrentIndex(index);
					if (mListener != null) {
						mListener.onIndexChanged(index);
					}
				}
			});
		}
		setCurrentIndex(0);
	}

	public void setCurrentIndex(int currentIndex) {
		for (int i = 0; i < getChildCount(); i++) {
			// An index outside 0..count-1 leaves no dot selected.
			getChildAt(i).setSelected(i == currentIndex);
		}
	}

	private static StateListDrawable dotDrawable() {
		StateListDrawable drawable = new StateListDrawable();
		// The selected state is listed first because a StateListDrawable uses the first state that
		// matches, and the empty state matches anything.
		drawable.addState(new int[] { android.R.attr.state_selected }, oval(Color.WHITE));
		drawable.addState(new int[0], oval(Color.GRAY));
		return drawable;
	}

	private static GradientDrawable oval(int color) {
		GradientDrawable oval = new GradientDrawable();
		oval.setShape(GradientDrawable.OVAL);
		oval.setColor(color);
		return oval;
	}
}
