/*
 * Boots the admin server once for the class and acts as web servers toward its CWDP listener. One
 * test follows the SCALE_JEUS and SCALE_WEB frames two web servers of one group receive as the
 * other joins and unregisters. The other builds handlers straight on the shared client manager and
 * expects a web server to be unregistered once it stops answering pings or closes its socket.
 */
package jeus.servlet.connection.unified.cwdp;

import static jeus.server.TestDomain.readFrame;
import static jeus.server.TestDomain.register;
import static org.junit.Assert.*;

import java.net.ServerSocket;
import java.net.Socket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jeus.descriptor.JEUSConfigurationRoot;
import jeus.io.Selector;
import jeus.io.helper.IOComponentCreator;
import jeus.io.impl.nio.handler.NIOStreamHandler;
import jeus.server.Server;
import jeus.server.TestDomain;
import jeus.servlet.service.CWDPService;
import jeus.transport.unification.UnifiedTransportSocket;

public class CWDPListenerTest {
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();
    private static Server server;
    private static int cwdpPort;

    @BeforeClass
    public static void boot() throws Exception {
        TestDomain.settings(folder.getRoot().toPath());
        server = Server.boot("adminServer");
        cwdpPort = JEUSConfigurationRoot.getInstance().getServerDescriptor().getBasePort();
    }

    @AfterClass
    public static void shutdown() {
        server.shutdown();
    }

    /**
     * A scale frame without payload: magic 0x07 0x14, the opcode (3 for SCALE_WEB and 4 for
     * SCALE_JEUS, as the frame comments below name them), the count in byte 3 and a zero length in
     * byte 4.
     */
    private static byte[] scale(int opcode, int count) {
        return new byte[] {0x07, 0x14, (byte) opcode, (byte) count, 0, 0, 0, 0};
    }

    @Test
    public void webServersRegisterAndLeave() throws Exception {
        try (Socket first = register(cwdpPort, 9080, "groupA")) {
            // A new web server hears first how many JEUS servers its group has, here 0, then how
            // many web servers, here 1 counting itself.
            assertArrayEquals(scale(4, 0), readFrame(first));
            assertArrayEquals(scale(3, 1), readFrame(first));
            // groupA has no JEUS server yet, and the web server is still listed once
            assertEquals("[127.0.0.1=9080]", CWDPService.getInstance().getWebServerList("groupA").toString());
            try (Socket second = register(cwdpPort, 9081, "groupA")) {
                assertArrayEquals(scale(4, 0), readFrame(second));
                assertArrayEquals(scale(3, 2), readFrame(second));
                assertArrayEquals(scale(3, 2), readFrame(first));
                // Unregister goes out while the socket stays open, so the drop to 1 and the
                // shorter list come from the message, not from a closed connection.
                second.getOutputStream().write(new CWDPMessage.Unregister().getMessageByte());
                assertArrayEquals(scale(3, 1), readFrame(first));
                assertEquals("[127.0.0.1=9080]", CWDPService.getInstance().getWebServerList("groupA").toString());
            }
        }
    }

    /** A web server's stream handler with a short idle timeout, registered in groupK; peer is the web server. */
    private static NIOStreamHandler registeredHandler(ServerSocket serverSocket, Socket peer) throws Exception {
        CWDPClientManager manager = CWDPListener.getInstance().getCWDPClientManager();
        // The receiver is the listener itself and the content handler creator is bound to the same
        // manager, as for a connection the listener accepts.
        NIOStreamHandler handler = new IOComponentCreator().createStreamHandler(
                new UnifiedTransportSocket(serverSocket.accept(), new byte[0]), CWDPListener.getInstance(),
                new CWDPStreamContentHandlerCreator(manager), null);
        handler.setIdleTimeout(300);
        // Registers straight on the manager, without a REGISTER frame, which sends the two scale
        // frames drained below; reading starts only afterwards, so the next frame the peer reads
        // is a ping.
        manager.register("groupK", handler, 9090);
        peer.setSoTimeout(5000);
        readFrame(peer); // SCALE_JEUS
        readFrame(peer); // SCALE_WEB
        handler.registerTo(new Selector("test"));
        return handler;
    }

    private static void awaitUnregistered(NIOStreamHandler handler) throws InterruptedException {
        CWDPClientManager manager = CWDPListener.getInstance().getCWDPClientManager();
        // Polls up to 50 times at 100 ms, about 5 s, because the handler is dropped on its reading
        // thread, not on the test thread.
        for (int i = 0; i < 50 && manager.isRegistered(handler); i++) {
            Thread.sleep(100);
        }
        assertFalse(manager.isRegistered(handler));
    }

    @Test
    public void silentOrClosedWebServersAreUnregistered() throws Exception {
        byte[] ping = new CWDPMessage.Ping().getMessageByte();
        try (ServerSocket serverSocket = new ServerSocket(0);
             Socket silent = new Socket("127.0.0.1", serverSocket.getLocalPort());
             Socket closing = new Socket("127.0.0.1", serverSocket.getLocalPort())) {
            NIOStreamHandler silentHandler = registeredHandler(serverSocket, silent);
            assertArrayEquals(ping, readFrame(silent));
            silent.getOutputStream().write(new CWDPMessage.Pong().getMessageByte());
            // the pong gave it two pings again: without it, the next timeout unregisters it
            assertArrayEquals(ping, readFrame(silent));
            assertArrayEquals(ping, readFrame(silent));
            awaitUnregistered(silentHandler);

            NIOStreamHandler closingHandler = registeredHandler(serverSocket, closing);
            // Closing the peer gives the reading thread an end of stream, reported to the listener
            // as an exception; that alone must unregister the handler.
            closing.close();
            awaitUnregistered(closingHandler);
        }
    }
}
