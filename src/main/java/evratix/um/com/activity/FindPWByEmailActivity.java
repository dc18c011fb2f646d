/*
 * A screen with an email field and a send button. onClick checks the field, then FindPWTask calls
 * the server off the main thread, and onPostExecute reports one of three outcomes in a message
 * box. The title bar's back button also reaches onClick, because BaseActivity wires it to any
 * screen that is a click listener.
 */
package evratix.um.com.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import global.BaseActivity;
import evratix.android.core.MsgBox;
import evratix.um.jinan.zhcg.R;
import evratix.um.net.ServiceHandle;
import evratix.um.net.newbean.BaseRes;

/**
 * 通过邮箱找回密码：the address goes to the server, which mails the way to recover the password.
 */
public class FindPWByEmailActivity extends BaseActivity implements View.OnClickListener{
	private EditText txt_email;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_email_identify);
		mAbTitleBar.getTitleTextButton().setText(R.string.find_pw);
		txt_email = (EditText) findViewById(R.id.txt_email);
		findViewById(R.id.btn_send).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			// Surrounding spaces are trimmed, so an address of only spaces counts as empty and
			// stops here.
			String email = txt_email.getText().toString().trim();
			if (TextUtils.isEmpty(email)) {
				MsgBox.show(this, "请填写邮箱地址！");
				return;
			}
			new FindPWTask().execute(email);
			break;
		case R.id.btn_left:
			finish();
			break;
		default:
			break;
		}
	}

	//请求服务器发送找回密码邮件
	class FindPWTask extends AsyncTask<String, Void, BaseRes>{
		@Override
		protected BaseRes doInBackground(String... params) {
			BaseRes result = null;
			try {
				// Any failure of the call is printed and leaves result null, which onPostExecute
				// reports as a network fault.
				result = ServiceHandle.FindPasswordByEmail(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(BaseRes result) {
			super.onPostExecute(result);
			if (result == null)
				MsgBox.show(FindPWByEmailActivity.this, "网络故障");
			else if (result.isSuccess())
				MsgBox.show(FindPWByEmailActivity.this, "找回密码的邮件已发送，请查收。");
			else
				MsgBox.show(FindPWByEmailActivity.this, result.getErrorMessage());
		}
	}
}
