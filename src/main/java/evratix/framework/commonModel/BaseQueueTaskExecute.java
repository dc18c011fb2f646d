/*
 * Subclasses supply run, and callers hand items to enqueueQueue, which adds them to an unbounded
 * queue shared with the single worker thread.
 */
package evratix.framework.commonModel;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Runs queued items one after another on a daemon worker thread of its own, started by the first
 * enqueueQueue; run may enqueue again.
 */
public abstract class BaseQueueTaskExecute<T>
{
    private final LinkedBlockingQueue<T> queue = new LinkedBlockingQueue<T>();
    private Thread worker;

    public void enqueueQueue(T val)
    {
        // The item is queued before the worker check, so an item added while the worker is being
        // started is still taken by it.
        queue.add(val);
        // Holding the queue's lock makes the null check and the start happen once, even when
        // several threads enqueue at the same time.
        synchronized (queue)
        {
            if (worker == null)
            {
                worker = new Thread(new Runnable()
                {
                    public void run()
                    {
                        while (true)
                        {
                            try
                            {
                                BaseQueueTaskExecute.this.run(queue.take());
                            }
                            catch (InterruptedException ex)
                            {
                                return;
                            }
                            catch (Exception ex)
                            {
                                // Any other exception from run is printed, and the loop goes on
                                // with the next item.
                                ex.printStackTrace();
                            }
                        }
                    }
                }, getClass().getName());
                // As a daemon, the worker does not keep the JVM running.
                worker.setDaemon(true);
                worker.start();
            }
        }
    }

    protected abstract void run(T val);
}
