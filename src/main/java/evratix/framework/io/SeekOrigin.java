/*
 * Reference point for a seek: the start, the current position or the end of the stream.
 */
package evratix.framework.io;

/**
 * 流定位的参考点
 */
public enum SeekOrigin
{
	BEGIN,
	CURRENT,
	END
}
