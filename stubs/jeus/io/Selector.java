/* Stand-in for the application server's I/O selector: runs each stream handler registered to it
   on a reader thread of its own. Not the real one (see README). */
package jeus.io;

import java.util.concurrent.atomic.AtomicInteger;

public class Selector {
    private final String name;
    private final AtomicInteger count = new AtomicInteger();

    public Selector(String name) {
        this.name = name;
    }

    public void start(Runnable readLoop) {
        Thread thread = new Thread(readLoop, name + "-reader-" + count.incrementAndGet());
        thread.setDaemon(true);
        thread.start();
    }
}
