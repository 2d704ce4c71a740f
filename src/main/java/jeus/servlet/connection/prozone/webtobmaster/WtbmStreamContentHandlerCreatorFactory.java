/*
 * Returns a new WtbmStreamContentHandlerCreator on each call, so creators are never shared.
 */
package jeus.servlet.connection.prozone.webtobmaster;

import jeus.io.handler.StreamContentHandlerCreator;
import jeus.transport.jeus.StreamContentHandlerCreatorFactory;

public class WtbmStreamContentHandlerCreatorFactory implements StreamContentHandlerCreatorFactory {
	@Override
	public StreamContentHandlerCreator createStreamContentHandlerCreator() {
		return new WtbmStreamContentHandlerCreator();
	}
}
