package evratix.framework.runtime.protocols;

import java.net.URI;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * HTTP POST 方式运行时客户端协议
 *
 */
public class HttpPostRuntimeClientProtocol extends HttpSimpleRuntimeClientProtocol {

	/**
	 * 创建 Uri 请求
	 *
	 * @param uri  指定的 Uri 对象
	 * @return Http Uri 请求
	 */
	@Override
	protected HttpUriRequest createUriRequest(URI uri) {
		// HttpPost can carry a body, which invoke requires before it attaches the serialized
		// context.
		return new HttpPost(uri);
	}
}
