/*
 * Holds two arrays of long values and a feedback timestamp, and tells whether either array has any
 * nonzero entry.
 */
package evratix.framework.udp;

public class SocketMonitoring
{
	/**发送是否成功列表.*/
    protected long[] listDIRT = null;

    /**发送包列表.*/
    protected long[] listDIST = null;
    
    /** 反馈信息时间.*/
    public long feedbackTime = System.currentTimeMillis();

    /**
            发送信息返回值时判断dirt  是否为空值

    */
    protected boolean isEmptyDIRT()
    {
        boolean result = true;

        if (listDIRT != null)
        {
            // A null array counts as empty. Otherwise the scan runs from the end and stops at the
            // first nonzero entry, so {0, 0, 5} returns false on the first check.
            for (int i = listDIRT.length - 1; i >= 0; i--)
            {
                if (listDIRT[i] != 0)
                {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    protected boolean isEmptyDIST()
    {
        boolean result = true;

        if (listDIST != null)
        {
            for (int i = listDIST.length - 1; i >= 0; i--)
            {
                if (listDIST[i] != 0)
                {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }
}
