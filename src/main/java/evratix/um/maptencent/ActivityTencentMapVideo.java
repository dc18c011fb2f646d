/*
 * On creation, starts a video-info fetch with this activity as its listener and loads the native
 * client SDK. When the fetch reports back in onFetchVdFinished, the video collection and the
 * current location are packed into an Intent for ActivityTencentMap, and this activity closes
 * itself. A marker click only shows the integer tag stored on that marker.
 */
package evratix.um.maptencent;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.android.libjni.ClientSDKAPI;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.tencentmap.mapsdk.map.TencentMap;

import global.BaseActivity;

import evratix.android.framework.map.MapValue;
import evratix.um.com.task.FetchVdInfoTask;
import evratix.um.map.UmLocation;
import evratix.um.map.UmLocationClient;
import evratix.um.net.newbean.FetchVdResult;
import evratix.um.net.newbean.PcVdoInfoCollection;

@SuppressWarnings("deprecation")
@SuppressLint("ResourceAsColor") 
public class ActivityTencentMapVideo extends BaseActivity implements TencentMap.OnMarkerClickListener, FetchVdInfoTask.OnFetchVdInfoListener
{
		@Override  	
		public void onCreate(Bundle savedInstanceState) {  
				super.onCreate(savedInstanceState);  
				         
				new FetchVdInfoTask(this, this).execute();
	                    
	            LoadLib();
		} 
		
		public void LoadLib()
		{
			// The shared-object path is built under the app's data directory and passed to the JNI
			// layer, and System.loadLibrary must run first so that ClientSDKAPI's native methods
			// can resolve.
			String so_path = Environment.getDataDirectory().getAbsolutePath() + "/data/evratix.um.jinan.zhcg/libs/armeabi/libclientsdk.so";      
	        Log.e("dream", "so_path=" + so_path);
	        
	        System.loadLibrary( "ClientSDKJNI" );

	        ClientSDKAPI.GetInstance().InitalClientSDK( so_path );
		}

		
		private void initTestDatas()
		{
		}
		
	 	@Override
		public boolean onMarkerClick(Marker mark)
		{
	 		if(mark.getTag()!=null)
				{
					Integer position = (Integer) mark.getTag();
					Toast.makeText( this, "postion:" + position, Toast.LENGTH_SHORT ).show();
				}
				
				// Returning false leaves the click unconsumed, so the map's default marker
				// handling still runs.
				return false;
		}

		
	 	@Override
        public void onFetchVdFinished(FetchVdResult result) {
            PcVdoInfoCollection vdList = result.getVdCollection();
            
            UmLocation location = UmLocationClient.getLocation();
            
            Intent intent = new Intent();
            intent.setClass(ActivityTencentMapVideo.this, ActivityTencentMap.class);
            MapValue m = new MapValue();
            // With no known location, the MapValue keeps its default coordinates and is still
            // sent.
            if (location != null) {
                m.absX = location.absX;
                m.absY = location.absY;
            }
            intent.putExtra("SelectResult", m);
            intent.putExtra("VD", vdList);
            
            startActivity(intent);
            // Finishing here removes this activity from the back stack, so going back skips it.
            finish();
        }
		
}
