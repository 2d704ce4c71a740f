/* Stand-in for the application server's I/O buffer, over a java.nio.ByteBuffer: not the real one
   (see README). */
package jeus.io.buffer;

import java.nio.ByteBuffer;

public class Buffer {
    private final ByteBuffer buffer;

    private Buffer(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    public static Buffer allocateDirect(int capacity) {
        return new Buffer(ByteBuffer.allocateDirect(capacity));
    }

    public int remaining() {
        return buffer.remaining();
    }

    public void get(byte[] dst) {
        buffer.get(dst);
    }

    public void put(byte[] src, int offset, int length) {
        buffer.put(src, offset, length);
    }

    public void flip() {
        buffer.flip();
    }

    public void compact() {
        buffer.compact();
    }

    public void mark() {
        buffer.mark();
    }

    public void reset() {
        buffer.reset();
    }
}
