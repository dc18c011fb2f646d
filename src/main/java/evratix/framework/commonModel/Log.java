/*
 * Log.value is the one instance, since the private constructor stops any other from being made.
 */
package evratix.framework.commonModel;

/**
 * 错误日志，写到标准错误输出。
 */
public final class Log
{
    public static final Log value = new Log();

    private Log()
    {
    }

    public void write(Throwable ex)
    {
        ex.printStackTrace();
    }
}
