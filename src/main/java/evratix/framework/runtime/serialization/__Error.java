/*
 * Static helpers that each throw an exception for one kind of serializer failure, mostly
 * NotSupportedException with a message. They are declared void, so the compiler does not treat a
 * call to one as ending the caller's code path.
 */
package evratix.framework.runtime.serialization;

import evratix.framework.system.NotSupportedException;

final class __Error {
	private __Error() { }

	public static void throwValidateTokenIndex(int token) {
		// The message says the number is not a valid type identifier.
		String text = String.format("%d为无效的类型标识", token);
		throw new NotSupportedException(text);
	}

	public static void throwTypeNotImplentBinarySerializable(Class<?> type) {
		// The message says the named type does not implement the IBinarySerializable interface.
		String text = String.format("类型:%s没有实现IBinarySerializable接口", type.getName());
		throw new NotSupportedException(text);
	}

	public static void loadTypeFailed(String typeName) {
		// The message says no type name or type alias matches the given name;
		// throwNotFoundClassName builds the same text.
		String text = String.format("找不到对应类型名或类型别名:%s", typeName);
		throw new NotSupportedException(text);
	}

	public static void createInstanceFailed(Class<?> type) {
		throw new NotSupportedException(type.getName());
	}

	public static void realObjectIsNull() {
		throw new NullPointerException();
	}

	public static void invalidStreamHeader() {
		throw new NotSupportedException("invalidStreamHeader");
	}

	public static void notSerializable(Class<?> type) {
		throw new NotSupportedException("notSerializable");
	}

	public static void enumNotSupported() {
		throw new NotSupportedException("Enum Not Implement IIntEnumValue");
	}

	public static void enumNotExistsValue(Class<?> enumType, int value) {
		throw new NotSupportedException("Enum Not Exists Value");
	}

	public static void throwNotFoundClassName(String typeName) {
		String text = String.format("找不到对应类型名或类型别名:%s", typeName);
		throw new NotSupportedException(text);
	}

}
