/*
 * Builds the binary frames of a small control protocol. Each message is an 8-byte header followed
 * by an optional payload. The header holds two magic bytes, the opcode, one data byte, the payload
 * length, a flag and two reserved bytes. The nested subclasses fix the opcode and data byte, and
 * those that carry strings fill payload and payloadLength in buildPayload. getMessageByte calls
 * buildPayload once, lays out the header and copies the payload in. It caches the array in
 * message, so later calls return the same bytes even if fields change.
 */
package jeus.servlet.connection.unified.cwdp;

import jeus.util.io.IOUtil;

public abstract class CWDPMessage {
	/**
	 * Frames start with these two bytes, and the parser rejects any header whose first two bytes
	 * differ.
	 */
	public static final byte[] MAGIC_CODE = {0x07, 0x14};

    public static final byte OPCODE_REGISTER = 0x01;
    public static final byte OPCODE_PING = 0x02;
    public static final byte OPCODE_SCALE_WEB = 0x03;
    public static final byte OPCODE_SCALE_JEUS = 0x04;
    public static final byte OPCODE_UNREGISTER = 0x0b;
    public static final byte OPCODE_PONG = 0x0c;
	public static final byte OPCODE_REGISTER_PZ = 0x15;

    /**
     * Header size in bytes. Both getMessageByte and the parser treat the payload length as the
     * single byte at offset 4, so a payload on the wire is at most 255 bytes.
     */
    public static final int MESSAGE_SIZE = 8;
    /**
     * Set in the flag byte when more messages of the same opcode follow; the parser then requires
     * the next frame to carry that opcode.
     */
    public static final byte FLAG_CONTINUE = 0x01;
	public static enum Type {
		REGISTER(OPCODE_REGISTER),
		UNREGISTER(OPCODE_UNREGISTER),
        PING(OPCODE_PING),
        PONG(OPCODE_PONG),
		SCALE_WEB(OPCODE_SCALE_WEB),
		SCALE_JEUS(OPCODE_SCALE_JEUS),
		REGISTER_PZ(OPCODE_REGISTER_PZ);

		/**
		 * The opcode byte written at offset 2 of the header.
		 */
		private byte value;

		private Type(byte value) {
			this.value = value;
		}
	}


	protected Type type;
	protected byte[] message;

	/**
	 * Single byte carried at header offset 3; scale messages put a count here and the others send
	 * zero.
	 */
	protected byte data;
	protected int payloadLength;
	protected byte flag;
	
	protected byte[] payload;

	CWDPMessage(Type type, byte data) {
		this.type = type;
		this.data = data;
	}	
	
	/**
	 * Used when the payload is known up front; payload must not be null, since its length is read
	 * here.
	 */
	CWDPMessage(Type type, byte data, byte[] payload, byte flag) {
		this(type, data);
		this.payloadLength = payload.length;
		this.payload = payload;
		this.flag = flag;
	}
	
	public Type getType() {
		return type;
	}

	/**
	 * Hook run once from getMessageByte before the array is sized. The default leaves payload null
	 * and payloadLength zero, which gives a bare 8-byte frame.
	 */
	protected void buildPayload() {

	}
	
	public byte[] getMessageByte() {
		int index = 0;
		if (message == null) {
			buildPayload();
			// Example: a Register for port 8080 and gid "g1" builds a 7-byte payload (4 + 1 + 2),
			// so this array is 15 bytes.
			message = new byte[MESSAGE_SIZE + payloadLength];
			message[index++] = MAGIC_CODE[0];
			message[index++] = MAGIC_CODE[1];
			message[index++] = type.value;
			message[index++] = data;
			message[index++] = (byte) (payloadLength & 0xFF);
			message[index++] = flag;
			// Offsets 6 and 7 stay zero, and the payload starts at offset 8.
			index += 2; // for reserved 2byte
			if (payload != null) {
				System.arraycopy(payload, 0, message, index, payloadLength);
			}
		}
		return message;
	}
	
	public String toString() {
		return "CWDP Message[type = " + this.type + ", data = " + this.data + ", payloadLength = " + this.payloadLength + ", flag = " + this.flag + "]";
	}

	public static class Register extends CWDPMessage {
		private String gid;
        private int port;
		
		public Register(int httpPort, String gid) {
			super(Type.REGISTER, (byte)0x00);
			this.gid = gid;
            this.port = httpPort;
		}
		
		public String getGid() {
			return this.gid;
		}

        public int getPort() {
            return this.port;
        }
		
		/**
		 * The payload is the port as four bytes written by IOUtil.writeInt, then a one-byte gid
		 * length, then the gid bytes in the platform default charset. The parser's register case
		 * reads back in the same order.
		 */
		protected void buildPayload() {
			byte[] gidBytes = gid.getBytes();
			byte[] payload = new byte[4 + 1 + gidBytes.length];
			int index = 0;
			IOUtil.writeInt(payload, 0, port);
			index += 4;
			payload[index++] = (byte) gidBytes.length;
			System.arraycopy(gidBytes, 0, payload, index, gidBytes.length);
			index += gidBytes.length;
			
			this.payload = payload;
			this.payloadLength = index;
		}
	}

	public static class RegisterPZ extends CWDPMessage {
		 protected String gid;
		    protected int port;
		    private String clusterId;
		    private String productId;

	    public RegisterPZ(int httpPort, String gid, String clusterId, String productId) {
		    super(Type.REGISTER_PZ, (byte) 0x00);
		    this.gid = gid;
		    this.port = httpPort;
		    this.clusterId = clusterId;
		    this.productId = productId;
	    }

	    public String getGid() {
		    return this.gid;
	    }

	    public int getPort() {
		    return this.port;
	    }

		public String getClusterId() {
			return this.clusterId;
		}

		public String getProductId() {
			return this.productId;
		}

	    /**
	     * Uses the same port-and-gid layout as Register, followed by two more length-prefixed
	     * strings: cluster id, then product id, each length held in one byte.
	     */
	    protected void buildPayload() {
		    byte[] gidBytes = gid.getBytes();
		    byte[] clusterBytes = clusterId.getBytes();
		    byte[] productBytes = productId.getBytes();
		    byte[] payload = new byte[4 + 1 + gidBytes.length + 1 + clusterBytes.length + 1 + productBytes.length];
		    int index = 0;
		    IOUtil.writeInt(payload, 0, port);
		    index += 4;
		    payload[index++] = (byte) gidBytes.length;
		    System.arraycopy(gidBytes, 0, payload, index, gidBytes.length);
		    index += gidBytes.length;
		    payload[index ++] = (byte) clusterBytes.length;
		    System.arraycopy(clusterBytes, 0, payload, index, clusterBytes.length);
		    index += clusterBytes.length;
		    payload[index ++] = (byte) productBytes.length;
		    System.arraycopy(productBytes, 0, payload, index, productBytes.length);
		    index += productBytes.length;

		    this.payload = payload;
		    this.payloadLength = index;
	    }
    }
	
	public static class Unregister extends CWDPMessage {
		public Unregister() {
			super(Type.UNREGISTER, (byte)0x00);
		}
	}

	public static class Ping extends CWDPMessage {
		public Ping() {
			super(Type.PING, (byte)0x00);
		}
	}
	
	public static class Pong extends CWDPMessage {
		public Pong() {
			super(Type.PONG, (byte)0x00);
		}
	}

	public static class ScaleWeb extends CWDPMessage {
		public ScaleWeb(int webCount) {
			// Only the low byte of the count is sent, so a count of 300 goes out as 44.
			super(Type.SCALE_WEB, (byte) (webCount & 0xFF));
		}
	}

	public static class ScaleJeus extends CWDPMessage {
		public ScaleJeus(int jeusCount) {
			super(Type.SCALE_JEUS, (byte) (jeusCount & 0xFF));
		}
		
		/**
		 * hosts becomes the payload. hasNextMessage sets FLAG_CONTINUE, so the receiver expects
		 * further SCALE_JEUS frames.
		 */
		public ScaleJeus(int jeusCount, byte[] hosts, boolean hasNextMessage) {
			super(Type.SCALE_JEUS, (byte) (jeusCount & 0xFF), hosts, hasNextMessage ? FLAG_CONTINUE : 0);
		}
	}
}
