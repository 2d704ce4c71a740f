/*
 * Handles idle timeouts on a CWDP connection by probing the peer with PING frames and dropping it
 * after repeated silence. Each timeout sends a ping and uses up one retry, and pong() restores the
 * retries. Example with RETRY_COUNT 2: two timeouts without a pong send two pings and bring
 * retryLeft to zero, and the third timeout unregisters the handler from the client manager.
 */
package jeus.servlet.connection.unified.cwdp;

import java.io.IOException;

import jeus.io.handler.StreamHandler;
import jeus.io.handler.TimeoutAction;
import jeus.io.impl.nio.handler.NIOStreamHandler;
import jeus.servlet.logger.message.JeusMessage_CWDP;
import jeus.util.logging.JeusLogger;

public class CWDPTimeoutAction implements TimeoutAction {
	private static final JeusLogger logger = JeusLogger
			.getLogger("jeus.servlet.connection.unified.cwdp");
	private static final int RETRY_COUNT = 2;
	
	private CWDPClientManager clientManager;
	private int retryLeft;
	
	public CWDPTimeoutAction(CWDPClientManager clientManager) {
		this.clientManager = clientManager;
		this.retryLeft = RETRY_COUNT;
	}
	
	@Override
	public void runTimeout(StreamHandler streamHandler) {
		// The cast assumes the NIO handler; any other StreamHandler type throws ClassCastException
		// here.
		NIOStreamHandler h = (NIOStreamHandler) streamHandler;
		if (retryLeft <= 0) {
			if (logger.isLoggable(JeusMessage_CWDP._1780_LEVEL)) {
				logger.log(JeusMessage_CWDP._1780_LEVEL,
						JeusMessage_CWDP._1780, h);
			}
			
			// No ping is sent on this path, and retryLeft stays at zero, so each later timeout
			// unregisters again.
			clientManager.unregister(h);
			return;
		}
		
		
		retryLeft--;
		
		CWDPMessage.Ping ping = new CWDPMessage.Ping();
		try {
			if (logger.isLoggable(JeusMessage_CWDP._1779_LEVEL)) {
				logger.log(JeusMessage_CWDP._1779_LEVEL,
						JeusMessage_CWDP._1779, ping, h);
			}
			h.write(ping.getMessageByte());
		} catch (IOException e) {
			if (logger.isLoggable(JeusMessage_CWDP._1774_LEVEL)) {
				logger.log(JeusMessage_CWDP._1774_LEVEL,
						JeusMessage_CWDP._1774, ping, h, e);
			}
		}
	}

	/**
	 * Restores the full retry count, so after this call two more silent timeouts are tolerated
	 * before unregister.
	 */
	public void pong() {
		retryLeft = RETRY_COUNT;
	}
}
