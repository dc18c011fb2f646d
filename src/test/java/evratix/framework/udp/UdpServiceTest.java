package evratix.framework.udp;

import static org.junit.Assert.*;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubserver.PacketServer;

public class UdpServiceTest {

	static class Client extends UdpService {
		final BlockingQueue<byte[]> requests = new LinkedBlockingQueue<byte[]>();

		Client() throws IOException {
			super();
		}

		@Override
		protected String getUid() {
			return "client";
		}

		@Override
		protected String getPwd() {
			return "pwd";
		}

		@Override
		protected byte[] receiveCallbackDataHandle(IPEndPoint clientIpEndPoint, int commandType, byte[] receiveData) {
			requests.add(receiveData);
			return new byte[] { 1 };
		}

		@Override
		protected void receiveCallbackDataHandleByNotState(IPEndPoint clientIpEndPoint, int commandType, byte[] receiveData) {
		}
	}

	static class TcpClient extends Client {
		TcpClient() throws IOException {
			super();
		}

		@Override
		protected SocketTypeEnum getSocketType() {
			return SocketTypeEnum.TCP;
		}
	}

	private static PacketServer server;

	@BeforeClass
	public static void startServer() throws IOException {
		server = new PacketServer(0, 0);
	}

	@AfterClass
	public static void stopServer() throws IOException {
		server.close();
	}

	private static byte[] message(int length) {
		byte[] data = new byte[length];
		for (int i = 0; i < length; i++)
			data[i] = (byte) (i * 7);
		return data;
	}

	private static UdpServiceSendMonitoring await(UdpServiceSendMonitoring monitoring) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		synchronized (monitoring) {
			while (monitoring.state != 2 && monitoring.state != -1 && System.currentTimeMillis() < end)
				monitoring.wait(50);
		}
		return monitoring;
	}

	private static IPEndPoint loopback(int port) {
		return new IPEndPoint(InetAddress.getLoopbackAddress(), port);
	}

	@Test
	public void udpSingleAndSplitMessagesComeBack() throws Exception {
		Client client = new Client();
		for (byte[] data : Arrays.asList(message(100), message(3000))) {
			UdpServiceSendMonitoring monitoring = await(client.send(loopback(server.getUdpPort()), 5, data));
			assertEquals(2, monitoring.state);
			assertArrayEquals(data, monitoring.callbackData);
		}
	}

	@Test
	public void notStateMessageBringsTheServersRequest() throws Exception {
		Client client = new Client();
		client.sendByNotState(loopback(server.getUdpPort()), 8, message(20));
		byte[] request = client.requests.poll(20, TimeUnit.SECONDS);
		assertArrayEquals(message(20), request);
	}

	@Test
	public void sendWithNoAnswerFailsAfterTheTimeout() throws Exception {
		DatagramSocket silent = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		try {
			Client client = new Client();
			client.setTimeout(500);
			long start = System.currentTimeMillis();
			UdpServiceSendMonitoring monitoring = await(client.send(loopback(silent.getLocalPort()), 5, message(10)));
			assertEquals(-1, monitoring.state);
			assertTrue(System.currentTimeMillis() - start >= 500);
		} finally {
			silent.close();
		}
	}

	@Test
	public void tcpSplitMessageComesBack() throws Exception {
		Client client = new TcpClient();
		byte[] data = message(4000);
		UdpServiceSendMonitoring monitoring = await(client.send(loopback(server.getTcpPort()), 6, data));
		assertEquals(2, monitoring.state);
		assertArrayEquals(data, monitoring.callbackData);
	}
}
