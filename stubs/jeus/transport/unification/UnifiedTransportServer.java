/* Stand-in for the application server's unified transport server: a TCP server on the base port
   (loopback) that reads each connection's first bytes and hands it to the registered listener
   whose protocol they match. A connection that no listener takes and starts is closed. Not the
   real one (see README). */
package jeus.transport.unification;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import jeus.io.helper.IOComponentCreator;
import jeus.transport.TransportServer;

public class UnifiedTransportServer implements TransportServer {
    private static final Logger logger = Logger.getLogger("jeus.transport");
    private static final int PROTOCOL_READ_TIMEOUT = 30000;
    private static final int LEADING_BYTES = 2;

    private final List<UnifiedTransportAcceptListener> listeners = new CopyOnWriteArrayList<>();
    private final ServerSocket serverSocket;

    public UnifiedTransportServer(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptLoop, "UnifiedTransportServer-" + port);
        acceptor.start();
    }

    public IOComponentCreator createIOComponentCreator(String name) {
        return new IOComponentCreator();
    }

    public void register(UnifiedTransportAcceptListener listener) {
        listeners.add(listener);
    }

    public void unregister(UnifiedTransportAcceptListener listener) {
        listeners.remove(listener);
    }

    public void close() throws IOException {
        serverSocket.close();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Thread dispatcher = new Thread(() -> dispatch(socket), "UnifiedTransportServer-dispatch");
                dispatcher.setDaemon(true);
                dispatcher.start();
            } catch (IOException e) {
                if (!serverSocket.isClosed()) {
                    logger.log(Level.WARNING, "Accepting a connection failed", e);
                }
            }
        }
    }

    private void dispatch(Socket socket) {
        try {
            socket.setSoTimeout(PROTOCOL_READ_TIMEOUT);
            byte[] leading = socket.getInputStream().readNBytes(LEADING_BYTES);
            for (UnifiedTransportAcceptListener listener : listeners) {
                if (Arrays.equals(leading, listener.getProtocol().getLeadingBytes())) {
                    UnifiedServerTransport transport = new UnifiedServerTransport(new UnifiedTransportSocket(socket, leading));
                    listener.onAccept(this, transport);
                    if (transport.isRunning()) {
                        return;
                    }
                    break;
                }
            }
            logger.fine("No listener took the connection from " + socket.getRemoteSocketAddress());
            socket.close();
        } catch (IOException e) {
            logger.log(Level.FINE, "Connection from " + socket.getRemoteSocketAddress() + " dropped", e);
            try {
                socket.close();
            } catch (IOException ignored) {
                // closed already
            }
        }
    }
}
