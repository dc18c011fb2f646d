/*
 * Shows one camera channel's live video and lets the user drive its pan, tilt, zoom, iris, focus,
 * presets and movement speed. onCreate finds the views and creates the controller, starts the
 * ClientSDKAPI once per process, binds the listeners and sizes the layout. It then starts playback
 * from the launching intent's extras through CLS_VideoViewController, which every control calls.
 * Status codes arrive in Message.arg1 on messageHandler and update the caption, spinner and frame.
 * The mode flags m_bOpenPTZControl, m_bFullScreen, m_bOpenAudio and m_bOpenZoomBig are shared by
 * the toggles, by SuitScreen, which redoes the layout on rotation, and by StopPlay, which closes
 * each open mode before logging off.
 */
package com.dranonix.Easy7;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.libjni.ClientSDKAPI;

import java.io.FileInputStream;
import java.util.List;
import java.util.Map;

import org.apache.http.util.EncodingUtils;

import evratix.um.jinan.zhcg.R;

public class Show_Video_View extends Activity {
	private  VView Real_Time_video1;
	private  ViewGroup.LayoutParams m_video_Layout;
	private  LinearLayout m_LayoutBody;
	private  ProgressBar m_ViewProgress;
	private CLS_VideoViewController m_cls_VideoViewController;
	/**
	 * Static, so the SDK startup in InitSDK runs once per process. Later instances of this
	 * activity skip it, and the SDK message callback stays on the controller of the first
	 * instance.
	 */
	private  static boolean sblInitSDK = false;
	/**
	 * Set to 1 at the start of StartPlayVideo. While it holds any other value, both PTZ buttons
	 * show a toast instead of opening the controls.
	 */
	private  int m_iControlEnable = 0;
	private  cls_Channel m_ChannelEntity;
	private  List<Map<String, Object>> m_listCMSObjInfo;
	private  String m_strDeviceName;
	private  String m_strChannelName;
	private  TextView m_textVideoDeviceName;
	private  ImageButton ibtnVideo_Stop;
	private  ImageButton ibtnVideo_Audio;
	private  ImageButton ibtnVideo_Capture;
	private  ImageButton ibtnVideo_Ptz;
	private  ImageButton ibtnVideo_FullScreen;
	private  ImageButton ibtnVideo_ZoomBig;
	
	private  ImageButton ibtnChild_Multiple;//变倍
	private  ImageButton ibtnChild_Preset;//预置位
	private  ImageButton ibtnChild_Bright;//光圈
	private  ImageButton ibtmChild_focalize;//焦距
	private  ImageButton ibtnChild_PTZSpeed;//PTZ速度

	private  ImageButton m_btnLargen;
	private  ImageButton m_btnShorten;
	private  ImageButton m_btnFocusNear;
	private  ImageButton m_btnFocusFar;
	private  SeekBar m_seekbarControlStep;
	private  TextView m_textControlValue;//value
	private  LinearLayout m_LayoutSeekBar;//seekbar共同的layout
	
	
	private  ImageButton btnPtz_up;
	private  ImageButton btnPtz_down;
	private  ImageButton btnPtz_left;
	private  ImageButton btnPtz_right;

	private  ImageButton m_ibtnCaptureLand;//横屏时抓拍按钮
	private  ImageButton m_ibtnPTZLand;//横屏时云台按钮
	private  LinearLayout m_layoutLand;//横屏时云台按钮Layout
	
	private  LinearLayout m_layoutBottom;//底部按钮列表的layout
	private  LinearLayout m_layoutOver;//底部以下的layout
	
	private AlertDialog.Builder m_AlertAddPreset;
	
	private boolean m_bOpenPTZControl = false;
	private boolean m_bFullScreen = false;
	private boolean m_bOpenAudio = false;
	private boolean m_bOpenZoomBig = false;
	
	/**
	 * Window size in pixels, read again on every SuitScreen pass.
	 */
	private int m_iWindowWidth,m_iWindowHeight;
	/**
	 * Full video area: the window width by m_BodyHeight.
	 */
	private int m_iFullVideoWidth,m_iFullVideoHeight;
	/**
	 * Half the window width minus one, and half the body height. VisibleOfDirection centres the
	 * arrow buttons on these.
	 */
	private int m_iNormalVideoWidth,m_iNormalVideoHeight;
	/**
	 * Video body height: the window height minus height/6.5 in landscape, or minus height/4.2 in
	 * portrait.
	 */
	private int m_BodyHeight;
	
	private boolean m_bViewLandButton;//控制横屏时Video上的按钮的显示状态
	
	private EditText	m_EditPresetName;//记录我们输入的名称-预置点
	private LayoutInflater inflater;//填充器
	
	/**
	 * Start and end points of the current drag on the video. A value of -1 means the point is not
	 * yet recorded, and the up handler ignores any gesture that still has a -1.
	 */
	private int m_iPreX,m_iPreY,m_iAfterX,m_iAfterY;	
	
	/**
	 * With a scale of 1.667, a 36-pixel arrow becomes 60 pixels.
	 */
	private double m_dlScale;//手机分辨率与默认分辨率(竖屏时的分辨率为基准)的比例系数
	
	/**
	 * At most one of these four is true at a time, because ViewCameraButton clears all of them
	 * before it sets one.
	 */
	private boolean m_bControlStep;//控制步长层
	private boolean m_bZoom;//变倍
	private boolean m_bBright;//光圈
	private boolean m_bFocus;//焦距
	/**
	 * A drag on the video becomes 3D positioning only while both this and m_bOpenPTZControl are
	 * true. The PTZ speed panel turns it off while the panel is open.
	 */
	private boolean m_b3DState;//实现3D的当前前提点
	
	/**
	 * Created in onCreate on the main looper, so status messages sent from any thread are handled
	 * on the UI thread, where the views may be changed.
	 */
	public Handler messageHandler;
	
	private AlertDialog.Builder		m_BackAlert;	
	private AlertDialog.Builder		m_BackAlertHome;
	/**
	 * Maps the status code in arg1 to the caption text and the spinner's visibility. Codes -2 and
	 * -3 also zero every entry of mPixel and call SetBitmap. Any code other than 0, 1, -1, -2 and
	 * -3 is ignored.
	 */
	class MessageHandler extends Handler
	{ 
		boolean isLogin=false;
	   public MessageHandler(Looper looper)
	   { 
	       super(looper); 
	   } 
	   @Override 
	   public void handleMessage(Message msg) 
	   { 
		   //*******************************
		   //此处消息已经接受到，可以向下处理 
		   //*******************************
		   System.out.println("-------------------- "+" msg.arg1 = " + msg.arg1);
		   int iswitch = msg.arg1;
		   switch(iswitch)
		   {
	   		case 0:
	   			// Logon stage: shows the success text and keeps the spinner visible until code 1
	   			// arrives.
	   			m_textVideoDeviceName.setText(getString(R.string.Notes_Logon_Success));
	   			m_ViewProgress.setVisibility(View.VISIBLE);
	   			break;
	   		case 1:
	   			// The caption becomes "device - channel", using the captions taken from the intent
	   			// extras in StartPlayVideo.
	   			m_textVideoDeviceName.setText(m_strDeviceName+" - "+m_strChannelName);
	   			m_ViewProgress.setVisibility(View.INVISIBLE);
	   			break;
	   		case -1:
	   			m_textVideoDeviceName.setText(getString(R.string.Notes_Logon_Failed));
	   			m_ViewProgress.setVisibility(View.INVISIBLE);
	   			break;
	   		case -2:
	   			m_textVideoDeviceName.setText(getString(R.string.Notes_Rev_Failed));
	   			m_ViewProgress.setVisibility(View.INVISIBLE);
	   			// Every pixel entry is set to 0 before SetBitmap is called; code -3 and StopPlay
	   			// do the same.
	   			for(int i=0;i<Real_Time_video1.mPixel.length;i++){Real_Time_video1.mPixel[i]=0;}
	   			Real_Time_video1.SetBitmap();
	   			break;
	   		case -3:
	   			m_textVideoDeviceName.setText(getString(R.string.Notes_Logon_Timeout));
	   			m_ViewProgress.setVisibility(View.INVISIBLE);
	   			for(int i=0;i<Real_Time_video1.mPixel.length;i++){Real_Time_video1.mPixel[i]=0;}
	   			Real_Time_video1.SetBitmap();
	   			break;
		   }
	   } 
	} 
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.video_view_show);

		// Inside onCreate this is the main looper, because onCreate runs on the UI thread.
		Looper looper = Looper.myLooper();	
		messageHandler= new MessageHandler(looper); 
		m_cls_VideoViewController = new CLS_VideoViewController();
		// The controller must exist before InitSDK, which passes it to the SDK as the message
		// callback.
		m_cls_VideoViewController.Registe(this);
		// The views are looked up here because btnEvent and SuitScreen both use them.
		InitVaraible();
		InitSDK();
		btnEvent();
		// Measures the window and places the video and its overlays; onConfigurationChanged calls
		// it again.
		SuitScreen();

		m_ViewProgress.setVisibility(View.VISIBLE);//动画
		
		// From here on, turning the screen off stops playback.
		GetScreenClose();
		
		StartPlayVideo();
		
		// Publishes this instance in the shared Common singleton.
		Common.GetInstance().ShowVideoView = this;
		
	}
	
	
	/**
	 * 开始播放视频
	 * */
	public void StartPlayVideo()
	{
		// A second call while a stream plays does nothing, so the extras are read only for a fresh
		// start.
		if(m_cls_VideoViewController.HasPlayed()){
		      System.out.println("public void StartPlayVideo()-------------"+"is Playing");
			return;
		}			
		else
		{	
			// Set before the extras are read, so it stays 1 even if reading them throws.
			m_iControlEnable = 1;
			// The channel object is reused across calls, and its fields are overwritten from the
			// extras each time.
			if(m_ChannelEntity==null)
				m_ChannelEntity = new cls_Channel();
			try
			{
				//对cls_Channel.java进行封装
				m_ChannelEntity.setM_StrChannelID(getIntent().getExtras().getString("ChannelID"));
				m_ChannelEntity.setM_StrDev_ID(getIntent().getExtras().getString("Dev_ID"));
				m_ChannelEntity.setM_StrUserName(getIntent().getExtras().getString("UserName"));
				m_ChannelEntity.setM_StrPassword(getIntent().getExtras().getString("Password"));
				m_ChannelEntity.setM_StrClient_sup_id(getIntent().getExtras().getString("Client_sup_id"));
				m_ChannelEntity.setM_StrDev_sup_id(getIntent().getExtras().getString("Dev_sup_id"));
				m_ChannelEntity.setM_StrClient_sup_ip(getIntent().getExtras().getString("Client_sup_ip"));
				m_ChannelEntity.setM_StrDeviceCaption(getIntent().getExtras().getString("DeviceCaption"));
				m_ChannelEntity.setM_StrChannelCaption(getIntent().getExtras().getString("ChannelCaption"));
				m_ChannelEntity.setM_iChannelNo(getIntent().getExtras().getInt("ChannelNo"));
				m_ChannelEntity.setM_iClient_sup_port(getIntent().getExtras().getInt("Client_sup_port"));
				m_ChannelEntity.setM_iStreamType(getIntent().getExtras().getInt("StreamType"));
			
				
				m_strDeviceName = m_ChannelEntity.getM_StrDeviceCaption();
				m_strChannelName = m_ChannelEntity.getM_StrChannelCaption();
				// The video view is stored in Common before playback begins on it.
				Common.GetInstance().setViewObject1(Real_Time_video1);
				m_cls_VideoViewController.PlaySelctedChannel(m_ChannelEntity,Real_Time_video1);//播放
			}
			catch(Exception e) {
				Log.e("dream", e.toString());
			}
			
		}
	}

	 /**
	 * 获取屏幕状态
	 */
	BroadcastReceiver mReceiver;
	/**
	 * Registers a receiver that calls StopPlay when the screen turns off. Screen-on does nothing,
	 * so playback is not resumed afterwards.
	 */
	private  void GetScreenClose()
	{
		System.out.println("-----------------GetScreenClose start-----------------");
		IntentFilter		intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);

		mReceiver = new BroadcastReceiver() {	
		    @Override
		    public void onReceive(Context context, Intent intent) {
		        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
		        	StopPlay();
		        } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
		        }
		    }
		};
		 // Registered against this activity; onDestroy unregisters this same mReceiver.
		 registerReceiver(mReceiver, intentFilter);
		 System.out.println("-----------------GetScreenClose success-----------------");
	 }

	/**
	 * 对控件的大小重新定义
	 */
	 private  void SuitScreen()
	 {
		 // Example, portrait 480x800: body = (int)(800 - 190.48) = 609, scale = 800/480 = 1.667,
		 // and the normal size is 239 by 304. Example, landscape 800x480: body = (int)(480 -
		 // 73.85) = 406, and the body layout takes the whole window height rather than 406.
		 System.out.println("-----------------SuitScreen start-----------------");
		 WindowManager wm = this.getWindowManager();//获取窗口管理器，这个管理器的信息，包括窗口的大小
		 m_iWindowWidth = wm.getDefaultDisplay().getWidth();//获取窗口的宽度
		 m_iWindowHeight = wm.getDefaultDisplay().getHeight(); //获取窗口的高度

		 m_iFullVideoWidth =  m_iWindowWidth;
		 // The scale divides the width by 480 in landscape and the height by 480 in portrait.
		 // Landscape hides the bottom bar through SwitchToLandScape, and portrait restores it
		 // through BackToHorrent.
		 if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
			 
				m_BodyHeight = (int)(m_iWindowHeight - m_iWindowHeight/6.5);
				m_LayoutBody.setLayoutParams(new LinearLayout.LayoutParams(m_iFullVideoWidth, m_iWindowHeight));
				m_dlScale = m_iWindowWidth/480.0;
				SwitchToLandScape();
			}
			else
			{
				m_BodyHeight = (int)(m_iWindowHeight - m_iWindowHeight/4.2);
				m_LayoutBody.setLayoutParams(new LinearLayout.LayoutParams(m_iFullVideoWidth, m_BodyHeight));
				m_dlScale = m_iWindowHeight/480.0;
				BackToHorrent();
			}
		 System.out.println("-----------------m_iFullVideoWidth = " + m_iFullVideoWidth +
				 "    m_iWindowHeight = " + m_iWindowHeight);

		// These derived sizes depend on m_BodyHeight, so they must come after the orientation
		// branch above.
		m_iFullVideoHeight = m_BodyHeight;
		m_iNormalVideoWidth = m_iWindowWidth/2 - 1;
		m_iNormalVideoHeight = m_BodyHeight/2;

		final ViewGroup.LayoutParams Progress_Layout;
		// The 40x40 spinner is centred in the body. A body 480 wide and 609 high puts it at x 220,
		// y 284.
		Progress_Layout = new AbsoluteLayout.LayoutParams(
				 40,
				 40,
				m_iFullVideoWidth/2 - 20,
				m_BodyHeight/2- 20);
		m_ViewProgress.setLayoutParams(Progress_Layout);

		//全屏时
		if(!m_bFullScreen){
			 OneVideoFullScreen();
		}
		else
		{
			OneVideoFullScreen_ex();
		}
		
		// In landscape this runs after SwitchToLandScape has hidden the child buttons, so with PTZ
		// open they are shown again. The arrows are placed using the sizes just computed.
		if(m_bOpenPTZControl){
			PTZChildButtonView();
			 VisibleOfDirection(true);
		}
		else {
			// NormalChildButtonView also closes any open zoom, iris, focus or speed sub-mode
			// through ViewCameraButton(0).
			NormalChildButtonView();
			NormalChildButtonView();
			VisibleOfDirection(false);
		}
		System.out.println("-----------------SuitScreen success-----------------");
	 }
	 
	 /**
	 * 初始化变量
	 */
	 private  void InitVaraible()
	 {
		 // findViewById returns null for an id that is not in video_view_show, and the null then
		 // fails when the field is first used.
		 m_LayoutBody = (LinearLayout) findViewById(R.id.Video_View_Body_Layout);
		 ibtnVideo_Stop = (ImageButton)findViewById(R.id.btn_video_stop);
		 ibtnVideo_Audio = (ImageButton)findViewById(R.id.btn_video_audio);
		 ibtnVideo_Capture = (ImageButton)findViewById(R.id.btn_video_capture);
		 ibtnVideo_Ptz = (ImageButton)findViewById(R.id.btn_video_ptz);
		 ibtnVideo_FullScreen = (ImageButton)findViewById(R.id.btn_video_fullscreen);
		 ibtnVideo_ZoomBig = (ImageButton)findViewById(R.id.btn_video_ZoomBig);
		 
		 ibtnChild_Multiple = (ImageButton)findViewById(R.id.btn_video_multiple);
		 ibtnChild_Preset = (ImageButton)findViewById(R.id.btn_video_preset);
		 ibtnChild_Bright = (ImageButton)findViewById(R.id.btn_video_bright);
		 ibtmChild_focalize = (ImageButton)findViewById(R.id.btn_video_focalize);
		 ibtnChild_PTZSpeed = (ImageButton)findViewById(R.id.btn_video_PTZ_Speed);

		 m_btnLargen = (ImageButton)findViewById(R.id.Video_View_Largen1);
		 m_btnShorten = (ImageButton)findViewById(R.id.Video_View_Shorten);
		 m_btnFocusNear = (ImageButton)findViewById(R.id.Video_View_Focus_Near);
		 m_btnFocusFar = (ImageButton)findViewById(R.id.Video_View_Focus_Far);

		 m_seekbarControlStep = (SeekBar)findViewById(R.id.progress_Control_Step);
		 m_textControlValue = (TextView)findViewById(R.id.Video_View_Control_Step_Text);
		 m_textControlValue.setTextColor(Color.WHITE);
		 m_LayoutSeekBar = (LinearLayout)findViewById(R.id.Video_View_SeekBar_Layout);

		 m_ibtnCaptureLand = (ImageButton)findViewById(R.id.btn_video_capture_landscape);
		 m_ibtnPTZLand = (ImageButton)findViewById(R.id.btn_video_ptz_landscape);
		 m_layoutLand = (LinearLayout)findViewById(R.id.video_bottom_button_landscape_layout);

		 m_layoutBottom = (LinearLayout)findViewById(R.id.video_bottom_button_layout);
		 m_layoutOver= (LinearLayout)findViewById(R.id.video_over_button_layout);

		 Real_Time_video1 = (VView)findViewById(R.id.Real_Time_view_video1);
		 m_ViewProgress = (ProgressBar)findViewById(R.id.View_Progress);
		 m_textVideoDeviceName = (TextView)findViewById(R.id.Text_Device_Name);

		 btnPtz_up = (ImageButton) findViewById(R.id.Ptz_up);
		 btnPtz_down = (ImageButton) findViewById(R.id.Ptz_down);
		 btnPtz_left = (ImageButton) findViewById(R.id.Ptz_left);
		 btnPtz_right = (ImageButton) findViewById(R.id.Ptz_right);
		 
		 // Keeps the video view's layout params as inflated from the layout.
		 m_video_Layout = Real_Time_video1.getLayoutParams();

		 // Starting state: the seek bar, arrows, landscape buttons, sub-mode buttons and spinner
		 // are all hidden. onCreate shows the spinner again after SuitScreen.
		 m_seekbarControlStep.setVisibility(View.INVISIBLE);
		 m_textControlValue.setVisibility(View.INVISIBLE);
		 m_LayoutSeekBar.setVisibility(View.INVISIBLE);
		 //------------Preset
		 m_AlertAddPreset = new AlertDialog.Builder(this);
		 inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		 
		 VisibleOfDirection(false);
		 
		 m_ibtnCaptureLand.setVisibility(View.INVISIBLE);//横屏时抓拍按钮
		 m_ibtnPTZLand.setVisibility(View.INVISIBLE);//横屏时云台按钮
		 m_layoutLand.setVisibility(View.INVISIBLE);//横屏时云台按钮Layout
		//Child Button
		 ViewCameraButton(0);
		 
		 m_ViewProgress.setVisibility(View.INVISIBLE);
		 
		 // -1 means no drag point has been recorded yet.
		 m_iPreX = -1;
		 m_iPreY = -1;
		 m_iAfterX = -1;
		 m_iAfterY = -1;
		 
	}
	 
	/**
	 * 安初始化SDK
	 */
	private void InitSDK()
	{
		System.out.println("-----------------InitSDK start-----------------");
		// Guarded by the static flag, so client_sdk_startup and the callback registration happen
		// once per process.
		if(!sblInitSDK)
		{
			ClientSDKAPI.GetInstance().client_sdk_startup();
			ClientSDKAPI.GetInstance().client_sdk_set_mess_callback(m_cls_VideoViewController, 1);
			sblInitSDK = true;
			
		}
		System.out.println("-----------------InitSDK end-----------------");
	}
	
	/**
	 * 控件的响应
	 */
	private void btnEvent() {
		// The listeners call either the controller or the toggle methods below. Their shared state
		// lives in the m_b* flags.
		System.out.println("-----------------btnEvent start-----------------");
		/**
		 * 停止播放
		 */
		ibtnVideo_Stop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				StopPlay();
			}
		});
		
		/**
		 * 打开音频
		 */
		ibtnVideo_Audio.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				PlayAudioControl();
			}
		});
		
		/**
		 * 抓拍
		 */
		ibtnVideo_Capture.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The portrait capture button calls GetCapture directly, while the landscape one
				// checks HasPlayed first.
				m_cls_VideoViewController.GetCapture(m_ChannelEntity);
				
			}
		});
		
		/**
		 * 抓拍（横屏）
		 */
		m_ibtnCaptureLand.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(m_cls_VideoViewController.HasPlayed()){
					m_cls_VideoViewController.GetCapture(m_ChannelEntity);
				}
			}
		});
		
		/**
		 * 打开云台（父button）
		 */
		ibtnVideo_Ptz.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Does nothing if no stream has played. If a stream has played but
				// m_iControlEnable is not 1, a toast appears instead of the controls.
				if(m_cls_VideoViewController.HasPlayed()){
					if(m_iControlEnable != 1)
					{
						Toast.makeText(
								Show_Video_View.this,
								getString(R.string.No_Command_To_Control),
								Toast.LENGTH_SHORT).show();
					}
					else {
						PTZControlChildButtonView();
					}
				}
			}
		});
		
		/**
		 * 打开云台 显示出方向(横屏)
		 */
		m_ibtnPTZLand.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(m_cls_VideoViewController.HasPlayed()){
					if(m_iControlEnable != 1)
					{
						Toast.makeText(
								Show_Video_View.this,
								getString(R.string.No_Command_To_Control),
								Toast.LENGTH_SHORT).show();
					}
					else {
						// Toggles only the arrows and the 3D state, not the child buttons. It
						// still shares m_bOpenPTZControl and both PTZ icons with the portrait
						// button.
						if(m_bOpenPTZControl)
						{
							VisibleOfDirection(false);
							m_bOpenPTZControl = false;
							m_b3DState = false;
							ibtnVideo_Ptz.setImageResource(R.drawable.video_kongzhi);
							m_ibtnPTZLand.setImageResource(R.drawable.video_kongzhi);
						}
						else
						{
							VisibleOfDirection(true);
							m_bOpenPTZControl = true;
							m_b3DState = true;
							ibtnVideo_Ptz.setImageResource(R.drawable.video_kongzhi_s);
							m_ibtnPTZLand.setImageResource(R.drawable.video_kongzhi_s);
						}
					}
				}
			}
		});
		
		/**
		 * 全屏
		 */
		ibtnVideo_FullScreen.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				FullScreenControl();
			}
		});
		
		/**
		 * 放大
		 */
		ibtnVideo_ZoomBig.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ZoomBigControl();
			}
		});
		
		/**
		 * 光圈（子button）
		 */
		ibtnChild_Bright.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the active sub-mode closes it with mode 0. Tapping another one switches
				// to it, because ViewCameraButton clears the others.
				if(m_bBright){
					ViewCameraButton(0);
				}
				else{
					ViewCameraButton(3);
				}
			}
		});
		
		/**
		 * 变倍（子button）
		 */
		ibtnChild_Multiple.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(m_bZoom){
					ViewCameraButton(0);
				}
				else{
					ViewCameraButton(1);
				}
			}
		});
		
		/**
		 * 放大（云台控制）
		 */
		m_btnLargen.setOnTouchListener(new View.OnTouchListener() {
			
		    @Override
			public boolean onTouch(View view, android.view.MotionEvent motionEvent) {
				// Largen and Shorten serve both zoom and iris; the command sent depends on whether
				// m_bZoom or m_bBright is set. Press sends START and release sends STOP, so the
				// motion lasts as long as the finger is down.
				if(m_bZoom){
					if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
					{
						if(!m_cls_VideoViewController.ControlPTZ(PublicDefine.PTZ_CMD_ZOOM_IN, PublicDefine.PTZ_CMD_START)) 
						{
							
						}
					}
					if (motionEvent.getAction() == MotionEvent.ACTION_UP) 
					{
						if(m_cls_VideoViewController.ControlPTZ(PublicDefine.PTZ_CMD_ZOOM_IN, PublicDefine.PTZ_CMD_STOP)) 
						{
							
						}
					}
				}
					
				if(m_bBright){
					if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) 
					{
						if(!m_cls_VideoViewController.ControlPTZ(PublicDefine.PTZ_CMD_IRIS_ENLARGE, PublicDefine.PTZ_CMD_START)) 
						{
							
						}
					}
					if (motionEvent.getAction() == MotionEvent.ACTION_UP) 
					{
						if(m_cls_VideoViewController.ControlPTZ(PublicDefine.PTZ_CMD_IRIS_ENLARGE, PublicDefine.PTZ_CMD_STOP)) 
						{
							
						}
					}
				}
				// Returning false leaves the event to the button's own touch handling.
				return false;
			}
		});
		
		/**
		 * 缩小（云台控制）
		 */
		m_btnShorten.setOnTouchListener(new View.OnTouchListener() {
			
		    @Override
			public boolean onTouch(View view, android.view.MotionEvent motionEvent) {
				if(m_bZoom){
					if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
					{
						if(!m_cls_VideoViewController.ControlPTZ(PublicDefine.PTZ_CMD_ZOOM_OUT, PublicDefine.PTZ_CMD_START)) 
						{
							
						}
					}
					if (motionEvent.getAction() == MotionEvent.ACTION_UP) 
					{
						if(m_cls_VideoViewController.ControlPTZ(PublicDefine.PTZ_CMD_ZOOM_OUT, PublicDefine.PTZ_CMD_STOP)) 
						{
							
						}
					}
				}
					
				if(m_bBright){
					if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) 
					{
						if(!m_cls_VideoViewController.ControlPTZ(PublicDefine.PTZ_CMD_IRIS_SHRINK, PublicDefine.PTZ_CMD_START)) 
						{
							
						}
					}
					if (motionEvent.getAction() == MotionEvent.ACTION_UP) 
					{
						if(m_cls_VideoViewController.ControlPTZ(PublicDefine.PTZ_CMD_IRIS_SHRINK, PublicDefine.PTZ_CMD_STOP)) 
						{
							
						}
					}
				}
				return false;
			}
		});
		
		/**
		 * 预置位(单击)
		 */
		ibtnChild_Preset.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// A fresh entry view is inflated on each click and m_EditPresetName is pointed at
				// it, so the dialog buttons read the current field.
				final View textEntryView = inflater.inflate(R.xml.username_modify_item,
                        null);
				
				m_EditPresetName = (EditText) textEntryView
                        .findViewById(R.id.UserName_Modify);
				m_EditPresetName.addTextChangedListener(new TextWatcher(){
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						
					}
					
					public void beforeTextChanged(CharSequence s, int start, int count,int after) {
					}
					
					// Keeps the entry a preset number. A character that fails CheckNum is removed.
					// Values from 1 to 255, and negative values, are kept; anything else loses its
					// last character. Example: "25" followed by "6" gives 256, so the 6 is
					// removed; a lone "0" is removed. Each deletion runs this watcher again on the
					// shorter text.
					public void afterTextChanged(Editable s) {
						if (s.length()>0)
						{
							if (!CLS_Check.CheckNum(s.toString()))
							{
								s.delete(s.length()-1, s.length());
							}
							else 
							{
								int iPreset = Integer.parseInt(s.toString());
								//填入内容太多
								if(iPreset < 0 || (iPreset < 256 && iPreset > 0)){}
								else
								{
									s.delete(s.length()-1, s.length());
								}
							}
						}
					}
				});
				
				// setView replaces the previous click's view on the shared builder.
				m_AlertAddPreset.setView(textEntryView);
				
				// The positive button sends SET_PRESET with the typed number, and the negative
				// button sends GOTO_PRESET. Empty text sends nothing from either button.
				m_AlertAddPreset.setTitle(getString(R.string.Title_Add_Preset)).setPositiveButton(getString(R.string.Preset_Button_Set),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {		
								
								String strTemp = m_EditPresetName.getText().toString().trim();
								
								if (strTemp.length() == 0)
								{
									
								}
								else 
								{
									m_cls_VideoViewController.PresetControl(PublicDefine.PTZ_CMD_SET_PRESET, Integer.parseInt(strTemp));
								}
							}
						}).setNegativeButton(
						getString(R.string.Preset_Button_Call),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								
								String strTemp = m_EditPresetName.getText().toString().trim();
								
								if (strTemp.length() == 0)
								{
									
								}
								else 
								{
									m_cls_VideoViewController.PresetControl(PublicDefine.PTZ_CMD_GOTO_PRESET, Integer.parseInt(strTemp));
								}
							}
						});
				// Closes any open zoom, iris, focus or speed sub-mode before the dialog appears.
				ViewCameraButton(0);
				m_AlertAddPreset.show();
			}
		});
		
		/**
		 * PTZ speed（单击）
		 */
		ibtnChild_PTZSpeed.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// While the speed slider is open, drags on the video do not trigger 3D control;
				// closing the slider turns 3D back on. 3D still also needs m_bOpenPTZControl.
				if(m_bControlStep){
					ViewCameraButton(0);
					m_b3DState = true;
				}
				else
				{
					ViewCameraButton(5);
					m_b3DState = false;
				}	
			}
		});
		
		/**
		 * PTZSpeed 拖动
		 */
		m_seekbarControlStep.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The speed is sent once, when the finger lifts; onProgressChanged only updates
				// the label.
				m_cls_VideoViewController.SetPTZSpeed(seekBar.getProgress());
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				m_textControlValue.setText(String.valueOf(progress));	
			}
		});
		
		/**
		 * 焦距
		 */
		ibtmChild_focalize.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(m_bFocus){
					ViewCameraButton(0);
				}
				else{
					ViewCameraButton(4);
				}	
			}
		});
		
		/**
		 * 焦距近
		 */
		m_btnFocusNear.setOnTouchListener(new View.OnTouchListener() {
			
		    @Override
			public boolean onTouch(View view, android.view.MotionEvent motionEvent) {

				// The focus buttons are visible only in mode 4 and invisible views get no touches,
				// so unlike Largen and Shorten these listeners check no flag.
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) 
				{
					if(!m_cls_VideoViewController.ControlPTZ(PublicDefine.PTZ_CMD_FOCUS_IN, PublicDefine.PTZ_CMD_START)) 
					{
						
					}
				}
				if (motionEvent.getAction() == MotionEvent.ACTION_UP) 
				{
					if(m_cls_VideoViewController.ControlPTZ(PublicDefine.PTZ_CMD_FOCUS_IN, PublicDefine.PTZ_CMD_STOP)) 
					{
						
					}
				}
				return false;
			}
		});
		
		/**
		 * 焦距远
		 */
		m_btnFocusFar.setOnTouchListener(new View.OnTouchListener() {
			
		    @Override
			public boolean onTouch(View view, android.view.MotionEvent motionEvent) {

				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
				{
					if(!m_cls_VideoViewController.ControlPTZ(PublicDefine.PTZ_CMD_FOCUS_OUT, PublicDefine.PTZ_CMD_START)) 
					{
						
					}
				}
				if (motionEvent.getAction() == MotionEvent.ACTION_UP) 
				{
					if(m_cls_VideoViewController.ControlPTZ(PublicDefine.PTZ_CMD_FOCUS_OUT, PublicDefine.PTZ_CMD_STOP)) 
					{
						
					}
				}
				return false;
			}
		});
		
		/**
		 * 云台上
		 */
		btnPtz_up.setOnTouchListener(new View.OnTouchListener() {
			
		    @Override
			public boolean onTouch(View view, android.view.MotionEvent motionEvent) {

				// Each arrow starts its pan or tilt when pressed and stops it when released.
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
				{
					if(!m_cls_VideoViewController.ControlPTZ(PublicDefine.PTZ_CMD_TILT_UP, PublicDefine.PTZ_CMD_START)) 
					{
						
					}
				}
				if (motionEvent.getAction() == MotionEvent.ACTION_UP) 
				{
					if(m_cls_VideoViewController.ControlPTZ(PublicDefine.PTZ_CMD_TILT_UP, PublicDefine.PTZ_CMD_STOP)) 
					{
						
					}
				}
				return false;
			}
		});
		
		/**
		 * 云台下
		 */
		btnPtz_down.setOnTouchListener(new View.OnTouchListener() {
			
		    @Override
			public boolean onTouch(View view, android.view.MotionEvent motionEvent) {

				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
				{
					if(m_cls_VideoViewController.ControlPTZ(PublicDefine.PTZ_CMD_TILT_DOWN, PublicDefine.PTZ_CMD_START)) 
					{
						
					}
				}
				if (motionEvent.getAction() == MotionEvent.ACTION_UP) 
				{
					if(m_cls_VideoViewController.ControlPTZ(PublicDefine.PTZ_CMD_TILT_DOWN, PublicDefine.PTZ_CMD_STOP)) 
					{
						
					}
				}
				return false;
			}
		});
		
		/**
		 * 云台左
		 */
		btnPtz_left.setOnTouchListener(new View.OnTouchListener() {
			
		    @Override
			public boolean onTouch(View view, android.view.MotionEvent motionEvent) {

				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
				{
					if(m_cls_VideoViewController.ControlPTZ(PublicDefine.PTZ_CMD_PAN_LEFT, PublicDefine.PTZ_CMD_START)) 
					{
						
					}
				}
				if (motionEvent.getAction() == MotionEvent.ACTION_UP) 
				{
					if(m_cls_VideoViewController.ControlPTZ(PublicDefine.PTZ_CMD_PAN_LEFT, PublicDefine.PTZ_CMD_STOP)) 
					{
						
					}
				}
				return false;
			}
		});
		
		/**
		 * 云台右
		 */
		btnPtz_right.setOnTouchListener(new View.OnTouchListener() {
			
		    @Override
			public boolean onTouch(View view, android.view.MotionEvent motionEvent) {

				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
				{
					if(m_cls_VideoViewController.ControlPTZ(PublicDefine.PTZ_CMD_PAN_RIGHT, PublicDefine.PTZ_CMD_START)) 
					{
						
					}
				}
				if (motionEvent.getAction() == MotionEvent.ACTION_UP) 
				{
					if(m_cls_VideoViewController.ControlPTZ(PublicDefine.PTZ_CMD_PAN_RIGHT, PublicDefine.PTZ_CMD_STOP)) 
					{
						
					}
				}
				return false;
			}
		});
		
		/**
		 * 主画面 Touch监听（处理云台控制、缩放控制、三维控制）
		 */
		Real_Time_video1.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Example: down at (100,100), move to (110,95), then up: both gaps are under 20,
				// so it counts as a tap and toggles the landscape buttons. A drag to (300,100)
				// instead runs the 3D branch if PTZ control and 3D are both on. An up with no move
				// after the down still has end = -1 and returns false.
				boolean bReturn;
				bReturn = true;
				int iAction = event.getAction();
				if(iAction == MotionEvent.ACTION_DOWN)
				{
					m_iPreX = (int)event.getX();
					m_iPreY = (int)event.getY();
					// The end point of an earlier gesture is not this one's.
					m_iAfterX = -1;
					m_iAfterY = -1;
				}
				if(iAction == MotionEvent.ACTION_MOVE)
				{
					m_iAfterX = (int)event.getX();
					m_iAfterY = (int)event.getY();
					
					// In zoom mode each move sends the step since the previous point and then
					// advances the start point. The up event therefore compares against the last
					// step only and usually counts as a tap.
					if(m_bOpenZoomBig){
						m_cls_VideoViewController.SetZoomBig(m_iAfterX - m_iPreX, m_iAfterY - m_iPreY);
						m_iPreX = m_iAfterX;
						m_iPreY = m_iAfterY;
						return bReturn;
					}	
				}
				if(iAction == MotionEvent.ACTION_UP)
				{
					if(m_iPreX < 0 || m_iPreY < 0)
					{
						bReturn = false;
						return bReturn;
					}
					if(m_iAfterX < 0 || m_iAfterY < 0)
					{
						bReturn = false;
						return bReturn;
					}
					//如果移动距离较小则单击
					if(Math.abs(m_iAfterX - m_iPreX) < 20 && Math.abs(m_iAfterY - m_iPreY) <20)
					{
						ViewLandScapeButton();	
						bReturn = false;
					}
					else
					{
						//确定是否开启3D
						if(m_bOpenPTZControl && m_b3DState)
							Orientation();
					}
					
				}
				else
				{
					// Down events, and move events outside zoom mode, return false.
					bReturn = false;
				}
				return bReturn;
			}
		});
		
		//当点击退出时提示
		m_BackAlert = new AlertDialog.Builder(this);
		// Back-key dialog: Yes stops playback, opens the home screen and ends the process, but
		// only if a stream is still playing when Yes is pressed. Cancel only closes the dialog.
		m_BackAlert.setTitle(getString(R.string.Title_Notes))
				.setMessage(getString(R.string.Title_Noate_Quit_VideoView))
				.setPositiveButton(getString(R.string.Btn_Yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {			
						if(m_cls_VideoViewController.HasPlayed())
						{
							StopPlay();
							Intent intent = new Intent(Intent.ACTION_MAIN);   
						    intent.addCategory(Intent.CATEGORY_HOME);   
						    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);    
						    startActivity(intent);
						    android.os.Process.killProcess(android.os.Process.myPid());
						}
						
					}

				}).setNegativeButton(getString(R.string.Btn_Cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
		
		m_BackAlertHome = new AlertDialog.Builder(this);
		// Home-key dialog: both answers open the home screen. Only Yes stops playback first, and
		// the process keeps running in both cases.
		m_BackAlertHome.setTitle(getString(R.string.Title_Notes))
				.setMessage(getString(R.string.Title_Noate_Quit_Home))
				.setPositiveButton(getString(R.string.Btn_Yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {			
							StopPlay();
							dialog.cancel();
							
					    	Intent i = new Intent(Intent.ACTION_MAIN);
					    	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					    	i.addCategory(Intent.CATEGORY_HOME);
					    	startActivity(i);
						}

				}).setNegativeButton(getString(R.string.Btn_Cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								
						    	Intent i = new Intent(Intent.ACTION_MAIN);
						    	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						    	i.addCategory(Intent.CATEGORY_HOME);
						    	startActivity(i);
							}
						});
		System.out.println("-----------------btnEvent success-----------------");
	}
	
	/**
	 * 停止播放
	 */
	 private void StopPlay()
	 {
		 // Each open mode is closed through its own toggle before Logoff. The audio, full-screen
		 // and zoom toggles act only while HasPlayed() is true. FullScreenControl closes zoom
		 // itself, so the zoom check that follows then finds it off.
		 if(m_bOpenPTZControl)
				PTZControlChildButtonView();
		 if(m_bOpenAudio)
			 PlayAudioControl();
		 if(m_bFullScreen)
			 FullScreenControl();
		 if(m_bOpenZoomBig)
			 ZoomBigControl();
		
		 // After Logoff the caption shows the no-video text, the spinner is hidden and the frame
		 // is redrawn from a zeroed buffer.
		 m_cls_VideoViewController.Logoff();
		 m_textVideoDeviceName.setText(getString(R.string.Notes_No_Video));
		 m_ViewProgress.setVisibility(View.INVISIBLE);
			 for(int i=0;i<Real_Time_video1.mPixel.length;i++){Real_Time_video1.mPixel[i]=0;}
			 Real_Time_video1.SetBitmap();	 
	}
	 
	 /**
	  * 播放音频
	  */
	 private void PlayAudioControl()
	 {
		 // The flag, the SDK call and the icon change together. Without a played stream, the tap
		 // is ignored.
		 if(m_cls_VideoViewController.HasPlayed()){
		 	if(!m_bOpenAudio)
			{
		 		m_bOpenAudio = !m_bOpenAudio;
				m_cls_VideoViewController.OpenAudio();
				ibtnVideo_Audio.setImageResource(R.drawable.video_audio_s);
			}
			else
			{
				m_bOpenAudio = !m_bOpenAudio;
				m_cls_VideoViewController.StopAudio();
				ibtnVideo_Audio.setImageResource(R.drawable.video_audio);
			}
		 }
	 }
	 
	 /**
	  * 全屏
	  */
	 private void FullScreenControl()
	 {
		 if(m_cls_VideoViewController.HasPlayed())
		 {
			 // Zoom is closed first. Turning full screen on fills the body; turning it off
			 // restores the portrait 4:3 box.
			 if(m_bOpenZoomBig)
					ZoomBigControl();
				 if(!m_bFullScreen)
				 {
					 OneVideoFullScreen_ex();
					 ibtnVideo_FullScreen.setImageResource(R.drawable.video_fullscreen_s);
				 }
				 else
				 {
					 OneVideoFullScreen();
					 ibtnVideo_FullScreen.setImageResource(R.drawable.video_fullscreen);
				 }
		 }	 
	 }
	 
	 /**
	  * 放大
	  */
	 private void ZoomBigControl()
	 {
		 // Same toggle pattern as audio: the flag, the controller call and the icon switch
		 // together, and only while a stream has played.
		 if(m_cls_VideoViewController.HasPlayed())
		 {
			 if(!m_bOpenZoomBig)
				{
				 	m_bOpenZoomBig = !m_bOpenZoomBig;
					m_cls_VideoViewController.ZoomBig(true);
					ibtnVideo_ZoomBig.setImageResource(R.drawable.video_fangda_s);
				}
				else
				{
					m_bOpenZoomBig = !m_bOpenZoomBig;
					m_cls_VideoViewController.ZoomBig(false);
					ibtnVideo_ZoomBig.setImageResource(R.drawable.video_fangda);
				}
		 }		 
	 }
	 
	 /**
	  * 全屏显示当前视频
	  */
	 private void FullScreenActive()
		{
			 // Restores the non-full-screen layout and clears m_bFullScreen.
			 OneVideoFullScreen();

		}
		
	 /**
	  * 显示 SeekBar
	  */
	private void ViewSeekBar(boolean _bVisible)
	{
		if(_bVisible)
		{
			 m_seekbarControlStep.setVisibility(View.VISIBLE);
			 m_textControlValue.setVisibility(View.VISIBLE);
			 m_LayoutSeekBar.setVisibility(View.VISIBLE);
		}
		else
		{
			// Hiding resets the label and slider to the controller's current speed, so the slider
			// next opens at the speed last sent.
			m_seekbarControlStep.setVisibility(View.INVISIBLE);
			m_textControlValue.setVisibility(View.INVISIBLE);
			int iProgress = m_cls_VideoViewController.GetPtzSpeed();
		    m_textControlValue.setText(String.valueOf(iProgress));
		    m_seekbarControlStep.setProgress(iProgress);
		    m_LayoutSeekBar.setVisibility(View.INVISIBLE);
		}
	 }
	 
	 /**
	  *  由子button控制的控件的隐藏
	  */
	  private void NormalChildButtonView()
	 {
		 // Shows the caption and hides the child buttons; ViewCameraButton(0) also closes any
		 // sub-mode.
		 m_textVideoDeviceName.setVisibility(View.VISIBLE);
		 ibtnChild_Multiple.setVisibility(View.INVISIBLE);//变倍
		 ibtnChild_Preset.setVisibility(View.INVISIBLE);//预置位
		 ibtnChild_Bright.setVisibility(View.INVISIBLE);//光圈
		 ibtmChild_focalize.setVisibility(View.INVISIBLE);//焦距
		 ibtnChild_PTZSpeed.setVisibility(View.INVISIBLE);//PTZ速度
		 
		 ViewCameraButton(0);
	 }
	 
	 /**
	  * 由子button 控制的控件的显示
	  */
	 private void PTZChildButtonView()
	 {
		 // The caption is hidden to make room. The arrows are hidden here too, so callers that
		 // want them call VisibleOfDirection(true) afterwards.
		 m_textVideoDeviceName.setVisibility(View.INVISIBLE);
		 ibtnChild_Multiple.setVisibility(View.VISIBLE);//变倍
		 ibtnChild_Preset.setVisibility(View.VISIBLE);//预置位
		 ibtnChild_Bright.setVisibility(View.VISIBLE);//光圈
		 ibtmChild_focalize.setVisibility(View.VISIBLE);//焦距
		 ibtnChild_PTZSpeed.setVisibility(View.VISIBLE);//PTZ速度
		 VisibleOfDirection(false);
	 }

		 /**
		 * 全屏显示当前摄像机的视频图像，其它不显示
		 */
		 private void OneVideoFullScreen()
		{

			// Landscape: the video fills the body. Portrait: a full-width 4:3 box centred
			// vertically. Example, width 480 and body 609: box height 360, gap 249, top offset
			// 124.
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				//全屏显示
				Real_Time_video1.SetCurrentScreenSize(m_iFullVideoWidth, m_iFullVideoHeight);
				
				final ViewGroup.LayoutParams Real_Time_Layout1 = new AbsoluteLayout.LayoutParams(
						m_iFullVideoWidth,
						m_iFullVideoHeight,
						0, 0);
				Real_Time_video1.setVisibility(View.VISIBLE);
				Real_Time_video1.setLayoutParams(Real_Time_Layout1);
				m_bFullScreen = false;
			}
			else
			{
				//全屏显示
				Real_Time_video1.SetCurrentScreenSize(m_iFullVideoWidth, (int)(m_iFullVideoWidth*0.75));
				
				final ViewGroup.LayoutParams Real_Time_Layout1 = new AbsoluteLayout.LayoutParams(
						m_iFullVideoWidth,
						m_iFullVideoHeight - (int)(m_iFullVideoHeight - m_iFullVideoWidth*0.75),
						0, (int)(m_iFullVideoHeight - m_iFullVideoWidth*0.75)/2);
				Real_Time_video1.setVisibility(View.VISIBLE);
				Real_Time_video1.setLayoutParams(Real_Time_Layout1);
				m_bFullScreen = false;
			}	
			
		}

		 private void OneVideoFullScreen_ex()
			{

				// Fills the whole body in both orientations and marks full screen as on.
				if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
				{
					//全屏显示
					Real_Time_video1.SetCurrentScreenSize(m_iFullVideoWidth, m_iFullVideoHeight);
					
					final ViewGroup.LayoutParams Real_Time_Layout1 = new AbsoluteLayout.LayoutParams(
							m_iFullVideoWidth,
							m_iFullVideoHeight,
							0, 0);
					Real_Time_video1.setVisibility(View.VISIBLE);
					Real_Time_video1.setLayoutParams(Real_Time_Layout1);
					m_bFullScreen = true;
				}
				else
				{
					//全屏显示
					Real_Time_video1.SetCurrentScreenSize(m_iFullVideoWidth, m_iFullVideoHeight);

					final ViewGroup.LayoutParams Real_Time_Layout1 = new AbsoluteLayout.LayoutParams(
							m_iFullVideoWidth,
							m_iFullVideoHeight,
							0, 0);
					Real_Time_video1.setVisibility(View.VISIBLE);
					Real_Time_video1.setLayoutParams(Real_Time_Layout1);
					m_bFullScreen = true;
				}
				
			}
		 
		/**
		 * 点击云台控制（父button）时界面的控件显示
		 */
		private void PTZControlChildButtonView() {
			// Off: hides the child buttons and arrows and stops 3D. On: PTZChildButtonView hides
			// the arrows, so VisibleOfDirection(true) has to come after it.
			if (m_bOpenPTZControl) {
				NormalChildButtonView();
				VisibleOfDirection(false);
				m_bOpenPTZControl = false;
				m_b3DState = false;
				ibtnVideo_Ptz.setImageResource(R.drawable.video_kongzhi);
				m_ibtnPTZLand.setImageResource(R.drawable.video_kongzhi);//横屏
			} else {
				PTZChildButtonView();
				VisibleOfDirection(true);
				m_bOpenPTZControl = true;
				m_b3DState = true;
				ibtnVideo_Ptz.setImageResource(R.drawable.video_kongzhi_s);
				m_ibtnPTZLand.setImageResource(R.drawable.video_kongzhi_s);//横屏
			}
		}
		
		/**
		 * 显示上下左右的箭头
		 */
		private void VisibleOfDirection(boolean _bVisible)
		{
			
			if(_bVisible)
			{
				btnPtz_up.setVisibility(View.VISIBLE);
				btnPtz_down.setVisibility(View.VISIBLE);
				btnPtz_left.setVisibility(View.VISIBLE);
				btnPtz_right.setVisibility(View.VISIBLE);

				//控制前上
				final ViewGroup.LayoutParams btnPtz_up_layout;
				// Example, 480x800 with scale 1.667: each arrow is 60x60. Up sits at (209,0), down
				// at (209,549), left at (0,274) and right at (420,274).
				btnPtz_up_layout = new AbsoluteLayout.LayoutParams(
						(int)(36*m_dlScale),
						(int)(36*m_dlScale),
						m_iNormalVideoWidth - (int)(18*m_dlScale), 0);
				btnPtz_up.setLayoutParams(btnPtz_up_layout);
				
				//控制后下
				final ViewGroup.LayoutParams btnPtz_down_layout;
				btnPtz_down_layout = new AbsoluteLayout.LayoutParams(
						(int)(36*m_dlScale),
						(int)(36*m_dlScale),
						m_iNormalVideoWidth - (int)(18*m_dlScale), 
						m_BodyHeight - (int)(36*m_dlScale));
				btnPtz_down.setLayoutParams(btnPtz_down_layout);
				
				//控制左
			    final ViewGroup.LayoutParams btnPtz_left_layout;
			    btnPtz_left_layout = new AbsoluteLayout.LayoutParams(
			    				(int)(36*m_dlScale),
			    				(int)(36*m_dlScale),
			    				0,
			    				m_iNormalVideoHeight- (int)(18*m_dlScale));
			    btnPtz_left.setLayoutParams(btnPtz_left_layout);
			    
			    // 控制右
				final ViewGroup.LayoutParams btnPtz_right_layout;
			    btnPtz_right_layout = new AbsoluteLayout.LayoutParams(
			    				(int)(36*m_dlScale),
			    				(int)(36*m_dlScale),
			    				m_iWindowWidth- (int)(36*m_dlScale),
			    				m_iNormalVideoHeight- (int)(18*m_dlScale));
			    btnPtz_right.setLayoutParams(btnPtz_right_layout);
			}
			else
			{
				// Hiding leaves the last positions in place; they are set again the next time the
				// arrows are shown.
				btnPtz_up.setVisibility(View.INVISIBLE);
				btnPtz_down.setVisibility(View.INVISIBLE);
				btnPtz_left.setVisibility(View.INVISIBLE);
				btnPtz_right.setVisibility(View.INVISIBLE);
			}
		}
		
		private void SwitchToLandScape()
		{
			//底部和悬浮框
			m_layoutBottom.setVisibility(View.INVISIBLE);
			m_layoutOver.setVisibility(View.INVISIBLE);
			
			//底部模块
			ibtnVideo_Stop.setVisibility(View.INVISIBLE);
			ibtnVideo_Capture.setVisibility(View.INVISIBLE);
			ibtnVideo_Ptz.setVisibility(View.INVISIBLE);
			
			//点击云台控制（父button）时界面的控件显示
			
			m_textVideoDeviceName.setVisibility(View.INVISIBLE);
			ibtnChild_Multiple.setVisibility(View.INVISIBLE);//变倍
			ibtnChild_Preset.setVisibility(View.INVISIBLE);//预置位
			ibtnChild_Bright.setVisibility(View.INVISIBLE);//光圈
			ibtmChild_focalize.setVisibility(View.INVISIBLE);//焦距
			ibtnChild_PTZSpeed.setVisibility(View.INVISIBLE);//PTZ速度

			ViewCameraButton(0);
		}
		
		private void BackToHorrent()
		{
			//底部和悬浮框
			m_layoutBottom.setVisibility(View.VISIBLE);
			m_layoutOver.setVisibility(View.VISIBLE);
			
			//底部模块
			ibtnVideo_Stop.setVisibility(View.VISIBLE);
			ibtnVideo_Capture.setVisibility(View.VISIBLE);
			ibtnVideo_Ptz.setVisibility(View.VISIBLE);
			
			m_bViewLandButton = false;
			m_ibtnCaptureLand.setVisibility(View.INVISIBLE);
			m_ibtnPTZLand.setVisibility(View.INVISIBLE);
			m_layoutLand.setVisibility(View.INVISIBLE);
			
			NormalChildButtonView();
		}
		
		/**
		 * 横屏时显示出门按钮，实现横屏状态下隐藏门按钮
		 */
		private void ViewLandScapeButton()
		{
			// Taps in portrait do nothing. In landscape, each tap shows or hides the capture
			// button, the PTZ button and their layout together.
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				if(m_bViewLandButton)
				{
					m_ibtnCaptureLand.setVisibility(View.INVISIBLE);
					m_ibtnPTZLand.setVisibility(View.INVISIBLE);
					m_layoutLand.setVisibility(View.INVISIBLE);
					m_bViewLandButton = false;
				}
				else 
				{
					m_ibtnCaptureLand.setVisibility(View.VISIBLE);
					m_ibtnPTZLand.setVisibility(View.VISIBLE);
					m_layoutLand.setVisibility(View.VISIBLE);
					m_bViewLandButton = true;
				}
			}
		}
		 
		/**
		 * 隐藏和显示摄像机的按钮
		 */
		private void ViewCameraButton(int _iActivity)
		{
			//修改初始值
			m_bZoom = false;
			// Every call first clears all four sub-modes, hides their buttons and resets their
			// icons. Then case 1 (zoom), 3 (iris), 4 (focus) or 5 (speed) turns one on. A value of
			// 0, 2 or anything else leaves everything off.
			m_btnLargen.setVisibility(View.INVISIBLE);//变倍
			m_btnShorten.setVisibility(View.INVISIBLE);
			ibtnChild_Multiple.setImageResource(R.drawable.video_fangda);
			m_bBright = false;
			ibtnChild_Bright.setImageResource(R.drawable.video_guangquan);//光圈
			m_bFocus = false;
			m_btnFocusNear.setVisibility(View.INVISIBLE);//焦距
			m_btnFocusFar.setVisibility(View.INVISIBLE);
			ibtmChild_focalize.setImageResource(R.drawable.video_jujiao);
			m_bControlStep = false;
			ibtnChild_PTZSpeed.setImageResource(R.drawable.ptzspeed);
			ViewSeekBar(false);
			
			switch(_iActivity)
			{
			case 1://Zoom
				m_bZoom = true;//变倍
				m_btnLargen.setVisibility(View.VISIBLE);//变倍
				m_btnShorten.setVisibility(View.VISIBLE);
				ibtnChild_Multiple.setImageResource(R.drawable.video_fangda_s);
				break;
				
			// Uses the same Largen and Shorten buttons as zoom; their listeners send iris commands
			// because only m_bBright is set.
			case 3://Bright
				m_bBright = true;//光圈
				m_btnLargen.setVisibility(View.VISIBLE);//变倍
				m_btnShorten.setVisibility(View.VISIBLE);
				ibtnChild_Bright.setImageResource(R.drawable.video_guangquan_s);
				break;
				
			case 4://focus
				m_bFocus = true;//焦距
				m_btnFocusNear.setVisibility(View.VISIBLE);//焦距
				m_btnFocusFar.setVisibility(View.VISIBLE);
				ibtmChild_focalize.setImageResource(R.drawable.video_jujiao_s);
				break;
			case 5://PTZSpeed
				ViewSeekBar(true);
				m_bControlStep = true;//步长
				ibtnChild_PTZSpeed.setImageResource(R.drawable.ptzspeed_s);
				break;
			case 0://将以上的所有的layout都隐藏
				break;
			}
		}
		
		 /**
		 * 捕获手机键盘ehome事件
		 */
		 @Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				// Back is always reported as handled. Home reports the superclass result only when
				// no stream is playing.
				boolean		bHandled = true;
				
				// Back with a stream playing asks first. Without one, it opens the home screen and
				// ends the process at once.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if(m_cls_VideoViewController.HasPlayed()){
						m_BackAlert.show();
					}
					else{
						Intent intent = new Intent(Intent.ACTION_MAIN);   
					    intent.addCategory(Intent.CATEGORY_HOME);   
					    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);    
					    startActivity(intent);
					    android.os.Process.killProcess(android.os.Process.myPid());
					}
				} 
				else if (keyCode == KeyEvent.KEYCODE_HOME)
				{
					// Home reaches this method only where the platform delivers it to the app,
					// such as with the keyguard window type set in onAttachedToWindow.
					if(m_cls_VideoViewController.HasPlayed()){
						m_BackAlertHome.show();
					}
					else{
				    	Intent i = new Intent(Intent.ACTION_MAIN);
				    	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				    	i.addCategory(Intent.CATEGORY_HOME);
				    	startActivity(i);
				    	bHandled = super.onKeyDown(keyCode, event);
					}
				}
				else {
					bHandled = super.onKeyDown(keyCode, event);
				}
		 
				return bHandled;
			}
		 
		@Override
			public void onAttachedToWindow(){
			// Platforms from 4.0 on refuse a window type changed after the window is added.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				this.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD);
			// The window type is set before the superclass call.
			super.onAttachedToWindow();
			}

		@Override
		protected void onDestroy() {
			// Pairs with registerReceiver in GetScreenClose; mReceiver is set during onCreate.
			unregisterReceiver(mReceiver);
			super.onDestroy();
		}
		
		/**
		 * 横竖屏切换时发生作用，对屏幕的大小重新定义
		 */
		@Override
		public void onConfigurationChanged(Configuration newConfig) {
			// Runs for configuration changes the activity handles itself. The activity keeps its
			// fields, and SuitScreen measures and lays out again for the new orientation.
			super.onConfigurationChanged(newConfig);
			SuitScreen();
		}
		
		/**
		 * 测试dialog
		 */
		@Override
		protected Dialog onCreateDialog(int id) {
			// Returns a new message dialog whatever id is passed.
			return new AlertDialog.Builder(this).setMessage("ddddd").create();
		}
		
		/**
		 * 实现3D
		 */
		private boolean Orientation()
		{
			// The direction is 1 for a leftward drag and 0 otherwise, and the centre is the drag's
			// midpoint. Example: (100,50) to (300,150) gives centre (200,100) with direction 0,
			// and the reverse drag gives the same centre with direction 1. The full video size is
			// passed along with the point.
			int iDirection = 0;
			int iWidth = m_iAfterX - m_iPreX;
			int iHeight = m_iAfterY - m_iPreY;
			if(iWidth < 0)
				iDirection = 1;
			
			int iNewCenterX = iWidth/2 + m_iPreX;
			int iNewCenterY = iHeight/2 + m_iPreY;
			
			m_cls_VideoViewController.Device3DCtrl(iNewCenterX, iNewCenterY, m_iFullVideoWidth, m_iFullVideoHeight, iDirection);
			
			// The points are reset so the next gesture starts with nothing recorded.
			m_iPreX = -1;
			m_iPreY = -1;
			m_iAfterX = -1;
			m_iAfterY = -1;
			return false;
		}
		
		/**
		 * 读取文本文件中的内容
		 */
		public String readFileData(String fileName){
			// Reads a file from the app's private storage and decodes it as UTF-8. On any
			// exception the stack trace is printed and an empty string is returned. The buffer is
			// sized from available() and filled by one read.
			String res="";
			try{
				FileInputStream fin = openFileInput(fileName);
				int length = fin.available();
				byte [] buffer = new byte[length];
				fin.read(buffer);
				res = EncodingUtils.getString(buffer, "UTF-8");
				fin.close();
			} catch(Exception e){
				e.printStackTrace();
			}
			return res;
		}


}
