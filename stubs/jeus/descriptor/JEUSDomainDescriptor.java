/* Stand-in for the application server's domain descriptor, over the domain settings: not the
   real one (see README). */
package jeus.descriptor;

import java.util.Properties;

public class JEUSDomainDescriptor {
    private final Properties settings;

    JEUSDomainDescriptor(Properties settings) {
        this.settings = settings;
    }

    public String getName() {
        return settings.getProperty("domain.name");
    }

    public boolean isEnableCwdp() {
        return Boolean.parseBoolean(settings.getProperty("domain.enable-cwdp"));
    }

    public String getAdminServerName() {
        return settings.getProperty("domain.admin-server");
    }

    /** The folder where the domain's servers keep their membership files. */
    public String getMembershipDir() {
        return settings.getProperty("domain.membership-dir");
    }
}
