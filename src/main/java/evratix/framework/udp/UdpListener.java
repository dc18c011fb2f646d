/*
 * Exchanges datagrams through one DatagramSocket bound to a system-chosen local port. A daemon
 * thread, made by the model registered with ThreadBinding, calls tryReceive in a loop; tryReceive
 * blocks for each datagram and queues it on ReceiveTask for the callback. send calls trySend on
 * the same socket. Both paths report traffic through tryInternetRate, with 1 for received bytes
 * and 0 for sent bytes.
 */
package evratix.framework.udp;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.UUID;

import evratix.framework.commonModel.IThreadBindingModel;
import evratix.framework.commonModel.ThreadBinding;

public class UdpListener extends SocketListener implements ISocketSend
{   
	private DatagramSocket socketService;
	
    protected UdpListener(ISocketCallback socketCallback) throws SocketException
    {
        super(socketCallback);
        socketService = new DatagramSocket();
        ThreadBinding.add(UUID.randomUUID(), new IThreadBindingModel()
        {
            private Object lockValue = new Object();
            private boolean cancelled = false;

            public void exit()
            {
                cancelled = true;
                // Closing the socket makes a blocked receive throw, so the loop leaves tryReceive
                // and releases lockValue before the interrupt below takes it.
                socketService.close(); 
                synchronized (lockValue)
                {
                    socketReceiveService.interrupt();
                    socketReceiveService = null;
                }
            }

            public void init()
            {
                synchronized (lockValue)
                {
                    socketReceiveService = new Thread(
                    		new Runnable()
	                        {
	                            public void run()
	                            {
	                                while (!cancelled)
	                                {
	                                    synchronized (lockValue)
	                                    {
	                                        tryReceive();
	                                    }
	                                }
	                            }
	                        }, "evratix.udp.service.receive");
                }
            }

            // Starts the thread made in init, so init must run first.
            public void start()
            {
                synchronized (lockValue)
                {
                	cancelled = false;
                    socketReceiveService.setDaemon(true);
                    socketReceiveService.start();
                }
            }
        });
    }

    private void tryReceive()
    {
        try
        {
        	// A fresh buffer is asked for on every receive, and a datagram longer than the buffer
        	// is truncated to its size.
        	byte[] receivePacketBuf = socketCallback.getReceiveBuffer();
        	DatagramPacket receivePacket = new DatagramPacket(receivePacketBuf, receivePacketBuf.length);
            socketService.receive(receivePacket);

            IPEndPoint clientIpEndPoint = new IPEndPoint(receivePacket.getAddress(), receivePacket.getPort());
            // getData returns the callback's buffer array itself, so the handler gets the whole
            // array. The datagram's length is used only for the rate report.
            ReceiveTaskRunnable receiveRunnable = new ReceiveTaskRunnable(socketCallback, clientIpEndPoint, receivePacket.getData());
            ReceiveTask.Value.enqueueQueue(receiveRunnable);
            tryInternetRate(1, receivePacket.getLength());
        }
        catch (Exception ex)
        {
            // Errors, including the one a close causes, are printed, and the outer loop keeps
            // calling until cancelled.
            ex.printStackTrace();
        }
    }

    protected final boolean trySend(IPEndPoint targetIpEndPoint, byte[] sendData)
    {
        boolean result = true;
        try
        {
        	DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, targetIpEndPoint.getIp(), targetIpEndPoint.getPort());
            socketService.send(sendPacket);
            tryInternetRate(0, sendData.length);
        }
        catch (Exception ex)
        {
        	result = false;
            ex.printStackTrace();
        }
        return result;
    }
    
    public boolean send(IPEndPoint targetIpEndPoint, byte[] sendData)
    {
    	return trySend(targetIpEndPoint, sendData);
    }
}
