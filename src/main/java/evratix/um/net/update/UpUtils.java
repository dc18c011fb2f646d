/*
 * Fetches the update list from a server with an HTTP POST and parses it into version records.
 * update builds the address from the configured host and posts through one shared client, whose
 * connect and read timeouts are set once at class load. It passes a non-empty body to
 * getVerInfoList, which splits it into records on '|' and each record into up to five
 * '$'-separated, URI-decoded fields in a fixed order.
 */
package evratix.um.net.update;

import android.net.Uri;
import android.text.TextUtils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

import evratix.um.com.Settings;
import evratix.um.net.update.VerInfo.VerInfoList;

/**
 * 更新方法
 */
public class UpUtils
{
	// 信息地址
	private static String update_uri = "http://%s/Evratix.ClientUpdate.Web/UpList.aspx";
	private static DefaultHttpClient httpClient;
	/**
	 * Ten seconds in milliseconds, used as both the connect timeout and the read timeout.
	 */
	private static int timeOutValue = 10 * 1000;

	static
	{
		httpClient = new DefaultHttpClient();
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, timeOutValue);
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, timeOutValue);
	}

	public static String getUri()
	{
		// Fills the single %s placeholder with the host from Settings on each call, so the address
		// follows the current setting.
		return String.format(update_uri, Settings.getInstance().UdpIp);
	}

	/**
	 * 更新
	 * 
	 * @throws Exception
	 */
	public static VerInfoList update() throws Exception
	{
		VerInfoList mVerInfoList = new VerInfoList();
		try
		{
			HttpPost httpPost = new HttpPost(getUri());
			HttpResponse httpResponse = httpClient.execute(httpPost);
			// 判断是否请求成功
			if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
			{
				// Drains the error body so the shared client's connection is released before the
				// exception is raised.
				EntityUtils.consume(httpResponse.getEntity());
				throw new Exception(String.format("错误的更新地址:%s", getUri()));
			}
			else
			{
				// 获得返回的结果
				HttpEntity outputEntity = httpResponse.getEntity();
				String sValue = EntityUtils.toString(outputEntity);
				// An empty body returns an empty list rather than raising an error.
				if (!TextUtils.isEmpty(sValue))
				{
					mVerInfoList = getVerInfoList(sValue);
				}
			}
		}
		catch (Exception e)
		{
			throw e;
		}
		return mVerInfoList;
	}

	private static VerInfoList getVerInfoList(String sValue)
	{
		VerInfoList mVerInfoList = new VerInfoList();
		if (!TextUtils.isEmpty(sValue))
		{
			String[] strs1 = sValue.split("\\|");
			if (strs1 != null && strs1.length > 0)
			{
				for (String str1 : strs1)
				{
					// Empty records, such as the one between '||', are skipped.
					if (TextUtils.isEmpty(str1))
					{
						continue;
					}
					VerInfo verInfo = null;
					// Fields map by position to type, file name, version, summary and download
					// URL; a sixth field or later is ignored. For example, "a$b$c" sets type a,
					// file b and version c, and leaves summary and URL at their empty defaults.
					String[] strs2 = str1.split("\\$");
					if (strs2 != null && strs2.length > 0)
					{
						verInfo = new VerInfo();
						for (int i = 0, size = strs2.length; i < size; i++)
						{
							String str2 = strs2[i];
							str2 = Uri.decode(str2);
							switch (i)
							{
								case 0:
									verInfo.VersionTypeName = str2;
									break;
								case 1:
									verInfo.VersionFileName = str2;
									break;
								case 2:
									verInfo.VersionName = str2;
									break;
								case 3:
									verInfo.VersionSummary = str2;
									break;
								case 4:
									verInfo.VersionDownloadUrl = str2;
									break;
							}
						}
					}
					mVerInfoList.add(verInfo);
				}
				return mVerInfoList;
			}
		}
		return mVerInfoList;
	}
}
