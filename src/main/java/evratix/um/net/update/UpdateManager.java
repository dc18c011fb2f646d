/*
 * Checks the server for a newer version of this app and starts its download. onCreate must run
 * first to keep the context and build the progress dialog that start shows or hides. start runs
 * the network check on a new thread. Results come back through the handler, which hides the dialog
 * and either passes the matching record to UpdateDownManager or shows a message, as a dialog or a
 * toast depending on isShow.
 */
package evratix.um.net.update;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import evratix.android.core.MsgBox;
import evratix.android.framework.utils.DialogUtils;
import evratix.um.jinan.zhcg.R;
import evratix.um.net.update.VerInfo.VerInfoList;

@SuppressLint("HandlerLeak")
public class UpdateManager {
	private static Context mContext;
	private static ProgressDialog pDialog;
	private static boolean isShow = true;
	public static final String Text_New = "当前已经是最新版本。";
	public static final String Text_Net = "网络故障，请稍后重试。";

	private static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pDialog.hide();
			// A what of 100 marks a newer version, with its VerInfo as obj; any other message
			// carries text.
			if (msg.what == 100) {
				MsgBox.makeTextLONG(mContext, "检测到新版本，更新下载中");
				VerInfo item = (VerInfo) msg.obj;
				UpdateDownManager.downFile(item);
			} else {
				String text = msg.obj.toString();
				if (isShow) {
					MsgBox.show(mContext, text);
				} else {
					MsgBox.makeTextLONG(mContext, text);
				}
			}
		}
	};

	public static void onCreate(Context mContext) {
		UpdateManager.mContext = mContext;
		pDialog = DialogUtils.getDialogWorking(UpdateManager.mContext);
		pDialog.setTitle("系统升级");
		pDialog.setMessage("版本检测中，请稍候...");
		pDialog.setCancelable(false);
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}

	public static String getVersion(Context context) {
		return context.getResources().getString(R.string.app_version);
	}

	public static String getVersionType(Context context) {
		return context.getResources().getString(R.string.app_version_type);
	}

	public static void start(boolean isShow) {
		UpdateManager.isShow = isShow;
		if (isShow) {
			pDialog.show();
		} else {
			pDialog.hide();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				GetServerVersion();
			}
		}).start();
	}

	/** 比较新老版本 */
	private static boolean compare(String ver_old, String ver_new) {
		// Compares dot-separated parts as numbers and treats missing parts as zero. For example,
		// 1.2 against 1.10 compares 2 with 10 and returns true, while 1.2 against 1.2.0 returns
		// false because no part differs.
		String[] p_old = ver_old.split("\\."), p_new = ver_new.split("\\.");
		for (int i = 0; i < p_old.length || i < p_new.length; i++) {
			double d_old = i < p_old.length ? Double.parseDouble(p_old[i]) : 0;
			double d_new = i < p_new.length ? Double.parseDouble(p_new[i]) : 0;
			if (d_new != d_old)
				return d_new > d_old;
		}
		return false;
	}

	/** 获取最新的版本信息 */
	private static void GetServerVersion() {
		try {
			VerInfoList list = UpUtils.update();
			if (list != null && list.size() > 0) {
				boolean hasNew = false;
				for (VerInfo item : list) {
					// Only the first record whose type matches this build's type and whose version
					// is newer is used.
					if (item.VersionTypeName.equalsIgnoreCase(getVersionType(mContext))) {
						if (compare(getVersion(mContext), item.VersionName)) {
							Message msg = new Message();
							msg.obj = item;
							msg.what = 100;
							handler.sendMessage(msg);
							hasNew = true;
							break;
						}
					}
				}
				if (!hasNew) {
					showMsg(UpdateManager.Text_New);
				}
			} else {
				showMsg(UpdateManager.Text_New);
			}
		} catch (Exception e) {
			// Any failure, including a network error or a version part that is not a number,
			// reaches the user as the exception text.
			showMsg(e.toString());
		}
	}

	private static void showMsg(String text) {
		// Leaves what at 0, so the handler treats obj as text.
		Message msg = new Message();
		msg.obj = text;
		handler.sendMessage(msg);
	}

}
