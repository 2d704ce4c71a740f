package jeus.servlet.connection.unified.cwdp;

import static jeus.servlet.logger.message.JeusMessage_CWDP.*;

import jeus.descriptor.JEUSConfigurationRoot;
import jeus.descriptor.JEUSDomainDescriptor;
import jeus.io.Selector;
import jeus.io.handler.StreamContentReceiver;
import jeus.io.handler.StreamHandler;
import jeus.io.helper.IOComponentCreator;
import jeus.io.impl.nio.handler.NIOStreamHandler;
import jeus.scf.SCFContext;
import jeus.server.Server;
import jeus.server.service.JeusLifeCycleService;
import jeus.server.service.internal.JEUSGroupManagementService;
import jeus.transport.Transport;
import jeus.transport.TransportServer;
import jeus.transport.unification.UnifiedServerTransport;
import jeus.transport.unification.UnifiedTransportAcceptListener;
import jeus.transport.unification.UnifiedTransportServer;
import jeus.transport.unification.UnifiedTransportSocket;
import jeus.transport.unification.protocol.CWDP;
import jeus.transport.unification.protocol.NetworkProtocol;
import jeus.util.JeusException;
import jeus.util.logging.JeusLogger;

/**
 * A listener to CWDP protocol(on top of the unified transport server).
 *
 * <p>
 *     Unified servers must supports various communications including JEUS internal protocol, 
 *     RMI/IIOP, SOAP and so on... 
 *     The best way to communicate is using TCP socket.
 * </p>
 * <p>
 *     Communication between any protocols should be distinguished and the processing way of communication should be 
 *     called with the classification. 
 * </p>
 * <p>
 *     For this purpose, the first bytes of data are to be specified.
 *     We inject the initial bytes to all communicatoins and mapping these with its own listener for each communication, 
 *     so the client can access to its own server depending on the access type.
 * </p>
 * <p>
 *     Application and its classes, which is user-side of this mechanism, 
 *     should also know this code because reading data from the stream of a connected client should be decoded 
 *     by its declared data structure.
 * </p> 
 * <br/>
 *
 * <p>
 *     A connection with these codes from the client will be established as a socket to some listeners.
 * </p>
 * 
 * @see #onAccept(jeus.transport.TransportServer, jeus.transport.Transport) 
 */
public class CWDPListener implements UnifiedTransportAcceptListener, StreamContentReceiver, JeusLifeCycleService {
    private static final JeusLogger logger = JeusLogger.getLogger("jeus.servlet.connection.unified.cwdp");
    /**
     * Idle timeout for each accepted connection: 10 * 1000 = 10000.
     */
    private static long idleTimeout = 10 * 1000L;
    private static final String NAME = "CWDP";
    /**
     * Volatile because receiveContent reads it on I/O threads without a lock.
     */
    private volatile boolean started = false;
    private UnifiedTransportServer unifiedTransportServer;
    private IOComponentCreator creator;
    private Selector selector;
    private CWDPClientManager clientManager;
    
    /**
     * Created eagerly when the class loads. The private constructor keeps this the only instance.
     */
    private static final CWDPListener instance = new CWDPListener();

    private CWDPListener() {
    }

    public static CWDPListener getInstance() {
        return instance;
    }

    /**
     * Does nothing unless the domain descriptor enables CWDP.
     */
    private void start() {
        JEUSConfigurationRoot config = JEUSConfigurationRoot.getInstance();
        JEUSDomainDescriptor domainDescriptor = config.getDomainDescriptor();
        
        if ( domainDescriptor.isEnableCwdp() ) {
            try {
                unifiedTransportServer = Server.getInstance().getBaseUnifiedTransportServer();
                creator = unifiedTransportServer.createIOComponentCreator(NAME);
                selector = creator.createSelector("CWDP");
                // The client manager exists and listens to SCF before this listener registers with
                // the transport server, so no accepted connection finds it null.
                clientManager = new CWDPClientManager();
                SCFContext context = JEUSGroupManagementService.getDomainSCFContext();
                context.registerListener(clientManager);
                // Set before registration so messages on the first connections are not dropped by
                // the started check.
                started = true;
                unifiedTransportServer.register(this);
                if (logger.isLoggable(_1786_LEVEL)) {
                    logger.log(_1786_LEVEL, _1786);
                }
            } catch (Throwable t) {
                if (logger.isLoggable(_1787_LEVEL)) {
                    logger.log(_1787_LEVEL, _1787, t);
                }
                // Any Throwable leaves the listener marked as not started, so later messages are
                // logged and dropped.
                started = false;
            }
        }
    }
    
    private void stop() {
        // Does nothing unless start succeeded.
        if (started) {
            // Cleared before the manager leaves SCF and the transport server, so messages still
            // arriving are dropped instead of reaching a deregistered manager.
            started = false;
            SCFContext context = JEUSGroupManagementService.getDomainSCFContext();
            context.deregisterListener(clientManager);
            unifiedTransportServer.unregister(this);
            if (logger.isLoggable(_1788_LEVEL)) {
                logger.log(_1788_LEVEL, _1788);
            }
        }
    }

    /**
     * Accepts a client as a transport.
     *
     * @param transportServer the transport server that passes this request.
     * @param transport       the transport from the connector.
     */
    public void onAccept(TransportServer transportServer, Transport transport) {
        // Separates the socket from the unified transport and gives it its own stream handler on
        // the CWDP selector. The handler's content handler creator is bound to clientManager.
        UnifiedTransportSocket jeusSocket = ((UnifiedServerTransport)transport).getSocket();
    	try {
    		
            ((UnifiedServerTransport)transport).separate();
            transport.start();
            NIOStreamHandler unifiedConnectorStreamHandler = creator.
                    createStreamHandler(jeusSocket, this, new CWDPStreamContentHandlerCreator(clientManager), null);
            // The idle timeout is set before selector registration, so it applies from the first
            // event.
            unifiedConnectorStreamHandler.setIdleTimeout(idleTimeout);
            unifiedConnectorStreamHandler.registerTo(selector);
        } catch (Throwable e) {
            if (logger.isLoggable(_1770_LEVEL)) {
                logger.log(_1770_LEVEL, _1770, jeusSocket, e);
            }

            // On failure, a transport that is still running is stopped, and any error while
            // stopping it is ignored.
            if (transport.isRunning()) {
                // A socket created by above processing could not be closed, at this point 
                // so it requires directly closing.
                try {
                    transport.stop();
                } catch (Throwable ex) {
                    // ignore
                }
            }
        }
    }

    public CWDPClientManager getCWDPClientManager() {
        return clientManager;
    }
    
    /**
     * return the protocol used by UnifiedConnector
     */
    @Override
    public NetworkProtocol getProtocol() {
        return CWDP.getInstance();
    }

    /**
     * If isSelectable, return a proper name
     */
    @Override
    public String getNameForALPN() {
        return null;
    }

    /**
     * return whether it is registered for SelectableHandler
     */
    @Override
    public boolean isSelectable() {
        return true;
    }

    /**
     * End of each listener's task, it's necessary for connecting directly by the client
     * The listener's task is started from the listener's thread by default.
     * The client sending data immediately after connecting with TCP connection(3 way handshake) could not be considered.
     * Because the data from the client has been relayed to the listener and
     * the listener will process these data during its temporary task, even when the data comes from a client immediatelv.
     * So these data will be generally resumed by the listener's task, but have to be picked by the unified tcp listener
     * when it starts its task because the memory of unified tcp should have
     * a space between sending the temporary task and happening some operations of the client,
     * such as sending data or disconnecting the listener. (TODO must be verified.)
     * In order to process this problem, a unified tcp has to start its task, not the listener.
     * For this reason, if a unified tcp registered with any listener needs to establish another connection directly,
     * this variable has to be overrides from "false" to "true".
     * @return
     */
    @Override
    public boolean needDirectDispatch() {
        return false;
    }

    /**
     * return whether it is possible to receive writable events
     * @return
     */
    @Override
    public boolean requireSequentialProcess() {
        return false;
    }

    @Override
    public void receiveContent(Object obj, StreamHandler streamHandler, byte[] bytes) {
        // Assumes the content reader produced a CWDPMessage and the handler is an
        // NIOStreamHandler.
        CWDPMessage message = (CWDPMessage)obj;
        NIOStreamHandler reader = (NIOStreamHandler)streamHandler;
        CWDPMessage.Type type = message.getType();

        if (logger.isLoggable(_1771_LEVEL)) {
            logger.log(_1771_LEVEL, _1771, message, reader);
        }

        /*
         * When CWDPListener is not initiated, no message can be processed.
         * exit method
         */
        if (!started) {
            if (logger.isLoggable(_1785_LEVEL)) {
                logger.log(_1785_LEVEL, _1785, message);                
            }
            return;
        }

        /*
         * if it is PONG message, reset idletimeout
         */
        if (type == CWDPMessage.Type.PONG) {
            // Assumes this stream's timeout action is a CWDPTimeoutAction. A PONG resets its retry
            // count.
            CWDPTimeoutAction timeoutAction = (CWDPTimeoutAction)reader.getTimeoutAction();
            timeoutAction.pong();
        }
        /*
         * if it is REGISTER message, call 'register' method of {@link CWDPClientManager} class
         */
        else if (type == CWDPMessage.Type.REGISTER) {
            String groupId = ((CWDPMessage.Register)message).getGid();
            int webServerPort = ((CWDPMessage.Register)message).getPort();
            clientManager.register(groupId, reader, webServerPort);
        }
        /*
         * if it is UNREGISTER message, call 'unregister' method of {@link CWDPClientManager} class
         */
        else if (type == CWDPMessage.Type.UNREGISTER) {
            clientManager.unregister(reader);
        }
        /*
         * log the unexpected message in other cases
         */
        else {
            if (logger.isLoggable(_1772_LEVEL)) {
                logger.log(_1772_LEVEL, _1772, message);
            }
        }
    }

    @Override
    public void receiveException(Exception e, StreamHandler streamHandler) {
        NIOStreamHandler reader = (NIOStreamHandler)streamHandler;
        
        // Only registered web servers are unregistered. Exceptions on other streams are not logged
        // here.
        if (clientManager.isRegistered(reader)) {
            if (logger.isLoggable(_1773_LEVEL)) {
                logger.log(_1773_LEVEL, _1773, streamHandler, e.toString());
            }
            clientManager.unregister(reader);
        }
    }

    @Override
    public void startService() throws JeusException {
        start();
    }

    @Override
    public void stopService() throws JeusException {
        stop();
    }

    /**
     * Always true, so the setter below has no effect.
     */
    @Override
    public boolean isStartOnBoot() {
        return true;
    }

    @Override
    public void setStartOnBoot(boolean startOnBoot) {
        // ignore because this class should always start on server boot with JEUS
    }

    @Override
    public String getServiceName() {
        return NAME;
    }
}
