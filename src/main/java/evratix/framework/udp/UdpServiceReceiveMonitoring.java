/*
 * Per-request receive record: listDIRT marks each piece's arrival time, state turns 1 once the
 * handler returns, and equality is by id.
 */
package evratix.framework.udp;

import java.util.UUID;

public final class UdpServiceReceiveMonitoring extends SocketMonitoring
{
    public UUID id;
    public int state;

    public UdpServiceReceiveMonitoring(UUID id, int dataCount)
    {
        this.id = id;
        listDIRT = new long[dataCount];
    }

	@Override
	public boolean equals(Object o)
	{
		UdpServiceReceiveMonitoring val = null;

		if (o instanceof UdpServiceReceiveMonitoring)
		{
			val = (UdpServiceReceiveMonitoring)o;
		}

		return val != null && (id == val.id || id.equals(val.id));
	}
}
