/*
 * Sends and receives length-prefixed byte frames over one client TCP socket. send opens or reuses
 * the connection through connectTo, then writes a 4-byte length followed by the payload. A daemon
 * thread, made by the model registered with ThreadBinding, calls tryReceive, which reads frames
 * off the current socket and queues each one on ReceiveTask for the callback. socketService is
 * shared by senders and the receive thread. A receive failure closes and clears it, so the next
 * send reconnects.
 */
package evratix.framework.udp;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.UUID;

import evratix.framework.commonModel.IThreadBindingModel;
import evratix.framework.commonModel.NHelp;
import evratix.framework.commonModel.ThreadBinding;
import evratix.framework.io.ByteArrayPool;

public class TcpListener extends SocketListener implements ISocketSend
{
    private Socket socketService;
    /**
     * This field hides the inherited socketServiceLock, so connectTo and tryReceive synchronize on
     * TcpListener's own object.
     */
    private final Object socketServiceLock = new Object();

    private final UUID socketClientUUID = UUID.randomUUID();
    private final byte[] socketClientUUIDBytes = new byte[16];
    private IPEndPoint connectIpEndPoint = null;
    
    public TcpListener(ISocketCallback socketCallback) throws IOException
    {
    	super(socketCallback);	
        Init();
    }

    private void Init() throws IOException
    {
    	long lsb = socketClientUUID.getLeastSignificantBits();
    	long msb = socketClientUUID.getMostSignificantBits();
    	// Each 64-bit half is written big-endian. For i = 0 the shift is 56, so the top byte of
    	// msb lands at index 0 and the top byte of lsb at index 8.
    	for(int i=0,j=8;i<8;i++,j++){
    		socketClientUUIDBytes[i]=(byte)((msb >>> 8 *(7-i)) & 0xFF);
    		socketClientUUIDBytes[j]=(byte)((lsb >>> 8 *(7-i)) & 0xFF);
    	}
    	
    	// The receive thread is created in init and only started in start, so start relies on init
    	// having run first. The loop holds lockValue for the whole of each tryReceive call.
    	ThreadBinding.add(UUID.randomUUID(), new IThreadBindingModel()
        {
            private Object lockValue = new Object();
            private boolean cancelled = false;

            public void init()
            {
                synchronized (lockValue)
                {
                    socketReceiveService = new Thread(new Runnable()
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
                    }, "evratix.tcp.service.receive");
                }
            }

            public void exit()
            {
                cancelled = true;
                try
                {
                    // The socket is closed before lockValue is taken, so a blocked read fails and
                    // the receive thread leaves tryReceive, freeing the lock the interrupt below
                    // needs.
                    if (socketService != null) socketService.close();
                } catch (IOException e) {
					e.printStackTrace();
				}
                finally
                {
                	synchronized (lockValue)
                    {
                        socketReceiveService.interrupt();
                        socketReceiveService = null;
                    }
                }                
            }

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
        Socket socket = socketService;
       	try
        {
            // With no usable connection yet, the method sleeps and returns, so the outer loop
            // keeps polling until send has connected.
            if (socket == null || !socket.isConnected() || socket.isClosed() || socket.isInputShutdown())
            {
                NHelp.threadSleep();
                return;
            }
            InputStream input = null;
            try
            {
            	input = socket.getInputStream();
            	// Frames are read one after another until an exception, such as a closed socket,
            	// ends the loop.
            	while(true)
            	{
            	 	byte[] dataLengthBytes = new byte[4];
                    int dataLengthBytesIndex = 0;
                    // The 4-byte length prefix is gathered across as many reads as it takes, with
                    // a sleep whenever a read returns nothing.
                    while(dataLengthBytes.length > dataLengthBytesIndex){
                    	int dataLengthBytesReadLength = input.read(dataLengthBytes, dataLengthBytesIndex, dataLengthBytes.length - dataLengthBytesIndex);
                    	dataLengthBytesIndex += dataLengthBytesReadLength;
                    	if(dataLengthBytesReadLength == 0)
                    	{
                            NHelp.threadSleep();
                    	}
                    }
            		int dataLength = bytesHL2Int(dataLengthBytes);
            		if(dataLength < 0)
            		{
            			throw new IOException("Invalid data length: " + dataLength);
            		}
            		byte[] buf = null;
            		// Lengths at or above ByteArrayPool.BUF_LENGTH use a pooled buffer, which must
            		// be at least that long, while smaller lengths get an exact-size array. The
            		// callback receives buf itself, so a pooled buffer can be longer than the
            		// frame.
            		if(dataLength >= ByteArrayPool.BUF_LENGTH){
            			buf = ByteArrayPool.takeBuffer();
            		}else{
            			buf = new byte[dataLength];
            		}
            		if(buf == null || buf.length < dataLength)
            		{
            			throw new IOException("Data length exceeds buffer size: " + dataLength);
            		}
            		int readIndex = 0;
            		// A zero-length frame takes one zero-byte read, sleeps once and then breaks,
            		// handing on an empty array.
            		while(true){
            			int readLength = input.read(buf, readIndex, dataLength - readIndex);
            			readIndex += readLength;
            			if(readLength == 0)
            			{
                            NHelp.threadSleep();
            			}
            			if(dataLength > readIndex)
            			{
            				continue;
            			}
            			break;
            		}
            		InetSocketAddress isa = (InetSocketAddress)socket.getRemoteSocketAddress();
                    IPEndPoint clientIpEndPoint = new IPEndPoint(isa.getAddress(), isa.getPort());
                    ReceiveTaskRunnable receiveRunnable = new ReceiveTaskRunnable(socketCallback, clientIpEndPoint, buf);
                    
                    ReceiveTask.Value.enqueueQueue(receiveRunnable); 
                    tryInternetRate(1, dataLength);
            	}               
            } finally {
                // Closing a socket's input stream also closes the socket itself.
                if (input != null) input.close();
            }       
        }
        catch (Exception ex)
        {
            synchronized (socketServiceLock)
            {
                // The socket is closed only if socketService is still the one this call read from,
                // because connectTo may already have replaced it with a new connection that must
                // stay open.
                if (socket == socketService) close();
            }
        	ex.printStackTrace();
        }
    }

    private void close()
    {
        try
        {
            if (socketService != null) socketService.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            socketService = null;
        }
    }

    /**
     * A reconnect happens when there is no socket, when the target differs from the last one, or
     * when the socket to the same target is no longer connected or is closed. Otherwise the method
     * returns true and the socket is reused. A reconnect polls isConnected up to 100 times with
     * sleeps between, returning true on success and false if connecting throws.
     */
    private boolean connectTo(IPEndPoint targetIpEndPoint)
    {
    	boolean result = true;
        synchronized (socketServiceLock)
        {
        	boolean isExecuteConnect = false;
        	if(socketService == null){
        		isExecuteConnect = true;
        	}else if(targetIpEndPoint.equals(connectIpEndPoint)){
        		if(!socketService.isConnected() || socketService.isClosed()){
        			isExecuteConnect = true;
        		}
        	}else{
        		isExecuteConnect = true;
        	}
        	// The target is recorded before connecting, so a failed attempt still counts as the
        	// target for the next comparison.
        	connectIpEndPoint = targetIpEndPoint;
            if (isExecuteConnect)
            {
            	result = false;
                try 
                {
                    close();
                    socketService = new Socket();
                    socketService.setTrafficClass(IPTOS_LOWDELAY);
                    socketService.setKeepAlive(true);
                    socketService.setTcpNoDelay(true);
                    socketService.setReceiveBufferSize(8192);
                    // Linger enabled with a zero timeout makes close reset the connection instead
                    // of shutting it down gracefully.
                    socketService.setSoLinger(true, 0);
                    socketService.connect(new InetSocketAddress(targetIpEndPoint.getIp(), targetIpEndPoint.getPort()));
                    //连接延时
                    for(int i=0;i<100;i++)
                    {
                        if (socketService.isConnected())
                        {
                            return true;
                        }
                        NHelp.threadSleep();
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }
		return result;
    }

    public boolean send(IPEndPoint targetIpEndPoint, byte[] sendData)
    {
    	boolean result = true;
        try
        {
            if (!connectTo(targetIpEndPoint))
            {
            	result = false;
                return result;
            }
            OutputStream os = socketService.getOutputStream();
            DataOutputStream dos = new DataOutputStream(os);
    		dos.write(int2BytesLH(sendData.length));
    		dos.flush();
    		int socketBufSize = socketService.getSendBufferSize();
    		int sendIndex = 0;
    		// The payload is written in slices of the socket's send buffer size. With 10000 bytes
    		// and an 8192-byte buffer, one 8192-byte write is followed by a 1808-byte write, after
    		// which sendIndex becomes 16384 and the loop ends.
    		while(sendIndex < sendData.length){
    			if(sendData.length - sendIndex > socketBufSize)
    			{
    				dos.write(sendData, sendIndex, socketBufSize);
        			sendIndex += socketBufSize;
    			}else{
    				dos.write(sendData, sendIndex, sendData.length - sendIndex);
    				sendIndex += socketBufSize;
    			}
    			dos.flush();
    		}
        }
        catch (IOException e)
        {
        	result = false;
        	e.printStackTrace();
        } 
		return result;
    }
    
    /**
     * Splits n into four bytes, least significant first, so 258 becomes {2, 1, 0, 0}.
     */
    private static byte[] int2BytesLH(int n) {                
        byte[] b = new byte[4];                                
        b[0] = (byte) (n & 0xff);                    
        b[1] = (byte) (n >> 8 & 0xff);    
        b[2] = (byte) (n >> 16 & 0xff);    
        b[3] = (byte) (n >> 24 & 0xff);    
        return b;                                            
    }
    
    /**
     * Reverses the order of the four bytes before decoding them with NHelp.bytes2Integer.
     */
    private static int bytesHL2Int(byte[] n){
    	byte[] b = new byte[4];
        b[3] = n[0];    
        b[2] = n[1];    
        b[1] = n[2];    
        b[0] = n[3];  
        return NHelp.bytes2Integer(b);
    }

	private static final int IPTOS_LOWDELAY = 0x10;
}
