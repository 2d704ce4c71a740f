/*
 * Boots the admin server once and checks how CWDPService passes on group events. A membership
 * context for server1 publishes its CWDP group, joins and leaves, and web servers of that group
 * must receive matching SCALE_JEUS frames while their list follows registrations and closes.
 * Auto-scale notices must reach only client services whose server published the named group.
 */
package jeus.servlet.service;

import static jeus.server.TestDomain.readFrame;
import static jeus.server.TestDomain.register;
import static org.junit.Assert.*;

import java.net.Socket;
import java.util.AbstractMap.SimpleEntry;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jeus.descriptor.JEUSConfigurationRoot;
import jeus.scf.MemberInfo;
import jeus.scf.SCFContext;
import jeus.server.Server;
import jeus.server.TestDomain;
import jeus.servlet.connection.CWDPWebServerAware;
import jeus.servlet.connection.unified.cwdp.CWDPMessage;

public class CWDPServiceTest {
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();
    private static Server server;

    @BeforeClass
    public static void boot() throws Exception {
        TestDomain.settings(folder.getRoot().toPath());
        server = Server.boot("adminServer");
    }

    @AfterClass
    public static void shutdown() {
        server.shutdown();
    }

    private static void publishGroup(SCFContext context, String groupId) {
        // Reads the member's own info, sets the group attribute and writes it back; it is called
        // before join so the joining member already carries the group.
        MemberInfo info = context.getMyInfo();
        info.setAttribute(CWDPClientService.CWDP_GROUP_ID_KEY, groupId);
        context.updateMyInfo(info);
    }

    @Test
    public void managedServersJoiningAndLeavingReachWebServersOfTheirGroup() throws Exception {
        int cwdpPort = JEUSConfigurationRoot.getInstance().getServerDescriptor().getBasePort();
        byte[] joined = new CWDPMessage.ScaleJeus(1, "domain1/server1".getBytes(), false).getMessageByte();
        byte[] left = new CWDPMessage.ScaleJeus(0, "domain1/server1".getBytes(), false).getMessageByte();
        // The folder is the domain.membership-dir that TestDomain.settings wrote, which the booted
        // admin server uses too.
        SCFContext server1 = new SCFContext(folder.getRoot().toPath().resolve("members"), "server1");
        publishGroup(server1, "group1");
        try (Socket first = register(cwdpPort, 9080, "group1")) {
            readFrame(first); // SCALE_JEUS(0)
            readFrame(first); // SCALE_WEB(1)
            server1.join();
            assertArrayEquals(joined, readFrame(first));

            try (Socket second = register(cwdpPort, 9081, "group1")) {
                // A web server registering after server1 joined gets only the count of 1, without
                // the server name the first one was sent.
                assertArrayEquals(new CWDPMessage.ScaleJeus(1).getMessageByte(), readFrame(second));
                readFrame(second); // SCALE_WEB(2)
                readFrame(first); // SCALE_WEB(2)
                assertEquals(List.of(new SimpleEntry<>("127.0.0.1", 9080), new SimpleEntry<>("127.0.0.1", 9081)),
                        CWDPService.getInstance().getWebServerList("group1"));
            }
            // Closing the second socket without UNREGISTER still drops it, so the first hears
            // SCALE_WEB(1) and the list keeps only port 9080.
            readFrame(first); // SCALE_WEB(1)
            assertEquals(List.of(new SimpleEntry<>("127.0.0.1", 9080)), CWDPService.getInstance().getWebServerList("group1"));

            server1.leave();
            assertArrayEquals(left, readFrame(first));
        }
    }

    @Test
    public void autoScaleReachesClientServicesOfTheGroup() throws Exception {
        List<String> log = TestDomain.capture("jeus.servlet.connection");
        // The admin server's own domain membership publishes group9, so the group8 notice finds no
        // client service and logs nothing.
        publishGroup(server.getDomainSCFContext(), "group9");

        CWDPService.getInstance().notifyAutoScale("group9", 1, "10.0.0.9", 80);
        CWDPService.getInstance().notifyAutoScale("group8", 1, "10.0.0.8", 80);
        assertEquals(List.of("webServerScaleOut(10.0.0.9, 80); linked web servers: [10.0.0.9:80]"), log);
        // As in CWDPClientServiceTest, type 1 scales a web server out and type 0 below scales it
        // in, so the list gains and then loses 10.0.0.9.
        assertEquals(List.of(new SimpleEntry<>("10.0.0.9", 80)), new CWDPWebServerAware().getWebServers("group9"));

        CWDPService.getInstance().notifyAutoScale("group9", 0, "10.0.0.9", 80);
        assertEquals("webServerScaleIn(10.0.0.9, 80); linked web servers: []", log.get(1));
        assertEquals(List.of(), new CWDPWebServerAware().getWebServers("group9"));
    }
}
