/*
 * Checks, by the log lines it leaves, how CWDPClientService maps auto-scale type codes to handler
 * calls, and that a managed server without a reachable admin server gets no web servers.
 */
package jeus.servlet.service;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jeus.descriptor.JEUSConfigurationRoot;
import jeus.server.TestDomain;
import jeus.servlet.connection.CWDPWebServerAware;

public class CWDPClientServiceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void typeCodesReachTheirHandlerCalls() {
        List<String> log = TestDomain.capture("jeus.servlet.connection");
        // Codes 0 to 5 give five expected lines: 0 and 1 scale a web server in and out, 2 and 3
        // call scaleIn and scaleOut, 4 unlinks, and 5 leaves no line.
        for (int type = 0; type <= 5; type++) {
            CWDPClientService.getInstance().notifyAutoScale(type, "10.0.0.1", 80);
        }
        assertEquals(List.of(
                "webServerScaleIn(10.0.0.1, 80); linked web servers: []",
                "webServerScaleOut(10.0.0.1, 80); linked web servers: [10.0.0.1:80]",
                "scaleIn(10.0.0.1); linked web servers: [10.0.0.1:80]",
                "scaleOut(10.0.0.1); linked web servers: [10.0.0.1:80]",
                "webServerUnlink(10.0.0.1, 80); linked web servers: []"), log);
    }

    @Test
    public void webServersAreEmptyWhenTheAdminServerIsUnreachable() throws Exception {
        List<String> log = TestDomain.capture(CWDPWebServerAware.class.getName());
        // No admin server runs here, and its ports were only probed and released by freePort, so
        // the lookup for server1 fails and exactly one line is expected.
        JEUSConfigurationRoot.load(TestDomain.settings(folder.getRoot().toPath()), "server1");
        assertEquals(List.of(), new CWDPWebServerAware().getWebServers("group1"));
        assertEquals(1, log.size());
    }
}
