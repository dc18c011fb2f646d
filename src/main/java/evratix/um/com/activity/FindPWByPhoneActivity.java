/*
 * Lets a user prove ownership of a phone number with an SMS code before resetting a password.
 * Pressing send validates the number and runs GetSendIdentifyNumTask. On success the handler stops
 * the spinner and starts AnimTask, which posts a 120-second countdown back to the handler so the
 * send button stays disabled meanwhile. An SMS receiver, registered in onCreate and removed in
 * onDestroy, fills the code field from messages sent by one fixed sender. Pressing identify runs
 * check and then SendIdentifyNumTask, which on success opens ResetPWActivity with the server
 * result and closes this screen; a dialog link switches to email recovery instead.
 */
package evratix.um.com.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import global.BaseActivity;

import java.util.Timer;
import java.util.TimerTask;

import evratix.android.core.MsgBox;
import evratix.um.com.main.MainProessDialog;
import evratix.um.com.utils.ActivityUtils;
import evratix.um.jinan.zhcg.R;
import evratix.um.net.ServiceHandle;
import evratix.um.net.newbean.LoginResult;
import evratix.um.net.newbean.ParaFromPda;
import evratix.um.net.newbean.UserResInfo;

public class FindPWByPhoneActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener{
	/**
	 * Action string of the system broadcast for incoming SMS, used both to register mReceiver and
	 * to filter the intents it receives.
	 */
	private final static String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";
	private boolean isNeedBack = false;
	private Button btn_send;
	private RadioGroup group_sex;
	private EditText txt_identify_num,txt_receive_num,txt_name;
	private ImageButton btn_anim,btn_clear;
	/**
	 * Created afresh by the handler for each countdown and cancelled by AnimTask itself when its
	 * loop ends.
	 */
	private Timer secondsTimer;
	/**
	 * Loading dialog created and shown in SendIdentifyNumTask.onPreExecute and dismissed in its
	 * onPostExecute.
	 */
	private Dialog mDialog;
	
	public static final String PHONE_IDENTIFY_RESULT = "phone_idenfity_result";
	private int sex = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_identify);
		findview();
		init();
		// Registered here and removed in onDestroy, so the receiver lives exactly as long as the
		// screen; unregistering a receiver that was never registered would throw
		// IllegalArgumentException.
		registerReceiver(mReceiver, new IntentFilter(SMS_RECEIVED_ACTION));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}
	
	private void findview(){
		btn_send = (Button) findViewById(R.id.btn_send);
		txt_identify_num = (EditText) findViewById(R.id.txt_identify_num);
		txt_receive_num = (EditText) findViewById(R.id.txt_receive_num);
		btn_anim = (ImageButton) findViewById(R.id.btn_send_anim);
		btn_clear = (ImageButton) findViewById(R.id.btn_clear);
		txt_name = (EditText) findViewById(R.id.txt_name);
		group_sex = (RadioGroup) findViewById(R.id.rgroup_sex);
	}
	
	private void init(){
		isNeedBack = getIntent().getBooleanExtra("needback", false);
		btn_send.setOnClickListener(this);
		findViewById(R.id.btn_identify).setOnClickListener(this);
		findViewById(R.id.txt_email).setOnClickListener(this);
		btn_clear.setOnClickListener(this);
		group_sex.setOnCheckedChangeListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_clear:
			txt_receive_num.setText("");
			break;
		case R.id.btn_send:
			// Both checks read the trimmed text, so leading or trailing spaces never make a number
			// fail.
			if (TextUtils.isEmpty(txt_receive_num.getText().toString().trim())) {
				MsgBox.show(this, "请填写电话号码！");
				return;
			}
			if (!ActivityUtils.isMobileNO(txt_receive_num.getText().toString().trim())) {
				MsgBox.show(this, "请填写正确的电话号码！");
				return;
			}
			String linkPhone = txt_receive_num.getText().toString().trim();
			UserResInfo para = new UserResInfo();
			para.phoneNo = linkPhone;
			new GetSendIdentifyNumTask().execute(para);
			// The spinner shown here is hidden again in GetSendIdentifyNumTask.onPostExecute,
			// whatever the outcome.
			btn_anim.setVisibility(View.VISIBLE);
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate);
			btn_anim.setAnimation(animation);
			btn_anim.startAnimation(animation);
			break;
		case R.id.txt_email:
			// Yes opens the email recovery screen and finishes this one, so back does not return
			// here; no only closes the dialog.
			MsgBox.askYesNo(this, "确定通过邮箱找回密码？", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(FindPWByPhoneActivity.this,FindPWByEmailActivity.class);
					startActivity(intent);
					FindPWByPhoneActivity.this.finish();
					dialog.dismiss();
				}
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			break;
		case R.id.btn_identify:
			if(check()){
				// The number field and its clear button are locked before the request starts, so
				// the number that is sent stays on screen while the request runs.
				txt_receive_num.setEnabled(false);
				btn_clear.setEnabled(false);
				String phoneNum = txt_receive_num.getText().toString().trim();
				String identifyNum = txt_identify_num.getText().toString().trim();
				ParaFromPda checkPara = new ParaFromPda();
				checkPara.setPassCode(identifyNum);
				checkPara.setPhoneNo(phoneNum);
				new SendIdentifyNumTask().execute(checkPara);
			}
			break;
		case R.id.btn_left:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Collects one line for each rule that fails and shows them together in a single message box.
	 * It returns true only when nothing was appended; for example, a valid number with an empty
	 * code field yields just the code prompt and false.
	 */
	public boolean check(){
		boolean result;
		StringBuffer sbMsg = new StringBuffer();
		if (txt_receive_num.getText().toString().trim().length() == 0) {
			sbMsg.append("请输入手机号码！例如：139xxxxxxxx");
			sbMsg.append("\r\n");
		}
		if (!ActivityUtils.isMobileNO(txt_receive_num.getText().toString().trim())) {
			sbMsg.append("请输入正确的手机号码！例如：139xxxxxxxx");
			sbMsg.append("\r\n");
		}
		if(TextUtils.isEmpty(txt_identify_num.getText().toString().trim())){
			sbMsg.append("请输入验证码！");
			sbMsg.append("\r\n");
		}
		
		result = TextUtils.isEmpty(sbMsg);
		if(!result)
			MsgBox.show(this,sbMsg.toString());
		return result;
	}
	
	//广播接收器，用于监听收到的短信
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("dream", "received broadcast");
			// Each PDU of the SMS becomes one SmsMessage. Only messages whose originating address
			// equals the fixed sender overwrite the code field with their whole body, so a later
			// matching message replaces an earlier one.
			if(intent.getAction().equals(SMS_RECEIVED_ACTION)){
				Log.e("dream", "received SMS msg");
				SmsMessage[] msgs = getMessageFromIntent(intent);
				for (int i = 0; i < msgs.length; i++) {
					// phoneNum drops the first three characters of the sender address and is only
					// logged.
					String phoneNum = msgs[i].getOriginatingAddress().substring(3, msgs[i].getOriginatingAddress().length());
					Log.e("dream", "phoneNum=" + phoneNum);
					if(msgs[i].getOriginatingAddress().equals("1008611"))
						txt_identify_num.setText(msgs[i].getMessageBody().toString());
				}
			}
		}
	};
	
	/**
	 * 从收到的短信中获取短信对象
	 * @param intent 广播接收器收到的消息
	 */
	public SmsMessage[] getMessageFromIntent(Intent intent){
		// The platform SMS broadcast carries its raw PDUs as an Object array under the pdus extra;
		// each element is cast to byte[] before parsing.
		Object[] messages = (Object[]) intent.getSerializableExtra("pdus");  
	    byte[][] pduObjs = new byte[messages.length][];  
	  
	    for (int i = 0; i < messages.length; i++) {  
	        pduObjs[i] = (byte[]) messages[i];  
	    }  
	    byte[][] pdus = new byte[pduObjs.length][];  
	    int pduCount = pdus.length;  
	    // One SmsMessage per PDU, in broadcast order; each body is also logged and shown as a
	    // short toast.
	    SmsMessage[] msgs = new SmsMessage[pduCount];   
	    for (int i = 0; i < pduCount; i++) {  
	        pdus[i] = pduObjs[i];  
	        msgs[i] = SmsMessage.createFromPdu(pdus[i]);  
	        Log.e("dream", "from=" + msgs[i].getEmailFrom());
	        msgs[i].getOriginatingAddress();
	        Log.e("dream", "body=" + msgs[i].getMessageBody());
	        Log.e("dream", msgs[i].toString());
	        Toast.makeText(this, msgs[i].getMessageBody(), Toast.LENGTH_SHORT).show();
	    }//for  
	    
	    return msgs;
	}
	
	//判断字符串是否为纯数字
	public boolean isPureNum(String str){
		// Any character outside '0' to '9' returns false at once, so "12a" fails at index 2; an
		// empty string passes because the loop never runs.
		for (int i = 0; i < str.length(); i++) {
			if(str.charAt(i) > '9' || str.charAt(i) < '0')
				return false;
		}
		return true;
	}
	//倒计时，每秒发送一次剩余秒数
	class AnimTask extends TimerTask{
		@Override
		public void run() {
			// Posts 120, 119, down to 0, one second apart, so the button stays blocked for about
			// two minutes; the loop also stops early once the activity is destroyed.
			for(int i= 120; i >= 0 && !isDestroyed(); i--) {
			    Message m = mHandler.obtainMessage(0,i,-1);
			    mHandler.sendMessage(m);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// The countdown is over or the screen is gone, so the timer's thread ends.
			secondsTimer.cancel();
		}
	}
	//handler更换倒计时显示文字
	private Handler mHandler = new Handler(){
		// what 0 carries the remaining seconds in arg1 from AnimTask; what 1 is sent after a code
		// was requested successfully and starts a new countdown.
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				// For arg1 45 the button reads "45秒后重新获取" and stays disabled; the final 0 restores
				// the label and enables it again.
				if (msg.arg1 > 0) {
					btn_send.setEnabled(false);
					btn_send.setText(String.format("%s秒后重新获取", msg.arg1));
				}
				else{
					btn_send.setEnabled(true);
					btn_send.setText("获取验证码");
				}
				break;
			case 1:
				btn_anim.clearAnimation();
				btn_anim.setVisibility(View.GONE);
				secondsTimer = new Timer();
				// The first tick arrives one second after scheduling, because schedule delays the
				// single run of AnimTask by 1000 ms.
				secondsTimer.schedule(new AnimTask(), 1000);
			}
		}
	};
	//获取验证码
	class GetSendIdentifyNumTask extends AsyncTask<UserResInfo, Void, LoginResult>{
		@Override
		protected LoginResult doInBackground(UserResInfo... params) {
			// Any exception from the service leaves result null, which onPostExecute reports as a
			// network fault.
			LoginResult result = null;
			try {
				result = ServiceHandle.GetIdentifyCode(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(LoginResult result) {
			super.onPostExecute(result);
			// Only success starts the countdown, through message 1; a server-side failure shows
			// the server's error text and leaves the send button usable.
			if (result != null) {
				if (result.isSuccess()) {
					mHandler.sendEmptyMessage(1);
					Log.e("dream", "result=" + result.getErrorMessage());
				}
				else
					MsgBox.show(FindPWByPhoneActivity.this, result.getErrorMessage());
			}
			else{
				MsgBox.show(FindPWByPhoneActivity.this, "网络故障");
			}
			btn_anim.clearAnimation();
			btn_anim.setVisibility(View.GONE);
		}
	}
	//检查验证码是否输入正确
	class SendIdentifyNumTask extends AsyncTask<ParaFromPda, Void, LoginResult>{

		public SendIdentifyNumTask() {}

		@Override
		protected LoginResult doInBackground(ParaFromPda... params) {
			LoginResult result = null;
			try {
				 result = ServiceHandle.CheckIdentifyCode(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(LoginResult result) {
			super.onPostExecute(result);
			// The dialog is dismissed only while the activity is not finishing.
			if (!isFinishing())
				mDialog.dismiss();
			if (result != null) {
				if (result.isSuccess()) {
					// On success the server result goes along as the data extra with isFind set,
					// and this screen finishes so that back skips it.
					Intent intent = new Intent(FindPWByPhoneActivity.this,ResetPWActivity.class);
					intent.putExtra("isFind", true);
					intent.putExtra("data", result);
					startActivity(intent);
					finish();
				}
				else
					MsgBox.show(FindPWByPhoneActivity.this, result.getErrorMessage());
			}
			else{
				MsgBox.show(FindPWByPhoneActivity.this, "网络故障");
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the main thread before the check starts; the dialog is kept in mDialog so
			// that onPostExecute can dismiss it.
			mDialog = MainProessDialog.createLoadingDialog(FindPWByPhoneActivity.this, getString(R.string.processing), false, false);
			mDialog.show();
		}
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Maps the chosen radio button to sex, 0 for male and 1 for female; any other id leaves
		// the value unchanged.
		switch (checkedId) {
		case R.id.rbtn_male:
			sex = 0;
			break;
		case R.id.rbtn_female:
			sex = 1;
			break;
		default:
			break;
		}
	}
}
