/* Stand-in for the application server's stream handler type: not the real one (see README). */
package jeus.io.handler;

import java.io.IOException;

public interface StreamHandler {
    void write(byte[] bytes) throws IOException;

    /** Closes the stream; its receiver learns of it through receiveException. */
    void close(IOException cause);
}
