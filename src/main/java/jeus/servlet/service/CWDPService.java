/*
 * Domain-level singleton that keeps, per CWDP group id, a list of web server address and port
 * entries and relays each auto scale event to matching servers. notifyAutoScale first updates the
 * in-memory entry for the group. It then walks the live cluster members, keeps those whose CWDP
 * group attribute equals the group id, and calls notifyAutoScale on each one's CWDPClientService
 * MBean over JMX. A failure on one member is logged and the loop goes on. getWebServerList returns
 * the list held for a group, and starting or stopping does nothing.
 */
package jeus.servlet.service;

import java.io.IOException;
import java.util.AbstractMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanServerConnection;
import javax.management.MBeanServerInvocationHandler;
import javax.management.ObjectName;

import jeus.management.ClientSideJMXUtility;
import jeus.management.JMXManagerException;
import jeus.management.JMXUtility;
import jeus.management.JeusManagementException;
import jeus.management.enterprise.agent.MBeanServerConnectionManager2;
import jeus.management.j2ee.J2EEManagedObjectMBean;
import jeus.scf.MemberInfo;
import jeus.scf.SCFContext;
import jeus.server.service.JEUSService;
import jeus.server.service.JeusLifeCycleService;
import jeus.server.service.internal.JEUSGroupManagementService;
import jeus.servlet.logger.message.JeusMessage_CWDP;
import jeus.util.JeusException;
import jeus.util.collections.ArrayListMap;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;

public class CWDPService extends JEUSService implements CWDPServiceMBean, JeusLifeCycleService {
    private static final JeusLogger logger = JeusLogger.getLogger(CWDPService.class);
    private static final CWDPService instance = new CWDPService();
    /**
     * Keyed by CWDP group id; each entry pairs a web server address with its port.
     */
    private ArrayListMap<String, AbstractMap.SimpleEntry<String, Integer>> webServerGroup = new ArrayListMap<>();

    private CWDPService() {
        setParentType(1);
    }

    public static CWDPService getInstance() {
        return instance;
    }

    public void createMBean(String srvName, ObjectName parent) throws InstanceAlreadyExistsException, IOException {
        getInstance().createMBean(srvName, "JeusService", parent, new String[]{"J2EEDomain"}, CWDPServiceMBean.JEUS_TYPE);
    }

    protected String initPermissionName() throws JMXManagerException {
        J2EEManagedObjectMBean parent = ClientSideJMXUtility.getProxy(mbs, parentObjectName, J2EEManagedObjectMBean.class, false);
        return parent.getPermissionName() + "." + getJeusType() + "." + myNameString;
    }

    public void startService() throws JeusException {
    }

    public void stopService() throws JeusException {
    }

    public boolean isStartOnBoot() {
        return true;
    }

    public void setStartOnBoot(boolean start) {

    }

    @Override
    public String getServiceName() {
        // Fully qualified name, unlike the simple name CWDPClientService reports.
        return CWDPService.class.getName();
    }

    @Override
    public void notifyAutoScale(String groupId, int type, String address, int port) throws JeusException {
        List<AbstractMap.SimpleEntry<String, Integer>> list = webServerGroup.get(groupId);

        // 1: web server scale-out, 0: web server scale-in, 4: web server unlink
        if (type == 1) {
            list.add(new AbstractMap.SimpleEntry<>(address, port));
        } else if (type == 0 || type == 4) {
            // The probe is a new SimpleEntry, which equals a stored one only when both address and
            // port match.
            webServerGroup.remove(groupId, new AbstractMap.SimpleEntry<>(address, port));
        }

        SCFContext scfContext = JEUSGroupManagementService.getDomainSCFContext();
        Set<MemberInfo> memberInfos = scfContext.getCurrentAliveMembers();

        for (MemberInfo member : memberInfos) {
            // Members that never published the attribute yield null and never match, since the
            // comparison is groupId.equals(null).
            String memberCwdpGroup = (String) member.getAttribute(CWDPClientService.CWDP_GROUP_ID_KEY);
            if (groupId.equals(memberCwdpGroup)) {
                String serverName = member.getName();

                try {
                    CWDPClientServiceMBean remote = getCWDPClientServiceMBean(serverName);
                    if (remote == null) {
                        continue;
                    }
                    remote.notifyAutoScale(type, address, port);
                } catch (Throwable th) {
					if (logger.isLoggable(JeusMessage_CWDP._1324_LEVEL)) {
						logger.log(JeusMessage_CWDP._1324_LEVEL, JeusMessage_CWDP._1324, serverName, th);
					}
                }
            }
        }
    }

    @Override
    public List<AbstractMap.SimpleEntry<String, Integer>> getWebServerList(String groupId) throws JeusException {
        return webServerGroup.get(groupId);
    }

    private CWDPClientServiceMBean getCWDPClientServiceMBean(String serverName) throws JeusManagementException {
        try {
            // Any IOException while connecting or proxying is rethrown as a
            // JeusManagementException carrying the _1313 message.
            MBeanServerConnection connection = MBeanServerConnectionManager2.getInstance().getMBeanServerConnection(serverName, null);
            ObjectName targetObjectName = getTargetObjectName(connection, serverName);
            return MBeanServerInvocationHandler.newProxyInstance(connection, targetObjectName, CWDPClientServiceMBean.class, false);
        } catch (IOException e) {
            throw new JeusManagementException(JeusMessageBundles.getMessage(JeusMessage_CWDP._1313), e);
        }
    }

    /**
     * For server "s1" the query table is j2eeType=JeusService, jeusType=CWDPClientService,
     * J2EEServer=s1, JMXManager=s1. A null server drops the last two keys and queries by type
     * alone. A lookup failure is rethrown with the _1323 message naming the server.
     */
    private ObjectName getTargetObjectName(MBeanServerConnection connection, String targetServer) throws JeusManagementException {
        try {
            Hashtable<String, String> table = new Hashtable<>();

            table.put("j2eeType", "JeusService");
            table.put("jeusType", CWDPClientServiceMBean.JEUS_TYPE);

            if (targetServer != null) {
                table.put("J2EEServer", targetServer);
                table.put("JMXManager", targetServer);
            }

            return JMXUtility.queryObjectNameWithTable(connection, table);
        } catch (JeusManagementException jme) {
            throw new JeusManagementException(JeusMessageBundles.getMessage(JeusMessage_CWDP._1323, new Object[]{targetServer}), jme);
        }
    }
}
