/*
 * Holds one camera channel and the log-on details of its video platform as plain fields with
 * getters and setters. CLS_VideoViewController reads the platform address, port, user name and
 * password to log on. After a successful log-on it reads the channel ID, channel number and stream
 * type to start playing.
 */
package com.dranonix.Easy7;

/**
 * 通道信息：摄像机通道与其所在视频平台的登录信息。
 */
public class cls_Channel {
	/**
	 * Passed to client_sdk_realplay and also used in the file names of saved captures.
	 */
	private String m_StrChannelID;
	private String m_StrDev_ID;
	/**
	 * Passed with the password to client_sdk_login.
	 */
	private String m_StrUserName;
	private String m_StrPassword;
	private String m_StrClient_sup_id;
	private String m_StrDev_sup_id;
	/**
	 * Address of the platform that client_sdk_login connects to.
	 */
	private String m_StrClient_sup_ip;
	private String m_StrDeviceCaption;
	private String m_StrChannelCaption;
	/**
	 * Passed to client_sdk_realplay after a successful log-on.
	 */
	private int m_iChannelNo;
	/**
	 * Port used together with m_StrClient_sup_ip for the log-on.
	 */
	private int m_iClient_sup_port;
	/**
	 * Passed to client_sdk_realplay together with the channel ID and number.
	 */
	private int m_iStreamType;

	public String getM_StrChannelID() { return m_StrChannelID; }
	public void setM_StrChannelID(String value) { m_StrChannelID = value; }

	public void setM_StrDev_ID(String value) { m_StrDev_ID = value; }

	public String getM_StrUserName() { return m_StrUserName; }
	public void setM_StrUserName(String value) { m_StrUserName = value; }

	public String getM_StrPassword() { return m_StrPassword; }
	public void setM_StrPassword(String value) { m_StrPassword = value; }

	public void setM_StrClient_sup_id(String value) { m_StrClient_sup_id = value; }

	public void setM_StrDev_sup_id(String value) { m_StrDev_sup_id = value; }

	public String getM_StrClient_sup_ip() { return m_StrClient_sup_ip; }
	public void setM_StrClient_sup_ip(String value) { m_StrClient_sup_ip = value; }

	public String getM_StrDeviceCaption() { return m_StrDeviceCaption; }
	public void setM_StrDeviceCaption(String value) { m_StrDeviceCaption = value; }

	public String getM_StrChannelCaption() { return m_StrChannelCaption; }
	public void setM_StrChannelCaption(String value) { m_StrChannelCaption = value; }

	public int getM_iChannelNo() { return m_iChannelNo; }
	public void setM_iChannelNo(int value) { m_iChannelNo = value; }

	public int getM_iClient_sup_port() { return m_iClient_sup_port; }
	public void setM_iClient_sup_port(int value) { m_iClient_sup_port = value; }

	public int getM_iStreamType() { return m_iStreamType; }
	public void setM_iStreamType(int value) { m_iStreamType = value; }
}
