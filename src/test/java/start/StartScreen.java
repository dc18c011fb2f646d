package start;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import evratix.um.com.Settings;
import stubserver.AppServer;

/**
 * Starts one screen of the app under Robolectric, the app's host here, with the app's server
 * stand-in running and set in the app's settings; prints the texts the screen shows (or the screen
 * it hands on to) and saves a screenshot under target/screens/. Not part of the test run; start it
 * with
 *
 * mvn -q test -Dtest=StartScreen -Dscreen=ACTIVITY_CLASS [-Dextras=name=text,name:int=1]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartScreen {

	@Test
	public void start() throws Exception {
		Class<? extends Activity> screen = Class.forName(System.getProperty("screen")).asSubclass(Activity.class);
		AppServer server = new AppServer(0);
		RuntimeEnvironment.getApplication().getSharedPreferences(Settings.PREFERENCES_NAME, 0).edit()
				.putString(Settings.KEY_SERVER_ADDRESS, server.getAddress()).commit();
		Intent intent = new Intent();
		for (String extra : System.getProperty("extras", "").split(",")) {
			String[] pair = extra.split("=", 2);
			if (pair.length < 2)
				continue;
			if (pair[0].endsWith(":int"))
				intent.putExtra(pair[0].substring(0, pair[0].length() - 4), Integer.valueOf(pair[1]));
			else
				intent.putExtra(pair[0], pair[1]);
		}
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		// A screen that hands on to another when its work is done (the video map's fetch) is
		// followed to that one.
		for (int i = 0; i < 40 && !activity.isFinishing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Intent next = shadowOf(activity).getNextStartedActivity();
		if (activity.isFinishing() && next != null && next.getComponent() != null) {
			System.out.println("opened " + next.getComponent().getClassName());
			screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			activity = Robolectric.buildActivity(screen, next).setup().get();
		}
		shadowOf(Looper.getMainLooper()).idle();

		View root = activity.getWindow().getDecorView();
		printTexts(root);
		if (ShadowToast.getTextOfLatestToast() != null)
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());

		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens", screen.getSimpleName() + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream output = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
		}
		System.out.println("screenshot: " + file.getAbsolutePath());
		server.stop();
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
