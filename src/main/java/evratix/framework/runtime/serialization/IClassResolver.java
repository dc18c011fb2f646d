/*
 * Lets readers find a type from the name written in the data.
 */
package evratix.framework.runtime.serialization;

/**
 * 类解析器：由类名称（或别名）查找类，找不到时返回 null。
 */
public interface IClassResolver {
	public abstract Class<?> findClass(String className);
}
