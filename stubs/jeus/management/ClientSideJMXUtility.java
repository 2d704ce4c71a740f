/* Stand-in for the application server's JMX client helper, over the JDK's JMX: not the real one
   (see README). */
package jeus.management;

import java.io.IOException;

import javax.management.JMX;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

public class ClientSideJMXUtility {
    /** A proxy of type for the MBean name, which must be registered. */
    public static <T> T getProxy(MBeanServerConnection connection, ObjectName name, Class<T> type,
                                 boolean notificationBroadcaster) throws JMXManagerException {
        try {
            if (!connection.isRegistered(name)) {
                throw new JMXManagerException("No MBean " + name, null);
            }
        } catch (IOException e) {
            throw new JMXManagerException("Cannot reach the MBean " + name, e);
        }
        return JMX.newMBeanProxy(connection, name, type, notificationBroadcaster);
    }
}
