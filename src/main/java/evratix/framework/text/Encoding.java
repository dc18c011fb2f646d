package evratix.framework.text;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * 字符编码
 */
public final class Encoding
{
	public static final Encoding utf8=new Encoding(StandardCharsets.UTF_8,3);

	private final Charset mCharset;
	private final int mMaxBytesPerChar;

	private Encoding(Charset charset,int maxBytesPerChar)
	{
		mCharset=charset;
		mMaxBytesPerChar=maxBytesPerChar;
	}

	public String getString(byte[] bytes)
	{
		return new String(bytes,mCharset);
	}

	/**
	 * A null string counts as empty.
	 */
	public int getByteCount(String value)
	{
		return value==null ? 0 : value.getBytes(mCharset).length;
	}

	/**
	 * The most bytes that charCount chars can take, one more char counted for a surrogate left
	 * over from an earlier call.
	 */
	public int getMaxByteCount(int charCount)
	{
		return (charCount+1)*mMaxBytesPerChar;
	}

	/**
	 * Encodes charCount chars of value from charIndex into bytes at byteIndex and returns the
	 * number of bytes written. A surrogate pair split at either end of the chunk is encoded
	 * whole with the chunk that holds its high surrogate.
	 */
	public int getBytes(String value,int charIndex,int charCount,byte[] bytes,int byteIndex)
	{
		int end=charIndex+charCount;
		if(charIndex>0&&Character.isSurrogatePair(value.charAt(charIndex-1),value.charAt(charIndex)))
			charIndex++;
		if(end<value.length()&&Character.isSurrogatePair(value.charAt(end-1),value.charAt(end)))
			end++;
		byte[] encoded=value.substring(charIndex,end).getBytes(mCharset);
		System.arraycopy(encoded,0,bytes,byteIndex,encoded.length);
		return encoded.length;
	}
}
