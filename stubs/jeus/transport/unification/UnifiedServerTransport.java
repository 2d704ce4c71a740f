/* Stand-in for the application server's accepted unified transport: not the real one (see
   README). */
package jeus.transport.unification;

import java.net.SocketException;

import jeus.transport.Transport;

public class UnifiedServerTransport implements Transport {
    private final UnifiedTransportSocket socket;
    private volatile boolean running;

    UnifiedServerTransport(UnifiedTransportSocket socket) {
        this.socket = socket;
    }

    public UnifiedTransportSocket getSocket() {
        return socket;
    }

    /** Takes the connection from the unified server: its protocol read timeout no longer applies. */
    public void separate() throws SocketException {
        socket.setSoTimeout(0);
    }

    @Override
    public void start() {
        running = true;
    }

    @Override
    public void stop() {
        running = false;
        socket.close();
    }

    @Override
    public boolean isRunning() {
        return running;
    }
}
