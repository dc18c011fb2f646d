/*
 * Declares the single hook that gets a sender's endpoint and the bytes it sent.
 */
package evratix.framework.udp;

public interface ISocketReceive
{
    void receiveCallback(IPEndPoint clientIpEndPoint, byte[] data);
}
