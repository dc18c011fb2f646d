/*
 * Builds the help screen with no extras. It checks that the introduction ends with the version
 * label and the app_version string, that the title shows the about-us menu text, and that the left
 * title button finishes the screen.
 */
package evratix.um.com.activity;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.widget.TextView;
import evratix.um.jinan.zhcg.R;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

	@Test
	public void aboutShowsTheVersionAndBackCloses() {
		HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();

		String intro = ((TextView) activity.findViewById(R.id.txt_system_introduce)).getText().toString();
		// The intro text is also the failure message, so a mismatch prints what was actually
		// shown.
		assertTrue(intro, intro.endsWith("当前版本：" + activity.getString(R.string.app_version)));
		assertEquals(activity.getString(R.string.menu_about_us),
				((TextView) activity.findViewById(R.id.txt_title)).getText().toString());

		activity.findViewById(R.id.btn_left).performClick();
		assertTrue(activity.isFinishing());
	}
}
