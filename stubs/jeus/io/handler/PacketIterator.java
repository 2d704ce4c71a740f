/* Stand-in for the application server's packet iterator type: not the real one (see README). */
package jeus.io.handler;

public interface PacketIterator {
}
