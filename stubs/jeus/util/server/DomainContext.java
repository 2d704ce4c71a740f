/* Stand-in for the application server's domain context: not the real one (see README). */
package jeus.util.server;

import jeus.descriptor.JEUSConfigurationRoot;

public class DomainContext {
    public String getName() {
        return JEUSConfigurationRoot.getInstance().getDomainDescriptor().getName();
    }
}
