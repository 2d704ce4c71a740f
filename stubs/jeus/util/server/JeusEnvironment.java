/* Stand-in for the application server's environment: the domain and server this process runs,
   from the domain settings. Not the real one (see README). */
package jeus.util.server;

public class JeusEnvironment {
    public static DomainContext currentDomain() {
        return new DomainContext();
    }

    public static ServerContext currentServerContext() {
        return new ServerContext();
    }
}
