package global;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import evratix.um.com.Settings;
import evratix.um.map.UmLocationClient;
import evratix.um.jinan.zhcg.R;

/**
 * The app's screens: their content sits under a title bar (mAbTitleBar) with a back button at the
 * left, the title in the middle and room for views at the right. A screen that implements
 * View.OnClickListener gets the back button's clicks. Each screen reads the app's settings and
 * gives the location client the app's context as it starts.
 */
public class BaseActivity extends Activity {

	protected AbTitleBar mAbTitleBar;

	private LinearLayout mRootView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Settings.getInstance().load(this);
		UmLocationClient.init(this);
		mRootView = new LinearLayout(this);
		mRootView.setOrientation(LinearLayout.VERTICAL);
		View titleBar = getLayoutInflater().inflate(R.layout.title_bar_normal, mRootView, false);
		mRootView.addView(titleBar);
		mAbTitleBar = new AbTitleBar(titleBar);
		if (this instanceof View.OnClickListener) {
			mAbTitleBar.getLogoView().setOnClickListener((View.OnClickListener) this);
		}
		super.setContentView(mRootView);
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(getLayoutInflater().inflate(layoutResID, mRootView, false));
	}

	@Override
	public void setContentView(View view) {
		// The content replaces an earlier one and fills the room under the title bar.
		if (mRootView.getChildCount() > 1) {
			mRootView.removeViewAt(1);
		}
		mRootView.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
	}

	/**
	 * Inflates layoutId into the right side of the title bar, emptied first when isClear, and
	 * returns its view btnId.
	 */
	public View addRightView(boolean isClear, int layoutId, int btnId) {
		ViewGroup rightLayout = mAbTitleBar.getRightLayout();
		if (isClear) {
			rightLayout.removeAllViews();
		}
		getLayoutInflater().inflate(layoutId, rightLayout, true);
		return rightLayout.findViewById(btnId);
	}

	/**
	 * The title bar of layout title_bar_normal.
	 */
	public static class AbTitleBar {
		private final View mTitleBar;

		AbTitleBar(View titleBar) {
			mTitleBar = titleBar;
		}

		public TextView getTitleTextButton() {
			return (TextView) mTitleBar.findViewById(R.id.txt_title);
		}

		public View getLogoView() {
			return mTitleBar.findViewById(R.id.btn_left);
		}

		ViewGroup getRightLayout() {
			return (ViewGroup) mTitleBar.findViewWithTag("right");
		}
	}
}
