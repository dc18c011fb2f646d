/*
 * Names the two transports, UDP and TCP.
 */
package evratix.framework.udp;

public enum SocketTypeEnum
{
    UDP,
    TCP
}
