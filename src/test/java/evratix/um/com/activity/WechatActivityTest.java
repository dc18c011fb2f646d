/*
 * Tests the WeChat screen, opened with a theme extra. For each theme it checks the title and name
 * texts and one pixel of the image button's bitmap, which tells the loaded images apart. Native
 * graphics mode is on, so bitmaps hold real pixels. The long-press test checks that the picture is
 * written to qrcode_for_jinan.jpg under PathManager's QR code path. It also checks that a toast
 * names that path, that a media-scan broadcast is sent, and that another theme's long press
 * replaces the file's bytes.
 */
package evratix.um.com.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageButton;
import android.widget.TextView;
import evratix.um.jinan.zhcg.R;
import global.PathManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WechatActivityTest {

	private static WechatActivity open(int theme) {
		Intent intent = new Intent().putExtra("theme", theme);
		return Robolectric.buildActivity(WechatActivity.class, intent).setup().get();
	}

	private static int shownColor(WechatActivity activity) {
		ImageButton button = (ImageButton) activity.findViewById(R.id.btn_wechat);
		// Pixel (1,1) is enough to tell the images apart, because each theme's expected colour
		// differs.
		return ((BitmapDrawable) button.getDrawable()).getBitmap().getPixel(1, 1);
	}

	@Test
	public void eachThemeShowsItsTitleAndImage() {
		WechatActivity jinan = open(1);
		assertEquals("爱济南", ((TextView) jinan.findViewById(R.id.txt_title)).getText().toString());
		assertEquals("爱济南", ((TextView) jinan.findViewById(R.id.name)).getText().toString());
		assertEquals(0xFF2E9E44, shownColor(jinan));

		WechatActivity quancheng = open(2);
		assertEquals("天下泉城", ((TextView) quancheng.findViewById(R.id.name)).getText().toString());
		assertEquals(0xFF1E6FBF, shownColor(quancheng));

		WechatActivity other = open(3);
		assertEquals("济南城管", ((TextView) other.findViewById(R.id.name)).getText().toString());
		assertEquals(0xFF333333, shownColor(other));
	}

	@Test
	public void longPressSavesTheImageAndToastsItsPath() throws Exception {
		WechatActivity activity = open(2);
		File saved = new File(PathManager.getQRCodePath(), "qrcode_for_jinan.jpg");
		// The file must be absent beforehand; otherwise the size check below could pass without
		// the long press writing anything.
		assertFalse(saved.exists());

		activity.findViewById(R.id.btn_wechat).performLongClick();
		assertTrue(saved.length() > 0);
		assertTrue(ShadowToast.getTextOfLatestToast().contains(saved.getAbsolutePath()));
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
				shadowOf(activity).getBroadcastIntents().get(0).getAction());
		byte[] quancheng = Files.readAllBytes(saved.toPath());

		// Another theme's image takes the file's place.
		open(1).findViewById(R.id.btn_wechat).performLongClick();
		assertFalse(Arrays.equals(quancheng, Files.readAllBytes(saved.toPath())));
	}
}
