package global;

import java.io.File;

import android.os.Environment;

/**
 * Folders the app keeps its files in on external storage.
 */
public class PathManager {

	/**
	 * The folder where QR codes are saved, created when missing.
	 */
	public static String getQRCodePath() {
		return getPath("zhcg/qrcode");
	}

	/**
	 * The folder where pictures (video captures) are saved, created when missing.
	 */
	public static String getPicturePath() {
		return getPath("zhcg/picture");
	}

	private static String getPath(String name) {
		File dir = new File(Environment.getExternalStorageDirectory(), name);
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
