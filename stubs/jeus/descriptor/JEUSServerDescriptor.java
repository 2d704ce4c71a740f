/* Stand-in for the application server's server descriptor, over the domain settings: not the
   real one (see README). */
package jeus.descriptor;

import java.util.Properties;

public class JEUSServerDescriptor {
    private final Properties settings;
    private final String name;

    JEUSServerDescriptor(Properties settings, String name) {
        this.settings = settings;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getCwdpGroupId() {
        return settings.getProperty("server." + name + ".cwdp-group-id");
    }

    /** The unified transport port. */
    public int getBasePort() {
        return Integer.parseInt(settings.getProperty("server." + name + ".base-port"));
    }

    public int getJmxPort() {
        return Integer.parseInt(settings.getProperty("server." + name + ".jmx-port"));
    }
}
