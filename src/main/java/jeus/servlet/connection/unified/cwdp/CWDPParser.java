/*
 * Turns bytes from a read buffer into CWDPMessage objects, one frame per call to parse. parse
 * returns null until a full header and payload are available, and resets the buffer to the header
 * start so the same bytes are read again next time. Each parser keeps state across calls: a frame
 * with FLAG_CONTINUE records its opcode, and the following frame must have that opcode or parse
 * throws. Malformed frames, unknown opcodes and payloads too short for their declared strings
 * raise CWDPMessageException carrying the header.
 */
package jeus.servlet.connection.unified.cwdp;

import jeus.io.buffer.Buffer;
import jeus.servlet.logger.message.JeusMessage_CWDP;
import jeus.util.io.IOUtil;
import jeus.util.message.JeusMessageBundles;

public class CWDPParser {
	
	enum State { NONE, CONTINUE }
	
	/**
	 * Set by checkContinueMessage after every decoded frame; while it is CONTINUE, stateType holds
	 * the opcode required next.
	 */
	private State state = State.NONE;
	private byte stateType;
	
	public CWDPParser() {
		this.stateType = 0;
	}
	
	
	public CWDPMessage parse(Buffer buffer) throws CWDPMessageException {
		// With fewer than 8 bytes, nothing is consumed and the caller waits for more data.
		if (buffer.remaining() < CWDPMessage.MESSAGE_SIZE) {
			return null;
		}

		byte[] header = new byte [CWDPMessage.MESSAGE_SIZE];
		// Marked so an incomplete payload puts the header back for the next call.
		buffer.mark();
		buffer.get(header);
		
		if (!checkMagicCode(header)) {
			throw new CWDPMessageException(JeusMessageBundles.getMessage(JeusMessage_CWDP._1775), header);
		}
		
		byte opcode = header[2];
		
		byte data = header[3];
		// Masked so that lengths from 128 to 255 read as positive values rather than negative
		// bytes.
		int payloadLength = header[4] & 0xff;
		byte flag = header[5];

		byte[] payload = null;
		if (payloadLength > 0) {
			payload = new byte[payloadLength]; // max 255
			
			int remaining = buffer.remaining();
			if (remaining < payloadLength) { // need more buffer
				buffer.reset();
				return null;
			}
			
			buffer.get(payload);
		}
		
		// This check runs after the payload has been consumed, so a rejected frame's bytes are
		// already gone from the buffer.
		if (this.state == State.CONTINUE && opcode != this.stateType) {
			throw new CWDPMessageException(JeusMessageBundles.getMessage(
					JeusMessage_CWDP._1791, new Object[] {stateType, opcode}), header);
		}
		
		checkContinueMessage(opcode, flag);
		
		CWDPMessage message = null;
		
		switch (opcode) {
		case CWDPMessage.OPCODE_REGISTER:
			int tmpIndex = 0;
			// Needs the four port bytes plus the gid length byte. A null payload, from a declared
			// length of zero, also fails here.
			checkPayloadLength(payload, tmpIndex, 4 + 1, header);
			int registerPort = IOUtil.readInt(payload, tmpIndex);
			tmpIndex += 4;
			
			// read string
			int gidLength = payload[tmpIndex++] & 0xff;
			checkPayloadLength(payload, tmpIndex, gidLength, header);
			String registerGid = new String(payload, tmpIndex, gidLength);
			
			message = new CWDPMessage.Register(registerPort, registerGid);
			break;
		case CWDPMessage.OPCODE_PING:
			message = new CWDPMessage.Ping();
			break;
		case CWDPMessage.OPCODE_SCALE_WEB:
			message = new CWDPMessage.ScaleWeb(data);
			break;
		case CWDPMessage.OPCODE_SCALE_JEUS:
			message = new CWDPMessage.ScaleJeus(data, "testServer".getBytes(), false);
			break;
		case CWDPMessage.OPCODE_UNREGISTER:
			message = new CWDPMessage.Unregister();
			break;
		case CWDPMessage.OPCODE_PONG:
			message = new CWDPMessage.Pong();
			break;
			case CWDPMessage.OPCODE_REGISTER_PZ:
				tmpIndex = 0;
				checkPayloadLength(payload, tmpIndex, 4 + 1, header);
				registerPort = IOUtil.readInt(payload, tmpIndex);
				tmpIndex += 4;

				// read string
				gidLength = payload[tmpIndex++] & 0xff;
				// The extra one covers the cluster length byte that follows the gid, so the next
				// read stays inside the array.
				checkPayloadLength(payload, tmpIndex, gidLength + 1, header);
				registerGid = new String(payload, tmpIndex, gidLength);
				tmpIndex += gidLength;

				int clusterLength = payload[tmpIndex++] & 0xff;
				checkPayloadLength(payload, tmpIndex, clusterLength + 1, header);
				String clusterId = new String(payload, tmpIndex, clusterLength);
				tmpIndex += clusterLength;

				int productLength = payload[tmpIndex++] & 0xff;
				checkPayloadLength(payload, tmpIndex, productLength, header);
				String productId = new String(payload, tmpIndex, productLength);
				tmpIndex += productLength;

				message = new CWDPMessage.RegisterPZ(registerPort, registerGid, clusterId, productId);
				break;
		default:
			throw new CWDPMessageException(JeusMessageBundles.getMessage(JeusMessage_CWDP._1776), header);
		}
		
		return message;
	}

	private void checkPayloadLength(byte[] payload, int offset, int length, byte[] header)
			throws CWDPMessageException {
		// Written as a subtraction so that a large length cannot overflow the sum of offset and
		// length.
		if (payload == null || offset < 0 || length < 0 || length > payload.length - offset) {
			throw new CWDPMessageException(JeusMessageBundles.getMessage(JeusMessage_CWDP._1775), header);
		}
	}

	private boolean checkMagicCode(byte[] b) {
		if (b[0] == CWDPMessage.MAGIC_CODE[0] && b[1] == CWDPMessage.MAGIC_CODE[1]) {
			return true;
		}
		return false;
	}
	
	
	private void checkContinueMessage(byte opcode, byte flag) {
		// Any frame without the flag clears the state, so a continued sequence ends with its first
		// unflagged frame.
		if ((flag & CWDPMessage.FLAG_CONTINUE) == CWDPMessage.FLAG_CONTINUE) {
			state = State.CONTINUE;
			stateType = opcode;
		} else {
			state = State.NONE;
			stateType = 0;
		}
	}
}
