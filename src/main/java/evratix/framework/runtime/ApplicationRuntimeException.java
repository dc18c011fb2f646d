package evratix.framework.runtime;

/**
 * 应用程序运行时异常
 *
 */
public class ApplicationRuntimeException extends RuntimeException {

	/**
	 * 版本序列号
	 */
	private static final long serialVersionUID = -6001064455037553338L;
	
	/**
	 * 异常代码
	 */
	private int mErrorCode = 0;

	/**
	 * 初始化
	 * @param errorCode   异常代码
	 */
	public ApplicationRuntimeException(int errorCode) {
		// No message is passed on, so getMessage() returns null and only the error code identifies
		// the failure.
		mErrorCode = errorCode;
	}


	/**
	 * 初始化
	 * @param errorCode       异常代码
	 * @param detailMessage  详细信息
	 */
	public ApplicationRuntimeException(int errorCode,
									   String detailMessage) {
		super(detailMessage);
		mErrorCode = errorCode;
	}

	/**
	 * 初始化
	 * @param errorCode        异常代码
	 * @param detailMessage   详细信息
	 * @param throwable        内部异常
	 */
	public ApplicationRuntimeException(int errorCode,
									   String detailMessage,
									   Throwable throwable) {
		super(detailMessage, throwable);
		mErrorCode = errorCode;
	}

	/**
	 * 初始化
	 * @param errorCode   异常代码
	 * @param throwable   内部异常
	 */
	public ApplicationRuntimeException(int errorCode,
									   Throwable throwable) {
		// Throwable(Throwable) makes the cause's toString() this exception's message.
		super(throwable);
		mErrorCode = errorCode;
	}


	/**
	 * 获取异常代码
	 * @return
	 */
	public int getErrorCode() {
		return mErrorCode;
	}
}
