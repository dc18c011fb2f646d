/*
 * Checks the video-view activity under Robolectric. Each test opens it with channel and logon
 * extras that point at a loopback ServerSocket, then follows the status text. It presses buttons,
 * drags on the video and types into dialogs, and compares the SDK command strings left in the
 * shared commands list. play() is the common start: it waits for logon success, accepts the
 * activity's connection, writes one byte and waits until the status shows the device and channel
 * captions. The list is cleared in open() and again before each checked sequence, so assertions
 * see only the commands from the steps under test.
 */
package com.dranonix.Easy7;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testing.MainLooper.waitFor;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.libjni.ClientSDKAPI;

import evratix.um.jinan.zhcg.R;
import global.PathManager;

@RunWith(RobolectricTestRunner.class)
public class Show_Video_ViewTest {

	private ServerSocket platform;
	private Socket platformSide;
	private Show_Video_View activity;
	/**
	 * The SDK singleton's log of command strings; it outlives each test, so open() clears it
	 * before every activity starts.
	 */
	private final List<String> commands = ClientSDKAPI.GetInstance().getCommands();

	@Before
	public void openPlatform() throws Exception {
		// Port 0 lets the system pick a free port, and loopback keeps the socket local; the
		// backlog holds the activity's connection until play() accepts it.
		platform = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
	}

	@After
	public void closePlatform() throws Exception {
		// platformSide stays null in tests that never call play(), hence the check.
		platform.close();
		if (platformSide != null)
			platformSide.close();
	}

	private Show_Video_View open(int port) {
		// Client_sup_ip and Client_sup_port aim the activity's logon at this socket; DeviceCaption
		// and ChannelCaption are the texts play() later expects joined as "东门 - 通道1".
		Intent intent = new Intent().putExtra("ChannelID", "1001").putExtra("Dev_ID", "D1")
				.putExtra("UserName", "admin").putExtra("Password", "pw").putExtra("Client_sup_id", "S1")
				.putExtra("Dev_sup_id", "S2").putExtra("Client_sup_ip", InetAddress.getLoopbackAddress().getHostAddress())
				.putExtra("DeviceCaption", "东门").putExtra("ChannelCaption", "通道1").putExtra("ChannelNo", 1)
				.putExtra("Client_sup_port", port).putExtra("StreamType", 0);
		commands.clear();
		// setup() takes the activity through create, start, resume and visible, so its views exist
		// when the test looks them up.
		return Robolectric.buildActivity(Show_Video_View.class, intent).setup().get();
	}

	private String status() {
		// The device-name view serves as the status line: it shows the logon result and, once
		// video plays, the captions.
		return ((TextView) activity.findViewById(R.id.Text_Device_Name)).getText().toString();
	}

	/** Opens the channel and waits until its video arrives. */
	private void play() throws Exception {
		activity = open(platform.getLocalPort());
		waitFor(() -> activity.getString(R.string.Notes_Logon_Success).equals(status()));
		// accept() blocks until the activity connects, so it is called only after logon has been
		// reported.
		platformSide = platform.accept();
		// After this one byte from the platform side, the status changes from the logon text to
		// the captions.
		platformSide.getOutputStream().write(1);
		waitFor(() -> "东门 - 通道1".equals(status()));
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now; the final 0 is the meta state.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private static void press(View view) {
		// A press is a down then an up at the same point, which the PTZ buttons turn into a start
		// and a stop command.
		touch(view, MotionEvent.ACTION_DOWN, 1, 1);
		touch(view, MotionEvent.ACTION_UP, 1, 1);
	}

	private int imageOf(int buttonId) {
		// Reads which drawable resource the button shows now, so toggled states compare by
		// resource id.
		return shadowOf(((ImageButton) activity.findViewById(buttonId)).getDrawable()).getCreatedFromResId();
	}

	private static String ptz(int command, int action) {
		// For example ptz(PTZ_CMD_TILT_UP, PTZ_CMD_START) gives the command code then the action,
		// separated by spaces.
		return "client_sdk_ptz_control " + command + " " + action;
	}

	@Test
	public void playsTheChannelAndStopLogsOff() throws Exception {
		play();
		// Logon goes out with the loopback address, the chosen port and the user name; the
		// password is not part of the logged string.
		assertTrue(commands.contains("client_sdk_login " + InetAddress.getLoopbackAddress().getHostAddress() + " "
				+ platform.getLocalPort() + " admin"));
		// The numbers match ChannelID 1001, ChannelNo 1 and StreamType 0 from the extras.
		assertTrue(commands.contains("client_sdk_realplay 1001 1 0"));

		activity.findViewById(R.id.btn_video_capture).performClick();
		// Exactly one file is expected in the picture folder, named from the channel id and ending
		// in .jpg, right after the click.
		String[] captures = new File(PathManager.getPicturePath()).list();
		assertEquals(1, captures.length);
		assertTrue(captures[0], captures[0].startsWith("1001_") && captures[0].endsWith(".jpg"));

		activity.findViewById(R.id.btn_video_stop).performClick();
		// Stop puts the no-video text back, and logout is the last command sent.
		assertEquals(activity.getString(R.string.Notes_No_Video), status());
		assertEquals("client_sdk_logout", commands.get(commands.size() - 1));
	}

	@Test
	public void logOnWhereNothingAnswersFails() throws Exception {
		// Opening and then closing a socket yields a loopback port with nothing listening, so the
		// logon is refused and the status must show failure.
		ServerSocket closed = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		closed.close();
		activity = open(closed.getLocalPort());
		waitFor(() -> activity.getString(R.string.Notes_Logon_Failed).equals(status()));
	}

	@Test
	public void ptzArrowsZoomIrisAndFocusSendStartAndStop() throws Exception {
		play();
		// With PTZ on, the four arrows must be visible; commands are cleared afterwards, so only
		// the presses are compared.
		activity.findViewById(R.id.btn_video_ptz).performClick();
		int[] arrows = { R.id.Ptz_up, R.id.Ptz_down, R.id.Ptz_left, R.id.Ptz_right };
		int[] directions = { PublicDefine.PTZ_CMD_TILT_UP, PublicDefine.PTZ_CMD_TILT_DOWN, PublicDefine.PTZ_CMD_PAN_LEFT,
				PublicDefine.PTZ_CMD_PAN_RIGHT };
		List<String> expected = new ArrayList<String>();
		commands.clear();
		for (int i = 0; i < arrows.length; i++) {
			assertEquals(View.VISIBLE, activity.findViewById(arrows[i]).getVisibility());
			press(activity.findViewById(arrows[i]));
			// Each press is expected to give that direction's start then its stop, in press order.
			expected.addAll(Arrays.asList(ptz(directions[i], PublicDefine.PTZ_CMD_START), ptz(directions[i], PublicDefine.PTZ_CMD_STOP)));
		}
		// Multiple makes Largen1 and Shorten zoom, bright makes Largen1 open the iris, and
		// focalize brings in the focus buttons; the expected list below follows that press order.
		activity.findViewById(R.id.btn_video_multiple).performClick();
		press(activity.findViewById(R.id.Video_View_Largen1));
		press(activity.findViewById(R.id.Video_View_Shorten));
		activity.findViewById(R.id.btn_video_bright).performClick();
		press(activity.findViewById(R.id.Video_View_Largen1));
		activity.findViewById(R.id.btn_video_focalize).performClick();
		press(activity.findViewById(R.id.Video_View_Focus_Near));
		press(activity.findViewById(R.id.Video_View_Focus_Far));
		for (int command : new int[] { PublicDefine.PTZ_CMD_ZOOM_IN, PublicDefine.PTZ_CMD_ZOOM_OUT,
				PublicDefine.PTZ_CMD_IRIS_ENLARGE, PublicDefine.PTZ_CMD_FOCUS_IN, PublicDefine.PTZ_CMD_FOCUS_OUT })
			expected.addAll(Arrays.asList(ptz(command, PublicDefine.PTZ_CMD_START), ptz(command, PublicDefine.PTZ_CMD_STOP)));
		// Comparing whole lists also checks that the mode buttons themselves sent nothing.
		assertEquals(expected, commands);
	}

	/** Opens the preset dialog, types the text, presses the button and returns what is left typed. */
	private String preset(String typed, int button) {
		activity.findViewById(R.id.btn_video_preset).performClick();
		// The preset dialog is the latest one shown; its number field reuses the UserName_Modify
		// view id.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText number = (EditText) dialog.findViewById(R.id.UserName_Modify);
		number.setText(typed);
		dialog.getButton(button).performClick();
		// Idling the main looper runs the work posted by the click before the field is read back.
		shadowOf(Looper.getMainLooper()).idle();
		return number.getText().toString();
	}

	@Test
	public void presetKeepsOneTo255AndSetAndCallSendIt() throws Exception {
		play();
		commands.clear();
		// Empty input sends nothing with either button, and "0" is cleared, so neither reaches the
		// SDK.
		assertEquals("", preset("", DialogInterface.BUTTON_POSITIVE));
		assertEquals("", preset("0", DialogInterface.BUTTON_NEGATIVE));
		assertTrue(commands.isEmpty());

		// Non-digits are dropped ("7x" keeps "7") and "256" is cut back to "25"; the positive
		// button sets preset 7 and the negative goes to preset 25, as the list below shows.
		assertEquals("7", preset("7x", DialogInterface.BUTTON_POSITIVE));
		assertEquals("25", preset("256", DialogInterface.BUTTON_NEGATIVE));
		assertEquals(Arrays.asList("client_sdk_preset_control " + PublicDefine.PTZ_CMD_SET_PRESET + " 7",
				"client_sdk_preset_control " + PublicDefine.PTZ_CMD_GOTO_PRESET + " 25"), commands);
	}

	@Test
	public void speedAudioFullScreenZoomDragAndBack() throws Exception {
		play();
		activity.findViewById(R.id.btn_video_ptz).performClick();
		// With PTZ on, the speed button shows the step seek bar.
		activity.findViewById(R.id.btn_video_PTZ_Speed).performClick();
		SeekBar speed = (SeekBar) activity.findViewById(R.id.progress_Control_Step);
		assertEquals(View.VISIBLE, speed.getVisibility());
		speed.setProgress(7);
		commands.clear();
		// setProgress from code does not call onStopTrackingTouch, so the listener is called by
		// hand; the speed is sent on that call.
		shadowOf(speed).getOnSeekBarChangeListener().onStopTrackingTouch(speed);
		assertEquals(Arrays.asList("client_sdk_set_ptz_speed 7"), commands);
		activity.findViewById(R.id.btn_video_PTZ_Speed).performClick();

		commands.clear();
		activity.findViewById(R.id.btn_video_audio).performClick();
		assertEquals(R.drawable.video_audio_s, imageOf(R.id.btn_video_audio));
		activity.findViewById(R.id.btn_video_audio).performClick();
		assertEquals(R.drawable.video_audio, imageOf(R.id.btn_video_audio));
		activity.findViewById(R.id.btn_video_fullscreen).performClick();
		assertEquals(R.drawable.video_fullscreen_s, imageOf(R.id.btn_video_fullscreen));
		activity.findViewById(R.id.btn_video_fullscreen).performClick();
		assertEquals(R.drawable.video_fullscreen, imageOf(R.id.btn_video_fullscreen));
		// Audio toggles both its icon and a command, while full screen changes only its icon, so
		// the list holds just the two audio commands.
		assertEquals(Arrays.asList("client_sdk_audio true", "client_sdk_audio false"), commands);

		// A drag with PTZ on is a 3D command: centre (200,230), rightward so direction 0.
		View video = activity.findViewById(R.id.Real_Time_view_video1);
		touch(video, MotionEvent.ACTION_DOWN, 100, 200);
		touch(video, MotionEvent.ACTION_MOVE, 300, 260);
		touch(video, MotionEvent.ACTION_UP, 300, 260);
		String drag = commands.get(commands.size() - 1);
		// The drag's centre is the midpoint of (100,200) and (300,260); the two unchecked numbers
		// follow it, and the closing 0 is the direction.
		assertTrue(drag, drag.matches("client_sdk_3d_control 200 230 \\d+ \\d+ 0"));

		// Digital zoom: drags move the zoomed picture.
		commands.clear();
		activity.findViewById(R.id.btn_video_ZoomBig).performClick();
		assertEquals(R.drawable.video_fangda_s, imageOf(R.id.btn_video_ZoomBig));
		touch(video, MotionEvent.ACTION_DOWN, 50, 50);
		touch(video, MotionEvent.ACTION_MOVE, 80, 40);
		// Zoom mode first sends digital_zoom true, then a move by the finger's offset: (80-50,
		// 40-50) gives 30 -10.
		assertEquals(Arrays.asList("client_sdk_digital_zoom true", "client_sdk_digital_zoom_move 30 -10"), commands);

		// Back while video is open asks before leaving: the latest dialog's message must be the
		// quit prompt.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(activity.getString(R.string.Title_Noate_Quit_VideoView),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
