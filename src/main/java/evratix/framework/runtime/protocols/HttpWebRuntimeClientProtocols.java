package evratix.framework.runtime.protocols;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

import evratix.framework.net.http.HttpUtility;
import evratix.framework.runtime.ApplicationRuntimeException;

/**
 * HTTP Web 运行时客户端协议基类
 *
 */
public abstract class HttpWebRuntimeClientProtocols {
	
	/**
	 * 默认超时时间
	 */
	private static final int DEFAULT_TIME_OUT = 100000;
	
	/**
	 * 默认异常代码
	 */
	private static final int DEFAULT_ERROR_CODE = 0;
	
	/**
	 * 默认用户代理
	 */
	private static final String DEFAULT_USER_AGENT = "Mozilla/4.0 (compatible; MSIE 6.0; Evratix Web Runtime Client Protocol(Android) 3)";
	
	/**
	 * URI
	 */
	protected URI mUri;
	
	/**
	 * 是否为调试模式
	 */
	private boolean mIsDebugMode;
	
	/**
	 * 远程终端
	 */
	private String mRemoteEndPoint;
	
	/**
	 * 超时时间
	 */
	private int mTimeout = DEFAULT_TIME_OUT;
	
	/**
	 * 用户代理
	 */
	private String mUserAgent = DEFAULT_USER_AGENT;
	
	/**
	 * 是否允许自动重定向
	 */
	private boolean mAllowAutoRedirect;
	
	/**
	 * Web代理
	 */
	private HttpHost mWebProxy;
	
	/**
	 * 当前待处理同步请求
	 */
	protected HttpUriRequest mPendingSyncRequest;
	
	/**
	 * 构造函数
	 */
	protected HttpWebRuntimeClientProtocols() {	
	}
	

	/**
	 * 创建 HTTP 参数
	 * @return HTTP参数
	 */
	protected HttpParams createHttpParams() {
		// A new parameter set is built for every request, so changes to these settings apply from
		// the next call on.
		return new BasicHttpParams();
	}

	/**
	 * 根据指定的Http参数创建Http客户端
	 * @param httpParams   HTTP参数
	 * @return Http客户端
	 */
	protected HttpClient createHttpClient(HttpParams httpParams) {
		return HttpUtility.createHttpClient(httpParams);
	}
	
	/**
	 * 获取HTTP参数
	 * @return HTTP 参数
	 */
	protected HttpParams getParams() {
		HttpParams httpParams = createHttpParams();
		
		//设置用户代理
		HttpProtocolParams.setUserAgent(httpParams, mUserAgent);
		
		//是否允许自动重定向
		HttpClientParams.setRedirecting(httpParams, mAllowAutoRedirect);
		
		//设置连接超时时间
		HttpConnectionParams.setConnectionTimeout(httpParams, mTimeout < 0 ? 0 : mTimeout);
		
		//设置读取数据超时时间
		HttpConnectionParams.setSoTimeout(httpParams, mTimeout < 0 ? 0 : mTimeout);
		
		//设置默认代理
		httpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY, mWebProxy);
		
		return httpParams;
	}
	
	
	/**
	 * 根据指定的 Http 请求获取 Http 响应对象
	 * @param httpRequest   指定的请求
	 * @return  Http 响应对象
	 */
	protected HttpResponse getResponse(HttpUriRequest httpRequest) {
		HttpParams httpParams = getParams();
		// Parameters and client are created again for every request.
		HttpClient httpClient = createHttpClient(httpParams);
		
		HttpResponse response = null;
		
		try {
			response = httpClient.execute(httpRequest);
		} 
		catch (ClientProtocolException e) {
			// ClientProtocolException is a subclass of IOException, so it must be caught first.
			// Both end as a code 0 ApplicationRuntimeException.
			throwException(e);
		} 
		catch (IOException e) {
			throwException(e);
		}
		
		return response;
	}
	

	/**
	 * 抛出运行时异常
	 * @param e
	 */
	protected void throwException(Exception e) {
		// Only the message survives; the exception type and cause are lost. Code 0 equals
		// RuntimeError.UNKNOWN_ERROR_CODE.
		throw new ApplicationRuntimeException(DEFAULT_ERROR_CODE, e.getMessage());
	}
	
	/**
	 * 根据指定的异常消息抛出运行时异常
	 * @param message   异常消息
	 */
	protected void throwException(String message) {
		throw new ApplicationRuntimeException(DEFAULT_ERROR_CODE, message);
	}
	
	
	/**
	 * 创建 Uri 请求
	 * @param uri  指定的 Uri 对象
	 * @return HttpUri 请求对象
	 */
	protected abstract HttpUriRequest createUriRequest(URI uri);
	
	
	/**
	 * 地址 URL
	 * @return
	 */
	public final String getUrl(){
		// Returns an empty string, not null, when no URL has been set.
		return mUri == null ? "" : mUri.toString();
	}
	
	/**
	 * 地址URL
	 * @param url
	 */
	public final void setUrl(String url) {
		try {
			// A malformed URL becomes an ApplicationRuntimeException with code 0. A null URL makes
			// the URI constructor throw NullPointerException, which is not wrapped.
			mUri = new URI(url);
		} catch (URISyntaxException e) {
			throwException(e);
		}
	}
		
	
	/**
	 * 是否为调试模式
	 * @return
	 */
	public final boolean getIsDebugMode() {
		return mIsDebugMode;
	}

	/**
	 * 是否为调试模式
	 *
	 * @param isDebugMode  指定的是否为调试模式
	 */
	public final void setIsDebugMode(boolean isDebugMode) {
		mIsDebugMode = isDebugMode;
	}
	
	/**
	 * 远程终端
	 * @return
	 */
	public final String getRemoteEndPoint() {
		return mRemoteEndPoint;
	}
	
	/**
	 * 远程终端
	 * @param remoteEndPoint
	 */
	public final void setRemoteEndPoint(String remoteEndPoint) {
		mRemoteEndPoint = remoteEndPoint;
	}
	
	
	/**
	 * 超时时间
	 * @return
	 */
	public final int getTimeout() {
		return mTimeout;
	}

	/**
	 * 超时时间
	 * @param timeout  超时时间，如果指定的 timeout 小于 -1 则取 -1，否则取原来值
	 */
	public final void setTimeout(int timeout) {
		// For example, -5 is stored as -1, while -1, 0 and larger values are stored unchanged.
		mTimeout = timeout < -1 ? -1 : timeout;
	}
	

	/**
	 * 用户代理
	 * @return
	 */
	public final String getUserAgent() {
		return mUserAgent;
	}

	/**
	 * 用户代理
	 * @param userAgent
	 */
	public final void setUserAgent(String userAgent) {
		mUserAgent = userAgent;
	}
	
	/**
	 * 是否允许自动重定向
	 * @return
	 */
	public final boolean getAllowAutoRedirect() {
		return mAllowAutoRedirect;
	}

	/**
	 * 是否允许自动重定向
	 * @param allowAutoRedirect
	 */
	public final void setAllowAutoRedirect(boolean allowAutoRedirect) {
		mAllowAutoRedirect = allowAutoRedirect;
	}
	
	/**
	 * Web 代理
	 * @return
	 */
	public final HttpHost getWebProxy() {
		return mWebProxy;
	}
	
	/**
	 * Web 代理
	 * @param webProxy
	 */
	public final void setWebProxy(HttpHost webProxy) {
		mWebProxy = webProxy;
	}
}
