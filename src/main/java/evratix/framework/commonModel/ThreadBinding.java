package evratix.framework.commonModel;

import java.util.UUID;

/**
 * Starts the thread models of the listeners.
 */
public final class ThreadBinding
{
    private ThreadBinding()
    {
    }

    /**
     * Inits and starts the model: the model makes its thread in init and starts it in start.
     */
    public static void add(UUID id, IThreadBindingModel model)
    {
        model.init();
        model.start();
    }
}
