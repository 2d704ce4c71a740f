/* Stand-in for the application server's membership event: A server joined the domain. Not the real one (see README). */
package jeus.scf.event;

import jeus.scf.MemberInfo;

public class Join extends MembershipEvent {
    public Join(MemberInfo concerned) {
        super(concerned);
    }
}
