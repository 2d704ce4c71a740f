/* Stand-in for the application server's server context: not the real one (see README). */
package jeus.util.server;

import jeus.descriptor.JEUSConfigurationRoot;

public class ServerContext {
    public boolean isAdminServer() {
        return JEUSConfigurationRoot.getInstance().getServerDescriptor().getName().equals(getDomainAdminServerName());
    }

    public String getDomainAdminServerName() {
        return JEUSConfigurationRoot.getInstance().getDomainDescriptor().getAdminServerName();
    }
}
