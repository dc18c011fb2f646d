package evratix.framework.runtime.serialization;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>
 * 远程类别名标签
 * </p>
 */
@Documented()
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RemoteClassAlias {
	/**
	 * 获取远程别名集
	 */
	public abstract String[] value();
}
