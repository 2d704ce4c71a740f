/* Stand-in for the application server's stream content writer type: not the real one (see
   README). */
package jeus.io.handler;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import jeus.io.buffer.Buffer;

public interface StreamContentWriter {
    boolean useCustomSerialization(Object toBeWritten);

    PacketIterator getBufferAsByte(Object toBeWritten, byte[] handlerContext) throws IOException;

    Object[] getBufferToBeWrite(Object toBeWritten, byte[] handlerContext) throws IOException;

    Object[] getBufferToBeWrite(ByteBuffer toBeWritten, byte[] handlerContext) throws IOException;

    Object[] getBufferToBeWrite(Buffer toBeWritten, byte[] handlerContext) throws IOException;

    Object[] getBufferToBeWrite(byte[] toBeWritten, int offset, int length, byte[] handlerContext) throws IOException;

    ObjectOutput makeObjectOutput(OutputStream os) throws IOException;

    ObjectInput makeObjectInput(InputStream is) throws IOException;
}
