package evratix.framework.udp;

import java.util.UUID;

public final class UdpServiceSendMonitoring extends SocketMonitoring
{
    public UUID id;

    /** 0 sent, 1 received by the peer, 2 answered (callbackData holds the answer), -1 failed. */
    public volatile int state;

    public volatile byte[] callbackData;

    public UdpServiceSendMonitoring(UUID id)
    {
        this.id = id;
    }

    /**
     * Wakes whoever waits on this monitor.
     */
    public void notifyWaitAll()
    {
        synchronized (this)
        {
            notifyAll();
        }
    }

	@Override
	public boolean equals(Object o)
	{
		UdpServiceSendMonitoring val = null;

		if (o instanceof UdpServiceSendMonitoring)
		{
			val = (UdpServiceSendMonitoring)o;
		}

		return val != null && (id == val.id || id.equals(val.id));
	}

	@Override
	public int hashCode()
	{
		return id.hashCode();
	}
}
