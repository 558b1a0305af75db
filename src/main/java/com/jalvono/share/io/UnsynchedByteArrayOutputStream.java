package com.jalvono.share.io;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * A <code>ByteArrayOutputStream</code> without synchronization, for buffers
 * used by one thread only.
 */
public class UnsynchedByteArrayOutputStream extends ByteArrayOutputStream {

    /**
     * Creates the stream with the given initial capacity.
     *
     * @param size the initial size of the buffer
     */
    public UnsynchedByteArrayOutputStream(int size) {
        super(size);
    }

    /**
     * Grows to the larger of twice the current length and the needed size. For example, a 32-byte
     * buffer needing 40 becomes 64, and one needing 132 becomes 132. A zero-length buffer grows to
     * exactly the needed size.
     */
    private void ensureCapacity(int capacity) {
        if (capacity > buf.length) {
            buf = Arrays.copyOf(buf, Math.max(buf.length << 1, capacity));
        }
    }

    /**
     * These overrides drop the superclass locking, so only one thread may use an instance.
     */
    public void write(int b) {
        ensureCapacity(count + 1);
        buf[count++] = (byte) b;
    }

    public void write(byte[] b, int off, int len) {
        ensureCapacity(count + len);
        System.arraycopy(b, off, buf, count, len);
        count += len;
    }

    public byte[] toByteArray() {
        return Arrays.copyOf(buf, count);
    }

    public int size() {
        return count;
    }

    /**
     * Keeps the buffer, so later writes reuse its capacity.
     */
    public void reset() {
        count = 0;
    }
}
