/* Stand-in for the web container's connectors that link to web servers: logs each auto scale
   call and the web servers this server is linked to after it. Not the real one (see README). */
package jeus.servlet.connection;

import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.logging.Logger;

public class AutoScaleReceiverHandler {
    private static final Logger logger = Logger.getLogger("jeus.servlet.connection");
    private static final AutoScaleReceiverHandler instance = new AutoScaleReceiverHandler();
    private final Set<String> linkedWebServers = new ConcurrentSkipListSet<>();

    public static AutoScaleReceiverHandler getInstance() {
        return instance;
    }

    public void webServerScaleOut(String address, int port) {
        linkedWebServers.add(address + ":" + port);
        log("webServerScaleOut(" + address + ", " + port + ")");
    }

    public void webServerScaleIn(String address, int port) {
        linkedWebServers.remove(address + ":" + port);
        log("webServerScaleIn(" + address + ", " + port + ")");
    }

    public void webServerUnlink(String address, int port) {
        linkedWebServers.remove(address + ":" + port);
        log("webServerUnlink(" + address + ", " + port + ")");
    }

    public void scaleOut(String address) {
        log("scaleOut(" + address + ")");
    }

    public void scaleIn(String address) {
        log("scaleIn(" + address + ")");
    }

    private void log(String call) {
        logger.info(call + "; linked web servers: " + linkedWebServers);
    }
}
