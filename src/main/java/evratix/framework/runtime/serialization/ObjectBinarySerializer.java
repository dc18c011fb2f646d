/*
 * Writes an object graph to an IBinaryWriter as a tagged binary stream: each value starts with a
 * one-byte tag, and writeObject picks the encoding from the runtime class, recursing into arrays,
 * collections, maps and object fields. ContextData numbers strings, non-internal types, class
 * definitions and objects in the order they are first written, so a later occurrence is written as
 * a reference tag plus that int32 index. An object is registered before its contents are written,
 * so cycles end in references. IBinarySerializable payloads are buffered, then written with a
 * length prefix, and they share the same context.
 */
package evratix.framework.runtime.serialization;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import evratix.framework.collections.IReadOnlyCollection;
import evratix.framework.io.IBinaryWriter;
import evratix.framework.io.MemoryStream;
import evratix.framework.io.StreamBinaryWriter;
import evratix.framework.system.BitConverter;
import evratix.framework.system.ByteOrder;
import evratix.framework.system.DBNull;
import evratix.framework.system.DateTime;
import evratix.framework.system.IIntEnumValue;

/**
 * All numbering lives in mContext; the buffered payload output built in createBufferObjectOutput
 * receives the same ContextData, so indices continue across the payload boundary.
 */
final class ObjectBinarySerializer {
	/**
	 * Every tag and value goes to this writer. Its byte order also sets the byte order of the
	 * buffered payload writers.
	 */
	private final IBinaryWriter mWriter;
	private final ContextData mContext;

	/**
	 * The context is held, not copied, so entries added here are visible to every other holder of
	 * the same ContextData.
	 */
	public ObjectBinarySerializer(final IBinaryWriter writer,
			final ContextData context) {
		this.mWriter = writer;
		this.mContext = context;
	}

	/**
	 * The cases look up the exact runtime class among the internal types. For cases 1 to 12 the
	 * tag written equals the case number. For example, Integer 7 goes to case 5 and becomes tag 5
	 * then int32 7, while Integer 0 becomes the single byte 110.
	 */
	public void writeObject(final Object value) {
		if (value == null) {
			this.mWriter.writeByte((byte) 107);// null marker
		} else if (value == DBNull.VALUE) {
			this.mWriter.writeByte((byte) 108);// DBNull marker
		} else {
			final Class<?> type = value.getClass();
			final int typeIndex = TypeMapping.indexOfInternalType(type);
			switch (typeIndex) {
			case 1:
				this.writeBoolean(((Boolean) value).booleanValue());
				break;
			case 2:
				this.writeByte(((Byte) value).byteValue());
				break;
			case 3:
				this.writeChar(((Character) value).charValue());
				break;
			case 4:
				this.writeInt16(((Short) value).shortValue());
				break;
			case 5:
				this.writeInt32(((Integer) value).intValue());
				break;
			case 6:
				this.writeInt64(((Long) value).longValue());
				break;
			case 7:
				this.writeSingle(((Float) value).floatValue());
				break;
			case 8:
				this.writeDouble(((Double) value).doubleValue());
				break;
			case 9:
				this.writeDecimal(((BigDecimal) value));
				break;
			case 10:
				this.writeString(((String) value));
				break;
			case 11:
				this.writeDateTime(((DateTime) value));
				break;
			case 12:
				this.writeGuid(((UUID) value));
				break;
			// The internal index itself, 21 or 22, is written as the tag before the
			// length-prefixed payload.
			case 21:
			case 22:
				this.writeBinarySerializable(((IBinarySerializable) value),
						(byte) typeIndex);
				break;
			case 15:
				this.writeClassDef((ClassDefinition) value);
				break;
			// Only classes that are not matched as internal types reach here. The order of the
			// tests settles overlaps: a collection or map that also implements IBinarySerializable
			// takes the payload path, not the element encoding.
			default:
				if (Class.class.isAssignableFrom(type)) {
					this.writeType((Class<?>) value);
				} else if (value instanceof IBinarySerializable) {
					this.writeObject(value, type);
				} else if (type.isEnum()) {
					this.writeEnum((Enum<?>) value, type);
				} else if (type.isArray()) {
					this.writeArray(value, type);
				} else if (value instanceof Collection) {
					this.writeCollection((Collection<?>) value, type);
				} else if (value instanceof Map) {
					this.writeMap((Map<?, ?>) value, type);
				} else if (BigDecimal.class.isAssignableFrom(type)) {
					this.writeDecimal((BigDecimal) value);
				} else if (DateTime.class.isAssignableFrom(type)) {
					this.writeDateTime(((DateTime) value));
				} else {
					this.writeObject(value, type);
				}
				break;
			}
		}
	}

	/**
	 * A null value is written as the null marker, which reads back as null.
	 */
	private void writeString(final String value) {
		if (value == null) {
			this.mWriter.writeByte((byte) 107);// null marker
			return;
		}
		// Strings are numbered by content, so distinct String objects with the same text share one
		// index. Example: writing "ab", "cd", "ab" gives tag 10 with UTF (index 0), then tag 10
		// with UTF (index 1), then tag 102 with int32 0.
		final int len = value.length();
		if (len > 0) {
			Integer index = this.mContext.stringReferences.get(value);
			if (index != null) {
				this.mWriter.writeByte((byte) 102);// string reference
				this.mWriter.writeInt32(index);
			} else {
				// The next index is the table size before insertion, so indices run 0, 1, 2 in
				// first-write order with no gaps.
				index = this.mContext.stringReferences.size();
				this.mContext.stringReferences.put(value, index);
				this.mWriter.writeByte((byte) 10);
				this.mWriter.writeUTF(value);
			}
		} else {
			// The empty string has its own tag and never enters the table, so it takes no index.
			this.mWriter.writeByte((byte) 109);// empty string
		}
	}

	/**
	 * Walks from the given definition up to its root. A definition not yet seen is written in full
	 * and indexed. One already seen is written as a reference, which stands for its ancestors too,
	 * so the walk ends there. The end marker follows only a root written in full.
	 */
	private void writeClassDef(final ClassDefinition  value) {
		// Example: take C extends B extends A, where A was written earlier with index 0. C and B
		// get indices 1 and 2 and are written in full, then A is written as tag 105 with int32 0
		// and the loop stops, so no end marker follows.
		for (ClassDefinition c = value; c != null; c = c.superClassDefinition()) {
			Integer index = this.mContext.classDefReferences.get(c);
			if (index == null) {
				// The index is reserved before the type and field names are written. writeType and
				// writeString use other tables, so this numbering is not disturbed.
				index = this.mContext.classDefReferences.size();
				this.mContext.classDefReferences.put(c, index);

				this.mWriter.writeByte((byte) 15);
				this.writeType(c.instanceType());

				final IReadOnlyCollection<String> fields = c.fields();
				final int count = fields.size();
				// The field count is a raw int32, not a tagged value. Each name then goes through
				// writeString, so a name repeated across definitions becomes a string reference.
				this.mWriter.writeInt32(count);
				
				for (int i = 0; i < count; i++) {
					this.writeString(fields.get(i));
				}

				if (c.superClassDefinition() == null) {
					this.mWriter.writeByte((byte) 107);// end
				}
			} else {
				this.mWriter.writeByte((byte) 105);// class definition reference
				this.mWriter.writeInt32(index);
				break;
			}
		}
	}

	private void writeType(final Class<?> value) {
		// Internal types are written by index and never enter typeReferences, so they take no slot
		// in its numbering.
		final int iIndex = TypeMapping.indexOfInternalType(value);
		if (iIndex >= 0) {
			this.mWriter.writeByte((byte) 103);// internal type
			this.mWriter.writeInt32(iIndex);
		} else {
			Integer index = this.mContext.typeReferences.get(value);
			if (index != null) {
				this.mWriter.writeByte((byte) 104);// type reference
				this.mWriter.writeInt32(index);
			} else {
				// A new type costs tag 14 plus the name from TypeReflection.getClassName. That
				// name passes through writeString and may itself become a string reference.
				index = this.mContext.typeReferences.size();
				this.mContext.typeReferences.put(value, index);

				this.mWriter.writeByte((byte) 14);
				this.writeString(TypeReflection.getClassName(value));
			}
		}
	}

	/**
	 * Tagged integer, used for standalone values and primitive fields; zero takes one byte instead
	 * of five. mWriter.writeInt32, used for lengths and indices, writes no tag.
	 */
	private void writeInt32(final int value) {
		if (value != 0) {
			this.mWriter.writeByte((byte) 5);
			this.mWriter.writeInt32(value);
		} else {
			this.mWriter.writeByte((byte) 110);// zero int32
		}
	}

	/**
	 * Unboxes first, so a null argument throws NullPointerException. Otherwise it writes the same
	 * bytes as the primitive overload.
	 */
	private void writeInt32(final Integer value) {
		final int iValue = value.intValue();
		if (iValue != 0) {
			this.mWriter.writeByte((byte) 5);
			this.mWriter.writeInt32(iValue);
		} else {
			this.mWriter.writeByte((byte) 110);
		}
	}

	/**
	 * A boolean is written as a tag alone, with no payload byte.
	 */
	private void writeBoolean(final boolean value) {
		if (value) {
			this.mWriter.writeByte((byte) 111);// true
		} else {
			this.mWriter.writeByte((byte) 112);// false
		}
	}

	private void writeBoolean(final Boolean value) {
		final boolean bValue = value.booleanValue();
		if (bValue) {
			this.mWriter.writeByte((byte) 111);
		} else {
			this.mWriter.writeByte((byte) 112);
		}
	}

	/**
	 * Tag 2 then the raw byte. The fixed-size writers below follow the same tag-then-value
	 * pattern, leaving value width and byte order to mWriter.
	 */
	private void writeByte(final byte value) {
		this.mWriter.writeByte((byte) 2);
		this.mWriter.writeByte(value);
	}

	private void writeByte(final Byte value) {
		final byte bValue = value.byteValue();
		this.mWriter.writeByte((byte) 2);
		this.mWriter.writeByte(bValue);
	}

	private void writeChar(final char value) {
		this.mWriter.writeByte((byte) 3);
		this.mWriter.writeChar(value);
	}

	private void writeChar(final Character value) {
		final char cValue = value.charValue();
		this.mWriter.writeByte((byte) 3);
		this.mWriter.writeChar(cValue);
	}

	private void writeInt16(final short value) {
		this.mWriter.writeByte((byte) 4);
		this.mWriter.writeInt16(value);
	}

	private void writeInt16(final Short value) {
		final short sValue = value.shortValue();
		this.mWriter.writeByte((byte) 4);
		this.mWriter.writeInt16(sValue);
	}

	private void writeInt64(final long value) {
		this.mWriter.writeByte((byte) 6);
		this.mWriter.writeInt64(value);
	}

	private void writeInt64(final Long value) {
		final long lValue = value.longValue();
		this.mWriter.writeByte((byte) 6);
		this.mWriter.writeInt64(lValue);
	}

	private void writeSingle(final float value) {
		this.mWriter.writeByte((byte) 7);
		this.mWriter.writeSingle(value);
	}

	private void writeSingle(final Float value) {
		final float fValue = value.floatValue();
		this.mWriter.writeByte((byte) 7);
		this.mWriter.writeSingle(fValue);
	}

	private void writeDouble(final double value) {
		this.mWriter.writeByte((byte) 8);
		this.mWriter.writeDouble(value);
	}

	private void writeDouble(final Double value) {
		final double dValue = value.doubleValue();
		this.mWriter.writeByte((byte) 8);
		this.mWriter.writeDouble(dValue);
	}

	private void writeDateTime(final DateTime value) {
		this.mWriter.writeByte((byte) 11);
		this.mWriter.writeDateTime(value);
	}

	private void writeGuid(final UUID value) {
		this.mWriter.writeByte((byte) 12);
		this.mWriter.writeGuid(value);
	}

	private void writeDecimal(final BigDecimal value) {
		this.mWriter.writeByte((byte) 9);
		this.mWriter.writeDecimal(value);
	}

	/**
	 * Written as tag 16, the enum's type, then the int32 from IIntEnumValue.value(), not the
	 * ordinal or name. An enum without that interface goes to __Error.enumNotSupported.
	 */
	private void writeEnum(final Enum<?> value, final Class<?> type) {
		this.mWriter.writeByte((byte) 16);
		this.writeType(type);
		if (value instanceof IIntEnumValue) {
			this.mWriter.writeInt32(((IIntEnumValue) value).value());
		} else {
			__Error.enumNotSupported();
		}
	}

	private void writeArray(final Object value, final Class<?> type) {
		// Arrays are tracked by identity, so an array reached twice is written once and then as
		// tag 106 with its index.
		Integer index = this.mContext.objectReferences.get(value);
		if (index == null) {
			final Class<?> componentType = type.getComponentType();
			final int typeIndex = TypeMapping.indexOfPrimitiveType(componentType);

			this.mWriter.writeByte((byte) 18);
			this.writeType(componentType);
			// Registration comes after the component type but before any element, so an Object[]
			// that contains itself meets its own index while its elements are written.
			index = this.mContext.objectReferences.size();
			this.mContext.objectReferences.put(value, index);

			// Cases 1 to 8 cast to primitive arrays, and their elements are written raw through
			// mWriter with no per-element tags. Example: int[]{0, 3} becomes tag 18, the component
			// type, int32 2, int32 0, int32 3.
			switch (typeIndex) {
			case 1:
				final boolean[] booleanArray = (boolean[]) value;
				// Array lengths here are raw int32 values, not tagged ones.
				this.mWriter.writeInt32(booleanArray.length);
				for (int i = 0; i < booleanArray.length; i++) {
					this.mWriter.writeBoolean(booleanArray[i]);
				}
				break;
			case 2:
				final byte[] byteArray = (byte[]) value;
				this.mWriter.writeInt32(byteArray.length);
				for (int i = 0; i < byteArray.length; i++) {
					this.mWriter.writeByte(byteArray[i]);
				}
				break;
			case 3:
				final char[] charArray = (char[]) value;
				this.mWriter.writeInt32(charArray.length);
				for (int i = 0; i < charArray.length; i++) {
					this.mWriter.writeChar(charArray[i]);
				}
				break;
			case 4:
				final short[] shortArray = (short[]) value;
				this.mWriter.writeInt32(shortArray.length);
				for (int i = 0; i < shortArray.length; i++) {
					this.mWriter.writeInt16(shortArray[i]);
				}
				break;
			case 5:
				final int[] intArray = (int[]) value;
				this.mWriter.writeInt32(intArray.length);
				for (int i = 0; i < intArray.length; i++) {
					this.mWriter.writeInt32(intArray[i]);
				}
				break;
			case 6:
				final long[] longArray = (long[]) value;
				this.mWriter.writeInt32(longArray.length);
				for (int i = 0; i < longArray.length; i++) {
					this.mWriter.writeInt64(longArray[i]);
				}
				break;
			case 7:
				final float[] floatArray = (float[]) value;
				this.mWriter.writeInt32(floatArray.length);
				for (int i = 0; i < floatArray.length; i++) {
					this.mWriter.writeSingle(floatArray[i]);
				}
				break;
			case 8:
				final double[] doubleArray = (double[]) value;
				this.mWriter.writeInt32(doubleArray.length);
				for (int i = 0; i < doubleArray.length; i++) {
					this.mWriter.writeDouble(doubleArray[i]);
				}
				break;
			default:
				// Among the non-primitive cases, only string elements keep their tags and string
				// references, so null and empty entries stay distinct. Decimal, date-time and GUID
				// elements are written raw.
				if (componentType == String.class) {
					final String[] stringArray = (String[]) value;
					this.mWriter.writeInt32(stringArray.length);
					for (int i = 0; i < stringArray.length; i++) {
						this.writeString(stringArray[i]);
					}
				} else if (BigDecimal.class.isAssignableFrom(componentType)) {
					final BigDecimal[] decimalArray = (BigDecimal[]) value;
					this.mWriter.writeInt32(decimalArray.length);
					for (int i = 0; i < decimalArray.length; i++) {
						this.mWriter.writeDecimal(decimalArray[i]);
					}
				} else if (componentType == DateTime.class) {
					final DateTime[] calendarArray = (DateTime[]) value;
					this.mWriter.writeInt32(calendarArray.length);
					for (int i = 0; i < calendarArray.length; i++) {
						this.mWriter.writeDateTime(calendarArray[i]);
					}
				} else if (UUID.class == componentType) {
					final UUID[] guidArray = (UUID[]) value;
					this.mWriter.writeInt32(guidArray.length);
					for (int i = 0; i < guidArray.length; i++) {
						this.mWriter.writeGuid(guidArray[i]);
					}
				} else {
					// Every other component type is cast to Object[], and each element goes
					// through writeObject, so it carries its own tag and may be null.
					final Object[] objectArray = (Object[]) value;
					this.mWriter.writeInt32(objectArray.length);
					for (int i = 0; i < objectArray.length; i++) {
						this.writeObject(objectArray[i]);
					}
				}
				break;
			}
		} else {
			this.mWriter.writeByte((byte) 106);// object reference
			this.mWriter.writeInt32(index);
		}
	}

	@SuppressWarnings("unchecked")
	private void writeCollection(final Collection<?> value, final Class<?> type) {
		// After tag 19 and the collection's type comes a raw int32 that is either the element's
		// internal type index or -1, then the count, then the elements.
		Integer index = this.mContext.objectReferences.get(value);
		if (index == null) {
			this.mWriter.writeByte((byte) 19);
			this.writeType(type);

			final int count = value.size();
			index = this.mContext.objectReferences.size();
			this.mContext.objectReferences.put(value, index);

			boolean writeObject = true;

			final IReadOnlyCollection<Class<?>> args = TypeReflection
					.getGenericArguments(type);
			// The first generic argument chooses the element encoding only when the type reports
			// arguments. Example: an argument mapped to 5 writes int32 5, the count, then one raw
			// int32 per element. Cases 10, 14 and 15 still use this class's tagged writers.
			if (args != null && args.size() > 0) {
				final int typeIndex = TypeMapping.indexOfInternalType(args
						.get(0));
				writeObject = false;
				final Collection<?> sourceList = value;
				switch (typeIndex) {
				case 1: {
					this.mWriter.writeInt32(typeIndex);
					this.mWriter.writeInt32(count);
					Collection<Boolean> boolList = (Collection<Boolean>) sourceList;
					for (final Boolean obj : boolList) {
						this.mWriter.writeBoolean(obj);
					}
				}
					break;
				case 2: {
					this.mWriter.writeInt32(typeIndex);
					this.mWriter.writeInt32(count);
					Collection<Byte> byteList = (Collection<Byte>) sourceList;
					for (final Byte obj : byteList) {
						this.mWriter.writeByte(obj);
					}
				}
					break;
				case 3: {
					this.mWriter.writeInt32(typeIndex);
					this.mWriter.writeInt32(count);
					Collection<Character> charList = (Collection<Character>) sourceList;
					for (final Character obj : charList) {
						this.mWriter.writeChar(obj);
					}
				}
					break;
				case 4: {
					this.mWriter.writeInt32(typeIndex);
					this.mWriter.writeInt32(count);
					Collection<Short> shortList = (Collection<Short>) sourceList;
					for (final Short obj : shortList) {
						this.mWriter.writeInt16(obj);
					}
				}
					break;
				case 5: {
					this.mWriter.writeInt32(typeIndex);
					this.mWriter.writeInt32(count);
					Collection<Integer> intList = (Collection<Integer>) sourceList;
					for (final Integer obj : intList) {
						this.mWriter.writeInt32(obj);
					}
				}
					break;
				case 6: {
					this.mWriter.writeInt32(typeIndex);
					this.mWriter.writeInt32(count);
					Collection<Long> longList = (Collection<Long>) sourceList;
					for (final Long obj : longList) {
						this.mWriter.writeInt64(obj.longValue());
					}
				}
					break;
				case 7: {
					this.mWriter.writeInt32(typeIndex);
					this.mWriter.writeInt32(count);
					Collection<Float> floatList = (Collection<Float>) sourceList;
					for (final Float obj : floatList) {
						this.mWriter.writeSingle(obj);
					}
				}
					break;
				case 8: {
					this.mWriter.writeInt32(typeIndex);
					this.mWriter.writeInt32(count);
					Collection<Double> doubleList = (Collection<Double>) sourceList;
					for (final Double obj : doubleList) {
						this.mWriter.writeDouble(obj);
					}
				}
					break;
				case 9: {
					this.mWriter.writeInt32(typeIndex);
					this.mWriter.writeInt32(count);
					Collection<BigDecimal> decimalList = (Collection<BigDecimal>) sourceList;
					for (final BigDecimal obj : decimalList) {
						this.mWriter.writeDecimal(obj);
					}
				}
					break;
				case 10: {
					this.mWriter.writeInt32(typeIndex);
					this.mWriter.writeInt32(count);
					Collection<String> stringList = (Collection<String>) sourceList;
					for (final String obj : stringList) {
						this.writeString(obj);
					}
				}
					break;
				case 11: {
					this.mWriter.writeInt32(typeIndex);
					this.mWriter.writeInt32(count);
					Collection<DateTime> dateTimeList = (Collection<DateTime>) sourceList;
					for (final DateTime obj : dateTimeList) {
						this.mWriter.writeDateTime(obj);
					}
				}
					break;
				case 12: {
					this.mWriter.writeInt32(typeIndex);
					this.mWriter.writeInt32(count);
					Collection<UUID> guidList = (Collection<UUID>) sourceList;
					for (final UUID obj : guidList) {
						this.mWriter.writeGuid(obj);
					}
				}
					break;
				case 14: {
					this.mWriter.writeInt32(typeIndex);
					this.mWriter.writeInt32(count);
					Collection<Class<?>> classList = (Collection<Class<?>>) sourceList;
					for (final Class<?> obj : classList) {
						this.writeType(obj);
					}
				}
					break;
				case 15: {
					this.mWriter.writeInt32(typeIndex);
					this.mWriter.writeInt32(count);
					Collection<ClassDefinition> classDefList = (Collection<ClassDefinition>) sourceList;
					for (final ClassDefinition obj : classDefList) {
						this.writeClassDef(obj);
					}
				}
					break;
				default:
					// Element types without a case fall back to the -1 form, so the leading int32
					// is always one of the listed indices or -1.
					writeObject = true;
					break;
				}
			}

			if (writeObject) {
				this.mWriter.writeInt32(-1);
				// The count comes from size() before iterating, so the iteration must yield
				// exactly that many elements for the count to match what follows.
				this.mWriter.writeInt32(count);
				for (final Object obj : value) {
					this.writeObject(obj);
				}
			}
		} else {
			this.mWriter.writeByte((byte) 106);
			this.mWriter.writeInt32(index);
		}
	}

	private void writeMap(final Map<?, ?> value, final Class<?> type) {
		Integer index = this.mContext.objectReferences.get(value);
		if (index == null) {
			// Written as tag 20, the map's type, the raw entry count, then each key followed by
			// its value, both through the tagged dispatch.
			this.mWriter.writeByte((byte) 20);
			this.writeType(type);
			this.mWriter.writeInt32(value.size());
			// The map is registered before any entry, so a map that contains itself as a key or
			// value is written as a reference inside.
			index = this.mContext.objectReferences.size();
			this.mContext.objectReferences.put(value, index);

			final Set<?> entrySet = value.entrySet();
			for (final Object obj : entrySet) {
				@SuppressWarnings("unchecked")
				final Map.Entry<Object, Object> entry = (Map.Entry<Object, Object>) obj;
				this.writeObject(entry.getKey());
				this.writeObject(entry.getValue());
			}
		} else {
			this.mWriter.writeByte((byte) 106);
			this.mWriter.writeInt32(index);
		}

	}

	private void writeObject(final Object value, final Class<?> type) {
		// Identity lookup comes first; a repeat becomes tag 106 with the index assigned on the
		// first write.
		Integer index = this.mContext.objectReferences.get(value);
		if (index == null) {
			// The serializability check runs only for objects not yet written, so it can fail only
			// on the first encounter.
			if (!TypeReflection.canSerializable(type)) {
				__Error.notSerializable(type);
			}

			// The object is registered before its body, so self-references in its fields or
			// payload resolve to this index.
			index = this.mContext.objectReferences.size();
			this.mContext.objectReferences.put(value, index);

			if (value instanceof IBinarySerializable) {
				// Tag 17 carries the type explicitly because the payload is opaque bytes. Tag 13
				// instead carries the class definition chain, which names the fields.
				this.mWriter.writeByte((byte) 17);
				this.writeType(type);
				this.writeBinarySerializable((IBinarySerializable) value);
			} else {
				this.mWriter.writeByte((byte) 13);

				final ClassDefinition classDef = TypeReflection
						.getClassDefinition(type);
				this.writeClassDef(classDef);
				// Field values follow the chain order that writeClassDef walks, most-derived
				// first, so they line up with the field names. Definitions written earlier as
				// references still get values here, in the order fixed when they were first
				// written.
				this.writeCustomObject(value, type, classDef);
			}
		} else {
			this.mWriter.writeByte((byte) 106);
			this.mWriter.writeInt32(index);
		}
	}

	/**
	 * Used for internal indices 21 and 22, whose index is written as the tag.
	 */
	private void writeBinarySerializable(final IBinarySerializable value,
			final byte typeIndex) {
		Integer index = this.mContext.objectReferences.get(value);
		if (index == null) {
			this.mWriter.writeByte(typeIndex);

			this.writeBinarySerializable(value);

		} else {
			this.mWriter.writeByte((byte) 106);
			this.mWriter.writeInt32(index);
		}
	}

	private void writeBinarySerializable(final IBinarySerializable value) {
		// The payload is written to a memory buffer first, because its length must come before it
		// and is known only afterwards.
		MemoryStream m = null;
		try {
			m = new MemoryStream();
			// The buffer output shares mContext, so strings, types and objects inside the payload
			// use and extend the same index tables as the outer stream.
			final ObjectBinaryOutput bufferOutput = ObjectBinarySerializer
					.createBufferObjectOutput(m, this.mWriter, this.mContext);

			value.writeObjectData(bufferOutput);
			// The length is the number of bytes written, not the buffer's capacity. Only the first
			// byteCount bytes of getBuffer() are copied, and an empty payload is just int32 0.
			final int byteCount = (int) m.getLength();
			this.mWriter.writeInt32(byteCount);
			if (byteCount > 0) {
				this.mWriter.writeBytes(m.getBuffer(), 0, byteCount);
			}
		} finally {
			// Closing in finally releases the buffer even when writeObjectData throws.
			if (m != null) {
				m.close();
			}
		}
	}

	private static IBinaryWriter createBufferWriter(final MemoryStream m,
			final IBinaryWriter ownerWriter) {
		// Only BIG_ENDIAN yields a big-endian writer; any other byteOrder() value yields
		// little-endian.
		return (ownerWriter.byteOrder() != ByteOrder.BIG_ENDIAN) ? new StreamBinaryWriter(
				m, BitConverter.littleEndian) : new StreamBinaryWriter(m,
				BitConverter.bigEndian);
	}

	private static ObjectBinaryOutput createBufferObjectOutput(
			final MemoryStream m, final IBinaryWriter ownerWriter,
			final ContextData context) {
		
		final IBinaryWriter writer = ObjectBinarySerializer.createBufferWriter(
				m, ownerWriter);
		return new ObjectBinaryOutput(writer, context);
	}

	private void writeCustomObject(final Object value, final Class<?> type,
			final ClassDefinition classDef) {

		// Walks the same chain as writeClassDef, most-derived first. Each field is looked up by
		// name on that level's own instanceType, so same-named fields at different levels resolve
		// separately.
		for (ClassDefinition curClassDef = classDef; curClassDef != null; curClassDef = curClassDef
				.superClassDefinition()) {
			final IReadOnlyCollection<String> fields = curClassDef.fields();
			final int count = fields.size();
			if (count > 0) {
				final Class<?> instanceType = curClassDef.instanceType();
				for (int i = 0; i < count; i++) {
					final String fieldName = fields.get(i);
					final Field field = TypeReflection.getField(instanceType,
							fieldName);
					if (field != null) {
						this.writeFieldValue(value, field);
					}
				}
			}
		}
	}

	/**
	 * Primitive fields are read with the typed getters and written by the tagged primitive
	 * writers, so an int field holding 0 becomes the single byte 110. Every other field type,
	 * boxed wrappers included, is read with get and passed to writeObject, so a null field becomes
	 * 107.
	 */
	private void writeFieldValue(final Object object, final Field field) {
		try {
			final Class<?> type = field.getType();
			final int index = TypeMapping.indexOfPrimitiveType(type);
			switch (index) {
			case 1:
				this.writeBoolean(field.getBoolean(object));
				break;
			case 2:
				this.writeByte(field.getByte(object));
				break;
			case 3:
				this.writeChar(field.getChar(object));
				break;
			case 4:
				this.writeInt16(field.getShort(object));
				break;
			case 5:
				this.writeInt32(field.getInt(object));
				break;
			case 6:
				this.writeInt64(field.getLong(object));
				break;
			case 7:
				this.writeSingle(field.getFloat(object));
				break;
			case 8:
				this.writeDouble(field.getDouble(object));
				break;
			default:
				final Object val = field.get(object);
				this.writeObject(val);
				break;
			}

		} catch (final IllegalArgumentException e) {
			throw e;
		} catch (final IllegalAccessException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	/**
	 * Mutable numbering state shared by this serializer and its buffered payload outputs. Each
	 * table maps a first-written item to its index, which is the table size at insertion.
	 */
	final static class ContextData {

		/**
		 * Keyed by string content, not identity.
		 */
		public Map<String, Integer> stringReferences = new HashMap<String, Integer>(
				8);
		public Map<Class<?>, Integer> typeReferences = new HashMap<Class<?>, Integer>(
				4);
		/**
		 * Keyed by identity, so two distinct but equal lists or maps stay two objects.
		 */
		public Map<Object, Integer> objectReferences = new IdentityHashMap<Object, Integer>(
				4);
		/**
		 * Keyed by ClassDefinition's own equality, so an equal definition reached through another
		 * instance reuses the same index.
		 */
		public Map<ClassDefinition, Integer> classDefReferences = new HashMap<ClassDefinition, Integer>(
				4);

	}

}
