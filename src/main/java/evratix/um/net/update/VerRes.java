/*
 * Bundles an update record with a success flag, which starts true, and an error message.
 */
package evratix.um.net.update;

import java.io.Serializable;

/**
 * 版本更新结果
 */
public class VerRes implements Serializable
{
	/** 信息 */
	public VerInfo verInfo;
	/** 是否成功 */
	public boolean isSuccess = true;
	/** 错误信息 */
	public String errorMessage;

	public VerRes()
	{
		verInfo = null;
	}
}
