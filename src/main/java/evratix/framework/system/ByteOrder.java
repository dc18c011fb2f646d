/*
 * The two byte orders, big-endian and little-endian, offered as a choice of values.
 */
package evratix.framework.system;

/**
 * 字节序
 */
public enum ByteOrder
{
	BIG_ENDIAN,
	LITTLE_ENDIAN
}
