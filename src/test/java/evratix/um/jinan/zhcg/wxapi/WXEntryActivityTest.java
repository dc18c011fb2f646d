/*
 * Builds WXEntryActivity with create() only, from an Intent carrying a _wxapi_command_type extra.
 * It checks that handling this callback finishes the screen already during creation.
 */
package evratix.um.jinan.zhcg.wxapi;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

	@Test
	public void callbackIntentIsTakenAndTheScreenCloses() {
		Intent callback = new Intent().putExtra("_wxapi_command_type", 1);
		WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, callback).create().get();
		assertTrue(activity.isFinishing());
	}
}
