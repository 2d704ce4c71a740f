/* Stand-in for the application server's unified transport socket: a TCP connection whose first
   bytes, already read to choose its protocol, are read again from its input stream. Not the real
   one (see README). */
package jeus.transport.unification;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

public class UnifiedTransportSocket {
    private final Socket socket;
    private final InputStream in;

    public UnifiedTransportSocket(Socket socket, byte[] firstBytes) throws IOException {
        this.socket = socket;
        this.in = new SequenceInputStream(new ByteArrayInputStream(firstBytes), socket.getInputStream());
    }

    public InputStream getInputStream() {
        return in;
    }

    public OutputStream getOutputStream() throws IOException {
        return socket.getOutputStream();
    }

    public InetAddress getInetAddress() {
        return socket.getInetAddress();
    }

    public void setSoTimeout(int timeout) throws SocketException {
        socket.setSoTimeout(timeout);
    }

    public void close() {
        try {
            socket.close();
        } catch (IOException e) {
            // closed already
        }
    }

    public String toString() {
        return socket.getRemoteSocketAddress().toString();
    }
}
