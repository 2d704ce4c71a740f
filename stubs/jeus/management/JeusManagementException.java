/* Stand-in for the application server's management exception: not the real one (see README). */
package jeus.management;

import jeus.util.JeusException;

public class JeusManagementException extends JeusException {
    public JeusManagementException(String message, Throwable cause) {
        super(message, cause);
    }
}
