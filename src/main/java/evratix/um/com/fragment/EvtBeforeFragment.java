/*
 * Shows one event passed in the host activity's intent under "beforedata": its text fields, plus a
 * pager of its picture attachments that advances by itself. init fills the text views and calls
 * initViewPager, which builds the adapter and, when there are two or more pictures, starts
 * CircleTask on a Timer thread. CircleTask posts messages to mHandler: what 0 moves to page arg1,
 * and what 1 rebuilds the pager after the last page, so the slideshow loops. A touch on the pager
 * or the scroll view pauses the cycle, and ResumeTask restarts it 5 seconds after the last touch;
 * onDetach stops everything.
 */
package evratix.um.com.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ScrollView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import evratix.um.com.base.BaseFragment;
import evratix.um.com.view.FixedSpeedScroller;
import evratix.um.com.view.IndexView;
import evratix.um.jinan.zhcg.R;
import evratix.um.net.newbean.AttachInfo;
import evratix.um.net.newbean.EvtRes;

/**
 * 事件前信息
 */
@SuppressLint("NewApi")
public class EvtBeforeFragment extends BaseFragment implements View.OnClickListener,
		View.OnTouchListener, IndexView.OnIndexChangeListener, ViewPager.OnPageChangeListener {
	
	/**
	 * Request code matched in the switch of onActivityResult.
	 */
	private static final int REQUEST_CODE_COMMENT = 0x0B;
	
	/**
	 * layout_viewpager is the whole picture area, hidden when the event has no picture
	 * attachments.
	 */
	private View mView, layout_viewpager;

	private TextView txt_evt_acceptCode, txt_evt_title, txt_report_time,
			txt_evt_type, txt_evt_state, txt_report_content, txt_addr;

	private IndexView mIndexView;
	
	/**
	 * Read from the intent before init; when null, the text views and the pager are left
	 * untouched.
	 */
	private EvtRes data;
	
	/**
	 * Number of pages CircleTask steps through; initViewPager sets it to the picture count
	 * whenever there are at least two pictures.
	 */
	private int PageSize = 6;

	private ViewPager mViewPager;

	/**
	 * Put into ViewPager's private scroller field so that animated page changes take 500 ms.
	 */
	private FixedSpeedScroller mScroller;
	private PictureAdapter mAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_event_before, null);
		return mView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This must happen before init, because init reads data to fill the views.
		data = (EvtRes) getActivity().getIntent().getSerializableExtra(
				"beforedata");
		init(mView);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		getActivity();

		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_COMMENT:

				break;
			}
		}
	};

	/**
	 * 初始化控件
	 * 
	 * @param v
	 */
	private void init(View v) {
		
		layout_viewpager = v.findViewById(R.id.layout_viewpager);
		mViewPager = (ViewPager) v.findViewById(R.id.mViewPager);
		mViewPager.setPageTransformer(false, new SmoothTransformer());
		// 触摸时暂停自动轮播
		mViewPager.setOnTouchListener(this);
		try {
			// Reflection on a private field: if it fails, the stack trace is printed and the pager
			// keeps its default scroller.
			Field mField = ViewPager.class.getDeclaredField("mScroller");
			mField.setAccessible(true);
			mScroller = new FixedSpeedScroller(mViewPager.getContext(),
					new AccelerateInterpolator());
			mField.set(mViewPager, mScroller);
			mScroller.setmDuration(500);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mIndexView = (IndexView) v.findViewById(R.id.indexView);
		txt_evt_acceptCode = (TextView) v.findViewById(R.id.txt_evt_acceptcode);
		txt_evt_title = (TextView) v.findViewById(R.id.txt_evt_title);
		txt_report_time = (TextView) v.findViewById(R.id.txt_report_time);
		txt_evt_type = (TextView) v.findViewById(R.id.txt_evt_type);
		txt_evt_state = (TextView) v.findViewById(R.id.txt_evt_state);
		txt_report_content = (TextView) v.findViewById(R.id.txt_report_content);
		txt_addr = (TextView) v.findViewById(R.id.txt_addr);
		v.findViewById(R.id.layout_detail).getParent()
				.requestDisallowInterceptTouchEvent(true);
		ScrollView scrollView = (ScrollView) v.findViewById(R.id.layout_scoll);
		scrollView.requestDisallowInterceptTouchEvent(true);
		scrollView.setOnTouchListener(this);
		mIndexView.setOnIndexChangeListener(this);
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
		if (data != null) {
			// Each field shows an empty string when its value is null; data.EvtPara itself must be
			// non-null here.
			txt_evt_acceptCode
					.setText(String.format("\u53d7  \u7406  \u53f7\uff1a%s",
							data.EvtPara.EvtCode == null ? "" : data.EvtPara.EvtCode));
			txt_report_time
					.setText(String.format("\u4e0a\u62a5\u65f6\u95f4\uff1a%s",
							data.datetime == null ? "" : data.datetime));
			txt_evt_state
					.setText(String.format("\u6848\u4ef6\u72b6\u6001\uff1a%s",
							data.EvtPara.EvtResult == null ? "" : data.EvtPara.EvtResult));
			txt_report_content
					.setText(String.format("\u95ee\u9898\u63cf\u8ff0\uff1a%s",
							data.EvtPara.EvtDesc == null ? "" : data.EvtPara.EvtDesc));
			txt_addr.setText(String.format("\u4e8b\u53d1\u5730\u5740\uff1a%s",
					data.EvtPara.EvtPos == null ? "" : data.EvtPara.EvtPos));
			initViewPager();

		}
	}

	/**
	 * Returns one PictureFragment per path, in the same order; a null or empty list gives an empty
	 * list, never null.
	 */
	private static List<PictureFragment> getfragmentByPath(
			List<String> pathList) {

		List<PictureFragment> fragments = new ArrayList<PictureFragment>();
		if (pathList == null || pathList.size() == 0)
			return fragments;
		for (String path : pathList) {
			fragments.add(new PictureFragment(path));
		}
		return fragments;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every DOWN or MOVE pauses the cycle and restarts the 5 s countdown, so a drag ending at
		// time t resumes at t+5s. Returning false lets the view still scroll or swipe.
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:

			if (!isCirCleStoped)
				isCirCleStoped = true;
			if (resumeTimer != null) {
				resumeTimer.cancel();
				resumeTimer = new Timer();
				resumeTimer.schedule(new ResumeTask(), 5000);
			} else {
				resumeTimer = new Timer();
				resumeTimer.schedule(new ResumeTask(), 5000);
			}

			break;
		case MotionEvent.ACTION_UP:
			break;
		}
		return false;
	}

	@Override
	public void onIndexChanged(int currentIndex) {

		// A dot change moves the pager, and onPageSelected then brings mCurrentIndex in line.
		mViewPager.setCurrentItem(currentIndex, true);

	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int currentIndex) {

		mIndexView.setCurrentIndex(currentIndex);
		// This lets CircleTask continue from a page the user swiped to, not from where it last
		// was.
		mCurrentIndex = currentIndex;
	}

	/**
	 * Volatile because it is written on the main thread and read and incremented on the timer
	 * thread.
	 */
	private volatile int mCurrentIndex = 0;

	class PictureAdapter extends FragmentPagerAdapter {

		private List<PictureFragment> fragments;

		public PictureAdapter(FragmentManager fm, List<String> pathList) {
			super(fm);
			this.fragments = getfragmentByPath(pathList);
		}

		@Override
		public Fragment getItem(int index) {

			return fragments.get(index);
		}

		@Override
		public int getCount() {

			return fragments.size();
		}

		public void removeAll() {
			fragments.clear();
			notifyDataSetChanged();
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the fragment, so view
	 * changes requested from timer threads run there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 0:
				// Moving the pager moves the dots too, through onPageSelected.
				mViewPager.setCurrentItem(msg.arg1, true);
				break;
			case 1:
				// Rebuilding resets the pager to the first page and starts a new CircleTask.
				initViewPager();
				break;
			}
		}

	};

	@Override
	public void onDetach() {
		super.onDetach();
		// Stops the loop and both timers when the fragment leaves its activity; a loop paused by a
		// touch is woken so that it ends.
		AllowRun = false;
		if (circleTask != null)
			circleTask.continues();
		if (circleTimer != null)
			circleTimer.cancel();
		if (resumeTimer != null)
			resumeTimer.cancel();
	}

	/**
	 * The position is the page's offset from the current page: pages in (-1,1) fade and shrink,
	 * and pages farther away are invisible.
	 */
	class SmoothTransformer implements ViewPager.PageTransformer {
		/**
		 * 最小缩放比例
		 */
		private static final float MIN_SCALE = 0.75f;

		@Override
		public void transformPage(View view, float position) {

			/**
			 * position : [-1,0] : 从右向左[将要左移的屏幕]: 0-->-1
			 */
			int pageWidth = view.getWidth();

			if (position > 1) {

				// (1,+Infinity]

				view.setAlpha(0);

			} else if (position > 0 && position <= 1) {
				// Entering page at position 0.5: alpha 0.5, and a shift of half the width cancels
				// the slide so the page stays in place; scale is 0.75+0.5*0.25=0.875.
				view.setAlpha(1 - position);
				view.setTranslationX(pageWidth * position);
				float scaleFactor = MIN_SCALE + (1 - position)
						* (1 - MIN_SCALE);
				view.setScaleX(scaleFactor);
				view.setScaleY(scaleFactor);

			} else if (position > -1 && position <= 0) {
				// Leaving page: at -0.5, alpha is 0.5 and scale 0.875, and it slides normally.
				view.setAlpha(1 - Math.abs(position));
				view.setTranslationX(0);
				float scaleFactor = MIN_SCALE + (1 - Math.abs(position))
						* (1 - MIN_SCALE);
				view.setScaleX(scaleFactor);
				view.setScaleY(scaleFactor);

			} else {
				// (-Infinity,-1]
				view.setAlpha(0);

			}

		}
	}

	private boolean isCirCleStoped = false;
	private Timer resumeTimer;
	private Timer circleTimer;

	/**
	 * Cleared by onDetach; both CircleTask and ResumeTask check it before acting.
	 */
	private volatile boolean AllowRun = true;
	private CircleTask circleTask;

	// 自动轮播
	class CircleTask extends TimerTask {

		@Override
		public void run() {
			int count = 0;
			// The loop also ends when the last page is reached, through the break below.
			while (count < PageSize && AllowRun) {
				// Waits on this task's own monitor, the same one continues() notifies, so ResumeTask's
				// call or onDetach's wakes it.
				synchronized (this) {
					// The task waits only while paused, and AllowRun is checked so it never starts
					// waiting after detach.
					if (isCirCleStoped && AllowRun) {
						try {
							wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				if (!AllowRun)
					break;

				// With 3 pictures, PageSize is 3: from index 0 it sends 1, sleeps 2 s, sends 2 and
				// sleeps, then at index 2 it sends what 1.
				if (mCurrentIndex < PageSize - 1) {
					mCurrentIndex++;
					Message msg = mHandler.obtainMessage(0, mCurrentIndex, -1);
					mHandler.sendMessage(msg);
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					// 如果是最后一张，结束循环，交由主线程重新初始化画廊
					mHandler.sendEmptyMessage(1);
					break;
				}

			}

		}

		/**
		 * Synchronized because notifyAll needs this object's monitor, the one run() waits on.
		 */
		public synchronized void continues() {
			notifyAll();
		}

	}

	class ResumeTask extends TimerTask {

		@Override
		public void run() {

			// The task resumes only if a cycle exists and the fragment is still attached.
			if (circleTask != null && AllowRun) {
				isCirCleStoped = false;

				circleTask.continues();
			}
		}

	}

	private void initViewPager() {
		// The old timer and task are cancelled first so that only one loop runs, and the old
		// adapter is emptied before it is replaced.
		mCurrentIndex = 0;
		if (circleTimer != null)
			circleTimer.cancel();
		if (circleTask != null)
			circleTask.cancel();
		if (mAdapter != null)
			mAdapter.removeAll();
		
		List<String> pathList = new ArrayList<String>();
		if (data.EvtPara.Attachs != null) {
			for (AttachInfo info : data.EvtPara.Attachs) {
				// Only attachments of Type 0 are shown, using their Uri as the path.
				if (info.Type == 0) {
					pathList.add(info.Uri);
				}
			}
		}
		if (pathList.size() > 0) {
			mAdapter = new PictureAdapter(getFragmentManager(), pathList);
			mViewPager.setAdapter(mAdapter);
			mViewPager.setCurrentItem(mCurrentIndex, true);
			// A single picture gets no dots and no cycle, and no pictures hide the whole area.
			if (pathList.size() > 1) {
				mIndexView.setCurrentIndex(mCurrentIndex);
				mIndexView.setTotalPoint(pathList.size());
				PageSize = pathList.size();
				circleTimer = new Timer();
				circleTask = new CircleTask();
				// The first advance comes after 1000 ms, then every 2000 ms.
				circleTimer.schedule(circleTask, 1000);
			} else {

				mIndexView.setVisibility(View.GONE);
			}

		} else
			layout_viewpager.setVisibility(View.GONE);

	}

}
