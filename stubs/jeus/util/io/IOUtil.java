/* Stand-in for the application server's byte helpers: not the real one (see README). */
package jeus.util.io;

public class IOUtil {
    /** Writes value as 4 bytes, big-endian (network order). */
    public static void writeInt(byte[] b, int offset, int value) {
        for (int i = 0; i < 4; i++) {
            b[offset + i] = (byte) (value >>> (24 - 8 * i));
        }
    }

    public static int readInt(byte[] b, int offset) {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value = (value << 8) | (b[offset + i] & 0xff);
        }
        return value;
    }
}
