/*
 * Writes values and objects to a binary stream in the layout that ObjectBinaryInput reads back.
 * Each public constructor wraps an OutputStream or IStream in a binary writer, little-endian by
 * default, and writes the two-byte stream header at once. Primitive writes go straight to that
 * writer. writeObject lazily creates one ObjectBinarySerializer sharing the same writer and
 * context data, so primitives and objects land in the stream in call order. The reading side must
 * use the same byte order.
 */
package evratix.framework.runtime.serialization;

import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.UUID;

import evratix.framework.io.IBinaryWriter;
import evratix.framework.io.IStream;
import evratix.framework.io.OutputStreamBinaryWriter;
import evratix.framework.io.StreamBinaryWriter;
import evratix.framework.system.BitConverter;
import evratix.framework.system.ByteOrder;
import evratix.framework.system.DateTime;

/**
 * 定义串行化对象二进制输出流，它提供二进制写入对象方法集。
 */
public class ObjectBinaryOutput implements IObjectBinaryWriter
{
	/**
	 * 初始化 <see cref="ObjectBinaryOutput"/> 类的实例。
	 *
	 * @param output
	 *            数据输出流
	 * @catch NullPointerException
	 *            output is null
	 */
	public ObjectBinaryOutput(final OutputStream output)
	{
		// Little-endian by default, matching the default of ObjectBinaryInput.
		this(output, BitConverter.littleEndian);
	}

	/**
	 * 初始化 <see cref="ObjectBinaryOutput"/> 类的实例。
	 *
	 * @param output
	 *            数据输出流
	 * @param bitConverter
	 *            将原子数据类型转换为字节数组所使用的位转换器
	 * @catch NullPointerException
	* output is null or bitConverter is null
	 */
	public ObjectBinaryOutput(final OutputStream output, final BitConverter bitConverter)
	{
		// Both checks come before the writer is built, so a null argument throws before anything
		// is written.
		if (output == null)
			throw new NullPointerException();
		if (bitConverter == null)
			throw new NullPointerException();

		mWriter = new OutputStreamBinaryWriter(output, bitConverter);
		mContext = new ObjectBinarySerializer.ContextData();
		// Writing the header before any value means every stream from a public constructor starts
		// with the marker and version that ObjectBinaryInput's constructors check.
		writeHeader();
	}

	/**
	 * 初始化 <see cref="ObjectBinaryOutput"/> 类的实例。
	 *
	 * @param output
	 *            数据输出流
	 * @catch NullPointerException
	 *            output is null
	 */
	public ObjectBinaryOutput(final IStream output)
	{
		this(output, BitConverter.littleEndian);
	}

	/**
	 * 初始化 <see cref="ObjectBinaryOutput"/> 类的实例。
	 *
	 * @param output
	 *            数据输出流
	 * @param bitConverter
	 *            将原子数据类型转换为字节数组所使用的位转换器
	 * @catch NullPointerException
	 *            output is null or bitConverter is null
	 */
	public ObjectBinaryOutput(final IStream output, final BitConverter bitConverter)
	{
		if (output == null)
			throw new NullPointerException();
		if (bitConverter == null)
			throw new NullPointerException();

		mWriter = new StreamBinaryWriter(output, bitConverter);
		mContext = new ObjectBinarySerializer.ContextData();
		writeHeader();
	}

	/**
	 * No null checks and no header; it reuses the caller's writer and context data, so it suits a
	 * writer whose stream already carries the header.
	 */
	ObjectBinaryOutput(final IBinaryWriter writer, final ObjectBinarySerializer.ContextData contextData)
	{
		mWriter = writer;
		mContext = contextData;
	}

	@Override
	public void writeBoolean(final boolean value)
	{
		mWriter.writeBoolean(value);
	}

	@Override
	public void writeByte(final byte value)
	{
		mWriter.writeByte(value);
	}

	@Override
	public void writeBytes(final byte[] buffer)
	{
		mWriter.writeBytes(buffer);
	}

	@Override
	public void writeBytes(final byte[] buffer, final int index, final int count)
	{
		mWriter.writeBytes(buffer, index, count);
	}

	@Override
	public void writeChar(final char value)
	{
		mWriter.writeChar(value);
	}

	@Override
	public void writeDouble(final double value)
	{
		mWriter.writeDouble(value);
	}

	@Override
	public void writeDateTime(final DateTime value)
	{
		mWriter.writeDateTime(value);
	}

	@Override
	public void writeSingle(final float value)
	{
		mWriter.writeSingle(value);
	}

	@Override
	public void writeDecimal(final BigDecimal value)
	{
		mWriter.writeDecimal(value);
	}

	@Override
	public void writeInt16(final short value)
	{
		mWriter.writeInt16(value);
	}

	@Override
	public void writeInt32(final int value)
	{
		mWriter.writeInt32(value);
	}

	@Override
	public void writeInt64(long value)
	{
		mWriter.writeInt64(value);
	}

	@Override
	public void writeGuid(UUID value)
	{
		mWriter.writeGuid(value);
	}

	@Override
	public void writeUTF(final String value)
	{
		mWriter.writeUTF(value);
	}

	@Override
	public ByteOrder byteOrder()
	{
		return mWriter.byteOrder();
	}

	/**
	 * 释放由当前实例占用的资源。
	 *
	 * @param disposing
	 *            为 true 时关闭底层写入器。
	 */
	protected void dispose(final boolean disposing)
	{
		// With false nothing is released; dispose() and close() both pass true, so either closes
		// the writer.
		if (disposing)
			mWriter.close();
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

	@Override
	public void flush()
	{
		// Passes straight to the writer, so buffered bytes reach the underlying output only as far
		// as that writer forwards them.
		mWriter.flush();
	}

	/**
	 * 将对象二进制写入到流中。
	 *
	 * @param value
	 *            对象实例
	 */
	@Override
	public void writeObject(final Object value)
	{
		// The serializer is created on the first call and reused, so state kept in mContext
		// carries across successive writeObject calls on this instance.
		if (mObjectBinarySerializer == null)
			mObjectBinarySerializer = new ObjectBinarySerializer(mWriter, mContext);
		mObjectBinarySerializer.writeObject(value);
	}

	private final void writeHeader()
	{
		// 流头：标记字节 0xff，后跟格式版本 3
		mWriter.writeByte((byte) 0xff);
		// The marker byte must precede the version byte, because readHeader checks them in that
		// order.
		mWriter.writeByte((byte) 3);
	}

	private final IBinaryWriter mWriter;
	private final ObjectBinarySerializer.ContextData mContext;
	private ObjectBinarySerializer mObjectBinarySerializer;
}
