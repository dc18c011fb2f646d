/*
 * Checks HttpPostRuntimeClientProtocol against an AppServer started once on a free port for the
 * whole class and, in one test, against a bare HttpServer. invoke posts an end point, a method
 * name and arguments to the URL and returns the decoded return value. Errors raised on the server
 * and answers other than 200 surface as ApplicationRuntimeException.
 */
package evratix.framework.runtime.protocols;

import static org.junit.Assert.*;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import evratix.framework.runtime.ApplicationRuntimeException;
import evratix.framework.runtime.InvokeContext;
import evratix.framework.runtime.serialization.ObjectBinaryOutput;
import evratix.um.net.ServiceHandle;
import evratix.um.net.newbean.LoginResult;
import evratix.um.net.newbean.UserResInfo;
import stubserver.AppServer;

public class HttpPostRuntimeClientProtocolTest {

	private static AppServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new AppServer(0);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	private static HttpPostRuntimeClientProtocol protocol(String url) {
		HttpPostRuntimeClientProtocol protocol = new HttpPostRuntimeClientProtocol();
		protocol.setUrl(url);
		return protocol;
	}

	private static HttpPostRuntimeClientProtocol serviceProtocol() {
		// SERVICE_URL is a format string filled in with the running server's address.
		return protocol(String.format(ServiceHandle.SERVICE_URL, server.getAddress()));
	}

	@Test
	public void invokeReturnsTheServersValue() {
		UserResInfo para = new UserResInfo();
		para.phoneNo = "13912345678";
		HttpPostRuntimeClientProtocol protocol = serviceProtocol();
		protocol.setTimeout(-1);
		LoginResult result = (LoginResult) protocol.invoke(ServiceHandle.REMOTE_END_POINT, "GetIdentifyCode",
				new Object[] { para });
		assertTrue(result.isSuccess());
		// The server kept an identify code for this phone number, so the argument object reached
		// it intact.
		assertNotNull(server.lastIdentifyCode("13912345678"));
	}

	@Test
	public void chunkedAnswerIsRead() throws Exception {
		HttpServer chunked = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		chunked.createContext("/", exchange -> {
			// The request body is read fully before the answer is sent.
			exchange.getRequestBody().readAllBytes();
			InvokeContext answer = new InvokeContext();
			answer.setReturnValue("chunked");
			// A length of 0 makes HttpServer send the body chunked, so the client must read an
			// answer that has no Content-Length.
			exchange.sendResponseHeaders(200, 0);
			// The answer is an InvokeContext written with ObjectBinaryOutput; invoke hands back
			// its return value.
			new ObjectBinaryOutput(exchange.getResponseBody()).writeObject(answer);
			exchange.close();
		});
		chunked.start();
		try {
			assertEquals("chunked", protocol("http://127.0.0.1:" + chunked.getAddress().getPort() + "/")
					.invoke(ServiceHandle.REMOTE_END_POINT, "Any", new Object[0]));
		} finally {
			chunked.stop(0);
		}
	}

	@Test
	public void failingMethodIsThrownWithTheServersCodeAndMessage() {
		try {
			serviceProtocol().invoke(ServiceHandle.REMOTE_END_POINT, "NoSuchMethod", new Object[0]);
			fail();
		} catch (ApplicationRuntimeException expected) {
			// The code and the message come from the server's answer, and the message names the
			// unknown method.
			assertEquals(AppServer.UNKNOWN_METHOD, expected.getErrorCode());
			assertEquals("未知的方法：NoSuchMethod", expected.getMessage());
		}
	}

	@Test
	public void answerOtherThan200IsThrown() {
		try {
			protocol("http://" + server.getAddress() + "/missing").invoke(ServiceHandle.REMOTE_END_POINT,
					"GetIdentifyCode", new Object[0]);
			fail();
		} catch (ApplicationRuntimeException expected) {
			// The message must carry the 404 status that the unknown path returns.
			assertTrue(expected.getMessage(), expected.getMessage().contains("404"));
		}
	}
}
