/*
 * Rebuilds an object graph from a token-tagged binary stream. Each value starts with a one-byte
 * token, and that token decides how the following bytes are read: as a raw primitive, as a literal
 * constant, or as a structured value such as a type, class definition, object, enum, array,
 * collection, map or self-serializing object. readObject reads the first token and hands it to
 * readObjectRecursive, which recurses for nested values. Strings, types, class definitions and
 * objects are appended to the shared ContextData lists as they are first read, and later
 * back-reference tokens carry an int index into those lists. Tokens must therefore be consumed in
 * exactly the order the writer emitted them.
 */
package evratix.framework.runtime.serialization;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import evratix.framework.collections.IReadOnlyCollection;
import evratix.framework.collections.LiteStack;
import evratix.framework.io.IBinaryReader;
import evratix.framework.io.MemoryStream;
import evratix.framework.io.StreamBinaryReader;
import evratix.framework.runtime.InvokeContext;
import evratix.framework.runtime.RuntimeError;
import evratix.framework.system.BitConverter;
import evratix.framework.system.ByteOrder;
import evratix.framework.system.DBNull;
import evratix.framework.system.DateTime;
import evratix.framework.system.EnumUtility;
import evratix.framework.system.SystemUtility;

/**
 * Holds no per-call state of its own beyond the reader and the shared reference lists, so one
 * instance reads a sequence of values whose back-references all resolve against the same
 * ContextData.
 */
final class ObjectBinaryDeserializer
{
    /**
     * Optional lookup consulted first when a type token names a class by string; when it is null
     * or returns null, resolution falls back to TypeReflection.
     */
    IClassResolver mClassResolver;

    /**
     * The reader's byte order is reused for nested self-serialized blocks, and the context may be
     * shared with an ObjectBinaryInput so that indices stay consistent across nesting levels.
     */
    public ObjectBinaryDeserializer(IBinaryReader reader, IClassResolver classResolver, ContextData context)
    {
        mReader = reader;
        mClassResolver = classResolver;
        mContext = context;
    }

    /**
     * 读出对象
     * @param existsObject 已存在的对象, 可以为null
     * @return 反序列化的对象
     */
    public final Object readObject(Object existsObject)
    {
        // Every top-level value is preceded by exactly one token byte; passing existsObject lets
        // object, type, collection and map readers fill or fall back on an instance the caller
        // already holds instead of creating one.
        int token = mReader.readByte();
        return readObjectRecursive(existsObject, token);
    }

    /**
     * 递归读出对象
     * @param object 已存在的对象, 可以为null
     * @param token 类型标识
     * @return 反序列化的对象
     */
    private final Object readObjectRecursive(Object object, int token)
    {
        // Dispatches on the token. Some tokens stand for a fixed value with no payload, some read
        // one primitive, and the rest delegate to a structured reader that may recurse back here
        // for nested values. Only the object, type, serializable, collection, map, 21 and 22
        // branches use the passed object.
        Object robj = null;
        switch (token)
        {
            case 107: // end marker
                robj = null;
                break;
            // Literal tokens carry no payload bytes; for example 110 yields the boxed Integer 0
            // and 109 the empty string, so the reader does not advance after the token.
            case 111:
                robj = true;
                break;
            case 112:
                robj = false;
                break;
            case 110:
                robj = 0;
                break;
            case 109:
                robj = "";
                break;
            case 108:
                robj = DBNull.VALUE;
                break;
            case 101:
                robj = SystemUtility.EMPTY_GUID;
                break;
            case 1:
                robj = readBoolean();
                break;
            case 2:
                robj = readByte();
                break;
            case 3:
                robj = readChar();
                break;
            case 4:
                robj = readInt16();
                break;
            case 5:
                robj = readInt32();
                break;
            case 6:
                robj = readInt64();
                break;
            case 7:
                robj = readSingle();
                break;
            case 8:
                robj = readDouble();
                break;
            case 12:
                robj = readGuid();
                break;
            case 11:
                robj = readDateTime();
                break;
            case 9:
                robj = readDecimal();
                break;
            // Token 10 carries inline UTF text and registers it for reuse; token 102 carries only
            // an int index into strings seen earlier.
            case 10:
            case 102:
                robj = readString(token);
                break;
            // Token 14 names the class inline, 103 indexes TypeMapping's built-in types, and 104
            // indexes the types already resolved in this context.
            case 14:
            case 103:
            case 104:
                robj = readType(token, object);
                break;
            case 15:
            case 105:
                robj = readClassDef(token);
                break;
            // Token 13 carries a class definition followed by field values; token 106 is an int
            // back-reference to an object already read, which is how shared or cyclic references
            // come back as the same instance.
            case 13:
            case 106:
                robj = readObjectInternal(object, token);
                break;
            case 16:
                robj = readEnum(token);
                break;
            case 17:
                robj = readBinarySerializable(object, token);
                break;
            case 18:
                robj = readArray(token);
                break;
            case 19:
                robj = readCollection(object, token);
                break;
            case 20:
                robj = readMap(object, token);
                break;
            // An InvokeContext payload is a length-prefixed block read straight into the held or a
            // new InvokeContext; unlike token 17 there is no type token first, and the instance is
            // not added to objectReferences.
            case 21:
                {
                    IBinarySerializable contxt;
                    if (object instanceof InvokeContext)
                        contxt = (IBinarySerializable)object;
                    else
                        contxt = new InvokeContext();
                    robj = readBinarySerializable(contxt);
                }
                break;
            // Same framing as token 21, but the target is a RuntimeError, reused when the caller's
            // object already is one.
            case 22:
                {
                    IBinarySerializable err;
                    if (object instanceof RuntimeError)
                        err = (IBinarySerializable)object;
                    else
                        err = new RuntimeError();
                    robj = readBinarySerializable(err);
                }
                break;
            // Any token outside the known set is reported through __Error; robj stays null if that
            // call returns.
            default:
                __Error.throwValidateTokenIndex(token);
                break;
        }

        return robj;
    }

    //#region 基本类型
    private final Boolean readBoolean()
    {
        // These helpers read a raw payload with no token of its own and only box the result so it
        // fits the Object return of the dispatcher.
        return mReader.readBoolean();
    }

    private final Byte readByte()
    {
        return mReader.readByte();
    }

    private final Character readChar()
    {
        return mReader.readChar();
    }

    private final Short readInt16()
    {
        return mReader.readInt16();
    }

    private final Integer readInt32()
    {
        return mReader.readInt32();
    }

    private final Long readInt64()
    {
        return mReader.readInt64();
    }

    private final Float readSingle()
    {
        return mReader.readSingle();
    }

    private final Double readDouble()
    {
        return mReader.readDouble();
    }

    private final BigDecimal readDecimal()
    {
        return mReader.readDecimal();
    }

    private final UUID readGuid()
    {
        return mReader.readGuid();
    }
    private final DateTime readDateTime()
    {
        return mReader.readDateTime();
    }
    //#endregion

    //#region 字符串 
    private final String readString(int token)
    {
        // An inline string is appended to stringReferences before it is returned, so its position
        // in that list is the index a later 102 token must carry. Any token other than 10, 102 or
        // 109 returns null without reading.
        String str = null;
        switch (token)
        {
            // Example: reading "a" then "b" inline stores them at indices 0 and 1, so a later
            // token 102 followed by int 1 yields "b".
            case 10:
                str = mReader.readUTF();
                mContext.stringReferences.add(str);
                break;
            // The index is not range-checked here; an index past the strings read so far makes
            // List.get throw IndexOutOfBoundsException.
            case 102:
                int index = mReader.readInt32();
                str = mContext.stringReferences.get(index);
                break;
            // Reached when readString is called directly with a nested token, as from readType,
            // readClassDef, readArray and readCollection.
            case 109:
                str = "";
                break;
        }
        return str;
    }
    //#endregion

    //#region Enum 为枚举类型及其整数值
    private final Enum<?> readEnum(int token)
    {
        // The payload is a full type token, possibly a back-reference, followed by an int
        // ordinal-style value that EnumUtility maps to a constant; a value with no matching
        // constant is reported through __Error.
        int type_token = mReader.readByte();
        Class<?> enumType = readType(type_token, null);
        int decimal_value = mReader.readInt32();
        Enum<?> eval = EnumUtility.parseValue(enumType, decimal_value);
        if(eval == null)
            __Error.enumNotExistsValue(enumType, decimal_value);

        return eval;
    }
    //#endregion

    //#region type 为 typeName 的字符串
    private final Class<?> readType(int token,Object existsObj)
    {
        // Type resolution order for an inline name is: the class resolver, then TypeReflection,
        // then the class of the existing object. Only token 14 adds to typeReferences, so token
        // 103 types never take an index in that list. Any other token returns null without
        // reading.
        Class<?> type = null;
        int index;
        String typeName;
        switch (token)
        {
            case 14:
                // The class name is itself a string token, so a repeated name can arrive as a 102
                // back-reference instead of full text.
                typeName = readString(mReader.readByte());
                if (mClassResolver != null)
                    type = mClassResolver.findClass(typeName);
                // If the resolver knows nothing of the name, TypeReflection gets a chance before
                // falling back.
                if (type == null)
                    type = TypeReflection.getClass(typeName);
                // When the name cannot be resolved but the caller already holds an instance, that
                // instance's class is used so the payload can still be read into it.
                if (type == null)
                {
                    if (existsObj == null)
                        __Error.loadTypeFailed(typeName);
                    else
                        type = existsObj.getClass();
                }
                // Registration happens only for a resolved type, so the typeReferences indices
                // line up with the types the writer counted.
                if (type != null)
                    mContext.typeReferences.add(type);
                break;
            // Built-in types are looked up by a fixed index in TypeMapping and are not recorded in
            // this context.
            case 103:
                index = mReader.readInt32();
                type = TypeMapping.getInternalType(index);
                break;
            // Resolves to a type that an earlier token 14 already added, by its position in
            // typeReferences.
            case 104:
                index = mReader.readInt32();
                type = mContext.typeReferences.get(index);
                break;
        }
        return type;
    }
    //#endregion

    //#region ClassDefinition
    private final ClassDefinition readClassDef(int token)
    {
        // A 15 token starts a chain of class definitions ending at token 107. Each entry is either
        // an inline definition (type token, int field count, then one string token per field) or a
        // 105 back-reference. Each inline definition becomes the superclass definition of the one
        // before it. The first definition in the chain is returned.
        ClassDefinition result = null;
        int otherToken;
        int type_token;
        Class<?> type;
        int index;
        int field_count;
        ArrayList<String> fields;
        int field_token;
        String fieldName;
        ClassDefinition firstClassDef = null;
        ClassDefinition classDef = null;
        switch (token)
        {
            case 15:
                otherToken = token;
                // the class chain ends at the end marker
                while (otherToken != 107)
                {
                    // Example: 15 Child(2 fields) 15 Parent(1 field) 107 builds Child with super
                    // Parent, adds both to classDefReferences in that order, and returns Child.
                    if (otherToken == 15)
                    {
                        type_token = mReader.readByte();
                        type = readType(type_token, null);
                        field_count = mReader.readInt32();
                        fields = new ArrayList<String>(field_count);
                        for (int i = 0; i < field_count; i++)
                        {
                            field_token = mReader.readByte();
                            fieldName = readString(field_token);
                            // Field names that decode to null are skipped, so the list can end up
                            // shorter than field_count even though field_count tokens were
                            // consumed.
                            if (fieldName != null)
                                fields.add(fieldName);
                        }
                        // The first inline entry starts the chain; each later one is attached as
                        // the super of the current tail, and the tail moves to it.
                        if (classDef == null)
                            classDef = new ClassDefinition(type, fields, null);
                        else
                        {
                            classDef.superClassDefinition(new ClassDefinition(type, fields, null));
                            classDef = classDef.superClassDefinition();
                        }
                        // classDef is now the newly created definition, so each inline entry is
                        // registered exactly once, in chain order.
                        mContext.classDefReferences.add(classDef);
                    }
                    else if (otherToken == 105)
                    {
                        // A referenced definition becomes the current tail, so any inline entry
                        // that follows is attached as its superclass definition.
                        index = mReader.readInt32();
                        classDef = mContext.classDefReferences.get(index);
                    }
                    // Remembers the head of the chain, which is what callers receive; later
                    // entries only extend it.
                    if (firstClassDef == null)
                        firstClassDef = classDef;

                    otherToken = mReader.readByte();
                }
                result = firstClassDef;
                break;
            // A standalone 105 token returns a previously registered definition without reading
            // any chain.
            case 105:
                index = mReader.readInt32();
                classDef = mContext.classDefReferences.get(index);
                result = classDef;
                break;
            default:
                __Error.throwValidateTokenIndex(token);
                break;
        }

        return result;
    }
    //#endregion

    //#region Object
    private final Object readObjectInternal(Object existsObject, int token)
    {
        // For token 13, reads the class definition, then uses the existing object or creates one
        // from the definition's type. The instance is registered before its contents are read, so
        // nested 106 back-references to it resolve even while it is still being filled. Any other
        // token returns null.
        Object result = null;
        int index;
        ClassDefinition classDef;
        int class_token;
        switch (token)
        {
            case 13:
                class_token = mReader.readByte();
                classDef = readClassDef(class_token);
                // Reusing the caller's instance keeps fields the stream does not mention at their
                // current values.
                result = existsObject;
                if (result == null)
                    result = TypeReflection.newInstance(classDef.instanceType());
                if (result == null)
                    __Error.createInstanceFailed(classDef.instanceType());
                // An IObjectReference is swapped for the object it reports, and that replacement
                // is registered; none of the field data is read into it in this branch.
                if (result instanceof IObjectReference)
                {
                    IObjectReference objRef = (IObjectReference)result;
                    result = objRef.GetRealObject(null);
                    if (result == null)
                        __Error.realObjectIsNull();
                    mContext.objectReferences.add(result);
                }
                else
                {
                    // Registered first so that cyclic references inside the fields point back to
                    // this same instance.
                    mContext.objectReferences.add(result);
                    if (result instanceof IBinarySerializable)
                    {
                        IBinarySerializable binarySerObj = (IBinarySerializable)result;
                        result = readBinarySerializable(binarySerObj);
                    }
                    else
                    {
                        readCustomeObjectInternal(result, classDef);
                    }
                }
                break;
            // Returns the object at that position in objectReferences; the index counts every
            // object, array, collection and map registered so far.
            case 106:
                index = mReader.readInt32();
                result = mContext.objectReferences.get(index);
                break;
        }
        return result;
    }

    /**
     * Token 17 payload: a type token, then a length-prefixed data block. The existing object, or a
     * new instance of the type, must implement IBinarySerializable; otherwise the failure is
     * reported through __Error. An IObjectReference is swapped for its real object without reading
     * the block.
     */
    private final Object readBinarySerializable(Object existsObject, int token)
    {
        Object result = null;
        int type_token = mReader.readByte();
        // Passing existsObject lets an unresolvable type name fall back to the held instance's
        // class.
        Class<?> type = readType(type_token, existsObject);
        Object instanceObj = existsObject;
        if (instanceObj == null)
            instanceObj = TypeReflection.newInstance(type);
        if (instanceObj == null)
            __Error.createInstanceFailed(type);
        // The real object replaces the placeholder both in the result and in objectReferences.
        if (instanceObj instanceof IObjectReference)
        {
            IObjectReference objRef = (IObjectReference)instanceObj;
            instanceObj = objRef.GetRealObject(null);
            if (instanceObj == null)
                __Error.realObjectIsNull();
            mContext.objectReferences.add(instanceObj);
            result = instanceObj;
        }
        else
        {
            // Registered before readObjectData runs, so back-references inside the block can reach
            // it.
            mContext.objectReferences.add(instanceObj);

            if (instanceObj instanceof IBinarySerializable)
            {
                IBinarySerializable serialize = (IBinarySerializable)instanceObj;
                result = readBinarySerializable(serialize);
            }
            else
            {
                __Error.throwTypeNotImplentBinarySerializable(type);
            }
        }
        return result;
    }

    /**
     * Reads an int byte count, copies that many bytes into a buffer, and lets the object parse
     * them through an ObjectBinaryInput over that buffer. A count of zero or less reads nothing
     * more and leaves the object untouched. The same instance is returned.
     */
    private IBinarySerializable readBinarySerializable(IBinarySerializable ser)
    {
        // Because the block is length-prefixed, readObjectData works on an isolated slice of the
        // stream.
        int bytesLength = mReader.readInt32();

        if (bytesLength > 0)
        {
            byte[] bytes;
            // Blocks up to MAX_BYTE_SIZE use a pooled 4096-byte buffer; larger ones get an
            // exact-size array, which returnBuffer later ignores because its length differs.
            if (bytesLength <= ByteArrayPool.MAX_BYTE_SIZE)
                bytes = ByteArrayPool.takeBuffer();
            else
                bytes = new byte[bytesLength];
            mReader.readBytes(bytes, 0, bytesLength);

            // The stream is bounded to bytesLength, so stale bytes left in a pooled buffer past
            // that point are not read.
            MemoryStream sm = new MemoryStream(bytes, 0, bytesLength);
            ObjectBinaryInput bufferInput = createBufferObjectInput(sm, mReader, mContext);
            ser.readObjectData(bufferInput);
            // Reached only when readObjectData completes without throwing; if it throws, the
            // pooled buffer is not put back.
            ByteArrayPool.returnBuffer(bytes);
        }
        return ser;
    }

    /**
     * The sub-reader copies the owner's byte order: only BIG_ENDIAN maps to the big-endian
     * converter, and every other order gets the little-endian one.
     */
    private static IBinaryReader createBufferReader(MemoryStream stream, IBinaryReader ownerReader)
    {
        IBinaryReader reader;
        if (ownerReader.byteOrder() != ByteOrder.BIG_ENDIAN)
            reader = new StreamBinaryReader(stream, BitConverter.littleEndian);
        else
            reader = new StreamBinaryReader(stream, BitConverter.bigEndian);

        return reader;
    }

    /**
     * The nested input shares this deserializer's ContextData, so indices it registers or
     * references continue the same numbering as the outer stream.
     */
    private static ObjectBinaryInput createBufferObjectInput(
    MemoryStream stream, IBinaryReader ownerReader,
    ContextData context)
    {
        IBinaryReader reader = createBufferReader(stream, ownerReader);
        return new ObjectBinaryInput(reader, context);
    }

    /**
     * Walks the class definition chain from the most derived type up through each superclass
     * definition. For every field name, in order, it reads one value token and assigns the value.
     * Fields are looked up on that definition's own instanceType, so a field declared on a
     * superclass is found through the superclass entry.
     */
    private final Object readCustomeObjectInternal(Object obj, ClassDefinition classDef)
    {
        String fieldName;
        while (classDef != null)
        {
            IReadOnlyCollection<String> fields = classDef.fields();
            int fields_count = fields.size();

            Class<?> type = classDef.instanceType();
            for (int i = 0; i < fields_count; i++)
            {
                fieldName = fields.get(i);
                // The Field is resolved before its token is read, so any lookup failure happens
                // before the stream advances for that field.
                Field field = TypeReflection.getField(type, fieldName);

                // Each field carries its own token, which can be a literal, a primitive or any
                // structured value.
                int field_token = mReader.readByte();
                putFieldValue(obj, field, field_token);
            }
            // A null superclass definition ends the walk.
            classDef = classDef.superClassDefinition();
        }
        return obj;
    }

    /**
     * Primitive tokens are written with the typed Field setters, so widening conversions follow
     * java.lang.reflect rules; for example token 110 calls setInt with 0, which also works for a
     * long or double field. Every other token goes through readObjectRecursive. An
     * IllegalAccessException is rethrown as IllegalArgumentException carrying the same message.
     */
    private final void putFieldValue(Object obj, Field field, int value_token)
    {
        try
        {
            switch (value_token)
            {
                case 111:
                    field.setBoolean(obj, true);
                    break;
                case 112:
                    field.setBoolean(obj, false);
                    break;
                // Token 110 stands for an int zero with no payload bytes.
                case 110:
                    field.setInt(obj, 0);
                    break;
                case 1:
                    field.setBoolean(obj, mReader.readBoolean());
                    break;
                case 2:
                    field.setByte(obj, mReader.readByte());
                    break;
                case 3:
                    field.setChar(obj, mReader.readChar());
                    break;
                case 4:
                    field.setShort(obj, mReader.readInt16());
                    break;
                case 5:
                    field.setInt(obj, mReader.readInt32());
                    break;
                case 6:
                    field.setLong(obj, mReader.readInt64());
                    break;
                case 7:
                    field.setFloat(obj, mReader.readSingle());
                    break;
                case 8:
                    field.setDouble(obj, mReader.readDouble());
                    break;
                default:

                    // The field's current value is passed as the existing object, so an instance
                    // already in the field is filled in place where the nested reader supports
                    // reuse.
                    Object fobj = field.get(obj);
                    Object nobj = readObjectRecursive(fobj, value_token);
                    field.set(obj, nobj);
                    break;

            }
        }
        catch (IllegalArgumentException e)
        {
            throw e;
        }
        catch (IllegalAccessException e)
        {
            // Converting to an unchecked exception keeps the method free of a throws clause for
            // its callers.
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    //#endregion

    //#region Array
    private final Object readArray(int token)
    {
        // Payload is a type token for the element type, then an int length, then the elements. The
        // element encoding depends on the type: primitive indices 1 to 8 read raw values, and so
        // do BigDecimal, DateTime and UUID. String elements each carry a string token, and any
        // other element carries a full value token.
        Object result = null;


        int type_token = mReader.readByte();
        Class<?> elementType = readType(type_token, null);//Array element type 
        // The primitive index picks a typed loop below; a non-primitive element type falls to the
        // default branch.
        int elementTypeIndex = TypeMapping.indexOfPrimitiveType(elementType);
        int len = mReader.readInt32();


        // A negative length makes Array.newInstance throw NegativeArraySizeException before
        // anything is registered.
        Object array = Array.newInstance(elementType, len);
        if (array == null)
            __Error.createInstanceFailed(elementType);
        // The array is registered before its elements are read, so an element token 106 can refer
        // back to the array itself.
        mContext.objectReferences.add(array);
        result = array;
        if (len > 0)
        {
            switch (elementTypeIndex)
            {
                case 1:
                    boolean[] boolArray = (boolean[])array;
                    for (int i = 0; i < len; i++)
                    {
                        boolArray[i] = mReader.readBoolean();
                    }
                    break;
                case 2:
                    byte[] byteArray = (byte[])array;
                    for (int i = 0; i < len; i++)
                    {
                        byteArray[i] = mReader.readByte();
                    }
                    break;
                case 3:
                    char[] charArray = (char[])array;
                    for (int i = 0; i < len; i++)
                    {
                        charArray[i] = mReader.readChar();
                    }
                    break;
                case 4:
                    short[] shortArray = (short[])array;
                    for (int i = 0; i < len; i++)
                    {
                        shortArray[i] = mReader.readInt16();
                    }
                    break;
                case 5:
                    int[] intArray = (int[])array;
                    for (int i = 0; i < len; i++)
                    {
                        intArray[i] = mReader.readInt32();
                    }
                    break;
                case 6:
                    long[] longArray = (long[])array;
                    for (int i = 0; i < len; i++)
                    {
                        longArray[i] = mReader.readInt64();
                    }
                    break;
                case 7:
                    float[] srgArray = (float[])array;
                    for (int i = 0; i < len; i++)
                    {
                        srgArray[i] = mReader.readSingle();
                    }
                    break;
                case 8:
                    double[] dblArray = (double[])array;
                    for (int i = 0; i < len; i++)
                    {
                        dblArray[i] = mReader.readDouble();
                    }
                    break;
                default:
                    {
                        // String elements can be inline or back-referenced because each one has
                        // its own string token.
                        if(elementType == String.class){
                            String[] strArray = (String[])array;
                            for (int i = 0; i < len; i++)
                            {
                                strArray[i] = readString(mReader.readByte());
                            }
                        }else if(BigDecimal.class.isAssignableFrom(elementType)){
                            BigDecimal[] decArray = (BigDecimal[])array;
                            for (int i = 0; i < len; i++)
                            {
                                decArray[i] = mReader.readDecimal();
                            }
                        }else if(DateTime.class.isAssignableFrom(elementType)){
                            DateTime[] calArray = (DateTime[])array;
                            for (int i = 0; i < len; i++)
                            {
                                calArray[i] = mReader.readDateTime();
                            }
                        }else if(UUID.class == elementType){
                            UUID[] uuidArray = (UUID[])array;
                            for (int i = 0; i < len; i++)
                            {
                                uuidArray[i] = mReader.readGuid();
                            }
                        }else{
                            // Elements of any other type are read as full token-prefixed values
                            // without an existing instance, so a 107 token yields a null element.
                            Object[] arrayobj = (Object[])array;
                            for (int i = 0; i < len; i++)
                            {
                                arrayobj[i] = readObjectRecursive(null, mReader.readByte());
                            }
                        }
                    }
                    break;
            }
        }

        return result;
    }
    //#endregion

    //#region Collection
    private final Collection<?> readCollection(Object existsObject, int token)
    {
        // Payload is a collection type token, an int element-kind index, an int length, then the
        // elements. Unlike arrays, the element kind is written explicitly rather than derived from
        // the type. The existing collection is reused when given, so elements are added to
        // whatever it already holds.
        int contextTypeToken = mReader.readByte();
        Class<?> type = readType(contextTypeToken, existsObject);
        // Index values 1 to 12, 14 and 15 select a typed loop; any other value, 13 included, reads
        // each element as a full token-prefixed value.
        int etypeIndex = mReader.readInt32();
        int len = mReader.readInt32();

        Object obj = existsObject;
        if (obj == null)
            obj = TypeReflection.newInstance(type);
        if (obj == null)
            __Error.createInstanceFailed(type);
        Collection<?> collection = (Collection<?>)obj;
        if (obj instanceof IObjectReference)
        {
            IObjectReference objRef = (IObjectReference)obj;
            obj = objRef.GetRealObject(null);
            if (obj == null)
                __Error.realObjectIsNull();
            mContext.objectReferences.add(obj);
            collection = (Collection<?>)obj;
        }
        else
        {
            // Registered before the elements are read, so an element can back-reference the
            // collection that holds it.
            mContext.objectReferences.add(obj);
            switch (etypeIndex)
            {
                case 1:
                    @SuppressWarnings("unchecked")
                    Collection<Boolean> boolList = (Collection<Boolean>)collection;
                    for (int i = 0; i < len; i++)
                    {
                        boolList.add(mReader.readBoolean());
                    }
                    break;
                case 2:
                    @SuppressWarnings("unchecked")
                    Collection<Byte> byteList = (Collection<Byte>)collection;
                    for (int i = 0; i < len; i++)
                    {
                        byteList.add(mReader.readByte());
                    }
                    break;
                case 3:
                    @SuppressWarnings("unchecked")
                    Collection<Character> charList = (Collection<Character>)collection;
                    for (int i = 0; i < len; i++)
                    {
                        charList.add(mReader.readChar());
                    }
                    break;
                case 4:
                    @SuppressWarnings("unchecked")
                    Collection<Short> shortList = (Collection<Short>)collection;
                    for (int i = 0; i < len; i++)
                    {
                        shortList.add(mReader.readInt16());
                    }
                    break;
                case 5:
                    @SuppressWarnings("unchecked")
                    Collection<Integer> intList = (Collection<Integer>)collection;
                    for (int i = 0; i < len; i++)
                    {
                        intList.add(mReader.readInt32());
                    }
                    break;
                case 6:
                    @SuppressWarnings("unchecked")
                    Collection<Long> longList = (Collection<Long>)collection;
                    for (int i = 0; i < len; i++)
                    {
                        longList.add(mReader.readInt64());
                    }
                    break;
                case 7:
                    @SuppressWarnings("unchecked")
                    Collection<Float> sinGList = (Collection<Float>)collection;
                    for (int i = 0; i < len; i++)
                    {
                        sinGList.add(mReader.readSingle());
                    }
                    break;
                case 8:
                    @SuppressWarnings("unchecked")
                    Collection<Double> dblList = (Collection<Double>)collection;
                    for (int i = 0; i < len; i++)
                    {
                        dblList.add(mReader.readDouble());
                    }
                    break;
                case 9:
                    @SuppressWarnings("unchecked")
                    Collection<BigDecimal> decList = (Collection<BigDecimal>)collection;
                    for (int i = 0; i < len; i++)
                    {
                        decList.add(mReader.readDecimal());
                    }
                    break;
                case 10:
                    @SuppressWarnings("unchecked")
                    Collection<String> strList = (Collection<String>)collection;
                    for (int i = 0; i < len; i++)
                    {
                        strList.add(readString(mReader.readByte()));
                    }
                    break;
                case 11:
                    @SuppressWarnings("unchecked")
                    Collection<DateTime> calList = (Collection<DateTime>)collection;
                    for (int i = 0; i < len; i++)
                    {
                        calList.add(mReader.readDateTime());
                    }
                    break;
                case 12:
                    @SuppressWarnings("unchecked")
                    Collection<UUID> uuidList = (Collection<UUID>)collection;
                    for (int i = 0; i < len; i++)
                    {
                        uuidList.add(mReader.readGuid());
                    }
                    break;
                case 14:
                    @SuppressWarnings("unchecked")
                    Collection<Class<?>> typeList = (Collection<Class<?>>)collection;
                    for (int i = 0; i < len; i++)
                    {
                        typeList.add(readType(mReader.readByte(), null));
                    }
                    break;
                case 15:
                    @SuppressWarnings("unchecked")
                    Collection<ClassDefinition> classDefList = (Collection<ClassDefinition>)collection;
                    for (int i = 0; i < len; i++)
                    {
                        classDefList.add(readClassDef(mReader.readByte()));
                    }
                    break;
                // Generic elements are read without an existing instance, so each element is
                // created anew.
                default:
                    {
                        @SuppressWarnings("unchecked")
                        Collection<Object> objList = (Collection<Object>)collection;
                        for (int i = 0; i < len; i++)
                        {
                            objList.add(readObjectRecursive(null, mReader.readByte()));
                        }
                        break;
                    }
            }
        }

        return collection;
    }
    //#endregion

    //#region Map
    private final Map<?, ?> readMap(Object existsObject, int token)
    {

        // Payload is a map type token, an int entry count, then for each entry a key token and
        // value and a value token and value. Both key and value are read as full values, so either
        // can be a back-reference or null.
        int contextTypeToken = mReader.readByte();
        Class<?> dicType = readType(contextTypeToken, existsObject);
        int len = mReader.readInt32();

        Object obj = existsObject;
        if (obj == null)
            obj = TypeReflection.newInstance(dicType);
        if (obj == null)
            __Error.createInstanceFailed(dicType);
        Map<?, ?> map = (Map<?, ?>)obj;
        if (obj instanceof IObjectReference)
        {
            IObjectReference objRef = (IObjectReference)obj;
            obj = objRef.GetRealObject(null);
            if (obj == null)
                __Error.realObjectIsNull();
            mContext.objectReferences.add(obj);
            map = (Map<?, ?>)obj;
        }
        else
        {
            @SuppressWarnings("unchecked")
            Map<Object, Object> objMap = (Map<Object, Object>)map;
            // Registered before the entries are read, so a key or value can refer back to this
            // map.
            mContext.objectReferences.add(obj);
            for (int i = 0; i < len; i++)
            {
                int key_token = mReader.readByte();
                Object keyValue = readObjectRecursive(null, key_token);
                int value_token = mReader.readByte();
                Object value = readObjectRecursive(null, value_token);
                // Map.put keeps the last value when the stream repeats a key, and entries already
                // in a reused map stay unless overwritten.
                objMap.put(keyValue, value);
            }
        }

        return map;
    }
    //#endregion

    private final IBinaryReader mReader;
    /**
     * Shared with nested ObjectBinaryInput readers; every register and back-reference in this
     * class goes through it.
     */
    private final ContextData mContext;

    /**
     * A static pool shared by all deserializers and threads, so every access to sPool is
     * synchronized on it. It only holds buffers of exactly MAX_BYTE_SIZE bytes.
     */
    static final class ByteArrayPool
    {
        //字节数组池
        public static final int MAX_BYTE_SIZE = 4096;
        /**
         * Caps the number of idle buffers kept, bounding retained memory at 10 times 4096 bytes.
         */
        private static final int MAX_POOL_SIZE = 10;
        /**
         * Buffer contents are not cleared between uses; readers bound their view by the block
         * length instead.
         */
        private static LiteStack<byte[]> sPool = new LiteStack<byte[]>(MAX_POOL_SIZE);

        /**
         * Pops an idle buffer under the lock when one is available; otherwise allocates a fresh
         * 4096-byte array outside the lock.
         */
        public static byte[] takeBuffer()
        {
            byte[] buffer;
            synchronized (sPool)
            {
                buffer = sPool.pop();
                if (buffer != null)
                    return buffer;
            }
            buffer = new byte[MAX_BYTE_SIZE];
            return buffer;
        }

        public static void returnBuffer(byte[] buffer)
        {
            // Buffers of any other length are dropped, and so is a correctly sized one when the
            // pool is already full.
            if (buffer.length == MAX_BYTE_SIZE)
            {
                synchronized (sPool)
                {
                    if (sPool.size() < MAX_POOL_SIZE)
                        sPool.push(buffer);
                }
            }
        }
    }

    /**
     * Four per-stream reference tables. Each index is the order in which an entry was first read,
     * and a back-reference token in the stream gives that index. None of the lists is ever cleared
     * here, so one ContextData must cover exactly one serialized stream.
     */
    static final class ContextData
    {
        public final List<String> stringReferences = new ArrayList<String>(8);
        public final List<Class<?>> typeReferences = new ArrayList<Class<?>>(4);
        public final List<Object> objectReferences = new ArrayList<Object>(4);
        public final List<ClassDefinition> classDefReferences = new ArrayList<ClassDefinition>(4);
    }
}
