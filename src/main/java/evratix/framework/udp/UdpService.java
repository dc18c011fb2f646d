/*
 * Runs a reliable request/reply protocol over a socket listener. Outgoing payloads are cut into
 * pieces of at most 1280 bytes, each tagged with a shared UUID, a piece count and an index, and
 * BUS_DATA and SYS_RECEIVE_CALLBACK pieces are resent every 2500 ms until acknowledged or a retry
 * cap is reached. Incoming packets flow from receiveCallback into receiveCallbackExecuteCore,
 * which acknowledges, drops duplicates and reassembles multi-piece messages in listPacketMerge. It
 * then hands complete BUS_DATA to the subclass handler and sends the handler's return value back
 * under the same id. The sender tracks each request in listSendMonitoring, whose state moves to 1
 * on acknowledgements and ends at 2 (reply received) or -1 (failure or timeout), waking waiters;
 * the receiver tracks each request in listReceiveMonitoring. Two timers and three queue tasks
 * expire stale entries, resend pieces and send wait notices while a handler runs.
 */
package evratix.framework.udp;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

import evratix.framework.commonModel.BaseQueueTaskExecute;
import evratix.framework.commonModel.GlobalTimer;
import evratix.framework.commonModel.NHelp;
import evratix.framework.io.ByteArrayPool;

public abstract class UdpService
	implements ISocketCallback
{
    /**
     * The listener is built in the constructor, so an overridden getSocketType runs before any
     * subclass constructor body and must not rely on subclass fields.
     */
    protected UdpService()
		throws IOException
	{
        init();

        {
            // Every 128 ms, send records whose feedbackTime is older than getTimeout() are
            // expired: with the default 8000 ms, a record untouched since time t expires at the
            // first tick after t+8000. An expired record is forced to -1 unless it already reached
            // 2, then its waiters are woken and it is removed.
            NHelp.setTimerSchedule(new GlobalTimer.ThreadTaskRunnable(){
                public void run(GlobalTimer.ThreadTask obj)
                {
                    for (int i = 0; i < listSendMonitoring.size(); i++)
                    {
                        UdpServiceSendMonitoring val = null;
                        // size was read without the lock, so the index is checked again inside it,
                        // since another thread may have shrunk the list in between.
                        synchronized (listSendMonitoring)
                        {
                            if (listSendMonitoring.size() > i)
                            {
                                val = listSendMonitoring.get(i);
                            }
                        }
                        if (val != null && System.currentTimeMillis() - getTimeout() > val.feedbackTime)
                        {
                            if (val.state != 2)
                            {
                                val.state = -1;
                            }

                            if (val.state == 2 || val.state == -1)
                            {
                                // Waiters are notified while holding the record's own monitor, the
                                // same lock updateUdpServiceSendMonitoring uses.
                                synchronized (val)
                                {
                                    val.notifyWaitAll();
                                }

                                synchronized (listSendMonitoring)
                                {
                                    listSendMonitoring.remove(val);
                                }
                            }
                        }
                    }
                }
            }, 128, 128);
            // Every 16 s, reassembly buffers idle for more than four timeouts (32000 ms at the
            // default 8000 ms) are dropped together with the receive record of the same id, so
            // pieces of a message that never completes do not accumulate.
            NHelp.setTimerSchedule(new GlobalTimer.ThreadTaskRunnable(){
                public void run(GlobalTimer.ThreadTask obj)
                {
                    for (int i = 0; i < listPacketMerge.size(); i++)
                    {
                        UdpServicePecketMerge val = null;
                        synchronized (listPacketMerge)
                        {
                            if (listPacketMerge.size() > i)
                            {
                                val = listPacketMerge.get(i);
                            }
                        }
                        if (null != val && System.currentTimeMillis() - (val.lastMergeDate.getTime() + (getTimeout() * 4)) > 0)
                        {
                            synchronized (listPacketMerge)
                            {
                                listPacketMerge.remove(val);
                            }

                            synchronized (listReceiveMonitoring)
                            {
                                listReceiveMonitoring.removeER(val.id);
                            }
                        }
                    }
                }
            }
            , 16 * 1000
            , 16 * 1000 );
        }
    }

	/**
	 * Transport choice read by init; any value other than UDP selects TcpListener.
	 */
	protected SocketTypeEnum getSocketType()
	{
        return SocketTypeEnum.UDP;
    }

	/**
	 * Receive buffers come from ByteArrayPool; receiveCallback hands each one back after
	 * deserializing.
	 */
	public byte[] getReceiveBuffer()
	{
		return ByteArrayPool.takeBuffer();
	}

	public void internetRate(int typeVal, int byteLength)
	{
	}

    private ISocketSend socketListener = null;

    /**
     * Milliseconds. Besides expiring send records, this scales the merge expiry (times 4), the
     * resend cap (timeout/2500 + 1) and the delay before a receive record is finally dropped
     * (times 2).
     */
    private long timeout = 8 * 1000;
	public long getTimeout()
	{
		return timeout;
	}

	public void setTimeout(long val)
	{
		timeout = val;
	}

    private void init()
		throws IOException
	{
        SocketTypeEnum ste = getSocketType();
        if (ste == SocketTypeEnum.UDP)
        {
            socketListener = new UdpListener(this);
        }
        else
        {
            socketListener = new TcpListener(this);
        }
    }

    /**
     * Moves the send record for packetId to state unless it is already at 2 or -1, which are
     * final. Reaching either final state wakes waiters and removes the record, so later updates
     * for the same id find nothing and do nothing; an unknown id is ignored.
     */
    private void updateUdpServiceSendMonitoring(final UUID packetId, final int state, final byte[] data)
	{
        UdpServiceSendMonitoring obj = null;
        UdpServiceSendMonitoring objKey = new UdpServiceSendMonitoring(packetId);
        synchronized (listSendMonitoring)
        {
            // indexOf is given a fresh record built from packetId as the lookup key; indexOf and
            // get run under one lock so the index stays valid.
            int objIdx = listSendMonitoring.indexOf(objKey);
            if (objIdx > -1)
            {
                obj = listSendMonitoring.get(objIdx);
            }
        }
        if (obj != null)
        {
            boolean isRemove = false;
            // State is changed and waiters notified under the record's lock, and removal happens
            // afterwards under the list lock, so the two locks are never held together here.
            synchronized (obj)
            {
                obj.callbackData = data;
                if (obj.state != 2 && obj.state != -1)
                {
                    obj.state = state;
                }
                if (obj.state == 2 || obj.state == -1)
                {
                    obj.notifyWaitAll();
                    isRemove = true;
                }
            }
            if (isRemove)
            {
                synchronized (listSendMonitoring)
                {
                    listSendMonitoring.remove(obj);
                }
            }
        }
    }

    /// <param name="clientIpEndPoint">客户端IP</param>
    /// <param name="receiveData">二进制数据</param>
	public void receiveCallback(IPEndPoint clientIpEndPoint, byte[] receiveData)
	{
		// The buffer goes back to the pool once deserialize has run, whether it succeeded or not;
		// packets that fail to deserialize are dropped without any reply.
		final SocketPecket packet = new SocketPecket();
		final boolean isDeserializeSuccess = packet.deserialize(receiveData);
		ByteArrayPool.returnBuffer(receiveData);

		if (isDeserializeSuccess)
			receiveCallbackExecuteCore(clientIpEndPoint, packet);
    }

    private void receiveCallbackExecuteCore(IPEndPoint clientIpEndPoint, SocketPecket packet)
	{
        // Rejects malformed headers. dataCount must be 1..1677722, which is Integer.MAX_VALUE/1280
        // + 1 (2147483647/1280 = 1677721) and is the most pieces a payload of up to
        // Integer.MAX_VALUE bytes can need. dataIndex must lie in 0..dataCount-1.
        if (packet.dataCount < 1 || packet.dataCount > Integer.MAX_VALUE / PACKET_KERNEL_SIZE_SEND + 1 || packet.dataIndex < 0 || packet.dataIndex >= packet.dataCount)
            return;

        // Stateless messages skip acknowledgement, deduplication and reassembly and go straight to
        // the subclass.
        if (SocketActTypeConstant.BUS_DATA_NOT_STATE == packet.actType)
        {
            receiveCallbackDataHandleByNotState(clientIpEndPoint, packet.commandType, packet.data);
        }
        else
        {
            if (SocketActTypeConstant.BUS_DATA == packet.actType)
            {
                // Every BUS_DATA piece, duplicates included, is acknowledged at once with
                // SYS_RECEIVE_WAIT so the sender's resend task sees it as delivered.
                sendSingle(packet.id, clientIpEndPoint, SocketActTypeConstant.SYS_RECEIVE_WAIT, UDP_EMPTY_COMMAND_TYPE, packet.dataCount, packet.dataIndex, EMPTY_DATA);
            }
            else if (SocketActTypeConstant.SYS_RECEIVE_CALLBACK == packet.actType)
            {
                // Each reply piece is likewise acknowledged with SYS_RECEIVE_CALLBACK_OVER so the
                // replying side stops resending it.
                sendSingle(packet.id, clientIpEndPoint, SocketActTypeConstant.SYS_RECEIVE_CALLBACK_OVER, UDP_EMPTY_COMMAND_TYPE, packet.dataCount, packet.dataIndex, EMPTY_DATA);
            }

            // These three types concern a request this side sent, so they update its send record.
            if (SocketActTypeConstant.SYS_RECEIVE_WAIT == packet.actType || SocketActTypeConstant.SYS_RECEIVE_CALLBACK_WAIT == packet.actType || SocketActTypeConstant.SYS_RECEIVE_CALLBACK == packet.actType)
            {
                UdpServiceSendMonitoring obj = null;
                UdpServiceSendMonitoring objKey = new UdpServiceSendMonitoring(packet.id);
                synchronized (listSendMonitoring)
                {
                    int objIdx = listSendMonitoring.indexOf(objKey);
                    if (objIdx > -1)
                    {
                        obj = listSendMonitoring.get(objIdx);
                    }
                }
                if (obj != null)
                {
                    if (SocketActTypeConstant.SYS_RECEIVE_CALLBACK == packet.actType)
                    {
                        // listDIRT is allocated on the first reply piece, with the null check
                        // repeated under the record lock so two concurrent pieces cannot each
                        // allocate an array and lose the other's mark.
                        if (obj.listDIRT == null)
                            synchronized (obj)
                            {
                                if (obj.listDIRT == null)
                                    obj.listDIRT = new long[packet.dataCount];
                            }

                        if (packet.dataIndex < obj.listDIRT.length)
                            obj.listDIRT[packet.dataIndex] = System.currentTimeMillis();
                    }
                    else
                    {
                        // An acknowledgement or wait notice refreshes feedbackTime, which keeps
                        // the 128 ms sweep and the resend task from failing the request; zeroing
                        // the piece's listDIST slot stops its resends.
                        obj.feedbackTime = System.currentTimeMillis();
                        if (obj.listDIST != null && packet.dataIndex < obj.listDIST.length)
                            obj.listDIST[packet.dataIndex] = 0;
                    }
                }
            }
            else if (SocketActTypeConstant.SYS_RECEIVE_CALLBACK_OVER == packet.actType)
            {
                // Acknowledgement of one of this side's reply pieces: zeroing the slot ends the
                // resends done by runControlTaskByReceive.
                UdpServiceReceiveMonitoring obj = listReceiveMonitoring.get(packet.id);
                if (null != obj)
                {
                    obj.feedbackTime = System.currentTimeMillis();
                    if (obj.listDIST != null && packet.dataIndex < obj.listDIST.length)
                        obj.listDIST[packet.dataIndex] = 0;
                }
            }

            boolean isExists = false;

            UdpServiceReceiveMonitoring receiveMonitoring = null;

            if (SocketActTypeConstant.BUS_DATA == packet.actType)
            {
                // Get-or-create is done under the dictionary lock so two pieces of a new request
                // cannot create two records.
                synchronized (listReceiveMonitoring)
                {
                    receiveMonitoring = listReceiveMonitoring.get(packet.id);
                    if (null == receiveMonitoring)
                    {
                        receiveMonitoring = new UdpServiceReceiveMonitoring(packet.id, packet.dataCount);
                        listReceiveMonitoring.put(packet.id, receiveMonitoring);
                    }
                }
                // A nonzero listDIRT slot means the piece already arrived, so a resent piece is
                // not processed again; its acknowledgement was already sent above. An index beyond
                // the record's array is treated as a duplicate too.
                synchronized (receiveMonitoring)
                {
                    if (packet.dataIndex >= receiveMonitoring.listDIRT.length)
                    {
                        isExists = true;
                    }
                    else if (receiveMonitoring.listDIRT[packet.dataIndex] == 0)
                    {
                        receiveMonitoring.listDIRT[packet.dataIndex] = System.currentTimeMillis();
                    }
                    else
                        isExists = true;
                }
            }

            if (!isExists)
            {
                boolean canExecute = true;
                // Single-piece messages bypass merging. Multi-piece requests and replies are
                // stored slot by slot, and only the piece that fills the last empty slot
                // continues, carrying the whole payload: pieces of 1280, 1280 and 440 bytes yield
                // 3000 bytes of data.
                if (packet.dataCount > 1 && (SocketActTypeConstant.BUS_DATA == packet.actType || SocketActTypeConstant.SYS_RECEIVE_CALLBACK == packet.actType))
                {
                    UdpServicePecketMerge obj = null;
                    synchronized (listPacketMerge)
                    {
                        // A zero-slot instance serves only as the lookup key for indexOf.
                        UdpServicePecketMerge key = UdpServicePecketMerge.getKey(packet.id);

                        int idx = listPacketMerge.indexOf(key);

                        if (idx > -1)
                        {
                            obj = listPacketMerge.get(idx);
                        }

                        if (obj == null)
                        {
                            obj = new UdpServicePecketMerge(packet.id, packet.dataCount);

                            listPacketMerge.add(obj);
                        }
                    }

                    if (packet.dataIndex < obj.listPacket.length)
                        obj.listPacket[packet.dataIndex] = packet;

                    // Refreshing lastMergeDate keeps the 16 s sweep from dropping a message that
                    // is still receiving pieces.
                    obj.lastMergeDate = new Date();

                    if (obj.isMergeOver())
                    {
                        synchronized (listPacketMerge)
                        {
                            listPacketMerge.remove(obj);
                        }

                        packet.data = obj.getData();
                    }
                    else
                        canExecute = false;
                }

                if (!canExecute)
                {
                    // Only an incomplete reply reaches this branch; it still counts as progress,
                    // moving the send record to 1 without data.
                    if (SocketActTypeConstant.SYS_RECEIVE_WAIT == packet.actType || SocketActTypeConstant.SYS_RECEIVE_CALLBACK_WAIT == packet.actType || SocketActTypeConstant.SYS_RECEIVE_CALLBACK == packet.actType)
                    {
                        updateUdpServiceSendMonitoring(packet.id, 1, null);
                    }
                }
                else
                {
                    if (SocketActTypeConstant.SYS_RECEIVE_WAIT == packet.actType || SocketActTypeConstant.SYS_RECEIVE_CALLBACK_WAIT == packet.actType)
                    {
                        updateUdpServiceSendMonitoring(packet.id, 1, null);
                    }
                    else if (SocketActTypeConstant.SYS_RECEIVE_CALLBACK == packet.actType)
                    {
                        // The complete reply ends the request at state 2 with the reply bytes and
                        // wakes anyone waiting on the record that send returned.
                        updateUdpServiceSendMonitoring(packet.id, 2, packet.data);
                    }
                    else if (SocketActTypeConstant.BUS_DATA == packet.actType)
                    {
                        // Before the handler runs, a wait task is queued that sends
                        // SYS_RECEIVE_CALLBACK_WAIT every 500 ms while receiveMonitoring.state is
                        // 0. On the sender those notices refresh feedbackTime, so a handler slower
                        // than the timeout does not fail the request.
                        final ReceiveCallbackWaitTaskObject waitTaskObject = new ReceiveCallbackWaitTaskObject(this, packet.id, clientIpEndPoint, packet.dataCount, packet.dataIndex, System.currentTimeMillis(), receiveMonitoring);
                        receiveCallbackWaitTaskValue.enqueueQueue(waitTaskObject);

						byte[] callbackData;
                        try
                        {
                            callbackData = receiveCallbackDataHandle(clientIpEndPoint, packet.commandType, packet.data);
                        }
                        catch (Exception e)
                        {
							e.printStackTrace();
							// A throwing handler still produces a reply, with empty data.
							callbackData = EMPTY_DATA;
                        }
                        finally
                        {
                            // Setting state to 1 in finally stops the wait task whether or not the
                            // handler threw.
                            receiveMonitoring.state = 1;
                        }

                        // The reply reuses the request id and passes receiveMonitoring, so its
                        // pieces are tracked in that record's listDIST instead of in
                        // listSendMonitoring.
                        sendSplit(receiveMonitoring, packet.id, clientIpEndPoint, SocketActTypeConstant.SYS_RECEIVE_CALLBACK, UDP_EMPTY_COMMAND_TYPE, callbackData);
                    }
                }
            }
        }
    }

    /**
     * Starts a tracked request under a fresh random id. The returned record is the one later set
     * to 2 with callbackData when the reply arrives, or to -1 on failure or timeout.
     */
    public UdpServiceSendMonitoring send(IPEndPoint targetIpEndPoint, int commandType, byte[] sendData)
	{
        return sendSplit(null, UUID.randomUUID(), targetIpEndPoint, SocketActTypeConstant.BUS_DATA, commandType, sendData);
    }

    /**
     * Sends exactly one packet and tracks nothing: payloads over 1280 bytes are refused with an
     * exception, EMPTY_UUID serves as id and the packet is never resent.
     */
    public void sendByNotState(IPEndPoint targetIpEndPoint, int commandType, byte[] sendData)
		throws Exception
	{
        if (sendData.length > PACKET_KERNEL_SIZE_SEND)
            throw new Exception(String.format("Send Length='%d' Overflow Max Length='%d' Error.", sendData.length, PACKET_KERNEL_SIZE_SEND));
        sendSingle(EMPTY_UUID, targetIpEndPoint, SocketActTypeConstant.BUS_DATA_NOT_STATE, commandType, 1, 0, sendData);
    }

    /**
     * Splits sendData into pieces and sends each through sendSingle. The result record is always
     * created but is added to listSendMonitoring only when rm is null (a new request); for a
     * reply, rm's feedbackTime and listDIST are reset instead.
     */
    private UdpServiceSendMonitoring sendSplit(UdpServiceReceiveMonitoring rm, UUID id, IPEndPoint targetIpEndPoint, int actType, int commandType, byte[] sendData)
	{
        UdpServiceSendMonitoring result = new UdpServiceSendMonitoring(id);
        int dataIndex = 0;

        int dataCount;

        // dataCount is the ceiling of length/1280 with a minimum of 1: 0 bytes give 1 piece, 2560
        // bytes give 2, and 3000 bytes give 3 because 2560 < 3000.
        final int count = sendData.length / PACKET_KERNEL_SIZE_SEND;
        if (count == 0)
            dataCount = 1;
        else if (count * PACKET_KERNEL_SIZE_SEND < sendData.length)
            dataCount = count + 1;
        else
            dataCount = count;

        result.feedbackTime = System.currentTimeMillis();
        result.listDIST = new long[dataCount];

        if (null != rm)
        {
            rm.feedbackTime = System.currentTimeMillis();
            rm.listDIST = new long[dataCount];
        }
        else
            synchronized (listSendMonitoring)
            {
                // The record is registered before any piece goes out, so an acknowledgement that
                // arrives at once can find it.
                listSendMonitoring.add(result);
            }

        if (dataCount == 1)
        {
            sendSingle(id, targetIpEndPoint, actType, commandType, dataCount, dataIndex, sendData);

            // A nonzero listDIST slot marks a piece as sent but not yet acknowledged; the receive
            // path sets it back to 0.
            result.listDIST[dataIndex] = System.currentTimeMillis();

            if (null != rm) rm.listDIST[dataIndex] = System.currentTimeMillis();
        }
        else
        {
            byte[] sendDataPacket = null;
            int dataLength;

            int readIndex = 0;
            for (int i = 0; i < dataCount; i++)
            {
                dataIndex = i;

                // Each piece is 1280 bytes except possibly the last, which takes the remainder.
                if (sendData.length - readIndex >= PACKET_KERNEL_SIZE_SEND)
                    dataLength = PACKET_KERNEL_SIZE_SEND;
                else
                    dataLength = sendData.length - readIndex;

                sendDataPacket = new byte[dataLength];

                System.arraycopy(sendData, readIndex, sendDataPacket, 0, dataLength);

                readIndex += dataLength;

                sendSingle(id, targetIpEndPoint, actType, commandType, dataCount, dataIndex, sendDataPacket);

                result.listDIST[dataIndex] = System.currentTimeMillis();

                if (null != rm) rm.listDIST[dataIndex] = System.currentTimeMillis();
            }
        }

        return result;
    }

    /**
     * Builds, serializes and transmits one packet carrying the subclass's uid and pwd; the
     * listener's boolean result becomes isContinue of the resend item.
     */
    private void sendSingle(UUID id, IPEndPoint targetIpEndPoint, int actType, int commandType, int dataCount, int dataIndex, byte[] sendData)
	{
        SocketPecket packet = new SocketPecket();

        packet.udpUid = getUid();
        packet.udpPwd = getPwd();
        packet.actType = actType;
        packet.commandType = commandType;
        packet.id = id;
        packet.dataCount = dataCount;
        packet.dataIndex = dataIndex ;
        packet.dataLength = sendData.length;
        packet.data = sendData;

		byte[] packetBytes = packet.serialize();
		boolean isContinue = socketListener.send(targetIpEndPoint, packetBytes);

        // Only request and reply data pieces are retried, while acknowledgements and notices go
        // out once. The item keeps the serialized bytes so a resend does not rebuild the packet,
        // and sendRetryNumber becomes 1 for this first send.
        if (SocketActTypeConstant.BUS_DATA == actType || SocketActTypeConstant.SYS_RECEIVE_CALLBACK == actType)
        {
            ReceiveCallbackSendTaskObject rcsto = new ReceiveCallbackSendTaskObject();
            rcsto.isContinue = isContinue;
            rcsto.actType = actType;
            rcsto.service = this;
            rcsto.clientIpEndPoint = targetIpEndPoint;

            rcsto.packetId = packet.id;
            rcsto.packetDataCount = packet.dataCount;
            rcsto.packetDataIndex = packet.dataIndex;
            rcsto.packetSerializeData = packetBytes;
            rcsto.sendRetryNumber++;

            rcsto.sendDate = System.currentTimeMillis();
            receiveCallbackSendTaskValue.enqueueQueue(rcsto);
        }
    }

    protected abstract String getPwd();
    protected abstract String getUid();
	/**
	 * Handles one complete request and returns the reply payload, which is sent back split into
	 * pieces.
	 */
	protected abstract byte[] receiveCallbackDataHandle(IPEndPoint clientIpEndPoint, int commandType, byte[] receiveData);
	/**
	 * Receives packets sent with sendByNotState; nothing is sent back.
	 */
	protected abstract void receiveCallbackDataHandleByNotState(IPEndPoint clientIpEndPoint, int commandType, byte[] receiveData);


	private static final byte[] EMPTY_DATA = new byte[0];
	private static final UUID EMPTY_UUID = UUID.fromString("00000000-0000-0000-0000-000000000000");

    /**
     * Milliseconds between wait notices while a handler runs.
     */
    private static final int SEND_CALLBACK_WAIT_TIME = 500;
	/**
	 * Largest payload in bytes per packet; longer data is split by sendSplit.
	 */
	private static final int PACKET_KERNEL_SIZE_SEND = 1280;
    /**
     * Milliseconds between resends of an unacknowledged piece, counted from the previous sendDate.
     */
    private static final int SEND_CALLBACK_DATA_TIME = 2500;

    /// <summary>
    ///     是否需要等待回调执行后再同步响应
    /// </summary>
    private static final boolean IsSendReceiveCallbackWait = false;

    /**
     * commandType for acknowledgements, wait notices and replies, which carry no command.
     */
    private static final int UDP_EMPTY_COMMAND_TYPE = -1;

	/**
	 * Queue item for resending one piece: holds the serialized packet, its position, how often it
	 * has gone out and when it last did.
	 */
	public final class ReceiveCallbackSendTaskObject
	{
		public UdpService service;
		/**
		 * 客户端IP
		 */
		public IPEndPoint clientIpEndPoint;
		/**
		 * 二进制数据
		 */
		public byte[] packetSerializeData;
		public UUID packetId;
		public int packetDataCount;
		public int packetDataIndex;
		public int sendRetryNumber;
		public long sendDate;
		public int actType;

		/**
		 * Becomes false when the listener reports a failed send or when retrying stops, which then
		 * ends the request or reply.
		 */
		public boolean isContinue = true;
	}

	/**
	 * Queue worker that resends data pieces. run waits until 2500 ms after the last send, then
	 * checks the matching record: request pieces against listSendMonitoring, reply pieces against
	 * listReceiveMonitoring.
	 */
	public final class ReceiveCallbackSendTask extends BaseQueueTaskExecute<ReceiveCallbackSendTaskObject>
	{
		/**
		 * Sends the stored bytes again and re-queues the item, so each resend schedules the next
		 * check.
		 */
		private void exec(ReceiveCallbackSendTaskObject val)
		{
			val.isContinue = val.service.socketListener.send(val.clientIpEndPoint, val.packetSerializeData);
			val.sendDate = System.currentTimeMillis();
			val.sendRetryNumber++;

			super.enqueueQueue(val);
		}

		/**
		 * Resend policy for request pieces. With the default 8000 ms timeout the cap is 8000/2500
		 * + 1 = 4, so resends happen while sendRetryNumber is 1 to 4, giving at most five
		 * transmissions; then the request ends at -1. A record already gone leaves the task to end
		 * without any update.
		 */
		private void runControlTaskBySend(ReceiveCallbackSendTaskObject val)
		{
			if (val.isContinue)
			{
				UdpServiceSendMonitoring sm = null;
				UdpServiceSendMonitoring objKey = new UdpServiceSendMonitoring(val.packetId);
				synchronized (val.service.listSendMonitoring)
				{
					int objIndex = val.service.listSendMonitoring.indexOf(objKey);
					if (objIndex > -1)
						sm = val.service.listSendMonitoring.get(objIndex);
				}

				if (sm != null)
				{
					// A nonzero slot means the piece is still unacknowledged. An acknowledged
					// piece is not re-queued, and it fails the request only if feedbackTime is
					// older than 2000 ms (2500 - 500), meaning no acknowledgement or wait notice
					// came lately.
					if (sm.listDIST[val.packetDataIndex] != 0)
					{
						if (val.service.getTimeout() / SEND_CALLBACK_DATA_TIME + 1 >= val.sendRetryNumber)
							exec(val);
						else
							val.isContinue = false;
					}
					else if (System.currentTimeMillis() - (SEND_CALLBACK_DATA_TIME - SEND_CALLBACK_WAIT_TIME) > sm.feedbackTime)
						val.isContinue = false;
				}
			}

			// A failed listener send, exhausted retries and a stale acknowledged piece all end in
			// -1, which wakes waiters.
			if (val.isContinue == false)
				val.service.updateUdpServiceSendMonitoring(val.packetId, -1, null);
		}

		/**
		 * Resend policy for reply pieces, with the same cap as for requests; an acknowledged slot
		 * (0) or exhausted retries stop the task, and a missing record stops it without cleanup.
		 */
		private void runControlTaskByReceive(ReceiveCallbackSendTaskObject val)
		{
			if (val.isContinue)
			{
				UdpServiceReceiveMonitoring rm = val.service.listReceiveMonitoring.get(val.packetId);

				if (rm != null)
				{
					if (rm.listDIST[val.packetDataIndex] != 0 && val.service.getTimeout() / SEND_CALLBACK_DATA_TIME + 1 >= val.sendRetryNumber)
						exec(val);
					else
						val.isContinue = false;
				}
			}

			if (val.isContinue == false)
			{
				boolean removeRM;

				// The record leaves the dictionary now, and only if remove reports that it did is
				// a final removeER scheduled 2 times timeout later (16000 ms by default).
				synchronized (val.service.listReceiveMonitoring)
				{
					removeRM = val.service.listReceiveMonitoring.remove(val.packetId);
				}

				if (removeRM)
				{
					ReceiveMonitoringRemoveTaskObject rmrto = new ReceiveMonitoringRemoveTaskObject();
					rmrto.exeDate = System.currentTimeMillis() + getTimeout() * 2;
					rmrto.packetId = val.packetId;
					rmrto.service = val.service;

					val.service.receiveMonitoringRemoveTaskValue.enqueueQueue(rmrto);
				}
			}
		}

		@Override
		protected void run(ReceiveCallbackSendTaskObject val)
		{
			// sleepTime is the time already elapsed since sendDate; the worker sleeps for whatever
			// remains of 2500 ms.
			long sleepTime = System.currentTimeMillis() - val.sendDate;

			if (SEND_CALLBACK_DATA_TIME > sleepTime)
				NHelp.threadSleep(SEND_CALLBACK_DATA_TIME - sleepTime);

			// Only two types are ever queued: BUS_DATA, a request this side sent, and
			// SYS_RECEIVE_CALLBACK, a reply this side sent.
			if (val.actType == SocketActTypeConstant.BUS_DATA)
				runControlTaskBySend(val);
			else
				runControlTaskByReceive(val);
		}
	}

	/**
	 * Runs the delayed final removeER for receive records whose reply has finished.
	 */
	private final ReceiveMonitoringRemoveTask receiveMonitoringRemoveTaskValue = new ReceiveMonitoringRemoveTask();

	public class ReceiveMonitoringRemoveTaskObject
	{
		/**
		 * Absolute time in ms at which removeER should run.
		 */
		public long exeDate;
		public UUID packetId;
		public UdpService service;
	}

	public class ReceiveMonitoringRemoveTask extends BaseQueueTaskExecute<ReceiveMonitoringRemoveTaskObject>
	{
		@Override
		protected void run(ReceiveMonitoringRemoveTaskObject val)
		{
			// Sleeps until exeDate if it still lies ahead, then calls removeER under the
			// dictionary lock.
			long sleepTime = val.exeDate - System.currentTimeMillis();

			if (sleepTime > 0)
				NHelp.threadSleep(sleepTime);

			synchronized (val.service.listReceiveMonitoring)
			{
				val.service.listReceiveMonitoring.removeER(val.packetId);
			}
		}
	}

	/**
	 * Queue item that keeps notifying a requester while the handler for its request is still
	 * running.
	 */
	public final class ReceiveCallbackWaitTaskObject
	{
		public UdpService service;
		public UUID packetId;
		public IPEndPoint clientIpEndPoint;
		public int packetDataCount;
		public int packetDataIndex;
		/**
		 * Time of the last notice, initially the arrival time; the next notice is due 500 ms
		 * later.
		 */
		public long feedbackTime = 0;
		public UdpServiceReceiveMonitoring receiveMonitoring;

		public ReceiveCallbackWaitTaskObject(UdpService service, UUID packetId, IPEndPoint clientIpEndPoint, int packetDataCount, int packetDataIndex, long feedbackTime, UdpServiceReceiveMonitoring receiveMonitoring)
		{
			this.service = service;
			this.packetId = packetId;
			this.clientIpEndPoint = clientIpEndPoint;
			this.packetDataCount = packetDataCount;
			this.packetDataIndex = packetDataIndex;
			this.feedbackTime = feedbackTime;
			this.receiveMonitoring = receiveMonitoring;
		}
	}

	/**
	 * Loops by re-queuing itself: while receiveMonitoring.state is 0 it waits until 500 ms after
	 * feedbackTime, re-queues the item and sends SYS_RECEIVE_CALLBACK_WAIT for the piece. Once the
	 * handler finishes and state becomes 1, the item is dropped.
	 */
	public final class ReceiveCallbackWaitTask extends BaseQueueTaskExecute<ReceiveCallbackWaitTaskObject>
	{
		@Override
		protected void run(ReceiveCallbackWaitTaskObject val)
		{
			if (val.receiveMonitoring.state == 0)
			{
				long ft = val.feedbackTime;
				long sleepTime = System.currentTimeMillis() - ft;

				if (SEND_CALLBACK_WAIT_TIME > sleepTime)
				{
					try
					{
						Thread.sleep(SEND_CALLBACK_WAIT_TIME - sleepTime);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}

				// Checked again after sleeping because the handler may have finished in the
				// meantime.
				if (val.receiveMonitoring.state == 0)
				{
					super.enqueueQueue(val);
					val.service.sendSingle(val.packetId, val.clientIpEndPoint, SocketActTypeConstant.SYS_RECEIVE_CALLBACK_WAIT, UDP_EMPTY_COMMAND_TYPE, val.packetDataCount, val.packetDataIndex, EMPTY_DATA);
					val.feedbackTime = System.currentTimeMillis();
				}
			}
		}
	}

    private final ReceiveCallbackWaitTask receiveCallbackWaitTaskValue = new ReceiveCallbackWaitTask();
    private final ReceiveCallbackSendTask receiveCallbackSendTaskValue = new ReceiveCallbackSendTask();
    /**
     * Receive records by request id, created by the first BUS_DATA piece and used for
     * deduplication through listDIRT and for reply resends through listDIST.
     */
    private final DictionaryER<UUID, UdpServiceReceiveMonitoring> listReceiveMonitoring = new DictionaryER<UUID, UdpServiceReceiveMonitoring>();
    /**
     * Send records of open requests; although this is a Vector, indexOf followed by get is wrapped
     * in synchronized blocks to keep the pair consistent.
     */
    private final List<UdpServiceSendMonitoring> listSendMonitoring = new Vector<UdpServiceSendMonitoring>(16);
    /**
     * Partially received multi-piece messages, found by id through indexOf.
     */
    private final Vector<UdpServicePecketMerge> listPacketMerge = new Vector<UdpServicePecketMerge>(8);
}
