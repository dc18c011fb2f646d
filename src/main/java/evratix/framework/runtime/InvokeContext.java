/*
 * Describes one remote call and its outcome: the target endpoint, method name, debug flag,
 * arguments with their types, return value, error and an extra object. It is written to and read
 * from the binary serialization streams in a fixed field order behind a leading version byte.
 * Copies come from clone, which asks createInstance for a fresh object and then fills it through
 * copyFrom, so a subclass that overrides createInstance gets copies of its own type.
 */
package evratix.framework.runtime;

import evratix.framework.runtime.serialization.IBinarySerializable;
import evratix.framework.runtime.serialization.IObjectBinaryReader;
import evratix.framework.runtime.serialization.IObjectBinaryWriter;
import evratix.framework.system.CloneUtility;
import evratix.framework.system.ICloneable;

/**
 * 远程调用信息描述
 *
 */
public class InvokeContext implements ICloneable, IBinarySerializable {

	/**
	 * 版本序列号
	 */
	private static final long serialVersionUID = 2903658465756746358L;
	
	/**
	 * 版本号
	 */
	private static final byte VERSION = 1;
	
	
	/**
	 * 远程终端
	 */
	private String mRemoteEndPoint;
	
	/**
	 * 方法名
	 */
	private String mMethodName;
	
	/**
	 * 是否为调试方法调用
	 */
	private boolean mIsDebugMode;
	
	/**
	 * 参数列表
	 */
	private Object[] mArguments;
	
	/**
	 * 参数类型列表
	 */
	private Class<?>[] mArgumentTypes;

	/**
	 * 方法返回值
	 */
	private Object mReturnValue;

	/**
	 * 异常信息
	 */
	private RuntimeError mInnerException;
	
	/**
	 * 额外附加信息
	 */
	private Object mExtensionObject;


	/**
	 * Delegates to clone, which is protected here, so code outside the class makes copies through
	 * this method.
	 */
	@Override
	public final Object cloneInstance() {
		return clone();
	}

	/**
	 * 复制
	 * @param srcContext  源包信息
	 */
	public void copyFrom(InvokeContext srcContext) {
		// Clearing first means a null source leaves this instance fully empty instead of keeping
		// its old values.
		setEmpty();
		
		if(srcContext != null) {
			mRemoteEndPoint = srcContext.mRemoteEndPoint;
			mMethodName = srcContext.mMethodName;
			mIsDebugMode = srcContext.mIsDebugMode;
			// Strings and the flag are shared as they are, while the other values go through
			// CloneUtility, and the casts expect it to hand back the same array or object type.
			mArguments = CloneUtility.cloneArray(srcContext.mArguments);
			mArgumentTypes = (Class[])CloneUtility.cloneArray(srcContext.mArgumentTypes);
			mReturnValue = CloneUtility.clone(srcContext.mReturnValue);
			mInnerException =  (RuntimeError)CloneUtility.clone(srcContext.mInnerException);
			mExtensionObject = CloneUtility.clone(srcContext.mExtensionObject);
		}
	}
	
	/**
	 * 设置为空
	 */
	public void setEmpty() {
		mRemoteEndPoint = null;
		mMethodName = null;
		mIsDebugMode = false;
		mArguments = null;
		mArgumentTypes = null;
		mReturnValue = null;
		mInnerException = null;
		mExtensionObject = null;
	}

	/**
	 * 克隆
	 *
	 * @return 克隆后的对象
	 */
	@Override
	protected final Object clone() {
		// Going through createInstance instead of a constructor lets an overriding subclass supply
		// its own type, though copyFrom fills only the fields declared here.
		InvokeContext context = createInstance();
		context.copyFrom(this);
		return context;
	}

	
	/**
	 * 创建实例
	 * @return
	 */
	protected InvokeContext createInstance() {
		return new InvokeContext();
	}


	@Override
	public String toString() {
		// Only the endpoint, method name, debug flag and the error message are printed; arguments,
		// types, return value and extension object are left out.
		StringBuilder sb = new StringBuilder(12);
		
		sb.append("RemoteEndPoint=").append(mRemoteEndPoint).append("\n");
		sb.append("MethodName=").append(mMethodName).append("\n");
		sb.append("IsDebugMethod=").append(mIsDebugMode).append("\n");
		
		if(mInnerException != null) {
			sb.append("InnerException=").append(mInnerException.getMessage()).append("\n");
		}
		
		return sb.toString();
	}


	@Override
	public void readObjectData(IObjectBinaryReader reader) {
		byte version = reader.readByte();
		
		// A version below 1 stops reading and leaves every field as it was; any version of 1 or
		// above is read with the layout below.
		if (version < 1) {
			return;
		}

		// Fields must be read in exactly the order writeObjectData writes them, or every later
		// value lands in the wrong field.
		mRemoteEndPoint = reader.readUTF();
		mMethodName = reader.readUTF();
		mIsDebugMode = reader.readBoolean();
		mArguments = (Object[])reader.readObject();
		mArgumentTypes = (Class[])reader.readObject();
		mReturnValue = reader.readObject();
		mInnerException = (RuntimeError)reader.readObject();
		mExtensionObject = reader.readObject();
	}


	@Override
	public void writeObjectData(IObjectBinaryWriter writer) {
		writer.writeByte(VERSION);
		writer.writeUTF(mRemoteEndPoint);
		writer.writeUTF(mMethodName);
		writer.writeBoolean(mIsDebugMode);
		writer.writeObject(mArguments);
		writer.writeObject(mArgumentTypes);
		writer.writeObject(mReturnValue);
		writer.writeObject(mInnerException);
		writer.writeObject(mExtensionObject);
	}

	/**
	 * 远程终端
	 * @return
	 */
	public final String getRemoteEndPoint() {
		return mRemoteEndPoint;
	}
	
	/**
	 * 远程终端
	 * @param value
	 */
	public final void setRemoteEndPoint(String value) {
		mRemoteEndPoint = value;
	}
	
	
	/**
	 * 方法名
	 * @return
	 */
	public final String getMethodName() {
		return mMethodName;
	}
	
	/**
	 * 方法名
	 * @param value
	 */
	public final void setMethodName(String value) {
		mMethodName = value;
	}
	
	
	/**
	 * 是否为调试方法调用
	 * @return
	 */
	public final boolean getIsDebugMode() {
		return mIsDebugMode;
	}
	
	/**
	 * 是否为调试方法调用
	 * @param value
	 */
	public final void setIsDebugMode(boolean value) {
		mIsDebugMode = value;
	}
	
	
	/**
	 * 参数列表
	 * @return
	 */
	public final Object[] getArguments() {
		// Returns the stored array itself, so changes made through it show up in this context.
		return mArguments;
	}
	
	/**
	 * 参数列表
	 * @param value
	 */
	public final void setArguments(Object[] value) {
		mArguments = value;
	}
	
	/**
	 * 获取方法返回值
	 * @return
	 */
	public final Object getReturnValue() {
		return mReturnValue;
	}

	/**
	 * 设置方法返回值
	 * @param value  方法返回值
	 */
	public final void setReturnValue(Object value) {
		mReturnValue = value;
	}

	/**
	 * 异常信息
	 * @return
	 */
	public final RuntimeError getInnerException() {
		return mInnerException;
	}

	/**
	 * 异常信息
	 * @param value
	 */
	public final void setInnerException(RuntimeError value) {
		mInnerException = value;
	}
	
	
	/**
	 * 额外附加信息
	 * @return
	 */
	public final Object getExtensionObject() {
		return mExtensionObject;
	}
	
	/**
	 * 额外附加信息
	 * @param value
	 */
	public final void setExtensionObject(Object value) {
		mExtensionObject = value;
	}
}
