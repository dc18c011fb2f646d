package evratix.framework.commonModel;

/**
 * A thread's life: init makes it, start starts it, exit ends it.
 */
public interface IThreadBindingModel
{
    void init();

    void start();

    void exit();
}
