/* Stand-in for the application server's group management service: gives the domain membership
   of the server this process runs. Not the real one (see README). */
package jeus.server.service.internal;

import jeus.scf.SCFContext;
import jeus.server.Server;

public class JEUSGroupManagementService {
    public static SCFContext getDomainSCFContext() {
        return Server.getInstance().getDomainSCFContext();
    }
}
