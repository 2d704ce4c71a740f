/*
 * Feeds CWDP frames to CWDPParser through a read buffer. Register and RegisterPZ frames must
 * decode back to their fields, and a frame split over three reads gives null until it is complete.
 * Bad magic, an unknown opcode, a short field or an opcode change inside a continuation must throw
 * CWDPMessageException.
 */
package jeus.servlet.connection.unified.cwdp;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

import jeus.io.buffer.Buffer;

public class CWDPParserTest {

    private static Buffer bufferOf(byte[] bytes) {
        Buffer buffer = Buffer.allocateDirect(512);
        buffer.put(bytes, 0, bytes.length);
        buffer.flip();
        return buffer;
    }

    /**
     * The header is magic 0x07 0x14, the opcode, a zero byte, the payload length in byte 4 and the
     * flag in byte 5; the payload follows the 8 header bytes.
     */
    private static byte[] frame(int opcode, int flag, byte... payload) {
        byte[] frame = Arrays.copyOf(new byte[] {0x07, 0x14, (byte) opcode, 0, (byte) payload.length, (byte) flag, 0, 0},
                8 + payload.length);
        System.arraycopy(payload, 0, frame, 8, payload.length);
        return frame;
    }

    @Test
    public void registerFramesRoundTrip() throws Exception {
        byte[] bytes = new CWDPMessage.Register(9080, "group1").getMessageByte();
        // The 11-byte payload is the port in 4 big-endian bytes, 0x2378 being 9080, then a length
        // byte of 6 and the six characters of group1: 4 + 1 + 6 = 11.
        assertArrayEquals(new byte[] {0x07, 0x14, 0x01, 0, 0x0b, 0, 0, 0, 0, 0, 0x23, 0x78, 6,
                'g', 'r', 'o', 'u', 'p', '1'}, bytes);
        CWDPMessage.Register register = (CWDPMessage.Register) new CWDPParser().parse(bufferOf(bytes));
        assertEquals(9080, register.getPort());
        assertEquals("group1", register.getGid());

        bytes = new CWDPMessage.RegisterPZ(8080, "g", "cluster", "product").getMessageByte();
        CWDPMessage.RegisterPZ pz = (CWDPMessage.RegisterPZ) new CWDPParser().parse(bufferOf(bytes));
        assertEquals(8080, pz.getPort());
        assertEquals("g", pz.getGid());
        assertEquals("cluster", pz.getClusterId());
        assertEquals("product", pz.getProductId());
    }

    @Test
    public void incompleteFrameGivesNullUntilCompleted() throws Exception {
        byte[] bytes = new CWDPMessage.Register(9080, "group1").getMessageByte();
        CWDPParser parser = new CWDPParser();
        // 5 bytes fall short of the 8-byte header, and the next 6 make 11, a whole header but only
        // 3 of 11 payload bytes, so both parses must give null; compact keeps any unread bytes
        // ahead of the appended ones.
        Buffer buffer = bufferOf(Arrays.copyOf(bytes, 5));
        assertNull(parser.parse(buffer));
        buffer.compact();
        buffer.put(bytes, 5, 6);
        buffer.flip();
        assertNull(parser.parse(buffer));
        buffer.compact();
        buffer.put(bytes, 11, bytes.length - 11);
        buffer.flip();
        assertEquals("group1", ((CWDPMessage.Register) parser.parse(buffer)).getGid());
        assertEquals(0, buffer.remaining());
    }

    @Test
    public void malformedFramesThrow() throws Exception {
        byte[][] malformed = {
                {0x07, 0x15, 0x02, 0, 0, 0, 0, 0},               // bad magic
                frame(0x7f, 0),                                  // unknown opcode
                frame(0x01, 0, (byte) 0, (byte) 0, (byte) 0x23, (byte) 0x78, (byte) 6, (byte) 'g'), // gid too short
        };
        for (byte[] bytes : malformed) {
            try {
                new CWDPParser().parse(bufferOf(bytes));
                fail("parsed " + Arrays.toString(bytes));
            } catch (CWDPMessageException expected) {
            }
        }
        CWDPParser parser = new CWDPParser();
        // The parser is reused: a ScaleJeus frame built with true is expected to leave it inside a
        // continuation, so the Ping that follows, with another opcode, must be refused.
        assertEquals(CWDPMessage.Type.SCALE_JEUS,
                parser.parse(bufferOf(new CWDPMessage.ScaleJeus(1, "d/s".getBytes(), true).getMessageByte())).getType());
        try {
            parser.parse(bufferOf(new CWDPMessage.Ping().getMessageByte()));
            fail("opcode changed inside a continuation");
        } catch (CWDPMessageException expected) {
        }
    }
}
