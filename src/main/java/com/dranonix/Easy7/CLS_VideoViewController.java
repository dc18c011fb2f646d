package com.dranonix.Easy7;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Message;
import android.widget.Toast;

import com.android.libjni.ClientSDKAPI;

import global.PathManager;

/**
 * Plays one channel through the video SDK and drives its camera: each call goes into the SDK for
 * the channel being played. It is also the SDK's message callback, which the SDK takes only once
 * per process: every controller's log-on is kept here by handle, so a message reaches the
 * messageHandler of the screen whose controller made that log-on, with arg1 0 (logged on),
 * 1 (video arrives), -1 (log-on failed), -2 (receive failed) or -3 (log-on timed out).
 */
public class CLS_VideoViewController implements ClientSDKAPI.MessCallback {
	private static final Map<Integer, CLS_VideoViewController> sLogons = new HashMap<Integer, CLS_VideoViewController>();

	private Show_Video_View m_Activity;
	private cls_Channel m_Channel;
	private volatile int m_iLoginHandle = -1;
	private volatile boolean m_bPlayed = false;
	private int m_iPtzSpeed = 5;

	public void Registe(Activity activity) {
		m_Activity = (Show_Video_View) activity;
	}

	public boolean HasPlayed() {
		return m_bPlayed;
	}

	/**
	 * Logs on to the channel's platform; the channel plays once the SDK reports the log-on.
	 */
	public void PlaySelctedChannel(cls_Channel channel, VView view) {
		m_Channel = channel;
		m_bPlayed = true;
		// The SDK may report the log-on before login returns: the callback waits on sLogons until
		// the handle is kept.
		synchronized (sLogons) {
			m_iLoginHandle = ClientSDKAPI.GetInstance().client_sdk_login(channel.getM_StrClient_sup_ip(),
					channel.getM_iClient_sup_port(), channel.getM_StrUserName(), channel.getM_StrPassword());
			sLogons.put(m_iLoginHandle, this);
		}
	}

	@Override
	public void client_sdk_mess_callback(int messType, int loginHandle) {
		CLS_VideoViewController controller;
		synchronized (sLogons) {
			controller = sLogons.get(loginHandle);
		}
		if (controller != null) {
			controller.OnMessage(messType, loginHandle);
		}
	}

	private void OnMessage(int messType, int loginHandle) {
		if (messType < 0) {
			m_bPlayed = false;
		}
		Message msg = m_Activity.messageHandler.obtainMessage();
		msg.arg1 = messType;
		m_Activity.messageHandler.sendMessage(msg);
		if (messType == ClientSDKAPI.MESS_LOGON_SUCCESS) {
			ClientSDKAPI.GetInstance().client_sdk_realplay(loginHandle, m_Channel.getM_StrChannelID(),
					m_Channel.getM_iChannelNo(), m_Channel.getM_iStreamType());
		}
	}

	/**
	 * Saves the frame on screen as a JPEG in the app's picture folder and shows where.
	 */
	public void GetCapture(cls_Channel channel) {
		VView view = Common.GetInstance().getViewObject1();
		if (!m_bPlayed || view == null) {
			return;
		}
		File file = new File(PathManager.getPicturePath(), channel.getM_StrChannelID() + "_" + System.currentTimeMillis() + ".jpg");
		try (FileOutputStream output = new FileOutputStream(file)) {
			view.GetBitmap().compress(Bitmap.CompressFormat.JPEG, 90, output);
			Toast.makeText(m_Activity, file.getAbsolutePath(), Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public boolean ControlPTZ(int command, int startOrStop) {
		return ClientSDKAPI.GetInstance().client_sdk_ptz_control(m_iLoginHandle, command, startOrStop);
	}

	public boolean PresetControl(int command, int preset) {
		return ClientSDKAPI.GetInstance().client_sdk_preset_control(m_iLoginHandle, command, preset);
	}

	/** The speed of PTZ moves from now on. */
	public void SetPTZSpeed(int speed) {
		m_iPtzSpeed = speed;
		ClientSDKAPI.GetInstance().client_sdk_set_ptz_speed(m_iLoginHandle, speed);
	}

	public int GetPtzSpeed() {
		return m_iPtzSpeed;
	}

	/** Moves the digitally zoomed picture by the drag. */
	public void SetZoomBig(int dx, int dy) {
		ClientSDKAPI.GetInstance().client_sdk_digital_zoom_move(m_iLoginHandle, dx, dy);
	}

	public void ZoomBig(boolean enable) {
		ClientSDKAPI.GetInstance().client_sdk_digital_zoom(m_iLoginHandle, enable);
	}

	public void OpenAudio() {
		ClientSDKAPI.GetInstance().client_sdk_audio(m_iLoginHandle, true);
	}

	public void StopAudio() {
		ClientSDKAPI.GetInstance().client_sdk_audio(m_iLoginHandle, false);
	}

	public void Logoff() {
		m_bPlayed = false;
		synchronized (sLogons) {
			sLogons.remove(m_iLoginHandle);
		}
		ClientSDKAPI.GetInstance().client_sdk_logout(m_iLoginHandle);
	}

	/** 3D positioning: centre the drag's midpoint, zooming in (0) or out (1). */
	public void Device3DCtrl(int centerX, int centerY, int width, int height, int direction) {
		ClientSDKAPI.GetInstance().client_sdk_3d_control(m_iLoginHandle, centerX, centerY, width, height, direction);
	}
}
