/* Stand-in for the application server's I/O component factory: not the real one (see README). */
package jeus.io.helper;

import java.io.IOException;

import jeus.io.Selector;
import jeus.io.handler.StreamContentHandlerCreator;
import jeus.io.handler.StreamContentReceiver;
import jeus.io.impl.nio.handler.NIOStreamHandler;
import jeus.transport.unification.UnifiedTransportSocket;

public class IOComponentCreator {
    public Selector createSelector(String name) {
        return new Selector(name);
    }

    public NIOStreamHandler createStreamHandler(UnifiedTransportSocket socket, StreamContentReceiver receiver,
                                                StreamContentHandlerCreator creator, byte[] handlerContext) throws IOException {
        return new NIOStreamHandler(socket, receiver, creator, handlerContext);
    }
}
