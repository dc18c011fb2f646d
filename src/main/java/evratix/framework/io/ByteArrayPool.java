/*
 * Keeps a small static pool of 2048-byte arrays, shared by every thread, so that streams can reuse
 * buffers instead of allocating new ones. takeBuffer hands out a queued array, or a fresh one when
 * the queue is empty. returnBuffer zeroes an array and queues it again, but only if it has exactly
 * that length, the pool holds fewer than eight arrays and that same array is not already queued.
 * Both methods lock on the queue.
 */
package evratix.framework.io;

import java.util.Arrays;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

public class ByteArrayPool {

    /**
     * 从池中取出的缓冲区大小（以字节为单位）。
     */
    public static final int BUF_LENGTH = 2048;

    /**
     * 池中缓冲区的最大数量。
     */
    private static final int MAX_POOL_SIZE = 8;

    /**
     * 从池中取出的缓冲区。
     */
    private static final Queue<byte[]> pool = new ArrayBlockingQueue<byte[]>(MAX_POOL_SIZE);

    /**
     * 从池中取出缓冲区，如果池完全用光，请分配并返回新的字节数组。
     *
     * @return 缓冲区，是一个字节数组。
     */
    public static byte[] takeBuffer() {
        byte[] result = null;
        synchronized (pool) {
            // poll returns null on an empty queue, so control falls through to allocating a new
            // array.
            result = pool.poll();
        }
        if (result == null) {
            result = new byte[BUF_LENGTH];
        }
        return result;
    }

    /**
     * 如果池未满且尚未存在此缓冲区，则将缓冲区返回到池中。
     *
     * @param buf 要归还的缓冲区
     */
    public static void returnBuffer(byte[] buf) {
        if (buf == null || buf.length != BUF_LENGTH)
            return;

        // 查找缓冲区是否存在于池中
        synchronized (pool) {
            // For arrays, contains compares references, so this keeps one array from being queued
            // twice and then handed to two takers.
            if (pool.size() < MAX_POOL_SIZE && !pool.contains(buf)) {
                Arrays.fill(buf, 0, buf.length, (byte) 0);
                pool.add(buf);
            }
        }
    }
}
