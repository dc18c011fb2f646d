/*
 * The two password fields are checked on the main thread. ResetPWTask then shows a progress
 * dialog, sends the account's UserID and the new password in the background, and dismisses the
 * dialog before reporting. The UserID comes from the LoginResult read in onCreate, so data is set
 * before any task can run.
 */
package evratix.um.com.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import global.BaseActivity;
import evratix.android.core.MsgBox;
import evratix.um.com.main.MainProessDialog;
import evratix.um.com.utils.ToastUtils;
import evratix.um.jinan.zhcg.R;
import evratix.um.net.ServiceHandle;
import evratix.um.net.newbean.BaseRes;
import evratix.um.net.newbean.LoginResult;

/**
 * 重置密码。FindPWByPhoneActivity opens it after a checked code, with the check's LoginResult as
 * "data": a new password and its confirmation go to the server, and the screen closes on success.
 */
public class ResetPWActivity extends BaseActivity implements View.OnClickListener{
	private EditText txt_new_pw,txt_confirm_pw;
	private LoginResult data;
	private Dialog mDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_pw);
		mAbTitleBar.getTitleTextButton().setText(R.string.title_reset_pw);
		data = (LoginResult) getIntent().getSerializableExtra("data");
		txt_new_pw = (EditText) findViewById(R.id.txt_new_pw);
		txt_confirm_pw = (EditText) findViewById(R.id.txt_confirm_pw);
		findViewById(R.id.btn_reset_pw).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_reset_pw:
			// The password is not trimmed: spaces count as part of it, and both fields must match
			// exactly.
			String password = txt_new_pw.getText().toString();
			if (TextUtils.isEmpty(password)) {
				MsgBox.show(this, "请输入新密码！");
				return;
			}
			if (!password.equals(txt_confirm_pw.getText().toString())) {
				MsgBox.show(this, "两次输入的密码不一致！");
				return;
			}
			new ResetPWTask().execute(password);
			break;
		case R.id.btn_left:
			finish();
			break;
		default:
			break;
		}
	}

	//提交新密码
	class ResetPWTask extends AsyncTask<String, Void, BaseRes>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Neither the back key nor a touch outside cancels the dialog, so it stays until
			// onPostExecute dismisses it.
			mDialog = MainProessDialog.createLoadingDialog(ResetPWActivity.this, getString(R.string.processing), false, false);
			mDialog.show();
		}

		@Override
		protected BaseRes doInBackground(String... params) {
			BaseRes result = null;
			try {
				// data was read from the intent in onCreate; any exception here leaves result
				// null.
				result = ServiceHandle.ResetPassword(data.getUserID(), params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(BaseRes result) {
			super.onPostExecute(result);
			mDialog.dismiss();
			// There are three outcomes. Success shows a toast and closes the screen. A server
			// refusal shows its message after the fail text. A null result means the call itself
			// failed.
			if (result != null && result.isSuccess()) {
				ToastUtils.show(ResetPWActivity.this, getString(R.string.reset_success));
				finish();
			}
			else if (result != null)
				MsgBox.show(ResetPWActivity.this, getString(R.string.reset_fail) + "：" + result.getErrorMessage());
			else
				MsgBox.show(ResetPWActivity.this, "网络故障");
		}
	}
}
