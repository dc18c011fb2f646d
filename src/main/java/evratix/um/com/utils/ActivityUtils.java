package evratix.um.com.utils;

public class ActivityUtils {

	/**
	 * A mainland mobile number: 11 digits starting with 1.
	 */
	public static boolean isMobileNO(String number) {
		return number != null && number.matches("1\\d{10}");
	}
}
