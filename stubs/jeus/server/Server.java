/* Stand-in for the application server's boot: does the server's part for the CWDP module and no
   more. Reads the domain settings (stubs/domain.properties, or the file named by the system
   property jeus.domain.config), exposes the platform MBean server over the JDK's JMX RMI
   connector on the server's JMX port, starts the unified transport on its base port, registers
   the parent MBeans and the services' MBeans, starts the services, joins the domain membership,
   and on a clean exit stops them again. Not the real one (see README). */
package jeus.server;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Paths;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.rmi.RMIConnectorServer;

import jeus.descriptor.JEUSConfigurationRoot;
import jeus.descriptor.JEUSDomainDescriptor;
import jeus.descriptor.JEUSServerDescriptor;
import jeus.management.enterprise.agent.MBeanServerConnectionManager2;
import jeus.management.j2ee.J2EEManagedObjectMBean;
import jeus.scf.SCFContext;
import jeus.server.service.JeusLifeCycleService;
import jeus.transport.unification.UnifiedTransportServer;
import jeus.servlet.connection.WebServerAware;
import jeus.servlet.connection.WebServerAwareHolder;
import jeus.servlet.connection.unified.cwdp.CWDPListener;
import jeus.servlet.service.CWDPClientService;
import jeus.servlet.service.CWDPService;
import jeus.util.JeusException;

public class Server {
    private static final Logger logger = Logger.getLogger("jeus.server");
    private static final String JMX_DOMAIN = "JEUS";
    private static volatile Server instance;

    private final String serverName;
    private final List<JeusLifeCycleService> services = new ArrayList<>();
    private SCFContext scfContext;
    private UnifiedTransportServer unifiedTransportServer;
    private Registry registry;
    private JMXConnectorServer jmxConnectorServer;

    private Server(String serverName) {
        this.serverName = serverName;
    }

    public static Server getInstance() {
        return instance;
    }

    public String getServerName() {
        return serverName;
    }

    public UnifiedTransportServer getBaseUnifiedTransportServer() {
        return unifiedTransportServer;
    }

    public SCFContext getDomainSCFContext() {
        return scfContext;
    }

    /** Starts the server named by args[0]; Ctrl-C or SIGTERM stops it cleanly. */
    public static void main(String[] args) throws Exception {
        Server server = boot(args[0]);
        Runtime.getRuntime().addShutdownHook(new Thread(server::shutdown, "shutdown"));
    }

    public static Server boot(String serverName) throws Exception {
        JEUSConfigurationRoot config = JEUSConfigurationRoot.load(
                Paths.get(System.getProperty("jeus.domain.config", "stubs/domain.properties")), serverName);
        JEUSDomainDescriptor domain = config.getDomainDescriptor();
        JEUSServerDescriptor descriptor = config.getServerDescriptor();
        boolean admin = serverName.equals(domain.getAdminServerName());
        Server server = new Server(serverName);
        instance = server;

        server.startJmx(descriptor.getJmxPort());
        server.unifiedTransportServer = new UnifiedTransportServer(descriptor.getBasePort());
        server.scfContext = new SCFContext(Paths.get(domain.getMembershipDir()), serverName);

        MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
        if (admin) {
            ObjectName domainMBean = registerParent(mbs, "J2EEDomain", domain.getName(), domain.getName());
            CWDPService.getInstance().createMBean(serverName, domainMBean);
            server.services.add(CWDPService.getInstance());
            server.services.add(CWDPListener.getInstance());
        }
        ObjectName serverMBean = registerParent(mbs, "J2EEServer", serverName, domain.getName() + "." + serverName);
        CWDPClientService.getInstance().createMBean(serverName, serverMBean);
        server.services.add(CWDPClientService.getInstance());

        for (JeusLifeCycleService service : server.services) {
            if (service.isStartOnBoot()) {
                service.startService();
                logger.info("Service " + service.getServiceName() + " started on " + serverName);
            }
        }
        server.scfContext.join();
        logger.info("Server " + serverName + " of domain " + domain.getName() + " started (base port "
                + descriptor.getBasePort() + ", JMX port " + descriptor.getJmxPort() + ")");

        if (!admin) {
            for (WebServerAware aware : WebServerAwareHolder.getInstance().getWebServerAwares()) {
                logger.info("Web servers of group " + descriptor.getCwdpGroupId() + ": "
                        + aware.getWebServers(descriptor.getCwdpGroupId()));
            }
        }
        return server;
    }

    /** Exposes the platform MBean server on jmxPort (loopback) through the JDK's RMI connector. */
    private void startJmx(int jmxPort) throws IOException {
        System.setProperty("java.rmi.server.hostname", "127.0.0.1");
        RMIServerSocketFactory loopback = port -> new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        registry = LocateRegistry.createRegistry(jmxPort, null, loopback);
        jmxConnectorServer = JMXConnectorServerFactory.newJMXConnectorServer(
                MBeanServerConnectionManager2.getServiceURL(jmxPort),
                Map.of(RMIConnectorServer.RMI_SERVER_SOCKET_FACTORY_ATTRIBUTE, loopback),
                ManagementFactory.getPlatformMBeanServer());
        jmxConnectorServer.start();
    }

    /** A parent MBean whose permission name is permissionName. */
    private static ObjectName registerParent(MBeanServer mbs, String j2eeType, String name, String permissionName)
            throws JMException {
        ObjectName objectName = new ObjectName(JMX_DOMAIN + ":j2eeType=" + j2eeType + ",name=" + name);
        J2EEManagedObjectMBean parent = () -> permissionName;
        mbs.registerMBean(new StandardMBean(parent, J2EEManagedObjectMBean.class), objectName);
        return objectName;
    }

    public void shutdown() {
        List<JeusLifeCycleService> stopping = new ArrayList<>(services);
        Collections.reverse(stopping);
        for (JeusLifeCycleService service : stopping) {
            try {
                service.stopService();
                logger.info("Service " + service.getServiceName() + " stopped on " + serverName);
            } catch (JeusException e) {
                logger.log(Level.WARNING, "Stopping " + service.getServiceName() + " failed", e);
            }
        }
        try {
            scfContext.leave();
            MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
            for (ObjectName name : mbs.queryNames(new ObjectName(JMX_DOMAIN + ":*"), null)) {
                mbs.unregisterMBean(name);
            }
            unifiedTransportServer.close();
            jmxConnectorServer.stop();
            UnicastRemoteObject.unexportObject(registry, true);
        } catch (IOException | JMException e) {
            logger.log(Level.WARNING, "Stopping server " + serverName + " failed", e);
        }
        logger.info("Server " + serverName + " stopped");
    }
}
