/*
 * Base for the TCP and UDP listeners, holding the callback they deliver to, the receive thread
 * they create and a lock object.
 */
package evratix.framework.udp;

import evratix.framework.commonModel.GlobalTimer;
import evratix.framework.commonModel.NHelp;

public abstract class SocketListener
{
    protected Thread socketReceiveService;
    protected final Object socketServiceLock = new Object();
    protected ISocketCallback socketCallback;
    public SocketListener(ISocketCallback socketCallback)
    {
        this.socketCallback = socketCallback;
    }
    
    protected void tryInternetRate(final int type, final int dataRate)
    {
        try
        {
            NHelp.setTimerSchedule(new GlobalTimer.ThreadTaskRunnable() {
                @Override
                public void run(GlobalTimer.ThreadTask task) {
                    // The report runs asynchronously in a zero-delay timer task, with the byte
                    // count raised by 4. Listeners pass 1 after receiving, and the UDP listener
                    // passes 0 after sending.
                    socketCallback.internetRate(type, dataRate + 4);
                }
            }, 0L);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
