package evratix.framework.udp;

/**
Socket动作类型
*/
public class SocketActTypeConstant
{
    /**bus信息（有状态）（服务端会先查找此UID对应的状态信息，如果不存在则处理）.*/
    public static final int BUS_DATA = -1;

    /**bus信息（无状态）（不需要服务端处理此请求，主要包用于配置的改变如修改密码等）.*/
    public static final int BUS_DATA_NOT_STATE = -2;

    /**sys信息.<sys信息需要服务端处理返回SYS_RECEIVE_CALLBACK_WAIT>*/
    public static final int SYS_RECEIVE_CALLBACK = 1;
    
    /**sys信息.*/
    public static final int SYS_RECEIVE_CALLBACK_WAIT = 2;

    /**sys信息.*/
    public static final int SYS_RECEIVE_CALLBACK_OVER = 3;

    /**sys信息.*/
    public static final int SYS_RECEIVE_WAIT = 9;
}
