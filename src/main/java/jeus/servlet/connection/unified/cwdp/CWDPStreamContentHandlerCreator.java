/*
 * Supplies the stream layer with the CWDP reader, writer, buffers and timeout action for each
 * connection. Each reader owns its own CWDPParser, so continuation state is kept per reader, and
 * it feeds the parser the read buffer it is handed. The writer only wraps raw byte arrays, which
 * is the form getMessageByte produces. The timeout action is bound to the client manager so that
 * an unresponsive peer can be unregistered.
 */
package jeus.servlet.connection.unified.cwdp;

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
import jeus.servlet.logger.message.JeusMessage_CWDP;
import jeus.util.logging.JeusLogger;

public class CWDPStreamContentHandlerCreator implements StreamContentHandlerCreator {
	private static final JeusLogger logger = JeusLogger
			.getLogger("jeus.servlet.connection.unified.cwdp");

	private CWDPClientManager clientManager;
	
	public CWDPStreamContentHandlerCreator(CWDPClientManager clientManager) {
		this.clientManager = clientManager;
	}
	
	@Override
	public StreamContentReader createContentReader(StreamHandler streamHandler,
			int mode) throws IOException {
		return new CWDPStreamContentReader();
	}

	@Override
	public StreamContentWriter createContentWriter(StreamHandler streamHandler,
			int mode) {
		return new CWDPStreamContentWriter();
	}

	@Override
	public ByteBuffer createByteBuffer(int size) {
		return ByteBuffer.allocate(size);
	}

	@Override
	public Buffer createBuffer(int size) {
		return Buffer.allocateDirect(size);
	}

	@Override
	public TimeoutAction createTimeoutAction() {
		// Returns a new action on each call, so each one keeps its own retry count.
		return new CWDPTimeoutAction(clientManager);
	}
	
	
	private class CWDPStreamContentWriter implements StreamContentWriter {

		@Override
		public boolean useCustomSerialization(Object object) {
			return false;
		}

		@Override
		public PacketIterator getBufferAsByte(Object object, byte[] header)
				throws IOException {
			return null;
		}

		@Override
		public Object[] getBufferToBeWrite(Object object, byte[] header)
				throws IOException {
			return null;
		}

		@Override
		public Object[] getBufferToBeWrite(ByteBuffer buffer, byte[] header)
				throws IOException {
			return null;
		}

		@Override
		public Object[] getBufferToBeWrite(Buffer buf, byte[] header)
				throws IOException {
			return null;
		}

		@Override
		public Object[] getBufferToBeWrite(byte[] b, int off, int len,
				byte[] header) throws IOException {
			// Wraps the caller's array without copying, and the header argument is not added.
			return new ByteBuffer[] {ByteBuffer.wrap(b, off, len)};
		}

		@Override
		public ObjectOutput makeObjectOutput(OutputStream os) throws IOException {
			return null;
		}

		@Override
		public ObjectInput makeObjectInput(InputStream is) throws IOException {
			return null;
		}
	}
	
	private class CWDPStreamContentReader implements StreamContentReader {
		
		private CWDPParser parser;

		public CWDPStreamContentReader() {
			this.parser = new CWDPParser(); 
		}

		@Override
		public boolean hasOwnBuffer() {
			return false;
		}

		@Override
		public Object parseMessage(Buffer readBuffer) throws Throwable {
			// flip exposes the bytes received so far for reading.
			readBuffer.flip();
			try {
				// May return null when a frame is incomplete; the unread bytes are kept for the
				// next call.
				return parser.parse(readBuffer);
			} catch (Exception e) {
				if (logger.isLoggable(JeusMessage_CWDP._1777_LEVEL)) {
					logger.log(JeusMessage_CWDP._1777_LEVEL,
							JeusMessage_CWDP._1777, e);
				}
				throw e;
			} finally {
				// Runs on success, on a null result and on failure alike. It moves unread bytes to
				// the front and returns the buffer to write mode for the next read.
				readBuffer.compact();
			}
		}

		@Override
		public void close() {
			
		}
	}
}
