/* Stand-in for the application server's CWDP protocol entry: not the real one (see README). */
package jeus.transport.unification.protocol;

import jeus.servlet.connection.unified.cwdp.CWDPMessage;

public class CWDP implements NetworkProtocol {
    private static final CWDP instance = new CWDP();

    public static CWDP getInstance() {
        return instance;
    }

    @Override
    public byte[] getLeadingBytes() {
        return CWDPMessage.MAGIC_CODE;
    }
}
