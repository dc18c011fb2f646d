package evratix.um.com.task;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import evratix.android.core.MsgBox;
import evratix.um.com.main.MainProessDialog;
import evratix.um.net.ServiceHandle;
import evratix.um.net.newbean.FetchVdResult;

/**
 * Fetches the cameras from the server, showing that it is loading, and hands the result to the
 * listener; when the server can't be reached it says so and hands on nothing.
 */
public class FetchVdInfoTask extends AsyncTask<Void, Void, FetchVdResult> {

	public interface OnFetchVdInfoListener {
		void onFetchVdFinished(FetchVdResult result);
	}

	private final Context mContext;
	private final OnFetchVdInfoListener mListener;
	private Dialog mDialog;

	public FetchVdInfoTask(Context context, OnFetchVdInfoListener listener) {
		mContext = context;
		mListener = listener;
	}

	@Override
	protected void onPreExecute() {
		mDialog = MainProessDialog.createLoadingDialog(mContext, "正在获取视频点…", false, false);
		mDialog.show();
	}

	@Override
	protected FetchVdResult doInBackground(Void... params) {
		try {
			return ServiceHandle.FetchVdInfo();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(FetchVdResult result) {
		mDialog.dismiss();
		if (result == null) {
			MsgBox.show(mContext, "网络故障，无法获取视频点");
		} else if (!result.isSuccess()) {
			MsgBox.show(mContext, result.getErrorMessage());
		} else {
			mListener.onFetchVdFinished(result);
		}
	}
}
