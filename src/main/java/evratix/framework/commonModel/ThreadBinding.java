package evratix.framework.commonModel;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the running thread models by id.
 */
public final class ThreadBinding
{
    private static final Map<UUID, IThreadBindingModel> models = new ConcurrentHashMap<UUID, IThreadBindingModel>();

    private ThreadBinding()
    {
    }

    /**
     * Inits and starts the model: the model makes its thread in init and starts it in start.
     */
    public static void add(UUID id, IThreadBindingModel model)
    {
        models.put(id, model);
        model.init();
        model.start();
    }
}
