/*
 * Static helpers for scheduling on the shared GlobalTimer, for sleeping without losing an
 * interrupt, and for decoding four bytes into an int.
 */
package evratix.framework.commonModel;

/**
 * 公共帮助方法
 */
public final class NHelp
{
    /** threadSleep() 的短暂停顿（毫秒）. */
    private static final long SHORT_SLEEP = 10;

    private NHelp()
    {
    }

    public static GlobalTimer.ThreadTask setTimerSchedule(GlobalTimer.ThreadTaskRunnable runnable, long delay)
    {
        // A period of 0 makes GlobalTimer.schedule run the task once, after delay milliseconds.
        return GlobalTimer.schedule(runnable, delay, 0);
    }

    public static GlobalTimer.ThreadTask setTimerSchedule(GlobalTimer.ThreadTaskRunnable runnable, long delay, long period)
    {
        return GlobalTimer.schedule(runnable, delay, period);
    }

    public static void threadSleep()
    {
        threadSleep(SHORT_SLEEP);
    }

    public static void threadSleep(long millis)
    {
        try
        {
            Thread.sleep(millis);
        }
        catch (InterruptedException ex)
        {
            // An interrupt ends the sleep early, and the flag is set again so callers further up
            // can still see it.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Reads four bytes as a big-endian int.
     */
    public static int bytes2Integer(byte[] b)
    {
        // Masking with 0xFF stops sign extension, so bytes 01 02 03 04 give 0x01020304 and FF FF
        // FF FE give -2.
        return ((b[0] & 0xFF) << 24) | ((b[1] & 0xFF) << 16) | ((b[2] & 0xFF) << 8) | (b[3] & 0xFF);
    }
}
