/* Stand-in for the application server's transport server type: not the real one (see README). */
package jeus.transport;

public interface TransportServer {
}
