package jeus.servlet.connection.unified.cwdp;

import static jeus.servlet.logger.message.JeusMessage_CWDP.*;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import jeus.io.impl.nio.handler.NIOStreamHandler;
import jeus.scf.event.Fail;
import jeus.scf.event.Join;
import jeus.scf.event.Leave;
import jeus.scf.listener.MembershipListener;
import jeus.server.Server;
import jeus.servlet.connection.unified.cwdp.CWDPMessage.ScaleJeus;
import jeus.servlet.connection.unified.cwdp.CWDPMessage.ScaleWeb;
import jeus.servlet.service.CWDPClientService;
import jeus.servlet.service.CWDPService;
import jeus.util.JeusException;
import jeus.util.collections.ArrayListMap;
import jeus.util.logging.JeusLogger;
import jeus.util.server.DomainContext;
import jeus.util.server.JeusEnvironment;

/**
 * A processor for REGISTER, UNREGISTER, SCALE_WEB, SCALE_JEUS messages.
 * Used in Server Side(JEUS). receive message from WebServer or Distributor
 * This class  listen SCF GROUP to Detect JEUS JOIN/LEAVE/FAIL
 * @see CWDPListener
 */
public class CWDPClientManager implements MembershipListener {
	/**
	 * Shares its logger name with CWDPListener.
	 */
	private static final JeusLogger logger = JeusLogger.getLogger("jeus.servlet.connection.unified.cwdp");
	/**
	 * key : group-id, value : list of NIOStreamHandler
	 */
	private ArrayListMap<String, NIOStreamHandler> webServerGroup = new ArrayListMap<String, NIOStreamHandler>();
	/**
	 * key : group-id, value : list of String (name list of JEUS)
	 */
	private ArrayListMap<String, String> jeusGroup = new ArrayListMap<String, String>();
	/**
	 * Group id and port for each web server stream, stored at register time. The getters below
	 * throw if a stream has no entry.
	 */
	private HashMap<NIOStreamHandler, String> webServerId = new HashMap<NIOStreamHandler, String>();
	private HashMap<NIOStreamHandler, Integer> webServerPort = new HashMap<NIOStreamHandler, Integer>();

	/**
	 * register web-tier to server
	 * add web-tier to list in group you want
	 * autoscale JEUS every web-tier
	 * @param groupId // group id for scaling
	 * @param webServer // remote stream
	 * @param webServerPort // port which can be used to connect to web-tier for scaling web
	 */
	public void register(String groupId, NIOStreamHandler webServer, int webServerPort) {
		// Records the id and port before the group list changes, so lookups by this stream succeed
		// during the broadcasts below.
		if (logger.isLoggable(_1789_LEVEL)) {
			logger.log(_1789_LEVEL, _1789, webServer);
		}
				
		webServerId.put(webServer, groupId);
		this.webServerPort.put(webServer, webServerPort);
		
		List<NIOStreamHandler> webServerList = webServerGroup.put(groupId, webServer);
		
		// Holding jeusGroup keeps the JEUS list stable while the new web server is told its size
		// and the notifications are sent.
		synchronized (jeusGroup) {
			List<String> jeusList = jeusGroup.get(groupId);
			
			if ( jeusList != null ) { // jeusList가 null일 수 없지만 방어로직으로 구현
				// The new web server first receives SCALE_JEUS with the current number of JEUS
				// servers in its group.
				scaleJeus(new ScaleJeus(jeusList.size()), webServer);
				
				// notifyAutoScale is called once: it adds the web server to CWDPService's list and
				// tells every live member of the group. A JeusException is logged with the group's
				// JEUS servers.
				try {
					CWDPService.getInstance().notifyAutoScale(groupId, 1, webServer.getSocket().getInetAddress().getHostAddress(), webServerPort);
				} catch (JeusException e) {
					if (logger.isLoggable(_1781_LEVEL)) {
						logger.log(_1781_LEVEL, _1781, jeusList);
					}
				}
			}
		}
		
		// Every member of the group, including the new one, gets SCALE_WEB with the group size.
		// For example, a third registration sends ScaleWeb(3) to all three. A failed write is
		// logged and does not stop the others.
		ScaleWeb scaleWebMessage = new ScaleWeb(webServerList.size());
		
		// autoscaleWeb
		for (NIOStreamHandler handler:webServerList) {
			try {
				if (logger.isLoggable(_1779_LEVEL)) {
					logger.log(_1779_LEVEL, _1779, scaleWebMessage, handler);
				}
				handler.write(scaleWebMessage.getMessageByte());
			} catch (IOException e) {
				if (logger.isLoggable(_1774_LEVEL)) {
					logger.log(_1774_LEVEL, _1774, scaleWebMessage, handler, e);
				}
			}	
		}
	}

	/**
	 * unregister
	 * it is called when 'UNREGISTER Message' is received from Web tier
	 * or when exception occurs in the commuication with Web tier
	 */
	public void unregister(NIOStreamHandler webServer) {
		if (logger.isLoggable(_1790_LEVEL)) {
			logger.log(_1790_LEVEL, _1790, webServer);
		}
		
		// removeFirst returns the key of the group that held this stream, and the list read next
		// contains only the members that remain.
		String key = webServerGroup.removeFirst(webServer);
		List<NIOStreamHandler> webServerList = webServerGroup.get(key);
		
		try {
			// An unknown stream throws IllegalArgumentException here, which skips the
			// notifications but still sends SCALE_WEB to the remaining members.
			String groupId = getWebServerGroupId(webServer);
			int webServerPort = getWebServerPort(webServer);
			
			synchronized (jeusGroup) {
				 List<String> jeusList = jeusGroup.get(groupId);

				if ( jeusList != null ) { // jeusList가 null일 수 없지만 방어로직으로 구현
					// 0: web server scale-in, so the web server leaves CWDPService's list.
					try {
						CWDPService.getInstance().notifyAutoScale(groupId, 0, webServer.getSocket().getInetAddress().getHostAddress(), webServerPort);
					} catch (JeusException e) {
						if (logger.isLoggable(_1781_LEVEL)) {
							logger.log(_1781_LEVEL, _1781, jeusList);
						}
					}
				}
			}
		} catch (IllegalArgumentException e) {
			if (logger.isLoggable(_1792_LEVEL)) {
				logger.log(_1792_LEVEL, _1792, webServer, e);
			}
		}
		
		// The remaining members learn the reduced size, for example ScaleWeb(2) after one of three
		// leaves.
		ScaleWeb scaleWebMessage = new ScaleWeb(webServerList.size());
		
		for (NIOStreamHandler handler:webServerList) {
			try {
				if (logger.isLoggable(_1779_LEVEL)) {
					logger.log(_1779_LEVEL, _1779, scaleWebMessage, handler);
				}

				handler.write(scaleWebMessage.getMessageByte());
			} catch (IOException e) {
				if (logger.isLoggable(_1774_LEVEL)) {
					logger.log(_1774_LEVEL, _1774, scaleWebMessage, handler, e);
				}
			}		
		}
	}

	/**
	 * return whether web-tier is registered
	 */
	public boolean isRegistered(NIOStreamHandler webServer) {
		// A web server counts as registered while it is in any group's list.
		return webServerGroup.containsValue(webServer);
	}

	/**
	 * get web-tier's group-id using webServer(remote stream)
	 * @param webServer
	 * @return
	 */
	public String getWebServerGroupId(NIOStreamHandler webServer) {
		String groupId = webServerId.get(webServer);

		// Throws instead of returning null, so callers must handle an unregistered stream.
		if (groupId == null) throw new IllegalArgumentException();

		return groupId;
		
	}

	public int getWebServerPort(NIOStreamHandler webServer) {
		Integer port = webServerPort.get(webServer);

		// Throws on a missing entry before the Integer is unboxed into the int return value.
		if (port == null) throw new IllegalArgumentException();

		return port;
	}
	
	/**
	 * @param groupId group ID using scaling
	 * @param size number to scale
	 * @param registrationName
	 */
	private void scaleJeus(String groupId, int size, String registrationName) {
		// String.getBytes() uses the platform default charset, so a non-ASCII server name is
		// encoded differently across platforms.
		byte[] nameBytes = registrationName.getBytes();

		List<NIOStreamHandler> webServerList = webServerGroup.get(groupId);
		// One message is built once and sent to every web server in the group.
		ScaleJeus scaleJeusMessage = new ScaleJeus(size, nameBytes, false);
		
		for(NIOStreamHandler handler:webServerList) {
			scaleJeus(scaleJeusMessage, handler);
		}
	}
	
	/**
	 * send scaleJeus message(CWDPMessage.ScaleJeus) to webServer(remote CWDP stream).
	 * @param message
	 * @param webServer
	 */
	private void scaleJeus(ScaleJeus message, NIOStreamHandler webServer) {
		// Write failures are logged and not thrown, so one broken stream does not stop the loop in
		// the caller.
		try {
			if (logger.isLoggable(_1779_LEVEL)) {
				logger.log(_1779_LEVEL, _1779, message, webServer);
			}
			webServer.write(message.getMessageByte());
		} catch (IOException e) {
			if (logger.isLoggable(_1774_LEVEL)) {
				logger.log(_1774_LEVEL, _1774, message, webServer, e);
			}
		}
	}
	
	/**
	 * SCALE_IN removes a JEUS server from its group, and SCALE_OUT adds one.
	 */
	enum Update {
		SCALE_IN, SCALE_OUT;
	}
	
	/**
	 * called when a JEUS server joins, leaves or fails
	 * it updates the list of JEUS
	 * and send 'SCALE_JEUS' message to registered web-tier
	 * @param server
	 * @param groupId
	 * @param update
	 */
	private void updateJeusList(String server, String groupId, Update update) {
		List<String> jeusList;
		synchronized (jeusGroup) {
			// For SCALE_IN the server is found by name across all groups. The message is still
			// sent to the web servers of the groupId argument.
			if (update == Update.SCALE_IN) {
				String key = jeusGroup.removeFirst(server);
				jeusList = jeusGroup.get(key);
			} else {
				jeusList = jeusGroup.get(groupId);
				// A repeated join for a server already listed returns without sending anything.
				if (jeusList.contains(server)) {
					return;
				}
				jeusList.add(server);
			}

			DomainContext domainContext = JeusEnvironment.currentDomain();
			// For example, domain "d1" and server "s2" give "d1/s2".
			String registrationName = domainContext.getName() + "/" + server;
			scaleJeus(groupId, jeusList.size(), registrationName);
		}
	}
	
	@Override
	public void memberJoined(Join event) {
		final String server = event.getConcerned().getName();
		// The group id comes from the member attribute that CWDPClientService publishes.
		final String groupId = (String) event.getConcerned().getAttribute(CWDPClientService.CWDP_GROUP_ID_KEY);
		// Events about this server itself are ignored, so it never counts itself among the JEUS
		// servers.
		if (server.equals(Server.getInstance().getServerName()))
			return;
		
		if (logger.isLoggable(_1778_LEVEL)) {
			logger.log(_1778_LEVEL, _1778, event);
		}

		updateJeusList(server, groupId, Update.SCALE_OUT);
	}

	@Override
	public void memberLeft(Leave event) {
		final String server = event.getConcerned().getName();
		final String groupId = (String) event.getConcerned().getAttribute(CWDPClientService.CWDP_GROUP_ID_KEY);
		if (server.equals(Server.getInstance().getServerName()))
			return;
		
		if (logger.isLoggable(_1778_LEVEL)) {
			logger.log(_1778_LEVEL, _1778, event);
		}

		// Leaving and failing are handled alike, as a scale-in.
		updateJeusList(server, groupId, Update.SCALE_IN);
	}

	@Override
	public void memberFailed(Fail event) {
		final String server = event.getConcerned().getName();
		final String groupId = (String) event.getConcerned().getAttribute(CWDPClientService.CWDP_GROUP_ID_KEY);
		if (server.equals(Server.getInstance().getServerName()))
			return;
		
		if (logger.isLoggable(_1778_LEVEL)) {
			logger.log(_1778_LEVEL, _1778, event);
		}
		
		updateJeusList(server, groupId, Update.SCALE_IN);
	}
}
