package evratix.framework.commonModel;

import java.util.Timer;
import java.util.TimerTask;

/**
 * One daemon timer thread shared by the whole process; NHelp.setTimerSchedule schedules on it.
 */
public final class GlobalTimer
{
    private static final Timer timer = new Timer("evratix.global.timer", true);

    private GlobalTimer()
    {
    }

    public interface ThreadTaskRunnable
    {
        void run(ThreadTask task);
    }

    /**
     * A scheduled task; an exception from its runnable is printed and does not stop the timer.
     */
    public static final class ThreadTask extends TimerTask
    {
        private final ThreadTaskRunnable runnable;

        ThreadTask(ThreadTaskRunnable runnable)
        {
            this.runnable = runnable;
        }

        @Override
        public void run()
        {
            try
            {
                runnable.run(this);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * A period of 0 or less runs the task once.
     */
    static ThreadTask schedule(ThreadTaskRunnable runnable, long delay, long period)
    {
        ThreadTask task = new ThreadTask(runnable);
        if (period > 0)
            timer.schedule(task, delay, period);
        else
            timer.schedule(task, delay);
        return task;
    }
}
