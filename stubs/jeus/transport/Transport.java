/* Stand-in for the application server's transport (one connection) type: not the real one (see
   README). */
package jeus.transport;

public interface Transport {
    void start();

    void stop();

    boolean isRunning();
}
