/*
 * Describes a class for serialization by its type, its field names as a read-only view and the
 * superclass's definition. Following superClassDefinition walks up the hierarchy until it returns
 * null.
 */
package evratix.framework.runtime.serialization;

import java.util.List;

import evratix.framework.collections.IReadOnlyCollection;
import evratix.framework.collections.ReadOnlyCollection;

/**
 * 类定义：类型、其字段名，以及父类的类定义。
 */
public final class ClassDefinition {
	private final Class<?> mInstanceType;
	private final IReadOnlyCollection<String> mFields;
	/**
	 * Not final, because the setter below can replace the parent link after the object is
	 * constructed.
	 */
	private ClassDefinition mSuperClassDefinition;

	public ClassDefinition(Class<?> instanceType, List<String> fields, ClassDefinition superClassDefinition) {
		mInstanceType = instanceType;
		// The list is wrapped, not copied, so changes made through the caller's reference show in
		// fields().
		mFields = new ReadOnlyCollection<String>(fields);
		mSuperClassDefinition = superClassDefinition;
	}

	public Class<?> instanceType() {
		return mInstanceType;
	}

	public IReadOnlyCollection<String> fields() {
		return mFields;
	}

	public ClassDefinition superClassDefinition() {
		return mSuperClassDefinition;
	}

	public void superClassDefinition(ClassDefinition value) {
		mSuperClassDefinition = value;
	}
}
