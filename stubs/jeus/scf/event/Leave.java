/* Stand-in for the application server's membership event: A server stopped cleanly. Not the real one (see README). */
package jeus.scf.event;

import jeus.scf.MemberInfo;

public class Leave extends MembershipEvent {
    public Leave(MemberInfo concerned) {
        super(concerned);
    }
}
