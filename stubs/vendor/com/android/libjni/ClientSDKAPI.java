/*
 * Stand-in for the vendor's video SDK (a native library that talks to the video platform and its
 * cameras, which can't be had here). It is plain: a log-on opens a TCP connection to the
 * platform address of the channel and reports through the message callback as the SDK would
 * (logged on, then video arriving once a channel plays; a failure where nothing answers, a time-out
 * where the connection hangs); it fills no video, and it records every command it is given.
 */
package com.android.libjni;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class ClientSDKAPI {

	/** The SDK's message callback. */
	public interface MessCallback {
		void client_sdk_mess_callback(int messType, int loginHandle);
	}

	public static final int MESS_LOGON_SUCCESS = 0;
	public static final int MESS_VIDEO_ARRIVED = 1;
	public static final int MESS_LOGON_FAILED = -1;
	public static final int MESS_RECEIVE_FAILED = -2;
	public static final int MESS_LOGON_TIMEOUT = -3;

	private static final int LOGON_TIMEOUT = 5000;

	private static final ClientSDKAPI sInstance = new ClientSDKAPI();

	private final List<String> mCommands = Collections.synchronizedList(new ArrayList<String>());
	private final Map<Integer, Socket> mLogons = new ConcurrentHashMap<Integer, Socket>();
	private final AtomicInteger mNextHandle = new AtomicInteger(1);
	private volatile MessCallback mCallback;

	public static ClientSDKAPI GetInstance() {
		return sInstance;
	}

	/** The commands given so far, one line each: the call's name, then its arguments. */
	public List<String> getCommands() {
		return mCommands;
	}

	private void record(Object... parts) {
		StringBuilder line = new StringBuilder();
		for (Object part : parts) {
			line.append(line.length() == 0 ? "" : " ").append(part);
		}
		mCommands.add(line.toString());
	}

	private void report(int messType, int loginHandle) {
		MessCallback callback = mCallback;
		if (callback != null) {
			callback.client_sdk_mess_callback(messType, loginHandle);
		}
	}

	public int InitalClientSDK(String libraryPath) {
		record("InitalClientSDK", libraryPath);
		return 0;
	}

	public int client_sdk_startup() {
		record("client_sdk_startup");
		return 0;
	}

	public void client_sdk_set_mess_callback(MessCallback callback, int userData) {
		record("client_sdk_set_mess_callback", userData);
		mCallback = callback;
	}

	/**
	 * Logs on to the platform in the background and returns the log-on's handle at once.
	 */
	public int client_sdk_login(final String ip, final int port, String userName, String password) {
		final int handle = mNextHandle.getAndIncrement();
		record("client_sdk_login", ip, port, userName);
		Thread logon = new Thread(new Runnable() {
			@Override
			public void run() {
				Socket socket = new Socket();
				try {
					socket.connect(new InetSocketAddress(ip, port), LOGON_TIMEOUT);
					mLogons.put(handle, socket);
					report(MESS_LOGON_SUCCESS, handle);
				} catch (SocketTimeoutException e) {
					report(MESS_LOGON_TIMEOUT, handle);
				} catch (IOException | IllegalArgumentException e) {
					report(MESS_LOGON_FAILED, handle);
				}
			}
		}, "client-sdk-logon");
		logon.setDaemon(true);
		logon.start();
		return handle;
	}

	/**
	 * Starts a channel of a logged-on platform: video arrives with the platform's first bytes (none
	 * is filled); a connection that ends first is a receive failure.
	 */
	public boolean client_sdk_realplay(final int loginHandle, String channelId, int channelNo, int streamType) {
		record("client_sdk_realplay", channelId, channelNo, streamType);
		final Socket socket = mLogons.get(loginHandle);
		if (socket == null) {
			report(MESS_RECEIVE_FAILED, loginHandle);
			return false;
		}
		Thread receive = new Thread(new Runnable() {
			@Override
			public void run() {
				int first;
				try {
					first = socket.getInputStream().read();
				} catch (IOException e) {
					first = -1;
				}
				if (mLogons.get(loginHandle) == socket) {
					report(first >= 0 ? MESS_VIDEO_ARRIVED : MESS_RECEIVE_FAILED, loginHandle);
				}
			}
		}, "client-sdk-receive");
		receive.setDaemon(true);
		receive.start();
		return true;
	}

	public boolean client_sdk_ptz_control(int loginHandle, int command, int action) {
		record("client_sdk_ptz_control", command, action);
		return mLogons.containsKey(loginHandle);
	}

	public boolean client_sdk_set_ptz_speed(int loginHandle, int speed) {
		record("client_sdk_set_ptz_speed", speed);
		return mLogons.containsKey(loginHandle);
	}

	public boolean client_sdk_preset_control(int loginHandle, int command, int preset) {
		record("client_sdk_preset_control", command, preset);
		return mLogons.containsKey(loginHandle);
	}

	public boolean client_sdk_3d_control(int loginHandle, int centerX, int centerY, int width, int height, int direction) {
		record("client_sdk_3d_control", centerX, centerY, width, height, direction);
		return mLogons.containsKey(loginHandle);
	}

	public boolean client_sdk_audio(int loginHandle, boolean open) {
		record("client_sdk_audio", open);
		return mLogons.containsKey(loginHandle);
	}

	public boolean client_sdk_digital_zoom(int loginHandle, boolean enable) {
		record("client_sdk_digital_zoom", enable);
		return mLogons.containsKey(loginHandle);
	}

	public boolean client_sdk_digital_zoom_move(int loginHandle, int dx, int dy) {
		record("client_sdk_digital_zoom_move", dx, dy);
		return mLogons.containsKey(loginHandle);
	}

	public void client_sdk_logout(int loginHandle) {
		record("client_sdk_logout");
		Socket socket = mLogons.remove(loginHandle);
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
