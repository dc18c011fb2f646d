/*
 * Checks UdpService over loopback. It sends over UDP and TCP to a PacketServer whose answer must
 * equal the data sent, and over UDP to a raw DatagramSocket that replies with hand-built packets.
 * It also covers not-state messages that bring the server's request back, and timeouts. send
 * returns a UdpServiceSendMonitoring at once. await() waits on it until state is 2, with the reply
 * in callbackData, or -1 for failure.
 */
package evratix.framework.udp;

import static org.junit.Assert.*;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubserver.PacketServer;

public class UdpServiceTest {

	static class Client extends UdpService {
		/**
		 * Requests pushed by the server arrive through receiveCallbackDataHandle; the queue lets
		 * the test thread wait for them.
		 */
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
			// Answers every pushed request with the single byte 1.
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
		// Both ports 0, so free UDP and TCP ports are chosen; tests read them back from the
		// server.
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
		// wait() needs the monitor held; each 50 ms wait re-checks the state even without a
		// notify, and after 20 s the monitoring is returned in whatever state it has.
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
			// 100 bytes fit in one packet, while 3000 have to be split and joined again.
			UdpServiceSendMonitoring monitoring = await(client.send(loopback(server.getUdpPort()), 5, data));
			assertEquals(2, monitoring.state);
			assertArrayEquals(data, monitoring.callbackData);
		}
	}

	private static void sendPacket(DatagramSocket peer, DatagramPacket to, UUID id, int actType, int dataCount, int dataIndex, byte[] data) throws IOException {
		SocketPecket packet = new SocketPecket();
		packet.udpUid = "peer";
		packet.udpPwd = "";
		packet.id = id;
		packet.actType = actType;
		packet.commandType = -1;
		packet.dataCount = dataCount;
		packet.dataIndex = dataIndex;
		packet.dataLength = data.length;
		packet.data = data;
		// The serialized packet goes back to the address and port the request came from.
		byte[] bytes = packet.serialize();
		peer.send(new DatagramPacket(bytes, bytes.length, to.getSocketAddress()));
	}

	@Test
	public void splitAnswerComesWholeAfterAKeepAliveAndAnImpossibleFragmentCount() throws Exception {
		DatagramSocket peer = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		try {
			Client client = new Client();
			byte[] data = message(3000);
			UdpServiceSendMonitoring monitoring = client.send(loopback(peer.getLocalPort()), 5, data);
			DatagramPacket received = new DatagramPacket(new byte[4096], 4096);
			peer.receive(received);
			SocketPecket request = new SocketPecket();
			assertTrue(request.deserialize(received.getData()));
			// A packet with an unknown id, type -1 and Integer.MAX_VALUE parts must not disturb
			// the real exchange that follows.
			sendPacket(peer, received, UUID.randomUUID(), -1, Integer.MAX_VALUE, 0, new byte[] { 1 });
			// A keep-alive for the three-part request, then the three-part answer.
			sendPacket(peer, received, request.id, 2, 3, 2, new byte[0]);
			for (int i = 0; i < 3; i++)
				sendPacket(peer, received, request.id, 1, 3, i, Arrays.copyOfRange(data, i * 1280, Math.min(data.length, i * 1280 + 1280)));
			assertEquals(2, await(monitoring).state);
			assertArrayEquals(data, monitoring.callbackData);
			IPEndPoint from = new IPEndPoint(received.getAddress(), received.getPort());
			// Two IPEndPoints for the same address and port give the same hash code.
			assertEquals(from.hashCode(), new IPEndPoint(received.getAddress(), received.getPort()).hashCode());
		} finally {
			peer.close();
		}
	}

	@Test
	public void notStateMessageBringsTheServersRequest() throws Exception {
		Client client = new Client();
		client.sendByNotState(loopback(server.getUdpPort()), 8, message(20));
		// sendByNotState gives nothing to await; the server's request comes back through the
		// callback queue within 20 s.
		byte[] request = client.requests.poll(20, TimeUnit.SECONDS);
		assertArrayEquals(message(20), request);
	}

	@Test
	public void sendWithNoAnswerFailsAfterTheTimeout() throws Exception {
		DatagramSocket silent = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		try {
			Client client = new Client();
			// With a 500 ms timeout and a socket that never answers, state must become -1, no
			// sooner than 500 ms after sending.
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
		// Another target: the receive thread's failure on the old connection leaves the new one.
		PacketServer other = new PacketServer(0, 0);
		try {
			monitoring = await(client.send(loopback(other.getTcpPort()), 6, data));
			assertEquals(2, monitoring.state);
			assertArrayEquals(data, monitoring.callbackData);
		} finally {
			other.close();
		}
	}
}
