/*
 * Lists the two supported map providers as enum constants.
 */
package evratix.um.map;

public enum LocationTypeEnum {
	/**
	 * 百度地图
	 */
	Baidu,
	/**
	 * 腾讯地图
	 */
	Tencent;
}
