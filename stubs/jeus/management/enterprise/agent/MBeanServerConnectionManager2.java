/* Stand-in for the application server's MBean server connections: the local platform MBean
   server for this server's own name, else the JDK's JMX RMI connector to that server's JMX port
   from the domain settings. Not the real one (see README). */
package jeus.management.enterprise.agent;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.MalformedURLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import jeus.descriptor.JEUSConfigurationRoot;
import jeus.util.JeusException;

public class MBeanServerConnectionManager2 {
    private static final MBeanServerConnectionManager2 instance = new MBeanServerConnectionManager2();
    private final Map<String, JMXConnector> connectors = new ConcurrentHashMap<>();

    public static MBeanServerConnectionManager2 getInstance() {
        return instance;
    }

    /** The address a server's JMX connector listens on, on loopback. */
    public static JMXServiceURL getServiceURL(int jmxPort) throws MalformedURLException {
        return new JMXServiceURL("service:jmx:rmi:///jndi/rmi://127.0.0.1:" + jmxPort + "/jmxrmi");
    }

    public MBeanServerConnection getMBeanServerConnection(String serverName) throws JeusException {
        try {
            return getMBeanServerConnection(serverName, null);
        } catch (IOException e) {
            throw new JeusException("Cannot connect to the MBean server of " + serverName, e);
        }
    }

    /** A connection kept open is checked first, and replaced when it no longer answers. */
    public MBeanServerConnection getMBeanServerConnection(String serverName, Map<String, ?> environment) throws IOException {
        JEUSConfigurationRoot config = JEUSConfigurationRoot.getInstance();
        if (serverName.equals(config.getServerDescriptor().getName())) {
            return ManagementFactory.getPlatformMBeanServer();
        }
        JMXConnector connector = connectors.remove(serverName);
        if (connector != null) {
            try {
                connector.getMBeanServerConnection().getMBeanCount();
                connectors.put(serverName, connector);
                return connector.getMBeanServerConnection();
            } catch (IOException e) {
                // dropped: the server it reached is gone
            }
        }
        connector = JMXConnectorFactory.connect(getServiceURL(config.getServerDescriptor(serverName).getJmxPort()), environment);
        connectors.put(serverName, connector);
        return connector.getMBeanServerConnection();
    }
}
