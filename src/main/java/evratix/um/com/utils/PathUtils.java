package evratix.um.com.utils;

import java.io.File;

import android.os.Environment;

public class PathUtils {

	/** The external storage path. */
	public static String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();

	/** Creates the folder and any missing parents. */
	public static boolean mkdirs(String path) {
		return new File(path).mkdirs();
	}

	/** Deletes the file, where there is one. */
	public static boolean delete(String path) {
		return new File(path).delete();
	}
}
