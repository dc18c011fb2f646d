/*
 * In-memory byte stream over an array. Position, length and capacity are absolute indices into
 * mBuffer, and mOrigin is subtracted whenever they are reported. The no-argument constructor
 * borrows a 2048-byte array from ByteArrayPool that can grow, while constructors over a caller's
 * array are fixed-size, can be read-only and can expose the array through getBuffer. A write past
 * the end extends the length, grows the array through ensureCapacity and capacity(int) when the
 * stream allows it, and zeroes any gap left by seeking beyond the end. close gives a pooled array
 * back to the pool.
 */
package evratix.framework.io;

import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

public class MemoryStream implements IStream
{
    /**
     * Floor for a grown capacity; it matters only while the capacity is under 128, because
     * doubling wins above that.
     */
    private static final int MIN_CAPACITY = 256;

    // 是否是从池中取出的缓冲区
    private boolean isPoolBytes = false;
    // Internal buffer.
    private byte[] mBuffer;


    // Capacity and length of the buffer, position of stream.
    private int mCapacity;
    /**
     * mLength and mPosition are absolute, so getLength and getPosition subtract mOrigin. mPosition
     * may sit past mLength after a seek or setPosition.
     */
    private int mLength;
    private int mPosition;

    // Origin of the buffer.
    private int mOrigin;

    // If the buffer can be expended.
    private boolean mExpandable;

    // If the buffer can be written.
    private boolean mWritable;

    // If the buffer can be requested.
    private boolean mExposable;


    // Open flag.
    private boolean mIsOpen;

    /**
     * Construct an in-memory stream.
     */
    public MemoryStream()
    {
        // The pooled array goes back only through close, not dispose; length and position start at
        // 0.
        isPoolBytes = true;
        mBuffer = ByteArrayPool.takeBuffer();
        mCapacity = mBuffer.length;
        mExpandable = true;
        mWritable = true;
        mExposable = true;
        mOrigin = 0;
        mIsOpen = true;
    }

    /**
     * Construct an in-memory stream over a region of a buffer specified by
     * user; the buffer cannot be expanded.
     */
    public MemoryStream(byte[] buffer,
                        int index,
                        int count,
                        boolean writable,
                        boolean publiclyVisible)
    {
        if (buffer == null)
        {
            throw new NullPointerException("buffer");
        }
        if (index < 0)
        {
            throw new IllegalArgumentException("index");
        }

        if (count < 0)
        {
            throw new IllegalArgumentException("count");
        }

        // Checks that index + count fits in the array without computing index + count, which could
        // overflow.
        if (buffer.length - index < count)
        {
            throw new IllegalArgumentException();
        }

        mBuffer = buffer;
        mPosition = index;
        mOrigin = index;
        // The region starts full and cannot grow. A write past it reaches capacity(int), which
        // throws StreamException because mExpandable is false.
        mLength = mCapacity = index + count;
        mWritable = writable;
        mExposable = publiclyVisible;
        mExpandable = false;
        mIsOpen = true;
    }

    /**
     * Construct an in-memory stream with a buffer specified by user.
     */
    public MemoryStream(byte[] buffer, boolean writable)
    {
        if (buffer == null)
        {
            throw new NullPointerException("buffer");
        }

        mBuffer = buffer;
        // mExpandable keeps its default of false, so this stream is also fixed at the array's
        // length.
        mLength = mCapacity = buffer.length;
        mWritable = writable;
        mExposable = false;
        mOrigin = 0;
        mIsOpen = true;
    }

    /**
     *  Construct an in-memory stream with a buffer specified by user.
     */
    public MemoryStream(byte[] buffer, int index, int count)
    {
        this(buffer, index, count, true, false);
    }

    /**
     *  Construct an in-memory stream with a buffer specified by user.
     */
    public MemoryStream(byte[] buffer, int index, int count, boolean writable)
    {
        this(buffer, index, count, writable, false);
    }

    @Override
    public void dispose()
    {
        // Leaves mBuffer in place, so a pooled array is returned only by close. After this, every
        // method that calls openCheck goes to __Error.streamIsClosed.
        mIsOpen = false;
        mWritable = false;
        mExpandable = false;
    }

    @Override
    public void close()
    {
        dispose();
        if (isPoolBytes)
        {
            ByteArrayPool.returnBuffer(mBuffer);
            mBuffer = null;
        }
    }

    @Override
    public void flush()
    {
    }

    @Override
    public int read(byte[] buffer, int index, int count)
    {
        openCheck();

        if (buffer == null)
        {
            throw new IllegalArgumentException("buffer");
        }

        if (index < 0)
        {
            throw new IllegalArgumentException("index");
        }

        if (count < 0)
        {
            throw new IllegalArgumentException("count");
        }

        if (buffer.length - index < count)
        {
            throw new IllegalArgumentException();
        }

        // Copies min(count, mLength - mPosition) bytes, and a position at or past the end yields 0
        // rather than -1. For length 10, position 7 and count 5, 3 bytes are copied.
        int readLen = mLength - mPosition;
        if (readLen > count)
        {
            readLen = count;
        }

        if (readLen <= 0)
        {
            readLen = 0;
        }
        else
        {
            // Up to 8 bytes are copied in a plain loop from the last byte down; longer runs use
            // System.arraycopy, with the same result.
            if (readLen <= 8)
            {
                int tempReadLen = readLen;
                while (--tempReadLen >= 0)
                {
                    buffer[index + tempReadLen] = mBuffer[mPosition + tempReadLen];
                }
            }
            else
            {
                System.arraycopy(mBuffer, mPosition, buffer, index, readLen);
            }
            mPosition += readLen;
        }

        return readLen;
    }

    @Override
    public int readByte()
    {
        openCheck();
        // Masks the byte to 0..255 so a stored 0xFF is not confused with the -1 end-of-stream
        // result.
        return mPosition >= mLength ? -1 : mBuffer[mPosition++] & 0xFF;
    }

    @Override
    public void write(byte[] buffer, int index, int count)
    {
        openCheck();

        if (!mWritable)
        {
            __Error.streamIsReadOnly();
        }

        if (buffer == null)
        {
            throw new NullPointerException("buffer");
        }

        if (index < 0)
        {
            throw new ArrayIndexOutOfBoundsException("offset");
        }

        if (count < 0)
        {
            throw new ArrayIndexOutOfBoundsException("count");
        }

        if (buffer.length - index < count)
        {
            throw new ArrayIndexOutOfBoundsException();
        }

        // Absolute end of this write; a negative value means mPosition + count overflowed an int.
        int writeLen = mPosition + count;
        if (writeLen < 0)
        {
            throw new ArrayIndexOutOfBoundsException();
        }

        if (writeLen > mLength)
        {
            ensureCapacity(writeLen);

            // When a seek left the position past the end, the bytes from the old length up to the
            // write are zeroed, because the array may still hold earlier data there. The written
            // range itself is overwritten right after.
            boolean writeToEmptyArea = (mPosition > mLength);
            if (writeLen > mCapacity)
            {
                writeToEmptyArea = !ensureCapacity(writeLen);
            }

            if (writeToEmptyArea)
            {
                Arrays.fill(mBuffer, mLength, writeLen, (byte) 0);
            }

            mLength = writeLen;
        }

        if (count <= 8)
        {
            int tempWriteLen = count;
            while (--tempWriteLen >= 0)
            {
                mBuffer[mPosition + tempWriteLen] = buffer[index + tempWriteLen];
            }
        }
        else
        {
            System.arraycopy(buffer, index, mBuffer, mPosition, count);
        }

        // The position ends just after the written bytes.
        mPosition = writeLen;
    }

    @Override
    public void writeByte(byte value)
    {
        openCheck();

        if (!mWritable)
        {
            __Error.streamIsReadOnly();
        }

        if (mPosition >= mLength)
        {
            int newLength = mPosition + 1;

            boolean writeToEmptyArea = (mPosition > mLength);

            // If ensureCapacity allocated a new array, everything past the old length is already
            // zero, so the fill is skipped. Otherwise a gap is zeroed; for length 4 and position
            // 6, bytes 4 and 5 become 0, byte 6 gets the value and the length becomes 7.
            if (newLength >= mCapacity && ensureCapacity(newLength))
            {
                writeToEmptyArea = false;
            }

            if (writeToEmptyArea)
            {
                Arrays.fill(mBuffer, mLength, newLength, (byte) 0);
            }

            mLength = newLength;
        }

        mBuffer[mPosition++] = value;
    }

    @Override
    public long seek(long offset, SeekOrigin origin)
    {
        openCheck();

        if (offset > Integer.MAX_VALUE)
        {
            throw new IllegalArgumentException("offset");
        }

        switch (origin)
        {
            case BEGIN:
                if (offset < 0)
                {
                    throw new IndexOutOfBoundsException("offset");
                }
                // BEGIN counts from mOrigin, so offset 0 is the start of the caller's region, not
                // of the array.
                mPosition = mOrigin + (int) offset;
                break;

            case CURRENT:
                // CURRENT and END may not move before mOrigin. Moving past mLength is allowed:
                // reads there return 0, and writes there zero the gap.
                if (mPosition + offset < mOrigin)
                {
                    throw new IndexOutOfBoundsException("offset");
                }
                mPosition = (int) (mPosition + offset);
                break;

            case END:
                if (mLength + offset < mOrigin)
                {
                    throw new IndexOutOfBoundsException("offset");
                }

                mPosition = (int) (mLength + offset);
                break;
            default:
                throw new IllegalArgumentException("offset");
        }
        // Reports the new position relative to mOrigin, as getPosition does.
        return mPosition - mOrigin;
    }

    @Override
    public long getLength()
    {
        openCheck();
        return mLength - mOrigin;
    }

    @Override
    public void setLength(long value)
    {
        if (!mWritable)
        {
            __Error.streamIsReadOnly();
        }

        if (value > Integer.MAX_VALUE)
        {
            throw new IllegalArgumentException("value");
        }

        // The new absolute length, mOrigin + value, must still fit in an int.
        if (value < 0 || value > Integer.MAX_VALUE - mOrigin)
        {
            throw new IllegalArgumentException("value");
        }

        int newValue = mOrigin + (int) value;
        // A newly allocated array is already zero past the old length, so only a reused array that
        // gets longer needs the gap cleared. Shrinking just lowers mLength and pulls mPosition
        // back to it.
        if (!ensureCapacity(newValue) && newValue > mLength)
        {
            Arrays.fill(mBuffer, mLength, newValue, (byte) 0);
        }

        mLength = newValue;

        if (mPosition > newValue)
        {
            mPosition = newValue;
        }
    }

    @Override
    public long getPosition()
    {
        openCheck();
        return mPosition - mOrigin;
    }

    @Override
    public void setPosition(long value)
    {
        openCheck();

        if (value < 0)
        {
            throw new IllegalArgumentException("value");
        }
        if (value > Integer.MAX_VALUE)
        {
            throw new IllegalArgumentException("value");
        }
        // Positions past the end are accepted here too.
        mPosition = mOrigin + (int) value;
    }

    @Override
    public boolean canRead()
    {
        return mIsOpen;
    }

    @Override
    public boolean canWrite()
    {
        return mIsOpen && mWritable;
    }

    @Override
    public boolean canSeek()
    {
        return mIsOpen;
    }

    public boolean canExposable()
    {
        return mExposable;
    }

    /**
     * Copies only the data region from mOrigin to mLength, whatever mExposable says; the result
     * does not share storage with the stream.
     */
    public byte[] toByteArray()
    {
        byte[] result = new byte[mLength - mOrigin];
        System.arraycopy(mBuffer, mOrigin, result, 0, mLength - mOrigin);
        return result;
    }

    /**
     * Returns the backing array itself, including bytes before mOrigin and unused capacity, so
     * callers must offset by the origin. Changes to it show through to the stream.
     */
    public byte[] getBuffer()
    {
        if (!mExposable)
        {
            throw new StreamException();
        }

        return mBuffer;
    }

    public int capacity()
    {
        openCheck();
        // The getter is origin-relative, while the setter below takes an absolute array size.
        return mCapacity - mOrigin;
    }

    public void capacity(int capacity)
    {
        openCheck();

        // Only expandable streams may change the capacity, and never below mLength. Bytes
        // 0..mLength are copied into a new array, and a capacity of 0 drops the array.
        if (capacity != mCapacity)
        {
            if (!mExpandable)
            {
                throw new StreamException();
            }

            if (capacity < mLength)
            {
                throw new IllegalArgumentException("capacity");
            }

            if (capacity > 0)
            {
                byte[] newBuffer = new byte[capacity];

                if (mLength > 0)
                {
                    System.arraycopy(mBuffer, 0, newBuffer, 0, mLength);
                }
                // Once a pooled stream has grown, mBuffer is no longer 2048 bytes long, so
                // returnBuffer in close turns it away by its length.
                mBuffer = newBuffer;
            }
            else
            {
                mBuffer = null;
            }

            mCapacity = capacity;
        }
    }

    public void writeTo(IStream output)
    {
        openCheck();

        if (output == null)
        {
            throw new NullPointerException("output");
        }

        // Writes the whole data region, regardless of the current position.
        output.write(mBuffer, mOrigin, mLength - mOrigin);
    }

    public void writeTo(OutputStream output)
    {
        openCheck();

        if (output == null)
        {
            throw new NullPointerException("output");
        }

        try
        {
            output.write(mBuffer, mOrigin, mLength - mOrigin);
        }
        catch (EOFException ex)
        {
            __Error.endOfStream();
        }
        catch (IOException e)
        {
            __Error.errorOfStream(e);
        }
    }

    private void openCheck()
    {
        if (!mIsOpen)
        {
            __Error.streamIsClosed();
        }
    }

    /**
     * Grows only when value exceeds the capacity, to the largest of value, MIN_CAPACITY and twice
     * the current capacity; capacity 2048 and value 2100 give 4096. Returns whether a new
     * zero-filled array was made. On a fixed-size stream, capacity(int) throws StreamException.
     */
    private boolean ensureCapacity(int value)
    {
        if (value < 0) throw new IndexOutOfBoundsException("value");

        if (value > mCapacity)
        {
            int newCapacity = value;
            if (newCapacity < MIN_CAPACITY) newCapacity = MIN_CAPACITY;
            if (newCapacity < mCapacity << 1) newCapacity = mCapacity << 1;
            capacity(newCapacity);
            return true;
        }

        return false;
    }

}
