package evratix.um.com;

import android.content.Context;

import evratix.um.jinan.zhcg.R;

/**
 * The app's settings, kept in its preferences.
 */
public class Settings {

	/** The preferences file and the key of the server address in it. */
	public static final String PREFERENCES_NAME = "settings";
	public static final String KEY_SERVER_ADDRESS = "Server_Address";

	private static Settings sInstance;

	/** The server's host[:port]; UpUtils and ServiceHandle build their URLs from it. */
	public String UdpIp;

	public static synchronized Settings getInstance() {
		if (sInstance == null) {
			sInstance = new Settings();
		}
		return sInstance;
	}

	/**
	 * Reads the settings from the preferences; the server address defaults to the resource
	 * Server_Address.
	 */
	public void load(Context context) {
		UdpIp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
				.getString(KEY_SERVER_ADDRESS, context.getString(R.string.Server_Address));
	}
}
