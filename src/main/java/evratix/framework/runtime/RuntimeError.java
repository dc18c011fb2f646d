/*
 * Holds a transferable snapshot of an error: a numeric code, the message, the class name of the
 * exception behind it and, in debug mode, a formatted stack trace. An instance is built from a
 * Throwable, moved through the binary serialization streams behind a version byte, copied through
 * createInstance and copyFrom, and turned back into an ApplicationRuntimeException by
 * throwException. It counts as empty when the code is the unknown value and the message passes
 * SystemUtility.isNullOrEmpty.
 */
package evratix.framework.runtime;

import evratix.framework.runtime.serialization.IBinarySerializable;
import evratix.framework.runtime.serialization.IObjectBinaryReader;
import evratix.framework.runtime.serialization.IObjectBinaryWriter;
import evratix.framework.system.ICloneable;
import evratix.framework.system.SystemUtility;

/**
 * 运行时错误信息
 *
 */
public class RuntimeError implements ICloneable, IBinarySerializable  {

	/**
	 * 未定义的错误代码
	 */
	static final int UNKNOWN_ERROR_CODE = 0;
	
	/**
	 * 版本号
	 */
	private static final byte VERSION = 1;

	private static final long serialVersionUID = 2837196721284662973L;
	
	/**
	 * 换行符
	 */
	private static final String NEW_LINE = "\n";
	
	/**
	 * 异常代码
	 */
	private int mErrorCode = UNKNOWN_ERROR_CODE;
	
	/**
	 * 异常信息
	 */
	private String mMessage;
	
	/**
	 * 异常源
	 */
	private String mSource;
	
	/**
	 * 堆栈信息
	 */
	private String mStackTrace;

	/**
	 * 无参构造方法
	 */
	public RuntimeError() {
	}

	/**
	 * 初始化
	 * @param exception    程序异常
	 * @param isDebugMode  是否为调试模式
	 */
	public RuntimeError(Throwable exception, boolean isDebugMode) {
		// A null exception leaves every field at its default, so the result is empty; only an
		// ApplicationRuntimeException supplies a code, and any other exception keeps the unknown
		// code 0.
		if (exception != null) {
			if (exception instanceof ApplicationRuntimeException) {
				ApplicationRuntimeException runtimeException = (ApplicationRuntimeException) exception;
				mErrorCode = runtimeException.getErrorCode();
			}
			
			mMessage = exception.getMessage();
			mSource = getSource(exception);
			
			// Outside debug mode the stack trace stays null.
			if (isDebugMode) {
				mStackTrace = getStackTraceString(exception);
			}
		}
	}

	/**
	 * 初始化
	 * @param errorCode    异常代码
	 * @param exception    程序异常
	 * @param isDebugMode  是否为调试模式
	 */
	public RuntimeError(int errorCode, Throwable exception, boolean isDebugMode) {
		this(exception, isDebugMode);
		// Set after the delegated constructor runs, so this code replaces any code taken from an
		// ApplicationRuntimeException.
		mErrorCode = errorCode;
	}
	
	/**
	 * 获取异常代码
	 * @return
	 */
	public int getErrorCode() {
		return mErrorCode;
	}

	/**
	 * 设置异常代码
	 * @param value
	 */
	public void setErrorCode(int value) {
		mErrorCode = value;
	}
	
	
	/**
	 * 获取异常信息
	 * @return
	 */
	public String getMessage() {
		return mMessage;
	}
	
	/**
	 * 设置异常信息
	 * @param value  异常信息
	 */
	public void setMessage(String value) {
		mMessage = value;
	}
	
	
	/**
	 * 获取异常源
	 * @return
	 */
	public String getSource() {
		return mSource;
	}

	/**
	 * 设置异常源
	 * @param value
	 */
	public void setSource(String value) {
		mSource = value;
	}
	
	
	/**
	 * 获取堆栈信息
	 * @return
	 */
	public String getStackTrace() {
		return mStackTrace;
	}

	/**
	 * 设置堆栈信息
	 * @param value
	 */
	public void setStackTrace(String value) {
		mStackTrace = value;
	}

	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(8);
		
		//异常代码
		sb.append("ErrorCode=").append(mErrorCode).append(NEW_LINE);
		
		//异常信息
		sb.append("Message=").append(mMessage).append(NEW_LINE);
			
		//异常源
		sb.append("Source=").append(mSource).append(NEW_LINE);
		
		//堆栈信息
		sb.append("StackTrace=").append(mStackTrace).append(NEW_LINE);
		
		return sb.toString();
	}

	@Override
	public Object cloneInstance() {
		return clone();
	}

	/**
	 * 克隆
	 *
	 * @return 克隆后的对象
	 */
	@Override
	protected Object clone() {
		RuntimeError runtimeError = createInstance();
		runtimeError.copyFrom(this);
		return runtimeError;
	}
	
	/**
	 * 复制
	 * @param srcRuntimeError  源异常对象
	 */
	public void copyFrom(RuntimeError srcRuntimeError) {
		// Clearing first means a null source resets this instance to empty.
		setEmpty();
		
		if(srcRuntimeError != null) {
			mErrorCode = srcRuntimeError.mErrorCode;
			mMessage = srcRuntimeError.mMessage;
			mSource = srcRuntimeError.mSource;
			mStackTrace = srcRuntimeError.mStackTrace;
		}
	}
	
	/**
	 * 创建实例
	 * @return
	 */
	protected RuntimeError createInstance() {
		return new RuntimeError();
	}
	
	
	/**
	 * 指定的异常对象是否为空
	 * @param runtimeError  异常对象
	 * @return 如果指定的异常对象为空返回True，否则返回 False
	 */
	public static boolean isNullOrEmpty(RuntimeError runtimeError) {
		return runtimeError == null || runtimeError.isEmpty();
	}
	
	
	/**
	 * 根据当前异常对象抛出异常信息
	 */
	public void throwException() {
		// Always throws; only the code and message reach the new exception, while source and stack
		// trace are dropped.
		throw new ApplicationRuntimeException(mErrorCode, mMessage);
	}
	
	/**
	 * 全部设置为 null
	 */
	public void setEmpty(){
		mErrorCode = UNKNOWN_ERROR_CODE;
		mMessage = null;
		mSource = null;
		mStackTrace = null;
	}
	
	/**
	 * 是否为空
	 * @return
	 */
	public boolean isEmpty() {
		// Source and stack trace are ignored, so an error with code 0 and no message but a stack
		// trace still counts as empty.
		return mErrorCode == UNKNOWN_ERROR_CODE
				&& SystemUtility.isNullOrEmpty(mMessage);
	}

	
	@Override
	public void readObjectData(IObjectBinaryReader reader) {
		byte version = reader.readByte();
		
		if (version < 1) {
			return;
		}

		// Reads in the order writeObjectData writes: a 32-bit code, then message, source and stack
		// trace as UTF strings.
		mErrorCode = reader.readInt32();
		mMessage = reader.readUTF();
		mSource = reader.readUTF();
		mStackTrace = reader.readUTF();
	}


	@Override
	public void writeObjectData(IObjectBinaryWriter writer) {
		writer.writeByte(VERSION);
		writer.writeInt32(mErrorCode);
		writer.writeUTF(mMessage);
		writer.writeUTF(mSource);
		writer.writeUTF(mStackTrace);
	}

	/**
	 * 获取异常源
	 * @param exception  程序异常
	 * @return 异常源
	 */
	private static String getSource(Throwable exception) {
		return exception != null ? exception.getClass().getName() : null;
	}

	
	/**
	 * 获取堆栈信息
	 * @param exception  程序异常
	 * @return 堆栈信息
	 */
	private static String getStackTraceString(Throwable exception) {
		StringBuilder sb = new StringBuilder();
		// Builds text in the style of Throwable.printStackTrace: the exception line, one line per
		// frame, then a section for each cause in the chain.
		sb.append(exception).append(NEW_LINE);
		
		StackTraceElement[] trace = exception.getStackTrace();
		
		for(StackTraceElement traceElement : trace) {
			sb.append("\t在").append(traceElement).append(NEW_LINE);
		}
		
		StackTraceElement[] parentTrace = trace;
		
		Throwable cause = exception.getCause();
		
		while(cause != null) {
			sb.append("引发自: ");
			sb.append(cause);
			sb.append(NEW_LINE);
			
			StackTraceElement[] causeTrace = cause.getStackTrace();
			
			// Frames a cause shares at its bottom with the trace above it are not repeated, so a
			// cause with 5 frames whose last 3 match prints 2 frames and then a line reporting 3
			// more.
			int duplicateTraceNum = countDuplicates(causeTrace, parentTrace);
			
			int num = causeTrace.length - duplicateTraceNum;
			
			for(int i = 0; i < num; i++) {
				sb.append("\t在 ").append(causeTrace[i]).append(NEW_LINE);
			}
			
			if (duplicateTraceNum > 0) {
				sb.append("\t... ").append(duplicateTraceNum).append(" 更多").append(NEW_LINE);
			}

			cause = cause.getCause();
			// Each cause is compared with the trace directly above it, not with the outermost one.
			parentTrace = causeTrace;
		}
		
		return sb.toString();
	}


	/**
	 * Counts matching frames from the end of both arrays until a mismatch or until either runs
	 * out; for [a, b, c, d] and [x, c, d], d and c match and b differs from x, giving 2.
	 */
	private static int countDuplicates(StackTraceElement[] trace1, StackTraceElement[] trace2) {
		int duplicates = 0;
		int i = trace1.length;
		int j = trace2.length;
		
		while (--i >= 0 && --j >= 0) {
			StackTraceElement trace1Element = trace1[i];
			StackTraceElement trace2Element = trace2[j];
			
			if (!trace1Element.equals(trace2Element)) {
				break;
			}

			duplicates++;
		}
		
		return duplicates;
	}
}
