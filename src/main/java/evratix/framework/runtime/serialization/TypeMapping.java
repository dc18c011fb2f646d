/*
 * Keeps the fixed table between small integer type codes and the classes the serializer handles
 * directly, plus a registry of remote alias names for classes. The static block fills slots 1 to
 * 15, 21 and 22 of the code-to-class array. InitTypeHash then builds the reverse class-to-code map
 * from that array and adds the wrapper classes under their primitives' codes. getInternalType and
 * indexOfInternalType only read these two tables. Aliases are stored by registeRemoteClassAlias
 * and read by fromRemoteClassAlias, which falls back to a shortened form of the name.
 */
package evratix.framework.runtime.serialization;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import evratix.framework.runtime.InvokeContext;
import evratix.framework.runtime.RuntimeError;
import evratix.framework.system.DateTime;
import evratix.framework.system.SystemUtility;

/**
 * 类型映射
 * **/
final class TypeMapping {
	private TypeMapping(){ }

	private final static int MIN_TYPE = 1;
	/**
	 * MAX_TYPE makes the array 24 slots long; slot 0 and every slot the static block does not fill
	 * stay null.
	 */
	private final static int MAX_TYPE = 23;

	private final static Class<?>[] sInternalTypeMapping = new Class<?>[MAX_TYPE + 1];

	private final static HashMap<Class<?>, Integer> sInternalTypeHash = new HashMap<Class<?>, Integer>(31);

	/**
	 * Alias name to class; puts run under a lock on the map itself, while fromRemoteClassAlias
	 * reads it without one.
	 */
	private final static Map<String, Class<?>> sRemoteClassAliasTypeHash = new ConcurrentHashMap<String, Class<?>>(16);

	static {
		sInternalTypeMapping[1] = boolean.class;
		sInternalTypeMapping[2] = byte.class;
		sInternalTypeMapping[3] = char.class;
		sInternalTypeMapping[4] = short.class;
		sInternalTypeMapping[5] = int.class;
		sInternalTypeMapping[6] = long.class;
		sInternalTypeMapping[7] = float.class;
		sInternalTypeMapping[8] = double.class;
		sInternalTypeMapping[9] = BigDecimal.class;
		sInternalTypeMapping[10] = String.class;
		sInternalTypeMapping[11] = DateTime.class;
		sInternalTypeMapping[12] = UUID.class;
		sInternalTypeMapping[13] = Object.class;
		sInternalTypeMapping[14] = Class.class;
		sInternalTypeMapping[15] = ClassDefinition.class;
		

		// Codes 16 to 20 and 23 are left empty, so getInternalType returns null for them.
		sInternalTypeMapping[21] = InvokeContext.class; 
		sInternalTypeMapping[22] = RuntimeError.class;

		InitTypeHash(sInternalTypeMapping, sInternalTypeHash);
	}

	/**
	 * A null or empty name, or a null type, is ignored; a name that is already registered is
	 * rebound to the new type.
	 */
	public static void registeRemoteClassAlias(String aliasClassName, Class<?> type) {
		if(SystemUtility.isNullOrEmpty(aliasClassName) || type == null) return;

		synchronized (sRemoteClassAliasTypeHash) {
			sRemoteClassAliasTypeHash.put(aliasClassName, type);
		}
	}

	public static void registeRemoteClassAlias(Class<?> type) {
		if(type == null) return;

		// Each name in the class's RemoteClassAlias annotation is bound to the class; a class
		// without the annotation, or with an empty name list, registers nothing.
		RemoteClassAlias remoteAlias = type.getAnnotation(RemoteClassAlias.class);
		if(remoteAlias == null) return;

		String[] aliasClassNames = remoteAlias.value();
		if(aliasClassNames == null || aliasClassNames.length <= 0) return;

		final int iCount = aliasClassNames.length;
		synchronized (sRemoteClassAliasTypeHash) {
			for(int i=0; i<iCount; i++) {
				sRemoteClassAliasTypeHash.put(aliasClassNames[i], type);
			}
		}
	}

	/**
	 * Looks the name up as given first, then as shortened by getSimpleClassName; returns null for
	 * a null or empty name, or when neither form is registered.
	 */
	public static Class<?> fromRemoteClassAlias(String aliasClassName) {
		Class<?> type = null;

		if(SystemUtility.isNullOrEmpty(aliasClassName)) return type;

		type = sRemoteClassAliasTypeHash.get(aliasClassName);
		if(type == null) {
			String simpleClassName = getSimpleClassName(aliasClassName);
			if(!SystemUtility.isNullOrEmpty(simpleClassName)) {
				type = sRemoteClassAliasTypeHash.get(simpleClassName);
			}
		}
		return type;
	}

	/**
	 * Drops whatever follows the first comma in each name. For "A`1[[B, X]], Y" the part between
	 * "[[" and the first "]]" is "[B, X]", and each "[" up to the next "," yields the parameter
	 * "B", so the result is rebuilt as "A`1[[B]]". For "A, Y" the result is "A". A name with no
	 * comma and no "[[" part gives null.
	 */
	private static String getSimpleClassName(String typeFullName) {
		int startIndex = typeFullName.indexOf("[[");
		int endIndex = -1;
		if(startIndex >= 1) {
			endIndex = typeFullName.indexOf("]]", startIndex);
		}

		ArrayList<String> typeNames = null;
		if(startIndex >= 1 && endIndex >= 1) {
			String genericParametersName = typeFullName.substring(startIndex + 1, endIndex + 1);
			typeNames = new ArrayList<String>();
			int paraStartIndex = 0;
			int paraEndIndex = 0;
			while((paraStartIndex = genericParametersName.indexOf("[", paraEndIndex)) >= 0) {
				paraEndIndex = genericParametersName.indexOf(",", paraStartIndex);
				// A parameter with no comma after its "[" ends the scan. If no parameter was found
				// at all, the name is handled by the plain-name branch below.
				if(paraEndIndex > paraStartIndex) {
					String typeName = genericParametersName.substring(paraStartIndex + 1, paraEndIndex);
					typeNames.add(typeName);
				}else{
					break;
				}
			}
		}

		if(typeNames != null && typeNames.size() > 0) {
			// 这是泛型类型	
			StringBuilder sb = new StringBuilder();
			sb.append(typeFullName, 0, startIndex + 1);
			final int iCount = typeNames.size();
			for(int i=0; i<iCount; i++) {
				if(i>0){
					sb.append(",[");
				}else{
					sb.append("[");
				}
				sb.append(typeNames.get(i));
				sb.append("]");
			}
			sb.append("]");
			return sb.toString();
		}else{
			int index = typeFullName.indexOf(",");
			if(index >= 1) {
				return typeFullName.substring(0, index);
			}
		}

		return null;
	}

	/**
	 * Wrapper classes return their primitive's code, so Integer.class gives 5 just as int.class
	 * does, and getInternalType(5) then gives int.class, not Integer.class. An unknown or null
	 * type gives -1.
	 */
	public final static int indexOfInternalType(Class<?> type) {
		if(type != null) {
			Integer index = sInternalTypeHash.get(type);
			if(index != null) return index;
		}
		return -1;
	}

	/**
	 * Only the eight primitive classes get a code here, and it is the same code the static table
	 * gives them; wrappers and every other class give -1.
	 */
	public final static int indexOfPrimitiveType(Class<?> type) {
		if(type != null) {
			if(type == int.class) {
				return 5;
			}else if(type == boolean.class) {
				return 1;
			}else if(type == byte.class) {
				return 2;
			}else if(type == char.class) {
				return 3;
			}else if(type == short.class) {
				return 4;
			}else if(type == long.class) {
				return 6;
			}else if(type == float.class) {
				return 7;
			}else if(type == double.class) {
				return 8;
			}
		}

		return -1;
	}

	/**
	 * A code outside 1 to 23 gives null instead of an array index error, and a code in range whose
	 * slot is empty also gives null.
	 */
	public final static Class<?> getInternalType(int index) {
		return (index >= MIN_TYPE && index <= MAX_TYPE) ? sInternalTypeMapping[index] : null;
	}

	/**
	 * Every non-null slot is entered under its own array index, so each table class maps back to
	 * its slot.
	 */
	private final static void InitTypeHash(Class<?>[] typeMapping, HashMap<Class<?>, Integer> typeHash) {
		final int count = typeMapping.length;
		for(int i=0; i<count; i++) {
			if(typeMapping[i] != null) typeHash.put(typeMapping[i], Integer.valueOf(i));
		}

		// 包装类型与对应的原始类型使用相同索引
		typeHash.put(Boolean.class, Integer.valueOf(1));
		typeHash.put(Byte.class, Integer.valueOf(2));
		typeHash.put(Character.class, Integer.valueOf(3));
		typeHash.put(Short.class, Integer.valueOf(4));
		typeHash.put(Integer.class, Integer.valueOf(5));
		typeHash.put(Long.class, Integer.valueOf(6));

		typeHash.put(Float.class, Integer.valueOf(7));
		typeHash.put(Double.class, Integer.valueOf(8));
	}

}
