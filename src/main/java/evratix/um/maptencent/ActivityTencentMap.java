/*
 * The map view itself is the content under the title bar. onCreate reads the centre and the camera
 * list from the intent. onMarkerClick uses the marker's tag to find the camera again in mVdList,
 * and turns that camera's fields into extras for the live-view screen.
 */
package evratix.um.maptencent;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dranonix.Easy7.Show_Video_View;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.TencentMap;

import global.BaseActivity;

import evratix.android.framework.map.MapValue;
import evratix.um.jinan.zhcg.R;
import evratix.um.net.newbean.PcVdoInfo;
import evratix.um.net.newbean.PcVdoInfoCollection;

/**
 * The video map: centred on "SelectResult", one marker per camera of "VD" (its name as title, its
 * position in the list as tag); a click on a marker opens that camera's live view.
 */
public class ActivityTencentMap extends BaseActivity implements TencentMap.OnMarkerClickListener, View.OnClickListener
{
		private PcVdoInfoCollection mVdList;

		@Override
		public void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				mAbTitleBar.getTitleTextButton().setText("视频地图");
				MapView mapView = new MapView(this);
				setContentView(mapView);

				MapValue center = (MapValue) getIntent().getSerializableExtra("SelectResult");
				mVdList = (PcVdoInfoCollection) getIntent().getSerializableExtra("VD");
				TencentMap map = mapView.getMap();
				// LatLng takes latitude first, so the Y value goes before the X value.
				map.setCenter(new LatLng(center.absY, center.absX));
				for (int i = 0; i < mVdList.size(); i++) {
					PcVdoInfo vd = mVdList.get(i);
					Marker marker = map.addMarker(new MarkerOptions().position(new LatLng(vd.AbsY, vd.AbsX)).title(vd.Name));
					// The tag is the camera's index in mVdList; onMarkerClick reads it back to
					// find that camera.
					marker.setTag(i);
				}
				map.setOnMarkerClickListener(this);
		}

		@Override
		public void onClick(View v)
		{
				if (v.getId() == R.id.btn_left) {
						finish();
				}
		}

		@Override
		public boolean onMarkerClick(Marker marker)
		{
				PcVdoInfo vd = mVdList.get((Integer) marker.getTag());
				// ClientSvip is the platform's host, with ":port" after it where the port is given.
				String[] platform = vd.getClientSvip().split(":");
				Intent intent = new Intent(this, Show_Video_View.class);
				intent.putExtra("ChannelID", vd.getDcvID());
				intent.putExtra("Dev_ID", vd.getClientSvID());
				intent.putExtra("UserName", vd.getUserNo());
				intent.putExtra("Password", vd.getPsw());
				intent.putExtra("Client_sup_id", vd.getDvscvID());
				intent.putExtra("Dev_sup_id", vd.getClientScvSort());
				intent.putExtra("Client_sup_ip", platform[0]);
				// A port is parsed only when ClientSvip has a colon: host:7000 gives host and
				// 7000, while a bare host gives port 0.
				intent.putExtra("Client_sup_port", platform.length > 1 ? Integer.parseInt(platform[1]) : 0);
				intent.putExtra("DeviceCaption", vd.Name);
				intent.putExtra("ChannelCaption", vd.getCnName());
				// Channel number and stream type arrive as strings and are parsed to ints for the
				// viewer.
				intent.putExtra("ChannelNo", Integer.parseInt(vd.getCnNo()));
				intent.putExtra("StreamType", Integer.parseInt(vd.getDataType()));
				startActivity(intent);
				// Returning true marks the click as handled by this listener.
				return true;
		}
}
