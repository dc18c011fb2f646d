/*
 * Extends the receive hook with a supplier of receive buffers and a traffic-rate report.
 */
package evratix.framework.udp;

public interface ISocketCallback extends ISocketReceive
{
    byte[] getReceiveBuffer();
    
    void internetRate(int type, int dataRate);
}
