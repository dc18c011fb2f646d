/*
 * Wraps one received message so it can be queued. run passes the stored endpoint and bytes to the
 * receiver, and prints any exception instead of rethrowing it, so a failing handler does not
 * escape into the queue.
 */
package evratix.framework.udp;

public class ReceiveTaskRunnable implements Runnable
{
	private ISocketReceive _socketReceive;
	private IPEndPoint _clientIpEndPoint;
	private byte[] _receiveData;
	public ReceiveTaskRunnable(ISocketReceive socketReceive, IPEndPoint clientIpEndPoint, byte[] receiveData) {
		this._socketReceive = socketReceive;
		this._clientIpEndPoint = clientIpEndPoint;
		this._receiveData = receiveData;
	}
	@Override
	public void run() {
		try {
			 _socketReceive.receiveCallback(_clientIpEndPoint, _receiveData);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
