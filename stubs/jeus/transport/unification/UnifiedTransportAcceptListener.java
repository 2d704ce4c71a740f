/* Stand-in for the application server's unified transport listener type: not the real one (see
   README). */
package jeus.transport.unification;

import jeus.transport.Transport;
import jeus.transport.TransportServer;
import jeus.transport.unification.protocol.NetworkProtocol;

public interface UnifiedTransportAcceptListener {
    void onAccept(TransportServer transportServer, Transport transport);

    NetworkProtocol getProtocol();

    String getNameForALPN();

    boolean isSelectable();

    boolean needDirectDispatch();

    boolean requireSequentialProcess();
}
