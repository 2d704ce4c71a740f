/* Stand-in for the application server's JMX manager exception: not the real one (see README). */
package jeus.management;

import jeus.util.JeusException;

public class JMXManagerException extends JeusException {
    public JMXManagerException(String message, Throwable cause) {
        super(message, cause);
    }
}
