/* Stand-in for the application server's checked exception: not the real one (see README). */
package jeus.util;

public class JeusException extends Exception {
    public JeusException(String message, Throwable cause) {
        super(message, cause);
    }
}
