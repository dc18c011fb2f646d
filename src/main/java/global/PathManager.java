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
		File dir = new File(Environment.getExternalStorageDirectory(), "zhcg/qrcode");
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
