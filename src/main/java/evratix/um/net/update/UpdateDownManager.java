/*
 * Downloads an update package through the system DownloadManager and opens the package installer
 * when the download finishes. onCreate must run first: it keeps the context, gets the download
 * service and registers the completion receiver, which destroy unregisters. downFile builds the
 * destination under the public Downloads folder, deletes any earlier copy and enqueues a download.
 * A static flag and id make the receiver react only to that download. The receiver looks up the
 * stored id among successful downloads, turns its file URI into a path and hands that path to the
 * installer.
 */
package evratix.um.net.update;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.app.DownloadManager.Query;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

import evratix.android.core.MsgBox;
import evratix.um.com.utils.PathUtils;
import evratix.um.jinan.zhcg.R;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class UpdateDownManager
{
	private static Context mContext;

	private static DownloadManager manager = null;
	/**
	 * Blocks a second enqueue until a completion broadcast arrives; any completion broadcast
	 * clears it, whether or not the download succeeded.
	 */
	private static boolean isStarted = false;
	/**
	 * Id of the last enqueued download; the receiver queries only this id.
	 */
	private static long downloadId = 0;

	public static void onCreate(Context mContext)
	{
		// Only the first context is kept, so repeated calls neither replace it nor register the
		// receiver twice; destroy resets this.
		if (UpdateDownManager.mContext == null)
		{
			UpdateDownManager.mContext = mContext;
			manager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
			mContext.registerReceiver(downloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		}
	}

	private static void start(final Context context, String updateUrl, String base, String fileName)
	{
		if (!isStarted)
		{
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(updateUrl)).setDescription("更新下载").setTitle("版本更新");

			request.setDestinationInExternalPublicDir(base, fileName);

			downloadId = manager.enqueue(request);
			isStarted = true;
		}
	}

	public static void downFile(VerInfo item)
	{
		String base = "";
		String path = "";
		{
			// DownloadManager takes only a standard public directory since Android 10, so the
			// update folder lies in Downloads.
			base = Environment.DIRECTORY_DOWNLOADS;
			path = PathUtils.sdcard + "/" + base + "/evratix/update";
			PathUtils.mkdirs(path);
			String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
			// Recomputes the path from the external storage root, which the public-directory
			// destination is also built on, so the delete below targets the file the download will
			// write.
			path = sdcard + "/" + base + "/evratix/update";

		}
		PathUtils.mkdirs(path);
		String appName = mContext.getResources().getString(R.string.app_name);
		// App name and file name are joined with no separator; for example, app name A and file
		// name B.apk give evratix/update/AB.apk.
		String fileName = "evratix/update/" + appName + item.VersionFileName;
		path = path + "/" + appName + item.VersionFileName;
		PathUtils.delete(path);
		start(mContext, item.VersionDownloadUrl, base, fileName);
	}

	public static BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// 检查下载是否完成
			if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
			{
				isStarted = false;
				Query query = new Query();
				// Filtering on successful status means a failed download yields an empty cursor,
				// so nothing is installed.
				query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
				query.setFilterById(downloadId);

				String downPath = null;
				// 查询当前下载
				Cursor c = manager.query(query);
				if (c != null)
				{
					if (c.getCount() > 0 && c.moveToFirst())
					{
						downPath = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
						if (!TextUtils.isEmpty(downPath)&&downPath.startsWith("file://"))
						{
							// Strips the file scheme and decodes escapes such as %20 to get a
							// plain filesystem path.
							downPath = Uri.decode(downPath.replace("file://", ""));
						}
					}
					c.close();
				}

				// 判断下载后文件路径正确安装
				if (downPath != null)
				{
					File file = new File(downPath);
					if (file.exists())
					{
						installAPK(context, downPath);
					}
				}
			}
		}
	};

	/**
	 * 校验程序是否安装
	 * 
	 * @param packageName
	 *            包名
	 * @return true 安装 false 未安装
	 */
	public boolean checkInstall(Context context, String packageName)
	{
		// The result is true only when the package exists and declares at least one activity; an
		// unknown package falls through to false.
		boolean result = false;

		PackageManager pm = context.getPackageManager();
		try
		{
			PackageInfo pi = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			if (pi != null)
			{
				if (pi.activities != null && pi.activities.length > 0)
				{
					return true;
				}
			}
		}
		catch (NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return result;
	}

	public static void installAPK(Context context, String path)
	{
		installAPK(context, new File(path));
	}

	/** 开始安装 */
	public static void installAPK(Context context, File file)
	{
		if (!file.exists())
		{
			// A missing file shows a message instead of starting the installer.
			MsgBox.show(context,"安装文件不存在");
		}
		else
		{
			try
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				// The download receiver's context need not be a screen.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
			catch (Exception e)
			{
				MsgBox.show(context, e.getMessage());
			}
		}
	}

	public static void destroy()
	{
		if (mContext != null)
			mContext.unregisterReceiver(downloadCompleteReceiver);
		// Clearing the context lets a later onCreate register the receiver again.
		mContext = null;
	}

}
