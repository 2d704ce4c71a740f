/* Stand-in for the application server's managed object MBean type: not the real one (see
   README). */
package jeus.management.j2ee;

public interface J2EEManagedObjectMBean {
    String getPermissionName();
}
