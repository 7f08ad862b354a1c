// Stand-in for Fresco 1.7.1's NativeMemoryChunk (com.facebook.imagepipeline.memory), whose memory lives in
// libimagepipeline.so, of which Fresco ships only Android builds: the chunk's bytes are held in a Java byte
// array. It replaces the AAR's class in target/classes; its members are those Fresco's pool, pooled byte
// buffer and output stream call.
package com.facebook.imagepipeline.memory;

import java.io.Closeable;

public class NativeMemoryChunk implements Closeable {
    private byte[] mBytes;
    private final int mSize;

    public NativeMemoryChunk(int size) {
        if (size <= 0) {
            throw new IllegalArgumentException("size=" + size);
        }
        mSize = size;
        mBytes = new byte[size];
    }

    @Override
    public synchronized void close() {
        mBytes = null;
    }

    public synchronized boolean isClosed() {
        return mBytes == null;
    }

    public int getSize() {
        return mSize;
    }

    /** Copies up to count bytes of the array from offset into the chunk at chunkOffset; returns how many fit. */
    public synchronized int write(int chunkOffset, byte[] array, int offset, int count) {
        int copied = fitting(chunkOffset, array.length, offset, count);
        System.arraycopy(array, offset, open(), chunkOffset, copied);
        return copied;
    }

    /** Copies up to count bytes of the chunk from chunkOffset into the array at offset; returns how many there were. */
    public synchronized int read(int chunkOffset, byte[] array, int offset, int count) {
        int copied = fitting(chunkOffset, array.length, offset, count);
        System.arraycopy(open(), chunkOffset, array, offset, copied);
        return copied;
    }

    public synchronized byte read(int offset) {
        if (offset < 0 || offset >= mSize) {
            throw new ArrayIndexOutOfBoundsException("offset=" + offset + " size=" + mSize);
        }
        return open()[offset];
    }

    /** Copies count bytes from offset of this chunk to other's targetOffset. */
    public synchronized void copy(int offset, NativeMemoryChunk other, int targetOffset, int count) {
        if (other == this) {
            throw new IllegalArgumentException("copy onto itself");
        }
        other.write(targetOffset, open(), offset, other.fitting(targetOffset, mSize, offset, count));
    }

    private byte[] open() {
        if (mBytes == null) {
            throw new IllegalStateException("closed");
        }
        return mBytes;
    }

    /** The part of count that fits both this chunk from chunkOffset and an array of arrayLength from offset. */
    private int fitting(int chunkOffset, int arrayLength, int offset, int count) {
        int copied = Math.min(Math.max(0, mSize - chunkOffset), count);
        if (count < 0 || chunkOffset < 0 || chunkOffset > mSize || offset < 0 || offset + copied > arrayLength) {
            throw new ArrayIndexOutOfBoundsException("chunkOffset=" + chunkOffset + " offset=" + offset + " count=" + count
                    + " size=" + mSize + " arrayLength=" + arrayLength);
        }
        return copied;
    }
}
