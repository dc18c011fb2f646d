/*
 * Caches the reflection results the serializer needs for each class: resolved class names,
 * no-argument constructors, instance fields, generic superclass arguments and ClassDefinition
 * chains. Each cache is read without a lock. On a miss it is filled inside a block synchronized on
 * that cache, with a second lookup, so concurrent first calls build only one entry. getFields,
 * getField and canSerializable share one FieldItemData per class. createClassDefinition walks the
 * superclass chain through getFields and links one ClassDefinition per ancestor. No entry is ever
 * removed.
 */
package evratix.framework.runtime.serialization;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import evratix.framework.collections.IReadOnlyCollection;
import evratix.framework.collections.ReadOnlyCollection;
import evratix.framework.system.Activator;

/**
 * 反射管理
 * **/
final class TypeReflection {
	private TypeReflection(){ }

	private final static Map<Class<?>, ClassDefinition> sClassDefCache = new ConcurrentHashMap<Class<?>, ClassDefinition>();
	private final static Map<Class<?>, FieldItemData> sFieldItemCache = new ConcurrentHashMap<Class<?>, FieldItemData>();
	private final static Map<Class<?>, Constructor<?>> sConstructorsCache = new ConcurrentHashMap<Class<?>, Constructor<?>>();
	/**
	 * Name to class, wrapped as a synchronized map; getClass locks on this same object for its
	 * check-then-fill step.
	 */
	private final static Map<String, Class<?>> sTypeCache = Collections.synchronizedMap(new HashMap<String, Class<?>>());

	private final static Map<Class<?>, GenericArgumentsItemData> sGenericArgs = new ConcurrentHashMap<Class<?>, GenericArgumentsItemData>();

	/**
	 * Shared empty list that backs sEmptyFields and the field collection of any class that
	 * declares no fields.
	 */
	private final static List<Field> sEmptyFieldList = new ArrayList<Field>(0);
	private final static IReadOnlyCollection<Field> sEmptyFields = new ReadOnlyCollection<Field>(sEmptyFieldList);

	/**
	 * A null or empty name returns null without touching the cache or Activator.
	 */
	public static Class<?> getClass(String typeName) {
		Class<?> result = null;
		if(typeName != null && typeName.length() > 0) {
			result = sTypeCache.get(typeName);
			if(result == null) {
				synchronized (sTypeCache) {
					result = sTypeCache.get(typeName);
					if(result == null) {
						result = Activator.getClass(typeName);
						sTypeCache.put(typeName, result);
					}
				}
			}
		}
		return result;
	}

	public static String getClassName(Class<?> type) {
		return Activator.getClassName(type);
	}

	/**
	 * Uses the class's declared no-argument constructor, whatever its visibility, made accessible
	 * once and then cached. Any exception while finding or calling it, such as a missing
	 * constructor or an abstract class, yields null. A lookup that fails caches nothing, so the
	 * next call tries it again.
	 */
	public static Object newInstance(Class<?> type) {
		Object o = null;
		// Only types that the serializer writes as objects are made.
		if (!Serializable.class.isAssignableFrom(type) && !IBinarySerializable.class.isAssignableFrom(type)
				&& !Collection.class.isAssignableFrom(type) && !Map.class.isAssignableFrom(type)) return o;
		try {
			Constructor<?> cons = sConstructorsCache.get(type);
			if(cons == null) {
				synchronized (sConstructorsCache) {
					cons = sConstructorsCache.get(type);
					if(cons == null) {
						cons = type.getDeclaredConstructor((Class<?>[]) null);
						if(!cons.isAccessible()){
							cons.setAccessible(true);
						}
						sConstructorsCache.put(type, cons);
					}
				}
			}
			o = cons.newInstance((Object[]) null);
		}catch(Exception e){ }
		return o;
	}

	public static boolean canSerializable(Class<?> type) {
		FieldItemData item = getFieldItem(type);
		return item != null ? item.canSerializable : false;
	}

	/**
	 * Returns the type arguments of the class's direct generic superclass, but only when every
	 * argument is a plain class. For a class extending ArrayList<String> the result is [String].
	 * For a class extending HashMap<String, List<Integer>> it is null, because List<Integer> is
	 * not a Class. The result is cached per class, null included.
	 */
	public static IReadOnlyCollection<Class<?>> getGenericArguments(Class<?> type) {
		IReadOnlyCollection<Class<?>> collection = null;
		if(type == null) return collection;

		try{
			GenericArgumentsItemData item = sGenericArgs.get(type);
			if(item == null) {
				synchronized (sGenericArgs) {
					item = sGenericArgs.get(type);
					if(item == null) {
						ParameterizedType pType = null;
						try{
							Type genericSuperType = type.getGenericSuperclass();
							if(genericSuperType instanceof ParameterizedType) {
								pType = (ParameterizedType)genericSuperType;
							}
						}catch(Exception e){ }
						item = new GenericArgumentsItemData(pType);
						sGenericArgs.put(type, item);
					}
				}
			}

			collection = item.arguments;
		}catch(Exception e){
			
		}
		return collection;
	}

	/**
	 * Primitive, array, Object, Enum and null types have no definition. For class B extends A
	 * extends Object, the result is B's definition linked to A's; only the head of the chain is
	 * cached, under B.
	 */
	public static ClassDefinition getClassDefinition(Class<?> type) {
		ClassDefinition def = null;
		if(isRootType(type)) return def;

		def = sClassDefCache.get(type);
		if(def == null) {
			synchronized (sClassDefCache) {
				def = sClassDefCache.get(type);
				if(def == null) {
					def = createClassDefinition(type);
					if(def != null) sClassDefCache.put(type, def);
				}
			}
		}
		return def;
	}

	public static IReadOnlyCollection<Field> getFields(Class<?> type) {
		if(type == null) return sEmptyFields;
		FieldItemData item = getFieldItem(type);
		return item != null ? item.fields : sEmptyFields;
	}

	public static Field getField(Class<?> type, String fieldName) {
		Field field = null;
		if(type == null || fieldName == null || fieldName.length() == 0) return field;

		FieldItemData item = getFieldItem(type);
		if(item != null) {
			Map<String, Field> fieldMap = item.fieldMap();
			field = fieldMap.get(fieldName);
		}
		return field;
	}

	/**
	 * Each definition lists only the fields its own class declares, in getDeclaredFields order;
	 * inherited fields appear in the linked superclass definitions.
	 */
	private static ClassDefinition createClassDefinition(Class<?> type) {
		IReadOnlyCollection<Field> infos = getFields(type);
		int count = infos.size();
		ArrayList<String> fields = new ArrayList<String>(count);
		int i=0;
		for(i=0; i<count; i++) {
			fields.add(infos.get(i).getName());
		}
		ClassDefinition def = new ClassDefinition(type, fields, null);

		Class<?> superType;
		ClassDefinition currentClassDef = def;
		superType = type.getSuperclass();
		// The walk stops at Object, at Enum for enum classes, or at null when getSuperclass gives
		// no parent, as it does for an interface.
		while(!isRootType(superType)) {
			infos = getFields(superType);
			count = infos.size();
			fields = new ArrayList<String>(count);

			for(i=0; i<count; i++) {
				fields.add(infos.get(i).getName());
			}
			ClassDefinition superClassDef = new ClassDefinition(superType, fields, null);
			currentClassDef.superClassDefinition(superClassDef);
			currentClassDef = superClassDef;

			superType = superType.getSuperclass();
		}

		return def;
	}

	private static boolean isRootType(Class<?> type) {
		return
				type == null ||
				type == Object.class ||
				type.isPrimitive() ||
				type == Enum.class ||
				type.isArray();
	}

	/**
	 * The canSerializable flag is set once, when the entry is created, from whether the class
	 * implements Serializable.
	 */
	private static FieldItemData getFieldItem(Class<?> type) {
		FieldItemData itemData = sFieldItemCache.get(type);
		if(itemData == null) {
			synchronized (sFieldItemCache) {
				itemData = sFieldItemCache.get(type);
				if(itemData == null) {
					IReadOnlyCollection<Field> fields = createFields(type);
					boolean canSerializeable = Serializable.class.isAssignableFrom(type);

					itemData = new FieldItemData(fields, canSerializeable);
					sFieldItemCache.put(type, itemData);
				}
			}
		}
		return itemData;
	}

	/**
	 * Keeps only declared instance fields, skipping static and transient ones, and makes each
	 * accessible so the serializer can read and write private fields. A class whose fields are all
	 * static or transient gets a new empty list, not the shared one.
	 */
	private static IReadOnlyCollection<Field> createFields(Class<?> type) {
		Field fields[] = type.getDeclaredFields();

		int count = 0;
		if(fields != null ) count = fields.length;

		List<Field> fieldList = null;

		if(count > 0) {
			fieldList = new ArrayList<Field>(count);
			int modifiers = 0;
			for(int i=0; i<count; i++) {
				Field field = fields[i];
				modifiers = field.getModifiers();

				if(Modifier.isStatic(modifiers)) continue;
				if(Modifier.isTransient(modifiers)) continue;

				if(!field.isAccessible()) {
					field.setAccessible(true);
				}

				fieldList.add(field);
			}
		}else{
			fieldList = sEmptyFieldList;
		}

		return new ReadOnlyCollection<Field>(fieldList);
	}

	private final static class FieldItemData {
		public final IReadOnlyCollection<Field> fields;
		public final boolean canSerializable;
		/**
		 * Name-to-field map, built on first use by fieldMap; it is volatile so that a map
		 * published by one thread is seen whole by the others.
		 */
		private volatile Map<String, Field> mFieldMap;

		public FieldItemData(IReadOnlyCollection<Field> fields, boolean canSerializable) {
			if(fields == null){
				throw new NullPointerException("fields");
			}

			this.fields = fields;
			this.canSerializable = canSerializable;
		}

		public Map<String, Field> fieldMap() {
			if(mFieldMap == null) {
				// Locks on this item's own field collection, a new one built for each class by
				// createFields, so building maps for different classes does not contend.
				synchronized (fields) {
					if(mFieldMap == null) {
						int count = fields.size();
						Map<String, Field> fieldMap = new HashMap<String, Field>(count);
						for(int i=0; i<count; i++) {
							Field field = fields.get(i);
							fieldMap.put(field.getName(), field);
						}
						mFieldMap = fieldMap;
					}
				}
			}
			return mFieldMap;
		}
	}

	private static final class GenericArgumentsItemData {
		public final IReadOnlyCollection<Class<?>> arguments;
		public GenericArgumentsItemData(ParameterizedType paraType) {
			// The do-while(false) lets the constructor leave early once arguments is set. Any path
			// that does not return falls through to the null assignment, so the final field is set
			// exactly once.
			do {
				if(paraType !=null){
					Type[] genTypes = paraType.getActualTypeArguments();
					if(genTypes != null) {
						final int count = genTypes.length;
						ArrayList<Class<?>> list = new ArrayList<Class<?>>(count);
						for(int i=0; i<count; i++) {
							Type argType = genTypes[i];
							if(argType instanceof Class) {
								list.add((Class<?>)argType);
							}
						}
						// A shorter list means at least one argument was a type variable, a
						// wildcard or a parameterized type, so the whole list is dropped.
						if(list.size() == count) {
							arguments = new ReadOnlyCollection<Class<?>>(list);
							return;
						}
					}
				}
			}while(false);
			arguments = null;
		}
	}

}
