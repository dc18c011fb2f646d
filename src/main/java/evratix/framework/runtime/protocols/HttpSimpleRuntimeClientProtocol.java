package evratix.framework.runtime.protocols;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.InputStreamEntity;

import evratix.framework.io.MemoryStream;
import evratix.framework.runtime.InvokeContext;
import evratix.framework.runtime.RuntimeError;
import evratix.framework.runtime.serialization.ObjectBinaryInput;
import evratix.framework.runtime.serialization.ObjectBinaryOutput;
import evratix.framework.system.SystemUtility;

/**
 * Simple HTTP 方式运行时客户端协议基类
 *
 */
public abstract class HttpSimpleRuntimeClientProtocol  extends HttpWebRuntimeClientProtocols {

	/**
	 * 远程终端名称
	 */
	private static final String REMOTE_END_POINT_NAME = "RemoteEndPoint";

	/**
	 * 默认缓存字节数组大小
	 */
	private static final int DEFAULT_BUFFER_SIZE = 4096;
	
	/**
	 * 默认内容类型
	 */
	private static final String DEFAULT_CONTENT_TYPE = "application/x-tyrmo";

	/**
	 * 构造函数
	 */
	protected HttpSimpleRuntimeClientProtocol() {
	}

	
	/**
	 * 访问方法
	 * @param remoteEndPoint  远程终端
	 * @param methodName      方法名
	 * @param parameters      参数值列表
	 * @param extensionObj    附加数据
	 * @return 方法调用结果
	 */
	public Object invoke(String remoteEndPoint, String methodName,
						 Object[] parameters, Object extensionObj) {
		// An empty name is rejected the same way as null. The exception names the argument.
		if(SystemUtility.isNullOrEmpty(remoteEndPoint)) {
			throw new NullPointerException("remoteEndPoint");
		}
		
		if(SystemUtility.isNullOrEmpty(methodName)) {
			throw new NullPointerException("methodName");
		}
		
		InvokeContext context = new InvokeContext();
		context.setRemoteEndPoint(remoteEndPoint);
		context.setMethodName(methodName);
		// The debug flag is read from this protocol at call time.
		context.setIsDebugMode(getIsDebugMode());
		context.setArguments(parameters);
		context.setExtensionObject(extensionObj);
		
		// Every call goes to the URI set through setUrl. The endpoint travels in a header and
		// inside the serialized context.
		return invoke(mUri, context);
	}

	/**
	 * 访问方法
	 * @param remoteEndPoint  远程终端
	 * @param methodName      方法名
	 * @param parameters      参数值列表
	 * @return 方法调用结果
	 */
	public Object invoke(String remoteEndPoint, String methodName, Object[] parameters) {
		return invoke(remoteEndPoint, methodName, parameters, null);
	}

	/**
	 * 访问方法
	 * @param methodName      方法名
	 * @param parameters      参数值列表
	 * @param extensionObj    附加数据
	 * @return 方法调用结果
	 */
	public Object Invoke(String methodName, Object[] parameters, Object extensionObj) {
		// Uses the endpoint stored on this protocol; if it is unset or empty, invoke throws.
		return invoke(getRemoteEndPoint(), methodName, parameters, extensionObj);
	}

	/**
	 * 访问方法
	 *
	 * @param methodName 方法名
	 * @param parameters 参数值列表
	 * @return 方法调用结果
	 */
	public Object Invoke(String methodName, Object[] parameters) {
		return invoke(getRemoteEndPoint(), methodName, parameters, null);
	}

	
	/**
	 * 执行远程调用
	 * @param requestUri     指定的URI
	 * @param context         远程调用信息描述
	 * @return 方法调用结果
	 */
	protected Object invoke(URI requestUri, InvokeContext context) {
		HttpUriRequest webRequest = null;
		Object result = null;
		
		try {
			webRequest = createUriRequest(requestUri);
			
			if(webRequest == null) {
				throw new NullPointerException("webRequest");
			}
			
			// Recorded while the call runs. The finally block clears it only if it still holds
			// this request, so a record set by another call is kept.
			mPendingSyncRequest = webRequest;
			
			// Only requests that can carry a body can hold the serialized context, so any other
			// request type is rejected here.
			if(!(webRequest instanceof HttpEntityEnclosingRequest)) {
				throw new IllegalArgumentException("webRequest");
			}
			
			HttpEntityEnclosingRequest entityRequest = (HttpEntityEnclosingRequest)(webRequest);
			
			//设置 HTTP 头，远程终端名称
			setRemoteEndPoint(webRequest, context.getRemoteEndPoint());
			
			//创建输入流实体
			InputStreamEntity inputEntity = createInputStreamEntity(context);
			
			//设置内容类型
			setContentType(inputEntity);
			
			entityRequest.setEntity(inputEntity);
			
			InputStream responseStream = null;
			
			try {
				//连接 URI 资源得到响应对象
				HttpResponse webResponse = getResponse(webRequest);
				
				//获取响应实体
				HttpEntity responseEntity = webResponse.getEntity();
				
				// A length of zero leaves the stream null. readResponse then only checks the status
				// and returns null. An unknown length (-1, a chunked reply) is read.
				if (responseEntity.getContentLength() != 0) {
					//创建响应流
					responseStream = new BufferedInputStream(responseEntity.getContent(), DEFAULT_BUFFER_SIZE);
				}
				
				//读取响应信息
				result = readResponse(webResponse, responseStream);			
			}
			catch(IllegalStateException e) {
				// The failure becomes an ApplicationRuntimeException with code 0 and the original
				// message; the original exception is not attached as the cause.
				throwException(e);
			}
			catch(IOException e) {
				throwException(e);
			}
			finally {
				if (responseStream != null) {
					try {
						responseStream.close();
					} catch (IOException e) {
						// An exception thrown from this finally block replaces any exception
						// already propagating from the try block.
						throwException(e);
					}
				}
			}
		}
		finally {
			if (webRequest == mPendingSyncRequest) {
				mPendingSyncRequest = null;
			}
		}

		return result;
	}

	
	/**
	 * 创建输入流实体
	 * @param context  远程调用信息描述
	 * @return 输入流实体
	 */
	protected InputStreamEntity createInputStreamEntity(InvokeContext context) {
		MemoryStream stream = new MemoryStream();
		ObjectBinaryOutput output = new ObjectBinaryOutput(stream);
		
		//写远程调用信息描述
		output.writeObject(context);
		
		// Only the written length is taken from the buffer and declared as the content length. For
		// example, 300 serialized bytes give an entity of 300. The int cast requires the payload
		// to fit in an int.
		long contentLength = stream.getLength();
		
		//根据内存流创建数组字节输入流
		ByteArrayInputStream inputStream = new ByteArrayInputStream(stream.getBuffer(), 0, (int)contentLength);
		
		//返回输入流实体
		return new InputStreamEntity(inputStream, contentLength);
	}
	
	/**
	 * 读取响应信息
	 * @param webResponse    Http 响应信息
	 * @param responseStream 输入流
	 * @return 方法调用结果，或者异常信息
	 */
	protected Object readResponse(HttpResponse webResponse, InputStream responseStream) {
		StatusLine statusLine = webResponse.getStatusLine();
		
		//如果状态码不等于 OK
		if(statusLine.getStatusCode() != HttpStatus.SC_OK) {
			String text = String.format("发生错误号为%d的错误%s", statusLine.getStatusCode(), statusLine.getReasonPhrase());
			throwException(text);
		}
		
		if(responseStream != null) {
			//创建对象二进制输入流
			ObjectBinaryInput input = new ObjectBinaryInput(responseStream);
			
			//创建远程调用信息描述
			InvokeContext context = new InvokeContext();
			
			//读取远程调用信息描述
			InvokeContext responseContext = (InvokeContext)input.readObject(context);
			
			if(responseContext != null) {
				//获取异常信息
				RuntimeError runtimeError = responseContext.getInnerException();
				
				//如果异常信息不为空
				if(!RuntimeError.isNullOrEmpty(runtimeError)) {
					runtimeError.throwException();
				}
				
				return responseContext.getReturnValue();
			}
		}
		
		return null;
	}
	
	/**
	 * 设置内容类型
	 * @param entity         输入流实体
	 */
	protected void setContentType(InputStreamEntity entity) {
		entity.setContentType(DEFAULT_CONTENT_TYPE);
	}
	
	/**
	 * 设置远程终端名称
	 * @param webRequest       Http 请求
	 * @param remoteEndPoint  远程终端
	 */
	private void setRemoteEndPoint(HttpUriRequest webRequest, String remoteEndPoint) {
		// addHeader appends another header rather than replacing an existing one.
		webRequest.addHeader(REMOTE_END_POINT_NAME, remoteEndPoint);
	}
}
