/* Stand-in for the web container's source of web server addresses: not the real one (see
   README). */
package jeus.servlet.connection;

import java.util.AbstractMap;
import java.util.List;

public interface WebServerAware {
    /** The web servers (address, port) of group. */
    List<AbstractMap.SimpleEntry<String, Integer>> getWebServers(String group);
}
