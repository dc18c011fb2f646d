/*
 * Tests the update check. startCheck points Settings' UdpIp at a stub server, registers an
 * activity with UpdateManager, and starts a check. It registers with UpdateDownManager as well
 * only when the test downloads. shownMessage waits past the check's progress dialog and returns
 * the next dialog's text. The download test acts as the DownloadManager through its shadow: it
 * fetches the file, marks the request done and broadcasts completion. writePackage lays out
 * package files for the stub built on a temporary folder, and UpUtils.update is called directly to
 * check the parsed fields.
 */
package evratix.um.net.update;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testing.MainLooper.waitFor;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.After;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import evratix.um.com.Settings;
import evratix.um.jinan.zhcg.R;
import evratix.um.net.update.VerInfo.VerInfoList;
import stubserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private AppServer server;

	@After
	public void stopServer() {
		// Each test creates its own server, so the guard covers a test that failed before
		// assigning one.
		if (server != null)
			server.stop();
	}

	/**
	 * Starts the check from a screen. UpdateDownManager keeps the first context it is given for the
	 * process, so only the test that downloads gives it one.
	 */
	private static Activity startCheck(String serverAddress, boolean download) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// UdpIp is set before start, and each onCreate runs before it, so the check uses this
		// address and this screen.
		Settings.getInstance().UdpIp = serverAddress;
		UpdateManager.onCreate(activity);
		if (download)
			UpdateDownManager.onCreate(activity);
		UpdateManager.start(true);
		return activity;
	}

	/** The message of the dialog that follows the check's progress dialog. */
	private static String shownMessage() throws InterruptedException {
		// ProgressDialog is an AlertDialog too, so the latest dialog may still be the progress
		// one; the wait skips it.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return shadowOf(dialog).getMessage().toString();
	}

	private void writePackage(String file, String type, String version) throws Exception {
		Files.writeString(folder.getRoot().toPath().resolve(file), "package " + file);
		Files.writeString(folder.getRoot().toPath().resolve(file + ".properties"),
				"file=" + file + "\ntype=" + type + "\nversion=" + version + "\nsummary=s\n");
	}

	@Test
	public void newerVersionIsDownloadedAndInstalledAfterAWrongAddress() throws Exception {
		server = new AppServer(0);
		// The server answers 404 to a path before its own; the next check must still get through.
		startCheck(server.getAddress() + "/zhcg", false);
		// The error names the wrong address with a trailing slash added.
		assertTrue(shownMessage().contains("错误的更新地址:http://" + server.getAddress() + "/zhcg/"));
		Activity activity = startCheck(server.getAddress(), true);
		DownloadManager manager = activity.getSystemService(DownloadManager.class);
		ShadowDownloadManager downloads = shadowOf(manager);
		waitFor(() -> downloads.getRequestCount() == 1);
		// The download id is not exposed, so ids are scanned up from 0. The loop only ends because
		// the wait above saw one request.
		long id = 0;
		while (downloads.getRequest(id) == null)
			id++;
		ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(id));
		assertEquals("http://" + server.getAddress() + AppServer.UPDATE_PATH + "files/zhcg-1.0.4.apk",
				request.getUri().toString());
		// The destination name is the app_name string followed by the package's file name, under
		// evratix/update.
		String fileName = activity.getString(R.string.app_name) + "zhcg-1.0.4.apk";
		assertTrue(request.getDestination().getPath(), request.getDestination().getPath().endsWith("/evratix/update/" + fileName));

		// The test plays the download service: it fetches the package and reports it complete.
		File downloaded = new File(request.getDestination().getPath());
		downloaded.getParentFile().mkdirs();
		// The real bytes are fetched from the stub's URL into the destination, as the download
		// service would do.
		try (InputStream input = new URL(request.getUri().toString()).openStream()) {
			Files.copy(input, downloaded.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// The request is marked successful before the completion broadcast with the same id goes
		// out; the idle then delivers that broadcast.
		request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		shadowOf(Looper.getMainLooper()).idle();

		// The install Intent is started through the application, and its data is the downloaded
		// file's Uri.
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(downloaded), install.getData());
	}

	@Test
	public void onlySameOlderOrOtherTypesIsUpToDate() throws Exception {
		writePackage("zhcg-1.0.3.apk", "JinanZhcg", "1.0.3");
		writePackage("zhcg-1.0.2.apk", "JinanZhcg", "1.0.2");
		writePackage("zhcg-1.0.2.9.apk", "JinanZhcg", "1.0.2.9");
		writePackage("zhcg-pad-2.0.0.apk", "JinanZhcgPad", "2.0.0");
		server = new AppServer(0, folder.getRoot());
		startCheck(server.getAddress(), false);
		assertEquals(UpdateManager.Text_New, shownMessage());
	}

	@Test
	public void serverDownShowsTheError() throws Exception {
		server = new AppServer(0);
		String address = server.getAddress();
		// The address of a stopped server makes the connection fail, so the message is an error
		// and mentions refused.
		server.stop();
		startCheck(address, false);
		String message = shownMessage();
		assertNotEquals(UpdateManager.Text_New, message);
		assertTrue(message, message.contains("refused"));
	}

	@Test
	public void fieldsComeBackDecoded() throws Exception {
		server = new AppServer(0);
		Settings.getInstance().UdpIp = server.getAddress();
		// update() is called directly, without a screen. It gives three entries, and the summary
		// with Chinese text and an ampersand comes back unchanged.
		VerInfoList list = UpUtils.update();
		assertEquals(3, list.size());
		VerInfo newest = list.stream().filter(v -> v.VersionName.equals("1.0.4")).findFirst().get();
		assertEquals("JinanZhcg", newest.VersionTypeName);
		assertEquals("1.0.4", newest.VersionName);
		assertEquals("视频地图与案件详情的改进 & 修复", newest.VersionSummary);
		assertEquals("http://" + server.getAddress() + AppServer.UPDATE_PATH + "files/zhcg-1.0.4.apk", newest.VersionDownloadUrl);
	}
}
