/*
 * Runs the same exchange with a packet server on the loopback address, first over UDP with Client
 * and then over TCP with TcpClient, on the ports given as the two arguments. For a short text and
 * a long one, talk sends each with command 1 and waits on the returned monitoring object until its
 * state is 2 or -1. It prints whether the reply equals the text sent. It then sends a not-state
 * message with command 2 and waits for a request from the server, which receiveCallbackDataHandle
 * queues.
 */
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import evratix.framework.udp.IPEndPoint;
import evratix.framework.udp.SocketTypeEnum;
import evratix.framework.udp.UdpService;
import evratix.framework.udp.UdpServiceSendMonitoring;

/**
 * Sends a short message, one longer than a packet and a not-state message to the packet server,
 * over UDP and then over TCP. Arguments: the server's UDP port and TCP port on this machine.
 */
public class UdpExample
{
	static class Client extends UdpService
	{
		/**
		 * Filled by receiveCallbackDataHandle and read in talk with a poll that blocks for up to
		 * ten seconds.
		 */
		final BlockingQueue<String> requests = new LinkedBlockingQueue<String>();

		Client() throws IOException
		{
			super();
		}

		protected String getUid()
		{
			return "example";
		}

		protected String getPwd()
		{
			return "";
		}

		/**
		 * Each request from the server is queued as UTF-8 text and answered with the UTF-8 bytes
		 * of the word answered.
		 */
		protected byte[] receiveCallbackDataHandle(IPEndPoint server, int commandType, byte[] data)
		{
			requests.add(new String(data, StandardCharsets.UTF_8));
			return "answered".getBytes(StandardCharsets.UTF_8);
		}

		protected void receiveCallbackDataHandleByNotState(IPEndPoint server, int commandType, byte[] data)
		{
		}
	}

	static class TcpClient extends Client
	{
		TcpClient() throws IOException
		{
			super();
		}

		protected SocketTypeEnum getSocketType()
		{
			return SocketTypeEnum.TCP;
		}
	}

	public static void main(String[] args) throws Exception
	{
		talk("UDP", new Client(), Integer.parseInt(args[0]));
		talk("TCP", new TcpClient(), Integer.parseInt(args[1]));
	}

	static void talk(String name, Client client, int port) throws Exception
	{
		IPEndPoint server = new IPEndPoint(InetAddress.getLoopbackAddress(), port);
		// Ten ASCII characters repeated 300 times give 3000 characters, which is 3000 bytes in
		// UTF-8.
		String longText = "0123456789".repeat(300);
		for (String text : new String[] { "hello", longText })
		{
			UdpServiceSendMonitoring monitoring = client.send(server, 1, text.getBytes(StandardCharsets.UTF_8));
			// wait needs the monitor of the object it is called on, or it throws
			// IllegalMonitorStateException. The 100 ms timeout makes the loop check state again
			// even when no notify comes.
			synchronized (monitoring)
			{
				while (monitoring.state != 2 && monitoring.state != -1)
					monitoring.wait(100);
			}
			// callbackData is read only in state 2, and state -1 is reported as no reply.
			String reply = monitoring.state == 2 ? new String(monitoring.callbackData, StandardCharsets.UTF_8) : null;
			System.out.println(name + " sent " + text.length() + " chars, state " + monitoring.state
					+ ", reply " + (reply == null ? "none" : reply.length() + " chars, equal: " + reply.equals(text)));
		}
		client.sendByNotState(server, 2, "not-state ping".getBytes(StandardCharsets.UTF_8));
		System.out.println(name + " not-state sent; the server's request: "
				+ client.requests.poll(10, TimeUnit.SECONDS));
	}
}
