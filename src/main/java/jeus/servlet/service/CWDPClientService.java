/*
 * Runs on each managed server as a singleton lifecycle service. At start it publishes the server's
 * CWDP group id into its own cluster member info, which is how the domain-side CWDPService picks
 * which servers get an event. That service then calls notifyAutoScale on this bean over JMX, and
 * the call is dispatched by type code to AutoScaleReceiverHandler. On the admin server startup
 * returns early, and stopping does nothing.
 */
package jeus.servlet.service;

import java.io.IOException;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.descriptor.JEUSConfigurationRoot;
import jeus.descriptor.JEUSServerDescriptor;
import jeus.management.ClientSideJMXUtility;
import jeus.management.JMXManagerException;
import jeus.management.j2ee.J2EEManagedObjectMBean;
import jeus.scf.MemberInfo;
import jeus.scf.SCFContext;
import jeus.server.service.JEUSService;
import jeus.server.service.JeusLifeCycleService;
import jeus.server.service.internal.JEUSGroupManagementService;
import jeus.servlet.connection.AutoScaleReceiverHandler;
import jeus.servlet.connection.CWDPWebServerAware;
import jeus.servlet.connection.WebServerAwareHolder;
import jeus.servlet.logger.message.JeusMessage_CWDP;
import jeus.util.JeusException;
import jeus.util.server.JeusEnvironment;
import jeus.util.server.ServerContext;

public class CWDPClientService extends JEUSService implements CWDPClientServiceMBean, JeusLifeCycleService {
    /**
     * Created eagerly when the class loads; the constructor is private, so getInstance is the only
     * access.
     */
    private static final CWDPClientService instance = new CWDPClientService();
    /**
     * CWDPService reads member attributes under this same key, so the two sides match only while
     * both use this constant.
     */
    public static final String CWDP_GROUP_ID_KEY = "jeus.servlet.service.cwdp.group-id-key";

    private CWDPClientService() {
        setParentType(2);
    }

    public static CWDPClientService getInstance() {
        return instance;
    }

    public void createMBean(String srvName, ObjectName parent) throws InstanceAlreadyExistsException, IOException {
        // Registers under a J2EEServer parent, which is one of the keys CWDPService queries when
        // it looks this bean up on a member.
        getInstance().createMBean(srvName, "JeusService", parent, new String[]{"J2EEServer"}, CWDPClientServiceMBean.JEUS_TYPE);
    }

    protected String initPermissionName() throws JMXManagerException {
        J2EEManagedObjectMBean parent = ClientSideJMXUtility.getProxy(mbs, parentObjectName, J2EEManagedObjectMBean.class, false);
        // Joins the parent bean's permission name, this bean's jeus type and its own name with
        // dots.
        return parent.getPermissionName() + "." + getJeusType() + "." + myNameString;
    }

    public void startService() throws JeusException {
        ServerContext serverContext = JeusEnvironment.currentServerContext();
        // there is no need to use AdminServer case
        if (serverContext.isAdminServer()) {
            return;
        }

        SCFContext scfContext = JEUSGroupManagementService.getDomainSCFContext();
        MemberInfo memberInfo = scfContext.getMyInfo();

        JEUSConfigurationRoot configurationRoot = JEUSConfigurationRoot.getInstance();
        JEUSServerDescriptor serverDescriptor = configurationRoot.getServerDescriptor();
        // The attribute goes on the local MemberInfo first and only reaches other members when
        // updateMyInfo republishes it, so the two steps must stay in this order.
        memberInfo.setAttribute(CWDP_GROUP_ID_KEY, serverDescriptor.getCwdpGroupId());
        scfContext.updateMyInfo(memberInfo);

        WebServerAwareHolder.getInstance().addWebServerAware(new CWDPWebServerAware());
    }

    public void stopService() throws JeusException {

    }

    /**
     * Always starts on boot; the setter below ignores its argument.
     */
    public boolean isStartOnBoot() {
        return true;
    }

    public void setStartOnBoot(boolean start) {

    }

    @Override
    public String getServiceName() {
        // Uses the simple class name, whereas CWDPService returns its fully qualified name.
        return CWDPClientService.class.getSimpleName();
    }

    @Override
    public void notifyAutoScale(int type, String address, int port) {
		if (logger.isLoggable(JeusMessage_CWDP._1070_LEVEL)) {
			logger.log(JeusMessage_CWDP._1070_LEVEL, JeusMessage_CWDP._1070, new Object[]{type, address, port});
		}
        AutoScaleReceiverHandler handler = AutoScaleReceiverHandler.getInstance();
        // 0: web server scale-in, 1: web server scale-out, 2: scale-in, 3: scale-out, 4: web server unlink
        if (type == 0) {
            // Only the web server types pass the port; types 2 and 3 hand over the address alone.
            // Any code other than 0 to 4 is logged and then ignored.
            handler.webServerScaleIn(address, port);
        } else if (type == 1) {
            handler.webServerScaleOut(address, port);
        } else if (type == 2) {
            handler.scaleIn(address);
        } else if (type == 3) {
            handler.scaleOut(address);
        } else if (type == 4) {
            handler.webServerUnlink(address, port);
        }
    }
}
