/*
 * Runs a ping keepalive. Each timeout sends a Ping and uses up one retry, and pong restores both
 * retries. Starting from 2, timeouts ping at 1 and then at 0, and the third timeout with no pong
 * closes the handler.
 */
package jeus.servlet.connection.prozone.webtobmaster;

import java.io.IOException;

import jeus.io.handler.StreamHandler;
import jeus.io.handler.TimeoutAction;
import jeus.servlet.connection.unified.cwdp.CWDPMessage;

public class WtbmTimeoutAction implements TimeoutAction {
	private static final int RETRY_COUNT = 2;
	private int retryLeft = RETRY_COUNT;
	
	@Override
	public void runTimeout(StreamHandler streamHandler) {
		if (retryLeft <= 0) {
			streamHandler.close(new IOException("Retry for Ping Timeout is exceeded : " + RETRY_COUNT));
		} else {
			retryLeft--;

			CWDPMessage.Ping pingMessage = new CWDPMessage.Ping();
			
			try {
				streamHandler.write(pingMessage.getMessageByte());
            } catch (IOException e) {
				// TODO how to handle this for ping
            }
        }

	}

	@Override
	public void pong() {
		retryLeft = RETRY_COUNT;
	}

}
