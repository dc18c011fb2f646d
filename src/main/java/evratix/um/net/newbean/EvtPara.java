package evratix.um.net.newbean;

import java.io.Serializable;

/**
 * An event's parameters; unset strings are null.
 */
public class EvtPara implements Serializable {
    /** 受理号 */
    public String EvtCode;

    /** 案件状态 */
    public String EvtResult;

    /** 问题描述 */
    public String EvtDesc;

    /** 事发地址 */
    public String EvtPos;
}
