/* Stand-in for the application server's service MBean type: not the real one (see README). */
package jeus.server.service;

import jeus.management.j2ee.J2EEManagedObjectMBean;

public interface JEUSServiceMBean extends J2EEManagedObjectMBean {
}
