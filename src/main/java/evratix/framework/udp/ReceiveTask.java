/*
 * Provides one shared queue executor, Value, which runs each enqueued Runnable by calling its run
 * method directly.
 */
package evratix.framework.udp;

import evratix.framework.commonModel.BaseQueueTaskExecute;

public final class ReceiveTask extends BaseQueueTaskExecute<Runnable> {

    public static final ReceiveTask Value = new ReceiveTask();
    private ReceiveTask() {
        super();
    }

    @Override
    protected void run(Runnable val) {
        val.run();
    }
}
