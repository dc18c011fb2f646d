/*
 * Builds an Apache HttpClient from the given parameters; the annotation hides the library's
 * deprecation warning on DefaultHttpClient.
 */
package evratix.framework.net.http;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

/**
 * HTTP 工具
 */
public final class HttpUtility {
	private HttpUtility() {
	}

	/**
	 * 根据指定的 HTTP 参数创建 HTTP 客户端
	 */
	@SuppressWarnings("deprecation")
	public static HttpClient createHttpClient(HttpParams httpParams) {
		return new DefaultHttpClient(httpParams);
	}
}
