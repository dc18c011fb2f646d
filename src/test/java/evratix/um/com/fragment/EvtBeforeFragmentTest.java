/*
 * Hosts EvtBeforeFragment in a bare FragmentActivity whose Intent carries an EvtRes under
 * beforedata. The tests check the detail texts, the picture ViewPager with its IndexView dots,
 * auto-play, and what survives the host being recreated. event builds an EvtRes with fixed fields
 * and one attachment per given type. show adds the fragment synchronously and idles the main
 * looper before returning its view. In these cases only type-0 attachments become pages: types
 * 0,1,0,0 give three pages and types 0,2 give one.
 */
package evratix.um.com.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testing.MainLooper.waitFor;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import evratix.um.com.view.IndexView;
import evratix.um.jinan.zhcg.R;
import evratix.um.net.newbean.AttachInfo;
import evratix.um.net.newbean.AttachInfoCollection;
import evratix.um.net.newbean.EvtParaForIos;
import evratix.um.net.newbean.EvtRes;

@RunWith(RobolectricTestRunner.class)
public class EvtBeforeFragmentTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Each attachment's Uri uses the collection size before it is added, so the paths run
	 * /sdcard/evt/0.jpg, 1.jpg and so on in order.
	 */
	private static EvtRes event(int... attachTypes) {
		EvtRes data = new EvtRes();
		data.EvtPara = new EvtParaForIos();
		data.EvtPara.EvtCode = "JN2026-001";
		data.EvtPara.EvtResult = "已受理";
		data.EvtPara.EvtDesc = "井盖缺失";
		data.datetime = "2026-12-17 08:30";
		data.EvtPara.Attachs = new AttachInfoCollection();
		for (int type : attachTypes) {
			AttachInfo info = new AttachInfo();
			info.Type = type;
			info.Uri = "/sdcard/evt/" + data.EvtPara.Attachs.size() + ".jpg";
			data.EvtPara.Attachs.add(info);
		}
		return data;
	}

	private static View show(EvtRes data) {
		Intent intent = new Intent();
		// Passing null leaves the Intent without the extra, which is the no-data case.
		if (data != null)
			intent.putExtra("beforedata", data);
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class, intent).setup().get();
		EvtBeforeFragment fragment = new EvtBeforeFragment();
		// commitNow attaches the fragment at once. The idle then runs work the fragment queued on
		// the main thread, so the returned view is already filled.
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		shadowOf(Looper.getMainLooper()).idle();
		return fragment.getView();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void detailsAreShownEmptyWhereNull() {
		View view = show(event());
		assertEquals("受  理  号：JN2026-001", text(view, R.id.txt_evt_acceptcode));
		assertEquals("上报时间：2026-12-17 08:30", text(view, R.id.txt_report_time));
		assertEquals("案件状态：已受理", text(view, R.id.txt_evt_state));
		assertEquals("问题描述：井盖缺失", text(view, R.id.txt_report_content));
		// event sets no address, so the address label is shown with nothing after it.
		assertEquals("事发地址：", text(view, R.id.txt_addr));
		// With no attachments the whole pager layout is hidden.
		assertEquals(View.GONE, view.findViewById(R.id.layout_viewpager).getVisibility());
	}

	@Test
	public void picturesArePagesWithDotsThatFollowAndAutoPlay() throws Exception {
		View view = show(event(0, 1, 0, 0));
		ViewPager pager = (ViewPager) view.findViewById(R.id.mViewPager);
		IndexView dots = (IndexView) view.findViewById(R.id.indexView);
		// Of types 0,1,0,0 only the three type-0 attachments become pages, and there is one dot
		// per page.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(View.VISIBLE, dots.getVisibility());
		assertEquals(3, dots.getChildCount());

		pager.setCurrentItem(2);
		assertTrue(dots.getChildAt(2).isSelected());
		assertFalse(dots.getChildAt(0).isSelected());

		// A dot click moves the pager back to that dot's page, which also gives auto-play a known
		// starting page.
		dots.getChildAt(0).performClick();
		assertEquals(0, pager.getCurrentItem());

		// Auto-play moves on a page a second after the pager is built.
		waitFor(() -> pager.getCurrentItem() != 0);
		assertEquals(1, pager.getCurrentItem());
		assertTrue(dots.getChildAt(1).isSelected());
	}

	/** Auto-play loops that a touch has paused. */
	private static long pausedAutoPlays() {
		// A thread counts when it is WAITING and has a frame from a class whose name ends in
		// $CircleTask. The test reaches the fragment's loop only through thread stacks.
		return Thread.getAllStackTraces().entrySet().stream().filter(e -> e.getKey().getState() == Thread.State.WAITING
				&& Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().endsWith("$CircleTask"))).count();
	}

	@Test
	public void autoPlayPausedByATouchEndsWhenTheScreenIsLeft() throws Exception {
		View view = show(event(0, 0));
		// Only ACTION_DOWN is sent, with no UP; exactly one loop thread is then expected to be
		// waiting.
		view.findViewById(R.id.mViewPager).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		waitFor(() -> pausedAutoPlays() == 1);
		FragmentManager manager = ((FragmentActivity) view.getContext()).getSupportFragmentManager();
		// Removing the fragment has to end that waiting thread, or the next wait never succeeds.
		manager.beginTransaction().remove(manager.findFragmentById(android.R.id.content)).commitNow();
		waitFor(() -> pausedAutoPlays() == 0);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void picturesSurviveTheHostsRecreation() throws Exception {
		EvtRes data = event(0, 0);
		int[] colors = { Color.RED, Color.BLUE };
		// Each attachment is pointed at a real 4×4 PNG in a solid colour inside a temporary
		// folder, so the pages can be told apart after reloading.
		for (int i = 0; i < colors.length; i++) {
			Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(colors[i]);
			File file = folder.newFile(i + ".png");
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			data.EvtPara.Attachs.get(i).Uri = file.getPath();
		}
		ActivityController<FragmentActivity> host = Robolectric
				.buildActivity(FragmentActivity.class, new Intent().putExtra("beforedata", data)).setup();
		host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new EvtBeforeFragment()).commitNow();
		shadowOf(Looper.getMainLooper()).idle();

		// recreate() destroys and rebuilds the host activity, so the pager is looked up again from
		// the new instance.
		host.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = (ViewPager) host.get().findViewById(R.id.mViewPager);
		Set<Integer> shown = new HashSet<>();
		// The top-left pixel of each page child goes into a set, so the check does not depend on
		// the order of the pager's children.
		for (int i = 0; i < pager.getChildCount(); i++) {
			ImageView image = (ImageView) pager.getChildAt(i).findViewById(R.id.img_pic);
			shown.add(((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0));
		}
		assertEquals(Set.of(Color.RED, Color.BLUE), shown);
	}

	@Test
	public void onePictureHidesTheDots() {
		// Types 0 and 2 give a single page, and a single page hides the dots.
		View view = show(event(0, 2));
		assertEquals(1, ((ViewPager) view.findViewById(R.id.mViewPager)).getAdapter().getCount());
		assertEquals(View.GONE, view.findViewById(R.id.indexView).getVisibility());
	}

	@Test
	public void withoutDataNothingIsFilled() {
		View view = show(null);
		assertEquals("", text(view, R.id.txt_evt_acceptcode));
		// Without data, the text stays empty and no adapter is ever set on the pager.
		assertNull(((ViewPager) view.findViewById(R.id.mViewPager)).getAdapter());
	}
}
