/* Stand-in for the application server's idle timeout action type: not the real one (see README). */
package jeus.io.handler;

public interface TimeoutAction {
    /** Runs after each idle timeout of streamHandler. */
    void runTimeout(StreamHandler streamHandler);

    void pong();
}
