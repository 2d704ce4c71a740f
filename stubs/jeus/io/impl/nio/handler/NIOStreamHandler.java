/* Stand-in for the application server's stream handler: one reader thread per connection fills
   the creator's buffer, hands each whole message to the receiver, runs the timeout action after
   each idle timeout, and reports a failed or closed connection. Not the real one (see README). */
package jeus.io.impl.nio.handler;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;

import jeus.io.Selector;
import jeus.io.buffer.Buffer;
import jeus.io.handler.StreamContentHandlerCreator;
import jeus.io.handler.StreamContentReader;
import jeus.io.handler.StreamContentReceiver;
import jeus.io.handler.StreamContentWriter;
import jeus.io.handler.StreamHandler;
import jeus.io.handler.TimeoutAction;
import jeus.transport.unification.UnifiedTransportSocket;

public class NIOStreamHandler implements StreamHandler {
    private static final int BUFFER_SIZE = 8192;

    private final UnifiedTransportSocket socket;
    private final StreamContentReceiver receiver;
    private final StreamContentReader reader;
    private final StreamContentWriter writer;
    private final Buffer buffer;
    private final TimeoutAction timeoutAction;
    private final byte[] handlerContext;
    private long idleTimeout;
    private volatile boolean closed;

    public NIOStreamHandler(UnifiedTransportSocket socket, StreamContentReceiver receiver,
                            StreamContentHandlerCreator creator, byte[] handlerContext) throws IOException {
        this.socket = socket;
        this.receiver = receiver;
        this.handlerContext = handlerContext;
        this.reader = creator.createContentReader(this, 0);
        this.writer = creator.createContentWriter(this, 0);
        this.buffer = creator.createBuffer(BUFFER_SIZE);
        this.timeoutAction = creator.createTimeoutAction();
    }

    public UnifiedTransportSocket getSocket() {
        return socket;
    }

    public TimeoutAction getTimeoutAction() {
        return timeoutAction;
    }

    /** Milliseconds with nothing read before the timeout action runs; 0 for none. */
    public void setIdleTimeout(long idleTimeout) {
        this.idleTimeout = idleTimeout;
    }

    public void registerTo(Selector selector) {
        selector.start(this::readLoop);
    }

    private void readLoop() {
        byte[] chunk = new byte[BUFFER_SIZE];
        try {
            socket.setSoTimeout((int) idleTimeout);
            InputStream in = socket.getInputStream();
            while (!closed) {
                int read;
                try {
                    read = in.read(chunk, 0, buffer.remaining());
                } catch (SocketTimeoutException e) {
                    timeoutAction.runTimeout(this);
                    continue;
                }
                if (read < 0) {
                    throw new EOFException("Connection closed by " + socket);
                }
                buffer.put(chunk, 0, read);
                for (Object message; (message = reader.parseMessage(buffer)) != null; ) {
                    receiver.receiveContent(message, this, null);
                }
            }
        } catch (Throwable t) {
            close(t instanceof IOException ? (IOException) t : new IOException(t));
        }
    }

    @Override
    public synchronized void write(byte[] bytes) throws IOException {
        OutputStream out = socket.getOutputStream();
        for (Object part : writer.getBufferToBeWrite(bytes, 0, bytes.length, handlerContext)) {
            ByteBuffer b = (ByteBuffer) part;
            out.write(b.array(), b.arrayOffset() + b.position(), b.remaining());
        }
        out.flush();
    }

    @Override
    public void close(IOException cause) {
        if (closed) {
            return;
        }
        closed = true;
        reader.close();
        socket.close();
        receiver.receiveException(cause, this);
    }

    public String toString() {
        return "NIOStreamHandler[" + socket + "]";
    }
}
