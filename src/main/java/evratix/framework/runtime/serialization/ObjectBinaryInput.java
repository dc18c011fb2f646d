/*
 * Reads values and objects back from a binary stream. Each public constructor wraps an InputStream
 * or IStream in a binary reader, which uses little-endian conversion unless a BitConverter is
 * given. It then reads and checks the two-byte stream header, so a stream that does not begin with
 * it is rejected at construction. Primitive reads pass straight to that reader. readObject lazily
 * creates one ObjectBinaryDeserializer, which shares the same reader, the context data and the
 * current class resolver. Because primitives and objects come from one reader, callers must read
 * in exactly the order the writer wrote.
 */
package evratix.framework.runtime.serialization;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.UUID;

import evratix.framework.io.IBinaryReader;
import evratix.framework.io.IStream;
import evratix.framework.io.InputStreamBinaryReader;
import evratix.framework.io.StreamBinaryReader;
import evratix.framework.system.BitConverter;
import evratix.framework.system.ByteOrder;
import evratix.framework.system.DateTime;

/**
 * 定义串行化对象二进制输入流，它提供二进制读取对象方法集。
 */
public class ObjectBinaryInput implements IObjectBinaryReader
{
	/**
	 * 初始化 <see cref="ObjectBinaryInput"/> 类的实例。
	 * 
	 * @param input
	 *            数据输入流
	 * @param bitConverter
	 *            在读取原子数据类型时使用位转换器
	 * @catch NullPointerException
	 *            input is null or bitConverter is null
	 */
	public ObjectBinaryInput(final InputStream input, final BitConverter bitConverter)
	{
		// Both checks run before any reader is built, so a null argument throws before a byte of
		// the stream is consumed.
		if (input == null)
			throw new NullPointerException();
		if (bitConverter == null)
			throw new NullPointerException();

		mReader = new InputStreamBinaryReader(input, bitConverter);
		mContext = new ObjectBinaryDeserializer.ContextData();
		// The header is consumed here, so the first read call on the new instance starts at the
		// first value written after it.
		readHeader();
	}

	/**
	 * Takes an already created reader and context data from the caller, with no null checks and no
	 * header read, so it suits a reader already positioned past the header.
	 */
	ObjectBinaryInput(final IBinaryReader reader, final ObjectBinaryDeserializer.ContextData contextData)
	{
		mReader = reader;
		mContext = contextData;
	}

	/**
	 * 初始化 <see cref="ObjectBinaryInput"/> 类的实例。
	 * 
	 * @param input
	 *            数据输入流
	 * @param bitConverter
	 *            在读取原子数据类型时使用位转换器
	 * @catch NullPointerException
	 *            input is null or bitConverter is null
	 */
	public ObjectBinaryInput(final IStream input, final BitConverter bitConverter)
	{
		if (input == null)
			throw new NullPointerException();
		if (bitConverter == null)
			throw new NullPointerException();

		mReader = new StreamBinaryReader(input, bitConverter);
		mContext = new ObjectBinaryDeserializer.ContextData();
		readHeader();
	}

	/**
	 * 初始化 <see cref="ObjectBinaryInput"/> 类的实例。
	 * 
	 * @param input
	 *            数据输入流
	 * @catch NullPointerException
	 *            input is null or bitConverter is null
	 */
	public ObjectBinaryInput(final InputStream input)
	{
		// The little-endian default matches ObjectBinaryOutput's default, so streams written and
		// read with the defaults agree on byte order.
		this(input, BitConverter.littleEndian);
	}

	/**
	 * 初始化 <see cref="ObjectBinaryInput"/> 类的实例。
	 * 
	 * @param input
	 *            数据输入流
	 * @catch NullPointerException
	 *            input is null or bitConverter is null
	 */
	public ObjectBinaryInput(final IStream input)
	{
		this(input, BitConverter.littleEndian);
	}

	@Override
	public boolean readBoolean()
	{
		return mReader.readBoolean();
	}

	@Override
	public byte readByte()
	{
		return mReader.readByte();
	}

	@Override
	public int readBytes(final byte[] buffer, final int index, final int count)
	{
		return mReader.readBytes(buffer, index, count);
	}

	@Override
	public byte[] readBytes(final int count)
	{
		return mReader.readBytes(count);
	}

	@Override
	public char readChar()
	{
		return mReader.readChar();
	}

	@Override
	public double readDouble()
	{
		return mReader.readDouble();
	}

	@Override
	public BigDecimal readDecimal()
	{
		return mReader.readDecimal();
	}

	@Override
	public DateTime readDateTime()
	{
		return mReader.readDateTime();
	}

	@Override
	public float readSingle()
	{
		return mReader.readSingle();
	}

	@Override
	public short readInt16()
	{
		return mReader.readInt16();
	}

	@Override
	public int readInt32()
	{
		return mReader.readInt32();
	}

	@Override
	public long readInt64()
	{
		return mReader.readInt64();
	}

	@Override
	public String readUTF()
	{
		return mReader.readUTF();
	}

	@Override
	public UUID readGuid()
	{
		return mReader.readGuid();
	}

	@Override
	public ByteOrder byteOrder()
	{
		return mReader.byteOrder();
	}

	@Override
	public long available()
	{
		return mReader.available();
	}

	@Override
	public long skip(final long offsetSkip)
	{
		return mReader.skip(offsetSkip);
	}

	/**
	 * 释放由当前实例占用的资源。
	 * 
	 * @param disposing
	 *            为 true 时关闭底层读取器。
	 */
	protected void dispose(final boolean disposing)
	{
		// With false nothing is released; dispose() and close() both pass true, so either one
		// closes the reader.
		if (disposing)
			mReader.close();
	}

	/**
	 * 释放相关联资源。
	 */
	@Override
	public void dispose()
	{
		dispose(true);
	}

	/**
	 * 关闭数据流，释放相关联的资源。
	 */
	@Override
	public void close()
	{
		dispose(true);
	}

	/**
	 * 从流中读取对象。
	 * 
	 * @return 读取到的对象
	 */
	@Override
	public Object readObject()
	{
		return readObject(null);
	}

	/**
	 * 从流中读取对象。
	 * 
	 * @param existsObj
	 *            目标已存在对象，如果不为null，则从流中读取的字段值被设置到此对象的对应字段中。
	 *  @return 读取到的对象
	 */
	@Override
	public Object readObject(final Object existsObj)
	{
		// The deserializer is built on the first readObject call and then reused, so it keeps
		// working on the same reader and context data across calls.
		if (mObjectBinaryDeserializer == null)
			mObjectBinaryDeserializer = new ObjectBinaryDeserializer(mReader, mClassResolver, mContext);

		return mObjectBinaryDeserializer.readObject(existsObj);
	}

	public IClassResolver classResolverFilter()
	{
		return mClassResolver;
	}

	/**
	 * When an object deserializer already exists, its resolver field is updated directly, so the
	 * new resolver applies from the next readObject call. Passing the instance already set changes
	 * nothing.
	 */
	public void classResovlverFilter(final IClassResolver value)
	{
		if (mClassResolver != value)
		{
			mClassResolver = value;
			if (mObjectBinaryDeserializer != null)
				mObjectBinaryDeserializer.mClassResolver = mClassResolver;
		}
	}

	/**
	 * Because of short-circuit evaluation, a wrong marker byte ends the check after one byte; the
	 * version byte is read only when the marker matches.
	 */
	private final void readHeader()
	{
		// 流头：标记字节 0xff，后跟格式版本 3
		if ((mReader.readByte() != (byte) 0xff) || (mReader.readByte() != (byte) 3))
			__Error.invalidStreamHeader();
	}

	private final IBinaryReader mReader;
	private final ObjectBinaryDeserializer.ContextData mContext;
	private ObjectBinaryDeserializer mObjectBinaryDeserializer;
	/**
	 * Used until classResovlverFilter replaces it, and handed to the deserializer when that is
	 * first created.
	 */
	private IClassResolver mClassResolver = RuntimeConfigClassResolver.DEFAULT;
}
