/* Stand-in for the application server's membership events (Join, Leave, Fail): not the real one
   (see README). */
package jeus.scf.event;

import jeus.scf.MemberInfo;

public abstract class MembershipEvent {
    private final MemberInfo concerned;

    protected MembershipEvent(MemberInfo concerned) {
        this.concerned = concerned;
    }

    /** The member, with the attributes it last published. */
    public MemberInfo getConcerned() {
        return concerned;
    }

    public String toString() {
        return getClass().getSimpleName() + "[" + concerned + "]";
    }
}
