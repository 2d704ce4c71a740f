/* Stand-in for the application server's stream content reader type: not the real one (see
   README). */
package jeus.io.handler;

import jeus.io.buffer.Buffer;

public interface StreamContentReader {
    boolean hasOwnBuffer();

    /** The next whole message in readBuffer (filled, not flipped), or null when none is complete. */
    Object parseMessage(Buffer readBuffer) throws Throwable;

    void close();
}
