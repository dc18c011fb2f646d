/*
 * Robolectric tests that drive the password-recovery-by-phone screen against a local AppServer
 * stub. The stub's address is stored in the app's shared preferences before each screen is built.
 * Each test types into fields, clicks buttons and waits for a server answer, a dialog or the
 * screen finishing. It then checks the Intent handed to the next screen and builds that screen
 * from it, so recovery is followed through the reset or email step. One test broadcasts an SMS
 * built by deliverPdu to check that the code field is filled from a message sent by 1008611.
 */
package evratix.um.com.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testing.MainLooper.waitFor;

import java.io.ByteArrayOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import evratix.um.com.Settings;
import evratix.um.jinan.zhcg.R;
import evratix.um.net.newbean.LoginResult;
import stubserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class FindPWByPhoneActivityTest {

	private static final String PHONE = "13812345678";

	private AppServer server;
	private FindPWByPhoneActivity activity;

	@Before
	public void start() throws Exception {
		// Port 0 lets the stub take a free port. Its address goes into preferences before the
		// activity is built, because setup() creates the screen and any read of the address during
		// creation must already find it.
		server = new AppServer(0);
		RuntimeEnvironment.getApplication().getSharedPreferences(Settings.PREFERENCES_NAME, 0).edit()
				.putString(Settings.KEY_SERVER_ADDRESS, server.getAddress()).commit();
		activity = Robolectric.buildActivity(FindPWByPhoneActivity.class).setup().get();
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * Gives the text of the most recently shown alert dialog, or null when no dialog has appeared
	 * yet; the later steps compare it right after a click or inside a wait.
	 */
	static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void emptyOrMalformedNumberIsRefusedAndNothingIsSent() {
		// The first click is made with the number field still empty, and the second with a
		// ten-digit number starting with 2.
		activity.findViewById(R.id.btn_send).performClick();
		assertEquals("请填写电话号码！", dialogMessage());
		type(activity, R.id.txt_receive_num, "2381234567");
		activity.findViewById(R.id.btn_send).performClick();
		assertEquals("请填写正确的电话号码！", dialogMessage());
		// No code is recorded for the malformed number, so the refusal happened before any request
		// reached the stub.
		assertNull(server.lastIdentifyCode("2381234567"));
	}

	@Test
	public void codeIsSentCheckedAndTheResetScreenOpens() throws Exception {
		type(activity, R.id.txt_receive_num, PHONE);
		final Button send = (Button) activity.findViewById(R.id.btn_send);
		send.performClick();
		// The stub has to record an issued code first; then the send button must be disabled and
		// show a countdown ending in 秒后重新获取.
		waitFor(() -> server.lastIdentifyCode(PHONE) != null);
		waitFor(() -> !send.isEnabled() && send.getText().toString().endsWith("秒后重新获取"));

		type(activity, R.id.txt_identify_num, "wrong");
		activity.findViewById(R.id.btn_identify).performClick();
		waitFor(() -> "验证码错误或已失效".equals(dialogMessage()));

		// The code is read back from the stub, so the correct value is typed without knowing how
		// the stub generates it.
		type(activity, R.id.txt_identify_num, server.lastIdentifyCode(PHONE));
		activity.findViewById(R.id.btn_identify).performClick();
		waitFor(() -> activity.isFinishing());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ResetPWActivity.class.getName(), next.getComponent().getClassName());
		// The reset screen gets a true isFind flag and, under data, a LoginResult whose user id is
		// the phone number.
		assertTrue(next.getBooleanExtra("isFind", false));
		assertEquals(PHONE, ((LoginResult) next.getSerializableExtra("data")).getUserID());

		// The captured Intent is fed into a freshly built ResetPWActivity, chaining the two
		// screens as a real start would.
		ResetPWActivity reset = Robolectric.buildActivity(ResetPWActivity.class, next).setup().get();
		type(reset, R.id.txt_new_pw, "secret1");
		type(reset, R.id.txt_confirm_pw, "secret2");
		reset.findViewById(R.id.btn_reset_pw).performClick();
		// The mismatch is checked without waiting, so the refusal is shown synchronously within
		// the click.
		assertEquals("两次输入的密码不一致！", dialogMessage());
		type(reset, R.id.txt_confirm_pw, "secret1");
		reset.findViewById(R.id.btn_reset_pw).performClick();
		waitFor(() -> reset.isFinishing());
		// Success is proven on the stub's side: the password stored for the phone is the newly
		// confirmed one.
		assertEquals("secret1", server.password(PHONE));
	}

	@Test
	public void smsFrom1008611FillsTheCode() {
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		// The pdus extra holds an array with one PDU byte array, the shape of an SMS-received
		// broadcast.
		sms.putExtra("pdus", new Object[] { deliverPdu("1008611", "482913") });
		activity.sendBroadcast(sms);
		// Idling the main looper delivers the queued broadcast before the field is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("482913", ((EditText) activity.findViewById(R.id.txt_identify_num)).getText().toString());
	}

	@Test
	public void confirmedEmailLinkOpensTheEmailScreen() throws Exception {
		activity.findViewById(R.id.txt_email).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(FindPWByEmailActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());

		FindPWByEmailActivity email = Robolectric.buildActivity(FindPWByEmailActivity.class, next).setup().get();
		type(email, R.id.txt_email, "user@example.com");
		email.findViewById(R.id.btn_send).performClick();
		waitFor(() -> "找回密码的邮件已发送，请查收。".equals(dialogMessage()));
	}

	/** A GSM SMS-DELIVER PDU in the 7-bit alphabet, with no service centre. */
	private static byte[] deliverPdu(String from, String body) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0x00);
		pdu.write(0x04);
		// The address length is the count of digits (7 for 1008611), not of bytes.
		pdu.write(from.length());
		pdu.write(0x81);
		// An odd-length number is padded with F so the digits pair up. Each pair is written with
		// its two digits swapped, so 1008611 becomes 1008611F and then the bytes 0x01, 0x80, 0x16
		// and 0xF1.
		String digits = from.length() % 2 == 0 ? from : from + "F";
		for (int i = 0; i < digits.length(); i += 2)
			pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		pdu.write(0x00);
		pdu.write(0x00);
		pdu.writeBytes(new byte[] { 0x62, 0x21, 0x71, 0x00, 0x00, 0x00, 0x00 });
		// The length written is the number of characters in the body, not the number of bytes that
		// follow.
		pdu.write(body.length());
		// Each character's low 7 bits are stacked above the bits still pending, and every full
		// byte is written out. For 48, '4' (0x34) leaves 7 bits pending. '8' (0x38) shifted by 7
		// gives 0x1C34, so 0x34 is written and 0x1C stays with 6 bits pending.
		int bits = 0;
		int count = 0;
		for (char c : body.toCharArray()) {
			bits |= (c & 0x7F) << count;
			count += 7;
			while (count >= 8) {
				pdu.write(bits & 0xFF);
				bits >>>= 8;
				count -= 8;
			}
		}
		// Leftover bits go out as a final partial byte: six characters make 42 bits, which is five
		// full bytes plus 2 bits in a sixth.
		if (count > 0)
			pdu.write(bits & 0xFF);
		return pdu.toByteArray();
	}
}
