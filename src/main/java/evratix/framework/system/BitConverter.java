/*
 * Two shared instances, one for each byte order, convert between byte arrays and numbers. Every
 * integer path goes through read and write, which loop over count bytes and choose each index by
 * byte order. Decimals and GUIDs are built from those integer conversions, so their parts follow
 * the same byte order.
 */
package evratix.framework.system;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.UUID;

/**
 * 在字节数组与原子数据类型之间转换，按 byteOrder() 的字节序。decimal 与 Guid 采用 .NET 的布局：
 * decimal 为 lo、mid、hi、flags 四个 32 位部分（flags 的 16 到 23 位为小数位数，31 位为符号）；
 * Guid 的前三个字段按本转换器的字节序，后 8 个字节原样。
 */
public final class BitConverter
{
	public static final BitConverter littleEndian=new BitConverter(ByteOrder.LITTLE_ENDIAN);

	public static final BitConverter bigEndian=new BitConverter(ByteOrder.BIG_ENDIAN);

	private static final int MAX_DECIMAL_SCALE=28;

	/**
	 * The digits of a decimal are held in 96 bits (lo, mid and hi), so a magnitude of 2^96 or more
	 * does not fit.
	 */
	private static final BigInteger MAX_DECIMAL_MAGNITUDE=BigInteger.ONE.shiftLeft(96);

	private static final BigInteger UINT32_MASK=BigInteger.valueOf(0xFFFFFFFFL);

	private final ByteOrder mByteOrder;

	private BitConverter(ByteOrder byteOrder)
	{
		mByteOrder=byteOrder;
	}

	public ByteOrder byteOrder()
	{
		return mByteOrder;
	}

	public boolean toBoolean(byte[] value,int startIndex)
	{
		return value[startIndex]!=0;
	}

	public short toInt16(byte[] value,int startIndex)
	{
		// read leaves the two bytes in the low 16 bits, and the cast makes them signed, so FF FF
		// gives -1.
		return (short)read(value,startIndex,2);
	}

	public int toInt32(byte[] value,int startIndex)
	{
		return (int)read(value,startIndex,4);
	}

	public long toInt64(byte[] value,int startIndex)
	{
		return read(value,startIndex,8);
	}

	public DateTime toDateTime(byte[] value,int startIndex)
	{
		return new DateTime(toInt64(value,startIndex));
	}

	public BigDecimal toDecimal(byte[] value,int startIndex)
	{
		BigInteger magnitude=BigInteger.ZERO;
		// Parts are read from hi at offset 8 down to lo at offset 0, shifting in 32 bits each
		// time. The mask stops a part with its top bit set from turning negative.
		for(int i=2;i>=0;i--)
		{
			magnitude=magnitude.shiftLeft(32).or(BigInteger.valueOf(toInt32(value,startIndex+i*4)&0xFFFFFFFFL));
		}
		int flags=toInt32(value,startIndex+12);
		// Bit 31 of flags is the sign, so a negative int means a negative value.
		if(flags<0)
		{
			magnitude=magnitude.negate();
		}
		// Bits 16 to 23 give the scale: flags 0x00020000 with a magnitude of 123450 read as
		// 1234.50.
		return new BigDecimal(magnitude,(flags>>16)&0xFF);
	}

	public UUID toGuid(byte[] value,int startIndex)
	{
		// The first four bytes, then two, then two, are read in this converter's order and form
		// the high 64 bits.
		long msb=((toInt32(value,startIndex)&0xFFFFFFFFL)<<32)
				|((toInt16(value,startIndex+4)&0xFFFFL)<<16)
				|(toInt16(value,startIndex+6)&0xFFFFL);
		long lsb=0;
		for(int i=8;i<16;i++)
		{
			// The last eight bytes are taken in array order, whatever the byte order.
			lsb=(lsb<<8)|(value[startIndex+i]&0xFF);
		}
		return new UUID(msb,lsb);
	}

	public void getBytes(byte[] buffer,int startIndex,short value)
	{
		write(buffer,startIndex,2,value);
	}

	public void getBytes(byte[] buffer,int startIndex,int value)
	{
		write(buffer,startIndex,4,value);
	}

	public void getBytes(byte[] buffer,int startIndex,long value)
	{
		write(buffer,startIndex,8,value);
	}

	public void getBytes(byte[] buffer,int startIndex,DateTime value)
	{
		write(buffer,startIndex,8,value.getTicks());
	}

	/**
	 * A value with more than 28 decimal places, or whose digits pass 96 bits, is rounded half-even
	 * to fewer places; a value too large even without places throws ArithmeticException.
	 */
	public void getBytes(byte[] buffer,int startIndex,BigDecimal value)
	{
		// A negative scale, as in 1E+3, becomes scale 0 (1000), because the flags cannot hold a
		// negative scale.
		if(value.scale()<0)
		{
			value=value.setScale(0);
		}
		if(value.scale()>MAX_DECIMAL_SCALE)
		{
			value=value.setScale(MAX_DECIMAL_SCALE,RoundingMode.HALF_EVEN);
		}
		// Each pass drops one decimal place, rounding half-even, until the unscaled value fits in
		// 96 bits; at scale 0 there is no place left to drop.
		while(value.unscaledValue().abs().compareTo(MAX_DECIMAL_MAGNITUDE)>=0)
		{
			if(value.scale()==0)
			{
				throw new ArithmeticException("decimal overflow");
			}
			value=value.setScale(value.scale()-1,RoundingMode.HALF_EVEN);
		}
		BigInteger magnitude=value.unscaledValue().abs();
		for(int i=0;i<3;i++)
		{
			// Writes lo, mid and hi in that order, starting with the low 32 bits of the magnitude.
			getBytes(buffer,startIndex+i*4,magnitude.shiftRight(32*i).and(UINT32_MASK).intValue());
		}
		// Scale 2 gives flags 0x00020000, and a negative value also sets bit 31.
		int flags=value.scale()<<16;
		if(value.signum()<0)
		{
			flags|=0x80000000;
		}
		getBytes(buffer,startIndex+12,flags);
	}

	public void getBytes(byte[] buffer,int startIndex,UUID value)
	{
		long msb=value.getMostSignificantBits();
		long lsb=value.getLeastSignificantBits();
		// Splits the high 64 bits into 32, 16 and 16 bits written in this converter's order,
		// mirroring toGuid.
		getBytes(buffer,startIndex,(int)(msb>>>32));
		getBytes(buffer,startIndex+4,(short)(msb>>>16));
		getBytes(buffer,startIndex+6,(short)msb);
		for(int i=0;i<8;i++)
		{
			buffer[startIndex+8+i]=(byte)(lsb>>>(8*(7-i)));
		}
	}

	private long read(byte[] value,int startIndex,int count)
	{
		long result=0;
		for(int i=0;i<count;i++)
		{
			// Big-endian takes the first byte as the most significant, and little-endian starts
			// from the last. With bytes 01 02 and count 2, big-endian gives 0x0102 and
			// little-endian gives 0x0201.
			int index=mByteOrder==ByteOrder.BIG_ENDIAN ? startIndex+i : startIndex+count-1-i;
			result=(result<<8)|(value[index]&0xFF);
		}
		return result;
	}

	private void write(byte[] buffer,int startIndex,int count,long value)
	{
		for(int i=0;i<count;i++)
		{
			// Byte i holds bits 8i to 8i+7 of value, placed from the end of the range for
			// big-endian and from the start for little-endian.
			int index=mByteOrder==ByteOrder.BIG_ENDIAN ? startIndex+count-1-i : startIndex+i;
			buffer[index]=(byte)(value>>>(8*i));
		}
	}
}
