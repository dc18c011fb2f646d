/*
 * Exposes a custom location-service permission name as a string constant.
 */
package evratix.um.jinan.zhcg;

public final class Manifest {
	
	public final static class permission {
		public final static String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";
	}
	
}
