/*
 * GetRealObject returns the object to use in place of the one that was read.
 */
package evratix.framework.runtime.serialization;

/**
 * 反序列化后以另一对象代替自身的对象
 */
public interface IObjectReference {
	public abstract Object GetRealObject(Object context);
}
