/* Stand-in for the application server's membership listener type: not the real one (see README). */
package jeus.scf.listener;

import jeus.scf.event.Fail;
import jeus.scf.event.Join;
import jeus.scf.event.Leave;

public interface MembershipListener {
    void memberJoined(Join event);

    void memberLeft(Leave event);

    void memberFailed(Fail event);
}
