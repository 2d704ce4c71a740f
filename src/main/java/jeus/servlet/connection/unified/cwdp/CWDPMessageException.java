package jeus.servlet.connection.unified.cwdp;

import java.util.HexFormat;

/**
 * A CWDP frame that cannot be decoded. The message shows the frame's header bytes.
 */
public class CWDPMessageException extends Exception {
	public CWDPMessageException(String message, byte[] header) {
		super(message + " [header: " + HexFormat.ofDelimiter(" ").formatHex(header) + "]");
	}
}
