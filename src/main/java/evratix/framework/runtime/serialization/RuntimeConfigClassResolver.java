package evratix.framework.runtime.serialization;

/**
 * <p>
 * 类解析器（从运行时环境配置）
 * </p>
 */
public class RuntimeConfigClassResolver implements IClassResolver {
	/**
	 * 获取默认类解析器
	 */
	public final static RuntimeConfigClassResolver DEFAULT = new RuntimeConfigClassResolver();

	/**
	 * Protected, so the shared DEFAULT instance is normally used. Subclasses may still override
	 * findClass.
	 */
	protected RuntimeConfigClassResolver() {
	}

	/**
	 * 查找类
	 * 
	 * @param className 类名称
	 * @return 类
	 */
	@Override
	public Class<?> findClass(String className) {
		// Lookup uses the same TypeMapping alias table that the static register methods fill, so a
		// registration affects every resolver instance.
		return TypeMapping.fromRemoteClassAlias(className);
	}

	/**
	 * 注册远程类别名
	 * 
	 * @param aliasClassName 类别名（远程类型名）
	 * @param type 类型本身
	 */
	public static void registeRemoteClassAlias(final String aliasClassName,
			final Class<?> type) {

		TypeMapping.registeRemoteClassAlias(aliasClassName, type);
	}

	/**
	 * 注册远程类别名（类上注释标签名） {@link RemoteClassAlias 标签示例 }
	 * 
	 * @param type 类型
	 */
	public static void registeRemoteClassAlias(final Class<?> type) {
		TypeMapping.registeRemoteClassAlias(type);
	}

	/**
	 * 从远程类别名获取类型
	 * 
	 * @param aliasClassName 类别名（远程类型名）
	 * @return 类型
	 */
	protected static Class<?> fromRemoteClassAlias(final String aliasClassName) {

		return TypeMapping.fromRemoteClassAlias(aliasClassName);
	}
}
