/*
 * Looks up the web servers registered for a CWDP group by asking the domain admin server over JMX.
 * It finds the CWDPService MBean on that server by its key properties, wraps it in a typed proxy
 * and passes the group to it. If a JeusException occurs, it is logged and an empty list is
 * returned, so callers never get an exception.
 */
package jeus.servlet.connection;

import java.util.AbstractMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import javax.management.MBeanServerConnection;
import javax.management.MBeanServerInvocationHandler;
import javax.management.ObjectName;

import jeus.management.JMXUtility;
import jeus.management.JeusManagementException;
import jeus.management.enterprise.agent.MBeanServerConnectionManager2;
import jeus.servlet.logger.message.JeusMessage_CWDP;
import jeus.servlet.service.CWDPServiceMBean;
import jeus.util.JeusException;
import jeus.util.logging.JeusLogger;
import jeus.util.server.JeusEnvironment;

public class CWDPWebServerAware implements WebServerAware{
    private static final JeusLogger logger = JeusLogger.getLogger(CWDPWebServerAware.class);

    @Override
    public List<AbstractMap.SimpleEntry<String, Integer>> getWebServers(String group) {
        try {
            // The connection goes to the domain admin server by name, so the list comes from the
            // MBean registered there.
            MBeanServerConnection mbeanServerConn = MBeanServerConnectionManager2.getInstance().
                    getMBeanServerConnection(JeusEnvironment.currentServerContext().getDomainAdminServerName());
            ObjectName objectName = getTargetObjectName(mbeanServerConn);
            // The false argument means the proxy does not implement NotificationEmitter, and each
            // call on it becomes a remote JMX invocation.
            CWDPServiceMBean mbean = MBeanServerInvocationHandler.newProxyInstance(mbeanServerConn,
                    objectName, CWDPServiceMBean.class, false);

            return mbean.getWebServerList(group);
        } catch (JeusException e) {
            if (logger.isLoggable(JeusMessage_CWDP._3381_LEVEL)) {
                logger.log(JeusMessage_CWDP._3381_LEVEL, JeusMessage_CWDP._3381, e);
            }
            // when exception occurs, return blank list
            return new LinkedList<AbstractMap.SimpleEntry<String, Integer>>();
        }
    }

    /**
     * Matches on the two key properties j2eeType=JeusService and jeusType=CWDPService; a failed
     * query goes up to getWebServers as a JeusManagementException.
     */
    private ObjectName getTargetObjectName(MBeanServerConnection connection) throws JeusManagementException {
        Hashtable<String, String> table = new Hashtable<String, String>();
        table.put("j2eeType", "JeusService");
        table.put("jeusType", "CWDPService");
        return JMXUtility.queryObjectNameWithTable(connection, table);
    }
}
