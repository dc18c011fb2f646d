/*
 * Tests the path from ActivityTencentMapVideo to the map and on to live video. The loading screen
 * asks the AppServer stub for camera points, then finishes and starts ActivityTencentMap with the
 * list under VD and a centre MapValue under SelectResult. On the map, each camera's marker opens
 * Show_Video_View. A stub is started on a free port for each test, and its address goes into
 * preferences. fetchAndOpenMap builds the loading screen, waits for it to finish, and returns the
 * Intent it started.
 */
package evratix.um.maptencent;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testing.MainLooper.waitFor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.dranonix.Easy7.Show_Video_View;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.tencentmap.mapsdk.map.MapView;

import evratix.android.framework.map.MapValue;
import evratix.um.com.Settings;
import evratix.um.jinan.zhcg.R;
import evratix.um.net.newbean.PcVdoInfo;
import evratix.um.net.newbean.PcVdoInfoCollection;
import stubserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityTencentMapTest {

	private AppServer server;

	@Before
	public void startServer() throws Exception {
		server = new AppServer(0);
		// The address must be stored before any activity is built, since the loading screen sends
		// its request during setup.
		setServerAddress(server.getAddress());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private static void setServerAddress(String address) {
		RuntimeEnvironment.getApplication().getSharedPreferences(Settings.PREFERENCES_NAME, 0).edit()
				.putString(Settings.KEY_SERVER_ADDRESS, address).commit();
	}

	private static Intent fetchAndOpenMap() throws Exception {
		ActivityTencentMapVideo activity = Robolectric.buildActivity(ActivityTencentMapVideo.class).setup().get();
		// The loading screen finishing is the signal that its request completed and the map screen
		// was started.
		waitFor(activity::isFinishing);
		Intent map = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivityTencentMap.class.getName(), map.getComponent().getClassName());
		return map;
	}

	@Test
	public void camerasAndTheLocationOpenTheMap() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Granting fine location and setting a last known GPS fix at (117.1, 36.7) is what this
		// test gives the screen. Those values come back as the centre's absX and absY.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLongitude(117.1);
		here.setLatitude(36.7);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

		Intent map = fetchAndOpenMap();
		PcVdoInfoCollection cameras = (PcVdoInfoCollection) map.getSerializableExtra("VD");
		// The stub serves five cameras. The third is named 趵突泉, and its client address has the
		// form ip:port.
		assertEquals(5, cameras.size());
		assertEquals("趵突泉", cameras.get(2).Name);
		assertEquals("127.0.0.1:9001", cameras.get(2).getClientSvip());
		MapValue centre = (MapValue) map.getSerializableExtra("SelectResult");
		assertEquals(117.1, centre.absX, 1e-9);
		assertEquals(36.7, centre.absY, 1e-9);
	}

	@Test
	public void withoutALocationTheCentreKeepsItsDefaults() throws Exception {
		MapValue centre = (MapValue) fetchAndOpenMap().getSerializableExtra("SelectResult");
		// Comparing against a fresh MapValue keeps the test free of the default numbers
		// themselves.
		assertEquals(new MapValue().absX, centre.absX, 0);
		assertEquals(new MapValue().absY, centre.absY, 0);
	}

	@Test
	public void withTheServerDownItSaysSo() throws Exception {
		// Stopping the stub before the screen is built makes the request fail, so a network-error
		// dialog appears and no screen is started.
		server.stop();
		ActivityTencentMapVideo activity = Robolectric.buildActivity(ActivityTencentMapVideo.class).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("网络故障，无法获取视频点",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void aMarkerPerCameraOpensItsLiveView() throws Exception {
		Intent intent = fetchAndOpenMap();
		PcVdoInfoCollection cameras = (PcVdoInfoCollection) intent.getSerializableExtra("VD");
		ActivityTencentMap activity = Robolectric.buildActivity(ActivityTencentMap.class, intent).setup().get();
		MapView mapView = findMapView(activity.getWindow().getDecorView());
		// No location is set here, so the map opens at the default latitude carried in
		// SelectResult.
		assertEquals(new MapValue().absY, mapView.getMap().getMapCenter().getLatitude(), 0);

		for (int i = 0; i < cameras.size(); i++) {
			PcVdoInfo camera = cameras.get(i);
			// LatLng takes latitude first, so AbsY comes before AbsX. A DOWN and an UP at the
			// marker's screen point, with the same timestamp, make a tap.
			Point point = mapView.getMap().toScreenLocation(new LatLng(camera.AbsY, camera.AbsX));
			long now = SystemClock.uptimeMillis();
			mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point.x, point.y, 0));
			mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, point.x, point.y, 0));
			// getNextStartedActivity removes the Intent it returns, so each loop pass sees only
			// its own tap's Intent.
			Intent video = shadowOf(activity).getNextStartedActivity();
			assertEquals(Show_Video_View.class.getName(), video.getComponent().getClassName());
			assertEquals(camera.getDcvID(), video.getStringExtra("ChannelID"));
			assertEquals(camera.Name, video.getStringExtra("DeviceCaption"));
			assertEquals(camera.getCnName(), video.getStringExtra("ChannelCaption"));
			assertEquals(camera.getUserNo(), video.getStringExtra("UserName"));
			assertEquals(camera.getPsw(), video.getStringExtra("Password"));
			assertEquals(camera.getClientSvip(), video.getStringExtra("Client_sup_ip") + ":" + video.getIntExtra("Client_sup_port", 0));
			// The channel number and the data type are strings on the camera but ints in the
			// Intent. The -1 default makes a missing extra fail.
			assertEquals(Integer.parseInt(camera.getCnNo()), video.getIntExtra("ChannelNo", -1));
			assertEquals(Integer.parseInt(camera.getDataType()), video.getIntExtra("StreamType", -1));
		}

		activity.findViewById(R.id.btn_left).performClick();
		assertTrue(activity.isFinishing());
	}

	/**
	 * Depth-first search of the view tree that returns the first MapView found, or null when there
	 * is none.
	 */
	private static MapView findMapView(android.view.View view) {
		if (view instanceof MapView)
			return (MapView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				MapView found = findMapView(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}
}
