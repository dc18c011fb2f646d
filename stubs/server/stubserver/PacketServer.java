/*
 * Stand-in for the packet server that UdpService's callers talk to. That server is not part of
 * this code and can't be had here, so this small replacement listens on loopback and does the
 * protocol work with the project's own UdpService: every packet it receives, over UDP or over a
 * TCP connection, goes to the public receiveCallback of a UdpService of its own, which acks,
 * merges split packets, calls the handler below, answers and retries as the framework writes it.
 * The handler answers a stateful request with the request's bytes (an echo); a not-state message
 * is logged and its data sent back to the sender as a stateful request.
 *
 * Run: java -cp target/classes:target/test-classes stubserver.PacketServer UDP_PORT TCP_PORT
 */
package stubserver;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import evratix.framework.udp.IPEndPoint;
import evratix.framework.udp.UdpService;
import evratix.framework.udp.UdpServiceSendMonitoring;

public class PacketServer
{
    private final Service service = new Service();
    private final DatagramSocket udpSocket;
    private final ServerSocket tcpSocket;

    /**
     * A port of 0 takes a free one; getUdpPort and getTcpPort tell which.
     */
    public PacketServer(int udpPort, int tcpPort) throws IOException
    {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        udpSocket = new DatagramSocket(new InetSocketAddress(loopback, udpPort));
        tcpSocket = new ServerSocket(tcpPort, 50, loopback);
        startDaemon(new Runnable()
        {
            public void run()
            {
                receiveUdp();
            }
        });
        startDaemon(new Runnable()
        {
            public void run()
            {
                acceptTcp();
            }
        });
    }

    public int getUdpPort()
    {
        return udpSocket.getLocalPort();
    }

    public int getTcpPort()
    {
        return tcpSocket.getLocalPort();
    }

    public void close() throws IOException
    {
        udpSocket.close();
        tcpSocket.close();
    }

    private void receiveUdp()
    {
        while (!udpSocket.isClosed())
        {
            try
            {
                byte[] buffer = service.getReceiveBuffer();
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                udpSocket.receive(packet);
                service.receiveCallback(new IPEndPoint(packet.getAddress(), packet.getPort()), buffer);
            }
            catch (IOException ex)
            {
                log("udp: " + ex.getMessage());
            }
        }
    }

    private void acceptTcp()
    {
        while (!tcpSocket.isClosed())
        {
            try
            {
                serveTcp(tcpSocket.accept());
            }
            catch (IOException ex)
            {
                log("tcp: " + ex.getMessage());
            }
        }
    }

    /**
     * A local UDP socket stands for the connection: the service answers to its address, and what
     * arrives there goes back to the client as frames (a 4-byte little-endian length, then the
     * packet) over the connection.
     */
    private void serveTcp(final Socket connection) throws IOException
    {
        final DatagramSocket relay = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        final IPEndPoint relayEndPoint = new IPEndPoint(relay.getLocalAddress(), relay.getLocalPort());
        log("tcp connection from " + connection.getRemoteSocketAddress());
        startDaemon(new Runnable()
        {
            public void run()
            {
                try
                {
                    DataInputStream input = new DataInputStream(connection.getInputStream());
                    byte[] length = new byte[4];
                    while (true)
                    {
                        input.readFully(length);
                        byte[] frame = new byte[(length[0] & 0xFF) | (length[1] & 0xFF) << 8 | (length[2] & 0xFF) << 16 | (length[3] & 0xFF) << 24];
                        input.readFully(frame);
                        service.receiveCallback(relayEndPoint, frame);
                    }
                }
                catch (IOException ex)
                {
                    log("tcp connection closed");
                }
                finally
                {
                    relay.close();
                }
            }
        });
        startDaemon(new Runnable()
        {
            public void run()
            {
                try
                {
                    OutputStream output = connection.getOutputStream();
                    byte[] buffer = new byte[65536];
                    while (true)
                    {
                        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                        relay.receive(packet);
                        int n = packet.getLength();
                        output.write(new byte[] { (byte) n, (byte) (n >> 8), (byte) (n >> 16), (byte) (n >> 24) });
                        output.write(buffer, 0, n);
                        output.flush();
                    }
                }
                catch (IOException ex)
                {
                    try
                    {
                        connection.close();
                    }
                    catch (IOException ignored)
                    {
                    }
                }
            }
        });
    }

    private static void startDaemon(Runnable runnable)
    {
        Thread thread = new Thread(runnable, "packet-server");
        thread.setDaemon(true);
        thread.start();
    }

    private static void log(String text)
    {
        System.out.println("[packet-server] " + text);
    }

    private static final class Service extends UdpService
    {
        Service() throws IOException
        {
            super();
        }

        @Override
        protected String getUid()
        {
            return "packet-server";
        }

        @Override
        protected String getPwd()
        {
            return "";
        }

        @Override
        protected byte[] receiveCallbackDataHandle(IPEndPoint clientIpEndPoint, int commandType, byte[] receiveData)
        {
            log("request " + commandType + " from " + clientIpEndPoint + ": " + receiveData.length + " bytes, answered with the same");
            return receiveData;
        }

        @Override
        protected void receiveCallbackDataHandleByNotState(IPEndPoint clientIpEndPoint, final int commandType, byte[] receiveData)
        {
            log("not-state message " + commandType + " from " + clientIpEndPoint + ": " + receiveData.length + " bytes, sent back as a request");
            final UdpServiceSendMonitoring monitoring = send(clientIpEndPoint, commandType, receiveData);
            startDaemon(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        synchronized (monitoring)
                        {
                            while (monitoring.state != 2 && monitoring.state != -1)
                                monitoring.wait(100);
                        }
                        log("request " + commandType + " to the client: " + (monitoring.state == 2
                                ? "answered with " + monitoring.callbackData.length + " bytes" : "failed"));
                    }
                    catch (InterruptedException ignored)
                    {
                    }
                }
            });
        }
    }

    public static void main(String[] args) throws Exception
    {
        PacketServer server = new PacketServer(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
        log("listening on udp 127.0.0.1:" + server.getUdpPort() + " and tcp 127.0.0.1:" + server.getTcpPort());
        Thread.currentThread().join();
    }
}
