/*
 * Pairs an InetAddress with a port and gives the pair value equality and a matching hash, so
 * endpoints can be map keys or be compared when deciding whether to reuse a connection.
 */
package evratix.framework.udp;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * 网络地址
 *
 */
public class IPEndPoint
{	
	private InetAddress ip;
	private int port;
	
	public IPEndPoint(String ipVal, int portVal) throws UnknownHostException
	{
		this.ip = InetAddress.getByName(ipVal);
		this.port = portVal;
	}
	
	public IPEndPoint(InetAddress ipVal, int portVal)
	{
		this.ip = ipVal;
		this.port = portVal;
	}

	public InetAddress getIp()
	{
		return ip;
	}

	public int getPort()
	{
		return port;
	}
	
	@Override
	public String toString()
	{
		return this.ip.getHostName() + ":" + this.port;
	}
	
	@Override
	public boolean equals(Object o)
	{
		// A null argument yields false, but an object of another class makes the cast throw
		// ClassCastException.
		IPEndPoint val = (IPEndPoint)o;	
		return val != null && this.port == val.port && this.ip.equals(val.ip);
	}

	@Override
	public int hashCode()
	{
		return ip.hashCode() * 31 + port;
	}
}
