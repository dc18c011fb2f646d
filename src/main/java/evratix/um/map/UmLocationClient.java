package evratix.um.map;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The user's location, from Android's LocationManager.
 */
public class UmLocationClient {
	private static Context sContext;

	/** Gives the client the app's context; the app's screens call it as they start. */
	public static void init(Context context) {
		sContext = context.getApplicationContext();
	}

	/**
	 * The newest last known location of any provider, or null when there is none (or no
	 * permission to know it).
	 */
	public static UmLocation getLocation() {
		if (sContext == null) {
			return null;
		}
		LocationManager manager = (LocationManager) sContext.getSystemService(Context.LOCATION_SERVICE);
		Location newest = null;
		for (String provider : manager.getProviders(false)) {
			try {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (newest == null || location.getTime() > newest.getTime())) {
					newest = location;
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
		if (newest == null) {
			return null;
		}
		UmLocation result = new UmLocation();
		result.absX = newest.getLongitude();
		result.absY = newest.getLatitude();
		return result;
	}
}
