/* Stand-in for the application server's stream content handler creator type: not the real one
   (see README). */
package jeus.io.handler;

import java.io.IOException;
import java.nio.ByteBuffer;

import jeus.io.buffer.Buffer;

public interface StreamContentHandlerCreator {
    StreamContentReader createContentReader(StreamHandler streamHandler, int maxWriteQueueSize) throws IOException;

    StreamContentWriter createContentWriter(StreamHandler streamHandler, int maxWriteQueueSize);

    ByteBuffer createByteBuffer(int capacity);

    Buffer createBuffer(int capacity);

    TimeoutAction createTimeoutAction();
}
