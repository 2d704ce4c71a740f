package jeus.server;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import jeus.servlet.connection.unified.cwdp.CWDPMessage;

/** Test helpers: a domain on free loopback ports, played web servers, captured log lines. */
public final class TestDomain {
    private TestDomain() {
    }

    /** Writes the domain settings under dir (adminServer, server1 in group1) and makes them the ones read. */
    public static Path settings(Path dir) throws IOException {
        Path file = dir.resolve("domain.properties");
        Files.writeString(file, String.join("\n",
                "domain.name=domain1", "domain.enable-cwdp=true", "domain.admin-server=adminServer",
                "domain.membership-dir=" + dir.resolve("members").toString().replace('\\', '/'),
                "server.adminServer.base-port=" + freePort(), "server.adminServer.jmx-port=" + freePort(),
                "server.server1.base-port=" + freePort(), "server.server1.jmx-port=" + freePort(),
                "server.server1.cwdp-group-id=group1", ""));
        System.setProperty("jeus.domain.config", file.toString());
        return file;
    }

    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** A web server that sent REGISTER for port and gid to the CWDP port. */
    public static Socket register(int cwdpPort, int port, String gid) throws IOException {
        Socket socket = new Socket("127.0.0.1", cwdpPort);
        socket.setSoTimeout(5000);
        socket.getOutputStream().write(new CWDPMessage.Register(port, gid).getMessageByte());
        return socket;
    }

    /** The next frame from socket, header and payload. */
    public static byte[] readFrame(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        byte[] header = in.readNBytes(CWDPMessage.MESSAGE_SIZE);
        byte[] payload = in.readNBytes(header[4] & 0xff);
        byte[] frame = new byte[header.length + payload.length];
        System.arraycopy(header, 0, frame, 0, header.length);
        System.arraycopy(payload, 0, frame, header.length, payload.length);
        return frame;
    }

    /** The messages logged from now on by the logger loggerName itself. */
    public static List<String> capture(String loggerName) {
        List<String> lines = new CopyOnWriteArrayList<>();
        Logger logger = Logger.getLogger(loggerName);
        logger.setLevel(Level.ALL);
        logger.addHandler(new Handler() {
            public void publish(LogRecord record) {
                if (record.getLoggerName().equals(loggerName)) {
                    lines.add(record.getMessage());
                }
            }

            public void flush() {
            }

            public void close() {
            }
        });
        return lines;
    }
}
