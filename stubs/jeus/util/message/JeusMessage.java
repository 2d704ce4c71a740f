/* Stand-in for the base class of the application server's message classes: not the real one
   (see README). */
package jeus.util.message;

public abstract class JeusMessage {
}
