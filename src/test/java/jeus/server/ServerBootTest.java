/*
 * Boots the admin server from a temporary domain and reads the PermissionName attribute of the
 * CWDP service and CWDP client service MBeans from the platform MBean server, then checks that
 * shutdown unregisters both.
 */
package jeus.server;

import static org.junit.Assert.*;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ServerBootTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void adminServerRegistersBothServicesUnderTheirParents() throws Exception {
        // settings has to run before boot, since it writes domain.properties with fresh ports and
        // points the jeus.domain.config system property at that file.
        TestDomain.settings(folder.getRoot().toPath());
        Server server = Server.boot("adminServer");
        MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
        ObjectName service = new ObjectName("JEUS:j2eeType=JeusService,jeusType=CWDPService,J2EEDomain=domain1,name=adminServer");
        // The service name hangs under J2EEDomain while the client name hangs under J2EEServer and
        // JMXManager; the expected permission names below mirror those parents, domain1 alone
        // versus domain1.adminServer.
        ObjectName client = new ObjectName("JEUS:j2eeType=JeusService,jeusType=CWDPClientService,"
                + "J2EEServer=adminServer,JMXManager=adminServer,name=adminServer");
        assertEquals("domain1.CWDPService.adminServer", mbs.getAttribute(service, "PermissionName"));
        assertEquals("domain1.adminServer.CWDPClientService.adminServer", mbs.getAttribute(client, "PermissionName"));

        server.shutdown();
        assertFalse(mbs.isRegistered(service));
        assertFalse(mbs.isRegistered(client));
    }
}
