/* Stand-in for the application server's membership event: A server's heartbeat stopped. Not the real one (see README). */
package jeus.scf.event;

import jeus.scf.MemberInfo;

public class Fail extends MembershipEvent {
    public Fail(MemberInfo concerned) {
        super(concerned);
    }
}
