/*
 * Supplies the parts a stream handler uses for one connection. The reader decodes incoming bytes
 * into CWDPMessage objects with a CWDPParser. The writer passes buffers and byte ranges through
 * unchanged and produces nothing for plain objects. The factory methods also provide heap
 * ByteBuffers, direct Buffers and a new WtbmTimeoutAction.
 */
package jeus.servlet.connection.prozone.webtobmaster;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import jeus.io.buffer.Buffer;
import jeus.io.handler.PacketIterator;
import jeus.io.handler.StreamContentHandlerCreator;
import jeus.io.handler.StreamContentReader;
import jeus.io.handler.StreamContentWriter;
import jeus.io.handler.StreamHandler;
import jeus.io.handler.TimeoutAction;
import jeus.servlet.connection.unified.cwdp.CWDPMessage;
import jeus.servlet.connection.unified.cwdp.CWDPParser;

public class WtbmStreamContentHandlerCreator implements StreamContentHandlerCreator {
	private class WTBMStreamContentReader implements StreamContentReader {
		/**
		 * Each reader instance has its own parser, so parser state is not shared between
		 * connections.
		 */
		private CWDPParser parser = new CWDPParser();

        public WTBMStreamContentReader() {

        }

        @Override
		public boolean hasOwnBuffer() {
			return false;
		}

		@Override
		public Object parseMessage(Buffer readBuffer) throws Throwable {

			// Flip makes the received bytes readable. The compact in finally moves any unparsed
			// remainder to the front and returns the buffer to write mode, so a partial message is
			// kept for the next read even if parse throws.
			readBuffer.flip();

			CWDPMessage message = null;
			try {
				message = parser.parse(readBuffer);
				if (message != null) {
					return message;
				}
			} finally {
				readBuffer.compact();
			}
			// Reached only when the parser returned null, and the handler gets null too.
			return null;
		}

		@Override
		public void close() {

		}
	}

	private final static class WTBMStreamContentWriter implements
			StreamContentWriter {
		@Override
		public boolean useCustomSerialization(Object toBeWritten) {
			return false;
		}

		@Override
		public PacketIterator getBufferAsByte(Object toBeWritten, byte[] handlerContext) throws IOException {
			return null;
		}

		@Override
		public Object[] getBufferToBeWrite(Object toBeWritten, byte[] handlerContext) throws IOException {
			// useCustomSerialization is false and plain objects yield an empty array, so nothing
			// is written for them.
			return new Object[0];
		}

		@Override
		public Object[] getBufferToBeWrite(ByteBuffer toBeWritten, byte[] handlerContext) throws IOException {
			return new ByteBuffer[] { toBeWritten };
		}

		@Override
		public Object[] getBufferToBeWrite(Buffer toBeWritten, byte[] handlerContext) throws IOException {
			return new Buffer[] { toBeWritten };
		}

		@Override
		public Object[] getBufferToBeWrite(byte[] toBeWritten, int offset, int len, byte[] handlerContext) throws IOException {
			// ByteBuffer.wrap does not copy, so only the given offset and length of the caller's
			// array is written, as a view on that array.
			return new ByteBuffer[] { ByteBuffer.wrap(toBeWritten, offset, len) };
		}

		@Override
		public ObjectOutput makeObjectOutput(OutputStream oos) throws IOException
		{
			return null;
		}

		@Override
		public ObjectInput makeObjectInput(InputStream ois) throws IOException
		{
			return null;
		}
	}

	@Override
	public StreamContentReader createContentReader(StreamHandler streamHandler, int maxWriteQueueSize) throws IOException {
		return new WTBMStreamContentReader();
	}

	@Override
	public StreamContentWriter createContentWriter(StreamHandler streamHandler, int maxWriteQueueSize) {
		return new WTBMStreamContentWriter();
	}

	@Override
	public ByteBuffer createByteBuffer(int capacity) {
		return ByteBuffer.allocate(capacity);
	}

	@Override
	public Buffer createBuffer(int capacity) {
		return Buffer.allocateDirect(capacity);
	}

	@Override
	public TimeoutAction createTimeoutAction() {
		// Each call returns a new action, so handlers that each call this keep separate retry
		// counts.
		return new WtbmTimeoutAction();
	}

}
