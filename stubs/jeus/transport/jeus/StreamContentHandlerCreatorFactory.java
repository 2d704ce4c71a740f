/* Stand-in for the application server's factory type for connection handler creators: not the
   real one (see README). */
package jeus.transport.jeus;

import jeus.io.handler.StreamContentHandlerCreator;

public interface StreamContentHandlerCreatorFactory {
    StreamContentHandlerCreator createStreamContentHandlerCreator();
}
