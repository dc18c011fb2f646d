/*
 * Collects the pieces of one multi-piece message by index until every slot is filled, then
 * concatenates them in index order; equality is by id.
 */
package evratix.framework.udp;

import java.util.Date;
import java.util.UUID;

import evratix.framework.io.MemoryStream;

public class UdpServicePecketMerge
{
    public UUID id;
    public SocketPecket[] listPacket;
    public Date lastMergeDate;

    public UdpServicePecketMerge(UUID id, int packetCount)
    {
        this.id = id;
        listPacket = new SocketPecket[packetCount];
        lastMergeDate = new Date();
    }

    /**
     * Zero-slot instance used only as an indexOf key.
     */
    public static final UdpServicePecketMerge getKey(UUID id)
    {
        return new UdpServicePecketMerge(id, 0);
    }

    /**
     * True when no slot is null, so a zero-slot instance counts as complete.
     */
    public boolean isMergeOver()
    {
        boolean result = false;

        for (SocketPecket packet : listPacket)
        {
            if (packet == null)
                return result;
        }

        result = true;

        return result;
    }

    public byte[] getData()
    {
        MemoryStream ms = new MemoryStream();
        try
        {
            for (SocketPecket packet : listPacket)
            {
                // Only dataLength bytes of each piece are copied.
                ms.write(packet.data, 0, packet.dataLength);
            }
            return ms.toByteArray();
        }
        finally
        {
            ms.close();
        }
    }

	@Override
	public boolean equals(Object o)
	{
		UdpServicePecketMerge val = null;

		if (o instanceof UdpServicePecketMerge)
		{
			val = (UdpServicePecketMerge)o;
		}

		return val != null && (id == val.id || id.equals(val.id));
	}
}
