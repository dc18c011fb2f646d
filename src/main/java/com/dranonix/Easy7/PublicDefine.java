package com.dranonix.Easy7;

/**
 * 云台控制命令
 */
public class PublicDefine {
	/** 开始动作 */
	public static final int PTZ_CMD_START = 0;
	/** 停止动作 */
	public static final int PTZ_CMD_STOP = 1;

	/** 设置预置点 */
	public static final int PTZ_CMD_SET_PRESET = 8;
	/** 转到预置点 */
	public static final int PTZ_CMD_GOTO_PRESET = 39;

	/** 焦距变大（倍率变大） */
	public static final int PTZ_CMD_ZOOM_IN = 11;
	/** 焦距变小（倍率变小） */
	public static final int PTZ_CMD_ZOOM_OUT = 12;
	/** 焦点前调（近） */
	public static final int PTZ_CMD_FOCUS_IN = 13;
	/** 焦点后调（远） */
	public static final int PTZ_CMD_FOCUS_OUT = 14;
	/** 光圈扩大 */
	public static final int PTZ_CMD_IRIS_ENLARGE = 15;
	/** 光圈缩小 */
	public static final int PTZ_CMD_IRIS_SHRINK = 16;

	/** 云台上仰 */
	public static final int PTZ_CMD_TILT_UP = 21;
	/** 云台下俯 */
	public static final int PTZ_CMD_TILT_DOWN = 22;
	/** 云台左转 */
	public static final int PTZ_CMD_PAN_LEFT = 23;
	/** 云台右转 */
	public static final int PTZ_CMD_PAN_RIGHT = 24;
}
