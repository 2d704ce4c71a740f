/* Stand-in for the application server's network protocol type: not the real one (see README). */
package jeus.transport.unification.protocol;

public interface NetworkProtocol {
    /** The first bytes of every connection of this protocol. */
    byte[] getLeadingBytes();
}
