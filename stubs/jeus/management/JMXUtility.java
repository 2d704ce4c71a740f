/* Stand-in for the application server's JMX query helper: not the real one (see README). */
package jeus.management;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Set;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

public class JMXUtility {
    /** The MBean whose key properties include all of keys, in any JMX domain. */
    public static ObjectName queryObjectNameWithTable(MBeanServerConnection connection,
                                                      Hashtable<String, String> keys) throws JeusManagementException {
        try {
            ObjectName pattern = new ObjectName("*:" + new ObjectName("any", keys).getKeyPropertyListString() + ",*");
            Set<ObjectName> names = connection.queryNames(pattern, null);
            if (names.isEmpty()) {
                throw new JeusManagementException("No MBean matches " + pattern, null);
            }
            return names.iterator().next();
        } catch (IOException | javax.management.MalformedObjectNameException e) {
            throw new JeusManagementException("Query for " + keys + " failed", e);
        }
    }
}
