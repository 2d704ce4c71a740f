/*
 * Drives a WebtoB-master stream handler from a plain socket peer. A REGISTER frame sent in two
 * pieces must come out as one decoded message, and a written SCALE_WEB frame must reach the peer
 * unchanged. Idle timeouts must send pings, with a pong resetting the count, until the third
 * timeout closes the connection. Messages and exceptions share one queue, so the test sees their
 * order and that nothing else arrived.
 */
package jeus.servlet.connection.prozone.webtobmaster;

import static jeus.server.TestDomain.readFrame;
import static org.junit.Assert.*;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import jeus.io.Selector;
import jeus.io.handler.StreamContentReceiver;
import jeus.io.handler.StreamHandler;
import jeus.io.helper.IOComponentCreator;
import jeus.io.impl.nio.handler.NIOStreamHandler;
import jeus.servlet.connection.unified.cwdp.CWDPMessage;
import jeus.transport.unification.UnifiedTransportSocket;

public class WtbmStreamContentHandlerCreatorFactoryTest {

    @Test
    public void streamDecodesFramesPingsTwiceAndClosesAtTheThirdTimeout() throws Exception {
        BlockingQueue<Object> received = new LinkedBlockingQueue<>();
        StreamContentReceiver receiver = new StreamContentReceiver() {
            public void receiveContent(Object content, StreamHandler handler, byte[] context) {
                received.add(content);
            }

            public void receiveException(Exception e, StreamHandler handler) {
                received.add(e);
            }
        };
        byte[] ping = new CWDPMessage.Ping().getMessageByte();
        try (ServerSocket serverSocket = new ServerSocket(0);
             Socket peer = new Socket("127.0.0.1", serverSocket.getLocalPort())) {
            peer.setSoTimeout(5000);
            NIOStreamHandler handler = new IOComponentCreator().createStreamHandler(
                    new UnifiedTransportSocket(serverSocket.accept(), new byte[0]), receiver,
                    new WtbmStreamContentHandlerCreatorFactory().createStreamContentHandlerCreator(), null);
            // Set before registerTo, since the reading thread applies the idle timeout when it
            // starts; 300 ms keeps the pings well inside the peer's 5 s read timeout.
            handler.setIdleTimeout(300);
            handler.registerTo(new Selector("wtbm"));

            byte[] register = new CWDPMessage.Register(9080, "group1").getMessageByte();
            OutputStream out = peer.getOutputStream();
            // The REGISTER frame for 9080 and group1 is 19 bytes, and its first 10 are the 8-byte
            // header plus 2 payload bytes, so the decoder has to keep a partial frame; the sleep
            // gives that piece a chance to be read alone.
            out.write(register, 0, 10);
            out.flush();
            Thread.sleep(100);
            out.write(register, 10, register.length - 10);
            CWDPMessage.Register message = (CWDPMessage.Register) received.poll(5, TimeUnit.SECONDS);
            assertEquals("group1", message.getGid());
            assertEquals(9080, message.getPort());

            byte[] scaleWeb = new CWDPMessage.ScaleWeb(2).getMessageByte();
            handler.write(scaleWeb);
            assertArrayEquals(scaleWeb, readFrame(peer));

            // One ping comes from the first timeout; pong then resets the count, so two more pings
            // follow and the third timeout after it closes the stream.
            assertArrayEquals(ping, readFrame(peer));
            handler.getTimeoutAction().pong();
            assertArrayEquals(ping, readFrame(peer));
            assertArrayEquals(ping, readFrame(peer));
            assertTrue(received.poll(5, TimeUnit.SECONDS) instanceof IOException);
            // -1 shows the handler closed its side, and the empty queue shows the close was
            // reported once.
            assertEquals(-1, peer.getInputStream().read());
            assertTrue(received.isEmpty());
        }
    }
}
