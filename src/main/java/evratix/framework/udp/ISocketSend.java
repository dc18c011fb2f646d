/*
 * Declares sending a byte array to an endpoint, with success reported as a boolean.
 */
package evratix.framework.udp;

public interface ISocketSend
{
    boolean send(IPEndPoint targetIpEndPoint, byte[] sendData);
}
