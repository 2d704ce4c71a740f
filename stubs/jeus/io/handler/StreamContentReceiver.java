/* Stand-in for the application server's stream receiver type: not the real one (see README). */
package jeus.io.handler;

public interface StreamContentReceiver {
    void receiveContent(Object content, StreamHandler streamHandler, byte[] handlerContext);

    void receiveException(Exception e, StreamHandler streamHandler);
}
