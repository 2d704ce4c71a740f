/* Stand-in for the application server's CWDP protocol entry: not the real one (see README). */
package jeus.transport.unification.protocol;

public class CWDP implements NetworkProtocol {
    private static final CWDP instance = new CWDP();

    public static CWDP getInstance() {
        return instance;
    }

    @Override
    public byte[] getLeadingBytes() {
        return new byte[] {0x07, 0x14};
    }
}
